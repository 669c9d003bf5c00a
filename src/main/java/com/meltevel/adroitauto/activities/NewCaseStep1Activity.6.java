package com.meltevel.adroitauto.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetMMVCalBack;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.MMV;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    EditText customerName;
    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();
    ArrayList<ProductSubTypes> productSubTypeArryList = new ArrayList<>();
    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> serviceTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> makesList = new ArrayList<>();
    ArrayList<GeneralPojo> modelsList = new ArrayList<>();
    ArrayList<GeneralPojo> variantsList = new ArrayList<>();
    MaterialSpinnerCustomAdapter adapter_make, adapter_model, adapter_varient;
    MaterialSpinnerCustomAdapter productTypeAdapter, productSubTypeAdapter, businessAdapter, serviceAdapter;
    MaterialSpinner vehicalMake, vehicalModel, vehicalVariant;
    MaterialSpinner productType, productSubType, businessType, serviceType;
    TextInputLayout textinputlayout_proposer_name;
    ProductSubTypes productSubTypes;
    private int modelSelection = -1, makeSelection = -1;
    TextView payment_mode_text;

    /**
     * Loads one level of the make/model/variant chain and rebinds its spinner. A from of 0 loads
     * makes and resets models and variants, 1 loads models and 2 loads variants. Every list keeps
     * a placeholder with id "0" at index 0, so real entries start at spinner position 1.
     */
    void fetchMMV(final int from, String cat_id, String type_id, String make_id, String model_id) {
        LocalDB.getInstance(this).getMMV(from, cat_id, type_id, make_id, model_id, new GetMMVCalBack() {
            @Override
            public void onSuccess(List<MMV> mMV) {
                switch (from) {
                    case 1:
                        modelsList = new ArrayList<>();
                        modelsList.clear();
                        GeneralPojo pojo2 = new GeneralPojo();
                        pojo2.setName(getString(R.string.screen1_select_model));
                        pojo2.setId("0");
                        modelsList.add(pojo2);

                        ArrayList<GeneralPojo> raw_models = getMMVRawData(mMV, from);

                        if (raw_models.size() > 0) {
                            modelsList.addAll(raw_models);
                        }

                        adapter_model = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, modelsList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalModel.setAdapter(adapter_model);

                        // A size of 2 means exactly one real model, so it is selected without
                        // asking. With none or several, the dropdown opens only once a customer
                        // name is filled in.
                        if (modelsList.size() == 2) { // 1 for select model and 1 for models list
                            vehicalModel.setSelection(1);
                        } else {
                            // Opening the dropdown here is gated on the customer name, so an empty
                            // name leaves the spinner closed.
                            if (customerName.getText().toString().length() != 0) {
                                vehicalModel.requestFocus();
                                vehicalModel.performClick();
                            }
                            if (Pref.getIn().isIsMnova())
                                if (modelSelection != -1) {
                                    // modelSelection counts from the first real model, so the
                                    // placeholder offset is added: a stored 2 selects spinner
                                    // position 3. The -1 default means nothing is stored, and the
                                    // step is skipped.
                                    vehicalModel.setSelection(modelSelection + 1);
                                }
                        }
                        break;
                    case 0:
                        // This case clears the existing lists in place, while the model and
                        // variant cases assign fresh lists. Either way, each list is bound to a
                        // new adapter before this method returns.
                        makesList.clear();
                        GeneralPojo pojo = new GeneralPojo();
                        pojo.setName(getString(R.string.screen1_select_make));
                        pojo.setId("0");
                        makesList.add(pojo);

                        // A new make list makes the current models and variants stale, so both
                        // fall back to their placeholders. Their adapters are rebound below so the
                        // old entries are not shown.
                        modelsList.clear();
                        GeneralPojo pojo1 = new GeneralPojo();
                        pojo1.setName(getString(R.string.screen1_select_model));
                        pojo1.setId("0");
                        modelsList.add(pojo1);

                        variantsList.clear();
                        GeneralPojo pojo3 = new GeneralPojo();
                        pojo3.setName(getString(R.string.screen1_select_variant));
                        pojo3.setId("0");
                        variantsList.add(pojo3);

                        ArrayList<GeneralPojo> raw_makes = getMMVRawData(mMV, from);

                        if (raw_makes.size() > 0) {
                            makesList.addAll(raw_makes);
                        }

                        adapter_make = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, makesList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalMake.setAdapter(adapter_make);

                        if (makesList.size() == 2) { // 1 for select make and 1 for makes list
                            vehicalMake.setSelection(1);
                        } else {
                            if (customerName.getText().toString().length() != 0) {
                                vehicalMake.requestFocus();
                                vehicalMake.performClick();
                            }

                            if (Pref.getIn().isIsMnova()) {
                                if (makeSelection != -1) {
                                    // Same placeholder offset as for models: a stored
                                    // makeSelection of 0 selects position 1, the first real make.
                                    vehicalMake.setSelection(makeSelection + 1);
                                }
                            }
                        }
                        adapter_model = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, modelsList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalModel.setAdapter(adapter_model);

                        adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalVariant.setAdapter(adapter_varient);
                        break;
                    case 2:
                        variantsList = new ArrayList<>();
                        variantsList.clear();
                        GeneralPojo pojo3_ = new GeneralPojo();
                        pojo3_.setName(getString(R.string.screen1_select_variant));
                        pojo3_.setId("0");
                        variantsList.add(pojo3_);

                        ArrayList<GeneralPojo> a_variants = getMMVRawData(mMV, from);

                        if (a_variants.size() > 0) {
                            variantsList.addAll(a_variants);
                        }

                        adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalVariant.setAdapter(adapter_varient);

                        // One real variant is selected directly. Otherwise the dropdown opens only
                        // when a customer name is present.
                        if (variantsList.size() == 2) {
                            vehicalVariant.setSelection(1);
                        } else if (customerName.getText().toString().length() != 0) {
                            vehicalVariant.requestFocus();
                            vehicalVariant.performClick();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(String str) {
                new StringBuilder().append("data not available").append(str);
            }
        });
    }

    /**
     * Resets product, sub-type, business and service choices to their placeholders. The existing
     * adapters are notified before being replaced, so they must already be set when this runs.
     * These placeholders get no id, unlike the make/model/variant ones.
     */
    void clearBusinessTypes() {
        productTypeList.clear();
        GeneralPojo pojo = new GeneralPojo();
        pojo.setName(getString(R.string.screen1_select_product));
        productTypeList.add(pojo);

        businessTypeList.clear();
        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_select_business));
        businessTypeList.add(pojo1);

        serviceTypeList.clear();
        GeneralPojo pojo2 = new GeneralPojo();
        pojo2.setName(getString(R.string.screen1_select_service));
        serviceTypeList.add(pojo2);

        productTypeAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
        businessAdapter.notifyDataSetChanged();
        productSubTypeList.clear();

        // Only the display list gets a placeholder. The ProductSubTypes list stays empty, and the
        // selected sub-type is cleared further down.
        productSubTypeArryList.clear();
        GeneralPojo pojo3 = new GeneralPojo();
        pojo3.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(pojo3);

        productSubTypeAdapter.notifyDataSetChanged();

        payment_mode_text.setVisibility(View.GONE);

        // Position 0 is the placeholder, so each spinner shows its prompt again.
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

        // Hides the fields that belong to a chosen product type, since no product is selected any
        // more.
        productSubTypes = null;
        textinputlayout_proposer_name.setVisibility(View.GONE);
    }


    /**
     * Resets make, model and variant to their placeholders and rebinds all three spinners. Like
     * clearBusinessTypes, this notifies the current adapters first, so they must already exist.
     */
    void clearMakesList() {
        makesList.clear();
        GeneralPojo pojo = new GeneralPojo();
        pojo.setName(getString(R.string.screen1_select_make));
        pojo.setId("0");
        makesList.add(pojo);

        modelsList.clear();
        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_select_model));
        pojo1.setId("0");
        modelsList.add(pojo1);

        variantsList.clear();
        GeneralPojo pojo2 = new GeneralPojo();
        pojo2.setName(getString(R.string.screen1_select_variant));
        pojo2.setId("0");
        variantsList.add(pojo2);

        adapter_make.notifyDataSetChanged();
        adapter_model.notifyDataSetChanged();
        adapter_varient.notifyDataSetChanged();

        // Selecting 0 puts each spinner back on its placeholder entry.
        vehicalMake.setSelection(0);
        vehicalModel.setSelection(0);
        vehicalVariant.setSelection(0);

        vehicalMake.setEmpty("");
        vehicalModel.setEmpty("");
        vehicalVariant.setEmpty("");

        adapter_make = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, makesList, R.layout.text_spiner, R.layout.spiner_view);
        vehicalMake.setAdapter(adapter_make);

        adapter_model = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, modelsList, R.layout.text_spiner, R.layout.spiner_view);
        vehicalModel.setAdapter(adapter_model);

        adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList, R.layout.text_spiner, R.layout.spiner_view);
        vehicalVariant.setAdapter(adapter_varient);
    }
}
