/*
 * Implements FieldValidator's checks on EditText content and builds the app's alert dialogs on
 * Bt_Dialog, with debounced click listeners on the buttons. After dismissing a dialog, OK or close
 * may also finish or reroute the calling screen, depending on its class. Deep-link and login
 * screens restart login in a new task, the settings screen stops sync services and resets folder
 * sync values, and the splash screen closes. showErrorAlert is the guarded entry point that
 * NotificationActivityNew calls.
 */
package com.meltevel.adroitauto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.DeeplinkingActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.ManageSettingsAcivity;
import com.meltevel.adroitauto.activities.MnovaSplash;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Validation implements FieldValidator {

    @Override
    public boolean validateRquiredField(EditText etText, Context mContext) {
        // Passes only when the trimmed text has at least 5 characters, so "abcd " fails.
        return etText.getText().toString().trim().length() >= 5;
    }

    public boolean validateRquiredFieldpass(EditText etText, Context mContext) {
        // Accepts any text that is not blank after trimming.
        return etText.getText().toString().trim().length() != 0;
    }

    @Override
    public boolean validateEmail(EditText etText, Context mContext) {
        boolean stData = false;
        String srequired = etText.getText().toString().trim();
        // Empty input is rejected before the pattern runs; otherwise the trimmed text must match
        // Android's EMAIL_ADDRESS pattern in full.
        if (srequired.length() > 0) {
            stData = Patterns.EMAIL_ADDRESS.matcher(srequired).matches();
        } else {
            stData = false;
        }
        return stData;
    }

    @Override
    public boolean validateMobile(EditText etText, Context mContext) {
        // Checks only that some non-blank text is present; no digit or length rule applies.
        return etText.getText().toString().trim().length() > 0;
    }
    /**
     * Builds the dialog with setdata's first argument true. Close only dismisses it, while OK also
     * restarts login in a fresh task when called from LoginActivityNew, and Back dismisses it and
     * consumes the key.
     */
    public void alertIndusMessageDialog(final Context mContext, String title, final String msgdata) {
        String okText = mContext.getResources().getString(R.string.ok);
        final Bt_Dialog alert_dialog = new Bt_Dialog(mContext);
        alert_dialog.setdata(true,title,msgdata,"",okText);
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                if ((mContext) instanceof LoginActivityNew) {
                    Intent freshAppIntent = new Intent(mContext, LoginActivityNew.class);
                    freshAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    freshAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(freshAppIntent);
                    ((LoginActivityNew) mContext).finish();
                }


            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // mContext must be an Activity, because this cast throws ClassCastException for any other
        // context before the dialog is shown.
        if (!((Activity) mContext).isFinishing()) {
            alert_dialog.show();
        }

    }
    /**
     * Builds the same dialog with setdata's first argument false; both buttons dismiss it, and
     * what follows depends on the class of mContext.
     */
    public void alertMessageDialog(final Context mContext, String title, final String msgdata) {
        String okText = mContext.getResources().getString(R.string.ok);
        final Bt_Dialog alert_dialog = new Bt_Dialog(mContext);
        alert_dialog.setdata(false,title,msgdata,"",okText);
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                // From the deep-link screen, close and OK both send the user to a fresh login task
                // and finish that screen.
                if ((mContext) instanceof DeeplinkingActivity) {
                    Intent freshAppIntent = new Intent(mContext, LoginActivityNew.class);
                    freshAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    freshAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(freshAppIntent);
                    ((DeeplinkingActivity) mContext).finish();
                }


            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                if ((mContext) instanceof DeeplinkingActivity) {
                    Intent freshAppIntent = new Intent(mContext, LoginActivityNew.class);
                    freshAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    freshAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(freshAppIntent);
                    ((DeeplinkingActivity) mContext).finish();
                }else  if ((mContext) instanceof ManageSettingsAcivity) {
                    // Each service is stopped only if its own static flag reports it running, and
                    // the MyService path also calls deleteUploadingTableCases on the local
                    // database.
                    if(FolderSyncService.mRunning) {
                        FolderSyncService.mRunning = false;
                        Intent mintent = new Intent(mContext, FolderSyncService.class);
                        mintent.setAction("stop");
                        mContext.stopService(mintent);
                    }
                    if(MyService.isServiceRunning){
                        MyService.mRunning = false;
                        Intent mintent = new Intent(mContext, MyService.class);
                        mintent.setAction("stop");
                        mContext.stopService(mintent);
                        LocalDB.getInstance(mContext).getDb().meltevelDao().deleteUploadingTableCases();
                    }
                    // These two sync values are reset every time OK is pressed on the settings
                    // screen, whether or not a service was running.
                    LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderReSync("1");
                    LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSync("5");
                }else  if ((mContext) instanceof MnovaSplash) {
                    ((MnovaSplash)mContext).finish();
                }

            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if (!((Activity) mContext).isFinishing()) {
            alert_dialog.show();
        }

    }
    /**
     * Inner copy of the debounce listener; each instance tracks its own last click, so the OK and
     * close buttons are timed separately.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        // the minimum interval milliseconds between two clicks
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is recorded even for ignored clicks, so steady tapping stays suppressed:
            // clicks at 1000, 1500 and 2400 ms run the first, drop the second (500 ms gap) and run
            // the third (900 ms gap).
            mLastClickTime = currentClickTime;
            // ignore this click if the click time is too short
            if (elapsedTime <= MIN_CLICK_INTERVAL) {
                return;
            }
            onSingleClick(v);
        }

    }

    /**
     * Shows alertMessageDialog only for a non-null context whose activity is not finishing; any
     * exception, including a failed Activity cast, is reported to Crashlytics and printed rather
     * than thrown.
     */
    @Override
    public void showErrorAlert(String title, String msg, Context mContext, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
    try{
        if (mContext != null) {
            if (!((Activity) mContext).isFinishing()) {
                alertMessageDialog(mContext, title, msg);
            }
        }}catch (Exception e){
        FirebaseCrashlytics.getInstance().recordException(e);
        e.printStackTrace();}
    }
}
