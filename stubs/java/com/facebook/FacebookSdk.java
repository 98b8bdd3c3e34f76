// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk). Facebook login is a
// sign-in service that cannot be reached here; see login.LoginManager for what this stand-in does
// instead.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-in needs no application id or network. */
    public static void sdkInitialize(Context context) {
    }
}
