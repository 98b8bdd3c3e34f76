/*
 * Adds the current and the new password as plain text fields on top of the shared ones; nothing
 * here checks or compares them, so any match or strength check must happen before the setters are
 * called.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "user/changePassword": the base fields plus the current and the new password.
 */
public class RTChangePasswordRequest extends RTBaseRequest {

    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("newPassword")
    @Expose
    private String newPassword;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
