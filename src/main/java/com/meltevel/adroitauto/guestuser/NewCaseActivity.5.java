package com.meltevel.adroitauto.guestuser;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetAggrateClients;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This screen fills a chain of spinners (company, region, branch, manager, executive, plus city
 * and aggregator client) from LocalDB callbacks. Every list starts with a prompt entry at index 0
 * that has no real choice behind it.
 */
public class NewCaseActivity extends BaseActivity implements UIUpdateConstants {
	MaterialSpinner spinner_city;
	MaterialSpinner aggregator_client_spinner;
	TextInputLayout textinputlayout_add_ref;
	LinearLayout payment_mode_ll;

	MaterialSpinnerCustomAdapter adapter_aggregator_client;
	MaterialSpinnerCustomAdapter adapter_cities;

	/**
	 * Both ids start as "0" until a company or branch is picked.
	 */
	String selectedCompId = "0";
	String selectedBranchId = "0";

	MaterialSpinner company;
	MaterialSpinner regionName;
	MaterialSpinner branchName;
	MaterialSpinner branchMangerName;
	MaterialSpinner branchExecutive_name;

	MaterialSpinnerCustomAdapter companyAdapter;
	MaterialSpinnerCustomAdapter companyROAdapter;
	MaterialSpinnerCustomAdapter companyBOAdapter;
	MaterialSpinnerCustomAdapter managerAdapter;
	MaterialSpinnerCustomAdapter executivesAdapter;

