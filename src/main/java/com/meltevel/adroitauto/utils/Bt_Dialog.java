/*
 * Shows an alert in a bottom sheet built from the bt_dialog layout; the sheet opens fully
 * expanded, cannot be dragged and cannot be cancelled. The constructor sets the locale, inflates
 * the views and exposes them as public fields. setdata then reveals only the parts given non-empty
 * text. Callers attach their own handlers to btn_close and btn_ok, and the close row forwards its
 * taps to btn_close.
 */
package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltevel.adroitauto.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class Bt_Dialog extends BottomSheetDialog {


    public ImageView iv_alert;
    public TextView tv_title, tv_desc;
    public Button btn_close, btn_ok;
    Context context;
    LinearLayout ll_close;


    public Bt_Dialog(@NonNull Context context) {
        super(context, R.style.CloseBottomSheetDialogTheme);
        this.context = context;
        // Called before inflation, so the layout is built after any locale change this makes.
        LocaleManager.setLocale(context);
        View view = LayoutInflater.from(context).inflate(R.layout.bt_dialog, null);
        // Back presses and touches outside the sheet do not cancel it, and it cannot be dragged
        // down, so dismissal is left to the callers' button handlers.
        setCancelable(false);
        getBehavior().setDraggable(false);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        ll_close = (LinearLayout) view.findViewById(R.id.ll_close);
        iv_alert = view.findViewById(R.id.iv_alert);
        tv_title = view.findViewById(R.id.tv_title);
        tv_desc = view.findViewById(R.id.tv_desc);
        btn_close = view.findViewById(R.id.btn_cancel);
        btn_ok = view.findViewById(R.id.btn_ok);
        setContentView(view);

    }

    /**
     * Every string argument must be non-null, since each one is tested with length() or
     * equalsIgnoreCase; an empty string leaves that view's visibility unchanged, and a true type
     * reveals the close row.
     */
    public void setdata(boolean type, String title, String desc, String cancelonstring, String okbuttonstring) {

        // The alert icon is shown only when the title matches the alert_title resource, ignoring
        // case.
        if (title.equalsIgnoreCase(context.getResources().getString(R.string.alert_title)))
            iv_alert.setVisibility(View.VISIBLE);

        if (type)
            ll_close.setVisibility(View.VISIBLE);

        if (title.length() > 0) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        if (desc.length() > 0) {
            tv_desc.setVisibility(View.VISIBLE);
            tv_desc.setText(desc);
        }

        if (cancelonstring.length() > 0) {
            btn_close.setVisibility(View.VISIBLE);
            btn_close.setText(cancelonstring);
        }
        if (okbuttonstring.length() > 0) {
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setText(okbuttonstring);
        }

        // The close row reuses btn_close's click listener, so whatever the caller set on btn_close
        // also runs when the row is tapped.
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_close.performClick();
            }
        });

    }
}
