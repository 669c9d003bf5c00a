package com.meltevel.adroitauto.activities.bgv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetPincodes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.Pincodes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGVNewCaseStep2Activity extends BaseActivity
{

    JSONArray jsonArray;
    int rowid;

    LinearLayout subchild;


    JSONArray featuresJsonArray;

    boolean validation = false;

    JSONObject jsonObject;
    /**
     * The template JSON, with "screen_2" and "screen_4" groups. Each group's "values" entries
     * carry an "id" and a "features" array. It is rewritten as images are returned.
     */
    String template_data = "";

    String case_id = "";

    Features features;

    Boolean validate_check;
    boolean check = false;

    JSONObject jsonMap;

    /**
     * Maps a feature id, as a string, to the list of image paths kept for it.
     */
    JSONObject tempJsonObject = new JSONObject();


    String fromscreen;


    int pincode_pos, pincode_pos1;

    ArrayList<GeneralPojo> pincodeList;

    ArrayList<GeneralPojo> pincodeList1;


    boolean staticFormFlag1Mand;
    boolean staticFormFlag2Mand;
    int staticFormid1;
    int staticFormid2;

    MaterialSpinner spinner_state, spinner_city, spinner_pincode;
    MaterialSpinner spinner_state1, spinner_city1, spinner_pincode1;

    MaterialSpinnerCustomAdapter adapter_pincode,adapter_pincode1;
     /**
      * Loads pincodes for the state and city from the local DB. When from is 1 it fills the first
      * address spinner, otherwise the second. pincode_txt is compared with each pincode's id, not
      * its text, to restore an earlier choice. On failure the spinner is left as it was.
      */
     void fetchPincode(String state_id, String city_id, final int from, final String pincode_txt)
     {
         pincode_pos=-1;
         LocalDB.getInstance(this).getPincodes(state_id, city_id, new GetPincodes() {
             @Override
             public void onSuccess(List<Pincodes> pincodeslist)
             {
                 if(from==1)
                 {
                     pincodeList = new ArrayList<>();
                     pincodeList.clear();

                     // Index 0 is the "select pincode" placeholder, so list entry i sits at
                     // spinner position i+1.
                     GeneralPojo generalPojo = new GeneralPojo();
                     generalPojo.setName(getString(R.string.bgv_select_pincode));
                     pincodeList.add(generalPojo);


                     if(pincodeslist.size()>0)
                     {
                         for (int i = 0; i < pincodeslist.size(); i++) {
                             GeneralPojo generalPojo1 = new GeneralPojo();
                             generalPojo1.setId(pincodeslist.get(i).getId());
                             generalPojo1.setName(pincodeslist.get(i).getPincode());
                             if (pincode_txt.equalsIgnoreCase(pincodeslist.get(i).getId())) {
                                 pincode_pos = i;
                             }
                             pincodeList.add(generalPojo1);
                         }
                     }

                     adapter_pincode = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                     spinner_pincode.setAdapter(adapter_pincode);

                     // A match at i = 2 selects spinner item 3. With no match the placeholder
                     // stays selected.
                     if (pincode_pos != -1) {
                         spinner_pincode.setSelection(pincode_pos+1);
                     }



                 }else
                 {
                     pincodeList1 = new ArrayList<>();
                     pincodeList1.clear();

                     GeneralPojo generalPojo = new GeneralPojo();
                     generalPojo.setName(getString(R.string.bgv_select_pincode));
                     pincodeList1.add(generalPojo);

                     if(pincodeslist.size()>0)
                     {
                         for (int i = 0; i < pincodeslist.size(); i++) {
                             GeneralPojo generalPojo1 = new GeneralPojo();
                             generalPojo1.setId(pincodeslist.get(i).getId());
                             generalPojo1.setName(pincodeslist.get(i).getPincode());
                             if (pincode_txt.equalsIgnoreCase(pincodeslist.get(i).getId())) {
                                 pincode_pos1 = i;
                             }
                             pincodeList1.add(generalPojo1);
                         }
                     }

                     adapter_pincode1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList1, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                     spinner_pincode1.setAdapter(adapter_pincode1);

                     if (pincode_pos1 != -1) {
                         spinner_pincode1.setSelection(pincode_pos1+1);
                     }

                 }

             }

             @Override
             public void onFailure(String msg) {

             }
         });

     }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 returns images for one feature, read from the extras "features", "data",
        // "feature_group_id" and "feature_pos". A result with no data intent is ignored.
        if (requestCode == 12 && data != null) {
            Features features = new Gson().fromJson(data.getExtras().getString("features"), Features.class);

            // This feature's old paths are dropped first, so a result with no usable images leaves
            // no stale entry behind.
            tempJsonObject.remove(features.getId() + "");
            Type type = new TypeToken<ArrayList<Images>>() {
            }.getType();

            ArrayList<Images> imagesList = new Gson().fromJson(data.getExtras().getString("data"), type);

            features.setImages(imagesList);


            // Related views are found by adding fixed offsets to the feature id: +200000 is the
            // wrapping TextInputLayout, +600000 or +55000 the container, and +3000000 the image
            // preview. A lookup finds nothing unless the view was given exactly that id.
            if (findViewById(features.getId() + 200000) != null) {
                if (findViewById(features.getId() + 200000) instanceof TextInputLayout) {
                    TextInputLayout inputLayout = (TextInputLayout) findViewById(features.getId() + 200000);
                    inputLayout.setError("");

                }
            }

            if (findViewById(features.getId()) != null) {
                if (findViewById(features.getId()) instanceof MaterialSpinner) {
                    TextInputLayout inputLayout = (TextInputLayout) findViewById(features.getId());
                    inputLayout.setError("");

                }
            }


            if (imagesList != null && imagesList.size() > 0) {
                ArrayList<String> imagesPath = new ArrayList<>();
                for (int i = 0; i < imagesList.size(); i++) {
                    // Entries with an empty original path are skipped. They get no local record
                    // and no entry in imagesPath.
                    if (!imagesList.get(i).getOrg_path().equalsIgnoreCase("")) {
                        imagesPath.add(imagesList.get(i).getOrg_path());

                        CaseImages caseImages = new CaseImages();
                        caseImages.setCase_id(case_id);
                        caseImages.setCase_row_id(rowid+"");
                        caseImages.setLatitude(imagesList.get(i).getLatitude()+"");
                        caseImages.setLongitude(imagesList.get(i).getLongitude()+"");
                        caseImages.setCaptured_time(imagesList.get(i).getCapture_time());
                        // Each kept image is stored locally as not yet uploaded ("n"), tied to
                        // this case and row. Its path doubles as its tag.
                        caseImages.setUploaded("n");
                        caseImages.setImage_path(imagesList.get(i).getOrg_path());
                        caseImages.setImage_tag(imagesList.get(i).getOrg_path());
                        LocalDB.getInstance(this).insertCaseImages(caseImages);
                    }
                }

                if (imagesPath.size() > 0) {
                    try {
                        tempJsonObject.put(features.getId() + "", imagesPath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Images are written back into the cached template under "screen_2", or under
                    // "screen_4" when fromscreen is "screen4". Any failure in this block is
                    // swallowed and leaves template_data as it was. It is replaced only after the
                    // matching feature has been rewritten.
                    try {
                        jsonObject = new JSONObject(template_data);
                        String group = "screen_2";

                        if (fromscreen != null && fromscreen.equalsIgnoreCase("screen4")) {
                            group = "screen_4";
                        }

                        jsonArray = jsonObject.getJSONObject(group).getJSONArray("values");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The group is matched by id and the feature by its position in
                            // "features". Both come from the result extras, so they must refer to
                            // the template held in template_data.
                            if (jsonArray.getJSONObject(i).getInt("id") == data.getExtras().getInt("feature_group_id")) {
                                featuresJsonArray = jsonArray.getJSONObject(i).getJSONArray("features");

                                Features features1 = new Gson().fromJson(featuresJsonArray.get(data.getExtras().getInt("feature_pos")).toString(), Features.class);
                                features1.getValidation_rules().getInfo().getFe().setImages(imagesPath);
                                JSONObject jsonObject1 = new JSONObject(new Gson().toJson(features1, Features.class));
                                featuresJsonArray.put(data.getExtras().getInt("feature_pos"), jsonObject1);

                                if (fromscreen != null && fromscreen.equalsIgnoreCase("screen4")) {
                                    group = "screen_4";
                                }
                                jsonObject.getJSONObject(group).getJSONArray("values").getJSONObject(i).put("features", featuresJsonArray);
                                template_data = jsonObject.toString();
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }


                    if (findViewById(features.getId() + 3000000) != null) {
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.placeholder(R.mipmap.add_file);
                        requestOptions.error(R.mipmap.add_file);
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestOptions.skipMemoryCache(true);

                        // The preview shows element 0 of imagesList, not the first entry of
                        // imagesPath.
                        Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(imagesList.get(0).getOrg_path()).into((ImageView) findViewById(features.getId() + 3000000));
                        findViewById(features.getId() + 3000000).setVisibility(View.VISIBLE);



                    }
                } else {
                    // Images came back but none had a path, so the preview falls back to the
                    // add-file icon. A null or empty list skips this step and leaves the preview
                    // untouched.
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.mipmap.add_file);
                    requestOptions.error(R.mipmap.add_file);
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                    requestOptions.skipMemoryCache(true);
                    Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(R.mipmap.add_file).into((ImageView) findViewById(features.getId() + 3000000));
                    findViewById(features.getId() + 3000000).setVisibility(View.VISIBLE);
                }


            }
        }
    }



    /**
     * Reveals the children that jsonMap lists for this feature under the chosen value. Everything
     * under the feature is hidden and reset first, so switching values never leaves an earlier
     * value's children visible. Only from == 0 does anything.
     */
    public void showChildViews(Features feature, String dependValue, int from) {
        hideChilViews(feature.getId(), from);
        if (from == 0) {

            if (jsonMap != null && feature.getChild_ids() != null) {

                for (int i = 0; i < feature.getChild_ids().size(); i++) {

                    try {
                        // jsonMap is keyed by feature id. Each entry holds "child_ids" and an
                        // "action" object keyed by selectable value, and each action has a "type"
                        // ("show" or "dependent") and its own "child_ids". A value with no action
                        // keeps the children hidden.
                        if (jsonMap.getJSONObject("" + feature.getId()).getJSONObject("action").has(dependValue)) {
                            JSONObject actionObject = jsonMap.getJSONObject("" + feature.getId()).getJSONObject("action").getJSONObject(dependValue);
                            if (actionObject.getString("type").equalsIgnoreCase("show")) {
                                JSONArray child_ids = actionObject.getJSONArray("child_ids");
                                for (int j = 0; j < child_ids.length(); j++) {
                                    if ((ViewGroup) findViewById(child_ids.getInt(j) + 600000) != null) {
                                        ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 600000);
                                        linearLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        if ((ViewGroup) findViewById(child_ids.getInt(j) + 55000) != null) {
                                            ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 55000);
                                            linearLayout.setVisibility(View.VISIBLE);
                                        }

                                    }
                                    if (findViewById(child_ids.getInt(j)) instanceof EditText) {
                                        EditText editText = (EditText) findViewById(child_ids.getInt(j));
                                        editText.setText("");
                                        TextInputLayout inputLayout = (TextInputLayout) findViewById(child_ids.getInt(j) + 200000);
                                        inputLayout.setError("");
                                    } else if (findViewById(child_ids.getInt(j)) instanceof MaterialSpinner) {
                                        MaterialSpinner materialSpinner = (MaterialSpinner) findViewById(child_ids.getInt(j));
                                        materialSpinner.setError("");


                                        // A count of 2 means the placeholder plus one real choice,
                                        // so that choice is picked automatically.
                                        if(materialSpinner.getAdapter().getCount()==2)
                                        {
                                            materialSpinner.setSelection(1);
                                        }



                                        if (jsonMap.has(child_ids.getInt(j) + "")) {
                                            // A revealed spinner that has its own rules in jsonMap
                                            // also shows its children for its current value,
                                            // recursively.
                                            showAllChilds(materialSpinner);
                                        }

                                    }
                                }

                            } else if (actionObject.getString("type").equalsIgnoreCase("dependent")) {
                                JSONArray child_ids = actionObject.getJSONArray("child_ids");
                                for (int j = 0; j < child_ids.length(); j++) {
                                    // Dependent children are handled only when their +600000
                                    // container exists. The +55000 fallback is not used here.
                                    if ((ViewGroup) findViewById(child_ids.getInt(j) + 600000) != null) {
                                        ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 600000);
                                        linearLayout.setVisibility(View.VISIBLE);

                                        if (findViewById(child_ids.getInt(j)) instanceof MaterialSpinner) {
                                            MaterialSpinner materialSpinner = (MaterialSpinner) findViewById(child_ids.getInt(j));
                                            // The dependent spinner's choices are rebuilt as its
                                            // current selection followed by the comma-separated
                                            // child_values. Selection "Select" with child_values
                                            // "Yes,No" gives ["Select", "Yes", "No"]. With "Yes"
                                            // alone the count is 2, so "Yes" is selected.
                                            String currentValue = materialSpinner.getSelectedItem() + "," + actionObject.getString("child_values");
                                            String[] values = currentValue.split(",");


                                            ArrayAdapter<String> myAdapter1 = new ArrayAdapter<String>(this, R.layout.text_spiner_bgv, values);
                                            myAdapter1.setDropDownViewResource(R.layout.spiner_view_bgv);
                                            materialSpinner.setAdapter(myAdapter1);



                                            if(myAdapter1.getCount()==2)
                                            {
                                                materialSpinner.setSelection(1);
                                            }

                                            if (jsonMap.has(child_ids.getInt(j) + "")) {
                                                showAllChilds(materialSpinner);
                                            }
                                            materialSpinner.setError("");
                                        }
                                    }
                                }
                            }
                        } else {
                            hideChilViews(feature.getId(), from);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does the same as showChildViews for one spinner, keyed by the text of its selected item.
     * Nothing is hidden first. A missing entry or action throws and is caught, so nothing is
     * shown.
     */
    public void showAllChilds(MaterialSpinner materialSpinner) {
        try {
            JSONObject actionObject = jsonMap.getJSONObject(materialSpinner.getId() + "").getJSONObject("action").getJSONObject(materialSpinner.getSelectedItem().toString());

            if (actionObject.getString("type").equalsIgnoreCase("show")) {
                JSONArray child_ids = actionObject.getJSONArray("child_ids");
                for (int j = 0; j < child_ids.length(); j++) {
                    if ((ViewGroup) findViewById(child_ids.getInt(j) + 600000) != null) {
                        ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 600000);
                        linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        if ((ViewGroup) findViewById(child_ids.getInt(j) + 55000) != null) {
                            ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 55000);
                            linearLayout.setVisibility(View.VISIBLE);
                        }

                    }
                    if (findViewById(child_ids.getInt(j)) instanceof EditText) {
                        EditText editText = (EditText) findViewById(child_ids.getInt(j));
                        editText.setText("");
                        TextInputLayout inputLayout = (TextInputLayout) findViewById(child_ids.getInt(j) + 200000);
                        inputLayout.setError("");
                    } else if (findViewById(child_ids.getInt(j)) instanceof MaterialSpinner) {
                        MaterialSpinner spinner = (MaterialSpinner) findViewById(child_ids.getInt(j));
                        spinner.setError("");
                        if(spinner.getAdapter().getCount()==2)
                        {
                            spinner.setSelection(1);
                        }
                        if (jsonMap.has(child_ids.getInt(j) + "")) {
                            showAllChilds(spinner);
                        }

                    }
                }
            } else if (actionObject.getString("type").equalsIgnoreCase("dependent")) {
                JSONArray child_ids = actionObject.getJSONArray("child_ids");
                for (int j = 0; j < child_ids.length(); j++) {
                    if ((ViewGroup) findViewById(child_ids.getInt(j) + 600000) != null) {
                        ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 600000);
                        linearLayout.setVisibility(View.VISIBLE);

                        if (findViewById(child_ids.getInt(j)) instanceof MaterialSpinner) {
                            MaterialSpinner spinner = (MaterialSpinner) findViewById(child_ids.getInt(j));

                            String currentValue = spinner.getSelectedItem() + "," + actionObject.getString("child_values");
                            String[] values = currentValue.split(",");


                            ArrayAdapter<String> myAdapter1 = new ArrayAdapter<String>(this, R.layout.text_spiner_bgv, values);
                            myAdapter1.setDropDownViewResource(R.layout.spiner_view_bgv);
                            spinner.setAdapter(myAdapter1);

                            if(myAdapter1.getCount()==2)
                            {
                                spinner.setSelection(1);
                            }
                        }


                        materialSpinner.setError("");
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Suppressed because findViewById receives computed ints and literals rather than R.id values.
     */
    @SuppressLint("ResourceType")
    public void hideChilViews(int key, int from) {

        if (from == 0) {
            try {


                if (jsonMap != null && jsonMap.has(key + "")) {
                    JSONArray child_ids = jsonMap.getJSONObject(key + "").getJSONArray("child_ids");
                    for (int i = 0; i < child_ids.length(); i++) {
                        int group_count = child_ids.getInt(i);
                        if ((ViewGroup) findViewById(child_ids.getInt(i) + 600000) != null) {
                            ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(i) + 600000);
                            linearLayout.setVisibility(View.GONE);

                            if (findViewById(group_count) instanceof MaterialSpinner) {
                                MaterialSpinner spinner = (MaterialSpinner) findViewById(group_count);

                                spinner.setError("");

                                spinner.getSelectedItem().toString();

                                spinner.setSelection(0);


                            } else if (findViewById(group_count) instanceof EditText) {


                                TextInputLayout inputLayout_text = (TextInputLayout) findViewById(child_ids.getInt(i) + 200000);
                                inputLayout_text.setError("");

                                EditText editText = (EditText) findViewById(group_count);
                                editText.setText("");

                            } else if (findViewById(group_count) instanceof CheckBox) {


                                TextInputLayout inputLayout_text = (TextInputLayout) findViewById(child_ids.getInt(i) + 200000);
                                inputLayout_text.setError("");

                                CheckBox checkBox = (CheckBox) findViewById(group_count);
                                checkBox.setChecked(false);

                            } else {


                                // Any other child type is treated as a group. All views in
                                // subchild are removed, and the spinner with id 19000, if present,
                                // goes back to position 0.
                                try {
                                    subchild.removeAllViews();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                if (findViewById(19000) instanceof MaterialSpinner)
                                {
                                    MaterialSpinner materialSpinner1 = (MaterialSpinner) findViewById(19000);
                                    materialSpinner1.setSelection(0);

                                }



                            }


                            hideChilViews(child_ids.getInt(i), from);
                        } else {
                            if ((ViewGroup) findViewById(child_ids.getInt(i) + 55000) != null) {
                                ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(i) + 55000);
                                linearLayout.setVisibility(View.GONE);


                                try {
                                    subchild.removeAllViews();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (findViewById(19000) instanceof MaterialSpinner)
                                {
                                    MaterialSpinner materialSpinner1 = (MaterialSpinner) findViewById(19000);
                                    materialSpinner1.setSelection(0);

                                }

                            }


                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the mandatory state, city and pincode spinners of the first static address form. The
     * second form is checked only when the first is not mandatory or has id 0. A selection of 0 or
     * less means the placeholder, or nothing, is chosen. A missing level also flags the levels
     * below it: no state marks all three, and no city marks city and pincode.
     */
    public void checkstaticAddress()
    {

        if(staticFormFlag1Mand && staticFormid1!=0)
        {
            if (spinner_state != null && spinner_state.getSelection() <= 0) {
                // Only failures touch check, validate_check and validation. A passing check leaves
                // them as they were, so they must be reset before validating again.
                check = true;
                validate_check = false;
                validation = true;

                spinner_state.setError(getString(R.string.screen1_pls_select_state));
                spinner_city.setError(getString(R.string.screen1_pls_select_city));
                spinner_pincode.setError(getString(R.string.bgv_select_pincode));



            } else {
                if (spinner_city != null && spinner_city.getSelection() <= 0) {
                    spinner_state.setError("");
                    check = true;
                    validate_check = false;
                    validation = true;
                    spinner_city.setError(getString(R.string.screen1_pls_select_city));
                    spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                } else {

                    if (spinner_pincode != null && spinner_pincode.getSelection() <= 0) {
                        spinner_state.setError("");
                        spinner_city.setError("");
                        check = true;
                        validate_check = false;
                        validation = true;
                        spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                    }else
                    {
                        spinner_state.setError("");
                        spinner_city.setError("");
                        spinner_pincode.setError("");
                    }

                }
            }
        }else if(staticFormFlag2Mand && staticFormid2!=0)
        {
            if (spinner_state1 != null && spinner_state1.getSelection() <= 0) {
                check = true;
                validate_check = false;
                validation = true;

                spinner_state1.setError(getString(R.string.screen1_pls_select_state));
                spinner_city1.setError(getString(R.string.screen1_pls_select_city));
                spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

            } else {
                if (spinner_city1 != null && spinner_city1.getSelection() <= 0) {
                    spinner_state1.setError("");
                    check = true;
                    validate_check = false;
                    validation = true;
                    spinner_city1.setError(getString(R.string.screen1_pls_select_city));
                    spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                } else {

                    if (spinner_pincode1 != null && spinner_pincode1.getSelection() <= 0) {
                        spinner_state1.setError("");
                        spinner_city1.setError("");
                        check = true;
                        validate_check = false;
                        validation = true;
                        spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                    }else
                    {
                        spinner_state1.setError("");
                        spinner_city1.setError("");
                        spinner_pincode1.setError("");
                    }

                }
            }
        }


    }




}
