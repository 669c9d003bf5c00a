/*
 * Feeds a spinner-style widget with agency rows from a list of Agencies_list. The closed view
 * shows each agency's name, and the drop-down shows the name plus a message. A row whose disable
 * flag is 1 is greyed out by getDropDownView and made unselectable by isEnabled, so both methods
 * must read the same flag. The list passed in is held by reference, and every method indexes it by
 * position.
 */
package com.meltevel.adroitauto.guestuser.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.guestuser.model.Agencies_list;

import java.util.ArrayList;

public class AgencyCustomAdapter extends BaseAdapter {

    /**
     * Taken from the Activity in the constructor and used for every row inflation.
     */
    LayoutInflater inflter;
    Context context;
    ArrayList<Agencies_list> adapterData;

    public AgencyCustomAdapter(Context context, ArrayList<Agencies_list> adapterData) {
        this.context = context;
        this.adapterData = adapterData;
        // The passed context must be an Activity; any other Context throws ClassCastException
        // here.
        this.inflter = ((Activity) context).getLayoutInflater();
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the value 1 disables a row; 0 or any other value leaves it selectable.
        if (adapterData.get(position).getDisable_flag()==1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getCount() {
        return adapterData.size();
    }

    @Override
    public String getItem(int i) {
        // Returns the name string, not the Agencies_list, so callers needing the id must index
        // adapterData themselves.
        return adapterData.get(i).getAgency_name();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView names;
        // For any valid position a fresh row is inflated and the passed view is discarded; the
        // root of text_spiner must be a TextView for the cast below.
        if (i < adapterData.size()) {
            view = inflter.inflate(R.layout.text_spiner, null);
        }
        names = (TextView) view;
        names.setText(adapterData.get(i).getAgency_name());
        names.setTextSize(14);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not read.
        View v = inflter.inflate(R.layout.text_spiner_agency, null);
        TextView title = (TextView) v.findViewById(R.id.header);
        TextView subheader = (TextView) v.findViewById(R.id.subheader);
        title.setText(adapterData.get(position).getAgency_name());
        subheader.setText(adapterData.get(position).getDisable_msg());

        // Flagged rows turn grey and show the message; others turn black and hide it with GONE so
        // it takes no space.
        if (adapterData.get(position).getDisable_flag() == 1) {
            title.setTextColor(Color.GRAY);
            subheader.setTextColor(Color.GRAY);
            subheader.setVisibility(View.VISIBLE);
        } else {
            title.setTextColor(Color.BLACK);
            subheader.setTextColor(Color.BLACK);
            subheader.setVisibility(View.GONE);
        }
        return v;
    }
}
