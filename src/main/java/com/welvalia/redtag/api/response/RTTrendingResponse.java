/*
 * Gson target for the trending list. Its "Data" elements reuse RTSocialWallResponse.RTSocialWall,
 * so only id and image are read from each.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of "getTrending".
 */
public class RTTrendingResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private List<RTSocialWallResponse.RTSocialWall> data;

    public List<RTSocialWallResponse.RTSocialWall> getData() {
        return data;
    }
}
