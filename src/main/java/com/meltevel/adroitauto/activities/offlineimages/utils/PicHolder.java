package com.meltevel.adroitauto.activities.offlineimages.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;

/**
 * Grid cell of one media file: the picture (R.id.image), a name line (R.id.folderName) and, in
 * the linking grid, the media-type spinner (R.id.spinner; null where the cell has none).
 */
public class PicHolder extends RecyclerView.ViewHolder {

    public ImageView picture;
    public TextView folderName;
    public MaterialSpinner autoCompleteTextView;

    public PicHolder(@NonNull View itemView) {
        super(itemView);
        picture = itemView.findViewById(R.id.image);
        folderName = itemView.findViewById(R.id.folderName);
        autoCompleteTextView = itemView.findViewById(R.id.spinner);
    }
}
