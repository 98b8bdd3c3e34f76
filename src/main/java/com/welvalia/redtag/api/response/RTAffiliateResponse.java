/*
 * Reads the affiliate answer through three levels, Data, then affiliate, then offer, each a static
 * nested class that Gson fills by key. Any level may be null when its key is missing, so a caller
 * has to check getData(), getAffiliate() and getOffer() in turn before reading a field.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the affiliate calls: "Data" holds the member's affiliate entry, null when none.
 */
public class RTAffiliateResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("affiliate")
        @Expose
        private Affiliate affiliate;

        public Affiliate getAffiliate() {
            return affiliate;
        }
    }

    public static class Affiliate {

        @SerializedName("id")
        @Expose
        private int id;
        /**
         * An int, so an absent membershipStatus reads as 0 and cannot be told apart from a 0 that
         * was sent; the same holds for id.
         */
        @SerializedName("membershipStatus")
        @Expose
        private int membershipStatus;
        @SerializedName("affiliateImage")
        @Expose
        private String affiliateImage;
        @SerializedName("offer")
        @Expose
        private Offer offer;

        public int getId() {
            return id;
        }

        public int getMembershipStatus() {
            return membershipStatus;
        }

        public String getAffiliateImage() {
            return affiliateImage;
        }

        public Offer getOffer() {
            return offer;
        }
    }

    public static class Offer {

        @SerializedName("offerImage")
        @Expose
        private String offerImage;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Each text comes in an English field and an Arabic field; the caller picks one, and
         * either may be null on its own.
         */
        @SerializedName("titleArabic")
        @Expose
        private String titleArabic;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("descriptionArabic")
        @Expose
        private String descriptionArabic;

        public String getOfferImage() {
            return offerImage;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleArabic() {
            return titleArabic;
        }

        public String getDescription() {
            return description;
        }

        public String getDescriptionArabic() {
            return descriptionArabic;
        }
    }
}
