package com.meltevel.adroitauto.activities;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;
import com.meltevel.adroitauto.chat_support_bot.ChatSupportActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.guestuser.CasesActivity;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Abstract base for the home screens. It routes every navigation drawer click through onNavClick,
 * and subclasses supply the drawer and the listed callback interfaces.
 */
public abstract class HomeBaseActivity extends AppCompatActivity implements
        locationinterface, RefreshToggle,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Must be assigned by the subclass before any drawer click. Several cases, and the shared
     * launch block at the end of onNavClick, call closeDrawer on it.
     */
    protected DrawerLayout mDrawerLayout;

    /**
     * These flags keep their values between clicks. Each non-guest create-case path assigns both
     * before calling callMain(1), so a previous choice does not leak into the next one.
     */
    boolean isDirect = false, isXpress = false;

    /*Called when ever navigation drawer item is clicked*/
    public void onNavClick(View view) {
        // Each case either fills i, which the shared block at the end launches, or handles the
        // click itself with a dialog, share sheet or toast and leaves i null so nothing is
        // launched.
        int id = view.getId();
        Intent i = null;
        // The login type is compared case-insensitively. Guests get a smaller switch, so IDs
        // handled only in the other branch, such as the assigned cases or offline camera items, do
        // nothing for a guest.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            switch (id) {
                case R.id.casecreate_ll:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Create Case icon Click|Menu", "");
                    // Case creation is gated on a completed sync. A stored version below 88, which
                    // includes 0, or an empty guest sync date shows the sync dialog instead of
                    // starting creation.
                    if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88 || Pref.getIn().getSync_updatedate_guest().equals("")) {
                        alertSyncDialog();
                    } else {
                        // The guest path calls callMain(1) without assigning isDirect or isXpress,
                        // so they keep whatever values they already held.
                        callMain(1);
                    }
                    break;
                case R.id.tutotrial_ll:
                    // Navigate to TutorialActivity
                    i = new Intent(this, TutorialsActivity.class);
                    break;
                case R.id.sharetheapp:
                    // Share the app link
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    // The store link is built from the runtime package name. A package
                    // "com.example.app" gives ".../store/apps/details?id=com.example.app".
                    String app_url = getPackageName();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Meltevel Auto");
                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "Try this awesome app on Google Play! , It is easy to use solution for inspection/valuation for authorized users \n"
                                    + "https://play.google.com/store/apps/details?id="
                                    + app_url);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    break;
                case R.id.change_language:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Language Change button click|Menu", "");
                    languagePopup();
                    break;
                case R.id.privacy:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Privacy text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, AppPrivacyAcivity.class);
                    i.putExtra("from", "privacy");
                    break;
                case R.id.help:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Help Line text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, HelpLineActivity.class);
                    break;
                case R.id.payment_policy:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Payment Privacy text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, AppPrivacyAcivity.class);
                    i.putExtra("from", "payment");
                    break;
                case R.id.settings:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Settings Click|Menu", "");
                    i = new Intent(this, ManageSettingsAcivity.class);
                    break;
                case R.id.submittedCases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|Agent",
                            "Submitted Cases button click|Menu", "");
                    // When offline the click only shows a toast and calls serviceParams. i stays
                    // null, so no screen opens.
                    if (Utility.checkInternetConnection(this)) {
                        i = new Intent(this, CasesActivity.class);
                    } else {
                        Toast.makeText(
                                this,
                                this.getResources()
                                        .getString(
                                                R.string.toast_nointernetconnection),
                                Toast.LENGTH_SHORT).show();
                        Utility.serviceParams(this);
                    }
                    break;
                case R.id.pendingCases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Pending Cases button click|Menu", "");
                    // The generic pending screen is the default, and BGV users are switched to
                    // their own pending list.
                    i = new Intent(this, InternalTabsActivity.class);
                    if (Pref.getIn().isBGVVuser())
                        i = new Intent(this, BGVPendingCasesActivity.class);


                    break;
                case R.id.delete_account:
                    Utility.eventTrack(this,
                            "Home Screen|Agent",
                            "Delete Account Click|Menu", "");
                    // Any exception during the checks or the delete call is printed and swallowed,
                    // so the click ends with no further feedback.
                    try {
                        if (Utility.checkInternetConnection(this)) {
                            // Deleting the account is refused while any of the three background
                            // jobs is running. The message priority is icon sync first, then case
                            // submission, then folder sync. Mnova users get their own wording for
                            // case submission.
                            if (MyService.mRunning || FolderSyncService.mRunning
                                    || IconSyncService.isServiceRunning) {
                                final Validation valid = new Validation();

                                if (IconSyncService.isServiceRunning)
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            getString(R.string.icon_sync_in_bg_pls_try_later));
                                else if (Pref.getIn().isIsMnova())
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later_mnova)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));
                                else
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));

                            } else deleteAccount();
                        } else {
                            Utility.serviceParams(this);
                            Toast.makeText(
                                    this,
                                    this.getResources().getString(
                                            R.string.toast_nointernetconnection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case R.id.logout:
                    Utility.eventTrack(this,
                            "Home Screen|Agent",
                            "Logout Click|Menu", "");

                    // Logout follows the same rules as delete account. It needs a connection and
                    // is refused while icon sync, case submission or folder sync is still running.
                    try {
                        if (Utility.checkInternetConnection(this)) {
                            if (MyService.mRunning || FolderSyncService.mRunning
                                    || IconSyncService.isServiceRunning) {
                                final Validation valid = new Validation();

                                if (IconSyncService.isServiceRunning)
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            getString(R.string.icon_sync_in_bg_pls_try_later));

                                else if (Pref.getIn().isIsMnova())
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later_mnova)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));
                                else
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));

                            } else logout();
                        } else {
                            Utility.serviceParams(this);
                            Toast.makeText(
                                    this,
                                    this.getResources().getString(
                                            R.string.toast_nointernetconnection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        } else {
            switch (id) {
                case R.id.expresscasecreate_ll:
                    // to initiate the Xpress case creation
                    if (Pref.getIn().getExpress_flow().equals("n")) {
                        Validation valid = new Validation();
                        valid.alertMessageDialog(
                                this,
                                getString(R.string.alert),
                                getString(R.string.you_dont_have_access_to_create_xpress_case)
                                        + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref
                                        .getIn().getCaseName()));
                    } else {
                        // This is the same sync gate as the guest path, but it checks the
                        // non-guest sync date.
                        if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88 || Pref.getIn().getSync_updatedate().equals("")) {
                            alertSyncDialog();
                        } else {
                            // Both flags are set together so that callMain sees exactly one
                            // creation mode, here Xpress.
                            isDirect = false;
                            isXpress = true;
                            callMain(1);
                        }
                    }
                    break;
                case R.id.directcasecreate_ll:
                    // to initiate the Direct case creation
                    if (Pref.getIn().getDirect_flow().equals("n")) {
                        Validation valid1 = new Validation();
                        valid1.alertMessageDialog(
                                this,
                                getString(R.string.alert),
                                getString(R.string.you_dont_have_access_to_create_direct_case)
                                        + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref
                                        .getIn().getCaseName()));
                    } else {
                        if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88 || Pref.getIn().getSync_updatedate().equals("")) {
                            alertSyncDialog();
                        } else {
                            // Direct mode. isXpress is cleared so an earlier Xpress click is not
                            // carried over.
                            isDirect = true;
                            isXpress = false;
                            callMain(1);
                        }
                    }
                    break;
                case R.id.casecreate_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Create Case icon Click|Menu", "");
                    // When creation is denied, Mnova users always get the case_text_mnova suffix
                    // instead of the stored case name.
                    if (Pref.getIn().getCreate_case_flow().equals("n")) {
                        Validation valid2 = new Validation();
                        if (Pref.getIn().isIsMnova()) {
                            valid2.alertMessageDialog(
                                    this,
                                    getString(R.string.alert),
                                    getString(R.string.you_dont_have_access_to_create_case)
                                            + getString(R.string.case_text_mnova));
                        } else {
                            valid2.alertMessageDialog(
                                    this,
                                    getString(R.string.alert),
                                    getString(R.string.you_dont_have_access_to_create_case)
                                            + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref
                                            .getIn().getCaseName()));
                        }
                    } else {
                        if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88 || Pref.getIn().getSync_updatedate().equals("")) {
                            alertSyncDialog();
                        } else {
                            // Plain case creation clears both flags.
                            isDirect = false;
                            isXpress = false;
                            callMain(1);
                        }
                    }

                    break;
                case R.id.userDetails:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "User Details Click|Menu", "");
                    // Navigate to UserDetailsActivity
                    i = new Intent(this, UserDetailsActivity.class);
                    break;
                // The profile picture opens the same user details screen as the user details item.
                case R.id.ivUserPic:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "User Details Click|Menu", "");
                    // Navigate to UserDetailsActivity
                    i = new Intent(this, UserDetailsActivity.class);
                    break;
                case R.id.chat_bot:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "ChatBot text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, ChatSupportActivity.class);

                    break;
                case R.id.sharetheapp:
                    // Share the app link
                    String app_url = getPackageName();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Meltevel Auto");
                    sendIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Try this awesome app on Google Play! , It is easy to use solution for inspection/valuation for authorized users \n"
                                            + "https://play.google.com/store/apps/details?id=" + app_url);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    break;
                case R.id.change_language:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Language Change button click|Menu", "");
                    languagePopup();
                    break;
                case R.id.privacy:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Privacy text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, AppPrivacyAcivity.class);
                    i.putExtra("from", "privacy");
                    break;
                case R.id.payment_policy:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Payment Policy text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, AppPrivacyAcivity.class);
                    i.putExtra("from", "payment");
                    break;
                case R.id.help:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Help Line text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, HelpLineActivity.class);
                    break;
                case R.id.settings:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Settings Click|Menu", "");
                    i = new Intent(this, ManageSettingsAcivity.class);

                    break;

                case R.id.submittedCases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Create Case icon Click|Menu", "");
                    // Submitted cases need a connection. BGV users are switched to their own
                    // submitted list.
                    if (Utility.checkInternetConnection(this)) {
                        i = new Intent(this, SubmittedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser())
                            i = new Intent(this, BGVSubmittedCasesActivity.class);
                    } else {
                        Utility.serviceParams(this);
                        Toast.makeText(
                                this,
                                this.getResources()
                                        .getString(
                                                R.string.toast_nointernetconnection),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.pendingCases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Pending Cases button click|Menu", "");
                    i = new Intent(this, InternalTabsActivity.class);
                    if (Pref.getIn().isBGVVuser())
                        i = new Intent(this, BGVPendingCasesActivity.class);

                    break;
                case R.id.assignedcases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Submitted Cases button click|Menu", "");
                    if (Utility.checkInternetConnection(this)) {
                        // The later assignments override the earlier ones. The order is internal
                        // cases by default, then assigned cases when on duty, then the BGV screen,
                        // which wins over on-duty.
                        i = new Intent(this, InternalCaseActivity.class);
                        // The on-duty value is compared case-insensitively against "y".
                        if (Pref.getIn().getOn_duty().equalsIgnoreCase("y"))
                            i = new Intent(this, AssignedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser())
                            i = new Intent(this, BGVAssignedCaseActivity.class);
                    } else {
                        Utility.serviceParams(this);
                        Toast.makeText(
                                this,
                                this.getResources()
                                        .getString(
                                                R.string.toast_nointernetconnection),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.tutotrial_ll:
                    // Navigate to TutorialActivity
                    i = new Intent(this, TutorialsActivity.class);
                    break;

                case R.id.logout:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Logout Click|Menu", "");

                    // The rules are the same as the guest logout: a connection is required and no
                    // background job may be running.
                    try {
                        if (Utility.checkInternetConnection(this)) {
                            if (MyService.mRunning || FolderSyncService.mRunning
                                    || IconSyncService.isServiceRunning) {
                                final Validation valid = new Validation();

                                if (IconSyncService.isServiceRunning)
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            getString(R.string.icon_sync_in_bg_pls_try_later));

                                else if (Pref.getIn().isIsMnova())
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later_mnova)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));
                                else
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));

                            } else logout();
                        } else {
                            Utility.serviceParams(this);
                            Toast.makeText(
                                    this,
                                    this.getResources().getString(
                                            R.string.toast_nointernetconnection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.notificationTray:
                    i = new Intent(this, NotificationTrayActivity.class);
                    startActivity(i);
                    break;
                case R.id.offlinecamera_ll:
                    // Navigate to ImagesActivity
                    i = new Intent(this, ImagesActivity.class);
                    break;
            }
        }
        // This runs only when a case chose a destination. Dialogs, toasts and the share sheet skip
        // it.
        if (null != i) {
            // Resets the toolbar home icon to the menu drawable before the new screen opens.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
            mDrawerLayout.closeDrawer(GravityCompat.START);
            // setFlags replaces any flags already on the intent. CLEAR_TOP finishes the activities
            // above an existing instance of the target instead of stacking a second copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

}
