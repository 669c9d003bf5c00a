package com.meltevel.adroitauto.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Spinner in a TextInputLayout, so it has the floating hint and error line of the form fields.
 * The field shows the selected item's text; a click opens the adapter's drop-down list. The
 * listener is told only when the selection changes (setAdapter itself picks position 0 without
 * telling it). setEmpty only changes the shown text, not the selection.
 */
public class MaterialSpinner extends TextInputLayout {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner parent, View view, int position, long id);

        void onNothingSelected(MaterialSpinner parent);
    }

    private final TextInputEditText field;
    private SpinnerAdapter adapter;
    private int selection = AdapterView.INVALID_POSITION;
    private OnItemSelectedListener listener;
    private ListPopupWindow popup;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (selection >= adapter.getCount()) {
                selection = adapter.getCount() > 0 ? 0 : AdapterView.INVALID_POSITION;
            }
            showSelection();
        }
    };

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        field = new TextInputEditText(getContext());
        field.setFocusable(false);
        field.setLongClickable(false);
        field.setKeyListener(null);
        field.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        field.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(SpinnerAdapter newAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        selection = adapter != null && adapter.getCount() > 0 ? 0 : AdapterView.INVALID_POSITION;
        showSelection();
    }

    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects position (shown in the field) and tells the listener if it changed. */
    public void setSelection(int position) {
        if (adapter == null || position >= adapter.getCount()) return;
        if (position < 0) position = AdapterView.INVALID_POSITION;
        if (position == selection) {
            showSelection();
            return;
        }
        selection = position;
        showSelection();
        if (listener == null) return;
        if (selection == AdapterView.INVALID_POSITION) {
            listener.onNothingSelected(this);
        } else {
            listener.onItemSelected(this, field, selection, adapter.getItemId(selection));
        }
    }

    public int getSelection() {
        return selection;
    }

    public Object getSelectedItem() {
        return adapter != null && selection >= 0 && selection < adapter.getCount() ? adapter.getItem(selection) : null;
    }

    /** Shows text in the field in place of the selected item, keeping the selection. */
    public void setEmpty(String text) {
        field.setText(text);
    }

    private void showSelection() {
        if (adapter == null || selection < 0 || selection >= adapter.getCount()) {
            field.setText("");
            return;
        }
        View view = adapter.getView(selection, null, this);
        field.setText(view instanceof TextView ? ((TextView) view).getText() : String.valueOf(adapter.getItem(selection)));
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (isEnabled() && adapter != null && adapter.getCount() > 0) {
            if (popup == null) {
                popup = new ListPopupWindow(getContext());
                popup.setModal(true);
                popup.setAnchorView(this);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popup.dismiss();
                        setSelection(position);
                    }
                });
            }
            popup.setAdapter(new DropDownAdapter(adapter));
            popup.show();
        }
        return true;
    }

    /** The adapter's drop-down views as a list, keeping its enabled flags. */
    private static class DropDownAdapter extends BaseAdapter {
        private final SpinnerAdapter source;

        DropDownAdapter(SpinnerAdapter source) {
            this.source = source;
        }

        @Override
        public int getCount() {
            return source.getCount();
        }

        @Override
        public Object getItem(int position) {
            return source.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return source.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return source.getDropDownView(position, convertView, parent);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return !(source instanceof ListAdapter) || ((ListAdapter) source).areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return !(source instanceof ListAdapter) || ((ListAdapter) source).isEnabled(position);
        }
    }
}
