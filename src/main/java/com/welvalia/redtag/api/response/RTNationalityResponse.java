/*
 * Reads the nationality list; each entry has an id, an English title and an Arabic title.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of "getNationalities".
 */
public class RTNationalityResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private List<RTNationality> data;

    public List<RTNationality> getData() {
        return data;
    }

    public static class RTNationality {

        /**
         * The id is text, the same type as nationalityId in RTUserDataRequest, and either title
         * fits its nationality field; the caller chooses the title, and titleAr may be null on its
         * own.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("titleAr")
        @Expose
        private String titleAr;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleAr() {
            return titleAr;
        }
    }
}
