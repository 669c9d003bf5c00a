package com.meltevel.adroitauto.services;
import android.app.Service;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.offlineimages.utils.pictureFacer;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.fragments.OfflineFragment;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Service that removes offline cases from the local database and disk, and submits Xpress and
 * direct cases. The fields are shared by every call on this instance, and the async callbacks read
 * whatever values they hold when they run.
 */
public class MyService extends Service {

    String field_values = "";
    String template_data = "";
    String template_id = "";
    String case_id = "";
    String case_auto_id = "";
    String secondary_case_id = "";
    String cam_type = "";
    int rowid;
    String foldername = "";
    String reg_no = "";
    JSONObject jsonObject;
    List<CaseImages> caseImagesArrayList = null;

    /**
     * Starts a chain: delete the case rows, then read the case's image rows, then delete the files
     * and refresh the screens. Each step starts only from the previous step's onComplete. Because
     * every onError is empty, a failure ends the chain silently, with no file cleanup and no UI
     * refresh.
     */
    public void deleteOfflineCase(final String case_id, final boolean from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // BGV users keep their case rows in a separate table. The table is chosen from the
                // preference at the moment this runs.
                if (Pref.getIn().isBGVVuser())
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteBGVCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                else
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseFromCasesTable(case_id, Pref.getIn().getEmp_id());
                // Concatenating with "" turns a null case_id into the text "null".
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId("" + case_id);
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseLocations(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                deleteCaseImages(case_id, from);
            }

            @Override
            public void onError(Throwable e) {
            }
        });

    }

    public void deleteCaseImages(final String case_id, final boolean from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The list is passed to onComplete through the shared field, so the field holds
                // whichever list was read last on this instance.
                caseImagesArrayList = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCaseImages(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                deleteAllImages(caseImagesArrayList, from);

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Paths are built from the rowid and foldername fields, not from the arguments. For rowid 5, a
     * BGV user's files are filesDir/BGV/onlineflow/folder_5,
     * filesDir/VideoCompressor/Temp/BGV_5.mp4 and filesDir/Compressed_BGV_5.mp4. Other users have
     * no BGV/ segment and use Automobile_5 in place of BGV_5. Files are removed only when from is
     * true, but the folder sync check below always runs.
     */
    void deleteAllImages(final List<CaseImages> caseImagesArrayList, final boolean from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                if (from) {
                    if (caseImagesArrayList != null) {
                        for (int i = 0; i < caseImagesArrayList.size(); i++) {
                            File file = new File(caseImagesArrayList.get(i).getImage_path());
                            if (file.exists())
                                file.delete();
                        }
                        File folder_online = new File(getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow" + "/" + ("folder_" + rowid));
                        if (folder_online.exists()) {
                            File[] listoffiles = new File(getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow" + "/" + ("folder_" + rowid)).listFiles();
                            // The folder's files are removed first because File.delete only
                            // removes an empty directory. Anything that cannot be deleted, such as
                            // a non-empty subfolder, leaves the folder in place.
                            if (listoffiles.length > 0) {
                                for (int i = 0; i < listoffiles.length; i++) {
                                    if (listoffiles[i].exists())
                                        listoffiles[i].delete();
                                }
                            }
                            // This succeeds only once the loop above has emptied the folder.
                            folder_online.delete();
                        }
                    }
                    if (Pref.getIn().isBGVVuser()) {
                        File video = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "BGV_" + rowid + ".mp4");
                        if (video.exists())
                            video.delete();

                        File compressed_video = new File(getFilesDir().getAbsolutePath(), "Compressed_" + "BGV_" + rowid + ".mp4");
                        if (compressed_video.exists())
                            compressed_video.delete();
                    } else {
                        File video = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "Automobile" + "_" + rowid + ".mp4");
                        if (video.exists())
                            video.delete();

                        File compressed_video = new File(getFilesDir().getAbsolutePath(), "Compressed_" + "Automobile" + "_" + rowid + ".mp4");
                        if (compressed_video.exists())
                            compressed_video.delete();
                        // The folder-named videos are removed only for non-BGV users and only when
                        // foldername is non-empty.
                        if (foldername != null && !foldername.equalsIgnoreCase("")) {
                            File folder_video = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");
                            if (folder_video.exists())
                                folder_video.delete();
                            File compressed_folder_video = new File(getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                            if (compressed_folder_video.exists())
                                compressed_folder_video.delete();
                        }
                    }

                    // This is a second attempt to remove the online folder. It is reached even
                    // when the image list was null, but it succeeds only if the folder is already
                    // empty.
                    File folder_online = new File(getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow" + "/" + ("folder_" + rowid));
                    if (folder_online.exists())
                        folder_online.delete();

                    // Image rows are removed only after their files, because the file paths came
                    // from these rows when they were read earlier.
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteAllCaseImages(case_id);
                }
                if (!foldername.equalsIgnoreCase("")) {
                    Folder folder = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getFolder(foldername);
                    // A folder is checked only when is_sync is "1" and sync_completed is "n", both
                    // compared case-insensitively.
                    if (folder != null && folder.getIs_sync().equalsIgnoreCase("1") && folder.getSync_completed().equalsIgnoreCase("n"))
                        folderSync(folder.getFolderpath());
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Only screens that currently hold a static reference are refreshed. A null
                // reference means that screen gets no update.
                if (Pref.getIn().isBGVVuser()) {
                    if (com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context != null)
                        com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context.updateData();
                    if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null) {
                        BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
                    }
                } else {
                    if (ExpressFragment.context != null)
                        ExpressFragment.context.updateData();
                    if (OfflineFragment.context != null)
                        OfflineFragment.context.updateData();
                    if (InternalCaseActivity.internalCaseActivity != null) {
                        InternalCaseActivity.internalCaseActivity.updateData(case_id);
                    }
                    if (CaseImageOnlineFragment.caseImageFragment != null) {
                        CaseImageOnlineFragment.caseImageFragment.updateData();
                    }
                    if (AssignedCasesFragment.context != null)
                        AssignedCasesFragment.context.updateData();
                    if (DirectCaseFragment.context != null)
                        DirectCaseFragment.context.updateData();
                }
                getSyncCases();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    // Updates the folder once it holds a signature, an accepted video and more than 11 files.
    public void folderSync(String path) {
        boolean isImagesMatching = false;
        boolean isVideoMatching = false;
        File picturePath = new File(path);
        ArrayList<pictureFacer> pictures = new ArrayList<>();
        if (picturePath.isDirectory()) {
            File[] listsubfiles = picturePath.listFiles();
            // An empty directory, or a path that is not a directory, leaves both flags false, so
            // no update happens.
            if (listsubfiles.length > 0) {

                for (File file : listsubfiles) {
                    // These checks run on the full absolute path, not just the file name, so a
                    // parent folder whose name contains ".zip", ".mp4" or "signature" makes every
                    // file in it match that branch.
                    if (!file.getAbsolutePath().contains(".zip")) {
                        pictureFacer subFolder = new pictureFacer();
                        subFolder.setPicturName(file.getName());
                        subFolder.setPicturePath(file.getAbsolutePath());
                        // An .mp4 counts, and sets the video flag, only when videoFileIsCorrupted
                        // returns true. Otherwise it is left out of the count entirely.
                        if (file.getAbsolutePath().contains(".mp4")) {
                            if (Utility.videoFileIsCorrupted(MyService.this, file.getAbsolutePath())) {
                                pictures.add(subFolder);
                                isVideoMatching = true;
                            }
                        } else if (file.getAbsolutePath().contains("signature")) {
                            pictures.add(subFolder);
                            isImagesMatching = true;
                        } else {
                            // Every listed file counts toward the total, including the signature
                            // and the video. For example, 1 signature, 1 video and 10 photos give
                            // 12 and trigger the update, while 11 files in all do not.
                            pictures.add(subFolder);
                        }
                    }
                }

            }
        }
        if (isImagesMatching && isVideoMatching) {
            if (pictures.size() > 11) {
                SaveOffline.updateFolder(MyService.this, foldername, Utility.getCurrentDate());
            }
        }
    }

    /**
     * Builds the Xpress case request. foldername and cam_type come from the fields, and the
     * coordinates are read from LocationUpdates at call time. Every "Other|" in the vehicle
     * location is stripped, so "Other|Garage" is sent as "Garage".
     */
    public void addXpressCaseApi(final CreateCase caseData) {
        Utility.eventTrack(MyService.this, "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Screen1", caseData.getCase_id());
        HashMap<String, String> map = new HashMap<String, String>();
        Utility.generateID();
        map.put("product_category_id", caseData.getCat_id());
        map.put("case_offline_id", caseData.getCase_offline_id());
        map.put("cho_id", caseData.getClient_id());
        map.put("cro_id", caseData.getRo_id());
        map.put("cbo_id", caseData.getBo_id());
        map.put("business_type_id", caseData.getBusiness_id());
        map.put("service_type_id", caseData.getService_id());
        map.put("cp_lat", LocationUpdates.lat + "");
        map.put("cp_lon", LocationUpdates.lng + "");
        map.put("vehicle_location", caseData.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", caseData.getReg_num());
        map.put("foldername", foldername);
        map.put("product_type_id", caseData.getProduct_id());
        map.put("product_sub_type_id", caseData.getProduct_sub_type_id());
        map.put("template_id", caseData.getTemplate_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("submit_initiated_at", caseData.getC_date());
        map.put("chk_version", "y");
        map.put("fee_payment_mode", caseData.getFee_payment_mode());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("actual_client_id", caseData.getActual_client_id());
        map.put("actual_client_name", caseData.getActual_client_name());
        map.put("cp_name", caseData.getCp_name());
        map.put("cp_mobile", caseData.getCp_mobile());
        map.put("cp_email", caseData.getEmail());
        map.put("cp_address", caseData.getAddress());
        map.put("cp_state", caseData.getState());
        map.put("cp_city", caseData.getCity());
        map.put("vehicle_state", caseData.getVehicle_state());
        map.put("vehicle_city", caseData.getVehicle_city());
        map.put("client_ofe_user_id", caseData.getClient_ofe_user_id());
        map.put("client_ofe_mobile", caseData.getClient_ofe_mobile());
        map.put("search_mobile", caseData.getSearch_mobile());
        map.put("proposer_name", caseData.getProposer_name());
        map.put("c_lan_no", caseData.getAdd_ref_number());
        map.put("action", getResources().getString(R.string.add_express_case));
        map.put("capture_type", cam_type);
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(MyService.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                // The status stays 0 when the body is not JSON or has no integer status. In that
                // case apiErrorStatusRes gets 0, and a null object if parsing failed.
                int status = 0;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jsonObject);
                    return;
                }
                try {
                    status = jsonObject.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jsonObject);
                    return;
                }
                // The server's ids are written to both the fields and caseData before
                // updateFromOffline runs with this instance's rowid and form values.
                if (status == 1) {
                    try {
                        JSONObject json_data = jsonObject.getJSONObject("data");
                        case_id = json_data.getString("case_id");
                        case_auto_id = json_data.getInt("case_auto_id") + "";
                        // The secondary id is optional. When it is absent, the secondary_case_id
                        // field keeps its earlier value.
                        if (json_data.has("secondary_case_id")) {
                            caseData.setSecondary_case_id(json_data.getString("secondary_case_id"));
                            secondary_case_id = json_data.getString("secondary_case_id");
                        }
                        caseData.setCase_id(case_id);
                        caseData.setOffline_id(case_auto_id);
                        caseData.setScreen_1_flag(false);
                        updateFromOffline("submit_1", "4", field_values, template_data, template_id, rowid, MyService.this, false, true, true, true, "xpress");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status == 90) {
                    try {
                        forceLogoutNotification(0, MyService.this.jsonObject.getString("popup_header"), MyService.this.jsonObject.getString("popup_description"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        apiErrorStatusRes(status, jsonObject);
                    }
                } else {
                    apiErrorStatusRes(status, jsonObject);
                }
            }

            @Override
            public void onFailure(String res) {
                int status = 0;
                // A failure message that mentions ".php" is reported with status 1, and any other
                // failure with status 0.
                if (res.contains(".php"))
                    status = 1;
                casefailedNotification(status, res);
            }
        });
    }

    /**
     * Same request as addXpressCaseApi, plus format_no and the direct-case action. On success it
     * also relinks images before the update.
     */
    public void addDirectCaseApi(final CreateCase caseData) {
        Utility.eventTrack(MyService.this, "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Screen1", caseData.getCase_id());
        HashMap<String, String> map = new HashMap<String, String>();
        Utility.generateID();
        map.put("product_category_id", caseData.getCat_id());
        map.put("case_offline_id", caseData.getCase_offline_id());
        map.put("cho_id", caseData.getClient_id());
        map.put("cro_id", caseData.getRo_id());
        map.put("cbo_id", caseData.getBo_id());
        map.put("business_type_id", caseData.getBusiness_id());
        map.put("service_type_id", caseData.getService_id());
        map.put("cp_lat", LocationUpdates.lat + "");
        map.put("cp_lon", LocationUpdates.lng + "");
        map.put("vehicle_location", caseData.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", caseData.getReg_num());
        map.put("foldername", foldername);
        map.put("product_type_id", caseData.getProduct_id());
        map.put("product_sub_type_id", caseData.getProduct_sub_type_id());
        map.put("template_id", caseData.getTemplate_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("submit_initiated_at", caseData.getC_date());
        map.put("chk_version", "y");
        map.put("fee_payment_mode", caseData.getFee_payment_mode());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("actual_client_id", caseData.getActual_client_id());
        map.put("actual_client_name", caseData.getActual_client_name());
        map.put("cp_name", caseData.getCp_name());
        map.put("cp_mobile", caseData.getCp_mobile());
        map.put("cp_email", caseData.getEmail());
        map.put("cp_address", caseData.getAddress());
        map.put("cp_state", caseData.getState());
        map.put("cp_city", caseData.getCity());
        map.put("capture_type", cam_type);
        map.put("vehicle_state", caseData.getVehicle_state());
        map.put("vehicle_city", caseData.getVehicle_city());
        map.put("client_ofe_user_id", caseData.getClient_ofe_user_id());
        map.put("client_ofe_mobile", caseData.getClient_ofe_mobile());
        map.put("search_mobile", caseData.getSearch_mobile());
        map.put("proposer_name", caseData.getProposer_name());
        map.put("format_no", caseData.getFormat_number());
        map.put("c_lan_no", caseData.getAdd_ref_number());
        map.put("action", getResources().getString(R.string.add_direct_case));
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(MyService.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                int status = 0;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jsonObject);
                    return;
                }
                try {
                    status = jsonObject.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jsonObject);
                    return;
                }
                if (status == 1) {
                    try {
                        JSONObject json_data = jsonObject.getJSONObject("data");
                        case_id = json_data.getString("case_id");
                        case_auto_id = json_data.getInt("case_auto_id") + "";
                        if (json_data.has("secondary_case_id")) {
                            caseData.setSecondary_case_id(json_data.getString("secondary_case_id"));
                            secondary_case_id = json_data.getString("secondary_case_id");
                        }
                        caseData.setCase_id(case_id);
                        caseData.setOffline_id(case_auto_id);
                        caseData.setScreen_1_flag(false);
                        // Before the update, image rows keyed by the reg_no field are relinked to
                        // the new case_id. Rows are matched on whatever reg_no holds, which is ""
                        // by default.
                        LocalDB.getInstance(MyService.this).getDb().meltevelDao().updatefolderImageLinkSyncbyCaseid(reg_no, case_id);
                        LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateLinkedImages(reg_no, case_id);
                        updateFromOffline("submit_1", "4", field_values, template_data, template_id, rowid, MyService.this, false, true, true, true, "direct_case");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status == 90) {
                    try {
                        forceLogoutNotification(0, MyService.this.jsonObject.getString("popup_header"), MyService.this.jsonObject.getString("popup_description"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        apiErrorStatusRes(status, jsonObject);
                    }
                } else {
                    apiErrorStatusRes(status, jsonObject);
                }
            }

            @Override
            public void onFailure(String res) {
                int status = 0;
                if (res.contains(".php"))
                    status = 1;
                casefailedNotification(status, res);
            }
        });
    }

}
