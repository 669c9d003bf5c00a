package com.meltevel.adroitauto.guestuser;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCaseActivity extends BaseActivity implements UIUpdateConstants {

    Boolean restrictflag = validate_check = true;
    ImageView rc_image;
    TextView val_image;
    String selectedCompId = "0";
    String selectedCompRoId = "0";
    String selectedBranchId = "0";
    String selectedBranchMangerId = "0";
    String selectedExeId = "0";

    String selectedBusinessID = "";
    String selectedServiceID = "";
    String rcpath = "";
    String str_state = "";
    String str_city = "";

    String str_state_id = "";
    String str_city_id = "";
    String selectedProductID = "";
    String selectedProductSubID = "";
    String name = "";
    String agency_id="0";

    /**
     * Opens the next spinner only when the previous one has left its first position (index 0) and
     * the next one is still on it, so a choice already made is not reopened.
     */
    public void focusSpinner_onSpinnerDone(Spinner prevID, Spinner nextId) {
        if (prevID.getSelectedItemPosition() != 0) {
            if (nextId.getSelectedItemPosition() == 0) {
                nextId.performClick();
            }
        }
    }

    Boolean isValidNumber(String num) {

        Pattern pattern = null;
        Matcher matcher = null;
        String ip_ADDRESS_PATTERN = "^[A-Z]{2}\\s[0-9]{2}\\s[A-Z]{2}\\s[0-9]{4}$";
        pattern = pattern.compile(ip_ADDRESS_PATTERN);
        matcher = pattern.matcher(num);

        // Returns true only for a non-empty, purely alphanumeric string with at least one digit
        // and one letter. For example "MH12AB1234" passes, while "MH 12" (space) and "ABCD" (no
        // digit) fail.
        if (num.matches("^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]+)$")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only uppercase A to Z count; lowercase letters return false.
     */
    Boolean isLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }

    Boolean isNumber(char c) {

        return c >= '0' && c <= '9';
    }

    void showProgressDialog(String msg) {
        Utility.showProgressDialog_Loader(this, msg, "");
    }

    void dismissDialog() {
        Utility.dismissDialog_Loader(this);
    }

    private Uri getOutputMediaFileUri(File file) {
        return FileProvider.getUriForFile(this, "com.meltevel.adroitauto.provider", file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 303, a cancelled or failed result clears rcpath so no stale path is reused.
        if (requestCode == 303) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    rc_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.document_icon);
                    options.error(R.drawable.document_icon);

                    Glide.with(this).applyDefaultRequestOptions(options).load(new File(rcpath)).into(rc_image);
                    val_image.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                rcpath = "";
            }

        } else if (requestCode == 13) {
            // This branch checks whether the file exists rather than the result code; a missing
            // file clears rcpath and restores the placeholder icon.
            if (new File(rcpath).exists()) {
                rc_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.document_icon);
                options.error(R.drawable.document_icon);
                // The capture always writes to the same file name, so caches are skipped here; a
                // cached bitmap would otherwise show the previous photo for the new capture.
                Glide.with(this).applyDefaultRequestOptions(options).load(new File(rcpath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(rc_image);
                val_image.setVisibility(View.GONE);

            } else {
                rcpath = "";
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.document_icon);
                options.error(R.drawable.document_icon);
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.document_icon).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(rc_image);
            }

        }

    }

    /**
     * Returns a new bitmap rotated about the origin with filtering on. For example, a 400x300
     * source rotated by 90 gives 300x400.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    private File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(getFilesDir(), "MeltevelAutoAgetn/Gallery");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // Returns null when the folder cannot be created, so callers must handle a null
                // file.
                return null;
            }
        }
        // The name is fixed, so every capture overwrites the last one, and the field name is
        // updated as a side effect.
        name = "image_rc_path" + ".jpg";
        String mImageName = mediaStorageDir.getPath() + File.separator + name;
        File mediaFile = new File(mImageName);
        // An old file at this path is deleted first so a stale image cannot stand in for a capture
        // that never wrote.
        if (mediaFile.exists()) {
            mediaFile.delete();
        }

        return mediaFile;
    }

    void uploadWithImage(CreateCase createCaseVal) {

        Utility.eventTrack(this, "Android| Agent New Case Activity", "New Case Activity Screen|API guestaddcasedetails", "");

         final HashMap<String, String> stringObjectMap = new HashMap<>();
        showProgressDialog(getString(R.string.loading));

        // Company, region, branch, manager and executive ids default to "0" when nothing was
        // selected.
        stringObjectMap.put("cho_id", selectedCompId);
        stringObjectMap.put("cro_id", selectedCompRoId);
        stringObjectMap.put("cbo_id", selectedBranchId);
        stringObjectMap.put("cbom_id", selectedBranchMangerId);
        stringObjectMap.put("cbe_id", selectedExeId);
        stringObjectMap.put("cp_name", createCaseVal.getCp_name());
        stringObjectMap.put("cp_mobile", createCaseVal.getCp_mobile());
        stringObjectMap.put("vehicle_name", createCaseVal.getMmv_name());
        stringObjectMap.put("cp_state", "");
        stringObjectMap.put("vehicle_state", str_state_id);
        stringObjectMap.put("cp_state_name", "");
        stringObjectMap.put("vehicle_state_name", str_state);
        stringObjectMap.put("cp_city", "");
        stringObjectMap.put("vehicle_city", str_city_id);
        stringObjectMap.put("cp_city_name", "");
        stringObjectMap.put("vehicle_city_name", str_city);
        // Coordinates are sent as the string form of the last values held by LocationUpdates.
        stringObjectMap.put("cp_lat", "" + LocationUpdates.lat);
        stringObjectMap.put("cp_lon", "" + LocationUpdates.lng);
        stringObjectMap.put("reg_no", createCaseVal.getReg_num());
        stringObjectMap.put("business_type_id", selectedBusinessID);
        stringObjectMap.put("service_type_id", selectedServiceID);

        stringObjectMap.put("product_type_id", selectedProductID);
        stringObjectMap.put("product_sub_type_id", selectedProductSubID);
        stringObjectMap.put("chassis_no", createCaseVal.getChassis_no());
        // The mobile number and employee id come from stored preferences, not from the form.
        stringObjectMap.put("mobile", Pref.getIn().getPhone_number());
        stringObjectMap.put("actual_client_id", createCaseVal.getActual_client_id());
        stringObjectMap.put("actual_client_name", createCaseVal.getActual_client_name());
        stringObjectMap.put("remarks", createCaseVal.getGuest_remarks());
        stringObjectMap.put("fee_payment_mode", createCaseVal.getFee_payment_mode());
        stringObjectMap.put("employee_id", Pref.getIn().getEmp_id());
        stringObjectMap.put("c_lan_no", createCaseVal.getAdd_ref_number());
        stringObjectMap.put("action", getResources().getString(R.string.guest_addCase));

        // An image path that is empty or points to no file sends the plain call without a
        // multipart part. A null path throws from the File constructor, so the model must hold a
        // non-null string.
        if (new File(createCaseVal.getGuest_image_rc_path()).exists()) {

            RetrofitClient.getInstance().getNoCryptResImages(this, stringObjectMap, getMultiPart(createCaseVal.getGuest_image_rc_path()), new APIResponse() {

                @Override
                public void onSuccess(String s) {

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            String case_id = dataObj.getString("case_id");
                            createCaseVal.setCase_id(case_id);

                            if(dataObj.has("secondary_case_id")) {
                                String secondary_case_id = dataObj.getString("secondary_case_id");

                                createCaseVal.setSecondary_case_id(secondary_case_id);

                            }

                            // request_flags and its four keys must all be present; a missing key
                            // throws and lands in the catch, which shows the exception message.
                            JSONObject request_flags = dataObj.getJSONObject("request_flags");
                            String request_meltevel = request_flags.getString("request_meltevel");
                            String request_agency = request_flags.getString("request_agency");
                            String request_customer = request_flags.getString("request_customer");
                            String request_self = request_flags.getString("request_self");
                            requestDialog(request_meltevel, request_agency, request_customer, request_self, createCaseVal);

                            // The toast shows the secondary case id when the server sent a
                            // non-empty one, otherwise the primary case_id.
                            if ((createCaseVal.getSecondary_case_id() != null) && (!createCaseVal.getSecondary_case_id().equalsIgnoreCase(""))) {
                                Toast.makeText(NewCaseActivity.this, createCaseVal.getSecondary_case_id() + " " + getString(R.string.screen1_case_created_sus), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(NewCaseActivity.this, createCaseVal.getCase_id() + " " + getString(R.string.screen1_case_created_sus), Toast.LENGTH_LONG).show();
                            }

                        } else if (status == 3) {
                            String details = jsonObject.getString("details");
                            JSONObject validationErrors = jsonObject.getJSONObject("validationErrors");
                            JSONArray validation = validationErrors.getJSONArray("validationerror");
                            String vali_desc = "";
                            // Only the first validation error is shown; an empty array gives an
                            // empty description.
                            if (validation.length() > 0)
                                vali_desc = validation.getJSONObject(0).getString("description");
                            alertMessageDialog(details, vali_desc);

                        } else {
                            // Any status other than 1 or 3 is handed to the shared error handler
                            // with the full response.
                            dismissDialog();
                            Utility.apiErrorStatusRes(NewCaseActivity.this, status, jsonObject);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.alert_title), ex.getMessage());
                    } finally {
                        // restrictflag is set back to true on every outcome: success, validation
                        // error, other status, parse exception and network failure.
                        restrictflag = true;
                        dismissDialog();
                    }

                }

                @Override
                public void onFailure(String s) {
                    dismissDialog();
                    restrictflag = true;
                    new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.alert_title), s);
                }
            });

        } else {

            RetrofitClient.getInstance().apiCall(this, stringObjectMap, false, new APIResponse() {
                @Override
                public void onSuccess(String s) {

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            String case_id = dataObj.getString("case_id");
                            createCaseVal.setCase_id(case_id);
                            if(dataObj.has("secondary_case_id")) {
                                String secondary_case_id = dataObj.getString("secondary_case_id");

                                createCaseVal.setSecondary_case_id(secondary_case_id);

                            }
                            JSONObject request_flags = dataObj.getJSONObject("request_flags");
                            String request_meltevel = request_flags.getString("request_meltevel");
                            String request_agency = request_flags.getString("request_agency");
                            String request_customer = request_flags.getString("request_customer");
                            String request_self = request_flags.getString("request_self");
                            requestDialog(request_meltevel, request_agency, request_customer, request_self, createCaseVal);

                            Toast.makeText(NewCaseActivity.this, getString(R.string.screen1_case_created_sus), Toast.LENGTH_LONG).show();
                            restrictflag = true;
                            dismissDialog();

                        } else if (status == 3) {

                            try {
                                String details = jsonObject.getString("details");
                                JSONObject validationErrors = jsonObject.getJSONObject("validationErrors");
                                JSONArray validation = validationErrors.getJSONArray("validationerror");
                                String vali_desc = "";
                                if (validation.length() > 0)
                                    vali_desc = validation.getJSONObject(0).getString("description");
                                alertMessageDialog(details, vali_desc);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.alert_title), e.getMessage());
                            } finally {
                                dismissDialog();
                                restrictflag = true;
                            }

                        } else {
                            restrictflag = true;
                            dismissDialog();
                            Utility.apiErrorStatusRes(NewCaseActivity.this, status, jsonObject);
                        }
                    } catch (Exception ex) {
                        restrictflag = true;
                        ex.printStackTrace();
                        dismissDialog();
                        new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.alert_title), ex.getMessage());
                    } finally {
                        dismissDialog();
                        restrictflag = true;

                    }
                }

                @Override
                public void onFailure(String s) {
                    restrictflag = true;
                    dismissDialog();
                    new Validation().showErrorAlert(getString(R.string.offline_alert), s, NewCaseActivity.this, null, null);
                }
            });
        }
    }

    private MultipartBody.Part getMultiPart(String location) {
        File file = new File(location);

        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The image is sent under the form field "rcimage" with the file's own name.
        return MultipartBody.Part.createFormData("rcimage", file.getName(), reqFile);
    }


    public void requestDialog(String request_meltevel, String request_agency, String request_customer, String request_self, CreateCase caseVal) {
        final List<String> listOfreqcases = new ArrayList<String>();

        // The locale is set before the labels are read, so the tags compared in the listener below
        // match the text shown.
        LocaleManager.setLocale(this);
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        BottomSheetBehavior behavior = dialog.getBehavior();
        behavior.setDraggable(false);
        dialog.setContentView(R.layout.bt_dialog_radio_group);

        // Options are added in a fixed order (customer, meltevel, agency, self), each only when its
        // flag equals "y" ignoring case. If no flag is "y", the sheet shows with no options.
        if (request_customer.equalsIgnoreCase("y")) {
            listOfreqcases.add(getString(R.string.screen1_rqe_customer_to_complete));

        }

        if (request_meltevel.equalsIgnoreCase("y")) {
            listOfreqcases.add(getString(R.string.screen1_req_to_meltevel));
        }

        if (request_agency.equalsIgnoreCase("y")) {
            listOfreqcases.add(getString(R.string.screen1_req_to_meltevel_agency));
        }

        if (request_self.equalsIgnoreCase("y")) {
            listOfreqcases.add(getString(R.string.screen1_ill_complete));
        }
        LinearLayout ll_close = dialog.findViewById(R.id.ll_close);
        // The close row is hidden, and dragging is turned off above.
        ll_close.setVisibility(View.GONE);
        final RadioGroup rg_dynamic = dialog.findViewById(R.id.rg_dynamic);
        RadioButton[] rb = new RadioButton[listOfreqcases.size()];

        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        rprms.setMargins(15, 15, 15, 15);

        for (int l = 0; l < listOfreqcases.size(); l++) {
            rb[l] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.section_radiobutton, null);

            rb[l].setLayoutParams(rprms);
            rb[l].setText(listOfreqcases.get(l));
            rb[l].setTag(listOfreqcases.get(l));
            // Ids start at 100 so each dynamic button gets its own id inside the group; for
            // example, the third option gets 102.
            rb[l].setId(100 + l);

            rg_dynamic.addView(rb[l]);
        }
        dialog.show();

        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rg_dynamic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                View radioButton = rg_dynamic.findViewById(checkedId);
                int index = rg_dynamic.indexOfChild(radioButton);
                if (dialog != null)
                    dialog.dismiss();

                // The choice is matched by its tag text against the same localized strings, not by
                // position. Self maps to "9", agency to "2" with "request" and this dialog, meltevel
                // to "1" and customer to "3". Each path resets agency_id to "0".
                if (radioButton.getTag().toString().equalsIgnoreCase(getString(R.string.screen1_ill_complete)))
                {
                    agency_id="0";
                    requestCases("9", caseVal, "",null);
                } else if (radioButton.getTag().toString().equalsIgnoreCase(getString(R.string.screen1_req_to_meltevel_agency))) {
                    agency_id="0";
                    requestCases("2", caseVal, "request",dialog);
                } else if (radioButton.getTag().toString().equalsIgnoreCase(getString(R.string.screen1_req_to_meltevel))) {
                    agency_id="0";
                    requestCases("1", caseVal, "",null);

                } else if (radioButton.getTag().toString().equalsIgnoreCase(getString(R.string.screen1_rqe_customer_to_complete))) {
                    agency_id="0";
                    requestCases("3", caseVal, "",null);

                }

            }

        });

    }



}
