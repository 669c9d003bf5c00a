package com.meltevel.adroitauto.guestuser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.rejection.CameraActivityAgent;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * New case form. It has three chains of dependent spinners: company, region, branch, manager and
 * executive; business, service, product type and sub type; state and city. Every spinner list
 * holds a prompt item at index 0, so every listener treats index 0 as "nothing chosen" and reads
 * real items only from index 1.
 */
public class NewCaseActivity extends BaseActivity implements UIUpdateConstants {

    MaterialSpinner aggregator_client_spinner, company, regionName, branchName, branchMangerName, branchExecutive_name, productType, productSubType;
    MaterialSpinner businessType, serviceType;
    TextInputEditText add_ref, customerName, vehical_name,  contactNo, customer_email, chassisNum, registrationNum;
    RadioGroup mRgAllButtons;
    TextInputLayout  textInputLayout_mobile,  textinputlayout_add_ref, remark_textinputlayout,
            textInputLayout_name,regnum_textinputlayout,vehicle_name_textinputlayout,vehical_chasis_no_textinputlayout;
    TextInputLayout textInputLayout_email,textInputLayout_address;
    String selectedAggregatorName="",selectedAggregatorID ="";
    TextView txt_payment_mode, val_payment_mode_error, val_image;
    LinearLayout payment_mode_ll;
    ImageView rc_image;
    String selectedCompId = "0", selectedCompName = "", selectedCompRoId = "0", selectedCompRoName = "";
    String selectedBranchId = "0", selectedBranchName = "", selectedBranchMangerId="0", selectedExeName = "", selectedExeId = "0";
    String selectedMagerName = "", selectedCategoryID = "", selectedBusinessID = "", selectedBusinessName = "";
    String selectedServiceID = "", selectedServiceName = "";
    ArrayList<GeneralPojo> companies = new ArrayList<>(), companiesRo = new ArrayList<>(), companiesBranch = new ArrayList<>(), branchMangers = new ArrayList<>(), executives = new ArrayList<>(),businessTypeList = new ArrayList<>()
    ,serviceTypeList = new ArrayList<>();

    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter, managerAdapter, executivesAdapter,
            businessAdapter, serviceAdapter,adapter_aggregator_client;
    String rcpath = "";
    ArrayList<GeneralPojo> statesList = new ArrayList<>();
    ArrayList<GeneralPojo> citiesList = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    MaterialSpinnerCustomAdapter adapter_cities;
    MaterialSpinner spinner_state, spinner_city;
    String str_state = "",  str_city = "",  str_state_id = "",  str_city_id = "";
    ScrollView scrollView;

    FloatingActionButton btn_save;
    TextInputEditText customer_address, edt_remarks;
    String payment_mode_str = "";
    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();
    MaterialSpinnerCustomAdapter productTypeAdapter,productSubTypeAdapter;
    String selectedProductID = "", selectedProductSubID = "", selectedProductName = "", selectedProductSubName= "";
    /**
     * Set from the chosen company's add_ref flag being "y", ignoring case. It decides whether the
     * reference field is validated.
     */
    boolean add_ref_mand;


