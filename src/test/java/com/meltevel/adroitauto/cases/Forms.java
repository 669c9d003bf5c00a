package com.meltevel.adroitauto.cases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.model.GeneralPojo;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the case screens: picks a spinner entry by its text, taps a dialog button. */
final class Forms {

    private Forms() {
    }

    static void pick(Activity a, int spinnerId, String text) {
        MaterialSpinner s = a.findViewById(spinnerId);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            Object item = s.getAdapter().getItem(i);
            String name = item instanceof GeneralPojo ? ((GeneralPojo) item).getName() : String.valueOf(item);
            seen.add(name);
            if (text.equals(name)) {
                s.setSelection(i);
                idle(400);
                return;
            }
        }
        throw new AssertionError("no '" + text + "' in spinner: " + seen);
    }

    /** Lets Room and server answers from other threads arrive on the main looper for a while. */
    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The latest dialog still showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    static String texts(View v) {
        List<String> l = new ArrayList<>();
        texts(v, l);
        return l.toString();
    }
}
