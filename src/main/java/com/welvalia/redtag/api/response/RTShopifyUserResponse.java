/*
 * Response that maps the top-level "customers" array, not a "Data" key like the sibling responses,
 * to customer models; it stays null when the key is missing.
 */
package com.welvalia.redtag.api.response;

import com.welvalia.redtag.api.models.RTShopifyCustomer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RTShopifyUserResponse extends RTBaseResponse {

    @SerializedName("customers")
    @Expose
    private List<RTShopifyCustomer> customers = null;

    public List<RTShopifyCustomer> getCustomers() {
        return customers;
    }

    public void setCustomers(List<RTShopifyCustomer> customers) {
        this.customers = customers;
    }

}
