/*
 * Gson target for the product answer. The "Data" array becomes a list of RTOfferProduct, each
 * holding its id, code, English and Arabic titles and a list of Price entries, one per country.
 * Every value, amounts included, stays the string the server sent, and nothing here parses or
 * checks it. A key missing from the JSON leaves its field null.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the product calls: products with one price per country.
 */
public class RTOfferProductsResponse extends RTBaseResponse {

    /**
     * Null when the answer has no "Data" key, so it must be checked before iterating.
     */
    @SerializedName("Data")
    @Expose
    private List<RTOfferProduct> data;

    public List<RTOfferProduct> getData() {
        return data;
    }

    public static class RTOfferProduct {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("titleAr")
        @Expose
        private String titleAr;
        /**
         * A country's entry is found by matching Price.getCountryId; the list can be null or empty
         * when the server sends none.
         */
        @SerializedName("prices")
        @Expose
        private List<Price> prices;

        public String getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleAr() {
            return titleAr;
        }

        public List<Price> getPrices() {
            return prices;
        }
    }

    public static class Price {

        @SerializedName("countryId")
        @Expose
        private String countryId;
        @SerializedName("currency")
        @Expose
        private String currency;
        @SerializedName("currencyAr")
        @Expose
        private String currencyAr;
        /**
         * price and oldPrice are text, so any sum or comparison needs parsing first, and a blank
         * or non-numeric value must be handled by whoever parses it.
         */
        @SerializedName("price")
        @Expose
        private String price;
        @SerializedName("oldPrice")
        @Expose
        private String oldPrice;

        public String getCountryId() {
            return countryId;
        }

        public String getCurrency() {
            return currency;
        }

        public String getCurrencyAr() {
            return currencyAr;
        }

        public String getPrice() {
            return price;
        }

        public String getOldPrice() {
            return oldPrice;
        }
    }
}
