/*
 * Adds the appointment id, a rating and comments to the shared fields.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "review-appointment": the base fields plus the appointment id, rating and comments.
 */
public class RTRateNowRequest extends RTBaseRequest {

    @SerializedName("appointmentId")
    @Expose
    private String appointmentId;
    /**
     * An int, so it is always written, as 0 when never set, and a fractional rating cannot be sent
     * even though Appointments.userRating is read back as a float.
     */
    @SerializedName("ratings")
    @Expose
    private int ratings;
    @SerializedName("comments")
    @Expose
    private String comments;

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setRatings(int ratings) {
        this.ratings = ratings;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
