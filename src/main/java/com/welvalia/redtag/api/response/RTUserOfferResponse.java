/*
 * Gson target for the member's coupons, mirroring the server's nesting of objects and arrays with
 * the Data, Customer, Coupons and Coupon classes. A coupon is reached through
 * getData().getCustomer().get(i).getCoupons().getCoupon(). Any level can be null when its key is
 * missing, and the lists can be empty.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of "user/getOffers": {"Data":{"customer":[{"coupons":{"coupon":[...]}}]}}.
 */
public class RTUserOfferResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * The JSON holds an array here, so this is a list even when one customer comes back, and
         * reading index 0 needs a size check.
         */
        @SerializedName("customer")
        @Expose
        private List<Customer> customer;

        public List<Customer> getCustomer() {
            return customer;
        }
    }

    public static class Customer {

        @SerializedName("coupons")
        @Expose
        private Coupons coupons;

        public Coupons getCoupons() {
            return coupons;
        }
    }

    public static class Coupons {

        /**
         * "coupons" is an object wrapping the "coupon" array, which is why a class sits between
         * Customer and Coupon.
         */
        @SerializedName("coupon")
        @Expose
        private List<Coupon> coupon;

        public List<Coupon> getCoupon() {
            return coupon;
        }
    }

    public static class Coupon {

        /**
         * Both dates stay as the server's strings, and their format is not checked here.
         */
        @SerializedName("createdDate")
        @Expose
        private String createdDate;
        @SerializedName("validTill")
        @Expose
        private String validTill;
        @SerializedName("seriesName")
        @Expose
        private String seriesName;
        @SerializedName("code")
        @Expose
        private String code;

        public String getCreatedDate() {
            return createdDate;
        }

        public String getValidTill() {
            return validTill;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public String getCode() {
            return code;
        }
    }
}
