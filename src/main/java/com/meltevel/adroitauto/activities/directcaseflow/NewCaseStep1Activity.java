/*
 * Runs the first step of creating a direct case. Typing a 10-digit mobile number looks it up in
 * the local freelancer table. A match enables the company, region and branch spinners, then the
 * product type and sub-type spinners; each is filled from the local database and preselected when
 * it has a single choice. The deepest chosen level decides the payment modes, and payment mode id
 * 2 also carries the sub-type's customer case fee. On submit, the form is validated, access and a
 * template are checked, and the case is posted to the server (then stored locally and step 3
 * opened) or saved offline with no connection. An unknown number can trigger a paged branch-user
 * sync and a freelancer re-download, after which the search runs again.
 */
package com.meltevel.adroitauto.activities.directcaseflow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetBusinessType;
import com.meltevel.adroitauto.db.GetFreeLancerData;
import com.meltevel.adroitauto.db.GetProductSubTypes;
import com.meltevel.adroitauto.db.GetProductTypes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.Categories;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.model.ContactsPojo;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    /**
     * Create-case button; the paths that stop submission or show a dialog call setEnabled(true) on
     * it so the user can press it again.
     */
    FloatingActionButton button;
    MaterialSpinner productType, productSubType, company, regionName, branchName;
    MaterialSpinnerCustomAdapter companyAdapter, companyBOAdapter, companyROAdapter;
    EditText contactNo, format_number, add_ref, mobileSearch, freelancerName;
    /**
     * Reset to true before each validation run; the first failing check flips it to false, so only
     * that field takes focus and the scroll, while later failing fields still show their error
     * text.
     */
    Boolean validate_check = true;
    /**
     * Selected company and region ids start as "0" and spinnerControl puts them back to "0", but
     * the listeners set them to "" when the placeholder is picked; the *New ids are only compared
     * in getCRBMData to find an entry to preselect.
     */
    String selectedCompId = "0", selectedCompIdNew = "0", selectedCompName = "", selectedCategoryID = "", selectedCompRoId = "0", selectedCompRoIdNew = "0", selectedCompRoName = "";
    LinearLayout mobilesearch_ll, mobilesearch_freelancer_ll, payment_mode_ll;
    TextView txt_payment_mode, payment_mode_text, val_payment_mode_error;
    /**
     * All three are cleared on every search; fetchCompanyDetails passes the typed mobile number to
     * the query only when boenableflag1 or beenableflag is true, and passes beenableflag as 1 or
     * 0.
     */
    boolean boenableflag, boenableflag1, beenableflag;
    boolean bm_active_flag, be_active_flag;
    LayoutInflater inflater;
    String selectedBranchId = "0", selectedBranchIdNew = "0", selectedBranchName = "";
    String selectedProductID = "", selectedProductSubID = "", selectedProductName = "", selectedProductSubName = "";
    /**
     * Fixed business and service ids; nothing in this screen changes them, and they key the
     * product, sub-type and template lookups and go into the saved case.
     */
    String selectedBusinessID = "1", selectedBusinessName = "Inspection", selectedServiceID = "3", selectedServiceName = "Inspection";
    /**
     * Index of the entry to preselect in a list that has no placeholder, or -1 for none; the
     * spinner position used is this index plus 1.
     */
    int client_pos = -1, ro_pos = -1, bo_pos = -1;
    /**
     * Filled only by getTemplate when a template row is found and cleared on every product type or
     * sub-type change; an empty template_id blocks case creation with the no-template message.
     */
    String template_id = "", template_data = "";
    /**
     * Each spinner list keeps a placeholder at index 0, so a spinner position p reads list index p
     * and position 0 always means nothing chosen.
     */
    ArrayList<GeneralPojo> companies = new ArrayList<>(), companiesRo = new ArrayList<>(), companiesBranch = new ArrayList<>(), productTypeList = new ArrayList<>(), productSubTypeList = new ArrayList<>();
    /**
     * Raw sub-type rows in the same order as productSubTypeList but without the placeholder, so
     * spinner position p maps to row p - 1.
     */
    ArrayList<ProductSubTypes> productSubTypeArryList = new ArrayList<>();
    /**
     * Details of the freelancer found by the mobile search; they are copied into the case record
     * and cleared whenever the search text stops being a 10-character number.
     */
    String client_ofe_id = "", client_ofe_mobile = "", client_ofe_name = "", search_mobile = "";
    MaterialSpinnerCustomAdapter productTypeAdapter, productSubTypeAdapter;
    long rowid;
    TemplateData templateData = null;
    String client_id = "";
    /**
     * Replaced on every fetchPaymentModes result; its size decides the fee payment mode stored in
     * createCaseInDB: 0 gives "", 1 gives that mode's id, more gives the tapped radio button's id.
     */
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();
    /**
     * Id of the tapped payment radio button as text, such as "2"; cleared when only one mode is
     * offered because the single mode's id is used instead.
     */
    String payment_mode_str = "";
    ScrollView scrollView;
    /**
     * Radio buttons for the current payment modes; each button's view id equals its payment mode
     * id, which lets the sub-type listener find mode 2 by getId().
     */
    RadioButton[] rdbtn;
    RadioGroup mRgAllButtons;
    private TextInputLayout mobile_search_textinputlayout;
    private TextInputLayout textinputlayout_mobile, textinputlayout_add_ref;
    /**
     * Trimmed customer case fee of the selected sub-type; set only while payment mode id 2 is the
     * active mode and the sub-type has a non-empty fee, otherwise emptied by the payment handlers.
     */
    String caseFee = "";
    LocationUpdates gpsTracker;
    /**
     * Set when the user starts a sync from the number-not-found dialog and cleared on any edit of
     * the search field; while set, a search miss shows a toast instead of offering the sync again.
     */
    boolean syncUserFlag;
    /**
     * True when the chosen company's add_ref value equals "y" ignoring case; it makes the
     * additional reference field mandatory in validateForm and in the reference watcher.
     */
    boolean add_ref_mand;
    MeltevelApplication app;
    /**
     * Contact picker sheet; it is dismissed and set to null as soon as a contact is picked.
     */
    BottomSheetDialog recepnt_dialog;
    /**
     * Row behind the selected sub-type, or null when none is chosen; the payment mode handlers
     * read its customer case fee.
     */
    ProductSubTypes productSubTypes;

    /**
     * Returns a single filter that rejects an inserted chunk when any of its chars is a surrogate
     * half (as in emoji), a non-spacing mark or an other-symbol char. Returning "" drops the whole
     * inserted range, so pasting "ab©" inserts nothing because © counts as an other symbol;
     * returning null keeps the input unchanged.
     */
    public static InputFilter[] getFilter() {
        final InputFilter acceptCharFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.NON_SPACING_MARK || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        };
        InputFilter[] filters = {acceptCharFilter};
        return filters;
    }

    /**
     * Applies the saved locale each time the layout id is requested; onResume applies it again
     * when the screen comes back to the front.
     */
    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step1_direct_case;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
    }

    /**
     * Before anything else it sets static instance and context fields of several other activities
     * and fragments to null. The location helper is created inside a try, so a failure there only
     * leaves gpsTracker null; addCaseApi reads the static LocationUpdates.lat and lng rather than
     * this field.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        header.setText(getString(R.string.menu_create_case));
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        OfflineFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;
        app = (MeltevelApplication) getApplication();
        inflater = getLayoutInflater();
        try {
            gpsTracker = new LocationUpdates(NewCaseStep1Activity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, seeds every spinner list with its placeholder at index 0 and installs
     * the listeners. The listeners form a chain: company loads regions, region loads branches,
     * branch loads product types, product type loads sub-types, and sub-type loads the template.
     */
    void initView() {
        add_ref = findViewById(R.id.add_ref);
        contactNo = findViewById(R.id.customer_contact_no);
        format_number = findViewById(R.id.format_number);
        mRgAllButtons = findViewById(R.id.radiogroup);
        txt_payment_mode = findViewById(R.id.txt_payment_mode);
        payment_mode_text = findViewById(R.id.txt_payment_mode_text);
        payment_mode_ll = findViewById(R.id.payment_mode_ll);
        mobile_search_textinputlayout = findViewById(R.id.mobile_search_textinputlayout);
        textinputlayout_mobile = findViewById(R.id.textinputlayout_mobile);
        textinputlayout_add_ref = findViewById(R.id.textinputlayout_add_ref);
        val_payment_mode_error = findViewById(R.id.val_payment_mode_error);
        company = findViewById(R.id.company);
        regionName = findViewById(R.id.region_name);
        branchName = findViewById(R.id.branch_name);
        productType = findViewById(R.id.product_type);
        productSubType = findViewById(R.id.product_sub_type);
        mobileSearch = findViewById(R.id.mobileSearch);
        freelancerName = findViewById(R.id.freelancerName);
        freelancerName.setFilters(getFilter());
        mobilesearch_ll = findViewById(R.id.mobilesearch_ll);
        mobilesearch_freelancer_ll = findViewById(R.id.mobilesearch_freelancer_ll);
        scrollView = findViewById(R.id.step1_scroll);

        // The company placeholder gets id ""; the region, branch and product placeholders are
        // created without an id.
        GeneralPojo generalPojo = new GeneralPojo();
        generalPojo.setId("");
        generalPojo.setName(getString(R.string.screen1_select_company));
        companies.add(generalPojo);
        companyAdapter = new MaterialSpinnerCustomAdapter(this, companies, R.layout.text_spiner, R.layout.spiner_view);
        company.setAdapter(companyAdapter);

        companiesRo.clear();
        GeneralPojo generalPojoRo = new GeneralPojo();
        generalPojoRo.setName(getString(R.string.screen1_select_region));
        companiesRo.add(generalPojoRo);
        companyROAdapter = new MaterialSpinnerCustomAdapter(this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
        regionName.setAdapter(companyROAdapter);

        companiesBranch.clear();
        GeneralPojo generalPojoBranch = new GeneralPojo();
        generalPojoBranch.setName(getString(R.string.screen1_select_branch));
        companiesBranch.add(generalPojoBranch);
        companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
        branchName.setAdapter(companyBOAdapter);

        productTypeList.clear();
        productSubTypeList.clear();

        GeneralPojo pojoZero = new GeneralPojo();
        pojoZero.setName(getString(R.string.screen1_select_product_type));
        productTypeList.add(pojoZero);

        GeneralPojo pojoZeroSub = new GeneralPojo();
        pojoZeroSub.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(pojoZeroSub);
        productTypeAdapter = new MaterialSpinnerCustomAdapter(this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);
        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);

        // Nothing in this screen hides the search row, so validateForm always requires the
        // 10-character search number; the company, region and branch spinners below stay disabled
        // until a freelancer match enables them.
        mobilesearch_ll.setVisibility(View.VISIBLE);

        //by default set disabled
        company.setEnabled(false);
        branchName.setEnabled(false);
        regionName.setEnabled(false);

        button = findViewById(R.id.btnCreateCase);
        button.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Direct Case", "New Case Creation|Direct Case|Screen1|Create Direct Case Button onclick", "");
                submitForm();
            }
        });

        // Position 0 is the placeholder; choosing a real company loads its regions and
        // client-level payment modes, while going back to the placeholder clears the company, fee
        // and payment state and resets everything below it through spinnerControl(4).
        company.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, View view, int position, long id) {
                if (position > 0) {
                    company.setError("");
                    selectedCompId = companies.get(position).getId();
                    selectedCompName = companies.get(position).getName();
                    selectedCategoryID = companies.get(position).getCatid();
                    // Read from the chosen company row; when the reference is no longer mandatory,
                    // any earlier reference error is cleared straight away.
                    add_ref_mand = companies.get(position).getAdd_ref().equalsIgnoreCase("y");
                    if (!add_ref_mand)
                        textinputlayout_add_ref.setError("");

                    // The "next" argument lets fetchCompanyDetails open the region dropdown when
                    // more than one region is found.
                    fetchCompanyDetails("next", 1, selectedCompId, "", "", "");
                    fetchPaymentModes(1, selectedCompId, "", "", "");
                } else {
                    textinputlayout_add_ref.setError("");
                    selectedCompId = "";
                    selectedCompName = "";
                    selectedCategoryID = "";
                    payment_modesArrayList.clear();
                    payment_mode_ll.setVisibility(View.GONE);
                    payment_mode_str = "";
                    caseFee = "";
                    spinnerControl(4);
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

        // Choosing a region first empties the product spinners, because products are loaded per
        // branch, then loads that region's branches and region-level payment modes; clearing it
        // resets the branch spinner and falls back to client-level modes.
        regionName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, View view, int position, long id) {
                if (position > 0) {
                    clearBusinessTypes();
                    regionName.setError("");
                    selectedCompRoId = companiesRo.get(position).getId();
                    selectedCompRoName = companiesRo.get(position).getName();
                    fetchCompanyDetails("next", 2, selectedCompId, selectedCompRoId, "", "");
                    fetchPaymentModes(2, selectedCompId, selectedCompRoId, "", "");
                } else {
                    selectedCompRoId = "";
                    selectedCompRoName = "";
                    spinnerControl(3);
                    /* region cleared: the branch spinner is reset, so payment modes are fetched again at client level */
                    fetchPaymentModes(1, selectedCompId, "", "", "");
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

        // Choosing a branch empties the product spinners, loads branch-level payment modes and
        // loads product types for this branch with the fixed service and business ids; clearing it
        // falls back to region-level modes.
        branchName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, View view, int position, long id) {
                if (position > 0) {
                    clearBusinessTypes();
                    branchName.setError("");
                    selectedBranchId = companiesBranch.get(position).getId();
                    selectedBranchName = companiesBranch.get(position).getName();

                    fetchPaymentModes(3, selectedCompId, selectedCompRoId, selectedBranchId, "");
                    fetchProductType(0, selectedServiceID, selectedBranchId, selectedBusinessID);
                } else {
                    selectedBranchId = "";
                    selectedBranchName = "";
                    spinnerControl(2);
                    /* branch cleared: payment modes are fetched again at region level */
                    fetchPaymentModes(2, selectedCompId, selectedCompRoId, "", "");
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

        // A new product type empties the template so the later sub-type choice looks it up again,
        // then loads sub-types for this product in fill mode 0.
        productType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, View view, int position, long id) {
                if (position > 0) {
                    productType.setError("");
                    selectedProductID = productTypeList.get(position).getId();
                    selectedProductName = productTypeList.get(position).getName();
                    template_id = "";
                    template_data = "";
                    fetchProductSubType(0, selectedProductID);
                } else {
                    selectedProductID = "";
                    selectedProductName = "";
                    try {
                        productSubTypeList.clear();
                        productSubTypeArryList.clear();
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_product_sub_type));
                        productSubTypeList.add(generalPojo);
                        productSubTypeAdapter.notifyDataSetChanged();

                        productSubType.setSelection(0);
                        productSubType.setEmpty("");
                        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        productSubType.setAdapter(productSubTypeAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

        // Choosing a sub-type records it, may show the fee message, and starts the template lookup
        // for the company category and product; clearing it hides the fee message.
        productSubType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onItemSelected(MaterialSpinner spinner, View view, int position, long id) {
                if (position > 0) {
                    productSubType.setError("");
                    selectedProductSubID = productSubTypeList.get(position).getId();
                    selectedProductSubName = productSubTypeList.get(position).getName();
                    template_id = "";
                    template_data = "";

                    // The raw list has no placeholder, so spinner position 2 reads raw row 1.
                    productSubTypes = productSubTypeArryList.get(position - 1);
                    if (!productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                        // The fee shows at once when the only mode has id 2; with exactly two
                        // modes it shows only if the radio button with id 2 is already checked.
                        // With one mode of another id, or three or more modes, the fee message and
                        // caseFee are left as they were.
                        if (payment_modesArrayList.size() == 1 && payment_modesArrayList.get(0).getId() == 2) {

                            if (productSubTypes != null && !productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                                payment_mode_text.setVisibility(View.VISIBLE);
                                val_payment_mode_error.setVisibility(View.INVISIBLE);
                                // The amount message from Pref has its "<amount>" token replaced
                                // by the fee, so a message "Fee: <amount>" with fee "500" reads
                                // "Fee: 500".
                                payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                                caseFee = productSubTypes.getCustomer_case_fee().trim();
                            } else {
                                payment_mode_text.setVisibility(View.GONE);
                                caseFee = "";
                            }
                        } else if (payment_modesArrayList.size() == 2) {
                            if (rdbtn != null) {
                                for (int i = 0; i < rdbtn.length; i++) {
                                    if (rdbtn[i].getId() == 2 && rdbtn[i].isChecked()) {
                                        payment_mode_text.setVisibility(View.VISIBLE);
                                        val_payment_mode_error.setVisibility(View.INVISIBLE);
                                        payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                                        caseFee = productSubTypes.getCustomer_case_fee().trim();

                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The template lookup runs asynchronously; template_id stays "" until it
                    // completes, and submitting before that shows the no-template message.
                    getTemplate(selectedCategoryID, selectedProductID);
                } else {
                    selectedProductSubID = "";
                    selectedProductSubName = "";
                    productSubTypes = null;
                    payment_mode_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

        // Exactly 10 characters start a local freelancer lookup; any other length, including while
        // typing, clears the match and resets and disables the company, region and branch
        // spinners.
        mobileSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Cleared on every edit so a new number can offer the sync dialog again.
                syncUserFlag = false;

                // The untrimmed length is compared with 10 while the trimmed text is stored and
                // searched.
                if (charSequence.toString().length() == 10) {
                    search_mobile = charSequence.toString().trim();
                    mobile_search_textinputlayout.setError("");
                    fetchFreelancerListMobileSearch(charSequence.toString().trim(), 1);
                } else {
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");
                    selectedCompIdNew = "";
                    selectedBranchIdNew = "";
                    client_pos = -1;
                    bo_pos = -1;
                    client_ofe_id = "";
                    client_ofe_mobile = "";
                    client_ofe_name = "";
                    search_mobile = "";

                    spinnerControl(5); //it will reset all the RO, BO, Company Spinners and product related spinners also

                    company.setEnabled(false);
                    branchName.setEnabled(false);
                    regionName.setEnabled(false);

                    payment_mode_str = "";
                    caseFee = "";

                    payment_mode_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

        // The end icon opens the device contacts only when READ_CONTACTS is already granted;
        // otherwise just a toast is shown and no permission is requested here.
        mobile_search_textinputlayout.setEndIconOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                boolean result = ContextCompat.checkSelfPermission(NewCaseStep1Activity.this,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    // load device contacts
                    new LoadContact().execute();
                } else {
                    Toast.makeText(context, getString(R.string.screen1_contact_person_permission_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

        contactNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank text is ignored, which also covers the empty text produced when the
                // watcher itself clears the field; typing "3" as the first digit clears it, "7"
                // stays.
                if (charSequence.toString().trim().length() > 0) {
                    /* a first digit below 5 is not accepted */
                    if (charSequence.length() == 1) {
                        try {
                            if (Integer.parseInt(charSequence.toString()) < 5)
                                contactNo.setText("");
                        } catch (Exception e) {
                            /* a non-numeric first character is ignored */
                        }
                    } else if (charSequence.length() >= 10)
                        textinputlayout_mobile.setError("");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
        // A true result from Utility.validateRef is treated as invalid; the error shows only while
        // the reference is mandatory and is cleared otherwise.
        add_ref.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() > 0) {
                    if (add_ref_mand && Utility.validateRef(add_ref)) {
                        if (add_ref.getText().toString().length() == 0)
                            textinputlayout_add_ref.setError(getString(R.string.screen1_pls_enter_reference));
                        else
                            textinputlayout_add_ref.setError(getString(R.string.screen1_referance_len_2_to_50_char));
                    } else {
                        textinputlayout_add_ref.setError("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
    }

    /**
     * One mode is shown as a plain label whose tag holds the mode id; two or more become radio
     * buttons with none checked, so validateForm requires a tap. Callers only pass a non-empty
     * list.
     */
    public void addRadioButtons(ArrayList<Payment_modes> payment_modesArrayList_new) {
        val_payment_mode_error.setVisibility(View.INVISIBLE);
        if (payment_modesArrayList_new.size() == 1) {
            payment_mode_str = "";
            mRgAllButtons.setVisibility(View.GONE);
            txt_payment_mode.setVisibility(View.VISIBLE);
            txt_payment_mode.setText(payment_modesArrayList_new.get(0).getName());
            txt_payment_mode.setTag(payment_modesArrayList_new.get(0).getId());

            // For the single mode with id 2, the fee of the current sub-type is shown and stored;
            // a single mode with another id leaves caseFee unchanged.
            if (payment_modesArrayList_new.size() == 1 && payment_modesArrayList_new.get(0).getId() == 2) {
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
            int i;
            // Old buttons are removed so repeated fetches don't stack extra buttons, and
            // clearCheck leaves none selected.
            mRgAllButtons.removeAllViews();
            mRgAllButtons.setOrientation(LinearLayout.HORIZONTAL);
            rdbtn = new RadioButton[payment_modesArrayList_new.size()];
            mRgAllButtons.clearCheck();

            for (i = 0; i < payment_modesArrayList_new.size(); i++) {
                rdbtn[i] = new RadioButton(NewCaseStep1Activity.this);
                // Using the payment mode id as the view id lets the sub-type listener and
                // createCaseInDB's radio id string refer to the same number.
                rdbtn[i].setId(payment_modesArrayList_new.get(i).getId());
                rdbtn[i].setText(payment_modesArrayList_new.get(i).getName());
                rdbtn[i].setTextSize(11);
                rdbtn[i].setOnClickListener(new BaseActivity.OnSingleClickListener() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onSingleClick(View v1) {
                        // Stores the tapped mode id as text, e.g. "2", which createCaseInDB writes
                        // as the fee payment mode when more than one mode is offered.
                        payment_mode_str = v1.getId() + "";
                        val_payment_mode_error.setVisibility(View.INVISIBLE);
                        // Mode 2 shows and stores the current sub-type's fee, or hides it when
                        // there is no sub-type or fee; any other mode hides the message and
                        // empties caseFee.
                        if (v1.getId() == 2) {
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

    /**
     * Strips a "Rs." prefix and parses the rest, so "Rs. 250" gives 250.0; text that does not
     * parse returns 0 after printing the stack trace. replaceAll treats "." as any character, but
     * it only runs when the literal "Rs." is present.
     */
    private float getCaseFee(String caseFee_str) {
        float f = 0;
        try {
            if (caseFee_str.contains("Rs."))
                f = Float.parseFloat(caseFee_str.replaceAll("Rs.", "").trim());
            else
                f = Float.parseFloat(caseFee_str.trim());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Loads branch-user rows for the given level and reads the JSON payment-mode array from the
     * first row: level 3 uses the branch column, level 2 the region column, anything else the
     * client column. Each array element is mapped by Gson onto Payment_modes.
     */
    void fetchPaymentModes(int from, String c_id, String ro_id, String bo_id, String bm_id) {

        LocalDB.getInstance(this).getBranchUsers(from, c_id, ro_id, bo_id, bm_id, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsersIterator) {
                // A new list replaces the old reference so modes from the previous level are never
                // mixed in.
                payment_modesArrayList = new ArrayList<>();
                try {
                    JSONArray paymentArray = null;
                    if (from == 3) {
                        paymentArray = new JSONArray(branchUsersIterator.get(0).getBo_payment_modes());
                    } else if (from == 2) {
                        paymentArray = new JSONArray(branchUsersIterator.get(0).getRo_payment_modes());
                    } else {
                        paymentArray = new JSONArray(branchUsersIterator.get(0).getClient_payment_modes());
                    }

                    for (int jj = 0; jj < paymentArray.length(); jj++) {
                        Payment_modes payment_modes = new Gson().fromJson(paymentArray.get(jj).toString(), Payment_modes.class);
                        payment_modesArrayList.add(payment_modes);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a parse error, so the row is shown with whatever modes were
                    // parsed or hidden when none were.
                    if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
                        payment_mode_ll.setVisibility(View.VISIBLE);
                        addRadioButtons(payment_modesArrayList);
                    } else
                        payment_mode_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });

    }

    /**
     * Hides the soft keyboard for the window that holds the given field.
     */
    private void hideKeyboard(EditText edittext) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows the keyboard only if the view actually took focus.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Validates first; with agreement_flag 0 it goes straight to the template check and the
     * confirmation dialog. Otherwise access is checked again through fetchBusinessType,
     * fetchProductType mode 1 and fetchProductSubType mode 1, which end in the same dialogs.
     */
    void submitForm() {
        validate_check = true;
        validateForm();
        if (validate_check) {
            if (Pref.getIn().getPrefInt("agreement_flag") == 0) {
                if (template_id.equalsIgnoreCase("")) {
                    button.setEnabled(true);
                    alertMessageDialog(getString(R.string.screen1_create_direct_case), getString(R.string.screen1_no_template_for_selection));
                } else
                    alertMessageDialog(getString(R.string.alert_title), getString(R.string.screen1_case_creation_msg1) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName + getString(R.string.screen1_case_creation_msg2), 1);
            } else {
                fetchBusinessType("", 2, selectedBusinessID, Pref.getIn().getId(), selectedServiceID, "login");
            }
        } else {
            button.setEnabled(true);
        }
    }

    /**
     * With from 0 only OK is shown; any other value relabels the buttons Continue and Edit, and
     * only from 1 makes Continue create the case. Nothing is shown while the activity is
     * finishing.
     */
    public void alertMessageDialog(String title, String message, final int from) {

        final Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);
        ((Bt_Dialog) alert_dialog).setdata(true, title, message, getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
        if (from == 0) {
            ((Bt_Dialog) alert_dialog).btn_close.setVisibility(View.GONE);
        } else {
            ((Bt_Dialog) alert_dialog).btn_ok.setText(getString(R.string.screen1_continue));
            ((Bt_Dialog) alert_dialog).btn_close.setText(getString(R.string.screen1_edit));
        }
        ((Bt_Dialog) alert_dialog).btn_close.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        ((Bt_Dialog) alert_dialog).btn_ok.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                if (from == 1) {
                    createCaseInDB();
                }
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Builds the case record from the current selections and fields, then posts it with addCaseApi
     * when online or hands it to SaveOffline with screen_1_flag true when offline.
     */
    void createCaseInDB() {
        button.setEnabled(true);

        // This client-side id goes into the record and is sent as case_offline_id.
        String case_offline_id = Utility.generateID();

        CreateCase createCase = new CreateCase();

        // The preview-image settings come from the first regional-user row of the chosen company.
        ArrayList<BranchUsers> branchUsers_list = (ArrayList<BranchUsers>) LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().getCRegionalUsers(selectedCompId);

        if (branchUsers_list != null) {
            createCase.setPreview_image_timer(branchUsers_list.get(0).getPreview_image_timer());
            createCase.setShow_preview_image(branchUsers_list.get(0).getShow_preview_image());
        }
        createCase.setFormat_number(format_number.getText().toString());//format_number
        createCase.setClient_id(selectedCompId);
        createCase.setClient_name(selectedCompName);
        createCase.setRo_id(selectedCompRoId);
        createCase.setRo_name(selectedCompRoName);
        createCase.setBo_id(selectedBranchId);
        createCase.setBo_name(selectedBranchName);
        createCase.setCp_name("");
        createCase.setCp_mobile(contactNo.getText().toString());
        createCase.setAdd_ref_number(add_ref.getText().toString());
        createCase.setAddress("");
        createCase.setEmail("");
        createCase.setState("");
        createCase.setVehicle_state("");
        createCase.setCity("");
        createCase.setVehicle_city("");
        createCase.setProposer_name("");
        createCase.setBusiness_id(selectedBusinessID);
        createCase.setBusiness_name(selectedBusinessName);
        createCase.setService_id(selectedServiceID);
        createCase.setService_name(selectedServiceName);
        createCase.setReg_num("");
        createCase.setVehicle_location("");

        // Example: modes [Cash id 1] give "1"; two modes with the radio for id 2 tapped give
        // payment_mode_str "2"; no modes give "".
        if (payment_modesArrayList.size() == 0) {
            createCase.setFee_payment_mode("");
        } else if (payment_modesArrayList.size() == 1) {
            createCase.setFee_payment_mode(payment_modesArrayList.get(0).getId() + "");
        } else {
            createCase.setFee_payment_mode(payment_mode_str);
        }

        createCase.setCase_fee(caseFee);
        createCase.setService_name(selectedServiceName);
        createCase.setCat_id(selectedCategoryID);
        createCase.setCat_name("");
        createCase.setProduct_id(selectedProductID);
        createCase.setProduct_sub_type_id(selectedProductSubID);
        createCase.setProduct_name(selectedProductName);
        createCase.setActual_client_id("");
        createCase.setActual_client_name("");

        createCase.setC_date(Utility.getCurrentDate());
        createCase.setU_date(Utility.getCurrentDate());
        createCase.setTemplate_id(template_id);
        createCase.setTemplate_data(template_data);
        createCase.setStatus("1");
        createCase.setCase_id("");
        createCase.setSteps("-1");
        // The later setStatus call replaces the earlier one, so the stored status is "15".
        createCase.setStatus("15");
        createCase.setImg_status("n");
        createCase.setField_values("");
        createCase.setUser_id(Pref.getIn().getEmp_id());
        createCase.setClient_ofe_user_id(client_ofe_id);
        createCase.setClient_ofe_mobile(client_ofe_mobile);
        createCase.setClient_ofe_name(client_ofe_name);
        createCase.setSearch_mobile(search_mobile);
        createCase.setFrom_mode("direct");
        createCase.setCase_offline_id(case_offline_id);

        // Online, screen_1_flag is false and the server call decides the outcome; offline, the
        // flag is true and the case is stored for later with the "direct" mode.
        if (Utility.checkInternetConnection(getApplicationContext())) {
            createCase.setScreen_1_flag(false);
            addCaseApi(createCase);
        } else {
            button.setEnabled(true);
            createCase.setScreen_1_flag(true);
            Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Direct Case", "New Case Creation|Direct Case|Screen1|Offline Save due to no internet", "" + createCase.getRowid());
            SaveOffline.createCaseOffline1(NewCaseStep1Activity.this, createCase, 1, "direct");
        }

    }

    /**
     * Clears every error, then checks the fields in screen order. Each failing field shows its
     * message, but only the first one takes focus and the scroll; for example, with no company and
     * no product type both show errors and the screen scrolls to the company spinner.
     */
    void validateForm() {
        validate_check = true;
        mobile_search_textinputlayout.setError("");
        textinputlayout_mobile.setError("");
        company.setError("");
        branchName.setError("");
        regionName.setError("");
        textinputlayout_add_ref.setError("");
        productType.setError("");
        productSubType.setError("");
        val_payment_mode_error.setVisibility(View.INVISIBLE);

        // The search number must be exactly 10 trimmed characters.
        if (mobilesearch_ll.getVisibility() == View.VISIBLE && mobileSearch.getText().toString().trim().length() != 10) {
            shiftScreenShowError(getString(R.string.screen1_pls_enter_mobile), mobile_search_textinputlayout, mobileSearch);
        }
        if (company.getVisibility() == View.VISIBLE && validateSpn(company)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_company), company, company);
        }
        // For spinners, the overload focuses and scrolls to the spinner itself; the third argument
        // it receives is not used.
        if (regionName.getVisibility() == View.VISIBLE && validateSpn(regionName)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_region), regionName, company);
        }
        if (branchName.getVisibility() == View.VISIBLE && validateSpn(branchName)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_branch), branchName, regionName);
        }
        // The reference check applies only when the chosen company marks it mandatory; the message
        // depends on whether anything was typed.
        if (add_ref_mand && Utility.validateRef(add_ref)) {
            String err_msg;
            if (add_ref.getText().toString().length() == 0)
                err_msg = getString(R.string.screen1_pls_enter_reference);
            else
                err_msg = getString(R.string.screen1_referance_len_2_to_50_char);
            shiftScreenShowError(err_msg, textinputlayout_add_ref, add_ref);
        }
        // Fewer than 10 trimmed characters fail; the message is "enter correct" if something was
        // typed and "enter" if the field is empty.
        if (validatemob(contactNo)) {
            String err_msg;
            if (contactNo.getText().toString().length() > 0)
                err_msg = getString(R.string.screen1_pls_enter_correct_mobile);
            else
                err_msg = getString(R.string.screen1_pls_enter_mobile);
            shiftScreenShowError(err_msg, textinputlayout_mobile, contactNo);
        }
        if (validateSpn(productType)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_product_type), productType, productType);
        }
        if (validateSpn(productSubType)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_product_type), productSubType, productSubType);
        }
        // A payment choice is required only when the radio group is visible and nothing is
        // checked; a single mode shown as a label needs no choice.
        if (payment_mode_ll.getVisibility() == View.VISIBLE && mRgAllButtons.getVisibility() == View.VISIBLE && mRgAllButtons.getCheckedRadioButtonId() == -1) {
            val_payment_mode_error.setText(getString(R.string.screen1_pls_select_payment_mode));
            val_payment_mode_error.setVisibility(View.VISIBLE);
            shiftscreen(payment_mode_ll);
        }

    }

    /**
     * Empty text returns false; other text must fully match the platform email pattern.
     */
    public boolean validateEmail(EditText et) {

        String email = et.getText().toString().trim();
        if (email.length() > 0) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            return emailPattern.matcher(email).matches();
        } else
            return false;
    }

    /**
     * from 0 maps business ids and names, from 1 service type ids and names; any other value adds
     * an empty entry per row.
     */
    ArrayList<GeneralPojo> getBusineessData(List<BusinessType> businessTypeList, int from) {
        ArrayList<GeneralPojo> categoryArryList = new ArrayList<>();
        for (int i = 0; i < businessTypeList.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            if (from == 0) {
                generalPojo.setId(businessTypeList.get(i).getBusiness_id());
                generalPojo.setName(businessTypeList.get(i).getBusiness_name());
            } else if (from == 1) {
                generalPojo.setId(businessTypeList.get(i).getServicetype_id());
                generalPojo.setName(businessTypeList.get(i).getServicetype_name());
            }
            categoryArryList.add(generalPojo);
        }
        return categoryArryList;
    }

    /**
     * from 0 maps category ids and names, from 1 type ids and names, into entries without a
     * placeholder.
     */
    ArrayList<GeneralPojo> getCategoryRawData(List<Categories> categoryList, int from) {
        ArrayList<GeneralPojo> productArryList = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            if (from == 0) {
                generalPojo.setId(categoryList.get(i).getCat_id());
                generalPojo.setName(categoryList.get(i).getCat_name());
            } else if (from == 1) {
                generalPojo.setId(categoryList.get(i).getType_id());
                generalPojo.setName(categoryList.get(i).getType_name());
            }
            productArryList.add(generalPojo);
        }
        return productArryList;
    }

    /**
     * One entry per sub-type row, in the same order as the input, so indices line up with
     * productSubTypeArryList.
     */
    ArrayList<GeneralPojo> getProductSubRawData(List<ProductSubTypes> productSubTypes) {
        ArrayList<GeneralPojo> productSubTypesArryList = new ArrayList<>();
        for (int i = 0; i < productSubTypes.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setId(productSubTypes.get(i).getSub_type_id());
            generalPojo.setName(productSubTypes.get(i).getSub_type_name());
            productSubTypesArryList.add(generalPojo);
        }
        return productSubTypesArryList;
    }

    /**
     * One entry per product type row, in order, without a placeholder.
     */
    ArrayList<GeneralPojo> getProductRawData(List<ProductType> productTypes) {
        ArrayList<GeneralPojo> productTypeArryList = new ArrayList<>();
        for (int i = 0; i < productTypes.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setId(productTypes.get(i).getType_id());
            generalPojo.setName(productTypes.get(i).getType_name());
            productTypeArryList.add(generalPojo);
        }
        return productTypeArryList;
    }

    /**
     * from 0 builds company entries, 1 region entries and 2 branch entries; rows with an empty id
     * or name are skipped. While building, it records the index of the entry matching the *New id
     * in client_pos, ro_pos or bo_pos.
     */
    ArrayList<GeneralPojo> getCRBMData(List<BranchUsers> branchUsers, int from) {
        ArrayList<GeneralPojo> bmArrayList = new ArrayList<>();
        for (int i = 0; i < branchUsers.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            if (from == 0) {
                if (!branchUsers.get(i).getClient_id().equals("") && !branchUsers.get(i).getClient_name().equals("")) {
                    generalPojo.setId(branchUsers.get(i).getClient_id());
                    generalPojo.setName(branchUsers.get(i).getClient_name());
                    generalPojo.setCatid(branchUsers.get(i).getClient_cat_id());
                    generalPojo.setLocation_list(branchUsers.get(i).getLocation_list());
                    generalPojo.setExpress_flow_eligible(branchUsers.get(i).getExpress_flow_eligible());
                    generalPojo.setLocation_list_applicable(branchUsers.get(i).getLocation_list_applicable());
                    generalPojo.setAggregatorclientid(branchUsers.get(i).getIs_aggregator_client());
                    generalPojo.setAdd_ref(branchUsers.get(i).getRef_no_mandatory());
                    bmArrayList.add(generalPojo);
                    // Records the list index whose id matches selectedCompIdNew.
                    // fetchCompanyDetails adds 1 for the placeholder when preselecting.
                    if (branchUsers.get(i).getClient_id().equalsIgnoreCase(selectedCompIdNew))
                        client_pos = bmArrayList.size() - 1;
                }
            } else if (from == 1) {
                if (!branchUsers.get(i).getRo_id().equals("") && !branchUsers.get(i).getRo_name().equals("")) {
                    generalPojo.setId(branchUsers.get(i).getRo_id());
                    generalPojo.setName(branchUsers.get(i).getRo_name());
                    generalPojo.setAggregatorclientid(branchUsers.get(i).getIs_aggregator_client());
                    generalPojo.setAdd_ref(branchUsers.get(i).getRef_no_mandatory());

                    // ro_pos takes the size before the add, which is the index of the entry about
                    // to be added; it equals size - 1 after the add used for companies and
                    // branches. For example, a match as the third kept region gives 2, and the
                    // spinner selects position 3.
                    if (branchUsers.get(i).getRo_id().equalsIgnoreCase(selectedCompRoIdNew))
                        ro_pos = bmArrayList.size();
                    bmArrayList.add(generalPojo);
                }
            } else if (from == 2) {
                if (!branchUsers.get(i).getBo_id().equals("") && !branchUsers.get(i).getBo_name().equals("")) {
                    generalPojo.setId(branchUsers.get(i).getBo_id());
                    generalPojo.setName(branchUsers.get(i).getBo_name());
                    generalPojo.setAggregatorclientid(branchUsers.get(i).getIs_aggregator_client());
                    generalPojo.setAdd_ref(branchUsers.get(i).getRef_no_mandatory());
                    bmArrayList.add(generalPojo);
                    if (branchUsers.get(i).getBo_id().equalsIgnoreCase(selectedBranchIdNew))
                        bo_pos = bmArrayList.size() - 1;
                }
            }
        }
        return bmArrayList;
    }

    /**
     * Acts only when body_flag is "login". For from 2, an empty result means the user has no
     * access to the business or service type and shows a dialog; any other result continues with
     * the product type access check.
     */
    void fetchBusinessType(String c_id, int from, String businessId, String id, String service_id, String body_flag) {
        if (body_flag.equalsIgnoreCase("login")) {
            LocalDB.getInstance(NewCaseStep1Activity.this).getBusinessType(id, from, businessId, service_id, body_flag, new GetBusinessType() {
                @Override
                public void onSuccess(final List<BusinessType> result) {
                    if (from == 2) {
                        if (result != null && result.size() == 0) {
                            button.setEnabled(true);
                            Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Direct Case", "New Case Creation|Direct Case|Screen1|Service type popup", "");
                            alertMessageDialog(getString(R.string.screen1_create_direct_case), getString(R.string.screen1_no_access_business_service_type));
                        } else {
                            fetchProductType(1, selectedServiceID, selectedBranchId, selectedBusinessID);
                        }
                    }
                }

                @Override
                public void onFailure(String result) {
                }
            });
        }
    }

    /**
     * Resets both product lists to just their placeholders and refreshes the current adapters;
     * unlike clearBusinessTypes it keeps the adapters, the raw sub-type rows and the selected
     * sub-type.
     */
    void updateBusinessType(int i) {
        productTypeList.clear();
        GeneralPojo generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_product_type));
        productTypeList.add(generalPojo);
        productTypeAdapter.notifyDataSetChanged();

        productSubTypeList.clear();
        GeneralPojo generalPojo1 = new GeneralPojo();
        generalPojo1.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(generalPojo1);
        productSubTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Mode 0 fills the product type spinner for the chosen branch; mode 1 checks that the selected
     * product type is among the types returned, then goes on to the sub-type access check or shows
     * the no-access dialog.
     */
    void fetchProductType(int from, String service_id, String branch_id, String businessid) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getProductType(from, service_id, branch_id, businessid, new GetProductTypes() {
            @Override
            public void onSuccess(List<ProductType> result) {
                if (from == 0) {
                    // A new list object is assigned to the field because the product type listener
                    // reads productTypeList, so it sees the new rows.
                    productTypeList = new ArrayList<>();
                    productTypeList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_product_type));
                    productTypeList.add(generalPojo);
                    productTypeList.addAll(getProductRawData(result));

                    productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productType.setAdapter(productTypeAdapter);
                    productType.setEmpty("");
                    // A size of 2 means the placeholder plus one product type, which is selected
                    // so the user doesn't have to.
                    if (productTypeList.size() == 2) {
                        productType.setSelection(1);
                    }
                } else if (from == 1) {
                    if (result != null && result.size() == 0) {
                        button.setEnabled(true);
                        alertMessageDialog(getString(R.string.screen1_create_direct_case), getString(R.string.screen1_no_access_product_type));
                    } else {
                        // Compares the returned type ids with selectedProductID ignoring case; the
                        // first match ends the loop.
                        boolean access_flag = false;
                        for (int i = 0; i < result.size(); i++) {
                            if (result.get(i).getType_id().equalsIgnoreCase(selectedProductID)) {
                                access_flag = true;
                                break;
                            }
                        }
                        if (access_flag)
                            fetchProductSubType(1, selectedProductID);
                        else {
                            button.setEnabled(true);
                            alertMessageDialog(getString(R.string.screen1_create_direct_case), getString(R.string.screen1_no_access_product_type));
                        }
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                // On failure only the button is re-enabled; no message is shown.
                button.setEnabled(true);
            }
        });
    }

    /**
     * Mode 0 queries sub-types by branch id and fills the spinner; mode 1 queries by employee id
     * and checks that the selected sub-type is allowed before confirming. The service, business
     * and product ids are the same in both modes.
     */
    void fetchProductSubType(int from, String id) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getProductSubType(selectedServiceID, from == 0 ? selectedBranchId : Pref.getIn().getEmp_id(), selectedBusinessID, id, new GetProductSubTypes() {
            @Override
            public void onSuccess(List<ProductSubTypes> result) {
                // Both the display list and the raw rows are rebuilt together so spinner position
                // p and raw row p - 1 stay aligned.
                if (from != 1) {
                    productSubTypeList = new ArrayList<>();
                    productSubTypeList.clear();
                    productSubTypeArryList.clear();
                    productSubTypeArryList.addAll(result);
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(generalPojo);
                    productSubTypeList.addAll(getProductSubRawData(result));

                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);
                    productSubType.setEmpty("");
                    // One sub-type is selected at once; with several, the dropdown opens after
                    // half a second so the user picks next.
                    if (productSubTypeList.size() == 2) {
                        productSubType.setSelection(1);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                productSubType.performClick();
                            }
                        }, 500);
                    }
                } else {
                    // Access is granted when any returned sub-type id equals the selected one
                    // ignoring case; then the template must also exist before the confirmation
                    // dialog shows.
                    boolean access_flag = false;
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).getSub_type_id().equalsIgnoreCase(selectedProductSubID)) {
                            access_flag = true;
                            break;
                        }
                    }
                    if (access_flag) {
                        button.setEnabled(true);
                        if (template_id.equalsIgnoreCase(""))
                            alertMessageDialog(getString(R.string.screen1_create_direct_case), getString(R.string.screen1_no_template_for_selection));
                        else {
                            alertMessageDialog(getString(R.string.alert_title), getString(R.string.screen1_case_creation_msg1) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName + getString(R.string.screen1_case_creation_msg2), 1);
                        }
                    } else {
                        button.setEnabled(true);
                        alertMessageDialog(getString(R.string.screen1_create_direct_case), getString(R.string.screen1_no_access_sub_product_type));
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                button.setEnabled(true);
            }
        });
    }

    /**
     * Cuts both product lists back to their placeholders, drops the raw sub-type rows and the
     * selected sub-type, and installs fresh adapters so the spinners show nothing chosen. With
     * productSubTypes null, the payment handlers have no fee to show.
     */
    void clearBusinessTypes() {
        productTypeList.clear();
        GeneralPojo generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_product_type));
        productTypeList.add(generalPojo);
        productTypeAdapter.notifyDataSetChanged();

        productSubTypeList.clear();
        productSubTypeArryList.clear();
        GeneralPojo generalPojo1 = new GeneralPojo();
        generalPojo1.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(generalPojo1);
        productSubTypeAdapter.notifyDataSetChanged();
        productSubTypes = null;

        productType.setSelection(0);
        productSubType.setSelection(0);
        productType.setEmpty("");
        productSubType.setEmpty("");
        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);

        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);
    }

    /**
     * Looks up the number in the local freelancer table and uses the first match. A match fills
     * the freelancer fields, enables the location spinners and loads companies if none is chosen;
     * no match resets the form and either offers a sync or shows a toast.
     */
    void fetchFreelancerListMobileSearch(String mobile, int from) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getFreelancerUsers(mobile, new GetFreeLancerData() {
            @Override
            public void onSuccess(List<FreelancerData> result) {
                boenableflag = false;
                boenableflag1 = false;
                beenableflag = false;
                if (result.size() > 0) {
                    // The freelancer name row is shown only when the match has a non-empty name.
                    if (result.get(0).getName() == null || result.get(0).getName().equalsIgnoreCase(""))
                        mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    else
                        mobilesearch_freelancer_ll.setVisibility(View.VISIBLE);

                    search_mobile = mobile;
                    client_ofe_mobile = result.get(0).getMobile();
                    client_ofe_id = result.get(0).getId();
                    client_ofe_name = result.get(0).getName();
                    freelancerName.setText(client_ofe_name);

                    /* the freelancer name field is editable only when the name is blank */
                    if (client_ofe_name == null || client_ofe_name.trim().length() == 0) {
                        freelancerName.setEnabled(true);
                    } else {
                        freelancerName.setEnabled(false);
                    }

                    // Enabled only here, after a match; every path that clears the match disables
                    // them again.
                    company.setEnabled(true);
                    branchName.setEnabled(true);
                    regionName.setEnabled(true);

                    // Selection 0 or -1 means no company yet, so a repeated search keeps a company
                    // the user already chose.
                    if (company.getSelection() == 0 || company.getSelection() == -1)
                        fetchCompanyDetails("next", 0, "", "", "", "");
                } else {
                    // Same reset as the search watcher uses for a number that is not 10 characters
                    // long, plus setting the company spinner to its placeholder.
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");
                    company.setSelection(0);
                    selectedCompIdNew = "";
                    selectedBranchIdNew = "";
                    client_pos = -1;
                    bo_pos = -1;
                    client_ofe_id = "";
                    client_ofe_mobile = "";
                    client_ofe_name = "";
                    search_mobile = "";

                    spinnerControl(5); //it will reset all the RO, BO, Company Spinners and product related spinners also
                    company.setEnabled(false);
                    branchName.setEnabled(false);
                    regionName.setEnabled(false);

                    // The sync offer needs syncUserFlag false, from 1 and a connection; both calls
                    // here pass 1, so after a sync has been started a second miss only shows the
                    // toast.
                    if (!syncUserFlag && from == 1 && Utility.checkInternetConnection(NewCaseStep1Activity.this))
                        alertMessageDialog(mobile, 1);
                    else
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String result) {
            }
        });
    }

    /**
     * Runs on an io thread; sync 0 deletes all stored aggregator clients before inserting, other
     * values append. Completion and errors cause no change on screen.
     */
    @Override
    public void insertAllAggregatorClient(final List<AggregateClients> aggregatorClientsIterator, final int sync) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (sync == 0)
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregatorClientsIterator);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Same pattern for branch users: sync 0 replaces the table, other values append, on an io
     * thread.
     */
    public void insertAllBranchUser(final List<BranchUsers> branchUsersIterator,
                                    final int sync) {
        Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (sync == 0)
                            LocalDB.getInstance(
                                    getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();

                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(
                                branchUsersIterator);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Requests one page of branch users, numbered by branchuser_pagination, while a progress
     * dialog is shown. On success the shared lists are cleared and LoadUsers parses the page; on
     * failure an error alert is shown and the dialog closed.
     */
    public void get_branch_users(final String mobile_num) {

        showProgressDialogLocal(getString(R.string.screen1_sync_branch_u));

        HashMap<String, String> map = new HashMap<>();

        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        map.put("page", branchuser_pagination + "");
        map.put("action", getResources().getString(R.string.branchusersnew));

        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // Cleared per page so each page's rows are inserted only once; old stored rows are
                // deleted only when page 1 is written.
                branchUsersArrayList.clear();
                aggregatorClientArrayList.clear();
                productTypeArrayList.clear();
                productSubTypeArrayList.clear();
                new LoadUsers(response, mobile_num).execute();
            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert(getString(R.string.screen1_branch_user), res, NewCaseStep1Activity.this, null, null);
                dismissDialogLocal();
            }
        });
    }

    /**
     * Downloads the full freelancer list. Status 1 with entries replaces the local table and
     * searches again; status 1 with no entries shows the not-found toast; status 90 forces a
     * logout; other statuses go to apiErrorStatusRes.
     */
    public void get_freelancer_users(final String mobile_num) {

        showProgressDialogLocal(getString(R.string.screen1_sync_users));

        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        map.put("action", getResources().getString(R.string.freelancer_users));

        // Cleared before the request so the list holds only this response's entries.
        freelancerArrayList.clear();
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                String id = "", name = "", mobile = "", preferred_clients = "";
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");

                    if (status == 1) {
                        try {
                            JSONArray freelancerList = object.getJSONArray("list");
                            for (int i = 0; i < freelancerList.length(); i++) {
                                FreelancerData data = new FreelancerData();
                                id = freelancerList.getJSONObject(i).getString("id");
                                name = freelancerList.getJSONObject(i).getString("name");
                                mobile = freelancerList.getJSONObject(i).getString("mobile");
                                preferred_clients = freelancerList.getJSONObject(i).getString("preferred_clients");

                                data.setId(id);
                                data.setName(name);
                                data.setMobile(mobile);
                                data.setPreferred_clients(preferred_clients);
                                freelancerArrayList.add(data);
                            }
                            // The insert happens only after the whole list is parsed; a missing
                            // key throws from getString, ends the loop, and nothing is inserted,
                            // while finally still closes the dialog.
                            if (freelancerArrayList.size() > 0) {
                                insertAllFreeLancer(freelancerArrayList, mobile_num);
                            } else
                                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialogLocal();
                        }
                    } else if (status == 90) {
                        dismissDialogLocal();
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, object.getString("popup_header"), object.getString("popup_description"));
                    } else {
                        dismissDialogLocal();
                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogLocal();
                }

            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert(getString(R.string.screen1_freelancer_user), res, NewCaseStep1Activity.this, null, null);
                dismissDialogLocal();
            }
        });
    }

    /**
     * Deletes all stored freelancers and inserts the new list on an io thread, then searches the
     * same number again with from 1.
     */
    public void insertAllFreeLancer(final List<FreelancerData> freeLancerIterator, final String mobile_num) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteFreelancerData();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllFreeLancerData(freeLancerIterator);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // syncUserFlag is already true at this point, so if the number is still
                        // unknown the user sees a toast rather than the sync dialog again.
                        fetchFreelancerListMobileSearch(mobile_num, 1);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * With from 1 the dialog offers a user sync; any other value shows the client-not-matched
     * message with an empty OK label. The OK button starts the sync in both cases, and Back only
     * dismisses.
     */
    public void alertMessageDialog(final String mobile_num, int from) {

        final Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);
        if (from == 1)
            ((Bt_Dialog) alert_dialog).setdata(true, getString(R.string.screen1_number_not_found), getString(R.string.screen1_speak_to_meltevel_msg), getResources().getString(R.string.cancel), getResources().getString(R.string.screen1_sync_user));
        else
            ((Bt_Dialog) alert_dialog).setdata(true, getString(R.string.alert_title), getString(R.string.screen1_client_not_match), getResources().getString(R.string.cancel), "");

        ((Bt_Dialog) alert_dialog).btn_ok.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                syncUserFlag = true;
                // Starting again from page 1 makes the first written page delete the old
                // branch-user rows.
                branchuser_pagination = 1;
                get_branch_users(mobile_num);
            }
        });
        ((Bt_Dialog) alert_dialog).btn_close.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * from 0 rebuilds the company list, 1 the region list and 2 the branch list from the
     * direct-case query. Each list gets its placeholder, is preselected from the stored position
     * or when it has a single entry, and otherwise opens its dropdown half a second later when
     * nexttobutton is not empty.
     */
    void fetchCompanyDetails(String nexttobutton, int from, String c_id, String ro_id, String bo_id, String bm_id) {
        // This local variable shadows the field of the same name; the field is not changed here.
        String search_mobile = "";
        if (boenableflag1 || beenableflag)
            search_mobile = mobileSearch.getText().toString();

        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsersDirectCase(from, c_id, ro_id, bo_id, bm_id, search_mobile, beenableflag ? 1 : 0, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsersIterator) {
                if (from == 0) {
                    companies.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setId("");
                    generalPojo.setName(getString(R.string.screen1_select_company));
                    companies.add(generalPojo);
                    ArrayList<GeneralPojo> bmArrayList = getCRBMData(branchUsersIterator, 0);
                    if (bmArrayList.size() > 0)
                        companies.addAll(bmArrayList);

                    company.setEmpty("");
                    companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
                    company.setAdapter(companyAdapter);

                    if (client_pos != -1) {
                        // client_pos is the index of the matching entry in the company list. The +1
                        // skips the "Select company" placeholder, so a match at row 0 selects
                        // spinner position 1. add_ref_mand is read from that same entry so the
                        // reference rule matches the preselected company.
                        company.setSelection(client_pos + 1);
                        add_ref_mand = companies.get(client_pos + 1).getAdd_ref().equalsIgnoreCase("y");
                        if (!add_ref_mand)
                            textinputlayout_add_ref.setError("");
                    } else if (client_ofe_id.equalsIgnoreCase("") && companies.size() == 2) {
                        // Without a freelancer id and with exactly one company, that company is
                        // selected and its reference rule applied directly.
                        company.setSelection(1);
                        add_ref_mand = companies.get(1).getAdd_ref().equalsIgnoreCase("y");
                        if (!add_ref_mand)
                            textinputlayout_add_ref.setError("");
                    } else {
                        // With a freelancer id and a single company it is selected here without
                        // setting add_ref_mand; several companies open the dropdown instead.
                        if (companies.size() == 2) {
                            company.setSelection(1);
                        } else {
                            if (nexttobutton.length() > 0) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        company.performClick();
                                    }
                                }, 500);
                            }
                        }
                    }
                } else if (from == 1) {
                    // Region and branch state and the product lists are reset before the new
                    // regions are loaded.
                    spinnerControl(4);
                    companiesRo = new ArrayList<>();
                    companiesRo.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_region));
                    companiesRo.add(generalPojo);
                    ArrayList<GeneralPojo> bmArrayList = getCRBMData(branchUsersIterator, 1);
                    if (bmArrayList.size() > 0)
                        companiesRo.addAll(bmArrayList);
                    regionName.setEmpty("");
                    companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
                    regionName.setAdapter(companyROAdapter);
                    // ro_pos indexes the list without the placeholder, so 0 selects spinner
                    // position 1.
                    if (ro_pos != -1)
                        regionName.setSelection(ro_pos + 1);
                    else if (companiesRo.size() == 2)
                        regionName.setSelection(1);
                    else {
                        if (nexttobutton.length() > 0) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    regionName.performClick();
                                }
                            }, 500);
                        }
                    }

                } else if (from == 2) {
                    // Only the branch level and the product lists are reset before the branches
                    // are loaded.
                    spinnerControl(3);
                    companiesBranch = new ArrayList<>();
                    companiesBranch.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_branch));
                    companiesBranch.add(generalPojo);
                    ArrayList<GeneralPojo> brArrayList = getCRBMData(branchUsersIterator, 2);
                    if (brArrayList.size() > 0)
                        companiesBranch.addAll(brArrayList);
                    branchName.setEmpty("");
                    companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
                    branchName.setAdapter(companyBOAdapter);
                    // bo_pos indexes the list without the placeholder, so 0 selects spinner
                    // position 1.
                    if (bo_pos != -1)
                        branchName.setSelection(bo_pos + 1);
                    else if (companiesBranch.size() == 2)
                        branchName.setSelection(1);
                    else {
                        if (nexttobutton.length() > 0) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    branchName.performClick();
                                }
                            }, 500);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String result) {
            }
        });
    }

    /**
     * Level 5 resets company, region and branch; 4 resets region and branch; 3 resets branch only.
     * Each level sets the ids it resets to "0" and their names to "", clears selectedProductID and
     * empties the product spinners; other values do nothing.
     */
    void spinnerControl(int from) {

        if (from == 5) {
            bm_active_flag = false;
            be_active_flag = false;

            selectedCompId = "0";
            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedCompIdNew = "";
            selectedBranchIdNew = "";
            selectedCompName = "";
            selectedCompRoName = "";
            selectedBranchName = "";

            companies.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setId("");
            generalPojo.setName(getString(R.string.screen1_select_company));
            companies.add(generalPojo);
            // The old adapters are notified first, then replaced with new ones after the
            // selections are set to 0.
            companyAdapter.notifyDataSetChanged();

            companiesRo.clear();
            GeneralPojo generalPojoRo = new GeneralPojo();
            generalPojoRo.setName(getString(R.string.screen1_select_region));
            companiesRo.add(generalPojoRo);
            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();
            GeneralPojo generalPojoBranch = new GeneralPojo();
            generalPojoBranch.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(generalPojoBranch);
            companyBOAdapter.notifyDataSetChanged();

            company.setSelection(0);
            regionName.setSelection(0);
            branchName.setSelection(0);
            company.setEmpty("");
            regionName.setEmpty("");
            branchName.setEmpty("");

            companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
            company.setAdapter(companyAdapter);

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            selectedProductID = "";
            clearBusinessTypes();
        } else if (from == 4) {
            // Keeps the chosen company but clears everything below it.
            bm_active_flag = false;
            be_active_flag = false;
            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedCompRoName = "";
            selectedBranchName = "";

            companiesRo.clear();
            GeneralPojo generalPojoRo = new GeneralPojo();
            generalPojoRo.setName(getString(R.string.screen1_select_region));
            companiesRo.add(generalPojoRo);
            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();
            GeneralPojo generalPojoBranch = new GeneralPojo();
            generalPojoBranch.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(generalPojoBranch);
            companyBOAdapter.notifyDataSetChanged();

            regionName.setSelection(0);
            branchName.setSelection(0);
            regionName.setEmpty("");
            branchName.setEmpty("");

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);
            selectedProductID = "";
            clearBusinessTypes();
        } else if (from == 3) {
            bm_active_flag = false;
            be_active_flag = false;
            selectedBranchId = "0";
            selectedBranchName = "";

            companiesBranch.clear();
            GeneralPojo generalPojoBranch = new GeneralPojo();
            generalPojoBranch.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(generalPojoBranch);
            companyBOAdapter.notifyDataSetChanged();

            branchName.setSelection(0);
            branchName.setEmpty("");

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);
            selectedProductID = "";
            clearBusinessTypes();
        }
    }

    /**
     * The error is always set, but only the first error of a run focuses the given view and
     * scrolls to the layout's top. The scroll is posted so it runs after the current work on the
     * UI thread.
     */
    public void shiftScreenShowError(String errorMsg, TextInputLayout textView, final View view) {
        textView.setError(errorMsg);
        if (validate_check) {
            view.requestFocus();
            validate_check = false;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, textView.getTop());
                }
            });
        }
    }

    /**
     * Same as the text-field overload, except that the spinner itself takes focus and is the
     * scroll target.
     */
    public void shiftScreenShowError(String errorMsg, MaterialSpinner textView, final View view) {
        textView.setError(errorMsg);
        if (validate_check) {
            textView.requestFocus();
            validate_check = false;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, textView.getTop());
                }
            });
        }
    }

    /**
     * Shows the given text and, on the first error only, scrolls to the view's bottom without
     * moving focus.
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

    /**
     * Used for the payment mode row; on the first error only, it focuses the view and scrolls to
     * its bottom.
     */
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
     * Returns true when invalid: position 0 (the placeholder), -1 (nothing selected) or a null
     * item.
     */
    public boolean validateSpn(MaterialSpinner spn) {
        if (spn.getSelection() <= 0 || spn.getSelectedItem() == null || spn.getSelectedItem().toString().length() < 0) {
            return true;
        } else
            return false;
    }

    /**
     * True when the trimmed text is empty.
     */
    public boolean validateET(EditText et) {
        if (et.getText().toString().trim().length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Fails outside 4 to 15 trimmed characters, so "123" fails and "1234" passes.
     */
    public boolean validateFormatNumber(EditText et) {
        if (et.getText().toString().trim().length() < 4 || et.getText().toString().trim().length() > 15)
            return true;
        else
            return false;
    }

    /**
     * Fails under 10 trimmed characters; longer text passes this check.
     */
    public boolean validatemob(EditText et) {
        if (et.getText().toString().trim().length() < 10)
            return true;
        else
            return false;
    }

    /**
     * True when the trimmed text is empty.
     */
    public boolean validateTV(TextView tv) {
        if (tv.getText().toString().trim().length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Opens sp2 only when sp1 has a real choice and sp2 is still at position 0.
     */
    public void focusSpinner_onSpinnerDone(Spinner sp1, Spinner sp2) {
        if (sp1.getSelectedItemPosition() != 0 && sp2.getSelectedItemPosition() == 0)
            sp2.performClick();
    }

    /**
     * Fails under 5 trimmed characters.
     */
    public boolean validateregNo(EditText et) {
        if (et.getText().toString().trim().length() < 5)
            return true;
        else
            return false;
    }

    /**
     * Matches the whole string, because of the anchors, against two letters, two digits, two or
     * three letters and four digits separated by single spaces; "AB 12 CD 3456" matches and
     * "AB12CD3456" does not.
     */
    Boolean isValidNumber(String reg) {
        String regex = "^[A-Za-z]{2}\\s[0-9]{2}\\s[A-Za-z]{2,3}\\s[0-9]{4}$";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(reg);
        return matcher.find() ? true : false;


    }

    /**
     * Only ASCII capitals count, so 'a' returns false.
     */
    Boolean isLetter(char a) {
        if (a >= 'A' && a <= 'Z')
            return true;
        else
            return false;
    }

    /**
     * Only ASCII digits '0' to '9' count.
     */
    Boolean isNumber(char a) {
        if (a >= '0' && a <= '9')
            return true;
        else
            return false;
    }

    /**
     * Inserts the case on an io thread and keeps the new row id in the rowid field; on completion
     * it stores that id on the record and shows the case-created dialog, and on error it shows a
     * not-created toast.
     */
    public void createCase(final CreateCase createCase, int from) {
        Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Written on the io thread and read in onComplete on the main thread,
                        // after the insert has finished.
                        rowid = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().insertCase(createCase);
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        createCase.setRowid((int) rowid);
                        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Direct Case", "New Case Creation|Direct Case|Screen1|Case Created popup", createCase.getCase_id());
                        alertMessageDialog(createCase, from);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Looks up the template for the category and product type together with the fixed business and
     * service ids, the company and the chosen sub-type. On completion a found row fills
     * template_id, template_data and client_id; with no row they keep the "" set by the listeners.
     */
    public void getTemplate(final String cat_id, final String type_id) {
        Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        templateData = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().getTemplateData(cat_id, type_id, selectedBusinessID, selectedServiceID, selectedCompId, selectedProductSubID);
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (templateData != null) {
                            template_id = templateData.getTemplate_id();
                            template_data = templateData.getTemplate_json();
                            client_id = templateData.getClient_id();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Single-button notice: both buttons and the Back key just dismiss it, and nothing is shown
     * while the activity is finishing.
     */
    @Override
    public void alertMessageDialog(String TITLE, String desc) {
        final Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);
        ((Bt_Dialog) alert_dialog).setdata(false, TITLE, desc, "", getResources().getString(R.string.ok));
        ((Bt_Dialog) alert_dialog).btn_close.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        ((Bt_Dialog) alert_dialog).btn_ok.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Posts the case form to the server behind a progress dialog. Status 1 takes case_id,
     * case_auto_id and an optional secondary_case_id and stores the case locally; status 90 forces
     * a logout; status 15 shows the update popup from saved prefs; others go to apiErrorStatusRes.
     */
    public void addCaseApi(final CreateCase createCaseData) {

        showProgressDialogLocal(getString(R.string.screen1_creating_case));
        HashMap<String, String> map = new HashMap<>();

        Utility.generateID();
        map.put("product_category_id", selectedCategoryID);//selectedCategoryID contains category id
        map.put("case_offline_id", createCaseData.getCase_offline_id());
        map.put("cho_id", selectedCompId);
        map.put("cro_id", selectedCompRoId);
        map.put("cbo_id", selectedBranchId);
        map.put("business_type_id", createCaseData.getBusiness_id());
        map.put("service_type_id", createCaseData.getService_id());
        // Sends the last location held in LocationUpdates' static fields, as text.
        map.put("cp_lat", "" + LocationUpdates.lat);
        map.put("cp_lon", "" + LocationUpdates.lng);
        // Removes an "Other|" prefix, so "Other|Yard 4" is sent as "Yard 4"; here the location is
        // always "" from createCaseInDB.
        map.put("vehicle_location", createCaseData.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", createCaseData.getReg_num());
        map.put("product_type_id", createCaseData.getProduct_id());
        map.put("product_sub_type_id", createCaseData.getProduct_sub_type_id());
        map.put("template_id", createCaseData.getTemplate_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("submit_initiated_at", createCaseData.getC_date());
        map.put("chk_version", "y");
        map.put("fee_payment_mode", createCaseData.getFee_payment_mode());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("actual_client_id", createCaseData.getActual_client_id());
        map.put("actual_client_name", createCaseData.getActual_client_name());
        map.put("cp_name", createCaseData.getCp_name());
        map.put("cp_mobile", createCaseData.getCp_mobile());
        map.put("cp_email", createCaseData.getEmail());
        map.put("cp_address", createCaseData.getAddress());
        map.put("cp_state", createCaseData.getState());
        map.put("cp_city", createCaseData.getCity());
        map.put("vehicle_state", createCaseData.getVehicle_state());
        map.put("vehicle_city", createCaseData.getVehicle_city());
        map.put("client_ofe_user_id", createCaseData.getClient_ofe_user_id());
        map.put("client_ofe_mobile", createCaseData.getClient_ofe_mobile());
        map.put("search_mobile", createCaseData.getSearch_mobile());
        //Proposer Name
        map.put("proposer_name", createCaseData.getProposer_name());
        map.put("format_no", createCaseData.getFormat_number());
        map.put("c_lan_no", createCaseData.getAdd_ref_number());

        map.put("action", getResources().getString(R.string.add_direct_case));

        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Direct Case", "New Case Creation|Direct Case|Screen1", "");
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            JSONObject obj = object.getJSONObject("data");
                            String case_id = obj.getString("case_id");
                            // The numeric auto id becomes text, e.g. 4521 gives "4521", and is
                            // kept as the offline id.
                            String Offline_id = obj.getInt("case_auto_id") + "";

                            if (obj.has("secondary_case_id"))
                                createCaseData.setSecondary_case_id(obj.getString("secondary_case_id"));
                            createCaseData.setCase_id(case_id);
                            createCaseData.setOffline_id(Offline_id);
                            createCaseData.setScreen_1_flag(false);
                            createCase(createCaseData, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, object.getString("popup_header"), object.getString("popup_description"));
                    } else if (status == 15) {
                        updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());
                    } else {
                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, object);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The progress dialog is closed on every success path, including parse errors,
                    // because this sits in finally.
                    dismissDialogLocal();
                }
            }

            @Override
            public void onFailure(String res) {
                dismissDialogLocal();
                new Validation().showErrorAlert(getString(R.string.add_case), res, NewCaseStep1Activity.this, null, null);
            }
        });
    }

    /**
     * Non-cancellable, non-draggable sheet that shows the given registration message; OK sends the
     * same case again with addCaseApi, and Cancel only closes it.
     */
    public void regnoPop(final CreateCase createCase, String reg_string) {
        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(NewCaseStep1Activity.this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setCancelable(false);
        alert_dialog.setCanceledOnTouchOutside(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.popup_add_case);

        TextView alertTitle = alert_dialog.findViewById(R.id.alert_title);
        TextView alertText = alert_dialog.findViewById(R.id.alert_text);
        TextView btnCancel = alert_dialog.findViewById(R.id.btn_cancel);
        TextView btnOk = alert_dialog.findViewById(R.id.btn_ok);

        alertTitle.setText(getString(R.string.screen1_add_direct_case));
        alertText.setText(reg_string + getString(R.string.screen1_click_ok_for_regno));
        btnOk.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Direct Case", "New Case Creation|Direct Case|Screen1|Duplicate Registration Check Popup|Continue button Click", "");
                alert_dialog.dismiss();
                showProgressDialogLocal(getString(R.string.screen1_creating_case));
                addCaseApi(createCase);

            }
        });
        btnCancel.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Direct Case", "New Case Creation|Direct Case|Screen1|Duplicate Registration Check Popup|Cancel button Click", "");
                alert_dialog.dismiss();
            }
        });
        alert_dialog.show();
    }

    /**
     * Success dialog for a created case; its title shows the secondary case id when one was
     * returned, otherwise the main case id. Continue opens step 3 with the template and case data
     * and closes this screen; Cancel only dismisses.
     */
    public void alertMessageDialog(final CreateCase createCase, final int from) {
        final Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);
        if (createCase.getSecondary_case_id().equalsIgnoreCase(""))
            ((Bt_Dialog) alert_dialog).setdata(false, getString(R.string.case_id) + createCase.getCase_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));
        else
            ((Bt_Dialog) alert_dialog).setdata(false, getString(R.string.case_id) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));

        if (((Bt_Dialog) alert_dialog).iv_alert != null) {
            ((Bt_Dialog) alert_dialog).iv_alert.setVisibility(View.VISIBLE);
            // LinearLayout.LayoutParams takes pixels, so the icon is 65 by 65 pixels whatever the
            // screen density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(65, 65);
            ((Bt_Dialog) alert_dialog).iv_alert.setLayoutParams(layoutParams);
            ((Bt_Dialog) alert_dialog).iv_alert.setImageResource(R.drawable.ic_check_white_bg);
        }
        if (((Bt_Dialog) alert_dialog).btn_ok != null)
            ((Bt_Dialog) alert_dialog).btn_ok.setText(getString(R.string.proceed_to_fill_dtls));
        if (((Bt_Dialog) alert_dialog).tv_title != null) {
            ((Bt_Dialog) alert_dialog).tv_title.setTextColor(getResources().getColor(R.color.txt_black));
            ((Bt_Dialog) alert_dialog).tv_title.setTypeface(((Bt_Dialog) alert_dialog).tv_title.getTypeface(), Typeface.BOLD);
        }
        if (((Bt_Dialog) alert_dialog).tv_desc != null) {
            ((Bt_Dialog) alert_dialog).tv_desc.setTextColor(getResources().getColor(R.color.green));
            ((Bt_Dialog) alert_dialog).tv_desc.setTextSize(26);
            ((Bt_Dialog) alert_dialog).tv_desc.setTypeface(((Bt_Dialog) alert_dialog).tv_desc.getTypeface(), Typeface.BOLD);
        }
        ((Bt_Dialog) alert_dialog).btn_close.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Direct Case", "New Case Creation|Direct Case|Screen1|Case Created popup|Cancel button click", createCase.getCase_id());

                alert_dialog.dismiss();
            }
        });
        ((Bt_Dialog) alert_dialog).btn_ok.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Direct Case", "New Case Creation|Direct Case|Screen1|Case Created popup|Continue button click", createCase.getCase_id());

                // Step 3 gets the template, product type, case id and local row id; screen1_flag
                // false and screen2_flag true are passed as fixed values.
                Intent intent = new Intent(NewCaseStep1Activity.this.context, NewCaseStep3Activity.class);
                intent.putExtra("template_id", template_id);
                intent.putExtra("carType", selectedProductID);
                intent.putExtra("field_values", "");
                intent.putExtra("template_data", template_data);
                intent.putExtra("case_id", createCase.getCase_id());
                intent.putExtra("rowid", createCase.getRowid());
                intent.putExtra("screen1_flag", false);
                intent.putExtra("screen2_flag", true);
                intent.putExtra("from", from + "");
                startActivity(intent);
                // This screen finishes, so going back from step 3 does not return here.
                finish();
                alert_dialog.dismiss();
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Parses one page of branch users off the main thread, then writes it and moves on. The walk
     * goes from HO to RO, BO, BM and BE and hands each leaf to saveBranchUsers with the inherited
     * payment modes and settings. Missing BM or BE levels are passed as empty objects, so a branch
     * with no managers still yields one row.
     */
    public class LoadUsers extends AsyncTask<Void, Void, Void> {
        JSONObject object;
        String res, title = "", des = "", mobile_num;
        int status = 0, count;
        boolean nextPage, flag = false;

        /**
         * Stores the raw response and the mobile number that the final freelancer search will use.
         */
        public LoadUsers(String res, String mobile_num) {
            this.res = res;
            this.object = null;
            this.flag = false;
            this.mobile_num = mobile_num;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                object = new JSONObject(res);
                // If parsing fails before the status is read, status stays 0 and onPostExecute
                // reports it through apiErrorStatusRes; next_page is true only for "y" ignoring
                // case.
                status = object.getInt("status");

                //Next Page : Start
                if (object.has("next_page"))
                    nextPage = object.getString("next_page").equalsIgnoreCase("y");
                else
                    nextPage = false;
                //Next Page : End
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a status of 1 walks the list; status 90 has already kept the popup text for the
            // logout alert.
            if (status == 1) {
                String name, id, client_cat_id, direct_case_status;
                String aggr_cl_id;
                String location_list;
                String expressFlowEligible;
                String payment_modes, bo_payment_modes, ro_payment_modes;
                String location_list_applicable;
                String ref_no_mandatory = "n";
                String is_aggregator_client, vahan_apiaccess;
                int show_preview_image = 0;
                int preview_image_timer = 0;

                try {
                    JSONObject ho = object.getJSONObject("list");
                    JSONArray hoArray = ho.getJSONArray("HO");
                    JSONArray acArray;
                    count = hoArray.length();

                    for (int i = 0; i < hoArray.length(); i++) {
                        name = hoArray.getJSONObject(i).getString("name");
                        id = hoArray.getJSONObject(i).getString("id");
                        client_cat_id = hoArray.getJSONObject(i).getString("client_cat_id");
                        direct_case_status = hoArray.getJSONObject(i).has("direct_case") ? hoArray.getJSONObject(i).getString("direct_case") : "n";
                        // Optional per-client values are reset for each HO so values from the
                        // previous client don't carry over.
                        ref_no_mandatory = "n";
                        show_preview_image = 0;
                        preview_image_timer = 0;
                        if (hoArray.getJSONObject(i).has("ref_no_mandatory")) {
                            ref_no_mandatory = hoArray.getJSONObject(i).getString("ref_no_mandatory");
                        }
                        is_aggregator_client = hoArray.getJSONObject(i).getString("is_aggregator_client");
                        if (hoArray.getJSONObject(i).has("show_preview_image")) {
                            // The boolean becomes 1 or 0, matching the int kept for each branch
                            // row.
                            show_preview_image = hoArray.getJSONObject(i).getBoolean("show_preview_image") ? 1 : 0;
                        }
                        if (hoArray.getJSONObject(i).has("preview_image_timer")) {
                            preview_image_timer = hoArray.getJSONObject(i).getInt("preview_image_timer");
                        }

                        payment_modes = hoArray.getJSONObject(i).getString("payment_modes");//payment_modes
                        location_list_applicable = hoArray.getJSONObject(i).getString("location_list_applicable");//location_list_applicable
                        location_list = hoArray.getJSONObject(i).getString("location_list");//location_list
                        expressFlowEligible = hoArray.getJSONObject(i).getString("express_flow_eligible");//Express Flow
                        vahan_apiaccess = hoArray.getJSONObject(i).has("vahan_apiaccess_app") ? hoArray.getJSONObject(i).getString("vahan_apiaccess_app") : "n";

                        // Only aggregator clients ("1") have AC entries; each is tagged with its
                        // parent HO id.
                        if (is_aggregator_client.equalsIgnoreCase("1")) {
                            acArray = hoArray.getJSONObject(i).getJSONArray("AC");
                            for (int ii = 0; ii < acArray.length(); ii++) {

                                AggregateClients aggregateClients = new Gson().fromJson(acArray.getJSONObject(ii).toString(), AggregateClients.class);
                                aggregateClients.setClient_id(id);
                                aggregatorClientArrayList.add(aggregateClients);
                            }
                        }

                        /*------------------HO Product Start---------*/

                        businessType(id, hoArray.getJSONObject(i).getJSONArray("bussiness_type"));

                        /*------------------HO Product End---------*/
                        JSONArray roArray = hoArray.getJSONObject(i).getJSONArray("RO");

                        // A region or branch with an empty child array adds no rows, so an RO
                        // without branches leaves nothing for that region.
                        if (roArray.length() > 0) {
                            for (int j = 0; j < roArray.length(); j++) {
                                BM bm = new Gson().fromJson(roArray.getJSONObject(j).toString(), BM.class);
                                // Region level "1" takes the HO's business types and payment
                                // modes; any other value uses the region's own.
                                if (roArray.getJSONObject(j).getString("agr_client_level").equalsIgnoreCase("1")) {
                                    businessType(bm.getId(), hoArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                    ro_payment_modes = hoArray.getJSONObject(i).getString("payment_modes");
                                } else {
                                    ro_payment_modes = roArray.getJSONObject(j).getString("payment_modes");
                                    businessType(bm.getId(), roArray.getJSONObject(j).getJSONArray("bussiness_type"));
                                }

                                JSONArray boArray = roArray.getJSONObject(j).getJSONArray("BO");
                                if (boArray.length() > 0) {
                                    for (int k = 0; k < boArray.length(); k++) {
                                        BM bo = new Gson().fromJson(boArray.getJSONObject(k).toString(), BM.class);
                                        aggr_cl_id = boArray.getJSONObject(k).getString("agr_client_level");
                                        JSONArray bmArray = boArray.getJSONObject(k).getJSONArray("BM");
                                        // A branch with level "1" inherits from the HO and "2"
                                        // from its region; anything else uses its own. For
                                        // example, a branch marked "2" under region X stores X's
                                        // payment modes.
                                        if (aggr_cl_id.equalsIgnoreCase("1")) {
                                            businessType(bo.getId(), hoArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                            bo_payment_modes = hoArray.getJSONObject(i).getString("payment_modes");
                                        } else if (aggr_cl_id.equalsIgnoreCase("2")) {
                                            businessType(bo.getId(), roArray.getJSONObject(j).getJSONArray("bussiness_type"));
                                            bo_payment_modes = roArray.getJSONObject(j).getString("payment_modes");
                                        } else {
                                            businessType(bo.getId(), boArray.getJSONObject(k).getJSONArray("bussiness_type"));
                                            bo_payment_modes = boArray.getJSONObject(k).getString("payment_modes");
                                        }

                                        // Each BE under each BM becomes one row; a BM without BEs
                                        // still gives one row with an empty BE.
                                        if (bmArray.length() > 0) {
                                            for (int l = 0; l < bmArray.length(); l++) {
                                                BM bm_user = new Gson().fromJson(bmArray.getJSONObject(l).toString(), BM.class);
                                                JSONArray beArray = bmArray.getJSONObject(l).getJSONArray("BE");
                                                if (beArray.length() > 0) {
                                                    for (int m = 0; m < beArray.length(); m++) {
                                                        BE be_user = new Gson().fromJson(beArray.getJSONObject(m).toString(), BE.class);
                                                        saveBranchUsers(show_preview_image, preview_image_timer, id, name, client_cat_id, payment_modes, ro_payment_modes, bo_payment_modes, is_aggregator_client, location_list_applicable, location_list, expressFlowEligible, direct_case_status, bm, bo, bm_user, be_user, ref_no_mandatory, vahan_apiaccess);
                                                    }
                                                } else {
                                                    BE be_user = new BE();
                                                    saveBranchUsers(show_preview_image, preview_image_timer, id, name, client_cat_id, payment_modes, ro_payment_modes, bo_payment_modes, is_aggregator_client, location_list_applicable, location_list, expressFlowEligible, direct_case_status, bm, bo, bm_user, be_user, ref_no_mandatory, vahan_apiaccess);
                                                }
                                            }
                                        } else {
                                            BM bm_user = new BM();
                                            BE be_user = new BE();
                                            saveBranchUsers(show_preview_image, preview_image_timer, id, name, client_cat_id, payment_modes, ro_payment_modes, bo_payment_modes, is_aggregator_client, location_list_applicable, location_list, expressFlowEligible, direct_case_status, bm, bo, bm_user, be_user, ref_no_mandatory, vahan_apiaccess);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any error during the walk sets flag, and onPostExecute then only closes the
                    // dialog, so rows collected before the error are not written.
                    flag = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With rows, the page is written on an io thread; with status 1 but no rows, it moves
            // straight to the freelancer sync.
            if (!flag) {
                if (status == 1) {
                    if (branchUsersArrayList.size() > 0) {
                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Page 1 deletes the stored branch users before inserting, later
                                // pages append; three pages give delete and insert, then insert,
                                // then insert.
                                if (branchuser_pagination == 1)
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersArrayList);
                                //it will run recursive when we paginate branch users data
                                if (aggregatorClientArrayList.size() > 0) {
                                    if (branchuser_pagination == 1)
                                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregatorClientArrayList);
                                }

                                // Business, product type and sub-type data collected from this
                                // page are saved in the same background action.
                                saveBusinessType();
                                saveProductType();
                                saveProductSubType();
                            }
                        })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onComplete() {
                                        // More pages request the next one; the last page moves on
                                        // to the freelancer sync. The progress dialog stays open
                                        // between these calls.
                                        if (!nextPage) {
                                            get_freelancer_users(mobile_num);
                                        } else {
                                            branchuser_pagination++;
                                            get_branch_users(mobile_num);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });
                    } else {
                        // With no rows, the freelancer sync starts even if next_page was "y".
                        get_freelancer_users(mobile_num);
                    }
                } else if (status == 90) {
                    dismissDialogLocal();
                    Utility.forceLogoutAlert(NewCaseStep1Activity.this, title, des);
                } else {
                    Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, object);
                    dismissDialogLocal();
                }
            } else {
                dismissDialogLocal();
            }
        }
    }

    /**
     * Reads every phone entry sorted by display name on a background thread, keeps the first entry
     * for each exact number string, and shows the picker when any contact was found. "98765 43210"
     * and "9876543210" count as different numbers.
     */
    public class LoadContact extends AsyncTask<Void, Void, Void> {
        Activity context;
        ArrayList<ContactsPojo> contactsPojoArrayList;
        ArrayList<String> lst_duplicatecheck;
        ContactsPojo selectUser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = NewCaseStep1Activity.this;
            lst_duplicatecheck = new ArrayList<>();
            contactsPojoArrayList = new ArrayList<>();
            Utility.showProgressDialog_Loader(context, getString(R.string.screen1_loading_contact), getString(R.string.screen1_pls_wait_loading));
        }

        @Override
        protected Void doInBackground(Void... params) {
            Cursor phones = null;
            try {
                // The query needs READ_CONTACTS; the caller checks it before starting this task.
                phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        null,
                        null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                if (phones != null) {
                    int np = phones.getCount();
                    // Toasts are posted with runOnUiThread because this method runs off the main
                    // thread.
                    if (np == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, getString(R.string.screen1_no_contact_in_list), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else while (phones.moveToNext()) {
                        String contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String name1 = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        selectUser = new ContactsPojo();
                        selectUser.setName(name1);
                        selectUser.setMobile(number);
                        if (!lst_duplicatecheck.contains(number)) {
                            contactsPojoArrayList.add(selectUser);
                            lst_duplicatecheck.add(number);
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getString(R.string.screen1_no_contact_in_list), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only errors whose message contains "Permission Denial" get the permission toast;
                // others are just printed.
                if (e.getMessage().contains("Permission Denial")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getString(R.string.screen1_contact_person_permission_msg), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } finally {
                // The cursor is closed on every path, including errors.
                if (phones != null)
                    phones.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utility.dismissDialog_Loader(NewCaseStep1Activity.this);
            // With no contacts the loader closes and no sheet is shown.
            if (contactsPojoArrayList.size() > 0)
                showRecipients(contactsPojoArrayList);
        }
    }

    /**
     * Shows the contacts in a non-draggable, expanded bottom sheet with a search box that filters
     * the list by name or number on each keystroke, and a close button.
     */
    private void showRecipients(final ArrayList<ContactsPojo> contacts) {

        LocaleManager.setLocale(this);
        recepnt_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        recepnt_dialog.setDismissWithAnimation(true);
        recepnt_dialog.getBehavior().setDraggable(false);
        recepnt_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        View dialog_view = getLayoutInflater().inflate(R.layout.dialog_contact_list, null);
        recepnt_dialog.setContentView(dialog_view);
        RecyclerView list_contacts = (RecyclerView) dialog_view.findViewById(R.id.list_contacts);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        final ContactsAdapter adapter = new ContactsAdapter(contacts);

        list_contacts.setLayoutManager(mLayoutManager);
        list_contacts.setAdapter(adapter);

        final EditText et_contact_search = (EditText) dialog_view.findViewById(R.id.et_contact_search);

        LinearLayout ll_close = (LinearLayout) recepnt_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                recepnt_dialog.dismiss();
            }
        });

        et_contact_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                String text = cs.toString().toLowerCase(Locale.getDefault());
                // The text is lowercased here and again inside filter; either way the match
                // ignores case.
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        recepnt_dialog.show();
    }

    /**
     * Lists contacts for picking. userList is the list shown and is the same object the caller
     * passed in, so filtering changes that list too; contactsPojos is a full copy that every
     * filter starts from.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

        public List<ContactsPojo> userList;
        /**
         * Full copy taken at construction; it is never filtered, so clearing the search restores
         * every contact.
         */
        private List<ContactsPojo> contactsPojos = new ArrayList<>();

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name, mobile_num;
            RelativeLayout ll_contact_item;

            public MyViewHolder(View view) {
                super(view);

                name = (TextView) view.findViewById(R.id.name);
                mobile_num = view.findViewById(R.id.mobile_num);
                ll_contact_item = view.findViewById(R.id.ll_contact_item);
            }
        }

        public ContactsAdapter(List<ContactsPojo> userList) {
            this.userList = userList;
            this.contactsPojos.addAll(userList);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ContactsAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.name.setText(userList.get(position).getName());
            holder.mobile_num.setText(userList.get(position).getMobile());
            holder.ll_contact_item.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Removes "+91", dashes and spaces, so "+91 98765-43210" becomes "9876543210";
                    // those 10 characters make the search watcher start the freelancer lookup.
                    getActivity().mobileSearch.setText(userList.get(position).getMobile().replace("+91", "").replace("-", "").replaceAll(" ", "").trim());

                    // The field is set to null after dismissing, so a later tap on a stale view
                    // does nothing to the sheet.
                    if (recepnt_dialog != null) {
                        recepnt_dialog.dismiss();
                        recepnt_dialog = null;
                    }
                }
            });
        }

        // Filters contacts by name or number
        public void filter(String charText) {
            // Any exception, such as from a contact with a null name or number, stops the loop and
            // leaves userList with the matches found so far; the list is refreshed either way.
            try {
                charText = charText.toLowerCase(Locale.getDefault());
                userList.clear();
                if (charText.length() == 0) {
                    userList.addAll(contactsPojos);
                } else {
                    for (ContactsPojo wp : contactsPojos) {
                        if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getMobile().toLowerCase(Locale.getDefault()).contains(charText)) {
                            userList.add(wp);
                        }
                    }
                }
            } catch (Exception e) {

            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        /**
         * Returns the enclosing activity so the item click can reach its search field.
         */
        final NewCaseStep1Activity getActivity() {
            return NewCaseStep1Activity.this;
        }
    }

    /**
     * Progress loader with a message and an empty detail line.
     */
    void showProgressDialogLocal(String message) {
        Utility.showProgressDialog_Loader(this, message, "");
    }

    void dismissDialogLocal() {
        Utility.dismissDialog_Loader(this);
    }

    /**
     * Goes to the home screen instead of the previous screen, with a slide animation, and finishes
     * this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(NewCaseStep1Activity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This call replaces the flags set just above, so the intent carries only NEW_TASK and
        // CLEAR_TASK, which clears the task before home starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }
}
