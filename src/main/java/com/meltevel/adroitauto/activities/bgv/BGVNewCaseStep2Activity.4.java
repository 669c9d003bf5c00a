package com.meltevel.adroitauto.activities.bgv;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import java.util.ArrayList;
import java.util.List;

public class BGVNewCaseStep2Activity extends BaseActivity {
    MaterialSpinner spinner_state, spinner_city, spinner_pincode, spinner_state1, spinner_city1, spinner_pincode1;
    MaterialSpinnerCustomAdapter adapter_cities, adapter_pincode, adapter_cities1, adapter_pincode1;
    List<Object> allTxts = new ArrayList<>();
    ArrayList<GeneralPojo> statesList, citiesList, pincodeList, statesList1, citiesList1, pincodeList1;
    String str_state, str_city, str_state1, str_city1, str_state_id, str_city_id,
            str_state_id1, str_city_id1, str_pincode, str_pincode_id, str_pincode1, str_pincode_id1;
    int city_pos, pincode_pos, city_pos1;
    String state_txt, city_txt, pincode_txt, state_txt1, city_txt1, pincode_txt1;

    @SuppressLint("ResourceType")
    void setAdressLayout(LinearLayout mainLayout, Features features) {
        allTxts.add(mainLayout);
        // The match is case-insensitive. Every other alias, including an unexpected one, goes to
        // the second picker.
        if (features.getAlias_name().equalsIgnoreCase("Address Line 1")) {
            View view = getLayoutInflater().inflate(R.layout.address_layout, null);
            spinner_city = (MaterialSpinner) view.findViewById(R.id.spinner_city);
            spinner_state = (MaterialSpinner) view.findViewById(R.id.spinner_state);
            spinner_pincode = (MaterialSpinner) view.findViewById(R.id.spinner_pincode);
            mainLayout.addView(view);
            // Only top-level features (parent_id 0) start visible. Child features start hidden.
            if (!(features.getParent_id() == 0)) {
                mainLayout.setVisibility(View.GONE);
            }
            // The first argument picks the target picker: 1 for these spinners, 2 for the suffixed
            // ones. This is the same code fetchCity uses.
            getStatesData(1, state_txt);
            spinner_state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    // Index 0 of every list here is a "select ..." placeholder with no id. Only a
                    // position above 0 is a real choice, so that position indexes statesList
                    // directly.
                    if (position > 0) {
                        spinner_state.setError("");
                        str_state_id = statesList.get(position).getId();
                        str_state = statesList.get(position).getName();
                        fetchCity(str_state_id, 1, city_txt);
                    } else {
                        str_state_id = "";
                        str_state = "";
                        citiesList = new ArrayList<>();
                        citiesList.clear();
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_select_city));
                        citiesList.add(generalPojo);
                        adapter_cities = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view_bgv);
                        spinner_city.setAdapter(adapter_cities);

