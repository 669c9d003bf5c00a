package com.meltevel.adroitauto.workers;
import android.content.Context;
import androidx.work.Worker;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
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

public class CaseSyncWorker extends Worker {

    /**
     * The fields below are shared state. The success callbacks overwrite case_id, case_auto_id and
     * secondary_case_id, and deleteAllImages later reads case_id.
     */
    private Context mContext;
    int rowid;
    JSONObject jsonObject;
    String template_id = "", template_data = "";
    String case_id = "", field_values = "";
    String case_auto_id = "";
    String secondary_case_id="";
    String cam_type = "";
    String reg_no = "";
    String foldername = "";
    List<CaseImages> caseImagesArrayList = null;

    void deleteAllImages(List<CaseImages> caseImagesArrayList, boolean isSubmitted) {
       // File and database work runs on the io scheduler, and the callbacks return to the main
       // thread because they touch UI screens.
       Completable.fromAction(new Action() {
           @Override
           public void run() throws Exception {
               // Files, temporary videos and image rows are removed only for a submitted case.
               // Otherwise they stay on disk so they can be sent again.
               if (isSubmitted){
                   if (caseImagesArrayList != null) {
                       for (int i = 0; i < caseImagesArrayList.size(); i++) {
                           File fdelete = new File(caseImagesArrayList.get(i).getImage_path());
                           if (fdelete.exists()) {
                               fdelete.delete();
                           }
                       }
                       // Files are removed one by one before the directory because
                       // java.io.File.delete only removes an empty directory. For rowid 7 the path
                       // is filesDir/BGV/onlineflow/folder_7 for BGV users and
                       // filesDir/onlineflow/folder_7 otherwise.
                       if (new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).exists()) {
                           File[] list = new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).listFiles();
                           if (list.length > 0) {
                               for (int i = 0; i < list.length; i++) {
                                   if (list[i].exists()) {
                                       list[i].delete();
                                   }
                               }
                           }
                           new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).delete();
                       }
                   }

                   if (Pref.getIn().isBGVVuser()) {
                       // Temporary videos live in VideoCompressor/Temp and compressed ones in the
                       // filesDir root. For rowid 7 a BGV user gets BGV_7.mp4 and
                       // Compressed_BGV_7.mp4.
                       File fdelete_temp = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "BGV_" + rowid + ".mp4");
                       if (fdelete_temp.exists()) {
                           fdelete_temp.delete();
                       }

                       File fdelete_compresss = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_BGV_" + rowid + ".mp4");
                       if (fdelete_compresss.exists()) {
                           fdelete_compresss.delete();
                       }
                   } else {
                       File fdelete_temp = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "Automobile_" + rowid + ".mp4");
                       if (fdelete_temp.exists()) {
                           fdelete_temp.delete();
                       }

                       File fdelete_compresss = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_Automobile_" + rowid + ".mp4");
                       if (fdelete_compresss.exists()) {
                           fdelete_compresss.delete();
                       }

                       // Non-BGV cases may also have videos named after the folder, for example
                       // Temp/<foldername>.mp4 and Compressed_<foldername>.mp4.
                       if (foldername != null && !foldername.equalsIgnoreCase("")) {
                           File fdelete_folderTemp = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");
                           if (fdelete_folderTemp.exists()) {
                               fdelete_folderTemp.delete();
                           }

                           File fdelete_folder_compresss = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                           if (fdelete_folder_compresss.exists()) {
                               fdelete_folder_compresss.delete();
                           }
                       }
                   }

