package com.meltevel.adroitauto.model.casevalues;

import java.util.ArrayList;

/**
 * The stored value of one field in a case's field_values JSON: the value (or uploaded file name),
 * where and when it was captured, and for BGV fields the image paths with upload "0" until they
 * are sent and "1" after. Other unset values stay null and are left out of the JSON.
 */
public class FieldValues {
    private String feature_group_id;
    private String value;
    private String latitude;
    private String longitude;
    private String capture_time;
    private ArrayList<String> images;
    private String upload = "0";

    public String getFeature_group_id() {
        return feature_group_id;
    }

    public void setFeature_group_id(String feature_group_id) {
        this.feature_group_id = feature_group_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCapture_time() {
        return capture_time;
    }

    public void setCapture_time(String capture_time) {
        this.capture_time = capture_time;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }
}
