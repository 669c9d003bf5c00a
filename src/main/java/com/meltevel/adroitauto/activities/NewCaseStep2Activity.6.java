package com.meltevel.adroitauto.activities;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Tyres;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.casevalues.FieldValuesAuto;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity step that checks each dynamic form field described by a Features entry. It shows the
 * error on the field's widget and stores the entered value in fieldValuesHashMap and back into
 * featuresJsonArray.
 */
public class NewCaseStep2Activity extends BaseActivity {


    /**
     * True after the last validated field failed and false after it passed. In the tyres_new
     * branch it is set the other way: true after a selected tyre and false after an unselected
     * one. It holds only the outcome of the most recent check, not the whole form.
     */
    boolean validation = false;
    /**
     * Paired with validation and set to false right after a field fails. A passing field flips
     * both flags back only when this is false, so the pair follows the last field checked.
     */
    Boolean validate_check = true;
    MaterialSpinner noofitems;


    JSONArray featuresJsonArray;

    RadioGroup mRgAllButtons;

    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();

    /**
     * tyresList drives the older tyres layout. tyresArrayList holds the tyres_new single list and
     * is overwritten per axle in the axle loop. multiAxleArrayList holds one map per axle, whose
     * "axle" entry is that axle's tyre list.
     */
    ArrayList<GeneralPojo> tyresList;
    ArrayList<Tyres> tyresArrayList = new ArrayList<>();
    ArrayList<HashMap<String, Object>> multiAxleArrayList = new ArrayList<>();
    /**
     * tyre_from == 1 makes the axle layout a single axle with a fixed axle count of "2". tyreid
     * holds the id computed for the first unselected axle tyre, or 0 after a selected one.
     */
    int tyre_from, tyreid;

