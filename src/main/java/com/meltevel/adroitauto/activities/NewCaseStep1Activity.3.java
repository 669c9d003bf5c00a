package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    /**
     * Flag set on each submit and checked after validation.
     */
    Boolean validate_check = true;


    EditText registrationNum,customerName,contactNo,customer_email,customer_address,veh_location,add_ref;
    MaterialSpinner company, regionName, branchName,
            businessType, serviceType;
    EditText mobileSearch,proposer_name;
    TextInputLayout mobile_search_textinputlayout, textInputLayout_name,textinputlayout_proposer_name, textInputLayout_mobile,regnum_textinputlayout;
    MaterialSpinner productType, productSubType;
    MaterialSpinner vehicalMake, vehicalModel, vehicalVariant, spinner_state, spinner_city,spinner_vehicle_state, spinner_vehicle_city,veh_location_spinner;
    TextView payment_mode_text,txt_payment_mode, val_payment_mode_error;

    LinearLayout veh_location_ll;
    RadioButton[] rdbtn;
    RadioGroup mRgAllButtons;

    FloatingActionButton button;

    ProductSubTypes productSubTypes;

    String selectedAggregatorName = "", selectedAggregatorID = "";
    /**
     * Id fields default to "0" until a selection is made.
     */
    String selectedCompId = "0", selectedCompName = "", selectedBEName = "";
    String selectedCompRoId = "0", selectedCompRoName = "";
    String selectedBranchId = "0", selectedBranchName = "";
    String selectedBranchMangerId = "0";
    String selectedExeId = "0";
    String selectedMagerName = "", selectedVariantName = "", selectedModelName = "", selectedMakeName = "";
    String selectedCategoryID = "", selectedCategoryName = "", selectedProductID = "", selectedProductSubID = "",
            selectedProductName = "", selectedProductSubName = "", selectedBusinessID = "", selectedBusinessName = "";
    String selectedMakeID = "0", selectedVariantID = "0", selectedYear = "", selectedModelID = "0";
    String selectedServiceID = "", selectedServiceName = "";
    String template_id = "", template_data = "";
    String str_relation = "Self";
    String str_state_id = "", str_city_id = "", str_vehicle_state_id = "", str_vehicle_city_id = "";
    ArrayList<GeneralPojo> vehicleLocation = new ArrayList<>();
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();
    String payment_mode_str = "";

    String client_ofe_id = "", client_ofe_mobile = "", search_mobile = "";

    /**
     * Written on the io thread and read in onComplete on the main thread.
     */
    Long rowid_off;
    String offline_id = "", caseFee = "";

    CreateCase createCaseFrom;

    private void setMandatoryFields() {// Set the mandatory fields
        // Each call appends " *" to the current hint, so running it twice would add a second star.
        mobile_search_textinputlayout.setHint(Utility.Hintwithstar(this, mobileSearch.getHint() + " *"));
        company.setHint(Utility.Hintwithstar(this, company.getHint() + " *"));
        regionName.setHint(Utility.Hintwithstar(this, regionName.getHint() + " *"));
        branchName.setHint(Utility.Hintwithstar(this, branchName.getHint() + " *"));
        businessType.setHint(Utility.Hintwithstar(this, businessType.getHint() + " *"));
        serviceType.setHint(Utility.Hintwithstar(this, serviceType.getHint() + " *"));
        textInputLayout_name.setHint(Utility.Hintwithstar(this, customerName.getHint() + " *"));
        textInputLayout_mobile.setHint(Utility.Hintwithstar(this, contactNo.getHint() + " *"));
        spinner_state.setHint(Utility.Hintwithstar(this, spinner_state.getHint() + " *"));
        spinner_city.setHint(Utility.Hintwithstar(this, spinner_city.getHint() + " *"));
        spinner_vehicle_state.setHint(Utility.Hintwithstar(this, spinner_vehicle_state.getHint() + " *"));
        spinner_vehicle_city.setHint(Utility.Hintwithstar(this, spinner_vehicle_city.getHint() + " *"));
        regnum_textinputlayout.setHint(Utility.Hintwithstar(this, registrationNum.getHint() + " *"));
        productType.setHint(Utility.Hintwithstar(this, productType.getHint() + " *"));
        productSubType.setHint(Utility.Hintwithstar(this, productSubType.getHint() + " *"));
        vehicalMake.setHint(Utility.Hintwithstar(this, vehicalMake.getHint() + " *"));
        vehicalModel.setHint(Utility.Hintwithstar(this, vehicalModel.getHint() + " *"));
        vehicalVariant.setHint(Utility.Hintwithstar(this, vehicalVariant.getHint() + " *"));
    }

    // Show the payment modes as a single label or as radio buttons
    public void addRadioButtons(ArrayList<Payment_modes> paymentModes) {
        val_payment_mode_error.setText("");
        if (paymentModes.size() == 1) { // If One option show then visible txtview

            // With a single option the string stays blank, and createCaseInDB stores that option's
            // id directly instead.
            payment_mode_str = "";// Initialize Payment_mode as blank

            mRgAllButtons.setVisibility(View.GONE);
            txt_payment_mode.setVisibility(View.VISIBLE);

            txt_payment_mode.setText(paymentModes.get(0).getName());
            txt_payment_mode.setTag(paymentModes.get(0).getId());
            // Set Id as Tag


            if (paymentModes.size() == 1 && paymentModes.get(0).getId()==2) {
                if (productSubTypes != null && !productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                    payment_mode_text.setVisibility(View.VISIBLE);
                    val_payment_mode_error.setText("");
                    // The "<amount>" placeholder is replaced by the sub-type fee, e.g. "Pay
                    // <amount>" with fee "500" becomes "Pay 500".
                    payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                    caseFee = productSubTypes.getCustomer_case_fee();
                } else {
                    payment_mode_text.setVisibility(View.GONE);
                    caseFee = "";
                }
            }

        } else {// More than one option: add a radio button for each

            mRgAllButtons.setVisibility(View.VISIBLE);
            txt_payment_mode.setVisibility(View.GONE);

            // Clear old buttons so a repeated call does not stack a second set in the group.
            mRgAllButtons.removeAllViews();
            mRgAllButtons.setOrientation(LinearLayout.HORIZONTAL);// setting the orientation

            rdbtn = new RadioButton[paymentModes.size()];

            mRgAllButtons.clearCheck();

            for (int i = 0; i < paymentModes.size(); i++) {// run loop for items/Options

                rdbtn[i] = new RadioButton(this);

                // The payment mode id becomes the view id, which the click listener reads back as
                // the chosen mode. @SuppressLint("ResourceType") is there because this id is not a
                // resource id.
                rdbtn[i].setId(paymentModes.get(i).getId());// set its id from payment id

                rdbtn[i].setText(paymentModes.get(i).getName()); // RadioButton Text From Name
                rdbtn[i].setTextSize(11);

                rdbtn[i].setOnClickListener(new OnSingleClickListener() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onSingleClick(View v) {
                        payment_mode_str = "" + v.getId();  // Payment Mode Id

                        val_payment_mode_error.setText("");
                        // Only mode id 2 carries a case fee. Any other mode clears the fee text
                        // and caseFee.
                        if (v.getId() == 2) {
                            if (productSubTypes != null && !productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                                payment_mode_text.setVisibility(View.VISIBLE);
                                val_payment_mode_error.setText("");
                                payment_mode_text
                                        .setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                                // Set Amount In TextView from ProductSubTypes Amount
                                caseFee = productSubTypes.getCustomer_case_fee();
                            } else {
                                payment_mode_text.setVisibility(View.GONE);
                                caseFee = "";
                            }
                        } else {
                            payment_mode_text.setText("");
                            payment_mode_text.setVisibility(View.GONE);
                            caseFee = "";
                        }
                    }
                });

                mRgAllButtons.addView(rdbtn[i]);   // Add the radio button to the group
            }

            // Restore the saved payment mode when editing an existing case
            if (createCaseFrom != null) {
                if (createCaseFrom.getFee_payment_mode().equalsIgnoreCase("2")) {
                    // The saved mode is restored by position: "1" checks the first button and "2"
                    // the second, so this matches only when the list puts id 1 first and id 2
                    // second.
                    rdbtn[1].setChecked(true);
                } else if (createCaseFrom.getFee_payment_mode().equalsIgnoreCase("1")) {
                    rdbtn[0].setChecked(true);
                }
                // setChecked does not call the click listener, so the saved mode id is copied here
                // by hand.
                payment_mode_str = createCaseFrom.getFee_payment_mode();
            }
        }
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is shown only if the view actually takes focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void submitForm() {
        // Reset before each pass. Only a true value after validateForm lets the case go ahead.
        validate_check = true;
        initTextwatcher();
        validateForm(); // Check Validations
        if (validate_check) {
            // With agreement flag 0 the template and confirmation checks run here. Any other value
            // hands off to fetchBusinessType instead.
            if (Pref.getIn().getPrefInt("agreement_flag") == 0) {  // Agreement Flag
                if (template_id.equalsIgnoreCase("")) { // No Template Available
                    // Re-enabled so the user can change the selection and submit again.
                    button.setEnabled(true);
                    if (Pref.getIn().isIsMnova()) {
                        alertMessageDialog(getString(R.string.home_create_mnova),
                                getString(R.string.screen1_no_template_for_selection), 0);
                    } else {
                        alertMessageDialog(getString(R.string.home_create),
                                getString(R.string.screen1_no_template_for_selection), 0);
                    }
                } else {
                    // A new case needs the user to confirm the service/product/sub-type path
                    // (dialog type 1). An edited case is saved directly.
                    if (createCaseFrom == null) {
                        if (Pref.getIn().isIsMnova()) {
                            alertMessageDialog(getString(R.string.alert),
                                    getString(R.string.screen1_case_creation_msg1_mnova) + " "
                                            + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName
                                            + getString(R.string.screen1_case_creation_msg2_mnova), 1);
                        } else {
                            alertMessageDialog(getString(R.string.alert),
                                    getString(R.string.screen1_case_creation_msg1) + " "
                                            + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName
                                            + getString(R.string.screen1_case_creation_msg2), 1);
                        }
                    } else {
                        createCaseInDB(); // All correct.. Create Case
                    }
                }
            } else {
                fetchBusinessType("", 2, selectedBusinessID, Pref.getIn().getId(), selectedServiceID, "login");
            }
        } else {
            // Validation failed, so the button is usable again for another try.
            button.setEnabled(true);// Enable Click Button
        }
    }

    // Create Folder if Does Not Exist
    public void createFolder(String rowid) {
        File folder = new File(getFilesDir(), "onlineflow" + "/" + "folder_" + rowid);
        if (!folder.exists()) {
            // mkdirs also creates the parent onlineflow folder when it does not exist yet.
            folder.mkdirs();
        }
    }

    void createCaseInDB() {
        // Re-enabled up front, since both the online and offline paths return to the user.
        button.setEnabled(true); //Click enable
        CreateCase cc = new CreateCase(); // ModelClass Object
        ArrayList<BranchUsers> branchUsers = (ArrayList<BranchUsers>) LocalDB.getInstance(this).getDb().meltevelDao()
                .getCRegionalUsers(selectedCompId); // Select From BranchUsers Table Using Company ID
        // Preview settings come from the first regional user of the company. With no rows they are
        // left unset.
        if (branchUsers != null && !branchUsers.isEmpty()) {
            cc.setPreview_image_timer(branchUsers.get(0).getPreview_image_timer());// Preview image Timer
            cc.setShow_preview_image(branchUsers.get(0).getShow_preview_image()); // Preview image  of Flag

        }
        cc.setClient_id(selectedCompId);
        cc.setClient_name(selectedCompName);
        cc.setRo_id(selectedCompRoId);
        cc.setRo_name(selectedCompRoName);
        cc.setBo_id(selectedBranchId);
        cc.setBo_name(selectedBranchName);
        cc.setBm_id(selectedBranchMangerId);
        cc.setBm_name(selectedMagerName);
        cc.setBe_id(selectedExeId);
        cc.setBe_name(selectedBEName);
        cc.setActual_client_id(selectedAggregatorID); // Insurance AggregatorID
        cc.setActual_client_name(selectedAggregatorName);   // Insurance Aggregator Name
        // The proposer name is saved only when its field is shown. Otherwise a blank is stored.
        if (textinputlayout_proposer_name.getVisibility() == View.VISIBLE) {

            cc.setProposer_name(proposer_name.getText().toString());// Proposer Name

        } else {
            cc.setProposer_name(""); //if not in Visible Case ProposerName is a Blank String
        }
        cc.setBusiness_id(selectedBusinessID);
        cc.setBusiness_name(selectedBusinessName);
        cc.setService_id(selectedServiceID);
        cc.setService_name(selectedServiceName);
        cc.setCp_name(customerName.getText().toString());
        cc.setCp_mobile(contactNo.getText().toString());
        cc.setAdd_ref_number(add_ref.getText().toString());
        cc.setAddress(customer_address.getText().toString());
        // Default value, replaced below when the location spinner is shown.
        cc.setVehicle_location(veh_location.getText().toString());
        if (veh_location_ll.getVisibility() == View.VISIBLE && veh_location_spinner.getVisibility() == View.VISIBLE) {
            // Selection 0 counts as no choice, and the typed text set above is kept. An "other"
            // entry is stored as "Other|" plus the typed text, e.g. "Other|Near gate"; any other
            // entry stores its id.
            if (veh_location_spinner.getSelection() > 0
                    & vehicleLocation.get(veh_location_spinner.getSelection()).getId().equalsIgnoreCase("other")) {
                cc.setVehicle_location("Other" + "|" + veh_location.getText().toString());
            } else if (veh_location_spinner.getSelection() > 0) {
                cc.setVehicle_location(vehicleLocation.get(veh_location_spinner.getSelection()).getId());
            }
        }
        cc.setChassis_no("");
        cc.setRelation(str_relation);
        cc.setEmail(customer_email.getText().toString());
        cc.setState(str_state_id);
        cc.setVehicle_state(str_vehicle_state_id);
        cc.setCity(str_city_id);
        cc.setVehicle_city(str_vehicle_city_id);
        cc.setRetake("0");

        // An edited case keeps its row id, server case id, status, template data, dates and
        // folder, so saving does not create a second record.
        if (createCaseFrom != null) { // Existing case: keep its saved values
            cc.setRowid(createCaseFrom.getRowid());
            cc.setCase_id(createCaseFrom.getCase_id());
            cc.setAssigned_flag("1");
            cc.setStatus(createCaseFrom.getStatus());
            cc.setTemplate_data(createCaseFrom.getTemplate_data());
            cc.setC_date(createCaseFrom.getC_date());
            cc.setCame_type(createCaseFrom.getCame_type());
            cc.setFrom_mode(createCaseFrom.getFrom_mode());
            cc.setOffline_id(createCaseFrom.getOffline_id());
            cc.setFoldername(createCaseFrom.getFoldername());
            cc.setVahan_data(createCaseFrom.getVahan_data());
            cc.setRetake(createCaseFrom.getRetake());
        } else {
            cc.setStatus("1");
            cc.setCase_id("");
            cc.setTemplate_data(template_data);
            cc.setC_date(Utility.getCurrentDate());
        }
        // Vehicle Info
        cc.setReg_num(registrationNum.getText().toString());
        cc.setCat_id(selectedCategoryID);
        cc.setCat_name(selectedCategoryName);
        cc.setProduct_id(selectedProductID);
        cc.setProduct_sub_type_id(selectedProductSubID);
        cc.setProduct_name(selectedProductName);
        cc.setMake(selectedMakeName);
        cc.setMake_id(selectedMakeID);
        cc.setModel(selectedModelName);
        cc.setModel_id(selectedModelID);
        cc.setVariant_name(selectedVariantName);
        cc.setVariant_id(selectedVariantID);
        cc.setU_date(Utility.getCurrentDate());
        // Make and model joined with a space, e.g. "Honda" and "City" give "Honda City".
        cc.setMmv_name(selectedMakeName + " " + selectedModelName);
        cc.setTemplate_id(template_id);
        cc.setSteps("1");
        cc.setImg_status("n");
        cc.setField_values("");  // Fields values is blank
        cc.setUser_id(Pref.getIn().getEmp_id());

        cc.setClient_ofe_user_id(client_ofe_id);

        cc.setClient_ofe_mobile(client_ofe_mobile);

        cc.setSearch_mobile(search_mobile);

        cc.setMfg_year(selectedYear);

        cc.setProposal_id(Pref.getIn().getProposalID());// ProposalID

        // Payment mode: blank with no options, the only option's id, or the selected option
        if (payment_modesArrayList.size() == 0) {

            cc.setFee_payment_mode("");

        } else if (payment_modesArrayList.size() == 1) {

            // The only option needs no selection, so its id is stored as text, e.g. id 1 gives
            // "1".
            cc.setFee_payment_mode("" + payment_modesArrayList.get(0).getId());

        } else {

            cc.setFee_payment_mode(payment_mode_str);

        }

        cc.setCase_fee(caseFee); //CaseFee Amount

        // Save online when connected, otherwise offline
        if (Utility.checkInternetConnection(getApplicationContext())) {
            cc.setScreen_1_flag(false); // Offline Flag False
            if (createCaseFrom != null)
                addCaseApi(cc);
            else
                regCheck(cc);
        } else {
            button.setEnabled(true);
            // A fresh offline id is made on each offline save, but only a new case takes it. An
            // existing case keeps the one copied from createCaseFrom.
            offline_id = Utility.generateID();
            if (createCaseFrom == null) {
                cc.setCase_offline_id(offline_id);    // Offline Id
            }
            cc.setScreen_1_flag(true); // Offline Flag True
            createCaseOffline(this, cc, 1, ""); // insert it into table in offline mode
        }
    }

    /**
     * Saves the case to the local table off the main thread, then opens step 2 with the stored row
     * id. `from` is passed on to step 2 as text.
     */
    public void createCaseOffline(final Context context, final CreateCase createCase, final int from, final String mode) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // First Delete case on behalf of this rowID and then insert case in case table
                LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseByRowID(createCase.getRowid(), Pref.getIn().getEmp_id());
                // insertCase returns the new row id. It is kept in a field because the anonymous
                // Action cannot assign a local, and onComplete reads it afterwards.
                rowid_off = LocalDB.getInstance(context).getDb().meltevelDao().insertCase(createCase);
                // The image folder is named after the new row id, e.g. row 42 gives
                // onlineflow/folder_42 under the files dir.
                createFolder("" + rowid_off); // create folder for images

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // Logged with the case's previous row id, before the next line replaces it
                        // with the inserted one.
                        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Offline Save due to no internet"
                                , "" + createCase.getRowid());
                        createCase.setRowid(rowid_off.intValue()); // Use the row id of the inserted case
                        screen1_Offline(context, createCase, from); // open step 2 with the saved case

                    }

                    @Override
                    public void onError(Throwable e) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Case Data Not inserted offline").append(e.getMessage());
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(context, getString(R.string.screen1_case_not_created_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, getString(R.string.screen1_case_not_created_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // Used For Offline Case Creation
    private void screen1_Offline(Context context, final CreateCase createCase, final int flag) {
        if (Pref.getIn().isIsMnova())
            Toast.makeText(context, getString(R.string.screen1_case_creation_success_mnova),
                    Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, getString(R.string.screen1_case_creation_success),
                    Toast.LENGTH_SHORT).show();

        Intent intent;
        intent = new Intent(context, NewCaseStep2Activity.class);
        // For an edited case this is overwritten with "1" below, and the express flag is added.
        intent.putExtra("assigned_flag", createCase.getAssigned_flag());
        if (createCaseFrom != null) {
            intent.putExtra("express", true);
            intent.putExtra("assigned_flag", "1");
        }
        intent.putExtra("selfinspection", createCase.getService_id());
        intent.putExtra("carType", createCase.getProduct_id());
        intent.putExtra("template_id", createCase.getTemplate_id());
        intent.putExtra("template_data", createCase.getTemplate_data());
        // Case id and field values are blank because step 2 starts from a locally saved case.
        intent.putExtra("case_id", "");
        intent.putExtra("field_values", "");
        intent.putExtra("rowid", createCase.getRowid());
        intent.putExtra("from", "" + flag);
        context.startActivity(intent);
        // Step 1 is closed so Back from step 2 does not return to this form.
        finish();
    }

}
