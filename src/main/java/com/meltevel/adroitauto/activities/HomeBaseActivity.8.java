package com.meltevel.adroitauto.activities;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Declaration;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.RunningServices;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HomeBaseActivity extends AppCompatActivity implements
        locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    List<Table_Cases> table_cases = new ArrayList<>();
    RunningServices runningServices, runningServices1;
    boolean mmvflag;
    List<Folder> folderList1 = null;
    public Context context;

    public void getFoldersCheck() {
        // The query runs on the io scheduler and the callback on the main thread. observeOn makes
        // the field written in run() visible when onComplete reads it.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                folderList1 = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getAllFolder("2");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // Any folder returned for "2" blocks the update request and shows the
                        // try-later alert. Only an empty or null result goes on to
                        // updateRequestDialog.
                        if (folderList1 != null && folderList1.size() > 0) {
                            Validation validation = new Validation();
                            validation.alertMessageDialog(HomeBaseActivity.this, getString(R.string.alert), getString(R.string.folder_sync_in_bg_pls_try_later));
                        } else {
                            updateRequestDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    public void getSyncOfflineCases() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Cases are filtered by the current employee and by "bgv" or "normal", according
                // to the user type stored in Pref.
                table_cases = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(),
                        Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        try {
                            // Nothing is started when there are no cases to sync.
                            if (table_cases != null && table_cases.size() > 0) {
                                runningServices = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getService("normal");

                                // Only when no "normal" service record exists. If MyService is
                                // both flagged and actually running, its parameters are refreshed
                                // instead of starting a second instance.
                                if (runningServices == null) {
                                    if (MyService.isServiceRunning && com.meltevel.adroitauto.utils.Utility.isMyServiceRunning(HomeBaseActivity.this, MyService.class)) {
                                        Utility.serviceParams(HomeBaseActivity.this, 0);
                                    } else {
                                        // This uses the public context field, which this class
                                        // never assigns. The subclass must set it before calling
                                        // this method or getServiceFolder.
                                        if (com.meltevel.adroitauto.utils.Utility.checkInternetConnection(context)) {
                                            try {
                                                Intent intent = new Intent(HomeBaseActivity.this, MyService.class);
                                                intent.setAction("start");

                                                // From Android O, background starts must go through
                                                // startForegroundService, and the service is then
                                                // expected to call startForeground promptly.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                                    ContextCompat.startForegroundService(HomeBaseActivity.this, intent);
                                                else
                                                    startService(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // With no connection, the service is stopped and its
                                            // parameters reset, so a later call with a connection
                                            // starts it again.
                                            Intent intent = new Intent(HomeBaseActivity.this.context, MyService.class);
                                            intent.setAction("stop");

                                            HomeBaseActivity.this.context.stopService(intent);
                                            Utility.serviceParams(HomeBaseActivity.this.context);
                                        }

                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    public void getServiceFolder() {
        runningServices1 = null;

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                runningServices1 = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getService("offline");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The folder service is (re)started unless both its static flag and the
                        // system's running-service check agree it is running. A stale flag alone
                        // does not block a restart.
                        if (!FolderSyncService.isFolderServiceRunning || !com.meltevel.adroitauto.utils.Utility.isMyServiceRunning(HomeBaseActivity.this.context, FolderSyncService.class)) {
                            if (com.meltevel.adroitauto.utils.Utility.checkInternetConnection(HomeBaseActivity.this.context)) {
                                Intent intent = new Intent(HomeBaseActivity.this.context, FolderSyncService.class);
                                intent.setAction("start");

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    ContextCompat.startForegroundService(HomeBaseActivity.this.context, intent);
                                else
                                    HomeBaseActivity.this.context.startService(intent);
                            } else {
                                Intent intent = new Intent(HomeBaseActivity.this.context, FolderSyncService.class);
                                intent.setAction("stop");

                                HomeBaseActivity.this.context.stopService(intent);

                                Utility.serviceParams(HomeBaseActivity.this.context);

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When the offline-service query fails, serviceParams is called with 1,
                        // whereas the case sync passes 0 when MyService is already running.
                        Utility.serviceParams(HomeBaseActivity.this, 1);
                    }
                });
    }


    public void getTyres() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_tyres));
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.tyresdata));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process tyresdata api call", "tyresdata");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    // mmvflag is cleared on every outcome, whether success, error status,
                    // exception or network failure.
                    mmvflag = false;
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    ArrayList<TyreData> TyresDataArray = new ArrayList<>();
                    TyresDataArray.clear();
                    if (status == 1) {
                        // Each entry carries a tyre count and a list of tyre names. One TyreData
                        // row is built per name, with that entry's count.
                        JSONArray jsonArrayTers = jsonObject.getJSONArray("tyres");
                        for (int i = 0; i < jsonArrayTers.length(); i++) {
                            String no_tyres = jsonArrayTers.getJSONObject(i).getString("no_tyres");
                            JSONArray tyresNames = jsonArrayTers.getJSONObject(i).getJSONArray("tyre_name");
                            for (int j = 0; j < tyresNames.length(); j++) {
                                String values = "";
                                String name = tyresNames.getJSONObject(j).getString("name");
                                JSONArray jsonArrayvalus = tyresNames.getJSONObject(j).getJSONArray("values");
                                for (int k = 0; k < jsonArrayvalus.length(); k++) {
                                    values = values + "," + tyresNames.getJSONObject(j).getJSONArray("values").getString(k);
                                }
                                TyreData tyreData = new TyreData();
                                tyreData.setNo_tyres(no_tyres);
                                tyreData.setTyre_name(name);
                                // drop the leading comma
                                tyreData.setTyre_values(values.substring(1, values.length()));
                                TyresDataArray.add(tyreData);
                            }
                        }
                        // An empty result skips the insert, but the chain still continues to
                        // declarations.
                        if (TyresDataArray.size() > 0) {
                            LocalDB.getInstance(getApplicationContext()).insertTyres(TyresDataArray);
                        }
                        // The sync is a chain: tyres, then declarations, then language labels.
                        // Each step starts the next only on status 1, and each step replaces the
                        // progress text. Any other outcome dismisses the dialog and stops the
                        // chain there.
                        getDeclarations();
                    } else if (status == 90) {
                        mmvflag = false;
                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        mmvflag = false;
                        // Any other non-1 status is passed on with the full response, so its
                        // handling depends on the status code.
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception ex) {
                    mmvflag = false;
                    ex.printStackTrace();
                    Validation validation = new Validation();
                    // A parse error, including a missing key, reports the exception message under
                    // the "Tyres Data" title.
                    validation.showErrorAlert("Tyres Data", ex.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }
            }

            @Override
            public void onFailure(String string) {
                mmvflag = false;
                Validation validation = new Validation();
                // Network or transport failures show the message text supplied by the client and
                // end the chain.
                validation.showErrorAlert(getString(R.string.alert), string, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });

    }
    public void getDeclarations() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_declaration));
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.customer_declarations));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process customer_declarations api call", "customer_declarations");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                mmvflag = false;

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    Gson gson = new Gson();
                    ArrayList<Declaration> TyresDataArray = new ArrayList<>();
                    TyresDataArray.clear();

                    if (status == 1) {
                        JSONArray jsonArrayTers = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArrayTers.length(); i++) {
                            // Each declaration object is parsed on its own with Gson, so a bad
                            // element throws and aborts the whole list before any insert.
                            TyresDataArray.add(gson.fromJson(jsonArrayTers.getJSONObject(i).toString(), Declaration.class));
                        }
                        if (TyresDataArray.size() > 0) {
                            LocalDB.getInstance(getApplicationContext()).insertDeclarations(TyresDataArray);
                        }
                        getLanguageLables();
                    } else if (status == 90) {

                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), ex.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }


            }

            @Override
            public void onFailure(String string) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), string, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });
    }

    public void getLanguageLables() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_language));
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.language_sync));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process multi language label api call", "customer_declarations");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                mmvflag = false;

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    ArrayList<MultiLanguage> TyresDataArray = new ArrayList<>();
                    TyresDataArray.clear();

                    if (status == 1) {
                        JSONArray jsonArrayTers = jsonObject.getJSONArray("data");
                        Type type = new TypeToken<ArrayList<MultiLanguage>>() {
                        }.getType();
                        // The whole "data" array is parsed in one call through a TypeToken, since
                        // a generic list type cannot be passed to Gson as a plain class.
                        ArrayList<MultiLanguage> multiLanguages = new Gson().fromJson(jsonArrayTers.toString(), type);
                        if (multiLanguages.size() > 0)
                            LocalDB.getInstance(getApplicationContext()).insertAllMultiLanguage(multiLanguages);

                        mmvflag = false;
                        // The sync date and version are written only when the language step
                        // returns status 1, after its labels are stored.
                        Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                        Pref.getIn().setVersion(88);

                        // The icon sync is started only when its static flag says it is not
                        // already running. Unlike the folder check, this does not ask the system.
                        if (!IconSyncService.isServiceRunning) {
                            Intent intent = new Intent(HomeBaseActivity.this.context, IconSyncService.class);
                            intent.setAction("start");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                ContextCompat.startForegroundService(HomeBaseActivity.this.context, intent);
                            else
                                HomeBaseActivity.this.context.startService(intent);
                        }

                    } else if (status == 90) {
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), ex.getMessage(), HomeBaseActivity.this, null, null);
                } finally {
                    // This is the last step of the chain, so the dialog is always dismissed here,
                    // on success as well as on status 90, error statuses and parse failures.
                    dismissDialogHomeBaseActivity();
                }


            }

            @Override
            public void onFailure(String string) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), string, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });

    }

}
