/*
 * Maps one transaction entry, with the issued points nested in a Points object; getPoints() is
 * null when the answer has no "points" key, so callers must check it before calling getIssued().
 */
package com.welvalia.redtag.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One purchase or return of the member. billingTime is text in the form "yyyy-MM-dd HH:mm:ss".
 */
public class Transaction {

    /**
     * Amount and issued points are text, so any arithmetic needs parsing first; a JSON number
     * still reads into these fields as a string.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("billingTime")
    @Expose
    private String billingTime;
    @SerializedName("points")
    @Expose
    private Points points;

    public String getAmount() {
        return amount;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getBillingTime() {
        return billingTime;
    }

    public Points getPoints() {
        return points;
    }

    public static class Points {

        @SerializedName("issued")
        @Expose
        private String issued;

        public String getIssued() {
            return issued;
        }
    }
}
