package com.meltevel.adroitauto.activities;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * First step of new case creation. Depending on user type, the case is either handed to someone
 * else (internal, Meltevel, customer) through bottom-sheet dialogs or taken on as a self-inspection.
 * That choice is posted to the server, mirrored in the local case status, and then the user is
 * routed on.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {


    /**
     * Written on the io thread in getTemplate and read in its onComplete on the main thread.
     */
    TemplateData templateData = null;
    FloatingActionButton button;
    /**
     * requestCases sends this field as case_id, not the case_id of the CreateCase passed in.
     */
    String case_id = "";
    /**
     * Narrowed to int when the local status is updated.
     */
    long rowid;
    /**
     * When non-null, step 2 is opened as an express case with assigned_flag "1"; otherwise
     * assigned_flag is "0".
     */
    CreateCase createCaseFrom;
    ArrayList<GeneralPojo> userList = new ArrayList<>();
    MaterialSpinnerCustomAdapter userAdapter, brachAdatper;
    /**
     * An empty string means nothing is chosen. Both are cleared when the branch spinner goes back
     * to its placeholder.
     */
    String branch_id = "", exe_id = "";
    ArrayList<GeneralPojo> branchList = new ArrayList<>();

    /**
     * Each request_* argument hides its option when it equals "n" in any case; any other value
     * shows it. A null argument throws. Request codes sent: internal leads to "1" via
     * internalDialog, Meltevel "2", customer "3", self "9".
     */
    public void requestDialog(String request_meltevel, String request_customer, String request_internal, String request_self, CreateCase createCase, int flag) {
        LocaleManager.setLocale(this);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setContentView(R.layout.popup_assigncase);
        // The sheet opens fully expanded, cannot be dragged or cancelled, so the user must pick an
        // option.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setDraggable(false);
        dialog.setCancelable(false);
        TextView customer = dialog.findViewById(R.id.txtassigncus);
        TextView meltevel = dialog.findViewById(R.id.txtassignadroit);
        TextView internal = dialog.findViewById(R.id.txtInternal);
        TextView self = dialog.findViewById(R.id.txtSelf);

        if (request_self.equalsIgnoreCase("n")) {
            self.setVisibility(View.GONE);
            self.setVisibility(View.GONE);
        }
        if (request_meltevel.equalsIgnoreCase("n")) {
            meltevel.setVisibility(View.GONE);
        }
        if (request_internal.equalsIgnoreCase("n")) {
            internal.setVisibility(View.GONE);
        }
        if (request_customer.equalsIgnoreCase("n")) {
            customer.setVisibility(View.GONE);
        }
        internal.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Pref.getIn().setUpdateFlagReady(true);
                internalDialog(createCase, flag);
                dialog.dismiss();
            }
        });
        meltevel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Pref.getIn().setUpdateFlagReady(true);
                requestCases("2", "", "", createCase, flag);
                dialog.dismiss();
            }
        });
        customer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Pref.getIn().setUpdateFlagReady(true);
                requestCases("3", "", "", createCase, flag);
                dialog.dismiss();
            }
        });
        self.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Unlike the other options, self does not set the update-ready flag.
                requestCases("9", "", "", createCase, flag);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Internal assignment needs both a branch and a user. Users are loaded only after a branch is
     * picked, and the request button checks both.
     */
    public void internalDialog(CreateCase createCase, int flag) {
        LocaleManager.setLocale(this);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setContentView(R.layout.popup_internal);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setDraggable(false);
        dialog.setCancelable(false);

        MaterialSpinner select_branch = dialog.findViewById(R.id.select_branch);
        MaterialSpinner select_user = dialog.findViewById(R.id.select_user);
        TextView request = dialog.findViewById(R.id.btn_request);
        TextView va_user = dialog.findViewById(R.id.va_user);
        TextView val_branch = dialog.findViewById(R.id.val_branch);


        // from = 0 loads branches for the company and region; no branch id is needed yet.
        fetchBraches(0, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), "", select_branch);

        select_branch.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner parentView, View selectedItemView, int position, long id) {
                select_branch.getSelectedItem().toString();
                // Position 0 is the placeholder added by fetchBraches, so list index and spinner
                // position match.
                if (position > 0) {
                    val_branch.setVisibility(View.GONE);
                    branch_id = branchList.get(position).getId();
                    fetchBraches(1, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), branch_id, select_user);
                } else {
                    // Resets the user spinner to its placeholder alone, so users of a previously
                    // chosen branch cannot stay selectable.
                    branch_id = "";
                    exe_id = "";
                    userList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setId("");
                    generalPojo.setName(getString(R.string.screen1_select_user));
                    userList.add(generalPojo);
                    select_user.setEmpty("");
                    userAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, userList, R.layout.text_spiner, R.layout.spiner_view);
                    select_user.setAdapter(userAdapter);
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner parentView) {

            }
        });


        select_user.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                if (i > 0) {
                    va_user.setVisibility(View.GONE);
                    exe_id = userList.get(i).getId();
                } else {
                    exe_id = "";
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner parent) {

            }
        });

        request.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Branch is checked before user, so only one validation message appears per tap. A
                // selection of 0 or less means the placeholder or nothing.
                if (select_branch.getSelection() <= 0) {
                    val_branch.setVisibility(View.VISIBLE);
                } else if (select_user.getSelection() <= 0) {
                    va_user.setVisibility(View.VISIBLE);
                } else {
                    val_branch.setVisibility(View.GONE);
                    va_user.setVisibility(View.GONE);
                    requestCases("1", branch_id, exe_id, createCase, flag);
                    dialog.dismiss();
                }


            }
        });
        dialog.show();
    }

    /**
     * from = 0 fills branchList, from = 1 fills userList for branch bo_id; other values change
     * nothing. On failure the spinner keeps its old items.
     */
    void fetchBraches(int from, String c_id, String ro_id, String bo_id, MaterialSpinner spinner) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranches(from, c_id, ro_id, bo_id, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> data) {
                if (from == 0) {
                    branchList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setId("");
                    generalPojo.setName(getString(R.string.screen1_select_branch));
                    branchList.add(generalPojo);
                    // The placeholder goes in first so spinner positions line up with list
                    // indexes. For example, position 1 is data item 0.
                    branchList.addAll(getCRBMData(data, 2));
                    spinner.setEmpty("");
                    brachAdatper = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, branchList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner.setAdapter(brachAdatper);
                } else if (from == 1) {
                    userList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setId("");
                    generalPojo.setName(getString(R.string.screen1_select_user));
                    userList.add(generalPojo);
                    userList.addAll(getCRBMData(data, 4));
                    spinner.setEmpty("");
                    userAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, userList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner.setAdapter(userAdapter);
                }
            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    /**
     * from is the request code ("1", "2", "3" or "9"). branch_id and exe_id are empty except for
     * internal requests. Status 1 updates the local case, 90 forces a logout, and any other status
     * goes to the generic error handler. Malformed JSON is only printed.
     */
    public void requestCases(final String from, String branch_id, String exe_id, CreateCase createCase, int flag) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("case_id", case_id);
        hashMap.put("clients_request", from);
        hashMap.put("branch_id", branch_id);
        hashMap.put("request_to", exe_id);
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.clients_request));
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, hashMap, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            // A failure while updating the status is printed and swallowed, so the
                            // server request still counts as sent.
                            updateCaseStatus(from, createCase, flag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                // Mnova users see a different dialog title; the message is the same.
                if (Pref.getIn().isIsMnova()) {
                    validation.showErrorAlert(getString(R.string.add_case_mnova), res, NewCaseStep1Activity.this, null, null);
                } else {
                    validation.showErrorAlert(getString(R.string.add_case), res, NewCaseStep1Activity.this, null, null);
                }
            }
        });
    }

    /**
     * Maps request codes to local status: "1" to "11", "2" to "12", "3" to "13". "9" leaves the
     * status unchanged and only decides routing in onComplete. Codes are compared ignoring case.
     */
    public void updateCaseStatus(final String req_cases, CreateCase createCase, int flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (req_cases.equalsIgnoreCase("1")) {
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateStatus("11", (int) rowid, Pref.getIn().getEmp_id());
                } else if (req_cases.equalsIgnoreCase("2")) {
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateStatus("12", (int) rowid, Pref.getIn().getEmp_id());
                } else if (req_cases.equalsIgnoreCase("3")) {
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateStatus("13", (int) rowid, Pref.getIn().getEmp_id());
                }

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Self-inspection continues to step 2 with the same extras that
                // vahanSubmitRedirect uses for non-admin users.
                if (req_cases.equalsIgnoreCase("9")) {
                    Intent nextIntent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                    if (createCaseFrom != null) {
                        nextIntent.putExtra("express", true);
                        nextIntent.putExtra("assigned_flag", "1");
                    } else {
                        nextIntent.putExtra("assigned_flag", "0");
                    }
                    nextIntent.putExtra("selfinspection", selectedServiceID);
                    nextIntent.putExtra("carType", selectedProductID);
                    nextIntent.putExtra("template_id", createCase.getTemplate_id());
                    nextIntent.putExtra("template_data", createCase.getTemplate_data());
                    nextIntent.putExtra("case_id", createCase.getCase_id());
                    nextIntent.putExtra("rowid", createCase.getRowid());
                    nextIntent.putExtra("field_values", "");
                    nextIntent.putExtra("from", flag + "");
                    startActivity(nextIntent);
                    finish();

                } else {
                    if (Pref.getIn().isIsMnova()) {
                        // For Mnova the assigned case is removed from the local database and the
                        // user is logged out instead of returning home.
                        LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());
                        logoutUser(NewCaseStep1Activity.this);
                    } else {
                        Intent i = new Intent(NewCaseStep1Activity.this, HomeActivity.class);
                        // Together these flags start Home in a fresh task, so back does not return
                        // to the case screens.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }

                }

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * The button is re-enabled and the redirect happens whether the call succeeds or fails.
     * Vehicle data is stored on the case only when status is 1.
     */
    public void vahanApi(final CreateCase createCaseData, int flag) {
        HashMap<String, String> hashMap = new HashMap<>();
        showProgressDialogSubmit(getString(R.string.fetching_vahan_details));
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("reg_no", createCaseData.getReg_num());
        hashMap.put("cp_mobile", createCaseData.getCp_mobile());
        hashMap.put("case_id", createCaseData.getCase_id());
        hashMap.put("action", getResources().getString(R.string.vahan_api_request));
        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|vahan api call", "");
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                button.setEnabled(true);
                try {
                    new StringBuilder().append("onSuccess: VAHAN_DATA=").append(res);
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        String vahanData = jsonObject.getString("data");
                        LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateCase(createCaseData.getCase_id(), vahanData, Pref.getIn().getEmp_id());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogSubmit();
                    vahanSubmitRedirect(createCaseData, flag);
                }
            }

            @Override
            public void onFailure(String res) {
                button.setEnabled(true);
                dismissDialogSubmit();
                vahanSubmitRedirect(createCaseData, flag);
            }
        });
    }

    public void vahanSubmitRedirect(CreateCase createCase, int flag) {
        // User type "1" chooses who handles the case; all other users go straight to step 2.
        if (Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (Pref.getIn().isIsMnova()) {
                // Argument order is meltevel, customer, internal, self, so Mnova offers only Meltevel
                // and self.
                requestDialog("y", "n", "n", "y", createCase, flag);
            } else {
                fetchReguestDialog(createCase, flag);
            }
        } else {
            Intent nextIntent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
            if (createCaseFrom != null) {
                nextIntent.putExtra("express", true);
                nextIntent.putExtra("assigned_flag", "1");
            } else {
                nextIntent.putExtra("assigned_flag", "0");
            }
            nextIntent.putExtra("selfinspection", selectedServiceID);
            nextIntent.putExtra("carType", selectedProductID);
            nextIntent.putExtra("template_id", createCase.getTemplate_id());
            nextIntent.putExtra("template_data", createCase.getTemplate_data());
            nextIntent.putExtra("case_id", createCase.getCase_id());
            nextIntent.putExtra("rowid", createCase.getRowid());
            nextIntent.putExtra("field_values", "");
            nextIntent.putExtra("from", flag + "");
            startActivity(nextIntent);
            finish();
        }
    }

    /**
     * Only from = 0 shows the loader; any other value does nothing.
     */
    void showProgressDialogInternal(String msg, int from) {
        if (from == 0) {
            try {
                Utility.showProgressDialog_Loader(NewCaseStep1Activity.this, msg, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    void dismissDialogInternal() {
        try {
            // Skipped once the activity is finishing.
            if (!isFinishing()) {
                Utility.dismissDialog_Loader(NewCaseStep1Activity.this);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    String selectedProductID = "";
    String selectedServiceID = "";
    String template_data = "";

    /**
     * Looks up the local template by template id, client and product sub-type. If one is found,
     * its JSON is attached and the case is created; if none is found, get_templates is called
     * instead. Errors only show a toast.
     */
    public void getTemplate(final CreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                templateData = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().getTemplate(createCase.getTemplate_id(), createCase.getClient_id(), createCase.getProduct_sub_type_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (templateData != null) {
                    template_data = templateData.getTemplate_json();
                    createCase.setTemplate_data(template_data);
                    createCase(createCase);
                } else {
                    get_templates(createCase);
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(NewCaseStep1Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
