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
 * This screen validates the dynamically built fields of a case. Each field's views are found by
 * the feature id plus fixed offsets: +200000 for the TextInputLayout, +600000 for the container
 * whose visibility gates validation, and +55000 for a tyre section.
 */
public class NewCaseStep4Activity extends BaseActivity {

    /**
     * Holds the serialized Features, one per field position. globalValidation overwrites the entry
     * at its position after every call.
     */
    JSONArray featuresJsonArray;

    /**
     * In the text, date, dropdown and old tyre branches, validation true together with
     * validate_check false marks a failed field. The tyres_new branch sets validation false on a
     * missing choice and marks the failure through tyresCheck.
     */
    boolean validation = false;
    Boolean validate_check = true;
    /**
     * Accepted values, keyed by the feature id as a string. Plain fields store a FieldValuesAuto.
     * Tyre fields store nested HashMap/ArrayList data under the single key "tyres", so the last
     * tyre field validated replaces any earlier one.
     */
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();

    /**
     * Chooses between per-tyre entry (R.id.radio_tyre) and axle entry in the tyres_new branch.
     */
    RadioGroup mRgAllButtons;
    /**
     * Tyre count or axle count for tyres_new. Position 0 or -1 means nothing was chosen.
     */
    MaterialSpinner noofitems;
    /**
     * A value of 1 builds a "Single Axle" payload with the axle count fixed at "2". Any other
     * value builds "Multi Axle" with the count taken from noofitems.
     */
    int tyre_from;
    /**
     * View id of the missing tyre where the axle scan stopped, as 2500000 + axle*1000 + tyre
     * number. It is reset to 0 each time a selected tyre is read.
     */
    int tyreid;
    /**
     * Tyre slots for the older tyres/tyres_with_make types. Index i maps to spinner 190001 + i and
     * make field 130001 + i.
     */
    ArrayList<GeneralPojo> tyresList;
    /**
     * Tyre slots for per-tyre entry. An axle scan replaces this list with each axle's own list.
     */
    ArrayList<Tyres> tyresArrayList = new ArrayList<>();
    /**
     * One map per axle. Its "axle" entry holds that axle's ArrayList<Tyres>.
     */
    ArrayList<HashMap<String, Object>> multiAxleArrayList = new ArrayList<>();
    /**
     * Set true on any tyre failure and never reset in this method, so it stays true once set.
     */
    boolean tyresCheck = false;


