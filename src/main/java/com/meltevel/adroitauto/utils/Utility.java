package com.meltevel.adroitauto.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.workers.CaseSyncWorker;
import com.meltevel.adroitauto.workers.FolderSyncWorker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by screens, services and workers: dates, connectivity, loaders, alerts,
 * field checks and file checks. Local date-times use "dd-MM-yyyy HH:mm:ss".
 */
public class Utility {

    private static final String TAG = "Utility";
    private static final String LOCAL_FORMAT = "dd-MM-yyyy HH:mm:ss";
    /** Field display format of date inputs; validation bounds come as "yyyy/MM/dd". */
    private static final String FIELD_DATE = "dd/MM/yyyy", RULE_DATE = "yyyy/MM/dd";
    /** Appointment formats: as stored/sent to the server, and as shown in the text fields. */
    private static final String APPOINTMENT_SERVER = "yyyy-MM-dd HH:mm:ss", APPOINTMENT_SHOWN = "dd MMM yyyy hh:mm a";
    private static final long MB = 1024L * 1024L;

    /** The loader showProgressDialog_Loader created; dismissDialog_Loader dismisses and clears it. */
    public static ProgressDialog_Loader progressDialog_loader;
    /** Open force-logout alert, cleared when it is dismissed. */
    public static Bt_Dialog alert_dialog_forcelogout;

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /** Records an analytics event as a Crashlytics breadcrumb; never fails the caller. */
    public static void eventTrack(Context ctx, String category, String action, String label) {
        String event = category + " | " + action + " | " + label;
        Log.d(TAG, event);
        try {
            FirebaseCrashlytics.getInstance().log(event);
        } catch (Exception e) {
            Log.w(TAG, "eventTrack: " + e.getMessage());
        }
    }

    public static String getCurrentDate() {
        return format(LOCAL_FORMAT).format(new Date());
    }

