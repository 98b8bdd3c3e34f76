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
    @SerializedName("subcats")
    @Expose
    private ArrayList<RTImages> subcats;
    @SerializedName("images")
    @Expose
    private ArrayList<RTImages> images;
    @SerializedName("liked")
    @Expose
    private boolean liked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_ar() {
        return image_ar;
    }

    public void setImage_ar(String image_ar) {
        this.image_ar = image_ar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_ar() {
        return title_ar;
    }

    public void setTitle_ar(String title_ar) {
        this.title_ar = title_ar;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getExternal_link() {
        return external_link;
    }

    public void setExternal_link(String external_link) {
        this.external_link = external_link;
    }

    public String getExternal_link_ar() {
        return external_link_ar;
    }

    public void setExternal_link_ar(String external_link_ar) {
        this.external_link_ar = external_link_ar;
    }

    public String getCategory_external_link() {
        return category_external_link;
    }

    public void setCategory_external_link(String category_external_link) {
        this.category_external_link = category_external_link;
    }

    public String getCategory_external_link_ar() {
        return category_external_link_ar;
    }

    public void setCategory_external_link_ar(String category_external_link_ar) {
        this.category_external_link_ar = category_external_link_ar;
    }

    public ArrayList<RTImages> getSubcats() {
        return subcats;
    }

    public void setSubcats(ArrayList<RTImages> subcats) {
        this.subcats = subcats;
    }

    public ArrayList<RTImages> getImages() {
        return images;
    }

    public void setImages(ArrayList<RTImages> images) {
        this.images = images;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
