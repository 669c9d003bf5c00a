package com.meltevel.adroitauto.activities;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import androidx.appcompat.widget.SwitchCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * The first case screen walks a chain of spinners: client, region, branch, manager, executive.
 * Each level's result picks or prompts the next.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    EditText add_ref;
    TextInputLayout textinputlayout_add_ref;
    MaterialSpinner company, regionName, branchName, branchMangerName, branchExecutive_name, aggregator_client_spinner;
    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter, managerAdapter, executivesAdapter;
    EditText mobileSearch;
    CreateCase createCaseFrom;
    SwitchCompat show_hide_switch;
    /**
     * The "0" ids hold until the user or an auto-pick selects an entry.
     */
    String selectedCompId = "0", selectedCompRoId = "0", selectedBranchId = "0", selectedBranchMangerId = "0", selectedExeId = "0";

    /**
     * -1 means no preset position for that level. Any other value is applied at p + 1 once that
     * level's list loads.
     */
    int client_pos = -1, ro_pos = -1, bo_pos = -1, bm_pos = -1, be_pos = -1;
    boolean beenableflag, add_ref_mand, bm_active_flag, be_active_flag;

    ArrayList<GeneralPojo> companies = new ArrayList<>();
    ArrayList<GeneralPojo> companiesRo = new ArrayList<>();
    ArrayList<GeneralPojo> companiesBranch = new ArrayList<>();
    ArrayList<GeneralPojo> branchMangers = new ArrayList<>();
    ArrayList<GeneralPojo> executives = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();

    String client_ofe_id = "";
    boolean boenableflag1;

    /**
     * Loads the branch users for the given level (0 client, 1 region, 2 branch, 3 manager,
     * 4 executive) and fills the matching spinner.
     */
    void fetchCompanyDetails(final String next, final int from, final String c_id, final String ro_id, final String bo_id, String bm_id) {
        String m_no = "";
        // The mobile number filters the query only when one of the two flags is set. Otherwise an
        // empty string is sent, so old text in the search box is ignored.
        if (boenableflag1 || beenableflag) {
            m_no = mobileSearch.getText().toString();
        }
        // beenableflag goes to the query as 1 or 0.
        LocalDB.getInstance(this).getBranchUsers(from, c_id, ro_id, bo_id, bm_id, m_no, beenableflag ? 1 : 0, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                switch (from) {

                    case 0:

                        companies.clear();
                        GeneralPojo generalPojo = new GeneralPojo();
                        // Only the client placeholder gets an explicit empty id. The other levels'
                        // placeholders leave the id unset.
                        generalPojo.setId("");
                        generalPojo.setName(getString(R.string.screen1_select_company));
                        companies.add(generalPojo);
                        ArrayList<GeneralPojo> list = getCRBMData(branchUsers, from);
                        if (list.size() > 0) {
                            companies.addAll(list);
                        }
                        // The "no client" toast appears only when client_ofe_id is set and the
                        // query returned no rows. With no client_ofe_id an empty list stays
                        // silent.
                        if (!client_ofe_id.equalsIgnoreCase("")) {
                            if (list.size() == 0) {
                                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_client_for_user), Toast.LENGTH_SHORT).show();
                            }
                        }
                        company.setEmpty("");
                        companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
                        company.setAdapter(companyAdapter);
                        // Stored positions count only real entries, while each list has a
                        // placeholder at index 0, so a saved position p is read at index p + 1.
                        // For example, client_pos 0 selects companies.get(1).
                        if (client_pos != -1) {
                            company.setSelection(client_pos + 1);
                            // A client needs the add_ref field when its add_ref flag is "y", in
                            // any case. Otherwise any earlier error on that field is cleared.
                            add_ref_mand = companies.get(client_pos + 1).getAdd_ref().equalsIgnoreCase("y");
                            if (!add_ref_mand)
                                textinputlayout_add_ref.setError("");
                            // When this screen was opened with an existing case, the preset choice
                            // is locked.
                            if (createCaseFrom != null)
                                company.setEnabled(false);
                        } else {
                            // A size of 2 means the placeholder plus exactly one real client, so
                            // that client is picked without asking. Only this branch, with no
                            // client_ofe_id, also updates add_ref_mand.
                            if (client_ofe_id.equalsIgnoreCase("") && companies.size() == 2) {
                                company.setSelection(1);
                                add_ref_mand = companies.get(1).getAdd_ref().equalsIgnoreCase("y");
                                if (!add_ref_mand)
                                    textinputlayout_add_ref.setError("");
                            } else {
                                if (companies.size() == 2) {
                                    company.setSelection(1);
                                } else {
                                    // Opens the dropdown after 500 ms only when the caller asked
                                    // to move on, which is when next is non-empty. The delay lets
                                    // the new adapter attach before the click.
                                    if (next.length() > 0) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                company.performClick();
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        spinnerControl(4);
                        companiesRo.clear();
                        GeneralPojo generalPojo1 = new GeneralPojo();
                        generalPojo1.setName(getString(R.string.screen1_select_region));
                        companiesRo.add(generalPojo1);
                        ArrayList<GeneralPojo> listRo = getCRBMData(branchUsers, from);
                        if (listRo.size() > 0) {
                            companiesRo.addAll(listRo);
                        }
                        if (!client_ofe_id.equalsIgnoreCase("")) {
                            if (listRo.size() == 0) {
                                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_region_office_for_user), Toast.LENGTH_SHORT).show();
                            }
                        }
                        regionName.setEmpty("");
                        companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
                        regionName.setAdapter(companyROAdapter);
                        if (ro_pos != -1) {
                            // The region id is copied here because setSelection alone leaves
                            // selectedCompRoId unchanged in this method.
                            selectedCompRoId = companiesRo.get(ro_pos + 1).getId();
                            regionName.setSelection(ro_pos + 1);
                            if (createCaseFrom != null)
                                regionName.setEnabled(false);

                        } else {
                            if (companiesRo.size() == 2) {
                                regionName.setSelection(1);
                            } else {
                                if (next.length() > 0) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            regionName.performClick();
                                        }
                                    }, 500);
                                }
                                // Business types for the client load only when no region was
                                // preset and the region was not auto-picked.
                                fetchBusinessType("", 0, "", c_id, "", "branchuser");
                            }
                        }
                        break;
                    case 2:
                        spinnerControl(3);
                        companiesBranch.clear();
                        GeneralPojo generalPojoBr = new GeneralPojo();
                        generalPojoBr.setName(getString(R.string.screen1_select_branch));
                        companiesBranch.add(generalPojoBr);
                        ArrayList<GeneralPojo> listBr = getCRBMData(branchUsers, from);
                        if (listBr.size() > 0) {
                            companiesBranch.addAll(listBr);
                        }
                        if (!client_ofe_id.equalsIgnoreCase("")) {
                            if (listBr.size() == 0) {
                                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_branch_office_for_user), Toast.LENGTH_SHORT).show();
                            }
                        }
                        branchName.setEmpty("");
                        companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
                        branchName.setAdapter(companyBOAdapter);
                        if (bo_pos != -1) {
                            // Same p + 1 offset as the client level, and the branch id is copied
                            // before selecting.
                            selectedBranchId = companiesBranch.get(bo_pos + 1).getId();
                            branchName.setSelection(bo_pos + 1);
                            if (createCaseFrom != null)
                                branchName.setEnabled(false);
                            if (branchMangerName.getVisibility() == View.GONE & aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                // getSelection() of -1 or 0 means no real aggregator is chosen,
                                // since index 0 is the placeholder. A lone aggregator, with the
                                // list at size 2, is auto-picked; otherwise the list is opened.
                                if (aggregator_client_spinner.getSelection() <= 0) {
                                    if (aggregatorList.size() == 2) {
                                        aggregator_client_spinner.setSelection(1);
                                    } else if (aggregator_client_spinner.getSelection() <= 0) {
                                        aggregator_client_spinner.performClick();
                                    }
                                }
                            }
                        } else {
                            if (companiesBranch.size() == 2) {
                                branchName.setSelection(1);
                            } else {
                                if (next.length() > 0) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            branchName.performClick();
                                        }
                                    }, 500);
                                }
                            }
                            // Business types for the region load whenever no branch was preset,
                            // whether or not a branch was auto-picked.
                            fetchBusinessType("", 0, "", ro_id, "", "branchuser");
                        }
                        break;
                    case 3:
                        spinnerControl(2);
                        branchMangers.clear();
                        GeneralPojo generalPojoMng = new GeneralPojo();
                        generalPojoMng.setName(getString(R.string.screen1_select_manager));
                        branchMangers.add(generalPojoMng);
                        ArrayList<GeneralPojo> listMng = getCRBMData(branchUsers, from);
                        if (listMng.size() > 0) {
                            // The manager spinner gets a new adapter only when rows exist. With
                            // none, the old adapter and items stay on screen.
                            branchMangers.addAll(listMng);
                            branchMangerName.setEmpty("");
                            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
                            branchMangerName.setAdapter(managerAdapter);
                            if (bm_pos != -1) {
                                branchMangerName.setSelection(bm_pos + 1);
                                // With the switch on, the manager is only shown as selected. No
                                // manager id is stored and no executive fetch starts, so the user
                                // picks the manager by hand.
                                if (!show_hide_switch.isChecked()) {
                                    selectedBranchMangerId = branchMangers.get(bm_pos + 1).getId();
                                    // The manager counts as active when getActive() is "1".
                                    // Executives below use "0" for be_active_flag, so the two
                                    // codes must not be swapped when editing either check.
                                    if (branchMangers.get(bm_pos + 1).getActive().equals("1")) {
                                        bm_active_flag = true;
                                    }
                                    // Chains straight to the executive level using the selected*
                                    // fields, not this call's parameters. Those fields must
                                    // already hold the client, region and branch ids before this
                                    // runs.
                                    fetchCompanyDetails("next", 4, selectedCompId, selectedCompRoId, selectedBranchId, selectedBranchMangerId);
                                    if (branchMangerName.getVisibility() == View.GONE & aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                        if (aggregator_client_spinner.getSelection() == -1 || aggregator_client_spinner.getSelection() == 0) {
                                            if (aggregatorList.size() == 2) {
                                                aggregator_client_spinner.setSelection(1);
                                            } else if (aggregator_client_spinner.getSelection() <= 0) {
                                                aggregator_client_spinner.performClick();
                                            }
                                        }
                                    }

                                }
                            } else {
                                if (branchMangers.size() == 2) {
                                    if (!show_hide_switch.isChecked()) {
                                        // A single manager is auto-picked. The executive fetch
                                        // chains only when the switch is off, but the spinner is
                                        // still set to that manager either way.
                                        selectedBranchMangerId = branchMangers.get(1).getId();
                                        if (branchMangers.get(1).getActive().equals("1")) {
                                            bm_active_flag = true;
                                        }
                                        fetchCompanyDetails("next", 4, selectedCompId, selectedCompRoId, selectedBranchId, selectedBranchMangerId);
                                    }
                                    branchMangerName.setSelection(1);
                                    // Focus moves on only when creating a new case with the switch
                                    // off. The aggregator comes first if it is shown without a
                                    // manager; otherwise the reference field gets focus, but only
                                    // with no client_ofe_id.
                                    if (createCaseFrom == null && !show_hide_switch.isChecked()) {
                                        if (branchMangerName.getVisibility() == View.GONE && aggregator_client_spinner.getVisibility() == View.VISIBLE
                                                && aggregator_client_spinner.getVisibility() == View.VISIBLE && aggregator_client_spinner.getSelection() <= 0) {
                                            if (aggregatorList.size() == 2) {
                                                aggregator_client_spinner.setSelection(1);
                                            } else if (aggregator_client_spinner.getSelection() <= 0) {
                                                aggregator_client_spinner.performClick();
                                            }
                                        } else if (client_ofe_id.equalsIgnoreCase("")) {
                                            add_ref.setFocusable(true);
                                            add_ref.requestFocus();
                                            showSoftKeyboard(add_ref);
                                        }
                                    }
                                } else {
                                    if (next.length() > 0) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                // The delayed check reads the switch when it fires,
                                                // not when it was posted. Flipping it within the 500
                                                // ms changes which control opens.
                                                if (show_hide_switch.isChecked()) {
                                                    branchMangerName.performClick();
                                                } else {
                                                    if (createCaseFrom == null) {
                                                        if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                                            if (aggregator_client_spinner.getSelection() <= 0) {
                                                                aggregator_client_spinner.performClick();
                                                            }
                                                        } else if (client_ofe_id.equalsIgnoreCase("")) {
                                                            add_ref.setFocusable(true);
                                                            add_ref.requestFocus();
                                                            showSoftKeyboard(add_ref);
                                                        }
                                                    }
                                                }
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } else {
                            // With no managers, the flow skips ahead to the aggregator choice or
                            // the reference field.
                            if (branchMangerName.getVisibility() == View.GONE && aggregator_client_spinner.getVisibility() == View.VISIBLE
                                    && aggregator_client_spinner.getVisibility() == View.VISIBLE && aggregator_client_spinner.getSelection() <= 0) {
                                if (aggregatorList.size() == 2) {
                                    aggregator_client_spinner.setSelection(1);
                                } else if (aggregator_client_spinner.getSelection() <= 0) {
                                    aggregator_client_spinner.performClick();
                                }
                            } else if (client_ofe_id.equalsIgnoreCase("")) {
                                add_ref.setFocusable(true);
                                add_ref.requestFocus();
                                showSoftKeyboard(add_ref);
                            }
                        }
                        // Business types for the branch load after every manager query, including
                        // an empty one.
                        fetchBusinessType("", 0, "", bo_id, "", "branchuser");
                        break;
                    case 4:
                        spinnerControl(1);
                        executives.clear();
                        GeneralPojo generalPojoExe = new GeneralPojo();
                        generalPojoExe.setName(getString(R.string.screen1_select_executive));
                        executives.add(generalPojoExe);
                        ArrayList<GeneralPojo> listExe = getCRBMData(branchUsers, from);
                        if (listExe.size() > 0) {
                            executives.addAll(listExe);
                            branchExecutive_name.setEmpty("");
                            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, executives, R.layout.text_spiner, R.layout.spiner_view);
                            branchExecutive_name.setAdapter(executivesAdapter);
                            if (be_pos != -1) {
                                branchExecutive_name.setSelection(be_pos + 1);
                                // With the switch on, the preset executive is only shown;
                                // selectedExeId and be_active_flag stay unchanged.
                                if (!show_hide_switch.isChecked()) {
                                    if (executives.get(be_pos + 1).getActive().equals("0")) {
                                        // be_active_flag is only ever set true here and never
                                        // reset in this method. It stays true for later loads
                                        // until something else clears it.
                                        be_active_flag = true;
                                    }
                                    selectedExeId = executives.get(be_pos + 1).getId();
                                }
                            } else {
                                if(executives.size() == 2)
                                {
                                    // Unlike the preset path, a lone executive's id and flag are
                                    // stored even when the switch is on.
                                    selectedExeId = executives.get(1).getId();
                                    if (executives.get(1).getActive().equals("0")) {
                                        be_active_flag = true;
                                    }
                                    branchExecutive_name.setSelection(1);

                                    if (!show_hide_switch.isChecked()) {
                                        if(createCaseFrom == null) {
                                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                                if (aggregator_client_spinner.getSelection() <= 0) {
                                                    aggregator_client_spinner.performClick();
                                                }
                                            } else if (client_ofe_id.equalsIgnoreCase("")) {
                                                add_ref.setFocusable(true);
                                                add_ref.requestFocus();
                                                showSoftKeyboard(add_ref);
                                            }
                                        }
                                    }
                                } else{
                                    if (next.length() > 0) {

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                // Several executives and the switch on opens the
                                                // executive list. With the switch off nothing opens,
                                                // so the user must choose.
                                                if (show_hide_switch.isChecked()) {
                                                    branchExecutive_name.performClick();
                                                }
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } else {
                            // With no executives, the flow goes on to the aggregator or the
                            // reference field, as at the manager level.
                            if (branchMangerName.getVisibility() == View.GONE && aggregator_client_spinner.getVisibility() == View.VISIBLE
                                    && aggregator_client_spinner.getVisibility() == View.VISIBLE && aggregator_client_spinner.getSelection() <= 0) {
                                if (aggregatorList.size() == 2) {
                                    aggregator_client_spinner.setSelection(1);
                                } else if (aggregator_client_spinner.getSelection() <= 0) {
                                    aggregator_client_spinner.performClick();
                                }
                            } else {
                                if (client_ofe_id.equalsIgnoreCase("")) {
                                    add_ref.setFocusable(true);
                                    add_ref.requestFocus();
                                    showSoftKeyboard(add_ref);
                                }
                            }

                        }
                        break;
                }

            }

            @Override
            public void onFailure(String e) {
                new StringBuilder().append("fail2:").append(e);
            }
        });
    }




}
