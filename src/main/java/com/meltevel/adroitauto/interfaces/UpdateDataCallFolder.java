/*
 * Position-aware variant of UpdateDataCall: each refresh also carries a position, and progress
 * reports add a running count of items uploaded.
 */
package com.meltevel.adroitauto.interfaces;

public interface UpdateDataCallFolder {
    public abstract void updateData(int position);
    public abstract void updateData(String caseNumber,int position);
    public abstract void updateProgress(int position, int total, String caseNumber,String folder_name,int folderPosition,int totalUploaded);
}
