// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk): Facebook login is a
// sign-in service that cannot be reached here. The "me" request answers with the identity given
// by the system property "redtag.facebook_user" (a JSON object), when the token is for that
// identity; otherwise with null. The requested fields are not filtered.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    /** Calls back on the main thread. */
    public void executeAsync() {
        // Returns nothing, unlike the SDK's executeAsync, which returns the GraphRequestAsyncTask
        // it starts. Here the answer comes from a system property, read on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = LoginManager.configuredUser();
                if (me != null && (accessToken == null || !me.optString("id").equals(accessToken.getUserId()))) {
                    me = null;
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }
}
