package com.meltevel.adroitauto.activities;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.Pincodes;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for the home screen sync chain. Freelancer users lead to templates. Cities lead to pincodes
 * for BGV users, or to tyres for everyone else. The shared lists and page counters live on this
 * instance, so only one sync should run at a time.
 */
public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public ArrayList<FreelancerData> freelancerArrayList = new ArrayList<>();
    public ArrayList<ProductType> productTypeArrayList = new ArrayList<>();
    public ArrayList<ProductSubTypes> productSubTypeArrayList = new ArrayList<>();


    ArrayList<TemplateData> totaltemplateDataList = new ArrayList<>();
    ArrayList<BusinessType> businessTypeArrayList = new ArrayList<>();
    /**
     * Only template_pagination starts at 1. template_total starts at 0 until a templates page sets
     * it.
     */
    int template_total,template_pagination = 1;
    public int branchuser_pagination = 1;
    boolean mmvflag;
    public Context context;

    List<Table_Cases>  table_cases1 = null;

    public void get_freelancer_users() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_freelancer));
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("mobile", Pref.getIn().getPhone_number());
        params.put("action", getResources().getString(R.string.freelancer_users));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process freelancer_users api", "freelancer_users");
        // Cleared before the request so a repeated sync does not add the same users twice.
        freelancerArrayList.clear();
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray branchArray = jsonObject.getJSONArray("list");
                            for (int i = 0; i < branchArray.length(); i++) {
                                FreelancerData bData = new FreelancerData();
                                String id = branchArray.getJSONObject(i).getString("id");
                                String name = branchArray.getJSONObject(i).getString("name");
                                String mobile = branchArray.getJSONObject(i).getString("mobile");
                                String preferred_clients = branchArray.getJSONObject(i).getString("preferred_clients");
                                bData.setId(id);
                                bData.setName(name);
                                bData.setMobile(mobile);
                                bData.setPreferred_clients(preferred_clients);
                                freelancerArrayList.add(bData);
                            }
                            // An empty list continues to templates only when the ignore flag is
                            // "y". Otherwise the chain stops here with a toast.
                            if (freelancerArrayList.size() > 0) {
                                LocalDB.getInstance(HomeBaseActivity.this).insertAllFreeLancerData(freelancerArrayList);
                                template_pagination = 1;
                                get_templates();
                            } else {
                                if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                                    template_pagination = 1;
                                    get_templates();
                                } else {
                                    Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.toast_nobranchuserexist), Toast.LENGTH_SHORT).show();
                                    dismissDialogHomeBaseActivity();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogHomeBaseActivity();
                        }
                    } else if (status == 90) {
                        dismissDialogHomeBaseActivity();
                        String popup_header = jsonObject.getString("popup_header");
                        String popup_description = jsonObject.getString("popup_description");
                        Utility.forceLogoutAlert(HomeBaseActivity.this, popup_header, popup_description);
                    } else {

                        // Any status other than 1 or 90 is also skipped past when the ignore flag
                        // is "y".
                        if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                            template_pagination = 1;
                            get_templates();
                        } else {
                            Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                            dismissDialogHomeBaseActivity();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error alert needs a live window, so nothing is shown once the activity
                    // is finishing. In that case the dialog is not dismissed here either.
                    if (!isFinishing())
                    {
                        Validation validation = new Validation();
                        validation.showErrorAlert(getString(R.string.screen1_branch_user), e.getMessage(), HomeBaseActivity.this, null, null);
                        dismissDialogHomeBaseActivity();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isFinishing())
                {
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), error, HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }


            }

        });
    }

    /**
     * Saves nothing when the list is empty, so an empty page keeps the existing rows.
     */
    public void saveBusinessType() {
        if (businessTypeArrayList.size() > 0) {
            // Rows are deleted only when branchuser_pagination is 1, so each later page adds to
            // the earlier pages instead of replacing them.
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBusinessTypeExceptLogin("branchuser");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBusinessType(businessTypeArrayList);
        }
    }

    /**
     * A bad entry throws, and the remaining businesses in this array are skipped. Entries parsed
     * before it stay in businessTypeArrayList.
     */
    public void businessType(String branchId, JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // request_type is reset per business, not per service type, so a service type
                // without "request_flags" takes the value of the previous service type in the same
                // business, or "" if none came before it.
                String request_type = "";
                JSONObject jsonOb = jsonArray.getJSONObject(i);
                String businesID = jsonOb.getString("id");
                String businesName = jsonOb.getString("name");
                JSONArray serviceTypeArray = jsonOb.getJSONArray("service_type");
                for (int st = 0; st < serviceTypeArray.length(); st++) {
                    JSONObject serviceObject = serviceTypeArray.getJSONObject(st);
                    if (serviceObject.has("request_flags")) {
                        request_type = serviceObject.getString("request_flags");
                    }
                    String servicetypeId = serviceObject.getString("id");
                    String servicetypeName = serviceObject.getString("name");
                    BusinessType dboj = new BusinessType();
                    dboj.setBusiness_id(businesID);
                    dboj.setBusiness_name(businesName);
                    dboj.setServicetype_id(servicetypeId);
                    dboj.setRequest_flag(request_type);
                    dboj.setServicetype_name(servicetypeName);
                    dboj.setClient_id(branchId);
                    dboj.setUser_from("branchuser");
                    // Duplicates are filtered by BusinessType.equals. The same rule applies to the
                    // product type and sub-type lists.
                    if (!businessTypeArrayList.contains(dboj)) {
                        businessTypeArrayList.add(dboj);
                    }
                    /*******Product type*******/
                    JSONArray productArray = serviceObject.getJSONArray("product_type");
                    // productType catches its own exceptions, so a bad product array does not stop
                    // the rest of the service types.
                    productType(branchId, businesID, servicetypeId, productArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row is tagged "branchuser" and keyed by branch, business and service id, so the same
     * product id can appear under several service types.
     */
    void productType(String branchId, String businesID, String servicetypeId, JSONArray productArray) {
        try {
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject jsonObject = productArray.getJSONObject(i);
                String productId = jsonObject.getString("id");
                String productName = jsonObject.getString("name");
                ProductType productType = new ProductType();
                productType.setCat_id(branchId);
                productType.setBusiness_id(businesID);
                productType.setService_id(servicetypeId);
                productType.setType_id(productId);
                productType.setType_name(productName);
                productType.setUser_from("branchuser");
                if (!productTypeArrayList.contains(productType)) {
                    productTypeArrayList.add(productType);
                }
                JSONArray productSubTypeArray = jsonObject.getJSONArray("product_sub_type");
                productSubType(branchId, businesID, servicetypeId, productId, productSubTypeArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void productSubType(String branchId, String businesID, String servicetypeId, String productId, JSONArray productSubTypeArray) {
        try {
            for (int i = 0; i < productSubTypeArray.length(); i++) {
                JSONObject object = productSubTypeArray.getJSONObject(i);
                String subTypeId = object.getString("id");
                String subTypeName = object.getString("name");
                ProductSubTypes prodSubtypes = new ProductSubTypes();
                prodSubtypes.setCat_id(branchId);
                prodSubtypes.setBusiness_id(businesID);
                prodSubtypes.setService_id(servicetypeId);
                prodSubtypes.setProduct_id(productId);
                prodSubtypes.setSub_type_id(subTypeId);
                prodSubtypes.setSub_type_name(subTypeName);
                // Branch user rows carry no client fee, only the customer fee from the response. A
                // missing "customer_case_fee" throws and ends this array.
                prodSubtypes.setClient_case_fee("");
                prodSubtypes.setCustomer_case_fee(object.getString("customer_case_fee"));
                prodSubtypes.setUser_from("branchuser");
                if (!productSubTypeArrayList.contains(prodSubtypes)) {
                    productSubTypeArrayList.add(prodSubtypes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveProductType() {
        if (productTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductTypeExceptLogin("branchuser");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductType(productTypeArrayList);
        }
    }

    public void saveGuestProductType() {
        if (productTypeArrayList.size() > 0) {
            // Guest rows are deleted, but the list being inserted is the same productTypeArrayList
            // that the branchuser parser fills. The first-page check still reads
            // branchuser_pagination.
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductTypeExceptLogin("guest");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductType(productTypeArrayList);
        }
    }

    public void saveProductSubType() {
        if (productSubTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductSubTypeExceptLogin("branchuser");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductSubType(productSubTypeArrayList);
        }
    }

    public void saveGuestProductSubType() {
        if (productSubTypeArrayList.size() > 0)
        {
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductSubTypeExceptLogin("guest");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductSubType(productSubTypeArrayList);
        }
    }

    public void get_templates(){
        String totaltemplatesPagination = getResources().getString(R.string.sync_template);
        // The first page has no total yet, so no count is shown. Later pages show progress, for
        // example "… 40/120".
        if (template_pagination == 1) {
            showProgressDialogHomeActivity(totaltemplatesPagination + "....");
        } else {
            showProgressDialogHomeActivity(totaltemplatesPagination + " " + totaltemplateDataList.size() + "/" + template_total);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("page", "" + template_pagination);
        params.put("action", getResources().getString(R.string.paginated_templates));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync proces paginated_templates api call","paginated_templates");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // Parsing of the page and the request for any next page are left to Loadtemplate.
                new Loadtemplate(response).execute();
            }
            @Override
            public void onFailure(String error) {
                new Validation().showErrorAlert(getString(R.string.alert), error,HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
                // mmvflag is cleared on every path that ends the sync with an error.
                mmvflag = false;
            }
        });
    }

    public void get_cities() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_cities));
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.loadallcities));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process loadallcities api call","loadallcities");
        if(Pref.getIn().isBGVVuser()) {
            // For BGV users the sync tables are wiped before the request is sent, so a failed or
            // rejected request leaves them empty until the next successful sync.
            LocalDB.getInstance(HomeBaseActivity.this).deleteSyncDataTablesExceptIcons();
            // "all" is sent only for BGV users, the same users whose pincodes are read below.
            params.put("all", "yes");
        }
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray citiesArray = jsonObject.getJSONArray("list");
                            ArrayList<Cities> arraylist = new ArrayList<>();
                            ArrayList<Pincodes> arraylistPincodes = new ArrayList<>();
                            for (int i = 0; i < citiesArray.length(); i++) {
                                String state_id = citiesArray.getJSONObject(i).getString("id");
                                String state_name = citiesArray.getJSONObject(i).getString("name");
                                JSONArray cities = citiesArray.getJSONObject(i).getJSONArray("cities");
                                for (int j = 0; j < cities.length(); j++) {

                                    Cities dboj = new Cities();
                                    String city_id = cities.getJSONObject(j).getString("id");
                                    String city_name = cities.getJSONObject(j).getString("name");
                                    dboj.setState_id(state_id);
                                    dboj.setState_name(state_name);
                                    dboj.setCity_id(city_id);
                                    dboj.setCity_name(city_name);
                                    arraylist.add(dboj);
                                    // "pincodes" is required only for BGV users. If it is missing,
                                    // the whole parse is abandoned and nothing is saved.
                                    if(Pref.getIn().isBGVVuser()) {
                                        JSONArray pincodes = cities.getJSONObject(j).getJSONArray("pincodes");
                                        for (int p = 0; p < pincodes.length(); p++) {
                                            Pincodes pDb = new Pincodes();
                                            pDb.setCity_id(city_id);
                                            pDb.setState_id(state_id);
                                            String pincode_id = pincodes.getJSONObject(p).getString("id");
                                            String pincode = pincodes.getJSONObject(p).getString("pincode");
                                            pDb.setId(pincode_id);
                                            pDb.setPincode(pincode);
                                            arraylistPincodes.add(pDb);
                                        }
                                    }
                                }
                            }
                            // With no cities, the insert is skipped and the chain goes straight to
                            // tyres, even for BGV users. In that case the sync-done flags are not
                            // set.
                            if (arraylist.size() > 0){
                                insertAllCities(arraylist, arraylistPincodes);
                            }else{
                                getTyres();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogHomeBaseActivity();
                        }

                    }
                    else if (status == 90)
                    {
                        dismissDialogHomeBaseActivity();
                        String popup_header = jsonObject.getString("popup_header");
                        String popup_description = jsonObject.getString("popup_description");
                        Utility.forceLogoutAlert(HomeBaseActivity.this, popup_header, popup_description);
                    }
                    else
                    {
                        // BGV users never skip past an error status. Others do only when the
                        // ignore flag is "y".
                        if (!Pref.getIn().isBGVVuser() && Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                            getTyres();
                        } else {
                            Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                            dismissDialogHomeBaseActivity();
                        }
                    }
                } catch (Exception e) {
                    new Validation().showErrorAlert(getString(R.string.login_cities_data),e.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                    e.printStackTrace();
                    mmvflag = false;
                }
            }

            @Override
            public void onFailure(String error) {


                new Validation().showErrorAlert(getString(R.string.alert), error,HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
                mmvflag = false;

            }
        });
    }

    /**
     * Replaces the whole cities table, then moves on to pincodes or tyres.
     */
    public void insertAllCities(final List<Cities> cities, final List<Pincodes> pincodesList){
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_insertingcities));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Delete and insert run together on the io thread. If the insert fails, onError
                // only dismisses the dialog, and the chain stops there.
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteCities();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllCities(cities);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                if(Pref.getIn().isBGVVuser()) {
                    // A BGV user with no pincodes skips the pincode insert but still marks the
                    // sync as done.
                    if(pincodesList.size() > 0){
                        insertAllPincodes(pincodesList);
                    }else{
                        // "hh" is the 12-hour field and there is no AM/PM marker, so 14:05:00 is
                        // stored as "02:05:00". This block matches insertAllPincodes' onComplete
                        // and both should stay in step.
                        Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                        // Same value as in insertAllPincodes; change both together.
                        Pref.getIn().setVersion(88);
                        Pref.getIn().setSync(true);
                        // Offline cases are synced only when online and not a co-user. When
                        // offline, serviceParams runs instead.
                        if (Utility.checkInternetConnection(HomeBaseActivity.this)) {
                            if (!Pref.getIn().getCo_user().equals("y")) {
                                getSyncOfflineCases();
                            }
                        }
                        else {
                            Utility.serviceParams(HomeBaseActivity.this);
                        }
                        dismissDialogHomeBaseActivity();
                    }
                }else{
                    getTyres();
                }
            }
            @Override
            public void onError(Throwable e) {
                String logt = "cities Not inserted" + e.getMessage();
                dismissDialogHomeBaseActivity();
            }
        });
    }

    /**
     * Replaces the whole pincodes table. This is the last step of the BGV sync chain.
     */
    public void insertAllPincodes(final List<Pincodes> pincodesList){
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_pincodes));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deletePincodes();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllPincodes(pincodesList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                Pref.getIn().setVersion(88);
                Pref.getIn().setSync(true);
                if (Utility.checkInternetConnection(HomeBaseActivity.this)) {
                    if (!Pref.getIn().getCo_user().equals("y")) {
                        getSyncOfflineCases();
                    }
                }
                else {
                    Utility.serviceParams(HomeBaseActivity.this);
                }
                dismissDialogHomeBaseActivity();
            }
            // On failure the sync flags stay unset, so the sync is not recorded as finished.
            @Override
            public void onError(Throwable e) {
                String logt = "pincodes Not inserted" + e.getMessage();
                dismissDialogHomeBaseActivity();
            }
        });
    }

    public void getCasesCheck() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // table_cases1 is written here on the io thread and read in onComplete on the main
                // thread. It is a field, so each call overwrites the result of the previous one.
                table_cases1 = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv":"normal");
        }}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }
            @Override
            public void onComplete() {
                // Any pending synced case for this employee and mode blocks the folder check and
                // shows the alert instead. Only an empty or null result lets the chain go on.
                if (table_cases1 != null && table_cases1.size() > 0) {
                    Validation validation = new Validation();
                    if(Pref.getIn().isIsMnova()) {
                        validation.alertMessageDialog(HomeBaseActivity.this, getString(R.string.alert), getString(R.string.case_submitting_in_bg_pls_try_later_mnova));
                    }else {
                        validation.alertMessageDialog(HomeBaseActivity.this, getString(R.string.alert), getString(R.string.case_submitting_in_bg_pls_try_later));
                    }
                }
                else
                {
                    getFoldersCheck();
                 }
            }
            // If the query fails, no alert is shown and getFoldersCheck is not called, so the
            // check ends silently.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

}