	ArrayList<GeneralPojo> companies = new ArrayList<>();
	ArrayList<GeneralPojo> companiesRo = new ArrayList<>();
	ArrayList<GeneralPojo> companiesBranch = new ArrayList<>();
	ArrayList<GeneralPojo> branchMangers = new ArrayList<>();
	ArrayList<GeneralPojo> executives = new ArrayList<>();
	ArrayList<GeneralPojo> citiesList = new ArrayList<>();
	ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
	ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();
	boolean add_ref_mand;
	void fetchCity(String record) {
		LocalDB.getInstance(this).getCities(record, new GetCities() {
			@Override
			public void onSuccess(List<Cities> data) {
				spinner_city.setError("");
				citiesList = new ArrayList<>();
				citiesList.clear();
				GeneralPojo branch_this = new GeneralPojo();
				branch_this.setName(getString(R.string.screen1_select_vehicle_city));
				citiesList.add(branch_this);
				if (data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						GeneralPojo pojo = new GeneralPojo();
						pojo.setId(data.get(i).getCity_id());
						pojo.setName(data.get(i).getCity_name());
						citiesList.add(pojo);
					}
				}
				spinner_city.setEmpty("");
				adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
				spinner_city.setAdapter(adapter_cities);
				// A size of 2 means the prompt plus exactly one city. That city is selected for
				// the user. With zero or several cities the spinner is focused and opened instead.
				if (citiesList.size() == 2) {
					spinner_city.setSelection(1);
				} else {
					spinner_city.requestFocus();
					spinner_city.performClick();
				}
			}

			@Override
			public void onFailure(String record) {
			}
		});
	}

	void fetchPreferredUsers() {
		LocalDB.getInstance(this).getPrefeeredBranches(new GetBranches() {
			@Override
			public void onSuccess(List<BranchUsers> data) {

				companiesBranch = new ArrayList<>();
				companiesBranch.clear();
				branchName.setEmpty("");
				GeneralPojo branch_this = new GeneralPojo();
				branch_this.setName(getString(R.string.screen1_select_branch));
				companiesBranch.add(branch_this);
				ArrayList<GeneralPojo> list = getCRBMData(data, 2, 0);
				if (list.size() > 0) {
					companiesBranch.addAll(list);
				}
				companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
				branchName.setAdapter(companyBOAdapter);
				// The same rule applies: a single branch is auto-selected, otherwise the list is
				// opened.
				if (companiesBranch.size() == 2) {
					branchName.setSelection(1);
				} else {
					branchName.performClick();
				}
			}

			@Override
			public void onFailure(String record) {
				Toast.makeText(NewCaseActivity.this, record, Toast.LENGTH_SHORT).show();
			}
		});
	}

	void fetchAggreatorClient(String company_id) {
		LocalDB.getInstance(this).getAggregateClientByCatid(company_id, new GetAggrateClients() {
			@Override
			public void onSuccess(List<AggregateClients> data) {
				aggregatorList = new ArrayList<>();
				aggregatorList.clear();
				GeneralPojo branch_this = new GeneralPojo();
				branch_this.setName(getString(R.string.screen1_select_client));
				aggregatorList.add(branch_this);
				if (data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						GeneralPojo pojo = new GeneralPojo();
						pojo.setId(data.get(i).getId());
						pojo.setName(data.get(i).getName());
						aggregatorList.add(pojo);
					}
				}
				adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
				aggregator_client_spinner.setAdapter(adapter_aggregator_client);
				// The selection is reset to the prompt first, so a client picked for an earlier
				// company does not carry over.
				aggregator_client_spinner.setSelection(0);
				aggregator_client_spinner.setEmpty("");
				if (aggregatorList.size() == 2) {
					aggregator_client_spinner.setSelection(1);
				} else if (branchName.getSelection() > 0) {
					if (aggregator_client_spinner.getVisibility() == View.VISIBLE && aggregatorList.size() > 2) {
						aggregator_client_spinner.performClick();
					}
				}
			}

			@Override
			public void onFailure(String record) {
			}
		});
	}

	/**
	 * This looks up the company at level 1 and shows the client spinner only when its first row is
	 * flagged as an aggregator client ("1"). An empty result hides the spinner.
	 */
	void fetchDetailAggreagate(final String id) {
		LocalDB.getInstance(this).getBranchUsers(1, id, "", "", "", new GetBranches() {
			@Override
			public void onSuccess(List<BranchUsers> data) {
				if (data.size() > 0) {
					if (data.get(0).getIs_aggregator_client().equalsIgnoreCase("1")) {
						aggregator_client_spinner.setVisibility(View.VISIBLE);
						// This loads clients for selectedCompId, not for the id passed in.
						fetchAggreatorClient(selectedCompId);
					} else {
						aggregator_client_spinner.setVisibility(View.GONE);
					}
				} else {
					aggregator_client_spinner.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String record) {
				new StringBuilder().append("fail:").append(record);
			}
		});
	}

	/**
	 * The value of from is the level being filled: 0 company, 1 region, 2 branch, 3 manager, 4
	 * executive. Each level rebuilds only its own spinner list.
	 */
	void fetchCompanyDetails(final int from, String id, String ro_id, String br_id, String ex_id) {
		LocalDB.getInstance(this).getBranchUsers(from, id, ro_id, br_id, ex_id, new GetBranches() {
			@Override
			public void onSuccess(List<BranchUsers> data) {
				switch (from) {
					case 0:
						companies.clear();
						GeneralPojo branch_this = new GeneralPojo();
						branch_this.setId("");
						branch_this.setName(getString(R.string.screen1_select_company));
						companies.add(branch_this);
						ArrayList<GeneralPojo> list = getCRBMData(data, 0, 1);
						if (list.size() > 0) {
							companies.addAll(list);
						}
						company.setEmpty("");
						companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
						company.setAdapter(companyAdapter);
						if (companies.size() == 2) {
							// The add-ref flag is only set here when exactly one company exists.
							// With several companies it keeps its previous value. The match on "y"
							// ignores case.
							add_ref_mand = companies.get(1).getAdd_ref().equalsIgnoreCase("y");
							if (!add_ref_mand) {
								textinputlayout_add_ref.setError("");
							}
							company.setSelection(1);
						} else {
							// With more than one company, the popup opens 500 ms later on this
							// thread's looper rather than at once.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									company.performClick();
								}
							}, 500);
						}
						break;
					case 1:
						spinnerControl(4);
						company.setError("");
						companiesRo = new ArrayList<>();
						companiesRo.clear();
						GeneralPojo branch_this3 = new GeneralPojo();
						branch_this3.setName(getString(R.string.screen1_select_region));
						companiesRo.add(branch_this3);
						ArrayList<GeneralPojo> list2 = getCRBMData(data, 1, 1);
						if (list2.size() > 0) {
							companiesRo.addAll(list2);
						}
						regionName.setEmpty("");
						companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
						regionName.setAdapter(companyROAdapter);
						if (companiesRo.size() == 2) {
							regionName.setSelection(1);
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									regionName.performClick();
								}
							}, 500);
							// The business type for the company is fetched only when the region
							// was not auto-selected.
							fetchBusinessType("", 0, "", id, "", "branchuser");
						}
						break;
					case 2:
						spinnerControl(3);
						regionName.setError("");
						companiesBranch = new ArrayList<>();
						companiesBranch.clear();
						GeneralPojo branch_this2 = new GeneralPojo();
						branch_this2.setName(getString(R.string.screen1_select_branch));
						companiesBranch.add(branch_this2);
						ArrayList<GeneralPojo> list3 = getCRBMData(data, 2, 1);
						if (list3.size() > 0) {
							companiesBranch.addAll(list3);
						}
						companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
						branchName.setAdapter(companyBOAdapter);
						branchName.setEmpty("");
						if (companiesBranch.size() == 2) {
							branchName.setSelection(1);
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									branchName.performClick();
								}
							}, 500);
							// The business type for the region is fetched only when the branch was
							// not auto-selected.
							fetchBusinessType("", 0, "", ro_id, "", "branchuser");
						}
						break;
					case 3:
						spinnerControl(2);
						branchName.setError("");
						branchMangers = new ArrayList<>();
						branchMangers.clear();
						GeneralPojo branch_this4 = new GeneralPojo();
						branch_this4.setName(getString(R.string.screen1_select_manager));
						branchMangers.add(branch_this4);
						ArrayList<GeneralPojo> list4 = getCRBMData(data, 3, 1);
						if (list4.size() > 0) {
							branchMangers.addAll(list4);
							branchMangerName.setEmpty("");
							managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
							branchMangerName.setAdapter(managerAdapter);
							// Refilling the managers also resets the executives to just the
							// prompt. This way executives of a previously chosen manager are not
							// left showing.
							executives.clear();
							GeneralPojo branch_this5 = new GeneralPojo();
							branch_this5.setName(getString(R.string.screen1_select_executive));
							executives.add(branch_this5);
							branchExecutive_name.setEmpty("");
							executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, executives, R.layout.text_spiner, R.layout.spiner_view);
							branchExecutive_name.setAdapter(executivesAdapter);
							if (branchMangers.size() == 2) {
								branchMangerName.setSelection(1);
							} else {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										branchMangerName.performClick();
									}
								}, 500);

							}
						}
						// Unlike the region and branch levels, this fetch runs whether or not any
						// managers were found.
						fetchBusinessType("", 0, "", br_id, "", "branchuser");
						break;
					case 4:
						spinnerControl(1);
						branchMangerName.setError("");
						executives = new ArrayList<>();
						executives.clear();
						GeneralPojo branch_this6 = new GeneralPojo();
						branch_this6.setName(getString(R.string.screen1_select_executive));
						executives.add(branch_this6);
						ArrayList<GeneralPojo> list5 = getCRBMData(data, 4, 1);
						if (list5.size() > 0) {
							executives.addAll(list5);
							branchExecutive_name.setEmpty("");
							executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, executives, R.layout.text_spiner, R.layout.spiner_view);
							branchExecutive_name.setAdapter(executivesAdapter);
							if (executives.size() == 2) {
								branchExecutive_name.setSelection(1);
							} else {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										branchExecutive_name.performClick();
									}
								}, 500);
							}

						}
						break;
				}
			}

			@Override
			public void onFailure(String record) {
			}
		});
	}

	/**
	 * Payment modes come from the first row returned for this level.
	 */
	void fetchPaymentModes(final int from, final String id, final String ro_id, final String br_id, String ex_id) {
		LocalDB.getInstance(this).getBranchUsers(from, id, ro_id, br_id, ex_id, new GetBranches() {
			@Override
			public void onSuccess(List<BranchUsers> data) {
				// Parsing runs only when the first row has both a branch id and a branch name.
				// Otherwise the payment section is left as it was.
				if (!data.get(0).getBo_id().equals("") && !data.get(0).getBo_name().equals("")) {
					payment_modesArrayList = new ArrayList<>();
					try {
						JSONArray array = null;
						// Level 3 reads the branch modes, level 2 the region modes, and any other
						// level the client modes.
						if (from == 3) {
							array = new JSONArray(data.get(0).getBo_payment_modes());
						} else if (from == 2) {
							array = new JSONArray(data.get(0).getRo_payment_modes());
						} else {
							array = new JSONArray(data.get(0).getClient_payment_modes());
						}
						for (int i = 0; i < array.length(); i++) {
							Payment_modes mod = new Gson().fromJson(array.get(i).toString(), Payment_modes.class);
							payment_modesArrayList.add(mod);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The payment section is visible only when at least one mode was parsed.
						if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
							payment_mode_ll.setVisibility(View.VISIBLE);
							addRadioButtons(payment_modesArrayList);
						} else {
							payment_mode_ll.setVisibility(View.GONE);
						}
					}
				}
				// At level 3 the flow moves on to the "next" business-type fetch for the selected
				// branch whether or not modes were shown.
				if (from == 3) {
					fetchBusinessType("next", 0, "", selectedBranchId, "", "branchuser");
				}
			}

			@Override
			public void onFailure(String record) {
				// The failure path also continues at level 3, so a failed lookup does not stop the
				// flow.
				if (from == 3) {
					fetchBusinessType("next", 0, "", selectedBranchId, "", "branchuser");
				}
			}
		});
	}

}
