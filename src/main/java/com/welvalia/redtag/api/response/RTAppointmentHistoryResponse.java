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

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("reviews")
        @Expose
        private List<RTUserReviews> reviews;
        @SerializedName(value = "Data", alternate = {"data"})
        @Expose
        private List<Appointments> data;
        @SerializedName("appoinment")
        @Expose
        private Appoinment appoinment;

        public List<RTUserReviews> getReviews() {
            return reviews;
        }

        public void setReviews(List<RTUserReviews> reviews) {
            this.reviews = reviews;
        }

        public List<Appointments> getData() {
            return data;
        }

        public void setData(List<Appointments> data) {
            this.data = data;
        }

        public Appoinment getAppoinment() {
            return appoinment;
        }

        public void setAppoinment(Appoinment appoinment) {
            this.appoinment = appoinment;
        }
    }

    public static class Appoinment {

        @SerializedName("id")
        @Expose
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class Appointments implements Serializable {

        @SerializedName("appointmentId")
        @Expose
        private String appointmentId;
        @SerializedName("slotId")
        @Expose
        private String slotId;
        @SerializedName("status")
        @Expose
        private int status;
        @SerializedName("isReviewed")
        @Expose
        private int isReviewed;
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

        public void setSlotId(String slotId) {
            this.slotId = slotId;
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

        public void setIsReviewed(int isReviewed) {
            this.isReviewed = isReviewed;
        }

        public float getUserRating() {
            return userRating;
        }

        public void setUserRating(float userRating) {
            this.userRating = userRating;
        }

        public String getUserComment() {
            return userComment;
        }

        public void setUserComment(String userComment) {
            this.userComment = userComment;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public String getStoreNameArabic() {
            return storeNameArabic;
        }

        public void setStoreNameArabic(String storeNameArabic) {
            this.storeNameArabic = storeNameArabic;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public int getSlotAvailability() {
            return slotAvailability;
        }

        public void setSlotAvailability(int slotAvailability) {
            this.slotAvailability = slotAvailability;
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
