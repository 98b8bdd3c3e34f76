/*
 * Adds two text fields to the shared ones: email goes out under "email" and newEmail under
 * "newEmail", so swapping the setters would send the addresses reversed.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "user/updateEmail": the base fields plus the current and the new e-mail.
 */
public class RTChangeEmailRequest extends RTBaseRequest {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("newEmail")
    @Expose
    private String newEmail;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }
}
