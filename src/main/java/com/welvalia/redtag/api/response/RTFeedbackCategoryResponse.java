/*
 * Reads a two-level list: each category in Data carries its own id, its title and a list of
 * sub-categories, all filled by Gson.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of "getfeedbackCats": the feedback categories with their sub-categories.
 */
public class RTFeedbackCategoryResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private List<RTFeedbackCategory> data;

    public List<RTFeedbackCategory> getData() {
        return data;
    }

    public static class RTFeedbackCategory {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Null when a category has no "subcats" key and empty when the server sends an empty
         * array; callers that list sub-categories have to handle both.
         */
        @SerializedName("subcats")
        @Expose
        private List<RTFeedbackSubcat> subcats;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<RTFeedbackSubcat> getSubcats() {
            return subcats;
        }
    }

    public static class RTFeedbackSubcat {

        /**
         * Ids are text, the same type as the catId and subCatId of RTFeedbackRequest.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
