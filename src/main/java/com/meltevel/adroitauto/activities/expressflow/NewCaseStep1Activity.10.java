package com.meltevel.adroitauto.activities.expressflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.model.ContactsPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    EditText mobileSearch;
    /**
     * selectedProductID, template_id and template_data are forwarded to step 3 exactly as they
     * are, and they stay empty strings until set.
     */
    String selectedProductID = "";
    MaterialSpinner businessType;
    FloatingActionButton button;
    BottomSheetDialog recepnt_dialog;
    String template_id = "";
    String template_data = "";

    /**
     * The redirect to step 3 always happens, whether the call succeeds, fails or returns
     * unparseable data. The case row is updated with the returned data only when status is 1.
     */
    public void vahanApi(final CreateCase createCaseData, int flag) {
        HashMap<String, String> _page_params_2 = new HashMap<>();
        showProgressDialogLocal(getString(R.string.fetching_vahan_details));
        _page_params_2.put("employee_id", Pref.getIn().getEmp_id());
        _page_params_2.put("reg_no", createCaseData.getReg_num());
        _page_params_2.put("cp_mobile", createCaseData.getCp_mobile());
        _page_params_2.put("case_id", createCaseData.getCase_id());
        _page_params_2.put("action", getResources().getString(R.string.vahan_api_request));
        Utility.eventTrack(this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|vahan api call", "");
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, _page_params_2, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                button.setEnabled(true);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("status") == 1) {
                        String value = object.getString("data");
                        LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateCase(createCaseData.getCase_id(), value, Pref.getIn().getEmp_id());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogLocal();
                    vahanSubmitRedirect(createCaseData, flag);
                }
            }

            @Override
            public void onFailure(String res) {
                button.setEnabled(true);
                dismissDialogLocal();
                vahanSubmitRedirect(createCaseData, flag);
            }
        });
    }

    /**
     * Opens step 3 as coming from screen 2 rather than screen 1, and finishes this screen so Back
     * does not return here. from is sent as a string, so 2 becomes "2".
     */
    public void vahanSubmitRedirect(CreateCase createCase, int from) {

        Intent i = new Intent(context, NewCaseStep3Activity.class);
        i.putExtra("template_id", template_id);
        i.putExtra("carType", selectedProductID);
        i.putExtra("field_values", "");
        i.putExtra("template_data", template_data);
        i.putExtra("case_id", createCase.getCase_id());
        i.putExtra("rowid", createCase.getRowid());
        i.putExtra("screen1_flag", false);
        i.putExtra("screen2_flag", true);
        i.putExtra("from", from + "");
        startActivity(i);
        finish();

    }

    /**
     * userList is the very list object the caller passed in, and it is what the RecyclerView
     * shows. contactsPojos is a separate full copy taken at construction, and filter rebuilds
     * userList from it.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {
        public List<ContactsPojo> userList;
        private List<ContactsPojo> contactsPojos = new ArrayList<ContactsPojo>();

        public ContactsAdapter(List<ContactsPojo> userList_) {
            this.userList = userList_;
            contactsPojos.addAll(userList_);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item, parent, false);

            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {

            holder.name.setText(userList.get(pos).getName());
            holder.mobile_num.setText(userList.get(pos).getMobile());

            holder.ll_contact_item.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    // Strips the +91 prefix, dashes and spaces, so "+91 98765-43210" becomes
                    // "9876543210". The position is the one captured when the row was bound.
                    getOuterActivity().mobileSearch.setText(userList.get(pos).getMobile().replace("+91", "").replace("-", "").replaceAll(" ", "").trim());

                    // Nulled so later checks treat the recipient sheet as closed.
                    if (recepnt_dialog != null) {
                        recepnt_dialog.dismiss();
                        recepnt_dialog = null;
                    }

                }
            });

        }

        /**
         * Empty text restores every contact. Otherwise a contact is kept when its name or number
         * contains the text, ignoring case in the default locale.
         */
        public void filter(String text) {
            try {
                text = text.toLowerCase(Locale.getDefault());
                userList.clear();
                if (text.length() == 0) {
                    userList.addAll(contactsPojos);
                } else {
                    for (ContactsPojo postDetail : contactsPojos) {
                        if (postDetail.getName().toLowerCase(Locale.getDefault()).contains(text) || postDetail.getMobile().toLowerCase(Locale.getDefault()).contains(text)) {
                            userList.add(postDetail);
                        }
                    }
                }
            } catch (Exception e) {

            }
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return userList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name, mobile_num;
            RelativeLayout ll_contact_item;

            public MyViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                mobile_num = view.findViewById(R.id.mobile_num);
                ll_contact_item = view.findViewById(R.id.ll_contact_item);
            }
        }

        final NewCaseStep1Activity getOuterActivity() {
            return NewCaseStep1Activity.this;
        }
    }



    public class LoadContact extends AsyncTask<Void, Void, Void> {
        Activity context;
        ArrayList<String> lst_duplicatecheck;
        ArrayList<ContactsPojo> contactsPojoArrayList;
        ContactsPojo selectUser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground, which uses it for the content resolver
            // and the toasts.
            context = NewCaseStep1Activity.this;
            lst_duplicatecheck = new ArrayList<>();
            contactsPojoArrayList = new ArrayList<>();
            Utility.showProgressDialog_Loader(context, getString(R.string.screen1_loading_contact), getString(R.string.screen1_pls_wait_loading));

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Rows come sorted by display name, so when a number appears under several
                // contacts, the first name alphabetically is the one kept.
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
                if (phones != null) {
                    // A null cursor and an empty cursor both only show a toast. The list stays
                    // empty and no sheet opens.
                    if (phones.getCount() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, getOuterActivity().getString(R.string.screen1_no_contact_in_list), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        while (phones.moveToNext()) {
                            phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            selectUser = new ContactsPojo();
                            selectUser.setName(name);
                            selectUser.setMobile(phoneNumber);
                            // The duplicate check compares the raw number text. The same number
                            // written two ways, such as "+91 98765 43210" and "9876543210", is
                            // listed twice.
                            if (!lst_duplicatecheck.contains(phoneNumber)) {
                                lst_duplicatecheck.add(phoneNumber);
                                contactsPojoArrayList.add(selectUser);
                            }

                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getOuterActivity().getString(R.string.screen1_no_contact_in_list), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                e.getMessage();
                // Only a permission denial shows a message. Other failures end quietly, keeping
                // the contacts read before the error.
                if (e.getMessage().contains("Permission Denial")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getOuterActivity().getString(R.string.screen1_contact_person_permission_msg), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            Utility.dismissDialog_Loader(NewCaseStep1Activity.this);
            // The recipient sheet opens only when at least one contact was read.
            if (contactsPojoArrayList.size() > 0) {
                showRecipients(contactsPojoArrayList);
            }

        }

        final NewCaseStep1Activity getOuterActivity() {
            return NewCaseStep1Activity.this;
        }


    }

    public class LoadUsers extends AsyncTask<Void, Void, Void> {

        String res;
        JSONObject object = null;
        boolean flag = false;
        int status = 0, count;
        String title = "", des = "";
        String mobile_num;
        boolean nextPage;

        public LoadUsers(String res, String mobile_num) {
            this.res = res;
            this.mobile_num =mobile_num;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                object = new JSONObject(res);
                status = object.getInt("status");
                if (object.has("next_page")) {
                    // "y" in any letter case means more pages follow. A missing key counts as the
                    // last page.
                    nextPage = object.getString("next_page").equalsIgnoreCase("y") ? true : false;
                } else {
                    nextPage = false;
                }
                // Status 90 carries the header and text for the forced logout alert.
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            // The list is parsed only for status 1. If parsing the response above failed, status
            // stays 0 and the generic error branch handles it.
            if (status == 1) {
                try {
                    String direct_case, vahan_apiaccess_app;
                    // these keep the last value read when a later HO entry omits the key
                    String agr_ref_no_mandatory = "n";
                    boolean show_preview_image = false;
                    int preview_image_timer = 0;
                    JSONArray jsonArray = object.getJSONObject("list").getJSONArray("HO");
                    count = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String ho_name, client_id, client_cat_id, agr_client_id, ho_agr_location_applicable, ho_agr_location_list, client_payment_mode;
                        String agr_express_eligible;

                        ho_name = jsonArray.getJSONObject(i).getString("name");
                        client_id = jsonArray.getJSONObject(i).getString("id");
                        client_cat_id = jsonArray.getJSONObject(i).getString("client_cat_id");
                        agr_client_id = jsonArray.getJSONObject(i).getString("is_aggregator_client");
                        // Unlike the three values above, direct_case and vahan_apiaccess_app fall
                        // back to "n" for every HO entry that lacks the key.
                        direct_case = jsonArray.getJSONObject(i).has("direct_case") ? jsonArray.getJSONObject(i).getString("direct_case") : "n";
                        if (jsonArray.getJSONObject(i).has("ref_no_mandatory")) {
                            agr_ref_no_mandatory = jsonArray.getJSONObject(i).getString("ref_no_mandatory");
                        }

                        if (jsonArray.getJSONObject(i).has("show_preview_image")) {
                            show_preview_image = jsonArray.getJSONObject(i).getBoolean("show_preview_image");
                        }
                        if (jsonArray.getJSONObject(i).has("preview_image_timer")) {
                            preview_image_timer = jsonArray.getJSONObject(i).getInt("preview_image_timer");
                        }

                        client_payment_mode = jsonArray.getJSONObject(i).getString("payment_modes");
                        ho_agr_location_applicable = jsonArray.getJSONObject(i).getString("location_list_applicable");
                        ho_agr_location_list = jsonArray.getJSONObject(i).getString("location_list");
                        agr_express_eligible = jsonArray.getJSONObject(i).getString("express_flow_eligible");
                        vahan_apiaccess_app = jsonArray.getJSONObject(i).has("vahan_apiaccess_app") ? jsonArray.getJSONObject(i).getString("vahan_apiaccess_app") : "n";

                        // Only an HO with is_aggregator_client "1" carries an AC array. Each entry
                        // is tagged with this HO's id before it is queued.
                        if (agr_client_id.equalsIgnoreCase("1")) {

                            JSONArray objAggregatorClients = jsonArray.getJSONObject(i).getJSONArray("AC");
                            for (int ACCount = 0; ACCount < objAggregatorClients.length(); ACCount++) {
                                AggregateClients aggregateClients = new Gson().fromJson(objAggregatorClients.getJSONObject(ACCount).toString(), AggregateClients.class);
                                aggregateClients.setClient_id(client_id);
                                aggregatorClientArrayList.add(aggregateClients);
                            }
                        }
                        businessType(client_id, jsonArray.getJSONObject(i).getJSONArray("bussiness_type"));
                        JSONArray objRO = jsonArray.getJSONObject(i).getJSONArray("RO");
                        // Each HO/RO/BO/BM/BE path saves one row, and a missing BM or BE is
                        // replaced by an empty one. An HO with no RO entries, or an RO with no BO
                        // entries, saves nothing.
                        if (objRO.length() > 0) {
                            for (int j = 0; j < objRO.length(); j++) {
                                String branch_payment_mode;
                                BM bm = new Gson().fromJson(objRO.getJSONObject(j).toString(), BM.class);
                                // An RO at agr_client_level "1" takes the HO's business types and
                                // payment modes instead of its own.
                                if (objRO.getJSONObject(j).getString("agr_client_level").equalsIgnoreCase("1")) {
                                    businessType(bm.getId(), jsonArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                    branch_payment_mode = jsonArray.getJSONObject(i).getString("payment_modes");
                                } else {
                                    branch_payment_mode = objRO.getJSONObject(j).getString("payment_modes");
                                    businessType(bm.getId(), objRO.getJSONObject(j).getJSONArray("bussiness_type"));
                                }


                                JSONArray objBO = objRO.getJSONObject(j).getJSONArray("BO");
                                if (objBO.length() > 0) {
                                    for (int k = 0; k < objBO.length(); k++) {

                                        String boPaymentMode;
                                        BM bm1 = new Gson().fromJson(objBO.getJSONObject(k).toString(), BM.class);

                                        // Level "1" takes the HO's business types and payment
                                        // modes, and level "2" takes the RO's. Any other level
                                        // uses the BO's own.
                                        String agr_client_level = objBO.getJSONObject(k).getString("agr_client_level");
                                        JSONArray objBM = objBO.getJSONObject(k).getJSONArray("BM");
                                        if (agr_client_level.equalsIgnoreCase("1")) { //if parent is ho

                                            businessType(bm1.getId(), jsonArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                            boPaymentMode = jsonArray.getJSONObject(i).getString("payment_modes");

                                        } else if (agr_client_level.equalsIgnoreCase("2")) {

                                            businessType(bm1.getId(), objRO.getJSONObject(j).getJSONArray("bussiness_type"));
                                            boPaymentMode = objRO.getJSONObject(j).getString("payment_modes");

                                        } else {

                                            businessType(bm1.getId(), objBO.getJSONObject(k).getJSONArray("bussiness_type"));
                                            boPaymentMode = objBO.getJSONObject(k).getString("payment_modes");

                                        }

                                        if (objBM.length() > 0) {
                                            for (int l = 0; l < objBM.length(); l++) {

                                                BM bm2 = new Gson().fromJson(objBM.getJSONObject(l).toString(), BM.class);
                                                JSONArray objBE = objBM.getJSONObject(l).getJSONArray("BE");
                                                // A BM without BE entries still yields one saved
                                                // row, with an empty BE.
                                                if (objBE.length() > 0) {
                                                    for (int m = 0; m < objBE.length(); m++) {

                                                        BE be = new Gson().fromJson(objBE.getJSONObject(m).toString(), BE.class);
                                                        // The preview flag is passed as 1 for true and 0 for
                                                        // false.
                                                        saveBranchUsers(show_preview_image?1:0, preview_image_timer, client_id, ho_name, client_cat_id, client_payment_mode,
                                                                branch_payment_mode, boPaymentMode, agr_client_id, ho_agr_location_applicable,
                                                                ho_agr_location_list, agr_express_eligible, direct_case, bm, bm1, bm2, be, agr_ref_no_mandatory,
                                                                vahan_apiaccess_app);


                                                    }
                                                } else {
                                                    BE be = new BE();
                                                    saveBranchUsers(show_preview_image?1:0, preview_image_timer, client_id, ho_name, client_cat_id, client_payment_mode,
                                                            branch_payment_mode, boPaymentMode, agr_client_id, ho_agr_location_applicable,
                                                            ho_agr_location_list, agr_express_eligible, direct_case, bm, bm1, bm2, be, agr_ref_no_mandatory,
                                                            vahan_apiaccess_app);

                                                }


                                            }
                                        } else {

                                            // no BM entries: save with an empty BM and BE
                                            BM bm2 = new BM();
                                            BE be = new BE();
                                            saveBranchUsers(show_preview_image?1:0, preview_image_timer, client_id, ho_name, client_cat_id, client_payment_mode,
                                                    branch_payment_mode, boPaymentMode, agr_client_id, ho_agr_location_applicable,
                                                    ho_agr_location_list, agr_express_eligible, direct_case, bm, bm1, bm2, be, agr_ref_no_mandatory,
                                                    vahan_apiaccess_app);

                                        }
                                    }
                                }
                            }

                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // flag makes onPostExecute only dismiss the dialog, so nothing from this
                    // response is written to the database.
                    flag = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            if (!flag) {
                if (status == 1) {
                    if (branchUsersArrayList.size() > 0) {
                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Only the first page clears the stored branch users; later pages
                                // append to them. branchuser_pagination must be 1 when a fresh
                                // fetch starts, or the old rows stay next to the new ones.
                                if (branchuser_pagination == 1) {
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                }
                                LocalDB.getInstance(getApplicationContext())
                                        .getDb()
                                        .meltevelDao()
                                        .insertAllBranchUser(branchUsersArrayList);
                                if (aggregatorClientArrayList.size() > 0) {
                                    // Aggregator clients are cleared on the first page only when
                                    // that page brought some. If page one has none, the previously
                                    // stored clients are kept.
                                    if (branchuser_pagination == 1) {
                                        LocalDB.getInstance(getApplicationContext()).getDb()
                                                .meltevelDao().deleteAggregatoryClient();
                                    }
                                    LocalDB.getInstance(getApplicationContext())
                                            .getDb()
                                            .meltevelDao()
                                            .insertAllAggregatorClient(aggregatorClientArrayList);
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
                                        // A next_page of "y" raises the page counter by one and
                                        // fetches the following page. The freelancer fetch runs
                                        // only after the last page has been stored.
                                        if (!nextPage) {
                                            get_freelancer_users(mobile_num);
                                        } else {
                                            branchuser_pagination += 1;
                                            get_branch_users(mobile_num);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });
                    } else {
                        // This page had no branch users, so storage is skipped and the freelancer
                        // users are fetched directly.
                        get_freelancer_users(mobile_num);
                    }
                } else if (status == 90) {
                    dismissDialogLocal();
                    Utility.forceLogoutAlert(NewCaseStep1Activity.this, title, des);
                } else {
                    Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, object);
                    dismissDialogLocal();
                }
            } else {
                dismissDialogLocal();
            }
        }
        final NewCaseStep1Activity getOuterActivity() {
            return NewCaseStep1Activity.this;
        }


    }
}
