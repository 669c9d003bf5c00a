/*
 * Runs the login screen, which offers three option cards in ll_group (select_position 0, 1 and 2)
 * and, on the first two cards, a tab that switches between a username/password form and a mobile
 * OTP form. The submit button checks location, camera and audio permissions first. It then sends
 * the server request that matches the selected card and tab. Successful responses for cards 0 and
 * 1 are written into the Pref singleton and LocalDB tables by setloginData or guestotpData, and
 * the activity then replaces itself with an intro or home screen. The card 2 path in
 * customerRequestApi saves server settings, downloads overlay icons and then preview icons one at
 * a time through featureIconSync, stores a single Customer row, turns it into a CreateCase, and
 * opens the step 2 or step 3 case screen. These asynchronous callbacks share state through fields
 * such as fticons, featureIconsArrayList, previewUrlList, fromscreen, fee and the static
 * rowid_off.
 */
package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.chat_support_bot.ChatSupportActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.Categories;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Customer;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.PrefferedUsers;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.db.models.UserApiData;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class LoginActivityNew extends AppCompatActivity {
    private LinearLayout ll_group, ll_tabs, ll_register, ll_verify_otp;
    private TabLayout tl_group;
    private TextView tv_login, tv_logintype, tv_otp_error, tv_edit_mobile, tv_resend_otp, tv_customer_dec;
    private LinearLayout ll_edit_mobile;
    private CheckBox cb_remember;
    private TextInputLayout tl_username, tl_pwd, tl_mobile, tl_reg_no;
    private Button btn_submit;
    EditText et_username, et_pwd, et_mobile, et_reg_no;
    /**
     * Index of the selected option card among ll_group's children: 0, 1 or 2. It is set by the
     * card click listener in callanimation and read by showhideitems and the submit button, which
     * pair it with the selected tab to choose the visible form and the request to send.
     */
    private int select_position = 0;
    /**
     * Guard read by every field text watcher. While it is false, which is the case while code
     * blanks or fills fields in showhideitems, cleardata or the card listener, a watcher only
     * clears the field's error. While it is true, an empty or wrongly sized value shows the
     * field's error as the user types.
     */
    Boolean animation_check = false;
    OTPinView pinView;
    boolean is2nd = false;
    /**
     * Holds the "screen" value from the card 2 response. createCaseInDB uses it to choose the case
     * step and screen flags, and createCaseOffline1 uses it to choose the next screen. An empty
     * value or "screen_1" leads to the step 2 screen; any other value leads to image clean-up and
     * the step 3 screen.
     */
    String fromscreen = "";
    /**
     * Default "n" until a card 2 response supplies "bypass_screen2". isCustomerCaseExistORNot
     * copies it into the case only when no matching case exists yet.
     */
    String bypass_screen2 = "n";
    Utility utility;
    /**
     * Written on an I/O thread inside isCustomerCaseExistORNot and read in its completion callback
     * on the main thread. It is a field because the anonymous Action cannot assign a local
     * variable of the enclosing method. A null value means no stored case has the response's case
     * id for the current employee id.
     */
    CreateCase customerCreateCase;
    /**
     * Collects the downloaded images of the featureIconSync pass that is running. It is replaced
     * with a new list before each pass (overlay, then preview), and whatever it holds is written
     * to LocalDB when the pass ends, whether the last download succeeded or failed.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * Preview entries parsed from "overlay_images" in the card 2 response. customerRequestApi
     * starts it as a fresh list, so entries from an earlier attempt are never synced twice.
     * featureIconSync processes it as the second pass, after the overlay icons.
     */
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    /**
     * Number of downloads started in the current featureIconSync pass, so fticons - 1 is the index
     * of the icon in flight. It is reset to 0 before each pass.
     */
    int fticons;
    /**
     * Created by the first showFeatureIconDialog call of a pass and set back to null by
     * dismissFeatureIconDialog. A null value tells the next showFeatureIconDialog call to build
     * and show a new dialog instead of updating progress.
     */
    ProgressDialog_Custom progressDialogFeatureIcon;
    /**
     * Taken from "total_fee" and "payment_mode" in the card 2 response when the keys exist. Both
     * are cleared at the start of every customerRequestApi, so a missing key gives an empty string
     * rather than an earlier value. createCaseInDB copies both into the case.
     */
    String fee = "", payment_mode = "";
    /**
     * Filled on an I/O thread by deleteCaseImages and read in that method's completion callback.
     * Null means the query has not run.
     */
    java.util.List<CaseImages> caseImagesArrayList = null;
    CardView cvChatBot;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Toast.makeText(this, "testing", Toast.LENGTH_SHORT).show();
    }

    /**
     * Request codes that onRequestPermissionsResult dispatches on.
     * REQUEST_CODE_PERMISSIONS_LOCATION is used by requestLocationPermission. The private codes
     * are used by getPermisionForCamera, getpermissionaudio, getpermissionReadContact and
     * getPermisionForLocation. PERMISSION_REQUEST_CODE_GALLERY is only handled in the result
     * callback.
     */
    public static final int REQUEST_CODE_PERMISSIONS_LOCATION = 101;
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    private static final int PERMISSION_REQUEST_CODE_AUDIO = 2;
    private static final int PERMISSION_REQUEST_CODE_GALLERY = 5;
    private static final int PERMISSION_REQUEST_CODE_READCONTACT = 6;
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 7;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        // The layout has to be inflated before the findViewById calls below. Each lookup returns
        // null if the id is missing from activity_login_new, and the first listener call on that
        // view would then throw.
        setContentView(R.layout.activity_login_new);

        ll_group = findViewById(R.id.ll_group);
        ll_tabs = findViewById(R.id.ll_tabs);
        ll_register = findViewById(R.id.ll_register);
        ll_verify_otp = findViewById(R.id.ll_verify_otp);
        tl_group = findViewById(R.id.tl_group);
        tv_login = findViewById(R.id.tv_login);
        tv_logintype = findViewById(R.id.tv_logintype);
        cb_remember = findViewById(R.id.cb_remember);
        tl_username = findViewById(R.id.tl_username);
        et_username = findViewById(R.id.et_username);
        tl_pwd = findViewById(R.id.tl_pwd);
        et_pwd = findViewById(R.id.et_pwd);
        tl_mobile = findViewById(R.id.tl_mobile);
        et_mobile = findViewById(R.id.et_mobile);
        tl_reg_no = findViewById(R.id.tl_reg_no);
        et_reg_no = findViewById(R.id.et_reg_no);
        tv_otp_error = findViewById(R.id.tv_otp_error);
        ll_edit_mobile = findViewById(R.id.ll_edit_mobile);
        tv_edit_mobile = findViewById(R.id.tv_edit_mobile);
        tv_resend_otp = findViewById(R.id.tv_resend_otp);
        tv_customer_dec = findViewById(R.id.tv_customer_dec);
        btn_submit = findViewById(R.id.btn_submit);
        pinView = findViewById(R.id.secondPinView);
        cvChatBot = findViewById(R.id.cvChatBot);
        // callanimation runs 200 ms after onCreate. selectitem in callanimation reads getBottom()
        // of a card's first child, and that value stays 0 until the view has gone through layout.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                callanimation();
            }
        }, 200);

        // Tab 0 (the password form) is selected before the tab listener is attached, so this
        // start-up selection does not run onTabSelected.
        TabLayout.Tab tb = tl_group.getTabAt(0);
        tb.select();

        tl_group.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // animation_check is turned off while showhideitems runs cleardata, so blanking
                // the fields does not make every watcher show a required error. It is turned back
                // on so later user edits are validated.
                animation_check = false;
                showhideitems();
                animation_check = true;

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Goes back from code entry to number entry. The register link is shown again only for
        // card 1 with the OTP tab, which matches what showhideitems shows for that combination.
        // The pin is cleared, so a new code must be typed after the number is sent again.
        ll_edit_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (select_position == 1 && tl_group.getSelectedTabPosition() == 1) {
                    ll_register.setVisibility(View.VISIBLE);

                } else {
                    ll_register.setVisibility(View.GONE);
                }

                pinView.setText("");
                ll_verify_otp.setVisibility(View.GONE);
                tv_otp_error.setVisibility(View.INVISIBLE);
                tl_mobile.setVisibility(View.VISIBLE);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each permission check becomes 1 (granted) or 0. The nested ifs below show the
                // explanation dialog for the first missing permission in the order location
                // (dialog 6), camera (dialog 2), audio (dialog 3). The form is processed only when
                // all three are granted.
                int location = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                int camera = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                int permisionAudio = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                if (location != 0) {
                    if (camera != 0) {
                        if (permisionAudio != 0) {
                            // Card 0 with the password tab. Both fields are checked separately, so
                            // both errors can appear after a single tap. The request is sent only
                            // when both fields are non-empty.
                            if (select_position == 0 && tl_group.getSelectedTabPosition() == 0) {
                                if (et_username.getText().toString().length() < 1) {
                                    tl_username.setError(getResources().getString(R.string.err_username));
                                }
                                if (et_pwd.getText().toString().length() < 1) {
                                    tl_pwd.setError(getResources().getString(R.string.err_pwd));
                                }

                                if (et_username.getText().toString().length() > 0 && et_pwd.getText().toString().length() > 0) {
                                    passordRequestApi();
                                }

                            } else if (select_position == 0 && tl_group.getSelectedTabPosition() == 1) {
                                // Card 0 with the OTP tab. The same button sends the code while
                                // tl_mobile is visible and checks the code once ll_verify_otp is
                                // visible; loginApi swaps those visibilities on success, so
                                // visibility is the state. The number needs at least 10 characters
                                // and the pin exactly 6 before anything is sent.
                                if (et_mobile.getText().toString().length() < 10) {
                                    tl_mobile.setError(getResources().getString(R.string.err_mobile));
                                } else {
                                    if (tl_mobile.getVisibility() == View.VISIBLE) {
                                        loginApi(et_mobile.getText().toString());
                                    } else if (ll_verify_otp.getVisibility() == View.VISIBLE) {
                                        if (pinView.getText().toString().length() < 6) {
                                            tv_otp_error.setVisibility(View.VISIBLE);
                                        } else {
                                            tv_otp_error.setVisibility(View.INVISIBLE);
                                            // The employee id and number come from Pref, not from
                                            // the fields. loginApi stored the number when the code
                                            // was sent.
                                            autenticateOtp(Pref.getIn().getEmp_id(), Pref.getIn().getPhone_number(), pinView.getText().toString());
                                        }
                                    }

                                }


                            } else if (select_position == 1 && tl_group.getSelectedTabPosition() == 0) {
                                // Card 1 with the password tab. Validation matches card 0;
                                // passordRequestApi adds is_agent when the stored login type is
                                // "guest", which the card listener sets for card 1.
                                if (et_username.getText().toString().length() < 1) {
                                    tl_username.setError(getResources().getString(R.string.err_username));
                                }
                                if (et_pwd.getText().toString().length() < 1) {
                                    tl_pwd.setError(getResources().getString(R.string.err_pwd));
                                }

                                if (et_username.getText().toString().length() > 0 && et_pwd.getText().toString().length() > 0) {
                                    passordRequestApi();
                                }


                            } else if (select_position == 1 && tl_group.getSelectedTabPosition() == 1) {
                                // Card 1 with the OTP tab follows the same two-step flow as card 0
                                // but calls the guest endpoints.
                                if (et_mobile.getText().toString().length() < 10) {
                                    tl_mobile.setError(getResources().getString(R.string.err_mobile));
                                } else {
                                    if (tl_mobile.getVisibility() == View.VISIBLE) {
                                        guestLoginApi(et_mobile.getText().toString());
                                    } else if (ll_verify_otp.getVisibility() == View.VISIBLE) {
                                        if (pinView.getText().toString().length() < 6) {
                                            tv_otp_error.setVisibility(View.VISIBLE);
                                        } else {
                                            tv_otp_error.setVisibility(View.INVISIBLE);
                                            // Uses the number guestLoginApi saved in Pref. No
                                            // employee id is sent on this path.
                                            guestAutenticateOtp(Pref.getIn().getPhone_number(), pinView.getText().toString());
                                        }
                                    }

                                }

                            } else if (select_position == 2) {
                                // Card 2 hides the tabs in showhideitems, so the tab index is not
                                // checked here. Both fields are validated together. For example, a
                                // 9-character number with a filled registration number shows only
                                // the mobile error and sends nothing.
                                if (et_mobile.getText().toString().length() < 10) {
                                    tl_mobile.setError(getResources().getString(R.string.err_mobile));
                                }
                                if (et_reg_no.getText().toString().length() < 1) {
                                    tl_reg_no.setError(getResources().getString(R.string.err_reg_no));
                                }

                                if (et_mobile.getText().toString().length() > 9 && et_reg_no.getText().toString().length() > 0) {
                                    customerRequestApi(et_mobile.getText().toString(), et_reg_no.getText().toString());
                                }

                            }
                        } else {
                            alertMessageDialog(3);
                        }
                    } else {
                        alertMessageDialog(2);
                    }

                } else {
                    alertMessageDialog(6);

                }


            }
        });

        // Chooses the resend endpoint from the stored login type rather than from select_position:
        // "guest" calls guestLoginApi and anything else calls loginApi. OnSingleClickListener
        // drops taps that come within 800 ms of the previous one, so a double tap sends a single
        // request.
        tv_resend_otp.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(LoginActivityNew.this, "Otp Screen", "Resend verification code click", "");

                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                    guestLoginApi(et_mobile.getText().toString());
                } else {
                    loginApi(et_mobile.getText().toString());
                }

            }
        });

        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the username-required error as soon as the field becomes empty through
                // typing, and clears it once any character is entered.
                if (!animation_check) {
                    tl_username.setError("");
                } else {
                    if (s.length() > 0) {
                        tl_username.setError("");
                    } else {
                        tl_username.setError(getResources().getString(R.string.err_username));
                    }
                }
            }
        });

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Password counterpart of the username watcher. It runs in onTextChanged with the
                // new text length.
                if (!animation_check) {
                    tl_pwd.setError("");
                } else {
                    if (charSequence.length() > 0) {
                        tl_pwd.setError("");
                    } else {
                        tl_pwd.setError(getResources().getString(R.string.err_pwd));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The number is treated as valid only at exactly 10 characters, so 9 and 11 both
                // show the error while the user types.
                if (!animation_check) {
                    tl_mobile.setError("");
                } else {
                    if (charSequence.length() == 10) {
                        tl_mobile.setError("");
                    } else {
                        tl_mobile.setError(getResources().getString(R.string.err_mobile));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_reg_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The registration number only has to be non-empty.
                if (!animation_check) {
                    tl_reg_no.setError("");
                } else {
                    if (charSequence.length() > 0) {
                        tl_reg_no.setError("");
                    } else {
                        tl_reg_no.setError(getResources().getString(R.string.err_reg_no));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // otpcode configures the pin view before the screen is used, so its 6-item size matches
        // the 6-character checks in the submit listener.
        otpcode();
        // Opens the sign-up flow through advisorSignupDetails. The single-click guard keeps a
        // double tap from sending the form request twice.
        ll_register.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                advisorSignupDetails();
            }
        });
        // Restores the credentials remembered for card 0 from the general keys. The separate agent
        // keys are restored only when card 1 is tapped.
        if (Pref.getIn().isIschecked()) {
            cb_remember.setChecked(true);
            et_username.setText(Pref.getIn().getLogin_username());
            et_pwd.setText(Pref.getIn().getLogin_password());
        } else {
            cb_remember.setChecked(false);
        }

        cvChatBot.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent next = new Intent(LoginActivityNew.this, ChatSupportActivity.class);
                startActivity(next);
            }
        });

        // The help prompt is shown until startSpotlightView records that it has appeared once.
        if (!Pref.getIn().isSpotLightShownForLogin()) {
            startSpotlightView();
        }
    }

    /**
     * Points a tap-target prompt at the chat card's first child. The shown flag is written only
     * after show() returns, so if building or showing the prompt throws, the flag stays unset and
     * the prompt is tried again on the next launch.
     */
    private void startSpotlightView() {
        try {
            new MaterialTapTargetPrompt.Builder(this)
                    .setTarget(cvChatBot.getChildAt(0))
                    .setPrimaryText(getString(R.string.need_any_help))
                    .setSecondaryText(getString(R.string.need_any_help_msg))
                    .setAnimationInterpolator(new CycleInterpolator(0))
                    .setPromptFocal(new RectanglePromptFocal())
                    .show();
            Pref.getIn().setSpotLightShownForLogin(true);
        } catch (Exception e) {
            // the help prompt is optional, a failure to show it is ignored
        }

    }


    /**
     * Blanks every input, error, the remember checkbox and the pin. Callers that need remembered
     * credentials, such as callanimation and the card listener, write them back after this has
     * run.
     */
    private void cleardata() {
        tl_username.setError("");
        et_username.setText("");
        tl_pwd.setError("");
        et_pwd.setText("");
        tl_mobile.setError("");
        et_mobile.setText("");
        tl_reg_no.setError("");
        et_reg_no.setText("");
        cb_remember.setChecked(false);
        pinView.setText("");
    }

    /**
     * Sets up the pin view with 6 cells, matching the length checks in the submit listener and the
     * watcher below. Sizes come from dimension resources and colours from colour resources.
     */
    private void otpcode() {
        pinView.setTextColor(getResources().getColor(R.color.gray));
        pinView.setItemCount(6);
        pinView.setItemHeight(getResources().getDimensionPixelSize(R.dimen.otp_pin_view_item_size));
        pinView.setItemWidth(getResources().getDimensionPixelSize(R.dimen.otp_pin_view_item_sizewidth));
        pinView.setItemRadius(getResources().getDimensionPixelSize(R.dimen.otp_pin_view_item_radius));
        pinView.setItemSpacing(getResources().getDimensionPixelSize(R.dimen.otp_pin_view_item_spacing));
        pinView.setLineWidth(getResources().getDimensionPixelSize(R.dimen.otp_pin_view_item_line_width));
        pinView.setAnimationEnable(true);// start animation when adding text
        pinView.setCursorVisible(true);
        pinView.setCursorColor(getResources().getColor(R.color.gray_dark));
        pinView.setCursorWidth(getResources().getDimensionPixelSize(R.dimen.otp_pin_view_cursor_width));
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the sixth digit is entered, the "code too short" error is hidden and the
                // keyboard is closed so the submit button is in view. Shorter input leaves both as
                // they are.
                if (s.length() == 6) tv_otp_error.setVisibility(View.INVISIBLE);
                if (s.length() == 6) {
                    hideKeyboard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pinView.setItemBackgroundColor(Color.BLACK);
        pinView.setItemBackground(getResources().getDrawable(R.drawable.login_otp_item_bg));
        pinView.setItemBackgroundResources(R.drawable.login_otp_item_bg);
        pinView.setHideLineWhenFilled(false);
    }

    /**
     * Does nothing when no view has focus, because there is no window token to pass to the input
     * method manager.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Resets the form and then shows the inputs for the current card and tab. Cards 0 and 1 with
     * tab 0 show username, password and remember-me. With tab 1 they show only the mobile number,
     * and the submit label becomes "send OTP". Card 2 shows mobile and registration number
     * whatever the tab. Card 1 alone keeps the register link.
     */
    void showhideitems() {
        hideKeyboard();
        cleardata();
        // Remember-me and the code entry are hidden first, so only the branches for the password
        // forms show the checkbox again.
        cb_remember.setVisibility(View.GONE);
        ll_verify_otp.setVisibility(View.GONE);
        if (select_position == 0 && tl_group.getSelectedTabPosition() == 0) {
            tv_login.setText(getString(R.string.login_as_an));
            tv_logintype.setText(getString(R.string.login_executive_client));
            ll_tabs.setVisibility(View.VISIBLE);
            tv_customer_dec.setVisibility(View.GONE);
            tl_username.setVisibility(View.VISIBLE);
            tl_pwd.setVisibility(View.VISIBLE);
            cb_remember.setVisibility(View.VISIBLE);
            tl_mobile.setVisibility(View.GONE);
            tl_reg_no.setVisibility(View.GONE);
            ll_register.setVisibility(View.GONE);
            btn_submit.setText(getString(R.string.proceed));
        } else if (select_position == 0 && tl_group.getSelectedTabPosition() == 1) {
            tv_login.setText(getString(R.string.login_as_an));
            tv_logintype.setText(getString(R.string.login_executive_client));
            tv_customer_dec.setVisibility(View.GONE);
            ll_tabs.setVisibility(View.VISIBLE);
            tl_username.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the password field's space in the OTP forms, so the
            // layout height does not change when the tab is switched.
            tl_pwd.setVisibility(View.INVISIBLE);
            tl_mobile.setVisibility(View.VISIBLE);
            tl_reg_no.setVisibility(View.GONE);
            ll_register.setVisibility(View.GONE);
            btn_submit.setText(getString(R.string.login_send_otp));
        } else if (select_position == 1 && tl_group.getSelectedTabPosition() == 0) {
            tv_login.setText(getString(R.string.login_as_an));
            tv_logintype.setText(getString(R.string.agent));
            tv_customer_dec.setVisibility(View.GONE);
            ll_tabs.setVisibility(View.VISIBLE);
            tl_username.setVisibility(View.VISIBLE);
            cb_remember.setVisibility(View.VISIBLE);
            tl_pwd.setVisibility(View.VISIBLE);
            tl_mobile.setVisibility(View.GONE);
            tl_reg_no.setVisibility(View.GONE);
            ll_register.setVisibility(View.VISIBLE);
            btn_submit.setText(getString(R.string.proceed));
        } else if (select_position == 1 && tl_group.getSelectedTabPosition() == 1) {
            tv_login.setText(getString(R.string.login_as_an));
            tv_logintype.setText(getString(R.string.agent));
            tv_customer_dec.setVisibility(View.GONE);
            ll_tabs.setVisibility(View.VISIBLE);
            tl_username.setVisibility(View.GONE);
            tl_pwd.setVisibility(View.INVISIBLE);
            tl_mobile.setVisibility(View.VISIBLE);
            tl_reg_no.setVisibility(View.GONE);
            ll_register.setVisibility(View.VISIBLE);
            btn_submit.setText(getString(R.string.login_send_otp));
        } else if (select_position == 2) {
            tv_login.setText(getString(R.string.login_as_an));
            tv_logintype.setText(getString(R.string.login_customer));
            tv_customer_dec.setVisibility(View.VISIBLE);
            ll_tabs.setVisibility(View.GONE);
            tl_username.setVisibility(View.GONE);
            tl_pwd.setVisibility(View.GONE);
            tl_mobile.setVisibility(View.VISIBLE);
            tl_reg_no.setVisibility(View.VISIBLE);
            ll_register.setVisibility(View.GONE);
            btn_submit.setText(getString(R.string.proceed));
        }

    }

    /**
     * Highlights the first card and attaches a click listener to every card. Each child of
     * ll_group must be a LinearLayout with at least two children of its own, because the casts and
     * selectitem rely on that.
     */
    void callanimation() {
        // selectitem calls showhideitems, and that method's cleardata wipes the fields. The
        // remembered card 0 credentials are therefore written again right after.
        selectitem((LinearLayout) ll_group.getChildAt(0));
        if (Pref.getIn().isIschecked()) {
            cb_remember.setChecked(true);
            et_username.setText(Pref.getIn().getLogin_username());
            et_pwd.setText(Pref.getIn().getLogin_password());
        }
        animation_check = false;
        // animation_check has just been set to false, so in this loop the work that takes effect
        // is the click listener given to each card.
        for (int i = 0; i < ll_group.getChildCount(); i++) {
            final LinearLayout itemview = (LinearLayout) ll_group.getChildAt(i);
            if (animation_check) {
                if (i == select_position) {
                    selectitem(itemview);
                    itemview.setClickable(false);
                } else {
                    unselectitem(itemview);
                    itemview.setClickable(true);
                }
            }

            // Makes the tapped card the selected one, marks the others as unselected, and stores
            // the login type that the rest of the screen uses.
            itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animation_check = false;
                    for (int j = 0; j < ll_group.getChildCount(); j++) {
                        LinearLayout childitem = (LinearLayout) ll_group.getChildAt(j);
                        if (itemview == childitem) {
                            // Switching to the password tab first means the new card always opens
                            // on its username/password form. If the OTP tab was active,
                            // onTabSelected runs showhideitems once with the old position, and
                            // selectitem runs it again with the new one.
                            TabLayout.Tab tb = tl_group.getTabAt(0);
                            tb.select();
                            animation_check = false;
                            // select_position has to be set before selectitem, because
                            // showhideitems inside it reads the position to choose which inputs to
                            // show.
                            select_position = j;
                            selectitem(itemview);
                            childitem.setClickable(false);

                            // Remembered credentials are restored after selectitem has cleared the
                            // fields. Card 0 reads the general keys and card 1 reads the agent
                            // keys, the same split passordRequestApi uses when saving. Card 2 gets
                            // nothing back.
                            if (j == 0) {
                                if(Pref.getIn().isIschecked()){
                                    cb_remember.setChecked(true);
                                    et_username.setText(Pref.getIn().getLogin_username());
                                    et_pwd.setText(Pref.getIn().getLogin_password());
                                }else{
                                    cb_remember.setChecked(false);
                                }

                            } else if (j == 1) {
                                if(Pref.getIn().isIschecked_agent()){
                                    cb_remember.setChecked(true);
                                    et_username.setText(Pref.getIn().getLogin_username_agent());
                                    et_pwd.setText(Pref.getIn().getLogin_password_agent());
                                }else{
                                    cb_remember.setChecked(false);
                                }
                            }

                        } else {
                            unselectitem(childitem);
                            childitem.setClickable(true);
                        }
                    }
                    // Login type by card: 0 gives "", 1 gives "guest", and 2 gives "customer".
                    // passordRequestApi, the resend link and the permission chains read this value
                    // from Pref.
                    if (select_position == 0) {
                        Pref.getIn().setLoginType("");
                    } else if (select_position == 1) {
                        Pref.getIn().setLoginType("guest");
                    }else{
                        Pref.getIn().setLoginType("customer");
                    }
                }
            });

        }
        animation_check = true;
    }

    /**
     * Gives the card the selected background and swaps its two children vertically. For example,
     * if child 0 ends 48 px below the top of the card, child 0 moves down 48 px and child 1 moves
     * up 48 px. Then showhideitems rebuilds the form.
     */
    void selectitem(LinearLayout ll) {
        ll.setBackgroundResource(R.drawable.login_sel_blue_rect);
        float ydiff = ll.getChildAt(0).getBottom();
        moveanimation(ll.getChildAt(0), ydiff);
        moveanimation(ll.getChildAt(1), -ydiff);
        showhideitems();
    }

    /**
     * Puts both children back at translation 0, which moveanimation also uses to turn their text
     * black again.
     */
    void unselectitem(LinearLayout ll) {
        ll.setBackgroundResource(R.drawable.login_blue_unsel_reg);
        moveanimation(ll.getChildAt(0), 0);
        moveanimation(ll.getChildAt(1), 0);
    }

    /**
     * Animates translationY to the target over 300 ms. A TextView that is moved away from rest
     * turns white, and one returned to 0 turns black, so the text colour follows the card's
     * selected state.
     */
    void moveanimation(View v, float ydiff) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationY", ydiff);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        if (v instanceof TextView) {
            if (ydiff == 0) {
                ((TextView) v).setTextColor(getResources().getColor(R.color.black));
            } else {
                ((TextView) v).setTextColor(getResources().getColor(R.color.white));
            }
        }
    }


    /**
     * Asks the server to send a code to the guest number. Status 1 is the only value that moves
     * the screen to code entry; status 14 shows the no-access message, and any other status goes
     * to Utility.apiErrorStatusRes. A response that cannot be parsed is only logged.
     */
    public void guestLoginApi(String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("action", getResources().getString(R.string.guestlogin));
        RetrofitClient.getInstance().getMCryptLog(this, params, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // The number is saved so guestAutenticateOtp can send it with the code.
                        // The employee id is set to an empty string on this path.
                        Pref.getIn().setPhone_number(mobile);
                        Pref.getIn().setEmp_id("");
                        ll_register.setVisibility(View.GONE);
                        // Shows the number the user entered, with a "+91 " prefix. The field is
                        // read when the callback runs, not when the request was sent.
                        tv_edit_mobile.setText("+91 " + et_mobile.getText().toString());
                        ll_verify_otp.setVisibility(View.VISIBLE);
                        tv_otp_error.setVisibility(View.INVISIBLE);
                        // These visibility changes are what make the next submit tap verify the
                        // code instead of sending another one.
                        cb_remember.setVisibility(View.GONE);
                        tl_mobile.setVisibility(View.GONE);
                        tl_pwd.setVisibility(View.GONE);
                        btn_submit.setText(getString(R.string.proceed));

                    } else if (status == 14) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), getString(R.string.login_no_access_to_this_user));
                    } else {
                        Utility.apiErrorStatusRes(LoginActivityNew.this, status, jsonObject);

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), res);
            }
        });
    }

    /**
     * Same two-step flow as guestLoginApi for card 0. It sends an empty employee_id and does not
     * touch the stored employee id.
     */
    public void loginApi(String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", "");
        params.put("mobile", mobile);
        params.put("action", getResources().getString(R.string.generateotp));
        RetrofitClient.getInstance().getMCryptLog(this, params, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        Pref.getIn().setPhone_number(mobile);
                        tv_edit_mobile.setText("+91 " + et_mobile.getText().toString());
                        ll_verify_otp.setVisibility(View.VISIBLE);
                        tv_otp_error.setVisibility(View.INVISIBLE);
                        cb_remember.setVisibility(View.GONE);
                        tl_mobile.setVisibility(View.GONE);
                        tl_pwd.setVisibility(View.GONE);
                        btn_submit.setText(getString(R.string.proceed));

                    } else if (status == 14) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), getString(R.string.login_no_access_to_this_user));
                    } else if (status == 7) {
                        Validation validation = new Validation();
                        validation.alertIndusMessageDialog(LoginActivityNew.this, getString(R.string.login_title), jsonObject.getString("details"));
                    } else {
                        Utility.apiErrorStatusRes(LoginActivityNew.this, status, jsonObject);

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), res);
            }
        });
    }

    /**
     * Saves or clears remembered credentials, then sends the username/password request. The
     * "guest" login type uses its own set of keys, so cards 0 and 1 each restore their own values.
     * The save happens before the request, so a ticked box keeps the entered values even if the
     * login is rejected.
     */
    public void passordRequestApi() {
        HashMap<String, String> params = new HashMap<>();
        if (cb_remember.isChecked()) {
            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                Pref.getIn().setIschecked_agent(true);
                Pref.getIn().setLogin_password_agent(et_pwd.getText().toString());
                Pref.getIn().setLogin_username_agent(et_username.getText().toString());
            } else {
                Pref.getIn().setIschecked(true);
                Pref.getIn().setLogin_password(et_pwd.getText().toString());
                Pref.getIn().setLogin_username(et_username.getText().toString());
            }

        } else {
            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                Pref.getIn().setIschecked_agent(false);
                Pref.getIn().setLogin_password_agent("");
                Pref.getIn().setLogin_username_agent("");
            } else {
                Pref.getIn().setIschecked(false);
                Pref.getIn().setLogin_password("");
                Pref.getIn().setLogin_username("");
            }

        }
        params.put("username", et_username.getText().toString());
        params.put("password", et_pwd.getText().toString());
        // is_agent is sent only for the "guest" login type; for other types the key is left out.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            params.put("is_agent", "1");
        }
        params.put("action", getResources().getString(R.string.password_authenticate));
        RetrofitClient.getInstance().getMCryptLoginForUsername(this, params, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // password_login is set to "1" before branching, so both the guest and
                        // non-guest outcomes record that the password path was used.
                        Pref.getIn().setPassword_login("1");
                        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                            guestotpData(jsonObject);
                        } else {

                            UserApiData userApiData = new UserApiData();
                            // "fields" is read twice: once as a string for Gson mapping into
                            // UserApiData, and once as a JSONObject for keys read one at a time. A
                            // missing "fields" or "case_alias_name" throws, and the catch below
                            // shows the exception message.
                            String fieldsData = jsonObject.getString("fields");
                            JSONObject jsonObject1 = jsonObject.getJSONObject("fields");

                            Pref.getIn().setCaseName(jsonObject1.getString("case_alias_name"));

                            Gson gson = new Gson();
                            userApiData = gson.fromJson(fieldsData, UserApiData.class);
                            Pref.getIn().setUser_category(userApiData.getUser_category());
                            if (jsonObject1.has("appointment_schedule")) {
                                Pref.getIn().setAppointment_schedule(jsonObject1.getString("appointment_schedule"));
                            }

                            // user_category is saved first. A value of 0 opens a dialog where the
                            // user chooses the category, 2 sets the BGV flag, and any other value
                            // clears it. Every branch ends in setloginData, the first one only
                            // after the user picks an option.
                            if (userApiData.getUser_category() == 0) {
                                // no category yet, let the user choose one
                                categoryDialog(jsonObject);

                            } else if (userApiData.getUser_category() == 2) {
                                Pref.getIn().setBGVUser(true);
                                setloginData(jsonObject);
                            } else {
                                Pref.getIn().setBGVUser(false);
                                setloginData(jsonObject);
                            }

                        }

                    } else if (status == 14) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), getString(R.string.login_no_access_to_this_user));
                    } else if (status == 7) {
                        Validation validation = new Validation();
                        validation.alertIndusMessageDialog(LoginActivityNew.this, getString(R.string.login_title), jsonObject.getString("details"));
                    } else {
                        Utility.apiErrorStatusRes(LoginActivityNew.this, status, jsonObject);

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Validation validation = new Validation();
                    validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), e.getMessage());
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), res);
            }
        });
    }

    /**
     * Looks up a case by mobile number and registration number, stores the returned settings,
     * syncs overlay and preview images, and then creates the local case. Errors anywhere in
     * parsing or sync set-up end in a dialog with the exception message, and no customer row is
     * written.
     */
    public void customerRequestApi(String cust_mobile, String cust_vehno) {

        // These fields are cleared before each request, so values from an earlier attempt cannot
        // reach createCaseInDB when the new response leaves out their keys.
        fee = "";
        payment_mode = "";
        previewUrlList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", cust_mobile);
        params.put("reg_no", cust_vehno);
        params.put("action", getResources().getString(R.string.requestcustomer));
        // The number is saved in Pref before the request is sent. The employee id is set to the
        // same number only on success.
        Pref.getIn().setPhone_number(cust_mobile);
        RetrofitClient.getInstance().getMCryptLog(this, params, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // Every key read with getString in this block is required. A missing key
                        // throws a JSONException, and the outer catch turns it into a dialog. Keys
                        // checked with has() are optional, and the Pref values behind them keep
                        // their earlier contents when absent.
                        Customer customer = new Customer();
                        JSONObject jo = jsonObject.getJSONObject("data");
                        Pref.getIn().setCreated_by_user_id(jo.getString("created_by_user_id"));
                        customer.setCreated_by_user_id(jo.getString("created_by_user_id"));
                        customer.setCase_id(jo.getString("case_id"));
                        customer.setCho_id(jo.getString("cho_id"));
                        customer.setCreated_source(jo.getString("created_source"));
                        customer.setCho_name(jo.getString("cho_name"));
                        customer.setCro_id(jo.getString("cro_id"));
                        customer.setCro_name(jo.getString("cro_name"));
                        customer.setCbo_id(jo.getString("cbo_id"));
                        customer.setCbo_name(jo.getString("cbo_name"));
                        customer.setCbom_id(jo.getString("cbom_id"));
                        customer.setCbom_name(jo.getString("cbom_name"));
                        customer.setCbe_id(jo.getString("cbe_id"));
                        customer.setCbe_name(jo.getString("cbe_name"));

                        customer.setBusiness_type_id(jo.getString("business_type_id"));
                        customer.setBusiness_type_name(jo.getString("business_type_name"));
                        customer.setService_type_id(jo.getString("service_type_id"));
                        customer.setService_type_name(jo.getString("service_type_name"));
                        customer.setCp_name(jo.getString("cp_name"));
                        customer.setCp_mobile(jo.getString("cp_mobile"));
                        customer.setVehicle_location(jo.getString("vehicle_location"));
                        customer.setReg_no(jo.getString("reg_no"));
                        customer.setProduct_type_id(jo.getString("product_type_id"));
                        customer.setProduct_type_name(jo.getString("product_type_name"));
                        customer.setAsset_make_id(jo.getString("asset_make_id"));
                        customer.setAsset_make(jo.getString("asset_make"));
                        customer.setAsset_model_id(jo.getString("asset_model_id"));
                        customer.setAsset_model(jo.getString("asset_model"));
                        customer.setAsset_variant_id(jo.getString("asset_variant_id"));
                        customer.setAsset_variant(jo.getString("asset_variant"));
                        customer.setTemplate_id(jo.getString("template_id"));
                        customer.setTemplate_value(jo.getString("template_value"));
                        customer.setTemplate_json(jo.getString("template_json"));
                        if (jo.has("total_fee")) {
                            fee = jo.getString("total_fee");
                        }
                        if (jo.has("payment_mode")) {
                            payment_mode = jo.getString("payment_mode");
                        }

                        if (jo.has("show_preview_image")) {
                            // The boolean from the response is stored as 1 or 0.
                            customer.setShow_preview_image(jo.getBoolean("show_preview_image") ? 1 : 0);
                        }
                        if (jo.has("preview_image_timer")) {
                            customer.setPreview_image_timer(jo.getInt("preview_image_timer"));
                        }
                        // The customer's user id is the mobile number sent in the request, not a
                        // value from the response.
                        customer.setUser_id(cust_mobile);
                        customer.setQc_template_id(jo.getString("qc_template_id"));

                        Pref.getIn().setEmp_id(cust_mobile);
                        // "screen" and "bypass_screen2" are required here and decide the case's
                        // step and the next screen later on.
                        fromscreen = jo.getString("screen");
                        bypass_screen2 = jo.getString("bypass_screen2");

                        if (jsonObject.has("errorApi")) {
                            Pref.getIn().setErrorApi(jsonObject.getString("errorApi"));
                        }

                        if (jo.has("mincompression")) {
                            Pref.getIn().setMincompression(jo.getInt("mincompression"));
                        }

                        if (jo.has("mediumcompression")) {
                            Pref.getIn().setMediumcompression(jo.getInt("mediumcompression"));
                        }

                        if (jo.has("compressflag")) {
                            Pref.getIn().setCompressflag(jo.getBoolean("compressflag"));
                        }

                        if (jo.has("maxcompression")) {
                            Pref.getIn().setMaxcompression(jo.getInt("maxcompression"));
                        }

                        if (jo.has("show_payment_flow")) {
                            Pref.getIn().setShow_payment_flow(jo.getString("show_payment_flow"));
                        }
                        if (jo.has("distance_frequency")) {
                            Pref.getIn().setDistance_frequency(jo.getInt("distance_frequency"));
                        }

                        if (jo.has("time_frequency")) {
                            Pref.getIn().setTime_frequency(jo.getInt("time_frequency"));
                        }

                        if (jo.has("privacy_policy")) {
                            Pref.getIn().setPrivacy_policy(jo.getString("privacy_policy"));
                        }
                        if (jo.has("payment_privacy_policy")) {
                            Pref.getIn().setPayment_policy(jo.getString("payment_privacy_policy"));
                        }

                        if (jo.has("bypass_screen4")) {
                            Pref.getIn().setBypass_screen4(jo.getString("bypass_screen4"));
                        }

                        if (jo.has("imageflow_alert_text")) {
                            Pref.getIn().setImageflow_alert_text(jo.getString("imageflow_alert_text"));
                        }
                        if (jo.has("video_timestamp")) {
                            Pref.getIn().setVideo_timestamp(jo.getString("video_timestamp"));
                        }

                        if (jo.has("export_offline_gallery")) {
                            Pref.getIn().setExport_offline_gallery(jo.getString("export_offline_gallery"));
                        }

                        // The helpline and terms keys have their own try block, so a response
                        // without them is logged and the login continues.
                        try {

                            Pref.getIn().setPrefString("helpline_south", jo.getString("helpline_south"));
                            Pref.getIn().setPrefString("helpline_north", jo.getString("helpline_north"));
                            Pref.getIn().setPrefString("helpline_west", jo.getString("helpline_west"));
                            Pref.getIn().setPrefString("helpline_east", jo.getString("helpline_east"));
                            Pref.getIn().setPrefString("helpline_email", jo.getString("helpline_email"));

                            Pref.getIn().setPrefString("tc_text", jo.getString("tc_text"));
                            Pref.getIn().setPrefString("tcflag", jo.getString("tcflag"));
                        } catch (Exception exception) {
                            FirebaseCrashlytics.getInstance().recordException(exception);
                            exception.printStackTrace();
                        }

                        // Tyre data, feature icons, languages and overlay images share one try
                        // block. A failure anywhere in it shows the exception message and stops
                        // before any image sync or customer insert.
                        try {
                            ArrayList<TyreData> tyredataArray = new ArrayList<>();
                            JSONArray jsonArray = jo.getJSONArray("tyres");
                            // Flattens the tyre groups into one row per tyre name. Each row
                            // carries the group's tyre count and a comma-joined list of its
                            // values.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                String no_tyres = jsonArray.getJSONObject(i).getString("no_tyres");
                                JSONArray tyre_name = jsonArray.getJSONObject(i).getJSONArray("tyre_name");
                                for (int j = 0; j < tyre_name.length(); j++) {
                                    String value = "";

                                    String tyre_names = tyre_name.getJSONObject(j).getString("name");
                                    for (int k = 0; k < tyre_name.getJSONObject(j).getJSONArray("values").length(); k++) {
                                        // Every value is added with a leading comma. For example,
                                        // values ["a","b"] build ",a,b", and substring(1) below
                                        // turns that into "a,b". A name with no values stays "".
                                        value = value + "," + tyre_name.getJSONObject(j).getJSONArray("values").getString(k);
                                    }
                                    TyreData tyreData = new TyreData();
                                    tyreData.setNo_tyres(no_tyres);
                                    tyreData.setTyre_name(tyre_names);
                                    tyreData.setTyre_values(value.isEmpty() ? value : value.substring(1, value.length()));
                                    tyredataArray.add(tyreData);
                                }

                            }
                            // The tyre table is written only when at least one row was built.
                            if (tyredataArray.size() > 0) {
                                LocalDB.getInstance(getApplicationContext()).insertTyres(tyredataArray);
                            }


                            // "featureicons" is required. Each element is mapped into a
                            // FeatureIcon with Gson, and its value and id are later used as the
                            // download URL and the icon id.
                            JSONArray featureiconJsonArray = jo.getJSONArray("featureicons");
                            ArrayList<FeatureIcon> featureIconArrayList = new ArrayList<>();
                            for (int i = 0; i < featureiconJsonArray.length(); i++) {
                                Gson gson = new Gson();
                                FeatureIcon featureIcon = gson.fromJson(featureiconJsonArray.get(i).toString(), FeatureIcon.class);
                                featureIconArrayList.add(featureIcon);
                            }

                            // Language data sits at the top level of the response, not inside
                            // "data", and is optional.
                            if (jsonObject.has("language_data")) {
                                ArrayList<MultiLanguage> multiLanguageArrayList = new ArrayList<>();
                                JSONArray multiLanguageJsonArray = jsonObject.getJSONArray("language_data");
                                Type type = new TypeToken<ArrayList<MultiLanguage>>() {
                                }.getType();
                                multiLanguageArrayList = new Gson().fromJson(multiLanguageJsonArray.toString(), type);
                                if (multiLanguageArrayList.size() > 0) {
                                    LocalDB.getInstance(LoginActivityNew.this).insertAllMultiLanguage(multiLanguageArrayList);
                                }
                            }

                            // Overlay images are optional. They go into previewUrlList and are
                            // synced as the second, "preview" pass.
                            if(jo.has("overlay_images")){
                                JSONArray imagejsonArray = jo.getJSONArray("overlay_images");
                                for(int i=0;i<imagejsonArray.length();i++){
                                    Gson gson = new Gson();
                                    FeatureIcon selection = gson.fromJson(imagejsonArray.get(i).toString(),FeatureIcon.class);
                                    previewUrlList.add(selection);
                                }
                            }
                            //Delete overlay icons and preview urls
                            LocalDB.getInstance(LoginActivityNew.this).getDb().meltevelDao().deleteFeatureIcons("sync","overlay");
                            // Icons stored by earlier syncs are deleted before new ones are
                            // downloaded, so the table holds only this response's icons.
                            LocalDB.getInstance(LoginActivityNew.this).getDb().meltevelDao().deleteFeatureIcons("sync","preview");
                            //Sync the overlay icons first; without them, sync the preview urls
                            if (featureIconArrayList.size() > 0 ) {
                                fticons = 0;
                                featureIconsArrayList = new ArrayList<>();
                                featureIconSync(customer,featureIconArrayList, 1);
                            } else {
                                if(previewUrlList!=null && previewUrlList.size()>0) {

                                    dismissFeatureIconDialog();
                                    featureIconsArrayList = new ArrayList<>();
                                    fticons=0;
                                    featureIconSync(customer,previewUrlList,2);

                                }else{
                                    //If overlay icons or preview icons not found sync call will not establish and trigger insert customer
                                    insertCustomer(customer);
                                    dismissFeatureIconDialog();
                                }
                            }

                        } catch (Exception exception) {
                            FirebaseCrashlytics.getInstance().recordException(exception);
                            exception.printStackTrace();
                            Validation validation = new Validation();
                            validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), exception.getMessage());
                        }


                    } else if (status == 14) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), getString(R.string.login_no_access_to_this_user));
                    } else {
                        Utility.apiErrorStatusRes(LoginActivityNew.this, status, jsonObject);

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Validation validation = new Validation();
                    validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), e.getMessage());
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), res);
            }
        });
    }

    /**
     * On the first call of a pass it builds and shows a dialog whose maximum is the number of
     * icons, with progress 0. Later calls only move the progress bar. For three icons the calls
     * report 0, 1 and 2 before each download.
     */
    void showFeatureIconDialog(String title, int count, int progress) {
        try {   // Show ProgressDialog When sync is started
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(this, R.style.ProgressDialog);
                progressDialogFeatureIcon.setwidth();
                progressDialogFeatureIcon.setMessage(title, "imagecnt");
                progressDialogFeatureIcon.setMax(count);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();

            } else {
                progressDialogFeatureIcon.setProgress(progress);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismissal is skipped while the activity is finishing or when no dialog is showing. The field
     * is cleared only after a real dismissal, which lets the next showFeatureIconDialog call
     * create a new dialog.
     */
    void dismissFeatureIconDialog() {
        try {
            if (!isFinishing() && progressDialogFeatureIcon != null && progressDialogFeatureIcon.isShowing()) {
                progressDialogFeatureIcon.dismiss();
                progressDialogFeatureIcon = null;

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Downloads the list one icon at a time, starting the next download from the previous one's
     * callback. image_path must not be empty, because the first step reads index fticons - 1 = 0.
     * When the list is done it stores the images, then starts the preview pass (from = 1) or
     * stores the customer (from = 2).
     */
    void featureIconSync(final Customer customer, ArrayList<FeatureIcon> image_path, int from) {
        showFeatureIconDialog(getString(from == 1 ? R.string.syncing_icons : R.string.syncing_preview_icons), image_path.size(), fticons);
        // fticons is increased before the request, so fticons - 1 names the icon being downloaded
        // here and in both callbacks.
        fticons++;
        RetrofitClient.getInstance().getImageFromUrl(LoginActivityNew.this, image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] res) {
                // Any download except the last adds its image to the batch and starts the next
                // one. For three icons, the callbacks for the first two run this branch with
                // fticons at 1 and 2.
                if (fticons < image_path.size()) {
                    FeatureIcons featureIcons = new FeatureIcons();
                    featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                    featureIcons.setImage(res);
                    featureIcons.setFromscreen("sync");
                    featureIcons.setType(from == 1 ? "overlay" : "preview");
                    featureIcons.setIcon_id(image_path.get(fticons - 1).getId() + "");
                    featureIconsArrayList.add(featureIcons);

                    featureIconSync(customer,image_path, from);

                } else {
                    if (fticons == image_path.size()) {
                        FeatureIcons featureIcons = new FeatureIcons();
                        featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                        featureIcons.setImage(res);
                        featureIcons.setType(from == 1 ? "overlay" : "preview");
                        featureIcons.setIcon_id(image_path.get(fticons - 1).getId() + "");
                        featureIcons.setFromscreen("sync");
                        featureIconsArrayList.add(featureIcons);
                    }
                    if (featureIconsArrayList.size() > 0) {

                        // The whole batch is written in one call, with from choosing the type.
                        LocalDB.getInstance(LoginActivityNew.this).insertAllFeatureIconsNew(featureIconsArrayList, from);
                    }
                    dismissFeatureIconDialog();
                    // After the overlay pass the counter and batch are reset for the preview pass,
                    // which runs only if previewUrlList is non-empty. Otherwise, and after the
                    // preview pass, the customer row is stored.
                    if(from == 1){
                        fticons = 0;
                        featureIconsArrayList = new ArrayList<>();
                        if(previewUrlList.size() > 0) {
                            featureIconSync(customer,previewUrlList, 2);
                        }else{
                            insertCustomer(customer);
                        }
                    }else{
                        insertCustomer(customer);
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                // A failed icon is skipped: a toast shows the message and the next download starts
                // without adding anything. The dialog has been dismissed and set to null, so the
                // next step shows a new dialog starting from progress 0.
                dismissFeatureIconDialog();
                Toast.makeText(LoginActivityNew.this, res, Toast.LENGTH_SHORT).show();
                if (fticons < image_path.size()) {
                    featureIconSync(customer, image_path, from);
                } else {
                    // When the failed icon was the last one, the icons collected so far are still
                    // saved and the flow moves on exactly as in the success branch.
                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(LoginActivityNew.this).insertAllFeatureIconsNew(featureIconsArrayList, from);
                    }
                    if (from == 1) {
                        fticons = 0;
                        featureIconsArrayList = new ArrayList<>();
                        if (previewUrlList.size() > 0) {
                            featureIconSync(customer, previewUrlList, 2);
                        } else {
                            insertCustomer(customer);
                        }
                    } else {
                        insertCustomer(customer);
                    }
                }
            }
        });
    }

    /**
     * Loads the sign-up form and opens SignUpActivity. Cities are fetched first when the local
     * city table is empty.
     */
    public void advisorSignupDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.advisor_signup_form));
        RetrofitClient.getInstance().apiCall(this, params, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // The raw response is passed to Utility.writeToFile before navigation.
                        Utility.writeToFile(res, LoginActivityNew.this);
                        Intent intent;
                        if (LocalDB.getInstance(LoginActivityNew.this).getDb().meltevelDao().getCityCount() == 0) {
                            get_cities_guest();
                        } else {
                            intent = new Intent(LoginActivityNew.this, SignUpActivity.class);
                            startActivity(intent);
                        }

                    } else if (status == 14) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), getString(R.string.login_no_access_to_this_user));
                    } else {
                        Utility.apiErrorStatusRes(LoginActivityNew.this, status, jsonObject);

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), res);
            }
        });
    }

    /**
     * Downloads states with their cities for the sign-up screen, stores them, and then opens
     * SignUpActivity.
     */
    public void get_cities_guest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("is_advisor", "1");
        params.put("action", getResources().getString(R.string.guestloadallcities));
        Utility.eventTrack(this, "Agent Self Registration Screen", "Sync process guestloadallcities api call", "guestloadallcities");
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray jsonStateArray = jsonObject.getJSONArray("list");
                            ArrayList<Cities> cityArrayList = new ArrayList<>();


                            // Flattens the state list into one Cities row per city, repeating the
                            // state id and name in each row. For example, a state with three
                            // cities gives three rows.
                            for (int i = 0; i < jsonStateArray.length(); i++) {
                                String state_id = jsonStateArray.getJSONObject(i).getString("id");
                                String state_name = jsonStateArray.getJSONObject(i).getString("name");

                                JSONArray jsonCitiesArray = jsonStateArray.getJSONObject(i).getJSONArray("cities");
                                for (int j = 0; j < jsonCitiesArray.length(); j++) {
                                    Cities cities = new Cities();

                                    String city_id = jsonCitiesArray.getJSONObject(j).getString("id");
                                    String city_name = jsonCitiesArray.getJSONObject(j).getString("name");

                                    cities.setState_id(state_id);
                                    cities.setState_name(state_name);
                                    cities.setCity_id(city_id);
                                    cities.setCity_name(city_name);

                                    cityArrayList.add(cities);
                                }
                            }

                            // Cities are stored, and an event records the end time, only when at
                            // least one row was built. SignUpActivity is opened either way.
                            if (cityArrayList.size() > 0) {
                                Utility.eventTrack(LoginActivityNew.this, "Agent Self Registration Home Screen", "Sync process ended", DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());

                                LocalDB.getInstance(getApplicationContext()).insertAllCities(cityArrayList);
                            }

                            Intent intent = new Intent(LoginActivityNew.this, SignUpActivity.class);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            new Validation().showErrorAlert(getString(R.string.login_cities_data), ex.getMessage(), LoginActivityNew.this, null, null);
                        }

                    } else if (status == 90) {
                        Utility.forceLogoutAlert(LoginActivityNew.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(LoginActivityNew.this, status, jsonObject);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    new Validation().showErrorAlert(getString(R.string.login_cities_data), e.getMessage(), LoginActivityNew.this, null, null);
                }
            }

            @Override
            public void onFailure(String error) {
                new Validation().showErrorAlert(getString(R.string.login_cities_data), error, LoginActivityNew.this, null, null);
            }
        });
    }



    /**
     * Verifies the code for card 0. Its success handling matches the non-guest password path: save
     * case_alias_name, user_category and appointment_schedule, then let the category decide
     * between the chooser dialog and setloginData.
     */
    public void autenticateOtp(String employee_id, String mobile, String otp) {
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", employee_id);
        params.put("mobile", mobile);
        params.put("otp", otp);
        params.put("action", getResources().getString(R.string.authenticate));
        RetrofitClient.getInstance().apiCall(this, params, true, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        UserApiData userApiData = new UserApiData();
                        String fieldsData = jsonObject.getString("fields");
                        JSONObject jsonObject1 = jsonObject.getJSONObject("fields");
                        Pref.getIn().setCaseName(jsonObject1.getString("case_alias_name"));
                        Gson gson = new Gson();
                        userApiData = gson.fromJson(fieldsData, UserApiData.class);
                        Pref.getIn().setUser_category(userApiData.getUser_category());
                        if (jsonObject1.has("appointment_schedule")) {
                            Pref.getIn().setAppointment_schedule(jsonObject1.getString("appointment_schedule"));
                        }
                        if (userApiData.getUser_category() == 0) {
                            // no category yet, let the user choose one
                            categoryDialog(jsonObject);

                        } else if (userApiData.getUser_category() == 2) {
                            Pref.getIn().setBGVUser(true);
                            setloginData(jsonObject);
                        } else {
                            Pref.getIn().setBGVUser(false);
                            setloginData(jsonObject);
                        }
                    } else if (status == 14) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), getString(R.string.login_no_access_to_this_user));
                    } else if (status == 7) {
                        Validation validation = new Validation();
                        validation.alertIndusMessageDialog(LoginActivityNew.this, getString(R.string.login_title), jsonObject.getString("details"));
                    } else {
                        Utility.apiErrorStatusRes(LoginActivityNew.this, status, jsonObject);

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Validation validation = new Validation();
                    validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                Validation validation = new Validation();
                validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), error);
            }
        });
    }

    /**
     * Asks a user without a category to pick one in a bottom sheet. The sheet cannot be dragged
     * and opens fully expanded. Either option sets the BGV flag and then runs setloginData with
     * the response, which navigates away.
     */
    public void categoryDialog(final JSONObject jo) {
        LocaleManager.setLocale(this);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        bottomSheetDialog.setDismissWithAnimation(true);
        bottomSheetDialog.setContentView(R.layout.bottom_choose_category);
        bottomSheetDialog.getBehavior().setDraggable(false);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        final RadioButton rb_automobile = bottomSheetDialog.findViewById(R.id.rb_automobile);
        final RadioButton rb_bg_verify = bottomSheetDialog.findViewById(R.id.rb_bg_verify);

        final ImageView iv_auto_logo = bottomSheetDialog.findViewById(R.id.iv_auto_logo);
        final ImageView iv_bg_verify_logo = bottomSheetDialog.findViewById(R.id.iv_bg_verify_logo);

        rb_automobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_bg_verify.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_sel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_unsel_bg_verify);
                // The BGV flag has to be set before setloginData, which finishes this activity.
                Pref.getIn().setBGVUser(false);

                Utility.eventTrack(LoginActivityNew.this, "Otp Screen", "User Dialog automobile click", "");

                setloginData(jo);

                // The sheet is dismissed 200 ms later, after setloginData has already started the
                // next screen and finished this one.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomSheetDialog.dismiss();
                    }
                }, 200);
            }
        });

        rb_bg_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_automobile.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_unsel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_sel_bg_verify);
                Pref.getIn().setBGVUser(true);

                Utility.eventTrack(LoginActivityNew.this, "Otp Screen", "User Dialog bgv click", "");

                setloginData(jo);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomSheetDialog.dismiss();
                    }
                }, 200);
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Writes the response's "fields" object into LocalDB lookup tables and Pref settings, marks
     * the user as logged in, and opens the intro or home screen in a new task. A JSONException
     * from a missing required key shows its message and leaves the user on this screen.
     */
    public void setloginData(JSONObject jsonObject) {
        try {
                UserApiData userApiData = new UserApiData();
                String fieldsData = jsonObject.getString("fields");
                JSONObject jsonObject1 = jsonObject.getJSONObject("fields");
                Pref.getIn().setCaseName(jsonObject1.getString("case_alias_name"));
                Gson gson = new Gson();
                userApiData = gson.fromJson(fieldsData, UserApiData.class);
                JSONObject jsonObjectType = jsonObject.getJSONObject("fields");
                // Flattens categories into one row per category and type pair. For example,
                // category c1 with types t1 and t2 gives the rows (c1, t1) and (c1, t2).
                JSONArray jsonArrayType = jsonObjectType.getJSONArray("categories");
                ArrayList<Categories> categoriesLocal = new ArrayList<>();
                for (int i = 0; i < jsonArrayType.length(); i++) {
                    JSONObject jsonObjectAllCategories = jsonArrayType.getJSONObject(i);
                    String AllCategories_Id = jsonObjectAllCategories.getString("id");
                    String AllCategories_Name = jsonObjectAllCategories.getString("name");
                    JSONArray allTypeArray = jsonObjectAllCategories.getJSONArray("types");

                    for (int j = 0; j < allTypeArray.length(); j++) {
                        Categories categories1 = new Categories();
                        JSONObject types = allTypeArray.getJSONObject(j);
                        String type_id = types.getString("id");
                        String type_name = types.getString("name");
                        categories1.setCat_id(AllCategories_Id);
                        categories1.setCat_name(AllCategories_Name);
                        categories1.setType_id(type_id);
                        categories1.setType_name(type_name);
                        categoriesLocal.add(categories1);
                    }

                }
                saveCategoryType(categoriesLocal);


                ArrayList<BusinessType> businesstypeArrayList = new ArrayList<>();
                ArrayList<ProductType> productTypeArrayList = new ArrayList<>();
                ArrayList<ProductSubTypes> productSubTypesArrayList = new ArrayList<>();
                JSONObject jsonObjectBusiness = jsonObject.getJSONObject("fields");
                // Flattens business types into one row per business and service type pair, each
                // tagged with the user's id and "login". Every service type must include
                // "request_flags".
                JSONArray jsonArrayBusiness = jsonObjectBusiness.getJSONArray("business_types");
                for (int i = 0; i < jsonArrayBusiness.length(); i++) {
                    JSONObject jsobj = jsonArrayBusiness.getJSONObject(i);
                    String Business_id = jsobj.getString("id");
                    String Business_name = jsobj.getString("name");
                    JSONArray serviceTypeArray = jsobj.getJSONArray("service_type");
                    for (int j = 0; j < serviceTypeArray.length(); j++) {
                        JSONObject serviceObj = serviceTypeArray.getJSONObject(j);
                        String Servicetype_id = serviceObj.getString("id");
                        String Servicetype_name = serviceObj.getString("name");
                        String request_flag = serviceObj.getString("request_flags");
                        BusinessType businessTypes = new BusinessType();

                        businessTypes.setBusiness_id(Business_id);
                        businessTypes.setBusiness_name(Business_name);
                        businessTypes.setServicetype_id(Servicetype_id);
                        businessTypes.setServicetype_name(Servicetype_name);
                        businessTypes.setRequest_flag(request_flag);
                        businessTypes.setClient_id(userApiData.getId());
                        businessTypes.setUser_from("login");
                        businesstypeArrayList.add(businessTypes);

                        // Product types and subtypes are collected only when agreement_flag is 1.
                        // The flag is read once per service type, so it is not needed when there
                        // are no service types.
                        if (jsonObject1.getInt("agreement_flag") == 1) {
                            JSONArray productTypeArray = serviceObj.getJSONArray("product_type");
                            for (int k = 0; k < productTypeArray.length(); k++) {
                                JSONObject productObj = productTypeArray.getJSONObject(k);
                                String Producttype_id = productObj.getString("id");
                                String Producttype_name = productObj.getString("name");
                                ProductType productTypes = new ProductType();
                                productTypes.setCat_id(userApiData.getId());
                                productTypes.setBusiness_id(Business_id);
                                productTypes.setService_id(Servicetype_id);
                                productTypes.setType_id(Producttype_id);
                                productTypes.setType_name(Producttype_name);
                                productTypes.setUser_from("login");
                                productTypeArrayList.add(productTypes);

                                JSONArray productSubTypeArray = productObj.getJSONArray("product_sub_type");
                                for (int l = 0; l < productSubTypeArray.length(); l++) {
                                    JSONObject productSubObj = productSubTypeArray.getJSONObject(l);
                                    String productsubtype_id = productSubObj.getString("id");
                                    String productsubtype_name = productSubObj.getString("name");

                                    ProductSubTypes productSubTypes = new ProductSubTypes();
                                    productSubTypes.setCat_id(userApiData.getId());
                                    productSubTypes.setBusiness_id(Business_id);
                                    productSubTypes.setService_id(Servicetype_id);
                                    productSubTypes.setProduct_id(Producttype_id);
                                    productSubTypes.setSub_type_id(productsubtype_id);
                                    productSubTypes.setSub_type_name(productsubtype_name);
                                    productSubTypes.setUser_from("login");
                                    // contains relies on ProductSubTypes.equals to drop a subtype
                                    // that appears under more than one product or service.
                                    if (!productSubTypesArrayList.contains(productSubTypes)) {
                                        productSubTypesArrayList.add(productSubTypes);
                                    }

                                }

                            }
                        }
                    }


                }
                if (jsonObject1.has("fe_reject_flow")) {
                    Pref.getIn().setFe_reject_flow(jsonObject1.getString("fe_reject_flow"));
                }
                if (jsonObject1.has("fe_reject_reasons")) {
                    Pref.getIn().setFe_reject_reasons(jsonObject1.getString("fe_reject_reasons"));
                }

                if (jsonObject1.has("auto_allocation_reject_reasons")) {
                    Pref.getIn().setAuto_allocation_reject_reasons(jsonObject1.getString("auto_allocation_reject_reasons"));
                }

                if (jsonObject1.has("offline_gallery_timer"))
                    Pref.getIn().setTimercount(jsonObject1.getString("offline_gallery_timer"));
                if (jsonObject1.has("show_payment_flow"))
                    Pref.getIn().setShow_payment_flow(jsonObject1.getString("show_payment_flow"));
                if (jsonObject1.has("export_offline_gallery"))
                    Pref.getIn().setExport_offline_gallery(jsonObject1.getString("export_offline_gallery"));

                if (jsonObject1.has("stage_filters")) {
                    Pref.getIn().setStage_filters(jsonObject1.getString("stage_filters"));
                }

                // The three lookup tables are saved here, before the required settings below are
                // read. If one of those keys is missing, the tables are already written but login
                // stops without the login status being set.
                saveProductSubType(productSubTypesArrayList);
                saveProductType(productTypeArrayList);
                saveBusinessType(businesstypeArrayList);

                if (jsonObject1.has("template_count")) {
                    Pref.getIn().setTemplate_count(jsonObject1.getInt("template_count"));
                }
                
                if (jsonObject1.has("branch_users_count")) {
                    Pref.getIn().setBranchusercount(jsonObject1.getInt("branch_users_count"));
                }

                // These nine keys are required; a missing key throws and jumps to the catch at the
                // end of the method.
                Pref.getIn().setRequest_meltevel(jsonObject1.getString("request_meltevel"));
                Pref.getIn().setRequest_customer(jsonObject1.getString("request_customer"));
                Pref.getIn().setRequest_internal(jsonObject1.getString("request_internal"));
                Pref.getIn().setCreate_case_flow(jsonObject1.getString("create_case_flow"));
                Pref.getIn().setCo_user(jsonObject1.getString("co_user"));
                Pref.getIn().setState(jsonObject1.getString("branch_state_id"));
                Pref.getIn().setCity(jsonObject1.getString("branch_city_id"));
                Pref.getIn().setMFGYear(jsonObject1.getString("year"));
                Pref.getIn().setExpress_flow(jsonObject1.getString("express_flow"));
                if (jsonObject1.has("direct_flow")) {
                    Pref.getIn().setDirect_flow(jsonObject1.getString("direct_flow"));
                }
                if (jsonObject1.has("insuff_flow")) {
                    Pref.getIn().setInsuff_flow(jsonObject1.getString("insuff_flow"));
                }
                if (jsonObject1.has("show_offline_gallery")) {
                    Pref.getIn().setShow_offline_gallery(jsonObject1.getString("show_offline_gallery"));
                }

                if (jsonObject1.has("cust_amount_msg")) {
                    Pref.getIn().setAmount_msg(jsonObject1.getString("cust_amount_msg"));
                }

                if (jsonObject1.has("on_duty")) {
                    Pref.getIn().setOn_duty(jsonObject1.getString("on_duty"));
                }

                if (jsonObject1.has("privacy_policy")) {
                    Pref.getIn().setPrivacy_policy(jsonObject1.getString("privacy_policy"));
                }
                if (jsonObject1.has("payment_privacy_policy")) {
                    Pref.getIn().setPayment_policy(jsonObject1.getString("payment_privacy_policy"));
                }

                if (jsonObject1.has("off_duty_time")) {
                    Pref.getIn().setOff_duty_time(jsonObject1.getInt("off_duty_time"));
                }

                if (jsonObject1.has("mincompression")) {
                    Pref.getIn().setMincompression(jsonObject1.getInt("mincompression"));
                }

                if (jsonObject1.has("mediumcompression")) {
                    Pref.getIn().setMediumcompression(jsonObject1.getInt("mediumcompression"));
                }

                if (jsonObject1.has("compressflag")) {
                    Pref.getIn().setCompressflag(jsonObject1.getBoolean("compressflag"));
                }

                if (jsonObject1.has("maxcompression")) {
                    Pref.getIn().setMaxcompression(jsonObject1.getInt("maxcompression"));
                }

                if (jsonObject1.has("variant_optional")) {
                    Pref.getIn().setVariant_optional(jsonObject1.getString("variant_optional"));
                }

                if (jsonObject1.has("distance_frequency")) {
                    Pref.getIn().setDistance_frequency(jsonObject1.getInt("distance_frequency"));
                }

                if (jsonObject1.has("time_frequency")) {
                    Pref.getIn().setTime_frequency(jsonObject1.getInt("time_frequency"));
                }
                if (jsonObject1.has("video_timestamp")) {
                    Pref.getIn().setVideo_timestamp(jsonObject1.getString("video_timestamp"));
                }
                if (jsonObject1.has("imageflow_alert_text")) {
                    Pref.getIn().setImageflow_alert_text(jsonObject1.getString("imageflow_alert_text"));
                }
                // Helplines, terms and agreement_flag are saved in their own try block, so a
                // response without them is logged and the login continues.
                try {

                    Pref.getIn().setPrefString("helpline_south", jsonObject1.getString("helpline_south"));
                    Pref.getIn().setPrefString("helpline_north", jsonObject1.getString("helpline_north"));
                    Pref.getIn().setPrefString("helpline_west", jsonObject1.getString("helpline_west"));
                    Pref.getIn().setPrefString("helpline_east", jsonObject1.getString("helpline_east"));
                    Pref.getIn().setPrefString("helpline_email", jsonObject1.getString("helpline_email"));
                    Pref.getIn().setPrefString("tc_text", jsonObject1.getString("tc_text"));
                    Pref.getIn().setPrefString("tcflag", jsonObject1.getString("tcflag"));
                    Pref.getIn().setPrefInt("agreement_flag", jsonObject1.getInt("agreement_flag"));
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                    exception.printStackTrace();
                }

                // case counts per user category
                if (jsonObject1.has("counts")) {
                    // Case counts are optional and kept in two groups. The "automobile" group
                    // fills the general counters and the "bgv" group fills the BGV counters; each
                    // counter is written only if its key is present.
                    if (jsonObject1.getJSONObject("counts").has("automobile")) {
                        JSONObject automobileobj = jsonObject1.getJSONObject("counts").getJSONObject("automobile");
                        if (automobileobj.has("assigned_cases")) {
                            Pref.getIn().setAssigned_cases_count(automobileobj.getInt("assigned_cases"));
                        }

                        if (automobileobj.has("submitted_cases")) {
                            Pref.getIn().setSubmitted_cases_count(automobileobj.getInt("submitted_cases"));
                        }

                        if (automobileobj.has("requested_cases")) {
                            Pref.getIn().setRequested_cases_count(automobileobj.getInt("requested_cases"));
                        }

                        if (automobileobj.has("completed_cases")) {
                            Pref.getIn().setCompleted_cases_count(automobileobj.getInt("completed_cases"));
                        }

                        if (automobileobj.has("inprogress_cases")) {
                            Pref.getIn().setIn_progress_cases_count(automobileobj.getInt("inprogress_cases"));
                        }
                    }
                    if (jsonObject1.getJSONObject("counts").has("bgv")) {
                        JSONObject bgvobj = jsonObject1.getJSONObject("counts").getJSONObject("bgv");

                        if (bgvobj.has("bgv_assigned_cases")) {
                            Pref.getIn().setBgv_assigned_cases_count(bgvobj.getInt("bgv_assigned_cases"));
                        }

                        if (bgvobj.has("bgv_submitted_cases")) {
                            Pref.getIn().setBgv_submitted_cases_count(bgvobj.getInt("bgv_submitted_cases"));
                        }

                        if (bgvobj.has("insuff_cases")) {
                            Pref.getIn().setBgv_insuff_cases_count(bgvobj.getInt("insuff_cases"));
                        }

                        if (bgvobj.has("review_cases")) {
                            Pref.getIn().setBgv_review_cases_count(bgvobj.getInt("review_cases"));
                        }
                    }
                }

                if (jsonObject.has("errorApi")) {
                    Pref.getIn().setErrorApi(jsonObject.getString("errorApi"));
                }


                Pref.getIn().setUserType(userApiData.getUser_type());
                // Company, region, branch, parent and client-category ids are saved only when
                // user_type is "1".
                if (userApiData.getUser_type().equals("1")) {
                    Pref.getIn().setRoleTypeValue(userApiData.getRole_type_value());
                    Pref.getIn().setComp_id(userApiData.getCompany_id());
                    Pref.getIn().setRegion_id(userApiData.getRegion_id());
                    Pref.getIn().setBranch_id(userApiData.getBranch_id());
                    Pref.getIn().setParent_id(userApiData.getParent_id());
                    Pref.getIn().setClient_cat_id(userApiData.getClient_cat_id());
                }
                // The keyboard is closed before the screen changes, using the focused view's
                // window token.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }

                // fields to hide in the inspection forms
                Pref.getIn().setHide_fields(jsonObject1.getString("hide_fields"));

                // "hide_fields" and "ignore_branch_users_response" are required keys.
                Pref.getIn().setIgnore_branch_users_response(jsonObject1.getString("ignore_branch_users_response"));

                if (jsonObject1.has("indus_user")) {
                    Pref.getIn().setIndus_user(jsonObject1.getInt("indus_user"));
                }
                if (jsonObject1.has("apk_filesize")) {
                    Pref.getIn().setFilesize(jsonObject1.getInt("apk_filesize"));
                }
                if (jsonObject1.has("vahan_apiaccess_app")) {
                    Pref.getIn().setVahan_flow_eligible(jsonObject1.getString("vahan_apiaccess_app"));
                }
                if (jsonObject1.has("client_logo_exist")) {
                    Pref.getIn().setClient_logo_exist(jsonObject1.getString("client_logo_exist"));
                }

                if (jsonObject1.has("logo")) {
                    Pref.getIn().setLogo(jsonObject1.getString("logo"));
                }

                if (jsonObject1.has("app_url")) {
                    Pref.getIn().setApp_url(jsonObject1.getString("app_url"));
                }

                // Marks the session as logged in and resets the login type to "". This also
                // replaces the value the card listener set for this login.
                Pref.getIn().setUserLoginStatus(true);
                Pref.getIn().setLoginType("");

                Pref.getIn().setUserName(userApiData.getFirst_name());
                Pref.getIn().setRole(userApiData.getRole_type());
                Pref.getIn().setId(userApiData.getId());
                Pref.getIn().setEmp_id(userApiData.getId());
                Pref.getIn().setMobile(userApiData.getMobile());
                Pref.getIn().setPhone_number(userApiData.getMobile());
                Pref.getIn().setEmail(userApiData.getEmail());

                //saveUserData
                LocalDB.getInstance(this).insertUserData(userApiData);

                Intent intent;
                // The intro screen is shown until its flag is set; after that this path opens the
                // main HomeActivity.
                if (!Pref.getIn().isIntro_flag()) {
                    intent = new Intent(this, IntroActivity.class);
                } else {
                    intent = new Intent(this, com.meltevel.adroitauto.activities.HomeActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the whole flag set, so the flags in effect are NEW_TASK and
                // CLEAR_TASK. Together they start the target as the root of a new task, and back
                // navigation cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                startActivity(intent);
                finish();


        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Validation validation = new Validation();
            validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), e.getMessage());
        }
    }

    /**
     * Verifies the guest code. Status 1 goes to guestotpData, 14 shows the no-access message, and
     * any other status goes to Utility.apiErrorStatusRes.
     */
    public void guestAutenticateOtp(String mobile, String otp) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("otp", otp);
        params.put("action", getResources().getString(R.string.guestotpcheck));

        RetrofitClient.getInstance().apiCall(this, params, true, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        guestotpData(jsonObject);
                    } else if (status == 14) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), getString(R.string.login_no_access_to_this_user));
                    } else {
                        Utility.apiErrorStatusRes(LoginActivityNew.this, status, jsonObject);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // When parsing fails and the raw response contains "/vhosts/", the
                    // data-connection message is shown. Otherwise the error is only logged.
                    if (response.contains("/vhosts/")) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), getString(R.string.data_connection_error));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Validation validation = new Validation();
                validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), error);
            }
        });
    }

    /**
     * Stores a guest session from the response's "fields" object and opens the guest home screen.
     * The password path calls it too, so both responses must have the same shape. Any exception
     * clears all Pref data and shows its message, so no half-written session remains.
     */
    public void guestotpData(JSONObject jsonObject) {

        try {
            JSONObject jo = jsonObject.getJSONObject("fields");
            Pref.getIn().setMobile(jo.getString("mobile"));
            Pref.getIn().setPhone_number(jo.getString("mobile"));

            if (jo.has("username")) {
                Pref.getIn().setUserName(jo.getString("username"));
            }


            Pref.getIn().setId(jo.getString("employee_id"));
            Pref.getIn().setEmp_id(jo.getString("employee_id"));

            if (jo.has("branch_users_count")) {
                Pref.getIn().setBranchusercount(jo.getInt("branch_users_count"));
            }

            if (jo.has("show_payment_flow")) {
                Pref.getIn().setShow_payment_flow(jo.getString("show_payment_flow"));
            }

            // The login type is set to "guest" and the session marked logged in before the
            // remaining keys are parsed. A later failure is undone by clearData in the catch.
            Pref.getIn().setLoginType("guest");
            Pref.getIn().setUserLoginStatus(true);
            List<PrefferedUsers> prefferedUsersList = new ArrayList<>();

            if (jo.has("name")) {
                Pref.getIn().setAgentName(jo.getString("name"));
            }

            if (jo.has("counts")) {
                if (jo.getJSONObject("counts").has("automobile")) {
                    JSONObject automobileobj = jo.getJSONObject("counts").getJSONObject("automobile");
                    if (automobileobj.has("assigned_cases")) {
                        Pref.getIn().setAssigned_cases_count(automobileobj.getInt("assigned_cases"));
                    }

                    if (automobileobj.has("submitted_cases")) {
                        Pref.getIn().setSubmitted_cases_count(automobileobj.getInt("submitted_cases"));
                    }

                    if (automobileobj.has("requested_cases")) {
                        Pref.getIn().setRequested_cases_count(automobileobj.getInt("requested_cases"));
                    }

                    if (automobileobj.has("completed_cases")) {
                        Pref.getIn().setCompleted_cases_count(automobileobj.getInt("completed_cases"));
                    }

                    if (automobileobj.has("inprogress_cases")) {
                        Pref.getIn().setIn_progress_cases_count(automobileobj.getInt("inprogress_cases"));
                    }
                }
                if (jo.getJSONObject("counts").has("bgv")) {
                    JSONObject bgvobj = jo.getJSONObject("counts").getJSONObject("bgv");

                    if (bgvobj.has("bgv_assigned_cases")) {
                        Pref.getIn().setBgv_assigned_cases_count(bgvobj.getInt("bgv_assigned_cases"));
                    }

                    if (bgvobj.has("bgv_submitted_cases")) {
                        Pref.getIn().setBgv_submitted_cases_count(bgvobj.getInt("bgv_submitted_cases"));
                    }

                    if (bgvobj.has("insuff_cases")) {
                        Pref.getIn().setBgv_insuff_cases_count(bgvobj.getInt("insuff_cases"));
                    }

                    if (bgvobj.has("review_cases")) {
                        Pref.getIn().setBgv_review_cases_count(bgvobj.getInt("review_cases"));
                    }
                }
            }

            if (jo.has("mincompression")) {
                Pref.getIn().setMincompression(jo.getInt("mincompression"));
            }

            if (jo.has("mediumcompression")) {
                Pref.getIn().setMediumcompression(jo.getInt("mediumcompression"));
            }

            if (jo.has("compressflag")) {
                Pref.getIn().setCompressflag(jo.getBoolean("compressflag"));
            }

            if (jo.has("maxcompression")) {
                Pref.getIn().setMaxcompression(jo.getInt("maxcompression"));
            }

            // "prefered_list" is required. Each entry keeps cho, cro and cbo ids and a name, with
            // cbom_id always empty. The list is written only when it is non-empty.
            JSONArray prefered_list = jo.getJSONArray("prefered_list");

            for (int j = 0; j < prefered_list.length(); j++) {
                PrefferedUsers prefferedUsers = new PrefferedUsers();
                String cho_id = prefered_list.getJSONObject(j).getString("cho_id");
                String cro_id = prefered_list.getJSONObject(j).getString("cro_id");
                String cbo_id = prefered_list.getJSONObject(j).getString("cbo_id");
                String cbom_id = "";
                String prefered_name = prefered_list.getJSONObject(j).getString("name");

                prefferedUsers.setCho_id(cho_id);
                prefferedUsers.setCro_id(cro_id);
                prefferedUsers.setCbo_id(cbo_id);
                prefferedUsers.setCbom_id(cbom_id);
                prefferedUsers.setName(prefered_name);
                prefferedUsersList.add(prefferedUsers);
            }

            if (prefferedUsersList.size() > 0) {
                LocalDB.getInstance(getApplicationContext()).insertAllPreferredUser(prefferedUsersList);
            }

            ArrayList<BusinessType> businesstypeArrayList = new ArrayList<>();
            JSONObject jsonObjectBusiness = jsonObject.getJSONObject("fields");
            JSONArray jsonArrayBusiness = jsonObjectBusiness.getJSONArray("business_types");
            for (int i = 0; i < jsonArrayBusiness.length(); i++) {
                JSONObject jsobj = jsonArrayBusiness.getJSONObject(i);
                String Business_id = jsobj.getString("id");
                String Business_name = jsobj.getString("name");
                JSONArray serviceTypeArray = jsobj.getJSONArray("service_type");
                for (int j = 0; j < serviceTypeArray.length(); j++) {
                    JSONObject serviceObj = serviceTypeArray.getJSONObject(j);
                    String Servicetype_id = serviceObj.getString("id");
                    String Servicetype_name = serviceObj.getString("name");

                    BusinessType businessTypes = new BusinessType();

                    businessTypes.setBusiness_id(Business_id);
                    businessTypes.setBusiness_name(Business_name);
                    businessTypes.setServicetype_id(Servicetype_id);
                    businessTypes.setServicetype_name(Servicetype_name);
                    // Guest business rows get an empty request flag and use the employee id as the
                    // client id.
                    businessTypes.setRequest_flag("");
                    businessTypes.setClient_id(jo.getString("employee_id"));
                    businessTypes.setUser_from("login");
                    businesstypeArrayList.add(businessTypes);

                }


            }

            saveBusinessType(businesstypeArrayList);

            try {

                // Guest helplines are optional in the same way as on the other paths, but without
                // the terms keys.
                Pref.getIn().setPrefString("helpline_south", jo.getString("helpline_south"));
                Pref.getIn().setPrefString("helpline_north", jo.getString("helpline_north"));
                Pref.getIn().setPrefString("helpline_west", jo.getString("helpline_west"));
                Pref.getIn().setPrefString("helpline_east", jo.getString("helpline_east"));
                Pref.getIn().setPrefString("helpline_email", jo.getString("helpline_email"));
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                exception.printStackTrace();
            }

            if (jsonObject.has("errorApi")) {
                Pref.getIn().setErrorApi(jsonObject.getString("errorApi"));
            }

            Intent intent;
            // After the intro has been seen, guests go to the guest HomeActivity rather than the
            // main one.
            if (!Pref.getIn().isIntro_flag()) {
                intent = new Intent(this, IntroActivity.class);
            } else {
                intent = new Intent(this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        } catch (Exception e) {
            Pref.getIn().clearData();
            Validation validation = new Validation();
            validation.alertMessageDialog(LoginActivityNew.this, getString(R.string.login_title), e.getMessage());

        }
    }

    /**
     * Empty lists are skipped, so LocalDB is called only when there are rows to insert. The three
     * helpers below follow the same rule.
     */
    void saveCategoryType(ArrayList<Categories> categoriesArrayList) {
        if (categoriesArrayList.size() > 0) {
            LocalDB.getInstance(this).insertAllCategoryType(categoriesArrayList);
        }

    }

    void saveBusinessType(ArrayList<BusinessType> businessTypeArrayList) {
        if (businessTypeArrayList.size() > 0) {
            LocalDB.getInstance(this).insertAllBusinessType(businessTypeArrayList, 0);
        }

    }

    void saveProductType(ArrayList<ProductType> productTypeArrayList) {
        if (productTypeArrayList.size() > 0) {
            LocalDB.getInstance(this).insertAllProductType(productTypeArrayList, 0);
        }

    }

    void saveProductSubType(ArrayList<ProductSubTypes> productSubTypeArrayList) {
        if (productSubTypeArrayList.size() > 0) {
            LocalDB.getInstance(this).insertAllProductSubType(productSubTypeArrayList, 0);
        }

    }

    /**
     * Replaces the stored customer with this one on an I/O thread. Completion is delivered on the
     * main thread, where createCaseInDB builds the case. subscribeOn affects the source wherever
     * it appears in the chain, so its position after observeOn does not move the database work.
     */
    @SuppressLint("CheckResult")
    public void insertCustomer(Customer customer){

        io.reactivex.Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // All customer rows are deleted before the insert, so at most one customer is
                // stored.
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteCustomerData();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertCustomerData(customer);

            }
        }).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        createCaseInDB(customer);

                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    /**
     * Copies the Customer into a new CreateCase and decides its step and screen flags from
     * fromscreen and created_source. isCustomerCaseExistORNot then looks for an existing case with
     * the same id.
     */
    void createCaseInDB(Customer customer){

        CreateCase createCase = new CreateCase();
        createCase.setPreview_image_timer(customer.getPreview_image_timer());
        createCase.setShow_preview_image(customer.getShow_preview_image());
        createCase.setRo_id(customer.getCro_id());
        createCase.setRo_name(customer.getCro_name());
        createCase.setBo_id(customer.getCbo_id());
        createCase.setBo_name(customer.getCbo_name());
        createCase.setBm_id(customer.getCbom_id());
        createCase.setBm_name(customer.getCbom_name());
        createCase.setBe_id(customer.getCbe_id());
        createCase.setBe_name(customer.getCbe_name());
        createCase.setBusiness_id(customer.getBusiness_type_id());
        createCase.setBusiness_name(customer.getBusiness_type_name());
        createCase.setService_id(customer.getService_type_id());
        createCase.setService_name(customer.getService_type_name());
        createCase.setCp_name(customer.getCp_name());
        createCase.setCp_mobile(customer.getCp_mobile());
        createCase.setVehicle_location(customer.getVehicle_location());
        createCase.setReg_num(customer.getReg_no());
        createCase.setProduct_id(customer.getProduct_type_id());
        createCase.setProduct_name(customer.getProduct_type_name());
        createCase.setMake(customer.getAsset_make());
        createCase.setMake_id(customer.getAsset_make_id());
        createCase.setModel(customer.getAsset_model());
        createCase.setModel_id(customer.getAsset_model_id());
        createCase.setVariant_name(customer.getAsset_variant());
        createCase.setVariant_id(customer.getAsset_variant_id());
        createCase.setC_date(Utility.getCurrentDate());
        createCase.setU_date(Utility.getCurrentDate());
        // The display name joins make and model with a space. For example, make "M" and model "X"
        // give "M X".
        createCase.setMmv_name(customer.getAsset_make() + " " + customer.getAsset_model());

        createCase.setTemplate_id(customer.getTemplate_id());
        createCase.setTemplate_data(customer.getTemplate_json());
        createCase.setQc_template_id(customer.getQc_template_id());
        createCase.setCreated_source(customer.getCreated_source());
        createCase.setStatus("1");
        createCase.setCase_id(customer.getCase_id());
        // An empty fromscreen or "screen_1" gives step "1". Any other value gives step "2" when
        // created_source is "2", and also when fromscreen is "screen_2". Other combinations leave
        // steps as CreateCase sets it by default.
        if (!fromscreen.equalsIgnoreCase("") && !fromscreen.equalsIgnoreCase("screen_1")) {
            if (customer.getCreated_source().equals("2")) {
                createCase.setSteps("2");
            } else {
                if (fromscreen.equalsIgnoreCase("screen_2")) {
                    createCase.setSteps("2");
                }
            }
        } else {
            createCase.setSteps("1");
        }

        createCase.setImg_status("n");

        createCase.setUser_id(Pref.getIn().getEmp_id());
        createCase.setField_values(customer.getTemplate_value());
        // Screen 1 is always marked as not pending. Screen 2 is marked pending unless fromscreen
        // is "screen_2".
        createCase.setScreen_1_flag(false);
        createCase.setScreen_2_flag(true);

        if (fromscreen.equalsIgnoreCase("screen_2")) {
            createCase.setScreen_2_flag(false);
        }

        createCase.setCase_fee(fee);
        createCase.setFee_payment_mode(payment_mode);
        createCase.setCase_payment_done("n");

        isCustomerCaseExistORNot(createCase);
    }

    /**
     * Runs the lookup by case id and current employee id on an I/O thread. If no case exists, the
     * new case is saved through createCaseOffline1. If one exists, the user is marked as a
     * logged-in customer and taken to the intro or home screen without saving anything.
     */
    public void isCustomerCaseExistORNot(CreateCase createCase) {
        io.reactivex.Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                customerCreateCase = LocalDB.getInstance(LoginActivityNew.this).getDb().meltevelDao().getCaseByCaseid(createCase.getCase_id(), Pref.getIn().getEmp_id());

            }
        }).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (customerCreateCase == null) {
                            createCase.setBypass_screen2(bypass_screen2);
                            createCaseOffline1(LoginActivityNew.this,createCase,1);
                        } else {
                            //update createCase rowid with the existing case rowid
                            createCase.setRowid(customerCreateCase.getRowid());
                            Pref.getIn().setCustomerFlag(true);
                            Pref.getIn().setUserLoginStatus(true);
                            Pref.getIn().setLoginType("customer");
                            Intent intent;
                            if (!Pref.getIn().isIntro_flag()) {
                                intent = new Intent(LoginActivityNew.this, IntroActivity.class);
                            } else {
                                intent = new Intent(LoginActivityNew.this, com.meltevel.adroitauto.activities.HomeActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            finish();


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Row id returned by the most recent case insert. It is static, so every instance shares it.
     * createCaseOffline1 writes it and deleteCaseImages reads it.
     */
    static long rowid_off;

    /**
     * Saves the case on an I/O thread and then opens the next screen. The from parameter is not
     * read.
     */
    public void createCaseOffline1(final Context context, final CreateCase createCase, final int from) {
        io.reactivex.Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Any stored case with the same id for this employee is deleted before the insert,
                // so the case appears once.
                LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());
                rowid_off = LocalDB.getInstance(context).getDb().meltevelDao().insertCase(createCase);

            }
        }).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The long row id returned by the insert is narrowed to int for the case
                        // and the intent extras.
                        createCase.setRowid((int) rowid_off);
                        Pref.getIn().setCustomerFlag(true);
                        Pref.getIn().setUserLoginStatus(true);
                        Pref.getIn().setLoginType("customer");
                        // When fromscreen is empty or "screen_1", the case opens at the step 2
                        // screen with screen 2 pending. Any other value goes to deleteCaseImages,
                        // which opens step 3. This activity finishes in both cases.
                        if (!fromscreen.equalsIgnoreCase("") && !fromscreen.equalsIgnoreCase("screen_1")) {
                            deleteCaseImages(LoginActivityNew.this, createCase, (int) rowid_off);
                        } else {
                            Intent intent = new Intent(LoginActivityNew.this, NewCaseStep2Activity.class);
                            intent.putExtra("assigned_flag", createCase.getAssigned_flag());
                            intent.putExtra("selfinspection", createCase.getService_id());
                            intent.putExtra("carType", createCase.getProduct_id());
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("case_id", createCase.getCase_id());
                            // "from" is "0" for an empty case id and "1" otherwise.
                            intent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            intent.putExtra("rowid", (int) rowid_off);
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("screen1_flag", false);
                            intent.putExtra("screen2_flag", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }
                        finish();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the insert fails, one of two toast messages is shown, chosen by
                        // Pref.isIsMnova(); the user stays on this screen.
                        if (Pref.getIn().isIsMnova()) {
                            Toast.makeText(context, getString(R.string.screen1_case_not_created_offline_mnova), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.screen1_case_not_created_offline), Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    /**
     * Loads the case's image records on an I/O thread. On the main thread it deletes the files
     * they point to, the case's working folder and the image rows, and then opens the step 3 photo
     * screen.
     */
    public void deleteCaseImages(final Context context, final CreateCase createCase, final int rowid) {

        io.reactivex.Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(context).getDb().meltevelDao().getCaseImages(createCase.getCase_id(), "" + rowid);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (caseImagesArrayList != null) {
                            for (int i = 0; i < caseImagesArrayList.size(); i++) {
                                File file = new File(caseImagesArrayList.get(i).getImage_path());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            // The working folder is filesDir/onlineflow/folder_ followed by the
                            // row id. For example, row id 12 gives filesDir/onlineflow/folder_12.
                            if (new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                                File[] files = new File(getFilesDir() + "/onlineflow/folder_" + rowid).listFiles();
                                // The files are deleted before the folder because File.delete
                                // fails on a directory that is not empty.
                                if (files.length > 0) {
                                    for (int i = 0; i < files.length; i++) {
                                        if (files[i].exists()) {
                                            files[i].delete();
                                        }
                                    }
                                }
                                new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                            }
                            LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseImages(createCase.getCase_id(), "" + rowid);
                        }
                        if (new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                            new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                        }

                        LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseImages(createCase.getCase_id(), "" + rowid);

                        //navigate to take overview image
                        Intent takePhotoIntent = new Intent(context, NewCaseStep3Activity.class);
                        takePhotoIntent.putExtra("from_screen", "login");
                        takePhotoIntent.putExtra("template_id", createCase.getTemplate_id());
                        takePhotoIntent.putExtra("carType", createCase.getProduct_id());
                        takePhotoIntent.putExtra("template_data", createCase.getTemplate_data());
                        takePhotoIntent.putExtra("case_id", createCase.getCase_id());
                        takePhotoIntent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                        // The row id extra is read from rowid_off, which holds the same value as
                        // the rowid argument when createCaseOffline1 makes this call.
                        takePhotoIntent.putExtra("rowid", (int) rowid_off);
                        takePhotoIntent.putExtra("field_values", createCase.getField_values());
                        takePhotoIntent.putExtra("screen1_flag", false);
                        takePhotoIntent.putExtra("screen2_flag", false);
                        takePhotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        takePhotoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(takePhotoIntent);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    /**
     * Handles each request code. A denial shows a "functionality limited" dialog or a settings
     * prompt. A grant moves the chain on to the explanation dialog for the next missing
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int read_contact;
        boolean permissionCamera, permissionRecord;
        if (requestCode == REQUEST_CODE_PERMISSIONS_LOCATION) {
            // Location results may come back for foreground and background together. The results
            // are matched by permission name, not by position.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {

                    // A negative result is PERMISSION_DENIED. A foreground denial shows the
                    // settings prompt and returns, so any background result after it is not
                    // reported.
                    if (grantResults[i] < 0) {
                        alertPermissionDialog(2);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();
                    }

                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                    if (grantResults[i] < 0) {

                        // The background-denied dialog is shown only on Android 10 and later,
                        // where background location is a separate permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            alertPermissionDialog(3);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_background_denied), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_background_allowed), Toast.LENGTH_SHORT).show();
                    }


                }


            }
        } else if (requestCode == PERMISSION_REQUEST_CODE_AUDIO) {
            // Audio granted: for users who are not customers, a missing contacts permission is
            // explained next.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                permissionRecord = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                read_contact = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? 1 : 0;

                if (permissionRecord == false) {
                    alertMessageDialog(3);
                } else if (!Pref.getIn().isCustomer()) {
                    if (read_contact == 0) {
                        alertMessageDialog(5);
                    }
                }
            } else {
                declineAlertMessageDialog(3);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_audio_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                permissionRecord = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                read_contact = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? 1 : 0;

                // Camera granted: guests stop here. Other users continue to audio and then to
                // contacts when they are not customers.
                if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {

                    if (permissionRecord == false) {
                        alertMessageDialog(3);
                    } else {
                        if (!Pref.getIn().isCustomer()) {
                            if (read_contact == 0) {
                                alertMessageDialog(5);
                            }
                        }
                    }
                }


            } else {
                declineAlertMessageDialog(2);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_camera_denied), Toast.LENGTH_SHORT).show();

            }

        } else if (requestCode == PERMISSION_REQUEST_CODE_GALLERY) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                read_contact = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? 1 : 0;

                // Storage granted: contacts are requested next only for users who are neither
                // guests nor customers.
                if (read_contact == 0) {
                    if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                        if (!Pref.getIn().isCustomer()) {
                            alertMessageDialog(5);
                        }
                    }
                }
            } else {
                declineAlertMessageDialog(4);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_storage_denied), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PERMISSION_REQUEST_CODE_READCONTACT) {
            // Only a denial is handled for contacts; this is the last step of every chain.
            if (grantResults.length != 1
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                declineAlertMessageDialog(6);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_readcontact_denied), Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == PERMISSION_REQUEST_CODE_LOCATION) {
            // Foreground location granted: guests are asked only for the camera. Other users go on
            // to camera, then audio, then contacts when they are not customers.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();
                permissionCamera = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                permissionRecord = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                read_contact = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                if(Pref.getIn().getLoginType().equalsIgnoreCase("guest")){
                    if (permissionCamera == false) {
                        alertMessageDialog(2);
                    }
                }else if (permissionCamera == false) {
                    alertMessageDialog(2);
                } else {
                    if (permissionRecord == false) {
                        alertMessageDialog(3);
                    } else {
                        if (!Pref.getIn().isCustomer()) {
                            if (read_contact == 0) {
                                alertMessageDialog(5);
                            }
                        }
                    }
                }
            } else {
                alertPermissionDialog(2);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


        @Override
    protected void onResume() {

        ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION);
        ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        super.onResume();

        LocaleManager.setLocale(this);
    }

    /**
     * Bottom-sheet location dialog. Mode 1 asks for background location and its accept button
     * requests the permission. Modes 2 and 3 report limited functionality, and their OK button
     * opens this app's system settings page.
     */
    public void alertPermissionDialog(final int from) {

        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);

        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView alert_title = alert_dialog.findViewById(R.id.alert_title);
        TextView alert_desc = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView btn_ok = alert_dialog.findViewById(R.id.txt_ok);
        TextView btn_reject = alert_dialog.findViewById(R.id.txt_cancel);
        LinearLayout close = alert_dialog.findViewById(R.id.ll_close);

        String title = "", message = "";
        if (from == 1) {
            btn_reject.setText(getResources().getString(R.string.permission_reject));
            btn_ok.setText(getResources().getString(R.string.permission_accept));
            title = getResources().getString(R.string.permission_location);
            message = getResources().getString(R.string.permission_location_text_background);
        } else if (from == 2) {
            btn_ok.setText(getResources().getString(R.string.ok));
            btn_reject.setText(getResources().getString(R.string.cancel));
            title = getResources().getString(R.string.permission_functionality_limited);
            message = getResources().getString(R.string.permission_location_rejected);
        } else if (from == 3) {
            btn_ok.setText(getResources().getString(R.string.ok));
            btn_reject.setText(getResources().getString(R.string.cancel));
            title = getResources().getString(R.string.permission_functionality_limited);
            message = getResources().getString(R.string.permission_background_location_limited);
        }

        alert_title.setText(title);

        alert_desc.setText(Html.fromHtml(message));

        // The text finally shown is the raw message with web URLs made clickable through Linkify
        // and LinkMovementMethod.
        SpannableString spannable3 = new SpannableString(message);
        Linkify.addLinks(spannable3, Linkify.WEB_URLS);

        alert_desc.setText(spannable3);
        alert_desc.setMovementMethod(LinkMovementMethod.getInstance());

        close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        btn_reject.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                if (from == 1) {
                    requestLocationPermission();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        // The back key closes the sheet and is consumed; other keys pass through.
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The dialog is not shown while the activity is finishing, because its window may already
        // be going away.
        if (!isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * If foreground location is granted and background is not, background is requested on its own.
     * Without foreground location, Android 11 and later ask for fine location alone, because
     * background location must be requested separately there. Older versions ask for both in one
     * request.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestLocationPermission() {

        boolean isForegroundPermGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean isBackgroundPermGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (isForegroundPermGranted) {
            if (!isBackgroundPermGranted) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_CODE_PERMISSIONS_LOCATION);
            }
        } else {
            ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_CODE_PERMISSIONS_LOCATION);
        }
    }

    /**
     * Requests fine location if it is missing. Otherwise it moves the chain on: guests get the
     * camera explanation only, and other users get camera, then audio, then contacts when they are
     * not customers.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermisionForLocation() {
        boolean permissionLocation = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (permissionLocation == false) {
            LoginActivityNew.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATION);
        } else {
            boolean permissionCamera = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean permissionRecord = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            int read_contact = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            if(Pref.getIn().getLoginType().equalsIgnoreCase("guest")){
                if (permissionCamera == false) {
                    alertMessageDialog(2);
                }
            }else if (permissionCamera == false) {
                alertMessageDialog(2);
            } else {
                if (permissionRecord == false) {
                    alertMessageDialog(3);
                } else {
                    if (!Pref.getIn().isCustomer()) {
                        if (read_contact == 0) {
                            alertMessageDialog(5);
                        }
                    }
                }
            }
        }


    }
    /**
     * Requests the camera if it is missing. Otherwise users who are not guests continue to audio,
     * and then to contacts when they are not customers.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermisionForCamera() {
        boolean permissionCamera = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (permissionCamera == false) {
            LoginActivityNew.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
        } else {
            if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                boolean permissionRecord = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                int read_contact = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                if (permissionRecord == false) {
                    alertMessageDialog(3);
                } else {
                    if (!Pref.getIn().isCustomer()) {
                        if (read_contact == 0) {
                            alertMessageDialog(5);
                        }
                    }
                }
            }
        }

    }

    /**
     * Requests audio if it is missing. Otherwise users who are neither customers nor guests are
     * shown the contacts explanation when contacts have not been granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionaudio() {
        boolean permissionRecord = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (permissionRecord == false) {
            LoginActivityNew.this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE_AUDIO);
        } else {
            if (!Pref.getIn().isCustomer()) {
                if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                    int read_contact = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    if (read_contact == 0) {
                        alertMessageDialog(5);
                    }
                }
            }
        }
    }

    /**
     * Requests contacts only when they are not granted. There is no next step.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionReadContact() {
        boolean permissionRead = ContextCompat.checkSelfPermission(LoginActivityNew.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (permissionRead == false) {
            LoginActivityNew.this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE_READCONTACT);
        }
    }


    /**
     * Explains a refused permission. The mode picks the message: 1 location, 2 camera, 3 audio, 4
     * storage, 5 background location, 6 contacts. Every mode's OK button opens this app's settings
     * page.
     */
    public void declineAlertMessageDialog(int from) {

        String message = "";
        if (from == 1) {
            message = getResources().getString(R.string.permission_location_rejected);
        } else if (from == 3) {
            message = getResources().getString(R.string.permission_audio_rejected);
        } else if (from == 2) {
            message = getResources().getString(R.string.permission_camera_rejected);
        } else if (from == 4) {
            message = getResources().getString(R.string.permission_storage_rejected);
        } else if (from == 5) {
            message = getResources().getString(R.string.permission_background_location_limited);
        } else if (from == 6) {
            message = getResources().getString(R.string.permission_readcontact_rejected);
        }
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        // Mode 5 gives an empty cancel label and uses the settings text for the OK button. Every
        // other mode uses cancel and OK.
        if (from == 5) {
            alert_dialog.setdata(true,
                    "Functionality limited",
                    message,
                    "",
                    getResources().getString(R.string.menu_settings));
        } else {
            alert_dialog.setdata(true,
                    "Functionality limited",
                    message,
                    getResources().getString(R.string.cancel),
                    getResources().getString(R.string.ok));
        }


        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();

            }
        });

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });



        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        if (!isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Explains a permission before asking for it. Mode 1 covers background location, 2 camera, 3
     * audio, 5 contacts and 6 foreground location, and accept runs the matching request method.
     * Any other mode shows an empty title and message, and accept does nothing.
     */
    public void alertMessageDialog(int from) {
        String title = "", message = "";
        if (from == 1) {
            title = getResources().getString(R.string.permission_location);
            message = getResources().getString(R.string.permission_location_text_background);
        } else if (from == 2) {
            title = getResources().getString(R.string.permission_camera);
            message = getResources().getString(R.string.permission_camera_text);
        } else if (from == 3) {
            title = getResources().getString(R.string.permission_audio);
            message = getResources().getString(R.string.permission_audio_text);
        } else if (from == 5) {
            title = getResources().getString(R.string.permission_read_contact);
            message = getResources().getString(R.string.permission_read_conatact_text);
        } else if (from == 6) {
            title = getResources().getString(R.string.permission_location);
            message = getResources().getString(R.string.permission_location_text_foreground);
        }
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(false,
                title,
                message,
                getResources().getString(R.string.permission_deny),
                getResources().getString(R.string.permission_accept));

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                if (from == 1) {
                    requestLocationPermission();
                } else if (from == 2) {
                    getPermisionForCamera();
                } else if (from == 3) {
                    getpermissionaudio();
                } else if (from == 5) {
                    getpermissionReadContact();
                } else if (from == 6) {
                    getPermisionForLocation();
                }
            }
        });

        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        if (!isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Click listener that ignores a click arriving within 800 ms of the previous one. For example,
     * clicks at 1000, 1500 and 2200 ms run only the first. The second click is 500 ms later and
     * the third 700 ms after the second, because each click, even an ignored one, resets the
     * timer. The first click runs, since mLastClickTime starts at 0 and the uptime clock is
     * normally far past 800 ms.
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
