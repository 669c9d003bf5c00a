/*
 * Builds the settings screen: it reads flags from the Pref singleton to decide which cards are
 * visible. It then wires each card to an action: a confirmed data sync, a server check for a newer
 * app version, the automobile/BGV category choice, stopping background uploads, the preview toggle
 * and the interface language. Several actions first read static running flags on MyService,
 * FolderSyncService and IconSyncService, and refuse with an alert while a background job is
 * active. Language changes, category changes and the back button write any new state to Pref and
 * then start a home activity in a cleared task. LocaleManager reapplies the stored locale on
 * layout lookup, on resume and before both bottom sheets are built.
 */
package com.meltevel.adroitauto.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Settings activity that inherits the header view, progress dialog helpers, update members such as
 * checkUpdate and is_critical, and the updateRequestDialog hook it overrides.
 */
public class ManageSettingsAcivity extends BaseActivity {



    /**
     * Static, so every instance writes this one field and other classes can reach the scroll view
     * without holding the activity; each onCreate reassigns it.
     */
    public static ScrollView scrollView;
     /**
      * Setting cards whose visibility onCreate sets from Pref flags before attaching their click
      * handlers.
      */
     CardView enable_settings,sync_data,update_app,switch_category,stop_service_rl;
     LinearLayout language_rl;
     SwitchCompat previewEnable;
     /**
      * Read only in onStop, where a null value skips unregistering the install listener.
      */
     private AppUpdateManager mAppUpdateManager;
    /**
     * Request code that onActivityResult compares against to pick out update results from other
     * activity results.
     */
    private static final int RC_APP_UPDATE = 11;
    TextView tv_last_syc,tv_switch_category;
    RadioGroup rgLanguage;
    ImageView category_icon;

    @Override
    protected int getLayoutResourceId() {
        // Runs on every layout lookup, so the saved locale is applied before the caller receives
        // the layout id.
        LocaleManager.setLocale(this); //set new locale to context
        return R.layout.manage_settings_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied after super.onResume so the context is back on the saved locale whenever the
        // screen returns to the foreground.
        LocaleManager.setLocale(this); //set new locale to context
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocationUpdates locationUpdates = new LocationUpdates(this);

        // The title comes from resources, so it follows whichever locale was applied during layout
        // lookup.
        header.setText(getString(R.string.menu_settings)); 
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        enable_settings=(CardView)findViewById(R.id.enable_settings);
        sync_data=(CardView)findViewById(R.id.sync_data);
        update_app=(CardView)findViewById(R.id.update_app);
        switch_category=(CardView)findViewById(R.id.switch_category);
        stop_service_rl=(CardView)findViewById(R.id.stop_service_rl);
        language_rl=(LinearLayout)findViewById(R.id.language_rl);
        previewEnable=(SwitchCompat)findViewById(R.id.previewEnable);
        tv_last_syc=(TextView)findViewById(R.id.tv_last_syc);
        tv_switch_category=(TextView)findViewById(R.id.tv_switch_category);
        category_icon=(ImageView)findViewById(R.id.category_icon);
        rgLanguage=(RadioGroup)findViewById(R.id.rgLanguage);

        // BGV users never see enable_settings; the login-type check below can hide it for other
        // users as well.
        if (Pref.getIn().isBGVVuser()) {
            enable_settings.setVisibility(View.GONE);
        } else {
            enable_settings.setVisibility(View.VISIBLE);
        }
        // An empty date means no sync is recorded, or the date was cleared by a category switch or
        // a sync start in this class. In that case the label is hidden instead of showing the
        // last_sync prefix on its own.
        if(Pref.getIn().getSync_updatedate().equals("")){
            tv_last_syc.setVisibility(View.GONE);
        }
        else {
            tv_last_syc.setVisibility(View.VISIBLE);
            tv_last_syc.setText(getResources().getString(R.string.last_sync)+Pref.getIn().getSync_updatedate());
        }

        // Guest and customer logins (matched case-insensitively) and any non-zero user_category
        // cannot switch category. In this branch enable_settings is always hidden, and sync_data
        // is also hidden for customers and for the Mnova return flow.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest") || Pref.getIn().getLoginType().equalsIgnoreCase("customer") || Pref.getIn().getUser_category() != 0) {
            switch_category.setVisibility(View.GONE);
            if (Pref.getIn().isCustomer())
                sync_data.setVisibility(View.GONE);
            if (Pref.getIn().isMnova && Pref.getIn().isMnovaReturnFlow()) {
                sync_data.setVisibility(View.GONE);
            }
            enable_settings.setVisibility(View.GONE);
        } else {
            // Otherwise the switch card shows the category in use: the verify icon and veriisure
            // label for BGV users, the car icon and automobile label for everyone else.
            switch_category.setVisibility(View.VISIBLE);
            if(Pref.getIn().isBGVVuser()){
                category_icon.setImageDrawable(getResources().getDrawable(R.drawable.bottom_sel_bg_verify));
                tv_switch_category.setText(getResources().getString(R.string.veriisure));
            }
            else {
                category_icon.setImageDrawable(getResources().getDrawable(R.drawable.bottom_ic_sel_car));
                tv_switch_category.setText(getResources().getString(R.string.automobile));
            }
        }

