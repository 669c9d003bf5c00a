package com.meltevel.adroitauto.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class NewCaseStep2Activity extends BaseActivity {

    /**
     * Static, so the list is shared by every instance of this screen and holds the last query
     * result until it is overwritten.
     */
    static List<CaseImages> caseImagesArrayList;
    String template_id = "", template_data = "";




    String case_id = "", from = "", field_values = "" ;
    String extra_field_values = "", qc_template_id = "";
    int rowid;
    boolean screen1_flag = false, screen2_flag = false;
    Boolean xpressmode = false;
    String carType ="";
    String fromscreen ="";



    public void sendData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("template_id", template_id);
        map.put("field_values", field_values);
        map.put("screen", "screen_2");
        map.put("case_id", case_id);
        map.put("qc_template_values", extra_field_values);
        map.put("qc_template_id",  qc_template_id);
        map.put("bypass_screen2", "");
        // The same field values are sent under both keys.
        map.put("screen_2_data", field_values);
        map.put("employee_id", Pref.getIn().getEmp_id());
        // Both timestamps come from the device clock at send time.
        map.put("submit_completed_at", Utility.getCurrentDate());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("action", getResources().getString(R.string.editcasedetails));
        // Only customer logins send created_by_user_id. All others send customer_req "0".
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")){
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        }else {
            map.put("customer_req", "0");
        }
        RetrofitClient.getInstance().apiCall(this, map, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    // 1 is success, 90 forces logout with the server's popup text, 19 shows the
                    // server details and removes the local case, and other codes go to the shared
                    // error handler.
                    if (status == 1) {
                        try {
                            // Cleared before the local save so the field matches the value written
                            // to the row.
                            screen2_flag = false;
                            // With fourteen arguments this resolves to the overload without a
                            // carType parameter, so "2" is the steps value and the local row is
                            // always updated by rowid. Screen 2 is saved as not pending and
                            // screens 3 and 4 as pending.
                            updateCaseScreen(NewCaseStep2Activity.this, "2",qc_template_id, extra_field_values, field_values, template_data, template_id, case_id, rowid, from, screen1_flag, false, true, true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (status == 90) {
                        Utility.forceLogoutAlert(NewCaseStep2Activity.this, object.getString("popup_header"), object.getString("popup_description"));
                    } else if (status == 19) {
                        try {
                            Toast.makeText(NewCaseStep2Activity.this, object.getString("details"), Toast.LENGTH_SHORT).show();

                            deleteCase(case_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utility.apiErrorStatusRes(NewCaseStep2Activity.this, status, object);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert("Screen 2 ",res, NewCaseStep2Activity.this, null, null);
            }
        });
    }


    public void updateCaseStatus(final String req_cases) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Only "1", "2" and "3" change the stored status, to "11", "12" and "13". Any
                // other value leaves the row untouched and still completes.
                if (req_cases.equalsIgnoreCase("1")) {
                    LocalDB.getInstance(NewCaseStep2Activity.this).getDb().meltevelDao().updateStatus("11", rowid, Pref.getIn().getEmp_id());
                } else if (req_cases.equalsIgnoreCase("2")) {
                    LocalDB.getInstance(NewCaseStep2Activity.this).getDb().meltevelDao().updateStatus("12", rowid, Pref.getIn().getEmp_id());
                } else if (req_cases.equalsIgnoreCase("3")) {
                    LocalDB.getInstance(NewCaseStep2Activity.this).getDb().meltevelDao().updateStatus("13", rowid, Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // "9" writes no status in run(), so it only clears the case images and
                        // opens step 3. Every other value, including unmatched ones, returns to
                        // HomeActivity with the task cleared.
                        if(req_cases.equalsIgnoreCase("9")) {
                            deleteCaseImages(context,field_values, template_data, template_id, case_id, rowid,carType, screen1_flag, screen2_flag, from);
                        }else {
                            Intent intent = new Intent(NewCaseStep2Activity.this, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(NewCaseStep2Activity.this, getString(R.string.case_not_updated_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(NewCaseStep2Activity.this, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Saves the current screen's values to the local row, marked "n". Then, for step "2", it moves
     * on to step 3 either directly or by first clearing images.
     */
    public void updateCaseScreen(final Context context,final String carType, final String steps,final String qc_template_id, final String extra_field_values, final String field_values, final String template_data, final String template_id, final String case_id, final int rowid,
                                 final String from, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Cases not yet stored locally by row are matched by their server case id
                if (rowid == 0 && !case_id.equalsIgnoreCase("")){
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(qc_template_id, extra_field_values, field_values, template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate(), field_values);
                }else
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(qc_template_id, extra_field_values, field_values, template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate(), field_values);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // Only step "2" reacts to a successful save. Any other step saves and
                        // stays on this screen.
                        if (steps.equals("2")) {
                            if (Pref.getIn().isIsMnova())
                                Toast.makeText(context, getString(R.string.case_updated_successfully_mnova), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();

                            // Outside xpress mode the case images are deleted before moving to
                            // step 3. In xpress mode step 3 opens at once and the images are kept.
                            if (!xpressmode) {
                                deleteCaseImages(context, field_values, template_data, template_id, case_id, rowid, carType, screen1_flag, screen2_flag, from);
                            }else {
                                Intent intent = new Intent(context, NewCaseStep3Activity.class);
                                intent.putExtra("carType", carType);
                                intent.putExtra("template_id", template_id);
                                intent.putExtra("field_values", field_values);
                                intent.putExtra("template_data", template_data);
                                intent.putExtra("case_id", case_id);
                                intent.putExtra("rowid", rowid);
                                intent.putExtra("screen1_flag", screen1_flag);
                                intent.putExtra("screen2_flag", screen2_flag);
                                intent.putExtra("from", ""+from);
                                context.startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The save failed, so the screen stays open and only a message is shown.
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(context, getString(R.string.case_not_updated_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }



    /**
     * This overload always updates by rowid, never by case id. Its completion reads the carType
     * and xpressmode fields, not parameters.
     */
    public void updateCaseScreen(final Context context,final String steps,final String qc_template_id, final String extra_field_values, final String field_values, final String template_data, final String template_id, final String case_id, final int rowid,
                                 final String from, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(qc_template_id, extra_field_values, field_values, template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate(), field_values);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (steps.equals("2")) {
                            if (!xpressmode) {
                                if (Pref.getIn().isIsMnova())
                                    Toast.makeText(context, getString(R.string.case_updated_successfully_mnova), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                                deleteCaseImages(context, field_values, template_data, template_id, case_id, rowid, carType, screen1_flag, screen2_flag, from);
                            } else {
                                Intent intent = new Intent(context, NewCaseStep3Activity.class);
                                intent.putExtra("template_id", template_id);
                                intent.putExtra("carType", carType);
                                intent.putExtra("field_values", field_values);
                                intent.putExtra("template_data", template_data);
                                intent.putExtra("case_id", case_id);
                                intent.putExtra("rowid", rowid);
                                intent.putExtra("screen1_flag", screen1_flag);
                                intent.putExtra("screen2_flag", screen2_flag);
                                intent.putExtra("from", ""+from);
                                context.startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(context, getString(R.string.case_not_updated_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Removes the case's image files, their DB rows and the row folder, then opens step 3 with the
     * same case data.
     */
    public void deleteCaseImages(final Context context, final String field_values, final String template_data, final String template_id, final String case_id, final int rowid,
                                 final String carType, final boolean screen1_flag, final boolean screen2_flag, final String from) {
        // Uses case_id as the event label, or rowid when case_id is empty.
        Utility.eventTrack(NewCaseStep2Activity.this, "Android|Screen2","Screen2|fromscreen|Delete case images",""+(case_id.equals("") ? rowid: case_id));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The result is stored in the static list so onComplete, on the main thread, can
                // read what this background query loaded.
                caseImagesArrayList = LocalDB.getInstance(context).getDb().meltevelDao().getCaseImages(case_id, rowid + "");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if(caseImagesArrayList!=null) {
                            File fileDelete;
                            for (int i = 0; i < caseImagesArrayList.size(); i++) {
                                fileDelete = new File(caseImagesArrayList.get(i).getImage_path());

                                if (fileDelete.exists()) {
                                    fileDelete.delete();
                                }
                            }
                            // This runs inside onComplete, on the main thread, after the image
                            // files have been removed.
                            LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseImages(case_id, rowid + "");

                            // Per-row working folder for the online flow. Files directly inside
                            // are deleted first because File.delete removes a directory only when
                            // it is empty. Nested folders are not walked.
                            if (new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                                File[] listFile = new File(getFilesDir() + "/onlineflow/folder_" + rowid).listFiles();
                                if (listFile.length > 0) {
                                    for (int i = 0; i < listFile.length; i++) {
                                        if (listFile[i].exists()) {
                                            listFile[i].delete();
                                        }
                                    }
                                }
                                new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                            }

                        }
                        if(!new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()){
                            new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                        }
                        // Step 3 opens whether or not any images were found.
                        Intent intent = new Intent(context, NewCaseStep3Activity.class);
                        intent.putExtra("template_id", template_id);
                        intent.putExtra("carType", carType);
                        intent.putExtra("field_values", field_values);
                        intent.putExtra("template_data", template_data);
                        intent.putExtra("case_id", case_id);
                        intent.putExtra("rowid", rowid);
                        intent.putExtra("screen1_flag", screen1_flag);
                        intent.putExtra("screen2_flag", screen2_flag);
                        intent.putExtra("from", ""+from);
                        context.startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = "Failed to delete case  " + e.getMessage();
                    }
                });
    }



    @Override
    public void onBackPressed() {
        // Mnova logins confirm through a dialog instead of leaving directly.
        if (Pref.getIn().isIsMnova()){
            alertMessageDialogBackClick(case_id);
        }else {
            // An empty fromscreen means this screen was not opened from another flow, so back
            // returns to the home screen for the login type. Otherwise it only closes this screen.
            if (fromscreen.equalsIgnoreCase("")) {
                Intent intent;
                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) intent = new Intent(NewCaseStep2Activity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                else intent = new Intent(NewCaseStep2Activity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the earlier value, so the intent ends up with NEW_TASK and
                // CLEAR_TASK only.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        }
    }


    /**
     * Maps a prefill label to a stored preference value. Matching ignores case. Both year labels
     * read the same key, and an unmatched label returns "".
     */
    public String getMnovaValue(String prefill){
        return prefill.equalsIgnoreCase("999999") ? Pref.getIn().getPrefString("OtherRemarks"):
                prefill.equalsIgnoreCase("Proposed Market Value") ? Pref.getIn().getPrefString("ExpectedMarketValue"):
                        prefill.equalsIgnoreCase("Chassis No Actual") ? Pref.getIn().getPrefString("ChassisNumber"):
                                prefill.equalsIgnoreCase("Engine No Actual") ? Pref.getIn().getPrefString("EngineNumber"):
                                        prefill.equalsIgnoreCase("Year Of Manufacture Actual") ? Pref.getIn().getPrefString("ManufacturingYear"):
                                                prefill.equalsIgnoreCase("Year Of Manufacture RC") ? Pref.getIn().getPrefString("ManufacturingYear"):
                                                        prefill.equalsIgnoreCase("Insurance Expiry Date") ? Pref.getIn().getPrefString("PolicyExpiryDate"):
                                                                prefill.equalsIgnoreCase("Number Plate") ? Pref.getIn().getPrefString("NumberPlateColor"):
                                                                        prefill.equalsIgnoreCase("IDV") ? Pref.getIn().getPrefString("sumInsuredVehicleInspection") : "";
    }
}
