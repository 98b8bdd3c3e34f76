// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk): Facebook login is a
// sign-in service that cannot be reached here. The token names the identity that
// login.LoginManager signed in.
package com.facebook;

public final class AccessToken {

    private final String userId;

    /**
     * Takes only a user id, unlike the SDK's AccessToken, which also holds the token string,
     * application id and permissions.
     */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
