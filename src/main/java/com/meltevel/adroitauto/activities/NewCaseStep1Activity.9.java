package com.meltevel.adroitauto.activities;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetFreeLancerData;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;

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
 * Case creation step one. A mobile number is looked up first as a branch executive, then as a
 * branch manager, then as a freelancer. Each lookup sets the client, region, branch, manager and
 * executive ids used to fill the spinners.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants{

    /**
     * These start at "0". The lookups overwrite them with ids from the local database, or with ""
     * when no user matches or the user must still pick a value.
     */
    String selectedCompIdNew = "0", selectedCompRoIdNew = "0",
            selectedBranchIdNew = "0", selectedBranchMangerId = "0",
            selectedBranchMangerIdNew = "0",
            selectedExeId = "0",
            selectedExeIdNew = "0";

    /**
     * Each mobile lookup that finds no match, and every freelancer result, clears all three flags,
     * so a flag only shows what the most recent match set.
     */
    boolean beenableflag, boenableflag, boenableflag1;
    boolean syncUserFlag;


    /**
     * Queries branch users of type 1 by mobile. Only the first matching row is used, even when
     * several match.
     */
    void fetchBranchUserMobileSearchBE(final String moible) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(1, moible, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> list) {
                if (list.size() > 0) {
                    beenableflag = true;

                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");

                    // These ids are only overwritten when no case object is set, so an existing
                    // case keeps its own selections.
                    if (createCaseFrom == null) {
                        selectedCompIdNew = list.get(0).getClient_id();
                        selectedCompRoIdNew = list.get(0).getRo_id();
                        selectedBranchIdNew = list.get(0).getBo_id();
                        selectedBranchMangerIdNew =  list.get(0).getBm_id();
                        selectedBranchMangerId = selectedBranchMangerIdNew;
                        selectedExeId = selectedExeIdNew = list.get(0).getBe_id();
                    }

                    // The manager's active state is checked before the executive's, so an inactive
                    // manager shows the manager message whatever the executive's state is.
                    if (list.get(0).getBm_active().equals("1")) {

                        if (list.get(0).getBe_active().equals("1")) {

                            fetchCompanyDetails("next", 0,"","","","");
                        } else {
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_user_inactive), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_manager_inactive), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    fetchBranchUserMobileSearchBM(moible);
                }
            }


            @Override
            public void onFailure(String msg) {
            }

        });


    }

    /**
     * Queries branch users of type 2 by mobile. If nothing matches, the search continues to
     * freelancers with from = 1.
     */
    void fetchBranchUserMobileSearchBM(final String moible) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(2, moible, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> list) {
                if (list.size() > 0) {
                    boenableflag1 = true;
                    // More than one manager row means the number covers several branches, so the
                    // branch, manager and executive spinners stay editable for the user to choose.
                    if (list.size() > 1) {
                        boenableflag = true;
                        branchName.setEnabled(true);
                        branchMangerName.setEnabled(true);
                        branchExecutive_name.setEnabled(true);
                    }

                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");

                    if (createCaseFrom == null) {
                        selectedCompIdNew = list.get(0).getClient_id();
                        selectedCompRoIdNew = list.get(0).getRo_id();
                        selectedBranchIdNew = list.get(0).getBo_id();
                        selectedBranchMangerId = selectedBranchMangerIdNew = list.get(0).getBm_id();

                        // A manager match fixes no executive, so the executive id is emptied and
                        // its spinner enabled.
                        selectedExeIdNew = "";
                        branchExecutive_name.setEnabled(true);
                    }

                    if (list.get(0).getBm_active().equals("1")) {

                        fetchCompanyDetails("search", 0,"","","","");
                    } else {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_user_inactive), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    fetchFreelancerListMobileSearch(moible, 1);
                }
            }


            @Override
            public void onFailure(String msg) {
            }

        });


    }


    /**
     * The last step of the mobile search. "from" is 1 when reached from the manager search. Only
     * then can an empty result or an empty preferred-client list open the alert dialog.
     */
    void fetchFreelancerListMobileSearch(final String moible, final int from) {

        LocalDB.getInstance(NewCaseStep1Activity.this).getFreelancerUsers(moible, new GetFreeLancerData() {
            @Override
            public void onSuccess(List<FreelancerData> freelancerData) {

                boenableflag = false;
                boenableflag1 = false;
                beenableflag = false;
                if (freelancerData.size() > 0) {

                    // The freelancer row is shown only when a name is stored. A blank name leaves
                    // the field editable so one can be typed in.
                    if (freelancerData.get(0).getName() != null && !freelancerData.get(0).getName().equalsIgnoreCase("")) {
                        mobilesearch_freelancer_ll.setVisibility(View.VISIBLE);
                    } else {
                        mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    }


                    client_ofe_mobile = freelancerData.get(0).getMobile();
                    client_ofe_id = freelancerData.get(0).getId();

                    if (freelancerData.get(0).getName() == null || freelancerData.get(0).getName().trim().length() == 0) {
                        freelancerName.setEnabled(true);
                    } else {
                        freelancerName.setEnabled(false);
                    }
                    freelancerName.setText(freelancerData.get(0).getName());

                    company.setEnabled(true);
                    regionName.setEnabled(true);
                    branchName.setEnabled(true);
                    branchMangerName.setEnabled(true);
                    branchExecutive_name.setEnabled(true);


                    // Preferred clients is a JSON array of objects with cho_id, cro_id and cbo_id.
                    // An empty string skips all of this, leaving the allow-lists and selections as
                    // they were.
                    String pref_clients = freelancerData.get(0).getPreferred_clients();
                    if (!pref_clients.equalsIgnoreCase("")) {
                        try {
                            JSONArray jsonarPrefClients = new JSONArray(pref_clients);

                            freelancerHo.clear();
                            freelancerRo.clear();
                            freelancerBo.clear();

                            // The dialog needs an empty array, no completed user sync and a
                            // network connection. With an empty array and from other than 1, the
                            // else branch runs with empty allow-lists.
                            if (jsonarPrefClients.length() == 0 && from == 1) {
                                if (!syncUserFlag && Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
                                    //alert dialog
                                    alertMessageDialog(moible, 2);
                                }

                            } else {
                                // A single preferred client is preselected. With several, the ids
                                // only go into the parallel lists freelancerHo, freelancerRo and
                                // freelancerBo, one index per client.
                                if (jsonarPrefClients.length() == 1) {
                                    if (createCaseFrom == null) {
                                        selectedCompIdNew = jsonarPrefClients.getJSONObject(0).getString("cho_id");
                                        selectedCompRoIdNew = jsonarPrefClients.getJSONObject(0).getString("cro_id");
                                        selectedBranchIdNew = jsonarPrefClients.getJSONObject(0).getString("cbo_id");
                                        selectedBranchMangerIdNew = "";
                                        selectedExeIdNew = "";
                                    }


                                    freelancerHo.add(jsonarPrefClients.getJSONObject(0).getString("cho_id"));
                                    freelancerRo.add(jsonarPrefClients.getJSONObject(0).getString("cro_id"));
                                    freelancerBo.add(jsonarPrefClients.getJSONObject(0).getString("cbo_id"));


                                } else {
                                    for (int i = 0; i < jsonarPrefClients.length(); i++) {
                                        freelancerHo.add(jsonarPrefClients.getJSONObject(i).getString("cho_id"));
                                        freelancerRo.add(jsonarPrefClients.getJSONObject(i).getString("cro_id"));
                                        freelancerBo.add(jsonarPrefClients.getJSONObject(i).getString("cbo_id"));
                                    }
                                }

                                fetchCompanyDetails("next", 0,"","","","");
                                // Both location spinners are hidden only when each already has a
                                // selection past index 0.
                                if (spinner_state != null && spinner_state.getSelection() > 0 && spinner_city != null && spinner_city.getSelection() > 0) {
                                    spinner_state.setVisibility(View.GONE);
                                    spinner_city.setVisibility(View.GONE);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;

                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");

                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");

                    company.setSelection(0);
                    selectedCompIdNew = "";
                    selectedCompRoIdNew = "";
                    selectedBranchIdNew = "";
                    selectedBranchMangerIdNew = "";
                    selectedExeIdNew = "";


                    client_pos = -1;
                    ro_pos = -1;
                    bo_pos = -1;
                    bm_pos = -1;
                    be_pos = -1;
                    ac_pos = -1;


                    client_ofe_id = "";
                    client_ofe_mobile = "";

                    freelancerBo.clear();
                    freelancerHo.clear();
                    freelancerRo.clear();

                    spinnerControl(5);


                    company.setEnabled(false);
                    regionName.setEnabled(false);
                    branchName.setEnabled(false);

                    // The manager and executive spinners are only locked for a new case. An
                    // existing case keeps them usable.
                    if (createCaseFrom == null) {
                        branchMangerName.setEnabled(false);
                        branchExecutive_name.setEnabled(false);
                    }

                    // The dialog is offered only on the first pass from the manager search, before
                    // a user sync, and when online. Every other path just shows the not-found
                    // toast.
                    if (!syncUserFlag && from == 1){
                        if (Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
                            alertMessageDialog(moible, 1);

                        } else {
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();

                        }
                    }else{
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                    }

                }

            }


            @Override
            public void onFailure(String msg) {
            }

        });


    }

    MaterialSpinner branchExecutive_name;
    MaterialSpinner branchName;
    MaterialSpinner branchMangerName;
    MaterialSpinner company;
    MaterialSpinner regionName;

    CreateCase createCaseFrom;
    EditText freelancerName;
    LinearLayout mobilesearch_freelancer_ll;
    int client_pos = -1;
    int ro_pos = -1;
    int bo_pos = -1;
    int bm_pos = -1;
    int be_pos = -1;
    int ac_pos = -1;

    MaterialSpinner spinner_city, spinner_state;
    MaterialSpinner spinner_vehicle_city, spinner_vehicle_state;
    EditText veh_location;
    ArrayList<GeneralPojo> vehiclestatesList = new ArrayList<>();
    ArrayList<GeneralPojo> vehiclecitiesList = new ArrayList<>();

    String client_ofe_id = "";
    String client_ofe_mobile = "";


    /**
     * Parallel lists: entry i of each describes the same preferred client.
     */
    ArrayList<String> freelancerHo = new ArrayList<>();
    ArrayList<String> freelancerRo = new ArrayList<>();
    ArrayList<String> freelancerBo = new ArrayList<>();

    String geo_data = "";
    String vehicle_city_id = "";
    String vehicle_state_id = "";

    /**
     * Sends the last known coordinates and, if the response has status 1, fills the vehicle
     * location text and the state and city spinners from it.
     */
    public void get_geo_location() {
        showProgressDialogSubmit(getString(R.string.screen1_getting_location));
        final HashMap<String, String> String = new HashMap<>();
        String.put("longitude", LocationUpdates.lng+"");
        String.put("latitude", LocationUpdates.lat+"");
        String.put("action", getResources().getString(R.string.get_location_info));
        RetrofitClient.getInstance().apiCall(this, String, false, new APIResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj.getInt("status") == 1) {
                        geo_data = obj.getString("data");
                        // The server can return the literal text "null", which is treated as no
                        // address.
                        if (geo_data == null || geo_data.equalsIgnoreCase("null")) {
                            geo_data = "";
                        }
                        // A location the user has already typed is never overwritten.
                        if (veh_location.getText().toString().trim().length() == 0) {
                            // Every "Other|" occurrence is removed from the displayed address.
                            // geo_data itself keeps it.
                            veh_location.setText(geo_data.replace("Other|", ""));
                        }


                        if (obj.has("fields")) {
                            JSONObject fields = obj.getJSONObject("fields");
                            vehicle_city_id = fields.getString("city_id");
                            vehicle_state_id = fields.getString("state_id");

                            // Ids are matched without regard to case and the first match is
                            // selected. If nothing matches, the spinner keeps its current
                            // selection.
                            if (!vehicle_state_id.equalsIgnoreCase("")) {
                                for (int i = 0; i < vehiclestatesList.size(); i++) {
                                    if (vehiclestatesList.get(i).getId().equalsIgnoreCase(vehicle_state_id)) {
                                        spinner_vehicle_state.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            if (!vehicle_city_id.equalsIgnoreCase("")) {
                                for (int i = 0; i < vehiclecitiesList.size(); i++) {
                                    if (vehiclecitiesList.get(i).getId().equalsIgnoreCase(vehicle_city_id)) {
                                        spinner_vehicle_city.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    // Dismissing in finally closes the progress dialog even when the response
                    // fails to parse.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String failureMessage) {
                dismissDialogSubmit();
            }


        });


    }


    /**
     * from == 0 marks the first page: the table is emptied before inserting, so later pages
     * append. The work runs on the io scheduler, and errors are dropped without notice.
     */
    @Override
    public void insertAllAggregatorClient(final List<AggregateClients> aggregateClientsList, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                if (from == 0) {
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                }
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregateClientsList);

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
            }
        });


    }


    /**
     * Same paging rule as the aggregator clients: page 0 replaces the stored branch users, and
     * later pages add to them.
     */
    public void insertAllBranchUser(final List<BranchUsers> branchUsersIterator, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (from == 0) {
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                }
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersIterator);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
            }
        });


    }

    /**
     * Requests one page of branch users for the logged-in employee. The request sends the stored
     * phone number. mobile_num only goes to LoadUsers.
     */
    public void get_branch_users(final String mobile_num) {
        showProgressDialogSubmit(getString(R.string.sync_branchusers));
        final HashMap<String, String> String = new HashMap<>();
        String.put("employee_id", Pref.getIn().getEmp_id());
        String.put("mobile", Pref.getIn().getPhone_number());
        String.put("page", branchuser_pagination + "");
        String.put("action", getResources().getString(R.string.branchusersnew));
        // The lists are cleared before the call and again on success, so LoadUsers always fills
        // empty lists.
        branchUsersArrayList.clear();
        aggregatorClientArrayList.clear();
        productTypeArrayList.clear();
        productSubTypeArrayList.clear();

        RetrofitClient.getInstance().apiCall(this, String, false, new APIResponse() {
            @Override
            public void onSuccess(final String data) {

                branchUsersArrayList.clear();
                aggregatorClientArrayList.clear();
                productTypeArrayList.clear();
                productSubTypeArrayList.clear();

                new LoadUsers(data, mobile_num).execute();
            }

            @Override
            public void onFailure(String msg) {
                new Validation().showErrorAlert(getString(R.string.screen1_branch_user), msg,
                        NewCaseStep1Activity.this, null, null);
                // Only the failure path closes the dialog here. On success it stays open while
                // LoadUsers runs.
                dismissDialogSubmit();
            }
        });
    }


    /**
     * Builds one branch user row with every field trimmed, and only adds it to
     * branchUsersArrayList. Nothing is written to the database here. Each argument must be
     * non-null, because trim() is called on all of them.
     */
    void saveBranchUsers(String client_id, String client_name, String client_cat_id, String clinet_payment_mode,
                         String ro_id, String ro_name, String ro_payment_mode,
                         String bo_id, String bo_name, String bo_payment_mode,
                         String bm_id, String bm_name,
                         String be_id, String be_name, String is_aggregate_client, String bm_mobile, String be_mobile) {

        BranchUsers modelsBranchUser = new BranchUsers();
        modelsBranchUser.setClient_name(client_name.trim());
        modelsBranchUser.setClient_id(client_id.trim());
        modelsBranchUser.setClient_cat_id(client_cat_id.trim());
        modelsBranchUser.setClient_payment_modes(clinet_payment_mode.trim());


        modelsBranchUser.setRo_name(ro_name.trim());
        modelsBranchUser.setRo_id(ro_id.trim());
        modelsBranchUser.setRo_payment_modes(ro_payment_mode.trim());

        modelsBranchUser.setBo_name(bo_name.trim());
        modelsBranchUser.setBo_id(bo_id.trim());
        modelsBranchUser.setBo_payment_modes(bo_payment_mode.trim());


        modelsBranchUser.setBm_id(bm_id.trim());
        modelsBranchUser.setBm_name(bm_name.trim());
        modelsBranchUser.setBm_mobile(bm_mobile.trim());

        modelsBranchUser.setBe_id(be_id.trim());
        modelsBranchUser.setBe_name(be_name.trim());
        modelsBranchUser.setBe_mobile(be_mobile.trim());

        modelsBranchUser.setIs_aggregator_client(is_aggregate_client.trim());

        branchUsersArrayList.add(modelsBranchUser);
    }
}
