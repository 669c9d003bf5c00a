package com.meltevel.adroitauto.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.meltevel.adroitauto.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date-range picker dialog. The first page picks the start date, Next moves to the end date
 * (never before the start), and the last button hands both dates (zero-based months) to the
 * OnDateRangeSetListener. Both pages keep to setMinDate / setMaxDate.
 */
public class SmoothDateRangePickerFragment extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }

    /** Told when the picked date changes (used by the picker's controller interface). */
    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private OnDateRangeSetListener callBack;
    private Calendar minDate;
    private Calendar maxDate;
    private MonthAdapter.CalendarDay start;

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener callBack) {
        SmoothDateRangePickerFragment fragment = new SmoothDateRangePickerFragment();
        fragment.callBack = callBack;
        return fragment;
    }

    public void setMinDate(Calendar calendar) {
        minDate = calendar;
    }

    public void setMaxDate(Calendar calendar) {
        maxDate = calendar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(getActivity());
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.start))
                .setView(picker)
                .setPositiveButton(getString(R.string.next), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                final Button next = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MonthAdapter.CalendarDay picked = new MonthAdapter.CalendarDay(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        if (start == null) {
                            start = picked;
                            picker.setMinDate(start.toCalendar().getTimeInMillis());
                            dialog.setTitle(String.format(Locale.ENGLISH, "%02d/%02d/%d ", start.day, start.month + 1, start.year) + getString(R.string.to));
                            next.setText(getString(R.string.done));
                            return;
                        }
                        if (callBack != null) {
                            callBack.onDateRangeSet(SmoothDateRangePickerFragment.this, start.year, start.month, start.day,
                                    picked.year, picked.month, picked.day);
                        }
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
