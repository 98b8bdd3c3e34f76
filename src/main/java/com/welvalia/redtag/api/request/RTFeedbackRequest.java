/*
 * Adds five text fields to the shared ones, each under its own key; the category and sub-category
 * ids are strings, as are RTFeedbackCategory.getId() and RTFeedbackSubcat.getId(), so an id picked
 * from that list fits without conversion.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "addfeedback": the base fields plus country, store, category, sub-category and comments.
 */
public class RTFeedbackRequest extends RTBaseRequest {

    @SerializedName("comments")
    @Expose
    private String comments;
    @SerializedName("countryId")
    @Expose
    private String countryId;
    @SerializedName("storeId")
    @Expose
    private String storeId;
    /**
     * Left null if never set; with Gson's default settings a null field is left out of the JSON
     * instead of being sent as null.
     */
    @SerializedName("catId")
    @Expose
    private String catId;
    @SerializedName("subCatId")
    @Expose
    private String subCatId;

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setSubCatId(String subCatId) {
        this.subCatId = subCatId;
    }
}
