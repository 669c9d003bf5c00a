/*
 * Shows a non-cancellable progress dialog on a transparent window, inflated from custom_progress,
 * with a percentage label, a "done/total" count and a message line. Callers set the total with
 * setMax and then report progress with setProgress, which updates the bar and both labels from the
 * stored total.
 */
package com.meltevel.adroitauto.utils;

import android.annotation.SuppressLint;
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

public class ProgressDialog_Custom extends Dialog {
    private final ProgressBar progBar;
    private final TextView text,tv_count,tv_msg;
    /**
     * A total of 100 is used until setMax changes it; it is kept apart from the bar's own max so
     * the labels can be computed from it.
     */
    private int max = 100;

    @SuppressLint("MissingInflatedId")
    public ProgressDialog_Custom(@NonNull Context context, int themeResId) {
        super(context);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        View root = LayoutInflater.from(context).inflate(R.layout.custom_progress, null);
        progBar = root.findViewById(R.id.progressBar);
        text = root.findViewById(R.id.textView1);
        tv_count = root.findViewById(R.id.tv_count);
        tv_msg = root.findViewById(R.id.tv_msg);
         setContentView(root);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setProgress(int progress) {
        progBar.setProgress(progress);
        // Multiplies before dividing to keep precision: progress 37 with max 200 gives (int)
        // 3700.0 / 200 = 18, shown as "18%", and the count shows "37/200".
        text.setText((int) (progress * 100.0f) / max + "%");
        tv_count.setText(progress+"/"+max);
    }  public void setMax(int max) {
        progBar.setMax(max);
        this.max=max;
    }

  public void setMessage(String message, String type) {
        tv_msg.setText(message);

      // The count label is made visible only for type "imagecnt"; other types leave it as the
      // layout defines, and nothing in this class hides it again.
      if(type.equals("imagecnt")){
          tv_count.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Stretches the window to full width with wrapped height and dims the screen behind it to 90%.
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
