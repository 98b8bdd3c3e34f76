/*
 * Gson target for the discount code answer. The code is read from the "code" key inside the
 * "discountCode" object, so a null getDiscountCode() must be checked first.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of "view-discount-code".
 */
public class RTViewDiscountCode extends RTBaseResponse {

    @SerializedName("discountCode")
    @Expose
    private DiscountCode discountCode;

    public DiscountCode getDiscountCode() {
        return discountCode;
    }

    public static class DiscountCode {

        @SerializedName("code")
        @Expose
        private String code;

        public String getCode() {
            return code;
        }
    }
}
