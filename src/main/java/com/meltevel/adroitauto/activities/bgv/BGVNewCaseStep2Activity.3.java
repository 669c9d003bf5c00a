package com.meltevel.adroitauto.activities.bgv;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Second step of a new BGV case. It validates the dynamic form fields and fills two state, city
 * and pincode address blocks.
 */
public class BGVNewCaseStep2Activity extends BaseActivity {

    Boolean validate_check;

    MaterialSpinner spinner_state, spinner_city, spinner_pincode;
    MaterialSpinner spinner_state1, spinner_city1, spinner_pincode1;

    boolean check = false;
    boolean validation = false;

    /**
     * Holds MaterialSpinner, TextInputLayout and LinearLayout entries. callTextView checks them in
     * list order, so the first invalid entry in this order is the one scrolled to.
     */
    List<Object> allTxts = new ArrayList<Object>();

    ArrayList<GeneralPojo> statesList, statesList1;
    MaterialSpinnerCustomAdapter adapter_state, adapter_state1;
    ArrayList<GeneralPojo> citiesList, citiesList1;
    MaterialSpinnerCustomAdapter adapter_cities, adapter_cities1;
    ArrayList<GeneralPojo> pincodeList, pincodeList1;
    MaterialSpinnerCustomAdapter adapter_pincode, adapter_pincode1;

    /**
     * Id of the LinearLayout for each address block. 0 means no block, and callTextView never
     * matches it.
     */
    int staticFormid1 = 0, staticFormid2 = 0;
    boolean staticFormFlag1Mand = false, staticFormFlag2Mand = false;

    LinearLayout staticLL;
    int state_pos, state_pos1;



