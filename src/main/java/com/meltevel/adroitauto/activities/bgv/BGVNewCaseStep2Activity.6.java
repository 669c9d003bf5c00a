package com.meltevel.adroitauto.activities.bgv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * globalValidation checks one dynamically built field at a time. It stores the field's value in
 * fieldValuesHashMap, records address ids per alias in aliasMap, and writes the feature back into
 * featuresJsonArray.
 */
public class BGVNewCaseStep2Activity extends BaseActivity {


    /**
     * These are the address spinners for the alias_1 form. A selection above 0 counts as chosen.
     */
    MaterialSpinner spinner_state, spinner_city, spinner_pincode;
    /**
     * These are the address spinners for the alias_2 form.
     */
    MaterialSpinner spinner_state1, spinner_city1, spinner_pincode1;
    /**
     * The array holds one JSON object per feature, indexed by the position passed to
     * globalValidation. Each call replaces its own element.
     */
    JSONArray featuresJsonArray;
    /**
     * This object is keyed by the feature id as a string and holds image data for that feature.
     * Whether a key is present decides if updateFEImage_00 handles an optional-image field, and
     * whether an optional dropdown with a mandatory image can pass.
     */
    JSONObject tempJsonObject = new JSONObject();
    /**
     * These ids are stored under alias_1 as they stand when globalValidation runs, including null.
     */
    String str_state_id, str_city_id, str_pincode_id;
    /**
     * These ids are stored under alias_2 as they stand when globalValidation runs, including null.
     */
    String str_state_id1, str_city_id1, str_pincode_id1;

    String alias_1, alias_2;
    /**
     * A form id of 0 means that alias is not written into aliasMap.
     */
    int staticFormid1, staticFormid2;

    /**
     * This is true after a field fails and false after a field passes. Each call overwrites it, so
     * it describes the field that set it most recently, not the whole form.
     */
    boolean validation = false;

    /**
     * This flag works in the opposite sense to validation: false after a failed field, true after
     * a passing one. It is a boxed Boolean with no initial value, and the guarded resets below
     * unbox it. It therefore needs a value before a passing field reaches one of them.
     */
    Boolean validate_check;

    /**
     * Collected values are keyed by the feature id as a string, for example "15" for id 15. A
     * later call for the same id replaces the entry.
     */
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();

    /**
     * This maps each form alias to a map with "state_id", "city_id" and "pincode_id". It is not
     * created at its declaration, so it must be assigned before globalValidation runs.
     */
    HashMap<String, Object> aliasMap;

