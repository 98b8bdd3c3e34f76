// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk): Facebook login is a
// sign-in service that cannot be reached here. The answer's object reaches the callback directly.
package com.facebook;

public class GraphResponse {

    /**
     * Holds nothing, unlike the SDK's GraphResponse, which gives the JSON object and any error.
     */
    GraphResponse() {
    }
}
