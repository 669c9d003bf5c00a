package com.meltevel.adroitauto.activities;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SwitchCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBusinessType;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    MaterialSpinner branchName,businessType, serviceType, productType, productSubType, spinner_state, spinner_city,aggregator_client_spinner;
    MaterialSpinnerCustomAdapter businessAdapter, serviceAdapter, productTypeAdapter, productSubTypeAdapter;
    FloatingActionButton button;
    LinearLayout veh_location_ll;
    MaterialSpinner veh_location_spinner;
    SwitchCompat show_hide_switch;
    TextInputLayout textinputlayout_proposer_name;
    boolean vehicel_other;
    boolean vehicle_flag;
    String selectedBranchId = "0";
    String selectedBusinessID = "";
    String selectedBusinessName = "";
    String selectedServiceID = "";
    String selectedServiceName = "";
    /**
     * -1 means no saved position. Otherwise these are indexes into the fetched data, one less than
     * the spinner index because slot 0 of each spinner list is the prompt row.
     */
    int bs_pos = -1, se_pos = -1;

    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();

    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> serviceTypeList = new ArrayList<>();


    CreateCase createCaseFrom;
    String businesstype_clientid="";// client chosen when coming from login

    /**
     * from picks the stage: 0 fills the business list, 1 fills the service list, and 2 only checks
     * whether any business or service type is returned before loading products. from_user must not
     * be null because it is compared directly.
     */
    void fetchBusinessType(final String next, final int from, String business_id, final String client_id, String service_id, String from_user)
    {
        // The client id is remembered only for the login flow. Other callers leave the previous
        // value in place.
        if(from_user.equalsIgnoreCase("login"))
        {
            businesstype_clientid=client_id;
        }
        // A failed lookup does nothing, so the spinners keep whatever lists they already had.
        LocalDB.getInstance(this).getBusinessType(client_id, from, business_id, service_id, from_user, new GetBusinessType() {
            @Override
            public void onSuccess(List<BusinessType> businessTypes) {
                // Each list starts with a prompt row whose id is empty. Selection 0 therefore
                // means nothing is chosen, and a list with one real option has size 2.
                if (from == 0) {
                    businessTypeList.clear();

                    GeneralPojo pojoo = new GeneralPojo();
                    pojoo.setId("");
                    pojoo.setName(getString(R.string.screen1_select_business));
                    businessTypeList.add(pojoo);

                    ArrayList<GeneralPojo> data1 = getBusineessData(businessTypes, from);
                    if (data1.size() > 0) {
                        businessTypeList.addAll(data1);
                        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        businessType.setAdapter(businessAdapter);
                        // When a saved case is being shown, its business position is restored,
                        // shifted by one for the prompt row, and the spinner is locked so it
                        // cannot be changed.
                        if (createCaseFrom != null && bs_pos != -1) {
                            selectedBusinessID = businessTypeList.get(bs_pos + 1).getId();
                            businessType.setSelection(bs_pos + 1);
                            businessType.setEnabled(false);
                        } else {
                            // With several options the dropdown opens by itself only if a branch
                            // is chosen and no business is chosen yet. If the client spinner is
                            // shown, a client must also be chosen first.
                            if (businessTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {
                                if(aggregator_client_spinner.getVisibility()==View.VISIBLE)// only open the business list once a client is selected
                                {
                                    if(aggregator_client_spinner.getSelection()>0)
                                    {
                                        businessType.performClick();
                                    }
                                }

                            } else if (businessTypeList.size() == 2 && businessType.getSelection() <= 0) {
                                selectedBusinessID = businessTypeList.get(1).getId();
                                businessType.setSelection(1);
                            } else {
                                if(aggregator_client_spinner.getVisibility()==View.VISIBLE)
                                {
                                    if(aggregator_client_spinner.getSelection()>0)
                                    {
                                        businessType.performClick();
                                    }
                                }
                                else {
                                    businessType.performClick();
                                }
                            }
                        }
                    } else {
                        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        businessType.setAdapter(businessAdapter);
                        // No business types came back, so the spinner holds only the prompt row.
                        // It is still opened under the same branch and client conditions.
                        if (next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {

                            if(aggregator_client_spinner.getVisibility()==View.VISIBLE)
                            {
                                if(aggregator_client_spinner.getSelection()>0)
                                {
                                    businessType.performClick();
                                }
                            }
                            else {
                                businessType.performClick();
                            }
                        }
                    }
                    // Changing the business list resets products, because products depend on the
                    // business and service chosen.
                    updateBusinessType(from, client_id);
                } else if (from == 1) {
                    // An empty error string clears the business error once the service list loads.
                    businessType.setError("");
                    serviceTypeList = new ArrayList<>();
                    serviceTypeList.clear();

                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_service));
                    serviceTypeList.add(pojo);

                    ArrayList<GeneralPojo> data2 = getBusineessData(businessTypes, from);
                    if (data2.size() > 0) {
                        serviceTypeList.addAll(data2);
                        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        serviceType.setAdapter(serviceAdapter);
                        // Same restore-and-lock rule as for business, using se_pos.
                        if (createCaseFrom != null && se_pos != -1) {
                            serviceType.setSelection(se_pos + 1);

                            serviceType.setEnabled(false);

                            selectedServiceID = serviceTypeList.get(se_pos + 1).getId();
                            selectedServiceName = serviceTypeList.get(se_pos + 1).getName();
                        } else {
                            // Services are offered only after a business is chosen.
                            if (businessType.getSelection() > 0) {
                                if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && serviceType.getSelection() <= 0) {
                                    if(aggregator_client_spinner.getVisibility()==View.VISIBLE)// only open the service list once a client is selected
                                    {
                                        if(aggregator_client_spinner.getSelection()>0)
                                        {
                                            serviceType.performClick();
                                        }
                                    }
                                    else {
                                        serviceType.performClick();
                                    }
                                } else if (serviceTypeList.size() == 2 && serviceType.getSelection() <= 0) {
                                    selectedServiceID = serviceTypeList.get(1).getId();
                                    selectedServiceName = serviceTypeList.get(1).getName();
                                    serviceType.setSelection(1);
                                    if (Pref.getIn().isIsMnova()) {
                                        if (!show_hide_switch.isChecked()) {
                                            businessType.setVisibility(View.GONE);
                                            serviceType.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    serviceType.performClick();
                                }
                            }
                        }
                    } else {
                        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        serviceType.setAdapter(serviceAdapter);
                        if (businessType.getSelection() > 0) {
                            if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && aggregator_client_spinner.getSelection() <= 0) {
                                if(aggregator_client_spinner.getVisibility()==View.VISIBLE)
                                {
                                    if(aggregator_client_spinner.getSelection()>0)
                                    {
                                        serviceType.performClick();
                                    }
                                }
                                else {
                                    serviceType.performClick();
                                }
                            }
                        }
                    }
                    // A new service list also resets products.
                    updateBusinessType(from, client_id);
                } else if (from == 2) {

                    // An empty result means the user has no access to this business and service
                    // pair. The button is re-enabled and a dialog explains why. A null result
                    // skips this check and goes on to products.
                    if (businessTypes != null&& businessTypes.size() == 0) {
                        button.setEnabled(true);
                        String eventValue = "New Case Creation|Normal|Screen1|Service type popup";
                        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", eventValue, "");
                        if (Pref.getIn().isIsMnova())
                            alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_business_service_type), 0);
                        else {
                            alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_business_service_type), 0);
                        }

                    } else {
                        // Products are fetched for the branch, business and service selected at
                        // this moment.
                        fetchProductType(1, selectedServiceID, selectedBranchId, selectedBusinessID);
                    }
                }

            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Hide_fields holds a JSON array of view id names, looked up by name at runtime. A name with
     * no matching id gives a null view and is skipped. State and city are always hidden here, even
     * when the preference is empty.
     */
    void hide_fields() {
        try {
            spinner_state.setVisibility(View.GONE);
            spinner_city.setVisibility(View.GONE);
            if (!Pref.getIn().getHide_fields().equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(Pref.getIn().getHide_fields());
                for (int i = 0; i < jsonArray.length(); i++) {
                    View tempView = null;
                    try {
                        // veh_location is kept visible while both its layout and its spinner are
                        // showing.
                        if (!(veh_location_ll.getVisibility() == View.VISIBLE && veh_location_spinner.getVisibility() == View.VISIBLE && jsonArray.getString(i).equalsIgnoreCase("veh_location"))) {
                            tempView = findViewById(getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName()));
                            if (tempView != null) {
                                tempView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the views named in Hide_fields visible again, with extra rules for some names. In
     * Mnova mode, state, city and proposer name follow the switch.
     */
    void show_fields() {
        try {
            if (Pref.getIn().isIsMnova()) {
                if (!show_hide_switch.isChecked()) {
                    spinner_state.setVisibility(View.GONE);
                    spinner_city.setVisibility(View.GONE);
                    textinputlayout_proposer_name.setVisibility(View.GONE);
                } else {
                    spinner_state.setVisibility(View.VISIBLE);
                    spinner_city.setVisibility(View.VISIBLE);
                    // Proposer name is only ever made visible here, never hidden. A non-valuation
                    // business leaves it as it was.
                    if (selectedBusinessName.equalsIgnoreCase("valuation")) {// proposer name is shown for valuation only
                        textinputlayout_proposer_name.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                spinner_state.setVisibility(View.VISIBLE);
                spinner_city.setVisibility(View.VISIBLE);
                if (selectedBusinessName.equalsIgnoreCase("valuation")) {// proposer name is shown for valuation only
                    textinputlayout_proposer_name.setVisibility(View.VISIBLE);
                }
            }
            if (!Pref.getIn().getHide_fields().equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(Pref.getIn().getHide_fields());
                for (int i = 0; i < jsonArray.length(); i++) {
                    View tempView = null;
                    // Branch manager and executive names appear only for user type "1" whose role
                    // value is not "5".
                    if (jsonArray.getString(i).equalsIgnoreCase("branchmanager_name")) {
                        if (Pref.getIn().getUserType().equalsIgnoreCase("1") && !Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                            int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                            try {
                                tempView = findViewById(resourceId);
                                if (tempView != null) {
                                    tempView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (jsonArray.getString(i).equalsIgnoreCase("branchexecutive_name")) {
                        if (Pref.getIn().getUserType().equalsIgnoreCase("1") && !Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                            int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                            try {
                                tempView = findViewById(resourceId);
                                if (tempView != null) {
                                    tempView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (jsonArray.getString(i).equalsIgnoreCase("vehical_chassis_no")) {
                        // Chassis number appears only for user type "1".
                        if (Pref.getIn().getUserType().equalsIgnoreCase("1")) {
                            int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                            try {
                                tempView = findViewById(resourceId);
                                if (tempView != null) {
                                    tempView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (jsonArray.getString(i).equalsIgnoreCase("veh_location")) {
                        if (!(veh_location_ll.getVisibility() == View.VISIBLE && veh_location_spinner.getVisibility() == View.VISIBLE && jsonArray.getString(i).equalsIgnoreCase("veh_location"))) {
                            int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                            // The location can be either a spinner, with the _spinner id suffix,
                            // or a text field, with the _textinputlayout suffix.
                            int resourceId_spinner = getResources().getIdentifier(jsonArray.getString(i) + "_spinner", "id", context.getPackageName());
                            int resourceId_textinputlayout = getResources().getIdentifier(jsonArray.getString(i) + "_textinputlayout", "id", context.getPackageName());
                            try {
                                tempView = findViewById(resourceId);
                                View tempView2 = findViewById(resourceId_spinner);
                                View tempView3 = findViewById(resourceId_textinputlayout);
                                if (tempView != null) {
                                    tempView.setVisibility(View.VISIBLE);
                                }
                                // With vehicle_flag set, the spinner shows and the text field
                                // appears only when vehicel_other is set. Without the flag, only
                                // the text field shows.
                                if (vehicle_flag) {
                                    if (tempView2 != null) {
                                        tempView2.setVisibility(View.VISIBLE);
                                    }
                                    if (tempView3 != null) {
                                        if (vehicel_other) {
                                            tempView3.setVisibility(View.VISIBLE);
                                        } else {
                                            tempView3.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    if (tempView3 != null) {
                                        tempView3.setVisibility(View.VISIBLE);
                                    }
                                    if (tempView2 != null) {
                                        tempView2.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                        View tempView1 = null;
                        try {
                            tempView1 = findViewById(resourceId);
                            if (tempView1 != null) {
                                tempView1.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets product type and sub type to their prompt rows. productTypeAdapter and
     * productSubTypeAdapter must already exist, because they are notified before being replaced.
     */
    void updateBusinessType(int flag, String clientId) {
        productTypeList.clear();
        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_select_product));
        productTypeList.add(pojo1);
        productTypeAdapter.notifyDataSetChanged();

        productSubTypeList.clear();
        GeneralPojo pojo2 = new GeneralPojo();
        pojo2.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(pojo2);
        productSubTypeAdapter.notifyDataSetChanged();

        // Selections go back to the prompt row and any empty-state message is cleared before the
        // new adapters are attached.
        productType.setSelection(0);
        productSubType.setSelection(0);

        productType.setEmpty("");
        productSubType.setEmpty("");
        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);
        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);
        // Makes depend on the product, so their list is cleared as well.
        clearMakesList();
    }
}
