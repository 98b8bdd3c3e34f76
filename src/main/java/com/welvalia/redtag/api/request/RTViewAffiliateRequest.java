/*
 * Adds one "code" text field to the shared ones, matching RTJoinAffiliateRequest field for field.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "view-discount-code": the base fields plus the code.
 */
public class RTViewAffiliateRequest extends RTBaseRequest {

    @SerializedName("code")
    @Expose
    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
