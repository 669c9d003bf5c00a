package com.meltevel.adroitauto.model;

/**
 * Gson model of a media upload reply: status 1 with the stored file's url and field name.
 */
public class ImageResponse {
    private int status;
    private String url;
    private String fieldname;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }
}
