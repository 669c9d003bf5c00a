package com.meltevel.adroitauto.activities.expressflow;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetAggrateClients;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    EditText mobileSearch;

    TextInputLayout textInputLayout_mobile, textInputLayout_name;

    EditText customerName,registrationNum;
    TextInputLayout regnum_textinputlayout ;
    EditText contactNo;
    MaterialSpinner branchName;
    TextInputLayout mobile_search_textinputlayout;

    MaterialSpinner spinner_state, spinner_city, company, regionName, businessType,
            aggregator_client_spinner, serviceType, spinner_vehicle_state, spinner_vehicle_city;

    MaterialSpinner productType, productSubType;

    List<Cities> states;
    MaterialSpinnerCustomAdapter adapter_state, adapter_cities, adapter_vehicle_state, adapter_vehicle_cities, adapter_aggregator_client;

    String selectedCompId = "0", selectedCompRoId = "0", selectedBranchId = "0";

    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    RadioGroup mRgAllButtons;
    TextView payment_mode_text;
    TextView txt_payment_mode;
    TextView val_payment_mode_error;
    RadioButton[] rdbtn;
    String payment_mode_str = "";
    String caseFee = "";

    ArrayList<GeneralPojo> statesList = new ArrayList<>();
    ArrayList<GeneralPojo> vehiclestatesList = new ArrayList<>();
    ArrayList<GeneralPojo> citiesList = new ArrayList<>();
    ArrayList<GeneralPojo> vehiclecitiesList = new ArrayList<>();
    String str_state_id = "";
    String str_city_id = "";

    ProductSubTypes productSubTypes;


    /**
     * Appends " *" to each current hint and passes it through Utility.Hintwithstar. Text inputs
     * take the EditText's hint but set it on the wrapping TextInputLayout. Spinners re-read their
     * own hint, so a second call would add a second star.
     */
    private void setMandatoryFields() {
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
    }


    /**
     * Loads states into two parallel lists, one for the customer and one for the vehicle. Each
     * list starts with a placeholder, so real states begin at index 1.
     */
    void fetchState() {

        // The query runs on the io scheduler and the results are applied on the main thread.
        // subscribeOn still moves the DB read off the UI thread even though it is written after
        // observeOn.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                states = LocalDB.getInstance(getApplicationContext())
                        .getDb().meltevelDao().getStates();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                spinner_state.setError("");
                spinner_vehicle_state.setError("");
                statesList = new ArrayList<>();
                statesList.clear();
                vehiclestatesList = new ArrayList<>();
                vehiclestatesList.clear();
                GeneralPojo pojo = new GeneralPojo();
                pojo.setName(getString(R.string.screen1_select_state));
                statesList.add(pojo);
                GeneralPojo vehiclepojo = new GeneralPojo();
                vehiclepojo.setName(getString(R.string.screen1_select_vehicle_state));
                vehiclestatesList.add(vehiclepojo);
                int oldState = -1;

                if (states.size() > 0) {
                    for (int i = 0; i < states.size(); i++) {
                        GeneralPojo pojoo = new GeneralPojo();
                        pojoo.setId(states.get(i).getState_id());
                        pojoo.setName(states.get(i).getState_name());
                        statesList.add(pojoo);
                        // The same GeneralPojo instance goes into both lists, so changing an entry
                        // through one list also changes it in the other.
                        vehiclestatesList.add(pojoo);
                        // Tracks the index of the stored state within states, not within
                        // statesList. That is why the selection below adds 1.
                        if (states.get(i).getState_id().equalsIgnoreCase(Pref.getIn().getState())) {
                            oldState = i;
                        }
                    }
                }
                spinner_state.setEmpty("");
                adapter_state = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, statesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_state.setAdapter(adapter_state);

                spinner_vehicle_state.setEmpty("");
                adapter_vehicle_state = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclestatesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_vehicle_state.setAdapter(adapter_vehicle_state);
                // A stored state that matches is preselected only on the customer spinner. If it
                // no longer exists in the DB, both spinners stay visible so the user can pick
                // again.
                if (!Pref.getIn().getState().equalsIgnoreCase("")) {
                    if (oldState != -1) {
                        str_state_id = Pref.getIn().getState();
                        spinner_state.setSelection(oldState + 1); // +1 skips the placeholder entry
                    } else {
                        spinner_state.setVisibility(View.VISIBLE);
                        spinner_city.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A size of 2 means the placeholder plus exactly one state, so that state is
                    // selected on both spinners. With more states, or none, the user must choose.
                    if (statesList.size() == 2) {
                        spinner_state.setSelection(1);
                        spinner_vehicle_state.setSelection(1);
                    } else {
                        spinner_state.setVisibility(View.VISIBLE);
                        spinner_city.setVisibility(View.VISIBLE);
                    }

                }
                // Both city lists are reset to just their placeholder. They are filled by
                // fetchCity once a state is chosen.
                citiesList = new ArrayList<>();
                citiesList.clear();
                GeneralPojo pojocity = new GeneralPojo();
                pojocity.setName(getString(R.string.screen1_select_city));
                citiesList.add(pojocity);
                adapter_cities.notifyDataSetChanged();

                vehiclecitiesList = new ArrayList<>();
                vehiclecitiesList.clear();
                GeneralPojo vehiclepojocity = new GeneralPojo();
                vehiclepojocity.setName(getString(R.string.screen1_select_vehicle_city));
                vehiclecitiesList.add(vehiclepojocity);
                adapter_vehicle_cities.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("data not available").append(e.getMessage());
            }
        });
    }

    /**
     * A cameFrom of 0 fills the customer city spinner. Any other value fills the vehicle city
     * spinner. An empty data list leaves only the placeholder in the list.
     */
    void fetchCity(String stateCode, final int cameFrom) {
        LocalDB.getInstance(this).getCities(stateCode, new GetCities() {
            @Override
            public void onSuccess(List<Cities> data) {
                if (cameFrom == 0) {
                    spinner_city.setError("");
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_city));
                    citiesList.add(pojo);
                    int oldCity = -1;
                    if (data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            GeneralPojo pojoo = new GeneralPojo();
                            pojoo.setId(data.get(i).getCity_id());
                            pojoo.setName(data.get(i).getCity_name());
                            citiesList.add(pojoo);
                            if (data.get(i).getCity_id().equalsIgnoreCase(Pref.getIn().getCity())) {
                                oldCity = i;
                            }
                        }
                    }
                    spinner_city.setEmpty("");
                    adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_city.setAdapter(adapter_cities);

                    // A stored city found in the list is selected, and both state and city
                    // spinners are hidden because the location is already known. Otherwise the
                    // city spinner is shown. A single real city is auto-selected. If there are
                    // several, or none, the picker is opened so the user is prompted right away.
                    if (!Pref.getIn().getCity().equalsIgnoreCase("")) {
                        if (oldCity != -1) {
                            str_city_id = Pref.getIn().getCity();
                            spinner_city.setSelection(oldCity + 1); // +1 skips the placeholder entry
                            spinner_state.setVisibility(View.GONE);
                            spinner_city.setVisibility(View.GONE);
                        } else {
                            spinner_city.setVisibility(View.VISIBLE);
                            if (citiesList.size() == 2) {
                                spinner_city.setSelection(1);
                            } else {
                                spinner_city.setVisibility(View.VISIBLE);
                                spinner_city.requestFocus();
                                spinner_city.performClick();
                            }
                        }
                    } else {
                        if (citiesList.size() == 2) {
                            spinner_city.setSelection(1);
                        } else {
                            spinner_city.setVisibility(View.VISIBLE);
                            spinner_city.requestFocus();
                            spinner_city.performClick();
                        }
                    }
                } else {
                    spinner_vehicle_city.setError("");
                    vehiclecitiesList = new ArrayList<>();
                    vehiclecitiesList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_vehicle_city));
                    vehiclecitiesList.add(pojo);
                    if (data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            GeneralPojo pojoo = new GeneralPojo();
                            pojoo.setId(data.get(i).getCity_id());
                            pojoo.setName(data.get(i).getCity_name());
                            vehiclecitiesList.add(pojoo);
                        }
                    }
                    spinner_vehicle_city.setEmpty("");
                    adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclecitiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_vehicle_city.setAdapter(adapter_vehicle_cities);
                    if (vehiclecitiesList.size() == 2) {
                        spinner_vehicle_city.setSelection(1);
                    }
                }
            }

            @Override
            public void onFailure(String data) {
            }
        });
    }

    void fetchAggreatorClient(final String cid_role, String catId) {
        LocalDB.getInstance(this).getAggregateClientByCatid(catId, new GetAggrateClients() {
            @Override
            public void onSuccess(List<AggregateClients> data) {
                // Index 0 is the placeholder entry. Real clients start at index 1, and a size of 2
                // means one client, which is selected automatically.
                aggregatorList = new ArrayList<>();
                aggregatorList.clear();
                GeneralPojo pojo = new GeneralPojo();
                pojo.setName(getString(R.string.screen1_actual_client));
                aggregatorList.add(pojo);
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        GeneralPojo pojoo = new GeneralPojo();
                        pojoo.setId(data.get(i).getId());
                        pojoo.setName(data.get(i).getName());
                        aggregatorList.add(pojoo);
                    }
                }
                aggregator_client_spinner.setEmpty("");
                adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
                aggregator_client_spinner.setAdapter(adapter_aggregator_client);
                if (aggregatorList.size() == 2) {
                    aggregator_client_spinner.setSelection(1);
                }

                // Only role type values "4" and "5" load payment modes here, after the client list
                // is in place. The call passes the current selectedCompId, selectedCompRoId and
                // selectedBranchId, which stay "0" until something assigns them.
                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                    fetchPaymentModes(3, selectedCompId, selectedCompRoId, selectedBranchId, "");
                }
            }

            @Override
            public void onFailure(String data) {
            }
        });
    }


    /**
     * Shows the available payment modes. With a single mode it is shown as plain text and no
     * choice is needed. Otherwise one radio button is created per mode. An empty list takes the
     * radio branch and produces a visible group with no buttons.
     */
    public void addRadioButtons(ArrayList<Payment_modes> listData) {
        val_payment_mode_error.setVisibility(View.INVISIBLE);
        if (listData.size() == 1) {
            // With one mode nothing is picked by the user. payment_mode_str stays empty, and the
            // mode id is kept in the text view's tag instead.
            payment_mode_str = "";
            mRgAllButtons.setVisibility(View.GONE);
            txt_payment_mode.setVisibility(View.VISIBLE);
            txt_payment_mode.setText(listData.get(0).getName());
            txt_payment_mode.setTag(listData.get(0).getId());

            // Mode id 2 is the only mode that shows a fee. The "<amount>" token in the stored
            // message is replaced with the sub type's customer case fee. With no sub type or an
            // empty fee, the text is hidden and caseFee is cleared.
            if (listData.size() == 1 && listData.get(0).getId() == 2) {
                if (productSubTypes != null && !productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                    payment_mode_text.setVisibility(View.VISIBLE);
                    val_payment_mode_error.setVisibility(View.INVISIBLE);
                    payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                    caseFee = productSubTypes.getCustomer_case_fee().trim();
                } else {
                    payment_mode_text.setVisibility(View.GONE);
                    caseFee = "";
                }
            }

        } else {
            mRgAllButtons.setVisibility(View.VISIBLE);
            txt_payment_mode.setVisibility(View.GONE);
            // Removing old buttons and clearing the check lets this run again when modes reload,
            // without stacking duplicates or keeping a stale selection.
            mRgAllButtons.removeAllViews();
            mRgAllButtons.setOrientation(LinearLayout.HORIZONTAL);
            rdbtn = new RadioButton[listData.size()];
            mRgAllButtons.clearCheck();
            for (int i = 0; i < listData.size(); i++) {
                rdbtn[i] = new RadioButton(this);
                // The button id is the payment mode id, so v.getId() in the click handler is the
                // mode id. The SuppressLint is needed because these are not resource ids.
                rdbtn[i].setId(listData.get(i).getId());
                rdbtn[i].setText(listData.get(i).getName());
                rdbtn[i].setTextSize(11f);
                rdbtn[i].setOnClickListener(new OnSingleClickListener() {
                    @Override
                    @SuppressLint("ResourceType")
                    public void onSingleClick(final View v) {
                        // Stores the chosen mode id as a string. For example, clicking the button
                        // for mode 2 sets payment_mode_str to "2".
                        payment_mode_str = v.getId() + "";
                        val_payment_mode_error.setVisibility(View.INVISIBLE);
                        if (v.getId() == 2) {
                            if (productSubTypes != null && !productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                                payment_mode_text.setVisibility(View.VISIBLE);
                                val_payment_mode_error.setVisibility(View.INVISIBLE);
                                payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                                caseFee = productSubTypes.getCustomer_case_fee().trim();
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
                mRgAllButtons.addView(rdbtn[i]);
            }

        }
    }
}
