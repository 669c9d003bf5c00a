package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.MMV;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.ProgressDialog_Loader;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared base for the home screens. It holds the language switch, the permission gate in front of
 * the main screens, the sync of MMV and branch-user data, and one reusable progress loader.
 */
public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public ProgressDialog_Loader progress_loader;
    public boolean syncDone;
    public ArrayList<BranchUsers> branchUsersArrayList = new ArrayList();
    public ArrayList<AggregateClients> aggregatorClientArrayList = new ArrayList();
    boolean mmvflag;
    ArrayList<MMV> mmvArrayList = new ArrayList();
    public ArrayList<ProductType> productTypeArrayList = new ArrayList();
    public ArrayList<ProductSubTypes> productSubTypeArrayList = new ArrayList();
    public int branchuser_pagination = 1;
    ArrayList<TemplateData> totaltemplateDataList = new ArrayList();
    boolean updatePopShow;

    public void languagePopup() {
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Language Change popup dialog", "");

        int width = getResources().getDisplayMetrics().widthPixels;
        final Dialog dialog = new Dialog(HomeBaseActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_language);
        // Multiplying before dividing keeps the integer maths close. For example, a width of 1080
        // px gives 6480 / 7 = 925 px.
        dialog.getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView hindi_tv = (TextView) dialog.findViewById(R.id.hindi_tv);
        TextView english_tv = (TextView) dialog.findViewById(R.id.english_tv);

        // The current language is drawn in red and the other in blue. The comparison ignores case.
        if (Pref.getIn().getLang().equalsIgnoreCase("hi")) {
            hindi_tv.setTextColor(getResources().getColor(R.color.txt_red));
            english_tv.setTextColor(getResources().getColor(R.color.txt_blue));
        } else {
            hindi_tv.setTextColor(getResources().getColor(R.color.txt_blue));
            english_tv.setTextColor(getResources().getColor(R.color.txt_red));
        }

        hindi_tv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                if (Pref.getIn().getLang().equalsIgnoreCase("hi")) {
                    Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.already_hindi_selected), Toast.LENGTH_SHORT).show();
                } else {
                    LocaleManager.setNewLocale(HomeBaseActivity.this, "hi");
                    Intent intent;
                    // Guest logins go back to the guest home screen, everyone else to the regular
                    // one. This matches the guest branch in permissionCheck.
                    if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                        intent = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                    } else {
                        intent = new Intent(HomeBaseActivity.this, HomeActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // This starts a fresh task with the old one cleared, so the home activity is
                    // rebuilt and picks up the locale just set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();

                }
            }
        });

        english_tv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                if (Pref.getIn().getLang().equalsIgnoreCase("en")) {

                    Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.already_english_selected), Toast.LENGTH_SHORT).show();
                } else {
                    LocaleManager.setNewLocale(HomeBaseActivity.this, "en");
                    Intent intent;
                    if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                        intent = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                    } else {
                        intent = new Intent(HomeBaseActivity.this, HomeActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();
                }
            }
        });

        // The listeners are attached either way, but the dialog is never shown while the activity
        // is finishing or an update popup is up.
        if (!isFinishing() && !updatePopShow) {
            dialog.show();
        }
    }


    /**
     * Drops any click that comes within 800 ms of the previous click, including clicks that were
     * themselves dropped. For example, clicks at 10000, 10500, 11200 and 12100 ms fire at 10000
     * and 12100 only, since the gaps are 500, 700 and 900. Each listener instance keeps its own
     * timer.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is stored before the check, so steady tapping faster than the interval
            // keeps every click after the first suppressed.
            mLastClickTime = currentClickTime;

            // The first click always fires, because the last time starts at 0 and uptime is
            // normally far past 800 ms.
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }


    /**
     * On API 33 and above, the notification permission must be granted before the other checks
     * run. Below 33 that result is computed but not used.
     */
    public void callMain(int from) {
        boolean notification_per = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= 33) {
            if (notification_per) {
                permissionCheck(from);
            } else {
                alertMessageDialog(29);
            }
        } else {
            permissionCheck(from);
        }
    }


    /**
     * Permissions are checked in a fixed order and only the first missing one raises an alert.
     * Guests need location then camera. Others also need audio, then contacts, but contacts is
     * waived for customers. loadScreens runs only when from is 1, so other values only verify the
     * permissions.
     */
    void permissionCheck(int from) {

        boolean loc_perm = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean camera_per = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean audio_per = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean cotacts_per = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            if (loc_perm) {
                if (camera_per) {
                    if (from == 1) {
                        loadScreens();
                    }
                } else {
                    alertMessageDialog(2);
                }
            } else {
                alertMessageDialog(6);
            }
        } else {
            if (loc_perm) {
                if (camera_per) {
                    if (audio_per) {
                        if (cotacts_per) {
                            if (from == 1) {
                                loadScreens();
                            }
                        } else {
                            if (!Pref.getIn().isCustomer()) {
                                alertMessageDialog(5);
                            } else {
                                if (from == 1) {
                                    loadScreens();
                                }
                            }
                        }
                    } else {
                        alertMessageDialog(3);
                    }
                } else {
                    alertMessageDialog(2);
                }
            } else {
                alertMessageDialog(6);
            }

        }
    }

    void showProgressDialogHomeActivity(final String msg) {
        try {
            if (!isFinishing()) {
                showProgress_Loader(msg, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void dismissDialogHomeBaseActivity() {
        try {
            if (!isFinishing())
                dismiss_Loader();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only one loader exists at a time. Later calls just replace its text, so each sync step
     * relabels the same dialog until dismiss_Loader clears it.
     */
    public void showProgress_Loader(String message, String t) {
        if (progress_loader == null) {
            progress_loader = new ProgressDialog_Loader(this, R.style.ProgressDialog);
            progress_loader.setwidth();
            progress_loader.setdata(message, t);
            progress_loader.setCancelable(false);
            progress_loader.show();
        } else
            progress_loader.setdata(message, t);
    }

    public void dismiss_Loader() {
        // The loader is nulled only when it was actually dismissed. If the activity is finishing,
        // the old instance is kept.
        if (!isFinishing() && progress_loader != null && progress_loader.isShowing()) {
            progress_loader.dismiss();
            progress_loader = null;
        }
    }


    /**
     * Starts the sync chain, MMV first and branch users after. Local sync tables other than icons
     * are wiped before the request, so after any failure they stay empty until the next sync.
     * syncDone is set here, whatever the outcome.
     */
    public void getMMV() {
        LocalDB.getInstance(HomeBaseActivity.this).deleteSyncDataTablesExceptIcons();
        totaltemplateDataList = new ArrayList<>();
        // mmvflag stays true while the chain is running and is cleared on each error path shown
        // here.
        mmvflag = true;
        syncDone = true;
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_mmmv));

        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        map.put("action", getResources().getString(R.string.mmv));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process mmv api call", "loadmodels");
        mmvArrayList.clear();
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {

                try {
                    JSONObject obj = new JSONObject(res);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        try {

                            JSONArray categoriesArray = obj.getJSONArray("categories");
                            // The category, type, make, model and variant tree is flattened into
                            // one MMV row per variant, repeating the parent ids and names on each
                            // row. For example, a model with 4 variants yields 4 rows. Makes or
                            // models without variants yield no rows.
                            for (int i = 0; i < categoriesArray.length(); i++) {
                                String cat_id = categoriesArray.getJSONObject(i).getString("id");
                                JSONArray typesArray = categoriesArray.getJSONObject(i).getJSONArray("types");

                                if (typesArray.length() > 0) {
                                    for (int j = 0; j < typesArray.length(); j++) {
                                        String type_id = typesArray.getJSONObject(j).getString("id");
                                        JSONArray makesArray = typesArray.getJSONObject(j).getJSONArray("makes");

                                        if (makesArray.length() > 0) {
                                            for (int k = 0; k < makesArray.length(); k++) {
                                                String make_name = makesArray.getJSONObject(k).getString("name");
                                                String make_id = makesArray.getJSONObject(k).getString("id");

                                                JSONArray modelsArray = makesArray.getJSONObject(k).getJSONArray("models");

                                                if (modelsArray.length() > 0) {
                                                    for (int l = 0; l < modelsArray.length(); l++) {
                                                        String model_name = modelsArray.getJSONObject(l).getString("name");
                                                        String model_id = modelsArray.getJSONObject(l).getString("id");

                                                        JSONArray varientarray = modelsArray.getJSONObject(l).getJSONArray("variants");

                                                        if (varientarray.length() > 0) {
                                                            for (int m = 0; m < varientarray.length(); m++) {
                                                                MMV mmv = new MMV();
                                                                mmv.setCat_id(cat_id);
                                                                mmv.setType_id(type_id);
                                                                mmv.setMake_id(make_id);
                                                                mmv.setMake_name(make_name);
                                                                mmv.setModel_id(model_id);
                                                                mmv.setModel_name(model_name);
                                                                mmv.setVariant_name(varientarray.getJSONObject(m).getString("name"));
                                                                mmv.setVariant_id(varientarray.getJSONObject(m).getString("id"));
                                                                mmvArrayList.add(mmv);
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The branch-user step runs only when at least one variant row was
                            // parsed. Paging restarts at 1 for each sync.
                            if (mmvArrayList.size() > 0) {
                                LocalDB.getInstance(HomeBaseActivity.this).insertAllMMV(mmvArrayList);
                                branchuser_pagination = 1;
                                get_branch_users();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            mmvflag = false;
                        }
                    } else if (status == 90) {
                        mmvflag = false;
                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, obj.getString("popup_header"), obj.getString("popup_description"));
                    } else {
                        mmvflag = false;
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, obj);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception t) {
                    t.printStackTrace();
                    mmvflag = false;
                    // The error alert is skipped while the activity is finishing, but mmvflag is
                    // still cleared.
                    if (!isFinishing()) {
                        new Validation().showErrorAlert("Alert", t.getMessage(), HomeBaseActivity.this, null, null);
                        dismissDialogHomeBaseActivity();
                    }
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                if (!isFinishing()) {
                    mmvflag = false;
                    new Validation().showErrorAlert("Alert", errorMsg, HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();

                }
            }
        });
    }

    public void get_branch_users() {

        showProgressDialogHomeActivity(getResources().getString(R.string.sync_branchusers));

        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        // Sends the current page number. It starts at 1 from getMMV.
        map.put("page", "" + branchuser_pagination);
        map.put("action", getResources().getString(R.string.branchusersnew));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process branch user api call", "branch_users");
        // These lists are emptied before every page request, so each response is parsed into empty
        // lists.
        branchUsersArrayList.clear();
        aggregatorClientArrayList.clear();
        productTypeArrayList.clear();
        productSubTypeArrayList.clear();

        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                LoadUsers loadUsers = new LoadUsers(res);
                loadUsers.execute();
            }

            @Override
            public void onFailure(String errorMsg) {
                new Validation().showErrorAlert(getString(R.string.alert), errorMsg, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
                mmvflag = false;
            }
        });

    }


    /**
     * A from of 0 marks the first batch: existing aggregator clients are deleted before inserting.
     * Any other value appends. The work runs on the IO scheduler and its completion is delivered
     * on the main thread.
     */
    public void insertAllAggregatorClient(final List<AggregateClients> aggregateClientsList, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (from == 0)
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();

                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregateClientsList);

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // insertion failures are ignored
                    }

                });


    }

    /**
     * Builds one BranchUsers row and appends it to branchUsersArrayList. That list is cleared at
     * the start of each get_branch_users call. Most string arguments and every BM/BE field are
     * trimmed, so a null in any of them throws a NullPointerException. direct_flow,
     * ref_no_mandatory, location_list, express_flow_eligible and vahan_flow_eligible are stored
     * untrimmed and may be null.
     */
    public void saveBranchUsers(int show_preview_image, int preview_image_timer, String client_id, String client_name, String client_cat_id, String clinet_payment_mode, String ro_payment_mode,
                                String bo_payment_mode, String is_aggregate_client, String location_list_applicable, String location_list, String express_flow_eligible, String direct_flow, BM ro_objnew, BM bo_objnew,
                                BM bmobj, BE beobj, String ref_no_mandatory, String vahan_flow_eligible) {
        BranchUsers branchUsers = new BranchUsers();
        branchUsers.setClient_name(client_name.trim());
        branchUsers.setClient_id(client_id.trim());
        branchUsers.setClient_cat_id(client_cat_id.trim());
        branchUsers.setDirect_case(direct_flow);
        branchUsers.setRef_no_mandatory(ref_no_mandatory);
        branchUsers.setClient_payment_modes(clinet_payment_mode.trim());
        branchUsers.setLocation_list(location_list);
        branchUsers.setLocation_list_applicable(location_list_applicable.trim());
        branchUsers.setExpress_flow_eligible(express_flow_eligible);
        branchUsers.setVahan_flow_eligible(vahan_flow_eligible);
        branchUsers.setRo_name(ro_objnew.getName().trim());
        branchUsers.setRo_id(ro_objnew.getId().trim());
        branchUsers.setRo_payment_modes(ro_payment_mode.trim());
        branchUsers.setBo_name(bo_objnew.getName().trim());
        branchUsers.setBo_id(bo_objnew.getId().trim());
        branchUsers.setBo_payment_modes(bo_payment_mode.trim());
        branchUsers.setBm_id(bmobj.getId().trim());
        branchUsers.setBm_name(bmobj.getName().trim());
        branchUsers.setBm_mobile(bmobj.getMobile().trim());
        branchUsers.setBm_active(bmobj.getBm_active().trim());
        branchUsers.setBe_id(beobj.getId().trim());
        branchUsers.setBe_name(beobj.getName().trim());
        branchUsers.setBe_mobile(beobj.getMobile().trim());
        branchUsers.setBe_active(beobj.getBe_active().trim());
        branchUsers.setIs_aggregator_client(is_aggregate_client.trim());
        branchUsers.setPreview_image_timer(preview_image_timer);
        branchUsers.setShow_preview_image(show_preview_image);
        branchUsersArrayList.add(branchUsers);
    }


}
