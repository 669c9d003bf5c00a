/*
 * Builds a two-row help list whose links come from either the tw_ or the fw_ preference keys,
 * chosen by the "pos" argument, and shows it in a RecyclerView. onCreateView reads each link from
 * the "user" shared preferences, falling back to built-in values, fills the dataList field and
 * hands that same list to ItemAdapter. Tapping the first row opens its URL as a PDF through an app
 * chooser; tapping the second sends its stored value to PlayerActivity. Every tap passes through
 * OnSingleClickListener, which drops a tap that comes within 800 ms of the previous one.
 */
package com.meltevel.adroitauto.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.PlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment extends Fragment{
  RecyclerView home_lv;
    int myValue;
    /**
     * The adapter keeps this same list object, not a copy, so rows always reflect what
     * onCreateView put here.
     */
    ArrayList<HashMap<String, String>> dataList=new ArrayList<>();
    private ItemAdapter adapter;
    boolean popupdetect;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isResumed();
        }
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_home, container, false);
        Bundle bundle = this.getArguments();
        // Requires an arguments bundle; if the "pos" key is absent, getInt returns 0, which
        // selects the tw_ keys.
        myValue = bundle.getInt("pos");
        popupdetect=false;

        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();

            HashMap<String, String> map = new HashMap<>();
            map.put("name", "How images should be captured?");
            // Only a value of 0 selects the tw_ keys; every other value, including 1 or -1, falls
            // through to the fw_ keys.
            if(myValue==0)
                   map.put("url",preferences.getString("tw_image_report","https://inspection.example/Mob/TW/TwoWheelerImages.pdf"));
            else
                map.put("url",preferences.getString("fw_image_report","https://inspection.example/Mob/4W/FourWheelerImages.pdf"));

            HashMap<String, String> map1 = new HashMap<>();
            map1.put("name", "Watch the demo video.");
            if(myValue==0)
                map1.put("url",preferences.getString("tw_demo_video","TOJqwgUs-c0"));
            else
                map1.put("url",preferences.getString("fw_demo_video","RhAo6IIyPpw"));

            // dataList is a field that outlives the view, so clearing it first keeps a recreated
            // view from showing the two rows twice.
            dataList.clear();
            dataList.add(map);
            dataList.add(map1);


        home_lv = (RecyclerView)view.findViewById(R.id.mainlist);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        home_lv.setLayoutManager(layoutManager);
        adapter=new ItemAdapter(dataList);
        home_lv.setAdapter(adapter);

        return view;
    }

    private class ItemAdapter extends RecyclerView.Adapter<CasesHolder> {
        private ArrayList<HashMap<String, String>> dataArrayList;

        ItemAdapter(ArrayList<HashMap<String, String>> menus) {
            dataArrayList = menus;
        }


        @Override
        public CasesHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new CasesHolder(getLayoutInflater().inflate(R.layout.home_list_items, parent, false));
        }

/* home list adapter

 */

        @Override
        public void onBindViewHolder(final MainFragment.CasesHolder holder, final int position) {
            holder.title.setText((dataArrayList.get(position).get("name")).trim());


            // The listener captures the position from bind time, and each bind creates a new
            // listener, so the debounce timing is tracked per bound row.
            holder.viewLL.setOnClickListener(new MainFragment.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Row 0 is handled as a document link and every other row as a player value,
                    // so the row order built in onCreateView must stay in step with this check.
                    if(position==0){
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setDataAndType(Uri.parse(dataArrayList.get(position).get("url")), "application/pdf");
                        Intent intent= Intent.createChooser(intent2, "Choose Application");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else{
                        // Passes the second row's stored preference value, not a full URL, to
                        // PlayerActivity under the "id" extra.
                        Intent i=new Intent(getActivity(), PlayerActivity.class);
                        i.putExtra("id",dataArrayList.get(position).get("url"));
                        startActivity(i);

                    }
                }
            });
        }



        @Override
        public int getItemCount() {
            return dataArrayList.size();
        }
    }

    private class CasesHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinearLayout viewLL;

        public CasesHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            viewLL = (LinearLayout)itemView.findViewById(R.id.viewLL);

        }
    }



    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Wraps a click handler so that only taps spaced more than MIN_CLICK_INTERVAL milliseconds
     * apart reach onSingleClick.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        private static final long MIN_CLICK_INTERVAL = 800;
        /**
         * Starts at 0, so the first tap fires as long as uptime already exceeds 800 ms.
         */
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The timestamp is updated even for dropped taps, so a steady burst keeps being
            // dropped; e.g. taps at 1000, 1500 and 2400 ms: 1000 fires, 1500 is dropped (500 ≤
            // 800), 2400 fires (900 > 800).
            mLastClickTime = currentClickTime;

            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }
}
