package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/** Sign-in, password reset, OTPs, registration and the Facebook link. */
final class Accounts {

    /** The keys of RTUserData besides sessionId. */
    static final String[] USER_KEYS = {"id", "fname", "lname", "email", "mobile", "image", "referralCode",
            "instagramId", "instagramName", "dob", "anniversary", "noChildren", "address1", "address2", "poBox",
            "city", "nationality", "nationalityId", "maritalStatus", "gender"};

    /** The profile keys a registration or profile update may set. */
    static final String[] PROFILE_KEYS = {"fname", "lname", "dob", "anniversary", "noChildren", "address1",
            "address2", "poBox", "city", "nationality", "nationalityId", "maritalStatus", "gender", "image"};

    private final State state;

    Accounts(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("user/login", this::login);
        routes.put("user/resetPassword", this::resetPassword);
        routes.put("user/getOtp", this::getOtp);
        routes.put("user/checkOtp", this::checkOtp);
        routes.put("user/register", this::registerMember);
        routes.put("user/linkFacebook", this::linkFacebook);
    }

    /** RTUserData of a member, with the session the app is to keep. */
    static JsonObject userData(JsonObject member, String sessionId) {
        JsonObject user = Api.pick(member, USER_KEYS);
        user.addProperty("sessionId", sessionId);
        return user;
    }

    private JsonObject login(Request request) {
        JsonObject body = request.json;
        String facebookId = Api.str(body, "facebookId");
        if (!Api.blank(facebookId)) {
            JsonObject member = state.memberBy("facebookId", facebookId);
            if (member == null) {
                return Api.fail("No Redtag account is linked to this Facebook profile. Please register.");
            }
            return Api.ok("Welcome back, " + Api.text(member, "fname") + "!", userData(member, state.newSession(member)));
        }
        String mobile = Api.digits(Api.str(body, "mobile"));
        String password = Api.str(body, "password");
        if (Api.blank(mobile) || Api.blank(password)) {
            return Api.fail("Please enter your mobile number and password.");
        }
        JsonObject member = state.memberBy("mobile", mobile);
        if (member == null) {
            return Api.fail("No member is registered with the mobile number " + mobile + ".");
        }
        if (!password.equals(Api.str(member, "password"))) {
            return Api.fail("The password is incorrect.");
        }
        return Api.ok("Welcome back, " + Api.text(member, "fname") + "!", userData(member, state.newSession(member)));
    }

    /** Finds the member by mobile or e-mail and gives them a new password (written to the log). */
    private JsonObject resetPassword(Request request) {
        String mobile = Api.digits(Api.str(request.json, "mobile"));
        String email = Api.str(request.json, "email");
        if (Api.blank(mobile) && Api.blank(email)) {
            return Api.fail("Please enter your mobile number or e-mail.");
        }
        JsonObject member = Api.blank(mobile) ? state.memberBy("email", email) : state.memberBy("mobile", mobile);
        if (member == null) {
            return Api.fail("No member is registered with this " + (Api.blank(mobile) ? "e-mail." : "mobile number."));
        }
        String password = "Rt" + state.randomDigits(6);
        member.addProperty("password", password);
        state.log("New password for " + Api.str(member, "mobile") + ": " + password);
        return Api.ok("A new password has been sent to your registered mobile number and e-mail.");
    }

    /**
     * Sends an OTP to a new number. A number that is already a member gets 40000 (and an OTP, for
     * user/linkFacebook) when it is linked to Facebook or the request comes from a Facebook
     * sign-up; otherwise 20000.
     */
    private JsonObject getOtp(Request request) {
        String mobile = Api.digits(Api.str(request.json, "mobile"));
        if (Api.blank(mobile)) {
            return Api.fail("Please enter your mobile number.");
        }
        JsonObject member = state.memberBy("mobile", mobile);
        if (member != null) {
            boolean linkedToFacebook = !Api.blank(Api.str(member, "facebookId"));
            if (linkedToFacebook || !Api.blank(Api.str(request.json, "facebookId"))) {
                state.sendOtp(mobile);
                return Api.fail(Api.FACEBOOK_MERGE, "This mobile number is already registered"
                        + (linkedToFacebook ? " with a Facebook account" : "")
                        + ". Enter the OTP sent to it to link your Facebook account.");
            }
            return Api.fail("This mobile number is already registered. Please sign in.");
        }
        state.sendOtp(mobile);
        return Api.ok("An OTP has been sent to " + mobile + ".");
    }

    private JsonObject checkOtp(Request request) {
        String mobile = Api.digits(Api.str(request.json, "mobile"));
        String otp = Api.str(request.json, "otp");
        if (Api.blank(mobile) || Api.blank(otp)) {
            return Api.fail("Please enter the OTP.");
        }
        String sent = state.otps.get(mobile);
        if (sent == null) {
            return Api.fail("No OTP was sent to this number. Please request a new one.");
        }
        if (!sent.equals(otp.trim())) {
            return Api.fail("The OTP is incorrect.");
        }
        state.otps.remove(mobile);
        state.verifiedMobiles.add(mobile);
        return Api.ok("Your mobile number is verified.");
    }

