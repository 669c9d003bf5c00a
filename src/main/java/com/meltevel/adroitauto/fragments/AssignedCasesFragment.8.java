package com.meltevel.adroitauto.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class AssignedCasesFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {

    MaterialButton viewContinue;
    List<AssignedCases> assignedCases = new ArrayList<>();
    /**
     * These are case ids queued for upload, matched against getCase_id().
     */
    List<String> caseList = new ArrayList<>();
    String productSubTypeName = "";
    /**
     * -1 means no row has been continued yet.
     */
    int itemPosition = -1;


    /**
     * Reads the fragment's assignedCases directly. Changes to that list must be followed by a
     * notify call for the rows to match.
     */
    private class AssignedCaseAdapter extends RecyclerView.Adapter<CasesHolder> {

        @NonNull
        @Override
        public CasesHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {

            // attachToRoot is false because RecyclerView attaches the row itself.
            return new CasesHolder(getLayoutInflater().inflate(R.layout.item_assigned_cases, viewGroup, false));
        }

        @SuppressLint({"SetTextI18n", "RecyclerView"})
        @Override
        public void onBindViewHolder(final CasesHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Any exception here skips the remaining binding for this row. The recycled holder
            // then keeps whatever the earlier steps or a previous row left in it.
            try {
                // These view ids are derived from the row position. They are offset so the button
                // and the progress bar get different ids, e.g. position 5 gives 10005 and 8005.
                // They stay distinct only while the position is below 2000.
                holder.btn_continue.setId(position+10000);
                holder.progressbar.setId(position+8000);
                holder.progressbar.setVisibility(View.GONE);
                holder.imgEyeView.setVisibility(View.VISIBLE);
                holder.caselabel.setText(getString(R.string.assignedc_caseid));
                holder.vehicle_name.setText(assignedCases.get(position).getMmv());
                // A non-empty secondary id is shown in place of the case id. A null secondary id
                // throws here.
                if (assignedCases.get(position).getSecondary_case_id().equalsIgnoreCase("")){
                    holder.txt_case_id.setText(assignedCases.get(position).getCase_id());
                }else{
                    holder.txt_case_id.setText(assignedCases.get(position).getSecondary_case_id());
                }

                // Only "n" (any case) hides the appointment row; any other value shows it.
                if(Pref.getIn().getAppointment_schedule().equalsIgnoreCase("n")){
                    holder.appointment_ll.setVisibility(View.GONE);
                }else{
                    holder.appointment_ll.setVisibility(View.VISIBLE);
                    // With no appointment, the row invites scheduling and hides the title.
                    if (assignedCases.get(position).getAppointmentDateTime() != null && !assignedCases.get(position).getAppointmentDateTime().equalsIgnoreCase("")){
                        String input = "";
                        // This relies on the format-5 string splitting on spaces into at least
                        // five parts, with the day number first. Part 2 is never shown. If there
                        // are fewer parts, or the first part is not a number, it throws, and the
                        // outer catch leaves the rest of this row unbound.
                        String[] dateTimeArr = Utility.formattedDateTime(assignedCases.get(position).getAppointmentDateTime(), 5).split(" ");
                        int day1 = Integer.parseInt(dateTimeArr[0].trim());
                        // Only days 1, 2 and 3 get a special suffix. Every other day gets "th",
                        // e.g. 21 becomes "21th" and 12 becomes "12th".
                        switch (day1) {
                            case 1:
                                input = dateTimeArr[0]+"st";
                                break;
                            case 2:
                                input = dateTimeArr[0]+"nd";
                                break;
                            case 3:
                                input = dateTimeArr[0]+"rd";
                                break;
                            default:
                                input = dateTimeArr[0]+"th";
                                break;
                        }
                        holder.tvAppointmentTitle.setVisibility(View.VISIBLE);
                        holder.tvAppointmentDateTime.setText(input + " " + dateTimeArr[1]+" "+dateTimeArr[3] + " " + dateTimeArr[4]);
                    }else{
                        holder.tvAppointmentDateTime.setText(getString(R.string.schedule_appointment));
                        holder.tvAppointmentTitle.setVisibility(View.GONE);
                    }
                }

                // The listener is attached even when the row is hidden; it only receives taps
                // while visible.
                holder.appointment_ll.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        rescheduleAppointment(position,assignedCases);
                    }
                });

                holder.txt_customer_name.setText(assignedCases.get(position).getCp_name());
                holder.txt_mobile_number.setText(assignedCases.get(position).getCp_mobile());
                holder.txt_reg_no.setText(assignedCases.get(position).getReg_no());
                holder.createdDate.setText(AppConstants.getDateByCustomFormat(assignedCases.get(position).getCreated_date(),"dd-MM-yyyy hh:mm a"));
                // The rejection note is shown only when non-empty.
                if (!assignedCases.get(position).getRejection_note().equalsIgnoreCase("")){
                    holder.txt_regected_note.setVisibility(View.VISIBLE);
                    holder.txt_regected_note.setText(assignedCases.get(position).getRejection_note());
                }else{
                    holder.txt_regected_note.setVisibility(View.GONE);
                }

                // Flag 1 means the case still has to be accepted by starting the trip. Otherwise
                // the trip start time is shown if one was recorded.
                if(assignedCases.get(position).getShow_accept_case_button() ==1){
                    holder.ll_start_trip.setVisibility(View.VISIBLE);
                    holder.btn_start_trip.setEnabled(true);
                    holder.trip_date_ll.setVisibility(View.GONE);
                }else{
                    if (assignedCases.get(position).getTrip_started_on().equalsIgnoreCase("")){
                        holder.trip_date_ll.setVisibility(View.GONE);
                    }else{
                        holder.trip_date_ll.setVisibility(View.VISIBLE);
                        holder.tripDate.setText(AppConstants.getDateByCustomFormat(assignedCases.get(position).getTrip_started_on(),"dd-MM-yyyy hh:mm a"));
                    }
                    holder.ll_start_trip.setVisibility(View.GONE);
                    holder.btn_start_trip.setEnabled(false);
                }

                if (assignedCases.get(position).getPayment_status_id()==0){
                    holder.ll_amnt_req.setVisibility(View.VISIBLE);
                    holder.txt_payment_req.setText(getString(R.string.amount)+assignedCases.get(position).getPayment_status());
                } else {
                    holder.ll_amnt_req.setVisibility(View.VISIBLE);
                    holder.txt_payment_req.setText(getString(R.string.amount)+assignedCases.get(position).getPayment_status());
                }

                // The payment menu is hidden when there is no fee or the payment status id is 1.
                if(assignedCases.get(position).getTotal_fee().equals("") ||assignedCases.get(position).getPayment_status_id()==1){
                    holder.imgMenu.setVisibility(View.GONE);
                }else{
                    holder.imgMenu.setVisibility(View.VISIBLE);
                }

                // Caching is disabled on both disk and memory, so every bind reloads the image.
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_upload_bg);
                options.error(R.drawable.ic_upload_bg);
                options.diskCacheStrategy(DiskCacheStrategy.NONE);
                options.skipMemoryCache(true);

                holder.txt_mobile_number.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in. It
                            // places no call, so no call permission is needed.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + assignedCases.get(position).getCp_mobile()));
                            startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.cv_call.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + assignedCases.get(position).getCp_mobile()));
                            startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Glide.with(getActivity()).applyDefaultRequestOptions(options).load("").into(holder.imgCar);

                // caseList holds case ids already queued for upload. For those rows, continue is
                // disabled and relabelled, and reject is hidden. INVISIBLE rather than GONE keeps
                // the layout from shifting.
                if (caseList.contains(assignedCases.get(position).getCase_id())) {
                    holder.btn_continue.setText(getString(R.string.assignedc_queued_upload));
                    holder.btn_continue.setEnabled(false);
                    holder.btn_continue.setVisibility(View.VISIBLE);
                    holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    holder.reject_case.setVisibility(View.INVISIBLE);
                    holder.reject_case.setEnabled(false);
                } else {
                    // Reject is offered only when the reject flow preference is "y" and the
                    // locally stored case is not at step "3". A missing local case counts as
                    // rejectable.
                    if (Pref.getIn().getFe_reject_flow().toLowerCase().equalsIgnoreCase("y")) {
                        CreateCase createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByCaseid(assignedCases.get(position).getCase_id(),Pref.getIn().getEmp_id());
                        if (createCase!=null && createCase.getSteps().equalsIgnoreCase("3")){
                            holder.reject_case.setVisibility(View.INVISIBLE);
                            holder.reject_case.setEnabled(false);
                        }else {
                            holder.reject_case.setVisibility(View.VISIBLE);
                            holder.reject_case.setEnabled(true);
                        }
                    } else {
                        holder.reject_case.setVisibility(View.INVISIBLE);
                        holder.reject_case.setEnabled(false);
                    }
                    holder.btn_continue.setText(getString(R.string.assignedc_continue));
                    holder.btn_continue.setEnabled(true);
                    holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_next_small,0);
                    holder.btn_continue.setVisibility(View.VISIBLE);
                }
                holder.btn_continue.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            // This records the tapped row before any check, so the field changes
                            // even when the tap ends in a toast.
                            itemPosition = position;
                            try {
                                Utility.eventTrack(getActivity(),"AssignedCases","Assigned Case|Continue",""+assignedCases.get(position).getCase_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            /*Check start trip is required or not*/
                            if ((assignedCases.get(position).getStart_trip_mandatory()==1) && (assignedCases.get(position).getShow_accept_case_button()==1)) {
                                Toast.makeText(getActivity(), getString(R.string.assignedc_alert_msg), Toast.LENGTH_SHORT).show();
                            } else {
                                // This stops a second submission while the button shows
                                // "Submitting".
                                if (!holder.btn_continue.getText().toString().equalsIgnoreCase("Submitting")){
                                    // The button is kept so later callbacks can update the row
                                    // that started this flow.
                                    viewContinue = holder.btn_continue;
                                    productSubTypeName=assignedCases.get(position).getProduct_sub_type_name();
                                    CreateCase cc = new CreateCase();
                                    cc.setShow_preview_image((assignedCases.get(position).isShow_preview_image() ? 1 : 0));
                                    cc.setPreview_image_timer(assignedCases.get(position).getPreview_image_timer());
                                    cc.setCase_id(assignedCases.get(position).getCase_id());
                                    cc.setClient_id(assignedCases.get(position).getCho_id());
                                    cc.setClient_name(assignedCases.get(position).getCho_id());
                                    cc.setRo_id(assignedCases.get(position).getCro_id());
                                    cc.setRo_name(assignedCases.get(position).getCro_id());
                                    cc.setBo_id(assignedCases.get(position).getCbo_id());
                                    cc.setBo_name(assignedCases.get(position).getCbo_id());
                                    cc.setBm_id(assignedCases.get(position).getCbom_id());
                                    cc.setBm_name(assignedCases.get(position).getCbom_id());
                                    cc.setBe_id(assignedCases.get(position).getCbe_id());
                                    cc.setBe_name(assignedCases.get(position).getCbe_id());
                                    cc.setBusiness_id(assignedCases.get(position).getBusiness_type_id());
                                    cc.setBusiness_name(assignedCases.get(position).getBusiness_type_id());
                                    cc.setService_id(assignedCases.get(position).getService_type_id());
                                    cc.setService_name(assignedCases.get(position).getServiceTypeName());
                                    cc.setCp_name(assignedCases.get(position).getCp_name());
                                    cc.setCp_mobile(assignedCases.get(position).getCp_mobile());
                                    cc.setVehicle_location(assignedCases.get(position).getVehicle_location());
                                    cc.setReg_num(assignedCases.get(position).getReg_no());
                                    cc.setProduct_id(assignedCases.get(position).getProduct_type_id());
                                    cc.setProduct_sub_type_id(assignedCases.get(position).getProduct_sub_type_id());
                                    cc.setProduct_name(assignedCases.get(position).getProductTypeName());
                                    cc.setMake(assignedCases.get(position).getAsset_make());
                                    cc.setMake_id(assignedCases.get(position).getAsset_make());
                                    cc.setModel(assignedCases.get(position).getAsset_model());
                                    cc.setModel_id(assignedCases.get(position).getAsset_model());
                                    cc.setVariant_name(assignedCases.get(position).getAsset_variant());
                                    cc.setVariant_id(assignedCases.get(position).getAsset_variant());
                                    cc.setTemplate_id(assignedCases.get(position).getTemplate_id());
                                    cc.setProposer_name(assignedCases.get(position).getProposer_name());
                                    cc.setQc_template_id(assignedCases.get(position).getQc_template_id());
                                    cc.setOffline_id(assignedCases.get(position).getCase_auto_id());
                                    cc.setSecondary_case_id(assignedCases.get(position).getSecondary_case_id());
                                    cc.setRetake(assignedCases.get(position).getRetake());
                                    cc.setTemplate_data("");
                                    cc.setField_values(assignedCases.get(position).getField_values());
                                    cc.setCat_id("");
                                    cc.setCat_name("");
                                    cc.setMmv_name(assignedCases.get(position).getMmv());
                                    cc.setStatus("1");
                                    cc.setImg_status("n");
                                    cc.setUser_id(Pref.getIn().getEmp_id());
                                    cc.setCreated_source(assignedCases.get(position).getCreated_source());
                                    cc.setAssigned_flag("1");
                                    cc.setC_date(AppConstants.getDateByCustomFormat(assignedCases.get(position).getCreated_date(),"dd-MM-yyyy HH:mm:ss"));
                                    cc.setU_date(Utility.getCurrentDate());
                                    cc.setBypass_screen2(assignedCases.get(position).getBypass_screen2());
                                    cc.setAppointmentDateTime(assignedCases.get(position).getAppointmentDateTime());
                                    cc.setCase_fee(getCaseFee(AssignedCasesFragment.this.assignedCases.get(position)));
                                    cc.setFee_payment_mode(assignedCases.get(position).getPayment_mode());

                                    // Payment mode "1" marks the case as already paid; every other
                                    // mode leaves it unpaid.
                                    if (assignedCases.get(position).getPayment_mode().equalsIgnoreCase("1")){
                                        cc.setCase_payment_done("y");
                                    }else {
                                        cc.setCase_payment_done("n");
                                    }

                                    // A missing or "screen_1" screen restarts at step 1 with
                                    // screen 2 still pending. Any other value resumes at step 2
                                    // with screens 1 and 2 done. Screens 3 and 4 are always left
                                    // pending.
                                    if (assignedCases.get(position).getScreen().equalsIgnoreCase("screen_1") || assignedCases.get(position).getScreen().equalsIgnoreCase("")) {
                                        cc.setSteps("1");
                                        cc.setScreen_1_flag(false);
                                        cc.setScreen_2_flag(true);
                                    } else{
                                        cc.setSteps("2");
                                        cc.setScreen_1_flag(false);
                                        cc.setScreen_2_flag(false);
                                    }
                                    cc.setScreen_3_flag(true);
                                    cc.setScreen_4_flag(true);
                                    // While the icon sync service runs, the case goes through
                                    // iconSyncalert instead of straight to checkCaseIdExists.
                                    if (IconSyncService.isServiceRunning){
                                        iconSyncalert(cc);
                                    }else {
                                        checkCaseIdExists(cc,2);
                                    }
                                }else {
                                    Toast.makeText(getActivity(), getString(R.string.already_submitted_msg_1)+" "+(Pref.getIn().getCaseName().equalsIgnoreCase("") ? getString(R.string.case_text) : Pref.getIn().getCaseName())+" "+getString(R.string.already_submitted_msg_2), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.btn_start_trip.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The empty check only guards the tracking call. The bounds check below
                        // decides whether the trip is accepted.
                        if (assignedCases != null && assignedCases.size() != 0) {
                            Utility.eventTrack(getActivity(),"AssignedCases","Assigned Cases |Strart Trip Button Click",""+assignedCases.get(position).getCase_id());
                        }
                        // Without a connection the tap does nothing and gives no message.
                        if (Utility.checkInternetConnection(requireActivity())) {
                            // This guards against a position captured before the list shrank.
                            if(position<assignedCases.size()){
                                acceptCase(position,assignedCases.get(position).getCase_id());
                            }

                        }
                    }
                });
                holder.imgEyeView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (assignedCases != null && assignedCases.size() != 0) {
                            Utility.eventTrack(getActivity(),"AssignedCases","Assigned Cases |Vehicle name info text click",""+assignedCases.get(position).getCase_id());
                        }
                        if (position<assignedCases.size()){
                            showUserDetails(assignedCases.get(position));
                        }
                    }
                });
                // Unlike the other row actions, this listener is not debounced.
                holder.imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPaymentDialog(position,assignedCases);
                    }
                });

                holder.reject_case.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Rejecting needs a connection. Offline, serviceParams is called and a
                        // toast is shown instead.
                        if (Utility.checkInternetConnection(getActivity())) {
                            if (assignedCases != null && assignedCases.size() != 0) {
                                Utility.eventTrack(getActivity(),"AssignedCases","Assigned Cases |Reject Button Click",""+assignedCases.get(position).getCase_id());
                            }
                            rejectCase(position);
                        }else {
                            Utility.serviceParams(getActivity());
                            Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only payment mode "2" yields a fee; every other mode returns "". The contains check is
         * literal, but replaceAll treats "Rs." as a regex where the dot matches any character. For
         * example, "Rs. 1,200" gives "1,200". Any exception, such as a null field, also returns
         * "".
         */
        private String getCaseFee(AssignedCases assignedCases){
            String fee = "";
            try{
                if (assignedCases.getPayment_mode().equalsIgnoreCase("2")){
                    if (assignedCases.getTotal_fee().contains("Rs.")){
                        fee = assignedCases.getTotal_fee().replaceAll("Rs.","").trim();
                    }else{
                        fee = assignedCases.getTotal_fee().trim();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return fee;
        }

        @Override
        public int getItemCount() {
            return assignedCases.size();
        }

    }

    /**
     * Debounces taps. Every tap, even a swallowed one, stores its time, so only a tap that comes
     * more than 800 ms after the previous tap gets through. For example, taps at 1000, 1500 and
     * 2400 ms uptime: 1000 fires, 1500 is dropped (500 ms gap) and 2400 fires (900 ms gap).
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        /**
         * Minimum gap in milliseconds between two accepted taps.
         */
        private static final long MIN_CLICK_INTERVAL=800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;
            // The check uses <=, so a gap of exactly 800 ms is still dropped. mLastClickTime
            // starts at 0 and uptime counts from boot, so the first tap normally passes.
            if(elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }
    }
}
