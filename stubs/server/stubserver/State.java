package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Everything the server knows: the seed data (read-only parts stay in {@link #data}) and the
 * live state built from it — members with their points, coupons, messages, likes, scanned
 * products and affiliate membership; sessions; OTPs; stylist slots and appointments; reviews;
 * feedback; referrals; uploaded pictures. Handlers run one at a time (the server locks on this).
 */
final class State {

    /** Statuses of an appointment (as the app reads them). */
    static final int PENDING = 1, ACCEPTED = 2, REJECTED = 3, COMPLETED = 4, CANCELLED = 5;

    /** An uploaded file, served back under /uploads/. */
    static final class Upload {
        final String type;
        final byte[] bytes;

        Upload(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final String baseUrl;
    final JsonObject data;
    /** Members by id; each member object also carries its own lists (coupons, likes, ...). */
    final Map<String, JsonObject> members = new LinkedHashMap<String, JsonObject>();
    /** sessionId -> member id. */
    final Map<String, String> sessions = new HashMap<String, String>();
    /** mobile -> the last OTP sent to it. */
    final Map<String, String> otps = new HashMap<String, String>();
    /** Mobiles whose OTP was checked. */
    final Set<String> verifiedMobiles = new HashSet<String>();
    /** Stylist slots by slotId; made on demand for a store, date and time. */
    final Map<String, JsonObject> slots = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> slotIds = new HashMap<String, String>();
    final List<JsonObject> appointments = new ArrayList<JsonObject>();
    /** Stylist reviews, newest first. */
    final List<JsonObject> reviews = new ArrayList<JsonObject>();
    final List<JsonObject> feedback = new ArrayList<JsonObject>();
    final List<JsonObject> referrals = new ArrayList<JsonObject>();
    final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    final Random random = new SecureRandom();

    private final Consumer<String> log;
    private int nextMemberId = 1001;
    private int nextSlotId = 9001;
    private int nextAppointmentId = 7001;
    private int nextNumber = 1;

    State(String baseUrl, Consumer<String> log) {
        this.baseUrl = baseUrl;
        this.log = log;
        this.data = new JsonParser().parse(readSeed().replace("{base}", baseUrl)).getAsJsonObject();

        for (JsonElement element : data.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            members.put(Api.str(member, "id"), member);
            nextMemberId = Math.max(nextMemberId, Integer.parseInt(Api.str(member, "id")) + 1);
        }
        for (JsonElement element : data.getAsJsonArray("appointments")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject slot = slot(store(Api.str(seed, "store")), Api.str(seed, "date"), Api.str(seed, "startTime"));
            JsonObject appointment = book(Api.str(seed, "userId"), slot, Api.str(seed, "occasion"), Api.str(seed, "category"));
            appointment.addProperty("status", seed.get("status").getAsInt());
            appointment.addProperty("isReviewed", seed.get("isReviewed").getAsInt());
            appointment.addProperty("userRating", seed.get("userRating").getAsFloat());
            appointment.addProperty("userComment", Api.text(seed, "userComment"));
        }
        for (JsonElement review : data.getAsJsonArray("reviews")) {
            reviews.add(review.getAsJsonObject().deepCopy());
        }
    }

    private static String readSeed() {
        try (InputStream in = State.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) {
                throw new IllegalStateException("/stubserver/data.json is not on the classpath");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void log(String line) {
        log.accept(line);
    }

    /** A seed list, e.g. "countries". */
    JsonArray list(String key) {
        return data.getAsJsonArray(key);
    }

    /** The first object of a seed list whose field equals value (ignoring case), or null. */
    JsonObject find(String list, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : list(list)) {
            if (value.trim().equalsIgnoreCase(Api.text(element.getAsJsonObject(), field).trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    String newNumber() {
        return String.valueOf(nextNumber++);
    }

    /** A random string of digits. */
    String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // --- members and sessions -------------------------------------------------------------------

    JsonObject member(String id) {
        return id == null ? null : members.get(id.trim());
    }

    /** The member whose field equals value (ignoring case); null for a blank value. */
    JsonObject memberBy(String field, String value) {
        if (Api.blank(value)) {
            return null;
        }
        for (JsonObject member : members.values()) {
            if (value.trim().equalsIgnoreCase(Api.text(member, field).trim())) {
                return member;
            }
        }
        return null;
    }

    String newMemberId() {
        return String.valueOf(nextMemberId++);
    }

    String newSession(JsonObject member) {
        String sessionId = randomHex(16);
        sessions.put(sessionId, Api.str(member, "id"));
        return sessionId;
    }

    /** The member whose live session the request's userId and sessionId name, or null. */
    JsonObject sessionMember(JsonObject body) {
        String userId = Api.str(body, "userId");
        String sessionId = Api.str(body, "sessionId");
        if (Api.blank(userId) || Api.blank(sessionId)) {
            return null;
        }
        String owner = sessions.get(sessionId.trim());
        return owner != null && owner.equals(userId.trim()) ? members.get(owner) : null;
    }

    boolean liveSession(String sessionId) {
        return sessionId != null && sessions.containsKey(sessionId.trim());
    }

    void endSessions(String memberId) {
        sessions.values().removeIf(memberId::equals);
    }

    /** Sends (logs) a new 4-digit OTP for the mobile. */
    void sendOtp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, otp);
        verifiedMobiles.remove(mobile);
        log("OTP for " + mobile + ": " + otp);
    }

    // --- countries, stores ----------------------------------------------------------------------

    JsonObject country(String id) {
        return find("countries", "id", id);
    }

    JsonObject store(String name) {
        return find("stores", "storeName", name);
    }

    /** The stylist's slot times at a store, or null when the store has no stylist. */
    JsonArray stylistTimes(String storeName) {
        JsonObject entry = find("stylistSlots", "store", storeName);
        return entry == null ? null : entry.getAsJsonArray("times");
    }

    // --- slots and appointments -----------------------------------------------------------------

    /** The slot of a store at a date ("yyyy-MM-dd") and time, made on first use. */
    JsonObject slot(JsonObject store, String date, String time) {
        String key = Api.str(store, "storeName") + "|" + date + "|" + time;
        String slotId = slotIds.get(key);
        if (slotId == null) {
            slotId = String.valueOf(nextSlotId++);
            JsonObject slot = new JsonObject();
            slot.addProperty("slotId", slotId);
            slot.addProperty("storeName", Api.str(store, "storeName"));
            slot.addProperty("storeNameArabic", Api.str(store, "arabicStoreName"));
            slot.addProperty("date", date);
            slot.addProperty("startTime", time);
            slot.addProperty("mobile", Api.str(store, "phone"));
            slot.addProperty("latitude", Double.parseDouble(Api.str(store, "lattitide")));
            slot.addProperty("longitude", Double.parseDouble(Api.str(store, "longitude")));
            slots.put(slotId, slot);
            slotIds.put(key, slotId);
        }
        return slots.get(slotId);
    }

    /** Whether a pending or accepted appointment holds the slot. */
    boolean slotTaken(String slotId) {
        for (JsonObject appointment : appointments) {
            int status = appointment.get("status").getAsInt();
            if (Api.text(appointment, "slotId").equals(slotId) && (status == PENDING || status == ACCEPTED)) {
                return true;
            }
        }
        return false;
    }

    /** Books the slot for the member: a new pending appointment. */
    JsonObject book(String userId, JsonObject slot, String occasion, String category) {
        JsonObject appointment = new JsonObject();
        appointment.addProperty("appointmentId", String.valueOf(nextAppointmentId++));
        appointment.addProperty("slotId", Api.str(slot, "slotId"));
        appointment.addProperty("userId", userId);
        appointment.addProperty("status", PENDING);
        appointment.addProperty("isReviewed", 0);
        appointment.addProperty("userRating", 0f);
        appointment.addProperty("userComment", "");
        appointment.addProperty("occasion", occasion);
        appointment.addProperty("category", category);
        appointments.add(appointment);
        return appointment;
    }

    /** The member's appointment with that id, or null. */
    JsonObject appointment(String userId, String appointmentId) {
        for (JsonObject appointment : appointments) {
            if (Api.text(appointment, "appointmentId").equals(appointmentId == null ? null : appointmentId.trim())
                    && Api.text(appointment, "userId").equals(userId)) {
                return appointment;
            }
        }
        return null;
    }

    // --- catalogue ------------------------------------------------------------------------------

    /** The magazine picture (an item of some category's images) with that id, or null. */
    JsonObject magazineImage(String id) {
        return findImage(list("categories"), id);
    }

    private static JsonObject findImage(JsonArray categories, String id) {
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            if (category.has("images")) {
                for (JsonElement image : category.getAsJsonArray("images")) {
                    if (Api.text(image.getAsJsonObject(), "id").equals(id)) {
                        return image.getAsJsonObject();
                    }
                }
            }
            if (category.has("subcats")) {
                JsonObject found = findImage(category.getAsJsonArray("subcats"), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
