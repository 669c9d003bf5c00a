package com.meltevel.adroitauto.retrofit;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.encryption.CryptoHandler;
import com.meltevel.adroitauto.encryption.MySession;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.ProgressRequestBody;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RetrofitClient extends AppConstants {

    private static String TAG = "##Retrofit##";
    /**
     * Lazily created shared instance returned by getInstance; within this class,
     * sendRegistrationToServer sends its registration through it rather than through the instance
     * it runs on.
     */
    private static RetrofitClient uniqInstance;
    /**
     * The one client shared by every request method, built on demand by getClient. Failure paths
     * and some response statuses set it to null, so the next getClient call rebuilds it and picks
     * up a cleared or changed pin from Pref.
     */
    private static Retrofit retrofit;
    /**
     * Raw encrypted_data string from the last session-key reply in getMCryptSession; keydecrypted
     * holds its plaintext, decrypted with the truncated key in upToNCharacters.
     */
    private static String keyencrypted = "";
    private static String keydecrypted = "";
    /**
     * encrypted and decrypted hold the payload of the latest encrypted reply; each response
     * callback writes them and hands the plaintext on within the same callback.
     */
    private static String encrypted = "";
    private static String decrypted = "";
    private static String encryptedData = "";
    /**
     * Re-created from getClient at the start of every request method, so each call uses whichever
     * Retrofit instance is current at that moment.
     */
    private APIService apiService;
    /**
     * Set by apiCall, getNoCryptCoreRes and getMCryptCoreRes. memoryDetails, uploadFiles and
     * uploadSingleFile read this field instead of a parameter, so one of the setters must have run
     * on this instance first.
     */
    private Context context;
    private boolean sessionFlag = false;
    private boolean crt_flag = false;
    private static String from = "";
    /**
     * First 16 characters, or fewer, of the key returned by MySession.getKey. It encrypts the
     * session or login request, decrypts its reply and is saved with the new keys through
     * setSecureKeys. Being static, the most recent login or session call decides its value.
     */
    private static String upToNCharacters = "";
    public int uploadIndex = -1;
    private File[] files;
    private DocumentFile[] documentFiles;
    /**
     * Set by each upload entry point and called from the upload response callbacks; starting a
     * second upload before the first finishes replaces the callback the first one reports to.
     */
    public FileUploaderCallback fileUploaderCallback;
    private String uploadURL = "";
    private long totalFileLength = 0;
    private long totalFileUploaded = 0;
    private String filekey = "";
    /**
     * Memory snapshot filled by memoryDetails and copied into requests as availableRam, totalRam,
     * lowmemory and threshold. memoryDetails only runs from apiCall, so until then these hold 0
     * and false.
     */
    float availMemory;
    float totalMemory;
    boolean lowMemory;
    long threshold;
    boolean showProgress;
    /**
     * Guards the token fetch in sendRegistrationToServer: set true once retreiveFCMTOken stores a
     * token and reset after a successful registration, so an empty token cannot start a
     * fetch-and-register loop.
     */
    boolean retrievefcmcall = false;
    private boolean flagNoCrypt;  //if true we use no crypt call api


    /**
     * The first call creates the instance and later calls return the same one.
     */
    public static RetrofitClient getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new RetrofitClient();
        }
        return uniqInstance;
    }

    /**
     * Builds the shared client only when none exists. An empty stored crt or the value "NOC" gives
     * a plain client with 120 s read, 60 s write and 120 s connect timeouts. Any other value is
     * used as an OkHttp certificate pin for the host resource string. Both variants use
     * RetrofitConverter and the base URL resource.
     */
    public static Retrofit getClient(Context context) {

        if (retrofit == null) {
            // The stored crt decides whether the connection is pinned; callers clear it with
            // setCrt("") to force the unpinned branch on the next rebuild.
            if (Pref.getIn().getCrt().equals("") || Pref.getIn().getCrt().equals("NOC")) {
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .build();
                retrofit = new Retrofit.Builder()
                        .baseUrl(context.getResources().getString(R.string.base))
                        .addConverterFactory(new RetrofitConverter())
                        .client(okHttpClient)
                        .build();

            } else {
                // CertificatePinner.Builder.add throws IllegalArgumentException for a pin that is
                // not in OkHttp's "sha256/" or "sha1/" hash form, which lands in the catch below.
                // The pinned client sets no write timeout, so OkHttp's default of 10 seconds
                // applies there.
                try {
                    /*
                    For https certificate pinning
                     */
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .certificatePinner(new CertificatePinner.Builder()
                                    .add(
                                            context.getResources().getString(R.string.host),
                                            Pref.getIn().getCrt())
                                    .build())
                            .readTimeout(120, TimeUnit.SECONDS)
                            .connectTimeout(120, TimeUnit.SECONDS)
                            .build();

                    retrofit = new Retrofit.Builder()
                            .baseUrl(context.getResources().getString(R.string.base))
                            .addConverterFactory(new RetrofitConverter())
                            .client(okHttpClient)
                            .build();
                } catch (Exception ex) {
                    /*
                       Building the pinned client failed, the stored certificate is dropped.
                      */
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                    // Clearing the stored pin before recursing makes the recursive call take the
                    // unpinned branch, so the recursion goes at most one level deep.
                    Pref.getIn().setCrt("");    //clear stored certificate
                    retrofit = null;
                    // retrofit is already null here, so the recursive call builds the plain client
                    // and returns it to the original caller.
                    return getClient(context);
                }
            }
        }
        return retrofit;
    }

    /**
     * Reads ActivityManager.MemoryInfo through this.context, so context must be set first.
     * Available and total memory are divided by 2^30; for example 4294967296 bytes of total memory
     * becomes 4.0. The threshold stays in raw bytes.
     */
    public void memoryDetails() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // bytes to GB
        availMemory = memoryInfo.availMem / 1073741824f;
        totalMemory = memoryInfo.totalMem / 1073741824f;
        lowMemory = memoryInfo.lowMemory;
        threshold = memoryInfo.threshold;
    }

    /**
     * Main entry point for ordinary requests; postParams must contain "action", and the map is
     * changed in place by the path it takes. Device id and app code are created once and then
     * reused, the memory snapshot is refreshed, and the call goes to the encrypted or plain path.
     */
    public void apiCall(Context context, Map<String, String> postParams,
                        boolean showProgress,
                        APIResponse api_res) {
        this.context = context;
        // Device id is stored once from ANDROID_ID; later calls keep the saved value even if
        // ANDROID_ID changes.
        if (Pref.getIn().getDeviceId().equals("")) {
            Pref.getIn().saveDeviceId
                    (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        // A random UUID becomes the app code only when none is stored, so it stays stable across
        // calls until Pref is cleared.
        if (Pref.getIn().getAppCode().equals("")) {
            Pref.getIn().setAppCode(UUID.randomUUID().toString());
        }

        memoryDetails();

        // With encryption enabled, the seven listed actions still go through the plain path; every
        // other action is encrypted. With encryption off, every action goes plain.
        if (Pref.getIn().getEn_de_flag()) {
            if ((postParams.get("action").equalsIgnoreCase("advisor_signup_form"))
                    || (postParams.get("action").equalsIgnoreCase("advisor_signup"))
                    || (postParams.get("action").equalsIgnoreCase("paginated_templates"))
                    || (postParams.get("action").equalsIgnoreCase("branchusers"))
                    || (postParams.get("action").equalsIgnoreCase("branch_users"))
                    || (postParams.get("action").equalsIgnoreCase("guest_branch_users"))
                    || (postParams.get("action").equalsIgnoreCase("feature_icons"))) {
                getNoCryptCoreRes(context, postParams, showProgress, api_res);
            } else {
                getMCryptCoreRes(context, showProgress, postParams, api_res);
            }
        } else {
            getNoCryptCoreRes(context, postParams, showProgress, api_res);
        }
    }

    // no crypt Call
    public void getNoCryptCoreRes(final Context context,
                                  final Map<String, String> postParams,
                                  final boolean showProgress,
                                  final APIResponse api_res) {

        // Sends postParams as a plain form post. The map gets the shared device, login, memory and
        // device-model fields plus encrypted=no and env_sec=0. A successful reply is checked for a
        // server page error and for a status field before it reaches api_res. A successful
        // response with a null or empty body calls neither onSuccess nor onFailure.
        this.context = context;
        this.showProgress = showProgress;
        // Taken from getClient on every call, so a client nulled by an earlier failure is rebuilt
        // here.
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("version_code", "88");
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("proposal_id", Pref.getIn().getProposalID());
        postParams.put("env_sec", "0");
        String lagText = "";
        // English in any letter case is sent as an empty selected_lang; any other stored language
        // text is sent unchanged.
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        // advisor_signup is sent without password_login and mobile; every other action carries the
        // stored values and overwrites any the caller set.
        if (!postParams.get("action").equalsIgnoreCase("advisor_signup")) {
            postParams.put("password_login", Pref.getIn().getPassword_login());
            postParams.put("mobile", Pref.getIn().getPhone_number());
        }
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("encrypted", "no");
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");
        // is_customer is always set, to 1 or 0, from the stored customer flag.
        if (Pref.getIn().isCustomer()) {
            postParams.put("is_customer", "1");
        } else {
            postParams.put("is_customer", "0");
        }
        // A failure while reading the build fields or the battery level is recorded and only drops
        // model and battery; the request still goes out.
        try {
            //getting sdk version name
            int sdkVersion = Build.VERSION.SDK_INT;
            //getting operation system version name
            String operationSystemVer = Build.VERSION.RELEASE;
            //preparing model
            String model = Build.MANUFACTURER + " " + Build.MODEL + " " + sdkVersion + " " + operationSystemVer;
            postParams.put("model", model);
            postParams.put("battery", Utility.getBatteryPercentage(context) + "");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Gson gson = new Gson();

        String json = gson.toJson(postParams);
        // The loader is shown before the call is enqueued; the response and failure callbacks
        // below each dismiss it when showProgress is true.
        if (showProgress) {
            try {
                Utility.showProgressDialog_Loader(context, context.getString(R.string.loading), "");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        String host_name = "";

        host_name = context.getResources().getString(R.string.host_name);

        // host_name is a path prefix joined to the action name to make the relative URL. The five
        // listed actions keep the default prefix; any other action switches to the BGV prefix when
        // the stored BGV-user flag is set.
        if (postParams.get("action").equalsIgnoreCase(context.getString(R.string.tutorial_info)) ||
                postParams.get("action").equalsIgnoreCase("update_profile_pic") ||
                postParams.get("action").equalsIgnoreCase("loadallcities") ||
                postParams.get("action").equalsIgnoreCase("fcm_register") ||
                postParams.get("action").equalsIgnoreCase("app_logout")) {
            // these actions always use the default host
        } else if (Pref.getIn().isBGVVuser()) {
            host_name = context.getResources().getString(R.string.host_name_bgv);
        }
        // The first argument is a fixed prefix followed by today's date as day, month and
        // four-digit year, eight digits in all, formatted fresh on every call in the default
        // locale.
        Call<String> call = apiService.getApiResult("acmeauto" +
                        new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date()),
                host_name + postParams.get("action"), postParams);

        call.enqueue(new Callback<String>() {
            @SuppressLint("SuspiciousIndentation")
            @Override
            public void onResponse(Call<String> call, final Response<String> res) {
                // Only 2xx responses are parsed; anything else goes to the failure branch below
                // with the generic socket error message.
                if (res.isSuccessful()) {
                    try {
                        if (showProgress) {
                            Utility.dismissDialog_Loader(context);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    try {
                        // Apart from the five login and home actions, a body containing ".php" is
                        // treated as a server error page: the caller gets the raw body through
                        // onFailure and the error endpoint gets the full request.
                        if (res.body() != null && !res.body().equals("")) {
                            if (!postParams.get("action").equalsIgnoreCase("bypassmnovalogin") &&
                                    !postParams.get("action").equalsIgnoreCase("homeapi") &&
                                    !postParams.get("action").equalsIgnoreCase("bgv_home_api") &&
                                    !postParams.get("action").equalsIgnoreCase("password_authenticate") &&
                                    !postParams.get("action").equalsIgnoreCase("authenticate") &&
                                    res.body().contains(".php")) {
                                api_res.onFailure(res.body());
                                final Map<String, String> errorParams = new HashMap<>();
                                errorParams.put("err_post", gson.toJson(postParams) + "");
                                errorParams.put("status", "Failure");
                                errorParams.put("err_code", res.code() + "");
                                errorParams.put("err_msg", res.body() + "");
                                errorParams.put("err_action", postParams.get("action"));
                                if (context != null) {
                                    errorApiCall(context, errorParams);
                                }
                            } else {
                                /*Session Check for encrypted data */
                                JSONObject jObj = new JSONObject(res.body());
                                // A body that is not JSON, or has no integer status, throws here
                                // and is handled by the catch below as a failure.
                                int status = jObj.getInt("status");
                                // Status 25 nulls the shared client so the next request rebuilds
                                // it, and the caller gets the raw body as a failure. Any other
                                // status passes the trimmed body to onSuccess.
                                if (status != 25) {
                                    api_res.onSuccess(res.body().trim());
                                } else {
                                    retrofit = null;
                                    api_res.onFailure(res.body());
                                }
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        final Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("err_post", gson.toJson(postParams) + "");
                        errorParams.put("status", "Failure");
                        errorParams.put("err_code", res.code() + "");
                        // Exceptions whose message mentions BAD_DECRYPT are reported without the
                        // response body; all others include it.
                        if (!e.getMessage().contains("BAD_DECRYPT")) {
                            errorParams.put("err_msg", res.body() + "");
                        }
                        errorParams.put("exception", e.getMessage() + "");
                        errorParams.put("err_action", postParams.get("action"));
                        if (context != null) {
                            errorApiCall(context, errorParams);
                        }
                        // The caller receives the exception message itself, not a translated
                        // string.
                        api_res.onFailure(e.getMessage());
                        if (showProgress) {
                            try {
                                Utility.dismissDialog_Loader(context);
                            } catch (Exception e2) {
                                FirebaseCrashlytics.getInstance().recordException(e2);
                                e2.printStackTrace();
                            }
                        }
                    } finally {
                        // The finally block dismisses the loader again after either branch, so
                        // dismissDialog_Loader is called twice on the exception path and must
                        // tolerate having no dialog showing.
                        if (showProgress) {
                            Utility.dismissDialog_Loader(context);
                        }
                    }

                } else {
                    // The caller sees only the generic socket message; the real status code and
                    // body go to the error report.
                    api_res.onFailure(context.getResources().getString(R.string.socketErrorMessage));
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(postParams) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_code", res.code() + "");
                    errorParams.put("err_msg", res.body() + "");
                    errorParams.put("err_action", postParams.get("action"));

                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                    if (showProgress) {
                        try {
                            Utility.dismissDialog_Loader(context);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                String err_msg = t.getMessage();
                // Null, empty and known connectivity messages are replaced by the no-internet
                // string. For example, any message containing "timeout" or starting with "Unable
                // to resolve host" is replaced, while any other text, such as an SSL error,
                // reaches the caller unchanged.
                if (err_msg == null || err_msg.equals("") ||
                        err_msg.contains("timeout") ||
                        err_msg.equals("http_gateway_timeout") ||
                        err_msg.equals("http_client_timeout") ||
                        err_msg.equals("http_bad_gateway") ||
                        err_msg.equals("http_internal_error") ||
                        err_msg.equals("http_req_too_long") ||
                        err_msg.contains("failed to connect to ") ||
                        err_msg.contains("Failed to connect to ") ||
                        err_msg.contains("Sorry! Not connected to internet") ||
                        err_msg.contains("stream was reset") ||
                        err_msg.contains("connection abort") ||
                        err_msg.contains("Unable to resolve host")) {
                    err_msg = context.getString(R.string.oops_no_internet);
                }

                api_res.onFailure(err_msg);

                if (showProgress) {
                    try {
                        Utility.dismissDialog_Loader(context);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
                final Map<String, String> errorParams = new HashMap<>();
                errorParams.put("err_post", gson.toJson(postParams) + "");
                errorParams.put("status", "Failure");
                // The report keeps the original throwable message, not the translated text the
                // caller received.
                errorParams.put("err_msg", t.getMessage() + "");
                errorParams.put("err_action", postParams.get("action"));

                if (context != null) {
                    errorApiCall(context, errorParams);
                }
            }
        });
    }

    //profile image upload
    public void updateProfileImage(final Context context,
                                   final Map<String, String> postParams,
                                   MultipartBody.Part body,
                                   final APIResponse api_res) {
        // Uploads one multipart part, expected to be a profile picture, together with the enriched
        // form fields through uploadProfileImage. Unlike the plain path it shows no loader and
        // adds no is_customer, encrypted or env_sec fields. A null body sends nothing and never
        // calls api_res.
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        postParams.put("version_code", "88");
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("mobile", Pref.getIn().getPhone_number());
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("password_login", Pref.getIn().getPassword_login());
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("proposal_id", Pref.getIn().getProposalID());
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");
        String lagText = "";
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);

        try {
            //getting sdk version name
            int sdkVersion = Build.VERSION.SDK_INT;
            //getting operation system version name
            String operationSystemVer = Build.VERSION.RELEASE;
            //preparing model
            String model = Build.MANUFACTURER + " " + Build.MODEL + " " + sdkVersion + " " + operationSystemVer;
            postParams.put("model", model);
            postParams.put("battery", Utility.getBatteryPercentage(context) + "");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // When body is null the map has still been filled in, but no request is made and no
        // callback fires.
        if (body != null) {

            final Gson gson = new Gson();
            String host_name = "";
            host_name = context.getResources().getString(R.string.host_name);

            // Same host rule as the plain path: the five listed actions keep the default prefix,
            // and other actions switch to the BGV prefix for BGV users.
            if (postParams.get("action").equalsIgnoreCase(context.getString(R.string.tutorial_info)) ||
                    postParams.get("action").equalsIgnoreCase("update_profile_pic") ||
                    postParams.get("action").equalsIgnoreCase("loadallcities") ||
                    postParams.get("action").equalsIgnoreCase("fcm_register") ||
                    postParams.get("action").equalsIgnoreCase("app_logout")) {
                // these actions always use the default host
            } else if (Pref.getIn().isBGVVuser()) {
                host_name = context.getResources().getString(R.string.host_name_bgv);
            }
            Call<String> call = apiService.uploadProfileImage("acmeauto" + new SimpleDateFormat("ddMMyyyy",
                            Locale.getDefault()).format(new Date()),
                    host_name + postParams.get("action"), body, postParams);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> res) {
                    if (res.isSuccessful()) {
                        try {
                            if (res.body() != null && !res.body().equals("")) {
                                // Here the ".php" check applies to every action, with no
                                // exceptions for login or home calls.
                                if (res.body().contains(".php")) {
                                    api_res.onFailure(res.body());
                                    final Map<String, String> errorParams = new HashMap<>();
                                    errorParams.put("err_post", gson.toJson(postParams) + "");
                                    errorParams.put("status", "Failure");
                                    errorParams.put("err_code", res.code() + "");
                                    errorParams.put("err_msg", res.body() + "");
                                    errorParams.put("err_action", postParams.get("action"));
                                    if (context != null) {
                                        errorApiCall(context, errorParams);
                                    }
                                } else {
                                    JSONObject jObj = new JSONObject(res.body());
                                    int status = jObj.getInt("status");
                                    // Status 25 resets the shared client and fails with the body;
                                    // any other status succeeds with the untrimmed body.
                                    if (status != 25) {
                                        api_res.onSuccess(res.body());
                                    } else {
                                        retrofit = null;
                                        api_res.onFailure(res.body());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            final Map<String, String> errorParams = new HashMap<>();
                            errorParams.put("err_post", gson.toJson(postParams) + "");
                            errorParams.put("status", "Failure");
                            errorParams.put("err_code", res.code() + "");
                            errorParams.put("err_msg", res.body() + "");
                            errorParams.put("exception", e.getMessage() + "");
                            errorParams.put("err_action", postParams.get("action"));
                            if (context != null) {
                                errorApiCall(context, errorParams);
                            }
                            api_res.onFailure(e.getMessage());
                        }
                    } else {
                        // On a non-2xx reply the caller gets the HTTP reason phrase from
                        // res.message(), which can be empty on HTTP/2 connections.
                        api_res.onFailure(res.message());
                        final Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("err_post", gson.toJson(postParams) + "");
                        errorParams.put("status", "Failure");
                        errorParams.put("err_code", res.code() + "");
                        errorParams.put("err_msg", res.body() + "");
                        errorParams.put("err_action", postParams.get("action"));
                        if (context != null) {
                            errorApiCall(context, errorParams);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Any transport failure drops the shared client first, so the next call of any
                    // kind builds a new one.
                    retrofit = null;
                    String err_msg = t.getMessage();
                    if (err_msg == null || err_msg.equals("") ||
                            err_msg.contains("timeout") ||
                            err_msg.equals("http_gateway_timeout") ||
                            err_msg.equals("http_client_timeout") ||
                            err_msg.equals("http_bad_gateway") ||
                            err_msg.equals("http_internal_error") ||
                            err_msg.equals("http_req_too_long") ||
                            err_msg.contains("failed to connect to ") ||
                            err_msg.contains("Failed to connect to ") ||
                            err_msg.contains("Sorry! Not connected to internet") ||
                            err_msg.contains("stream was reset") ||
                            err_msg.contains("connection abort") ||
                            err_msg.contains("Unable to resolve host")) {
                        err_msg = context.getString(R.string.oops_no_internet);
                    }
                    api_res.onFailure(err_msg);
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(postParams) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_msg", t.getMessage() + "");
                    errorParams.put("err_action", postParams.get("action"));
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                }
            });
        }
    }

    //single image upload
    public void getNoCryptResImages(final Context context,
                                    final Map<String, String> postParams,
                                    MultipartBody.Part body,
                                    final APIResponse api_res) {
        // Uploads a single image part through uploadImage and handles the reply the same way as
        // updateProfileImage: a ".php" body fails, status 25 resets the client and fails, and any
        // other status succeeds with the raw body. A null body sends nothing and never calls back.
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        postParams.put("version_code", "88");
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("mobile", Pref.getIn().getPhone_number());
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("password_login", Pref.getIn().getPassword_login());
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("proposal_id", Pref.getIn().getProposalID());
        String lagText = "";
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        try {
            //getting sdk version name
            int sdkVersion = Build.VERSION.SDK_INT;
            //getting operation system version name
            String operationSystemVer = Build.VERSION.RELEASE;
            //preparing model
            String model = Build.MANUFACTURER + " " + Build.MODEL + " " + sdkVersion + " " + operationSystemVer;
            postParams.put("model", model);
            postParams.put("battery", Utility.getBatteryPercentage(context) + "");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (body != null) {
            final Gson gson = new Gson();
            String host_name = "";
            host_name = context.getResources().getString(R.string.host_name);

            if (postParams.get("action").equalsIgnoreCase(context.getString(R.string.tutorial_info)) ||
                    postParams.get("action").equalsIgnoreCase("update_profile_pic") ||
                    postParams.get("action").equalsIgnoreCase("loadallcities") ||
                    postParams.get("action").equalsIgnoreCase("fcm_register") ||
                    postParams.get("action").equalsIgnoreCase("app_logout")) {
                // these actions always use the default host
            } else if (Pref.getIn().isBGVVuser()) {
                host_name = context.getResources().getString(R.string.host_name_bgv);
            }
            // uploadImage takes the dated prefix, the prefixed action path, the file part and the
            // form map, the same argument order as uploadProfileImage.
            Call<String> call = apiService.uploadImage("acmeauto" + new SimpleDateFormat("ddMMyyyy",
                            Locale.getDefault()).format(new Date()),
                    host_name + postParams.get("action"), body, postParams);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> res) {
                    if (res.isSuccessful()) {
                        try {
                            if (res.body() != null && !res.body().equals("")) {
                                if (res.body().contains(".php")) {
                                    api_res.onFailure(res.body());
                                    final Map<String, String> errorParams = new HashMap<>();
                                    errorParams.put("err_post", gson.toJson(postParams) + "");
                                    errorParams.put("status", "Failure");
                                    errorParams.put("err_code", res.code() + "");
                                    errorParams.put("err_msg", res.body() + "");
                                    errorParams.put("err_action", postParams.get("action"));
                                    if (context != null) {
                                        errorApiCall(context, errorParams);
                                    }
                                } else {
                                    JSONObject jObj = new JSONObject(res.body());
                                    int status = jObj.getInt("status");
                                    if (status != 25) {
                                        api_res.onSuccess(res.body());
                                    } else {
                                        retrofit = null;
                                        api_res.onFailure(res.body());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            final Map<String, String> errorParams = new HashMap<>();
                            errorParams.put("err_post", gson.toJson(postParams) + "");
                            errorParams.put("status", "Failure");
                            errorParams.put("err_code", res.code() + "");
                            errorParams.put("err_msg", res.body() + "");
                            errorParams.put("exception", e.getMessage() + "");
                            errorParams.put("err_action", postParams.get("action"));
                            if (context != null) {
                                errorApiCall(context, errorParams);
                            }
                            api_res.onFailure(e.getMessage());
                        }
                    } else {
                        api_res.onFailure(res.message());
                        final Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("err_post", gson.toJson(postParams) + "");
                        errorParams.put("status", "Failure");
                        errorParams.put("err_code", res.code() + "");
                        errorParams.put("err_msg", res.body() + "");
                        errorParams.put("err_action", postParams.get("action"));
                        if (context != null) {
                            errorApiCall(context, errorParams);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // The shared client is dropped before the error message is translated, so a
                    // retry from api_res.onFailure already gets a fresh client.
                    retrofit = null;
                    String err_msg = t.getMessage();
                    if (err_msg == null || err_msg.equals("") ||
                            err_msg.contains("timeout") ||
                            err_msg.equals("http_gateway_timeout") ||
                            err_msg.equals("http_client_timeout") ||
                            err_msg.equals("http_bad_gateway") ||
                            err_msg.equals("http_internal_error") ||
                            err_msg.equals("http_req_too_long") ||
                            err_msg.contains("failed to connect to ") ||
                            err_msg.contains("Failed to connect to ") ||
                            err_msg.contains("Sorry! Not connected to internet") ||
                            err_msg.contains("stream was reset") ||
                            err_msg.contains("connection abort") ||
                            err_msg.contains("Unable to resolve host")) {
                        err_msg = context.getString(R.string.oops_no_internet);
                    }
                    api_res.onFailure(err_msg);
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(postParams) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_msg", t.getMessage() + "");
                    errorParams.put("err_action", postParams.get("action"));
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                }
            });
        }
    }


    /**
     * Registers the stored push token with the backend, only for logged-in users. Without a stored
     * token it starts one token fetch, whose listener calls back into this method once the token
     * is saved, so the second pass takes the registration branch.
     */
    public void sendRegistrationToServer(Context context) {

        if (!Pref.getIn().getUserLoginStatus()) {
            return;
        }

        // A non-empty token means registration can go straight out; the empty case falls through
        // to the one-time fetch below.
        if (Pref.getIn().getFcm_token().length() > 0) {

            final Gson gson = new Gson();
            final Map<String, String> params = new HashMap<>();
            params.put("action", "fcm_register");
            params.put("fcm_token", Pref.getIn().getFcm_token());
            params.put("from", "android");
            params.put("employee_id", Pref.getIn().getEmp_id());
            params.put("mobile", Pref.getIn().getPhone_number());
            String lagText = "";
            if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
                lagText = "";
            } else {
                lagText = Pref.getIn().getLangText();
            }
            params.put("selected_lang", lagText);
            params.put("password_login", Pref.getIn().getPassword_login());
            // other_user_login is 1 for customers, 2 for guest logins and left out for everyone
            // else.
            if (Pref.getIn().isCustomer()) {
                params.put("other_user_login", "1");
            } else if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                params.put("other_user_login", "2");
            }

            // Sent through the shared instance with no loader. getNoCryptCoreRes adds the common
            // fields and overwrites mobile and password_login with the same stored values put
            // here.
            RetrofitClient.getInstance().getNoCryptCoreRes(context, params, false, new APIResponse() {
                @Override
                public void onSuccess(String res) {

                    // Success records that registration happened and re-arms the token fetch guard
                    // for later runs.
                    Pref.getIn().setFCMCalled(true);
                    retrievefcmcall = false;
                }

                @Override
                public void onFailure(String error) {
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(params) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_msg", error);
                    errorParams.put("err_action", params.get("action"));
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                }
            });

        } else {
            // retrievefcmcall stays true after a fetch has stored a token, so an empty token
            // cannot trigger a second fetch before a registration succeeds.
            if (!retrievefcmcall) {
                retreiveFCMTOken(context);
            }
        }
    }

    /**
     * Asks FirebaseMessaging for the current token asynchronously. A failed task returns quietly
     * and leaves the stored token unchanged. On success the token is stored, the guard is set and
     * sendRegistrationToServer runs again with the context captured here.
     */
    public void retreiveFCMTOken(Context context) {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            //Fetching FCM registration token failed
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Pref.getIn().setFcm_token(token);
                        retrievefcmcall = true;
                        sendRegistrationToServer(context);
                    }
                });

    }

    /*
        Encrypted core call: the request is sent encrypted with the shared key,
        the response is decrypted with the same key.
        */
    public void getMCryptCoreRes(final Context context,
                                 final boolean showProgress,
                                 final Map<String, String> postParams,
                                 final APIResponse api_res) {

        // Encrypts the whole enriched parameter map as JSON with the stored shared key and sends
        // only four form fields: encrypted_data, device_id and mobile encrypted with the static
        // key, and env_sec=1. The action travels only in the URL path. If encryption throws, the
        // same map goes to the plain path instead.
        this.context = context;
        // The loader is shown before the map is built, so the encryption-failure fallback below,
        // which calls getNoCryptCoreRes, may show a second loader when showProgress is true.
        if (showProgress && context != null) {
            try {
                Utility.showProgressDialog_Loader(context, context.getString(R.string.loading), "");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        // The stored crt value travels inside the encrypted payload; the plain fallback sends it
        // too, because the map is reused.
        postParams.put("crt", Pref.getIn().getCrt());
        postParams.put("mobile", Pref.getIn().getPhone_number());
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("version_code", "88");
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("encrypted", "yes");
        String lagText = "";
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");
        postParams.put("proposal_id", Pref.getIn().getProposalID());
        postParams.put("password_login", Pref.getIn().getPassword_login());
        if (Pref.getIn().isCustomer()) {
            postParams.put("is_customer", "1");
        } else {
            postParams.put("is_customer", "0");
        }
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            String operationSystemVer = Build.VERSION.RELEASE;
            String model = Build.MANUFACTURER + " " + Build.MODEL + " " + sdkVersion + " " + operationSystemVer;
            postParams.put("model", model);
            postParams.put("battery", Utility.getBatteryPercentage(context) + "");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Gson gson = new Gson();
        String json = gson.toJson(postParams);
        final HashMap<String, String> fields = new HashMap<>();
        try {
            // The full parameter JSON is encrypted with the key stored by setSecureKeys, so a
            // session key must have been set by getMCryptSession or a login call before this path
            // is useful.
            fields.put("encrypted_data", new CryptoHandler(Pref.getIn().getSharedkey()).encrypt(json));
            // device_id and mobile are encrypted separately with the static key resource, so they
            // can be read without the session key.
            fields.put("device_id", new CryptoHandler(context.getResources().getString(R.string.static_key)).encrypt(Pref.getIn().getDeviceId()));
            fields.put("env_sec", "1");
            fields.put("mobile", new CryptoHandler(context.getResources().getString(R.string.static_key)).encrypt(Pref.getIn().getPhone_number()));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            fields.put("encrypted_data", "");
            // The fallback reuses the already enriched map; getNoCryptCoreRes overwrites
            // encrypted=yes with no and adds its own fields. The return stops the encrypted
            // request from also being sent.
            getNoCryptCoreRes(context, postParams, showProgress, api_res);
            e.printStackTrace();
            return;
        }

        apiService = RetrofitClient.getClient(context).create(APIService.class);
        String host_name = "";
        host_name = context.getResources().getString(R.string.host_name);

        if (postParams.get("action").equalsIgnoreCase(context.getString(R.string.tutorial_info)) ||
                postParams.get("action").equalsIgnoreCase("update_profile_pic") ||
                postParams.get("action").equalsIgnoreCase("loadallcities") ||
                postParams.get("action").equalsIgnoreCase("fcm_register") ||
                postParams.get("action").equalsIgnoreCase("app_logout")) {
            // these actions always use the default host
        } else if (Pref.getIn().isBGVVuser()) {
            host_name = context.getResources().getString(R.string.host_name_bgv);
        }

        // Same dated prefix and host rule as the plain path, but the body is the four-field map,
        // not postParams.
        Call<String> call = apiService.getApiResult("acmeauto" + new SimpleDateFormat("ddMMyyyy",
                        Locale.getDefault()).format(new Date()),
                host_name + postParams.get("action"), fields);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> res) {
                // The loader is dismissed before the response is examined, so the status-22 replay
                // runs without one.
                try {
                    if (showProgress) {
                        Utility.dismissDialog_Loader(context);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                if (res.isSuccessful()) {
                    if (res.body() != null && !res.body().equals("")) {
                        try {

                            // Unlike the plain path, bypassmnovalogin is not exempt here; only the
                            // four home and authentication actions may return a body containing
                            // ".php".
                            if (!postParams.get("action").equalsIgnoreCase("homeapi") &&
                                    !postParams.get("action").equalsIgnoreCase("bgv_home_api") &&
                                    !postParams.get("action").equalsIgnoreCase("password_authenticate") &&
                                    !postParams.get("action").equalsIgnoreCase("authenticate") &&
                                    res.body().contains(".php")) {
                                api_res.onFailure(res.body());
                                final Map<String, String> errorParams = new HashMap<>();
                                errorParams.put("err_post", gson.toJson(postParams) + "");
                                errorParams.put("status", "Failure");
                                errorParams.put("err_code", res.code() + "");
                                errorParams.put("err_msg", res.body() + "");
                                errorParams.put("err_action", postParams.get("action"));
                                if (context != null) {
                                    errorApiCall(context, errorParams);
                                }
                            } else {
                                /*Session Check for encrypted data */
                                JSONObject jObj = new JSONObject(res.body());
                                int status = jObj.getInt("status");
                                // The JSON status picks one of three outcomes. 21 resets the
                                // client and passes the raw body as success. 22 starts a key
                                // refresh that replays this request. Any other value means the
                                // body carries an encrypted_data field that is decrypted with the
                                // shared key.
                                switch (status) {
                                    /* reset the client and pass the response on */
                                    case 21:
                                        retrofit = null;
                                        api_res.onSuccess(res.body());
                                        break;
                                    /* fetch a new session key and repeat the call */
                                    case 22:
                                        // KeyFail fetches a new session key in the background and
                                        // then resends postParams through getMCryptSession with
                                        // progress off; api_res receives the result of that
                                        // replay, not of this call.
                                        new KeyFail(context, 0, from, null,
                                                postParams, null, null, null,
                                                api_res, false, 0).execute();
                                        break;

                                    default:
                                        // A reply without encrypted_data, or one the shared key
                                        // cannot decrypt, throws into the catch below and reaches
                                        // the caller as a failure.
                                        encrypted = jObj.getString("encrypted_data");
                                        decrypted = new CryptoHandler(Pref.getIn().getSharedkey()).decrypt(encrypted);
                                        api_res.onSuccess(decrypted);
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            final Map<String, String> errorParams = new HashMap<>();
                            errorParams.put("err_post", gson.toJson(postParams) + "");
                            errorParams.put("status", "Failure");
                            errorParams.put("err_code", res.code() + "");
                            errorParams.put("err_msg", res.body() + "");
                            errorParams.put("exception", e.getMessage() + "");
                            errorParams.put("err_action", postParams.get("action"));
                            if (context != null) {
                                errorApiCall(context, errorParams);
                            }
                            // The caller's failure text is the body cut to its first 200
                            // characters; a 350-character body arrives as characters 0 to 199, and
                            // a 150-character body arrives whole.
                            if (res.body().length() > 200) {
                                api_res.onFailure(res.body().substring(0, 200));
                            } else {
                                api_res.onFailure(res.body());
                            }
                            e.printStackTrace();
                        }
                    } else {
                        final Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("err_post", gson.toJson(postParams) + "");
                        errorParams.put("status", "Failure");
                        errorParams.put("err_code", res.code() + "");
                        errorParams.put("err_msg", res.body() + "");
                        errorParams.put("err_action", postParams.get("action"));
                        if (context != null) {
                            errorApiCall(context, errorParams);
                        }
                        // A 2xx reply with a null or empty body reports the fixed "Oops! Data
                        // Error" message, unlike the plain path, which stays silent.
                        api_res.onFailure("Oops! Data Error");
                    }
                } else {
                    // Non-2xx replies on the encrypted path report the data connection error
                    // string instead of the socket error string used by the plain path.
                    api_res.onFailure(context.getString(R.string.data_connection_error));
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(postParams) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_code", res.code() + "");
                    errorParams.put("err_msg", res.body() + "");
                    errorParams.put("err_action", postParams.get("action"));
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                String err_msg = t.getMessage();
                if (err_msg == null || err_msg.equals("") ||
                        err_msg.contains("timeout") ||
                        err_msg.equals("http_gateway_timeout") ||
                        err_msg.equals("http_client_timeout") ||
                        err_msg.equals("http_bad_gateway") ||
                        err_msg.equals("http_internal_error") ||
                        err_msg.equals("http_req_too_long") ||
                        err_msg.contains("failed to connect to ") ||
                        err_msg.contains("Failed to connect to ") ||
                        err_msg.contains("Sorry! Not connected to internet") ||
                        err_msg.contains("stream was reset") ||
                        err_msg.contains("connection abort") ||
                        err_msg.contains("Unable to resolve host")) {
                    err_msg = context.getString(R.string.oops_no_internet);
                }
                api_res.onFailure(err_msg);
                try {
                    if (showProgress) {
                        Utility.dismissDialog_Loader(context);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                // Every transport failure on this path drops the shared client. A
                // SSLPeerUnverifiedException, which OkHttp raises when the server certificate does
                // not match the pin, also clears the stored crt so the rebuilt client is unpinned.
                retrofit = null;
                if (t instanceof SSLPeerUnverifiedException) {
                    Pref.getIn().setCrt("");
                }
                final Map<String, String> errorParams = new HashMap<>();
                errorParams.put("err_post", gson.toJson(postParams) + "");
                errorParams.put("status", "Failure");
                errorParams.put("err_msg", t.getMessage() + "");
                errorParams.put("err_action", postParams.get("action"));
                if (context != null) {
                    errorApiCall(context, errorParams);
                }

            }
        });
    }

    /**
     * Fetches a new session key by posting an encrypted getsessionkey request whose key comes from
     * the device id and stored phone number, then replays sessionParams, encrypted or plain,
     * according to the encryption flag in the reply. Any other status or any parsing failure
     * clears the pin and keys and replays plain, so the caller's api_res always receives the
     * replayed result on a 2xx reply with a non-empty body.
     */
    public void getMCryptSession(final Context context,
                                 final String from,
                                 final String action,
                                 final Map<String, String> sessionParams,
                                 final APIResponse api_res,
                                 boolean show) {

        apiService = RetrofitClient.getClient(context).create(APIService.class);
        String deviceId = Pref.getIn().getDeviceId();
        String key = MySession.getKey(deviceId + Pref.getIn().getPhone_number());
        // Math.min keeps substring in range: a 32-character key yields characters 0 to 15, and a
        // 12-character key is kept whole.
        upToNCharacters = key.substring(0, Math.min(key.length(), 16));
        final Map<String, String> fields = new HashMap<String, String>();
        // This local map describes only the key request; the caller's request travels separately
        // in sessionParams and is not sent until the key reply arrives.
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("version_code", "88");
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("crt", Pref.getIn().getCrt());
        postParams.put("action", "getsessionkey");
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("encrypted", "yes");
        postParams.put("mobile", Pref.getIn().getPhone_number());
        postParams.put("password_login", Pref.getIn().getPassword_login());
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("proposal_id", Pref.getIn().getProposalID());
        postParams.put("threshold", threshold + "");
        String lagText = "";
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        Gson gson = new Gson();
        String json = gson.toJson(postParams);
        try {
            fields.put("encrypted_data", new CryptoHandler(upToNCharacters).encrypt(json));
            fields.put("device_id", new CryptoHandler(context.getResources().getString(R.string.static_key)).encrypt(Pref.getIn().getDeviceId()));
            fields.put("mobile", new CryptoHandler(context.getResources().getString(R.string.static_key)).encrypt(postParams.get("mobile")));
            fields.put("env_sec", "1");
            fields.put("action", context.getResources().getString(R.string.getsessionkey));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // If encryption fails, the request still goes out with an empty encrypted_data field
            // rather than stopping here.
            fields.put("encrypted_data", "");
            e.printStackTrace();
        }
        String host_name = "";
        host_name = context.getResources().getString(R.string.host_name);

        // The session request always uses the default host prefix, whatever the user type.
        Call<String> call = apiService.getApiResult("acmeauto" + new SimpleDateFormat("ddMMyyyy",
                        Locale.getDefault()).format(new Date()),
                host_name + context.getResources().getString(R.string.getsessionkey), fields);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> res) {
                if (res.isSuccessful()) {
                    if (res.body() != null && !res.body().equals("")) {
                        try {
                            // postParams here is the local map whose action is getsessionkey, so
                            // none of the exemptions match and any reply containing ".php" fails.
                            if (!postParams.get("action").equalsIgnoreCase("homeapi") &&
                                    !postParams.get("action").equalsIgnoreCase("bgv_home_api") &&
                                    !postParams.get("action").equalsIgnoreCase("password_authenticate") &&
                                    !postParams.get("action").equalsIgnoreCase("authenticate") &&
                                    res.body().contains(".php")) {
                                api_res.onFailure(res.body());
                                final Map<String, String> errorParams = new HashMap<>();
                                errorParams.put("err_post", gson.toJson(postParams) + "");
                                errorParams.put("status", "Failure");
                                errorParams.put("err_code", res.code() + "");
                                errorParams.put("err_msg", res.body() + "");
                                errorParams.put("err_action", postParams.get("action"));
                                if (context != null) {
                                    errorApiCall(context, errorParams);
                                }
                            } else {
                                /*Session Check for encrypted data */
                                JSONObject jObj = new JSONObject(res.body());
                                int status = jObj.getInt("status");
                                // Status 1 is the only reply whose payload is decrypted, using the
                                // same truncated key that encrypted the request.
                                if (1 == status) {
                                    keyencrypted = jObj.getString("encrypted_data");
                                    keydecrypted = new CryptoHandler(upToNCharacters).decrypt(keyencrypted);
                                    JSONObject sessionobj = new JSONObject(keydecrypted);
                                    // Stores the dynamic key, the encryption flag (true when the
                                    // value is "Yes" in any case) and the truncated key.
                                    // getMCryptCoreRes then encrypts with the stored shared key.
                                    Pref.getIn().setSecureKeys(sessionobj.getString("dyn_key"), sessionobj.getString("encryption").equalsIgnoreCase("Yes"), upToNCharacters);
                                    // The flag is read back after it was just stored, so the reply
                                    // itself decides whether the replay is encrypted.
                                    if (Pref.getIn().getEn_de_flag()) {
                                        sessionParams.put("encrypted", "yes");
                                        getMCryptCoreRes(context, false, sessionParams, api_res);
                                    } else {
                                        flagNoCrypt = true;
                                        sessionParams.put("encrypted", "no");
                                        getNoCryptCoreRes(context, sessionParams, false, api_res);
                                    }
                                } else {
                                    // Any other status wipes the pin and keys and falls back to a
                                    // plain replay, so the caller still gets an answer.
                                    Pref.getIn().setCrt("");
                                    Pref.getIn().setSecureKeys("", false, "");
                                    flagNoCrypt = true;
                                    sessionParams.put("encrypted", "no");
                                    getNoCryptCoreRes(context, sessionParams, false, api_res);
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            Pref.getIn().setCrt("");
                            Pref.getIn().setSecureKeys("", false, "");
                            flagNoCrypt = true;
                            sessionParams.put("encrypted", "no");
                            getNoCryptCoreRes(context, sessionParams, false, api_res);
                        }
                    }
                } else {
                    // A non-2xx key reply fails the caller without replaying; the report's action
                    // is the action argument, which KeyFail passes as null.
                    api_res.onFailure(context.getString(R.string.data_connection_error));
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(postParams) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_code", res.code() + "");
                    errorParams.put("err_msg", res.body() + "");
                    errorParams.put("err_action", action);
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A pin mismatch clears the stored crt; every transport failure also wipes the
                // session keys, so the next encrypted call needs a fresh session.
                if (t instanceof SSLPeerUnverifiedException) {
                    Pref.getIn().setCrt("");
                }
                Pref.getIn().setSecureKeys("", false, "");
                sessionFlag = false;
                String err_msg = t.getMessage();
                final Map<String, String> errorParams = new HashMap<>();
                errorParams.put("err_post", gson.toJson(postParams) + "");
                errorParams.put("status", "Failure");
                errorParams.put("err_msg", err_msg + "");
                errorParams.put("err_action", postParams.get("action"));
                if (context != null) {
                    errorApiCall(context, errorParams);
                }
                if (err_msg == null || err_msg.equals("") ||
                        err_msg.contains("timeout") ||
                        err_msg.equals("http_gateway_timeout") ||
                        err_msg.equals("http_client_timeout") ||
                        err_msg.equals("http_bad_gateway") ||
                        err_msg.equals("http_internal_error") ||
                        err_msg.equals("http_req_too_long") ||
                        err_msg.contains("failed to connect to ") ||
                        err_msg.contains("Failed to connect to ") ||
                        err_msg.contains("connection abort") ||
                        err_msg.contains("Sorry! Not connected to internet") ||
                        err_msg.contains("stream was reset") ||
                        err_msg.contains("Unable to resolve host")) {
                    err_msg = context.getString(R.string.oops_no_internet);
                }
                api_res.onFailure(err_msg);
            }
        });
    }

    //To get Image file as byte Array From URL
    public void getImageFromUrl(final Context context, final String url,
                                final FeatureIconAPIResponse api_res) {

        // Downloads the resource at url as raw bytes through downloadImage, with the same dated
        // prefix but none of the common form fields. Success passes the whole body as one byte
        // array to api_res. A 2xx reply with a null body calls neither callback.
        apiService = RetrofitClient.getClient(context).create(APIService.class);

        /*
        Call to Get API Result
         */
        Call<ResponseBody> call = apiService.downloadImage("acmeauto" + new SimpleDateFormat("ddMMyyyy",
                        Locale.getDefault()).format(new Date()),
                url);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().equals("")) {

                        try {
                            // bytes() reads the entire body into memory and closes it; an I/O
                            // error while reading becomes a failure carrying the exception
                            // message.
                            api_res.onSuccess(response.body().bytes());
                        } catch (IOException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            api_res.onFailure(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Non-2xx replies give the caller the fixed text "Server Error"; the status
                    // code goes only to the error report.
                    api_res.onFailure("Server Error");
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", url + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_code", response.code() + "");
                    errorParams.put("err_msg", response.body() + "");
                    errorParams.put("err_action", "Image Download");
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                final Map<String, String> errorParams = new HashMap<>();
                errorParams.put("status", "Failure");
                errorParams.put("errpost", url);
                errorParams.put("err_msg", t.getMessage() + "");
                errorParams.put("err_action", "Image Download");
                if (context != null) {
                    errorApiCall(context, errorParams);
                }
                // Transport failures pass the raw throwable message to the caller without
                // translating it, and this path leaves the shared client in place.
                api_res.onFailure(t.getMessage());

            }
        });
    }

    //Function to convert the InputStream to a Byte-Array
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        // Copies the stream into a growing buffer 1024 bytes at a time until read returns -1. For
        // example, a 2500-byte stream that fills each read gives passes of 1024, 1024 and 452
        // bytes. An empty stream yields an empty array. The stream is not closed here; the caller
        // still owns it.
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            // Only the len bytes actually read are copied, because the tail of the buffer still
            // holds data from the previous pass.
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }


    /**
     * Encrypted login by username: the request key comes from the device id plus the upper-cased
     * username, so postParams must contain username and action. A status-1 reply is decrypted with
     * that key and may store new session keys; other statuses return the raw body as success. The
     * loader is shown and hidden through runOnUiThread, inherited through AppConstants.
     */
    public void getMCryptLoginForUsername(final Context context,
                                          final Map<String, String> postParams,
                                          final APIResponse api_res) {
        if (Pref.getIn().getDeviceId().equals("")) {
            Pref.getIn().saveDeviceId
                    (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        if (Pref.getIn().getAppCode().equals("")) {
            Pref.getIn().setAppCode(UUID.randomUUID().toString());
        }
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        String deviceId = Pref.getIn().getDeviceId();
        // Upper-casing the username before hashing means "abc" and "ABC" give the same key,
        // matching the upper-cased username sent in the username field.
        String key = MySession.getKey(deviceId + postParams.get("username").toUpperCase());

        upToNCharacters = key.substring(0, Math.min(key.length(), 16));

        postParams.put("version_code", "88");
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("crt", Pref.getIn().getCrt());
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("encrypted", "yes");
        postParams.put("proposal_id", Pref.getIn().getProposalID());


        String lagText = "";
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");

        try {
            // The loader is shown through runOnUiThread, so this method may be called off the main
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Utility.showProgressDialog_Loader(context, context.getString(R.string.loading),
                            context.getString(R.string.screen1_pls_wait_loading));
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String json = gson.toJson(postParams);
        final HashMap<String, String> fields = new HashMap<>();
        try {
            fields.put("encrypted_data", new CryptoHandler(upToNCharacters).encrypt(json));
            fields.put("device_id", new CryptoHandler(context.getResources().getString(R.string.static_key)).encrypt(Pref.getIn().getDeviceId()));
            // Unlike getMCryptCoreRes, the action is also sent in plain text as a form field, and
            // env_sec comes from a resource instead of the literal 1.
            fields.put("action", postParams.get("action"));
            fields.put("username", new CryptoHandler(context.getResources().getString(R.string.static_key)).encrypt(postParams.get("username").toUpperCase()));
            fields.put("env_sec", context.getResources().getString(R.string.env_sec_version));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            fields.put("encrypted_data", "");
            e.printStackTrace();
        }
        String host_name = "";
        // Login always uses the default host prefix; the BGV switch is not applied.
        host_name = context.getResources().getString(R.string.host_name);

        Call<String> call = apiService.getApiResult("acmeauto" + new SimpleDateFormat("ddMMyyyy",
                        Locale.getDefault()).format(new Date()),
                host_name + postParams.get("action"), fields);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> res) {
                if (res.isSuccessful()) {
                    if (res.body() != null && !res.body().equals("")) {
                        try {
                            if (!postParams.get("action").equalsIgnoreCase("homeapi") &&
                                    !postParams.get("action").equalsIgnoreCase("bgv_home_api") &&
                                    !postParams.get("action").equalsIgnoreCase("password_authenticate") &&
                                    !postParams.get("action").equalsIgnoreCase("authenticate") &&
                                    res.body().contains(".php")) {
                                api_res.onFailure(res.body());
                                final Map<String, String> errorParams = new HashMap<>();
                                errorParams.put("err_post", gson.toJson(postParams) + "");
                                errorParams.put("status", "Failure");
                                errorParams.put("err_code", res.code() + "");
                                errorParams.put("err_msg", res.body() + "");
                                errorParams.put("err_action", postParams.get("action"));
                                if (context != null) {
                                    errorApiCall(context, errorParams);
                                }
                            } else {
                                /*Session Check for encrypted data */
                                JSONObject jObj = new JSONObject(res.body());
                                int status = jObj.getInt("status");
                                // Any status other than 1 and 21 is passed through unchanged as
                                // success, so the caller must check the status itself. 21 also
                                // resets the shared client first.
                                if (status != 1) {
                                    if (status != 21) {
                                        decrypted = res.body();
                                        api_res.onSuccess(decrypted);
                                    } else {
                                        retrofit = null;
                                        api_res.onSuccess(res.body());
                                    }
                                } else {
                                    encrypted = jObj.getString("encrypted_data");
                                    decrypted = new CryptoHandler(upToNCharacters).decrypt(encrypted);
                                    JSONObject json = new JSONObject(decrypted.trim());        // Converting String Main to JSONObjectMain
                                    // The decrypted reply stores new keys only when it contains
                                    // dyn_key; without it the plaintext is still delivered and the
                                    // old keys remain.
                                    if (json.has("dyn_key")) {
                                        Pref.getIn().setSecureKeys(json.getString("dyn_key"), json.getString("encryption").equalsIgnoreCase("Yes"), upToNCharacters);
                                    }
                                    api_res.onSuccess(decrypted);
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            // A decryption or JSON error here reaches the caller as its message
                            // and is recorded only in Crashlytics, not at the error endpoint.
                            api_res.onFailure(e.getMessage());
                        }
                    } else {
                        final Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("err_post", gson.toJson(postParams) + "");
                        errorParams.put("status", "Failure");
                        errorParams.put("err_code", res.code() + "");
                        errorParams.put("err_msg", res.body() + "");
                        errorParams.put("err_action", postParams.get("action"));
                        if (context != null) {
                            errorApiCall(context, errorParams);
                        }
                        api_res.onFailure("Oops! Data Error");
                    }
                } else {
                    api_res.onFailure(context.getString(R.string.data_connection_error));
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(postParams) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_code", res.code() + "");
                    errorParams.put("err_msg", res.body() + "");
                    errorParams.put("err_action", postParams.get("action"));
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                }
                // The loader is dismissed after every response branch. The callback thread then
                // sleeps for 500 ms before returning.
                try {
                    RetrofitClient.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Utility.dismissDialog_Loader(context);
                        }
                    });
                    Thread.sleep(500);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure on login drops the shared client before the loader is
                // dismissed and the pin check runs.
                retrofit = null;
                try {
                    RetrofitClient.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Utility.dismissDialog_Loader(context);
                        }
                    });
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                /*
                reset CRT when the pin did not match
                 */
                if (t instanceof SSLPeerUnverifiedException) {
                    Pref.getIn().setCrt("");
                }
                String err_msg = t.getMessage();
                final Map<String, String> errorParams = new HashMap<>();
                errorParams.put("err_post", gson.toJson(postParams) + "");
                errorParams.put("status", "Failure");
                errorParams.put("err_msg", err_msg + "");
                errorParams.put("err_action", postParams.get("action"));
                if (context != null) {
                    errorApiCall(context, errorParams);
                }
                if (err_msg == null || err_msg.equals("") ||
                        err_msg.contains("timeout") ||
                        err_msg.equals("http_gateway_timeout") ||
                        err_msg.equals("http_client_timeout") ||
                        err_msg.equals("http_bad_gateway") ||
                        err_msg.equals("http_internal_error") ||
                        err_msg.equals("http_req_too_long") ||
                        err_msg.contains("failed to connect to ") ||
                        err_msg.contains("Failed to connect to ") ||
                        err_msg.contains("connection abort") ||
                        err_msg.contains("Sorry! Not connected to internet") ||
                        err_msg.contains("stream was reset") ||
                        err_msg.contains("Unable to resolve host")) {
                    err_msg = context.getString(R.string.oops_no_internet);
                }
                api_res.onFailure(err_msg);
            }
        });
    }

    /**
     * Encrypted login by mobile number: the key comes from the device id plus the mobile value in
     * postParams, which is also sent encrypted with the static key. Replies are handled like
     * getMCryptLoginForUsername, except that status 1 must carry dyn_key and encryption, or it
     * becomes a failure that is also reported to the error endpoint.
     */
    public void getMCryptLog(final Context context,
                             final Map<String, String> postParams,
                             final APIResponse api_res) {
        if (Pref.getIn().getDeviceId().equals("")) {
            Pref.getIn().saveDeviceId
                    (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        if (Pref.getIn().getAppCode().equals("")) {
            Pref.getIn().setAppCode(UUID.randomUUID().toString());
        }
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        String deviceId = Pref.getIn().getDeviceId();
        // postParams must already contain mobile; here it is the caller's value, not the stored
        // phone number.
        String key = MySession.getKey(deviceId + postParams.get("mobile"));

        upToNCharacters = key.substring(0, Math.min(key.length(), 16));

        postParams.put("version_code", "88");
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("crt", Pref.getIn().getCrt());
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("encrypted", "yes");
        postParams.put("proposal_id", Pref.getIn().getProposalID());
        String lagText = "";
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        postParams.put("password_login", Pref.getIn().getPassword_login());
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");

        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    Utility.showProgressDialog_Loader(context, context.getString(R.string.loading),
                            context.getString(R.string.screen1_pls_wait_loading));
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String json = gson.toJson(postParams);
        final HashMap<String, String> fields = new HashMap<>();
        try {
            fields.put("encrypted_data", new CryptoHandler(upToNCharacters).encrypt(json));
            fields.put("device_id", new CryptoHandler(context.getResources().getString(R.string.static_key)).encrypt(Pref.getIn().getDeviceId()));
            fields.put("action", postParams.get("action"));
            fields.put("mobile", new CryptoHandler(context.getResources().getString(R.string.static_key)).encrypt(postParams.get("mobile")));
            fields.put("env_sec", context.getResources().getString(R.string.env_sec_version));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            fields.put("encrypted_data", "");
            e.printStackTrace();
        }

        String host_name = "";
        host_name = context.getResources().getString(R.string.host_name);

        Call<String> call = apiService.getApiResult("acmeauto" + new SimpleDateFormat("ddMMyyyy",
                        Locale.getDefault()).format(new Date()),
                host_name + postParams.get("action"), fields);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> res) {

                if (res.isSuccessful()) {
                    if (res.body() != null && !res.body().equals("")) {
                        try {
                            if (!postParams.get("action").equalsIgnoreCase("homeapi") &&
                                    !postParams.get("action").equalsIgnoreCase("bgv_home_api") &&
                                    !postParams.get("action").equalsIgnoreCase("password_authenticate") &&
                                    !postParams.get("action").equalsIgnoreCase("authenticate") &&
                                    res.body().contains(".php")) {
                                api_res.onFailure(res.body());
                                final Map<String, String> errorParams = new HashMap<>();
                                errorParams.put("err_post", gson.toJson(postParams) + "");
                                errorParams.put("status", "Failure");
                                errorParams.put("err_code", res.code() + "");
                                errorParams.put("err_msg", res.body() + "");
                                errorParams.put("err_action", postParams.get("action"));
                                if (context != null) {
                                    errorApiCall(context, errorParams);
                                }
                            } else {
                                /*Session Check for encrypted data */
                                JSONObject jObj = new JSONObject(res.body());
                                int status = jObj.getInt("status");
                                if (status != 1) {
                                    if (status != 21) {
                                        decrypted = res.body();
                                        api_res.onSuccess(decrypted);
                                    } else {
                                        retrofit = null;
                                        api_res.onSuccess(res.body());
                                    }
                                } else {
                                    encrypted = jObj.getString("encrypted_data");
                                    decrypted = new CryptoHandler(upToNCharacters).decrypt(encrypted);
                                    JSONObject json = new JSONObject(decrypted.trim());        // Converting String Main to JSONObjectMain
                                    // Both dyn_key and encryption are read without a has check, so
                                    // a status-1 reply missing either field goes to the catch and
                                    // the caller gets a failure.
                                    Pref.getIn().setSecureKeys(json.getString("dyn_key"), json.getString("encryption").equalsIgnoreCase("Yes"), upToNCharacters);
                                    api_res.onSuccess(decrypted);
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            api_res.onFailure(e.getMessage());
                            final Map<String, String> errorParams = new HashMap<>();
                            errorParams.put("err_post", gson.toJson(postParams) + "");
                            errorParams.put("status", "Failure");
                            errorParams.put("err_code", res.code() + "");
                            errorParams.put("err_msg", res.body() + "");
                            errorParams.put("err_action", postParams.get("action"));
                            if (context != null) {
                                errorApiCall(context, errorParams);
                            }
                        }
                    } else {
                        // A 2xx reply with a null or empty body gives "Oops! Data Error" and is
                        // also reported.
                        api_res.onFailure("Oops! Data Error");
                        final Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("err_post", gson.toJson(postParams) + "");
                        errorParams.put("status", "Failure");
                        errorParams.put("err_code", res.code() + "");
                        errorParams.put("err_msg", res.body() + "");
                        errorParams.put("err_action", postParams.get("action"));
                        if (context != null) {
                            errorApiCall(context, errorParams);
                        }
                    }
                } else {
                    api_res.onFailure(context.getString(R.string.data_connection_error));
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(postParams) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_code", res.code() + "");
                    errorParams.put("err_msg", res.body() + "");
                    errorParams.put("err_action", postParams.get("action"));
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                }
                // Same closing step as the username login: dismiss on the UI thread, then a 500 ms
                // sleep on the callback thread.
                try {
                    RetrofitClient.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Utility.dismissDialog_Loader(context);
                        }
                    });
                    Thread.sleep(500);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                retrofit = null;
                try {
                    RetrofitClient.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Utility.dismissDialog_Loader(context);
                        }
                    });
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                /*
                reset CRT when the pin did not match
                 */
                if (t instanceof SSLPeerUnverifiedException) {
                    Pref.getIn().setCrt("");
                }
                String err_msg = t.getMessage();
                final Map<String, String> errorParams = new HashMap<>();
                errorParams.put("err_post", gson.toJson(postParams) + "");
                errorParams.put("status", "Failure");
                errorParams.put("err_msg", err_msg + "");
                errorParams.put("err_action", postParams.get("action"));
                if (context != null) {
                    errorApiCall(context, errorParams);
                }
                if (err_msg == null || err_msg.equals("") ||
                        err_msg.contains("timeout") ||
                        err_msg.equals("http_gateway_timeout") ||
                        err_msg.equals("http_client_timeout") ||
                        err_msg.equals("http_bad_gateway") ||
                        err_msg.equals("http_internal_error") ||
                        err_msg.equals("http_req_too_long") ||
                        err_msg.contains("failed to connect to ") ||
                        err_msg.contains("Failed to connect to ") ||
                        err_msg.contains("connection abort") ||
                        err_msg.contains("Sorry! Not connected to internet") ||
                        err_msg.contains("stream was reset") ||
                        err_msg.contains("Unable to resolve host")) {
                    err_msg = context.getString(R.string.oops_no_internet);
                }
                api_res.onFailure(err_msg);
            }
        });
    }

    /* Single key fail */
    private class KeyFail extends AsyncTask<String, Void, String> {
        /**
         * Runs a session-key refresh from an AsyncTask. doInBackground only calls
         * getMCryptSession, which enqueues its request and returns, so the task ends at once and
         * the replayed result arrives later through api_res. Only the context, from, action,
         * postParams, api_res and show values it holds reach getMCryptSession.
         */
        Context context;
        Map<String, String> postParams;
        APIResponse api_res;
        int where;
        String from, action;
        HashMap<String, String> transpostParams;
        String method_type;
        MultipartBody.Part body;
        boolean show;
        int endPoint;

        private KeyFail(final Context context,
                        final int where,
                        final String from,
                        final String action,
                        final Map<String, String> postParams,
                        final HashMap<String, String> transpostParams,
                        String method_type, MultipartBody.Part body,
                        APIResponse api_res,
                        boolean show, int endPoint) {
            this.context = context;
            this.postParams = postParams;
            this.api_res = api_res;
            this.where = where;
            this.from = from;
            this.action = action;
            this.transpostParams = transpostParams;
            this.method_type = method_type;
            this.body = body;
            this.show = show;
            this.endPoint = endPoint;
        }

        @Override
        protected String doInBackground(String... urls) {

            // The encrypted marker is blanked before the refresh; getMCryptSession sets it to yes
            // or no again before replaying the request.
            postParams.put("encrypted", "");
            getMCryptSession(context, from, action, postParams, api_res, show);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Result contract for the file uploads: onFinish receives the response body as text, and
     * onError receives either the translated transport message or "Failure: " followed by the HTTP
     * code.
     */
    public interface FileUploaderCallback {
        void onFinish(String responses);

        void onError(String msg);
    }

    /**
     * Uploads DocumentFile entries, such as those from the storage access framework, as indexed
     * multipart parts, each wrapped in a ProgressRequestBody whose progress, error and finish
     * callbacks do nothing. uploadSingleFile reads this.context, which this method never sets, so
     * an earlier request on this instance must have set it.
     */
    public void uploadFilesQ(Context context,
                             String Url,
                             DocumentFile[] files,
                             final Map<String, String> postParams,
                             FileUploaderCallback fileUploaderCallback) {
        if (Pref.getIn().getDeviceId().equals("")) {
            Pref.getIn().saveDeviceId
                    (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        if (Pref.getIn().getAppCode().equals("")) {
            Pref.getIn().setAppCode(UUID.randomUUID().toString());
        }
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        postParams.put("version_code", "88");
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("mobile", Pref.getIn().getPhone_number());
        postParams.put("employee_id", Pref.getIn().getEmp_id());
        postParams.put("password_login", Pref.getIn().getPassword_login());
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("proposal_id", Pref.getIn().getProposalID());
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        String lagText = "";
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");

        // Each upload entry point replaces the callback and resets the upload counters, so the
        // latest call owns the callback.
        this.fileUploaderCallback = fileUploaderCallback;
        this.documentFiles = files;
        uploadURL = Url;
        totalFileUploaded = 0;
        totalFileLength = 0;
        uploadIndex = -1;
        List<MultipartBody.Part> filesToUpload = new ArrayList<>();

        for (int i = 0; i < files.length; i++) {

            ProgressRequestBody requestFile = new ProgressRequestBody(context, files[i], new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                }

                @Override
                public void onError() {
                }

                @Override
                public void onFinish() {
                }

            });
            // MultipartBody.Part is used to send also the actual file name
            if (postParams.get("action").equalsIgnoreCase(context.getResources().getString(R.string.case_fe_reject))) {
                filesToUpload.add(MultipartBody.Part.createFormData("fe_rejection_files[" + i + "]", files[i].getName(), requestFile));
            } else {
                filesToUpload.add(MultipartBody.Part.createFormData("feedback_files[" + i + "]", files[i].getName(), requestFile));

            }

        }
        uploadSingleFile(postParams, filesToUpload);
    }

    /**
     * Same upload as uploadFilesQ for plain File objects, but it has no context parameter and uses
     * this.context throughout, including for the ANDROID_ID lookup. It therefore needs an earlier
     * apiCall, getNoCryptCoreRes or getMCryptCoreRes on this instance.
     */
    public void uploadFiles(String Url,
                            File[] files,
                            final Map<String, String> postParams,
                            FileUploaderCallback fileUploaderCallback) {
        if (Pref.getIn().getDeviceId().equals("")) {
            Pref.getIn().saveDeviceId
                    (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        if (Pref.getIn().getAppCode().equals("")) {
            Pref.getIn().setAppCode(UUID.randomUUID().toString());
        }
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        postParams.put("version_code", "88");
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("mobile", Pref.getIn().getPhone_number());
        postParams.put("employee_id", Pref.getIn().getEmp_id());
        postParams.put("password_login", Pref.getIn().getPassword_login());
        String lagText = "";
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");
        postParams.put("proposal_id", Pref.getIn().getProposalID());

        this.fileUploaderCallback = fileUploaderCallback;
        this.files = files;
        uploadURL = Url;
        totalFileUploaded = 0;
        totalFileLength = 0;
        uploadIndex = -1;
        List<MultipartBody.Part> filesToUpload = new ArrayList<>();

        for (int i = 0; i < files.length; i++) {

            // Each file is streamed when the request body is written, with the media type
            // multipart/form-data, not a type detected per file.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), files[i]);
            // MultipartBody.Part is used to send also the actual file name
            if (postParams.get("action").equalsIgnoreCase(context.getResources().getString(R.string.case_fe_reject))) {
                filesToUpload.add(MultipartBody.Part.createFormData("fe_rejection_files[" + i + "]", files[i].getName(), requestBody));
            } else {
                filesToUpload.add(MultipartBody.Part.createFormData("feedback_files[" + i + "]", files[i].getName(), requestBody));

            }

        }
        uploadSingleFile(postParams, filesToUpload);
    }

    // single file upload
    private void uploadSingleFile(final Map<String, String> postParams, List<MultipartBody.Part> fileUploadList) {
        // Sends the prepared parts and form map through uploadFile using this.context. Its host
        // exemptions add feedback and compare tutorial_info as a literal, unlike the other
        // methods, which use the resource string.
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        final Gson gson = new Gson();
        String host_name = "";
        host_name = context.getResources().getString(R.string.host_name);

        if (postParams.get("action").equalsIgnoreCase("tutorial_info") ||
                postParams.get("action").equalsIgnoreCase("update_profile_pic") ||
                postParams.get("action").equalsIgnoreCase("loadallcities") ||
                postParams.get("action").equalsIgnoreCase("feedback") ||
                postParams.get("action").equalsIgnoreCase("fcm_register") ||
                postParams.get("action").equalsIgnoreCase("app_logout")) {
            // these actions always use the default host
        } else if (Pref.getIn().isBGVVuser()) {
            host_name = context.getResources().getString(R.string.host_name_bgv);
        }
        Call<String> call = apiService.uploadFile("acmeauto" + new SimpleDateFormat("ddMMyyyy",
                        Locale.getDefault()).format(new Date()), host_name + postParams.get("action"),
                fileUploadList, postParams);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    // Any 2xx reply counts as finished; the body is not checked for a status field
                    // or a ".php" error page the way other requests are.
                    fileUploaderCallback.onFinish(response.body().toString());
                } else {
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(postParams) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_code", response.code() + "");
                    errorParams.put("err_msg", response.body() + "");
                    errorParams.put("err_action", postParams.get("action"));
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                    // For example, a 500 reply calls onError("Failure: 500 Response code from
                    // server").
                    fileUploaderCallback.onError("Failure: " + response.code() + " Response code from server");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Unlike uploadMultipleFile, a transport failure here leaves the shared client in
                // place.
                String err_msg = t.getMessage();
                final Map<String, String> errorParams = new HashMap<>();
                errorParams.put("err_post", gson.toJson(postParams) + "");
                errorParams.put("status", "Failure");
                errorParams.put("err_msg", err_msg + "");
                errorParams.put("err_action", postParams.get("action"));
                if (context != null) {
                    errorApiCall(context, errorParams);
                }
                if (err_msg == null || err_msg.equals("") ||
                        err_msg.contains("timeout") ||
                        err_msg.equals("http_gateway_timeout") ||
                        err_msg.equals("http_client_timeout") ||
                        err_msg.equals("http_bad_gateway") ||
                        err_msg.equals("http_internal_error") ||
                        err_msg.equals("http_req_too_long") ||
                        err_msg.contains("failed to connect to ") ||
                        err_msg.contains("Failed to connect to ") ||
                        err_msg.contains("connection abort") ||
                        err_msg.contains("Sorry! Not connected to internet") ||
                        err_msg.contains("stream was reset") ||
                        err_msg.contains("Unable to resolve host")) {
                    err_msg = context.getString(R.string.oops_no_internet);
                }
                fileUploaderCallback.onError(err_msg);

            }
        });
    }

    /**
     * Uploads plain Files under the part name from the bgv_multiple_media_upload resource,
     * skipping files that do not exist but keeping their index. With three files of which only the
     * first and third exist, the parts are [0] and [2]. Unlike uploadFiles it takes context as a
     * parameter and does not create the device id or send password_login.
     */
    public void uploadMultipleFiles(Context context,
                                    String Url,
                                    File[] files,
                                    final Map<String, String> postParams,
                                    FileUploaderCallback fileUploaderCallback) {
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        postParams.put("version_code", "88");
        postParams.put("api_id", context.getResources().getString(R.string.api_id));
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("app_code", Pref.getIn().getAppCode());
        postParams.put("mobile", Pref.getIn().getPhone_number());
        postParams.put("employee_id", Pref.getIn().getEmp_id());
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        String lagText = "";
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");
        postParams.put("proposal_id", Pref.getIn().getProposalID());

        this.fileUploaderCallback = fileUploaderCallback;
        this.files = files;
        uploadURL = Url;
        totalFileUploaded = 0;
        totalFileLength = 0;
        uploadIndex = -1;
        List<MultipartBody.Part> filesToUpload = new ArrayList<>();

        for (int i = 0; i < files.length; i++) {
            if (files[i].exists()) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), files[i]);
                // MultipartBody.Part is used to send also the actual file name
                filesToUpload.add(MultipartBody.Part.createFormData(context.getResources().getString(R.string.bgv_multiple_media_upload) + "[" + i + "]", files[i].getName(), requestBody));
            }
        }
        // The context argument is passed on, so this path does not depend on this.context.
        uploadMultipleFile(context, postParams, filesToUpload);
    }

    // multi files upload
    private void uploadMultipleFile(final Context context,final Map<String, String> postParams, List<MultipartBody.Part> fileUploadList) {
        // Same request and callback handling as uploadSingleFile, except that it uses the context
        // argument, keeps the standard five host exemptions and nulls the shared client on
        // transport failure.
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        final Gson gson = new Gson();
        String host_name = "";
        host_name = context.getResources().getString(R.string.host_name);

        if (postParams.get("action").equalsIgnoreCase(context.getString(R.string.tutorial_info)) ||
                postParams.get("action").equalsIgnoreCase("update_profile_pic") ||
                postParams.get("action").equalsIgnoreCase("loadallcities") ||
                postParams.get("action").equalsIgnoreCase("fcm_register") ||
                postParams.get("action").equalsIgnoreCase("app_logout")) {
            // these actions always use the default host
        } else if (Pref.getIn().isBGVVuser()) {
            host_name = context.getResources().getString(R.string.host_name_bgv);
        }
        Call<String> call = apiService.uploadFile("acmeauto" + new SimpleDateFormat("ddMMyyyy",
                        Locale.getDefault()).format(new Date()), host_name + postParams.get("action"),
                fileUploadList, postParams);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    fileUploaderCallback.onFinish(response.body().toString());
                } else {
                    final Map<String, String> errorParams = new HashMap<>();
                    errorParams.put("err_post", gson.toJson(postParams) + "");
                    errorParams.put("status", "Failure");
                    errorParams.put("err_code", response.code() + "");
                    errorParams.put("err_msg", response.body() + "");
                    errorParams.put("err_action", postParams.get("action"));
                    if (context != null) {
                        errorApiCall(context, errorParams);
                    }
                    fileUploaderCallback.onError("Failure: " + response.code() + " Response code from server");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                retrofit = null;
                String err_msg = t.getMessage();
                final Map<String, String> errorParams = new HashMap<>();
                errorParams.put("err_post", gson.toJson(postParams) + "");
                errorParams.put("status", "Failure");
                errorParams.put("err_msg", err_msg + "");
                errorParams.put("err_action", postParams.get("action"));
                if (context != null) {
                    errorApiCall(context, errorParams);
                }
                if (err_msg == null || err_msg.equals("") ||
                        err_msg.contains("timeout") ||
                        err_msg.equals("http_gateway_timeout") ||
                        err_msg.equals("http_client_timeout") ||
                        err_msg.equals("http_bad_gateway") ||
                        err_msg.equals("http_internal_error") ||
                        err_msg.equals("http_req_too_long") ||
                        err_msg.contains("failed to connect to ") ||
                        err_msg.contains("Failed to connect to ") ||
                        err_msg.contains("connection abort") ||
                        err_msg.contains("Sorry! Not connected to internet") ||
                        err_msg.contains("stream was reset") ||
                        err_msg.contains("Unable to resolve host")) {
                    err_msg = context.getString(R.string.oops_no_internet);
                }
                fileUploaderCallback.onError(err_msg);
            }
        });
    }

    /**
     * Posts an error report only when an error endpoint URL is stored in Pref; otherwise the
     * filled map is dropped. The caller's map is extended in place with device, user, language and
     * memory fields, and the whole map is sent as one JSON string. The reply is ignored, and a
     * failed report only nulls the shared client, so reports never trigger further reports.
     */
    public void errorApiCall(final Context context,
                             final Map<String, String> postParams) {
        /*

           Error Handling

         */
        apiService = RetrofitClient.getClient(context).create(APIService.class);
        postParams.put("version_code", "88");
        postParams.put("device_id", Pref.getIn().getDeviceId());
        postParams.put("user_id", Pref.getIn().getEmp_id());
        postParams.put("user_name", Pref.getIn().getUserName());
        postParams.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        postParams.put("from", "Acme 2.0");
        String lagText = "";
        if (Pref.getIn().getLangText().equalsIgnoreCase("english")) {
            lagText = "";
        } else {
            lagText = Pref.getIn().getLangText();
        }
        postParams.put("selected_lang", lagText);
        postParams.put("maxMemory", BaseActivity.maxMemory + "");
        postParams.put("usedMemory", BaseActivity.usedMemory + "");
        postParams.put("availableMemory", BaseActivity.availableMemory + "");
        postParams.put("heapMemory", BaseActivity.heapMemory + "");
        postParams.put("totalRam", totalMemory + "");
        postParams.put("availableRam", availMemory + "");
        postParams.put("lowmemory", lowMemory + "");
        postParams.put("threshold", threshold + "");
        postParams.put("proposal_id", Pref.getIn().getProposalID());
        // An empty stored endpoint means reporting is off; nothing is sent and no error is raised.
        if (!Pref.getIn().getErrorApi().equalsIgnoreCase("")) {
            /*
            Call to Get API Result
             */
            Call<String> call = apiService.getApiResult(Pref.getIn().getErrorApi(),
                    new Gson().toJson(postParams, HashMap.class));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> res) {
                    if (res.isSuccessful()) {
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed report is not retried or reported again; it only forces the next
                    // getClient call to build a new client.
                    retrofit = null;
                }
            });
        }
    }
}
