package com.meltevel.adroitauto.activities.offlineimages.utils;

/**
 * One offline folder in the gallery list: path, name, thumbnail, media count and sync status
 * (is_sync codes as set by CaseImageOnlineFragment), with the linked case id.
 */
public class imageFolder {
    private String path = "";
    private String folderName = "";
    private String firstPic = "";
    private String is_sync = "";
    private String caseid = "";
    private String sync_completed = "";
    private int numberOfPics = 0;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFirstPic() {
        return firstPic;
    }

    public void setFirstPic(String firstPic) {
        this.firstPic = firstPic;
    }

    public String getIs_sync() {
        return is_sync;
    }

    public void setIs_sync(String is_sync) {
        this.is_sync = is_sync;
    }

    public String getCaseid() {
        return caseid;
    }

    public void setCaseid(String caseid) {
        this.caseid = caseid;
    }

    public void setSync_completed(String sync_completed) {
        this.sync_completed = sync_completed;
    }

    public int getNumberOfPics() {
        return numberOfPics;
    }

    public void addpics() {
        numberOfPics++;
    }
}
