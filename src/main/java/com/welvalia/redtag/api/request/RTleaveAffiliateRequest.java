/*
 * Request body carrying a numeric affiliate id under the JSON key "affiliateId"; an id that was
 * never set is written as 0.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RTleaveAffiliateRequest extends RTBaseRequest{


    @SerializedName("affiliateId")
    @Expose
    private int affiliateId;

    public int getAffiliateId() {
        return affiliateId;
    }

    public void setAffiliateId(int affiliateId) {
        this.affiliateId = affiliateId;
    }
}
