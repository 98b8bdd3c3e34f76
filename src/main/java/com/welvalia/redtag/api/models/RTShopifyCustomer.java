/*
 * Gson reads only the multipassIdentifier key of each customer; any other keys in the answer are
 * ignored.
 */
package com.welvalia.redtag.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One web shop customer of the customer search answer.
 */
public class RTShopifyCustomer {

    @SerializedName("multipassIdentifier")
    @Expose
    private String multipassIdentifier;

    public String getMultipassIdentifier() {
        return multipassIdentifier;
    }
}
