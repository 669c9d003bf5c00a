package com.meltevel.adroitauto.fragments;
import android.content.Intent;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives assigned cases from the list into the local database and on to step 2, step 3, payment or
 * submission. Database work runs on the io thread and user interface work on the main thread.
 */
public class AssignedCasesFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {
    MaterialButton viewContinue;


    /**
     * Shared between calls. It is rewritten by checkCaseIdExists and stored into the case it
     * creates.
     */
    String template_data = "";
    HashMap<String, FieldValues> fieldValuesHashMap = new HashMap<>();
    CreateCase createCaseList;
    long rowid;

    /**
     * Empty by default. It appears as an empty segment in the continue message.
     */
    String productSubTypeName = "";
    /**
     * -1 until a list position is set. It is passed to the payment call as is.
     */
    int itemPosition = -1;

    public abstract class OnSingleClickListener implements View.OnClickListener
    {
        // Threshold time for double click (in milliseconds)
        private static final long MIN_CLICK_INTERVAL=800;
        /**
         * Every click updates this, even an ignored one, so steady tapping faster than 800 ms
         * keeps being ignored. For clicks at 1000, 1500 and 2400 ms, the second is dropped (500
         * ms) and the third runs (900 ms). Starting at 0 lets the first click through, since
         * uptime is normally past 800 ms.
         */
        private long mLastClickTime;