    public static boolean checkInternetConnection(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Called when local work cannot be sent now (offline) or a sync service ends: keeps both
     * background sync workers queued so the cases and offline folders still upload once a
     * connection is there.
     */
    public static void serviceParams(Context ctx) {
        serviceParams(ctx, 0);
        serviceParams(ctx, 1);
    }

    /**
     * Queues the unique periodic worker that takes over from a stopped service: flag 0 the case
     * sync (CaseSyncWorker, MyService's work), flag 1 the folder sync (FolderSyncWorker). An
     * already queued worker is kept; each runs only with a network connection.
     */
    public static void serviceParams(Context ctx, int flag) {
        try {
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(flag == 1 ? FolderSyncWorker.class : CaseSyncWorker.class,
                    15, TimeUnit.MINUTES).setConstraints(constraints).build();
            WorkManager.getInstance(ctx.getApplicationContext()).enqueueUniquePeriodicWork(
                    flag == 1 ? AppConstants.TAG_FOLDER_SYNC_WORKER : AppConstants.TAG_CASE_SYNC_WORKER,
                    ExistingPeriodicWorkPolicy.KEEP, request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context ctx, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Unique id for a case created offline. */
    public static String generateID() {
        return UUID.randomUUID().toString();
    }

    public static int getBatteryPercentage(Context ctx) {
        BatteryManager bm = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
        return bm == null ? 0 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /** Shows the shared loader, creating it when there is none. */
    public static void showProgressDialog_Loader(Context ctx, String title, String desc) {
        try {
            if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
                return;
            }
            if (progressDialog_loader != null && progressDialog_loader.getOwnerActivity() != ctx) {
                dismissDialog_Loader(ctx);
            }
            if (progressDialog_loader == null) {
                progressDialog_loader = new ProgressDialog_Loader(ctx, 0);
                if (ctx instanceof Activity) progressDialog_loader.setOwnerActivity((Activity) ctx);
            }
            progressDialog_loader.setdata(title, desc);
            if (!progressDialog_loader.isShowing()) {
                progressDialog_loader.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public static void dismissDialog_Loader(Context ctx) {
        try {
            if (progressDialog_loader != null && progressDialog_loader.isShowing()) {
                progressDialog_loader.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog_loader = null;
    }

    /**
     * Status 90: the server ended the session. OK (or any context that cannot hold a dialog) goes
     * through NotificationActivityNew's forced logout (push_id 9).
     */
    public static void forceLogoutAlert(final Context ctx, String popupHeader, String popupDescription) {
        final Intent logout = new Intent(ctx, NotificationActivityNew.class);
        logout.putExtra("push_id", "9");
        logout.putExtra("push_title", popupHeader);
        logout.putExtra("push_name", popupHeader);
        logout.putExtra("push_msg", popupDescription);
        logout.putExtra("push_img_url", "");
        logout.putExtra("push_screen_name", popupHeader);
        logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!(ctx instanceof Activity)) {
            ctx.startActivity(logout);
            return;
        }
        try {
            alert_dialog_forcelogout = new Bt_Dialog(ctx);
            alert_dialog_forcelogout.setdata(false, popupHeader, popupDescription, "", ctx.getString(R.string.ok));
            alert_dialog_forcelogout.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.startActivity(logout);
                }
            });
            alert_dialog_forcelogout.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alert_dialog_forcelogout = null;
                }
            });
            if (!((Activity) ctx).isFinishing()) {
                alert_dialog_forcelogout.show();
                return;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        alert_dialog_forcelogout = null;
        ctx.startActivity(logout);
    }

    /** Shows the error of a reply whose status is not 1: validation descriptions for 3, else "details". */
    public static void apiErrorStatusRes(Context ctx, int status, JSONObject response) {
        String message = "";
        try {
            if (status == 3 && response.has("validationErrors")) {
                JSONArray errors = response.getJSONObject("validationErrors").getJSONArray("validationerror");
                for (int i = 0; i < errors.length(); i++) {
                    message += (i > 0 ? "\n" : "") + errors.getJSONObject(i).getString("description");
                }
            } else {
                message = response.optString("details", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = response.optString("details", "");
        }
        new Validation().showErrorAlert(ctx.getString(R.string.alert_title), message, ctx, null, null);
    }

    /** Colours the trailing " *" of a mandatory field's hint. */
    public static CharSequence Hintwithstar(Context ctx, String text) {
        SpannableString hint = new SpannableString(text);
        int star = text.lastIndexOf('*');
        if (star >= 0) {
            hint.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.txt_red)), star, star + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return hint;
    }

    /** Label in the chosen language from the synced language table (category = row type), else text. */
    public static String getLanguageText(Context ctx, String text, String category) {
        try {
            MultiLanguage row = LocalDB.getInstance(ctx).getDb().meltevelDao().getMultiLanguage(text.toLowerCase(), category);
            if (row != null) {
                String lang = Pref.getIn().getLang(), value = null;
                if (lang.equalsIgnoreCase("hi")) value = row.getHindi();
                else if (lang.equalsIgnoreCase("te")) value = row.getTelugu();
                else if (lang.equalsIgnoreCase("tamil")) value = row.getTamil();
                else if (lang.equalsIgnoreCase("bengali")) value = row.getBengali();
                else if (lang.equalsIgnoreCase("malayalam")) value = row.getMalayalam();
                else if (lang.equalsIgnoreCase("kannada")) value = row.getKannada();
                if (value != null && !value.trim().isEmpty()) {
                    return value;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return text;
    }

    /**
     * Appointment date-times. mode 1: stored -> shown; 2: shown -> stored; 3: picker "d/M/yyyy" ->
     * shown date; 4: shown -> "dd MM yyyy"; 5: stored -> "d MMM yyyy hh:mm a". "" when unparsable.
     */
    public static String formattedDateTime(String dateTime, int mode) {
        try {
            switch (mode) {
                case 1:
                    return format(APPOINTMENT_SHOWN).format(format(APPOINTMENT_SERVER).parse(dateTime));
                case 2:
                    Date date;
                    try {
                        date = format(APPOINTMENT_SHOWN).parse(dateTime);
                    } catch (ParseException e) {
                        date = format("dd MMM yyyy HH:mm").parse(dateTime);
                    }
                    return format(APPOINTMENT_SERVER).format(date);
                case 3:
                    return format("dd MMM yyyy").format(format("d/M/yyyy").parse(dateTime));
                case 4:
                    return format("dd MM yyyy").format(format("dd MMM yyyy").parse(dateTime));
                case 5:
                    return format("d MMM yyyy hh:mm a").format(format(APPOINTMENT_SERVER).parse(dateTime));
                default:
                    return dateTime;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** Capture time of an image as "dd-MM-yyyy HH:mm:ss", or null when the EXIF has none. */
    public static String getDateFromExif(ExifInterface exif) {
        String value = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (value == null) {
            value = exif.getAttribute(ExifInterface.TAG_DATETIME);
        }
        try {
            return value == null ? null : format(LOCAL_FORMAT).format(format("yyyy:MM:dd HH:mm:ss").parse(value));
        } catch (ParseException e) {
            return null;
        }
    }

    /** True when the video can be read (it has a duration), false when it is corrupted. */
    public static boolean videoFileIsReadable(Context ctx, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(ctx, Uri.fromFile(new File(path)));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null && Long.parseLong(duration) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** True when the video is 5 MB or more, i.e. large enough that callers compress it. */
    public static boolean isFileAtLeast5MB(File file) {
        return file.length() >= 5 * MB;
    }

    public static boolean isFileGreaterThan25MB(File file) {
        return file.length() > 25 * MB;
    }

    public static boolean isFileGreaterThan50MB(File file) {
        return file.length() > 50 * MB;
    }

    public static void copyFile(Context ctx, String sourcePath, String destinationPath) throws IOException {
        File destination = new File(destinationPath);
        if (destination.getParentFile() != null) {
            destination.getParentFile().mkdirs();
        }
        try (FileChannel in = new FileInputStream(sourcePath).getChannel();
             FileChannel out = new FileOutputStream(destination).getChannel()) {
            in.transferTo(0, in.size(), out);
        }
    }

    /** True when the stored date (its "dd-MM-yyyy" part) is an earlier day than today, or unreadable. */
    public static boolean comparetime(String dateTime) {
        try {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return format("dd-MM-yyyy").parse(dateTime).getTime() < today.getTimeInMillis();
        } catch (Exception e) {
            return true;
        }
    }

    /** True when dateTime ("dd-MM-yyyy HH:mm:ss") is 24 hours old or older. */
    public static boolean compare24hrtime(String dateTime) {
        try {
            return System.currentTimeMillis() - format(LOCAL_FORMAT).parse(dateTime).getTime() >= TimeUnit.HOURS.toMillis(24);
        } catch (Exception e) {
            return false;
        }
    }

    /** Time since dateTime ("dd-MM-yyyy HH:mm:ss"): mode 1 days, 2 hours, else minutes; -1 when unreadable. */
    public static long dateDifference(String dateTime, int mode) {
        try {
            long diff = System.currentTimeMillis() - format(LOCAL_FORMAT).parse(dateTime).getTime();
            return mode == 1 ? TimeUnit.MILLISECONDS.toDays(diff) : mode == 2 ? TimeUnit.MILLISECONDS.toHours(diff) : TimeUnit.MILLISECONDS.toMinutes(diff);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Drops typed text holding emoji, combining marks or other symbols (remarks fields). */
    public static InputFilter[] getFilter() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.NON_SPACING_MARK || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        }};
    }

    public static void underline(TextView tv) {
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /** Date picker for a date field; bounds "yyyy/MM/dd" ("" = none); writes "dd/MM/yyyy". */
    public static void datePickerDialog(Context ctx, final EditText field, final Calendar cal, final TextInputLayout til, String minDate, String maxDate) {
        DatePickerDialog dialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                cal.set(year, month, day);
                field.setText(format(FIELD_DATE).format(cal.getTime()));
                til.setError(null);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        Date min = parse(RULE_DATE, minDate), max = parse(RULE_DATE, maxDate);
        if (min != null) dialog.getDatePicker().setMinDate(min.getTime());
        if (max != null) dialog.getDatePicker().setMaxDate(max.getTime());
        dialog.show();
    }

    /** 24-hour time picker; writes "HH:mm", or marks the field when outside minTime..maxTime. */
    public static void timePickerDialog(Context ctx, final EditText field, final TextInputLayout til, final String minTime, final String maxTime) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                String time = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
                if (isTimeInBetweenIncludingEndPoints(minTime, maxTime, time)) {
                    field.setText(time);
                    til.setError(null);
                } else {
                    til.setError(minTime + " - " + maxTime);
                }
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    private static Date parse(String pattern, String value) {
        try {
            return value == null ? null : format(pattern).parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean inRange(Date min, Date max, Date value) {
        return value != null && (min == null || !value.before(min)) && (max == null || !value.after(max));
    }

    /** TRUE when the field date ("dd/MM/yyyy") lies within the rule bounds ("yyyy/MM/dd"; "" = open). */
    public static boolean isDateInBetweenIncludingEndPoints(String minDate, String maxDate, String value) {
        return inRange(parse(RULE_DATE, minDate), parse(RULE_DATE, maxDate), parse(FIELD_DATE, value));
    }

    /** TRUE when "HH:mm" lies within minTime..maxTime ("" = open). */
    public static boolean isTimeInBetweenIncludingEndPoints(String minTime, String maxTime, String value) {
        return inRange(parse("HH:mm", minTime), parse("HH:mm", maxTime), parse("HH:mm", value));
    }

    /** TRUE when both ends of "dd/MM/yyyy - dd/MM/yyyy" lie within the bounds. */
    public static boolean isRangeDateInBetweenIncludingEndPoints(String minDate, String maxDate, String rangeText) {
        String[] ends = rangeText.split(" - ");
        return ends.length == 2 && isDateInBetweenIncludingEndPoints(minDate, maxDate, ends[0])
                && isDateInBetweenIncludingEndPoints(minDate, maxDate, ends[1]);
    }

    /** Rule date "yyyy/MM/dd" as shown in fields ("dd/MM/yyyy"); unchanged when unreadable. */
    public static String changeDateFormat(String date) {
        Date d = parse(RULE_DATE, date);
        return d == null ? date : format(FIELD_DATE).format(d);
    }

    /** A copied "yyyy-MM-dd" or "dd-MM-yyyy" date in the field format "dd/MM/yyyy". */
    public static String dataformatchange(String text) {
        Date d = parse(text.matches("\\d{4}-.*") ? "yyyy-MM-dd" : "dd-MM-yyyy", text);
        return d == null ? text : format(FIELD_DATE).format(d);
    }

    private static final String SIGNUP_FILE = "advisor_signup_form.json";

    public static void writeToFile(String data, Context ctx) {
        try (FileOutputStream out = ctx.openFileOutput(SIGNUP_FILE, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static String readFromFile(Context ctx) {
        File file = new File(ctx.getFilesDir(), SIGNUP_FILE);
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    // Field checks below return TRUE WHEN THE INPUT IS INVALID. Lengths: minLen..maxLen, or 5..30
    // when no maximum is set (the bound the callers' messages name).

    private static String text(EditText et) {
        return et.getText().toString().trim();
    }

    private static boolean badLength(String value, int minLen, int maxLen) {
        if (maxLen <= 0) {
            minLen = 5;
            maxLen = 30;
        }
        return value.length() < minLen || value.length() > maxLen;
    }

    public static boolean validAlphabet(EditText et, int minLen, int maxLen) {
        String value = text(et);
        return value.isEmpty() || !value.matches("[a-zA-Z ]+") || badLength(value, minLen, maxLen);
    }

    public static boolean validAlphaNumeric(EditText et, int minLen, int maxLen) {
        String value = text(et);
        return value.isEmpty() || !value.matches("[a-zA-Z0-9 ]+") || badLength(value, minLen, maxLen);
    }

    public static boolean validateAddress(EditText et, int minLen, int maxLen) {
        String value = text(et);
        return value.isEmpty() || badLength(value, minLen, maxLen);
    }

    public static boolean validateRegex(EditText et, int minLen, int maxLen, String regex) {
        String value = text(et);
        return value.isEmpty() || (regex != null && !regex.isEmpty() && !value.matches(regex)) || badLength(value, minLen, maxLen);
    }

    /** Not a number, or outside minValue..maxValue (no range when both are 0). */
    public static boolean validNumericVal(EditText et, double minValue, double maxValue) {
        try {
            double value = Double.parseDouble(text(et));
            return !(minValue == 0 && maxValue == 0) && (value < minValue || value > maxValue);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public static boolean validNumericValRegex(EditText et, double minValue, double maxValue, String regex) {
        return (regex != null && !regex.isEmpty() && !text(et).matches(regex)) || validNumericVal(et, minValue, maxValue);
    }

    public static boolean validRegex(EditText et, int maxLen, String pattern) {
        String value = text(et);
        return value.isEmpty() || (pattern != null && !pattern.isEmpty() && !value.matches(pattern)) || (maxLen > 0 && value.length() > maxLen);
    }

    public static boolean validateEmail(EditText et) {
        return !Patterns.EMAIL_ADDRESS.matcher(text(et)).matches();
    }

    /** Reference numbers: required, 2 to 50 characters. */
    public static boolean validateRef(EditText et) {
        int length = text(et).length();
        return length < 2 || length > 50;
    }
}
