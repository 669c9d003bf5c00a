package com.meltevel.adroitauto.model.casevalues;

/**
 * The field_values entry of an uploaded media item: the server's file name and where and when it
 * was captured.
 */
public class FieldValuesAuto {
    private String value;
    private String latitude;
    private String longitude;
    private String capture_time;

    public void setValue(String value) {
        this.value = value;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCapture_time(String capture_time) {
        this.capture_time = capture_time;
    }
}
