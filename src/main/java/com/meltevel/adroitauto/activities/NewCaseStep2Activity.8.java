package com.meltevel.adroitauto.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state used while validating the dynamic extra fields of a case. It keeps the failure
 * flags, the entered values and the features array that is written back.
 */
public class NewCaseStep2Activity extends BaseActivity {

    /**
     * This is set to true when a field fails and back to false when a field passes. Each call
     * updates it for the field just checked.
     */
    boolean validation = false;
    /**
     * This is false after a failure has been recorded. On a pass, the text, date, time and
     * dropdown branches reset both flags only when this is false.
     */
    Boolean validate_check = true;
    /**
     * Entered values keyed by feature id as a string. For example, id 15 is stored under "15".
     * Text values are stored untrimmed, exactly as typed.
     */
    HashMap<String, Object> extrafieldValuesHashMap = new HashMap<>();
    /**
     * Each call overwrites the entry at the position it was given, using the feature's JSON. The
     * array must be assigned before the method is first called.
     */
    JSONArray extrafeaturesJsonArray;

    /**
     * Validates the input of one extra (dynamic) field, shows the matching error,
     * stores the entered value and writes the feature back into the extra features array.
     * The field's input layout has the id feature id + 200000, its container feature id + 600000.
     */
    public void extraglobalValidation(int position, Features features) {
        EditText et_feature;
        TextInputLayout til;

        // A null customName means no translated name. The messages then use the feature's own name
        // and the fixed English text, exactly as when the language is "en".
        String customName = Utility.getLanguageText(NewCaseStep2Activity.this, features.getName(), "Features");
        Validation_rules validation_rules = features.getValidation_rules();
        // These six types all read an EditText whose id equals the feature id. Multiselect,
        // checkbox and dropdown are handled in the branches further down.
        if (features.getField_type().equalsIgnoreCase("time") || features.getField_type().equalsIgnoreCase("alphabets") ||
                features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("alphanumeric") ||
                features.getField_type().equalsIgnoreCase("numeric") || features.getField_type().equalsIgnoreCase("freetext")) {
            et_feature = (EditText) findViewById(features.getId());
            til = (TextInputLayout) findViewById(features.getId() + 200000);
            // The layout id is feature id + 200000 and the container id is 200000 + id + 400000,
            // which equals feature id + 600000. For example, feature id 15 gives layout 200015 and
            // container 600015. A field is checked only when its layout and its container are both
            // visible. A hidden field takes the else branch below: its error is cleared and no
            // value is stored for it.
            if ((til != null && til.getVisibility() == View.VISIBLE) && (findViewById(features.getId() + 600000) != null && findViewById(200000 + features.getId() + 400000).getVisibility() == View.VISIBLE)) {
                // A field is validated when it is mandatory or when it holds non-blank text. An
                // optional field left blank goes straight to the final else and is stored as
                // typed.
                if (features.getValidation_rules().getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {

                    if (features.getField_type().equalsIgnoreCase("alphanumeric") ||
                            features.getField_type().equalsIgnoreCase("alphabets")) {
                        if (features.getValidation_rules().getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {
                            // A non-empty regex from the rules takes priority. Without one, the
                            // check depends on the type: alphabets use validAlphabet and
                            // alphanumeric uses validAlphaNumeric.
                            if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                                // The Utility validators return true when the input fails. A true
                                // result leads to an error message and sets the failure flags, and
                                // only a false result stores the value.
                                if (Utility.validateRegex(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                    validate_check = false;
                                    validation = true;
                                    // Blank input on a mandatory field gets the "please enter"
                                    // message instead of the format and length message.
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        // The English path builds its messages from fixed text and
                                        // the feature name. Any other language builds them from
                                        // string resources and customName.
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }
                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            // A max length above zero shows the configured bounds.
                                            // For example, min 10 and max 10 reads "length should
                                            // be 10 characters", and min 3 and max 8 reads "3 to
                                            // 8". A max of zero or less falls back to the fixed 5
                                            // to 30 text.
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    // The rule's "Allowed characters" wording is cut out
                                                    // of err_msg and replaced by the localized
                                                    // R.string.allowed_characters prefix. The rest of
                                                    // err_msg is kept as it is.
                                                    til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }
                                } else {
                                    // A pass clears the error. The flags are reset only if an
                                    // earlier failure set validate_check to false.
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    // On a pass, the value is written both to the feature and to
                                    // the map under the id key.
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            } else if (features.getField_type().equalsIgnoreCase("alphabets")) {
                                // This branch is used only when there is no regex. For alphabets,
                                // a true result from validAlphabet means the length or the
                                // characters failed.
                                if (Utility.validAlphabet(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validate_check = false;
                                    validation = true;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }
                                    } else {

                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError("Length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            } else {
                                // This is the alphanumeric case without a regex. A true result
                                // from validAlphaNumeric again marks a failure.
                                if (Utility.validAlphaNumeric(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validation = true;
                                    validate_check = false;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError("Length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }

                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            }
                        }
                    } else if (features.getField_type().equalsIgnoreCase("numeric")) {
                        if (features.getValidation_rules().getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {
                            if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                                // Numeric fields are checked against min_value and max_value, not
                                // against the length bounds.
                                if (Utility.validNumericValRegex(et_feature, validation_rules.getMin_value(), validation_rules.getMax_value(), validation_rules.getRegex())) {
                                    validation = true;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            // When the bounds are equal, the message names one
                                            // exact value. For example, min 5 and max 5 reads
                                            // "value should be 5". Otherwise it reads "in between
                                            // min and max".
                                            if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                                til.setError(validation_rules.getErr_msg() + " and value should be " + validation_rules.getMin_value());
                                            } else {
                                                til.setError(validation_rules.getErr_msg() + " and value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                            }

                                        } else {
                                            if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                                til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                            } else {
                                                til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                            }
                                        }
                                    }
                                    // The failure flag is set after the message is built. This
                                    // gives the same end state as the text branches, which set it
                                    // first.
                                    validate_check = false;
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            } else {
                                // Without a regex, only the numeric range is checked. The message
                                // then starts with the feature name instead of err_msg.
                                if (Utility.validNumericVal(et_feature, validation_rules.getMin_value(), validation_rules.getMax_value())) {
                                    validation = true;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                                til.setError(features.getName() + " value should be " + validation_rules.getMin_value());
                                            } else {
                                                til.setError(features.getName() + " value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                            }

                                        } else {
                                            if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                                til.setError(customName + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                            } else {
                                                til.setError(customName + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                            }
                                        }
                                    }
                                    validate_check = false;
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            }
                        }
                    } else if (features.getField_type().equalsIgnoreCase("freetext")) {
                        if (features.getValidation_rules().getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {
                            // Free text with a regex uses the same regex and length check as
                            // alphabets and alphanumeric.
                            if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                                if (Utility.validateRegex(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                    validation = true;
                                    validate_check = false;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            } else {
                                // Free text without a regex is checked with validateAddress
                                // against the length bounds. A true result marks a failure.
                                if (Utility.validateAddress(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validation = true;
                                    validate_check = false;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError("Length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            }
                        }
                    } else if (features.getField_type().equalsIgnoreCase("date") ||
                            features.getField_type().equalsIgnoreCase("time")) {
                        // Date and time values come from the field's text. A mandatory field whose
                        // text has length 0 gets the "please select" message.
                        if (validation_rules.getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {
                            // This test uses the untrimmed length, unlike the blank check one
                            // level up.
                            if (et_feature.getText().toString().length() == 0) {
                                validation = true;
                                validate_check = false;
                                if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    til.setError("Please select " + features.getName());
                                } else {
                                    til.setError(getString(R.string.please_select) + " " + customName);
                                }

                            } else {
                                if (features.getField_type().equalsIgnoreCase("time")) {
                                    // This check has the opposite sense of the text validators
                                    // above. Here true means the time lies inside the range with
                                    // both ends included, so the true branch is the passing one.
                                    if (Utility.isTimeInBetweenIncludingEndPoints(validation_rules.getMin_time(), validation_rules.getMax_time(), et_feature.getText().toString())) {
                                        til.setError("");
                                        if (!validate_check) {
                                            validate_check = true;
                                            validation = false;
                                        }
                                        features.setValue(et_feature.getText().toString());
                                        extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                    } else {
                                        validation = true;
                                        validate_check = false;
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            // The message depends on which bound is set. An empty
                                            // max shows "greater than" the min, an empty min shows
                                            // "less than" the max, and both set shows the range.
                                            if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be greater than " + validation_rules.getMin_time());
                                            } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be less than " + validation_rules.getMax_time());
                                            } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be in range of " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }

                                        } else {
                                            if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_time());
                                            } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_time());
                                            } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }

                                        }
                                    }
                                } else {
                                    // As with time, true means the date lies inside the range with
                                    // both ends included, and the true branch accepts the value.
                                    if (Utility.isDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), et_feature.getText().toString())) {
                                        til.setError("");
                                        if (!validate_check) {
                                            validate_check = true;
                                            validation = false;
                                        }
                                        features.setValue(et_feature.getText().toString());
                                        extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                    } else {
                                        validation = true;
                                        validate_check = false;
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            // The same bound choice as for time: an empty max_date
                                            // shows the lower bound and an empty min_date shows
                                            // the upper bound.
                                            if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be greater than " + validation_rules.getMin_date());
                                            } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be less than " + validation_rules.getMax_date());
                                            } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be in range of " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }

                                        } else {
                                            if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_date());
                                            } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_date());
                                            } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // optional field left empty
                    validate_check = true;
                    validation = false;
                    // An optional field left blank still stores its text as typed. This can be
                    // empty or whitespace, and it clears both flags.
                    features.setValue(et_feature.getText().toString());
                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                }

            } else {
                // A hidden field has any earlier error cleared, so a message does not remain after
                // the field is hidden.
                if (til != null) {
                    til.setError("");
                }
            }

        } else if (features.getField_type().equalsIgnoreCase("multiselect")) {
            //multiselect fields
            et_feature = (EditText) findViewById(features.getId());
            til = (TextInputLayout) findViewById(features.getId() + 200000);

            if ((til != null && til.getVisibility() == View.VISIBLE) && (findViewById(features.getId() + 600000) != null && findViewById(200000 + features.getId() + 400000).getVisibility() == View.VISIBLE)) {
                // Only mandatory multiselects are checked and stored here. A visible optional
                // multiselect leaves both the feature value and the map unchanged.
                if (features.getValidation_rules().getMandatory() == 1) {
                    // An empty selection is judged by the trimmed text of the field.
                    if (et_feature.getText().toString().trim().length() == 0) {
                        validation = true;
                        validate_check = false;
                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            til.setError("Please select " + features.getName());
                        } else {
                            til.setError(getString(R.string.please_select) + " " + customName);
                        }
                    } else {
                        features.setValue(et_feature.getText().toString());
                        validate_check = true;
                        validation = false;
                        extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                    }
                }
            } else {
                if (til != null) {
                    til.setError("");
                }
            }

        } else if (features.getField_type().equalsIgnoreCase("checkbox")) {
            final CheckBox checkBox = (CheckBox) findViewById(features.getId());
            til = (TextInputLayout) findViewById(features.getId() + 200000);

            if ((til != null && til.getVisibility() == View.VISIBLE) && (findViewById(features.getId() + 600000) != null && findViewById(200000 + features.getId() + 400000).getVisibility() == View.VISIBLE)) {
                if (features.getValidation_rules().getMandatory() == 1) {
                    // A mandatory checkbox must be ticked. When it is not, only the validation
                    // flag is set here, and validate_check is left unchanged.
                    if (!checkBox.isChecked()) {
                        validation = true;
                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            til.setError("Please select " + features.getName());
                        } else {
                            til.setError(getString(R.string.please_select) + " " + customName);
                        }
                    } else {
                        validate_check = true;
                        validation = false;
                        til.setError("");
                        // Checkbox values are stored as "Yes" or "No", not as a boolean.
                        features.setValue(checkBox.isChecked() ? "Yes" : "No");
                        extrafieldValuesHashMap.put("" + features.getId(), checkBox.isChecked() ? "Yes" : "No");
                    }
                } else {
                    // An optional checkbox always stores its current state and clears both flags.
                    validate_check = true;
                    validation = false;
                    features.setValue(checkBox.isChecked() ? "Yes" : "No");
                    extrafieldValuesHashMap.put("" + features.getId(), checkBox.isChecked() ? "Yes" : "No");
                }

            } else {
                if (til != null) {
                    til.setError("");
                }
            }

        } else if (features.getField_type().equalsIgnoreCase("dropdown")) {
            final MaterialSpinner dropdown = (MaterialSpinner) findViewById(features.getId());
            // Dropdowns are checked for visibility on the spinner itself, because this branch has
            // no TextInputLayout. The container id is still feature id + 600000.
            if ((dropdown != null && dropdown.getVisibility() == View.VISIBLE) && (findViewById(features.getId() + 600000) != null && findViewById(200000 + features.getId() + 400000).getVisibility() == View.VISIBLE)) {
                if (validation_rules.getMandatory() == 1) {
                    // Both 0 and -1 from getSelection count as no choice on a mandatory dropdown.
                    if (dropdown.getSelection() == 0 || dropdown.getSelection() == -1) {
                        validation = true;
                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            dropdown.setError("Please enter " + features.getName());
                        } else {
                            dropdown.setError(getString(R.string.please_enter) + " " + customName);
                        }

                        validate_check = false;
                    } else {
                        dropdown.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }
                        // The selected item's text is stored, not its index.
                        features.setValue(dropdown.getSelectedItem().toString());
                        extrafieldValuesHashMap.put("" + features.getId(), dropdown.getSelectedItem().toString());
                    }
                } else {
                    // An optional dropdown with no choice sets the feature value to "" but leaves
                    // any earlier map entry in place.
                    if (dropdown.getSelection() == 0 || dropdown.getSelection() == -1) {
                        features.setValue("");
                    } else {
                        features.setValue(dropdown.getSelectedItem().toString());
                        extrafieldValuesHashMap.put("" + features.getId(), dropdown.getSelectedItem().toString());
                    }

                    // An optional dropdown never fails, so it resets the flags if a failure was
                    // recorded before.
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }

            } else {
                dropdown.setError("");
            }
        }


        // This runs after every branch, including the ones for hidden fields. The feature, with
        // any value set above, is turned into JSON through Gson and replaces the entry at
        // position. extrafeaturesJsonArray must already be assigned, because this method never
        // creates it.
        try {
            JSONObject featureobj = new JSONObject(new Gson().toJson(features, Features.class));
            // With org.json, put at an index past the end pads the gap with nulls, and a negative
            // index throws JSONException. The exception is caught below, so the array entry for
            // this feature then stays as it was.
            extrafeaturesJsonArray.put(position, featureobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
