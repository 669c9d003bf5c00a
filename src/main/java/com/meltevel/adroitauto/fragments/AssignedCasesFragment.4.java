package com.meltevel.adroitauto.fragments;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the bottom sheet dialogs for actions on assigned cases.
 */
public class AssignedCasesFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {
    public static AssignedCasesFragment context;
    List<AssignedCases> assignedCases = new ArrayList<>();
    String template_data1 = "";
    TemplateData templateData1;

    // Ignores a click that comes within MIN_CLICK_INTERVAL of the previous one
    public abstract class OnSingleClickListener implements View.OnClickListener {
        /**
         * Clicks closer together than this, in milliseconds, are dropped. Each listener instance
         * keeps its own timestamp, so two buttons never block each other.
         */
        private static final long MIN_CLICK_INTERVAL = 800L;
        private long mLastClickTime;

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The timestamp is updated even when a click is dropped, so steady tapping keeps being
            // ignored. With taps at 1000, 1700 and 2400 ms, only the first passes, because each
            // later gap is 700 ms from the previous tap. With taps at 1000, 1500 and 2400 ms, the
            // third passes because its gap is 900 ms.
            mLastClickTime = currentClickTime;
            // The comparison is inclusive, so a click exactly 800 ms after the last one is still
            // dropped. mLastClickTime starts at 0 and uptimeMillis counts from boot, so the first
            // click passes unless it comes within 800 ms of boot.
            if (elapsedTime <= MIN_CLICK_INTERVAL) {
                return;
            }
            onSingleClick(v);
        }

