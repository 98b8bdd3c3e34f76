/*
 * Gson maps each field from the JSON key named in its SerializedName; @Expose matters only when
 * the Gson instance is built to require it. There are no setters, so every value comes from
 * deserialization. An absent key leaves its field null. unitPoint is a boxed Integer, so a missing
 * key gives null rather than 0, and tiers holds RTTier entries.
 */
package com.welvalia.redtag.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One country of the "getCountries" answer.
 */
public class RTCountryData {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("defaultOtp")
    @Expose
    private String defaultOtp;
    @SerializedName("org_id")
    @Expose
    private String org_id;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("unitPoint")
    @Expose
    private Integer unitPoint;
    @SerializedName("tiers")
    @Expose
    private ArrayList<RTTier> tiers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getSlug() {
        return slug;
    }

    public String getDefaultOtp() {
        return defaultOtp;
    }

    public String getOrg_id() {
        return org_id;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getUnitPoint() {
        return unitPoint;
    }

    public ArrayList<RTTier> getTiers() {
        return tiers;
    }
}
