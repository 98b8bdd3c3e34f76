/*
 * Carries one answer from RTNetworkManager's handler to a caller's callback; it is set once in the
 * constructor and only read after that.
 */
package com.welvalia.redtag.api;

import org.json.JSONObject;

/**
 * What a request hands back to its caller: whether the server answered with a JSON object, that
 * object, or a message saying why there is none.
 */
public class RTApiResponseWrapper {

    /**
     * RTNetworkManager sets this true only together with a JSON object and a null message.
     * Otherwise the object is null and message holds the reason.
     */
    private boolean success;
    private String message;
    private JSONObject jsonObjectResponse;

    public RTApiResponseWrapper(boolean success, String message, JSONObject jsonObjectResponse) {
        this.success = success;
        this.message = message;
        this.jsonObjectResponse = jsonObjectResponse;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getJsonObjectResponse() {
        return jsonObjectResponse;
    }
}
