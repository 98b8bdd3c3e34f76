/*
 * Reads the notification list through Data and then entity, each Entity carrying text, an image
 * link, an interaction id and an optional call-to-action. Data, entity and primaryCta can each be
 * null when their key is missing, so every level needs a check before use.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of "user/notifications". sentTime is "yyyy-MM-dd HH:mm:ss", possibly with a "T".
 */
public class RTNotificationResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("entity")
        @Expose
        private List<Entity> entity;

        public List<Entity> getEntity() {
            return entity;
        }
    }

    public static class Entity {

        /**
         * Raw text, so parsing it with one fixed pattern fails on whichever separator that pattern
         * does not expect.
         */
        @SerializedName("sentTime")
        @Expose
        private String sentTime;
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("interactionId")
        @Expose
        private String interactionId;
        @SerializedName("primaryCta")
        @Expose
        private PrimaryCta primaryCta;

        public String getSentTime() {
            return sentTime;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getInteractionId() {
            return interactionId;
        }

        public PrimaryCta getPrimaryCta() {
            return primaryCta;
        }

        public static class PrimaryCta {

            /**
             * type and actionLink are both text; nothing here checks that a link is present for a
             * given type.
             */
            @SerializedName("type")
            @Expose
            private String type;
            @SerializedName("actionLink")
            @Expose
            private String actionLink;

            public String getType() {
                return type;
            }

            public String getActionLink() {
                return actionLink;
            }
        }
    }

    public static class RTNotification {
    }
}
