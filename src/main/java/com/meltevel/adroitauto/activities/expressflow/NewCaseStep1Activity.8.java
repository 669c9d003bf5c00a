package com.meltevel.adroitauto.activities.expressflow;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    ScrollView scrollView;
    EditText mobileSearch;

    TextInputLayout textinputlayout_add_ref;
    boolean add_ref_mand;
    Boolean validate_check = true;

    MaterialSpinner company, regionName, branchName, aggregator_client_spinner;

    String selectedCompRoId = "0", selectedCompRoName = "";
    String selectedBranchId = "0", selectedBranchName = "";

    String selectedProductID = "";
    String selectedBusinessID = "";
    String selectedServiceID = "";
    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter;
    MaterialSpinnerCustomAdapter adapter_aggregator_client;
    ArrayList<GeneralPojo> companies = new ArrayList<>();

    ArrayList<GeneralPojo> companiesRo = new ArrayList<>();
    ArrayList<GeneralPojo> companiesBranch = new ArrayList<>();

    String client_ofe_id = "";
    int client_pos = -1, ro_pos = -1, bo_pos = -1;
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    boolean beenableflag, boenableflag1, bm_active_flag, be_active_flag;


    /**
     * Loads one level of the company → region → branch hierarchy; from is 0 for company, 1 for
     * region and 2 for branch. Every list starts with a placeholder row at index 0. A stored
     * position is selected first. Otherwise a list with exactly one real entry is selected
     * automatically. Otherwise, when next is non-empty, the dropdown opens after 500 ms. Failures
     * leave the spinners unchanged.
     */
    void fetchCompanyDetails(final String next, final int from, final String c_id, final String ro_id, final String bo_id, String bm_id) {
        String usersearch = "";

        // The search text is sent only when one of the two enable flags is set; otherwise an empty
        // string is passed.
        if (boenableflag1 || beenableflag)
            usersearch = mobileSearch.getText().toString();
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(from, c_id, ro_id, bo_id, bm_id, usersearch, beenableflag ? 1 : 0, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                switch (from) {
                    case 0:
                        companies.clear();
                        GeneralPojo companyIntro = new GeneralPojo();
                        companyIntro.setId("");
                        companyIntro.setName(getString(R.string.screen1_select_company));
                        companies.add(companyIntro);
                        ArrayList<GeneralPojo> clients = getCRBMData(branchUsers, 0);
                        if (clients.size() > 0)
                            companies.addAll(clients);

                        if (!client_ofe_id.equalsIgnoreCase("") && clients.size() == 0)
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_client_for_user), Toast.LENGTH_SHORT).show();

                        company.setEmpty("");
                        companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
                        company.setAdapter(companyAdapter);

                        if (client_pos != -1) {
                            // client_pos counts rows without the placeholder, so it is shifted by
                            // one; client_pos 0 selects spinner row 1, the first real company.
                            company.setSelection(client_pos + 1);
                            // An add_ref value of "y", in any case, makes the additional reference
                            // mandatory; any other value clears a pending error on that field.
                            // getAdd_ref must not return null here.
                            add_ref_mand = companies.get(client_pos + 1).getAdd_ref().equalsIgnoreCase("y");
                            if (!add_ref_mand)
                                textinputlayout_add_ref.setError("");
                        } else {
                            // A size of 2 means the placeholder plus exactly one company. When
                            // client_ofe_id is empty, that company is selected without re-reading
                            // add_ref_mand.
                            if (client_ofe_id.equalsIgnoreCase("") && companies.size() == 2)
                                company.setSelection(1);
                            else if (companies.size() == 2) {
                                company.setSelection(1);
                                add_ref_mand = companies.get(1).getAdd_ref().equalsIgnoreCase("y");
                                if (!add_ref_mand)
                                    textinputlayout_add_ref.setError("");
                            } else {
                                if (next.length() > 0) {

                                    //Handler used to open the dropdown after a short delay
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            company.performClick();
                                        }
                                    }, 500);
                                }

                            }

                        }
                        break;

                    case 1:
                        // Resets region, branch and business selections before the region list is
                        // rebuilt, so stale child values never outlive a new company.
                        spinnerControl(4);
                        companiesRo = new ArrayList<>();
                        companiesRo.clear();
                        GeneralPojo region = new GeneralPojo();
                        region.setName(getString(R.string.screen1_select_region));
                        companiesRo.add(region);
                        ArrayList<GeneralPojo> ROs = getCRBMData(branchUsers, 1);
                        if (ROs.size() > 0)
                            companiesRo.addAll(ROs);

                        if (!client_ofe_id.equalsIgnoreCase("") && ROs.size() == 0)
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_region_office_for_user), Toast.LENGTH_SHORT).show();

                        regionName.setEmpty("");
                        companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
                        regionName.setAdapter(companyROAdapter);


                        if (ro_pos != -1) {
                            regionName.setSelection(ro_pos + 1);
                        } else {
                            if (companiesRo.size() == 2) {
                                regionName.setSelection(1);
                            } else {
                                if (next.length() > 0) {

                                    //Handler used to open the dropdown after a short delay
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            regionName.performClick();
                                        }
                                    }, 500);
                                }

                            }

                        }
                        // After the region list is rebuilt, business types are refetched using the
                        // company id.
                        fetchBusinessType("", 0, "", c_id, "", "branchuser");
                        break;

                    case 2:
                        // Resets only the branch level and business ids, because the region choice
                        // is still valid.
                        spinnerControl(3);
                        companiesBranch = new ArrayList<>();
                        companiesBranch.clear();
                        GeneralPojo branch = new GeneralPojo();
                        branch.setName(getString(R.string.screen1_select_branch));
                        companiesBranch.add(branch);
                        ArrayList<GeneralPojo> BOs = getCRBMData(branchUsers, 2);
                        if (BOs.size() > 0)
                            companiesBranch.addAll(BOs);

                        if (!client_ofe_id.equalsIgnoreCase("") && BOs.size() == 0)
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_branch_office_for_user), Toast.LENGTH_SHORT).show();

                        branchName.setEmpty("");
                        companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
                        branchName.setAdapter(companyBOAdapter);

                        if (bo_pos != -1) {
                            branchName.setSelection(bo_pos + 1);
                            // A selection of -1 or 0 both mean no client is chosen yet. With more
                            // than one entry in aggregatorList the picker is opened for the user;
                            // otherwise position 1 is selected directly.
                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE && (aggregator_client_spinner.getSelection() == -1 || aggregator_client_spinner.getSelection() == 0)) {
                                if (aggregatorList.size() > 1) {
                                    aggregator_client_spinner.performClick();
                                } else {
                                    aggregator_client_spinner.setSelection(1);
                                }

                            }

                            // Business types are fetched for the selected branch id, using the
                            // same +1 placeholder offset as the selection.
                            fetchBusinessType("", 0, "", companiesBranch.get(bo_pos + 1).getId(), "", "branchuser");
                        } else {
                            if (companiesBranch.size() == 2) {
                                branchName.setSelection(1);
                                if (aggregator_client_spinner.getVisibility() == View.VISIBLE && (aggregator_client_spinner.getSelection() == 0 || aggregator_client_spinner.getSelection() == -1)) {
                                    if (aggregatorList.size() > 1) {
                                        aggregator_client_spinner.performClick();
                                    } else {
                                        aggregator_client_spinner.setSelection(1);
                                    }

                                }

                                fetchBusinessType("", 0, "", companiesBranch.get(1).getId(), "", "branchuser");
                            } else {

                                if (next.length() > 0) {
                                    //Handler used to open the dropdown after a short delay
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            branchName.performClick();
                                        }
                                    }, 500);
                                }
                                // With no branch chosen, business types are fetched for the region
                                // id instead.
                                fetchBusinessType("", 0, "", ro_id, "", "branchuser");
                            }
                        }
                        break;
                }
            }

            @Override
            public void onFailure(final String res) {
            }
        });
    }


    /**
     * Resets the spinners below a given level. 5 clears company, region, branch and the hidden
     * aggregator client; 4 clears region and branch; 3 clears branch only. Any other value does
     * nothing. Each level also clears the business, service and product ids. The old adapters are
     * notified before new adapters replace them.
     */
    void spinnerControl(int from) {
        if (from == 5) {

            bm_active_flag = false;
            be_active_flag = false;

            // "0" marks an unselected id and "" an unselected name.
            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedCompRoName = "";
            selectedBranchName = "";

            companies.clear();
            GeneralPojo companyIntro = new GeneralPojo();
            companyIntro.setId("");
            companyIntro.setName(getString(R.string.screen1_select_company));
            companies.add(companyIntro);

            companiesRo.clear();
            GeneralPojo region = new GeneralPojo();
            region.setName(getString(R.string.screen1_select_region));
            companiesRo.add(region);
            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();
            GeneralPojo branch = new GeneralPojo();
            branch.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(branch);
            companyBOAdapter.notifyDataSetChanged();

            aggregatorList.clear();
            GeneralPojo client = new GeneralPojo();
            client.setName(getString(R.string.screen1_select_client));
            aggregatorList.add(client);
            adapter_aggregator_client.notifyDataSetChanged();

            company.setSelection(0);
            regionName.setSelection(0);
            branchName.setSelection(0);
            aggregator_client_spinner.setSelection(0);

            company.setEmpty("");
            regionName.setEmpty("");
            branchName.setEmpty("");
            aggregator_client_spinner.setEmpty("");

            companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
            company.setAdapter(companyAdapter);

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
            aggregator_client_spinner.setAdapter(adapter_aggregator_client);

            // The aggregator client spinner stays hidden until something shows it again.
            aggregator_client_spinner.setVisibility(View.GONE);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID = "";
            clearBusinessTypes();

        } else if (from == 4) {

            bm_active_flag = false;
            be_active_flag = false;

            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedCompRoName = "";
            selectedBranchName = "";


            companiesRo.clear();
            GeneralPojo region = new GeneralPojo();
            region.setName(getString(R.string.screen1_select_region));
            companiesRo.add(region);
            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();
            GeneralPojo branch = new GeneralPojo();
            branch.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(branch);
            companyBOAdapter.notifyDataSetChanged();

            regionName.setSelection(0);
            branchName.setSelection(0);

            regionName.setEmpty("");
            branchName.setEmpty("");

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID = "";
            clearBusinessTypes();

        } else if (from == 3) {

            bm_active_flag = false;
            be_active_flag = false;

            selectedBranchId = "0";
            selectedBranchName = "";

            companiesBranch.clear();
            GeneralPojo branch = new GeneralPojo();
            branch.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(branch);
            companyBOAdapter.notifyDataSetChanged();


            branchName.setSelection(0);
            branchName.setEmpty("");

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID = "";
            clearBusinessTypes();

        }
    }

    /**
     * validate_check acts as a first-error latch: every failing field shows its error, but only
     * the first one takes focus and scrolls into view. It must be true at the start of a
     * validation pass for scrolling to happen.
     */
    public void shiftScreenShowError(String errorMsg, final TextInputLayout textView, final View view) {
        textView.setError(errorMsg);
        if (validate_check) {
            view.requestFocus();
            validate_check = false;
            // The scroll is posted so it runs after the current UI work, once the error text is
            // laid out and getTop reflects it.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.smoothScrollTo(0, textView.getTop());
                }
            });
        }
    }

    /**
     * The spinner itself takes focus here; the view argument is not used.
     */
    public void shiftScreenShowError(String errorMsg, final MaterialSpinner textView, final View view) {
        textView.setError(errorMsg);
        if (validate_check) {
            textView.requestFocus();
            validate_check = false;
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.smoothScrollTo(0, textView.getTop());
                }
            });
        }
    }

    /**
     * Shows the given text and scrolls to the bottom of view without moving focus.
     */
    public void shiftscreen(TextView textView, final View view) {
        textView.setVisibility(View.VISIBLE);
        if (validate_check) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, view.getBottom());
                }
            });
            validate_check = false;
        }
    }

    public void shiftscreen(final View view) {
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
    }

    /**
     * Returns true when the spinner is invalid. The length check always passes, so any non-null
     * item past the placeholder counts as valid.
     */
    public boolean validateSpn(MaterialSpinner spn) {
        if (spn.getSelection() > 0 && spn.getSelectedItem() != null && spn.getSelectedItem().toString().length() >= 0) {
            return false;
        }
        return true;
    }

    /**
     * Like the other validate methods, true means invalid. Whitespace-only text counts as empty.
     */
    public boolean validateET(EditText et) {
        if (et.getText().toString().trim().length() == 0)
            return true;

        return false;
    }

    /**
     * Fewer than 10 characters after trimming is invalid. Only the length is checked, not whether
     * the characters are digits.
     */
    public boolean validatemob(EditText et) {
        if (et.getText().toString().trim().length() < 10)
            return true;

        return false;
    }

    public boolean validateTV(TextView tv) {
        if (tv.getText().toString().trim().length() == 0)
            return true;

        return false;
    }

    /**
     * Opens sp2 as soon as sp1 has a real selection while sp2 is still on its placeholder.
     */
    public void focusSpinner_onSpinnerDone(Spinner sp1, Spinner sp2) {
        if (sp1.getSelectedItemPosition() != 0 && sp2.getSelectedItemPosition() == 0) {
            sp2.performClick();

        }
    }

    /**
     * Fewer than 5 characters after trimming is invalid.
     */
    public boolean validateregNo(EditText et) {
        if (et.getText().toString().trim().length() < 5)
            return true;

        return false;
    }

    Boolean isValidNumber(String num) {
        // Requires two letters, two digits, two or three letters and four digits, separated by
        // single spaces, for example "AB 12 CD 3456". The anchors make find match the whole string
        // only.
        Pattern p = Pattern.compile("^[A-Za-z]{2}\\s[0-9]{2}\\s[A-Za-z]{2,3}\\s[0-9]{4}$");
        Matcher m = p.matcher(num);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    Boolean isLetter(char c) {
        // 65–90 is the ASCII range 'A'–'Z', so lowercase letters return false.
        if (c >= 65 && c <= 90) {
            return true;
        } else {
            return false;
        }
    }

    Boolean isNumber(char c) {
        // 48–57 is the ASCII range '0'–'9'.
        if (c >= 48 && c <= 57) {
            return true;
        } else {
            return false;
        }
    }
}
