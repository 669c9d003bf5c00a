package com.archit.calendardaterangepicker.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Replaces the calendar-date-range-picker library's AwesomeTimePickerDialog (not served by the
 * registry): a dialog with hour and minute wheels kept between setMin and setMax; OK hands the
 * picked 24-hour time to TimePickerCallback.onTimeSelected, Cancel or back calls onCancel.
 */
public class AwesomeTimePickerDialog {

    public interface TimePickerCallback {
        void onTimeSelected(int hours, int min);

        void onCancel();
    }

    private final Context context;
    private final String title;
    private final TimePickerCallback callback;
    private int minHour = 0, minMinute = 0, maxHour = 23, maxMinute = 59;
    private AlertDialog dialog;

    public AwesomeTimePickerDialog(Context context, String title, TimePickerCallback callback) {
        this.context = context;
        this.title = title;
        this.callback = callback;
    }

    public void setMin(int hour, int minute) {
        minHour = hour;
        minMinute = minute;
    }

    public void setMax(int hour, int minute) {
        maxHour = hour;
        maxMinute = minute;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showDialog() {
        final NumberPicker hours = new NumberPicker(context);
        final NumberPicker minutes = new NumberPicker(context);
        hours.setMinValue(minHour);
        hours.setMaxValue(maxHour);
        hours.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int h) {
                return String.format(Locale.ENGLISH, "%02d %s", h % 12 == 0 ? 12 : h % 12, h < 12 ? "AM" : "PM");
            }
        });
        minutes.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int m) {
                return String.format(Locale.ENGLISH, "%02d", m);
            }
        });
        hours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limitMinutes(minutes, newVal);
            }
        });
        limitMinutes(minutes, hours.getValue());

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(hours);
        layout.addView(minutes);

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onTimeSelected(hours.getValue(), minutes.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callback.onCancel();
                    }
                })
                .create();
        dialog.show();
    }

    /** Keeps the minutes inside the range at the first and last hour. */
    private void limitMinutes(NumberPicker minutes, int hour) {
        minutes.setMinValue(hour == minHour ? minMinute : 0);
        minutes.setMaxValue(hour == maxHour ? maxMinute : 59);
    }
}
