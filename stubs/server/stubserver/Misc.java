package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** App version check, countries and nationalities. */
final class Misc {

    private final State state;

    Misc(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("versionCheck", this::versionCheck);
        routes.put("getCountries", this::getCountries);
        routes.put("getNationalities", this::getNationalities);
    }

    /** hasUpdate when the current version code is newer than the app's "version". */
    private JsonObject versionCheck(Request request) {
        int version = Api.integer(request.json, "version", -1);
        if (version < 0) {
            return Api.fail("Please send the app's version code.");
        }
        JsonObject current = state.data.getAsJsonObject("version");
        boolean hasUpdate = current.get("currentVersionCode").getAsInt() > version;
        JsonObject data = new JsonObject();
        data.addProperty("hasUpdate", hasUpdate);
        data.addProperty("message", hasUpdate ? Api.str(current, "updateMessage") : "You have the latest version.");
        data.addProperty("url", Api.str(current, "updateUrl"));
        return Api.ok(hasUpdate ? "An update is available." : "The app is up to date.", data);
    }

    private JsonObject getCountries(Request request) {
        JsonArray countries = new JsonArray();
        for (JsonElement country : state.list("countries")) {
            countries.add(Api.pick(country.getAsJsonObject(), "id", "title", "code", "slug", "defaultOtp", "org_id",
                    "phone", "unitPoint", "tiers"));
        }
        return Api.ok("Countries", countries);
    }

    private JsonObject getNationalities(Request request) {
        return Api.ok("Nationalities", state.list("nationalities").deepCopy());
    }
}
