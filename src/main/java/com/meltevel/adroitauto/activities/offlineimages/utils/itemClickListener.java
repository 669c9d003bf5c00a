package com.meltevel.adroitauto.activities.offlineimages.utils;

import java.util.ArrayList;

/**
 * Taps in the offline gallery: a media file in a folder's grid, or a folder in the folder list.
 */
public interface itemClickListener {

    void onPicClicked(PicHolder holder, int position, ArrayList<pictureFacer> pics);

    void onPicClicked(String pictureFolderPath, String folderName, String is_sync);
}
