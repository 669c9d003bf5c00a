/*
 * Shows a non-cancellable loader dialog on a transparent window, inflated from custom_loader, with
 * a progress bar, a title and a description. setdata fills the two texts and hides whichever is
 * empty, and setwidth widens the window and dims what lies behind it.
 */
package com.meltevel.adroitauto.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltevel.adroitauto.R;

public class ProgressDialog_Loader extends Dialog {
    private final ProgressBar progBar;
    private final TextView tv_title,tv_desc;

    public ProgressDialog_Loader(@NonNull Context context, int themeResId) {
        super(context);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        View root = LayoutInflater.from(context).inflate(R.layout.custom_loader, null);
        progBar = root.findViewById(R.id.progressBar);
        tv_title = root.findViewById(R.id.tv_title);
        tv_desc = root.findViewById(R.id.tv_desc);

        setContentView(root);
    }



    public void setProgress(int progress) {
        progBar.setProgress(progress);
    }

    public void setdata(String title, String desc) {
        tv_title.setText(title);
        tv_desc.setText(desc);
        // An empty title or description is set to GONE so it takes no space; this class never sets
        // it back to visible, so a later call with text does not show it again.
        if(title.equals("")){
            tv_title.setVisibility(View.GONE);
        }if(desc.equals("")){
            tv_desc.setVisibility(View.GONE);
        }
    }

    /**
     * The window spans the full width, wraps its height and dims the background to 90%.
     */
    public void setwidth() {
        Window window = getWindow();
        Rect displayRectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        window.getAttributes();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        window.setDimAmount(0.90f);
    }
}
