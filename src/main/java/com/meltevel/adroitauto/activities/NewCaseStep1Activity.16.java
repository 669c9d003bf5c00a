package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.model.ContactsPojo;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    EditText mobileSearch;
    ProgressDialog_Custom progressDialogFeatureIcon;
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();

    BottomSheetDialog recepnt_dialog;

    String template_data = "";
    TemplateData templateData = null;

    ArrayList<GeneralPojo> userList = new ArrayList<>();

    /**
     * Fetches the template for the case, stores its language data and icons locally, then creates
     * the case. The counter and preview list are reset first so entries from an earlier call are
     * not downloaded again.
     */
    public void get_templates(final CreateCase case1) {
        previewUrlList = new ArrayList<>();
        fticons = 0;
        showProgressDialogInternal(getString(R.string.loading_template_data), 0);

        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.templates));
        map.put("template_id", case1.getTemplate_id());
        map.put("product_sub_type_id", case1.getProduct_sub_type_id());
        map.put("client_id", case1.getClient_id());

        // case_id and retake are sent only for a retake, that is when retake equals "1" in any
        // letter case.
        if (case1.getRetake().equalsIgnoreCase("1")) {
            map.put("case_id", case1.getCase_id());
            map.put("retake", case1.getRetake());
        }

        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);

                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        try {
                            JSONArray templateJarr = jsonObject.getJSONArray("templates");
                            List<TemplateData> tData = new ArrayList<>();
                            for (int i = 0; i < templateJarr.length(); i++) {
                                templateData = new TemplateData();
                                String template_id = templateJarr.getJSONObject(i).getString("template_id");
                                String client_id = templateJarr.getJSONObject(i).getString("client_id");
                                String product_category_id = templateJarr.getJSONObject(i).getString("product_category_id");
                                String product_type_id = templateJarr.getJSONObject(i).getString("product_type_id");
                                String service_type_id = templateJarr.getJSONObject(i).getString("service_type_id");
                                String business_type_id = templateJarr.getJSONObject(i).getString("business_type_id");
                                String template_json = templateJarr.getJSONObject(i).getString("template_json");

                                templateData.setTemplate_id(template_id);
                                templateData.setClient_id(client_id);
                                templateData.setProduct_category_id(product_category_id);
                                templateData.setProduct_type_id(product_type_id);
                                templateData.setService_type_id(service_type_id);
                                templateData.setBusiness_type_id(business_type_id);
                                templateData.setTemplate_json(template_json);

                                tData.add(templateData);
                                // With several templates in the response, templateData and
                                // template_data end up holding the last one.
                                template_data = template_json;
                            }
                            // With an empty templates array nothing further happens: no icons are
                            // fetched and no case is created; the finally block only closes the
                            // loading dialog.
                            if (tData.size() > 0) {
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("featureicons");

                                    ArrayList<FeatureIcon> LoadData = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        Gson gson = new Gson();
                                        FeatureIcon jsonObjectFeatureIcon = gson
                                                .fromJson(jsonArray.get(j).toString(), FeatureIcon.class);

                                        LoadData.add(jsonObjectFeatureIcon);
                                    }

                                    // The loading dialog is closed here because the icon downloads
                                    // show their own progress dialog.
                                    dismissDialogInternal();


                                    ArrayList<MultiLanguage> languageData = new ArrayList<>();

                                    // Unlike overlay_images, both featureicons and language_data
                                    // must be present. A missing array throws and ends in the
                                    // alert below without creating the case.
                                    JSONArray mlJSONArray = jsonObject.getJSONArray("language_data");
                                    Type ml_type = new TypeToken<ArrayList<MultiLanguage>>() {
                                    }.getType();
                                    languageData = new Gson().fromJson(mlJSONArray.toString(), ml_type);

                                    if (languageData.size() > 0) {
                                        LocalDB.getInstance(NewCaseStep1Activity.this).insertAllMultiLanguage(languageData);
                                    }

                                    // overlay images
                                    if (jsonObject.has("overlay_images")) {
                                        // These entries fill previewUrlList, the list downloaded
                                        // after the feature icons.
                                        JSONArray overlay_img_Array = jsonObject.getJSONArray("overlay_images");

                                        for (int j = 0; j < overlay_img_Array.length(); j++) {
                                            Gson gson = new Gson();
                                            FeatureIcon jsonObjectFeatureIcon = gson
                                                    .fromJson(overlay_img_Array.get(j).toString(), FeatureIcon.class);

                                            previewUrlList.add(jsonObjectFeatureIcon);
                                        }
                                    }


                                    // overlay end

                                    if (LoadData.size() > 0) {
                                        // Preview icons go first only when there are no feature
                                        // icons. With neither, the case is created right away.
                                        featureIconsArrayList=new ArrayList<>();
                                        fticons = 0;
                                        featureIconSync(case1, LoadData, 1);
                                    } else if (previewUrlList != null && previewUrlList.size() > 0) {
                                        featureIconsArrayList=new ArrayList<>();
                                        fticons = 0;
                                        featureIconSync(case1, previewUrlList, 2);
                                    } else {
                                        createCase(case1);
                                    }
                                } catch (Exception ex) {
                                    try {
                                        ex.printStackTrace();
                                        new Validation().alertMessageDialog(NewCaseStep1Activity.this, "Login",
                                                ex.getMessage());
                                    } catch (Exception alertEx) {
                                        alertEx.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Runs on every status-1 path, also after icon downloads have started.
                            // It closes only the loading dialog, not the icon progress dialog.
                            dismissDialogInternal();
                        }
                    } else if (status == 90) {
                        // Status 90 forces a logout with the header and description sent by the
                        // server.
                        dismissDialogInternal();
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this,
                                jsonObject.getString("popup_header"),
                                jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, jsonObject);
                        dismissDialogInternal();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    dismissDialogInternal();
                }
            }

            @Override

            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert("Alert!", res,
                        NewCaseStep1Activity.this, null, null);

                dismissDialogInternal();
            }

        });

    }

    void showFeatureIconDialog(String msg, int max, int progress) {
        try {
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(this, R.style.ProgressDialog);
                progressDialogFeatureIcon.setwidth();
                progressDialogFeatureIcon.setMessage(msg, "imagecnt");
                progressDialogFeatureIcon.setMax(max);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(progress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void dismissFeatureIconDialog() {
        try {
            if (progressDialogFeatureIcon != null && progressDialogFeatureIcon.isShowing()) {
                progressDialogFeatureIcon.dismiss();
                // Clearing the reference makes the next showFeatureIconDialog call build a new
                // dialog, so the preview pass gets its own message and max.
                progressDialogFeatureIcon = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Downloads the icons one after another; after the feature icons (fro == 1) the preview icons follow
    void featureIconSync(final CreateCase case1, final ArrayList<FeatureIcon> image_path, final int fro) {

        // fticons counts downloads already started, so the item being fetched is
        // image_path.get(fticons - 1). The dialog is built only on the first call, with max set to
        // the list size. Later calls only move progress to the number finished so far. With 3
        // icons, the calls show progress 0, 1, 2 and fetch indexes 0, 1, 2.
        showFeatureIconDialog(fro == 1 ? "Syncing icons.." : "Syncing preview icons..", (image_path.size()), fticons);
        fticons++;


        RetrofitClient.getInstance().getImageFromUrl(this, image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] res) {
                // A response that arrives while the counter is 0 belongs to a sequence that
                // get_templates has reset, so it is dropped without storing anything.
                if (fticons == 0)
                    return;
                // Items before the last are buffered in featureIconsArrayList. The next download
                // starts only from this callback, so one request is in flight at a time.
                if (fticons < image_path.size()) {

                    FeatureIcons feat = new FeatureIcons();
                    feat.setImageurl(image_path.get(fticons - 1).getValue());
                    feat.setImage(res);
                    feat.setFromscreen("internal");
                    // Items from the first list are typed "overlay" and those from the second
                    // "preview", following the fro value the list was passed with.
                    feat.setType((fro == 1) ? "overlay" : "preview");
                    feat.setIcon_id("" + image_path.get(fticons - 1).getId());
                    featureIconsArrayList.add(feat);

                    featureIconSync(case1, image_path, fro);
                } else {
                    // Reached when the last item has finished. It is buffered, then everything
                    // collected so far goes to the local database in one insert.
                    if (fticons == image_path.size()) {
                        FeatureIcons overlay = new FeatureIcons();
                        overlay.setImageurl(image_path.get(fticons - 1).getValue());
                        overlay.setIcon_id("" + image_path.get(fticons - 1).getId());
                        overlay.setImage(res);
                        overlay.setType((fro == 1) ? "overlay" : "preview");
                        overlay.setFromscreen("internal");

                        featureIconsArrayList.add(overlay);
                    }


                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(NewCaseStep1Activity.this).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                    }

                    dismissFeatureIconDialog();

                    // After the first list, the preview list follows with the counter restarted at
                    // 0. createCase runs only once both lists are done, or when the preview list
                    // is empty.
                    if(fro==1){
                        if (previewUrlList.size() > 0) {
                            fticons = 0;
                            featureIconSync(case1,previewUrlList,2);
                        }else{
                            createCase(case1);
                        }
                    }else {
                        createCase(case1);
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                Toast.makeText(NewCaseStep1Activity.this, res, Toast.LENGTH_SHORT).show();
                // A failed image is not retried. The toast shows the error and the sequence moves
                // on to the next index. When the failed one was the last, the buffered icons are
                // still saved and the flow continues as on success.
                if (fticons != 0 && fticons < image_path.size()) {
                    featureIconSync(case1, image_path, fro);
                } else {
                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(NewCaseStep1Activity.this).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                    }


                    dismissFeatureIconDialog();

                    if(fro==1){
                        if (previewUrlList.size() > 0) {
                            fticons = 0;
                            featureIconSync(case1,previewUrlList,2);
                        }else{
                            createCase(case1);
                        }
                    }else {
                        createCase(case1);
                    }
                }
            }
        });
    }

    //######################################################

    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

        /**
         * userList is the list passed in, not a copy, and is what the adapter shows. filter()
         * clears and refills it, so the caller's list changes too. contactsPojos is the full copy
         * that filtering starts from.
         */
        public List<ContactsPojo> userList;
        private List<ContactsPojo> contactsPojos = new ArrayList<>();

        public ContactsAdapter(List<ContactsPojo> userList) {
            this.userList = userList;
            contactsPojos.addAll(userList);
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {
            holder.name.setText(userList.get(pos).getName());
            holder.mobile_num.setText(userList.get(pos).getMobile());

            holder.ll_contact_item.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Every "+91", dash and space is removed, e.g. "+91 98765-43210" becomes
                    // "9876543210".
                    NewCaseStep1Activity.this.mobileSearch.setText(userList.get(pos).getMobile().replace("+91", "").replace("-", "").replaceAll(" ", "").trim());
                    // The dialog is closed and dropped after one pick.
                    if (recepnt_dialog != null) {
                        recepnt_dialog.dismiss();
                        recepnt_dialog = null;
                    }
                }
            });

        }

        public void filter(String text) {

            try {
                // Matching is a case-insensitive substring test on name or mobile, and empty text
                // restores every contact. Entries with a null name or mobile are left out of
                // filtered results but kept when the text is empty.
                String charText = text.toLowerCase(Locale.getDefault());
                userList.clear();
                if (charText.length() == 0) {
                    userList.addAll(contactsPojos);
                } else {
                    for (ContactsPojo parentSubItem : contactsPojos) {
                        if (parentSubItem != null) {
                            if (parentSubItem.getMobile() != null && parentSubItem.getName() != null) {
                                if (parentSubItem.getName().toLowerCase(Locale.getDefault()).contains(charText) || parentSubItem.getMobile().toLowerCase(Locale.getDefault()).contains(charText)) {
                                    userList.add(parentSubItem);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // Runs even when filtering threw, so the rows shown always match what userList holds.
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return userList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView mobile_num;
            RelativeLayout ll_contact_item;

            public MyViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                mobile_num = view.findViewById(R.id.mobile_num);
                ll_contact_item = view.findViewById(R.id.ll_contact_item);
            }
        }
    }


}
