package com.meltevel.adroitauto.guestuser;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBusinessType;
import com.meltevel.adroitauto.db.GetProductSubTypes;
import com.meltevel.adroitauto.db.GetProductTypes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputEditText;
import java.util.ArrayList;
import java.util.List;

public class NewCaseActivity extends BaseActivity implements UIUpdateConstants {


    MaterialSpinner company;
    MaterialSpinner regionName;
    MaterialSpinner branchName;
    MaterialSpinner businessType;
    MaterialSpinner productType;
    MaterialSpinner productSubType;
    MaterialSpinner serviceType;
    TextInputEditText customerName;
    TextInputEditText contactNo;
    TextInputEditText registrationNum;
    RadioButton[] rdbtn;
    Boolean validate_check = true, restrictflag = true;
    /**
     * Sent to the product sub-type lookup along with selectedServiceID and selectedBusinessID.
     */
    String selectedBranchId = "0";
    String selectedBusinessID = "";
    String selectedServiceID = "";
    String selectedServiceName = "";
    MaterialSpinner aggregator_client_spinner;
    MaterialSpinner spinner_state;
    MaterialSpinner spinner_city;


    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>();
    MaterialSpinnerCustomAdapter businessAdapter;
    ArrayList<GeneralPojo> serviceTypeList = new ArrayList<>();
    MaterialSpinnerCustomAdapter serviceAdapter;
    TextView txt_payment_mode, val_payment_mode_error;
    String payment_mode_str = "";
    RadioGroup mRgAllButtons;
    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    MaterialSpinnerCustomAdapter productTypeAdapter;
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();
    MaterialSpinnerCustomAdapter productSubTypeAdapter;
    String businesstype_clientid = "";

    /**
     * This appends " *" to each field's current hint, so calling it a second time would add a
     * second star.
     */
    private void setMandatoryFields() {
        company.setHint(Utility.Hintwithstar(this, company.getHint() + " *"));
        regionName.setHint(Utility.Hintwithstar(this, regionName.getHint() + " *"));
        branchName.setHint(Utility.Hintwithstar(this, branchName.getHint() + " *"));
        businessType.setHint(Utility.Hintwithstar(this, businessType.getHint() + " *"));
        serviceType.setHint(Utility.Hintwithstar(this, serviceType.getHint() + " *"));
        customerName.setHint(Utility.Hintwithstar(this, customerName.getHint() + " *"));
        contactNo.setHint(Utility.Hintwithstar(this, contactNo.getHint() + " *"));
        spinner_state.setHint(Utility.Hintwithstar(this, spinner_state.getHint() + " *"));
        spinner_city.setHint(Utility.Hintwithstar(this, spinner_city.getHint() + " *"));
        registrationNum.setHint(Utility.Hintwithstar(this, registrationNum.getHint() + " *"));
        productType.setHint(Utility.Hintwithstar(this, productType.getHint() + " *"));
        productSubType.setHint(Utility.Hintwithstar(this, productSubType.getHint() + " *"));
    }

    private void hideKeyboard(EditText ext_input) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ext_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Shows the soft keyboard for the given view if it takes focus.
     *
     * @param view view that should receive keyboard input
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void submitForm() {
        // Both flags start true on every submit, and the case is created only if both are still
        // true after validateForm has run.
        restrictflag = validate_check = true;
        validateForm();
        if (validate_check && restrictflag) {
            // This is cleared before the case is created. The next submitForm call sets it back to
            // true at its start.
            restrictflag = false;
            createCaseInDB();
        }
    }

