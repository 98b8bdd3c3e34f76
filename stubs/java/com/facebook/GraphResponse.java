// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk): Facebook login is a
// sign-in service that cannot be reached here.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
