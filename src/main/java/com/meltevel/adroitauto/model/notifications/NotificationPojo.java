package com.meltevel.adroitauto.model.notifications;

/**
 * Gson model of one notification_tray entry (timestamp "yyyy-MM-dd HH:mm:ss").
 */
public class NotificationPojo {
    private String case_id;
    private String title;
    private String message;
    private String timestamp;
    private String push_id;

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }
}
