package com.meltevel.adroitauto.activities;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base for the home screens. It runs the guest sync chain (branch users, page by page,
 * then cities) and shows the logout and delete-account confirmations. A subclass must assign
 * duty_switch before either confirmation can be accepted while on duty.
 */
public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener{
    public ArrayList<BranchUsers> branchUsersArrayList = new ArrayList<>();
    boolean toggleFlag;
    public ArrayList<AggregateClients> aggregatorClientArrayList = new ArrayList<>();
    /**
     * Page 1 is the page that wipes stored branch users and aggregator clients, so reset this to 1
     * before starting a fresh sync. A later page only appends.
     */
    public int branchuser_pagination = 1;
    boolean nextPage = false,logoutFlag;
    /**
     * Fetches one page of branch users and writes it. It then calls itself for the next page, or
     * moves on to get_cities_guest after the last page. The progress dialog stays up across the
     * whole chain and is dismissed on any error or at the end of the city step.
     */
    public void get_branch_users_guest() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_branchusers));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("mobile", Pref.getIn().getPhone_number());
        hashMap.put("page", branchuser_pagination + "");
        hashMap.put("action", getResources().getString(R.string.guestbranchusersnew));
        Utility.eventTrack(this, "Agent Home Screen", "Sync process guest_branch_users api call", "guest_branch_users");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // Both lists hold only the current page. Earlier pages are already in the
                // database, so clearing them here does not lose rows.
                branchUsersArrayList.clear();
                aggregatorClientArrayList.clear();
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = jobj.getInt("status");
                    // Only "y", in any case, means another page follows. A missing key or any
                    // other value ends the paging.
                    if (jobj.has("next_page")) {
                        String nextpage = jobj.getString("next_page");
                        nextPage = nextpage.equalsIgnoreCase("y");
                    } else {
                        nextPage = false;
                    }
                    if (status == 1) {
                        try {
                            JSONObject json_list = jobj.getJSONObject("list");
                            JSONArray HO_array = json_list.getJSONArray("HO");
                            // These keep their last value for head offices that omit the keys
                            int show_pre = 0, preview_image = 0;
                            String ref_no = "n";
                            for (int i = 0; i < HO_array.length(); i++) {
                                String client_name = HO_array.getJSONObject(i).getString("name");
                                String client_id = HO_array.getJSONObject(i).getString("id");
                                String client_cat_id = HO_array.getJSONObject(i).getString("client_cat_id");
                                if (HO_array.getJSONObject(i).has("ref_no_mandatory")) {
                                    ref_no = HO_array.getJSONObject(i).getString("ref_no_mandatory");
                                }
                                if (HO_array.getJSONObject(i).has("show_preview_image")) {
                                    boolean is_preview_image = HO_array.getJSONObject(i).getBoolean("show_preview_image");
                                    if (is_preview_image) {
                                        show_pre = 1;
                                    } else {
                                        show_pre = 0;
                                    }
                                }
                                if (HO_array.getJSONObject(i).has("preview_image_timer")) {
                                    preview_image = HO_array.getJSONObject(i).getInt("preview_image_timer");
                                }
                                String is_aggregator = HO_array.getJSONObject(i).getString("is_aggregator_client");
                                String payment_mode_HO = HO_array.getJSONObject(i).getString("payment_modes");
                                // RO and BO modes start from the head office's modes. Each RO and
                                // BO entry below then sets its own value before any row is saved.
                                String payment_mode_RO = payment_mode_HO;
                                String payment_mode_BO = payment_mode_HO;
                                // The "AC" array is read only for aggregator heads ("1"). Each
                                // entry is tagged with the head office id whatever its JSON
                                // carries.
                                if (is_aggregator.equalsIgnoreCase("1")) {
                                    JSONArray AC_ar = HO_array.getJSONObject(i).getJSONArray("AC");
                                    for (int j = 0; j < AC_ar.length(); j++) {
                                        AggregateClients aggregatorDetails = new Gson().fromJson(AC_ar.getJSONObject(j).toString(), AggregateClients.class);
                                        aggregatorDetails.setClient_id(client_id);
                                        aggregatorClientArrayList.add(aggregatorDetails);
                                    }
                                }
                                businessType(client_id, HO_array.getJSONObject(i).getJSONArray("bussiness_type"));
                                JSONArray ro_array = HO_array.getJSONObject(i).getJSONArray("RO");
                                // A head office with no RO entries saves no branch-user rows, only
                                // its business types. Likewise an RO with an empty BO array saves
                                // nothing under it.
                                if (ro_array.length() > 0) {
                                    for (int j = 0; j < ro_array.length(); j++) {
                                        BM ro_office = new Gson().fromJson(ro_array.getJSONObject(j).toString(), BM.class);
                                        // agr_client_level picks the level whose business types and payment modes apply
                                        if (ro_array.getJSONObject(j).getString("agr_client_level").equalsIgnoreCase("1")) {
                                            businessType(ro_office.getId(), HO_array.getJSONObject(i).getJSONArray("bussiness_type"));
                                            payment_mode_RO = HO_array.getJSONObject(i).getString("payment_modes");
                                        } else {
                                            payment_mode_RO = ro_array.getJSONObject(j).getString("payment_modes");
                                            businessType(ro_office.getId(), ro_array.getJSONObject(j).getJSONArray("bussiness_type"));
                                        }
                                        JSONArray bo_array = ro_array.getJSONObject(j).getJSONArray("BO");
                                        if (bo_array.length() > 0) {
                                            for (int k = 0; k < bo_array.length(); k++) {
                                                BM bo_office = new Gson().fromJson(bo_array.getJSONObject(k).toString(), BM.class);
                                                String agr_client_level = bo_array.getJSONObject(k).getString("agr_client_level");
                                                JSONArray bm_array = bo_array.getJSONObject(k).getJSONArray("BM");
                                                // Level "1" takes the head office's business types
                                                // and payment modes and "2" takes the RO's. Any
                                                // other value uses the BO's own.
                                                if (agr_client_level.equalsIgnoreCase("1")) {
                                                    businessType(bo_office.getId(), HO_array.getJSONObject(i).getJSONArray("bussiness_type"));
                                                    payment_mode_BO = HO_array.getJSONObject(i).getString("payment_modes");
                                                } else if (agr_client_level.equalsIgnoreCase("2")) {
                                                    businessType(bo_office.getId(), ro_array.getJSONObject(j).getJSONArray("bussiness_type"));
                                                    payment_mode_BO = ro_array.getJSONObject(j).getString("payment_modes");
                                                } else {
                                                    businessType(bo_office.getId(), bo_array.getJSONObject(k).getJSONArray("bussiness_type"));
                                                    payment_mode_BO = bo_array.getJSONObject(k).getString("payment_modes");
                                                }
                                                // A BO with no BM entries still yields one row, with
                                                // an empty BM and BE. A BM with no BE entries yields
                                                // one row with an empty BE.
                                                if (bm_array.length() > 0) {
                                                    for (int l = 0; l < bm_array.length(); l++) {
                                                        BM bm_office = new Gson().fromJson(bm_array.getJSONObject(l).toString(), BM.class);
                                                        JSONArray be_array = bm_array.getJSONObject(l).getJSONArray("BE");
                                                        if (be_array.length() > 0) {
                                                            for (int m = 0; m < be_array.length(); m++) {
                                                                BE be_office = new Gson().fromJson(be_array.getJSONObject(m).toString(), BE.class);
                                                                saveBranchUsers(show_pre, preview_image, client_id, client_name, client_cat_id, payment_mode_HO, payment_mode_RO, payment_mode_BO, is_aggregator, "", "", "", "", ro_office, bo_office, bm_office, be_office, ref_no,"");
                                                            }
                                                        } else {
                                                            BE be_office = new BE();
                                                            saveBranchUsers(show_pre, preview_image, client_id, client_name, client_cat_id, payment_mode_HO, payment_mode_RO, payment_mode_BO, is_aggregator, "", "", "", "", ro_office, bo_office, bm_office, be_office, ref_no,"");
                                                        }
                                                    }
                                                } else {
                                                    BM bm_office = new BM();
                                                    BE be_office = new BE();
                                                    saveBranchUsers(show_pre, preview_image, client_id, client_name, client_cat_id, payment_mode_HO, payment_mode_RO, payment_mode_BO, is_aggregator, "", "", "", "", ro_office, bo_office, bm_office, be_office, ref_no,"");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (branchUsersArrayList.size() > 0) {
                                // The database work runs on the io thread and the callbacks on the
                                // main thread. If any step throws, onError only dismisses the
                                // dialog and the page number is not advanced.
                                Completable.fromAction(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        // The tables are cleared only before the first page's
                                        // insert, so pages 2, 3 and on accumulate. Moving this
                                        // outside the check would keep just the last page.
                                        if (branchuser_pagination == 1){
                                            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                        }
                                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersArrayList);
                                        if (aggregatorClientArrayList.size() > 0) {
                                            // Aggregator clients are wiped only when page 1 itself
                                            // carries some. A first page without any leaves the
                                            // old aggregator rows in place.
                                            if (branchuser_pagination == 1) {
                                                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                                            }
                                            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregatorClientArrayList);
                                        }
                                        // These three run after every page, not once at the end.
                                        saveBusinessType();
                                        saveProductType();
                                        saveProductSubType();
                                    }
                                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {
                                        // The page number is advanced only after the page is
                                        // stored. A failed write therefore leaves it pointing at
                                        // the failed page.
                                        if (!nextPage) {
                                            get_cities_guest();
                                        } else {
                                            branchuser_pagination++;
                                            get_branch_users_guest();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dismissDialogHomeBaseActivity();
                                    }
                                });
                            } else {
                                // An empty page after the first one just ends the paging. An empty
                                // first page means the user has no branch users at all, and the
                                // chain stops here.
                                if (branchuser_pagination != 1) {
                                    get_cities_guest();
                                } else {
                                    Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.toast_nobranchuserexist), Toast.LENGTH_SHORT).show();
                                    dismissDialogHomeBaseActivity();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogHomeBaseActivity();
                        }

                    } else if (status == 90) {
                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jobj.getString("popup_header"), jobj.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jobj);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception e) {
                    // This outer catch covers an unparsable response or a missing "status". The
                    // inner one covers errors while walking the office tree.
                    new Validation().showErrorAlert(getString(R.string.screen1_branch_user), e.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }
            }

            @Override
            public void onFailure(String response) {
                new Validation().showErrorAlert(getString(R.string.screen1_branch_user), response, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });
    }
    /**
     * Last step of the guest sync. It flattens the state-to-cities list into one Cities row per
     * city and marks the sync done.
     */
    public void get_cities_guest() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_cities));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.guestloadallcities));
        Utility.eventTrack(this, "Agent Home Screen", "Sync process guestloadallcities api call", "guestloadallcities");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = jobj.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray jarray = jobj.getJSONArray("list");
                            ArrayList<Cities> cities = new ArrayList<>();
                            for (int i = 0; i < jarray.length(); i++) {
                                String state_id = jarray.getJSONObject(i).getString("id");
                                String state_name = jarray.getJSONObject(i).getString("name");
                                JSONArray city_array = jarray.getJSONObject(i).getJSONArray("cities");
                                for (int j = 0; j < city_array.length(); j++) {
                                    Cities city = new Cities();
                                    String city_id = city_array.getJSONObject(j).getString("id");
                                    String city_name = city_array.getJSONObject(j).getString("name");
                                    city.setState_id(state_id);
                                    city.setState_name(state_name);
                                    city.setCity_id(city_id);
                                    city.setCity_name(city_name);
                                    cities.add(city);
                                }
                            }
                            // The sync date and flag are written only when at least one city
                            // arrives. An empty list stores nothing and leaves the progress dialog
                            // open.
                            if (cities.size() > 0) {
                                Utility.eventTrack(HomeBaseActivity.this, "Agent Home Screen", "Sync process ended", DateFormat.format("dd-MM-yyyy hh:mm:ss", new java.util.Date()).toString());
                                LocalDB.getInstance(getApplicationContext()).insertAllCities(cities);
                                Pref.getIn().setVersion(88);
                                Pref.getIn().setSync_updatedate_guest(DateFormat.format("dd-MM-yyyy hh:mm:ss", new java.util.Date()).toString());
                                Pref.getIn().setSync(true);
                                dismissDialogHomeBaseActivity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jobj.getString("popup_header"), jobj.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jobj);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Validation().showErrorAlert(getString(R.string.login_cities_data), e.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }
            }

            @Override
            public void onFailure(String response) {
                new Validation().showErrorAlert(getString(R.string.login_cities_data), response, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });
    }
    // Drops clicks that follow the previous one within MIN_CLICK_INTERVAL milliseconds
    public abstract class OnSingleClickListener implements View.OnClickListener{

        private static final long MIN_CLICK_INTERVAL = 800L;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            // uptimeMillis is unaffected by changes to the wall clock, so adjusting the time
            // cannot unblock or block clicks.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is stored even for a dropped click, so steady tapping keeps extending the
            // block. Clicks at 10000, 10500, 11200 and 12100 ms: the first runs, the next two are
            // dropped (500 and 700 ms gaps), and the last runs (900 ms).
            mLastClickTime = currentClickTime;
            // A gap of exactly 800 ms still counts as too soon.
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }

    }
    SwitchCompat duty_switch;
    /**
     * Asks to confirm a logout. When on duty, confirming goes through the duty switch instead of
     * logging out directly.
     */
    public void logout() {
        LocaleManager.setLocale(this);
        // Cleared each time the dialog opens, so an earlier cancelled attempt does not leave it
        // set.
        logoutFlag=false;
        String title = getResources().getString(R.string.logout_title);
        String message = getResources().getString(R.string.logout_message);
        // pos_btn carries the cancel text and nev_btn the confirm text. setdata receives them in
        // that order.
        String pos_btn = getResources().getString(R.string.cancel);
        String nev_btn = getResources().getString(R.string.ok);
        if (Pref.getIn().isDuty_enable())
            message = getResources().getString(R.string.logout_message_onduty);
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, title, message, pos_btn, nev_btn);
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
                // The flags are set before performClick because performClick runs the switch's
                // click listener at once, on this thread. duty_switch must be non-null here.
                if (Pref.getIn().isDuty_enable()) {
                    logoutFlag =true;
                    toggleFlag = false;
                    duty_switch.performClick();
                } else
                    logoutUser();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // The back key is consumed and only dismisses the dialog. onKey fires for both key
                // down and key up, and a second dismiss on a closed dialog has no effect.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Showing a dialog on an activity that is finishing fails because its window is going
        // away.
        if(!this.isFinishing()){
            alert_dialog.show();
        }
    }

    /**
     * Same flow as logout(), but confirming ends in deleteUserAccount. When on duty it too goes
     * through the duty switch, with the same flags as a logout.
     */
    public void deleteAccount() {
        LocaleManager.setLocale(this);
        logoutFlag=false;
        String title = getResources().getString(R.string.delete_account_title);
        String message = getResources().getString(R.string.delete_account_message);
        String pos_btn = getResources().getString(R.string.cancel);
        String nev_btn = getResources().getString(R.string.offline_delete);

        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, title, message, pos_btn, nev_btn);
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
                if (Pref.getIn().isDuty_enable()) {
                    logoutFlag =true;
                    toggleFlag = false;
                    duty_switch.performClick();
                }else
                    deleteUserAccount();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if(!this.isFinishing()){
            alert_dialog.show();
        }
    }


}
