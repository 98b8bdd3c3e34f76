package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/** The signed-in member's profile, picture, password and e-mail. */
final class Profile {

    private final State state;

    Profile(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("user/fetchProfile", this::fetchProfile);
        routes.put("user/updateProfile", this::updateProfile);
        routes.put("user/addimage", this::addImage);
        routes.put("user/changePassword", this::changePassword);
        routes.put("user/updateEmail", this::updateEmail);
    }

    private JsonObject fetchProfile(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        return Api.ok("Your profile", Accounts.userData(member, Api.str(request.json, "sessionId")));
    }

    /** Sets the profile fields the request carries (e-mail and mobile change elsewhere). */
    private JsonObject updateProfile(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        if (Api.blank(Api.str(request.json, "fname"))) {
            return Api.fail("Please enter your first name.");
        }
        for (String key : Accounts.PROFILE_KEYS) {
            String value = Api.str(request.json, key);
            if (value != null) {
                member.addProperty(key, value.trim());
            }
        }
        return Api.ok("Your profile has been updated.", Accounts.userData(member, Api.str(request.json, "sessionId")));
    }

    /** Multipart upload of the profile picture; it is served back under /uploads/. */
    private JsonObject addImage(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        Request.Part image = request.files.get("image");
        if (image == null || image.bytes.length == 0) {
            return Api.fail("Please choose a picture.");
        }
        String type = pictureType(image);
        String name = "profile-" + Api.str(member, "id") + "-" + state.newNumber() + extension(type);
        state.uploads.put(name, new State.Upload(type, image.bytes));
        String url = state.baseUrl + "/uploads/" + name;
        member.addProperty("image", url);
        JsonObject data = new JsonObject();
        data.addProperty("image", url);
        return Api.ok("Your picture has been uploaded.", data);
    }

    private static String pictureType(Request.Part part) {
        byte[] b = part.bytes;
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "image/webp";
        }
        return part.contentType.startsWith("image/") ? part.contentType : "application/octet-stream";
    }

    private static String extension(String type) {
        switch (type) {
            case "image/png": return ".png";
            case "image/jpeg": return ".jpg";
            case "image/gif": return ".gif";
            case "image/webp": return ".webp";
            default: return ".bin";
        }
    }

    /** Checks the current password, sets the new one and ends the member's sessions. */
    private JsonObject changePassword(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        String current = Api.str(request.json, "password");
        String next = Api.str(request.json, "newPassword");
        if (Api.blank(current) || Api.blank(next)) {
            return Api.fail("Please enter your current and new password.");
        }
        if (!current.equals(Api.str(member, "password"))) {
            return Api.fail("The current password is incorrect.");
        }
        member.addProperty("password", next);
        state.endSessions(Api.str(member, "id"));
        return Api.ok("Your password has been changed. Please sign in again.");
    }

    private JsonObject updateEmail(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        String current = Api.str(request.json, "email");
        String next = Api.str(request.json, "newEmail");
        if (Api.blank(next) || !next.contains("@")) {
            return Api.fail("Please enter a valid e-mail address.");
        }
        if (!Api.blank(current) && !current.trim().equalsIgnoreCase(Api.text(member, "email"))) {
            return Api.fail("The current e-mail does not match your profile.");
        }
        JsonObject holder = state.memberBy("email", next);
        if (holder != null && holder != member) {
            return Api.fail("This e-mail is already registered.");
        }
        member.addProperty("email", next.trim());
        return Api.ok("Your e-mail has been updated.");
    }
}
