/*
 * Holds one tier as Gson reads it from the backend's JSON, with getters only for the slug and both
 * limits.
 */
package com.welvalia.redtag.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A membership tier and its points range. Serializable: it travels inside the "points" extra.
 */
public class RTTier implements Serializable {

    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("lower_limit")
    @Expose
    private int lower_limit;
    /**
     * Kept as text, unlike lower_limit, so a JSON number or null both fit here; an absent
     * lower_limit reads as 0.
     */
    @SerializedName("upper_limit")
    @Expose
    private String upper_limit;

    public String getSlug() {
        return slug;
    }

    public int getLower_limit() {
        return lower_limit;
    }

    public String getUpper_limit() {
        return upper_limit;
    }
}