    /**
     * Each list gets its prompt item before its adapter is built, because the listeners below
     * assume index 0 is the prompt.
     */
    void initView() {
        remark_textinputlayout = (TextInputLayout) findViewById(R.id.tl_remark);
        textInputLayout_name = (TextInputLayout) findViewById(R.id.textinputlayout_name);
        textInputLayout_mobile = (TextInputLayout) findViewById(R.id.textinputlayout_mobile);
        textInputLayout_email =  (TextInputLayout) findViewById(R.id.customer_email_textinputlayout);
        textInputLayout_address =  (TextInputLayout) findViewById(R.id.customer_address_textinputlayout);
        textinputlayout_add_ref = (TextInputLayout) findViewById(R.id.textinputlayout_add_ref);
        regnum_textinputlayout = (TextInputLayout) findViewById(R.id.regnum_textinputlayout);
        vehicle_name_textinputlayout = (TextInputLayout) findViewById(R.id.vehicle_name_textinputlayout);
        vehical_chasis_no_textinputlayout = (TextInputLayout) findViewById(R.id.vehical_chasis_no_textinputlayout);
        add_ref = (TextInputEditText) findViewById(R.id.add_ref);
        mRgAllButtons = (RadioGroup) findViewById(R.id.radiogroup);
        txt_payment_mode = (TextView) findViewById(R.id.txt_payment_mode);
        payment_mode_ll = (LinearLayout) findViewById(R.id.payment_mode_ll);
        rc_image = (ImageView) findViewById(R.id.rc_image);
        val_image = (TextView) findViewById(R.id.val_image);
        edt_remarks = (TextInputEditText) findViewById(R.id.edt_remarks);

        aggregator_client_spinner = (MaterialSpinner) findViewById(R.id.aggregator_client_spinner);
        company = (MaterialSpinner) findViewById(R.id.company);
        regionName = (MaterialSpinner) findViewById(R.id.region_name);
        branchName = (MaterialSpinner) findViewById(R.id.branch_name);
        branchMangerName = (MaterialSpinner) findViewById(R.id.branchmanager_name);
        branchExecutive_name = (MaterialSpinner) findViewById(R.id.branchexecutive_name);
        businessType = (MaterialSpinner) findViewById(R.id.business_type);
        serviceType = (MaterialSpinner) findViewById(R.id.service_type);
        productType= (MaterialSpinner) findViewById(R.id.product_type);
        productSubType= (MaterialSpinner) findViewById(R.id.product_sub_type);
        customer_address =(TextInputEditText)findViewById(R.id.customer_address);

        customerName = (TextInputEditText) findViewById(R.id.customer_name);
        contactNo = (TextInputEditText) findViewById(R.id.customer_contact_no);
        vehical_name = (TextInputEditText) findViewById(R.id.vehical_name);
        customer_email = (TextInputEditText) findViewById(R.id.customer_email);
        chassisNum = (TextInputEditText) findViewById(R.id.vehical_chasis_no);
        registrationNum = (TextInputEditText) findViewById(R.id.vehical_reg_no);
        val_payment_mode_error = (TextView) findViewById(R.id.val_payment_mode_error);

        spinner_city = (MaterialSpinner) findViewById(R.id.spinner_vehicle_city);
        spinner_state = (MaterialSpinner) findViewById(R.id.spinner_vehicle_state);

        scrollView =(ScrollView)findViewById(R.id.step1_scroll);
        //adding spinner default data
        GeneralPojo pojo = new GeneralPojo();
        // Only the company prompt gets an explicit empty id. The other prompts are never read,
        // since listeners skip index 0.
        pojo.setId("");
        pojo.setName(getString(R.string.screen1_select_company));
        companies.add(pojo);
        companyAdapter = new MaterialSpinnerCustomAdapter(this, companies, R.layout.text_spiner, R.layout.spiner_view);
        company.setAdapter(companyAdapter);

        companiesRo.clear();
        GeneralPojo pojo3 = new GeneralPojo();
        pojo3.setName(getString(R.string.screen1_select_region));
        companiesRo.add(pojo3);
        companyROAdapter = new MaterialSpinnerCustomAdapter(this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
        regionName.setAdapter(companyROAdapter);

        companiesBranch.clear();
        GeneralPojo pojo4 = new GeneralPojo();
        pojo4.setName(getString(R.string.screen1_select_branch));
        companiesBranch.add(pojo4);
        companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
        branchName.setAdapter(companyBOAdapter);

        branchMangers.clear();
        GeneralPojo pojo5 = new GeneralPojo();
        pojo5.setName(getString(R.string.screen1_select_manager));
        branchMangers.add(pojo5);
        managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
        branchMangerName.setAdapter(managerAdapter);

        executives.clear();
        GeneralPojo pojo6 = new GeneralPojo();
        pojo6.setName(getString(R.string.screen1_select_executive));
        executives.add(pojo6);
        executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
        branchExecutive_name.setAdapter(executivesAdapter);


        GeneralPojo aggregator = new GeneralPojo();
        aggregator.setName(getString(R.string.screen1_select_client));
        aggregatorList.add(aggregator);
        adapter_aggregator_client = new MaterialSpinnerCustomAdapter(this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
        aggregator_client_spinner.setAdapter(adapter_aggregator_client);

        GeneralPojo pojo8 = new GeneralPojo();
        pojo8.setName(getString(R.string.screen1_selectbusiness));
        businessTypeList.add(pojo8);

        GeneralPojo pojo9 = new GeneralPojo();
        pojo9.setName(getString(R.string.screen1_selectservice));
        serviceTypeList.add(pojo9);
        serviceAdapter = new MaterialSpinnerCustomAdapter(this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
        serviceType.setAdapter(serviceAdapter);

        businessAdapter = new MaterialSpinnerCustomAdapter(this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
        businessType.setAdapter(businessAdapter);

        productTypeList.clear();
        GeneralPojo productTypeObj = new GeneralPojo();
        productTypeObj.setName(getString(R.string.screen1_select_product));
        productTypeList.add(productTypeObj);

        productSubTypeList.clear();
        GeneralPojo productSubTypeObj = new GeneralPojo();
        productSubTypeObj.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(productSubTypeObj);

        productTypeAdapter = new MaterialSpinnerCustomAdapter(this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);


        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);


        // States are fetched here. The city list only gets its prompt until a state is picked.
        fetchState();
        GeneralPojo vehicleCityObj = new GeneralPojo();
        vehicleCityObj.setName(getString(R.string.screen1_select_vehicle_city));
        citiesList.add(vehicleCityObj);
        adapter_cities = new MaterialSpinnerCustomAdapter(this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
        spinner_city.setAdapter(adapter_cities);


        rc_image.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                int cameraPermissionCheck = ContextCompat.checkSelfPermission(NewCaseActivity.this, Manifest.permission.CAMERA);

                // Without camera permission the user only gets a toast. No permission request is
                // made from here.
                if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(NewCaseActivity.this, getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
                } else {
                    String eventName = "Agent New Case Activity";
                    String eventDescription = "Agent New Case Activity Screen|RC Image Click";
                    Utility.eventTrack(NewCaseActivity.this, eventName,eventDescription, "");
                    File file = getOutputMediaFile(1);
                    // rcpath is stored before the camera starts, so the result for request code 13
                    // can find the image at the same path.
                    rcpath = file.getAbsolutePath();

                    Intent intent = new Intent(NewCaseActivity.this, CameraActivityAgent.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("path", rcpath);
                    intent.putExtras(bundle);
                    // Request code 13 identifies the RC image capture when the result comes back.
                    startActivityForResult(intent, 13);
                }

            }
        });

        btn_save = (FloatingActionButton) findViewById(R.id.btnCreateCase);
        btn_save.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String eventName = "Agent New Case Activity";
                String eventDescription = "Agent New Case Activity Screen|Submit Button OnClick";
                Utility.eventTrack(NewCaseActivity.this, eventName,eventDescription, "");

                submitForm();
            }
        });
        add_ref.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The reference is only checked while it holds non-blank text, so emptying the
                // field leaves any earlier error in place. An error shows only when the reference
                // is mandatory and Utility.validateRef returns true.
                if(charSequence.toString().trim().length()>0){
                    if(add_ref_mand){
                        if(Utility.validateRef(add_ref)){
                            if (add_ref.getText().toString().length() == 0) {
                                textinputlayout_add_ref.setError(getString(R.string.screen1_pls_enter_reference));
                            } else {
                                textinputlayout_add_ref.setError(getString(R.string.screen1_referance_len_2_to_50_char));
                            }

                        }else {
                            textinputlayout_add_ref.setError("");
                        }
                    }else {
                        textinputlayout_add_ref.setError("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        contactNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().trim().length()>0){

                    // The first digit is cleared when it is 0 to 5, so a number can only start
                    // with 6 to 9. A non-digit first character throws inside the try and is kept.
                    // Clearing the text re-enters this method with an empty string, which the
                    // length check above skips, so it does not loop.
                    if(s.length()==1){
                        try {
                            int mobinum = Integer.parseInt(s.toString());
                            if(mobinum < 6){
                                contactNo.setText("");
                            }

                        }catch (Exception e){

                        }
                    }else {
                        // The mobile error is cleared once 10 or more characters are entered.
                        // Shorter input keeps whatever error was set before.
                        if (s.length()>=10) {
                            textInputLayout_mobile.setError("");
                        }
                    }
                }
            }
        });

        vehical_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // Done or Next on the vehicle name closes the keyboard and opens the state spinner
                // directly.
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard(vehical_name);
                    textView.clearFocus();
                    spinner_state.requestFocus();
                    spinner_state.performClick();
                }

                // Returning true consumes every editor action, including ones other than Done and
                // Next.
                return true;
            }
        });

        aggregator_client_spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                if (i > 0) {

                    aggregator_client_spinner.setError("");
                    selectedAggregatorID = aggregatorList.get(i).getId();
                    selectedAggregatorName = aggregatorList.get(i).getName();

                    add_ref.setFocusable(true);
                    add_ref.requestFocus();
                    showSoftKeyboard(add_ref);
                }else {
                    selectedAggregatorID = "";
                    selectedAggregatorName = "";

                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        company.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                if (i > 0) {
                    selectedCompId = companies.get(i).getId();
                    selectedCompName = companies.get(i).getName();
                    selectedCategoryID = companies.get(i).getCatid();

                    // The client spinner appears only when the company's aggregatorclientid is
                    // "1", ignoring case. Clients are always fetched by company id.
                    if(companies.get(i).getAggregatorclientid().equalsIgnoreCase("1")){
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient(selectedCompId);
                    }else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                    }
                    add_ref_mand = companies.get(i).getAdd_ref().equalsIgnoreCase("y");
                    // When the reference is optional, any error left from a previous company is
                    // removed.
                    if(!add_ref_mand){
                        textinputlayout_add_ref.setError("");
                    }

                    // The first argument of fetchCompanyDetails and fetchPaymentModes is the level
                    // whose ids are filled in. Ids below that level are passed as "".
                    fetchCompanyDetails(1, selectedCompId, "", "", "");
                    fetchPaymentModes(1, selectedCompId, "", "", "");
                } else {
                    textinputlayout_add_ref.setError("");
                    payment_mode_ll.setVisibility(View.GONE);
                    payment_mode_str = "";

                    // When a spinner goes back to its placeholder, the levels below it are reset
                    // through spinnerControl. The argument falls as the level gets lower: company
                    // 4, region 3, branch 2, manager 1.
                    spinnerControl(4);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        regionName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    regionName.setError("");
                    selectedCompRoId = companiesRo.get(i).getId();
                    selectedCompRoName = companiesRo.get(i).getName();

                    fetchCompanyDetails(2, selectedCompId, selectedCompRoId, "","");
                    fetchPaymentModes(2, selectedCompId, selectedCompRoId, "", "");
                } else {
                    // Clearing the region sends business types and payment modes back to company
                    // level.
                    spinnerControl(3);
                    fetchBusinessType("",0, "", selectedCompId,"","branchuser");
                    fetchPaymentModes(1, selectedCompId, "", "", "");
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        branchName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    branchName.setError("");
                    selectedBranchId = companiesBranch.get(i).getId();
                    selectedBranchName = companiesBranch.get(i).getName();

                    // A branch can also show or hide the client spinner, but the client list is
                    // still fetched by company id.
                    if(companiesBranch.get(i).getAggregatorclientid().equalsIgnoreCase("1")){
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient(selectedCompId);
                    }else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                    }
                    fetchPaymentModes(3, selectedCompId, selectedCompRoId, selectedBranchId,"");
                } else {
                    // Clearing the branch resets both product spinners and sends payment modes
                    // back to region level.
                    spinnerControl(2);
                    productTypeList.clear();
                    productTypeArrayList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_product));
                    productTypeList.add(pojo);
                    productType.setSelection(0);
                    productType.setEmpty("");

                    productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productType.setAdapter(productTypeAdapter);

                    productSubTypeList.clear();
                    GeneralPojo productSubTypeObj = new GeneralPojo();
                    productSubTypeObj.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(productSubTypeObj);

                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);
                    productSubType.setSelection(0);
                    productSubType.setEmpty("");

                    fetchPaymentModes(2, selectedCompId, selectedCompRoId, "", "");

                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        branchMangerName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    branchMangerName.setError("");
                    // A manager row with a null or blank id is ignored, so the previous manager id
                    // and name stay selected.
                    if (branchMangers.get(i).getId() != null && !branchMangers.get(i).getId().trim().equalsIgnoreCase("")) {
                        selectedBranchMangerId = branchMangers.get(i).getId();
                        selectedMagerName = branchMangers.get(i).getName();

                        fetchCompanyDetails(4, selectedCompId, selectedCompRoId, selectedBranchId, selectedBranchMangerId);
                    }

                } else {
                    spinnerControl(1);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        branchExecutive_name.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                // There is no else branch, so picking the prompt again keeps the last executive
                // id.
                if (i > 0) {
                    branchExecutive_name.setError("");
                    if (executives.get(i).getId() != null && !executives.get(i).getId().trim().equalsIgnoreCase("")) {
                        selectedExeId = executives.get(i).getId();
                        selectedExeName = executives.get(i).getName();
                    }
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        businessType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    businessType.setError("");
                    selectedBusinessID = businessTypeList.get(i).getId();
                    selectedBusinessName = businessTypeList.get(i).getName();

                    // The business type lookup uses the most specific level the user has chosen:
                    // branch, then region, then company. An id of "" or "0" counts as not chosen,
                    // because these ids start as "0". For example, with branch "0" and region
                    // "12", the region id is sent.
                    if(!selectedBranchId.equalsIgnoreCase("") && !selectedBranchId.equalsIgnoreCase("0")){
                        fetchBusinessType("next",1, selectedBusinessID, selectedBranchId,"","branchuser");
                    }else if(!selectedCompRoId.equalsIgnoreCase("") && !selectedCompRoId.equalsIgnoreCase("0")){
                        fetchBusinessType("next",1, selectedBusinessID, selectedCompRoId,"","branchuser");
                    }else {
                        fetchBusinessType("next",1, selectedBusinessID, selectedCompId,"","branchuser");
                    }
                } else {
                    // Clearing the business type empties the service list down to its prompt and
                    // builds a new adapter for it.
                    serviceTypeList.clear();
                    selectedBusinessID = "";
                    selectedBusinessName = "";
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_selectservice));
                    serviceTypeList.add(pojo);
                    serviceAdapter.notifyDataSetChanged();
                    serviceType.setSelection(0);
                    serviceType.setEmpty("");

                    serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    serviceType.setAdapter(serviceAdapter);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });

        serviceType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    serviceType.setError("");
                    selectedServiceID = serviceTypeList.get(i).getId();
                    selectedServiceName = serviceTypeList.get(i).getName();
                    // For role types "4" and "5", the product lookup uses the branch id stored in
                    // Pref, not the branch chosen on this screen.
                    if(Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")){
                        fetchProductType(0,selectedServiceID,Pref.getIn().getBranch_id(),selectedBusinessID);
                    }else {
                        fetchProductType(0,selectedServiceID,selectedBranchId,selectedBusinessID);
                    }

                    // The keyboard moves to add_ref only while the client spinner is visible and a
                    // real client, above index 0, is picked.
                    if(aggregator_client_spinner.getVisibility()==View.VISIBLE && aggregator_client_spinner.getVisibility()==View.VISIBLE && aggregator_client_spinner.getSelection()>0){
                        add_ref.setFocusable(true);
                        add_ref.requestFocus();
                        showSoftKeyboard(add_ref);
                    }
                } else {
                    // Clearing the service empties both product lists down to their prompts, and
                    // each spinner gets a new adapter.
                    productTypeList.clear();
                    selectedServiceID = "";
                    selectedServiceName = "";
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_product));
                    productTypeList.add(pojo);
                    productType.setSelection(0);
                    productType.setEmpty("");

                    productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productType.setAdapter(productTypeAdapter);

                    productSubTypeList.clear();
                    GeneralPojo productSubTypeObj = new GeneralPojo();
                    productSubTypeObj.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(productSubTypeObj);

                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);
                    productSubType.setSelection(0);
                    productSubType.setEmpty("");

                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });

        spinner_state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                if (i > 0) {
                    spinner_state.setError("");
                    str_state_id = statesList.get(i).getId();
                    str_state = statesList.get(i).getName();

                    fetchCity(str_state_id);
                } else {
                    // A new list object is made here, so the old adapter stops seeing citiesList.
                    // The city listener reads citiesList by index, so this field must always point
                    // at the list behind the adapter set on spinner_city below.
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_vehicle_city));
                    citiesList.add(pojo);
                    adapter_cities.notifyDataSetChanged();
                    spinner_city.setSelection(0);
                    spinner_city.setEmpty("");

                    adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_city.setAdapter(adapter_cities);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        spinner_city.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                // Picking the city prompt does not clear str_city_id or str_city.
                if (i > 0) {
                    spinner_city.setError("");
                    str_city_id = citiesList.get(i).getId();
                    str_city = citiesList.get(i).getName();

                    edt_remarks.setFocusable(true);
                    edt_remarks.requestFocus();
                    showSoftKeyboard(edt_remarks);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        productType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    productType.setError("");
                    selectedProductID = productTypeList.get(i).getId();
                    selectedProductName = productTypeList.get(i).getName();

                    fetchProductSubType(0,selectedProductID);
                } else {
                    // Clearing the product type also clears the sub type list and its error.
                    selectedProductID = "";
                    selectedProductName = "";
                    productSubTypeList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(pojo);
                    productSubTypeAdapter.notifyDataSetChanged();
                    productSubType.setSelection(0);
                    productSubType.setError("");
                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });

        productSubType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    productSubType.setError("");
                    selectedProductSubID = productSubTypeList.get(i).getId();
                    selectedProductSubName = productSubTypeList.get(i).getName();

                } else {
                    // The sub type prompt clears the stored sub type, unlike the executive and
                    // city spinners.
                    selectedProductSubID = "";
                    selectedProductSubName = "";

                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        initTextwatcher();

        // These reset to "0" after all listeners are attached, so a branch or executive picked
        // before now does not carry into the first load.
        selectedBranchId = "0";
        selectedExeId = "0";

        payment_mode_ll.setVisibility(View.GONE);
        payment_mode_str = "";
        // The first company load runs 100 ms later on the main thread, after initView has
        // returned. The payment panel is hidden and payment_mode_str cleared again just before it,
        // in case anything set them in that gap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                payment_mode_ll.setVisibility(View.GONE);
                payment_mode_str = "";
                fetchCompanyDetails(0, "", "", "", "");
            }
        }, 100);
    }


}
