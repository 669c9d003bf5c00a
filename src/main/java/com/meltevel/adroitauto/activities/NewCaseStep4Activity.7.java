package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetTyres;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NewCaseStep4Activity extends BaseActivity {
    /**
     * One flag is shared by every CustomTextWatcher in this activity. Whichever field fired
     * onTextChanged last decides its value, whatever state the other fields are in.
     */
    boolean validation = false;
    LinearLayout subchild, subchildTyres;
    View child;
    /**
     * Identifies the offline images removed with the case.
     */
    int rowid;
    Features features;
    ArrayAdapter adapter;
    ArrayList<GeneralPojo> tyresList;
    /**
     * Stays "" until set. onBackPressed passes it to the confirmation dialog.
     */
    String case_id = "";



    /**
     * Loads the tyre rows for no_of_tyres from the local database. In the callback it builds one
     * spinner row per entry, inside subchild, which is then attached to subchildTyres. Every
     * spinner reports through a listener that shares the same features.
     */
    void getNoOfTyres(final Features features, String no_of_tyres, final String childVal) {
        LocalDB.getInstance(NewCaseStep4Activity.this).getNoOfTyresBy(no_of_tyres, new GetTyres() {
            @SuppressLint("ResourceType")
            @Override
            public void onSuccess(List<TyreData> tyresData) {
                // The field is replaced on every load, so it always holds the list from the latest
                // callback.
                tyresList = getCRBMDataTyres(tyresData);

                for (int i = 0; i < tyresList.size(); i++) {
                    // "tyres" uses the new material layout. Any other childVal, including
                    // "tyres_with_make", uses the tyres layout.
                    if(childVal.equals("tyres"))
                        child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                    else
                        child = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);


                    // Each row is a freshly inflated layout, so findViewById returns that row's
                    // own spinner and not one from an earlier row.
                    final MaterialSpinner spinner = child.findViewById(R.id.spinner);
                    spinner.setHint(tyresList.get(i).getId());
                    // Each tyre row gets its own id derived from its index
                    spinner.setId(190000 + i + 1);

                    // Only the make layout gets an id on makeET, in a separate range, so row i
                    // pairs spinner 190000 + i + 1 with make field 130000 + i + 1. The first row
                    // gets 190001 and 130001.
                    if (childVal.equals("tyres_with_make"))
                        ((EditText) child.findViewById(R.id.makeET)).setId(130000 + i + 1);

                    String message;
                    message = getString(R.string.select_lower_case) + tyresList.get(i).getId() + "," + tyresList.get(i).getName();

                    // The prompt plus id becomes entry 0 and the name becomes entry 1. If id is
                    // "A" and name is "B", the list is [prompt + "A", "B"]. Any comma inside the
                    // prompt or the name adds more entries.
                    String[] simpleArray = message.split(",");

                    ArrayAdapter adapter = new ArrayAdapter<>(NewCaseStep4Activity.this, R.layout.text_spiner, simpleArray);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    spinner.setAdapter(adapter);
                    spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, features));
                    // Entry 1 is selected so the row opens on the first value after the prompt.
                    // With an empty name, split drops the trailing empty piece and leaves one
                    // entry, so nothing is preselected.
                    if (simpleArray.length > 1) {
                        spinner.setSelection(1);
                    }

                    if (child != null) {
                        subchild.addView(child);
                    }
                }

                // All rows are added to subchild first, then subchild is attached once. subchild
                // must have no parent yet, because addView throws on a view that is already
                // attached.
                if (subchild != null) {
                    subchildTyres.addView(subchild);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Joins no_tyres of every row with commas. For counts 4 and 6 the loop builds ",4,6" and the
     * result is "4,6". An empty list returns "".
     */
    String getCRBMData(List<TyreData> data) {
        String crbmData = "";

        for (int i = 0; i < data.size(); i++) {
            crbmData += "," + data.get(i).getNo_tyres();
        }

        // Drops the leading comma left by the loop. The guard keeps substring from running on an
        // empty string.
        if (!crbmData.equals("")) {
            crbmData = crbmData.substring(1, crbmData.length());
        }

        return crbmData;
    }

    /**
     * Deletes the case for the logged-in employee and its offline images on the IO scheduler. On
     * success it closes this screen and opens Home in a fresh task on the main thread.
     */
    public void deleteOfflineCase(String case_id) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The case_id parameter shadows the field, so the value passed in is the one
                // deleted.
                LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                // Images are matched by rowid as text, for example 12 becomes "12", not by
                // case_id.
                LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().deleteCaseImagesOfflineByRowId(rowid + "");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // finish runs before the new activity starts, so this screen is not kept behind
                // Home.
                finish();
                Intent intent = new Intent(NewCaseStep4Activity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }
        });

    }

    @Override
    public void onBackPressed() {

        // When Pref reports isIsMnova, back goes through the confirmation dialog for case_id.
        // Otherwise the screen closes at once with a slide.
        if (Pref.getIn().isIsMnova()) {
            alertMessageDialogBackClick(case_id);
        } else {
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        }
    }

    /**
     * Checks a dynamic form field on every change. type chooses the rule set: "alphanumeric",
     * "alphabets", "numeric" or "freetext", compared ignoring case. Any other type changes neither
     * the error nor validation.
     */
    public class CustomTextWatcher implements TextWatcher {

        private TextInputLayout error;
        private EditText editText;
        private Features features;
        private String type;
        private String erromsg = "";
        private Validation_rules rules;

        public CustomTextWatcher(String type, EditText editText, TextInputLayout error, Features features, String erromsg) {
            this.editText = editText;
            this.error = error;
            this.features = features;
            this.type = type;
            this.erromsg = erromsg;
            // The rules are read once here, and every later keystroke uses this reference.
            this.rules = features.getValidation_rules();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // The translated feature name is looked up on each change. A null result falls back to
            // the English messages.
            String featureValue = Utility.getLanguageText(NewCaseStep4Activity.this, features.getName(), "Features");

            if (type.equalsIgnoreCase("alphanumeric")) {

                // An optional field that is empty clears its error and skips every rule. The test
                // uses the raw length, not the trimmed one, so an input of only spaces still goes
                // through the checks below.
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {

                    // A non-empty regex from the rules takes priority and selects validateRegex.
                    // Without one, each type falls back to its own helper.
                    if (rules.getRegex() != null && !rules.getRegex().equalsIgnoreCase("")) {
                        // Here validation is set to true on the branch that also shows an error
                        // message, and set back to false where the message is cleared. Across all
                        // four types, validation is true exactly when an error is on screen.
                        if (Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                // Localized text is used only when the feature name has a
                                // translation and the app language is not "en". Otherwise English
                                // text is built around the raw feature name.
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    // A max_length of zero or less means no length rule came with
                                    // the field, so the fixed 5 to 30 wording is shown instead of
                                    // min and max.
                                    if (rules.getMax_length() > 0) {
                                        // When min_length equals max_length, one exact length is
                                        // shown instead of a range. For example, 10 and 10 gives
                                        // "length should be 10 characters".
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            // The English prefix is cut from err_msg so that the
                                            // localized allowed_characters prefix is not shown
                                            // twice. If err_msg has a different wording, it passes
                                            // through whole.
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+ getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) +" " + getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.to) + " " + rules.getMax_length() +" " +getString(R.string.characters));
                                        }
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " characters");
                                        } else {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        error.setError(rules.getErr_msg() + " and length should be  5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }


                    } else {
                        if (Utility.validAlphaNumeric(editText, rules.getMin_length(), rules.getMax_length())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " +
                                                    getString(R.string.to) + " " + rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        error.setError(getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError("Length should be " + rules.getMin_length() + " characters");
                                        } else {
                                            error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        error.setError("Length should be 5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    }
                }

            } else if (type.equalsIgnoreCase("alphabets")) {
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {

                    if (rules.getRegex() != null && !rules.getRegex().equalsIgnoreCase("")) {
                        if (Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+ getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) +" " + getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.to) + " " + rules.getMax_length() +" " +getString(R.string.characters));
                                        }
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " characters");
                                        } else {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        error.setError(rules.getErr_msg() + " and length should be  5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    } else {
                        if (Utility.validAlphabet(editText, rules.getMin_length(), rules.getMax_length())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " +
                                                    getString(R.string.to) + " " + rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        error.setError(getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError("Length should be " + rules.getMin_length() + " characters");
                                        } else {
                                            error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        error.setError("Length should be  5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    }
                }

            } else if (type.equalsIgnoreCase("numeric")) {
                // Numeric fields are checked against min_value and max_value, not lengths. There
                // is no fixed fallback range here.
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {
                    if (rules.getRegex() != null && !rules.getRegex().equalsIgnoreCase("")) {
                        if (Utility.validNumericValRegex(editText, rules.getMin_value(), rules.getMax_value(), rules.getRegex())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    // When min_value equals max_value, one exact value is shown
                                    // instead of "in between".
                                    if (rules.getMin_value() == rules.getMax_value()) {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+ getString(R.string.value_should_be) + " "
                                                + rules.getMin_value());
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) +" " + getString(R.string.value_should_be_in_between) + " "
                                                + rules.getMin_value() + " " + getString(R.string.and) + " " + rules.getMax_value());
                                    }
                                } else {
                                    if (rules.getMin_value() == rules.getMax_value()) {
                                        error.setError(rules.getErr_msg() + " and value should be " + rules.getMin_value());
                                    } else {
                                        error.setError(rules.getErr_msg() + " and value should be in between " + rules.getMin_value() + " and " + rules.getMax_value());
                                    }
                                }
                            }

                        } else {
                            error.setError("");
                            validation = false;
                        }
                    } else {
                        if (Utility.validNumericVal(editText, rules.getMin_value(), rules.getMax_value())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMin_value() == rules.getMax_value()) {
                                        error.setError(getString(R.string.value_should_be) + " " + rules.getMin_value());
                                    } else {
                                        error.setError(getString(R.string.value_should_be_in_between) + " "
                                                + rules.getMin_value() + " " + getString(R.string.and) + " " + rules.getMax_value());
                                    }
                                } else {
                                    if (rules.getMin_value() == rules.getMax_value()) {
                                        error.setError("Value should be " + rules.getMin_value());
                                    } else {
                                        error.setError("Value should be in between " + rules.getMin_value() + " and " + rules.getMax_value());
                                    }
                                }

                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    }
                }

            } else if (type.equalsIgnoreCase("freetext")) {
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {

                    if (rules.getRegex() != null && !rules.getRegex().equalsIgnoreCase("")) {
                        if (Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            // Unlike the other types, no space is inserted before
                                            // the "and" string here, so spacing depends on what
                                            // err_msg ends with.
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + getString(R.string.and) + " "+ getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + getString(R.string.and) +" " + getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.to) + " " + rules.getMax_length() +" " +getString(R.string.characters));
                                        }
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + getString(R.string.and) + " "+getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " characters");
                                        } else {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        error.setError(rules.getErr_msg() + " and length should be 5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    } else {
                        // Free text without a regex is checked by validateAddress, using the
                        // length bounds.
                        if (Utility.validateAddress(editText, rules.getMin_length(), rules.getMax_length())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " +
                                                    getString(R.string.to) + " " + rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        error.setError(getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError("Length should be " + rules.getMin_length() + " characters");
                                        } else {
                                            error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        error.setError("Length should be 5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
