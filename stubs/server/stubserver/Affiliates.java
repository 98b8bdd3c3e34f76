package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The affiliate programme. A member's membership is {"affiliateId", "membershipStatus"} (1 active,
 * 0 left) under "affiliate" in the member, null when they never joined.
 */
final class Affiliates {

    private final State state;

    Affiliates(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("get-affiliate", this::getAffiliate);
        routes.put("join-affiliate-program", this::join);
        routes.put("rejoin-affiliate-program", this::rejoin);
        routes.put("leave-affiliate-program", this::leave);
        routes.put("view-discount-code", this::viewDiscountCode);
    }

    private static JsonObject membership(JsonObject member) {
        JsonElement membership = member.get("affiliate");
        return membership == null || membership.isJsonNull() ? null : membership.getAsJsonObject();
    }

    private JsonObject programme(JsonObject membership) {
        return state.find("affiliates", "id", Api.str(membership, "affiliateId"));
    }

    /** Data = {"affiliate": {id, membershipStatus, affiliateImage, offer}} (or null). */
    private static JsonObject data(JsonObject programme, int status) {
        JsonObject data = new JsonObject();
        if (programme == null) {
            data.add("affiliate", JsonNull.INSTANCE);
            return data;
        }
        JsonObject affiliate = new JsonObject();
        affiliate.addProperty("id", programme.get("id").getAsInt());
        affiliate.addProperty("membershipStatus", status);
        affiliate.addProperty("affiliateImage", Api.str(programme, "affiliateImage"));
        affiliate.add("offer", programme.get("offer").deepCopy());
        data.add("affiliate", affiliate);
        return data;
    }

    private JsonObject getAffiliate(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonObject membership = membership(member);
        if (membership == null) {
            return Api.ok("You have not joined an affiliate programme yet.", data(null, 0));
        }
        JsonObject programme = programme(membership);
        int status = Api.integer(membership, "membershipStatus", 0);
        return Api.ok(status == 1 ? "You are a member of " + Api.str(programme, "name") + "."
                : "Your membership of " + Api.str(programme, "name") + " has ended. Enter your code to rejoin.",
                data(programme, status));
    }

    private JsonObject join(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        String code = Api.str(request.json, "code");
        if (Api.blank(code)) {
            return Api.fail("Please enter your 5-character affiliate code.");
        }
        JsonObject programme = state.find("affiliates", "code", code);
        if (programme == null) {
            return Api.fail("The affiliate code " + code.trim() + " is not valid.");
        }
        JsonObject membership = membership(member);
        if (membership != null && Api.integer(membership, "membershipStatus", 0) == 1) {
            return Api.fail("You are already a member of " + Api.str(programme(membership), "name") + ".");
        }
        membership = new JsonObject();
        membership.addProperty("affiliateId", programme.get("id").getAsInt());
        membership.addProperty("membershipStatus", 1);
        member.add("affiliate", membership);
        return Api.ok("Welcome to " + Api.str(programme, "name") + "!", data(programme, 1));
    }

    private JsonObject rejoin(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonObject membership = membership(member);
        if (membership == null || !Api.text(membership, "affiliateId").equals(Api.text(request.json, "affiliateId"))) {
            return Api.fail("You have no membership of this programme to renew. Please join with your code.");
        }
        JsonObject programme = programme(membership);
        if (Api.integer(membership, "membershipStatus", 0) == 1) {
            return Api.fail("You are already a member of " + Api.str(programme, "name") + ".");
        }
        membership.addProperty("membershipStatus", 1);
        return Api.ok("Welcome back to " + Api.str(programme, "name") + "!", data(programme, 1));
    }

    private JsonObject leave(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonObject membership = membership(member);
        if (membership == null || Api.integer(membership, "membershipStatus", 0) != 1
                || !Api.text(membership, "affiliateId").equals(Api.text(request.json, "affiliateId"))) {
            return Api.fail("You are not a member of this programme.");
        }
        membership.addProperty("membershipStatus", 0);
        JsonObject programme = programme(membership);
        return Api.ok("You have left " + Api.str(programme, "name") + ".", data(programme, 0));
    }

    /** A fresh discount code for an active member; "code" carries the affiliate id. */
    private JsonObject viewDiscountCode(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonObject membership = membership(member);
        if (membership == null || Api.integer(membership, "membershipStatus", 0) != 1
                || !Api.text(membership, "affiliateId").equals(Api.text(request.json, "code").trim())) {
            return Api.fail("You are not a member of this programme.");
        }
        JsonObject programme = programme(membership);
        String code = Api.str(programme, "discountPrefix") + Api.str(member, "id") + "-" + state.randomDigits(4);
        JsonObject discountCode = new JsonObject();
        discountCode.addProperty("code", code);
        JsonObject answer = Api.ok("Show this code at the till. It is valid for 2 minutes.");
        answer.add("discountCode", discountCode);
        return answer;
    }
}
