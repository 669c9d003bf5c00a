package com.meltevel.adroitauto.activities;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.model.ContactsPojo;
import com.meltevel.adroitauto.utils.Utility;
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

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    MaterialSpinner businessType;


    /**
     * Parses one page of the branch user hierarchy (HO → RO → BO → BM → BE) off the main thread,
     * then stores it and requests the next page or the freelancer users.
     */
    public class LoadUsers extends AsyncTask<Void, Void, Void> {

        int status = 0, count;
        boolean nextPage;
        String res, title = "", des = "";
        JSONObject object = null;
        boolean flag = false;

        String mobile_num;

        public LoadUsers(String res, String mobile_num) {
            this.res = res;
            this.mobile_num = mobile_num;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If parsing fails before status is read, status stays 0 and onPostExecute sends it
            // down the generic API error path.
            try {
                object = new JSONObject(res);

                status = object.getInt("status");
                if (object.has("next_page")) {
                    // Only "y", in any case, means more pages follow. A missing key means this is
                    // the last page.
                    nextPage = object.getString("next_page").equalsIgnoreCase("y") ? true : false;
                } else {
                    nextPage = false;
                }
                // Status 90 carries the popup header and text for the forced logout alert.
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (status == 1) {
                try {


                    JSONObject listObj = object.getJSONObject("list");
                    JSONArray branchArray = listObj.getJSONArray("HO");
                    count = branchArray.length();

                    // These keep their last value for entries that don't carry the key
                    String ref_no_mandatory = "n";
                    int show_preview_image = 0;
                    int preview_image_timer = 0;

                    for (int i = 0; i < branchArray.length(); i++) {
                        String client_name = branchArray.getJSONObject(i).getString("name");
                        String client_id = branchArray.getJSONObject(i).getString("id");
                        String client_cat_id = branchArray.getJSONObject(i).getString("client_cat_id");
                        // direct_case and vahan_apiaccess_app default to "n" when absent. Keys
                        // read with plain getString are required: a missing one throws and fails
                        // the whole page.
                        String direct_case = branchArray.getJSONObject(i).has("direct_case") ? branchArray.getJSONObject(i).getString("direct_case") : "n";
                        if (branchArray.getJSONObject(i).has("ref_no_mandatory")) {
                            ref_no_mandatory = branchArray.getJSONObject(i).getString("ref_no_mandatory");
                        }
                        if (branchArray.getJSONObject(i).has("show_preview_image")){
                            show_preview_image = branchArray.getJSONObject(i).getBoolean("show_preview_image") ? 1 : 0;
                        }
                        if (branchArray.getJSONObject(i).has("preview_image_timer")){
                            preview_image_timer = branchArray.getJSONObject(i).getInt("preview_image_timer");
                        }

                        // Only "1" marks an aggregator client. Then "AC" must be present, and each
                        // parsed client is tagged with this HO's client_id.
                        String is_aggregator_client = branchArray.getJSONObject(i).getString("is_aggregator_client");
                        String payment_modes = branchArray.getJSONObject(i).getString("payment_modes");
                        String location_list_applicable = branchArray.getJSONObject(i).getString("location_list_applicable");
                        String location_list = branchArray.getJSONObject(i).getString("location_list");
                        String express_flow_eligible = branchArray.getJSONObject(i).getString("express_flow_eligible");
                        String vahanAPiAccess = branchArray.getJSONObject(i).has("vahan_apiaccess_app") ? branchArray.getJSONObject(i).getString("vahan_apiaccess_app") : "n";

                        new StringBuilder().append("location:").append(location_list);

                        if (is_aggregator_client.equalsIgnoreCase("1")) {
                            JSONArray agrClientArray = branchArray.getJSONObject(i).getJSONArray("AC");

                            for (int b = 0; b < agrClientArray.length(); b++) {
                                AggregateClients parser = new Gson().fromJson(agrClientArray.getJSONObject(b).toString(), AggregateClients.class);
                                parser.setClient_id(client_id);
                                aggregatorClientArrayList.add(parser);
                            }
                        }


                        // The HO client's own business types are recorded for every entry, even
                        // when it has no RO.
                        businessType(client_id, branchArray.getJSONObject(i).getJSONArray("bussiness_type"));

                        JSONArray roArray = branchArray.getJSONObject(i).getJSONArray("RO");
                        if (roArray.length() > 0) {

                            for (int j = 0; j < roArray.length(); j++) {

                                BM parser2 = new Gson().fromJson(roArray.getJSONObject(j).toString(), BM.class);
                                String payment_modes_ro = "";
                                // An RO with agr_client_level "1" takes its business types and
                                // payment modes from the HO entry. Any other value uses the RO's
                                // own.
                                if (roArray.getJSONObject(j).getString("agr_client_level").equalsIgnoreCase("1")) {
                                    businessType(parser2.getId(), branchArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                    payment_modes_ro = branchArray.getJSONObject(i).getString("payment_modes");
                                } else {
                                    payment_modes_ro = roArray.getJSONObject(j).getString("payment_modes");
                                    businessType(parser2.getId(), roArray.getJSONObject(j).getJSONArray("bussiness_type"));
                                }

                                JSONArray boArray = roArray.getJSONObject(j).getJSONArray("BO");

                                if (boArray.length() > 0) {

                                    for (int k = 0; k < boArray.length(); k++) {
                                        BM parser3 = new Gson().fromJson(boArray.getJSONObject(k).toString(), BM.class);
                                        String agr_client_level = boArray.getJSONObject(k).getString("agr_client_level");
                                        String payment_modes_bo = "";


                                        JSONArray bmArray = boArray.getJSONObject(k).getJSONArray("BM");

                                        // For a BO, level "1" inherits from the HO, "2" from the
                                        // enclosing RO, and anything else uses the BO's own
                                        // business types and payment modes.
                                        if (agr_client_level.equalsIgnoreCase("1")) {
                                            businessType(parser3.getId(), branchArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                            payment_modes_bo = branchArray.getJSONObject(i).getString("payment_modes");
                                        } else if (agr_client_level.equalsIgnoreCase("2")) {
                                            businessType(parser3.getId(), roArray.getJSONObject(j).getJSONArray("bussiness_type"));
                                            payment_modes_bo = roArray.getJSONObject(j).getString("payment_modes");
                                        } else {
                                            businessType(parser3.getId(), boArray.getJSONObject(k).getJSONArray("bussiness_type"));
                                            payment_modes_bo = boArray.getJSONObject(k).getString("payment_modes");
                                        }

                                        if (bmArray.length() > 0) {
                                            for (int l = 0; l < bmArray.length(); l++) {

                                                BM parser4 = new Gson().fromJson(bmArray.getJSONObject(l).toString(), BM.class);
                                                JSONArray buArray = bmArray.getJSONObject(l).getJSONArray("BE");

                                                if (buArray.length() > 0) {
                                                    for (int m = 0; m < buArray.length(); m++) {
                                                        BE parser5 = new Gson().fromJson(buArray.getJSONObject(m).toString(), BE.class);
                                                        saveBranchUsers(show_preview_image, preview_image_timer,client_id,client_name, client_cat_id, payment_modes, payment_modes_ro, payment_modes_bo, is_aggregator_client, location_list_applicable, location_list, express_flow_eligible, direct_case, parser2, parser3, parser4, parser5, ref_no_mandatory, vahanAPiAccess);
                                                    }
                                                } else {

                                                    BE parser6 = new BE();
                                                    saveBranchUsers(show_preview_image, preview_image_timer,client_id,client_name, client_cat_id, payment_modes, payment_modes_ro, payment_modes_bo, is_aggregator_client, location_list_applicable, location_list, express_flow_eligible, direct_case, parser2, parser3, parser4, parser6, ref_no_mandatory, vahanAPiAccess);
                                                }
                                            }
                                        } else {
                                            BM parser7 = new BM();
                                            BE parser8 = new BE();
                                            saveBranchUsers(show_preview_image, preview_image_timer,client_id,client_name, client_cat_id, payment_modes, payment_modes_ro, payment_modes_bo, is_aggregator_client, location_list_applicable, location_list, express_flow_eligible, direct_case, parser2, parser3, parser7, parser8, ref_no_mandatory, vahanAPiAccess);
                                        }
                                    }
                                }

                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the tree sets flag. onPostExecute then only dismisses the
                    // dialog and stores nothing, even if some rows were already collected.
                    flag = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (!flag) {
                if (status == 1) {
                    // If no rows were collected, nothing is cleared or written, and the flow goes
                    // straight to freelancer users.
                    if (branchUsersArrayList.size() > 0) {
                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {

                                // Only the first page (branchuser_pagination == 1) clears the
                                // stored branch users. Later pages add their rows to what earlier
                                // pages wrote.
                                if (branchuser_pagination == 1){
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                }
                                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersArrayList);

                                // The aggregator table is cleared only when this page has
                                // aggregator clients to insert. If page 1 has none, rows from an
                                // earlier sync stay.
                                if (aggregatorClientArrayList.size() > 0) {
                                    if (branchuser_pagination == 1){
                                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                                    }
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregatorClientArrayList);
                                }
                                saveBusinessType();
                                saveProductType();
                                saveProductSubType();
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {
                                        if (!nextPage) {
                                            get_freelancer_users(mobile_num);
                                        }else{
                                            // The counter is raised before the next request, so
                                            // the next response counts as a later page and does
                                            // not clear the rows already stored.
                                            branchuser_pagination +=1;
                                            get_branch_users(mobile_num);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        new StringBuilder().append("Aggregaor users nor inserted").append(e.getMessage());
                                    }
                                });

                    } else {
                        get_freelancer_users(mobile_num);
                    }
                } else if (status == 90) {
                    dismissDialogSubmit();
                    Utility.forceLogoutAlert(NewCaseStep1Activity.this, title, des);
                } else {
                    Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, object);
                    dismissDialogSubmit();
                }
            } else {
                dismissDialogSubmit();
            }
        }
    }



    /**
     * Reads the device's phone contacts in the background and shows them as recipients. Numbers
     * that occur more than once are listed once.
     */
    public class LoadContact extends AsyncTask<Void, Void, Void> {
        ArrayList<ContactsPojo> contactsPojoArrayList;
        ContactsPojo selectUser;
        Activity context;
        ArrayList<String> lst_duplicatecheck;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground runs, so the background code and its
            // toasts use this activity.
            context = NewCaseStep1Activity.this;
            lst_duplicatecheck = new ArrayList<>();
            contactsPojoArrayList = new ArrayList<>();
            Utility.showProgressDialog_Loader(NewCaseStep1Activity.this, getString(R.string.screen1_loading_contact), getString(R.string.screen1_pls_wait_loading));
        }

        @Override
        protected Void doInBackground(Void... voids) {


            try {

                // One row per phone number, sorted by display name, so a contact with several
                // numbers yields several entries.
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        null,
                        null, "display_name ASC");


                if (phones != null) {

                    // With zero rows only the toast appears. The loop adds nothing, so
                    // onPostExecute shows no recipients.
                    if (phones.getCount() == 0) {

                        // Toasts are posted to the UI thread because this code runs on a
                        // background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, getString(R.string.screen1_no_contact_in_list), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    while (phones.moveToNext()) {


                        String contactId = phones.getString(phones.getColumnIndex("contact_id"));
                        String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        selectUser = new ContactsPojo();
                        selectUser.setName(name);
                        selectUser.setMobile(phoneNumber);
                        // Duplicates are matched on the exact number string. The first name in
                        // sort order is kept, and the same number written another way counts as
                        // distinct.
                        if (!lst_duplicatecheck.contains(phoneNumber)) {
                            contactsPojoArrayList.add(selectUser);
                            lst_duplicatecheck.add(phoneNumber);
                        }


                    }

                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "No contacts in your contact list.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }


            } catch (Exception e) {

                e.printStackTrace();
                e.getMessage();

                e.getMessage();

                // A missing contacts permission is recognised only by the exception message. Other
                // failures show nothing to the user.
                if (e.getMessage() != null && e.getMessage().contains("Permission Denial")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getString(R.string.screen1_contact_person_permission_msg), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }


            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The loader shown in onPreExecute is dismissed in every case, including empty results
            // and failures.
            Utility.dismissDialog_Loader(NewCaseStep1Activity.this);

            // The recipient list opens only when at least one contact was read.
            if (contactsPojoArrayList.size() > 0) {
                showRecipients(contactsPojoArrayList);
            }


        }
    }

}
