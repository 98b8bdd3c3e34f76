/*
 * Holds the two envelope fields that every answer class inherits.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every backend answer: a status code (10000 success, 20000 failure or no data,
 * 30000 invalid login, 40000 Facebook merge) and the server's message. Payloads come under "Data"
 * in the subclasses.
 */
public class RTBaseResponse {

    /**
     * An Integer, not an int, so it is null rather than 0 when the key is missing; comparing it
     * with == to an int unboxes it and throws NullPointerException in that case.
     */
    @SerializedName("StatusCode")
    @Expose
    private Integer statusCode;

    @SerializedName("Status")
    @Expose
    private String status;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getStatus() {
        return status;
    }
}
