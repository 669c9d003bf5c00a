/*
 * Shows a help screen of question-and-answer rows read from two string-array resources, where
 * tapping a row opens its answer and closes any other open one. onCreate applies the locale, sets
 * up the toolbar, fills the static arrays and attaches FaqAdapter. The adapter keeps the one open
 * row's position in selectedItem. bind redraws each row from that field without animation, while
 * onClick animates the old row closed and the tapped row open. A row that starts expanding is
 * scrolled into view.
 */
package com.meltevel.adroitauto.activities;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.ExpandLayout.ExpandableLayout;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.OnSingleClickListener;

public class FaqActivity extends AppCompatActivity
{
    RecyclerView rvFaq;

    int openPosition=-1;

    /**
     * Indexed by adapter position and counted through questions.length, so answers needs at least
     * as many entries as questions, or bind throws for the extra rows.
     */
    private static String questions[];
    private static String answers[];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so whatever configuration it applies is in place when the
        // layout and string arrays below are loaded.
        LocaleManager.setLocale(this);

        setContentView(R.layout.activity_faq);


        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);

        TextView txtTitle=(TextView)toolbar.findViewById(R.id.header);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // The default title is hidden because the title text goes into the toolbar's own header
        // TextView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The light-status-bar flag draws dark status icons so they stay visible on the white
        // status bar colour set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The getColor overload that takes a theme exists only from API 23, so older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.white, this.getTheme()));

        }
        else
        {
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.white));
        }

        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

       txtTitle.setText(getResources().getString(R.string.faq));



        questions=getResources().getStringArray(R.array.faq_question);
        answers=getResources().getStringArray(R.array.faq_answer);

        rvFaq=(RecyclerView)findViewById(R.id.rvFaq);
        // Expanding a row changes only the item's height, not the RecyclerView's own size, so this
        // setting holds.
        rvFaq.setHasFixedSize(true);
        rvFaq.setLayoutManager(new LinearLayoutManager(this));
        rvFaq.setAdapter(new FaqAdapter(rvFaq));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
    }

    public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.MyViewHolder> {
        /**
         * No adapter position is -1, so while this is stored no row is drawn open.
         */
        private static final int UNSELECTED = -1;

        private RecyclerView recyclerView;
        private int selectedItem = UNSELECTED;

        public FaqAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_layout_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return questions.length;
        }

        private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {
            ConstraintLayout ll_faq_item;
            TextView tvFaqTitle;
            TextView tvFaqMessage;

            ImageView imgOpenClose;

            ExpandableLayout expandableLayout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                ll_faq_item=itemView.findViewById(R.id.ll_faq_item);
                tvFaqTitle=itemView.findViewById(R.id.tvFaqTitle);
                tvFaqMessage=itemView.findViewById(R.id.tvFaqMessage);
                imgOpenClose=itemView.findViewById(R.id.imgOpenClose);

                expandableLayout = itemView.findViewById(R.id.expandable_layout);
                expandableLayout.setInterpolator(new OvershootInterpolator());
                expandableLayout.setOnExpansionUpdateListener(this);

                ll_faq_item.setOnClickListener(this);
            }

            public void bind() {

                // Reads the holder's current position rather than the position passed to
                // onBindViewHolder.
                final int position = getAdapterPosition();

                final boolean isSelected = position == selectedItem;
               tvFaqTitle.setText(FaqActivity.questions[position]);
                tvFaqMessage.setText(FaqActivity.answers[position]);

                 ll_faq_item.setSelected(isSelected);
                imgOpenClose.setImageResource(isSelected ? R.drawable.ic_faq_close : R.drawable.ic_faq_open);
                ll_faq_item.setBackgroundResource(isSelected ? R.drawable.faq_bg : R.drawable.edittext_box_background);
                tvFaqTitle.setTextColor(getResources().getColor(isSelected ? R.color.primary : R.color.txt_black));
                // Snaps to the final state without animation, so a recycled holder never shows the
                // open or close animation of the row it last held.
                expandableLayout.setExpanded(isSelected, false);
            }

            @Override
            public void onClick(View view) {
                // This returns null when nothing is open (-1) or the open row is scrolled off
                // screen. In that case only selectedItem changes, and bind draws that row closed
                // when it scrolls back.
                MyViewHolder holder = (MyViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
                if (holder != null) {
                    holder.imgOpenClose.setImageResource(R.drawable.ic_faq_open);
                    holder.ll_faq_item.setBackgroundResource(R.drawable.edittext_box_background);
                    holder.tvFaqTitle.setTextColor(getResources().getColor(R.color.txt_black));
                    holder.ll_faq_item.setSelected(false);
                    holder.expandableLayout.collapse();
                }

                int position = getAdapterPosition();

                // Tapping the open row again, say row 3, closes it through the holder above and
                // leaves nothing open. Tapping row 5 while row 3 is open closes 3 above, then
                // opens 5 and stores 5.
                if (position == selectedItem) {
                    selectedItem = UNSELECTED;
                } else {
                    // Only the title is marked selected here, while bind selects the whole row
                    // container.
                    tvFaqTitle.setSelected(true);
                    expandableLayout.expand();
                    selectedItem = position;
                    imgOpenClose.setImageResource(R.drawable.ic_faq_close);
                    ll_faq_item.setBackgroundResource(R.drawable.faq_bg);
                    tvFaqTitle.setTextColor(getResources().getColor(R.color.primary));
                }
            }

            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                // state 2: the layout is expanding
                if (state == ExpandableLayout.EXPANDING) {
                    // Runs on every expansion update while the row is opening, so the list keeps
                    // scrolling until the opened answer is in view.
                    recyclerView.smoothScrollToPosition(getAdapterPosition());
                }
            }
        }
    }
}
