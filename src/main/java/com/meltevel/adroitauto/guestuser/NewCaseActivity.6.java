package com.meltevel.adroitauto.guestuser;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;

/**
 * New-case form: customer and vehicle fields, a cascading company → region → branch → manager →
 * executive selection, an optional client spinner, and product, business and service types.
 */
public class NewCaseActivity extends BaseActivity implements UIUpdateConstants {

    MaterialSpinner company, regionName, branchName, branchMangerName, branchExecutive_name,
            productType, productSubType, businessType, serviceType, aggregator_client_spinner;

    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter, managerAdapter, executivesAdapter,
            businessAdapter, serviceAdapter, productTypeAdapter, productSubTypeAdapter, adapter_aggregator_client;

    TextInputEditText customerName, contactNo, registrationNum, chassisNum, vehical_name;

    /**
     * Must be set before any shift* method runs, because the if tests unbox this Boolean and a
     * null value throws.
     */
    Boolean validate_check;
    ScrollView scrollView;
    TextInputLayout textInputLayout_name, textInputLayout_mobile, vehicle_name_textinputlayout, vehical_chasis_no_textinputlayout;
    TextInputLayout regnum_textinputlayout;
    /**
     * Ids use "0" and names use "" to mean nothing is selected. spinnerControl writes these same
     * values back when a level is reset.
     */
    String selectedCompId = "0", selectedCompName = "", selectedCompRoId = "0", selectedCompRoName = "",
            selectedBranchId = "0", selectedBranchName = "",
            selectedBranchMangerId = "0", selectedExeName = "", selectedExeId = "0", selectedMagerName = "";

    ArrayList<GeneralPojo> companies = new ArrayList<>();
    ArrayList<GeneralPojo> companiesRo = new ArrayList<>();
    ArrayList<GeneralPojo> companiesBranch = new ArrayList<>();
    ArrayList<GeneralPojo> branchMangers = new ArrayList<>();
    ArrayList<GeneralPojo> executives = new ArrayList<>();
    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> serviceTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();

    String selectedProductID = "";

