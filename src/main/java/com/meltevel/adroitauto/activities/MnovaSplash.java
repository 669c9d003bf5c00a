package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AliasList;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.Categories;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.UserApiData;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the launch extras plus the state shared by the login, icon-sync and database callbacks;
 * the Rx actions write customerCreateCase, rowid_off and caseImagesArrayList on an IO thread, and
 * the matching onComplete handlers read them on the main thread.
 */
public class MnovaSplash extends Activity {
    /**
     * Stays empty unless the launching extras contain "UserID"; passed unchanged to byPassUser as
     * the request's user_id.
     */
    private String userID = "";
    private String userName = "";
    private String mobileNo = "";
    /**
     * Must be non-blank after trimming or onCreate finishes at once; it is also pushed into Pref
     * in byPassUser and copied into every new case in createCaseInDB.
     */
    private String proposalID = "";
    /**
     * Editor for the default preferences, created once in onCreate and reused for the clear, the
     * proposal ID and the optional customer and vehicle fields before a single commit.
     */
    SharedPreferences.Editor editor;
    protected SharedPreferences preferences;
    /**
     * Buffer for the icon batch currently being synced; callers replace it with a fresh list
     * before each batch, and featureIconSync writes it to the database in one insert when the
     * batch ends.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * Filled from the redo template's "overlay_images" and synced as batch 2, tagged "preview";
     * createCaseInDB declares a local list with the same name for "featureicons", which is a
     * separate list.
     */
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    /**
     * Set by the background query in deleteCaseImages and read in its onComplete; it is null until
     * that query has run.
     */
    List<CaseImages> caseImagesArrayList = null;
    CardView cvChatBot;
    /**
     * Row id returned by insertCase in createCaseOffline1; because it is static it is shared by
     * every instance, and deleteCaseImages reads it again for the "rowid" extra.
     */
    static long rowid_off;
    /**
     * Result of the lookup in isCustomerCaseExistORNot; null means no case with that case id is
     * stored for the current employee id.
     */
    CreateCase customerCreateCase;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Toast.makeText(this, "testing", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the launch. It sets the locale, clears all default preferences, copies the extras, and
     * then either finishes, when the proposal ID is blank or the device is offline, or starts the
     * login through navigateToNextView.
     */
    @SuppressLint("SuspiciousIndentation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLocale is called only while the stored language is empty, so a language already in
        // Pref is left as it is.
        if (Pref.getIn().getLang().equals("")) {
            LocaleManager.setLocale(this);
        }
        setContentView(R.layout.splash_mnova);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        Bundle bundle = getIntent().getExtras();
        // Every default-preference key is removed before the new extras are copied, so fields from
        // an earlier launch never carry over; a field missing from this intent simply ends up
        // absent.
        editor.clear().apply();
        // Without extras nothing else runs and the activity stays on the splash layout with no
        // toast and no login call.
        if (bundle != null) {
            String s = "bundle" + bundle.toString();
            if (bundle.containsKey("UserID")) {
                userID = bundle.getString("UserID");
            }
            if (bundle.containsKey("Name")) {
                userName = bundle.getString("Name");
            }
            if (bundle.containsKey("MobileNo")) {
                mobileNo = bundle.getString("MobileNo");
            }
            if (bundle.containsKey("ProposalID")) {
                proposalID = bundle.getString("ProposalID");
            }
            // Staged on the same editor as the customer fields, so it reaches disk through the
            // commit in the non-blank branch below.
            editor.putString("proposalID", proposalID);
            // A blank or whitespace-only proposal ID ends the launch with a toast and no network
            // call; for example "  " trims to "" and is rejected.
            if (proposalID.trim().equalsIgnoreCase("")) {
                Toast.makeText(this, "Proposal ID is empty", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Each optional extra is copied under the same key only when present, so after the
                // earlier clear any extra that was not sent stays absent rather than empty.
                try {
                    if (bundle.containsKey("CustomerName")) {
                        editor.putString("CustomerName", bundle.getString("CustomerName"));
                    }
                    if (bundle.containsKey("CustomerMobileNumber")) {
                        editor.putString("CustomerMobileNumber", bundle.getString("CustomerMobileNumber"));
                    }
                    if (bundle.containsKey("VehicleRegistrationNumber")) {
                        editor.putString("VehicleRegistrationNumber", bundle.getString("VehicleRegistrationNumber"));
                    }
                    if (bundle.containsKey("VehicleMake")) {
                        editor.putString("VehicleMake", bundle.getString("VehicleMake"));
                    }
                    if (bundle.containsKey("VehicleModel")) {
                        editor.putString("VehicleModel", bundle.getString("VehicleModel"));
                    }
                    if (bundle.containsKey("ChassisNumber")) {
                        editor.putString("ChassisNumber", bundle.getString("ChassisNumber"));
                    }
                    if (bundle.containsKey("EngineNumber")) {
                        editor.putString("EngineNumber", bundle.getString("EngineNumber"));
                    }
                    if (bundle.containsKey("ManufacturingYear")) {
                        editor.putString("ManufacturingYear", bundle.getString("ManufacturingYear"));
                    }
                    if (bundle.containsKey("PlaceofInspection")) {
                        editor.putString("PlaceofInspection", bundle.getString("PlaceofInspection"));
                    }
                    if (bundle.containsKey("ExpectedMarketValue")) {
                        editor.putString("ExpectedMarketValue", bundle.getString("ExpectedMarketValue"));
                    }
                    if (bundle.containsKey("sumInsuredVehicleInspection")) {
                        editor.putString("sumInsuredVehicleInspection", bundle.getString("sumInsuredVehicleInspection"));
                    }
                    if (bundle.containsKey("PolicyExpiryDate")) {
                        editor.putString("PolicyExpiryDate", bundle.getString("PolicyExpiryDate"));
                    }
                    if (bundle.containsKey("OtherRemarks")) {
                        editor.putString("OtherRemarks", bundle.getString("OtherRemarks"));
                    }
                    if (bundle.containsKey("NumberPlateColor")) {
                        editor.putString("NumberPlateColor", bundle.getString("NumberPlateColor"));
                    }
                    // commit writes synchronously, so these values are stored before
                    // navigateToNextView starts the login request.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Connectivity is checked here and again in navigateToNextView; each check ends
                // the activity with a toast when offline, and the two toasts use different texts.
                if (Utility.checkInternetConnection(this)) {
                    navigateToNextView();
                } else {
                    Toast.makeText(this, "No internet please check your internet connection.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Runs the same empty-language locale check as onCreate each time the activity returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Pref.getIn().getLang().equals("")) {
            LocaleManager.setLocale(this);
        }
    }

    /**
     * Ends any earlier session before the bypass login: it clears the login flag, the Pref data
     * and the local tables, then calls byPassUser with the mobile number and user ID from the
     * extras. A failure while clearing is printed and the login is still attempted.
     */
    void navigateToNextView() {
        if (Utility.checkInternetConnection(this)) {
            try {
                Pref.getIn().setUserLoginStatus(false);
                Pref.clearData();
                LocalDB.getInstance(this).deleteDataTables();
            } catch (Exception e) {
                e.printStackTrace();
            }
            byPassUser(mobileNo, userID);
        } else {
            Toast.makeText(this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds the bypass-login request with an empty employee_id, the given mobile number and user
     * ID, and an action string from resources. Before sending, it stores the mobile number, marks
     * the session with the mnova flag, sets the spotlight and intro flags to true, sets on-duty to
     * "n" and stores the proposal ID. setloginData may later overwrite the mobile number, the
     * phone number and on_duty from the reply.
     */
    public void byPassUser(final String Mobile, String userID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", "");
        map.put("mobile", Mobile);
        map.put("user_id", userID);
        map.put("action", getResources().getString(R.string.bypassmnovalogin));
        Pref.getIn().setMobile(Mobile);
        Pref.getIn().setPhone_number(Mobile);
        Pref.getIn().setSpotLightShown(true);
        Pref.getIn().setIsMnova(true);
        Pref.getIn().setOn_duty("n");
        Pref.getIn().setIntro_flag(true);
        Pref.getIn().setProposalID(proposalID);
        // The callback picks a path by the reply's status: 1 logs in, 14 shows a no-access alert,
        // 7 shows the server's "details" text, and any other value goes to
        // Utility.apiErrorStatusRes.
        RetrofitClient.getInstance().getMCryptLog(this, map, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when status is missing or not numeric; the catch below records
                    // the error to Crashlytics, and the user sees no dialog.
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        UserApiData userData = new UserApiData();
                        // "fields" is read twice: as raw JSON text for Gson to map into
                        // UserApiData, and as a JSONObject for direct key access.
                        String userDataString = jsonObject.getString("fields");
                        JSONObject jsonfieldsData = jsonObject.getJSONObject("fields");
                        // case_alias_name is required; if it is missing, getString throws before
                        // the category check and nothing more is stored.
                        Pref.getIn().setCaseName(jsonfieldsData.getString("case_alias_name"));
                        Gson gson = new Gson();
                        userData = gson.fromJson(userDataString, UserApiData.class);
                        Pref.getIn().setUser_category(userData.getUser_category());
                        if (jsonfieldsData.has("appointment_schedule"))
                            Pref.getIn().setAppointment_schedule(jsonfieldsData.getString("appointment_schedule"));
                        // A user_category of 0 means the user picks automobile or background
                        // verification in the bottom sheet before login data is saved; 2 sets the
                        // BGV flag directly, and any other non-zero value clears it.
                        if (userData.getUser_category() == 0)
                            categoryDialog(jsonObject);
                        else {
                            if (userData.getUser_category() == 2) {
                                Pref.getIn().setBGVUser(true);
                            } else {
                                Pref.getIn().setBGVUser(false);
                            }
                            setloginData(jsonObject);
                        }
                    } else if (status == 14) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(MnovaSplash.this, getString(R.string.login_title), getString(R.string.login_no_access_to_this_user));
                    } else if (status == 7) {
                        Validation validation = new Validation();
                        validation.alertIndusMessageDialog(MnovaSplash.this, getString(R.string.login_title), jsonObject.getString("details"));
                    } else {
                        Utility.apiErrorStatusRes(MnovaSplash.this, status, jsonObject);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Transport failures show the callback's message in an alert, and the activity
                // stays open with no navigation.
                Validation validation = new Validation();
                validation.alertMessageDialog(MnovaSplash.this, getString(R.string.login_title), msg);
            }
        });
    }

    /**
     * Shows a bottom sheet that cannot be dragged and opens fully expanded, with two radio
     * choices. A click sets the BGV flag to match the choice, logs an analytics event, saves the
     * login data from the same reply through setloginData, and dismisses the sheet 200 ms later.
     * setloginData can start another activity and finish this one before the dismiss runs.
     */
    public void categoryDialog(final JSONObject jsonObject) {
        // setLocale is called here without the empty-language check used in onCreate and onResume.
        LocaleManager.setLocale(this);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        bottomSheetDialog.setDismissWithAnimation(true);
        bottomSheetDialog.setContentView(R.layout.bottom_choose_category);
        // Dragging is off and the state is forced to expanded, so the sheet cannot be swiped down.
        bottomSheetDialog.getBehavior().setDraggable(false);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        final RadioButton rb_automobile = bottomSheetDialog.findViewById(R.id.rb_automobile);
        final RadioButton rb_bg_verify = bottomSheetDialog.findViewById(R.id.rb_bg_verify);
        final ImageView iv_auto_logo = bottomSheetDialog.findViewById(R.id.iv_auto_logo);
        final ImageView iv_bg_verify_logo = bottomSheetDialog.findViewById(R.id.iv_bg_verify_logo);
        rb_automobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecks the other button and swaps both logos, so the automobile logo shows as
                // selected and the verification logo as unselected.
                rb_bg_verify.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_sel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_unsel_bg_verify);
                Pref.getIn().setBGVUser(false);
                Utility.eventTrack(MnovaSplash.this, "Otp Screen", "User Dialog automobile click", "");
                setloginData(jsonObject);
                // The dismiss is posted 200 ms later on a new Handler, after setloginData has
                // already run on this click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomSheetDialog.dismiss();
                    }
                }, 200);

            }
        });
        rb_bg_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the automobile handler with the states reversed: the BGV flag becomes
                // true, and the verification logo shows as selected.
                rb_automobile.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_unsel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_sel_bg_verify);
                Pref.getIn().setBGVUser(true);
                Utility.eventTrack(MnovaSplash.this, "Otp Screen", "User Dialog bgv click", "");
                setloginData(jsonObject);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomSheetDialog.dismiss();
                    }
                }, 200);
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Turns a status-1 login reply into local state. It flattens categories and the business,
     * service and product trees into lists for the local database, copies optional and required
     * "fields" values into Pref, stores aliases and the user row, and marks the user logged in. It
     * then routes to the redo-template case flow or to intro or home. A required key read without
     * has() throws JSONException, which is recorded and shown in an alert, and the rest of the
     * method is skipped.
     */
    public void setloginData(JSONObject jsonObject1) {
        try {
            /*save user*/
            String s = "setloginData: DATA=" + new Gson().toJson(jsonObject1);
            UserApiData userApiData = new UserApiData();
            String userDataString = jsonObject1.getString("fields");
            JSONObject jsonfieldsData = jsonObject1.getJSONObject("fields");
            Pref.getIn().setCaseName(jsonfieldsData.getString("case_alias_name"));
            Gson gson = new Gson();
            userApiData = gson.fromJson(userDataString, UserApiData.class);
            // Categories are flattened to one row per type: a category whose types are A and B
            // yields two Categories rows with the same cat_id and cat_name and different type ids.
            JSONArray jsonArrayCategory = jsonObject1.getJSONObject("fields").getJSONArray("categories");
            ArrayList<Categories> categoriesArrayList = new ArrayList<>();
            for (int i = 0; i < jsonArrayCategory.length(); i++) {
                JSONObject catObject = jsonArrayCategory.getJSONObject(i);
                String catid = catObject.getString("id");
                String catname = catObject.getString("name");
                JSONArray jsonTypeArray = catObject.getJSONArray("types");
                for (int j = 0; j < jsonTypeArray.length(); j++) {
                    Categories categories = new Categories();
                    JSONObject typeObject = jsonTypeArray.getJSONObject(j);
                    String typeId = typeObject.getString("id");
                    String typename = typeObject.getString("name");

                    categories.setCat_id(catid);
                    categories.setCat_name(catname);
                    categories.setType_id(typeId);
                    categories.setType_name(typename);
                    categoriesArrayList.add(categories);
                }
            }
            /* save category type */
            saveCategoryType(categoriesArrayList);
            JSONArray jsonArrayBusinessType = jsonObject1.getJSONObject("fields").getJSONArray("business_types");
            ArrayList<BusinessType> businessTypeArrayList = new ArrayList<>();
            ArrayList<ProductType> productTypeArrayList = new ArrayList<>();
            ArrayList<ProductSubTypes> productSubTypeArrayList = new ArrayList<>();
            // Each service type becomes one BusinessType row; product types and sub-types are
            // collected only when agreement_flag is 1. For example, two services with three
            // product types each add two business rows and six product-type rows.
            for (int i = 0; i < jsonArrayBusinessType.length(); i++) {
                BusinessType businessType;
                ProductType productType;
                ProductSubTypes productSubTypes;
                JSONObject busnObject = jsonArrayBusinessType.getJSONObject(i);
                String busn_id = busnObject.getString("id");
                String busn_name = busnObject.getString("name");
                JSONArray jsonArrayService = busnObject.getJSONArray("service_type");
                String serv_id = "";
                for (int j = 0; j < jsonArrayService.length(); j++) {
                    JSONObject serviceObject = jsonArrayService.getJSONObject(j);
                    serv_id = serviceObject.getString("id");
                    String serv_name = serviceObject.getString("name");
                    String request_flag = serviceObject.getString("request_flags");

                    businessType = new BusinessType();
                    businessType.setBusiness_id(busn_id);
                    businessType.setBusiness_name(busn_name);
                    businessType.setServicetype_id(serv_id);
                    businessType.setServicetype_name(serv_name);
                    businessType.setRequest_flag(request_flag);
                    // Each business row's client id is the logged-in user's id taken from the
                    // reply.
                    businessType.setClient_id(userApiData.getId());
                    businessType.setUser_from("login");
                    businessTypeArrayList.add(businessType);
                    // agreement_flag is read for every service entry without has(), so a reply
                    // that has service types but no agreement_flag throws here and the whole login
                    // is abandoned.
                    int agreementflag = jsonfieldsData.getInt("agreement_flag");
                    if (agreementflag == 1) {
                        JSONArray jsonArrayPtype = serviceObject.getJSONArray("product_type");
                        for (int k = 0; k < jsonArrayPtype.length(); k++) {
                            JSONObject prodTypeObject = jsonArrayPtype.getJSONObject(k);
                            String prodType_id = prodTypeObject.getString("id");
                            String prodtypename = prodTypeObject.getString("name");
                            productType = new ProductType();
                            // The user's id is stored as cat_id for both product types and
                            // sub-types, while the business and service ids come from the
                            // enclosing loops.
                            productType.setCat_id(userApiData.getId());
                            productType.setBusiness_id(busn_id);
                            productType.setService_id(serv_id);
                            productType.setType_id(prodType_id);
                            productType.setType_name(prodtypename);
                            productType.setUser_from("login");
                            productTypeArrayList.add(productType);

                            JSONArray jsonArraySub = prodTypeObject.getJSONArray("product_sub_type");
                            for (int l = 0; l < jsonArraySub.length(); l++) {
                                JSONObject subTypeObject = jsonArraySub.getJSONObject(l);
                                String subtype_id = subTypeObject.getString("id");
                                String subType_name = subTypeObject.getString("name");
                                productSubTypes = new ProductSubTypes();
                                productSubTypes.setCat_id(userApiData.getId());
                                productSubTypes.setBusiness_id(busn_id);
                                productSubTypes.setService_id(serv_id);
                                productSubTypes.setProduct_id(prodType_id);
                                productSubTypes.setSub_type_id(subtype_id);
                                productSubTypes.setSub_type_name(subType_name);
                                productSubTypes.setUser_from("login");
                                // A sub-type is skipped when the list already holds an equal one
                                // according to ProductSubTypes.equals.
                                if (!productSubTypeArrayList.contains(productSubTypes)) {
                                    productSubTypeArrayList.add(productSubTypes);
                                }
                            }
                        }
                    }
                }
            }
            /*set FE reject reasons */
            if (jsonfieldsData.has("fe_reject_flow")) {
                Pref.getIn().setFe_reject_flow(jsonfieldsData.getString("fe_reject_flow"));
            }

            if (jsonfieldsData.has("fe_reject_reasons")) {
                Pref.getIn().setFe_reject_reasons(jsonfieldsData.getString("fe_reject_reasons"));
            }
            /* set Autoallocation reject reasons */
            if (jsonfieldsData.has("auto_allocation_reject_reasons")) {
                Pref.getIn().setAuto_allocation_reject_reasons(jsonfieldsData.getString("auto_allocation_reject_reasons"));
            }
            if (jsonfieldsData.has("offline_gallery_timer")) {
                Pref.getIn().setTimercount(jsonfieldsData.getString("offline_gallery_timer"));
            }

            if (jsonfieldsData.has("export_offline_gallery")) {
                Pref.getIn().setExport_offline_gallery(jsonfieldsData.getString("export_offline_gallery"));
            }

            if (jsonfieldsData.has("stage_filters")) {
                Pref.getIn().setStage_filters(jsonfieldsData.getString("stage_filters"));
            }

            // Sub-types, product types and business types are saved in that order, and each helper
            // skips its insert when its list is empty.
            saveProductSubType(productSubTypeArrayList);
            saveProductType(productTypeArrayList);
            saveBusinessType(businessTypeArrayList);
            if (jsonfieldsData.has("template_count"))
                Pref.getIn().setTemplate_count(jsonfieldsData.getInt("template_count"));
            if (jsonfieldsData.has("branch_users_count"))
                Pref.getIn().setBranchusercount(jsonfieldsData.getInt("branch_users_count"));
            // From here to express_flow the keys are read without has(), so each must be present
            // or the JSONException handler ends the method before the user is marked logged in.
            Pref.getIn().setRequest_meltevel(jsonfieldsData.getString("request_meltevel"));
            Pref.getIn().setRequest_customer(jsonfieldsData.getString("request_customer"));
            Pref.getIn().setRequest_internal(jsonfieldsData.getString("request_internal"));
            Pref.getIn().setCreate_case_flow(jsonfieldsData.getString("create_case_flow"));
            Pref.getIn().setCo_user(jsonfieldsData.getString("co_user"));
            Pref.getIn().setState(jsonfieldsData.getString("branch_state_id"));
            Pref.getIn().setCity(jsonfieldsData.getString("branch_city_id"));
            Pref.getIn().setMFGYear(jsonfieldsData.getString("year"));
            Pref.getIn().setExpress_flow(jsonfieldsData.getString("express_flow"));
            if (jsonfieldsData.has("direct_flow")) {
                Pref.getIn().setDirect_flow(jsonfieldsData.getString("direct_flow"));
            }
            if (jsonfieldsData.has("insuff_flow")) {
                Pref.getIn().setInsuff_flow(jsonfieldsData.getString("insuff_flow"));
            }

            if (jsonfieldsData.has("show_offline_gallery")) {
                Pref.getIn().setShow_offline_gallery(jsonfieldsData.getString("show_offline_gallery"));
            }
            if(jsonfieldsData.has("cust_amount_msg")){
                Pref.getIn().setAmount_msg(jsonfieldsData.getString("cust_amount_msg"));
            }
            if (jsonfieldsData.has("on_duty")) {
                Pref.getIn().setOn_duty(jsonfieldsData.getString("on_duty"));
            }
            if(jsonfieldsData.has("privacy_policy")) {
                Pref.getIn().setPrivacy_policy(jsonfieldsData.getString("privacy_policy"));
            }
            if(jsonfieldsData.has("payment_privacy_policy")) {
                Pref.getIn().setPayment_policy(jsonfieldsData.getString("payment_privacy_policy"));
            }
            if (jsonfieldsData.has("off_duty_time")) {
                Pref.getIn().setOff_duty_time(jsonfieldsData.getInt("off_duty_time"));
            }
            if (jsonfieldsData.has("mincompression")) {
                Pref.getIn().setMincompression(jsonfieldsData.getInt("mincompression"));
            }
            if (jsonfieldsData.has("mediumcompression")) {
                Pref.getIn().setMediumcompression(jsonfieldsData.getInt("mediumcompression"));
            }
            if (jsonfieldsData.has("compressflag")) {
                Pref.getIn().setCompressflag(jsonfieldsData.getBoolean("compressflag"));
            }
            if (jsonfieldsData.has("maxcompression")) {
                Pref.getIn().setMaxcompression(jsonfieldsData.getInt("maxcompression"));
            }
            if (jsonfieldsData.has("variant_optional"))
                Pref.getIn().setVariant_optional(jsonfieldsData.getString("variant_optional"));

            if (jsonfieldsData.has("distance_frequency")) {
                Pref.getIn().setDistance_frequency(jsonfieldsData.getInt("distance_frequency"));
            }
            if (jsonfieldsData.has("time_frequency")) {
                Pref.getIn().setTime_frequency(jsonfieldsData.getInt("time_frequency"));
            }
            if (jsonfieldsData.has("video_timestamp")) {
                Pref.getIn().setVideo_timestamp(jsonfieldsData.getString("video_timestamp"));
            }
            if (jsonfieldsData.has("imageflow_alert_text")) {
                Pref.getIn().setImageflow_alert_text(jsonfieldsData.getString("imageflow_alert_text"));
            }
            /* set tc details */
            try {
                // Helpline, terms and agreement values sit in their own try block: a missing key
                // is recorded to Crashlytics and skips only the rest of this block, and the login
                // continues.
                Pref.getIn().setPrefString("helpline_south", jsonfieldsData.getString("helpline_south"));
                Pref.getIn().setPrefString("helpline_north", jsonfieldsData.getString("helpline_north"));
                Pref.getIn().setPrefString("helpline_west", jsonfieldsData.getString("helpline_west"));
                Pref.getIn().setPrefString("helpline_east", jsonfieldsData.getString("helpline_east"));
                Pref.getIn().setPrefString("helpline_email", jsonfieldsData.getString("helpline_email"));
                Pref.getIn().setPrefString("tc_text", jsonfieldsData.getString("tc_text"));
                Pref.getIn().setPrefString("tcflag", jsonfieldsData.getString("tcflag"));
                Pref.getIn().setPrefInt("agreement_flag", jsonfieldsData.getInt("agreement_flag"));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            /*Pendency Count Save*/
            if (jsonfieldsData.has("counts")) {
                // The automobile and bgv counts are independent: each sub-object and each count
                // key inside it is optional, and an absent one leaves the stored count untouched.
                if (jsonfieldsData.getJSONObject("counts").has("automobile")) {
                    JSONObject countObject = jsonfieldsData.getJSONObject("counts").getJSONObject("automobile");
                    if (countObject.has("assigned_cases"))
                        Pref.getIn().setAssigned_cases_count(countObject.getInt("assigned_cases"));
                    if (countObject.has("submitted_cases"))
                        Pref.getIn().setSubmitted_cases_count(countObject.getInt("submitted_cases"));
                    if (countObject.has("requested_cases"))
                        Pref.getIn().setRequested_cases_count(countObject.getInt("requested_cases"));
                    if (countObject.has("completed_cases"))
                        Pref.getIn().setCompleted_cases_count(countObject.getInt("completed_cases"));
                    if (countObject.has("inprogress_cases"))
                        Pref.getIn().setIn_progress_cases_count(countObject.getInt("inprogress_cases"));
                }

                if (jsonfieldsData.getJSONObject("counts").has("bgv")) {
                    JSONObject countObject = jsonfieldsData.getJSONObject("counts").getJSONObject("bgv");
                    if (countObject.has("bgv_assigned_cases"))
                        Pref.getIn().setBgv_assigned_cases_count(countObject.getInt("bgv_assigned_cases"));
                    if (countObject.has("bgv_submitted_cases"))
                        Pref.getIn().setBgv_submitted_cases_count(countObject.getInt("bgv_submitted_cases"));
                    if (countObject.has("insuff_cases"))
                        Pref.getIn().setBgv_insuff_cases_count(countObject.getInt("insuff_cases"));
                    if (countObject.has("review_cases"))
                        Pref.getIn().setBgv_review_cases_count(countObject.getInt("review_cases"));
                }

            }
            // errorApi is read from the top level of the reply, not from "fields".
            if (jsonObject1.has("errorApi")) {
                Pref.getIn().setErrorApi(jsonObject1.getString("errorApi"));
            }
            Pref.getIn().setUserType(userApiData.getUser_type());
            // Company, region, branch, parent and client-category ids are stored only for
            // user_type "1".
            if (userApiData.getUser_type().equals("1")) {
                Pref.getIn().setRoleTypeValue(userApiData.getRole_type_value());
                Pref.getIn().setComp_id(userApiData.getCompany_id());
                Pref.getIn().setRegion_id(userApiData.getRegion_id());
                Pref.getIn().setBranch_id(userApiData.getBranch_id());
                Pref.getIn().setParent_id(userApiData.getParent_id());
                Pref.getIn().setClient_cat_id(userApiData.getClient_cat_id());
            }
            // Hides the soft keyboard when a view has focus, before this screen moves on.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // hide_fields and ignore_branch_users_response are required keys, read without has().
            Pref.getIn().setHide_fields(jsonfieldsData.getString("hide_fields"));
            Pref.getIn().setIgnore_branch_users_response(jsonfieldsData.getString("ignore_branch_users_response"));
            if (jsonfieldsData.has("indus_user")) {
                Pref.getIn().setIndus_user(jsonfieldsData.getInt("indus_user"));
            }
            if (jsonfieldsData.has("apk_filesize")) {
                Pref.getIn().setFilesize(jsonfieldsData.getInt("apk_filesize"));
            }
            if (jsonfieldsData.has("vahan_apiaccess_app")) {
                Pref.getIn().setVahan_flow_eligible(jsonfieldsData.getString("vahan_apiaccess_app"));
            }

            if (jsonfieldsData.has("client_logo_exist")) {
                Pref.getIn().setClient_logo_exist(jsonfieldsData.getString("client_logo_exist"));
            }

            if (jsonfieldsData.has("logo")) {
                Pref.getIn().setLogo(jsonfieldsData.getString("logo"));
            }
            if (jsonfieldsData.has("app_url")) {
                Pref.getIn().setApp_url(jsonfieldsData.getString("app_url"));
            }

            // One list is reused for both alias arrays; clearing it before each fill keeps the
            // feature aliases from being inserted a second time with the report-field aliases.
            ArrayList<AliasList> aliasListArrayList = new ArrayList<>();
            if(jsonfieldsData.has("feature_aliases")){
                aliasListArrayList.clear();
                JSONArray jsonArray = jsonfieldsData.getJSONArray("feature_aliases");
                for (int i = 0; i < jsonArray.length(); i++) {
                    AliasList aliasList = new AliasList();
                    // Each element is stored through toString, so a non-string element is saved as
                    // its JSON text.
                    aliasList.setName(jsonArray.get(i).toString());
                    aliasListArrayList.add(aliasList);
                }
                if(aliasListArrayList.size() > 0)
                    LocalDB.getInstance(this).getDb().meltevelDao().insertAllAliasList(aliasListArrayList);
            }
            if(jsonfieldsData.has("report_field_aliases")){
                aliasListArrayList.clear();
                JSONArray jsonArray = jsonfieldsData.getJSONArray("report_field_aliases");
                for (int i = 0; i < jsonArray.length(); i++) {
                    AliasList aliasList = new AliasList();
                    aliasList.setName(jsonArray.get(i).toString());
                    aliasListArrayList.add(aliasList);
                }
                if(aliasListArrayList.size() > 0)
                    LocalDB.getInstance(this).getDb().meltevelDao().insertAllAliasList(aliasListArrayList);
            }

            // The login flag turns true only after every required key above was read, so a
            // JSONException leaves it false as set in navigateToNextView.
            Pref.getIn().setUserLoginStatus(true);
            Pref.getIn().setLoginType("");
            /*save user data in sharedPref*/
            Pref.getIn().setUserName(userApiData.getFirst_name());
            Pref.getIn().setRole(userApiData.getRole_type());
            // The same user id is stored as both id and emp_id; emp_id later scopes case lookups,
            // inserts and deletes in the case flow.
            Pref.getIn().setId(userApiData.getId());
            Pref.getIn().setEmp_id(userApiData.getId());
            Pref.getIn().setMobile(userApiData.getMobile());
            Pref.getIn().setPhone_number(userApiData.getMobile());
            Pref.getIn().setEmail(userApiData.getEmail());
            /*insert user data in Database*/
            LocalDB.getInstance(this).insertUserData(userApiData);

            /*NEW CASE PARAMETERS*/
            if (jsonObject1.has("redo_template")) {
                // A redo_template hands navigation to the case flow, which finishes this activity
                // only on its success paths.
                createCaseInDB(jsonObject1.getJSONObject("redo_template"));
            } else {
                Intent intent;
                // Opens IntroActivity while the intro flag is false, and HomeActivity otherwise.
                if (!Pref.getIn().isIntro_flag()) {
                    intent = new Intent(this, IntroActivity.class);
                } else {
                    intent = new Intent(this, HomeActivity.class);
                }
                // setFlags replaces rather than adds, so after the next line the intent carries
                // only NEW_TASK and CLEAR_TASK, which clear the existing task before the target
                // starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Validation validation = new Validation();
            validation.alertMessageDialog(MnovaSplash.this, getString(R.string.login_title), e.getMessage());
        }
    }

    /**
     * Skips the insert for an empty list, so an empty categories array writes nothing.
     */
    void saveCategoryType(ArrayList<Categories> categories) {
        if (categories.size() > 0)
            LocalDB.getInstance(this).insertAllCategoryType(categories);
    }

    /**
     * Same empty-list guard; the trailing 0 argument is passed unchanged to the local database
     * insert.
     */
    void saveBusinessType(ArrayList<BusinessType> businessTypeArrayList) {
        if (businessTypeArrayList.size() > 0)
            LocalDB.getInstance(this).insertAllBusinessType(businessTypeArrayList, 0);
    }

    void saveProductType(ArrayList<ProductType> productTypeArrayList) {
        if (productTypeArrayList.size() > 0)
            LocalDB.getInstance(this).insertAllProductType(productTypeArrayList, 0);
    }

    void saveProductSubType(ArrayList<ProductSubTypes> productSubTypeArrayList) {
        if (productSubTypeArrayList.size() > 0)
            LocalDB.getInstance(this).insertAllProductSubType(productSubTypeArrayList, 0);
    }

    /**
     * Builds a CreateCase from the redo_template object with fixed starting values: status 1,
     * steps 2, retake 1, image status n, payment n, both screen flags false and bypass_screen2 y.
     * It adds the current employee and proposal ids, stores any language rows and clears earlier
     * synced overlay and preview icons. Then it starts the icon sync or goes straight to the case
     * lookup. Any exception, such as a missing key, shows its message as a toast and leaves the
     * activity open.
     */
    void createCaseInDB(JSONObject jsonObject) {
        try {
            CreateCase createCase = new CreateCase();
            createCase.setBusiness_id(jsonObject.getString("business_type_id"));
            createCase.setService_id(jsonObject.getString("service_type_id"));
            createCase.setProduct_id(jsonObject.getString("product_type_id"));
            createCase.setProduct_sub_type_id(jsonObject.getString("product_sub_type_id"));
            createCase.setClient_id(jsonObject.getString("client_id"));
            createCase.setC_date(Utility.getCurrentDate());
            createCase.setU_date(Utility.getCurrentDate());
            createCase.setTemplate_id(jsonObject.getString("template_id"));
            createCase.setTemplate_data(jsonObject.getString("template_json"));
            createCase.setQc_template_id(jsonObject.getString("qc_template_id"));
            createCase.setStatus("1");
            createCase.setCase_id(jsonObject.getString("case_id"));
            createCase.setSteps("2");
            createCase.setImg_status("n");
            // Relies on setloginData having stored emp_id and on byPassUser having stored the
            // proposal ID.
            createCase.setUser_id(Pref.getIn().getEmp_id());
            createCase.setProposal_id(Pref.getIn().getProposalID());
            createCase.setField_values(jsonObject.getString("field_values"));
            createCase.setRetake("1");
            createCase.setCp_name(jsonObject.getString("name"));
            createCase.setCp_mobile(jsonObject.getString("mobile"));
            createCase.setReg_num(jsonObject.getString("reg_no"));
            createCase.setScreen_1_flag(false);
            createCase.setScreen_2_flag(false);
            createCase.setCase_payment_done("n");
            createCase.setBypass_screen2("y");
            if (jsonObject.has("co_retake_remarks"))
                Pref.getIn().setCo_retake_remarks(jsonObject.getString("co_retake_remarks"));
            // Set before the icon arrays are parsed, so it stays true even when a later key is
            // missing and the method ends in the catch.
            Pref.getIn().setMnovaReturnFlow(true);
            // featureicons is required; each element is mapped by Gson into a FeatureIcon and
            // added to this local list, which shadows the field of the same name.
            JSONArray jsonArray = jsonObject.getJSONArray("featureicons");
            ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                FeatureIcon previewUrl = new Gson().fromJson(jsonArray.get(i).toString(), FeatureIcon.class);
                previewUrlList.add(previewUrl);
            }


            if (jsonObject.has("language_data")) {
                ArrayList<MultiLanguage> multiLanguageArrayList = new ArrayList<>();
                JSONArray jsonArrayPtype = jsonObject.getJSONArray("language_data");
                // The TypeToken keeps the generic element type, so Gson builds MultiLanguage
                // objects instead of plain maps.
                Type type = new TypeToken<ArrayList<MultiLanguage>>() {
                }.getType();
                multiLanguageArrayList = new Gson().fromJson(jsonArrayPtype.toString(), type);
                if (multiLanguageArrayList.size() > 0) {
                    LocalDB.getInstance(MnovaSplash.this).insertAllMultiLanguage(multiLanguageArrayList);
                }
            }
            if (jsonObject.has("overlay_images")) {
                JSONArray jsonArrayOverlay = jsonObject.getJSONArray("overlay_images");
                for (int i = 0; i < jsonArrayOverlay.length(); i++) {
                    FeatureIcon previewUrl = new Gson().fromJson(jsonArrayOverlay.get(i).toString(),
                            FeatureIcon.class);
                    // Overlay images go into the field list, which featureIconSync syncs as the
                    // second batch.
                    this.previewUrlList.add(previewUrl);
                }
            }
            // Overlay and preview icons from an earlier sync are deleted before any download, so
            // the new batches replace them.
            LocalDB.getInstance(this).getDb().meltevelDao().deleteFeatureIcons("sync", "overlay");
            LocalDB.getInstance(this).getDb().meltevelDao().deleteFeatureIcons("sync", "preview");
            // Three paths: featureicons present means batch 1 starts and later chains to the field
            // list; only overlay_images present means that list is synced as batch 2; neither
            // means the case lookup starts at once. For example, 3 featureicons and 2 overlay
            // images give 3 downloads tagged overlay, then 2 tagged preview.
            if (previewUrlList.size() > 0) {
                // fticons and featureIconsArrayList are reset before each batch because
                // featureIconSync uses them as its cursor and its buffer.
                fticons = 0;
                featureIconsArrayList = new ArrayList<>();
                featureIconSync(createCase, previewUrlList, 1);
            } else if (this.previewUrlList != null && this.previewUrlList.size() > 0) {
                dismissFeatureIconDialog();
                featureIconsArrayList = new ArrayList<>();
                fticons = 0;
                featureIconSync(createCase, this.previewUrlList, 2);
            } else {
                isCustomerCaseExistORNot(createCase);
                dismissFeatureIconDialog();
            }
        } catch (Exception e) {
            // Any failure above, including a missing JSON key, is shown as a toast, and no
            // navigation follows.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Progress dialog shared by the icon batches; null means a new one is created on the next call
     * to showFeatureIconDialog.
     */
    ProgressDialog_Custom progressDialogFeatureIcon;
    /**
     * Number of downloads started in the current batch; the item being fetched sits at index
     * fticons - 1.
     */
    int fticons;

    /**
     * The first call creates and shows the dialog, with max set to the batch size and progress 0;
     * later calls only move the progress, and msg and size are ignored. For a batch of 4, the
     * progress values are 0, 1, 2 and 3 as the four downloads start.
     */
    void showFeatureIconDialog(String msg, int size, int progress) {
        try {
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(this, R.style.ProgressDialog);
                progressDialogFeatureIcon.setwidth();
                progressDialogFeatureIcon.setMessage(msg, "imagecnt");
                progressDialogFeatureIcon.setMax(size);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when the activity is not finishing and the dialog is showing; the reference
     * is reset to null only on that path, so the next batch then creates a fresh dialog.
     */
    void dismissFeatureIconDialog() {
        try {
            if (!isFinishing() && progressDialogFeatureIcon != null && progressDialogFeatureIcon.isShowing()) {
                progressDialogFeatureIcon.dismiss();
                progressDialogFeatureIcon = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one icon per call and recurses from the callback, so the downloads run strictly
     * one after another. Each call shows progress, increments fticons and fetches
     * image_path[fticons - 1]. When the last item returns, the batch is inserted, the dialog
     * closes, and the flow moves on: after batch 1 to the field list as batch 2 when it is
     * non-empty, otherwise to isCustomerCaseExistORNot. Callers must reset the counter and the
     * buffer and pass a non-empty list.
     */
    void featureIconSync(final CreateCase createCase, final ArrayList<FeatureIcon> image_path, final int from) {
        showFeatureIconDialog(getString(from == 1 ? R.string.syncing_icons : R.string.syncing_preview_icons), image_path.size(), fticons);
        fticons++;
        // The current item's getValue is the URL passed to getImageFromUrl, and fticons has
        // already advanced, hence the minus one.
        RetrofitClient.getInstance().getImageFromUrl(MnovaSplash.this, image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] response) {
                // fticons < size means more items remain, so this icon is stored and the next one
                // is fetched. With 3 items, the replies at fticons 1 and 2 recurse, and the reply
                // at 3 takes the else branch.
                if (fticons < image_path.size()) {
                    FeatureIcons featureIcons1 = new FeatureIcons();
                    featureIcons1.setImageurl(image_path.get(fticons - 1).getValue());
                    featureIcons1.setImage(response);
                    featureIcons1.setFromscreen("sync");
                    featureIcons1.setType(from == 1 ? "overlay" : "preview");
                    featureIcons1.setIcon_id(image_path.get(fticons - 1).getId() + "");
                    featureIconsArrayList.add(featureIcons1);
                    featureIconSync(createCase, image_path, from);
                } else {
                    // Equality with the size marks the reply for the last item, which is added
                    // before the batch is written.
                    if (fticons == image_path.size()) {
                        FeatureIcons featureIcons = new FeatureIcons();
                        featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                        featureIcons.setImage(response);
                        featureIcons.setType(from == 1 ? "overlay" : "preview");
                        featureIcons.setIcon_id(image_path.get(fticons - 1).getId() + "");
                        featureIcons.setFromscreen("sync");
                        featureIconsArrayList.add(featureIcons);
                    }
                    // The buffer is written only when at least one icon arrived; the from value
                    // goes to the insert, and the tag matches it: overlay for 1, preview for 2.
                    if (featureIconsArrayList.size() > 0)
                        LocalDB.getInstance(MnovaSplash.this).insertAllFeatureIconsNew(featureIconsArrayList, from);
                    dismissFeatureIconDialog();
                    if (from == 1) {
                        fticons = 0;
                        featureIconsArrayList = new ArrayList<>();
                        // After batch 1 the field list is synced as batch 2; a batch 2 always ends
                        // at the case lookup.
                        if (previewUrlList.size() > 0) {
                            featureIconSync(createCase, previewUrlList, 2);
                        } else {
                            isCustomerCaseExistORNot(createCase);
                        }
                    } else {
                        isCustomerCaseExistORNot(createCase);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed download is skipped, not retried: the next item is fetched with fticons
                // already advanced. A failure on the last item still writes the icons that did
                // arrive and continues the flow.
                if (fticons < image_path.size()) {
                    featureIconSync(createCase, image_path, from);
                } else {
                    if (featureIconsArrayList.size() > 0)
                        LocalDB.getInstance(MnovaSplash.this).insertAllFeatureIconsNew(featureIconsArrayList, from);
                    dismissFeatureIconDialog();
                    if (from == 1) {
                        fticons = 0;
                        featureIconsArrayList = new ArrayList<>();
                        if (previewUrlList.size() > 0) {
                            featureIconSync(createCase, previewUrlList, 2);
                        } else {
                            isCustomerCaseExistORNot(createCase);
                        }
                    } else {
                        isCustomerCaseExistORNot(createCase);
                    }
                }
            }
        });
    }

    /**
     * Looks up a stored case with the same case id for the current employee on an IO thread. Back
     * on the main thread it inserts a new case when none is found, or otherwise opens the capture
     * screen for the stored row, passing the template, field values and stored row id.
     */
    public void isCustomerCaseExistORNot(final CreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The result goes through the customerCreateCase field because the Action returns
                // nothing to onComplete.
                customerCreateCase = LocalDB.getInstance(MnovaSplash.this).getDb().meltevelDao().getCaseByCaseid(createCase.getCase_id(), Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (customerCreateCase == null) {
                            createCaseOffline1(MnovaSplash.this, createCase, 1);
                        } else {
                            // On this path from_screen is "mnova", and case_id and rowid come from
                            // the stored row; the new-case path in deleteCaseImages sends "login"
                            // instead.
                            createCase.setRowid(customerCreateCase.getRowid());
                            Intent intent = new Intent(MnovaSplash.this, NewCaseStep3Activity.class);
                            intent.putExtra("carType", createCase.getProduct_id());
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("case_id", customerCreateCase.getCase_id());
                            intent.putExtra("rowid", customerCreateCase.getRowid());
                            intent.putExtra("screen1_flag", createCase.isScreen_1_flag());
                            intent.putExtra("screen2_flag", createCase.isScreen_2_flag());
                            intent.putExtra("from_screen", "mnova");
                            intent.putExtra("from", "1");
                            // As in setloginData, only NEW_TASK and CLEAR_TASK remain after the
                            // second setFlags.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a lookup error nothing is navigated to and the activity stays open
                        // with its progress dialog state unchanged.
                        String msg = "Case Data not available" + e.getMessage();
                    }
                });
    }

    /**
     * On an IO thread, deletes any stored case with this case id for the employee, inserts the new
     * CreateCase and keeps the returned row id in rowid_off. On completion it clears images for
     * that row and finishes; on error a toast reports that no case was created, with wording
     * chosen by the mnova flag.
     */
    public void createCaseOffline1(final Context context, final CreateCase createCase, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());
                rowid_off = LocalDB.getInstance(context).getDb().meltevelDao().insertCase(createCase);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // The long row id is narrowed to int for the model and for the image
                        // cleanup.
                        createCase.setRowid((int) rowid_off);
                        deleteCaseImages(MnovaSplash.this, createCase, (int) rowid_off);
                        // finish() runs right after deleteCaseImages subscribes; the image query
                        // and the start of NewCaseStep3Activity complete later through that
                        // subscription.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = "Case Data Not inserted offline" + e.getMessage();
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(context, getString(R.string.screen1_case_not_created_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, getString(R.string.screen1_case_not_created_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads the image rows for this case id and row id on an IO thread. On the main thread it then
     * deletes each image file, the onlineflow folder for the row and the image rows, and opens
     * NewCaseStep3Activity for the case.
     */
    public void deleteCaseImages(final Context context, final CreateCase createCase, final int rowid) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The row id is matched as a string in the query, for example 17 becomes "17".
                caseImagesArrayList = LocalDB.getInstance(context).getDb().meltevelDao().getCaseImages(createCase.getCase_id(), rowid + "");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // When the query returns null the file loop is skipped, but the folder
                        // check and row delete after this block still run.
                        if (caseImagesArrayList != null) {
                            for (int i = 0; i < caseImagesArrayList.size(); i++) {
                                File fdelete = new File(caseImagesArrayList.get(i).getImage_path());
                                if (fdelete.exists()) fdelete.delete();
                            }
                            // Files inside folder_<rowid> are deleted first because File.delete
                            // removes a directory only when it is empty; for rowid 17 the path is
                            // getFilesDir()/onlineflow/folder_17.
                            if (new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                                File[] files = new File(getFilesDir() + "/onlineflow/folder_" + rowid).listFiles();
                                if (files.length > 0) {
                                    for (int k = 0; k < files.length; k++) {
                                        if (files[k].exists()) files[k].delete();
                                    }
                                }
                                new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                            }
                            LocalDB.getInstance(context).getDb().meltevelDao()
                                    .deleteCaseImages(createCase.getCase_id(), rowid + "");
                        }
                        // Repeats the folder removal outside the null guard, so it also runs when
                        // the query returned null.
                        if (new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                            new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                        }
                        LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseImages(createCase.getCase_id(), rowid + "");
                        Intent intent = new Intent(context, NewCaseStep3Activity.class);
                        intent.putExtra("from_screen", "login");
                        intent.putExtra("template_id", createCase.getTemplate_id());
                        intent.putExtra("carType", createCase.getProduct_id());
                        intent.putExtra("template_data", createCase.getTemplate_data());
                        intent.putExtra("case_id", createCase.getCase_id());
                        // from is "0" for an empty case id and "1" otherwise; the rowid extra is
                        // read from the static rowid_off, which createCaseOffline1 set to the same
                        // value as rowid.
                        intent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                        intent.putExtra("rowid", (int) rowid_off);
                        intent.putExtra("field_values", createCase.getField_values());
                        intent.putExtra("screen1_flag", createCase.isScreen_1_flag());
                        intent.putExtra("screen2_flag", createCase.isScreen_2_flag());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a query error no files are removed and no activity is started.
                        String msg = "Failed to delete case  " + e.getMessage();
                    }
                });
    }


    /**
     * Forwards a click to onSingleClick only when more than 800 ms of uptime have passed since the
     * previous click on the same listener instance, and every click, including a dropped one,
     * restarts the timer. Clicks at 5000, 5500 and 6400 ms pass the first (gap 5000), drop the
     * second (gap 500) and pass the third (gap 900).
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        /**
         * The check uses less-than-or-equal, so a gap of exactly 800 ms is still dropped.
         */
        private static final long MIN_CLICK_INTERVAL = 800;
        /**
         * Starts at 0, so the first click passes once uptime is above 800 ms.
         */
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // Updated before the check, so a run of rapid clicks keeps pushing back the moment the
            // next click can pass.
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }
    }

}
