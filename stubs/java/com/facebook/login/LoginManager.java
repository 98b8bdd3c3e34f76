// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk). Facebook login is a
// sign-in service that cannot be reached here. This stand-in signs in the identity given by the
// system property "redtag.facebook_user", a JSON object such as
// {"id":"...","name":"First Last","email":"...","gender":"male"}. Without the property the login
// is cancelled; with a value that is not such an object (no "id") it fails.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public class LoginManager {

    /** Request code of the login result handed to the activity's onActivityResult. */
    public static final int REQUEST_CODE = 0xface;

    private static final String USER_PROPERTY = "redtag.facebook_user";
    private static final String EXTRA_USER_ID = "facebook_user_id";
    private static final String EXTRA_ERROR = "facebook_error";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    /** No token is kept between logins. */
    public void logOut() {
    }

    /**
     * As with the SDK, the result comes back to the activity's onActivityResult (on the main
     * thread, after this call returns), which hands it to its CallbackManager.
     */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        // The permissions are ignored and no login activity is started, unlike the SDK, which
        // requests them through a login activity and reports granted and declined permissions in
        // the LoginResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Intent data = new Intent();
                int resultCode = Activity.RESULT_CANCELED;
                if (System.getProperty(USER_PROPERTY) != null) {
                    JSONObject user = configuredUser();
                    if (user != null && user.optString("id").length() > 0) {
                        resultCode = Activity.RESULT_OK;
                        data.putExtra(EXTRA_USER_ID, user.optString("id"));
                    } else {
                        data.putExtra(EXTRA_ERROR, "the value of " + USER_PROPERTY + " is not a JSON object with an id");
                    }
                }
                deliverToActivity(activity, resultCode, data);
            }
        });
    }

    /** Called by CallbackManager.onActivityResult for a login result. */
    public void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && userId != null) {
            callback.onSuccess(new LoginResult(new AccessToken(userId)));
        } else {
            callback.onCancel();
        }
    }

    /** The identity of the property "redtag.facebook_user", or null when unset or not JSON. */
    public static JSONObject configuredUser() {
        String value = System.getProperty(USER_PROPERTY);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void deliverToActivity(Activity activity, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot hand the login result to " + activity, e);
        }
    }
}
