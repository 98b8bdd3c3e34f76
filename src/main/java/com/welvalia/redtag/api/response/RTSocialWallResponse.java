/*
 * Gson target for the social wall. "Data" becomes a list of Feed posts, each with image, caption,
 * link, author fields and like counters. Gson fills each Feed once, and only likeStatus and likes
 * have setters, so those two can change in place after a like or unlike. RTSocialWall is a lighter
 * element with just id and image, and RTTrendingResponse reuses it as its list element.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of "getSocialWall": the feeds. RTSocialWall is the element of the trending list.
 */
public class RTSocialWallResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private List<Feed> data;

    public List<Feed> getData() {
        return data;
    }

    public static class Feed {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("caption")
        @Expose
        private String caption;
        @SerializedName("openLink")
        @Expose
        private String openLink;
        @SerializedName("author_url")
        @Expose
        private String author_url;
        @SerializedName("author_pic")
        @Expose
        private String author_pic;
        @SerializedName("author_name")
        @Expose
        private String author_name;
        /**
         * These are primitives, so a key missing from the JSON leaves them at false and 0 rather
         * than null.
         */
        @SerializedName("likeStatus")
        @Expose
        private boolean likeStatus;
        @SerializedName("likes")
        @Expose
        private int likes;
        @SerializedName("userLikes")
        @Expose
        private int userLikes;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getCaption() {
            return caption;
        }

        public String getOpenLink() {
            return openLink;
        }

        public String getAuthor_url() {
            return author_url;
        }

        public String getAuthor_pic() {
            return author_pic;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public boolean isLikeStatus() {
            return likeStatus;
        }

        /**
         * Only likeStatus and likes can be written. A post can therefore show a confirmed like or
         * unlike without parsing the wall again.
         */
        public void setLikeStatus(boolean likeStatus) {
            this.likeStatus = likeStatus;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public int getUserLikes() {
            return userLikes;
        }
    }

    /**
     * id has no getter, so only the image can be read from outside this class.
     */
    public static class RTSocialWall {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("image")
        @Expose
        private String image;

        public String getImage() {
            return image;
        }
    }
}
