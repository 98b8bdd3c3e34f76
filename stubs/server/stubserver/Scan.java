package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The product catalogue for scanning and the member's scanned list. These calls send userId but
 * no session: an unknown userId counts as an invalid login (30000).
 */
final class Scan {

    private final State state;

    Scan(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("getProducts", this::getProducts);
        routes.put("addProducts", this::addProduct);
        routes.put("getUserProducts", this::getUserProducts);
        routes.put("deleteProducts", this::deleteProduct);
    }

    /** The products sold in the member's country, each with that country's price only. */
    private JsonObject getProducts(Request request) {
        JsonObject member = state.member(Api.str(request.json, "userId"));
        if (member == null) {
            return Api.invalidSession();
        }
        String countryId = Api.text(member, "countryId");
        JsonArray products = new JsonArray();
        for (JsonElement element : state.list("products")) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            JsonArray prices = new JsonArray();
            for (JsonElement price : product.getAsJsonArray("prices")) {
                if (countryId.equals(Api.text(price.getAsJsonObject(), "countryId"))) {
                    prices.add(price);
                }
            }
            if (prices.size() > 0) {
                product.add("prices", prices);
                products.add(product);
            }
        }
        return Api.ok("Products", products);
    }

    /** Adds the product with the scanned code ("productId" carries the code). */
    private JsonObject addProduct(Request request) {
        JsonObject member = state.member(Api.str(request.json, "userId"));
        if (member == null) {
            return Api.invalidSession();
        }
        String code = Api.str(request.json, "productId");
        if (Api.blank(code)) {
            return Api.fail("Please scan a product first.");
        }
        JsonObject product = state.find("products", "code", code);
        if (product == null) {
            return Api.fail("No product has the code " + code.trim() + ".");
        }
        JsonArray scanned = member.getAsJsonArray("scanned");
        JsonArray data = new JsonArray();
        data.add(product.deepCopy());
        if (Api.contains(scanned, Api.str(product, "id"))) {
            return Api.ok(Api.str(product, "title") + " is already in your scanned products.", data);
        }
        scanned.add(Api.str(product, "id"));
        return Api.ok(Api.str(product, "title") + " was added to your scanned products.", data);
    }

    private JsonObject getUserProducts(Request request) {
        JsonObject member = state.member(Api.str(request.json, "userId"));
        if (member == null) {
            return Api.invalidSession();
        }
        JsonArray products = new JsonArray();
        for (JsonElement id : member.getAsJsonArray("scanned")) {
            JsonObject product = state.find("products", "id", id.getAsString());
            if (product != null) {
                products.add(product.deepCopy());
            }
        }
        if (products.size() == 0) {
            return Api.fail("You have not scanned any products yet.");
        }
        return Api.ok("Your scanned products", products);
    }

    /** Removes a product ("productId" carries the product's id) from the scanned list. */
    private JsonObject deleteProduct(Request request) {
        JsonObject member = state.member(Api.str(request.json, "userId"));
        if (member == null) {
            return Api.invalidSession();
        }
        String id = Api.str(request.json, "productId");
        if (Api.blank(id)) {
            return Api.fail("Please choose a product.");
        }
        JsonArray scanned = member.getAsJsonArray("scanned");
        int index = Api.indexOf(scanned, id.trim());
        if (index < 0) {
            return Api.fail("This product is not in your scanned products.");
        }
        scanned.remove(index);
        return Api.ok("The product was removed from your scanned products.");
    }
}
