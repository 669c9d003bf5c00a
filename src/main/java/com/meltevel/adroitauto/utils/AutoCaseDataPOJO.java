package com.meltevel.adroitauto.utils;

/**
 * Gson model of one title/text line of an auto-allocated case (push "data").
 */
public class AutoCaseDataPOJO {
    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
