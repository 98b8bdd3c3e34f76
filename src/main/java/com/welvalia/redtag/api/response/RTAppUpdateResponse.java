/*
 * Reads the update check's Data object, which holds a flag, a message and a link.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of "versionCheck".
 */
public class RTAppUpdateResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * A primitive boolean, so a missing hasUpdate reads as false; a null getData() still has
         * to be checked first.
         */
        @SerializedName("hasUpdate")
        @Expose
        private boolean hasUpdate;
        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("url")
        @Expose
        private String url;

        public boolean getHasUpdate() {
            return hasUpdate;
        }

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }
    }
}
