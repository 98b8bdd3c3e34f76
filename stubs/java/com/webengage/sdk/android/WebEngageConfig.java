// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here. The stand-in has no account or debug output, so the settings are not kept.
package com.webengage.sdk.android;

public class WebEngageConfig {

    private WebEngageConfig() {
    }

    public static class Builder {

        public Builder setWebEngageKey(String webEngageKey) {
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig();
        }
    }
}
