/*
 * Handles taps on push notifications whose intent action is "0" and opens the screen named by the
 * push_id extra. A user who is not logged in is always sent to the login screen instead. Case-list
 * ids pick an activity from the on-duty flag and the BGV flag. Id "10" opens the store listing,
 * and id "9" runs logoutUser. logoutUser shows a loader and posts a logout request. On a success
 * status it stops MyService, stops scheduled work, clears preferences and local tables, and opens
 * the login screen. On a failure it shows an error alert. Either way the loader is dismissed when
 * the response is handled.
 */
package com.meltevel.adroitauto.services;

import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.SubmittedCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;

import java.util.HashMap;

import org.json.JSONObject;

public class Notification_BroadCast extends BroadcastReceiver {
    /**
     * These fields are overwritten with the extras of each handled broadcast; only push_id decides
     * which screen opens.
     */
    String push_id = "", push_name = "", push_msg = "", push_img_url = "", push_title = "", emp_id, screen_name = "";
    private boolean loginstatus;


    public Notification_BroadCast() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action, or with no action, are ignored.
        if (intent.getAction() != null && intent.getAction().equals("0")) {

            push_id = intent.getStringExtra("push_id");
            push_title = intent.getStringExtra("push_title");
            push_name = intent.getStringExtra("push_name");
            push_msg = intent.getStringExtra("push_msg");
            push_img_url = intent.getStringExtra("push_img_url");
            screen_name = intent.getStringExtra("push_screen_name");
            emp_id = Pref.getIn().getEmp_id();
            loginstatus = Pref.getIn().getUserLoginStatus();

            if (!loginstatus) {
                // NEW_TASK is required to start an activity from a receiver context. CLEAR_TASK
                // removes the existing task, so Back cannot return to app screens.
                Intent loginIntent = new Intent(context, LoginActivityNew.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                loginIntent.putExtra("logout", "logout");
                context.startActivity(loginIntent);
                return;

            }

            // A null or empty push_id does nothing. An id not listed below, such as "7", falls
            // through the switch without opening anything.
            if (push_id != null && !push_id.equals("")) {

                switch (push_id) {
                    // Assigned Cases
                    case "1":
                        // Cases 1, 2 and 15 choose the same way. The default is
                        // InternalCaseActivity, an on_duty value of "y" (any case) switches to
                        // AssignedCasesActivity, and the BGV flag overrides both. For example, an
                        // on-duty BGV user gets BGVAssignedCaseActivity.
                        Intent mIntent1 = new Intent(context, InternalCaseActivity.class);
                        if (Pref.getIn().getOn_duty().equalsIgnoreCase("y"))
                            mIntent1 = new Intent(context, AssignedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser()) {
                            mIntent1 = new Intent(context, BGVAssignedCaseActivity.class);

                        }
                        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
                        // instead of stacking a new one, and it pops the activities above it.
                        mIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(mIntent1);
                        break;

                    case "2":
                        Intent mIntent2 = new Intent(context, InternalCaseActivity.class);
                        if (Pref.getIn().getOn_duty().equalsIgnoreCase("y"))
                            mIntent2 = new Intent(context, AssignedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser()) {
                            mIntent2 = new Intent(context, BGVAssignedCaseActivity.class);

                        }
                        mIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(mIntent2);
                        break;

                    case "3":
                        // Cases 3, 5 and 6 all open the submitted list, or the BGV version of it
                        // for BGV users.
                        Intent mIntent3 = new Intent(context, SubmittedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser())
                            mIntent3 = new Intent(context, BGVSubmittedCasesActivity.class);

                        mIntent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(mIntent3);
                        break;

                    // Pending Cases
                    case "4":
                        // Case 4 opens the pending tabs, or BGVPendingCasesActivity for BGV users.
                        Intent mIntent4 = new Intent(context, InternalTabsActivity.class);
                        if (Pref.getIn().isBGVVuser())
                            mIntent4 = new Intent(context, BGVPendingCasesActivity.class);
                        mIntent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(mIntent4);
                        break;

                    case "5":
                        Intent mIntent5 = new Intent(context, SubmittedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser())
                            mIntent5 = new Intent(context, BGVSubmittedCasesActivity.class);
                        mIntent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(mIntent5);
                        break;

                    case "6":
                        Intent mIntent6 = new Intent(context, SubmittedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser())
                            mIntent6 = new Intent(context, BGVSubmittedCasesActivity.class);
                        mIntent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(mIntent6);
                        break;

                    // App Logout
                    case "9":
                        logoutUser(context);
                        break;

                    // App Update
                    case "10":
                        String packageName = context.getPackageName();
                        try {
                            // The market scheme opens the store app. If no app handles it,
                            // ActivityNotFoundException falls back to the web listing in a
                            // browser.
                            Intent intent1 = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id="
                                            + packageName));
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + packageName));
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent2);
                        }
                        break;
                    case "15":
                        Intent mIntent15 = new Intent(context, InternalCaseActivity.class);

                        if (Pref.getIn().getOn_duty().equalsIgnoreCase("y"))
                            mIntent15 = new Intent(context, AssignedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser()) {
                            mIntent15 = new Intent(context, BGVAssignedCaseActivity.class);

                        }
                        mIntent15.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(mIntent15);
                        break;
                }

            }
        }
    }

    public void logoutUser(Context context) {
        Utility.progressDialog_loader = null;
        showProgressDialogLocal(context, context.getString(R.string.sync_logout));
        HashMap<String, String> login_parm = new HashMap<>();
        login_parm.put("employee_id", Pref.getIn().getEmp_id());
        // other_user_login is "1" for customers, "2" for guest logins and "" otherwise. The
        // customer check comes first, so a customer with a guest login type still sends "1".
        if (Pref.getIn().isCustomer())
            login_parm.put("other_user_login", "1");
        else if (Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
            login_parm.put("other_user_login", "2");
        else
            login_parm.put("other_user_login", "");

        // The server action name comes from a string resource.
        login_parm.put("action", context.getResources().getString(R.string.app_logout));
        RetrofitClient.getInstance().apiCall(context, login_parm, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {

                    // The reply must be JSON with an integer status and a string details. A
                    // missing key or bad JSON throws and ends in the toast below.
                    JSONObject jObj = new JSONObject(result);
                    int status = jObj.getInt("status");
                    String details = jObj.getString("details");
                    // Only status 1 logs the user out locally; any other status shows details in
                    // an error alert.
                    if (status == 1) {

                        Intent stopintent = new Intent(context, MyService.class);
                        stopintent.setAction("stop");
                        context.stopService(stopintent);

                        // From Marshmallow, every job this app scheduled is cancelled. Below it,
                        // the ConnectivityReceiver component is disabled instead. DONT_KILL_APP
                        // keeps the process alive after that change.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                            jobScheduler.cancelAll();
                        } else {
                            ComponentName serviceComponent = new ComponentName(context, ConnectivityReceiver.class);
                            context.getPackageManager().setComponentEnabledSetting(serviceComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                        }


                        try {

                            // The login flag is set false before preferences and tables are
                            // cleared. A failure here is only printed, and the login screen still
                            // opens.
                            Pref.getIn().setUserLoginStatus(false);
                            Pref.clearData();

                            LocalDB.getInstance(context).deleteDataTables();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Same flags and logout extra as the not-logged-in path in onReceive, so
                        // the login screen starts on a fresh task.
                        Intent loginIntent = new Intent(context, LoginActivityNew.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.putExtra("logout", "logout");
                        context.startActivity(loginIntent);


                    } else {

                        Validation validation = new Validation();
                        validation.showErrorAlert(context.getString(R.string.menu_logout), details,
                                context, null, null);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // A receiver context cannot hold the alert dialog, so the error is a toast.
                    Toast.makeText(context, context.getString(R.string.data_connection_error), Toast.LENGTH_SHORT).show();
                } finally {
                    // The loader is dismissed on success, on a non-1 status and on a parse failure
                    // alike.
                    dismissDialogLocal(context);
                }
            }

            @Override
            public void onFailure(String result) {
                // The failure text returned by the client is shown as the alert message, and then
                // the loader is dismissed.
                Validation validation = new Validation();
                validation.showErrorAlert(context.getString(R.string.menu_logout), result,
                        context, null, null);
                dismissDialogLocal(context);
            }
        });

    } void showProgressDialogLocal(Context context, String message) {

        // Passes an empty string as the third argument to Utility.showProgressDialog_Loader.
        Utility.showProgressDialog_Loader(context,message,"");




    }

    void dismissDialogLocal(Context context) {
        Utility.dismissDialog_Loader(context);
    }
}
