/*
 * Holds the client and session fields that every request body inherits; Gson writes them into the
 * same JSON object as the subclass's own keys. There are only setters, so each field must be set
 * before serialization, or it goes out as null under serializeNulls and is left out otherwise.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The fields every request carries. Serializable, because a request can travel in an Intent.
 */
public class RTBaseRequest implements Serializable {

    @SerializedName("apiKey")
    @Expose
    private String apiKey;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("sessionId")
    @Expose
    private String sessionId;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("os")
    @Expose
    private String os;

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
