package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The fashion stylist: slots per store and date, bookings, cancellations, history and reviews. */
final class Appointments {

    private final State state;

    Appointments(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("available-slots", this::availableSlots);
        routes.put("request-appointment", this::requestAppointment);
        routes.put("cancel-appointment", this::cancelAppointment);
        routes.put("view-appointment-history", this::history);
        routes.put("review-appointment", this::review);
    }

    /** The store's slots for the day; slotAvailability 0 when a live booking holds the slot. */
    private JsonObject availableSlots(Request request) {
        if (state.sessionMember(request.json) == null) {
            return Api.invalidSession();
        }
        String storeName = Api.str(request.json, "store");
        String dateText = Api.str(request.json, "date");
        if (Api.blank(storeName) || Api.blank(dateText)) {
            return Api.fail("Please choose a store and a date.");
        }
        JsonObject store = state.store(storeName);
        if (store == null) {
            return Api.fail("Unknown store " + storeName + ".");
        }
        JsonArray times = state.stylistTimes(Api.str(store, "storeName"));
        if (times == null) {
            return Api.fail("The fashion stylist is not available at " + Api.str(store, "storeName") + ".");
        }
        LocalDate date;
        try {
            date = LocalDate.parse(dateText.trim());
        } catch (DateTimeParseException e) {
            return Api.fail("The date " + dateText + " is not valid.");
        }
        if (date.isBefore(LocalDate.now())) {
            return Api.fail("Please choose today or a later day.");
        }
        JsonArray slots = new JsonArray();
        for (JsonElement time : times) {
            JsonObject slot = state.slot(store, date.toString(), time.getAsString()).deepCopy();
            slot.addProperty("slotAvailability", state.slotTaken(Api.str(slot, "slotId")) ? 0 : 1);
            slot.addProperty("status", 0);
            slots.add(slot);
        }
        return Api.ok("Slots on " + date, slots);
    }

    /** Books a free slot; Data = {"appoinment": {"id": ...}}. */
    private JsonObject requestAppointment(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        String slotId = Api.str(request.json, "slotId");
        if (Api.blank(slotId)) {
            return Api.fail("Please choose a slot.");
        }
        JsonObject slot = state.slots.get(slotId.trim());
        if (slot == null) {
            return Api.fail("This slot does not exist.");
        }
        if (LocalDate.parse(Api.str(slot, "date")).isBefore(LocalDate.now())) {
            return Api.fail("This slot is in the past. Please choose another day.");
        }
        if (state.slotTaken(slotId.trim())) {
            return Api.fail("This slot is already booked. Please choose another one.");
        }
        JsonObject appointment = state.book(Api.str(member, "id"), slot,
                Api.str(request.json, "occasion"), Api.str(request.json, "category"));
        JsonObject booked = new JsonObject();
        booked.addProperty("id", Api.str(appointment, "appointmentId"));
        JsonObject data = new JsonObject();
        data.add("appoinment", booked);
        return Api.ok("Your appointment at " + Api.str(slot, "storeName") + " on " + Api.str(slot, "date")
                + " at " + Api.str(slot, "startTime") + " is booked.", data);
    }

    /** Sets a pending or accepted appointment to cancelled (5), which frees its slot. */
    private JsonObject cancelAppointment(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        String id = Api.str(request.json, "appointmentId");
        if (Api.blank(id)) {
            return Api.fail("Please choose an appointment.");
        }
        JsonObject appointment = state.appointment(Api.str(member, "id"), id);
        if (appointment == null) {
            return Api.fail("This appointment does not exist.");
        }
        int status = appointment.get("status").getAsInt();
        if (status == State.CANCELLED) {
            return Api.fail("This appointment is already cancelled.");
        }
        if (status != State.PENDING && status != State.ACCEPTED) {
            return Api.fail("This appointment can no longer be cancelled.");
        }
        appointment.addProperty("status", State.CANCELLED);
        return Api.ok("Your appointment has been cancelled.");
    }

    /** Data = {"reviews": [...], "Data": [the member's appointments, newest first]}. */
    private JsonObject history(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        List<JsonObject> own = new ArrayList<JsonObject>();
        for (JsonObject appointment : state.appointments) {
            if (Api.text(appointment, "userId").equals(Api.str(member, "id"))) {
                own.add(describe(appointment));
            }
        }
        Collections.sort(own, (a, b) -> (Api.text(b, "date") + Api.text(b, "startTime"))
                .compareTo(Api.text(a, "date") + Api.text(a, "startTime")));
        JsonArray list = new JsonArray();
        for (JsonObject appointment : own) {
            list.add(appointment);
        }
        JsonObject data = new JsonObject();
        JsonArray reviews = new JsonArray();
        for (JsonObject review : state.reviews) {
            reviews.add(review.deepCopy());
        }
        data.add("reviews", reviews);
        data.add("Data", list);
        return Api.ok(own.isEmpty() ? "You have no appointments yet." : "Your appointments", data);
    }

    /** An appointment as the app reads it: the booking joined with its slot. */
    private JsonObject describe(JsonObject appointment) {
        JsonObject slot = state.slots.get(Api.str(appointment, "slotId"));
        JsonObject described = slot.deepCopy();
        for (String key : new String[]{"appointmentId", "status", "isReviewed", "userRating", "userComment",
                "occasion", "category"}) {
            described.add(key, appointment.get(key).deepCopy());
        }
        described.addProperty("slotAvailability", 0);
        return described;
    }

    /** Stores the rating and comment of a completed appointment and adds it to the reviews. */
    private JsonObject review(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        String id = Api.str(request.json, "appointmentId");
        if (Api.blank(id)) {
            return Api.fail("Please choose an appointment.");
        }
        int rating = Api.integer(request.json, "ratings", 0);
        if (rating < 1 || rating > 5) {
            return Api.fail("Please give a rating from 1 to 5.");
        }
        JsonObject appointment = state.appointment(Api.str(member, "id"), id);
        if (appointment == null) {
            return Api.fail("This appointment does not exist.");
        }
        if (appointment.get("status").getAsInt() != State.COMPLETED) {
            return Api.fail("You can review an appointment once it is completed.");
        }
        if (appointment.get("isReviewed").getAsInt() == 1) {
            return Api.fail("You have already reviewed this appointment.");
        }
        String comment = Api.text(request.json, "comments").trim();
        appointment.addProperty("userRating", (float) rating);
        appointment.addProperty("userComment", comment);
        appointment.addProperty("isReviewed", 1);

        JsonObject review = new JsonObject();
        String lname = Api.text(member, "lname").trim();
        review.addProperty("userName", Api.text(member, "fname") + (lname.isEmpty() ? "" : " " + lname.charAt(0) + "."));
        review.addProperty("date", LocalDate.now().toString());
        review.addProperty("rating", rating);
        review.addProperty("userReview", comment);
        state.reviews.add(0, review);
        return Api.ok("Thank you for your review!");
    }
}
