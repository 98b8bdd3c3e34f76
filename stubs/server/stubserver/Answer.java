package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** An HTTP answer: status, content type, body, and a short note for the log. */
final class Answer {

    final int status;
    final String type;
    final byte[] body;
    final String note;

    Answer(int status, String type, byte[] body, String note) {
        this.status = status;
        this.type = type;
        this.body = body;
        this.note = note;
    }

    /** A JSON answer; a backend envelope is noted by its status code and message. */
    static Answer json(int status, JsonElement json) {
        String note = "HTTP " + status;
        if (json.isJsonObject() && ((JsonObject) json).has("StatusCode")) {
            JsonObject envelope = (JsonObject) json;
            note = envelope.get("StatusCode").getAsString() + " " + Api.str(envelope, "Status");
        }
        return new Answer(status, "application/json; charset=utf-8",
                StubServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8), note);
    }

    static Answer text(int status, String text) {
        return new Answer(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), "HTTP " + status);
    }

    static Answer bytes(String type, byte[] bytes) {
        return new Answer(200, type, bytes, "HTTP 200 " + type + ", " + bytes.length + " bytes");
    }
}
