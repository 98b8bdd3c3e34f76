// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk): Facebook login is a
// sign-in service that cannot be reached here. As with the SDK, the login result reaches the
// callback through the activity's onActivityResult, which forwards it here.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * A class holding one login callback, unlike the SDK, where CallbackManager is an interface and
 * Factory.create returns an implementation of it.
 */
public class CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Used by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns true when the result was a login result and went to the registered callback. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        LoginManager.getInstance().onLoginResult(resultCode, data, loginCallback);
        return true;
    }
}
