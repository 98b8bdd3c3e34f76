/*
 * Maps appointment answers whose Data object may hold a review list, an appointment list and a
 * single booked appointment id, each null when its key is absent. The list entries are
 * Appointments, which carry per-slot fields as well as history fields, plus setters for status,
 * id, occasion, category and the selected flag, so a caller can change a copy it holds.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of "view-appointment-history" and "request-appointment". Appointments is also the slot type of
 * RTAppointmentSlotResponse; it is Serializable because it travels in a Bundle.
 */
public class RTAppointmentHistoryResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("reviews")
        @Expose
        private List<RTUserReviews> reviews;
        /**
         * Gson reads this list from either "Data" or "data" inside the outer Data object; when
         * both keys appear, the one read last wins. On output it is written only as "Data".
         */
        @SerializedName(value = "Data", alternate = {"data"})
        @Expose
        private List<Appointments> data;
        /**
         * Gson matches the key "appoinment" exactly as written; changing the annotation value
         * would stop this field from being filled.
         */
        @SerializedName("appoinment")
        @Expose
        private Appoinment appoinment;

        public List<RTUserReviews> getReviews() {
            return reviews;
        }

        public List<Appointments> getData() {
            return data;
        }

        public Appoinment getAppoinment() {
            return appoinment;
        }
    }

    public static class Appoinment {

        @SerializedName("id")
        @Expose
        private String id;

        public String getId() {
            return id;
        }
    }

    /**
     * Every field is a String or a primitive, so Java serialization of an entry needs nothing
     * more; a field of a non-Serializable type would make writing it into a Bundle fail.
     */
    public static class Appointments implements Serializable {

        @SerializedName("appointmentId")
        @Expose
        private String appointmentId;
        @SerializedName("slotId")
        @Expose
        private String slotId;
        /**
         * status, isReviewed and slotAvailability are ints, so a missing key reads as 0, the same
         * as a 0 that was sent.
         */
        @SerializedName("status")
        @Expose
        private int status;
        @SerializedName("isReviewed")
        @Expose
        private int isReviewed;
        /**
         * A float, while RTRateNowRequest sends an int rating; a value such as 4.5 is read here
         * intact.
         */
        @SerializedName("userRating")
        @Expose
        private float userRating;
        @SerializedName("userComment")
        @Expose
        private String userComment;
        @SerializedName("storeName")
        @Expose
        private String storeName;
        @SerializedName("storeNameArabic")
        @Expose
        private String storeNameArabic;
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("startTime")
        @Expose
        private String startTime;
        @SerializedName("mobile")
        @Expose
        private String mobile;
        /**
         * Coordinates are doubles and read as 0.0 when absent, which is itself a valid position,
         * so a missing location cannot be detected from these fields alone.
         */
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;
        @SerializedName("slotAvailability")
        @Expose
        private int slotAvailability;
        @SerializedName("occasion")
        @Expose
        private String occasion;
        @SerializedName("category")
        @Expose
        private String category;
        /**
         * Gson reads and writes this flag like any other field; it starts as false when the JSON
         * has no such key, and setSelected changes it only on this object.
         */
        @SerializedName("selected")
        @Expose
        private boolean selected;

        public String getAppointmentId() {
            return appointmentId;
        }

        public void setAppointmentId(String appointmentId) {
            this.appointmentId = appointmentId;
        }

        public String getSlotId() {
            return slotId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getIsReviewed() {
            return isReviewed;
        }

        public float getUserRating() {
            return userRating;
        }

        public String getUserComment() {
            return userComment;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getStoreNameArabic() {
            return storeNameArabic;
        }

        public String getDate() {
            return date;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getMobile() {
            return mobile;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getSlotAvailability() {
            return slotAvailability;
        }

        public String getOccasion() {
            return occasion;
        }

        public void setOccasion(String occasion) {
            this.occasion = occasion;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
