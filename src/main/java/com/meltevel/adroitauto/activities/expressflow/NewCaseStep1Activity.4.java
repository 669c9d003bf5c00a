package com.meltevel.adroitauto.activities.expressflow;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    MaterialSpinnerCustomAdapter adapter_vehicle_location;
    EditText add_ref;
    MaterialSpinner aggregator_client_spinner;
    FloatingActionButton button;
    EditText contactNo;
    EditText customerName;
    EditText customer_address;
    EditText customer_email;
    LinearLayout payment_mode_ll;
    EditText proposer_name;
    EditText registrationNum;
    MaterialSpinner spinner_vehicle_city;
    MaterialSpinner spinner_vehicle_state;
    TextInputLayout textinputlayout_proposer_name;
    EditText veh_location;
    LinearLayout veh_location_ll;
    MaterialSpinner veh_location_spinner;
    TextInputLayout veh_location_textinputlayout;
    boolean vehicle_flag;
    Boolean validate_check = Boolean.TRUE;
    boolean express_flow_eligible_flag = false;
    String selectedAggregatorName = "";
    String selectedAggregatorID = "";
    /**
     * Company, RO and branch ids start as "0". The other selection ids start empty.
     */
    String selectedCompId = "0";
    String selectedCompName = "";
    String selectedCompRoId = "0";
    String selectedCompRoName = "";
    String selectedBranchId = "0";
    String selectedBranchName = "";
    String selectedCategoryID = "";
    String selectedCategoryName = "";
    String selectedProductID = "";
    String selectedProductSubID = "";
    String selectedProductName = "";
    String selectedProductSubName = "";
    String selectedBusinessID = "";
    String selectedBusinessName = "";
    String selectedServiceID = "";
    String selectedServiceName = "";
    String template_id = "";
    String template_data = "";
    ArrayList<GeneralPojo> vehicleLocation = new ArrayList<>();
    String client_ofe_id = "";
    String client_ofe_mobile = "";
    String client_ofe_name = "";
    String search_mobile = "";
    String geo_data = "";
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();
    String payment_mode_str = "";
    String caseFee = "";
    ArrayList<GeneralPojo> vehiclestatesList = new ArrayList<>();
    ArrayList<GeneralPojo> vehiclecitiesList = new ArrayList<>();
    String str_state_id = "";
    String str_city_id = "";
    String str_vehicle_state_id = "";
    String str_vehicle_city_id = "";
    String vehicle_city_id = "";
    String vehicle_state_id = "";


    /**
     * Loads the fee payment modes for the chosen level and shows a radio option per mode, or hides
     * the section when there are none.
     */
    void fetchPaymentModes(final int from, final String c_id, final String ro_id, final String bo_id, String bm_id) {

        LocalDB.getInstance(this).getBranchUsers(from, c_id, ro_id, bo_id, bm_id, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {

                // A fresh list each time, so modes from an earlier client, RO or branch never
                // carry over.
                payment_modesArrayList = new ArrayList<>();
                try {
                    JSONArray payment_modes = null;
                    // from picks the source: 3 uses the branch's modes, 2 the RO's, anything else
                    // the client's. Only the first returned row is read.
                    if (from == 3) {
                        payment_modes = new JSONArray(branchUsers.get(0).getBo_payment_modes());
                    } else if (from == 2) {
                        payment_modes = new JSONArray(branchUsers.get(0).getRo_payment_modes());
                    } else {
                        payment_modes = new JSONArray(branchUsers.get(0).getClient_payment_modes());
                    }
                    for (int i = 0; i < payment_modes.length(); i++) {
                        Payment_modes payment_modes_data = new Gson().fromJson(payment_modes.get(i).toString(), Payment_modes.class);
                        payment_modesArrayList.add(payment_modes_data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing stops on a JSONException, so the payment section
                    // shows whatever modes parsed before the failure and hides only when none did.
                    if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
                        payment_mode_ll.setVisibility(View.VISIBLE);
                        addRadioButtons(payment_modesArrayList);
                    } else {
                        payment_mode_ll.setVisibility(View.GONE);
                    }
                }

                // Role types "4" and "5" load business types for the user's branch after the modes
                // load. On failure only role "5" does.
                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                    fetchBusinessType("next", 0, "", Pref.getIn().getBranch_id(), "", "branchuser");
                }

            }

            @Override
            public void onFailure(String res) {
                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                    fetchBusinessType("next", 0, "", Pref.getIn().getBranch_id(), "", "branchuser");
                }
            }
        });

    }

    /**
     * Reads the company's express-flow eligibility and decides between the vehicle-location
     * spinner and free-text entry.
     */
    void fetchCompanyDetails(String c_id) {
        LocalDB.getInstance(this).getBranchUsers(1, c_id, "", "", "", "", 0, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {

                if (branchUsers.size() > 0) {
                    // Express flow is allowed only when the first row's flag is "1".
                    express_flow_eligible_flag = branchUsers.get(0).getExpress_flow_eligible().equalsIgnoreCase("1");
                    // The location spinner is used only when locations apply and the list is not
                    // empty. Otherwise the location is typed in.
                    if (branchUsers.get(0).getLocation_list_applicable().equals("1") && !branchUsers.get(0).getLocation_list().equals("")) {
                        vehicle_flag = true;

                        vehicleLocation.clear();
                        // The list is parsed as a JSON array of names. Each name serves as both
                        // label and id.
                        ArrayList<String> vehiclelocations = new Gson().fromJson(branchUsers.get(0).getLocation_list(), ArrayList.class);
                        // Placeholder at index 0 with id "0". Real locations start at index 1,
                        // which createCaseInDB relies on when it skips selection 0.
                        GeneralPojo obj = new GeneralPojo();
                        obj.setName(getString(R.string.screen1_select_vehicle_location));
                        obj.setId("0");
                        vehicleLocation.add(obj);
                        for (int i = 0; i < vehiclelocations.size(); i++) {
                            GeneralPojo object = new GeneralPojo();
                            object.setName(vehiclelocations.get(i));
                            object.setId(vehiclelocations.get(i));
                            vehicleLocation.add(object);
                        }

                        veh_location_spinner.setEmpty("");
                        adapter_vehicle_location = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehicleLocation, R.layout.text_spiner, R.layout.spiner_view);
                        veh_location_spinner.setAdapter(adapter_vehicle_location);
                        veh_location_spinner.setVisibility(View.VISIBLE);
                        veh_location_ll.setVisibility(View.VISIBLE);
                        veh_location_textinputlayout.setVisibility(View.GONE);
                    } else {
                        veh_location_textinputlayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no rows for the company, only free-text location entry is offered.
                    veh_location_textinputlayout.setVisibility(View.VISIBLE);
                    vehicle_flag = false;
                    veh_location_spinner.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(String res) {
                new StringBuilder().append("fail2:").append(res);
            }
        });
    }

    /**
     * Shows the aggregator-client spinner only for companies marked as aggregators.
     */
    void fetchDetailAggreagate(final String role, final String c_id) {
        LocalDB.getInstance(this).getBranchUsers(1, c_id, "", "", "", new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                if (branchUsers.size() > 0) {

                    // Aggregator clients are offered only for companies flagged "1". The list is
                    // fetched for selectedCompId.
                    if (branchUsers.get(0).getIs_aggregator_client().equalsIgnoreCase("1")) {
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient(role, selectedCompId);
                    } else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                    }
                } else {
                    aggregator_client_spinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String res) {
                new StringBuilder().append("fail1:").append(res);
            }
        });
    }

    /**
     * Sends the last known coordinates for an address and prefills the vehicle location, state and
     * city from the reply.
     */
    public void get_geo_location() {
        showProgressDialogLocal(getString(R.string.screen1_getting_location));
        HashMap<String, String> map = new HashMap<>();
        // Coordinates are sent as their string form from the shared location fields.
        map.put("longitude", LocationUpdates.lng + "");
        map.put("latitude", LocationUpdates.lat + "");
        map.put("action", getResources().getString(R.string.get_location_info));
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {

                        geo_data = jsonObject.getString("data");

                        // The server may send the text "null"; it is treated as no address.
                        if (geo_data == null || geo_data.equalsIgnoreCase("null")) {
                            geo_data = "";
                        }
                        // The looked-up address fills the field only when it is blank, so text the
                        // user typed is kept.
                        if (veh_location.getText().toString().trim().length() == 0) {
                            veh_location.setText(geo_data);
                        }


                        if (jsonObject.has("fields")) {
                            JSONObject fields_details = jsonObject.getJSONObject("fields");
                            vehicle_city_id = fields_details.getString("city_id");
                            vehicle_state_id = fields_details.getString("state_id");

                            // Selects the first state whose id matches. If none match, the current
                            // selection stays.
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

                    } else if (status == 90) {
                        // Status 90 forces a logout. The progress dialog is closed first so the
                        // logout alert is not hidden behind it.
                        dismissDialogLocal();
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this,
                                jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the progress dialog whatever happened, including when parsing fails.
                    dismissDialogLocal();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialogLocal();
            }
        });
    }

    private void hideKeyboard(EditText et) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows the keyboard only if the view actually takes focus.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Validates the form, then either asks for confirmation, moves to the business-type step, or
     * reports that the client has no express flow.
     */
    void submitForm() {
        // Reset before validating, so a failure from an earlier tap cannot block this one.
        validate_check = true;

        validateForm();

        if (validate_check) {
            if (express_flow_eligible_flag) {
                // With agreement_flag 0 the user confirms the service / product / sub-product
                // first. Any other value goes straight to the business-type fetch in "login" mode.
                if (Pref.getIn().getPrefInt("agreement_flag") == 0) {
                    // With no template for the selection, nothing is created and the button is
                    // enabled again for another try.
                    if (template_id.equalsIgnoreCase("")) {
                        button.setEnabled(true);
                        alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_template_for_selection));
                    } else {
                        alertMessageDialog(getString(R.string.alert_title), getString(R.string.screen1_case_creation_msg1) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName + getString(R.string.screen1_case_creation_msg2), 1);
                    }
                } else {
                    fetchBusinessType("", 2, selectedBusinessID, Pref.getIn().getId(), selectedServiceID, "login");
                }
            } else {
                alertMessageDialog(getString(R.string.alert_title), getString(R.string.screen1_client_no_access_for_xpress) + getString(R.string.screen1_creation_flow));
            }
        } else {
            button.setEnabled(true);
        }
    }

    /**
     * from 0 shows only OK. Any other value relabels the buttons Continue / Edit. Only from 1
     * creates the case when OK is pressed.
     */
    public void alertMessageDialog(String title, final String message, final int from) {

        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, title, message,
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok));

        if (from == 0) {
            alert_dialog.btn_close.setVisibility(View.GONE);
        } else {
            alert_dialog.btn_ok.setText(getString(R.string.screen1_continue));
            alert_dialog.btn_close.setText(getString(R.string.edit));
        }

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

                if (from == 1) {
                    createCaseInDB();
                }
            }
        });

        // A dialog shown while the activity is finishing has no valid window to attach to, so it
        // is skipped.
        if (!isFinishing()) {
            alert_dialog.show();
        }

    }

    /**
     * Builds the case record from the form and current selections, then registers it online or
     * saves it offline.
     */
    void createCaseInDB() {
        // Enabled again up front, since both the online and offline paths leave this screen's
        // button usable.
        button.setEnabled(true);
        CreateCase createCaseData = new CreateCase();

        // Preview timer and preview flag come from the selected company's first regional row, when
        // there is one.
        ArrayList<BranchUsers> mBranchUser = (ArrayList<BranchUsers>) LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().getCRegionalUsers(selectedCompId);
        if (mBranchUser != null && !mBranchUser.isEmpty()) {
            createCaseData.setPreview_image_timer(mBranchUser.get(0).getPreview_image_timer());
            createCaseData.setShow_preview_image(mBranchUser.get(0).getShow_preview_image());
        }

        createCaseData.setClient_id(selectedCompId);
        createCaseData.setClient_name(selectedCompName);
        createCaseData.setRo_id(selectedCompRoId);
        createCaseData.setRo_name(selectedCompRoName);
        createCaseData.setBo_id(selectedBranchId);
        createCaseData.setBo_name(selectedBranchName);

        createCaseData.setAdd_ref_number(add_ref.getText().toString());
        createCaseData.setCp_name(customerName.getText().toString());
        createCaseData.setCp_mobile(contactNo.getText().toString());
        createCaseData.setAddress(customer_address.getText().toString());
        createCaseData.setEmail(customer_email.getText().toString());

        createCaseData.setState(str_state_id);
        createCaseData.setVehicle_state(str_vehicle_state_id);

        createCaseData.setCity(str_city_id);
        createCaseData.setVehicle_city(str_vehicle_city_id);

        // The proposer name is stored only while its field is shown, so hidden leftover text is
        // dropped.
        if (textinputlayout_proposer_name.getVisibility() == View.VISIBLE) {
            createCaseData.setProposer_name(proposer_name.getText().toString());
        } else {
            createCaseData.setProposer_name("");
        }

        createCaseData.setBusiness_id(selectedBusinessID);
        createCaseData.setBusiness_name(selectedBusinessName);

        createCaseData.setService_id(selectedServiceID);
        createCaseData.setService_name(selectedServiceName);
        createCaseData.setReg_num(registrationNum.getText().toString());

        // The typed location is the default. The spinner below may replace it.
        createCaseData.setVehicle_location(veh_location.getText().toString());


        if (veh_location_ll.getVisibility() == View.VISIBLE) {

            if (veh_location_spinner.getVisibility() == View.VISIBLE) {
                // Index 0 is the placeholder, so only a real pick overrides the typed text. Each
                // entry's id is its location name, so an entry named "other" (any case) stores
                // "Other|" plus the typed text, e.g. "Other|Yard 4"; any other pick stores its
                // name.
                if (veh_location_spinner.getSelection() != -1 && (veh_location_spinner.getSelection() != 0) & vehicleLocation.get(veh_location_spinner.getSelection()).getId().equalsIgnoreCase("other")) {
                    createCaseData.setVehicle_location("Other|" + veh_location.getText().toString());
                } else if (veh_location_spinner.getSelection() != -1 && veh_location_spinner.getSelection() != 0) {
                    createCaseData.setVehicle_location(vehicleLocation.get(veh_location_spinner.getSelection()).getId());
                }
            }

        }

        // No modes stores "", exactly one mode stores its id with no user choice, and several
        // store payment_mode_str.
        if (payment_modesArrayList.size() == 0) {
            createCaseData.setFee_payment_mode("");
        } else {
            if (payment_modesArrayList.size() == 1) {
                createCaseData.setFee_payment_mode(payment_modesArrayList.get(0).getId() + "");   //setting payment mode
            } else {
                createCaseData.setFee_payment_mode(payment_mode_str);   //setting payment mode
            }
        }

        createCaseData.setCase_fee(caseFee);
        createCaseData.setService_name(selectedServiceName);
        createCaseData.setCat_id(selectedCategoryID);
        createCaseData.setCat_name(selectedCategoryName);
        createCaseData.setProduct_id(selectedProductID);
        createCaseData.setProduct_sub_type_id(selectedProductSubID);
        createCaseData.setProduct_name(selectedProductName);

        createCaseData.setActual_client_id(selectedAggregatorID);
        createCaseData.setActual_client_name(selectedAggregatorName);

        createCaseData.setC_date(Utility.getCurrentDate());
        createCaseData.setU_date(Utility.getCurrentDate());
        createCaseData.setTemplate_id(template_id);
        createCaseData.setTemplate_data(template_data);
        createCaseData.setStatus("1");
        createCaseData.setCase_id("");
        createCaseData.setSteps("-1");
        // The status ends as "14", which replaces the "1" set above.
        createCaseData.setStatus("14");
        createCaseData.setImg_status("n");
        createCaseData.setField_values("");
        createCaseData.setUser_id(Pref.getIn().getEmp_id());
        createCaseData.setClient_ofe_user_id(client_ofe_id);
        createCaseData.setClient_ofe_mobile(client_ofe_mobile);
        createCaseData.setClient_ofe_name(client_ofe_name);
        createCaseData.setSearch_mobile(search_mobile);
        createCaseData.setFrom_mode("xpress");


        // Online, the case goes to regCheck with screen_1_flag false. Offline, it gets a generated
        // offline id and screen_1_flag true before it is saved locally.
        if (Utility.checkInternetConnection(getApplicationContext())) {
            createCaseData.setScreen_1_flag(false);

            regCheck(createCaseData);
        } else {
            button.setEnabled(true);
            // no connection: keep the case for later upload
            createCaseData.setCase_offline_id(Utility.generateID());
            createCaseData.setScreen_1_flag(true);

            Utility.eventTrack(this, "Android|Screen1|Xpress",
                    "New Case Creation|Xpress|Screen1|Offline Save due to no internet", "" + createCaseData.getRowid());

            SaveOffline.createCaseOffline1(NewCaseStep1Activity.this, createCaseData, 1, "express");
        }
    }


}
