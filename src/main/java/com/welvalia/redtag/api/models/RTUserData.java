/*
 * Carries the member record that Gson builds from a backend answer; it has no setters, so its
 * fields change only when Gson fills them by reflection. Most keys match those RTUserDataRequest
 * sends (fname, lname, dob, nationalityId, address1 and so on), so a profile read here can be
 * copied into that request field by field. Unlike RTTier and the request classes it is not
 * Serializable, so it cannot be put into an Intent as a Serializable extra as it stands.
 */
package com.welvalia.redtag.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The member's account and profile, as the login, register and profile calls return it.
 */
public class RTUserData {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Same JSON key as the sessionId in RTBaseRequest. Gson leaves it null when the answer omits
     * it, as it does with every field here.
     */
    @SerializedName("sessionId")
    @Expose
    private String sessionId;
    @SerializedName("fname")
    @Expose
    private String fname;
    @SerializedName("lname")
    @Expose
    private String lname;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * referralCode, instagramId and instagramName have no counterpart in RTUserDataRequest, so a
     * profile update cannot send them back.
     */
    @SerializedName("referralCode")
    @Expose
    private String referralCode;
    @SerializedName("instagramId")
    @Expose
    private String instagramId;
    @SerializedName("instagramName")
    @Expose
    private String instagramName;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("anniversary")
    @Expose
    private String anniversary;
    /**
     * Held as text like every other field, dates and this count included, so any parsing is left
     * to the caller; a JSON number is still accepted as a string.
     */
    @SerializedName("noChildren")
    @Expose
    private String noChildren;
    @SerializedName("address1")
    @Expose
    private String address1;
    @SerializedName("address2")
    @Expose
    private String address2;
    @SerializedName("poBox")
    @Expose
    private String poBox;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("nationality")
    @Expose
    private String nationality;
    @SerializedName("nationalityId")
    @Expose
    private String nationalityId;
    @SerializedName("maritalStatus")
    @Expose
    private String maritalStatus;
    @SerializedName("gender")
    @Expose
    private String gender;

    public String getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImage() {
        return image;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getInstagramName() {
        return instagramName;
    }

    public String getDob() {
        return dob;
    }

    public String getAnniversary() {
        return anniversary;
    }

    public String getNoChildren() {
        return noChildren;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getPoBox() {
        return poBox;
    }

    public String getCity() {
        return city;
    }

    public String getNationality() {
        return nationality;
    }

    public String getNationalityId() {
        return nationalityId;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getGender() {
        return gender;
    }
}