    public void initTextwatcher() {
        customerName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty message hides the TextInputLayout error. The watchers only ever hide
                // errors as the user types; showing them is left to the shift* methods.
                if (!hasName(customerName))
                    textInputLayout_name.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        vehical_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!hasAlphaNumericName(vehical_name))
                    vehicle_name_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the untrimmed length is checked here, not the leading-digit rule in
                // hasMobileNumber. The error hides at ten characters even if the number would
                // still fail on the next submit.
                if (contactNo.getText().toString().length() >= 10)
                    textInputLayout_mobile.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        registrationNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!validateregNo(registrationNum))
                    regnum_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        chassisNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text hides the error, which is looser than the 6 to 24 character
                // rule in hasAlphaNumericNameChasis.
                if (s.length() > 0)
                    vehical_chasis_no_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    void clearBusinessTypes(){
        productTypeList.clear();
        businessTypeList.clear();
        serviceTypeList.clear();

        // Each list is reduced to a single placeholder row so that position 0 stays the "select"
        // prompt that validateSpn treats as empty.
        GeneralPojo obj=new GeneralPojo();
        obj.setName(getString(R.string.screen1_select_product));
        productTypeList.add(obj);

        GeneralPojo obj1=new GeneralPojo();
        obj1.setName(getString(R.string.screen1_selectbusiness));
        businessTypeList.add(obj1);

        GeneralPojo obj2=new GeneralPojo();
        obj2.setName(getString(R.string.screen1_selectservice));
        serviceTypeList.add(obj2);

        // The adapters must already exist before the first call, because they are notified here
        // before being replaced below.
        productTypeAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
        businessAdapter.notifyDataSetChanged();

        //product sub type
        productSubTypeList.clear();

        GeneralPojo obj3=new GeneralPojo();
        obj3.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(obj3);

        productSubTypeAdapter.notifyDataSetChanged();

        //Clear
        productType.setSelection(0); productSubType.setSelection(0);
        businessType.setSelection(0); serviceType.setSelection(0);

        productType.setEmpty(""); productSubType.setEmpty("");
        businessType.setEmpty(""); serviceType.setEmpty("");

        // The new adapters wrap the same list objects that were just refilled. Those lists must
        // keep being changed in place; swapping in a new ArrayList would leave a spinner showing
        // the old data.
        businessAdapter = new MaterialSpinnerCustomAdapter(this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
        businessType.setAdapter(businessAdapter);
        serviceAdapter = new MaterialSpinnerCustomAdapter(this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
        serviceType.setAdapter(serviceAdapter);

        productTypeAdapter = new MaterialSpinnerCustomAdapter(this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);

        //product sub type
        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);
    }

    // Resets the dependent spinners below the given level (5 = everything from company down, 1 = executive only)
    void spinnerControl(int etype){
        // Level 5 resets the company spinner and every level below it, rebuilds and hides the
        // client spinner, clears the product id and resets the business types. Any etype other
        // than 1 to 5 changes nothing.
        if(etype==5){
            selectedCompRoId = "0"; selectedCompId = "0"; selectedBranchId = "0";

            selectedCompName = ""; selectedCompRoName = "";
            selectedBranchName = "";

            companies.clear();
            GeneralPojo objgp = new GeneralPojo();
            objgp.setId("");
            objgp.setName(getString(R.string.screen1_select_company));
            companies.add(objgp);
            companyAdapter.notifyDataSetChanged();

            companiesRo.clear();

            GeneralPojo objgpro = new GeneralPojo();
            objgpro.setName(getString(R.string.screen1_select_region));
            companiesRo.add(objgpro);

            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();

            GeneralPojo objgpBr = new GeneralPojo();
            objgpBr.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(objgpBr);

            companyBOAdapter.notifyDataSetChanged();

            branchMangers.clear();

            GeneralPojo objMng = new GeneralPojo();
            objMng.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(objMng);

            managerAdapter.notifyDataSetChanged();

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();

            //Client List
            aggregatorList.clear();
            GeneralPojo objclient=new GeneralPojo();
            objclient.setName(getString(R.string.screen1_select_client));
            aggregatorList.add(objclient);


            //Set Selection
            company.setSelection(0); regionName.setSelection(0);
            branchName.setSelection(0); branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0); aggregator_client_spinner.setSelection(0);

            //Clear
            company.setEmpty(""); regionName.setEmpty("");
            branchName.setEmpty(""); branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty(""); aggregator_client_spinner.setEmpty("");

            //Client
            adapter_aggregator_client = new MaterialSpinnerCustomAdapter(this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
            aggregator_client_spinner.setAdapter(adapter_aggregator_client);

            companyAdapter = new MaterialSpinnerCustomAdapter(this, companies, R.layout.text_spiner, R.layout.spiner_view);
            company.setAdapter(companyAdapter);
            companyROAdapter = new MaterialSpinnerCustomAdapter(this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);
            companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);
            managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            //Client
            aggregator_client_spinner.setVisibility(View.GONE);

            selectedProductID = "";

            clearBusinessTypes();
        }
        else if(etype==4){
            // Level 4 keeps the chosen company and resets region and below. It also hides the
            // client spinner and resets the business types.
            selectedExeId = "0"; selectedExeName = "";
            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedBranchMangerId = "0";

            selectedMagerName = ""; selectedCompRoName = "";
            selectedBranchName = "";

            companiesRo.clear();

            selectedExeId = "0"; selectedExeName = "";

            GeneralPojo objgpro = new GeneralPojo();
            objgpro.setName(getString(R.string.screen1_select_region));
            companiesRo.add(objgpro);

            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();

            GeneralPojo objgpBr = new GeneralPojo();
            objgpBr.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(objgpBr);

            companyBOAdapter.notifyDataSetChanged();

            branchMangers.clear();

            GeneralPojo objMng = new GeneralPojo();
            objMng.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(objMng);

            managerAdapter.notifyDataSetChanged();

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();

            //Client List
            aggregatorList.clear();
            GeneralPojo objclient=new GeneralPojo();
            objclient.setName(getString(R.string.screen1_select_client));
            aggregatorList.add(objclient);


            //Set Selection
            regionName.setSelection(0); branchName.setSelection(0);
            branchMangerName.setSelection(0); branchExecutive_name.setSelection(0);
            aggregator_client_spinner.setSelection(0);

            //Clear
            regionName.setEmpty(""); branchName.setEmpty("");
            branchMangerName.setEmpty(""); branchExecutive_name.setEmpty("");
            aggregator_client_spinner.setEmpty("");

            //Client
            adapter_aggregator_client = new MaterialSpinnerCustomAdapter(this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
            aggregator_client_spinner.setAdapter(adapter_aggregator_client);

            companyROAdapter = new MaterialSpinnerCustomAdapter(this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);
            companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);
            managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            //Client
            aggregator_client_spinner.setVisibility(View.GONE);

            clearBusinessTypes();
        }
        else if(etype==3){
            // Level 3 keeps company and region. The client spinner stays as it is, but the
            // business types are still reset.
            selectedBranchId = "0"; selectedBranchMangerId = "0";
            selectedMagerName = ""; selectedBranchName = "";
            selectedExeId = "0"; selectedExeName = "";

            companiesBranch.clear();

            GeneralPojo objgpBr = new GeneralPojo();
            objgpBr.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(objgpBr);

            companyBOAdapter.notifyDataSetChanged();

            branchMangers.clear();

            GeneralPojo objMng = new GeneralPojo();
            objMng.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(objMng);

            managerAdapter.notifyDataSetChanged();

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();


            //Set Selection
            branchName.setSelection(0); branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);

            //Clear
            branchName.setEmpty(""); branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");

            //ADAPTERS
            companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);
            managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            clearBusinessTypes();
        }
        else if(etype==2){
            // Levels 2 and 1 touch only the manager and executive lists. The product, business and
            // service selections survive.
            selectedBranchMangerId = "0";
            selectedMagerName = "";
            selectedExeId = "0"; selectedExeName = "";

            branchMangers.clear();

            GeneralPojo objMng = new GeneralPojo();
            objMng.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(objMng);

            managerAdapter.notifyDataSetChanged();

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();

            //Set Selection
            branchMangerName.setSelection(0); branchExecutive_name.setSelection(0);

            //Clear
            branchMangerName.setEmpty(""); branchExecutive_name.setEmpty("");

            //ADAPTERS
            managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);
        }
        else if(etype==1){

            selectedExeId = "0"; selectedExeName = "";

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();

            //Set Selection
            branchExecutive_name.setSelection(0);

            //Clear
            branchExecutive_name.setEmpty("");

            //ADAPTERS
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);
        }
    }

    public void shiftscreen(TextView tv, final View vv, String msg) {

        tv.setVisibility(View.VISIBLE);
        tv.setText(msg);

        // validate_check makes the scroll and focus happen once: the first failing field in a
        // validation pass takes them, then the flag is cleared. It must be set to true before each
        // pass so the first error found is the one brought into view.
        if (validate_check) {

            // Posted so the scroll runs after the layout pass caused by the visibility and text
            // change above. Otherwise vv.getBottom() would give the position from before the
            // message appeared.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, vv.getBottom());
                }
            });
            validate_check = false;
        }
    }

    public void shiftScreenShowError(String msg, TextInputLayout tv, final View vv) {

        tv.setError(msg);
        if (validate_check) {
            vv.requestFocus();
            validate_check = false;

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the top of the input layout rather than a view's bottom, so both
                    // the field and its error text below it come into view.
                    scrollView.smoothScrollTo(0, tv.getTop());
                }
            });

        }
    }

    public void shiftScreenShowError(String msg, MaterialSpinner tv, final View vv) {

        tv.setError(msg);
        if (validate_check) {
            // Focus goes to the spinner itself, which is also the view the scroll targets.
            tv.requestFocus();
            validate_check = false;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, tv.getTop());
                }
            });

        }
    }

    public void shiftscreen(final View vv) {


        if (validate_check) {
            vv.requestFocus();
            validate_check = false;

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, vv.getBottom());
                }
            });

        }
    }

    // Returns true when nothing has been selected
    public boolean validateSpn(MaterialSpinner s) {
        // Index 0 of every list is the placeholder row that spinnerControl and clearBusinessTypes
        // put back, so a selection of 0 or below means nothing has been chosen. Returns true in
        // that case, the same "true means invalid" rule as the has* checks.
        return s.getSelection() <= 0 || s.getSelectedItem().toString().length() < 0;
    }

    // The has* checks return true when the input is NOT valid
    public static boolean hasMobileNumber(EditText editText) {
        String s = editText.getText().toString().trim();
        // Only an exact 10-character trimmed value can pass. "9876543210" is valid (false),
        // "5876543210" fails because of the leading-digit rule, and "+919876543210" fails on
        // length alone.
        if (s.length() == 10) {
            return !s.matches("^[6-9][0-9]{9}$");
        }
        return true;
    }

    public static boolean hasName(EditText editText) {
        String s = editText.getText().toString().trim();
        // Letters and spaces only, 3 to 49 characters after trimming. "Al" fails and "Al Roy"
        // passes. Inner spaces are allowed; leading and trailing ones are trimmed before the
        // length is counted.
        if (s.length() >= 3 && s.length() < 50) {
            return !s.matches("[a-zA-Z ]+");
        }
        return true;
    }

    public static boolean hasAlphaNumericNameChasis(EditText editText) {
        String s = editText.getText().toString().trim();
        // Allows 6 to 24 letters, digits or spaces after trimming, so "MA3ER" (5) fails and
        // "MA3ERL1S00123456" (16) passes.
        if (s.length() >= 6 && s.length() < 25) {
            return !s.matches("[a-zA-Z0-9 ]+");
        }
        return true;
    }

    public static boolean hasAlphaNumericName(EditText editText) {
        String s = editText.getText().toString().trim();
        // Allows 4 to 49 letters, digits or spaces. Punctuation such as "-" makes the value fail.
        if (s.length() >= 4 && s.length() < 50) {
            return !s.matches("[a-zA-Z0-9 ]+");
        }
        return true;
    }

    public boolean validateET(EditText et) {
        // True when the field is empty or holds only whitespace.
        return et.getText().toString().trim().length() == 0;
    }

    public boolean validatemob(EditText et) {
        // True when the trimmed value has fewer than 10 characters. Digits and an upper length
        // limit are not checked here.
        return et.getText().toString().trim().length() < 10;
    }

    public boolean validateTV(TextView tv) {
        return tv.getText().toString().trim().length() == 0;
    }

}
