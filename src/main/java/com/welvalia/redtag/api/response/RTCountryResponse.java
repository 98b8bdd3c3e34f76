/*
 * Response that maps the JSON "Data" array to a list of country models; the list stays null when
 * the reply has no such key.
 */
package com.welvalia.redtag.api.response;

import com.welvalia.redtag.api.models.RTCountryData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RTCountryResponse extends   RTBaseResponse
{

    @SerializedName("Data")
    @Expose
    private List<RTCountryData> data = null;

    public List<RTCountryData> getData() {
        return data;
    }

    public void setData(List<RTCountryData> data) {
        this.data = data;
    }

}