    /**
     * Validates one field, shows its error and records its value. position is the index in
     * featuresJsonArray that receives the updated Features at the end. View ids come from
     * features.getId(): the input uses the id itself, its TextInputLayout uses 200000 + id, and a
     * wrapper at 600000 + id decides by its visibility whether the field counts. For id 12 these
     * are 12, 200012 and 600012. Hidden or absent fields only get their error cleared and store no
     * value.
     */
    public void globalValidation(int position, Features features) {

        // Translated label. When it is null, every message falls back to English text built from
        // the raw feature name.
        String text = Utility.getLanguageText(this, features.getName(), "Features");
        Validation_rules validation_rules = features.getValidation_rules();

        if (features.getField_type().equalsIgnoreCase("time") ||
                features.getField_type().equalsIgnoreCase("alphabets") ||
                features.getField_type().equalsIgnoreCase("date") ||
                features.getField_type().equalsIgnoreCase("alphanumeric") ||
                features.getField_type().equalsIgnoreCase("numeric")
        ) {

            // Wrapper at 600000 + id; the field is validated only while it is visible, so fields
            // hidden by the dynamic layout are skipped.
            View mInputLayout = findViewById(600000 + features.getId());
            EditText wo_orderbook = (EditText) findViewById(features.getId());

            // The TextInputLayout at 200000 + id carries the error text for this input.
            TextInputLayout mInputLayout1 = (TextInputLayout) findViewById(200000 + features.getId());
            if (mInputLayout != null && mInputLayout.getVisibility() == View.VISIBLE && findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {


                if (features.getField_type().equalsIgnoreCase("alphanumeric")
                        || features.getField_type().equalsIgnoreCase("alphabets")
                ) {

                    // An optional field left blank after trimming is accepted as is: no rule is
                    // checked and the raw, untrimmed text is stored.
                    if (features.getValidation_rules().getMandatory() != 1 &&
                            wo_orderbook.getText().toString().trim().length() <= 0) {

                        features.setValue(wo_orderbook.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                        // Values are keyed by the feature id as a string, e.g. "12".
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);

                    } else {

                        // A non-empty regex takes precedence over the built-in alphabet or
                        // alphanumeric checks.
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {

                            // The Utility validators return true when the input fails. This branch
                            // therefore shows the error, and the else branch clears it and stores
                            // the value.
                            if (Utility.validateRegex(wo_orderbook, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                validation = true;
                                validate_check = false;

                                // Blank mandatory input gets a "please enter" message instead of
                                // the rule description.
                                if (wo_orderbook.getText().toString().trim().length() == 0) {

                                    // Localized messages are used only when a translation exists
                                    // and the app language is not "en".
                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                    } else {
                                        mInputLayout1.setError("Please enter " + features.getName());
                                    }
                                } else {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // A max_length of 0 or less means no configured range, and
                                        // a fixed 5 to 30 characters message is shown.
                                        if (validation_rules.getMax_length() > 0) {
                                            // Equal min and max lengths read as an exact length;
                                            // 10 and 10 gives "length should be 10 characters".
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                // err_msg is expected to start with "Allowed
                                                // characters". That part is stripped because the
                                                // localized allowed_characters string is prefixed
                                                // instead. For example, "Allowed characters A-Z"
                                                // becomes " A-Z".
                                                mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                            } else {
                                                mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                            }

                                        } else {
                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                        }
                                    } else {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                            } else {
                                                mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                            }

                                        } else {
                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + " 5 to 30 characters");
                                        }
                                    }
                                }
                            } else {
                                mInputLayout1.setError("");
                                // The flags are reset only if an earlier failure left
                                // validate_check false.
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }


                                features.setValue(wo_orderbook.getText().toString());

                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                fieldValuesHashMap.put(features.getId() + "", fieldValues);
                            }
                        } else {
                            // Without a regex, alphabets fields use the letters-only length check
                            // and alphanumeric fields use validAlphaNumeric.
                            if (features.getField_type().equalsIgnoreCase("alphabets")) {

                                if (Utility.validAlphabet(wo_orderbook, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validate_check = false;
                                    validation = true;
                                    if (wo_orderbook.getText().toString().trim().length() == 0) {

                                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                        } else {
                                            mInputLayout1.setError("Please enter " + features.getName());
                                        }
                                    } else {

                                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                    mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }

                                            } else {
                                                mInputLayout1.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                    mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }

                                            } else {
                                                mInputLayout1.setError("Length should be " + " 5 to 30 characters");
                                            }
                                        }
                                    }
                                } else {
                                    mInputLayout1.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(wo_orderbook.getText().toString());

                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                                }
                            } else {
                                if (Utility.validAlphaNumeric(wo_orderbook, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validation = true;
                                    validate_check = false;
                                    if (wo_orderbook.getText().toString().trim().length() == 0) {

                                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                        } else {
                                            mInputLayout1.setError("Please enter " + features.getName());
                                        }
                                    } else {

                                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                    mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }

                                            } else {
                                                mInputLayout1.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                    mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }

                                            } else {
                                                mInputLayout1.setError("Length should be " + " 5 to 30 characters");
                                            }
                                        }
                                    }
                                } else {
                                    mInputLayout1.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(String.valueOf(wo_orderbook.getText().toString()));

                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                                }
                            }

                        }


                    }
                } else if (features.getField_type().equalsIgnoreCase("numeric")) {

                    // Same optional-and-blank shortcut as for the text fields above.
                    if (validation_rules.getMandatory() != 1 &&
                            wo_orderbook.getText().toString().trim().length() <= 0) {
                        validate_check = true;
                        validation = false;
                        features.setValue(wo_orderbook.getText().toString());
                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    } else {
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                            // Numeric fields are bounded by min_value and max_value, not by
                            // length.
                            if (Utility.validNumericValRegex(wo_orderbook, validation_rules.getMin_value(), validation_rules.getMax_value(), validation_rules.getRegex())) {
                                validation = true;

                                if (wo_orderbook.getText().toString().trim().length() == 0) {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                    } else {
                                        mInputLayout1.setError("Please enter " + features.getName());
                                    }
                                } else {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // Equal bounds produce a single-value message; 5 and 5
                                        // gives "value should be 5".
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {

                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                        } else {
                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                        }
                                    } else {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and value should be " + validation_rules.getMin_value());
                                        } else {
                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                        }
                                    }
                                }

                                // Set after the message so validate_check stays false for this
                                // failing field.
                                validate_check = false;

                            } else {
                                mInputLayout1.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }

                                features.setValue(wo_orderbook.getText().toString());

                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                fieldValuesHashMap.put(features.getId() + "", fieldValues);
                            }
                        } else {
                            if (Utility.validNumericVal(wo_orderbook, validation_rules.getMin_value(), validation_rules.getMax_value())) {
                                validation = true;


                                if (wo_orderbook.getText().toString().trim().length() == 0) {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                    } else {
                                        mInputLayout1.setError("Please enter " + features.getName());
                                    }
                                } else {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {

                                            // Without a regex, the message is prefixed with the
                                            // field label instead of err_msg.
                                            mInputLayout1.setError(text + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                        } else {
                                            mInputLayout1.setError(text + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                        }
                                    } else {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            mInputLayout1.setError(features.getName() + " value should be " + validation_rules.getMin_value());
                                        } else {
                                            mInputLayout1.setError(features.getName() + " value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                        }
                                    }
                                }

                                validate_check = false;

                            } else {
                                mInputLayout1.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }

                                features.setValue(wo_orderbook.getText().toString());

                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                fieldValuesHashMap.put(features.getId() + "", fieldValues);
                            }
                        }


                    }
                } else if (features.getField_type().equalsIgnoreCase("date") ||
                        features.getField_type().equalsIgnoreCase("time")) {


                    if (validation_rules.getMandatory() != 1 &&
                            wo_orderbook.getText().toString().trim().length() <= 0) {
                        validate_check = true;
                        validation = false;
                        features.setValue(wo_orderbook.getText().toString());
                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    } else {

                        // Untrimmed length here, so a value of only spaces goes on to the range
                        // check instead of getting the "please select" message.
                        if (wo_orderbook.getText().toString().length() == 0) {

                            validation = true;

                            if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                mInputLayout1.setError(getString(R.string.please_select) + " " + text);
                            } else {
                                mInputLayout1.setError("Please select " + features.getName());
                            }

                            validate_check = false;
                        } else {

                            if (features.getField_type().equalsIgnoreCase("time")) {

                                // The endpoints count as inside the range.
                                if (Utility.isTimeInBetweenIncludingEndPoints(validation_rules.getMin_time(), validation_rules.getMax_time(), wo_orderbook.getText().toString())) {

                                    mInputLayout1.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }

                                    features.setValue(wo_orderbook.getText().toString());

                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                                } else {
                                    validation = true;

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // An empty max bound is checked first. When both bounds
                                        // are empty, the "greater than" message is shown with an
                                        // empty minimum. When both are present, the range text
                                        // joins them with " ,".
                                        if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_time());
                                        } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_time());
                                        } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                        }
                                    } else {

                                        if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be greater than " + validation_rules.getMin_time());
                                        } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be less than " + validation_rules.getMax_time());
                                        } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be in range of " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                        }
                                    }

                                    validate_check = false;
                                }
                            } else {
                                if (Utility.isDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), wo_orderbook.getText().toString())) {

                                    mInputLayout1.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }

                                    features.setValue(wo_orderbook.getText().toString());

                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                                } else {
                                    validation = true;

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_date());
                                        } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_date());
                                        } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                        }
                                    } else {
                                        if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be greater than " + validation_rules.getMin_date());
                                        } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be less than " + validation_rules.getMax_date());
                                        } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be in range of " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                        }
                                    }

                                    validate_check = false;
                                }
                            }
                        }
                    }
                }
            } else {
                // A hidden field only has its old error cleared; nothing is stored for it.
                if (mInputLayout1 != null) {
                    mInputLayout1.setError("");
                }
            }
        } else if (features.getField_type().equalsIgnoreCase("freetext")) {
            EditText mEdt = findViewById(features.getId());
            TextInputLayout mInputLayout1 = findViewById(200000 + features.getId());
            // Unlike the text types above, the TextInputLayout at 200000 + id must exist as well
            // as the visible wrapper.
            if (mInputLayout1 != null && mInputLayout1.getVisibility() == View.VISIBLE &&
                    findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {
                if (features.getValidation_rules().getMandatory() != 1 &&
                        mEdt.getText().toString().trim().length() <= 0) {
                    features.setValue(mEdt.getText().toString());
                    validate_check = true;
                    validation = false;
                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                    fieldValues.setValue(String.valueOf(mEdt.getText().toString()));
                    fieldValuesHashMap.put(features.getId() + "", fieldValues);

                    //If not mandatory dont validate it.
                } else {

                    if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {

                        if (Utility.validateRegex(mEdt, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                            validation = true;
                            validate_check = false;

                            if (mEdt.getText().toString().trim().length() == 0) {

                                if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                } else {
                                    mInputLayout1.setError("Please enter " + features.getName());
                                }
                            } else {

                                if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }

                                    } else {
                                        mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                    }


                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                        } else {
                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                        }

                                    } else {
                                        mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + " 5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            mInputLayout1.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }

                            features.setValue(mEdt.getText().toString());

                            FieldValuesAuto fieldValues = new FieldValuesAuto();
                            fieldValues.setValue(String.valueOf(mEdt.getText().toString()));
                            fieldValuesHashMap.put(features.getId() + "", fieldValues);
                        }

                    } else {
                        // Free text without a regex is checked with validateAddress, using the
                        // same min and max length rules.
                        if (Utility.validateAddress(mEdt, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                            validation = true;
                            validate_check = false;

                            if (mEdt.getText().toString().trim().length() == 0) {

                                if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                } else {
                                    mInputLayout1.setError("Please enter " + features.getName());
                                }
                            } else {

                                if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                            mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }

                                    } else {
                                        mInputLayout1.setError(getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                            mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                        } else {
                                            mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                        }

                                    } else {
                                        mInputLayout1.setError("Length should be " + " 5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            mInputLayout1.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }

                            features.setValue(mEdt.getText().toString());

                            FieldValuesAuto fieldValues = new FieldValuesAuto();
                            fieldValues.setValue(String.valueOf(mEdt.getText().toString()));
                            fieldValuesHashMap.put(features.getId() + "", fieldValues);
                        }
                    }

                }
            } else {
                if (mInputLayout1 != null) {
                    mInputLayout1.setError("");
                }
            }


        } else if (features.getField_type().equalsIgnoreCase("multiselect")) {
            EditText editText = findViewById(features.getId());
            TextInputLayout mInputLayout1 = findViewById(200000 + features.getId());
            if (mInputLayout1 != null && mInputLayout1.getVisibility() == View.VISIBLE && findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {
                // Optional multiselect fields are neither checked nor stored here.
                if (features.getValidation_rules().getMandatory() == 1) {

                    if (editText.getText().toString().trim().length() < 0) {

                        validation = true;
                        validate_check = false;

                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            mInputLayout1.setError(getString(R.string.please_select) + " " + text);
                        } else {
                            mInputLayout1.setError("Please select " + features.getName());
                        }

                    } else {
                        features.setValue(editText.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(editText.getText().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    }

                }
            } else {
                if (mInputLayout1 != null) {
                    mInputLayout1.setError("");
                }
            }
        } else if (features.getField_type().equalsIgnoreCase("checkbox")) {
            CheckBox chkBox1 = findViewById(features.getId());
            TextInputLayout mInputLayout1 = findViewById(200000 + features.getId());
            if (mInputLayout1 != null && mInputLayout1.getVisibility() == View.VISIBLE && findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {
                if (features.getValidation_rules().getMandatory() == 1) {

                    // A mandatory checkbox must be ticked. An unticked one sets validation but
                    // leaves validate_check as it was.
                    if (!chkBox1.isChecked()) {
                        validation = true;
                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            mInputLayout1.setError(getString(R.string.please_select) + " " + text);
                        } else {
                            mInputLayout1.setError("Please select " + features.getName());
                        }
                    } else {
                        validate_check = true;
                        validation = false;
                        mInputLayout1.setError("");

                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        // Checkbox state is stored as the strings "Yes" or "No".
                        features.setValue(chkBox1.isChecked() ? "Yes" : "No");
                        fieldValues.setValue(chkBox1.isChecked() ? "Yes" : "No");
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);

                    }
                } else {
                    validate_check = true;
                    validation = false;

                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                    features.setValue(chkBox1.isChecked() ? "Yes" : "No");
                    fieldValues.setValue(chkBox1.isChecked() ? "Yes" : "No");
                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                }
            } else {
                if (mInputLayout1 != null) {
                    mInputLayout1.setError("");
                }
            }


        }
        //Dropdown
        else if (features.getField_type().equalsIgnoreCase("dropdown"
        )) {
            // Dropdowns use the feature id itself for a MaterialSpinner and show errors on the
            // spinner, not on a TextInputLayout.
            MaterialSpinner country_spinner1 = (MaterialSpinner) findViewById(features.getId());

            if (country_spinner1 != null && country_spinner1.getVisibility() == View.VISIBLE && findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {
                if (validation_rules.getMandatory() == 1) {

                    // Selection 0 and -1 both count as nothing chosen, so the item at index 0 is
                    // never accepted as an answer.
                    if (country_spinner1.getSelection() == 0 || country_spinner1.getSelection() == -1) {
                        validation = true;
                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            country_spinner1.setError(getString(R.string.please_enter) + " " + text);
                        } else {
                            country_spinner1.setError("Please enter " + features.getName());
                        }
                        validate_check = false;
                    } else {


                        country_spinner1.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }

                        features.setValue(country_spinner1.getSelectedItem().toString());

                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(country_spinner1.getSelectedItem().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    }
                } else {
                    // With nothing chosen, only features.value is cleared; fieldValuesHashMap is
                    // left untouched.
                    if (country_spinner1.getSelection() == 0 || country_spinner1.getSelection() == -1) {
                        features.setValue("");
                    } else {
                        features.setValue(country_spinner1.getSelectedItem().toString());

                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(country_spinner1.getSelectedItem().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    }
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }
            } else if (country_spinner1 != null) {
                country_spinner1.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("tyres_new") ||
                features.getField_type().equalsIgnoreCase("tyres_with_make_new")
        ) {
            // The tyre block is gated by a container at 55000 + id instead of the 600000 wrapper.
            if (findViewById(55000 + features.getId()) != null && findViewById(55000 + features.getId()).getVisibility() == View.VISIBLE) {

                // noofitems is the shared count spinner. Its error text depends on which of the
                // two radio buttons is checked.
                if (noofitems.getSelection() == 0 || noofitems.getSelection() == -1) {

                    if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_tyre) {
                        noofitems.setError(getString(R.string.pls_select_no_of_tyres));
                    } else if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_multiaxle) {
                        noofitems.setError(getString(R.string.pls_select_no_of_axle));
                    }
                } else {
                    noofitems.setError("");

                    if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_tyre) {
                        HashMap<String, Object> tyres_data = new HashMap<>();
                        ArrayList<Object> tyres_data_array = new ArrayList<>();
                        tyres_data.put("type", "Tyres");
                        tyres_data.put("no_of_tyres", noofitems.getSelectedItem().toString() + "");
                        for (int i = 0; i < tyresArrayList.size(); i++) {
                            HashMap<String, Object> tyres_data_hash = new HashMap<>();

                            // Tyre spinners are numbered from 190001 (190000 + i + 1) and make
                            // fields from 130001, one per entry in tyresArrayList.
                            MaterialSpinner country_spinner = (MaterialSpinner) findViewById(i + 190000 + 1);
                            EditText edt_make_val = null;
                            if (features.getField_type().equals("tyres_with_make_new")) {
                                edt_make_val = (EditText) findViewById(130000 + i + 1);
                            }
                            // The first unselected tyre scrolls to its spinner and ends the loop.
                            // The entries collected so far are still stored below.
                            if (country_spinner.getSelection() == 0 || country_spinner.getSelection() == -1) {
                                country_spinner.setHint(getString(R.string.pls_select) + tyresArrayList.get(i).getId());
                                validation = false;
                                shiftscreen(country_spinner);
                                break;
                            } else {

                                country_spinner.setHint("");
                                validation = true;
                                tyres_data_hash.put("name", tyresArrayList.get(i).getId());
                                tyres_data_hash.put("value", country_spinner.getSelectedItem().toString());
                                tyres_data_hash.put("make", edt_make_val != null ? edt_make_val.getText().toString() : "");

                                tyres_data_array.add(tyres_data_hash);
                            }


                        }
                        tyres_data.put("tyres_data", tyres_data_array);


                        // Every tyre layout stores its data under the single key "tyres", so a
                        // later tyre field replaces an earlier one's entry.
                        fieldValuesHashMap.put("tyres", tyres_data);
                        String tyresText = "tyres" + tyres_data.toString();
                    } else {
                        HashMap<String, Object> tyres_data = new HashMap<>();
                        ArrayList<Object> tyres_data_array = new ArrayList<>();
                        // A single axle sends a fixed count of "2" instead of the spinner's value.
                        if (tyre_from == 1) {
                            tyres_data.put("type", "Single Axle");
                            tyres_data.put("no_of_axle", "2");

                        } else {
                            tyres_data.put("type", "Multi Axle");
                            tyres_data.put("no_of_axle", noofitems.getSelectedItem().toString());

                            tyres_data.put("rear_axle_type", "dynamic");
                        }

                        axleLoop:
                        for (int i = 0; i < multiAxleArrayList.size(); i++) {


                            HashMap<String, Object> tyres_data_hash = new HashMap<>();

                            ArrayList<Object> tyres_data_array_object = new ArrayList<>();

                            // Axle spinners reuse the 190000 + i + 1 ids, one per entry in
                            // multiAxleArrayList. The axle name is read before its selection is
                            // checked.
                            MaterialSpinner country_spinner = (MaterialSpinner) findViewById(i + 190000 + 1);
                            tyres_data_hash.put("name", country_spinner.getSelectedItem().toString());
                            tyres_data_hash.put("id", "" + (i + 1));
                            // Replaces the field with this axle's tyre list, so after the loop
                            // tyresArrayList holds the list of the last axle visited.
                            tyresArrayList = (ArrayList) multiAxleArrayList.get(i).get("axle");

                            // An axle with no selection ends the scan without reading its tyres.
                            if (country_spinner.getSelection() == 0 || country_spinner.getSelection() == -1) {

                                validate_check = false;
                                validation = false;
                                shiftscreen(country_spinner);
                                break;
                            } else {
                                for (int j = 0; j < tyresArrayList.size(); j++) {
                                    HashMap<String, Object> tyres_data_object = new HashMap<>();

                                    // Per-axle tyre ids leave 1000 slots per axle. Axle i = 1,
                                    // tyre j = 2 gives 2900000 + 1000 + 3 = 2901003, and its make
                                    // field is 2301003. More than 999 tyres on one axle would run
                                    // into the next axle's ids.
                                    MaterialSpinner country_spinner1 = (MaterialSpinner) findViewById(2900000 + (i * 1000) + j + 1);
                                    EditText edt_make_val = null;
                                    if (features.getField_type().equals("tyres_with_make_new")) {
                                        edt_make_val = (EditText) findViewById(2300000 + (i * 1000) + j + 1);
                                    }
                                    if (country_spinner1.getSelection() == 0 || country_spinner1.getSelection() == -1) {
                                        // For axle 0, tyre 0 this is 2500000 + 0 + 1 = 2500001.
                                        tyreid = 25000 * 100 + (i * 1000) + j + 1;

                                        country_spinner1.setError(getString(R.string.pls_select) + tyresArrayList.get(j).getId());
                                        validation = false;
                                        shiftscreen(country_spinner1);
                                        // an unselected tyre stops the whole axle scan
                                        break axleLoop;
                                    } else {

                                        tyreid = 0;

                                        country_spinner1.setError("");
                                        validation = true;
                                        tyres_data_object.put("name", tyresArrayList.get(j).getId());
                                        tyres_data_object.put("value", country_spinner1.getSelectedItem().toString());
                                        tyres_data_object.put("make", edt_make_val != null ? edt_make_val.getText().toString() : "");

                                        tyres_data_array_object.add(tyres_data_object);
                                    }


                                }
                                tyres_data_hash.put("value", tyres_data_array_object);
                                tyres_data_array.add(tyres_data_hash);
                            }
                        }
                        tyres_data.put("tyres_data", tyres_data_array);


                        fieldValuesHashMap.put("tyres", tyres_data);
                        String tyresText = "tyres" + tyres_data.toString();
                    }
                }

            }
        }

        else if (features.getField_type().equalsIgnoreCase("tyres") ||
                features.getField_type().equalsIgnoreCase("tyres_with_make")
        ) {
            if (findViewById(55000 + features.getId()) != null && findViewById(55000 + features.getId()).getVisibility() == View.VISIBLE) {
                // This local spinner at id 190000 (100 * 1900) shadows the noofitems field for the
                // older tyres layout.
                MaterialSpinner noofitems =
                        (MaterialSpinner) findViewById(100 * 1900);
                HashMap<String, Object> stringObjectHashMap = new HashMap<String, Object>();
                HashMap<String, Object> stringObjectObjectHashMap = new HashMap<String, Object>();
                HashMap<String, Object> stringObjectHashMapMake = new HashMap<String, Object>();
                if (validation_rules.getMandatory() == 1) {

                    if (noofitems.getSelection() == 0 || noofitems.getSelection() == -1) {

                        noofitems.setError(getString(R.string.pls_select_no_of_tyres));
                        validation = true;
                        validate_check = false;
                    } else {
                        noofitems.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }
                        stringObjectHashMap.put("no_of_tyres", noofitems.getSelectedItem().toString());
                        // Unlike tyres_new, every tyre is checked, so all missing selections show
                        // an error at once. Only selected tyres go into the maps.
                        for (int i = 0; i < tyresList.size(); i++) {
                            MaterialSpinner country_spinner = (MaterialSpinner) findViewById(190000 + (i + 1));
                            EditText edt_make_val = null;
                            if (features.getField_type().equals("tyres_with_make")) {
                                edt_make_val = (EditText) findViewById(100 * 1300 + (i + 1));
                            }

                            if (country_spinner.getSelection() == 0 || country_spinner.getSelection() == -1) {
                                country_spinner.setError(getString(R.string.pls_select) + tyresList.get(i).getId());
                                validation = true;
                                validate_check = false;
                            } else {

                                country_spinner.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }

                                // Values and makes are keyed by tyre id, so tyres sharing an id
                                // keep only the last one.
                                stringObjectObjectHashMap.put(tyresList.get(i).getId(), country_spinner.getSelectedItem().toString());
                                stringObjectHashMapMake.put(tyresList.get(i).getId(), edt_make_val != null ? edt_make_val.getText().toString() : "");
                            }

                        }
                        // The stored shape is {no_of_tyres, tyres: {id: value}, make: {id: make}},
                        // unlike the list shape used for tyres_new.
                        stringObjectHashMap.put("tyres", stringObjectObjectHashMap);
                        stringObjectHashMap.put("make", stringObjectHashMapMake);
                        fieldValuesHashMap.put("tyres", stringObjectHashMap);


                        String tyresText = "tyres" + stringObjectHashMap.toString();

                    }
                } else {

                    if (noofitems.getSelection() == 0 || noofitems.getSelection() == -1) {

                        // An optional tyre field with no count stores an empty no_of_tyres and no
                        // tyres or make maps.
                        stringObjectHashMap.put("no_of_tyres", "");
                    } else {
                        stringObjectHashMap.put("no_of_tyres", noofitems.getSelectedItem().toString());
                        for (int i = 0; i < tyresList.size(); i++) {
                            MaterialSpinner country_spinner = (MaterialSpinner) findViewById(190000 + (i + 1));
                            EditText edt_make_val = null;
                            if (features.getField_type().equals("tyres_with_make")) {
                                edt_make_val = (EditText) findViewById(100 * 1300 + (i + 1));
                            }
                            if (country_spinner.getSelection() == 0 || country_spinner.getSelection() == -1) {
                                country_spinner.setError(getString(R.string.pls_select) + tyresList.get(i).getId());
                                validation = true;
                                validate_check = false;
                            } else {

                                country_spinner.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }

                                stringObjectObjectHashMap.put(tyresList.get(i).getId(), country_spinner.getSelectedItem().toString());
                                stringObjectHashMapMake.put(tyresList.get(i).getId(), edt_make_val != null ? edt_make_val.getText().toString() : "");
                            }
                        }
                        stringObjectHashMap.put("tyres", stringObjectObjectHashMap);
                        stringObjectHashMap.put("make", stringObjectHashMapMake);
                    }


                    String tyresText = "tyres" + stringObjectHashMap.toString();

                    fieldValuesHashMap.put("tyres", stringObjectHashMap);
                    // An optional tyre field always ends with the flags cleared, even if a tyre
                    // above showed an error.
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }

            }
        }
        // Runs for every field type, including hidden fields, and writes the Features back at
        // position. JSONArray.put replaces the element there and pads with nulls if position is
        // past the end.
        try {
            // Round-trips through Gson so the stored object has the JSON shape Gson produces for
            // Features.
            featuresJsonArray.put(position, new JSONObject(new Gson().toJson(features, Features.class)));
        } catch (JSONException e) {
            // A JSON error only prints the trace; the element at position keeps its previous
            // content.
            e.printStackTrace();
        }
    }

}
