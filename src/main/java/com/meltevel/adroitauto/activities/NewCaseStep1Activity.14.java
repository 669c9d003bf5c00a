package com.meltevel.adroitauto.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.db.GetBusinessType;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.model.ContactsPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    FloatingActionButton button;
    CreateCase createCaseFrom;
    /**
     * vahan_cal defaults to "n", which sends new cases down the submit redirect without the vahan
     * call.
     */
    String vahan_cal = "n";
    String selectedProductID = "", selectedServiceID = "";
    String fromscreen = "";
    String case_id = "";


    /**
     * @param createCaseData CHECKS THE REGISTRATION NUMBER FOR DUPLICATES, THEN CREATES THE CASE
     */

    public void regCheck(final CreateCase createCaseData) {

        // The request carries employee id, registration number, contact mobile and the case-check
        // action.
        HashMap<String, String> lvhmMap = new HashMap<String, String>();
        if(Pref.getIn().isIsMnova()){
            showProgressDialogSubmit(getString(R.string.screen1_creating_case_mnova));
        }
        else{
        showProgressDialogSubmit(getString(R.string.screen1_creating_case));}
        lvhmMap.put("employee_id", Pref.getIn().getEmp_id());
        lvhmMap.put("reg_no", createCaseData.getReg_num());
        lvhmMap.put("cp_mobile", createCaseData.getCp_mobile());
        lvhmMap.put("action", getResources().getString(R.string.case_check));

        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|CaseCheck api call", "");
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, lvhmMap, false, new APIResponse() {
            @Override
            public void onSuccess(String jsonRes) {

                // The button is enabled on every reply, success or failure, so the user can submit
                // again.
                button.setEnabled(true);
                try {
                    JSONObject obj = new JSONObject(jsonRes);
                    final int status = obj.getInt("status");
                    // Status 1 calls addCaseApi without dismissing the loader, so the same
                    // progress dialog stays up through case creation.
                    if (status == 1) {

                        try {
                            addCaseApi(createCaseData);
                        } catch (Exception i) {
                            i.printStackTrace();
                        }
                    } else if (status == 90) {
                        dismissDialogSubmit();
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, obj.getString("popup_header"), obj.getString("popup_description"));
                    } else if (status == 20) {
                        dismissDialogSubmit();
                        try {
                            String string = obj.getString("details");
                            Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Duplicate Registration Check Popup", "");
                            regnoPop(createCaseData, string);
                        } catch (Exception c) {
                            c.printStackTrace();
                        }

                    } else {
                        dismissDialogSubmit();

                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, obj);
                    }
                } catch (Exception e) {
                    dismissDialogSubmit();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String jsonRes) {
                button.setEnabled(true);
                dismissDialogSubmit();
                Validation lvVadalidation = new Validation();
                if(Pref.getIn().isIsMnova()){
                lvVadalidation.showErrorAlert(getString(R.string.add_case_mnova), jsonRes, NewCaseStep1Activity.this, null, null);

                }
                else{
                lvVadalidation.showErrorAlert(getString(R.string.add_case), jsonRes, NewCaseStep1Activity.this, null, null);}

            }
        });
    }

    /**
     * @param createCase CREATING CUSTOME DIALOG FOR DUPLIACTE REGISTRATION NUMBER
     * @param desc       CHECK DUPLICATE RESPONSE MESSAGE
     */
    public void regnoPop(final CreateCase createCase, String desc) {
        // The locale is applied before the dialog is built so its strings use the app language.
        LocaleManager.setLocale(NewCaseStep1Activity.this);
        final BottomSheetDialog dialog = new BottomSheetDialog(NewCaseStep1Activity.this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setContentView(R.layout.popup_add_case);
        // The popup cannot be dragged or cancelled, so only OK or Cancel closes it.
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setCancelable(false);
        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
        if(Pref.getIn().isIsMnova()){
            alert_title.setText(getString(R.string.add_case_mnova));

        }
        else{
        alert_title.setText(getString(R.string.add_case));}
        if(Pref.getIn().isIsMnova()){
            // The server text is joined to the resource string with no separator, so any spacing
            // must come from one of the two strings.
            alert_text.setText(desc + getString(R.string.screen1_click_ok_for_regno_mnova));
        }
        else{
        alert_text.setText(desc + getString(R.string.screen1_click_ok_for_regno));}
        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Duplicate Registration Check Popup|Continue button Click", "");
                dialog.dismiss();
                // The loader was dismissed before this popup opened, so it is shown again.
                // Continuing skips the duplicate check and creates the case directly.
                if(Pref.getIn().isIsMnova()){
                    showProgressDialogSubmit(getString(R.string.screen1_creating_case_mnova));
                }
                else{
                showProgressDialogSubmit(getString(R.string.screen1_creating_case));}
                addCaseApi(createCase); // api calling
            }
        });
        btn_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Duplicate Registration Check Popup|Cancel button Click", "");
                // Cancel only closes the popup. No case is created and the loader is already gone.
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * @param createCase SHOWS THE CASE CREATED / UPDATED DIALOG,
     *                   ON CONTINUE MOVES ON TO THE NEXT STEP
     */
    public void alertMessageDialog(final CreateCase createCase, final int from_where) {
        Bt_Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);
        if(Pref.getIn().isIsMnova()){
            // createCaseFrom being null selects the "created" wording; otherwise the "updated"
            // wording is used.
            if (createCaseFrom == null) {
                // A non-empty secondary case id is shown in place of the case id.
                // getSecondary_case_id must not return null here, or equalsIgnoreCase throws.
                if (createCase.getSecondary_case_id().equalsIgnoreCase("")) {
                    alert_dialog.setdata(false, getString(R.string.case_id_mnova) + createCase.getCase_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));
                } else {
                    alert_dialog.setdata(false, getString(R.string.case_id_mnova) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));
                }
            } else {
                if (createCase.getSecondary_case_id().equalsIgnoreCase("")) {
                    alert_dialog.setdata(false, getString(R.string.case_id_mnova) + createCase.getCase_id(), getString(R.string.screen1_case_updated_successfully), "", getResources().getString(R.string.ok));
                } else {
                    alert_dialog.setdata(false, getString(R.string.case_id_mnova) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_updated_successfully), "", getResources().getString(R.string.ok));
                }
            }
        }
        else{
        if (createCaseFrom == null)
            if (createCase.getSecondary_case_id().equalsIgnoreCase(""))
                alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getCase_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));
            else
                alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));
        else if (createCase.getSecondary_case_id().equalsIgnoreCase(""))
            alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getCase_id(), getString(R.string.screen1_case_updated_successfully), "", getResources().getString(R.string.ok));
        else
            alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_updated_successfully), "", getResources().getString(R.string.ok));
    }
        if (alert_dialog.iv_alert != null) {
            alert_dialog.iv_alert.setVisibility(View.VISIBLE);
            // LayoutParams sizes are raw pixels, so the icon is 65x65 px whatever the screen
            // density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(65, 65);
            alert_dialog.iv_alert.setLayoutParams(params);
            alert_dialog.iv_alert.setImageResource(R.drawable.ic_check_white_bg);
        }
        if (alert_dialog.btn_ok != null)
            alert_dialog.btn_ok.setText(getString(R.string.proceed_to_fill_dtls));

        if (alert_dialog.tv_title != null) {
            alert_dialog.tv_title.setTextColor(getResources().getColor(R.color.txt_black));
            alert_dialog.tv_title.setTypeface(alert_dialog.tv_title.getTypeface(), Typeface.BOLD);

        }
        if (alert_dialog.tv_desc != null) {
            alert_dialog.tv_desc.setTextColor(getResources().getColor(R.color.green));
            // setTextSize with one argument uses scaled pixels (sp), so this is 26 sp.
            alert_dialog.tv_desc.setTextSize(26);
            alert_dialog.tv_desc.setTypeface(alert_dialog.tv_desc.getTypeface(), Typeface.BOLD);

        }
        // btn_close and btn_ok are used without the null checks applied to the other views, so
        // Bt_Dialog must always provide them.
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Case Created popup|Cancel button click", createCase.getCase_id());
                alert_dialog.dismiss();

            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Case Created popup|Continue button click", createCase.getCase_id());
                if (createCaseFrom == null) {

                    // New cases go through vahanApi only when vahan_cal is "y", case-insensitive.
                    // Any other value goes straight to the submit redirect.
                    if (vahan_cal != null && vahan_cal.equalsIgnoreCase("y")) {

                        vahanApi(createCase, from_where);
                    } else {
                        vahanSubmitRedirect(createCase, from_where);
                    }
                } else {
                    Intent intent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                    // This branch runs only when createCaseFrom is not null, so this test always
                    // passes here: the intent always gets express true and assigned_flag "1".
                    if (createCaseFrom != null) {
                        intent.putExtra("express", true);
                        intent.putExtra("assigned_flag", "1");
                    } else {
                        intent.putExtra("assigned_flag", "0");
                    }
                    intent.putExtra("selfinspection", selectedServiceID);
                    intent.putExtra("carType", selectedProductID);
                    intent.putExtra("template_id", createCase.getTemplate_id());
                    intent.putExtra("template_data", createCase.getTemplate_data());
                    intent.putExtra("case_id", createCase.getCase_id());
                    intent.putExtra("rowid", createCase.getRowid());
                    intent.putExtra("field_values", "");
                    // from_where is sent as a string, so 3 becomes "3".
                    intent.putExtra("from", from_where + "");
                    startActivity(intent);
                    finish();
                }
                alert_dialog.dismiss();
            }
        });
        // Showing a dialog on a finishing activity can throw a window token error, so it is
        // skipped then.
        if (!NewCaseStep1Activity.this.isFinishing()) {
            alert_dialog.show();
        }
    }

    /*--------display the contact list with search in a bottom sheet ---*/
    private void showRecipients(final ArrayList<ContactsPojo> contacts) {
        LocaleManager.setLocale(NewCaseStep1Activity.this);
        // recepnt_dialog is replaced on every call, so the field holds only the most recent sheet.
        recepnt_dialog = new BottomSheetDialog(NewCaseStep1Activity.this, R.style.CloseBottomSheetDialogTheme);
        recepnt_dialog.setDismissWithAnimation(true);
        recepnt_dialog.getBehavior().setDraggable(false);
        recepnt_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        final View view = getLayoutInflater().inflate(R.layout.dialog_contact_list, null);
        recepnt_dialog.setContentView(view);
        RecyclerView recyclerView = view.findViewById(R.id.list_contacts);
        final EditText et_provide_reason = view.findViewById(R.id.et_contact_search);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(NewCaseStep1Activity.this);
        final ContactsAdapter adapter = new ContactsAdapter(contacts);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);


        // ll_close is looked up through the dialog, which works only after setContentView has
        // attached the view.
        LinearLayout ll_close = (LinearLayout) recepnt_dialog.findViewById(R.id.ll_close);

        ll_close.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                recepnt_dialog.dismiss();
            }
        });

        et_provide_reason.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased with the device locale before filtering. The adapter
                // must compare against text lowered the same way.
                String text = s.toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        recepnt_dialog.show();
    }

    /**
     * OPEN PROGRESS DIALOG WITH MESSAGE
     */

    void showProgressDialogSubmit(String message) {
        Utility.showProgressDialog_Loader(this, message, "");
    }

    /*--------Dismiss Dialog---*/
    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(this);

    }

    /**
     * HANDLING BACK BUTTON PREESED, REDIRECT TO HOME SCREEN UNLESS OPENED FROM XPRESS
     */

    @Override
    public void onBackPressed() {
        // Opened from "xpress", back just finishes and returns to the previous screen. From
        // anywhere else it restarts Home. fromscreen starts as "" and so is never null here.
        if(!fromscreen.equalsIgnoreCase("xpress")) {
            Intent intent = new Intent(NewCaseStep1Activity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces the flags set on the line above, so the intent carries only
            // NEW_TASK and CLEAR_TASK, which empties the task before Home opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // The transition must be set before finish so the slide animation applies to this exit.
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

    BottomSheetDialog recepnt_dialog;


    /**
     * These request flags default to "n" and are overwritten on each fetch that finds exactly one
     * row.
     */
    String request_customer ="n";
    String request_meltevel ="n";
    String request_internal ="n";
    String request_self ="n";

    /**
     * READS THE REQUEST FLAGS OF THE SELECTED SERVICE, THEN EITHER OPENS STEP 2 OR THE REQUEST DIALOG
     */
    void fetchReguestDialog(final CreateCase createCase, final int from) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getRequestFlags(selectedServiceID, new GetBusinessType() {
            @Override
            public void onSuccess(List<BusinessType> businessTypes) throws JSONException {
                // Flags are read only when exactly one business type matches. Zero or several rows
                // fall through to opening Step 2 directly.
                if (businessTypes.size() == 1) {
                    // getString throws JSONException if any of the four keys is missing. onSuccess
                    // declares that exception, so it leaves this method without opening Step 2.
                    JSONObject request_flag = new JSONObject(businessTypes.get(0).getRequest_flag());
                    request_meltevel = request_flag.getString("request_meltevel");
                    request_customer = request_flag.getString("request_customer");
                    request_internal = request_flag.getString("request_internal");
                    request_self = request_flag.getString("request_self");
                    // A service with all four request flags at "n" is given a default. Services
                    // "2" and "12" become self-only, and every other service becomes meltevel.
                    if(request_meltevel.equalsIgnoreCase("n") && request_customer.equalsIgnoreCase("n") &&
                            request_internal.equalsIgnoreCase("n") && request_self.equalsIgnoreCase("n")){
                        // Service IDs are compared exactly, so "2" and "12" must match the stored
                        // strings character for character.
                        if (selectedServiceID.equals("2") || selectedServiceID.equals("12")){
                            request_self = "y";}
                        else{
                            request_meltevel ="y";
                        }
                    }
                    // Only the pure self-only combination opens Step 2 directly. Any other mix,
                    // including the meltevel default set above, goes through the request dialog.
                    if (request_meltevel.equalsIgnoreCase("n") && request_customer.equalsIgnoreCase("n") &&
                            request_internal.equalsIgnoreCase("n") && request_self.equalsIgnoreCase("y")){
                        Intent intent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                        if (createCaseFrom != null) {
                            intent.putExtra("express", true);
                            intent.putExtra("assigned_flag", "1");
                        } else {
                            intent.putExtra("assigned_flag", "0");
                        }
                        intent.putExtra("selfinspection", selectedServiceID);
                        intent.putExtra("carType", selectedProductID);
                        intent.putExtra("template_id", createCase.getTemplate_id());
                        intent.putExtra("template_data", createCase.getTemplate_data());
                        intent.putExtra("case_id", createCase.getCase_id());
                        intent.putExtra("rowid", createCase.getRowid());
                        intent.putExtra("field_values", "");
                        intent.putExtra("from", from + "");
                        startActivity(intent);
                        finish();
                    }
                    else{
                        requestDialog(request_meltevel, request_customer, request_internal, request_self, createCase, from);
                    }
                }
                else{
                    Intent intent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                    if (createCaseFrom != null) {
                        intent.putExtra("express", true);
                        intent.putExtra("assigned_flag", "1");
                    } else {
                        intent.putExtra("assigned_flag", "0");
                    }
                    intent.putExtra("selfinspection", selectedServiceID);
                    intent.putExtra("carType", selectedProductID);
                    intent.putExtra("template_id", createCase.getTemplate_id());
                    intent.putExtra("template_data", createCase.getTemplate_data());
                    intent.putExtra("case_id", createCase.getCase_id());
                    intent.putExtra("rowid", createCase.getRowid());
                    intent.putExtra("field_values", "");
                    intent.putExtra("from", from + "");
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String jsonRes) {
                // If the flags cannot be read, the flow still opens Step 2, the same as when no
                // single row matches.
                Intent intent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                if (createCaseFrom != null) {
                    intent.putExtra("express", true);
                    intent.putExtra("assigned_flag", "1");
                } else {
                    intent.putExtra("assigned_flag", "0");
                }

                intent.putExtra("selfinspection", selectedServiceID);
                intent.putExtra("carType", selectedProductID);
                intent.putExtra("template_id", createCase.getTemplate_id());
                intent.putExtra("template_data", createCase.getTemplate_data());
                intent.putExtra("case_id", createCase.getCase_id());
                intent.putExtra("rowid", createCase.getRowid());
                intent.putExtra("field_values", "");
                intent.putExtra("from", from + "");
                startActivity(intent);
                finish();
                }
        });
    }
}
