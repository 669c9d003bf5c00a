/*
 * Callbacks to refresh data, optionally per case number, and to report position-of-total progress
 * for a folder.
 */
package com.meltevel.adroitauto.interfaces;

public interface UpdateDataCall {
    public abstract void updateData();
    public abstract void updateData(String caseNumber);
    public abstract void updateProgress(int position, int total, String caseNumber,String folder_name,int folderPosition);
}
