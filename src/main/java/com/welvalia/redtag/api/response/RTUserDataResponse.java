/*
 * Response that maps the JSON "Data" object to a single user data model, which stays null if the
 * reply omits that key.
 */
package com.welvalia.redtag.api.response;

import com.welvalia.redtag.api.models.RTUserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RTUserDataResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private RTUserData data;

    public RTUserData getData() {
        return data;
    }

    public void setData(RTUserData data) {
        this.data = data;
    }

}
