/*
 * Supplies spinner rows from a list of GeneralPojo, showing each item's name after it passes
 * through Utility.Hintwithstar. The closed view and the dropdown rows use separate layout
 * resources, and each call inflates a new TextView. Count and items come from the stored list
 * reference, which is also handed to the ArrayAdapter superclass. The context must be an Activity
 * because the inflater is taken from it.
 */
package com.meltevel.adroitauto.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class MaterialSpinnerCustomAdapter extends ArrayAdapter<GeneralPojo> {

    LayoutInflater inflater;
    Context context;
    int resourceId;
    ArrayList<GeneralPojo> adapterData;
    int dropDownResourceId;

    public MaterialSpinnerCustomAdapter(final Context context, final ArrayList<GeneralPojo> objects, final int resId,
                                        final int dropDownResourceID) {
        super(context, resId, objects);
        this.context = context;
        adapterData = objects;
        resourceId = resId;
        dropDownResourceId = dropDownResourceID;
        // Passing a non-Activity context fails here with a ClassCastException.
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    public int getCount() {
        return adapterData.size();
    }

    public GeneralPojo getItem(final int position) {
        return adapterData.get(position);
    }

    public long getItemId(final int position) {
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Falls back to convertView if inflating fails, otherwise returns the inflated view
        View label = convertView;
        try {
            // convertView is never reused, and the layout's root view must be a TextView or the
            // cast throws.
            TextView textView = (TextView) inflater.inflate(resourceId, null);
            label = textView;
            textView.setText(Utility.Hintwithstar(context, adapterData.get(position).getName()));
            // The 14 size applies only to the closed view; dropdown rows keep the size set by
            // their layout.
            textView.setTextSize(14f);

        } catch (Exception e) {
            // On failure the exception is logged and reported to Crashlytics, and the returned
            // view is convertView, which may be null.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        TextView label = null;
        // There is no try here, so a layout whose root is not a TextView, or an out-of-range
        // position, throws to the caller.
        label = (TextView) inflater.inflate(dropDownResourceId, null);
        label.setText(Utility.Hintwithstar(context, adapterData.get(position).getName()));
        return label;
    }
}
