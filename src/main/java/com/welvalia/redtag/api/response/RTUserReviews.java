/*
 * Gson model of one review: user name, date text, review text and a float rating. It does not
 * extend RTBaseResponse, so it carries no status code and no "Data" wrapper of its own.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One review of the stylist service, shown on the appointment history screen.
 */
public class RTUserReviews {

    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("userReview")
    @Expose
    private String userReview;
    /**
     * A float, so a fractional rating is kept; it is 0 when the key is absent.
     */
    @SerializedName("rating")
    @Expose
    private float rating;

    public String getUserName() {
        return userName;
    }

    public String getDate() {
        return date;
    }

    public String getUserReview() {
        return userReview;
    }

    public float getRating() {
        return rating;
    }
}