                   // This second directory delete runs even when the image list is null, so a
                   // leftover empty folder_<rowid> directory is still removed.
                   if (new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).exists()) {
                       new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).delete();
                   }

                   // Image rows are matched by case_id, which the add-case callbacks overwrite
                   // with the server's id on success.
                   LocalDB.getInstance(mContext).getDb().meltevelDao().deleteAllCaseImages(case_id);
               }
               // This folder check runs whether or not the case was submitted, so a pending folder
               // can finish syncing even when its files are kept.
               if (!foldername.equalsIgnoreCase("")) {
                   Folder folder = LocalDB.getInstance(mContext).getDb().meltevelDao().getFolder(foldername);
                   // Sync is attempted only for folders flagged is_sync "1" whose sync_completed
                   // is still "n".
                   if (folder != null && folder.getIs_sync().equalsIgnoreCase("1") && folder.getSync_completed().equalsIgnoreCase("n")) {
                       folderSync(folder.getFolderpath());
                   }
               }
           }
       }).subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
           @Override
           public void onSubscribe(@androidx.annotation.NonNull Disposable d) {

           }

           @Override
           public void onComplete() {
               // Screens are reached through static references and each is checked for null, since
               // only the ones currently alive are refreshed.
               if (Pref.getIn().isBGVVuser()) {
                   if (OfflineFragment.context != null) {
                       OfflineFragment.context.updateData();
                   }
                   if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null) {
                       BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
                   }
               } else {
                   if (ExpressFragment.context != null) {
                       ExpressFragment.context.updateData();
                   }
                   if (com.meltevel.adroitauto.fragments.OfflineFragment.context != null) {
                       com.meltevel.adroitauto.fragments.OfflineFragment.context.updateData();
                   }
                   if (InternalCaseActivity.internalCaseActivity != null) {
                       InternalCaseActivity.internalCaseActivity.updateData(case_id);
                   }
                   if (CaseImageOnlineFragment.caseImageFragment != null) {
                       CaseImageOnlineFragment.caseImageFragment.updateData();
                   }
                   if (AssignedCasesFragment.context != null) {
                       AssignedCasesFragment.context.updateData();
                   }
                   if (DirectCaseFragment.context != null) {
                       DirectCaseFragment.context.updateData();
                   }
               }

               // The next sync pass starts only after the deletes and screen refreshes, because
               // this runs in onComplete on the main thread.
               getSyncCases();
           }

           @Override
           public void onError(@androidx.annotation.NonNull Throwable e) {
                   String message = "Failed to delete case  " + e.getMessage();
           }
       });

    }

    // Marks the folder as updated once it holds a signature, a checked video and more than 11 entries.
    public void folderSync(String folder) {
        List<pictureFacer> imagesNameList = new ArrayList<>();
        File yourDir = new File(folder);
        boolean listingvalue = false;
        boolean listingvideo_status = false;
        if (yourDir.isDirectory()) {
            File[] f = yourDir.listFiles();
            if (f.length > 0) {
                for (int d = 0; d < f.length; d++) {
                    // Matching uses the full absolute path, so a parent directory whose name
                    // contains ".zip", ".mp4" or "signature" affects every file in it.
                    if (!f[d].getAbsolutePath().contains(".zip")) {
                        pictureFacer obj = new pictureFacer();
                        obj.setPicturName(f[d].getName());
                        obj.setPicturePath(f[d].getAbsolutePath());
                        if (f[d].getAbsolutePath().contains(".mp4")) {
                            // A video is listed, and counted toward the video condition, only when
                            // Utility.videoFileIsCorrupted returns true.
                            if (Utility.videoFileIsCorrupted(mContext, f[d].getAbsolutePath())) {
                                imagesNameList.add(obj);
                                listingvideo_status = true;
                            }
                        } else if (f[d].getAbsolutePath().contains("signature")) {
                            imagesNameList.add(obj);
                            listingvalue = true;
                        } else {
                            imagesNameList.add(obj);
                        }
                    }
                }
            }
        }
        // All three conditions must hold. The signature and the video also count toward the total,
        // so 10 photos plus 1 signature plus 1 video gives 12 entries and passes.
        if (listingvalue && listingvideo_status && imagesNameList.size() > 11) {
            // This updates the folder named by the foldername field, not the path passed in.
            SaveOffline.updateFolder(mContext, foldername, Utility.getCurrentDate());
        }
    }

    public void addXpressCaseApi(final CreateCase object) {
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Xpress Case Started|Submitting Screen1", object.getCase_id());
        HashMap<String, String> params = new HashMap<>();
        Utility.generateID();
        params.put("product_category_id", object.getCat_id());
        params.put("case_offline_id",object.getCase_offline_id());
        params.put("cho_id", object.getClient_id());
        params.put("cro_id", object.getRo_id());
        params.put("cbo_id", object.getBo_id());
        params.put("business_type_id", object.getBusiness_id());
        params.put("service_type_id", object.getService_id());
        // Coordinates come from the static LocationUpdates values at the moment of sending, not
        // from when the case was captured.
        params.put("cp_lat", LocationUpdates.lat + "");
        params.put("cp_lon", LocationUpdates.lng + "");
        // Every "Other|" occurrence is stripped, so "Other|Garage" is sent as "Garage".
        params.put("vehicle_location", object.getVehicle_location().replace("Other|", ""));
        params.put("reg_no", object.getReg_num());
        params.put("foldername", foldername);
        params.put("product_type_id", object.getProduct_id());
        params.put("product_sub_type_id", object.getProduct_sub_type_id());
        params.put("template_id", object.getTemplate_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        // submit_initiated_at keeps the case's own c_date, while device_current_time records when
        // this request is made.
        params.put("submit_initiated_at", object.getC_date());
        params.put("chk_version", "y");
        params.put("fee_payment_mode", object.getFee_payment_mode());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("actual_client_id", object.getActual_client_id());
        params.put("actual_client_name", object.getActual_client_name());
        params.put("cp_name", object.getCp_name());
        params.put("cp_mobile", object.getCp_mobile());
        params.put("cp_email", object.getEmail());
        params.put("cp_address", object.getAddress());
        params.put("cp_state", object.getState());
        params.put("cp_city", object.getCity());
        params.put("vehicle_state", object.getVehicle_state());
        params.put("vehicle_city", object.getVehicle_city());
        params.put("client_ofe_user_id", object.getClient_ofe_user_id());
        params.put("client_ofe_mobile", object.getClient_ofe_mobile());
        params.put("search_mobile", object.getSearch_mobile());
        params.put("proposer_name", object.getProposer_name());
        params.put("c_lan_no", object.getAdd_ref_number());
        params.put("action",mContext.getString(R.string.add_express_case));
        params.put("capture_type",cam_type);
        // The progress notification is raised before the request so it shows for the whole network
        // call.
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(mContext, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                JSONObject jobj = null;
                int status = 0;
                try {
                    jobj = new JSONObject(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the body is not JSON, jobj is still null and status is 0 when the error
                    // handler runs.
                    apiErrorStatusRes(status, jobj);
                    return;
                }
                try {
                    status = jobj.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing or non-integer status is reported as status 0.
                    apiErrorStatusRes(status, jobj);
                    return;
                }
                if (status == 1) {
                    JSONObject jdata = null;
                    try {
                        jdata = jobj.getJSONObject("data");
                        case_id = jdata.getString("case_id");
                        // case_auto_id is stored as text because it is kept as the offline id on
                        // the case object.
                        case_auto_id = jdata.getInt("case_auto_id") + "";
                        // secondary_case_id is optional in the response and is only updated when
                        // present, so an earlier value remains otherwise.
                        if(jdata.has("secondary_case_id")){
                            object.setSecondary_case_id(jdata.getString("secondary_case_id"));
                            secondary_case_id=jdata.getString("secondary_case_id");
                        }
                        object.setCase_id(case_id);
                        object.setOffline_id(case_auto_id);
                        object.setScreen_1_flag(false);
                        // The server ids must be on the object and fields before this call,
                        // because the offline record is updated from them.
                        updateFromOffline("submit_1", "4", field_values, template_data, template_id, rowid, mContext,false,true,true,true,"xpress");
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception d) {
                            d.printStackTrace();
                            apiErrorStatusRes(status, jobj);
                        }
                    }
                } else {
                    try {
                        // Status 90 raises a force-logout notification. Any exception while
                        // reading its text falls back to apiErrorStatusRes.
                        if (status == 90) {
                            forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        } else {
                            apiErrorStatusRes(status, jobj);
                        }
                    } catch (Exception d) {
                        d.printStackTrace();
                        apiErrorStatusRes(status, jobj);
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                // The first argument is 1 when the failure text mentions a .php endpoint and 0
                // otherwise.
                casefailedNotification(res.contains(".php") ? 1 : 0, res);
            }
        });
    }

    /**
     * This sends the same fields as addXpressCaseApi, plus format_no and the add_direct_case
     * action, and it also relinks folder images.
     */
    public void addDirectCaseApi(final CreateCase object) {
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Xpress Case Started|Submitting Screen1", object.getCase_id());
        HashMap<String, String> params = new HashMap<>();
        Utility.generateID();
        params.put("product_category_id", object.getCat_id());
        params.put("case_offline_id", object.getCase_offline_id());
        params.put("cho_id", object.getClient_id());
        params.put("cro_id", object.getRo_id());
        params.put("cbo_id", object.getBo_id());
        params.put("business_type_id", object.getBusiness_id());
        params.put("service_type_id", object.getService_id());
        params.put("cp_lat", LocationUpdates.lat + "");
        params.put("cp_lon", LocationUpdates.lng + "");
        params.put("vehicle_location", object.getVehicle_location().replace("Other|", ""));
        params.put("reg_no", object.getReg_num());
        params.put("foldername", foldername);
        params.put("product_type_id", object.getProduct_id());
        params.put("product_sub_type_id", object.getProduct_sub_type_id());
        params.put("template_id", object.getTemplate_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("submit_initiated_at", object.getC_date());
        params.put("chk_version", "y");
        params.put("fee_payment_mode", object.getFee_payment_mode());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("actual_client_id", object.getActual_client_id());
        params.put("actual_client_name", object.getActual_client_name());
        params.put("cp_name", object.getCp_name());
        params.put("cp_mobile", object.getCp_mobile());
        params.put("cp_email", object.getEmail());
        params.put("cp_address", object.getAddress());
        params.put("cp_state", object.getState());
        params.put("cp_city", object.getCity());
        params.put("capture_type", cam_type);
        params.put("vehicle_state", object.getVehicle_state());
        params.put("vehicle_city", object.getVehicle_city());
        params.put("client_ofe_user_id", object.getClient_ofe_user_id());
        params.put("client_ofe_mobile", object.getClient_ofe_mobile());
        params.put("search_mobile", object.getSearch_mobile());
        params.put("proposer_name", object.getProposer_name());
        params.put("format_no", object.getFormat_number());
        params.put("c_lan_no", object.getAdd_ref_number());
        params.put("action",mContext.getString(R.string.add_direct_case));
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(mContext, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                JSONObject jobj = null;
                int status = 0;
                try {
                    jobj = new JSONObject(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jobj);
                    return;
                }
                try {
                    status = jobj.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jobj);
                    return;
                }
                if (status == 1) {
                    JSONObject jdata = null;
                    try {
                        jdata = jobj.getJSONObject("data");
                        case_id = jdata.getString("case_id");
                        case_auto_id = jdata.getInt("case_auto_id") + "";
                        if(jdata.has("secondary_case_id")){
                            object.setSecondary_case_id(jdata.getString("secondary_case_id"));
                            secondary_case_id=jdata.getString("secondary_case_id");
                        }

                        object.setCase_id(case_id);
                        object.setOffline_id(case_auto_id);
                        object.setScreen_1_flag(false);
                        // Folder images captured under the registration number are relinked to the
                        // new server case_id before the offline record is updated.
                        LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSyncbyCaseid(reg_no, case_id);
                        LocalDB.getInstance(mContext).getDb().meltevelDao().updateLinkedImages(reg_no, case_id);
                        updateFromOffline("submit_1", "4", field_values, template_data, template_id, rowid, mContext,false,true,true,true,"direct_case");
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception d) {
                            d.printStackTrace();
                            apiErrorStatusRes(status, jobj);
                        }
                    }
                } else {
                    try {
                        if (status == 90) {
                            // Status 90 here is handled the same way as in the express flow.
                            forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));

                        } else {
                            apiErrorStatusRes(status, jobj);
                        }

                    } catch (Exception d) {
                        d.printStackTrace();
                        apiErrorStatusRes(status, jobj);
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                // The first argument is 1 when the failure text mentions a .php endpoint and 0
                // otherwise.
                casefailedNotification(res.contains(".php") ? 1 : 0, res);
            }
        });
    }

}
