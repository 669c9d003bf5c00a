package com.meltevel.adroitauto.activities.expressflow;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetBusinessType;
import com.meltevel.adroitauto.db.GetProductSubTypes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This screen drives a chain of dependent spinners for branch, aggregator client, business,
 * service, product type and product sub type. Every list keeps a placeholder at index 0, so a
 * selection of 0 means nothing is chosen yet.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    MaterialSpinner businessType, productType, branchName, productSubType, serviceType, aggregator_client_spinner;
    MaterialSpinnerCustomAdapter businessAdapter, productTypeAdapter, serviceAdapter, productSubTypeAdapter;
    EditText freelancerName;
    String selectedCompIdNew = "0", selectedCompRoIdNew = "0";
    boolean beenableflag, boenableflag, boenableflag1;
    String selectedBranchId = "0", selectedBranchIdNew = "0";
    LinearLayout mobilesearch_freelancer_ll;
    String selectedProductSubID = "", selectedProductName = "", selectedProductSubName = "";
    String selectedBusinessID = "", selectedServiceID = "", selectedServiceName = "";

    String template_id = "";
    ProductSubTypes productSubTypes;
    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();
    ArrayList<ProductSubTypes> productSubTypeArryList = new ArrayList<>();

    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> serviceTypeList = new ArrayList<>();

    TextInputLayout textinputlayout_proposer_name;
    TextView payment_mode_text;
    FloatingActionButton button;
    String businesstype_clientid = "", client_ofe_name = "";
    String search_mobile = "";

    void fetchProductSubType(final int from, String product_id) {

        // The from value picks the lookup key: 0 filters sub types by the selected branch, and any
        // other value filters by the logged-in employee id from Pref.
        LocalDB.getInstance(NewCaseStep1Activity.this).getProductSubType(selectedServiceID, from == 0 ? selectedBranchId : Pref.getIn().getEmp_id(), selectedBusinessID, product_id, new GetProductSubTypes() {
            @Override
            public void onSuccess(List<ProductSubTypes> data) {

                // When from is 1, this is an access check for a sub type that is already chosen.
                // It only decides which dialog to show and returns before any spinner list is
                // touched.
                if (from == 1) {

                    // check that the selected sub product type is accessible
                    int flag = 0;
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getSub_type_id().equalsIgnoreCase(selectedProductSubID)) {
                            flag = 1;
                            break;
                        }
                    }

                    // The flag stays 0 when the returned list is empty or no entry matches
                    // selectedProductSubID, compared case-insensitively. That case shows the
                    // no-access dialog.
                    if (flag != 0) {
                        button.setEnabled(true);

                        // An empty template_id stops case creation at an information dialog
                        // instead of the confirmation prompt.
                        if (template_id.equalsIgnoreCase(""))
                            alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_template_for_selection));
                        else {
                            alertMessageDialog(getString(R.string.alert_title), getString(R.string.screen1_case_creation_msg1) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName + getString(R.string.screen1_case_creation_msg2), 1);
                        }
                    } else {
                        // The button is re-enabled on every outcome, including failure, so the
                        // user can try again after a dialog.
                        button.setEnabled(true);
                        alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_sub_product_type));
                    }
                    return;
                }

                productSubTypeList = new ArrayList<>();
                productSubTypeList.clear();
                productSubTypeArryList.clear();
                productSubTypeArryList.addAll(data);

                // The placeholder always sits at index 0, so real sub types start at index 1.
                GeneralPojo pojo1 = new GeneralPojo();
                pojo1.setName(getString(R.string.screen1_product_sub_type));
                productSubTypeList.add(pojo1);

                productSubTypeList.addAll(getProductSubRawData(data));
                productSubType.setEmpty("");
                productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                productSubType.setAdapter(productSubTypeAdapter);

                // A size of 2 means the placeholder plus exactly one real sub type, which is
                // selected directly. With zero or several real sub types, the dropdown is opened
                // after 500 ms instead.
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
            public void onFailure(String errorMsg) {
                button.setEnabled(true);
                new StringBuilder().append("data not available").append(errorMsg);
            }
        });
    }

    /**
     * Resets every dependent spinner to a placeholder-only state. The old adapters are notified
     * first, then replaced by new adapters bound to the same lists.
     */
    void clearBusinessTypes() {

        productTypeList.clear();
        businessTypeList.clear();
        serviceTypeList.clear();

        GeneralPojo pojo = new GeneralPojo();
        pojo.setName(getString(R.string.screen1_select_product_type));
        productTypeList.add(pojo);

        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_select_business));
        businessTypeList.add(pojo1);

        GeneralPojo pojo2 = new GeneralPojo();
        pojo2.setName(getString(R.string.screen1_select_service));
        serviceTypeList.add(pojo2);

        productTypeAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
        businessAdapter.notifyDataSetChanged();

        productSubTypeList.clear();
        productSubTypeArryList.clear();
        GeneralPojo pojo3 = new GeneralPojo();
        pojo3.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(pojo3);
        productSubTypeAdapter.notifyDataSetChanged();

        payment_mode_text.setVisibility(View.GONE);
        productType.setSelection(0);
        productSubType.setSelection(0);
        businessType.setSelection(0);
        serviceType.setSelection(0);

        productType.setEmpty("");
        productSubType.setEmpty("");
        businessType.setEmpty("");
        serviceType.setEmpty("");

        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
        businessType.setAdapter(businessAdapter);

        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
        serviceType.setAdapter(serviceAdapter);

        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);

        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);
        // Dropping productSubTypes ensures no earlier sub type selection survives the reset.
        productSubTypes = null;
        textinputlayout_proposer_name.setVisibility(View.GONE);
    }

    /**
     * The from value picks the mode. 0 fills the business list, 1 fills the service list, and 2
     * only checks that the business and service combination returns entries before moving on to
     * product types. A non-empty next marks a chained call that may open the following spinner
     * automatically.
     */
    void fetchBusinessType(final String next, final int from, String business_id, String client_id, String service_id, String from_user) {

        // Only calls marked "login" record client_id in businesstype_clientid.
        if (from_user.equalsIgnoreCase("login"))
            businesstype_clientid = client_id;

        LocalDB.getInstance(NewCaseStep1Activity.this).getBusinessType(client_id, from, business_id, service_id, from_user, new GetBusinessType() {
            @Override
            public void onSuccess(List<BusinessType> data) {

                if (from == 0) {

                    businessTypeList.clear();

                    GeneralPojo pojo1 = new GeneralPojo();
                    pojo1.setId("");
                    pojo1.setName(getString(R.string.screen1_select_business));
                    businessTypeList.add(pojo1);

                    ArrayList<GeneralPojo> getList = getBusineessData(data, from);

                    if (getList.size() > 0) {
                        businessTypeList.addAll(getList);

                        // More than two entries means at least two real choices, so the user has
                        // to pick one. The spinner opened is the first one still unselected: the
                        // aggregator client spinner when it is visible, then the business type
                        // spinner.
                        if (businessTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {

                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    businessType.performClick();
                                } else {
                                    if (branchName.getVisibility() == View.VISIBLE && branchName.getSelection() > 0) {
                                        aggregator_client_spinner.performClick();
                                    } else {
                                        // For role type values "4" and "5", the aggregator client
                                        // spinner opens even when no branch is selected.
                                        if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                                            aggregator_client_spinner.performClick();
                                        }
                                    }
                                }
                            }
                        } else {

                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    if (branchName.getVisibility() == View.VISIBLE && branchName.getSelection() > 0) {
                                        businessType.performClick();
                                    }
                                } else {
                                    if (branchName.getVisibility() == View.VISIBLE && branchName.getSelection() > 0) {
                                        aggregator_client_spinner.performClick();
                                    } else {
                                        if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                                            aggregator_client_spinner.performClick();
                                        }
                                    }
                                }
                            } else {
                                if (branchName.getVisibility() == View.VISIBLE && branchName.getSelection() > 0) {
                                    businessType.performClick();
                                }
                            }
                        }
                    } else {
                        // With no business entries returned, the business spinner still opens if a
                        // branch is selected. When the aggregator client spinner is shown, a
                        // client must also be selected.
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

                    // Rebinding the business list also resets product type and sub type, because
                    // both depend on the business choice.
                    updateBusinessType(0);

                } else if (from == 1) {
                    // Services are now loading for a chosen business, so any business error is
                    // cleared.
                    businessType.setError("");

                    serviceTypeList = new ArrayList<>();
                    serviceTypeList.clear();

                    GeneralPojo pojo1 = new GeneralPojo();
                    pojo1.setName(getString(R.string.screen1_select_service));
                    serviceTypeList.add(pojo1);

                    ArrayList<GeneralPojo> getList = getBusineessData(data, 1);
                    if (getList.size() > 0) {
                        serviceTypeList.addAll(getList);
                        if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && serviceType.getSelection() <= 0) {

                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    serviceType.performClick();
                                }
                            } else {
                                serviceType.performClick();
                            }
                        }
                    } else {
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

                    updateBusinessType(1);
                } else if (from == 2) {
                    // Only an empty non-null list counts as no access. Any other result goes on to
                    // the product type lookup with from 1.
                    if (data != null && data.size() == 0) {
                        button.setEnabled(true);
                        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Service type popup", "");
                        if (Pref.getIn().isIsMnova())
                            alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_business_service_type));
                        else
                            alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_business_service_type));

                    } else {
                        fetchProductType(1, selectedServiceID, selectedBranchId, selectedBusinessID);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                new StringBuilder().append("data not available").append(errorMsg);
            }
        });
    }

    /**
     * A from value of 0 rebinds the business spinner, and any other value rebinds the service
     * spinner. A list with exactly one real entry is selected automatically. Product type and sub
     * type are then reset to their placeholders, because they depend on both choices.
     */
    void updateBusinessType(int from) {

        if (from == 0) {
            businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
            businessType.setAdapter(businessAdapter);
            if (businessTypeList.size() == 2)
                businessType.setSelection(1);
        } else {
            serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
            serviceType.setAdapter(serviceAdapter);
            if (serviceTypeList.size() == 2)
                serviceType.setSelection(1);
        }

        productTypeList.clear();
        GeneralPojo pojo = new GeneralPojo();
        pojo.setName(getString(R.string.screen1_select_product_type));
        productTypeList.add(pojo);
        productTypeAdapter.notifyDataSetChanged();

        productSubTypeList.clear();
        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(pojo1);
        productSubTypeAdapter.notifyDataSetChanged();

        productType.setSelection(0);
        productSubType.setSelection(0);

        productType.setEmpty("");
        productSubType.setEmpty("");
    }


    /**
     * Looks up branch users by mobile number, and only the first returned row is used.
     */
    void fetchBranchUserMobileSearchBE(final String moible) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(1, moible, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> data) {

                if (data.size() > 0) {
                    // The flag and the selected ids are set before the active checks. They keep
                    // the found user's values even when an inactive toast is shown instead of
                    // continuing.
                    beenableflag = true;
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");
                    selectedCompIdNew = data.get(0).getClient_id();
                    selectedCompRoIdNew = data.get(0).getRo_id();
                    selectedBranchIdNew = data.get(0).getBo_id();
                    search_mobile = moible;
                    client_ofe_name = "";
                    // Both bm_active and be_active must equal "1" before company details are
                    // fetched. bm_active is checked first, so its toast wins when both are
                    // inactive.
                    if (data.get(0).getBm_active().equals("1")) {
                        if (data.get(0).getBe_active().equals("1")) {
                            fetchCompanyDetails("next", 0, "", "", "", "");
                        } else {
                            Context context = NewCaseStep1Activity.this;
                            Toast.makeText(context, context.getString(R.string.screen1_user_inactive), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Context context = NewCaseStep1Activity.this;
                        Toast.makeText(context, context.getString(R.string.screen1_manager_inactive), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no match, all three flags are cleared and the same number is searched
                    // again through fetchBranchUserMobileSearchBM.
                    boenableflag = boenableflag1 = beenableflag = false;
                    fetchBranchUserMobileSearchBM(moible);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                new StringBuilder().append("fail1:").append(errorMsg);
            }
        });
    }

}
