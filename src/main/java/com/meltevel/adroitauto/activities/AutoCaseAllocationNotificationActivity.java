/*
 * Shows an auto-allocated case offer that arrives through the intent extras and lets the employee
 * accept or reject it. onCreate unpacks the case id and a JSON list of title/text pairs. It sends
 * a logged-out user to the login screen; otherwise init draws each pair as a disabled text field
 * and wires the two buttons. Accept calls acceptRejectApiCal directly, while reject first goes
 * through a bottom sheet that collects a reason. Location updates run between onResume and onPause
 * and keep the shared LocationUpdates coordinates current, which the API call reads when it builds
 * its request.
 */
package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.AutoCaseDataPOJO;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCaseAllocationNotificationActivity extends BaseActivity {

    /**
     * Filled by Gson from the "data" extra; it stays null when the bundle or that extra is
     * missing, which init checks before building fields.
     */
    ArrayList<AutoCaseDataPOJO> autoCaseDataPOJOArrayList;
    /**
     * case_id defaults to empty and is sent unchanged in the accept/reject request; it is also the
     * key used to delete the stored notification after a handled reply.
     */
    String case_id = "", push_id = "";
    String emp_id;
    private boolean loginstatus;

    private LocationRequest mLocationRequest;
    /**
     * Requested location update interval in milliseconds; FASTEST_INTERVAL is the shortest gap at
     * which the fused provider may deliver fixes to this screen.
     */
    private long UPDATE_INTERVAL =  5000;  /* 5 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    /**
     * Kept as a field so onPause can unregister the same callback instance that
     * startLocationUpdates registered.
     */
    LocationCallback callback;

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.auto_allocation_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        header.setText(getString(R.string.case_auto_allocation));

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            push_id = bundle.getString("push_id");
            case_id = bundle.getString("case_id");

            // The TypeToken keeps the generic list type, so Gson builds AutoCaseDataPOJO objects
            // rather than untyped maps.
            Type type=new TypeToken<ArrayList<AutoCaseDataPOJO>>(){}.getType();
            Gson gson=new Gson();
            autoCaseDataPOJOArrayList =gson.fromJson(bundle.getString("data"),type);

            emp_id = Pref.getIn().getEmp_id();

            // The login check runs only when extras are present. A logged-out user gets the login
            // screen in a fresh task with the back stack cleared, and the return keeps init from
            // running on a finishing activity.
            loginstatus = Pref.getIn().getUserLoginStatus();
            if (!loginstatus) {
                Intent inti = new Intent(AutoCaseAllocationNotificationActivity.this, LoginActivityNew.class);
                inti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                inti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                inti.putExtra("logout", "logout");
                startActivity(inti);
                finish();
                return;
            }
        }
        init();
    }

    public void init() {

        LinearLayout mainlist = findViewById(R.id.mainlist);
        TextView txt_reject = findViewById(R.id.txt_reject);
        TextView txt_accept = findViewById(R.id.txt_accept);


        txt_reject.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                rejectAlertMessageDialog();
            }
        });
        txt_accept.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                acceptRejectApiCal("accept","");
            }
        });



        // Each entry becomes one read-only field, in list order, with its title as the hint and
        // its text as the value. A null or empty list leaves the container empty, but the accept
        // and reject buttons are still wired.
        if (autoCaseDataPOJOArrayList != null && autoCaseDataPOJOArrayList.size() != 0) {

            for (int i = 0; i < autoCaseDataPOJOArrayList.size(); i++) {

                AutoCaseDataPOJO autoCaseDataPOJO= autoCaseDataPOJOArrayList.get(i);

                View layout2 = getLayoutInflater().inflate(R.layout.edittextlayout_new_material, null);
                TextInputLayout textinputlayout = layout2.findViewById(R.id.textinputlayout);
                TextInputEditText txtEdit = layout2.findViewById(R.id.txtEdit);

                textinputlayout.setHint(autoCaseDataPOJO.getTitle());
                txtEdit.setText(autoCaseDataPOJO.getText());
                txtEdit.setEnabled(false);
                mainlist.addView(layout2);
            }
        }

    }


    /**
     * Ignores a click that comes within 800 ms of the previous click on the same listener
     * instance. The timestamp is updated even for ignored clicks, so steady rapid tapping keeps
     * being ignored. For example, clicks at 1000, 1500 and 2400 ms pass, drop (500 ms gap) and
     * pass (900 ms gap). Each listener keeps its own timer, so different buttons do not block each
     * other.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            // uptimeMillis counts from boot and does not follow wall-clock changes, so the gap
            // cannot be skewed by a time change. mLastClickTime starts at 0, so the first click
            // passes.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }
    }



    /**
     * Builds a fully expanded, non-draggable bottom sheet for rejecting the case. OK works in two
     * steps: the first tap reveals the reason section if it is hidden, and later taps submit only
     * once a real reason is chosen.
     */
    public void rejectAlertMessageDialog() {
        LocaleManager.setLocale(this);
        final BottomSheetDialog alertDialog = new BottomSheetDialog(this,R.style.CloseBottomSheetDialogTheme);
        alertDialog.setDismissWithAnimation(true);
        alertDialog.setContentView(R.layout.reject_case_alert_dialogue);
        alertDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alertDialog.getBehavior().setDraggable(false);

        final LinearLayout linear_reason = alertDialog.findViewById(R.id.linear_reason);
        final MaterialSpinner spinner = alertDialog.findViewById(R.id.spinner);
        TextView txt_ok = (TextView) alertDialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = (TextView) alertDialog.findViewById(R.id.txt_cancel);
        LinearLayout ll_close = (LinearLayout) alertDialog.findViewById(R.id.ll_close);

        txt_cancel.setVisibility(View.VISIBLE);

        // Index 0 is a placeholder prompt, so real reasons start at position 1; both the selection
        // listener and the OK handler rely on this.
        List<String> spinnerarray = new ArrayList<>();
        spinnerarray.add("Select Reason");
        spinner.setHint("Reason");

        // Reasons come from a JSON array stored in preferences. An empty value, or one that fails
        // to parse as an array, falls back to four built-in localized reasons. An element that
        // fails to read is skipped without losing the rest.
        if (!Pref.getIn().getAuto_allocation_reject_reasons().equalsIgnoreCase("")) {
            try {
                JSONArray array = new JSONArray(Pref.getIn().getAuto_allocation_reject_reasons());

                for (int i = 0; i < array.length(); i++) {

                    try {
                        spinnerarray.add(array.get(i).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                spinnerarray.add(getString(R.string.long_distance));
                spinnerarray.add(getString(R.string.already_have_case));
                spinnerarray.add(getString(R.string.not_interested));
                spinnerarray.add(getString(R.string.scr1_others));
            }
        } else {
            spinnerarray.add(getString(R.string.long_distance));
            spinnerarray.add(getString(R.string.already_have_case));
            spinnerarray.add(getString(R.string.not_interested));
            spinnerarray.add(getString(R.string.scr1_others));
        }

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                // Picking the placeholder shows the validation error again; any real reason clears
                // it.
                if (position == 0) {
                    spinner.setError(getString(R.string.select_reason));
                } else {
                    spinner.setError("");
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner parent) {

            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.text_rejection_spiner, spinnerarray);
        adapter.setDropDownViewResource(R.layout.text_fl_spiner);
        spinner.setAdapter(adapter);


        txt_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alertDialog.dismiss();
            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alertDialog.dismiss();
            }
        });
        txt_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (linear_reason.getVisibility() == View.GONE) {
                    linear_reason.setVisibility(View.VISIBLE);
                } else {
                    // A selection of 0 or less means the placeholder or nothing, so the error is
                    // shown and the sheet stays open. Otherwise the sheet closes and the reason's
                    // display text, not its index, is sent.
                    if (spinner.getSelection() <= 0) {
                        spinner.setError(getString(R.string.select_reason));
                    } else {
                        alertDialog.dismiss();
                        acceptRejectApiCal("reject",spinner.getSelectedItem().toString());
                    }
                }
            }
        });
        // Back dismisses the sheet and consumes the key; other keys return false so their default
        // handling continues.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        alertDialog.dismiss();
                        return true;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
        // Skipping show while the activity is finishing avoids attaching a dialog window to an
        // activity that is going away.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }



    /**
     * Called on every onResume. Builds a high-accuracy request and submits a settings check. It
     * registers the callback only when fine location permission is granted; without it the method
     * returns and the shared coordinates keep whatever values they already hold.
     */
    protected void startLocationUpdates() {


        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(mLocationSettingsRequest);

        // A new callback is created on each resume; onPause has already removed the previous one
        // from the client.
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // onResume runs on the main thread, so Looper.myLooper() is the main looper here and
        // onLocationChanged is delivered on it.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, callback, Looper.myLooper());
    }

    /**
     * Writes the latest fix into static fields that acceptRejectApiCal reads. The position sent is
     * therefore the last stored value, not a fix taken at the moment of submitting.
     */
    public void onLocationChanged(Location location) {

        LocationUpdates.lat = location.getLatitude();
        LocationUpdates.lng = location.getLongitude();

    }


    /**
     * from is "accept" or "reject", and reason is added only for reject. Coordinates are sent in
     * their decimal string form, for example 12.9716 becomes "12.9716". The action value is read
     * from a string resource.
     */
    public void acceptRejectApiCal(String from, String reason) {
        HashMap<String, String> data = new HashMap<>();
        data.put("from", from);
        data.put("case_id", case_id);
        data.put("employee_id", Pref.getIn().getEmp_id());
        data.put("lat", "" + LocationUpdates.lat);
        data.put("lng", "" + LocationUpdates.lng);
        if (from.equalsIgnoreCase("reject")) {
            data.put("reason", reason);
        }
        data.put("action", getResources().getString(R.string.auto_allocation_accept_reject));
        RetrofitClient.getInstance().apiCall(AutoCaseAllocationNotificationActivity.this, data, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    // Status 90 opens the forced-logout prompt with the server's header and text,
                    // and status 3 goes to the shared error handler. Any other status is treated
                    // as handled: the stored notification for this case is deleted and the server
                    // message is shown.
                    if (status == 90) {
                        Utility.forceLogoutAlert(AutoCaseAllocationNotificationActivity.this, jsonObject.getString("popup_header"),
                                jsonObject.getString("popup_description"));
                    }else if (status == 3) {
                        Utility.apiErrorStatusRes(AutoCaseAllocationNotificationActivity.this, status, jsonObject);
                    }else {
                        LocalDB.getInstance(AutoCaseAllocationNotificationActivity.this).getDb().meltevelDao().deleteAutoCaseNotification(case_id);
                        alertMessageDialog(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (res.contains("/vhosts/")){
                        new Validation().alertMessageDialog(AutoCaseAllocationNotificationActivity.this
                                ,getString(R.string.auto_case),getString(R.string.data_connection_error));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                new Validation().alertMessageDialog(AutoCaseAllocationNotificationActivity.this
                        ,getString(R.string.auto_case),res);
            }
        });
    }

    /**
     * In the result dialog, OK dismisses it and finishes this screen, while close and Back only
     * dismiss it and leave the offer on screen.
     */
    public void alertMessageDialog(String message) {
        final Bt_Dialog alertDialog = new Bt_Dialog(AutoCaseAllocationNotificationActivity.this);
        alertDialog.setdata(false, getString(R.string.auto_case), message, "", getResources().getString(R.string.ok));
        alertDialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        alertDialog.dismiss();
                        return true;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(callback != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
        startLocationUpdates();
    }

}
