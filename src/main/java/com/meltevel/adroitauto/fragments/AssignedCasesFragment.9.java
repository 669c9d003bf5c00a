package com.meltevel.adroitauto.fragments;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.google.android.material.button.MaterialButton;
import java.util.ArrayList;
import java.util.List;

public class AssignedCasesFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {
    List<AssignedCases> assignedCases = new ArrayList<>();

    private class AssignedCaseAdapter extends RecyclerView.Adapter<CasesHolder> {

        /**
         * Returns the first case whose id matches ignoring case, or -1 when none does. A null
         * case_id throws, while a stored null id just never matches.
         */
        public int getItemPosition(String case_id) {
            for (int i = 0; i < getItemCount(); i++) {
                if (case_id.equalsIgnoreCase(assignedCases.get(i).getCase_id())) {
                    return i;
                }
            }
            return -1;
        }
    }

    // Ignores clicks that follow the previous one within MIN_CLICK_INTERVAL milliseconds.
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800L;
        /**
         * Starts at 0, so the first click is measured against boot time and passes once uptime
         * exceeds 800 ms.
         */
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            // Uptime does not follow wall-clock changes, so a clock adjustment cannot open or
            // close the window.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is recorded even for an ignored click, so taps every 500 ms keep being
            // dropped; taps at 1000, 1500 and 2400 ms fire only at 1000 and 2400, because 2400 -
            // 1500 = 900.
            mLastClickTime = currentClickTime;

            // A gap of exactly 800 ms still counts as a repeat.
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }

    /**
     * Looks up each row view once so binding does not search the tree again; an id missing from
     * the row layout leaves its field null.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        ImageView imgCar;
        TextView caselabel, vehicle_name, txt_customer_name, txt_case_id, txt_mobile_number, txt_reg_no, createdDate,
                txt_regected_note, tripDate, txt_payment_req;
        MaterialButton btn_continue, btn_start_trip, reject_case,btn_stop_tracking;
        CardView cv_call;
        LinearLayout trip_date_ll, ll_start_trip, ll_amnt_req, appointment_ll;
        TextView tvAppointmentTitle, tvAppointmentDateTime;
        ImageView imgEyeView, imgMenu;
        ProgressBar progressbar;

        public CasesHolder(View itemView) {
            super(itemView);
            caselabel = (TextView) itemView.findViewById(R.id.caselabel);
            vehicle_name = (TextView) itemView.findViewById(R.id.vehicle_name);
            txt_customer_name = (TextView) itemView.findViewById(R.id.txt_customer_name);
            txt_case_id = (TextView) itemView.findViewById(R.id.txt_case_id);
            txt_mobile_number = (TextView) itemView.findViewById(R.id.txt_mobile_number);
            txt_reg_no = (TextView) itemView.findViewById(R.id.txt_reg_no);
            createdDate = (TextView) itemView.findViewById(R.id.createdDate);
            btn_continue = (MaterialButton) itemView.findViewById(R.id.btn_continue);
            btn_start_trip = (MaterialButton) itemView.findViewById(R.id.btn_start_trip);
            txt_regected_note = (TextView) itemView.findViewById(R.id.txt_regected_note);
            tripDate = (TextView) itemView.findViewById(R.id.tripDate);
            trip_date_ll = (LinearLayout) itemView.findViewById(R.id.trip_date_ll);
            ll_start_trip = (LinearLayout) itemView.findViewById(R.id.ll_start_trip);
            // This field is bound to the view id txt_amnt_req.
            txt_payment_req = (TextView) itemView.findViewById(R.id.txt_amnt_req);
            ll_amnt_req = (LinearLayout) itemView.findViewById(R.id.ll_amnt_req);
            reject_case = (MaterialButton) itemView.findViewById(R.id.reject_case);
            tvAppointmentDateTime = itemView.findViewById(R.id.tvAppointmentDateTime);
            tvAppointmentTitle = itemView.findViewById(R.id.tvAppointmentTitle);
            imgEyeView = itemView.findViewById(R.id.imgEyeView);
            imgMenu = itemView.findViewById(R.id.imgMenu);
            appointment_ll = itemView.findViewById(R.id.appointment_ll);
            cv_call = itemView.findViewById(R.id.cv_call);
            imgCar = itemView.findViewById(R.id.thumb);
            progressbar = itemView.findViewById(R.id.progressbar);
            btn_stop_tracking = itemView.findViewById(R.id.btn_stop_tracking);
        }
    }
}
