/*
 * Shows a full-screen dialog that lists the given strings as checkable rows and reports the
 * checked ones when Apply is pressed. The constructor seeds the shared tmp_list from a
 * comma-separated string. onCreate wires up the layout and FilterAdapter, whose rows read tmp_list
 * to set their check state and add or remove their own item on each tap. Apply passes tmp_list to
 * the callback registered through setDialogResult, so that callback has to be set before Apply is
 * tapped. Close and Cancel only dismiss the dialog, and any toggles already made stay in tmp_list.
 */
package com.meltevel.adroitauto.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultichoiceAlertDialog extends Dialog {

    RecyclerView list;
    ImageView close;
    Button btn_apply, btn_cancel;

    Activity con;
    /**
     * Row labels; each row shows items[position], and that same string is the value stored in
     * tmp_list when the row is checked.
     */
    String[] items;
    int pos = 0;

    /**
     * The current selection, shared by the constructor seed, every row's click handler and the
     * Apply callback; contains and remove compare entries with equals.
     */
    ArrayList<CharSequence> tmp_list;
    List<String> City;
    LayoutInflater inflater;

    private OnMyDialogResult mDialogResult;
    TextView txt_select;
    String str_select;
    List<View> carViews;

    public MultichoiceAlertDialog(Activity con, String[] ls, String selectedList, String select) {
        super(con, R.style.full_screen_dialog);
        this.con = con;
        items = ls;
        tmp_list = new ArrayList<>();
        // An empty selectedList leaves the selection empty. Otherwise the string is split on
        // commas without trimming, so "A, B" seeds "A" and " B", and " B" will not match an item
        // "B".
        if (!selectedList.equalsIgnoreCase("")) {
            String[] ary = selectedList.split(",");
            ArrayList<String> cnvtd = new ArrayList<>(Arrays.asList(ary));
            for (int i=0;i<cnvtd.size();i++){
                tmp_list.add(cnvtd.get(i));
            }
        }
        str_select = select;
        carViews = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because window features can no
        // longer be requested once content is added.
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
        // Replaces the list's layout params with full width and wrapped height.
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
                // Hands over the live tmp_list rather than a copy, then closes the dialog.
                mDialogResult.finish(tmp_list);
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
        void finish(ArrayList<CharSequence> result);
    }

    // Ignores clicks that follow the previous one within MIN_CLICK_INTERVAL ms.
    public abstract class OnSingleClickListener implements View.OnClickListener {
        /**
         * Interval in milliseconds; because the test uses <=, a click exactly 800 ms after the
         * previous one is still ignored.
         */
        private static final long MIN_CLICK_INTERVAL = 800;

        /**
         * Starts at 0, so the first click is measured against uptime since boot and normally
         * passes.
         */
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();

            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is stored before the check, so ignored clicks also restart the window: taps
            // at 0, 500 and 1000 ms fire only the first, because each gap is 500 ms.
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }

    }

    public class ViewHolder {
        CheckBox model_name;
        TextView list_header;
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater1 = con.getLayoutInflater();
            View view = inflater1.inflate(R.layout.filter_multichoice_adap, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Copied into a final local so the anonymous listener keeps the position this row was
            // bound with.
            final int pos = position;
            holder.name.setText(items[pos]);
            // Each bind resets the check state from tmp_list, so a recycled row does not keep the
            // state of the item it showed before.
            if (tmp_list.contains(items[position])) {
                holder.name.setChecked(true);
            } else {
                holder.name.setChecked(false);
            }
            // A new listener with its own click timer is attached on every bind; v is cast to
            // CheckedTextView to match the name field.
            holder.name.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    CheckedTextView checkedTextView = (CheckedTextView) v;
                    // The toggle reads the widget's own state, which agrees with tmp_list only
                    // because bind set it from tmp_list; adding does not check for duplicates.
                    if (checkedTextView.isChecked()) {
                        tmp_list.remove(items[pos]);
                        checkedTextView.setChecked(false);
                    } else {
                        tmp_list.add(items[pos]);
                        checkedTextView.setChecked(true);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        /**
         * Caches the row's views; list_header is looked up but this adapter never sets it.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView list_header;
            CheckedTextView name;

            public MyViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.text);
                list_header = itemView.findViewById(R.id.head);
            }
        }
    }

}