        public abstract void onSingleClick(View v);
    }

    /**
     * Opens a sheet for resending the payment link to the case's payment mobile, which the user
     * may edit first.
     */
    public void resendLinkDialog(final int pos, final List<AssignedCases> assignedCasesList) {

        try {
            // Tracking failures are caught so analytics cannot stop the dialog from opening.
            Utility.eventTrack(getActivity(), "Assigned Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Assigned Case|Resend Payment Link", assignedCasesList.get(pos).getCase_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final AssignedCases assignedCases = assignedCasesList.get(pos);

        // This reads resources through the static context field, so that field must be set before
        // this method is called.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The locale is applied before the layout is inflated, so the dialog strings appear in the
        // chosen language.
        LocaleManager.setLocale(getActivity());

        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        // The sheet cannot be dismissed by back press, outside tap or drag. Only the close layout
        // or the OK button closes it.
        alert_dialog.setCancelable(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        alert_dialog.setContentView(R.layout.bt_dialog_resend_paylink);

        final TextInputLayout tl_mobile = alert_dialog.findViewById(R.id.tl_mobile);
        TextView btnOk = alert_dialog.findViewById(R.id.btn_ok);
        final EditText mobile = alert_dialog.findViewById(R.id.mobile);
        LinearLayout closeLayout = alert_dialog.findViewById(R.id.ll_close);

        mobile.setText(assignedCases.getPayment_mobile());
        // The number starts read-only. The user must tap the end icon to change it.
        mobile.setEnabled(false);
        mobile.setTextColor(getResources().getColor(R.color.gray));

        // The end icon has two roles. The first tap unlocks the field and swaps in the clear icon;
        // later taps clear the text.
        tl_mobile.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobile.isEnabled()) {
                    mobile.setText("");
                } else {
                    try {
                        Utility.eventTrack(getActivity(), "Assigned Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Assigned Case|Resend Payment Link|EDIT", assignedCasesList.get(pos).getCase_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mobile.setEnabled(true);
                    mobile.setFocusable(true);
                    tl_mobile.setEndIconDrawable(R.drawable.ic_bt_clear_24);
                    mobile.setTextColor(getResources().getColor(R.color.black));
                }

            }
        });

        mobile.setText(assignedCases.getPayment_mobile());
        // The watcher is attached after the number is filled in, so the prefilled value does not
        // trigger a validation message.
        mobile.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The length here is not trimmed, but the empty check is. "   " therefore shows
                // the "enter mobile" error. Eleven digits show no error here, yet the OK handler
                // still requires exactly 10.
                if (mobile.getText().toString().length() >= 10) {
                    tl_mobile.setError("");
                } else if (mobile.getText().toString().trim().length() == 0) {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_mobile));
                } else {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_correct_mobile));
                }
            }
        });

        closeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                try {
                    Utility.eventTrack(getActivity(), "Assigned Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Assigned Case|Resend Payment Link|Cancel", assignedCasesList.get(pos).getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Utility.eventTrack(getActivity(), "Assigned Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Assigned Case|Resend Payment Link|Send", assignedCasesList.get(pos).getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // While the field is still locked, the stored payment mobile is sent with no
                // length check. Once unlocked, only exactly 10 characters proceed; any other
                // length leaves the dialog open and does nothing.
                if (mobile.isEnabled()) {
                    if (mobile.getText().toString().length() == 10) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("payment_id", assignedCases.getPayment_id());
                        hashMap.put("mobile", mobile.getText().toString());
                        hashMap.put("order_id", assignedCases.getOrder_id());
                        hashMap.put("case_id", assignedCases.getCase_id());
                        // The dialog is dismissed before the update starts, so a second send
                        // cannot come from this sheet.
                        alert_dialog.dismiss();
                        // The cast requires callers to pass an ArrayList. Any other List type
                        // throws ClassCastException here.
                        updatePaymentInfo(pos, (ArrayList<AssignedCases>) assignedCasesList, hashMap, 1);
                    }
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("payment_id", assignedCases.getPayment_id());
                    hashMap.put("mobile", mobile.getText().toString());
                    hashMap.put("order_id", assignedCases.getOrder_id());
                    hashMap.put("case_id", assignedCases.getCase_id());
                    alert_dialog.dismiss();
                    updatePaymentInfo(pos, (ArrayList<AssignedCases>) assignedCasesList, hashMap, 1);
                }
            }
        });

        // A dialog must not be shown on a finishing activity. If the activity is gone, the dialog
        // is built but never shown.
        if (getActivity() != null && !getActivity().isFinishing())
            alert_dialog.show();
    }

    /**
     * Shows a sheet offering resend or payment confirmation, depending on the case's payment
     * status.
     */
    public void showPaymentDialog(int position, final List<AssignedCases> assignedCases) {
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.dialog_choose_payment);
        TextView txtPaymentConfirm = alert_dialog.findViewById(R.id.txt_payment_confirm);
        TextView txtResend = alert_dialog.findViewById(R.id.txt_resend);
        View paymentView = alert_dialog.findViewById(R.id.payment_view);
        View resendView = alert_dialog.findViewById(R.id.resend_view);
        LinearLayout closeLayout = alert_dialog.findViewById(R.id.ll_close);

        // Payment status 0 and 2 offer only resend; status 3 offers resend and confirm. Status 1
        // hides both options, leaving only the close control. Any other value keeps the visibility
        // set in the layout.
        switch (assignedCases.get(position).getPayment_status_id()) {
            case 0:
            case 2:
                txtResend.setVisibility(View.VISIBLE);
                resendView.setVisibility(View.VISIBLE);
                txtPaymentConfirm.setVisibility(View.GONE);
                paymentView.setVisibility(View.GONE);
                break;
            case 1:
                txtPaymentConfirm.setVisibility(View.GONE);
                txtResend.setVisibility(View.GONE);
                resendView.setVisibility(View.GONE);
                paymentView.setVisibility(View.GONE);
                break;
            case 3:
                txtPaymentConfirm.setVisibility(View.VISIBLE);
                txtResend.setVisibility(View.VISIBLE);
                resendView.setVisibility(View.VISIBLE);
                paymentView.setVisibility(View.VISIBLE);
                break;
        }

        // Listeners are set whatever the status, but hidden views cannot be tapped.
        txtResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser closes before the next sheet opens, so only one sheet is on screen
                // at a time.
                alert_dialog.dismiss();
                resendLinkDialog(position, assignedCases);
            }
        });

        txtPaymentConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                paymentInfoDialog(position, assignedCases);
            }
        });

        closeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });

        if (getActivity() != null && !getActivity().isFinishing())
            alert_dialog.show();
    }

    /**
     * This adds one row per non-empty field, in a fixed order. Every getter tested here must
     * return non-null, since calling equalsIgnoreCase on null throws.
     */
    public void showUserDetails(final AssignedCases assignedCaseDao) {

        LocaleManager.setLocale(getActivity());

        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.lead_details_alert);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        LinearLayout mainLayout = alert_dialog.findViewById(R.id.main_layout);
        LinearLayout ll = alert_dialog.findViewById(R.id.ll);
        LinearLayout closeLayout = alert_dialog.findViewById(R.id.ll_close);

        if (!assignedCaseDao.getChoName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_client_company));
            txtValue.setText(assignedCaseDao.getChoName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCroName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_region_office));
            txtValue.setText(assignedCaseDao.getCroName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCboName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_branch_office));
            txtValue.setText(assignedCaseDao.getCboName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCbomName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_branch_manager));
            txtValue.setText(assignedCaseDao.getCbomName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCbeName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_branch_executive));
            txtValue.setText(assignedCaseDao.getCbeName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCp_name().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.name));
            txtValue.setText(assignedCaseDao.getCp_name());
            mainLayout.addView(viewCho);
        }

        // The mobile row uses the tappable txt_value1 instead of txt_value.
        if (!assignedCaseDao.getCp_mobile().equalsIgnoreCase("")) {

            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            TextView txtValue1 = viewCho.findViewById(R.id.txt_value1);
            txtHead.setText(getActivity().getString(R.string.mobile));
            txtValue.setVisibility(View.GONE);
            txtValue1.setVisibility(View.VISIBLE);
            txtValue1.setText(assignedCaseDao.getCp_mobile());
            mainLayout.addView(viewCho);
            txtValue1.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // has to place the call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + assignedCaseDao.getCp_mobile()));
                    startActivity(intent);
                }
            });
        }

        if (!assignedCaseDao.getCpAddress().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_address));
            txtValue.setText(assignedCaseDao.getCpAddress());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCbeName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_branch_executive));
            txtValue.setText(assignedCaseDao.getCbeName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getProposer_name().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_proposer_name));
            txtValue.setText(assignedCaseDao.getProposer_name());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getReg_no().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_reg_no));
            txtValue.setText(assignedCaseDao.getReg_no());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getServiceTypeName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_service_type));
            txtValue.setText(assignedCaseDao.getServiceTypeName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getProductTypeName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_product_type));
            txtValue.setText(assignedCaseDao.getProductTypeName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getVehicle_location().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.vehicle_location));
            txtValue.setText(assignedCaseDao.getVehicle_location());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getMmv().equals("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.vehicle_name));
            txtValue.setText(assignedCaseDao.getMmv());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getPayment_mode_text().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_payment_mode));
            txtValue.setText(assignedCaseDao.getPayment_mode_text());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getTotal_fee().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_payment_amount));
            txtValue.setText(assignedCaseDao.getTotal_fee());
            mainLayout.addView(viewCho);
        }

        // Template fields apply only to cases with created source "2" and a template id. They are
        // loaded asynchronously into ll, so they can appear after the sheet is already showing.
        if (assignedCaseDao.getCreated_source().equals("2") && !assignedCaseDao.getTemplate_id().equals("")) {
            getTemplateData(assignedCaseDao, ll);
        }

        closeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });

        if (getActivity() != null && !getActivity().isFinishing())
            alert_dialog.show();

    }

    /**
     * Reads the case's template from the local database off the main thread, then appends its
     * field rows to linearLayout.
     */
    public void getTemplateData(final AssignedCases assignedCases, final LinearLayout linearLayout) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The query result goes into a field so onComplete can read it on the main thread.
                // The field is shared by every call of this method.
                templateData1 =
                        LocalDB.getInstance(getActivity()).getDb().meltevelDao().getTemplate(assignedCases.getTemplate_id(), assignedCases.getCho_id(), assignedCases.getProduct_sub_type_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                // The fragment may have been detached while the query ran. Without this check, the
                // inflater and string lookups below would have no activity.
                if (getActivity() != null) {
                    if (templateData1 != null) {
                        template_data1 = templateData1.getTemplate_json();
                    }
                    // Rows are built only when both the case values and the template JSON are
                    // non-empty.
                    if (assignedCases.getField_values() != null && !assignedCases.getField_values().equals("") && !template_data1.equals("")) {

                        try {
                            // The template JSON must have the shape
                            // {"screen_2":{"values":[{"features":[{"id":..,"name":..}]}]}}. Every
                            // feature of every group becomes one row, in template order.
                            JSONArray values1 = new JSONObject(template_data1).getJSONObject("screen_2").getJSONArray("values");
                            for (int j = 0; j < values1.length(); j++) {
                                JSONArray feat = values1.getJSONObject(j).getJSONArray("features");
                                for (int i = 0; i < feat.length(); i++) {
                                    // field_values must be a JSON object keyed by feature id, and
                                    // each entry must itself be a JSON string that Gson can read
                                    // as Features. If an id is missing, getString throws and the
                                    // catch below ends the loop. Rows already added stay, and the
                                    // rest are not shown.
                                    JSONObject obj = new JSONObject(assignedCases.getField_values());
                                    Gson gson = new Gson();
                                    Features features = gson.fromJson(obj.getString(feat.getJSONObject(i).getString("id")), Features.class);
                                    View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
                                    TextView txtHead = viewCho.findViewById(R.id.txt_head);
                                    TextView txtValue = viewCho.findViewById(R.id.txt_value);

                                    // In English the template name is shown as is. Other languages
                                    // look the name up under the "Features" group.
                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        txtHead.setText("" + feat.getJSONObject(i).getString("name"));
                                        txtValue.setText("" + features.getValue());
                                    } else {
                                        txtHead.setText(Utility.getLanguageText(getActivity(), feat.getJSONObject(i).getString("name"), "Features"));
                                        txtValue.setText("" + features.getValue());
                                    }

                                    // Features with an empty value are inflated but not added, so
                                    // they never show.
                                    if (!features.getValue().equals("")) {
                                        linearLayout.addView(viewCho);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
