package com.meltevel.adroitauto.activities;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetAggrateClients;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.model.GeneralPojo;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

// Fills the state, city, vehicle city and aggregator client spinners from local data and
// applies any saved or pending case selections.
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    List<Cities> states;
    MaterialSpinnerCustomAdapter adapter_state, adapter_cities, adapter_vehicle_state, adapter_vehicle_cities, adapter_aggregator_client;
    MaterialSpinner spinner_state, spinner_city, spinner_vehicle_state, spinner_vehicle_city;
    MaterialSpinner aggregator_client_spinner;
    String selectedAggregatorID = "";
    CreateCase createCaseFrom;


    String str_state_id = "", str_city_id = "", str_vehicle_city = "", str_vehicle_state_id = "", str_vehicle_city_id = "";

    ArrayList<GeneralPojo> statesList = new ArrayList<>();
    ArrayList<GeneralPojo> vehiclestatesList = new ArrayList<>();
    ArrayList<GeneralPojo> citiesList = new ArrayList<>();
    ArrayList<GeneralPojo> vehiclecitiesList = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    SwitchCompat show_hide_switch;



    /**
     * Loads all states, rebuilds the state and vehicle state spinners, and applies the preferred
     * or case-saved selection. It also resets both city spinners to empty.
     */
    void fetchState() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                states = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getStates();

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                statesList = new ArrayList<>();
                statesList.clear();
                vehiclestatesList = new ArrayList<>();
                vehiclestatesList.clear();
                GeneralPojo obj = new GeneralPojo();
                obj.setName(getString(R.string.screen1_select_state));
                statesList.add(obj);
                GeneralPojo obj1 = new GeneralPojo();
                obj1.setName(getString(R.string.screen1_select_vehicle_state));
                vehiclestatesList.add(obj1);
                // Both stay -1 when nothing matches. Vehicle state is matched only from
                // createCaseFrom, never from Pref.
                int selectedPos = -1, selectedPosVh = -1;
                if (states.size() > 0) {

                    for (int i = 0; i < states.size(); i++) {
                        GeneralPojo obj2 = new GeneralPojo();
                        obj2.setId(states.get(i).getState_id());
                        obj2.setName(states.get(i).getState_name());

                        statesList.add(obj2);
                        // The same GeneralPojo is added to both lists, so a change to one entry
                        // also shows in the other list.
                        vehiclestatesList.add(obj2);
                        if (createCaseFrom == null) {
                            // The loop does not break, so if several ids match, the last one wins.
                            // The comparison ignores case.
                            if (states.get(i).getState_id().equalsIgnoreCase(Pref.getIn().getState())) {
                                selectedPos = i;
                            }
                        } else {
                            if (states.get(i).getState_id().equalsIgnoreCase(createCaseFrom.getState())) {
                                selectedPos = i;
                            }
                            if (states.get(i).getState_id().equalsIgnoreCase(createCaseFrom.getVehicle_state())) {
                                selectedPosVh = i;
                            }
                        }

                    }
                }

                adapter_state = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, statesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_state.setAdapter(adapter_state);

                adapter_vehicle_state = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclestatesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_vehicle_state.setAdapter(adapter_vehicle_state);

                if (createCaseFrom == null) {
                    spinner_state.setEnabled(true);
                    if (!Pref.getIn().getState().equalsIgnoreCase("")) {
                        if (selectedPos != -1) {
                            str_state_id = Pref.getIn().getState();
                            // The spinner lists start with a placeholder at index 0, so a match at
                            // data index i sits at spinner position i + 1. For example, a saved
                            // state found at i = 2 is selected at position 3.
                            spinner_state.setSelection(selectedPos + 1);

                        }else{
                            // A saved state that is missing from the list hides the state and city
                            // spinners only when isIsMnova is set and the switch is off. Otherwise
                            // both stay visible.
                            if(Pref.getIn().isIsMnova() && !show_hide_switch.isChecked() ){
                                spinner_state.setVisibility(View.GONE);
                                spinner_city.setVisibility(View.GONE);}else {

                                spinner_state.setVisibility(View.VISIBLE);
                                spinner_city.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A size of 2 means the placeholder plus exactly one state, so that state
                        // is selected for both the residence and vehicle spinners.
                        if (statesList.size() == 2) {

                            spinner_state.setSelection(1);
                            spinner_vehicle_state.setSelection(1);
                        }else {
                            if(Pref.getIn().isIsMnova() && !show_hide_switch.isChecked() ){
                                spinner_state.setVisibility(View.GONE);
                                spinner_city.setVisibility(View.GONE);}else {
                                spinner_state.setVisibility(View.VISIBLE);
                                spinner_city.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                } else {
                    if (selectedPos != -1) {
                        // Reads the id at selectedPos + 1 from statesList, which is the same entry
                        // as states.get(selectedPos) because of the leading placeholder.
                        str_state_id = statesList.get(selectedPos + 1).getId();
                        spinner_state.setSelection(selectedPos + 1);

                        // When editing from an existing case, a matched state is selected and
                        // locked so the saved location cannot be changed here.
                        spinner_state.setEnabled(false);
                    }

                    if (selectedPosVh != -1) {
                        str_vehicle_state_id = vehiclestatesList.get(selectedPosVh + 1).getId();
                        spinner_vehicle_state.setSelection(selectedPosVh + 1);
                        spinner_vehicle_state.setEnabled(false);
                    }


                }

                // Both city lists are reset to just their placeholder after the states reload.
                // Real cities are filled in per state by fetchCity.
                citiesList = new ArrayList<>();
                citiesList.clear();
                GeneralPojo obj2 = new GeneralPojo();
                obj2.setName(getString(R.string.screen1_select_city));
                citiesList.add(obj2);
                adapter_cities.notifyDataSetChanged();


                spinner_city.setSelection(0);
                spinner_city.setEmpty("");
                adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_city.setAdapter(adapter_cities);


                vehiclecitiesList = new ArrayList<>();
                vehiclecitiesList.clear();
                GeneralPojo obj3 = new GeneralPojo();
                obj3.setName(getString(R.string.screen1_select_vehicle_city));
                vehiclecitiesList.add(obj3);
                adapter_vehicle_cities.notifyDataSetChanged();

                spinner_vehicle_city.setSelection(0);
                spinner_vehicle_city.setEmpty("");
                adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclecitiesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_vehicle_city.setAdapter(adapter_vehicle_cities);


            }

            @Override
            public void onError(Throwable e) {
                String st = "data not available" + e.getMessage();
            }
        });


    }


    /**
     * Fills the residence city spinner when from is 0, and the vehicle city spinner for any other
     * value. Cities come from state_id.
     */
    void fetchCity(String state_id, final int from) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getCities(state_id, new GetCities() {
            @Override
            public void onSuccess(List<Cities> cities) {
                if (from == 0) {
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo obj = new GeneralPojo();
                    obj.setName(getString(R.string.screen1_select_city));
                    citiesList.add(obj);

                    int selectedPos = -1;

                    if (cities.size() > 0) {
                        for (int i = 0; i < cities.size(); i++) {
                            GeneralPojo obj1 = new GeneralPojo();
                            obj1.setId(cities.get(i).getCity_id());
                            obj1.setName(cities.get(i).getCity_name());
                            citiesList.add(obj1);

                            if (createCaseFrom == null) {
                                if (cities.get(i).getCity_id().equalsIgnoreCase(Pref.getIn().getCity())) {
                                    selectedPos = i;
                                }
                            } else {
                                if (cities.get(i).getCity_id().equalsIgnoreCase(createCaseFrom.getCity())) {
                                    selectedPos = i;
                                }
                            }

                        }
                    }

                    spinner_city.setEmpty("");
                    adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_city.setAdapter(adapter_cities);
                    if (createCaseFrom == null) {
                        spinner_city.setEnabled(true);
                        if (!Pref.getIn().getCity().equalsIgnoreCase("")) {
                            if (selectedPos != -1) {
                                // Here selectedPos indexes cities directly, with no placeholder
                                // offset, so it has no + 1.
                                str_city_id = cities.get(selectedPos).getCity_id();
                                spinner_city.setSelection(selectedPos + 1);

                                // The inner isChecked test repeats the outer one, so inside it
                                // only isIsMnova decides between hiding and showing. Visibility is
                                // touched only while the state spinner is visible.
                                if(!show_hide_switch.isChecked()) {
                                    if(spinner_state.getVisibility()==View.VISIBLE) {
                                        if (Pref.getIn().isIsMnova() && !show_hide_switch.isChecked()) {
                                            spinner_state.setVisibility(View.GONE);
                                            spinner_city.setVisibility(View.GONE);
                                        } else {
                                            spinner_state.setVisibility(View.VISIBLE);
                                            spinner_city.setVisibility(View.VISIBLE);
                                        }
                                    }}

                            }else{
                                if(Pref.getIn().isIsMnova() && !show_hide_switch.isChecked() ){
                                    // A saved city that is not found hides only the city spinner,
                                    // and only under isIsMnova with the switch off.
                                    spinner_city.setVisibility(View.GONE);}else {

                                    spinner_city.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // With no preferred city, a single city is selected automatically.
                            // Otherwise the city picker is shown and opened so the user must
                            // choose.
                            if (citiesList.size() == 2) {
                                spinner_city.setSelection(1);

                            }else {
                                spinner_city.setVisibility(View.VISIBLE);
                                spinner_city.requestFocus();
                                spinner_city.performClick();
                            }

                        }
                    } else {
                        if (selectedPos != -1) {
                            str_city_id = citiesList.get(selectedPos + 1).getId();
                            spinner_city.setEnabled(false);
                            spinner_city.setSelection(selectedPos + 1);
                            if(!show_hide_switch.isChecked()) {
                                if(spinner_state.getVisibility()==View.VISIBLE) {
                                    if (Pref.getIn().isIsMnova() && !show_hide_switch.isChecked()) {
                                        spinner_state.setVisibility(View.GONE);
                                        spinner_city.setVisibility(View.GONE);
                                    } else {
                                        spinner_state.setVisibility(View.VISIBLE);
                                        spinner_city.setVisibility(View.VISIBLE);
                                    }
                                }}
                        }

                    }

                } else {
                    vehiclecitiesList = new ArrayList<>();
                    vehiclecitiesList.clear();
                    GeneralPojo obj = new GeneralPojo();
                    obj.setName(getString(R.string.screen1_select_vehicle_city));
                    vehiclecitiesList.add(obj);
                    int selectedPos = -1;

                    if (cities.size() > 0) {
                        for (int i = 0; i < cities.size(); i++) {
                            GeneralPojo obj1 = new GeneralPojo();
                            obj1.setId(cities.get(i).getCity_id());
                            obj1.setName(cities.get(i).getCity_name());
                            vehiclecitiesList.add(obj1);
                            // Vehicle city is matched only against createCaseFrom, so in the
                            // branch without a case selectedPos stays -1 and only the single-city
                            // auto-select can apply.
                            if (createCaseFrom != null) {
                                if (cities.get(i).getCity_id().equalsIgnoreCase(createCaseFrom.getVehicle_city())) {
                                    selectedPos = i;
                                }
                            }


                        }
                    }

                    spinner_vehicle_city.setEmpty("");
                    adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclecitiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_vehicle_city.setAdapter(adapter_vehicle_cities);
                    if (createCaseFrom != null) {
                        // The spinner is enabled first, then locked again only when the case's
                        // vehicle city is found. An unmatched case city leaves it editable.
                        spinner_vehicle_city.setEnabled(true);
                        if (selectedPos != -1) {
                            str_vehicle_city_id = vehiclecitiesList.get(selectedPos + 1).getId();
                            spinner_vehicle_city.setSelection(selectedPos + 1);
                            spinner_vehicle_city.setEnabled(false);
                        } else {
                            if (vehiclecitiesList.size() == 2) {
                                spinner_vehicle_city.setSelection(1);
                            }
                        }

                    } else {
                        if (selectedPos != -1) {
                            str_vehicle_city_id = vehiclecitiesList.get(selectedPos + 1).getId();
                            // Only this branch records str_vehicle_city, the display name,
                            // alongside the id.
                            str_vehicle_city = vehiclecitiesList.get(selectedPos + 1).getName();
                            spinner_vehicle_city.setEnabled(false);
                            spinner_vehicle_city.setSelection(selectedPos + 1);
                        } else {
                            if (vehiclecitiesList.size() == 2) {
                                spinner_vehicle_city.setSelection(1);
                            }
                        }

                    }


                }
            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    int ac_pos = -1;

    /**
     * Lists aggregator clients for cat_id and preselects selectedAggregatorID. The role parameter
     * is not read here.
     */
    void fetchAggreatorClient(final String role, String cat_id) {

            LocalDB.getInstance(NewCaseStep1Activity.this).getAggregateClientByCatid(cat_id, new GetAggrateClients() {
                @Override
                public void onSuccess(List<AggregateClients> aggregateClients) {
                    aggregatorList = new ArrayList<>();
                    aggregatorList.clear();
                    GeneralPojo obj1 = new GeneralPojo();
                    obj1.setName(getString(R.string.screen1_select_client));
                    aggregatorList.add(obj1);
                    if (aggregateClients.size() > 0) {
                        for (int i = 0; i < aggregateClients.size(); i++) {
                            GeneralPojo obj2 = new GeneralPojo();
                            obj2.setId(aggregateClients.get(i).getId());
                            obj2.setName(aggregateClients.get(i).getName());
                            aggregatorList.add(obj2);


                            // ac_pos is a field, so it is not reset by this callback. It holds the
                            // last matching data index, and the spinner position is ac_pos + 1.
                            if (selectedAggregatorID.equalsIgnoreCase(aggregateClients.get(i).getId())) {
                                ac_pos = i;
                            }
                        }
                    }

                    aggregator_client_spinner.setEmpty("");
                    adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
                    aggregator_client_spinner.setAdapter(adapter_aggregator_client);


                    // A match is selected and locked only when editing an existing case. Otherwise
                    // a lone client is selected automatically.
                    if (createCaseFrom != null && ac_pos != -1) {

                        aggregator_client_spinner.setSelection(ac_pos + 1);

                        aggregator_client_spinner.setEnabled(false);
                    } else {
                        if (aggregatorList.size() == 2) {
                            aggregator_client_spinner.setSelection(1);
                        } else if (
                                Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") ||
                                        Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")
                        ) {
                            if (aggregator_client_spinner.getSelection() <= 0) {
                                aggregator_client_spinner.performClick();
                            }

                        }

                    }

                    // Company details are loaded only for user type "1" with a non-empty role type
                    // value, after the client list is built.
                    if (Pref.getIn().getUserType().equalsIgnoreCase("1")) {
                        if (!Pref.getIn().getRoleTypeValue().equalsIgnoreCase("")) {
                            fetchCompanyDetails(Pref.getIn().getComp_id());
                        }
                    }
                }

                @Override
                public void onFailure(String res) {

                }
            });




    }



}
