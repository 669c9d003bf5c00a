/*
 * Shows a paged list of tutorial videos from the app's API and opens a video screen when one is
 * tapped. onCreate sets up the toolbar and status bar, attaches a scroll listener and requests
 * page 1. fetchTutorials posts the employee id, action and page number, parses the JSON
 * "tutorial_info" array with Gson into the shared tutorialPojoArrayList, and then either creates
 * the adapter (page 1) or refreshes it (later pages). The scroll listener asks for the next page
 * when the last row is on screen, gated by the loading and scrollFlag fields that fetchTutorials
 * sets. The inner adapter binds rows from that same list.
 */
package com.meltevel.adroitauto.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.TutorialPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.OnSingleClickListener;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorialsActivity extends AppCompatActivity {

    private RecyclerView rvTutorials;
    /**
     * Created only when page 1 returns at least one item, so it stays null until then.
     */
    TutorialsAdapter tutorialsAdapter;
    /**
     * Assigned together with the adapter. onScrolled reads it only when the list is non-empty,
     * which can only happen after that assignment.
     */
    LinearLayoutManager layoutManager;
    TextView txtError;
    ProgressBar progressBar;
    /**
     * Page counter, starting at 1; the scroll listener pre-increments it before each further
     * request.
     */
    int pageNo = 1;
    /**
     * True while a request is in flight, so the stream of onScrolled events does not start
     * duplicate requests for the same page.
     */
    boolean loading = false;
    /**
     * Once true, no further pages are requested. It is set by a short page or by a failure and is
     * never reset on this screen.
     */
    boolean scrollFlag = false;
    boolean scrollDetect;
    LinearLayout rl_nodata;
    /**
     * Shared by fetchTutorials, which fills it, and the adapter, which reads it by position; it is
     * cleared only when page 1 is requested.
     */
    ArrayList<TutorialPojo> tutorialPojoArrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_turorials);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title = toolbar.findViewById(R.id.header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The light status bar flag draws dark icons, which keeps them visible on the white bar
        // colour set below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The getColor overload that takes a Theme exists only from API 23, so older devices use
        // the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }
        // Up navigation simply finishes this activity instead of navigating to a declared parent.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        tv_title.setText(getResources().getString(R.string.menu_tutorial));

        rl_nodata = findViewById(R.id.rl_nodata);
        txtError = findViewById(R.id.error);
        progressBar = findViewById(R.id.load_progress_submitted_cases);
        // MULTIPLY tints the spinner drawable with the red colour resource.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.txt_red),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        rvTutorials = findViewById(R.id.rvTutorial);
        rvTutorials.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rvTutorials, int newState) {
                super.onScrollStateChanged(rvTutorials, newState);
                // Only idle and dragging change scrollDetect; settling leaves its previous value.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrollDetect = false;
                        System.out.println("The RecyclerView is not scrolling");
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollDetect = true;
                        System.out.println("Scrolling now");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rvTutorials, int dx, int dy) {
                super.onScrolled(rvTutorials, dx, dy);
                // Paging is checked only when no request is running, the first page has produced
                // items, and more pages are still possible.
                if (!loading) {
                    if (tutorialPojoArrayList.size() > 0) {
                        if (scrollFlag)
                            return;
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        // For example, with 20 items loaded, 10 rows on screen and the first
                        // visible at position 10, 10 + 10 >= 20 triggers a request for page 2.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Reached the end of the list: load the next page
                            fetchTutorials(++pageNo);
                        }
                    }
                }

            }
        });
        // The initial load uses the field's starting value of 1.
        fetchTutorials(pageNo);
    }

   /**
    * The parameter shadows the pageNo field, so inside this method and its callbacks pageNo means
    * the page that was requested.
    */
   void fetchTutorials(int pageNo) {
        Utility.eventTrack(this, "TutorialsActivity", "TutorialsActivity| API fetch_tutorials", "");
        // Requesting page 1 starts the list afresh, so later pages append to that one list.
        if (pageNo == 1) {
            tutorialPojoArrayList.clear();
        }
        // Set before the call so scroll events that arrive while waiting are ignored.
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.tutorial_info));
        params.put("page", pageNo + "");
        // A loader dialog is shown for every request; each branch of both callbacks below
        // dismisses it.
        Utility.showProgressDialog_Loader(TutorialsActivity.this, getString(R.string.loading), "");
        RetrofitClient.getInstance().apiCall(TutorialsActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A status of 1 marks a successful response; only this branch and onFailure
                    // reset loading.
                    if (object.getInt("status") == 1) {
                        loading = false;
                        try {
                            JSONArray jsonArray = object.getJSONArray("tutorial_info");
                            // An empty array leaves the list and adapter untouched, and the
                            // no-data view then depends on whether earlier pages loaded anything.
                            if (jsonArray.length() > 0) {
                                // A page with fewer than 20 items is the last one
                                if (jsonArray.length() < 20) {
                                    scrollFlag = true;
                                }
                                // Each element is parsed on its own, so one element Gson cannot
                                // map is skipped and the rest are still added.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    TutorialPojo tutorialPojo = new TutorialPojo();
                                    try {
                                        tutorialPojo = new Gson().fromJson(jsonArray.get(i).toString(), TutorialPojo.class);
                                        tutorialPojoArrayList.add(tutorialPojo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The first page builds the layout manager and adapter; later
                                // pages were appended to the same list, so a full refresh picks
                                // them up.
                                if (pageNo == 1) {
                                    layoutManager = new LinearLayoutManager(getApplicationContext());
                                    rvTutorials.setLayoutManager(layoutManager);
                                    tutorialsAdapter = new TutorialsAdapter();
                                    rvTutorials.setAdapter(tutorialsAdapter);
                                } else {
                                    tutorialsAdapter.notifyDataSetChanged();
                                }
                            }
                            Utility.dismissDialog_Loader(TutorialsActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utility.dismissDialog_Loader(TutorialsActivity.this);
                        }
                        // isShown is true only if the bar and all its ancestors are visible.
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // The no-data view reflects the whole accumulated list, not just this
                        // page.
                        if (tutorialPojoArrayList.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-1 status keeps the items already loaded and only updates the
                        // no-data view.
                        if (tutorialPojoArrayList.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                        }
                        Utility.dismissDialog_Loader(TutorialsActivity.this);
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Utility.dismissDialog_Loader(TutorialsActivity.this);
                    if (progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request stops paging for the rest of this activity's life, because
                // scrollFlag is never cleared.
                scrollFlag = true;
                loading = false;
                (new Validation()).showErrorAlert(getString(R.string.menu_tutorial)+"!", error, TutorialsActivity.this, null, null);
                Utility.dismissDialog_Loader(TutorialsActivity.this);
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    private class TutorialsAdapter extends RecyclerView.Adapter<TutorialsAdapter.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tutorials_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Rows read the shared list directly, so getItemCount and binding always agree on its
            // size.
            TutorialPojo tutorialPojo = tutorialPojoArrayList.get(position);
            holder.tvTutorialLength.setText(tutorialPojo.getVideoTime());
            // The title comes from the language saved in Pref; only "en" and "hi" set it.
            switch (Pref.getIn().getLang()){
                case "en":
                    holder.tvTutorialTitle.setText(tutorialPojo.getName().getEnglish());
                break;
                case "hi":
                    holder.tvTutorialTitle.setText(tutorialPojo.getName().getHindi());
                break;
            }
            // The thumbnail URL is built from the video id, and the app logo is shown while the
            // image loads.
            Glide.with(TutorialsActivity.this)
                    .load("https://i.ytimg.com/vi/" + tutorialPojo.getVideoId() + "/hqdefault.jpg")
                    .placeholder(R.mipmap.app_logo)
                    .into(holder.imgThumbnail);
            // Tapping a row opens VideoActivity with the video id under the "url" extra and plays
            // a left-slide transition.
            holder.mainConstraintLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Intent intent = new Intent(TutorialsActivity.this, VideoActivity.class);
                    intent.putExtra("url", tutorialPojo.getVideoId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                }
            });

        }

        @Override
        public int getItemCount() {
            return tutorialPojoArrayList.size();
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not search the view tree
         * again.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            ConstraintLayout mainConstraintLayout;
            TextView tvTutorialTitle,tvTutorialLength;
            ImageView imgThumbnail;


            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mainConstraintLayout = itemView.findViewById(R.id.mainConstraintLayout);
                tvTutorialTitle = itemView.findViewById(R.id.tvTutorialTitle);
                tvTutorialLength = itemView.findViewById(R.id.tvTutorialLength);
                imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            }
        }
    }
}
