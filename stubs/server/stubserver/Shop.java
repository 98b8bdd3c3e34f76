package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The web shop's two calls: GET /admin/customers/search.json?query=email:<e> and
 * POST /multipass/token (form fields email = the multipass identifier, return_to).
 */
final class Shop {

    private final State state;

    Shop(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.PageHandler> pages) {
        pages.put("GET /admin/customers/search.json", this::searchCustomers);
        pages.put("POST /multipass/token", this::multipassToken);
    }

    /** {"customers": [{"email", "multipassIdentifier"}]}, empty when nobody has that e-mail. */
    private Answer searchCustomers(Request request) {
        String query = request.query.get("query");
        if (Api.blank(query) || !query.trim().startsWith("email:")) {
            return Answer.json(400, error("query must be email:<address>"));
        }
        String email = query.trim().substring("email:".length()).trim();
        JsonArray customers = new JsonArray();
        for (JsonElement element : state.list("shopCustomers")) {
            if (Api.text(element.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                customers.add(Api.pick(element.getAsJsonObject(), "email", "multipassIdentifier"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("customers", customers);
        return Answer.json(200, answer);
    }

    /** {"token": "..."} for a known multipass identifier; 404 otherwise. */
    private Answer multipassToken(Request request) {
        String identifier = Api.str(request.json, "email");
        String returnTo = Api.text(request.json, "return_to");
        if (Api.blank(identifier)) {
            return Answer.json(422, error("email is required"));
        }
        if (state.find("shopCustomers", "multipassIdentifier", identifier) == null) {
            return Answer.json(404, error("no customer has the multipass identifier " + identifier.trim()));
        }
        String token = state.randomHex(24);
        state.log("Multipass token for " + identifier.trim() + " (return_to " + returnTo + "): " + token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return Answer.json(200, answer);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errors", message);
        return error;
    }
}
