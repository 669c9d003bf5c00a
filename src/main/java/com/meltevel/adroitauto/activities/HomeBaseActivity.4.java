package com.meltevel.adroitauto.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Base for the home-side screens. Subclasses supply the menu buttons and the other callbacks.
 */
public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    public boolean is_critical = false;
    boolean updatePopShow = false, timeSettingPopShow = false;

    Button userDetails;
    Button notificationtray_btn;
    Button settings_btn;

    Button privacy_btn;

    Button change_language_btn;
    Button payment_policy_btn;

    public AppUpdateManager mAppUpdateManager;


    /**
     * All six buttons must be initialised by the subclass first. Any null here throws outside a
     * try.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void menuHighlight(Context cls) {
        userDetails.setBackgroundColor(getResources().getColor(R.color.menuline));
        notificationtray_btn.setBackgroundColor(getResources().getColor(R.color.menuline));

        settings_btn.setBackgroundColor(getResources().getColor(R.color.menuline));
        privacy_btn.setBackgroundColor(getResources().getColor(R.color.menuline));
        change_language_btn.setBackgroundColor(getResources().getColor(R.color.menuline));
        payment_policy_btn.setBackgroundColor(getResources().getColor(R.color.menuline));

        // Every button is reset to menuline first, so only the button for the current screen stays
        // red. AppPrivacyAcivity marks both privacy and payment policy.
        if (cls instanceof NotificationTrayActivity) {
            notificationtray_btn.setBackgroundColor(getResources().getColor(R.color.txt_red));
        } else if (cls instanceof UserDetailsActivity) {
            userDetails.setBackgroundColor(getResources().getColor(R.color.txt_red));
        } else if (cls instanceof ManageSettingsAcivity) {
            settings_btn.setBackgroundColor(getResources().getColor(R.color.txt_red));
        } else if (cls instanceof AppPrivacyAcivity) {
            privacy_btn.setBackgroundColor(getResources().getColor(R.color.txt_red));
            payment_policy_btn.setBackgroundColor(getResources().getColor(R.color.txt_red));
        }

    }


    public void updateTimeSetting(String msgT, String msg) {

        try {
            Dialog dialog;
            dialog = new Dialog(this);
            // Touching outside does not close the dialog, so a button must be used.
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.customalert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView msgTitle = (TextView) dialog.findViewById(R.id.custom_alert_dialog_title);
            TextView msgcontent = (TextView) dialog.findViewById(R.id.custom_alert_dialog_msg);
            TextView ok = (TextView) dialog.findViewById(R.id.custom_alert_dialog_button_ok);
            TextView cancel = (TextView) dialog.findViewById(R.id.custom_alert_dialog_button_cancel);
            msgTitle.setText(msgT);
            msgcontent.setText(msg);
            ok.setText(getResources().getString(R.string.ok));
            cancel.setText(getResources().getString(R.string.cancel));

            ok.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    timeSettingPopShow = false;
                    dialog.dismiss();
                    // This opens the system date settings. Request code 0 identifies the result.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
                }
            });

            cancel.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    timeSettingPopShow = false;
                    dialog.dismiss();
                }
            });

            // The flag stops a second dialog from stacking while one is open. Only the ok and
            // cancel handlers clear it again.
            if (!isFinishing() && !timeSettingPopShow)
                dialog.show();

            // This runs after the show check, so the first call both shows the dialog and sets the
            // flag.
            if (!timeSettingPopShow)
                timeSettingPopShow = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Ignores a click that follows the previous one within MIN_CLICK_INTERVAL milliseconds.
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            // Every click resets the timer, even an ignored one, so steady rapid tapping keeps
            // being ignored. Clicks at 1000, 1500 and 2400 ms: the first passes, the second is
            // dropped after 500 ms, the third passes after 900 ms.
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;

            // An interval of exactly 800 ms still counts as a repeat. mLastClickTime starts at 0,
            // so the first click passes once uptime is above 800 ms.
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }

        public abstract void onSingleClick(View v);

    }


    public void updatePopup(boolean is_critical, String update_msg_title, String update_msg_body) {
        try {
            // The field keeps the last requested criticality; the ok handler passes the parameter
            // itself.
            this.is_critical = is_critical;

            Utility.eventTrack(HomeBaseActivity.this,"Home Screen|"+(Pref.getIn().isBGVVuser()? "BGV" : "Automobile"), "Update popup dialog" ,"");

            LocaleManager.setLocale(this);
            final BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
            alert_dialog.setDismissWithAnimation(true);
            alert_dialog.setContentView(R.layout.bt_alert_dialog);
            TextView tv_title = alert_dialog.findViewById(R.id.alert_title);
            TextView tv_description = alert_dialog.findViewById(R.id.txt_alert_description);
            TextView tv_ok = alert_dialog.findViewById(R.id.txt_ok);
            TextView tv_cancel = alert_dialog.findViewById(R.id.txt_cancel);
            LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
            ImageView iv_auto_logo = alert_dialog.findViewById(R.id.iv_auto_logo);

            // While the close row is hidden, its click listener below has no effect.
            ll_close.setVisibility(View.GONE);

            tv_cancel.setText(getResources().getString(R.string.cancel));
            tv_ok.setText(getResources().getString(R.string.update));
            tv_title.setText(update_msg_title);
            tv_description.setText(Html.fromHtml(update_msg_body));

            SpannableString spannableString = new SpannableString(update_msg_body);
            Linkify.addLinks(spannableString, Linkify.WEB_URLS);
            tv_description.setText(spannableString);
            tv_description.setMovementMethod(LinkMovementMethod.getInstance());

            // A critical update gives the user no cancel button and no dismissal through
            // setCancelable.
            if (is_critical) {
                tv_cancel.setVisibility(View.GONE);
                alert_dialog.setCancelable(false);
            }
            ll_close.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    alert_dialog.dismiss();
                }
            });
            tv_cancel.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    alert_dialog.dismiss();
                    updatePopShow = false;
                    Utility.eventTrack(HomeBaseActivity.this,"Home Screen|"+(Pref.getIn().isBGVVuser()? "BGV" : "Automobile"), "Update popup dialog|Cancel button" ,"");
                }
            });
            tv_ok.setOnClickListener(new OnSingleClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onSingleClick(View v) {
                    alert_dialog.dismiss();

                    Utility.eventTrack(HomeBaseActivity.this,"Home Screen|"+(Pref.getIn().isBGVVuser()? "BGV" : "Automobile"), "Update popup dialog|Ok button" ,"");

                    // checkUpdate depends on mAppUpdateManager, which is only assigned here. A new
                    // manager is created and the listener registered again on every ok tap.
                    mAppUpdateManager = AppUpdateManagerFactory.create(HomeBaseActivity.this);
                    mAppUpdateManager.registerListener(installStateUpdatedListener);

                    updatePopShow = false;
                    checkUpdate(is_critical);
                }
            });

            alert_dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        alert_dialog.dismiss();
                        updatePopShow = false;
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // The same guard as the time dialog: updatePopShow stays true until cancel, ok or back
            // clears it.
            if (!isFinishing() && !updatePopShow)
                alert_dialog.show();

            if (!updatePopShow)
                updatePopShow = true;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * mAppUpdateManager must be set before this is called, or the call throws outside any catch.
     */
    public void checkUpdate(boolean is_critical) {
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    // Request code 11 identifies this update flow when its result comes back to
                    // the activity.
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, is_critical ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE, HomeBaseActivity.this, 11);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }


            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        });
    }


    private void popupSnackbarForCompleteUpdate() {
        try {
            // The snackbar anchors to HomeActivity's static scroll view. When that is null,
            // nothing is shown.
            NestedScrollView nestedsrollview = HomeActivity.nestedsrollview;
            if (nestedsrollview != null) {
                // LENGTH_INDEFINITE keeps the prompt up until it is dismissed or Install is
                // tapped.
                Snackbar snackbar = Snackbar.make(nestedsrollview, "New update is ready!", Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction("Install", view -> {
                    if (mAppUpdateManager != null) {
                        mAppUpdateManager.completeUpdate();
                    }
                });

                snackbar.setActionTextColor(getResources().getColor(R.color.white));
                snackbar.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