    /**
     * Opens a date range picker and writes the chosen range into editText as "dd/MM/yyyy -
     * dd/MM/yyyy". The tag of editText must be non-null and hold "min,max", where each part is
     * year/month/day or empty.
     */
    public void openCalendar(final EditText editText) {
        SmoothDateRangePickerFragment smoothDateRangePickerFragment = SmoothDateRangePickerFragment.newInstance(
                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                               int yearStart, int monthStart,
                                               int dayStart, int yearEnd,
                                               int monthEnd, int dayEnd) {
                        // The picker's months are zero-based, so 1 is added. Day and month are
                        // padded to two digits: day 5 with month index 8 becomes "05/09".
                        String date = "" + (dayStart < 10 ? "0" + dayStart : dayStart) + "/" + (monthStart + 1 < 10 ? "0" + (monthStart + 1) : monthStart + 1) + "/" + yearStart + " - " + (dayEnd < 10 ? "0" + dayEnd : dayEnd) + "/" + (monthEnd + 1 < 10 ? "0" + (monthEnd + 1) : monthEnd + 1) + "/" + yearEnd;
                        editText.setText(date);

                    }
                });
        // Index 0 is the minimum date and index 1 the maximum. An empty part leaves that bound
        // unset.
        String[] maxmindata = editText.getTag().toString().split(",");

        if (!maxmindata[0].equalsIgnoreCase("")) {
            String[] mindate = maxmindata[0].split("/");
            // Only year, month and day are set, so the current time of day stays on the bound.
            Calendar minCal = Calendar.getInstance();
            // The tag is in year/month/day order, unlike the day-first text written into the
            // field. Its month is 1-based, so 1 is subtracted for Calendar.
            minCal.set(Integer.parseInt(mindate[0]), Integer.parseInt(mindate[1]) - 1, Integer.parseInt(mindate[2]));
            smoothDateRangePickerFragment.setMinDate(minCal);
        }
        if (!maxmindata[1].equalsIgnoreCase("")) {
            String[] maxdate = maxmindata[1].split("/");
            Calendar maxCal = Calendar.getInstance();
            maxCal.set(Integer.parseInt(maxdate[0]), Integer.parseInt(maxdate[1]) - 1, Integer.parseInt(maxdate[2]));
            smoothDateRangePickerFragment.setMaxDate(maxCal);
        }
        smoothDateRangePickerFragment.show(getFragmentManager(), "Date Range");
    }




    /**
     * checks all required fields whether they are valid or not
     */
    public void callTextView() {

        validate_check = true;
        validation = false;

        check = false;

        for (int i = 0; i < allTxts.size(); i++) {

            View t1 = null;
            if (allTxts.get(i) instanceof MaterialSpinner) {
                MaterialSpinner theView = (MaterialSpinner) allTxts
                        .get(i);
                if (theView != null) {
                    if (theView.getVisibility() == View.VISIBLE) {

                        // An error of null or "" counts as valid. An error only counts if its
                        // label view also exists and is visible.
                        if (!(theView.getError() == null) && !theView.getError().equals("")) {

                            // error label view id is the spinner id offset by 600000
                            t1 = findViewById(theView.getId() + 600000);

                            if (t1 != null && t1.getVisibility() == View.VISIBLE) {

                                check = true;
                                validate_check = false;
                                validation = true;
                                shiftscreen(t1);
                                break;
                            }
                        }
                    }
                }
            } else if (allTxts.get(i) instanceof TextInputLayout) {
                TextInputLayout theView = (TextInputLayout) allTxts
                        .get(i);
                if (theView != null) {
                    if (theView.getVisibility() == View.VISIBLE) {

                        if (!(theView.getError() == null) && !theView.getError().equals("")) {

                            // error label view id is the layout id offset by 400000
                            t1 = findViewById(theView.getId() + 400000);

                            if (t1 != null && t1.getVisibility() == View.VISIBLE) {

                                check = true;
                                validate_check = true;
                                validation = true;
                                shiftscreen(t1);
                                break;
                            }
                        }
                    }
                }
            } else if (allTxts.get(i) instanceof LinearLayout) {
                LinearLayout theView = (LinearLayout) allTxts
                        .get(i);
                if (theView != null) {
                    if (theView.getVisibility() == View.VISIBLE) {

                        // Address block 1 is checked in state, city, pincode order. A selection of
                        // 0 is the placeholder, so "<= 0" means nothing was chosen.
                        if (staticFormFlag1Mand && staticFormid1 != 0 && staticFormid1 == ((LinearLayout) allTxts
                                .get(i)).getId()) {
                            LinearLayout tempLL = staticLL;
                            if (spinner_state != null && spinner_state.getSelection() <= 0) {
                                check = true;
                                validate_check = true;
                                validation = true;

                                // With no state chosen, city and pincode cannot be valid either,
                                // so all three get an error.
                                spinner_state.setError(getString(R.string.screen1_pls_select_state));
                                spinner_city.setError(getString(R.string.screen1_pls_select_city));
                                spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;
                            } else if (spinner_city != null && spinner_city.getSelection() <= 0) {
                                // Clearing the earlier error with "" makes it count as valid on
                                // the next pass.
                                spinner_state.setError("");
                                check = true;
                                validate_check = true;
                                validation = true;


                                spinner_city.setError(getString(R.string.screen1_pls_select_city));
                                spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;

                            }
                            else if (spinner_pincode != null && spinner_pincode.getSelection() <= 0) {
                                spinner_state.setError("");
                                spinner_city.setError("");
                                check = true;
                                validate_check = true;
                                validation = true;


                                spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;

                            }
                            // An entry matching block 1 is not also tested against block 2.
                            continue;
                        }
                        // Block 2 follows the same order and rules as block 1, using the
                        // "1"-suffixed spinners.
                        if (staticFormFlag2Mand && staticFormid2 != 0 && staticFormid2 == ((LinearLayout) allTxts
                                .get(i)).getId()) {

                            LinearLayout tempLL = staticLL;

                            if (spinner_state1 != null && spinner_state1.getSelection() <= 0) {
                                check = true;
                                validate_check = true;
                                validation = true;

                                spinner_state1.setError(getString(R.string.screen1_pls_select_state));
                                spinner_city1.setError(getString(R.string.screen1_pls_select_city));
                                spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;
                            } else if (spinner_city1 != null && spinner_city1.getSelection() <= 0) {
                                spinner_state1.setError("");
                                check = true;
                                validate_check = true;
                                validation = true;

                                spinner_city1.setError(getString(R.string.screen1_pls_select_city));
                                spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;
                            }else if (spinner_pincode1 != null && spinner_pincode1.getSelection() <= 0) {
                                spinner_state1.setError("");
                                spinner_city1.setError("");
                                check = true;
                                validate_check = true;
                                validation = true;

                                spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;
                            }

                        }



                    }
                }
            } else {
                // Entries of any other type are not validated.
                check = false;
            }


        }

    }


    /**
     * Without a focused view there is no window token to hide from, so nothing happens. Errors are
     * only logged.
     */
    public void hideKeyboard() {
        try {
            // Hide only when a view has focus
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // method for focusing a control
    ScrollView scrollView;

    /**
     * Scrolls so the top of view sits at the top of scrollView. The scroll is posted so it runs
     * after pending layout, when getTop is final. getTop is relative to the view's parent, so the
     * target is exact only when that parent is the scroll content. A null view does nothing.
     */
    public void shiftscreen(final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (view != null)
                    scrollView.smoothScrollTo(0, view.getTop());
            }
        });
    }



    /**
     * from == 1 fills address block 1; any other value fills block 2. state_txt1 is compared with
     * state ids and must be non-null. On failure the spinners are left as they were.
     */
    void getStatesData(final int from, String state_txt1) {
        state_pos = -1;
        LocalDB.getInstance(this).getStates(new GetCities() {

            @Override
            public void onSuccess(List<Cities> countries) {

                // Each list starts with a placeholder at position 0, so state i from the database
                // sits at spinner position i + 1.
                if (from == 1) {
                    statesList = new ArrayList<>();
                    statesList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_state));
                    statesList.add(generalPojo);

                    if (countries.size() > 0) {
                        for (int i = 0; i < countries.size(); i++) {
                            GeneralPojo generalPojo1 = new GeneralPojo();
                            generalPojo1.setId(countries.get(i).getState_id());
                            generalPojo1.setName(countries.get(i).getState_name());
                            statesList.add(generalPojo1);
                            // The comparison ignores case. If ids repeat, the last match wins.
                            if (state_txt1.equalsIgnoreCase(countries.get(i).getState_id())) {
                                state_pos = i;
                            }
                        }
                    }

                    adapter_state = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            statesList,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    // City and pincode depend on the state, so each is reset to its placeholder
                    // alone whenever the states reload.
                    spinner_state.setAdapter(adapter_state);

                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo generalPojo1 = new GeneralPojo();
                    generalPojo1.setName(getString(R.string.screen1_select_city));
                    citiesList.add(generalPojo1);

                    adapter_cities = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            citiesList,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_city.setAdapter(adapter_cities);


                    pincodeList = new ArrayList<>();
                    pincodeList.clear();
                    GeneralPojo pincode = new GeneralPojo();
                    pincode.setName(getString(R.string.bgv_select_pincode));
                    pincodeList.add(pincode);

                    adapter_pincode = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            pincodeList,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_pincode.setAdapter(adapter_pincode);

                    // -1 means no state matched, and the placeholder stays selected.
                    if (state_pos != -1) {
                        spinner_state.setSelection(state_pos + 1);
                    }



                } else {
                    statesList1 = new ArrayList<>();
                    statesList1.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_state));
                    statesList1.add(generalPojo);

                    if (countries.size() > 0) {
                        for (int i = 0; i < countries.size(); i++) {
                            GeneralPojo generalPojo2 = new GeneralPojo();
                            generalPojo2.setId(countries.get(i).getState_id());
                            generalPojo2.setName(countries.get(i).getState_name());
                            statesList1.add(generalPojo2);
                            if (state_txt1.equalsIgnoreCase(countries.get(i).getState_id())) {
                                state_pos1 = i;
                            }
                        }
                    }
                    adapter_state1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            statesList1,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_state1.setAdapter(adapter_state1);

                    citiesList1 = new ArrayList<>();
                    citiesList1.clear();
                    GeneralPojo generalPojo1 = new GeneralPojo();
                    generalPojo1.setName(getString(R.string.screen1_select_city));
                    citiesList1.add(generalPojo1);

                    adapter_cities1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            citiesList1,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_city1.setAdapter(adapter_cities1);

                    pincodeList1 = new ArrayList<>();
                    pincodeList1.clear();
                    GeneralPojo pincode = new GeneralPojo();
                    pincode.setName(getString(R.string.bgv_select_pincode));
                    pincodeList1.add(pincode);

                    adapter_pincode1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            pincodeList1,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_pincode1.setAdapter(adapter_pincode1);

                    // Same placeholder offset as block 1: a match at i selects position i + 1.
                    if (state_pos1 != -1) {
                        spinner_state1.setSelection(state_pos1 + 1);
                    }



                }


            }

            @Override
            public void onFailure(String msg) {
            }
        });

    }

    
}
