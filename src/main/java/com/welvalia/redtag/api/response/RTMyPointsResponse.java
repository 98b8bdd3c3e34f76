/*
 * Response model Gson fills from a reply whose "Data" object describes the user's loyalty points.
 * The inner class holds the points, lifetime purchases, a completion value and the current slab.
 * It also holds English and Arabic currency labels, the two conversion rates between points and
 * currency, a fashion store flag and the list of tier models. Every numeric value arrives as a
 * string, so callers must parse it before doing any arithmetic.
 */
package com.welvalia.redtag.api.response;

import com.welvalia.redtag.api.models.RTTier;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RTMyPointsResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private TFMyPoints data = null;

    public TFMyPoints getData() {
        return data;
    }

    public void setData(TFMyPoints data) {
        this.data = data;
    }

    public class TFMyPoints implements Serializable {
        @SerializedName("fashion_store_status")
        @Expose
        private boolean isFashionStylistEnabled;
        @SerializedName("lifetime_purchases")
        @Expose
        private String lifetime_purchases;
        @SerializedName("userId")
        @Expose
        private String userId;
        @SerializedName("completed")
        @Expose
        private String completed;
        @SerializedName("points")
        @Expose
        private String points;
        @SerializedName("currency")
        @Expose
        private String currency;

        public String getCurrentSlab() {
            return currentSlab;
        }

        public void setCurrentSlab(String currentSlab) {
            this.currentSlab = currentSlab;
        }

        @SerializedName("current_slab")
        @Expose
        private String currentSlab;

        public boolean isFashionStylistEnabled() {
            return isFashionStylistEnabled;
        }

        /**
         * The setter drops the "is" prefix, so the pair takes the usual boolean property form of
         * isX and setX.
         */
        public void setFashionStylistEnabled(boolean fashionStylistEnabled) {
            isFashionStylistEnabled = fashionStylistEnabled;
        }

        public String getLifetime_purchases() {
            return lifetime_purchases;
        }

        public void setLifetime_purchases(String lifetime_purchases) {
            this.lifetime_purchases = lifetime_purchases;
        }

        @SerializedName("currency_ar")
        @Expose
        private String currency_ar;
        @SerializedName("currency_to_points")
        @Expose
        private String currency_to_points;
        @SerializedName("points_to_currency")
        @Expose
        private String points_to_currency;

        /**
         * The JSON key "tiers" is stored in tierLimit; the list stays null if the key is absent.
         */
        @SerializedName("tiers")
        @Expose

        private ArrayList<RTTier> tierLimit;




        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getCurrency_ar() {
            return currency_ar;
        }

        public void setCurrency_ar(String currency_ar) {
            this.currency_ar = currency_ar;
        }

        public String getPoints_to_currency() {
            return points_to_currency;
        }

        public void setPoints_to_currency(String points_to_currency) {
            this.points_to_currency = points_to_currency;
        }

        public String getCurrency_to_points() {
            return currency_to_points;
        }

        public void setCurrency_to_points(String currency_to_points) {
            this.currency_to_points = currency_to_points;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getCompleted() {
            return completed;
        }

        public void setCompleted(String completed) {
            this.completed = completed;
        }

        public String getPoints() {
            return points;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        /**
         * Returns the parsed list itself, so any change a caller makes to it also changes this
         * response.
         */
        public ArrayList<RTTier> getTierLimit() {
            return tierLimit;
        }

        public void setTierLimit(ArrayList<RTTier> tierLimit) {
            this.tierLimit = tierLimit;
        }


    }

}
