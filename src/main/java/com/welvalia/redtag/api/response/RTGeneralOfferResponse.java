/*
 * Reads the offers under "Data" and the paging block under "Page" as siblings in the same object.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of "getOffers": a store's general offers under "Data", paging under "Page".
 */
public class RTGeneralOfferResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private List<OfferData> data;
    @SerializedName("Page")
    @Expose
    private Page page;

    public List<OfferData> getData() {
        return data;
    }

    public Page getPage() {
        return page;
    }

    public static class OfferData {

        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("title")
        @Expose
        private String title;

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Page {

        /**
         * Comes from the server and need not equal the size of getData(); as an int, a missing
         * count reads as 0.
         */
        @SerializedName("totalCount")
        @Expose
        private int totalCount;

        public int getTotalCount() {
            return totalCount;
        }
    }
}
