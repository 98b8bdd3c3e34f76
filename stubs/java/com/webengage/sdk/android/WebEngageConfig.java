// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here.
package com.webengage.sdk.android;

public class WebEngageConfig {

    private final String webEngageKey;
    private final boolean debugMode;

    private WebEngageConfig(Builder builder) {
        webEngageKey = builder.webEngageKey;
        debugMode = builder.debugMode;
    }

    public static class Builder {
        private String webEngageKey;
        private boolean debugMode;

        public Builder setWebEngageKey(String webEngageKey) {
            this.webEngageKey = webEngageKey;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig(this);
        }
    }
}
