package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The backend's envelope and small helpers for reading request values. */
final class Api {

    static final int OK = 10000;
    static final int FAILURE = 20000;
    static final int INVALID_SESSION = 30000;
    static final int FACEBOOK_MERGE = 40000;

    private Api() {
    }

    /** {"StatusCode": 10000, "Status": status, "Data": data}. */
    static JsonObject ok(String status, JsonElement data) {
        JsonObject answer = ok(status);
        answer.add("Data", data);
        return answer;
    }

    static JsonObject ok(String status) {
        return envelope(OK, status);
    }

    /** A 20000 answer. */
    static JsonObject fail(String status) {
        return envelope(FAILURE, status);
    }

    static JsonObject fail(int code, String status) {
        return envelope(code, status);
    }

    static JsonObject invalidSession() {
        return envelope(INVALID_SESSION, "Your session has expired. Please sign in again.");
    }

    private static JsonObject envelope(int code, String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("StatusCode", code);
        answer.addProperty("Status", status);
        return answer;
    }

    /** The value under key as text; null when absent or JSON null. */
    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The value under key as text; "" when absent. */
    static String text(JsonObject object, String key) {
        String value = str(object, key);
        return value == null ? "" : value;
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The value under key as an int, or fallback when absent or not a number. */
    static int integer(JsonObject object, String key, int fallback) {
        String value = str(object, key);
        try {
            return value == null ? fallback : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Only the digits of a mobile number ("+971 50 ..." and "97150..." are the same number). */
    static String digits(String value) {
        return value == null ? null : value.replaceAll("[^0-9]", "");
    }

    /** A copy of the listed keys of an object (those it has). */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                copy.add(key, from.get(key).deepCopy());
            }
        }
        return copy;
    }

    static boolean contains(JsonArray array, String value) {
        return indexOf(array, value) >= 0;
    }

    static int indexOf(JsonArray array, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (!array.get(i).isJsonNull() && array.get(i).getAsString().equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