    /** Creates a member from RTUserDataRequest and signs them in. */
    private JsonObject registerMember(Request request) {
        JsonObject body = request.json;
        String mobile = Api.digits(Api.str(body, "mobile"));
        String countryId = Api.str(body, "country");
        if (Api.blank(mobile) || Api.blank(Api.str(body, "password")) || Api.blank(Api.str(body, "fname"))
                || Api.blank(countryId)) {
            return Api.fail("Please fill in your mobile number, password, first name and country.");
        }
        JsonObject country = state.country(countryId);
        if (country == null) {
            return Api.fail("Unknown country.");
        }
        if (state.memberBy("mobile", mobile) != null) {
            return Api.fail("This mobile number is already registered. Please sign in.");
        }
        if (!state.verifiedMobiles.contains(mobile) && Api.blank(Api.str(country, "defaultOtp"))) {
            return Api.fail("Please verify your mobile number with the OTP first.");
        }
        if (state.memberBy("email", Api.str(body, "email")) != null) {
            return Api.fail("This e-mail is already registered.");
        }
        if (state.memberBy("facebookId", Api.str(body, "facebookId")) != null) {
            return Api.fail("This Facebook account is already linked to another member.");
        }
        String referralCode = Api.str(body, "regReferencecode");
        JsonObject referrer = state.memberBy("referralCode", referralCode);
        if (!Api.blank(referralCode) && referrer == null) {
            return Api.fail("The referral code is not valid.");
        }

        JsonObject member = new JsonObject();
        String id = state.newMemberId();
        member.addProperty("id", id);
        member.addProperty("countryId", Api.str(country, "id"));
        member.addProperty("mobile", mobile);
        member.addProperty("password", Api.str(body, "password"));
        member.addProperty("email", Api.text(body, "email"));
        member.addProperty("facebookId", Api.text(body, "facebookId"));
        member.addProperty("facebookName", Api.text(body, "facebookName"));
        for (String key : PROFILE_KEYS) {
            member.addProperty(key, Api.text(body, key));
        }
        String fname = Api.str(body, "fname").trim().replaceAll("[^A-Za-z]", "").toUpperCase();
        member.addProperty("referralCode", (fname + "MEMB").substring(0, 4) + id);
        member.addProperty("instagramId", "");
        member.addProperty("instagramName", "");
        member.addProperty("points", "0");
        member.addProperty("lifetimePurchases", "0");
        member.addProperty("currentSlab",
                Api.str(country.getAsJsonArray("tiers").get(0).getAsJsonObject(), "slug"));
        member.add("transactions", new JsonArray());
        member.add("coupons", new JsonArray());
        member.add("notifications", new JsonArray());
        member.add("likes", new JsonArray());
        member.add("feedLikes", new JsonArray());
        member.add("scanned", new JsonArray());
        member.add("affiliate", null);
        if (referrer != null) {
            member.addProperty("referredBy", Api.str(referrer, "id"));
        }
        state.members.put(id, member);
        state.verifiedMobiles.remove(mobile);
        for (JsonObject referral : state.referrals) {
            if (mobile.equals(Api.str(referral, "referMobile"))) {
                referral.addProperty("joined", true);
            }
        }
        return Api.ok("Welcome to Redtag, " + Api.text(member, "fname") + "!", userData(member, state.newSession(member)));
    }

    /**
     * Links a Facebook id to the member with that mobile, after the OTP sent by user/getOtp. Without
     * a Facebook id (a plain sign-up on a number already linked to Facebook) it only signs them in.
     */
    private JsonObject linkFacebook(Request request) {
        JsonObject body = request.json;
        String mobile = Api.digits(Api.str(body, "mobile"));
        String otp = Api.str(body, "otp");
        String facebookId = Api.str(body, "facebookId");
        if (Api.blank(mobile) || Api.blank(otp)) {
            return Api.fail("Please enter the OTP.");
        }
        JsonObject country = state.country(Api.str(body, "countryId"));
        String defaultOtp = country == null ? null : Api.str(country, "defaultOtp");
        boolean otpRight = otp.trim().equals(state.otps.get(mobile)) || (!Api.blank(defaultOtp) && otp.trim().equals(defaultOtp));
        if (!otpRight) {
            return Api.fail("The OTP is incorrect.");
        }
        JsonObject member = state.memberBy("mobile", mobile);
        if (member == null) {
            return Api.fail("No member is registered with the mobile number " + mobile + ".");
        }
        JsonObject holder = state.memberBy("facebookId", facebookId);
        if (holder != null && holder != member) {
            return Api.fail("This Facebook account is already linked to another member.");
        }
        state.otps.remove(mobile);
        if (!Api.blank(facebookId)) {
            member.addProperty("facebookId", facebookId.trim());
            member.addProperty("facebookName", Api.text(body, "facebookName"));
        }
        if (Api.blank(Api.str(member, "email")) && !Api.blank(Api.str(body, "email"))) {
            member.addProperty("email", Api.str(body, "email"));
        }
        return Api.ok("Your Facebook account is now linked to your Redtag membership.",
                userData(member, state.newSession(member)));
    }
}
