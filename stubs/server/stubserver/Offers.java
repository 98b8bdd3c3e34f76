package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores and their offers, the member's coupons, points and transactions, feedback, messages,
 * referrals and the programme settings.
 */
final class Offers {

    private static final int PAGE_SIZE = 10;

    private final State state;

    Offers(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("getStoresV2", this::getStores);
        routes.put("getOffers", this::getOffers);
        routes.put("user/getOffers", this::getCoupons);
        routes.put("getfeedbackCats", this::getFeedbackCategories);
        routes.put("addfeedback", this::addFeedback);
        routes.put("user/notifications", this::getNotifications);
        routes.put("user/deleteMessage", this::deleteMessage);
        routes.put("user/refer", this::refer);
        routes.put("user/transactions", this::getTransactions);
        routes.put("user/points", this::getPoints);
        routes.put("getSettings", this::getSettings);
    }

    private JsonObject getStores(Request request) {
        JsonArray stores = new JsonArray();
        for (JsonElement store : state.list("stores")) {
            stores.add(Api.pick(store.getAsJsonObject(), "storeName", "arabicStoreName", "org_name", "cityName",
                    "arabic_city_name", "lattitide", "longitude"));
        }
        return Api.ok("Stores", stores);
    }

    /** A store's general offers, a page at a time, with "Page": {totalCount, limit}. */
    private JsonObject getOffers(Request request) {
        String storeName = Api.str(request.json, "store");
        if (Api.blank(storeName)) {
            return Api.fail("Please choose a store.");
        }
        JsonObject store = state.store(storeName);
        if (store == null) {
            return Api.fail("Unknown store " + storeName + ".");
        }
        JsonArray all = new JsonArray();
        for (JsonElement offer : state.list("offers")) {
            if (Api.text(offer.getAsJsonObject(), "store").equals(Api.str(store, "storeName"))) {
                all.add(Api.pick(offer.getAsJsonObject(), "image", "title"));
            }
        }
        int page = Math.max(1, Api.integer(request.json, "page", 1));
        JsonArray offers = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            offers.add(all.get(i));
        }
        JsonObject answer = Api.ok(all.size() == 0 ? "There are no offers at this store right now." : "Offers", offers);
        JsonObject paging = new JsonObject();
        paging.addProperty("totalCount", all.size());
        paging.addProperty("limit", PAGE_SIZE);
        answer.add("Page", paging);
        return answer;
    }

    /**
     * {"Data":{"customer":[{"coupons":{"coupon":[...]}}]}}; a member without coupons gets
     * "coupons": [] (an array), as the app expects, and one the coupon system has no record of (no
     * "coupons" in the seed) an empty "customer".
     */
    private JsonObject getCoupons(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonArray coupons = member.getAsJsonArray("coupons");
        if (coupons == null) {
            JsonObject none = new JsonObject();
            none.add("customer", new JsonArray());
            return Api.ok("You have no coupons yet.", none);
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("mobile", Api.str(member, "mobile"));
        if (coupons.size() == 0) {
            customer.add("coupons", new JsonArray());
        } else {
            JsonObject wrapper = new JsonObject();
            wrapper.add("coupon", coupons.deepCopy());
            customer.add("coupons", wrapper);
        }
        JsonArray customers = new JsonArray();
        customers.add(customer);
        JsonObject data = new JsonObject();
        data.add("customer", customers);
        return Api.ok(coupons.size() == 0 ? "You have no coupons yet." : "Your coupons", data);
    }

    private JsonObject getFeedbackCategories(Request request) {
        String sessionId = Api.str(request.json, "sessionId");
        if (!Api.blank(sessionId) && !state.liveSession(sessionId)) {
            return Api.invalidSession();
        }
        return Api.ok("Feedback categories", state.list("feedbackCategories").deepCopy());
    }

    private JsonObject addFeedback(Request request) {
        JsonObject body = request.json;
        JsonObject member = state.member(Api.str(body, "userId"));
        if (member == null) {
            return Api.fail("Please sign in to send feedback.");
        }
        String catId = Api.str(body, "catId");
        if (Api.blank(catId)) {
            return Api.fail("Please choose a feedback category.");
        }
        JsonObject category = state.find("feedbackCategories", "id", catId);
        if (category == null) {
            return Api.fail("Unknown feedback category.");
        }
        String subCatId = Api.str(body, "subCatId");
        if (!Api.blank(subCatId)) {
            boolean known = false;
            for (JsonElement subcat : category.getAsJsonArray("subcats")) {
                known |= Api.text(subcat.getAsJsonObject(), "id").equals(subCatId.trim());
            }
            if (!known) {
                return Api.fail("Unknown feedback sub-category.");
            }
        }
        if (Api.blank(Api.str(body, "comments"))) {
            return Api.fail("Please write your comments.");
        }
        JsonObject entry = Api.pick(body, "userId", "countryId", "storeId", "catId", "subCatId", "comments");
        entry.addProperty("id", state.newNumber());
        entry.addProperty("time", now());
        state.feedback.add(entry);
        state.log("Feedback stored: " + entry);
        return Api.ok("Thank you for your feedback, " + Api.text(member, "fname") + ". We will get back to you soon.");
    }

    private JsonObject getNotifications(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonObject data = new JsonObject();
        data.add("entity", member.getAsJsonArray("notifications").deepCopy());
        return Api.ok("Your messages", data);
    }

    private JsonObject deleteMessage(Request request) {
        JsonObject member = state.member(Api.str(request.json, "userId"));
        if (member == null) {
            return Api.invalidSession();
        }
        String id = Api.str(request.json, "id");
        if (Api.blank(id)) {
            return Api.fail("Please choose a message.");
        }
        Iterator<JsonElement> messages = member.getAsJsonArray("notifications").iterator();
        while (messages.hasNext()) {
            if (Api.text(messages.next().getAsJsonObject(), "interactionId").equals(id.trim())) {
                messages.remove();
                return Api.ok("Message deleted.");
            }
        }
        return Api.fail("This message does not exist.");
    }

    /** Records an invitation; a number that is already a member (or already invited) is refused. */
    private JsonObject refer(Request request) {
        JsonObject body = request.json;
        JsonObject member = state.member(Api.str(body, "userId"));
        if (member == null) {
            return Api.fail("Please sign in to refer a friend.");
        }
        String referMobile = Api.digits(Api.str(body, "referMobile"));
        String referName = Api.str(body, "referName");
        if (Api.blank(referMobile) || Api.blank(referName)) {
            return Api.fail("Please enter your friend's name and mobile number.");
        }
        if (state.memberBy("mobile", referMobile) != null) {
            return Api.fail("This number already belongs to a Redtag member.");
        }
        for (JsonObject referral : state.referrals) {
            if (referMobile.equals(Api.str(referral, "referMobile"))) {
                return Api.fail("This number has already been invited.");
            }
        }
        JsonObject referral = new JsonObject();
        referral.addProperty("userId", Api.str(member, "id"));
        referral.addProperty("countryId", Api.str(body, "countryId"));
        referral.addProperty("referMobile", referMobile);
        referral.addProperty("referName", referName.trim());
        referral.addProperty("referralCode", Api.str(member, "referralCode"));
        referral.addProperty("time", now());
        referral.addProperty("joined", false);
        state.referrals.add(referral);
        return Api.ok("Thank you! We have invited " + referName.trim() + " to join Redtag.");
    }

    private JsonObject getTransactions(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        return Api.ok("Your transactions", member.getAsJsonArray("transactions").deepCopy());
    }

    /** RTMyPointsResponse: the member's points, tier and their country's tiers and unit point. */
    private JsonObject getPoints(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonObject country = state.country(Api.str(request.json, "countryId"));
        if (country == null) {
            country = state.country(Api.str(member, "countryId"));
        }
        int unitPoint = Api.integer(country, "unitPoint", 1);
        int completed = 0;
        for (JsonObject appointment : state.appointments) {
            if (Api.text(appointment, "userId").equals(Api.str(member, "id"))
                    && appointment.get("status").getAsInt() == State.COMPLETED) {
                completed++;
            }
        }
        boolean stylist = false;
        for (JsonElement entry : state.list("stylistSlots")) {
            JsonObject store = state.store(Api.str(entry.getAsJsonObject(), "store"));
            stylist |= store != null && Api.text(store, "org_name").contains(Api.text(country, "slug"));
        }
        JsonObject points = new JsonObject();
        points.addProperty("fashion_store_status", stylist);
        points.addProperty("lifetime_purchases", Api.str(member, "lifetimePurchases"));
        points.addProperty("userId", Api.str(member, "id"));
        points.addProperty("completed", String.valueOf(completed));
        points.addProperty("points", Api.str(member, "points"));
        points.addProperty("currency", Api.str(country, "currency"));
        points.addProperty("currency_ar", Api.str(country, "currencyAr"));
        points.addProperty("current_slab", Api.text(member, "currentSlab"));
        points.addProperty("currency_to_points", String.valueOf(unitPoint));
        points.addProperty("points_to_currency", String.valueOf(1.0 / unitPoint));
        points.add("tiers", country.getAsJsonArray("tiers").deepCopy());
        return Api.ok("Your points", points);
    }

    private JsonObject getSettings(Request request) {
        return Api.ok("Settings", state.data.getAsJsonObject("settings").deepCopy());
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
