/*
 * Gson target for the picture upload answer. The URL sits two levels down, under "Data" and then
 * "image", so getData() must be checked for null before getImage() is called.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of "user/addimage": the URL of the uploaded picture.
 */
public class RTPictureUploadResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("image")
        @Expose
        private String image;

        public String getImage() {
            return image;
        }
    }
}
