/*
 * Gson maps one tutorial video entry from JSON keys to fields. With no setters, values come only
 * from deserialization.
 */
package com.meltevel.adroitauto.model;

import com.google.gson.annotations.SerializedName;

public class TutorialPojo {
    @SerializedName("video_time")
    private String videoTime;
    /**
     * Nested object holding the title in several languages, not a plain string.
     */
    @SerializedName("name")
    private TutorialTitle name;
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    public String getVideoTime() {
        return videoTime;
    }

    public TutorialTitle getName() {
        return name;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