        @Override
        public final void onClick(View v) {
            long currentTime = SystemClock.uptimeMillis();
            long elapsedTime = currentTime - mLastClickTime;
            mLastClickTime = currentTime;
            // If click happens within 800ms of the previous one, there is no need to respond
            if (elapsedTime > MIN_CLICK_INTERVAL)
                onSingleClick(v);

        }
        public abstract void onSingleClick(View v);
    }
    ArrayList<String> files = new ArrayList<>();
    /**
     * Both buttons only dismiss the dialog.
     */
    public void alertSyncDialog(String title, String msg, final int pos, final CreateCase createCaseListPosition) {

        Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
        alert_dialog.setdata(false, title, msg, "",getResources().getString(R.string.ok));
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        // Showing a dialog on a finishing activity throws a window token error, so it is skipped
        // then.
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    public void checkCaseIdExists(final CreateCase createCaseListPosition, final int from) {

        // The lookup or delete runs on the io thread and onComplete on the main thread. The order
        // of subscribeOn and observeOn here does not change that.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Cleared first so a row found by an earlier call cannot leak into this one. For 4
                // and 5 it stays null, so onComplete always takes the not-found branch after the
                // delete.
                createCaseList = null;
                // 4 and 5 drop the stored case instead of looking it up
                if ((from != 4) && (from != 5))
                    createCaseList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByCaseid(createCaseListPosition.getCase_id(), Pref.getIn().getEmp_id());
                else
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(createCaseListPosition.getCase_id(), Pref.getIn().getEmp_id());

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                // Results arrive asynchronously, so the fragment may have been detached by then.
                if (getActivity() != null) {
                    // No stored row: 2 asks the user first, 4 and 0 rebuild the template locally
                    // and store a new row, and 5 and any other value fetch templates.
                    if (createCaseList == null) {

                        if (from == 2) {
                            alertMessageDialog(createCaseListPosition, getString(R.string.alert), (getString(R.string.assigned_continue_msg_1) + " " + createCaseListPosition.getService_name() + " / " + createCaseListPosition.getProduct_name() + " / " + productSubTypeName + " " + getString(R.string.assigned_continue_msg_2)), 0);
                        } else if(from== 4||from==0){
                            // An empty field_values string leaves the map from the previous call
                            // in place.
                            if (!createCaseListPosition.getField_values().equalsIgnoreCase(""))
                                fieldValuesHashMap = new Gson().fromJson(createCaseListPosition.getField_values(), HashMap.class);
                            try {
                                JSONObject obj = new JSONObject(template_data);
                                // Only templates with a "screen_2" section are touched. Otherwise
                                // template_data is stored unchanged.
                                if (obj.has("screen_2")) {
                                    JSONArray values = obj.getJSONObject("screen_2").getJSONArray("values");

                                    for (int i = 0; i < values.length(); i++) {
                                        JSONArray jsonArray = values.getJSONObject(i).getJSONArray("features");

                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            Features features = new Gson().fromJson(jsonArray.get(j).toString(), Features.class);

                                            features.setValue((fieldValuesHashMap.get("" + features.getId()) != null) ? (fieldValuesHashMap.get("" + features.getId()).getValue()) : "");

                                        }

                                        obj.getJSONObject("screen_2").getJSONArray("values").getJSONObject(i).put("features", jsonArray);
                                    }
                                    // Reached only if parsing succeeds. On an exception,
                                    // template_data keeps its earlier value and is still stored
                                    // below.
                                    template_data = obj.toString();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            createCaseListPosition.setTemplate_data(template_data);
                            createCase(createCaseListPosition);
                        }else {
                            get_templates(createCaseListPosition);
                        }
                    } else {
                        // Steps "4" goes to payment or submission. Every other step resumes the
                        // case through checkCase.
                        if (createCaseList.getSteps().equalsIgnoreCase("4")) {
                            if (Utility.checkInternetConnection(getActivity())) {
                                // Payment is requested only when the payment flow is on and this
                                // case is not marked paid. Otherwise the case is submitted
                                // straight away.
                                if((Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y"))&&(!createCaseList.getCase_payment_done().equalsIgnoreCase("y")))
                                    ((AssignedCasesActivity) getActivity()).callPaymentInfoApi(createCaseListPosition.getCase_id(),"Normal_Case",itemPosition,getContext());
                                else
                                {
                                    // The label changes before the call so the user sees
                                    // submission has started.
                                    viewContinue.setText("Submitting");
                                    try {
                                        Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Submit|Background", createCaseList.getCase_id() + "|" + createCaseList.getTemplate_id());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), "" + createCaseList.getRowid());
                                }
                            } else {
                                // Offline: nothing is submitted and the button text stays as it
                                // was.
                                Utility.serviceParams(getActivity());

                                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            checkCase(createCaseListPosition, createCaseList);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("offline data not available").append(e.getMessage());

            }
        });


    }

    /**
     * Only loads the case and its image rows into the fields. Completion does nothing with them.
     */
    public void deleteCaseImages(final String caseID) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCaseList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByCaseid(caseID, Pref.getIn().getEmp_id());
                caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImages(caseID);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }
        });
    }

    List<CaseImages> caseImagesArrayList = null;
/**
 * Removes this case's image files and its onlineflow folder, then its image rows, and reopens the
 * case at step 3. The image list is read on the io thread. Files and rows are removed on the main
 * thread in onComplete.
 */
public void deleteCaseImages(final CreateCase createCaseList, final int rowid, final int from) {
    Completable.fromAction(new Action() {
        @Override
        public void run() throws Exception {
            caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImages(createCaseList.getCase_id(), rowid + "");

        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onComplete() {
            if (getActivity() != null) {
                if (caseImagesArrayList != null) {

                    for (int y = 0; y < caseImagesArrayList.size(); y++) {
                        File file_delete = new File(caseImagesArrayList.get(y).getImage_path());
                        if (file_delete.exists()) {
                            file_delete.delete();
                        }
                    }
                    // Folder contents are deleted before the folder itself, because File.delete
                    // fails on a directory that is not empty.
                    if (new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                        File[] list = new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).listFiles();
                        if (list.length > 0) {
                            for (int i = 0; i < list.length; i++) {
                                if (list[i].exists())
                                    list[i].delete();
                            }
                        }
                        new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                    }
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImages(createCaseList.getCase_id(), createCaseList.getRowid() + "");
                }
                if (!new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCaseList.getRowid()).exists()) {
                    new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCaseList.getRowid()).delete();
                }
                // 0 reopens with the stored row id and screen flags. Any other value uses the
                // rowid argument and clears both flags.
                if (from == 0) {
                    Intent intent = new Intent(getActivity(), NewCaseStep3Activity.class);
                    intent.putExtra("carType", createCaseList.getProduct_id());
                    intent.putExtra("template_id", createCaseList.getTemplate_id());
                    intent.putExtra("template_data", createCaseList.getTemplate_data());
                    intent.putExtra("field_values", createCaseList.getField_values());
                    intent.putExtra("case_id", createCaseList.getCase_id());
                    // "1" marks a case that already has a server id, "0" one that does not.
                    intent.putExtra("from", (!createCaseList.getCase_id().equals("")) ? "1" : "0");
                    intent.putExtra("rowid", createCaseList.getRowid());
                    intent.putExtra("field_values", createCaseList.getField_values());
                    intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
                    intent.putExtra("screen2_flag", createCaseList.isScreen_2_flag());

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NewCaseStep3Activity.class);
                    intent.putExtra("carType", createCaseList.getProduct_id());
                    intent.putExtra("template_id", createCaseList.getTemplate_id());
                    intent.putExtra("template_data", createCaseList.getTemplate_data());
                    intent.putExtra("field_values", createCaseList.getField_values());
                    intent.putExtra("case_id", createCaseList.getCase_id());
                    intent.putExtra("from", (!createCaseList.getCase_id().equals("")) ? "1" : "0");
                    intent.putExtra("rowid", rowid);
                    intent.putExtra("screen1_flag", false);
                    intent.putExtra("screen2_flag", false);

                    startActivity(intent);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
        }
    });
}

    public void createCase(final CreateCase createCaseListObj) {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {

                    // A retake is forced to step "2" before insertion, so onComplete opens step 3
                    // rather than step 2.
                    if(createCaseListObj.getRetake().equalsIgnoreCase("1"))
                    {
                        createCaseListObj.setSteps("2");
                    }

                    // Deleting before inserting keeps at most one row per case id and employee,
                    // even when this runs twice for the same case.
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(createCaseListObj.getCase_id(), Pref.getIn().getEmp_id());
                    // The new row id is kept in a field because onComplete, on the main thread,
                    // needs it for the intent extras.
                    rowid = LocalDB.getInstance(getActivity()).getDb().meltevelDao().insertCase(createCaseListObj);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {


                    if (getActivity() != null) {
                        // Only steps "1" opens step 2. Any other step, including a retake forced
                        // to "2", opens step 3.
                        if (createCaseListObj.getSteps().equals("1")) {
                            createCaseListObj.setRowid((int) rowid);
                            try {
                                Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Continue|Screen2", createCaseListObj.getCase_id() + "|" + createCaseListObj.getTemplate_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(getActivity(), NewCaseStep2Activity.class);
                            intent.putExtra("selfinspection", createCaseListObj.getService_id());
                            intent.putExtra("assigned_flag", createCaseListObj.getAssigned_flag());
                            intent.putExtra("template_id", createCaseListObj.getTemplate_id());
                            intent.putExtra("carType", createCaseListObj.getProduct_id());
                            intent.putExtra("template_data", createCaseListObj.getTemplate_data());
                            intent.putExtra("field_values", createCaseListObj.getField_values());
                            intent.putExtra("case_id", createCaseListObj.getCase_id());
                            intent.putExtra("from", (createCaseListObj.getCase_id().equals("")) ? "0" : "1");
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("screen1_flag", false);
                            startActivity(intent);

                        } else {
                            createCaseListObj.setRowid((int) rowid);

                            try {
                                Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Continue|Screen3", createCaseListObj.getCase_id() + "|" + createCaseListObj.getTemplate_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(getActivity(), NewCaseStep3Activity.class);
                            intent.putExtra("carType", createCaseListObj.getProduct_id());
                            intent.putExtra("template_id", createCaseListObj.getTemplate_id());
                            intent.putExtra("template_data", createCaseListObj.getTemplate_data());
                            intent.putExtra("field_values", createCaseListObj.getField_values());
                            intent.putExtra("case_id", createCaseListObj.getCase_id());
                            intent.putExtra("from", (createCaseListObj.getCase_id().equals("")) ? "0" : "1");
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("screen1_flag", false);
                            intent.putExtra("screen2_flag", false);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    new StringBuilder().append("Case Data Not inserted").append(e.getMessage());

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    /**
     * @param createCase
     * @param from       1 continues with the template, any other value checks the case
     */
    public void alertMessageDialog(final CreateCase createCase, String title, final String msg, final int from) {
        int wid = getResources().getDisplayMetrics().widthPixels;

        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        // The sheet cannot be dragged down and opens fully expanded.
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        TextView alert_title = alert_dialog.findViewById(R.id.alert_title);
        TextView txt_alert_description = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView txt_ok = alert_dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = alert_dialog.findViewById(R.id.txt_cancel);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        txt_ok.setText(getString(R.string.dialog_continue));
        alert_title.setText(title);
        txt_alert_description.setText(msg);
        SpannableString s = new SpannableString(msg);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        txt_alert_description.setText(s);
        // Without LinkMovementMethod the links added by Linkify are shown but cannot be tapped.
        txt_alert_description.setMovementMethod(LinkMovementMethod.getInstance());
        txt_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        txt_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                // A retake always fetches templates, whatever from is. Only non-retakes follow the
                // split given above.
                if (from == 1) {
                    if (createCase.getRetake().equalsIgnoreCase("1")) {
                        get_templates(createCase);
                    }else {
                        getTemplate(createCase, 1);
                    }
                } else {
                    if (createCase.getRetake().equalsIgnoreCase("1")) {
                            get_templates(createCase);
                        }else {

                        // Passing null makes checkCase work without a stored row.
                        checkCase(createCase, null);

                    }
                }

            }
        });

        // Same guard as in alertSyncDialog: no dialog on a finishing or detached activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

}
