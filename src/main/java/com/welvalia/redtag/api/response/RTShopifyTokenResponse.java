/*
 * Gson target for the token answer. Unlike the other answers, the token comes from a top-level
 * "token" key rather than from "Data", and it is null when that key is absent.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the web shop's multipass token call.
 */
public class RTShopifyTokenResponse extends RTBaseResponse {

    @SerializedName("token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