                        pincodeList = new ArrayList<>();
                        pincodeList.clear();
                        GeneralPojo pincode = new GeneralPojo();
                        pincode.setName(getString(R.string.bgv_select_pincode));
                        pincodeList.add(pincode);
                        adapter_pincode = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList, R.layout.text_spiner, R.layout.spiner_view_bgv);
                        spinner_pincode.setAdapter(adapter_pincode);
                        spinner_city.setSelection(0);
                        spinner_pincode.setSelection(0);
                        spinner_city.setEmpty("");
                        spinner_pincode.setEmpty("");
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
            spinner_city.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    // The selected city's id is looked up in citiesList, which fetchCity rebuilds
                    // for the current state. Both must be rebuilt together.
                    if (position > 0) {
                        spinner_city.setError("");
                        str_city_id = citiesList.get(position).getId();
                        str_city = citiesList.get(position).getName();
                        // The pincode lookup needs the state id as well as the city id, so
                        // str_state_id must already be set.
                        fetchPincode(str_state_id, str_city_id, 1, pincode_txt);
                    } else {
                        str_city_id = "";
                        str_city = "";
                        pincodeList = new ArrayList<>();
                        pincodeList.clear();
                        GeneralPojo pincode = new GeneralPojo();
                        pincode.setName(getString(R.string.bgv_select_pincode));
                        pincodeList.add(pincode);
                        adapter_pincode = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList, R.layout.text_spiner, R.layout.spiner_view_bgv);
                        spinner_pincode.setAdapter(adapter_pincode);
                        spinner_pincode.setSelection(0);
                        spinner_pincode.setEmpty("");
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
            spinner_pincode.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    // Position 0 is the placeholder, so it stores empty strings rather than an id.
                    if (position > 0) {
                        spinner_pincode.setError("");
                        str_pincode_id = pincodeList.get(position).getId();
                        str_pincode = pincodeList.get(position).getName();
                    } else {
                        str_pincode_id = "";
                        str_pincode = "";
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
        } else {
            // This is the same cascade as above, but every field and adapter ends in 1, and
            // lookups pass 2 as the target.
            View view = getLayoutInflater().inflate(R.layout.address_layout1, null);
            spinner_city1 = (MaterialSpinner) view.findViewById(R.id.spinner_city1);
            spinner_state1 = (MaterialSpinner) view.findViewById(R.id.spinner_state1);
            spinner_pincode1 = (MaterialSpinner) view.findViewById(R.id.spinner_pincode1);
            mainLayout.addView(view);
            if (!(features.getParent_id() == 0)) {
                mainLayout.setVisibility(View.GONE);
            }
            getStatesData(2, state_txt1);
            spinner_state1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    if (position > 0) {
                        spinner_state1.setError("");
                        str_state_id1 = statesList1.get(position).getId();
                        str_state1 = statesList1.get(position).getName();
                        fetchCity(str_state_id1, 2, city_txt1);
                    } else {
                        str_state_id1 = "";
                        str_state1 = "";
                        citiesList1 = new ArrayList<>();
                        citiesList1.clear();
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_select_city));
                        citiesList1.add(generalPojo);
                        adapter_cities1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, citiesList1,R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                        spinner_city1.setAdapter(adapter_cities1);

                        pincodeList1 = new ArrayList<>();
                        pincodeList1.clear();
                        GeneralPojo pincodeList1_ = new GeneralPojo();
                        pincodeList1_.setName(getString(R.string.bgv_select_pincode));
                        pincodeList1.add(pincodeList1_);
                        adapter_pincode1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList1, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                        spinner_pincode1.setAdapter(adapter_pincode1);
                        spinner_city1.setSelection(0);
                        spinner_pincode1.setSelection(0);
                        spinner_city1.setEmpty("");
                        spinner_pincode1.setEmpty("");
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
            spinner_city1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    if (position > 0) {
                        spinner_city1.setError("");
                        str_city_id1 = citiesList1.get(position).getId();
                        str_city1 = citiesList1.get(position).getName();
                        fetchPincode(str_state_id1, str_city_id1, 2, pincode_txt1);
                    } else {
                        str_city_id1 = "";
                        str_city1 = "";
                        pincodeList1 = new ArrayList<>();
                        pincodeList1.clear();
                        GeneralPojo pincodeList1_ = new GeneralPojo();
                        pincodeList1_.setName(getString(R.string.bgv_select_pincode));
                        pincodeList1.add(pincodeList1_);
                        adapter_pincode1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList1, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                        spinner_pincode1.setAdapter(adapter_pincode1);
                        spinner_pincode1.setSelection(0);
                        spinner_pincode1.setEmpty("");
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
            spinner_pincode1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    if (position > 0) {
                        spinner_pincode1.setError("");
                        str_pincode_id1 = pincodeList1.get(position).getId();
                        str_pincode1 = pincodeList1.get(position).getName();
                    } else {
                        str_pincode_id1 = "";
                        str_pincode1 = "";
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
        }
    }

    /**
     * Loads the cities for state_id into the picker chosen by from. Pass 1 for the unsuffixed
     * spinners; any other value fills the suffixed ones. city is compared against city ids, not
     * names, so a matching id is preselected.
     */
    void fetchCity(String state_id, int from, String city) {
        // All three remembered positions are reset, whichever picker is being filled. This means a
        // stale match from an earlier lookup is never reused.
        city_pos = -1;
        pincode_pos = -1;
        city_pos1 = -1;
        LocalDB.getInstance(BGVNewCaseStep2Activity.this).getCities(state_id, new GetCities() {
            @Override
            public void onSuccess(List<Cities> cities) {
                // The list is rebuilt from scratch, with the placeholder first. For example, three
                // cities give four entries, and the city at index 2 appears at spinner position 3.
                if (from == 1) {
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_city));
                    citiesList.add(generalPojo);
                    // An empty result leaves only the placeholder, so nothing can be selected.
                    if (cities.size() > 0) {
                        for (int i = 0; i < cities.size(); i++) {
                            GeneralPojo generalPojo1 = new GeneralPojo();
                            generalPojo1.setId(cities.get(i).getCity_id());
                            generalPojo1.setName(cities.get(i).getCity_name());
                            // The match is case-insensitive and the loop does not stop early. If
                            // ids repeat, the last match wins.
                            if (city.equalsIgnoreCase(cities.get(i).getCity_id())) {
                                city_pos = i;
                            }
                            citiesList.add(generalPojo1);
                        }
                    }
                    adapter_cities = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, citiesList, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                    // The adapter is replaced before any selection is made, so the position refers
                    // to the new list.
                    spinner_city.setAdapter(adapter_cities);
                    // list index is offset by the leading "select city" entry
                    if (city_pos != -1)
                        spinner_city.setSelection(city_pos + 1);
                } else {
                    citiesList1 = new ArrayList<>();
                    citiesList1.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_city));
                    citiesList1.add(generalPojo);

                    if (cities.size() > 0) {
                        for (int i = 0; i < cities.size(); i++) {
                            GeneralPojo generalPojo1 = new GeneralPojo();
                            generalPojo1.setId(cities.get(i).getCity_id());
                            generalPojo1.setName(cities.get(i).getCity_name());
                            if (city.equalsIgnoreCase(cities.get(i).getCity_id())) {
                                city_pos1 = i;
                            }
                            citiesList1.add(generalPojo1);
                        }
                    }
                    adapter_cities1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, citiesList1, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                    spinner_city1.setAdapter(adapter_cities1);
                    // When no id matched, city_pos1 stays -1 and the spinner keeps the
                    // placeholder.
                    if (city_pos1 != -1)
                        spinner_city1.setSelection(city_pos1 + 1);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

}
