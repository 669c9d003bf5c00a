package com.meltevel.adroitauto.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for the home screens. It turns a branch-user response and the template responses into
 * database rows, then starts the next request in the chain: branch-user pages first, then template
 * pages (user type "1") or freelancer users, then cities.
 */
abstract public class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    TextView duty_on_off;
    SwitchCompat duty_switch;
    public ArrayList<BranchUsers> branchUsersArrayList = new ArrayList<>();
    public ArrayList<AggregateClients> aggregatorClientArrayList = new ArrayList();
    int template_pagination = 1;
    public int branchuser_pagination = 1;
    int template_total;
    ArrayList<TemplateData> totaltemplateDataList = new ArrayList<>();
    boolean mmvflag;
    boolean nextPage = false;

    protected abstract int getLayoutResourceId();

    @Override
    public void refreshToggle() {
        if (Pref.getIn().isDuty_enable()) {
            duty_on_off.setText(getResources().getString(R.string.on_duty));
            duty_switch.setChecked(true);
        } else {
            duty_on_off.setText(getResources().getString(R.string.off_duty));
            duty_switch.setChecked(false);
        }
    }

    /**
     * Parses one page of the branch-user response. It walks HO → RO → BO → BM → BE and saves one
     * row per leaf. A missing BM or BE level becomes an empty model, so a BO with no BM still
     * yields a row. An HO, RO or BO with an empty child array yields no row below it.
     */
    public class LoadUsers extends AsyncTask<Void, Void, Void> {
        String res = "";
        boolean flag;
        int status = 0;
        int count;
        String title = "";
        String des = "";
        /**
         * This shadows the activity's own nextPage, and onComplete reads this one.
         */
        boolean nextPage;

        public LoadUsers(String response) {
            res = response;
        }

        JSONObject object = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If the response fails to parse, status stays 0. The status == 1 block is then
            // skipped and onPostExecute takes the error branch with status 0.
            try {
                object = new JSONObject(res);
                status = object.getInt("status");
                if (object.has("next_page")) {
                    // Only "y" in any case means another page follows; a missing key means this is
                    // the last page.
                    nextPage = object.getString("next_page").equalsIgnoreCase("y") ? true : false;
                } else nextPage = false;
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }

            } catch (Exception e) {
                e.printStackTrace();
                mmvflag = false;
            }
            if (status == 1) {
                try {
                    JSONArray array_users = object.getJSONObject("list").getJSONArray("HO");
                    count = array_users.length();
                    // these keep the last read value when a later head office lacks the key
                    String refMandatory = "n";
                    int showImage = 0;
                    int time = 0;
                    for (int i = 0; i < array_users.length(); i++) {

                        String user_name = array_users.getJSONObject(i).getString("name");
                        String ho_id = array_users.getJSONObject(i).getString("id");
                        String client_cat_id = array_users.getJSONObject(i).getString("client_cat_id");
                        // Unlike refMandatory, this falls back to "n" for each head office.
                        String directCase = array_users.getJSONObject(i).has("direct_case") ? array_users.getJSONObject(i).getString("direct_case") : "n";
                        if (array_users.getJSONObject(i).has("ref_no_mandatory")) {
                            refMandatory = array_users.getJSONObject(i).getString("ref_no_mandatory");
                        }
                        if (array_users.getJSONObject(i).has("show_preview_image")) {
                            showImage = array_users.getJSONObject(i).getBoolean("show_preview_image") ? 1 : 0;
                        }
                        if (array_users.getJSONObject(i).has("preview_image_timer")) {
                            time = array_users.getJSONObject(i).getInt("preview_image_timer");
                        }
                        String ho_is_ac = array_users.getJSONObject(i).getString("is_aggregator_client");
                        String ho_payment_modes = array_users.getJSONObject(i).getString("payment_modes");
                        String location_list_applicable = array_users.getJSONObject(i).getString("location_list_applicable");
                        String location_list = array_users.getJSONObject(i).getString("location_list");
                        String express_flow_eligible = array_users.getJSONObject(i).getString("express_flow_eligible");
                        // Reset to "n" for every head office, so it does not carry over like
                        // refMandatory.
                        String vahan="n";
                        if (array_users.getJSONObject(i).has("vahan_apiaccess_app")) {
                            vahan = array_users.getJSONObject(i).getString("vahan_apiaccess_app");
                        }

                        // Aggregator clients are read only when the flag is "1". Each one gets the
                        // head office id as client_id so it can be matched back to its head
                        // office.
                        if (ho_is_ac.equalsIgnoreCase("1")) {
                            JSONArray ac = array_users.getJSONObject(i).getJSONArray("AC");
                            for (int j = 0; j < ac.length(); j++) {
                                AggregateClients aggregateClients = new Gson().fromJson(ac.getJSONObject(j).toString(), AggregateClients.class);
                                aggregateClients.setClient_id(ho_id);
                                aggregatorClientArrayList.add(aggregateClients);
                            }
                        }

                        // Business types are registered under the HO id here, and under each RO
                        // and BO id further down.
                        businessType(ho_id, array_users.getJSONObject(i).getJSONArray("bussiness_type"));


                        JSONArray ro_array_users = array_users.getJSONObject(i).getJSONArray("RO");
                        if (ro_array_users.length() > 0) {
                            for (int j = 0; j < ro_array_users.length(); j++) {
                                String ro_payment_modes;
                                BM ro = new Gson().fromJson(ro_array_users.getJSONObject(j).toString(), BM.class);

                                // Level "1" makes the RO inherit the head office's business types
                                // and payment modes; any other value uses the RO's own.
                                if (ro_array_users.getJSONObject(j).getString("agr_client_level").equalsIgnoreCase("1")) {
                                    businessType(ro.getId(), array_users.getJSONObject(i).getJSONArray("bussiness_type"));
                                    ro_payment_modes = array_users.getJSONObject(i).getString("payment_modes");
                                } else {
                                    ro_payment_modes = ro_array_users.getJSONObject(j).getString("payment_modes");
                                    businessType(ro.getId(), ro_array_users.getJSONObject(j).getJSONArray("bussiness_type"));
                                }


                                JSONArray bo_array_users = ro_array_users.getJSONObject(j).getJSONArray("BO");
                                if (bo_array_users.length() > 0) {
                                    for (int k = 0; k < bo_array_users.length(); k++) {
                                        String bo_payment_modes;
                                        BM bo = new Gson().fromJson(bo_array_users.getJSONObject(k).toString(), BM.class);
                                        String bo_agr_client = bo_array_users.getJSONObject(k).getString("agr_client_level");
                                        JSONArray bm_array_users = bo_array_users.getJSONObject(k).getJSONArray("BM");

                                        // For a BO, "1" inherits from the head office, "2" from
                                        // its parent RO, and anything else uses the BO's own
                                        // values.
                                        if (bo_agr_client.equalsIgnoreCase("1")) {
                                            businessType(bo.getId(), array_users.getJSONObject(i).getJSONArray("bussiness_type"));
                                            bo_payment_modes = array_users.getJSONObject(i).getString("payment_modes");
                                        } else if (bo_agr_client.equalsIgnoreCase("2")) {
                                            businessType(bo.getId(), ro_array_users.getJSONObject(j).getJSONArray("bussiness_type"));
                                            bo_payment_modes = ro_array_users.getJSONObject(j).getString("payment_modes");
                                        } else {
                                            businessType(bo.getId(), bo_array_users.getJSONObject(k).getJSONArray("bussiness_type"));
                                            bo_payment_modes = bo_array_users.getJSONObject(k).getString("payment_modes");
                                        }


                                        if (bm_array_users.length() > 0) {
                                            for (int l = 0; l < bm_array_users.length(); l++) {
                                                BM bmLevel = new Gson().fromJson(bm_array_users.getJSONObject(l).toString(), BM.class);
                                                JSONArray be_array_users = bm_array_users.getJSONObject(l).getJSONArray("BE");
                                                if (be_array_users.length() > 0) {
                                                    for (int m = 0; m < be_array_users.length(); m++) {
                                                        BE beLevel = new Gson().fromJson(be_array_users.getJSONObject(m).toString(), BE.class);

                                                        saveBranchUsers(showImage, time, ho_id, user_name, client_cat_id, ho_payment_modes, ro_payment_modes, bo_payment_modes, ho_is_ac, location_list_applicable, location_list, express_flow_eligible, directCase, ro, bo, bmLevel, beLevel,refMandatory,vahan);
                                                    }
                                                } else {
                                                    BE beLevel = new BE();
                                                    saveBranchUsers(showImage, time, ho_id, user_name, client_cat_id, ho_payment_modes, ro_payment_modes, bo_payment_modes, ho_is_ac, location_list_applicable, location_list, express_flow_eligible, directCase, ro, bo, bmLevel, beLevel,refMandatory,vahan);
                                                }

                                            }
                                        } else {
                                            BM bmLevel = new BM();
                                            BE beLevel = new BE();
                                            saveBranchUsers(showImage, time, ho_id, user_name, client_cat_id, ho_payment_modes, ro_payment_modes, bo_payment_modes, ho_is_ac, location_list_applicable, location_list, express_flow_eligible, directCase, ro, bo, bmLevel, beLevel,refMandatory,vahan);
                                        }


                                    }
                                }

                            }
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The flag makes onPostExecute only dismiss the dialog. Rows already added to
                    // the lists before the failure are not written by this task.
                    flag = true;
                    mmvflag = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!flag) {
                if (status == 1) {
                    if (branchUsersArrayList.size() > 0) {
                        // Database writes run on the io scheduler and the callbacks on the main
                        // thread. Only page 1 clears the existing tables, so later pages add to
                        // what page 1 wrote.
                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {
                                if (branchuser_pagination == 1) {
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                }
                                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersArrayList);
                                // An empty aggregator list leaves the stored aggregator clients as
                                // they are, even on page 1.
                                if (aggregatorClientArrayList.size() > 0) {
                                    if (branchuser_pagination == 1) {
                                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                                    }
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregatorClientArrayList);
                                }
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
                                // On the last page, move on to templates or freelancer users;
                                // otherwise fetch the next branch-user page.
                                if (!nextPage) {
                                    if (Pref.getIn().getUserType().equals("1")) {
                                        template_pagination = 1;
                                        get_templates();
                                    } else {
                                        get_freelancer_users();
                                    }
                                } else {
                                    // This increments the activity's branchuser_pagination, the
                                    // same field read when deciding whether to clear the tables.
                                    getActivity().branchuser_pagination++;

                                    get_branch_users();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("Aggregaor users nor inserted");
                                stringBuilder.append(e.getMessage());

                            }
                        });
                    } else {
                        // An empty first page stops the chain with a toast unless the ignore
                        // preference is "y". An empty later page just moves on to the next step.
                        if (branchuser_pagination == 1 && !Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                            Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.toast_nobranchuserexist), Toast.LENGTH_SHORT).show();
                            dismissDialogHomeBaseActivity();
                        } else {
                            if (Pref.getIn().getUserType().equals("1")) {
                                template_pagination = 1;
                                get_templates();
                            } else {
                                get_freelancer_users();
                            }
                        }
                    }


                } else if (status == 90) {
                    // Status 90 forces a logout using the popup header and description read in
                    // doInBackground.
                    dismissDialogHomeBaseActivity();
                    Utility.forceLogoutAlert(HomeBaseActivity.this, title, des);
                } else {
                    // With the ignore preference set to "y", any other status is skipped over and
                    // the chain continues.
                    if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                        if (Pref.getIn().getUserType().equals("1")) {
                            template_pagination = 1;
                            get_templates();
                        } else {
                            get_freelancer_users();
                        }
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, object);
                        dismissDialogHomeBaseActivity();
                    }
                }
            } else {
                dismissDialogHomeBaseActivity();
            }
        }

        final HomeBaseActivity getActivity() {
            return HomeBaseActivity.this;
        }
    }

    /**
     * Parses one page of templates. Numeric ids are read with getInt and stored as strings, so a
     * non-numeric id fails the whole page.
     */
    public class Loadtemplate extends AsyncTask<Void, Void, Void> {
        String res = "";
        boolean flag;
        int status = 0;
        String title = "";
        String des = "";
        JSONObject object = null;

        public Loadtemplate(String response) {
            res = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        int count;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                object = new JSONObject(res);
                status = object.getInt("status");
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }

            } catch (Exception e) {
                e.printStackTrace();
                mmvflag = false;

            }
            if (status == 1) {
                try {
                    JSONArray array_template = object.getJSONArray("templates");

                    // Overwritten by each page that carries the key; pages without it keep the
                    // earlier value.
                    if (object.has("total_templates")) {
                        template_total = object.getInt("total_templates");
                    }
                    ArrayList<TemplateData> templateDataList = new ArrayList<>();
                    count = array_template.length();
                    for (int i = 0; i < array_template.length(); i++) {
                        TemplateData templateData = new TemplateData();
                        String template_id = array_template.getJSONObject(i).getInt("template_id") + "";
                        String qc_template_id = array_template.getJSONObject(i).getInt("qc_template_id") + "";
                        String client_id = array_template.getJSONObject(i).getInt("client_id") + "";
                        String product_category_id = array_template.getJSONObject(i).getInt("product_category_id") + "";
                        String product_type_id = array_template.getJSONObject(i).getInt("product_type_id") + "";
                        String product_sub_type_id = array_template.getJSONObject(i).getInt("product_sub_type_id") + "";
                        String service_type_id = array_template.getJSONObject(i).getInt("service_type_id") + "";
                        String business_type_id = array_template.getJSONObject(i).getInt("business_type_id") + "";
                        String template_json = array_template.getJSONObject(i).getString("template_json");
                        templateData.setTemplate_id(template_id);
                        templateData.setClient_id(client_id);
                        templateData.setProduct_category_id(product_category_id);
                        templateData.setProduct_type_id(product_type_id);
                        templateData.setProduct_sub_type_id(product_sub_type_id);
                        templateData.setQc_template_id(qc_template_id);
                        templateData.setService_type_id(service_type_id);
                        templateData.setBusiness_type_id(business_type_id);
                        templateData.setTemplate_json(template_json);
                        templateDataList.add(templateData);
                    }
                    // Collects templates across all pages of this run, while the database insert
                    // receives only this page.
                    totaltemplateDataList.addAll(templateDataList);
                    if (templateDataList.size() > 0) {
                        // The page number is passed along with the rows of this page.
                        LocalDB.getInstance(getApplicationContext()).insertAllTemplate(templateDataList, template_pagination);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = true;
                    mmvflag = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!flag) {
                if (status == 1) {
                    // A page shorter than the configured template count is treated as the last
                    // one. With a count of 50, pages of 50 and 50 request page 3; if page 3
                    // returns 20, cities load next. If the total is an exact multiple, one extra
                    // request returns 0 and ends the paging.
                    if (count < Pref.getIn().getTemplate_count()) {
                        get_cities();
                    } else {
                        template_pagination++;
                        get_templates();
                    }
                } else if (status == 90) {
                    dismissDialogHomeBaseActivity();
                    Utility.forceLogoutAlert(HomeBaseActivity.this, title, des);
                } else {
                    // Template errors are skipped using the same ignore preference as branch
                    // users.
                    if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                        get_cities();
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, object);
                        dismissDialogHomeBaseActivity();
                    }
                }
            } else {
                dismissDialogHomeBaseActivity();
            }

        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public abstract class OnSingleClickListener implements View.OnClickListener {

        /**
         * Clicks within 800 ms of the previous click are dropped.
         */
        private static final long MIN_CLICK_INTERVAL = 800;

        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            // uptimeMillis does not change when the wall clock is set, so changing the clock
            // cannot open or close the window.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is recorded before the check, so a dropped tap also restarts the window.
            // With taps at 1000, 1500 and 2400 ms, the second is dropped (500 ms) and the third
            // runs (900 ms after 1500).
            mLastClickTime = currentClickTime;

            // ignore repeated clicks in a short time
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }

    }
}