        // The sync confirmation opens only while IconSyncService reports it is not running; during
        // an icon sync an alert asks the user to try later.
        sync_data.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(!IconSyncService.isServiceRunning)
                    alertSyncDialog();
                else {
                    Validation validation = new Validation();
                    if (IconSyncService.isServiceRunning) {
                        validation.alertMessageDialog(ManageSettingsAcivity.this, getString(R.string.alert), getString(R.string.icon_sync_in_bg_pls_try_later));

                    }
                }
            }
        });

        update_app.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                homeApi();
            }
        });


        // The initial state is set before the listener is attached, so loading it does not write
        // back to Pref.
        if(Pref.getIn().isPreview_show_app()){
            previewEnable.setChecked(true);
        }
        else {
            previewEnable.setChecked(false);
        }
        // Each toggle stores the new value in Pref at once; there is no confirmation step.
        previewEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==true){
                    Pref.getIn().setPreview_show_app(true);
                }
                else {
                    Pref.getIn().setPreview_show_app(false);
                }

            }
        });

        // Switching is blocked while any of the three background flags is set. An icon sync wins
        // the message choice; otherwise the Mnova or default text is used, with a running
        // MyService picking the case-submitting message and anything else the folder-sync one.
        // Example: MyService off, FolderSyncService on, not Mnova gives
        // folder_sync_in_bg_pls_try_later. With all flags clear, control passes to getCasesCheck.
        switch_category.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
            if(MyService.isServiceRunning || FolderSyncService.isFolderServiceRunning||IconSyncService.isServiceRunning) {
                Validation validation = new Validation();
                if (IconSyncService.isServiceRunning) {
                    validation.alertMessageDialog(ManageSettingsAcivity.this, getString(R.string.alert), getString(R.string.icon_sync_in_bg_pls_try_later));
                } else if (Pref.getIn().isIsMnova()) {
                    validation.alertMessageDialog(ManageSettingsAcivity.this, getString(R.string.alert), MyService.isServiceRunning ? getString(R.string.case_submitting_in_bg_pls_try_later_mnova) : getString(R.string.folder_sync_in_bg_pls_try_later));
                } else {
                    validation.alertMessageDialog(ManageSettingsAcivity.this, getString(R.string.alert), MyService.isServiceRunning ? getString(R.string.case_submitting_in_bg_pls_try_later) : getString(R.string.folder_sync_in_bg_pls_try_later));
                }
            }
            else {
                getCasesCheck();
            }
            }
        });

        // Reads the mRunning flags of the two upload services, which are separate from the
        // isServiceRunning flags used above; with neither set only a toast appears.
        stop_service_rl.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(FolderSyncService.mRunning || MyService.mRunning){
                    new Validation().showErrorAlert(ManageSettingsAcivity.this.getString(R.string.alert),ManageSettingsAcivity.this.getString(R.string.do_want_to_stop_uploading),ManageSettingsAcivity.this,null,null);
                }
                else {
                    Toast.makeText(ManageSettingsAcivity.this, getResources().getString(R.string.no_active_services),Toast.LENGTH_SHORT).show();
                }
            }
        });





        // Each language listener below unchecks the other four buttons itself, so exactly one
        // stays checked.
        RadioButton rb_eng,rb_hi,rb_ta,rb_te,rb_ka;
        rb_eng=(RadioButton)findViewById(R.id.rb_eng);
        rb_hi=(RadioButton)findViewById(R.id.rb_hi);
        rb_ta=(RadioButton)findViewById(R.id.rb_ta);
        rb_te=(RadioButton)findViewById(R.id.rb_te);
        rb_ka=(RadioButton)findViewById(R.id.rb_ka);

        // Acts only when b is true. The setChecked(false) calls fire the other buttons' listeners
        // with false, which return at once, so the listeners do not call each other in a loop.
        rb_eng.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){ selectLanguage("en",getString(R.string.already_english_selected));
                    rb_eng.setChecked(true);
                    rb_hi.setChecked(false);
                    rb_ta.setChecked(false);
                    rb_te.setChecked(false);
                    rb_ka.setChecked(false);
                }
            }
        });
        // selectLanguage runs before the checked states are set, so when it relaunches the home
        // screen the later setChecked calls act on an activity that is already finishing.
        rb_hi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                   selectLanguage("hi",getString(R.string.already_hindi_selected));
                    rb_eng.setChecked(false);
                    rb_hi.setChecked(true);
                    rb_ta.setChecked(false);
                    rb_te.setChecked(false);
                    rb_ka.setChecked(false);
                }
            }
        });
        // Keeps rb_ta as the single checked button.
        rb_ta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    rb_eng.setChecked(false);
                    rb_hi.setChecked(false);
                    rb_ta.setChecked(true);
                    rb_te.setChecked(false);
                    rb_ka.setChecked(false);
                }
            }
        });
        // Same pattern as the "hi" listener, with the "te" code and its already-selected message.
        rb_te.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    selectLanguage("te",getString(R.string.already_telugu_selected));
                    rb_eng.setChecked(false);
                    rb_hi.setChecked(false);
                    rb_ta.setChecked(false);
                    rb_te.setChecked(true);
                    rb_ka.setChecked(false);
                }
            }
        });
        // Keeps rb_ka as the single checked button.
        rb_ka.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    rb_eng.setChecked(false);
                    rb_hi.setChecked(false);
                    rb_ta.setChecked(false);
                    rb_te.setChecked(false);
                    rb_ka.setChecked(true);
                }
            }
        });

        // Only "en", "hi" and "te" are matched; any other stored value leaves the group with
        // nothing checked. The listeners are already attached, so check() fires the matching one,
        // which calls selectLanguage with the stored code. That code equals the saved language, so
        // the already-selected toast appears instead of a relaunch.
        String lang = Pref.getIn().getLang();
        switch (lang) {
            case "en":
                rgLanguage.check(R.id.rb_eng);
                break;
            case  "hi":
                rgLanguage.check(R.id.rb_hi);
                break; 
            case  "te":
                rgLanguage.check(R.id.rb_te);
                break;

        }





    }
    /**
     * Compares with the saved code case-insensitively, and a match only shows the given message.
     * Otherwise it passes the new code to LocaleManager.setNewLocale, starts the guestuser
     * HomeActivity for guest logins or HomeActivity for others, and finishes this screen.
     */
    private void selectLanguage(String language, String message){

        if(Pref.getIn().getLang().equalsIgnoreCase(language)){
            Toast.makeText(ManageSettingsAcivity.this,message,Toast.LENGTH_SHORT).show();
        }else {
            LocaleManager.setNewLocale(ManageSettingsAcivity.this, language);
            Intent intent;
            if(Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
                intent=new Intent(ManageSettingsAcivity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
            else
                intent=new Intent(ManageSettingsAcivity.this, HomeActivity.class);
            // The second setFlags replaces the first, so the intent carries CLEAR_TASK with
            // NEW_TASK: the existing task is cleared and the home screen becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Slide transition used for this relaunch and for the back button.
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();

        }

    }

    /**
     * Bottom sheet for choosing between automobile and BGV. It opens expanded and cannot be
     * dragged, and the close row only dismisses it.
     */
    @Override
    public void updateRequestDialog() {

        LocaleManager.setLocale(this); //set new locale to context
        final BottomSheetDialog dialog =new BottomSheetDialog(this,R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setContentView(R.layout.popup_categoryupdate);
        final RadioButton rb_automobile = dialog.findViewById(R.id.rb_automobile);
        final RadioButton rb_bg_verify = dialog.findViewById(R.id.rb_bg_verify);
        final ImageView iv_auto_logo = dialog.findViewById(R.id.iv_auto_logo);
        final ImageView iv_bg_verify_logo = dialog.findViewById(R.id.iv_bg_verify_logo);
        final TextView updateText = dialog.findViewById(R.id.updateText);
        final LinearLayout ll_close = dialog.findViewById(R.id.ll_close);

        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Pre-selects the radio button, logos and text that match the current BGV flag, so the
        // sheet opens on the active category.
        if(Pref.getIn().isBGVVuser()){
            rb_bg_verify.setChecked(true);
            rb_automobile.setChecked(false);
            iv_auto_logo.setImageResource(R.drawable.bottom_ic_unsel_car);
            iv_bg_verify_logo.setImageResource(R.drawable.bottom_sel_bg_verify);
            updateText.setText(getResources().getString(R.string.bgv_selected));

        }else {
            rb_bg_verify.setChecked(false);
            rb_automobile.setChecked(true);
            iv_auto_logo.setImageResource(R.drawable.bottom_ic_sel_car);
            iv_bg_verify_logo.setImageResource(R.drawable.bottom_unsel_bg_verify);
            updateText.setText(getResources().getString(R.string.automobile_selected));

        }

        // Choosing the category already in use only restyles the logos and dismisses. Leaving BGV
        // deletes the local template through LocalDB, clears the BGV flag, both sync dates and the
        // sync flag, and then relaunches HomeActivity in a fresh task. Guest logins also go to
        // this HomeActivity.
        rb_automobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_bg_verify.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_sel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_unsel_bg_verify);
                if (Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(mChildActivity).deleteTemplate();
                    Pref.getIn().setBGVUser(false);
                    Pref.getIn().setSync_updatedate("");
                    Pref.getIn().setSync(false);
                    Pref.getIn().setIcon_sync_updatedate("");
                    Intent intent=new Intent(ManageSettingsAcivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            }
        });

        // Mirror of the automobile handler: moving into BGV wipes the same local state and sets
        // the BGV flag to true before relaunching.
        rb_bg_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_automobile.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_unsel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_sel_bg_verify);
                if (!Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(mChildActivity).deleteTemplate();
                    Pref.getIn().setBGVUser(true);
                    Pref.getIn().setSync_updatedate("");
                    Pref.getIn().setSync(false);
                    Pref.getIn().setIcon_sync_updatedate("");
                    Intent intent=new Intent(ManageSettingsAcivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Posts the home request through RetrofitClient behind a progress dialog. The action comes
     * from the homeapi string and is replaced by bgv_homeapi for BGV users. is_customer is "1"
     * only for a customer login. The tracking event fires before the request and is labelled with
     * the current category.
     */
    public void homeApi(){
        showProgressDialog(getString(R.string.loading));
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.homeapi));
        Utility.eventTrack(this, "ManageSettings Screen|"+ (Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "Home api call", "homeapi");
        if(Pref.getIn().isBGVVuser()){
            map.put("action", getResources().getString(R.string.bgv_homeapi));
        }

        map.put("device_current_time", Utility.getCurrentDate());
        if(Pref.getIn().getLoginType().equalsIgnoreCase("customer")){
            map.put("is_customer","1");
        }
        else {
            map.put("is_customer","0");
        }
        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing so the dialog closes on every success path, including
                // responses that throw and land in the catch.
                dismissDialog();
                try {
                    JSONObject js = new JSONObject(response);
                    // Status 1 carries version fields, 90 requests a forced logout, and any other
                    // value shows the server's details text in an alert.
                    int status=js.getInt("status");
                    if(status==1){
                        JSONObject fields = js.getJSONObject("fields");
                        // playstore_version is optional; when it is absent, the comparison below
                        // uses the previously stored value. new_version and iscritical are read
                        // unconditionally, so if either is missing or new_version is not numeric,
                        // the exception skips every later store and the comparison.
                        if(fields.has("playstore_version")){
                            Pref.getIn().setPlaystore_version(Integer.parseInt(fields.getString("playstore_version")));
                        }
                        Pref.getIn().setNewVersion(Integer.parseInt(fields.getString("new_version")));
                        Pref.getIn().setIsCritical(fields.getBoolean("iscritical"));
                        if(fields.has("appointment_schedule"))
                            Pref.getIn().setAppointment_schedule(fields.getString("appointment_schedule"));
                        // 88 is the installed version code compared against the store version
                        if(88 < Pref.getIn().getPlaystore_version()){
                            // Example: a stored store version of 90 passes 88 < 90 and opens
                            // updatePopup; a stored 88 shows the already-latest toast. The popup
                            // header and description are read from Pref, not from this response.
                            updatePopup(Pref.getIn().getIsCritical(),Pref.getIn().getPopup_header(),Pref.getIn().getPopup_description());
                                           }
                        else {
                            Toast.makeText(ManageSettingsAcivity.this, getResources().getString(R.string.already_latest_version), Toast.LENGTH_SHORT).show();

                        }
                    }else if(status==90){
                        // Opens the force-logout alert only while Utility holds no such dialog, so
                        // repeated status-90 replies do not stack alerts.
                        if(Utility.alert_dialog_forcelogout == null)
                            Utility.forceLogoutAlert(ManageSettingsAcivity.this,js.getString("popup_header"),js.getString("popup_description"));
                    }else{
                        new Validation().showErrorAlert("Alert",js.getString("details"),ManageSettingsAcivity.this,null,null);
                    }
                } catch (Exception ex) {
                    // Parse failures are reported to Crashlytics and printed; the user sees no
                    // message.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                    String error = ex.getMessage() + "";

                }
            }

            @Override
            public void onFailure(String error) {
                // A failed call only closes the progress dialog here.
                dismissDialog();
            }
        });


    }



    /**
     * Handles only RC_APP_UPDATE. Cancel shows a toast and RESULT_OK does nothing. Any other code
     * shows a failure toast and calls checkUpdate again with the inherited is_critical value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_APP_UPDATE) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Update canceled by user", Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_OK) {
                // update succeeded, nothing to do
            } else {
                Toast.makeText(getApplicationContext(), "Update Failed! ", Toast.LENGTH_LONG).show();
                checkUpdate(is_critical);
            }
        }
    }



    /**
     * Confirmation sheet shown before a sync. It opens expanded, cannot be dragged and hides
     * iv_auto_logo; the close row and cancel both only dismiss.
     */
    public void alertSyncDialog() {
        LocaleManager.setLocale(this); //set new locale to context
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(this,R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        LinearLayout llClose = alert_dialog.findViewById(R.id.ll_close);
        ImageView iv_auto_logo = alert_dialog.findViewById(R.id.iv_auto_logo);
        iv_auto_logo.setVisibility(View.GONE);
        llClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        TextView alertTitle = (TextView) alert_dialog.findViewById(R.id.alert_title);
        TextView alertDescription = (TextView) alert_dialog.findViewById(R.id.txt_alert_description);
        TextView txtOk = (TextView) alert_dialog.findViewById(R.id.txt_ok);
        TextView txtCancel = (TextView) alert_dialog.findViewById(R.id.txt_cancel);
        alertTitle.setText(getResources().getString(R.string.sync_title));
        alertDescription.setText(getResources().getString(R.string.sync_message));
        txtCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        txtOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                // Clears Utility.progressDialog_loader before a sync call starts. The tracked
                // event stamps the time as "dd-MM-yyyy hh:mm:ss", where hh is the 12-hour field.
                Utility.progressDialog_loader = null;
                Utility.eventTrack(ManageSettingsAcivity.this, "ManageSettings Screen|Automobile", "Sync process started", DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                // Three sync paths follow. BGV users clear the sync date and call get_cities.
                // Guest logins reset branchuser_pagination to 1 and empty the sync tables before
                // get_branch_users_guest. Everyone else clears the sync date and calls getMMV. A
                // cleared date hides the last-sync label the next time onCreate runs.
                if (Pref.getIn().isBGVVuser()) {
                    Pref.getIn().setSync_updatedate("");
                    get_cities();
                }
                else {
                    if(Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
                    {
                        branchuser_pagination= 1;
                        LocalDB.getInstance(ManageSettingsAcivity.this).deleteSyncDataTables();
                        get_branch_users_guest();
                    }else {
                        Pref.getIn().setSync_updatedate("");
                        getMMV();
                    }
                }
            }
        });
        alert_dialog.show();
    }

    /**
     * Skips super. Back always starts the home screen for the login type in a cleared task, using
     * the same slide animation as a language change, and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent ;
        if(Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
            intent=new Intent(ManageSettingsAcivity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
        else
            intent=new Intent(ManageSettingsAcivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * Unregisters the inherited installStateUpdatedListener only when an update manager exists.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }
}
