/*
 * Adds a single "code" text field to the shared ones, the same shape as RTViewAffiliateRequest.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "join-affiliate-program": the base fields plus the typed code.
 */
public class RTJoinAffiliateRequest extends RTBaseRequest {

    @SerializedName("code")
    @Expose
    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