    /**
     * Validates one dynamic field, shows or clears the error on its view, and records an accepted
     * value in both features and fieldValuesHashMap. It then writes the updated features back into
     * featuresJsonArray at position, whatever the outcome.
     */
    public void globalValidation(int position, Features features) {

        // Localized label. When it is null or the language is "en", the messages below are built
        // in English from the raw feature name.
        String leadname = Utility.getLanguageText(this, features.getName(), "Features");

        Validation_rules validation_rules = features.getValidation_rules();
        // These five types share one layout: an EditText at the feature id inside a
        // TextInputLayout at id + 200000.
        if (features.getField_type().equalsIgnoreCase("time") || features.getField_type().equalsIgnoreCase("alphabets") || features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("alphanumeric") || features.getField_type().equalsIgnoreCase("numeric")) {
            EditText vehiclesValue = findViewById(features.getId());
            TextInputLayout inputLayout = findViewById(features.getId() + 200000);
            // A field whose layout or +600000 container is not visible is neither validated nor
            // stored. Only a stale error is cleared.
            if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                if (features.getField_type().equalsIgnoreCase("alphanumeric") || features.getField_type().equalsIgnoreCase("alphabets")) {
                    // Optional fields are checked only when they hold non-blank text. Blank
                    // optional ones go to the else branch and are stored as typed.
                    if (features.getValidation_rules().getMandatory() == 1 || vehiclesValue.getText().toString().trim().length() > 0) {
                        // A non-empty regex takes precedence over the type-specific alphabet and
                        // alphanumeric checks.
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                            // The Utility checks return true when the text fails, so the error
                            // branch runs on true.
                            if (Utility.validateRegex(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                validate_check = false;
                                validation = true;
                                // Blank text can only reach here for a mandatory field. It gets
                                // the "please enter" message rather than a length message.
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // A max length of 0 or less means no bound is configured.
                                        // The message then falls back to the fixed "5 to 30"
                                        // wording and ignores min length.
                                        if (validation_rules.getMax_length() > 0) {
                                            // Equal bounds give a single-length message, e.g. min
                                            // 10 and max 10 gives "length should be 10
                                            // characters". Min 3 and max 12 gives "3 to 12
                                            // characters".
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                // The English prefix is removed from the configured
                                                // message and the localized label is put in front.
                                                // For example, "Allowed characters letters and
                                                // digits" becomes the localized label followed by "
                                                // letters and digits".
                                                inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                            } else {
                                                inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                            }
                                        } else {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                        }

                                    } else {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                            } else {
                                                inputLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                        }

                                    }
                                }
                            } else {
                                // On success the error is cleared. The flags are reset only when
                                // an earlier failure left validate_check false.
                                inputLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                // The untrimmed text is stored, so surrounding spaces reach both
                                // features and the map.
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        } else if (features.getField_type().equalsIgnoreCase("alphabets")) {
                            // Alphabets without a regex are checked only by this length and
                            // character test. Its messages mention length alone.
                            if (Utility.validAlphabet(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                validate_check = false;
                                validation = true;
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                            } else {
                                                inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                            }
                                        } else {
                                            inputLayout.setError(getString(R.string.length_should_be_5_to_30));
                                        }

                                    } else {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                            } else {
                                                inputLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            inputLayout.setError("Length should be  5 to 30 characters");
                                        }

                                    }
                                }
                            } else {
                                inputLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        } else {
                            // Any remaining type here is alphanumeric.
                            if (Utility.validAlphaNumeric(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                validation = true;
                                validate_check = false;
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                            } else {
                                                inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                            }
                                        } else {
                                            inputLayout.setError(getString(R.string.length_should_be_5_to_30));
                                        }

                                    } else {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                            } else {
                                                inputLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            inputLayout.setError("Length should be  5 to 30 characters");
                                        }

                                    }
                                }
                            } else {
                                inputLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        }

                    } else {
                        // An optional field left blank is stored as typed and clears both flags.
                        features.setValue(vehiclesValue.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                } else if (features.getField_type().equalsIgnoreCase("numeric")) {

                    // Numeric fields are bounded by min/max value, not by length.
                    if (features.getValidation_rules().getMandatory() == 1 || vehiclesValue.getText().toString().trim().length() > 0) {
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                            // Same true-means-failure convention, with the regex applied on top of
                            // the value range.
                            if (Utility.validNumericValRegex(vehiclesValue, validation_rules.getMin_value(), validation_rules.getMax_value(), validation_rules.getRegex())) {
                                validation = true;
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // Equal bounds give "value should be 5" for min 5 and max
                                        // 5. Otherwise the message reads "in between 1 and 99" for
                                        // min 1 and max 99.
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                        } else {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                        }

                                    } else {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and value should be " + validation_rules.getMin_value());
                                        } else {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                        }

                                    }
                                }
                                // Numeric failures set validate_check false after the message,
                                // whether the input was blank or out of range.
                                validate_check = false;
                            } else {
                                inputLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        } else {
                            if (Utility.validNumericVal(vehiclesValue, validation_rules.getMin_value(), validation_rules.getMax_value())) {
                                validation = true;
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            // leadname is known non-null here, so the label is the
                                            // localized one.
                                            inputLayout.setError(leadname + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                        } else {
                                            inputLayout.setError(leadname + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                        }

                                    } else {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            inputLayout.setError(features.getName() + " value should be " + validation_rules.getMin_value());
                                        } else {
                                            inputLayout.setError(features.getName() + " value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                        }

                                    }
                                }
                                validate_check = false;
                            } else {
                                inputLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        }

                    } else {
                        validate_check = true;
                        validation = false;
                        features.setValue(vehiclesValue.getText().toString());
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                } else if (features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("time")) {
                    if (features.getValidation_rules().getMandatory() == 1 || vehiclesValue.getText().toString().trim().length() > 0) {
                        // This test uses the untrimmed length. A whitespace-only mandatory value
                        // therefore skips "please select" and goes to the range check.
                        if (vehiclesValue.getText().toString().length() == 0) {
                            validation = true;
                            if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                inputLayout.setError(getString(R.string.please_select) + " " + leadname);
                            } else {
                                inputLayout.setError("Please select " + features.getName());
                            }

                            validate_check = false;
                        } else {
                            if (features.getField_type().equalsIgnoreCase("time")) {
                                // Both bounds are inclusive.
                                if (Utility.isTimeInBetweenIncludingEndPoints(validation_rules.getMin_time(), validation_rules.getMax_time(), vehiclesValue.getText().toString())) {
                                    inputLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(vehiclesValue.getText().toString());
                                    FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                    fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                    fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                                } else {
                                    validation = true;
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // An empty max bound gives a "greater than min" message,
                                        // and an empty min bound gives "less than max". Only when
                                        // both are set is the range shown. If the check fails with
                                        // both bounds empty, no message is set, though the field
                                        // is still marked failed.
                                        if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                            inputLayout.setError(leadname + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_time());
                                        } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            inputLayout.setError(leadname + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_time());
                                        } else {
                                            if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                inputLayout.setError(leadname + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }
                                        }

                                    } else {
                                        if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                            inputLayout.setError(features.getName() + " " + "should be greater than " + validation_rules.getMin_time());
                                        } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            inputLayout.setError(features.getName() + " " + "should be less than " + validation_rules.getMax_time());
                                        } else {
                                            if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                inputLayout.setError(features.getName() + " " + "should be in range of " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }
                                        }

                                    }
                                    validate_check = false;
                                }
                            } else {
                                // Dates follow the same inclusive range rule and message choice as
                                // times.
                                if (Utility.isDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), vehiclesValue.getText().toString())) {
                                    inputLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(vehiclesValue.getText().toString());
                                    FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                    fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                    fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                                } else {
                                    validation = true;
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // An empty max date gives a lower-bound message, and an
                                        // empty min date gives an upper-bound message.
                                        if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                            inputLayout.setError(leadname + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_date());
                                        } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            inputLayout.setError(leadname + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_date());
                                        } else {
                                            if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                inputLayout.setError(leadname + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }
                                        }

                                    } else {
                                        if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                            inputLayout.setError(features.getName() + " " + "should be greater than " + validation_rules.getMin_date());
                                        } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            inputLayout.setError(features.getName() + " " + "should be less than " + validation_rules.getMax_date());
                                        } else {
                                            if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                inputLayout.setError(features.getName() + " " + "should be in range of " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }
                                        }

                                    }

                                    validate_check = false;
                                }
                            }

                        }
                    } else {
                        validate_check = true;
                        validation = false;
                        features.setValue(vehiclesValue.getText().toString());
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                }
            } else {
                // A hidden field keeps no error from an earlier pass.
                if (inputLayout != null) {
                    inputLayout.setError("");
                }
            }

        }
        //===== Free text===//
        else if (features.getField_type().equalsIgnoreCase("freetext")) {
            // Free text uses the same view offsets and visibility gate as the typed text fields.
            EditText vehiclesValue = findViewById(features.getId());
            TextInputLayout inputLayout = findViewById(features.getId() + 200000);
            if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                // Optional free text is checked only when it holds non-blank text.
                if (features.getValidation_rules().getMandatory() == 1 || vehiclesValue.getText().toString().trim().length() > 0) {
                    if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                        // With a regex, the regex and length rules apply, and a true result is a
                        // failure.
                        if (Utility.validateRegex(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                            validation = true;
                            validate_check = false;
                            if (vehiclesValue.getText().toString().trim().length() == 0) {
                                if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                } else {
                                    inputLayout.setError("Please enter " + features.getName());
                                }

                            } else {
                                if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                    }

                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                        } else {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        inputLayout.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                    }

                                }
                            }
                        } else {
                            inputLayout.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }
                            features.setValue(vehiclesValue.getText().toString());
                            FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                            fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                            fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                        }
                    } else {
                        // Without a regex, only the address length rule applies, and its messages
                        // mention length alone.
                        if (Utility.validateAddress(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                            validation = true;
                            validate_check = false;
                            if (vehiclesValue.getText().toString().trim().length() == 0) {
                                if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                } else {
                                    inputLayout.setError("Please enter " + features.getName());
                                }

                            } else {
                                if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        inputLayout.setError(getString(R.string.length_should_be_5_to_30));
                                    }

                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            inputLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                        } else {
                                            inputLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        inputLayout.setError("Length should be  5 to 30 characters");
                                    }

                                }
                            }
                        } else {
                            inputLayout.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }
                            features.setValue(vehiclesValue.getText().toString());
                            FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                            fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                            fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                        }
                    }

                } else {
                    // Blank optional free text is stored as typed and clears both flags.
                    features.setValue(vehiclesValue.getText().toString());
                    validate_check = true;
                    validation = false;
                    FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                    fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                    fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                }
            } else {
                if (inputLayout != null) {
                    inputLayout.setError("");
                }
            }
        }
        //===== Multi select===//
        else if (features.getField_type().equalsIgnoreCase("multiselect")) {
            EditText vehiclesValue = findViewById(features.getId());
            TextInputLayout inputLayout = findViewById(features.getId() + 200000);
            if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                // Only mandatory multiselects are checked or stored. An optional one never reaches
                // fieldValuesHashMap or features from this branch.
                if (features.getValidation_rules().getMandatory() == 1) {
                    // The selections are read from the EditText's text, and blank text counts as
                    // no choice.
                    if (vehiclesValue.getText().toString().trim().length() <= 0) {
                        validation = true;
                        validate_check = false;
                        if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            inputLayout.setError(getString(R.string.please_select) + " " + leadname);
                        } else {
                            inputLayout.setError("Please select " + features.getName());
                        }
                    } else {
                        features.setValue(vehiclesValue.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                }
            } else {
                if (inputLayout != null) {
                    inputLayout.setError("");
                }
            }
        }
        //===== Check box===//
        else if (features.getField_type().equalsIgnoreCase("checkbox")) {
            // A checkbox sits at the feature id, with its TextInputLayout at id + 200000 carrying
            // the error.
            CheckBox vehiclesValue = findViewById(features.getId());
            TextInputLayout inputLayout = findViewById(features.getId() + 200000);
            if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                if (features.getValidation_rules().getMandatory() == 1) {
                    // A mandatory checkbox must be ticked. An unticked one shows the error and
                    // stores nothing.
                    if (!vehiclesValue.isChecked()) {
                        validation = true;
                        if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            inputLayout.setError(getString(R.string.please_select) + " " + leadname);
                        } else {
                            inputLayout.setError("Please select " + features.getName());
                        }
                    } else {
                        validate_check = true;
                        validation = false;
                        inputLayout.setError("");
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        // The value is stored as "Yes" or "No", never as a boolean.
                        features.setValue(vehiclesValue.isChecked() ? "Yes" : "No");
                        fieldValuesAuto.setValue(vehiclesValue.isChecked() ? "Yes" : "No");
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                } else {
                    validate_check = true;
                    validation = false;
                    FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                    // Optional checkboxes are always stored, ticked or not.
                    features.setValue(vehiclesValue.isChecked() ? "Yes" : "No");
                    fieldValuesAuto.setValue(vehiclesValue.isChecked() ? "Yes" : "No");
                    fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                }
            } else {
                if (inputLayout != null) {
                    inputLayout.setError("");
                }
            }
        }
        //===== drop down===//
        else if (features.getField_type().equalsIgnoreCase("dropdown")) {
            MaterialSpinner vehiclesValue = findViewById(features.getId());
            // For dropdowns the spinner itself is checked for visibility, since there is no
            // TextInputLayout.
            if (vehiclesValue != null && vehiclesValue.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                if (validation_rules.getMandatory() == 1) {

                    // Selection 0 or -1 means no real choice was made.
                    if (vehiclesValue.getSelection() == 0 || vehiclesValue.getSelection() == -1) {
                        validation = true;
                        if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            vehiclesValue.setError(getString(R.string.please_enter) + " " + leadname);
                        } else {
                            vehiclesValue.setError("Please enter " + features.getName());
                        }
                        validate_check = false;
                    } else {
                        vehiclesValue.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }
                        // The stored value is the selected item's toString text.
                        features.setValue(vehiclesValue.getSelectedItem().toString());
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getSelectedItem().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                } else {
                    // An optional dropdown with no choice clears the feature value but leaves any
                    // earlier map entry for this id in place.
                    if (vehiclesValue.getSelection() == 0 || vehiclesValue.getSelection() == -1) {
                        features.setValue("");
                    } else {
                        features.setValue(vehiclesValue.getSelectedItem().toString());
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getSelectedItem().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }
            } else {
                vehiclesValue.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("tyres_new") || features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
            // Tyre fields are gated by a section container at id + 55000 instead of +600000.
            if (findViewById(features.getId() + 55000) != null && findViewById(features.getId() + 55000).getVisibility() == View.VISIBLE) {
                // The count must be chosen before any tyre is read. Otherwise only the count error
                // is shown and nothing is stored.
                if (noofitems.getSelection() != 0 && noofitems.getSelection() != -1) {
                    noofitems.setError("");

                    if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_tyre) {
                        HashMap<String, Object> tyre_map = new HashMap<>();
                        HashMap<String, Object> tyre = new HashMap<>();
                        ArrayList<HashMap<String, Object>> tyreslist = new ArrayList<>();
                        tyre.put("type", "Tyres");
                        // no_of_tyres is the count spinner's item text.
                        tyre.put("no_of_tyres", "" + noofitems.getSelectedItem().toString());

                        // Per-tyre spinners start at 190001, e.g. index 0 is 190001 and index 3 is
                        // 190004.
                        for (int i = 0; i < tyresArrayList.size(); i++) {
                            HashMap<String, Object> tyres = new HashMap<>();
                            MaterialSpinner materialSpinner = (MaterialSpinner) this.findViewById(i + 1 + 190000);
                            EditText make = null;
                            // Make fields exist only for the _with_make variants. Otherwise "make"
                            // is stored as "".
                            if (features.getField_type().equals("tyres_with_make_new")) {
                                make = this.findViewById(i + 1 + 130000);

                            }

                            // The first tyre with no choice stops the loop, and its id becomes the
                            // error text. Tyres read before it are still stored.
                            if ((materialSpinner.getSelection() == 0 || materialSpinner.getSelection() == -1)) {
                                materialSpinner.setError(tyresArrayList.get(i).getId());
                                // Here validation is set false on a missing choice, and tyresCheck
                                // marks the failure.
                                validation = false;
                                shiftscreen(materialSpinner);
                                tyresCheck = true;

                                break;
                            } else {
                                materialSpinner.setError("");
                                validation = true;
                                tyres.put("name", tyresArrayList.get(i).getId());
                                tyres.put("value", materialSpinner.getSelectedItem().toString());
                                String tyreSerName = make != null ? make.getText().toString() : "";
                                tyres.put("make", tyreSerName);
                                tyreslist.add(tyres);
                            }

                        }
                        // Stored shape:
                        // {"type":"Tyres","no_of_tyres":N,"tyres_data":[{"name","value","make"},...]}.
                        tyre.put("tyres_data", tyreslist);
                        fieldValuesHashMap.put("tyres", tyre);
                        new StringBuilder().append("tyres").append(tyre.toString());
                    } else {
                        HashMap<String, Object> tyre_map = new HashMap<>();
                        HashMap<String, Object> multi_axle = new HashMap<>();
                        ArrayList<HashMap<String, Object>> multitype = new ArrayList<>();
                        if (tyre_from == 1) {
                            tyre_map.put("type", "Single Axle");
                            tyre_map.put("no_of_axle", "2");
                        } else {
                            tyre_map.put("type", "Multi Axle");
                            tyre_map.put("no_of_axle", noofitems.getSelectedItem().toString());
                            tyre_map.put("rear_axle_type", "dynamic");
                        }
                        // a missing tyre selection on any axle stops the whole axle scan
                        axles:
                        for (int j = 0; j < multiAxleArrayList.size(); j++) {
                            // Each axle entry is {"name": axle choice, "id": axle number from 1,
                            // "value": [tyres]}.
                            HashMap<String, Object> tyres = new HashMap<>();
                            ArrayList<HashMap<String, Object>> axle_list = new ArrayList<>();


                            // Axle spinners reuse the 190001+ id range that per-tyre entry uses
                            // for tyre spinners.
                            MaterialSpinner axle = (MaterialSpinner) this.findViewById(j + 1 + 190000);
                            // The name is read before the selection is checked. On no choice this
                            // map is dropped by the break below.
                            tyres.put("name", axle.getSelectedItem().toString());
                            tyres.put("id", j + 1 + "");
                            ArrayList<Tyres> financialPojoArrayList = (ArrayList<Tyres>) multiAxleArrayList.get(j).get("axle");
                            // tyresArrayList is replaced by each axle's list. After the scan it
                            // holds the last axle reached, which the per-tyre branch iterates on a
                            // later call.
                            tyresArrayList = financialPojoArrayList;
                            // This plain break ends the outermost loop, so later axles are not
                            // scanned.
                            if ((axle.getSelection() == 0 || axle.getSelection() == -1)) {
                                validate_check = false;
                                validation = false;
                                shiftscreen(axle);
                                tyresCheck = true;
                                break;
                            } else {
                                for (int i = 0; i < financialPojoArrayList.size(); i++) {
                                    HashMap<String, Object> tyre = new HashMap<>();
                                    // Tyre spinner ids are 2900000 + axle*1000 + tyre number. For
                                    // axle index 2 and tyre index 3 that gives 2902004, make
                                    // 2302004 and tyreid 2502004. More than 999 tyres on one axle
                                    // would run into the next axle's ids.
                                    MaterialSpinner materialSpinner = (MaterialSpinner) this.findViewById(i + 1 + 2900000 + (j * 1000));
                                    // A tyre whose spinner is not on screen is skipped without an
                                    // error.
                                    if (materialSpinner != null) {
                                        EditText make = null;
                                        if (features.getField_type().equals("tyres_with_make_new"))
                                            make = this.findViewById(i + 1 + 2300000 + (j * 1000));
                                        if ((materialSpinner.getSelection() == 0 || materialSpinner.getSelection() == -1)) {
                                            materialSpinner.setError(tyresArrayList.get(i).getId());
                                            validation = false;
                                            tyreid = (i + 1 + 2500000 + (j * 1000));
                                            shiftscreen(materialSpinner);
                                            tyresCheck = true;

                                            // Leaves both loops at the first missing tyre. Axles
                                            // already collected are still stored below.
                                            break axles;

                                        } else {
                                            tyreid = 0;
                                            materialSpinner.setError("");
                                            validation = true;
                                            tyre.put("name", tyresArrayList.get(i).getId());
                                            tyre.put("value", materialSpinner.getSelectedItem().toString());
                                            String tyreSerName = make != null ? make.getText().toString() : "";
                                            tyre.put("make", tyreSerName);
                                            axle_list.add(tyre);
                                        }
                                    }

                                }
                                tyres.put("value", axle_list);
                                multitype.add(tyres);
                            }

                        }

                        // Stored shape: {"type", "no_of_axle", optional "rear_axle_type",
                        // "tyres_data":[axle entries]}.
                        tyre_map.put("tyres_data", multitype);
                        fieldValuesHashMap.put("tyres", tyre_map);
                        new StringBuilder().append("tyres").append(tyre_map.toString());

                    }

                } else {
                    // The count error depends on the chosen radio. If neither radio is checked, no
                    // error is shown and tyresCheck is not set.
                    if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_tyre) {
                        noofitems.setError(getString(R.string.pls_select_no_of_tyres));
                        tyresCheck = true;
                    } else if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_multiaxle) {

                        noofitems.setError(getString(R.string.pls_select_no_of_axle));
                        tyresCheck = true;
                    }
                }

            }
        } else if (features.getField_type().equalsIgnoreCase("tyres") || features.getField_type().equalsIgnoreCase("tyres_with_make")) {
            if (findViewById(features.getId() + 55000) != null && findViewById(features.getId() + 55000).getVisibility() == View.VISIBLE) {
                // The count spinner has the fixed id 190000, and per-tyre spinners follow from
                // 190001.
                MaterialSpinner vehiclesValue = findViewById(190000);
                HashMap<String, Object> tyre = new HashMap<>();
                HashMap<String, Object> tyres = new HashMap<>();
                HashMap<String, Object> make_list = new HashMap<>();
                if (validation_rules.getMandatory() == 1) {

                    if ((vehiclesValue.getSelection() == 0 || vehiclesValue.getSelection() == -1)) {
                        validation = true;
                        vehiclesValue.setError(getString(R.string.select_no_of_tyres));
                        tyresCheck = true;
                        validate_check = false;
                    } else {
                        vehiclesValue.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }

                        tyre.put("no_of_tyres", vehiclesValue.getSelectedItem().toString());
                        // Unlike tyres_new, every missing tyre is flagged and the loop runs to the
                        // end.
                        for (int i = 0; i < tyresList.size(); i++) {
                            MaterialSpinner materialSpinner = (MaterialSpinner) this.findViewById(i + 1 + 190000);
                            EditText make = null;
                            if (materialSpinner != null) {
                                if (features.getField_type().equals("tyres_with_make"))
                                    make = this.findViewById(i + 1 + 130000);

                                if ((materialSpinner.getSelection() == 0 || materialSpinner.getSelection() == -1)) {
                                    validation = true;
                                    materialSpinner.setError(tyresList.get(i).getId());
                                    tyresCheck = true;
                                    validate_check = false;
                                } else {
                                    materialSpinner.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }

                                    // make_list holds tyre selections keyed by tyre id and is
                                    // stored under "tyres". The map named tyres holds make text
                                    // and is stored under "make".
                                    make_list.put(tyresList.get(i).getId(), materialSpinner.getSelectedItem().toString());
                                    String tyreSerName = make != null ? make.getText().toString() : "";
                                    tyres.put(tyresList.get(i).getId(), tyreSerName);
                                }
                            }
                        }

                        // Stored shape: {"no_of_tyres":N,"tyres":{id:value},"make":{id:make}}. A
                        // mandatory section with no count stores nothing.
                        tyre.put("tyres", make_list);
                        tyre.put("make", tyres);
                        fieldValuesHashMap.put("tyres", tyre);
                        new StringBuilder().append("tyres").append(tyre.toString());
                    }
                } else {

                    // An optional section with no count is stored as {"no_of_tyres":""}.
                    if ((vehiclesValue.getSelection() == 0 || vehiclesValue.getSelection() == -1)) {
                        tyre.put("no_of_tyres", "");

                    } else {
                        tyre.put("no_of_tyres", vehiclesValue.getSelectedItem().toString());
                        for (int i = 0; i < tyresList.size(); i++) {
                            MaterialSpinner materialSpinner = (MaterialSpinner) this.findViewById(i + 1 + 190000);
                            if (materialSpinner != null) {
                                EditText make = null;
                                if (features.getField_type().equals("tyres_with_make"))
                                    make = this.findViewById(i + 1 + 130000);
                                // Missing tyres in an optional section are still flagged, but the
                                // flags are reset below.
                                if ((materialSpinner.getSelection() == 0 || materialSpinner.getSelection() == -1)) {
                                    validation = true;
                                    tyresCheck = true;
                                    materialSpinner.setError(tyresList.get(i).getId());
                                    validate_check = false;
                                } else {
                                    materialSpinner.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }

                                    make_list.put(tyresList.get(i).getId(), materialSpinner.getSelectedItem().toString());
                                    String tyreSerName = make != null ? make.getText().toString() : "";
                                    tyres.put(tyresList.get(i).getId(), tyreSerName);
                                }
                            }
                        }

                        tyre.put("tyres", make_list);
                        tyre.put("make", tyres);
                    }
                    new StringBuilder().append("tyres").append(tyre.toString());
                    // Optional tyre sections are always stored, even with an empty count or
                    // missing tyres.
                    fieldValuesHashMap.put("tyres", tyre);
                    // An optional tyre section never leaves validation failed, though tyresCheck
                    // can remain true.
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }
            }
        }
        // This runs for every field type, including hidden and unmatched ones, so any value set
        // above is captured.
        try {
            // put(index, value) replaces the entry at position and pads with nulls when position
            // is past the end.
            featuresJsonArray.put(position, new JSONObject(new Gson().toJson(features, Features.class)));
        } catch (JSONException e) {
            // On a JSONException the slot keeps its previous content.
            e.printStackTrace();
        }
    }
}
