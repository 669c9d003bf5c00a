/*
 * Shows the signed-in employee's notifications in a paged, searchable list and opens a case screen
 * when a row is tapped. get_notifications sends the employee id, an action string and a page
 * number through RetrofitClient, parses the "data" array with Gson and appends each item to two
 * lists: notificationPojoArrayList, which the adapter displays, and mFilteredList, which the
 * search filter reads from. Page 1 builds a fresh layout manager and adapter, while later pages
 * only notify the adapter. Scrolling to the end asks for the next page until a short page or a
 * failure sets scrollFlag. Rows are labelled and grouped by compareTime and compareDays, which
 * turn each timestamp into an age text and a day bucket.
 */
package com.meltevel.adroitauto.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.notifications.NotificationPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationTrayActivity extends AppCompatActivity {

    /**
     * Null until the first page-1 response that carries data, since only that path creates it.
     */
    NotificationAdapter notificationAdapter;
    EditText searchEditText;
    LinearLayout rl_nodata;
    TextView txtError;
    ProgressBar progressBar;
    private Menu menu;
    RecyclerView recyclerView;
    /**
     * Rows the adapter binds and counts; publishResults replaces this reference with the filter's
     * output, so it can point to a filtered subset of what was loaded.
     */
    ArrayList<NotificationPojo> notificationPojoArrayList = new ArrayList<>();
    /**
     * Every loaded item in arrival order; the filter always reads from this list, so clearing the
     * search can bring back rows the filter had hidden.
     */
    ArrayList<NotificationPojo> mFilteredList = new ArrayList<>();
    /**
     * Page requested most recently; the scroll listener increments it and get_notifications(1)
     * resets it to 1. showProgressDialogSumit reads it to pick the loader style.
     */
    int pageNo = 1;
    /**
     * True while the user drags the list; set in the scroll-state callback and used to ignore
     * search actions and text changes during a drag.
     */
    boolean scrollDetect;
    LinearLayoutManager layoutManager;
    /**
     * Set when a request starts and cleared on a status-1 response or in onFailure; while true,
     * scrolling does not request another page.
     */
    boolean loading = false;
    /**
     * Set when a page returns fewer than 20 items or a request fails, which stops further page
     * requests; a page-1 request resets it.
     */
    boolean scrollFlag = false;
    /**
     * Marks a request in flight; onCreate starts the first load only when it is false.
     */
    boolean calFlag = false;
    Intent notificationIntent;
    /**
     * These three flags and the matching positions record the first adapter position bound in each
     * day group, so only that row shows the group heading.
     */
    boolean isTodaySet = false;
    boolean isYesterdaySet = false;
    boolean isMoreThenWeekSet = false;
    int todayPosition = -1;
    int yesterdayPosition = -1;
    int moreThenWeekPosition = -1;


    /**
     * Wires the toolbar search action view. Each keystroke filters the loaded rows locally through
     * the adapter's Filter, while the IME search key and the search icon fetch page 1 from the
     * server, as does emptying the field. Each of these paths is skipped while scrollDetect is
     * true, so a drag does not trigger a reload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_item, menu);
        MenuItem item = menu.findItem(R.id.search);
        searchEditText = (EditText) MenuItemCompat.getActionView(item).findViewById(R.id.edittext);
        final ImageView searchView = MenuItemCompat.getActionView(item).findViewById(R.id.searchicon);
        ImageView clearView = MenuItemCompat.getActionView(item).findViewById(R.id.clear);
        // Both lists are emptied before the text is cleared; setText("") then fires onTextChanged
        // with an empty string, which reloads page 1 unless a drag is in progress.
        clearView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                notificationPojoArrayList.clear();
                mFilteredList.clear();
                searchEditText.setText("");
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // actions to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    // An empty query does nothing here, because the text watcher already reloads
                    // page 1 when the field becomes empty.
                    if (searchEditText.getText().toString().length() != 0 && !scrollDetect) {
                        notificationPojoArrayList.clear();
                        mFilteredList.clear();
                        get_notifications(1);
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (scrollDetect) {
                    return;
                }
                // Non-empty text filters only the rows already loaded, matching by case id, with
                // no network call; e.g. typing "12" keeps rows whose case id contains "12".
                if (s.length() != 0) {
                    searchEditText.setCompoundDrawables(null, null, null, null);
                    clearView.setVisibility(View.VISIBLE);
                    if (notificationAdapter != null) {
                        notificationAdapter.getFilter().filter(s);
                    }
                } else {
                    // Puts the search icon back as a left drawable and hides the clear button,
                    // then refetches page 1 so the list shows unfiltered server data again.
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_search_24, 0, 0, 0);
                    clearView.setVisibility(View.GONE);
                    if (!scrollDetect) {
                        notificationPojoArrayList.clear();
                        mFilteredList.clear();
                        get_notifications(1);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Behaves like the IME search action: hides the keyboard and reloads page 1 for a
        // non-empty query.
        searchView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                if (searchEditText.getText().toString().length() != 0 && !scrollDetect) {
                    mFilteredList.clear();
                    notificationPojoArrayList.clear();
                    get_notifications(1);
                }
            }
        });

        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search),
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        searchEditText.requestFocus();

                        // The keyboard is forced open only when the field actually takes focus.
                        if (searchEditText.requestFocus()) {
                            InputMethodManager mgr = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        // Clearing the text on collapse lets the text watcher reload page 1; a
                        // field that is already empty leaves the list as it is.
                        if (searchEditText.getText().toString().length() != 0 && !scrollDetect) {
                            notificationPojoArrayList.clear();
                            mFilteredList.clear();
                            searchEditText.setText("");
                        }
                        return true;
                    }
                });

        return super.onCreateOptionsMenu(menu);


    }

    /**
     * Builds the toolbar with a back arrow that finishes the activity, a light white status bar
     * and the menu_notifications title, then starts the first load and attaches the paging scroll
     * listener. The list's layout manager and adapter are not set here; they are created when page
     * 1 arrives.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView header = toolbar.findViewById(R.id.header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }
        header.setText(getString(R.string.menu_notifications));
        toolbar.setNavigationOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        rl_nodata = findViewById(R.id.rl_nodata);
        recyclerView = findViewById(R.id.recycler_view);
        txtError = findViewById(R.id.error);
        progressBar = findViewById(R.id.load_progress_submitted_cases);
        // Tints the spinner of the inline progress bar, which is shown only for pages after the
        // first.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_red), PorterDuff.Mode.MULTIPLY);

        // Without a connection no request is made; Utility.serviceParams is called and a toast is
        // shown, and the list stays empty.
        if (Utility.checkInternetConnection(NotificationTrayActivity.this)) {
            if (!calFlag) get_notifications(pageNo);

        } else {
            Utility.serviceParams(NotificationTrayActivity.this);
            Toast.makeText(this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only dragging and idle change scrollDetect; the settling state after a fling
                // leaves it as it was.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollDetect = true;
                        System.out.println("Scrolling now");
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrollDetect = false;
                        System.out.println("The RecyclerView is not scrolling");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging pauses while the search field has focus, while a request is running, and
                // before anything is loaded; layoutManager exists once items have been loaded.
                if (searchEditText != null && !searchEditText.isFocused() && !loading && notificationPojoArrayList.size() > 0) {
                    if (!scrollFlag) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        // Fires when the last item is on screen: e.g. with 20 items, first visible
                        // position 12 and 8 children visible, 12 + 8 = 20 >= 20, so page pageNo +
                        // 1 is requested.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            pageNo++;
                            get_notifications(pageNo);
                        }
                    }
                }
            }
        });
    }


    /**
     * Page 1 gets the blocking loader dialog from Utility; later pages show only the inline
     * progress bar. It reads the field pageNo, which get_notifications and the scroll listener
     * update before calling it.
     */
    void showProgressDialogSumit(String message) {
        try {
            if (pageNo == 1) {
                Utility.showProgressDialog_Loader(NotificationTrayActivity.this, message, "");
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips dismissal when the activity is finishing; otherwise hides both the loader dialog and
     * the inline bar, whichever is showing.
     */
    void dismissDialogSubmit() {
        try {
            if (!isFinishing()) {
                Utility.dismissDialog_Loader(NotificationTrayActivity.this);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of notifications and merges it into the lists. The parameter shadows the
     * field of the same name; a value of 1 also resets the field, empties the displayed list and
     * re-enables paging. The response status decides the outcome: 1 appends the items, 90 shows a
     * forced-logout alert, and any other value shows the no-notification text if nothing is
     * loaded.
     */
    public void get_notifications(final int pageNo) {
        if (pageNo == 1) {
            notificationPojoArrayList.clear();
            NotificationTrayActivity.this.pageNo = 1;
            scrollFlag = false;
        }
        // Set before the call so onCreate and the scroll listener see a request in flight.
        calFlag = true;
        loading = true;
        showProgressDialogSumit(getString(R.string.loading_notification));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.notification_tray));
        // The page number is sent as a string, e.g. "3" for the third page.
        params.put("page", "" + pageNo);

        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int status = jo.getInt("status");
                    calFlag = false;
                    if (status == 1) {
                        loading = false;
                        try {
                            JSONArray ja = jo.getJSONArray("data");
                            if (ja.length() > 0) {
                                // A page is taken to hold at most 20 items, so a shorter one marks
                                // the end; e.g. 13 items sets scrollFlag and stops further scroll
                                // loads.
                                if (ja.length() < 20) {
                                    scrollFlag = true;
                                }
                                for (int i = 0; i < ja.length(); i++) {
                                    NotificationPojo notificationPojo = new NotificationPojo();
                                    // Each element is parsed from its JSON text into a
                                    // NotificationPojo.
                                    notificationPojo = new Gson().fromJson(ja.get(i).toString(), NotificationPojo.class);
                                    notificationPojoArrayList.add(notificationPojo);
                                    mFilteredList.add(notificationPojo);
                                }
                                // A fresh adapter on page 1 resets binding, and any query still in
                                // the field is applied again so the new rows appear filtered.
                                if (pageNo == 1) {
                                    layoutManager = new LinearLayoutManager(getApplicationContext());
                                    recyclerView.setLayoutManager(layoutManager);
                                    notificationAdapter = new NotificationAdapter();
                                    recyclerView.setAdapter(notificationAdapter);
                                    if (searchEditText != null && searchEditText.getText().length() != 0) {
                                        notificationAdapter.getFilter().filter(searchEditText.getText().toString());
                                    }
                                } else {
                                    // Later pages were appended to the same list the adapter
                                    // reads, so a full refresh is enough.
                                    notificationAdapter.notifyDataSetChanged();
                                }
                            }
                            dismissDialogSubmit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogSubmit();
                        }
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // The empty-state panel depends on the displayed list, so a page 1 with no
                        // data shows no_notification.
                        if (notificationPojoArrayList.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                            txtError.setText(getString(R.string.no_notification));
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                        }
                        try {
                            // Once the tray has loaded, notifications stored in the local database
                            // are deleted through LocalDB's DAO; errors there are only logged.
                            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteNotifications();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (status == 90) {
                        // Status 90 hides the loaders and calls Utility.forceLogoutAlert with the
                        // server's popup_header and popup_description.
                        dismissDialogSubmit();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Utility.forceLogoutAlert(NotificationTrayActivity.this, jo.getString("popup_header"), jo.getString("popup_description"));

                    } else {
                        // For any other status the error text is shown only when nothing has been
                        // loaded, so rows already shown stay visible.
                        if (notificationPojoArrayList.size() == 0) {
                            txtError.setVisibility(View.VISIBLE);
                            txtError.setText(getString(R.string.no_notification));
                        } else {
                            txtError.setVisibility(View.GONE);
                        }
                        dismissDialogSubmit();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    // A response that is not valid JSON or has no status field still hides the
                    // loaders.
                    dismissDialogSubmit();
                    if (progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed request stops paging and clears the in-flight flags, then shows an
                // error alert titled with menu_notifications followed by "!".
                scrollFlag = true;
                loading = false;
                calFlag = false;
                new Validation().showErrorAlert(getString(R.string.menu_notifications)+"!", msg, NotificationTrayActivity.this, null, null);
                dismissDialogSubmit();
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Reformats a timestamp from "yyyy-MM-dd HH:mm:ss" to "dd MMM HH:mm a" in the default locale;
     * unparseable input is logged and yields an empty string.
     */
    public String getTimeFormat(String calLogDateTime) {
        String time = "";
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM HH:mm a");


        try {
            Date date = inputFormat.parse(calLogDateTime);
            time = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Turns a timestamp into an age text by splitting the elapsed milliseconds into whole days
     * plus the remaining hours, minutes and seconds, then reporting only the largest nonzero unit.
     * For example, 7,530,000 ms is 0 days, 2 hours, 5 minutes and 30 seconds and gives "2 hours
     * ago..", while 90,061,000 ms gives "1 day ago..". Singular wording is used only for exactly
     * 1; unparseable input yields an empty string.
     */
    public String compareTime(String calLogDateTime) {
        String time = "";
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = inputFormat.parse(calLogDateTime);
            long difference = new Date().getTime() - date.getTime();
            // Each % keeps the remainder within its unit, so seconds and minutes fall in 0 to 59
            // and hours in 0 to 23.
            long diffSeconds = difference / 1000 % 60;
            long diffMinutes = difference / (60 * 1000) % 60;
            long diffHours = difference / (60 * 60 * 1000) % 24;
            long diffDays = difference / (24 * 60 * 60 * 1000);
            if (diffDays == 0) {
                if (diffHours == 0) {
                    if (diffMinutes == 0) {
                        if (diffSeconds == 1) {
                            time = diffSeconds + " sec ago..";
                        } else {
                            time = diffSeconds + " secs ago..";
                        }
                    } else {
                        if (diffMinutes == 1) {
                            time = diffMinutes + " min ago..";

                        } else {
                            time = diffMinutes + " mins ago..";

                        }
                    }
                } else {
                    if (diffHours == 1) {
                        time = diffHours + " hour ago..";


                    } else {
                        time = diffHours + " hours ago..";

                    }


                }
            } else {
                if (diffDays == 1) {
                    time = diffDays + " day ago..";


                } else {
                    time = diffDays + " days ago..";


                }


            }


            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Buckets a timestamp by whole elapsed days and returns a state code with a label. State 0 is
     * under one hour, 1 is one to 23 hours, 2 is one full day, 3 is more than seven days, and 4 is
     * two to seven days labelled with the weekday name, e.g. "Monday"; exactly 7 days is still
     * state 4. Days are 24-hour periods counted back from now, not calendar days. Unparseable
     * input returns state 0 with an empty label.
     */
    public NotificationStatus compareDays(String calSubmitDateTime) {
        String today = "";
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int state = 0;
        try {
            Date date = inputFormat.parse(calSubmitDateTime);
            long difference = new Date().getTime() - date.getTime();
            long diffMinutes = difference / (60 * 1000) % 60;
            long diffHours = difference / (60 * 60 * 1000) % 24;
            long diffDays = difference / (24 * 60 * 60 * 1000);
            if (diffDays == 0) {
                if (diffHours == 0) {
                    if (diffMinutes == 0 || diffMinutes > 1) {
                        today = "Today";
                    }
                } else {
                    today = "Today";
                    state = 1;
                }
            } else {
                if (diffDays == 1) {
                    today = "Yesterday";
                    state = 2;
                } else {
                    if (diffDays > 7) {
                        today = "More than a week";
                        state = 3;
                    } else {
                        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
                        today = simpleDateformat.format(date);
                        state = 4;
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new NotificationStatus(state, today);
    }


    /**
     * Pairs the bucket code from compareDays with its label; onBindViewHolder reads state to
     * choose the heading and background, and reads time only for state 4.
     */
    class NotificationStatus {
        int state;
        String time;

        public NotificationStatus(int state, String time) {
            this.state = state;
            this.time = time;
        }
    }


    /**
     * Binds notificationPojoArrayList into rows and filters by case id against mFilteredList. Day
     * headings rely on the activity-level flags and positions, which the first bind of each group
     * sets.
     */
    private class NotificationAdapter extends RecyclerView.Adapter<CasesHolder> implements Filterable {

        @NonNull
        @Override
        public CasesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CasesHolder(getLayoutInflater().inflate(R.layout.notificationtray_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final CasesHolder holder, final int position) {
            // Reads by position from the displayed list, which publishResults may have swapped for
            // a filtered one.
            NotificationPojo notificationPojo = notificationPojoArrayList.get(position);
            holder.case_id.setText(notificationPojo.getCase_id());
            holder.message.setText(notificationPojo.getMessage());
            holder.time.setText(compareTime(notificationPojo.getTimestamp()));
            holder.title.setText(notificationPojo.getTitle());

            NotificationStatus status = compareDays(notificationPojo.getTimestamp());
            new StringBuilder().append("onBindViewHolder: position=").append(position);
            // Holders are recycled, so the heading is hidden and the layout's own background
            // restored before each bind; otherwise a row could keep an earlier row's colour or
            // heading.
            holder.tvNotificationStatus.setVisibility(View.GONE);
            holder.ll_Notification.setBackground(holder.defaultBackground);
            switch (status.state) {
                case 0:
                    holder.tvNotificationStatus.setText(getString(R.string.today));
                    // State 0, within the last hour, gets notification_color_2 and state 1, older
                    // today, gets notification_color_1; the other states get the row's default
                    // background.
                    holder.ll_Notification.setBackgroundColor(getResources().getColor(R.color.notification_color_2));
                    // The first row bound in this group claims the heading, and afterwards only
                    // that same position shows it; e.g. if position 0 is bound first as today,
                    // position 3 from today gets no heading.
                    if (!isTodaySet) {
                        holder.tvNotificationStatus.setVisibility(View.VISIBLE);
                        todayPosition = position;
                    } else if (position == todayPosition) {
                        holder.tvNotificationStatus.setVisibility(View.VISIBLE);
                    }
                    isTodaySet = true;
                    break;
                case 1:

                    holder.tvNotificationStatus.setText(getString(R.string.today));
                    holder.ll_Notification.setBackgroundColor(getResources().getColor(R.color.notification_color_1));
                    if (!isTodaySet) {
                        holder.tvNotificationStatus.setVisibility(View.VISIBLE);
                        todayPosition = position;
                    } else if (position == todayPosition) {
                        holder.tvNotificationStatus.setVisibility(View.VISIBLE);
                    }
                    isTodaySet = true;
                    break;
                case 2:
                    holder.tvNotificationStatus.setText(getString(R.string.yesterday));
                    if (!isYesterdaySet) {
                        holder.tvNotificationStatus.setVisibility(View.VISIBLE);
                        yesterdayPosition = position;
                    } else if (position == yesterdayPosition) {
                        holder.tvNotificationStatus.setVisibility(View.VISIBLE);
                    }
                    isYesterdaySet = true;
                    break;
                case 3:
                    holder.tvNotificationStatus.setText(getString(R.string.more_than_week));
                    if (!isMoreThenWeekSet) {
                        holder.tvNotificationStatus.setVisibility(View.VISIBLE);
                        moreThenWeekPosition = position;
                    } else if (position == moreThenWeekPosition) {
                        holder.tvNotificationStatus.setVisibility(View.VISIBLE);
                    }
                    isMoreThenWeekSet = true;
                    break;
                // Weekday rows always show their own weekday label and skip the
                // one-heading-per-group rule.
                case 4:
                    holder.tvNotificationStatus.setVisibility(View.VISIBLE);
                    holder.tvNotificationStatus.setText(status.time);
            }

        }

        @Override
        public int getItemCount() {
            return notificationPojoArrayList.size();
        }

        /**
         * Each call returns a new Filter; android.widget.Filter runs performFiltering off the main
         * thread and publishResults on it.
         */
        @Override
        public Filter getFilter() {

            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    ArrayList<NotificationPojo> resultList;
                    // An empty query publishes mFilteredList itself rather than a copy, so the
                    // displayed list and the master list become the same object.
                    if (charString.isEmpty()) {
                        resultList = mFilteredList;
                    } else {
                        ArrayList<NotificationPojo> filteredList = new ArrayList<>();
                        for (NotificationPojo notificationPojo : mFilteredList) {
                            // Case-insensitive substring match on case id only; e.g. "ab" matches
                            // the case ids "AB12" and "xab".
                            if (notificationPojo.getCase_id().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(notificationPojo);
                            }
                        }
                        resultList = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = resultList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    notificationPojoArrayList = (ArrayList<NotificationPojo>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

    }


    /**
     * Holds one row's views and keeps the layout's original background so each bind can restore
     * it.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        TextView case_id, time, message, title, tvNotificationStatus;
        LinearLayout ll_Notification;
        Drawable defaultBackground;

        public CasesHolder(View itemView) {
            super(itemView);
            case_id = itemView.findViewById(R.id.case_id);
            time = itemView.findViewById(R.id.time);
            message = itemView.findViewById(R.id.message);
            title = itemView.findViewById(R.id.title);
            tvNotificationStatus = itemView.findViewById(R.id.tvNotificationStatus);
            ll_Notification = itemView.findViewById(R.id.ll_Notification);
            defaultBackground = ll_Notification.getBackground();
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The layout position indexes the displayed list, which holds the row the user
                    // tapped.
                    int position = getLayoutPosition();

                    // Routes by push_id: "1" or "2" opens InternalCaseActivity, or
                    // AssignedCasesActivity when the on-duty preference is "y"; "3", "5" and "6"
                    // open SubmittedCasesActivity; "4" opens InternalTabsActivity; any other value
                    // does nothing.
                    if (notificationPojoArrayList.get(position).getPush_id().equalsIgnoreCase("1")
                            || notificationPojoArrayList.get(position).getPush_id().equalsIgnoreCase("2")) {
                        notificationIntent = new Intent(NotificationTrayActivity.this, InternalCaseActivity.class);
                        if (Pref.getIn().getOn_duty().equalsIgnoreCase("y")) {
                            notificationIntent = new Intent(NotificationTrayActivity.this, AssignedCasesActivity.class);
                        }
                        startActivity(notificationIntent);

                    } else if (notificationPojoArrayList.get(position).getPush_id().equalsIgnoreCase("3")
                            || notificationPojoArrayList.get(position).getPush_id().equalsIgnoreCase("5")
                            || notificationPojoArrayList.get(position).getPush_id().equalsIgnoreCase("6")) {

                        notificationIntent = new Intent(NotificationTrayActivity.this, SubmittedCasesActivity.class);
                        startActivity(notificationIntent);

                    } else if (notificationPojoArrayList.get(position).getPush_id().equalsIgnoreCase("4")) {
                        notificationIntent = new Intent(NotificationTrayActivity.this, InternalTabsActivity.class);
                        startActivity(notificationIntent);
                    }

                }
            });

        }
    }

    /**
     * Drops clicks that come within 800 ms of the previous one, measured with
     * SystemClock.uptimeMillis. The last-click time is updated even for dropped clicks, so a
     * steady run of fast taps keeps being dropped. For example, clicks at 1000, 1500 and 2400 ms
     * run, are dropped and run, since 1500 - 1000 = 500 <= 800 and 2400 - 1500 = 900 > 800.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);

        }
    }

}
