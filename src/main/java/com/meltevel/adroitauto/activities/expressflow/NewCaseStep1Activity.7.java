package com.meltevel.adroitauto.activities.expressflow;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetFreeLancerData;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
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
 * Resolves a mobile number against the local tables, first as a branch user and then as a
 * freelancer, and offers a server sync of those tables when the number is not found.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    MaterialSpinner spinner_state, company, spinner_city, regionName, branchName;
    LinearLayout mobilesearch_freelancer_ll;
    EditText freelancerName;

    /**
     * All three ids start as "0", are overwritten by a lookup, and are reset to "" when nothing
     * matches.
     */
    String selectedCompIdNew = "0";
    String selectedCompRoIdNew = "0";
    String selectedBranchIdNew = "0";

    boolean beenableflag;
    boolean boenableflag;
    boolean boenableflag1;
    boolean syncUserFlag = false;

    /**
     * A value of -1 means no position has been chosen yet.
     */
    int client_pos = -1;
    int ro_pos = -1;
    int bo_pos = -1;
    String client_ofe_id = "";
    String client_ofe_mobile = "", client_ofe_name = "";

    String search_mobile = "";
    ArrayList<String> freelancerHo = new ArrayList<>();
    ArrayList<String> freelancerRo = new ArrayList<>();
    ArrayList<String> freelancerBo = new ArrayList<>();

    //mobile as client user
    void fetchBranchUserMobileSearchBM(String moible) {
        LocalDB.getInstance(this).getBranchUsers(2, moible, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {

                // With one match the branch spinner keeps its current state. It is enabled only
                // when the number maps to more than one branch.
                if (branchUsers.size() > 0) {
                    boenableflag1 = true;
                    if (branchUsers.size() > 1) {
                        boenableflag = true;
                        branchName.setEnabled(true);
                    }
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");
                    search_mobile = moible;
                    client_ofe_name = "";
                    // Only the first matching row supplies the client, region and branch ids.
                    selectedCompIdNew = branchUsers.get(0).getClient_id();
                    selectedCompRoIdNew = branchUsers.get(0).getRo_id();
                    selectedBranchIdNew = branchUsers.get(0).getBo_id();
                    // For an inactive user the ids above are still stored, but company details are
                    // not loaded.
                    if (branchUsers.get(0).getBm_active().equals("1")) {
                        fetchCompanyDetails("search", 0, "", "", "", "");
                    } else {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_user_inactive), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    // A number that is not a branch user falls through to the freelancer lookup. A
                    // from value of 1 allows that lookup to offer a sync.
                    fetchFreelancerListMobileSearch(moible, 1);
                }
            }

            @Override
            public void onFailure(String msg) {
                // lookup failures are ignored
            }
        });
    }

    //freelancer Details
    void fetchFreelancerListMobileSearch(String moible, int from) {

        LocalDB.getInstance(this).getFreelancerUsers(moible, new GetFreeLancerData() {
            @Override
            public void onSuccess(List<FreelancerData> freeLancerData) {

                boenableflag = false;
                boenableflag1 = false;
                beenableflag = false;
                if (freeLancerData.size() > 0) {

                    // The freelancer panel is shown only when a non-empty name is stored.
                    if (freeLancerData.get(0).getName() != null && !freeLancerData.get(0).getName().equalsIgnoreCase("")) {
                        mobilesearch_freelancer_ll.setVisibility(View.VISIBLE);
                    } else {
                        mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    }

                    search_mobile = moible;
                    client_ofe_mobile = freeLancerData.get(0).getMobile();
                    client_ofe_id = freeLancerData.get(0).getId();
                    client_ofe_name = freeLancerData.get(0).getName();

                    // The name can be typed in only when the stored name is blank.
                    if (freeLancerData.get(0).getName().trim().length() == 0) {
                        freelancerName.setEnabled(true);
                    } else {
                        freelancerName.setEnabled(false);
                    }

                    freelancerName.setText(freeLancerData.get(0).getName());
                    company.setEnabled(true);
                    regionName.setEnabled(true);
                    branchName.setEnabled(true);
                    String pref = freeLancerData.get(0).getPreferred_clients();
                    // preferred_clients is a JSON array of objects with cho_id, cro_id and cbo_id.
                    // For example, [{"cho_id":"3","cro_id":"7","cbo_id":"12"}] selects client 3,
                    // region 7 and branch 12.
                    if (!pref.equalsIgnoreCase("")) {
                        try {
                            JSONArray jsonArray = new JSONArray(pref);

                            freelancerHo.clear();
                            freelancerRo.clear();
                            freelancerBo.clear();
                            // An empty array triggers the sync prompt only for a search (from 1),
                            // before any sync in this screen, and while online. With any other
                            // from value, company details are still fetched, using empty filter
                            // lists.
                            if (jsonArray.length() == 0 && from == 1) {
                                if (!syncUserFlag && Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
                                    alertMessageDialog(moible, 2);
                                }
                            } else {
                                // Exactly one preferred client preselects its ids. With several,
                                // only the filter lists are filled, and the selected ids keep
                                // their earlier values.
                                if (jsonArray.length() == 1) {
                                    selectedCompIdNew = jsonArray.getJSONObject(0).getString("cho_id");
                                    selectedCompRoIdNew = jsonArray.getJSONObject(0).getString("cro_id");
                                    selectedBranchIdNew = jsonArray.getJSONObject(0).getString("cbo_id");
                                    freelancerHo.add(jsonArray.getJSONObject(0).getString("cho_id"));
                                    freelancerRo.add(jsonArray.getJSONObject(0).getString("cro_id"));
                                    freelancerBo.add(jsonArray.getJSONObject(0).getString("cbo_id"));
                                } else {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        freelancerHo.add(jsonArray.getJSONObject(j).getString("cho_id"));
                                        freelancerRo.add(jsonArray.getJSONObject(j).getString("cro_id"));
                                        freelancerBo.add(jsonArray.getJSONObject(j).getString("cbo_id"));
                                    }
                                }
                                fetchCompanyDetails("next", 0, "", "", "", "");
                                // The state and city spinners are hidden only when both already
                                // hold a selection past index 0.
                                if (spinner_state != null && spinner_state.getSelection() > 0 && spinner_city != null && spinner_city.getSelection() > 0) {
                                    spinner_state.setVisibility(View.GONE);
                                    spinner_city.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the three lists may already have
                            // been cleared by this point.
                            e.printStackTrace();
                        }
                    }
                } else {

                    // No freelancer either, so every selection field is cleared. The ids become
                    // empty strings, not the initial "0".
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");
                    company.setSelection(0);
                    selectedCompIdNew = "";
                    selectedCompRoIdNew = "";
                    selectedBranchIdNew = "";
                    client_pos = -1;
                    ro_pos = -1;
                    bo_pos = -1;
                    client_ofe_id = "";
                    client_ofe_mobile = "";
                    client_ofe_name = "";
                    search_mobile = "";
                    freelancerBo.clear();
                    freelancerHo.clear();
                    freelancerRo.clear();
                    spinnerControl(5);
                    company.setEnabled(false);
                    regionName.setEnabled(false);
                    branchName.setEnabled(false);

                    // The sync dialog is offered once per screen, only for a search and only while
                    // online. Otherwise a toast is shown.
                    if (!syncUserFlag && from == 1 && Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
                        alertMessageDialog(moible, 1);
                    } else {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // lookup failures are ignored
            }
        });


    }

    @Override
    public void insertAllAggregatorClient(final List<AggregateClients> aggregateClientsList, int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // A from value of 0 empties the table first so this batch replaces it. Any other
                // value appends to the rows already stored.
                if (from == 0) {
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                }
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregateClientsList);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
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

    // onSync BM user
    public void insertAllBranchUser(final List<BranchUsers> branchUsersIterator, int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Same rule as for aggregator clients: 0 clears the branch user table, and any
                // other value appends to it.
                if (from == 0) {
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                }
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersIterator);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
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

    public void get_branch_users(final String mobile_num) {
        showProgressDialogLocal(getString(R.string.screen1_sync_branch_u));
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        // The page number is sent with the request, so each call fetches the page held in
        // branchuser_pagination.
        map.put("page", branchuser_pagination + "");
        map.put("action", getResources().getString(R.string.branchusersnew));
        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String json) {
                // The lists are cleared before parsing so that they hold only this response.
                branchUsersArrayList.clear();
                aggregatorClientArrayList.clear();
                productTypeArrayList.clear();
                productSubTypeArrayList.clear();
                new LoadUsers(json, mobile_num).execute();
            }

            @Override
            public void onFailure(String error) {
                new Validation().showErrorAlert(getString(R.string.screen1_branch_user), error, NewCaseStep1Activity.this, null, null);
                dismissDialogLocal();
            }
        });
    }

    //Freelancer data Get
    public void get_freelancer_users(final String mobile_num) {
        showProgressDialogLocal(getString(R.string.screen1_sync_users));
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        map.put("action", getResources().getString(R.string.freelancer_users));
        // The list is cleared before the request, so a failed call leaves it empty.
        freelancerArrayList.clear();

        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject obj = new JSONObject(res);
                    int status = obj.getInt("status");
                    // Status 1 is success, 90 forces a logout, and any other status goes to the
                    // generic error handler.
                    if (status == 1) {
                        try {
                            JSONArray jsonArray = obj.getJSONArray("list");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                FreelancerData mapData = new FreelancerData();
                                String id = jsonArray.getJSONObject(j).getString("id");
                                String name = jsonArray.getJSONObject(j).getString("name");
                                String mobile = jsonArray.getJSONObject(j).getString("mobile");
                                String pref = jsonArray.getJSONObject(j).getString("preferred_clients");
                                mapData.setId(id);
                                mapData.setName(name);
                                mapData.setMobile(mobile);
                                mapData.setPreferred_clients(pref);
                                freelancerArrayList.add(mapData);
                            }
                            // An empty list leaves the local table untouched.
                            if (freelancerArrayList.size() > 0) {
                                insertAllFreeLancer(freelancerArrayList, mobile_num);
                            } else {
                                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The progress dialog is dismissed whether parsing succeeds or fails.
                            dismissDialogLocal();
                        }
                    } else if (status == 90) {
                        dismissDialogLocal();
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, obj.getString("popup_header"), obj.getString("popup_description"));
                    } else {
                        dismissDialogLocal();
                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, obj);
                    }
                } catch (Exception e) {
                    // This branch handles a body that is not JSON or that lacks status. The dialog
                    // still has to be closed here.
                    e.printStackTrace();
                    dismissDialogLocal();
                }
            }
            @Override
            public void onFailure(String error) {
                new Validation().showErrorAlert("Freelancer Users", error, NewCaseStep1Activity.this, null, null);
                dismissDialogLocal();
            }
        });
    }

    // onSync freelancer
    public void insertAllFreeLancer(final List<FreelancerData> freelancerData, final String mobile_num) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The freelancer table is always fully replaced. Delete and insert share one
                // action, so onComplete fires only after both have finished.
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
                        // The repeated search starts only after the insert completes, so it reads
                        // the freshly stored rows.
                        fetchBranchUserMobileSearchBE(mobile_num);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    public void alertMessageDialog(final String mobile_num, int from) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        // A from value of 1 means the number was not found and offers a sync. Any other value
        // means the freelancer has no preferred clients.
        if (from == 1) {
            alert_dialog.setdata(false, getString(R.string.screen1_number_not_found), getString(R.string.screen1_speak_to_meltevel_msg), getResources().getString(R.string.cancel), getResources().getString(R.string.screen1_sync_user));
        } else {
            alert_dialog.setdata(true, getString(R.string.alert_title), getString(R.string.screen1_client_not_match), getResources().getString(R.string.cancel), "");
        }

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                // Set before syncing so a second miss on the same screen shows a toast instead of
                // offering the sync dialog again. Both callers check this flag.
                syncUserFlag = true;
                get_branch_users(mobile_num);
            }
        });
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    alert_dialog.dismiss();
                    return true;

                }
                return false;
            }
        });
        // Skips showing the dialog while the activity is closing, because the window it would
        // attach to is going away.
        if (!isFinishing()) alert_dialog.show();
    }
}
