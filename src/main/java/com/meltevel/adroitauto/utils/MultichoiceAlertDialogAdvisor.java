/*
 * Shows a full-screen checklist of business entries and returns the checked ids and names when
 * Apply is pressed. The constructor seeds two shared lists from comma-separated strings: tmp_list
 * with selected ids and name_list with selected names. It then builds nameIDPojos, the flat list
 * of rows, in one of two modes chosen by from. FilterAdapter binds each row from nameIDPojos and
 * shows a header where the entry has a parent name. It checks rows whose id is in tmp_list, and a
 * tap adds or removes that row's id and name together. Apply hands both lists to the callback set
 * through setDialogResult, while close and Cancel only dismiss.
 */
package com.meltevel.adroitauto.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.SignUpActivity;
import com.meltevel.adroitauto.model.advisor.Business_service_types;
import com.meltevel.adroitauto.model.advisor.NameIDPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultichoiceAlertDialogAdvisor extends Dialog {

    RecyclerView list;
    ImageView close;
    Button btn_apply, btn_cancel;

    Activity con;
    int pos = 0;
    /**
     * Kept as passed in; the rows are built from it once, in the constructor.
     */
    ArrayList<Business_service_types> business_service_types;

    /**
     * tmp_list holds selected ids and name_list selected names, and row taps edit both;
     * business_id_list holds the business ids that mode 2 expands.
     */
    ArrayList<CharSequence> tmp_list, name_list, business_id_list;
    /**
     * Row-building mode: 1 gives one row per business, 2 gives one row per service type of each
     * selected business, and any other value leaves nameIDPojos empty.
     */
    int from;
    List<String> City;
    LayoutInflater inflater;

    private OnMyDialogResult mDialogResult;
    TextView txt_select;
    String str_select;

    ArrayList<NameIDPojo> nameIDPojos = new ArrayList<>();
    public MultichoiceAlertDialogAdvisor(Activity con, ArrayList<Business_service_types> ls, String selectedList, String tags_names, String select, int from) {
        super(con, R.style.full_screen_dialog);
        this.con = con;
        this.from = from;
        nameIDPojos.clear();
        business_service_types = ls;
        tmp_list = new ArrayList<>();
        name_list = new ArrayList<>();
        business_id_list = new ArrayList<>();
        // An empty string gives no selection. The string is split on commas without trimming, so
        // "3, 7" yields " 7", which will not equal an id "7" in the later contains check.
        if (!selectedList.equalsIgnoreCase("")) {
            String[] ary = selectedList.split(",");
            ArrayList<String> cnvtd = new ArrayList<>(Arrays.asList(ary));
            for (int i=0;i<cnvtd.size();i++){
                tmp_list.add(cnvtd.get(i));
            }
        }
        // Names are seeded separately from ids, and nothing checks that the two lists line up.
        if (!tags_names.equalsIgnoreCase("")) {
            String[] ary = tags_names.split(",");
            ArrayList<String> cnvtd = new ArrayList<>(Arrays.asList(ary));
            for (int i=0;i<cnvtd.size();i++){
                name_list.add(cnvtd.get(i));
            }
        }

        // Mode 1 copies each business's name and id into a row and sets no parent.
        if (from == 1) {
            for (int i = 0; i < ls.size(); i++) {
                NameIDPojo nameIDPojo = new NameIDPojo();
                nameIDPojo.setName(ls.get(i).getName());
                nameIDPojo.setId(ls.get(i).getId());
                nameIDPojos.add(nameIDPojo);
            }
        } else if (from == 2) {
            // Mode 2 reads the selected business ids from the static
            // SignUpActivity.businessTypeData, so that field must already hold them as a
            // comma-separated string when this constructor runs.
            if (!SignUpActivity.businessTypeData.equalsIgnoreCase("")) {
                String[] arry = SignUpActivity.businessTypeData.split(",");
                ArrayList<String> convtd = new ArrayList<>(Arrays.asList(arry));
                for (int i=0;i<convtd.size();i++){
                    business_id_list.add(convtd.get(i));
                }
            }

            // Only the first service type of each selected business gets the business name as header.
            for (int i = 0; i < ls.size(); i++) {
                // Reset for each business. Example: business A is selected with services X and Y,
                // and B is not selected; the result is row X with parent A and row Y with none,
                // while B adds nothing.
                boolean first = true;
                // contains compares with equals, so ids in businessTypeData must exactly equal the
                // values getId returns.
                if (business_id_list.contains(ls.get(i).getId())) {
                    for (int j = 0; j < ls.get(i).getService_type().size(); j++) {
                        NameIDPojo nameIDPojo = new NameIDPojo();
                        nameIDPojo.setName(ls.get(i).getService_type().get(j).getName());
                        nameIDPojo.setId(ls.get(i).getService_type().get(j).getId());
                        if (first){
                            nameIDPojo.setParent(ls.get(i).getName());
                            first = false;
                        }
                        nameIDPojos.add(nameIDPojo);
                    }
                }

            }
        }
        str_select = select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multichoicealert);
        list = findViewById(R.id.list_spinner_make_selection);
        close = findViewById(R.id.city_close);
        btn_apply = findViewById(R.id.btn_apply);
        btn_cancel = findViewById(R.id.btn_cancel);
        txt_select = findViewById(R.id.txt_select);
        txt_select.setText(str_select);
        inflater = con.getLayoutInflater();
        FilterAdapter filterAdapter = new FilterAdapter();
        list.setAdapter(filterAdapter);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(con));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        list.setLayoutParams(params);

        close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        btn_apply.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Passes the live lists rather than copies, so the receiver sees any later toggles
                // if this dialog instance is shown again.
                mDialogResult.finish(tmp_list, name_list);
                dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

    }

    public void setDialogResult(final OnMyDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }

    public interface OnMyDialogResult {
        void finish(ArrayList<CharSequence> result, ArrayList<CharSequence> name_result);
    }

    // Ignores clicks that follow the previous one within MIN_CLICK_INTERVAL ms.
    public abstract class OnSingleClickListener implements View.OnClickListener {
        /**
         * Because the test uses <=, a click exactly 800 ms after the last one still counts as a
         * repeat.
         */
        private static final long MIN_CLICK_INTERVAL = 800;

        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();

            long elapsedTime = currentClickTime - mLastClickTime;
            // Updated even for ignored clicks, so taps 500 ms apart fire only the first until a
            // gap longer than 800 ms occurs.
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }

    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater1 = con.getLayoutInflater();
            View view = inflater1.inflate(R.layout.filter_multichoice_adap, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Captured for the click listener created below, which needs the position this row was
            // bound with.
            final int pos = position;
            holder.name.setText(nameIDPojos.get(position).getName());
            // Resets each row's layout to full width and wrapped height on every bind.
            holder.mainlL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The header shows only when the entry's parent is non-empty, which mode 2 sets on the
            // first service of each business. GONE frees the space on unlabeled rows, and both
            // branches are needed because recycled rows keep their previous visibility.
            if (!nameIDPojos.get(position).getParent().equalsIgnoreCase("")){
                holder.list_header.setVisibility(View.VISIBLE);
                holder.list_header.setText(nameIDPojos.get(position).getParent());
            } else {
                holder.list_header.setVisibility(View.GONE);
            }
            // Check state comes from tmp_list by id on each bind, so recycled rows do not carry
            // another entry's state.
            if (tmp_list.contains(nameIDPojos.get(position).getId())) {
                holder.name.setChecked(true);
            } else {
                holder.name.setChecked(false);
            }
            holder.name.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    CheckedTextView checkedTextView = (CheckedTextView) v;
                    // Removal drops the first equal entry from each list, and adding appends
                    // without a duplicate check; the id and the name always change together.
                    if (checkedTextView.isChecked()) {
                        tmp_list.remove(nameIDPojos.get(pos).getId());
                        name_list.remove(nameIDPojos.get(pos).getName());
                        checkedTextView.setChecked(false);
                    } else {
                        tmp_list.add(nameIDPojos.get(pos).getId());
                        name_list.add(nameIDPojos.get(pos).getName());
                        checkedTextView.setChecked(true);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return nameIDPojos.size();
        }

        /**
         * Caches the row's views: the checkable name, the business header and the row layout whose
         * params bind resets.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView list_header;
            CheckedTextView name;
            LinearLayout mainlL;

            public MyViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.text);
                list_header = itemView.findViewById(R.id.head);
                mainlL = itemView.findViewById(R.id.mainlL);
            }
        }
    }

}
