package com.meltevel.adroitauto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.rejection.ProfileCameraActivity;
import com.meltevel.adroitauto.db.DBCallsUser;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Customer;
import com.meltevel.adroitauto.db.models.UserApiData;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The profile (home bottom bar, drawer user details and picture): name, mobile, email and role of
 * the signed-in user (customer and agent logins show their stored name and number). Tapping the
 * picture takes a new one (ProfileCameraActivity) and sends it with action update_profile_pic.
 */
public class UserDetailsActivity extends BaseActivity {

    static final int REQUEST_PHOTO = 1501;
    ImageView picture;
    File photo;

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_user_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setText(getString(R.string.profile));
        picture = findViewById(R.id.user_pic);
        photo = new File(getFilesDir(), "profile_pic.jpg");
        showPicture(Pref.getIn().getProfileImage());
        if (Pref.getIn().isCustomer()) {
            Customer customer = LocalDB.getInstance(this).getDb().meltevelDao().getCustomerData();
            if (customer != null) {
                show(customer.getCp_name(), customer.getCp_mobile(), "", "");
            }
        } else if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            show(Pref.getIn().getAgentName(), Pref.getIn().getPhone_number(), "", "");
        } else {
            LocalDB.getInstance(this).getUser(new DBCallsUser() {
                @Override
                public void onSuccess(List<UserApiData> userApiData) {
                    if (userApiData != null && userApiData.size() > 0) {
                        UserApiData user = userApiData.get(0);
                        show(user.getFirst_name() + " " + user.getLast_name(), user.getMobile(), user.getEmail(), user.getRole_type_value());
                    }
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
        picture.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(UserDetailsActivity.this, ProfileCameraActivity.class);
                intent.putExtra("path", photo.getAbsolutePath());
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });
    }

    void show(String name, String mobile, String email, String role) {
        ((TextView) findViewById(R.id.user_name)).setText(getString(R.string.name) + ": " + value(name));
        ((TextView) findViewById(R.id.user_mobile)).setText(getString(R.string.mobile) + ": " + value(mobile));
        ((TextView) findViewById(R.id.user_email)).setText(getString(R.string.email_id) + ": " + value(email));
        ((TextView) findViewById(R.id.user_role)).setText(value(role));
    }

    static String value(String text) {
        return text == null ? "" : text;
    }

    void showPicture(String image) {
        Glide.with(this).load(image).placeholder(R.mipmap.app_logo).circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(picture);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && photo.exists()) {
            upload();
        }
    }

    void upload() {
        if (!Utility.checkInternetConnection(this)) {
            Utility.serviceParams(this);
            Toast.makeText(this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        Utility.showProgressDialog_Loader(this, getString(R.string.please_wait), "");
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", "update_profile_pic");
        MultipartBody.Part part = MultipartBody.Part.createFormData("profile_pic", photo.getName(),
                RequestBody.create(MediaType.parse("image/*"), photo));
        RetrofitClient.getInstance().updateProfileImage(this, params, part, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                Utility.dismissDialog_Loader(UserDetailsActivity.this);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 1) {
                        Pref.getIn().setProfileImage(object.has("profile_pic") ? object.getString("profile_pic") : photo.getAbsolutePath());
                        showPicture(Pref.getIn().getProfileImage());
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(UserDetailsActivity.this, object.getString("popup_header"), object.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(UserDetailsActivity.this, status, object);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Utility.dismissDialog_Loader(UserDetailsActivity.this);
                new Validation().showErrorAlert(getString(R.string.alert), errorMsg, UserDetailsActivity.this, null, null);
            }
        });
    }
}
