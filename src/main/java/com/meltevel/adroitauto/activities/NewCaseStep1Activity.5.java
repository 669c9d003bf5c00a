package com.meltevel.adroitauto.activities;
import android.os.Handler;
import android.widget.EditText;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetProductSubTypes;
import com.meltevel.adroitauto.db.GetProductTypes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.List;

/**
 * First step of creating a case: picks client, office and user levels, then product and sub-type,
 * and checks access before creating the case.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
	MaterialSpinner productType, productSubType;
	/**
	 * Ids start at "0" and are matched without regard to case against the user ids when lists are
	 * built.
	 */
	String selectedCompIdNew = "0", selectedCompRoIdNew = "0", selectedBranchId = "0", selectedBranchIdNew = "0", selectedBranchMangerIdNew = "0", selectedExeIdNew = "0";

	MaterialSpinnerCustomAdapter productTypeAdapter, productSubTypeAdapter;
	FloatingActionButton button;
	EditText customerName;
	ProductSubTypes productSubTypes;
	/**
	 * A value of -1 means no entry is preselected.
	 */
	int client_pos = -1, ro_pos = -1, bo_pos = -1, bm_pos = -1, be_pos = -1, p_pos = -1, ps_pos = -1;

	ArrayList<GeneralPojo> productTypeList = new ArrayList<>(); //For product type
	ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>(); //For product sub type
	ArrayList<ProductSubTypes> productSubTypeArryList = new ArrayList<>();
	String client_ofe_id = "";
	ArrayList<String> freelancerHo = new ArrayList<>();
	ArrayList<String> freelancerRo = new ArrayList<>();
	ArrayList<String> freelancerBo = new ArrayList<>();

	// type: 0 client, 1 RO, 2 BO, 3 branch manager, 4 branch executive
	ArrayList<GeneralPojo> getCRBMData(final List<BranchUsers> branchUsersList, int type) {
		final ArrayList<GeneralPojo> branchUsersTempList = new ArrayList<>();
		for (int o = 0; o < branchUsersList.size(); o++) {
			GeneralPojo po = new GeneralPojo();
			if (type == 0) {
				// Rows with an empty id or name are left out, so the returned list can be shorter
				// than the input.
				if (branchUsersList.get(o).getClient_id().equals("") ||
						branchUsersList.get(o).getClient_name().equals("")) continue;
				po.setId(branchUsersList.get(o).getClient_id());
				po.setName(branchUsersList.get(o).getClient_name());
				po.setCatid(branchUsersList.get(o).getClient_cat_id());
				po.setLocation_list(branchUsersList.get(o).getLocation_list());
				po.setLocation_list_applicable(branchUsersList.get(o).getLocation_list_applicable());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				po.setVahan_flow_eligible(branchUsersList.get(o).getVahan_flow_eligible());
				// All clients are listed only when there are no freelancer ids and client_ofe_id
				// is empty; otherwise only ids in freelancerHo are kept.
				if (freelancerHo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {
					branchUsersTempList.add(po);
					if (branchUsersList.get(o).getClient_id().equalsIgnoreCase(selectedCompIdNew))
						client_pos = o;
				} else {
					if (freelancerHo.contains(branchUsersList.get(o).getClient_id())) {
						// With a single freelancer id, at most that one id passes the filter, so
						// position 0 is preselected unless the lookup after the loop finds the
						// selected id.
						if (freelancerHo.size() == 1)
							client_pos = 0;
						branchUsersTempList.add(po);
					}
				}
			} else if (type == 1) {
				if (branchUsersList.get(o).getRo_id().equals("") ||
						branchUsersList.get(o).getRo_name().equals("")) continue;
				po.setId(branchUsersList.get(o).getRo_id());
				po.setName(branchUsersList.get(o).getRo_name());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				if (freelancerRo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {
					if (branchUsersList.get(o).getRo_id().equalsIgnoreCase(selectedCompRoIdNew)) {
						ro_pos = o;
					}
					branchUsersTempList.add(po);
				} else {
					if (freelancerRo.contains(branchUsersList.get(o).getRo_id())) {
						if (freelancerRo.size() == 1)
							ro_pos = 0;
						branchUsersTempList.add(po);
					}
				}

			} else if (type == 2) {
				if (branchUsersList.get(o).getBo_id().equals("") ||
						branchUsersList.get(o).getBo_name().equals("")) continue;
				po.setId(branchUsersList.get(o).getBo_id());
				po.setName(branchUsersList.get(o).getBo_name());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				if (freelancerBo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {
					branchUsersTempList.add(po);
					if (branchUsersList.get(o).getBo_id().equalsIgnoreCase(selectedBranchIdNew))
						bo_pos = o;
				} else {
					if (freelancerBo.contains(branchUsersList.get(o).getBo_id())) {
						if (freelancerBo.size() == 1)
							bo_pos = 0;
						branchUsersTempList.add(po);
					}
				}

			} else if (type == 3) {
				if (branchUsersList.get(o).getBm_id().equals("") ||
						branchUsersList.get(o).getBm_name().equals("")) continue;
				// For types 3 and 4, bm_pos and be_pos stay as indexes into branchUsersList
				// because there is no second lookup for these types.
				if (branchUsersList.get(o).getBm_id().equalsIgnoreCase(selectedBranchMangerIdNew))
					bm_pos = o;
				po.setId(branchUsersList.get(o).getBm_id());
				po.setName(branchUsersList.get(o).getBm_name());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setActive(branchUsersList.get(o).getBm_active());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				branchUsersTempList.add(po);
			} else if (type == 4) {
				if (branchUsersList.get(o).getBe_id().equals("") ||
						branchUsersList.get(o).getBe_name().equals("")) continue;
				if (branchUsersList.get(o).getBe_id().equalsIgnoreCase(selectedExeIdNew))
					be_pos = o;
				po.setId(branchUsersList.get(o).getBe_id());
				po.setName(branchUsersList.get(o).getBe_name());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setActive(branchUsersList.get(o).getBe_active());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				branchUsersTempList.add(po);
			}
		}

		// Position of the preselected entry within the filtered list
		if (type == 0) {
			for (int t = 0; t < branchUsersTempList.size(); t++) {
				if (branchUsersTempList.get(t).getId().equalsIgnoreCase(selectedCompIdNew)) {
					client_pos = t;
					break;
				}
			}
		} else if (type == 1) {
			for (int t = 0; t < branchUsersTempList.size(); t++) {
				if (branchUsersTempList.get(t).getId().equalsIgnoreCase(selectedCompRoIdNew)) {
					ro_pos = t;
					break;
				}
			}
		} else if (type == 2) {
			for (int t = 0; t < branchUsersTempList.size(); t++) {
				if (branchUsersTempList.get(t).getId().equalsIgnoreCase(selectedBranchIdNew)) {
					bo_pos = t;
					break;
				}
			}
		}

		return branchUsersTempList;
	}

	String selectedVariantID = "0", selectedVariantName = "", selectedModelID = "0", selectedModelName = "", selectedMakeID = "0", selectedMakeName = "";

	String selectedProductID = "", selectedProductSubID = "", selectedProductName = "", selectedProductSubName = "";

	String selectedBusinessID = "";
	String selectedServiceID = "", selectedServiceName = "";
	CreateCase createCaseFrom;
	String template_id = "";

	// product_type 0 fills the product spinner, 1 checks access to the selected product
	void fetchProductType(final int product_type, String service_id, String product_source_id, String business_id) {
		LocalDB.getInstance(NewCaseStep1Activity.this).getProductType(product_type, service_id, product_source_id, business_id, new GetProductTypes() {
			@Override
			public void onSuccess(List<ProductType> dataList) {
				if (product_type == 0) {
					productTypeList.clear();
					final GeneralPojo po = new GeneralPojo();
					po.setName(getString(R.string.screen1_select_product));
					productTypeList.add(po);
					productTypeList.addAll(getProductRawData(dataList));
					productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view); // The drop down vieww
					productType.setAdapter(productTypeAdapter);
					if (createCaseFrom != null && p_pos != -1) {
						// Index 0 holds the placeholder, so list positions shift by one; p_pos 2
						// selects spinner row 3. The spinner is locked while creating from an
						// existing case.
						productType.setSelection(p_pos + 1);
						productType.setEnabled(false);
					} else if (productTypeList.size() == 2) {
						productType.setSelection(1);
					}
					// A reloaded product list invalidates any make, model and variant chosen
					// earlier, so they are cleared.
					selectedMakeID = "";
					selectedMakeName = "";
					selectedModelID = "";
					selectedModelName = "";
					selectedVariantID = "";
					selectedVariantName = "";
				} else if (product_type == 1) {
					// A null or empty result means the user has no product types, so access is
					// refused.
					if (dataList == null || dataList.size() == 0) {
						// Every path that ends the check re-enables the button, including failure,
						// so the user can try again.
						button.setEnabled(true);
						if (Pref.getIn().isIsMnova()) {
							alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_product_type), 0);
						} else {
							alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_product_type), 0);
						}
					} else {
						boolean checkPrdId = false;
						for (int j = 0; j < dataList.size(); j++) {
							if (dataList.get(j).getType_id().equalsIgnoreCase(selectedProductID)) {
								checkPrdId = true;
								break;
							}
						}
						if (checkPrdId) {
							// Only a product the user can access goes on to the sub-type check,
							// which continues case creation.
							fetchProductSubType(1, selectedProductID);
						} else {
							button.setEnabled(true);
							if (Pref.getIn().isIsMnova()) {
								alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_product_type), 0);
							} else {
								alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_product_type), 0);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String json) {
				button.setEnabled(true);
			}
		});
	}

	// location_from 0 fills the sub-type spinner, 1 checks access and continues case creation
	void fetchProductSubType(final int location_from, final String type_id) {
		// The spinner fill queries by branch, while the access check queries by the logged-in
		// employee id.
		LocalDB.getInstance(NewCaseStep1Activity.this).getProductSubType(selectedServiceID, location_from == 0 ? selectedBranchId : Pref.getIn().getEmp_id(), selectedBusinessID, type_id, new GetProductSubTypes() {
			@Override
			public void onSuccess(List<ProductSubTypes> dataList) {
				if (location_from == 1) {
					boolean checkProdSubId = false;
					for (int j = 0; j < dataList.size(); j++) {
						if (dataList.get(j).getSub_type_id().equalsIgnoreCase(selectedProductSubID)) {
							checkProdSubId = true;
							break;
						}
					}
					if (checkProdSubId) {
						button.setEnabled(true);
						// An empty template_id means no template matches the selection, so the
						// case cannot be created.
						if (template_id.equalsIgnoreCase("")) {
							if (Pref.getIn().isIsMnova()) {
								alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_template_for_selection), 0);
							} else {
								alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_template_for_selection), 0);
							}
						} else {
							// A new case asks the user to confirm service, product and sub-type
							// first; a case copied from another goes straight to the database.
							if (createCaseFrom == null) {
								if (Pref.getIn().isIsMnova()) {
									alertMessageDialog(getString(R.string.alert), getString(R.string.screen1_case_creation_msg1_mnova) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName, 1);
								} else {
									alertMessageDialog(getString(R.string.alert), getString(R.string.screen1_case_creation_msg1) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName, 1);
								}
							} else {
								createCaseInDB();
							}
						}
					} else {
						button.setEnabled(true);
						if (Pref.getIn().isIsMnova()) {
							alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_sub_product_type), 0);
						} else {
							alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_sub_product_type), 0);
						}
					}
				} else {
					productSubTypeList.clear();
					productSubTypeArryList.clear();
					// Raw models are kept in the same order as productSubTypeList, minus its
					// placeholder at index 0.
					productSubTypeArryList.addAll(dataList);
					GeneralPojo po = new GeneralPojo();
					po.setName(getString(R.string.screen1_product_sub_type));
					productSubTypeList.add(po);
					productSubTypeList.addAll(getProductSubRawData(dataList));
					productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view); // The drop down vieww
					productSubType.setAdapter(productSubTypeAdapter);
					if (createCaseFrom != null && ps_pos != -1) {
						// As with products, ps_pos is shifted by one for the placeholder.
						productSubType.setSelection(ps_pos + 1);
						productSubType.setEnabled(false);
					} else if (productSubTypeList.size() == 2) {
						productSubType.setSelection(1);
					} else {
						// When no single sub-type can be chosen for the user, the dropdown opens
						// after 500 ms, but only if a customer name has been entered.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (customerName.getText().toString().length() != 0) {
									productSubType.performClick();
								}
							}
						}, 500);
					}
				}
			}

			@Override
			public void onFailure(String json) {
				button.setEnabled(true);
			}
		});
	}
}
