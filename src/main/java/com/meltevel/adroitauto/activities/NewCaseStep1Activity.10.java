package com.meltevel.adroitauto.activities;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.widget.SwitchCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.textfield.TextInputLayout;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of creating a case. Company, vehicle location and payment-mode choices are filled
 * from locally stored branch user records, following the logged-in user's role type from Pref.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    EditText veh_location;
    boolean vehicel_other;
    SwitchCompat show_hide_switch;
    TextInputLayout vehicle_name_textinputlayout;
    CreateCase createCaseFrom;
    MaterialSpinner aggregator_client_spinner;
    /**
     * Each id stays "0" until it is set. For role types 4 and 5, fetchPaymentModes sets it from
     * Pref.
     */
    String selectedCompId = "0", selectedCompRoId = "0", selectedBranchId = "0", selectedBranchMangerId = "0", selectedExeId = "0";
    MaterialSpinner veh_location_spinner;
    boolean vehicle_flag;
    MaterialSpinnerCustomAdapter adapter_vehicle_location;
    ArrayList<GeneralPojo> vehicleLocation = new ArrayList<>();
    LinearLayout veh_location_ll;
    boolean syncUserFlag;
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();
    LinearLayout payment_mode_ll;

    /**
     * Downloads the freelancer list from the server. If the list is not empty, it replaces the
     * local freelancer table, and then the mobile number search runs. The progress dialog is
     * dismissed on every path, including parse errors and network failure.
     */
    public void get_freelancer_users(final String mobile_num) {


        showProgressDialogSubmit(getString(R.string.screen1_sync_users));
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("employee_id", Pref.getIn().getEmp_id());
        parameter.put("mobile", Pref.getIn().getPhone_number());
        parameter.put("action", getResources().getString(R.string.freelancer_users));
        // The list is cleared before the request, so a repeated sync replaces the previous entries
        // instead of adding to them.
        freelancerArrayList.clear();
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, parameter,
                false, new APIResponse() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");


                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        FreelancerData userData = new FreelancerData();
                                        userData.setId(jsonArray.getJSONObject(i).getString("id"));
                                        userData.setName(jsonArray.getJSONObject(i).getString("name"));
                                        userData.setMobile(jsonArray.getJSONObject(i).getString("mobile"));
                                        userData.setPreferred_clients(jsonArray.getJSONObject(i).getString("preferred_clients"));
                                        freelancerArrayList.add(userData);
                                    }
                                    // An empty result leaves the stored freelancers untouched and
                                    // only shows a toast.
                                    if (freelancerArrayList.size() > 0) {
                                        insertAllFreeLancer(freelancerArrayList, mobile_num);
                                    } else {
                                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    dismissDialogSubmit();
                                }
                            } else if (status == 90) {
                                dismissDialogSubmit();
                                Utility.forceLogoutAlert(NewCaseStep1Activity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                            } else {
                                dismissDialogSubmit();
                                Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, jsonObject);
                            }
                        } catch (Exception e) {
                            dismissDialogSubmit();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        new Validation().showErrorAlert(getString(R.string.freelancer_users), result, NewCaseStep1Activity.this, null, null);
                        dismissDialogSubmit();
                    }
                });
    }

    /**
     * The old rows are deleted before the new ones are inserted, so the table holds only the
     * latest sync. The search runs only after both steps have finished.
     */
    public void insertAllFreeLancer(final List<FreelancerData> freelancerData, final String mobile_num) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteFreelancerData();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllFreeLancerData(freelancerData);

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        fetchBranchUserMobileSearchBE(mobile_num);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = "Freelancers Data Not inserted" + e.getMessage();
                    }
                });
    }

    /**
     * from == 1 offers a sync button. Any other value hides OK, so the dialog can only be closed.
     */
    public void alertMessageDialog(final String mobile_num, int from) {
        Bt_Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);

        // The title, message and OK text passed here are overwritten below.
        alert_dialog.setdata(true, "title", "message", getResources().getString(R.string.cancel), getResources().getString(R.string.ok));

        if (from == 1) {
            alert_dialog.btn_ok.setText(getString(R.string.screen1_sync_user));
            alert_dialog.tv_title.setText(getString(R.string.screen1_number_not_found));
            alert_dialog.tv_desc.setText(getString(R.string.screen1_speak_to_meltevel_msg));
        } else {
            alert_dialog.btn_ok.setText(getString(R.string.screen1_sync_user));
            alert_dialog.btn_ok.setVisibility(View.GONE);
            alert_dialog.tv_title.setText(getString(R.string.alert));
            alert_dialog.tv_desc.setText(getString(R.string.screen1_client_not_match));
        }


        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                syncUserFlag = true;
                // Paging restarts at 1, so a new sync does not continue from a page reached
                // earlier.
                branchuser_pagination = 1;
                get_branch_users(mobile_num);
            }
        });
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back closes the dialog and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Showing a dialog on an activity that is finishing would fail with a bad window token.
        if (!isFinishing()) {
            alert_dialog.show();
        }
    }


    /**
     * Reads the company-level record (from = 1). If it is flagged as an aggregator client "1", the
     * client spinner is shown and filled. Otherwise the spinner is hidden, and company details
     * load only if a role type is stored. An empty result is treated like a non-aggregator
     * company.
     */
    void fetchDetailAggreagate(final String role, final String company_id) {

        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(1, company_id, "", "", "", new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {

                if (branchUsers.size() > 0) {
                    if (branchUsers.get(0).getIs_aggregator_client().equalsIgnoreCase("1")) {
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient(role, company_id);
                    } else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                        if (!Pref.getIn().getRoleTypeValue().equalsIgnoreCase("")) {
                            fetchCompanyDetails(Pref.getIn().getComp_id());
                        }
                    }
                } else {
                    aggregator_client_spinner.setVisibility(View.GONE);
                    if (!Pref.getIn().getRoleTypeValue().equalsIgnoreCase("")) {
                        fetchCompanyDetails(Pref.getIn().getComp_id());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                String data = ("fail1:" + error);

            }
        });
    }

    void fetchPaymentModes(final int from, String comp_id, String region_id, String branch_id, String branch_manager_id) {

        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(from, comp_id, region_id, branch_id, branch_manager_id, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                // Payment modes are read only when the first record has both a bo_id and a
                // bo_name.
                if (!branchUsers.get(0).getBo_id().equals("") && !branchUsers.get(0).getBo_name().equals("")) {

                    // A new list is built on each call, so modes from an earlier lookup never
                    // carry over.
                    payment_modesArrayList = new ArrayList<>();
                    try {
                        JSONArray jsonArray;
                        // from picks the JSON column. 3 reads branch office modes, 2 reads RO
                        // modes, and any other value reads client modes.
                        if (from == 3)
                            jsonArray = new JSONArray(branchUsers.get(0).getBo_payment_modes());
                        else if (from == 2)
                            jsonArray = new JSONArray(branchUsers.get(0).getRo_payment_modes());
                        else
                            jsonArray = new JSONArray(branchUsers.get(0).getClient_payment_modes());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Payment_modes payment_modes = new Gson().fromJson(jsonArray.get(i).toString(), Payment_modes.class);
                            payment_modesArrayList.add(payment_modes);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // This runs after a JSON error too, so modes parsed before the bad entry
                        // are still shown. With no modes at all, the section is hidden.
                        if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
                            // With isIsMnova set and the switch off, the section stays hidden, but
                            // the radio buttons are still built so they can be shown later.
                            if (Pref.getIn().isIsMnova() && !show_hide_switch.isChecked())
                                payment_mode_ll.setVisibility(View.GONE);
                            else
                                payment_mode_ll.setVisibility(View.VISIBLE);
                            addRadioButtons(payment_modesArrayList);
                        } else {
                            payment_mode_ll.setVisibility(View.GONE);
                        }
                    }

                }

                // Role 4 uses its own id as the branch manager. Role 5 is an executive: its parent
                // id is the branch manager and its own id is the executive.
                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4")) {
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    selectedBranchId = Pref.getIn().getBranch_id();
                    selectedBranchMangerId = Pref.getIn().getId();
                } else if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    selectedBranchId = Pref.getIn().getBranch_id();
                    selectedBranchMangerId = Pref.getIn().getParent_id();
                    selectedExeId = Pref.getIn().getId();
                }


                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5"))
                    fetchBusinessType("next", 0, "", selectedBranchId, "", "branchuser");

            }

            @Override
            public void onFailure(String msg) {
                // The lookup can fail, but roles 4 and 5 still go on to load business types for
                // the branch.
                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5"))
                    fetchBusinessType("next", 0, "", selectedBranchId, "", "branchuser");
            }
        });
    }

    /**
     * Builds the vehicle location spinner from the company record when location_list_applicable is
     * "1" and the list is not empty. It then loads the next level for the user's role type.
     */
    void fetchCompanyDetails(String companyId) {

        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(1, companyId, "", "", "", "", 0, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                if (branchUsers.size() > 0) {
                    if (branchUsers.get(0).getLocation_list_applicable().equals("1") && !branchUsers.get(0).getLocation_list().equals("")) {
                        vehicle_flag = true;
                        vehicleLocation.clear();
                        // location_list is read as a JSON array of strings. Each string is used as
                        // both the name and the id of a spinner entry.
                        ArrayList vehicle_locatons = new Gson().fromJson(branchUsers.get(0).getLocation_list(), ArrayList.class);
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_select_vehicle_location));
                        generalPojo.setId("0");
                        vehicleLocation.add(generalPojo);
                        // veh_loc is an index into the parsed location list, and -1 means no
                        // match. When several entries match, the last one wins.
                        int veh_loc = -1;
                        for (int i = 0; i < vehicle_locatons.size(); i++) {
                            GeneralPojo gp = new GeneralPojo();
                            gp.setName((String) vehicle_locatons.get(i));
                            gp.setId((String) vehicle_locatons.get(i));
                            vehicleLocation.add(gp);
                            // When vehicel_other is set, an "other" entry matches as well as the
                            // saved location. Otherwise only the saved location matches, and only
                            // when editing an existing case.
                            if (vehicel_other) {
                                if (((String) vehicle_locatons.get(i)).equalsIgnoreCase("other") || (createCaseFrom != null && ((String) vehicle_locatons.get(i)).equalsIgnoreCase(createCaseFrom.getVehicle_location()))) {
                                    veh_loc = i;
                                }
                            } else {
                                if (createCaseFrom != null) {
                                    if (createCaseFrom != null && ((String) vehicle_locatons.get(i)).equalsIgnoreCase(createCaseFrom.getVehicle_location())) {
                                        veh_loc = i;
                                    }
                                }
                            }
                        }
                        veh_location_spinner.setEmpty("");
                        adapter_vehicle_location = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehicleLocation, R.layout.text_spiner, R.layout.spiner_view);
                        veh_location_spinner.setAdapter(adapter_vehicle_location);
                        if (veh_loc != -1) {
                            // first entry is the "select" placeholder
                            veh_location_spinner.setSelection(veh_loc + 1);
                            if (vehicel_other) {
                                vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                            }
                        }
                        veh_location_spinner.setVisibility(View.VISIBLE);
                        veh_location_ll.setVisibility(View.VISIBLE);
                        vehicle_name_textinputlayout.setVisibility(View.GONE);
                        if (createCaseFrom != null) {
                            // A saved value such as "Other|Garage" is shown as "Garage".
                            veh_location.setText(createCaseFrom.getVehicle_location().replace("Other|", ""));
                        }
                    } else {
                        if (show_hide_switch.isChecked()) {
                            vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                        } else {
                            vehicle_name_textinputlayout.setVisibility(View.GONE);

                        }
                    }

                } else {
                    if (show_hide_switch.isChecked()) {
                        if (vehicel_other) {
                            vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                        }
                    }
                    vehicle_flag = false;
                    veh_location_spinner.setVisibility(View.GONE);
                    veh_location_ll.setVisibility(View.GONE);
                }


                // load the next level of details according to the user's role type
                switch (Pref.getIn().getRoleTypeValue()) {
                    // Roles 1 to 4 walk down the company, region, branch and manager chain, with
                    // one more id for each level. A role type outside 1 to 5 loads nothing
                    // further.
                    case "1":

                        fetchCompanyDetails("next", 1, Pref.getIn().getComp_id(), "", "", "");
                        break;

                    case "2":
                        fetchCompanyDetails("next", 2, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), "", "");
                        break;

                    case "3":

                        fetchCompanyDetails("next", 3, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), Pref.getIn().getBranch_id(), "");
                        break;

                    case "4":
                        fetchCompanyDetails("next", 4, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), Pref.getIn().getBranch_id(), Pref.getIn().getId());
                        break;
                    // An executive goes straight to branch-level payment modes (from = 3), passing
                    // its own id in the branch manager position.
                    case "5":
                        fetchPaymentModes(3, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), Pref.getIn().getBranch_id(), Pref.getIn().getId());
                        break;
                }

            }

            @Override
            public void onFailure(String msg) {
                String data = ("fail2:" + msg);

            }
        });
    }

}