    /**
     * Checks the entered value of one form field according to its type, shows errors on its layout,
     * stores the value and the alias address ids, and writes the updated feature back into the JSON array.
     */
    public void globalValidation(final int position, final Features features, String fe_group_id) {

        // fieldName is the localized label. Localized messages are used only when it is non-null
        // and the app language is not "en"; otherwise the English text is built from
        // features.getName().
        String fieldName = Utility.getLanguageText(this, features.getName(), "Features");

        Validation_rules validation_rules = features.getValidation_rules();

        // Field types are matched ignoring case. These six types all read an EditText at the
        // feature id. A type that matches no branch goes straight to the alias and JSON steps.
        if (features.getField_type().equalsIgnoreCase("time")
                || features.getField_type().equalsIgnoreCase("alphabets")
                || features.getField_type().equalsIgnoreCase("date")
                || features.getField_type().equalsIgnoreCase("date_range")
                || features.getField_type().equalsIgnoreCase("alphanumeric")
                || features.getField_type().equalsIgnoreCase("numeric")) {
            // Once the layouts below are visible, this EditText is read without a null check, so
            // it must exist at the feature id.
            EditText editText = findViewById(features.getId());
            // Companion views are found by fixed id offsets from the feature id: +200000 is the
            // TextInputLayout that shows the error, and +600000 is the container whose visibility
            // decides whether the field is checked at all. For feature id 15 these are 200015 and
            // 600015. Any change to these offsets has to match the ids given to the views when
            // they are created.
            TextInputLayout errorLayout = findViewById(features.getId() + 200000);
            // Only a field whose error layout and container are both present and visible is
            // validated and stored. A hidden field only has its error cleared, and nothing is
            // removed from fieldValuesHashMap for it, so an earlier entry stays.
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                if (features.getField_type().equalsIgnoreCase("alphanumeric") || features.getField_type().equalsIgnoreCase("alphabets")) {
                    // The rules run for a mandatory field or for any field with non-blank text. An
                    // optional blank field skips them and its text is stored as it is.
                    if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1 || editText.getText().toString().trim().length() > 0) {
                        // A non-empty regex takes precedence over the type-specific checks, so an
                        // "alphabets" field with a regex is checked by validateRegex, not
                        // validAlphabet.
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {

                            // A true result from this check means the input failed: the true
                            // branch writes an error and sets validation to true and
                            // validate_check to false. The false branch is the pass path. The same
                            // holds for validAlphabet, validAlphaNumeric, validNumericVal,
                            // validNumericValRegex and validateAddress below.
                            if (Utility.validateRegex(editText, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                validation = true;
                                validate_check = false;
                                // A blank value that reached a failing check gets a "please enter"
                                // message instead of the rule text.
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    // A max_length of 0 or less means no limit was configured. The
                                    // message then falls back to the fixed 5 to 30 text, whatever
                                    // min_length is. With min 10 and max 10 the text reads "10
                                    // characters"; with min 3 and max 8 it reads "3 to 8
                                    // characters".
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            // The English "Allowed characters" prefix is removed
                                            // from err_msg so it does not follow the localized
                                            // prefix. Only that exact casing is removed.
                                            errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                        } else
                                            errorLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    } else
                                        errorLayout.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                }
                            } else {
                                // On a passing value, the image rules decide how the value is
                                // stored. A mandatory image goes through updateFEImage. An
                                // optional image with data already in tempJsonObject goes through
                                // updateFEImage_00. An optional image with nothing in
                                // tempJsonObject yet falls through to the plain store below.
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    // The untrimmed text is stored, both in the feature and in the
                                    // FieldValues entry.
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    // Concatenating with "" turns a null group id into the text
                                    // "null".
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        } else if (features.getField_type().equalsIgnoreCase("alphabets")) {
                            if (Utility.validAlphabet(editText, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                validate_check = false;
                                validation = true;
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        errorLayout.setError(getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                        } else
                                            errorLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    } else
                                        errorLayout.setError("Length should be  5 to 30 characters");
                                }
                            } else {
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        } else {
                            if (Utility.validAlphaNumeric(editText, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                validation = true;
                                validate_check = false;
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        errorLayout.setError(getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                        } else
                                            errorLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    } else
                                        errorLayout.setError("Length should be  5 to 30 characters");
                                }
                            } else {
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        }
                    } else {
                        // An optional field left blank gets no rule check and no change to its
                        // error. The flags are set to passing and the blank text is stored, unless
                        // an image rule sends it to the image helpers.
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                        } else {
                            features.setValue(editText.getText().toString());
                            validate_check = true;
                            validation = false;
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(editText.getText().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                } else if (features.getField_type().equalsIgnoreCase("numeric")) {
                    if (validation_rules.getInfo().getFe().getMandatory() == 1 || editText.getText().toString().trim().length() > 0) {
                        // checkstaticAddress runs before the rule check, and only for fields that
                        // will be checked, meaning mandatory or non-blank ones. The alphanumeric
                        // and alphabets branch does not call it.
                        checkstaticAddress();

                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                            // Numeric checks use min_value and max_value, not the length limits,
                            // and have no 5 to 30 fallback. Equal bounds print a single value: min
                            // 1 and max 1 give "value should be 1".
                            if (Utility.validNumericValRegex(editText, validation_rules.getMin_value(), validation_rules.getMax_value(), validation_rules.getRegex())) {
                                validation = true;
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                    } else {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                    }
                                } else {
                                    if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                        errorLayout.setError(validation_rules.getErr_msg() + " and value should be " + validation_rules.getMin_value());
                                    } else {
                                        errorLayout.setError(validation_rules.getErr_msg() + " and value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                    }
                                }
                                validate_check = false;
                            } else {
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        } else {
                            // Without a regex, the message names the field instead of quoting
                            // err_msg.
                            if (Utility.validNumericVal(editText, validation_rules.getMin_value(), validation_rules.getMax_value())) {
                                validation = true;
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                        errorLayout.setError(fieldName + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                    } else {
                                        errorLayout.setError(fieldName + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                    }
                                } else {
                                    if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                        errorLayout.setError(features.getName() + " value should be " + validation_rules.getMin_value());
                                    } else {
                                        errorLayout.setError(features.getName() + " value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                    }
                                }

                                validate_check = false;
                            } else {
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        }

                    } else {
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                        } else {
                            validate_check = true;
                            validation = false;
                            features.setValue(editText.getText().toString());
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(editText.getText().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                } else if (features.getField_type().equalsIgnoreCase("date")
                        || features.getField_type().equalsIgnoreCase("time")
                        || features.getField_type().equalsIgnoreCase("date_range")) {
                    if (validation_rules.getInfo().getFe().getMandatory() == 1 || editText.getText().toString().trim().length() > 0) {

                        checkstaticAddress();

                        // This emptiness check does not trim, unlike the gate above. A value of
                        // only spaces goes on to the bounds check.
                        if (editText.getText().toString().length() == 0) {
                            validation = true;
                            if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                errorLayout.setError(getString(R.string.please_select) + " " + fieldName);
                            } else {
                                errorLayout.setError("Please select " + features.getName());
                            }
                            validate_check = false;
                        } else {
                            if (features.getField_type().equalsIgnoreCase("date_range")) {
                                // Unlike the text and numeric checks, the date and time helpers
                                // return true when the value is inside its bounds, so here the
                                // true branch is the pass path.
                                if (Utility.isRangeDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), editText.getText().toString())) {
                                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                        updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                            && tempJsonObject.has(features.getId() + "")) {
                                        updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                    } else {

                                        errorLayout.setError("");
                                        if (!validate_check) {
                                            validate_check = true;
                                            validation = false;
                                        }
                                        features.setValue(editText.getText().toString());
                                        FieldValues data = new FieldValues();
                                        data.setFeature_group_id(fe_group_id + "");
                                        data.setValue(editText.getText().toString());
                                        fieldValuesHashMap.put(features.getId() + "", data);
                                    }
                                } else {
                                    validation = true;
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // date_range bounds are shown through
                                        // Utility.changeDateFormat. Plain date messages below
                                        // print min_date and max_date as received.
                                        errorLayout.setError(fieldName + " " + getString(R.string.should_be_in_range_of) + " " + Utility.changeDateFormat(validation_rules.getMin_date()) + " ," + Utility.changeDateFormat(validation_rules.getMax_date()));
                                    } else {
                                        errorLayout.setError(features.getName() + " should be in range of " + Utility.changeDateFormat(validation_rules.getMin_date()) + " ," + Utility.changeDateFormat(validation_rules.getMax_date()));
                                    }
                                    validate_check = false;
                                }

                            } else {
                                if (features.getField_type().equalsIgnoreCase("time")) {
                                    if (Utility.isTimeInBetweenIncludingEndPoints(validation_rules.getMin_time(), validation_rules.getMax_time(), editText.getText().toString())) {
                                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                                && tempJsonObject.has(features.getId() + "")) {
                                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                        } else {
                                            errorLayout.setError("");
                                            if (!validate_check) {
                                                validate_check = true;
                                                validation = false;
                                            }
                                            features.setValue(editText.getText().toString());
                                            FieldValues data = new FieldValues();
                                            data.setFeature_group_id(fe_group_id + "");
                                            data.setValue(editText.getText().toString());
                                            fieldValuesHashMap.put(features.getId() + "", data);
                                        }
                                    } else {
                                        validation = true;
                                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            // min_time and max_time must be non-null, and an empty
                                            // string means that side is unbounded. An empty
                                            // max_time gives a "greater than" min_time message,
                                            // and an empty min_time gives a "less than" max_time
                                            // message. With both set, the range is shown as "min
                                            // ,max". If both are empty, the first branch applies.
                                            if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_time());
                                            } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_time());
                                            } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }

                                        } else {
                                            if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be greater than " + validation_rules.getMin_time());
                                            } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be less than " + validation_rules.getMax_time());
                                            } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be in range of " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }
                                        }

                                        validate_check = false;

                                    }
                                } else {
                                    if (Utility.isDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), editText.getText().toString())) {
                                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                                && tempJsonObject.has(features.getId() + "")) {
                                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                        } else {
                                            errorLayout.setError("");
                                            if (!validate_check) {
                                                validate_check = true;
                                                validation = false;
                                            }
                                            features.setValue(editText.getText().toString());


                                            FieldValues data = new FieldValues();
                                            data.setFeature_group_id(fe_group_id + "");
                                            data.setValue(editText.getText().toString());
                                            fieldValuesHashMap.put(features.getId() + "", data);
                                        }
                                    } else {
                                        validation = true;
                                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            // These follow the same bound rules as time: min_date
                                            // and max_date must be non-null, and empty means
                                            // unbounded on that side.
                                            if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_date());
                                            } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_date());
                                            } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }

                                        } else {
                                            if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be greater than " + validation_rules.getMin_date());
                                            } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be less than " + validation_rules.getMax_date());
                                            } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be in range of " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }
                                        }

                                        validate_check = false;
                                    }
                                }

                            }
                        }
                    } else {
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                        } else {
                            validate_check = true;
                            validation = false;
                            features.setValue(editText.getText().toString());
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(editText.getText().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                }
            } else if (errorLayout != null) {
                errorLayout.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("freetext")) {
            EditText editText = findViewById(features.getId());
            TextInputLayout errorLayout = findViewById(features.getId() + 200000);
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1 || editText.getText().toString().trim().length() > 0) {
                    checkstaticAddress();
                    if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                        if (Utility.validateRegex(editText, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                            validation = true;
                            validate_check = false;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                } else {
                                    errorLayout.setError("Please enter " + features.getName());
                                }
                            } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                if (validation_rules.getMax_length() > 0) {
                                    if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                    } else {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                    }
                                } else {
                                    errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                }
                            } else {
                                if (validation_rules.getMax_length() > 0) {
                                    if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                        errorLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                    } else {
                                        errorLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    }
                                } else {
                                    errorLayout.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                }
                            }
                        } else {
                            if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                            } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                    && tempJsonObject.has(features.getId() + "")) {
                                updateFEImage_00(features, editText, null, null, null, fe_group_id);
                            } else {
                                errorLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(editText.getText().toString());
                                FieldValues data = new FieldValues();
                                data.setFeature_group_id(fe_group_id + "");
                                data.setValue(editText.getText().toString());
                                fieldValuesHashMap.put(features.getId() + "", data);
                            }
                        }
                    } else {
                        if (Utility.validateAddress(editText, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                            validation = true;
                            validate_check = false;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                } else {
                                    errorLayout.setError("Please enter " + features.getName());
                                }
                            } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                if (validation_rules.getMax_length() > 0) {
                                    if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                        errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                    } else {
                                        errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                    }
                                } else {
                                    errorLayout.setError(getString(R.string.length_should_be_5_to_30));
                                }
                            } else {
                                if (validation_rules.getMax_length() > 0) {
                                    if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                        errorLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                    } else {
                                        errorLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    }
                                } else {
                                    errorLayout.setError("Length should be  5 to 30 characters");
                                }
                            }
                        } else {
                            if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                            } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                    && tempJsonObject.has(features.getId() + "")) {
                                updateFEImage_00(features, editText, null, null, null, fe_group_id);
                            } else {
                                errorLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(editText.getText().toString());
                                FieldValues data = new FieldValues();
                                data.setFeature_group_id(fe_group_id + "");
                                data.setValue(editText.getText().toString());
                                fieldValuesHashMap.put(features.getId() + "", data);
                            }
                        }
                    }
                } else {
                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                        updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                            && tempJsonObject.has(features.getId() + "")) {
                        updateFEImage_00(features, editText, null, null, null, fe_group_id);
                    } else {
                        features.setValue(editText.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValues data = new FieldValues();
                        data.setFeature_group_id(fe_group_id + "");
                        data.setValue(editText.getText().toString());
                        fieldValuesHashMap.put(features.getId() + "", data);
                    }
                }
            } else if (errorLayout != null) {
                errorLayout.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("multiselect")) {
            EditText editText = findViewById(features.getId());
            TextInputLayout errorLayout = findViewById(features.getId() + 200000);
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                // A multiselect is checked only for being non-blank, and only when it is
                // mandatory. Its text has no format rules and is stored as it is.
                if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1) {
                    checkstaticAddress();
                    if (editText.getText().toString().trim().length() <= 0) {
                        validation = true;
                        validate_check = false;
                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            errorLayout.setError(getString(R.string.please_select) + " " + fieldName);
                        } else {
                            errorLayout.setError("Please select " + features.getName());
                        }
                    } else {
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                        } else {
                            features.setValue(editText.getText().toString());
                            validate_check = true;
                            validation = false;
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(editText.getText().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                } else {
                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                        updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                            && tempJsonObject.has(features.getId() + "")) {
                        updateFEImage_00(features, editText, null, null, null, fe_group_id);
                    } else {
                        features.setValue(editText.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValues data = new FieldValues();
                        data.setFeature_group_id(fe_group_id + "");
                        data.setValue(editText.getText().toString());
                        fieldValuesHashMap.put(features.getId() + "", data);
                    }
                }
            } else if (errorLayout != null) {
                errorLayout.setError("");
            }

        } else if (features.getField_type().equalsIgnoreCase("checkbox")) {

            CheckBox checkBox = findViewById(features.getId());
            TextInputLayout errorLayout = findViewById(features.getId() + 200000);
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1) {
                    checkstaticAddress();
                    // A mandatory checkbox fails when it is unchecked. This failure sets only
                    // validation.
                    if (!checkBox.isChecked()) {
                        validation = true;
                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {

                            errorLayout.setError(getString(R.string.please_select) + " " + fieldName);
                        } else {
                            errorLayout.setError("Please select " + features.getName());
                        }
                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {

                        updateFEImage(features, null, checkBox, null, null, errorLayout, fe_group_id);
                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                            && tempJsonObject.has(features.getId() + "")) {
                        updateFEImage_00(features, null, checkBox, null, null, fe_group_id);
                    } else {
                        validate_check = true;
                        validation = false;
                        errorLayout.setError("");

                        FieldValues data = new FieldValues();
                        data.setFeature_group_id(fe_group_id + "");
                        // A checkbox is stored as "Yes" or "No", never as empty text.
                        features.setValue(checkBox.isChecked() ? "Yes" : "No");
                        data.setValue(checkBox.isChecked() ? "Yes" : "No");
                        fieldValuesHashMap.put(features.getId() + "", data);
                    }
                } else {
                    // An optional checkbox whose image is mandatory is always flagged here, and
                    // its error layout is forced visible. tempJsonObject is not consulted and
                    // nothing is stored.
                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                        errorLayout.setError(getString(R.string.bgv_pls_choose) + features.getName() + getString(R.string.bgv_images_text));
                        validate_check = false;
                        validation = true;
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        validate_check = true;
                        validation = false;
                        FieldValues data = new FieldValues();
                        data.setFeature_group_id(fe_group_id + "");
                        features.setValue(checkBox.isChecked() ? "Yes" : "No");
                        data.setValue(checkBox.isChecked() ? "Yes" : "No");
                        fieldValuesHashMap.put(features.getId() + "", data);
                    }
                }
            } else if (errorLayout != null) {
                errorLayout.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("dropdown")) {

            MaterialSpinner spinnerView = findViewById(features.getId());
            // Dropdowns are gated on the spinner and the +600000 container only; no +200000 layout
            // is looked up.
            if (spinnerView != null && spinnerView.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                if (validation_rules.getInfo().getFe().getMandatory() == 1) {
                    checkstaticAddress();
                    // A selection of 0 or below counts as nothing chosen, so position 0 cannot be
                    // a real option. Dropdown errors are shown on the spinner itself.
                    if (spinnerView.getSelection() <= 0) {
                        validation = true;
                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            spinnerView.setError(getString(R.string.please_enter) + " " + fieldName);
                        } else {
                            spinnerView.setError("Please enter " + features.getName());
                        }
                        validate_check = false;
                    } else {
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, null, null, spinnerView, null, null, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, null, null, spinnerView, null, fe_group_id);
                        } else {
                            spinnerView.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }
                            features.setValue(spinnerView.getSelectedItem().toString());
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(spinnerView.getSelectedItem().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                } else {
                    // An optional dropdown with a mandatory image passes only once tempJsonObject
                    // holds images for it. The feature value is cleared. The FieldValues entry
                    // gets the selected item, the current LocationUpdates coordinates and those
                    // images.
                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                        if (tempJsonObject.has(features.getId() + "")) {
                            spinnerView.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }
                            features.setValue("");
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(spinnerView.getSelectedItem().toString());
                            data.setLatitude(LocationUpdates.lat + "");
                            data.setLongitude(LocationUpdates.lng + "");
                            try {
                                // The has() check above ensures the key exists. The stored value
                                // must be an ArrayList, because a ClassCastException is not caught
                                // here.
                                data.setImages((ArrayList) tempJsonObject.get(features.getId() + ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            fieldValuesHashMap.put(features.getId() + "", data);
                        } else {
                            spinnerView.setError(getString(R.string.bgv_pls_choose) + features.getName() + getString(R.string.bgv_images_text));

                            validate_check = false;
                            validation = true;

                        }
                    } else {
                        // An optional dropdown with nothing selected clears the feature value but
                        // neither adds nor removes a fieldValuesHashMap entry, so an entry from an
                        // earlier selection stays.
                        if (spinnerView.getSelection() <= 0) {
                            features.setValue("");
                        } else {
                            features.setValue(spinnerView.getSelectedItem().toString());
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(spinnerView.getSelectedItem().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }
                    }
                }
            } else if (spinnerView != null) {
                spinnerView.setError("");
            }
        }

        //-- Store the selected address ids under the form's alias

        if (alias_1 != null && staticFormid1 != 0) {
            // Both branches store the same three ids, so the entry is written whether or not all
            // three spinners have a selection above 0. Ids that were never assigned go in as null.
            if (spinner_state != null && spinner_state.getSelection() > 0
                    && spinner_city != null && spinner_city.getSelection() > 0
                    && spinner_pincode != null && spinner_pincode.getSelection() > 0) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("state_id", str_state_id);
                map.put("city_id", str_city_id);
                map.put("pincode_id", str_pincode_id);


                aliasMap.put(alias_1, map);
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("state_id", str_state_id);
                map.put("city_id", str_city_id);
                map.put("pincode_id", str_pincode_id);

                aliasMap.put(alias_1, map);
            }
        } else if (alias_2 != null && staticFormid2 != 0) {
            if (spinner_state1 != null && spinner_state1.getSelection() > 0
                    && spinner_city1 != null && spinner_city1.getSelection() > 0
                    && spinner_pincode1 != null && spinner_pincode1.getSelection() > 0) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("state_id", str_state_id1);
                map.put("city_id", str_city_id1);
                map.put("pincode_id", str_pincode_id1);

                aliasMap.put(alias_2, map);
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("state_id", str_state_id1);
                map.put("city_id", str_city_id1);
                map.put("pincode_id", str_pincode_id1);

                aliasMap.put(alias_2, map);
            }
        }

        // The feature is serialised again with Gson and replaces the element at position, so the
        // array carries the value set above. org.json pads with nulls when position is past the
        // end. A failure is only logged, and by then the feature and fieldValuesHashMap have
        // already been updated.
        try {
            featuresJsonArray.put(position, new JSONObject(new Gson().toJson(features, Features.class)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
