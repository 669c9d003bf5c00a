package com.meltevel.adroitauto.activities;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Step one of a new case: cascading company, region, branch, manager and executive spinners plus
 * customer fields, with helpers that flag and scroll to the first invalid input.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    MaterialSpinner company, branchName, branchMangerName, branchExecutive_name;
    MaterialSpinner regionName, aggregator_client_spinner;
    EditText customerName, contactNo;
    EditText proposer_name, customer_email, customer_address,registrationNum;
    TextInputLayout textinputlayout_proposer_name;
    ScrollView scrollView;
    Boolean validate_check = true;
    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter, managerAdapter, executivesAdapter, adapter_aggregator_client;
    /**
     * Ids reset to "0" and names to "" whenever a spinner higher up the chain changes; see
     * spinnerControl.
     */
    String selectedCompRoId = "0";
    String selectedCompRoName = "";
    String selectedBranchId = "0";
    String selectedBranchName = "";
    String selectedBranchMangerId = "0";
    String selectedExeName = "";
    String selectedExeId = "0";
    String selectedMagerName = "";
    TextInputLayout regnum_textinputlayout;
    TextInputLayout textInputLayout_name, textInputLayout_mobile, textInputLayout_email, textInputLayout_address;
    /**
     * Both flags are cleared by every reset in spinnerControl; level 1 clears only be_active_flag.
     */
    boolean bm_active_flag, be_active_flag;

    String selectedVariantID = "0";
    String selectedModelID = "0";
    String selectedMakeID = "0";
    String selectedProductID = "",selectedBusinessID = "",selectedServiceID="";

    ArrayList<GeneralPojo> companies = new ArrayList<>();
    ArrayList<GeneralPojo> companiesRo = new ArrayList<>();
    ArrayList<GeneralPojo> companiesBranch = new ArrayList<>();
    ArrayList<GeneralPojo> branchMangers = new ArrayList<>();
    ArrayList<GeneralPojo> executives = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();


    /**
     * Resets the dropdown chain from a given level down. 5 resets everything from company down,
     * including the client spinner, which it also hides. 4 resets from region down, 3 from branch
     * down, 2 resets manager and executive, and 1 resets executive only. Any other value does
     * nothing. Each list is left holding one placeholder row, so index 0 always means "nothing
     * chosen".
     */
    void spinnerControl(int from) {
        if (from == 5) {
            bm_active_flag = false;
            be_active_flag = false;
            //Company Empty
            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedCompRoName = "";
            selectedBranchName = "";
            // Only this placeholder gets an explicit empty id; the other placeholders keep
            // GeneralPojo's default.
            companies.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setId("");
            generalPojo.setName(getString(R.string.screen1_select_company));
            companies.add(generalPojo);
            companyAdapter.notifyDataSetChanged();
            //Region Empty
            companiesRo.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_region));
            companiesRo.add(generalPojo);
            companyROAdapter.notifyDataSetChanged();

            //Branch Empty
            companiesBranch.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(generalPojo);
            companyBOAdapter.notifyDataSetChanged();
            //Branch manager Empty
            branchMangers.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(generalPojo);
            managerAdapter.notifyDataSetChanged();
            executives.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();
            aggregatorList.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_client));
            aggregatorList.add(generalPojo);
            adapter_aggregator_client.notifyDataSetChanged();

            // Selection goes back to the placeholder row before the adapters are rebuilt below.
            company.setSelection(0);
            regionName.setSelection(0);
            branchName.setSelection(0);
            branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);
            aggregator_client_spinner.setSelection(0);
            company.setEmpty("");
            regionName.setEmpty("");
            branchName.setEmpty("");
            branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");
            aggregator_client_spinner.setEmpty("");

            // The new adapter wraps the same list object, so later notifyDataSetChanged calls must
            // use this field, not a reference kept from before.
            companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companies, R.layout.text_spiner, R.layout.spiner_view);
            company.setAdapter(companyAdapter);

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
            aggregator_client_spinner.setAdapter(adapter_aggregator_client);
            aggregator_client_spinner.setVisibility(View.GONE);


            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            //Clearing all selected dropdowns

            selectedBusinessID = "" ;
            selectedServiceID = "";
            selectedProductID =  "";

            // Level 5 clears business, service and product ids but leaves make, model and variant
            // ids and the makes list as they are. Levels 4 and 3 clear those too.
            clearBusinessTypes();
        } else if (from == 4) {
            bm_active_flag = false;
            be_active_flag = false;
            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedBranchMangerId = "0";
            selectedMagerName = "";
            selectedCompRoName = "";
            selectedBranchName = "";
            selectedExeId = "0";
            selectedExeName = "";
            //Region Empty
            companiesRo.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_region));
            companiesRo.add(generalPojo);
            companyROAdapter.notifyDataSetChanged();

            //Branch Empty
            companiesBranch.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(generalPojo);
            companyBOAdapter.notifyDataSetChanged();
            //Branch manager Empty
            branchMangers.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(generalPojo);
            managerAdapter.notifyDataSetChanged();
            executives.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();

            regionName.setSelection(0);
            branchName.setSelection(0);
            branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);

            regionName.setEmpty("");
            branchName.setEmpty("");
            branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID =  "";
            // Make, model and variant are reset to "" here, not to "0" as their field declarations
            // are.
            selectedMakeID = "";
            selectedModelID = "";
            selectedVariantID = "";

            clearBusinessTypes();
            clearMakesList();
        } else if (from == 3) {
            bm_active_flag = false;
            be_active_flag = false;
            selectedBranchId = "0";
            selectedBranchMangerId = "0";
            selectedMagerName = "";
            selectedBranchName = "";
            selectedExeId = "0";
            selectedExeName = "";
            //Branch Empty
            companiesBranch.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(generalPojo);
            companyBOAdapter.notifyDataSetChanged();
            //Branch manager Empty
            branchMangers.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(generalPojo);
            managerAdapter.notifyDataSetChanged();
            executives.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();

            branchName.setSelection(0);
            branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);

            branchName.setEmpty("");
            branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID =  "";
            selectedMakeID = "";
            selectedModelID = "";
            selectedVariantID = "";

            clearBusinessTypes();
            clearMakesList();
        } else if (from == 2) {
            bm_active_flag = false;
            be_active_flag = false;
            selectedBranchMangerId = "0";
            selectedMagerName = "";
            selectedExeId = "0";
            selectedExeName = "";
            //Branch manager Empty
            branchMangers.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(generalPojo);
            managerAdapter.notifyDataSetChanged();
            executives.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();
            branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);


            branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");

            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);
        } else if (from == 1) {
            selectedExeId = "0";
            selectedExeName = "";
            be_active_flag = false;

            //Executive Empty
            executives.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();
            branchExecutive_name.setSelection(0);

            branchExecutive_name.setEmpty("");

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);
        }
    }

    /**
     * Shows the error on the layout every time, but only the first failure of a pass takes focus
     * and scrolls. Nothing here sets validate_check back to true, so callers must reset it before
     * each validation pass.
     */
    public void shiftScreenShowError(String msg, final TextInputLayout textView, final View view) {
        textView.setError(msg);
        if (validate_check) {
            view.requestFocus();
            validate_check = false;
            // The scroll is posted so it runs on a later turn of the UI thread, after the setError
            // call above has been handled.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // getTop() is relative to the direct parent, so the scroll lands correctly
                    // only when the field sits directly in the scroll content.
                    scrollView.smoothScrollTo(0, textView.getTop());
                }
            });
        }
    }

    public void shiftScreenShowError(String msg, final MaterialSpinner textView, final View view) {
        // Any failure while showing the error is logged and reported to Crashlytics rather than
        // thrown to the validation caller.
        try {

            textView.setError(msg);
            if (validate_check) {
                textView.requestFocus();
                validate_check = false;
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, textView.getTop());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same first-failure rule as the error helpers, but it sets no error and scrolls to the view's
     * bottom edge.
     */
    public void shiftscreen(final View view) {
        try {
            if (validate_check) {
                view.requestFocus();
                validate_check = false;
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, view.getBottom());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * @param spinner MaterialSpinner
     * @return true if no item is selected
     */
    public boolean validateSpn(MaterialSpinner spinner) {
        // The index check covers the placeholder row at 0 and the negative index of an empty
        // selection.
        if (spinner.getSelection() <= 0 || spinner.getSelectedItem() == null || spinner.getSelectedItem().toString().length() < 0 ) {
            return true;
        }
        return false;
    }

    /**
     * @param editText EditText
     * @return true if the text is empty
     */
    public boolean validateET(EditText editText) {
        // Whitespace-only input counts as empty.
        if (editText.getText().toString().trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * @param editText EditText
     * @return true if the number is shorter than 10 characters
     */
    public boolean validatemob(EditText editText) {
        // Only the trimmed length is checked, not the characters; "12345 67890" has 11 characters
        // and passes.
        if (editText.getText().toString().trim().length() < 10) {
            return true;
        }
        return false;
    }

    /**
     * @param textView TextView
     * @return true if the text is empty
     */
    public boolean validateTV(TextView textView) {
        if (textView.getText().toString().trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * initializing the TextWatcher
     */
    public void initTextwatcher() {
        //Text-Watcher for TextInputLayout EditText's
        customerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //validation for editText
                textInputLayout_name.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        contactNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //validation for editText
                if (contactNo.getText().toString().length() >= 10) {
                    textInputLayout_mobile.setError("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        proposer_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //validation for editText
                if (proposer_name.getText().toString().length() >= 3&&proposer_name.getText().toString().matches("^[a-zA-Z0-9 &-/]+$")) {
                    textinputlayout_proposer_name.setError("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // This watcher is attached only when the field already holds text when initTextwatcher
        // runs.
        if (customer_address.getText().length() > 0) {
            customer_address.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //validation for editText
                    if (customer_address.getText().toString().length() >= 6 && customer_address.getText().toString().matches("^[a-zA-Z0-9 #/\\\\()-.,:\\[\\]]+$")) {
                        textInputLayout_address.setError("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        // Attached only when the email field already holds text at this point. The error clears
        // only when validateEmail returns true.
        if (customer_email.getText().length() > 0) {
            customer_email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //validation for editText
                    if (validateEmail(customer_email)) {
                        textInputLayout_email.setError("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        registrationNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                regnum_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Returns true when the trimmed registration number is shorter than 6 characters, i.e. true
     * means invalid.
     */
    public boolean validateregNo(EditText editText) {
        if (editText.getText().toString().trim().length() < 6) {
            return true;
        }
        return false;
    }

    /**
     * @param editText
     * @return true or false
     */
    public boolean validateregNoNew(EditText editText) {
        // Looser version of validateregNo: trimmed length under 5 returns true, meaning invalid.
        if (editText.getText().toString().trim().length() < 5) {
            return true;
        }
        return false;
    }

    /**
     * @param regNo registration number to validate
     * @return true or false
     */
    Boolean isValidNumber(String regNo) {
        // Four groups separated by single whitespace characters: 2 letters, 2 digits, 2 or 3
        // letters, 4 digits. "AB 12 CD 3456" and "ab 12 cde 3456" match. "AB12CD3456" fails
        // because the separators are required.
        String regex = "^[A-Za-z]{2}\\s[0-9]{2}\\s[A-Za-z]{2,3}\\s[0-9]{4}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(regNo);
        // With both anchors in the pattern, find() succeeds only when the whole string matches.
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only ASCII upper-case letters count; lower-case input returns false.
     */
    Boolean isLetter(char ch) {
        if (ch >= 'A' && ch <= 'Z')
            return true;
        else
            return false;
    }

    /**
     * Only ASCII digits '0' to '9' count.
     */
    Boolean isNumber(char ch) {
        if (ch >= '0' && ch <= '9')
            return true;
        else
            return false;
    }
}
