/*
 * Holds one image or media entry: its capture location and time, compression settings, file size,
 * timeline bounds and video time, plus the id, name, element type and values it shares with a
 * dynamic-layout element. It has only getters and setters, and Features keeps a list of these
 * objects.
 */
package com.meltevel.adroitauto.model.imagedata;

public class Images {
    /**
     * Location, check, capture time, overlay, icon, path and fieldname all default to empty
     * strings rather than null. id, name, element_type and field_value stay null until set.
     */
    private String latitude = "";
    private String longitude = "";
    private String id;
    private String name;
    private String image_check = "";
    private String capture_time = "";
    /**
     * The compress flag starts as n and compressType as no_compress until a setter or the JSON
     * replaces them.
     */
    private String compress = "n";
    /**
     * This field has no SerializedName, so JSON maps it by its own name, element_type, which is
     * the key Features reads into field_type.
     */
    private String element_type;
    private String value = "";
    private String field_value;
    private String overlay_image_id = "";
    private String icon_id = "";
    private String compressType = "no_compress";
    private String org_path = "";
    private String fieldname = "";
    /**
     * A long, so sizes beyond the int range fit; it starts at 0 when no size is given.
     */
    private long file_size = 0;
    /**
     * Both bounds share one declaration and default to 0. Their setters store any pair as given,
     * with no ordering between min and max.
     */
    private int timeline_min, timeline_max;
    private Validation_rules validation_rules;
    /**
     * Defaults to 0, like the timeline bounds.
     */
    private int video_time;

    public int getVideo_time() {
        return video_time;
    }

    public void setVideo_time(int video_time) {
        this.video_time = video_time;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getCompressType() {
        return compressType;
    }

    public void setCompressType(String compressType) {
        this.compressType = compressType;
    }

    public String getImage_check() {
        return image_check;
    }

    public void setImage_check(String image_check) {
        this.image_check = image_check;
    }

    public String getIcon_id() {
        return icon_id;
    }

    public void setIcon_id(String icon_id) {
        this.icon_id = icon_id;
    }

    public String getOverlay_image_id() {
        return overlay_image_id;
    }

    public void setOverlay_image_id(String overlay_image_id) {
        this.overlay_image_id = overlay_image_id;
    }

    public String getOrg_path() {
        return org_path;
    }

    public void setOrg_path(String org_path) {
        this.org_path = org_path;
    }

    public String getCapture_time() {
        return capture_time;
    }

    public void setCapture_time(String capture_time) {
        this.capture_time = capture_time;
    }

    public int getTimeline_min() {
        return timeline_min;
    }

    public void setTimeline_min(int timeline_min) {
        this.timeline_min = timeline_min;
    }

    public int getTimeline_max() {
        return timeline_max;
    }

    public void setTimeline_max(int timeline_max) {
        this.timeline_max = timeline_max;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getCompress() {
        return compress;
    }

    public void setCompress(String compress) {
        this.compress = compress;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getField_value() {
        return field_value;
    }

    public void setField_value(String field_value) {
        this.field_value = field_value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getElement_type() {
        return element_type;
    }

    public void setElement_type(String element_type) {
        this.element_type = element_type;
    }

    public Validation_rules getValidation_rules() {
        return validation_rules;
    }

    public void setValidation_rules(Validation_rules validation_rules) {
        this.validation_rules = validation_rules;
    }

    @Override
    public String toString() {
        // Prints only name, field_value, id, element_type and validation_rules; location,
        // compression, size and timeline fields are omitted.
        return "ClassPojo [name = " + name + ", field_value = " + field_value + ", id = " + id + ", element_type = " + element_type + ", validation_rules = " + validation_rules + "]";
    }
}
