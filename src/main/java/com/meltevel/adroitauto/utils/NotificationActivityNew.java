/*
 * Acts as a pass-through screen opened from a push notification. onCreate reads the push extras
 * and sends a logged-out user to the login screen. Otherwise it picks a destination from push_id,
 * usually choosing between screens by the customer flag and the on-duty value kept in Pref. For
 * push_id "9" it runs logoutUser, which shows Utility's shared loader and posts a forced-logout
 * request through RetrofitClient; on a success status it tears down notifications, background work
 * and stored data, then opens login. For "10" it opens the app's store listing, and in every path
 * the activity finishes without setting a layout of its own.
 */
package com.meltevel.adroitauto.utils;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.SubmittedCasesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.MyService;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationActivityNew extends AppCompatActivity {
    /**
     * The defaults are replaced by Bundle.getString results when extras exist, so a key missing
     * from the notification leaves the field null rather than empty; push_id is checked for both
     * cases below.
     */
    String push_title = "",push_msg = "",push_id = "",push_name ="",push_img_url = "",screen_name = "",emp_id;
    private boolean loginstatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras at all, nothing is read or routed and the activity simply finishes at the
        // end of onCreate.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            push_id = extras.getString("push_id");
            push_title = extras.getString("push_title");
            push_name = extras.getString("push_name");
            push_msg = extras.getString("push_msg");
            push_img_url = extras.getString("push_img_url");
            screen_name = extras.getString("push_screen_name");
            emp_id = Pref.getIn().getEmp_id();
            loginstatus = Pref.getIn().getUserLoginStatus();

            // A logged-out user is sent to login with the whole task cleared; the early return
            // skips routing, since finish() has already been called here.
            if (!loginstatus) {
                Intent intent = new Intent(NotificationActivityNew.this, LoginActivityNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("logout", "logout");
                startActivity(intent);
                finish();
                return;
            }

            // A push_id that matches no case opens nothing, and the activity just finishes.
            if (push_id != null) {
                if (!push_id.equals("")) {
                    switch (push_id) {
                        // Cases "1" and "2" route the same way: customers go to the tabs screen,
                        // and other users go to InternalCaseActivity, or to AssignedCasesActivity
                        // when on_duty equals "y" in any case, e.g. "Y".
                        case "1":
                            Intent intent;
                            if (Pref.getIn().isCustomer()) {
                                intent = new Intent(this, InternalTabsActivity.class);
                            } else {
                                intent = new Intent(this, InternalCaseActivity.class);
                                if (Pref.getIn().getOn_duty().equalsIgnoreCase("y"))
                                    intent = new Intent(this, AssignedCasesActivity.class);
                            }
                            // If the target already exists in its task, CLEAR_TOP removes the
                            // screens above it and SINGLE_TOP hands this intent to that instance
                            // instead of creating another; cases "1" to "6" all use these flags.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                        case "2":
                            Intent intent1;
                            if (Pref.getIn().isCustomer()) {
                                intent1 = new Intent(this, InternalTabsActivity.class);
                            } else {
                                intent1 = new Intent(this, InternalCaseActivity.class);
                                if (Pref.getIn().getOn_duty().equalsIgnoreCase("y"))
                                    intent1 = new Intent(this, AssignedCasesActivity.class);
                            }
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                            break;
                        // Case "3", like cases "5" and "6", sends customers to the tabs screen and
                        // other users to SubmittedCasesActivity, with no on-duty check.
                        case "3":
                            Intent intent11;
                            if (Pref.getIn().isCustomer()) {
                                intent11 = new Intent(this, InternalTabsActivity.class);
                            } else {
                                intent11 = new Intent(this, SubmittedCasesActivity.class);
                            }
                            intent11.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent11);
                            break;
                        // Case "4" opens the tabs screen whatever the user type.
                        case "4":
                            Intent tabsIntent = new Intent(this, InternalTabsActivity.class);
                            tabsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(tabsIntent);
                            break;
                        case "5":
                        case "6":
                            Intent aintent;
                            if (Pref.getIn().isCustomer()) {
                                aintent = new Intent(this, InternalTabsActivity.class);
                            } else {
                                aintent = new Intent(this, SubmittedCasesActivity.class);
                            }
                            aintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(aintent);
                            break;
                        case "9":
                            // Dismisses the force-logout dialog held in Utility if it is showing
                            // and clears the reference; any error here is only printed, and the
                            // logout below still runs.
                            try {
                                if (Utility.alert_dialog_forcelogout != null) {
                                    if (Utility.alert_dialog_forcelogout.isShowing()) {
                                        Utility.alert_dialog_forcelogout.dismiss();
                                        Utility.alert_dialog_forcelogout = null;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            logoutUser(NotificationActivityNew.this);
                            break;
                        case "10":
                            // Tries the store app's market: URI first; if no installed app handles
                            // it, ActivityNotFoundException falls back to the same listing as a
                            // web URL.
                            final String appPackageName = getPackageName();
                            try {
                                Intent emobilerintent1 = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + appPackageName));
                                emobilerintent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(emobilerintent1);
                            } catch (ActivityNotFoundException anfe) {
                                Intent emobileirntent1 = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + appPackageName));
                                emobileirntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(emobileirntent1);
                            }
                            break;

                    }
                }
            }
        }
        // Runs in every path that did not return early, including right after logoutUser has sent
        // its request, so the logout callbacks can arrive while this screen is finishing.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only this screen's loader: the shared one may belong to the screen shown next.
        if (Utility.progressDialog_loader != null && Utility.progressDialog_loader.getOwnerActivity() == this)
            dismissDialogLocal();
        super.onDestroy();
    }


    /**
     * Sends the forced-logout request and handles its reply in callbacks; mContext supplies
     * strings, system services and the start of the login screen, and it is this activity when
     * called from onCreate.
     */
    public void logoutUser(final Context mContext) {
        // Clears the shared loader reference before a new loader is shown, so a loader left open
        // by another screen is no longer reached through it.
        Utility.progressDialog_loader = null;
        if (!isFinishing()) {
            showProgressDialogLocal(mContext, mContext.getString(R.string.sync_logout));
        }
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("employee_id", Pref.getIn().getEmp_id());
        stringHashMap.put("force_logout", "1");
        // other_user_login is "1" for customers, "2" for non-customers whose login type is "guest"
        // in any case, and an empty string otherwise.
        if (Pref.getIn().isCustomer()) {
            stringHashMap.put("other_user_login", "1");
        } else {
            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                stringHashMap.put("other_user_login", "2");
            } else {
                stringHashMap.put("other_user_login", "");
            }
        }
        stringHashMap.put("action", mContext.getResources().getString(R.string.app_logout));

        RetrofitClient.getInstance().apiCall(mContext, stringHashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // Skipped once this activity is finishing, as it is after onCreate's finish(); the
                // loader is then left to the ownership check in onDestroy.
                if (!isFinishing())
                    dismissDialogLocal();

                JSONObject jsonObject;
                int status = 0;
                String details;
                try {
                    jsonObject = new JSONObject(response);
                    // A missing "status" or "details" key throws. The catch below shows the data
                    // error as a toast (this screen has finished); nothing is cleared and no screen changes.
                    status = jsonObject.getInt("status");
                    details = jsonObject.getString("details");
                    // Only status 1 tears down the session; any other value leaves all local state
                    // in place and shows the server's details text.
                    if (status == 1) {
                        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nMgr.cancelAll();

                        // Stops MyService through an intent whose action is "stop".
                        Intent intentRunning = new Intent(mContext, MyService.class);
                        intentRunning.setAction("stop");
                        mContext.stopService(intentRunning);
                        // On API 23 and later, every job this app scheduled with JobScheduler is
                        // cancelled; on older versions the ConnectivityReceiver component is
                        // disabled instead, and DONT_KILL_APP keeps the process alive while that
                        // setting changes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            JobScheduler js = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                            js.cancelAll();
                        } else {
                            ComponentName receiver = new ComponentName(mContext, ConnectivityReceiver.class);
                            PackageManager pm = mContext.getPackageManager();
                            pm.setComponentEnabledSetting(receiver,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                        }

                        // A failure while clearing the login flag, the preferences or the local
                        // tables is only printed, and the login screen below still opens.
                        try {

                            Pref.getIn().setUserLoginStatus(false);
                            Pref.clearData();
                            LocalDB.getInstance(mContext).deleteDataTables();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // NEW_TASK with CLEAR_TASK starts login in a fresh task with the back
                        // stack removed; the "logout" extra matches the one sent by the logged-out
                        // redirect in onCreate.
                        Intent intent = new Intent(mContext, LoginActivityNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("logout", "logout");
                        mContext.startActivity(intent);
                    } else {
                        // The error dialog is shown only while this activity is not finishing, so
                        // a refused logout that arrives after finish() produces no visible
                        // message.
                        if (!isFinishing()) {
                            new Validation().showErrorAlert(mContext.getString(R.string.menu_logout), details, mContext, null, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.data_connection_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String response) {
                // Both the alert and the loader dismissal are skipped once this activity is
                // finishing.
                if (!isFinishing()) {
                    new Validation().showErrorAlert(mContext.getString(R.string.menu_logout), response, mContext, null, null);
                    dismissDialogLocal();
                }
            }
        });
    }

    /**
     * Passes msg and an empty string to Utility's loader; any exception while showing it is
     * printed and ignored.
     */
    void showProgressDialogLocal(Context mContext, String msg) {
        try {
            if (!isFinishing()) {
                Utility.showProgressDialog_Loader(mContext, msg, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Utility to dismiss the loader for this activity, printing and ignoring any exception so
     * the caller carries on.
     */
    void dismissDialogLocal() {
        try {
            Utility.dismissDialog_Loader(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
