/*
 * Carries device details and credentials beside the shared fields; mobile with password and
 * facebookId with email are all present, so one class covers both ways of signing in. Because the
 * body is sent with serializeNulls, every field that is never set, the inherited ones included,
 * still goes out as an explicit null key, so the server sees the same set of keys on every login.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "user/login" (password or Facebook); sent with serializeNulls.
 */
public class RTLoginRequest extends RTBaseRequest {

    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("countryId")
    @Expose
    private String countryId;
    @SerializedName("facebookId")
    @Expose
    private String facebookId;
    @SerializedName("email")
    @Expose
    private String email;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
