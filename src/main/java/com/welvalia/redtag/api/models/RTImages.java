/*
 * One Gson-mapped node of the category tree. It stores English and Arabic variants of the image,
 * title and links side by side, plus two child lists, subcats and images, of its own type, so a
 * tree of any depth deserializes in one pass. Absent keys leave fields null, and either child list
 * may be null rather than empty. RTHomeActivity.showCategory therefore tests subcats for both null
 * and empty, and replaces a null images list with an empty one.
 */
package com.welvalia.redtag.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A banner, category or magazine item; categories hold sub-categories and images of the same type.
 * Serializable: lists of it travel as Intent extras.
 */
public class RTImages implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("image_ar")
    @Expose
    private String image_ar;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("title_ar")
    @Expose
    private String title_ar;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("video_url")
    @Expose
    private String video_url;
    @SerializedName("external_link")
    @Expose
    private String external_link;
    @SerializedName("external_link_ar")
    @Expose
    private String external_link_ar;
    @SerializedName("category_external_link")
    @Expose
    private String category_external_link;
    @SerializedName("category_external_link_ar")
    @Expose
    private String category_external_link_ar;
    /**
     * The children are this same type, so the Serializable requirement for Intent extras also
     * holds all the way down the tree.
     */
    @SerializedName("subcats")
    @Expose
    private ArrayList<RTImages> subcats;
    @SerializedName("images")
    @Expose
    private ArrayList<RTImages> images;
    /**
     * A primitive boolean, so a missing key reads as false. It is the only field with a setter,
     * which makes it the one value changed after loading.
     */
    @SerializedName("liked")
    @Expose
    private boolean liked;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getImage_ar() {
        return image_ar;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_ar() {
        return title_ar;
    }

    public String getDuration() {
        return duration;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getExternal_link() {
        return external_link;
    }

    public String getExternal_link_ar() {
        return external_link_ar;
    }

    public String getCategory_external_link() {
        return category_external_link;
    }

    public String getCategory_external_link_ar() {
        return category_external_link_ar;
    }

    public ArrayList<RTImages> getSubcats() {
        return subcats;
    }

    public ArrayList<RTImages> getImages() {
        return images;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
