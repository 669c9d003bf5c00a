package com.meltevel.adroitauto.activities.bgv;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.bgv.camera.CameraActivityBGV;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.utils.Utility;
import com.google.gson.Gson;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BGVNewCaseStep2Activity extends BaseActivity {

    JSONArray jsonArray;
    JSONArray featuresJsonArray;
    JSONObject jsonObject;

    Features features;
    int rowid;

    String template_data = "";
    String case_id = "";
    String fromscreen;
    String state_txt;


    ArrayList<String> zoomimages;


    // Handles taps that either paste copied text into a field or open the camera / zoom view for a feature.
    public class CustomOnClickListner implements View.OnClickListener {
        int feature_group_id = 0, position = 0;
        Features features;
        EditText editText;
        MaterialSpinner spinner;
        String copytext;

        public CustomOnClickListner(String copytext, Features features, EditText editText, int i) {
            this.copytext = copytext;
            this.features = features;
            this.editText = editText;
        }

        public CustomOnClickListner(String copytext, Features features, MaterialSpinner simpleSpinner) {
            this.copytext = copytext;
            this.features = features;
            this.spinner = simpleSpinner;
        }

        public CustomOnClickListner(Features features, int feature_group_id, int position) {
            this.features = features;
            this.feature_group_id = feature_group_id;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (copytext != null) {
                if (editText != null) {

                    if (features.getField_type().equalsIgnoreCase("date")) {
                        // Only dates containing "-" are reformatted through Utility; any other
                        // date text is pasted unchanged.
                        if (copytext.contains("-")) {
                            editText.setText(Utility.dataformatchange(copytext));
                        } else {
                            editText.setText(copytext);
                        }
                    } else {
                        editText.setText(copytext);
                    }

                    // Pasting into either address line refreshes the state data, passing 1 or 2 to
                    // say which line changed.
                    if (features.getAlias_name() != null) {
                        if (features.getAlias_name().equalsIgnoreCase("Address Line 1")) {
                            getStatesData(1, state_txt);
                        } else if (features.getAlias_name().equalsIgnoreCase("Address Line 2")) {
                            getStatesData(2, state_txt);
                        }
                    }
                } else if (spinner != null) {

                    // The first entry joins the select label with the field name, so field values
                    // start at index 1; the matching index goes straight to setSelection, and with
                    // no match the spinner is left as it was.
                    String[] radio_data = (getString(R.string.select_lower_case) + features.getName() + "," + features.getField_value()).split(",");

                    if (radio_data.length != 0) {
                        for (int i = 0; i < radio_data.length; i++) {
                            if (copytext.equalsIgnoreCase(radio_data[i])) {
                                spinner.setSelection(i);
                                break;
                            }
                        }
                    }

                    if (features.getAlias_name() != null) {
                        if (features.getAlias_name().equalsIgnoreCase("Address Line 1")) {
                            getStatesData(1, state_txt);
                        } else if (features.getAlias_name().equalsIgnoreCase("Address Line 2")) {
                            getStatesData(2, state_txt);
                        }
                    }
                }
                // Shown whenever copied text exists, even if no spinner value matched.
                Toast.makeText(BGVNewCaseStep2Activity.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
            } else {

                ArrayList<Images> imagearray = new ArrayList<>();

                // Needs a non-null list. It stays empty when no group id matches or parsing
                // throws, which sends the tap to the camera branch with the features given to the
                // constructor.
                zoomimages.clear();

                try {
                    jsonObject = new JSONObject(template_data);
                    // Only "screen4" reads screen_4; null or any other value reads screen_2.
                    jsonArray = jsonObject.getJSONObject(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2").getJSONArray("values");

                    for (int j = 0; j < jsonArray.length(); j++) {

                        if (jsonArray.getJSONObject(j).getInt("id") == feature_group_id) {
                            featuresJsonArray = jsonArray.getJSONObject(j).getJSONArray("features");

                            Gson gson = new Gson();
                            // This replaces the features field, so later taps on this listener use
                            // the copy parsed from template_data.
                            features = gson.fromJson(featuresJsonArray.get(position).toString(), Features.class);

                            zoomimages = features.getValidation_rules().getInfo().getFe().getImages();

                            break;
                        }
                    }

                } catch (Exception e) {
                }

                // No stored images means capture; otherwise the existing images open in the zoom
                // view.
                if (zoomimages.size() == 0) {

                    // One empty Images placeholder per allowed upload, e.g. a maximum of 3 sends
                    // three blank slots to the camera.
                    for (int i = 0; i < features.getValidation_rules().getInfo().getFe().getImage_maxupload(); i++) {
                        imagearray.add(new Images());
                    }

                    // A maximum of 0 or less leaves the list empty, so a toast appears instead of
                    // the camera.
                    if (imagearray.size() > 0) {
                        Intent i = new Intent(BGVNewCaseStep2Activity.this, CameraActivityBGV.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("feature_group_id", feature_group_id);
                        bundle.putInt("feature_pos", position);
                        bundle.putString("title", features.getName());
                        bundle.putString("case_id", case_id);
                        bundle.putString("rowid", rowid + "");
                        bundle.putString("features", new Gson().toJson(features));
                        bundle.putString("data", new Gson().toJson(imagearray));
                        bundle.putInt("Position", 0);

                        i.putExtras(bundle);
                        // Request code 12 marks this capture when the result comes back.
                        startActivityForResult(i, 12);
                    } else {
                        Toast.makeText(BGVNewCaseStep2Activity.this, features.getName() + " " + getString(R.string.image_upload_count_is_0), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    zoomImage(features, feature_group_id, position);
                }
            }
        }
    }
}
