/*
 * Gson fills the four string fields from the JSON keys of the same names, and any key missing from
 * the answer leaves its field null. With only getters, the object passed along in an Intent has no
 * way to change after parsing.
 */
package com.welvalia.redtag.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The Facebook Graph "me" answer. Serializable: it travels as the Intent extra "RegisterFacebook".
 */
public class RTFaceBookUserData implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("gender")
    @Expose
    private String gender;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }
}
