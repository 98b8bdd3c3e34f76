/*
 * Adds the store name and a date, both as text, to the shared fields; the date goes out in
 * whatever format the caller sets, since nothing here formats or checks it.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "available-slots": the base fields plus the store name and the date.
 */
public class RTgetAvailableSlotRequest extends RTBaseRequest {

    @SerializedName("store")
    @Expose
    private String store;
    @SerializedName("date")
    @Expose
    private String date;

    public void setStore(String store) {
        this.store = store;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
