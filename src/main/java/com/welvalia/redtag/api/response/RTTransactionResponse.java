/*
 * Gson target for the transaction history: "Data" becomes a list of Transaction models, or null
 * when the key is missing.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvalia.redtag.api.models.Transaction;

import java.util.List;

/**
 * Answer of "user/transactions".
 */
public class RTTransactionResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private List<Transaction> data;

    public List<Transaction> getData() {
        return data;
    }
}
