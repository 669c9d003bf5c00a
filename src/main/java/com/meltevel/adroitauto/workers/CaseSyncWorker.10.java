package com.meltevel.adroitauto.workers;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;
import androidx.work.Worker;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class CaseSyncWorker extends Worker {
    private Context mContext;
    String template_data = "", case_id = "", field_values = "", cam_type = "", reg_no = "", foldername = "";
    int inc, rowid;
    public static boolean mRunning;
    public boolean vehicleValidflag, videoValidflag, signatureValidflag;
    int count;
    public static boolean isServiceRunning = false;


    public void submitCaseLinking(CreateCase createCase){

        generateNotification(5);
        /*----Call API for CAse Linking -------*/
        HashMap<String, String> hmWhole = new HashMap<>();
        hmWhole.put("count", String.valueOf(count)); //Count
        hmWhole.put("reg_no", reg_no); //RegNo
        hmWhole.put("foldername", foldername);

        hmWhole.put("device_current_time", Utility.getCurrentDate());  //Curernt Date

        // Only customer logins send created_by_user_id; other logins send customer_req "0" without
        // it.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            hmWhole.put("customer_req", "1");
            hmWhole.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else
            hmWhole.put("customer_req", "0");

        hmWhole.put("is_direct", "1");
        hmWhole.put("case_id", createCase.getCase_id()); //CaseId
        hmWhole.put("owner_mobile", createCase.getCp_mobile()); //Customer Mobile
        hmWhole.put("employee_id", Pref.getIn().getEmp_id());
        hmWhole.put("action", mContext.getString(R.string.offline_gallery_caselinking_sync));
        hmWhole.put("capture_type", cam_type);

        RetrofitClient.getInstance().apiCall(mContext,hmWhole,false,new APIResponse(){
            @Override
            public void onSuccess(String res) {

                try {
                    JSONObject jobj = new JSONObject(res);

                    int status = jobj.getInt("status");
                    // Any status other than 1 ends here, so the offline case is deleted and
                    // folders updated only on status 1.
                    if (status != 1) {
                        if (jobj.has("delete_case")) {
                            try {
                                // A delete_case of "y" shows the served notice instead of the
                                // error handler; any other value falls through to
                                // apiErrorStatusRes.
                                if (jobj.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(jobj.getString("title"), jobj.getString("msg"));
                                    return;
                                }
                                apiErrorStatusRes(status, jobj);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            apiErrorStatusRes(status, jobj);
                            return;
                        }
                    }
                    /*----Updating Status -----*/
                    updateNotification();
                    deleteOfflineCase(case_id, true);
                    LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSync("3", reg_no);
                    Folder folder = LocalDB.getInstance(mContext).getDb().meltevelDao().getFolder(foldername);
                    // The folder is flagged "3" only when it exists, has is_sync "1" and
                    // sync_completed "y"; a missing folder is skipped.
                    if (folder!= null && folder.getIs_sync().equalsIgnoreCase("1") &&
                            folder.getSync_completed().equalsIgnoreCase("y")) {
                        LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderSync("3",foldername, "y");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                boolean btn;
                // Failures whose message mentions ".php" pass 1 to the failure notification, all
                // others pass 0.
                if(res.contains(".php"))
                {
                    btn=true;
                }else{
                    btn=false;
                }
                    casefailedNotification(btn?1:0,res);
            }
        });
    }

    public class UploadImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {

        String from;
        String cam_type;

        public UploadImageTask(String from, String camType) {
            this.from=from;
            this.cam_type=camType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Flags and inc are reset before every run so a missing capture from an earlier run
            // cannot block this one.
            videoValidflag = false;
            vehicleValidflag = false;
            signatureValidflag = false;
            inc = 0;
        }

        @Override
        protected void onPostExecute(ArrayList<String> path) {
            super.onPostExecute(path);
            // Missing video is reported before vehicle images, then signature; the first one set
            // stops the run before any connectivity check or upload.
            if (videoValidflag)
                Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_video), Toast.LENGTH_SHORT).show();
            else if (vehicleValidflag)
                Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_img), Toast.LENGTH_SHORT).show();
            else if (signatureValidflag)
                Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_signature), Toast.LENGTH_SHORT).show();
            else if (Utility.checkInternetConnection(mContext)) {
                if (path.size() > 0) {
                    // A non-empty path uploads only while mRunning is set; an empty path submits
                    // the template directly.
                    if (mRunning) {
                        apiCall(path, path.get(0),from,cam_type);
                    }
                } else {
                    // Only "xpress" passes from to updateFromOffline; other sources use the call
                    // without it.
                    if (from.equalsIgnoreCase("xpress")) {

                        template_data = finalTemplateCreation();
                        updateFromOffline("submit_3", "4", field_values, template_data, rowid, false, false, false, true, from);
                    } else {
                        template_data = finalTemplateCreation();
                        updateFromOffline("submit_3", "4", field_values, template_data, rowid, false, false, false, true);
                    }
                }
            } else {
                // Offline: stop syncing and keep the case at screen 4
                mRunning=false;
                // Both flags are cleared together so a later run is not treated as already
                // running.
                isServiceRunning=false;
                template_data = finalTemplateCreation();
                updateCaseScreen(mContext, "4", field_values, template_data, case_id, rowid, false, false, true, true);
            }
        }

        @Override
        protected ArrayList<String> doInBackground(Screen_3... screen_3s) {
            return new ArrayList<>();
        }
    }

}