    void fetchProductType(final int from, String service_id, String branch_id, String businessid) {
        LocalDB.getInstance(this).getProductType(from, service_id, branch_id, businessid, new GetProductTypes() {

            // Each result replaces both the list and the adapter. The prompt row, which has no id,
            // is always at index 0 and is selected first.
            @Override
            public void onSuccess(List<ProductType> res) {
                productTypeList = new ArrayList<>();
                productTypeList.clear();
                GeneralPojo generalPojo = new GeneralPojo();
                generalPojo.setName(getString(R.string.screen1_select_product));
                productTypeList.add(generalPojo);
                productTypeList.addAll(getProductRawData(res));
                productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                productType.setAdapter(productTypeAdapter);
                productType.setSelection(0);
                productType.setEmpty("");
                // Index 0 is the prompt row, so a size of 2 means exactly one product type, and it
                // is selected automatically.
                if (productTypeList.size() == 2) {
                    productType.setSelection(1);
                }

            }

            @Override
            public void onFailure(String res) {
                new StringBuilder().append("data not available").append(res);
            }
        });
    }


    /**
     * from 0 maps business id and name, and from 1 maps service type id and name. Any other value
     * still yields one GeneralPojo per row, but with no id or name set.
     */
    ArrayList<GeneralPojo> getBusineessData(List<BusinessType> data, int from) {
        ArrayList<GeneralPojo> generalPojos = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            if (from == 0) {
                generalPojo.setId(data.get(i).getBusiness_id());
                generalPojo.setName(data.get(i).getBusiness_name());
            } else if (from == 1) {
                generalPojo.setId(data.get(i).getServicetype_id());
                generalPojo.setName(data.get(i).getServicetype_name());
            }
            generalPojos.add(generalPojo);
        }
        return generalPojos;
    }

    /**
     * The query uses the current branch, business and service selections together with product_id,
     * so those fields must be set before this is called.
     */
    void fetchProductSubType(final int from, String product_id) {
        LocalDB.getInstance(this).getProductSubType(selectedServiceID, selectedBranchId, selectedBusinessID, product_id, new GetProductSubTypes() {

            @Override
            public void onSuccess(List<ProductSubTypes> res) {
                productSubTypeList = new ArrayList<>();
                productSubTypeList.clear();
                GeneralPojo generalPojo = new GeneralPojo();
                generalPojo.setName(getString(R.string.screen1_product_sub_type));
                productSubTypeList.add(generalPojo);
                productSubTypeList.addAll(getProductSubRawData(res));
                productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                productSubType.setAdapter(productSubTypeAdapter);
                productSubType.setSelection(0);
                productSubType.setEmpty("");
                // Index 0 is the prompt row, so a size of 2 means one sub type, which is selected
                // directly. With zero or several sub types, the dropdown is opened 500 ms later
                // through a Handler bound to the calling thread's looper.
                if (productSubTypeList.size() == 2) {
                    productSubType.setSelection(1);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            productSubType.performClick();
                        }
                    }, 500);
                }

            }

            @Override
            public void onFailure(String res) {
                new StringBuilder().append("data not available").append(res);
            }
        });
    }


    ArrayList<GeneralPojo> getProductSubRawData(List<ProductSubTypes> data) {
        ArrayList<GeneralPojo> generalPojos = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setId(data.get(i).getSub_type_id());
            generalPojo.setName(data.get(i).getSub_type_name());
            generalPojos.add(generalPojo);
        }
        return generalPojos;
    }

    ArrayList<GeneralPojo> getProductRawData(List<ProductType> data) {
        ArrayList<GeneralPojo> generalPojos = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setId(data.get(i).getType_id());
            generalPojo.setName(data.get(i).getType_name());
            generalPojos.add(generalPojo);
        }
        return generalPojos;
    }

    /**
     * from 0 loads business types after a branch is picked, and from 1 loads service types after a
     * business is picked. from_user must be non-null. Only the value "login", in any case, records
     * client_id in businesstype_clientid.
     */
    void fetchBusinessType(final String next, final int from, String business_id, final String client_id, String service_id, String from_user) {
        if (from_user.equalsIgnoreCase("login")) {
            businesstype_clientid = client_id;
        }
        LocalDB.getInstance(this).getBusinessType(client_id, from, business_id, service_id, from_user, new GetBusinessType() {

            @Override
            public void onSuccess(List<BusinessType> res) {
                if (from == 0) { //business type data which fetch after branch name
                    businessTypeList.clear();
                    GeneralPojo generalPojo1 = new GeneralPojo();
                    generalPojo1.setId("");
                    generalPojo1.setName(getString(R.string.screen1_selectbusiness));
                    businessTypeList.add(generalPojo1);
                    businessAdapter.notifyDataSetChanged();
                    businessType.setSelection(0);
                    businessType.setEmpty("");
                    // A new branch makes any earlier service choice invalid, so the service list
                    // is cut back to its prompt row before the business results are applied.
                    serviceTypeList = new ArrayList<>();
                    serviceTypeList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_selectservice));
                    serviceTypeList.add(generalPojo);
                    serviceAdapter.notifyDataSetChanged();
                    serviceType.setSelection(0);
                    serviceType.setEmpty("");
                    serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    serviceType.setAdapter(serviceAdapter);
                    ArrayList<GeneralPojo> generalPojos = getBusineessData(res, 0);
                    if (generalPojos.size() > 0) {
                        businessTypeList.addAll(generalPojos);
                        businessType.setEmpty("");
                        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        businessType.setAdapter(businessAdapter);
                        // This branch handles more than one real business type. The dropdown opens
                        // only when next is non-empty, a branch is chosen, no business is selected
                        // yet, and the aggregator spinner is visible with a client selected. When
                        // that spinner is hidden, nothing opens here.
                        if (businessTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {
                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    businessType.performClick();
                                }
                            }
                        } else {
                            // Index 0 is the prompt row, so a size of 2 means exactly one business
                            // type. Once a branch is chosen, it is selected automatically and its
                            // id is stored.
                            if (businessTypeList.size() == 2) {
                                if (businessType.getSelection() <= 0) {
                                    if (branchName.getSelection() > 0) {
                                        selectedBusinessID = businessTypeList.get(1).getId();
                                        businessType.setSelection(1);
                                    }
                                }
                            } else {
                                // This path is also reached when next is empty and there are
                                // several options. The dropdown opens if a branch is chosen and no
                                // business is selected. When the aggregator spinner is visible, a
                                // client must be selected too.
                                if (branchName.getSelection() > 0) {
                                    if (businessType.getSelection() <= 0) {
                                        if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                            if (aggregator_client_spinner.getSelection() > 0) {
                                                businessType.performClick();
                                            }
                                        } else {
                                            businessType.performClick();
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        businessType.setEmpty("");
                        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        businessType.setAdapter(businessAdapter);
                        // With no business types returned, the list holds only the prompt row. The
                        // dropdown still opens under the same branch, selection and aggregator
                        // conditions.
                        if (next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {
                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    businessType.performClick();
                                }
                            } else {
                                businessType.performClick();
                            }
                        }
                    }
                    // Product type and sub type are reset to their prompt rows, so choices made
                    // under the previous business do not carry over.
                    updateBusinessType(0, client_id);

                } else if (from == 1) { // service type data which fetch after business name
                    businessType.setError("");
                    serviceTypeList = new ArrayList<>();
                    serviceTypeList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_selectservice));
                    serviceTypeList.add(generalPojo);
                    serviceAdapter.notifyDataSetChanged();
                    serviceType.setSelection(0);
                    serviceType.setEmpty("");
                    ArrayList<GeneralPojo> generalPojos = getBusineessData(res, 1);
                    if (generalPojos.size() > 0) {
                        serviceTypeList.addAll(generalPojos);
                        serviceType.setEmpty("");
                        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        serviceType.setAdapter(serviceAdapter);
                        // This branch handles more than one real service type. Unlike the business
                        // case, the dropdown also opens when the aggregator spinner is hidden.
                        if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && serviceType.getSelection() <= 0) {
                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    serviceType.performClick();
                                }
                            } else {
                                serviceType.performClick();
                            }
                        } else {
                            if (serviceTypeList.size() == 2) {
                                if (serviceType.getSelection() <= 0) {
                                    // A single service type is chosen automatically only when both
                                    // a branch and a business are selected. Its id and name are
                                    // both recorded because later lookups read selectedServiceID.
                                    if (branchName.getSelection() > 0 && businessType.getSelection() > 0) {
                                        selectedServiceID = serviceTypeList.get(1).getId();
                                        selectedServiceName = serviceTypeList.get(1).getName();
                                        serviceType.setSelection(1);
                                    }
                                }
                            } else {
                                if (branchName.getSelection() > 0 && businessType.getSelection() > 0) {
                                    serviceType.performClick();
                                }
                            }
                        }
                    } else {
                        serviceType.setEmpty("");
                        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        serviceType.setAdapter(serviceAdapter);
                        if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && serviceType.getSelection() <= 0) {
                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    serviceType.performClick();
                                }
                            } else {
                                serviceType.performClick();
                            }
                        }
                    }

                    // Product type and sub type are reset to their prompt rows, so choices made
                    // under the previous service list do not carry over.
                    updateBusinessType(1, client_id);
                }

            }

            @Override
            public void onFailure(String res) {
                new StringBuilder().append("data not available").append(res);
            }
        });
    }


    /**
     * Both product spinners are rebuilt holding only their prompt rows, with the prompt selected.
     */
    void updateBusinessType(int from, String client_id) {
        productTypeList.clear();
        GeneralPojo generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_product));
        productTypeList.add(generalPojo);
        productTypeAdapter.notifyDataSetChanged();
        productSubTypeList.clear();
        GeneralPojo generalPojo1 = new GeneralPojo();
        generalPojo1.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(generalPojo1);
        productSubTypeAdapter.notifyDataSetChanged();
        productType.setSelection(0);
        productSubType.setSelection(0);
        productType.setEmpty("");
        productSubType.setEmpty("");
        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);
        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);
    }

    /**
     * With exactly one mode, it is shown as plain text and its id is kept only as an Integer tag
     * on txt_payment_mode, while payment_mode_str is cleared. Any other count, including zero,
     * rebuilds the radio group from scratch.
     */
    public void addRadioButtons(ArrayList<Payment_modes> kpt_modes) {
        if (kpt_modes.size() == 1) {
            val_payment_mode_error.setVisibility(View.INVISIBLE);
            payment_mode_str = "";
            mRgAllButtons.setVisibility(View.GONE);
            txt_payment_mode.setVisibility(View.VISIBLE);
            txt_payment_mode.setText(kpt_modes.get(0).getName());
            txt_payment_mode.setTag(Integer.valueOf(kpt_modes.get(0).getId()));
        } else {
            mRgAllButtons.setVisibility(View.VISIBLE);
            txt_payment_mode.setVisibility(View.GONE);
            mRgAllButtons.removeAllViews();
            mRgAllButtons.setOrientation(RadioGroup.HORIZONTAL);
            // The buttons are recreated on every call, after the old views are removed, so no
            // selection survives a rebuild.
            rdbtn = new RadioButton[kpt_modes.size()];
            mRgAllButtons.clearCheck();
            for (int i = 0; i < kpt_modes.size(); i++) {
                rdbtn[i] = new RadioButton(this);
                // Mode ids become the view ids that RadioGroup uses to track the checked button,
                // so they should be distinct within the list.
                rdbtn[i].setId(kpt_modes.get(i).getId());
                rdbtn[i].setText(kpt_modes.get(i).getName());
                rdbtn[i].setTextSize(11);// Text Size
                // For every user type other than "1", the mode named "Client will pay" is shown
                // but cannot be chosen. The name is trimmed and compared ignoring case.
                if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
                    if (kpt_modes.get(i).getName().toString().trim().equalsIgnoreCase("Client will pay")) {
                        rdbtn[i].setEnabled(false);
                    }
                }
                rdbtn[i].setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The choice is stored as the mode id in text form, so id 3 gives "3".
                        // Choosing a mode also hides the payment-mode error.
                        payment_mode_str = v.getId() + "";
                        val_payment_mode_error.setVisibility(View.INVISIBLE);
                    }
                });
                mRgAllButtons.addView(rdbtn[i]);

            }

        }
    }


}
