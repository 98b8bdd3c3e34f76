/*
 * Gathers the full member profile into one body on top of the shared fields, together with device,
 * password and referral fields. It is the only request class with getters (mobile, email,
 * facebookId, facebookName, dob, nationality, nationalityId, gender), so those values can be read
 * back from the object after it has been filled and passed on. Most keys match RTUserData, so a
 * profile loaded from that class can be copied here one setter at a time.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "user/register" and "user/updateProfile". Serializable through its base: it travels
 * as the Intent extra "USER_DATA".
 */
public class RTUserDataRequest extends RTBaseRequest {

    /**
     * Every field is a String, so Java serialization of this class and its base needs nothing
     * more; a field of a non-Serializable type would make writing it fail.
     */
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Sent under "country", while RTLoginRequest and RTFeedbackRequest use "countryId"; the same
     * value fits all three, but the server reads it under a different key here.
     */
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("regReferencecode")
    @Expose
    private String regReferencecode;
    @SerializedName("facebookId")
    @Expose
    private String facebookId;
    @SerializedName("facebookName")
    @Expose
    private String facebookName;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * title has no counterpart in RTUserData, so a profile read back from the server cannot refill
     * it.
     */
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * dob, anniversary and noChildren are text; the format sent is whatever the caller puts in,
     * and nothing here checks it.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("fname")
    @Expose
    private String fname;
    @SerializedName("lname")
    @Expose
    private String lname;
    @SerializedName("nationality")
    @Expose
    private String nationality;
    /**
     * nationality and nationalityId are stored separately and not kept in step; setting one leaves
     * the other unchanged.
     */
    @SerializedName("nationalityId")
    @Expose
    private String nationalityId;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("anniversary")
    @Expose
    private String anniversary;
    @SerializedName("noChildren")
    @Expose
    private String noChildren;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("address1")
    @Expose
    private String address1;
    @SerializedName("address2")
    @Expose
    private String address2;
    @SerializedName("poBox")
    @Expose
    private String poBox;
    @SerializedName("maritalStatus")
    @Expose
    private String maritalStatus;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegReferencecode(String regReferencecode) {
        this.regReferencecode = regReferencecode;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getNationalityId() {
        return nationalityId;
    }

    public void setNationalityId(String nationalityId) {
        this.nationalityId = nationalityId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public void setNoChildren(String noChildren) {
        this.noChildren = noChildren;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setPoBox(String poBox) {
        this.poBox = poBox;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }
}
