package com.meltevel.adroitauto.activities.bgv;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Each listener and watcher below writes its result into the single validation field of this
 * activity, so the field only reflects the control that changed most recently.
 */
public class BGVNewCaseStep2Activity extends BaseActivity {

    /**
     * In CustomTextWatcher this is true exactly when a non-empty error text has just been set on
     * the edited field. Every path that clears the error sets it back to false.
     */
    boolean validation = false;
    Features features;

    /**
     * This listener updates the error state of one checkbox and, when the feature has children,
     * shows or hides them to match the new checked state.
     */
    class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        CheckBox checkBox;
        TextInputLayout error;
        TextView label;
        Features features;
        int from;

        /**
         * With this constructor from keeps its default of 0. That 0 is what gets passed to
         * showChildViews.
         */
        public CustomOnCheckedChangeListener(CheckBox checkBox, TextInputLayout error, TextView label, Features features) {
            this.checkBox = checkBox;
            this.error = error;
            this.features = features;
            this.label = label;
        }

        /**
         * This constructor forwards from unchanged to showChildViews, so the caller decides which
         * child layout is targeted.
         */
        public CustomOnCheckedChangeListener(CheckBox checkBox, TextInputLayout error, TextView label, Features features, int from) {
            this.from = from;
            this.checkBox = checkBox;
            this.error = error;
            this.features = features;
            this.label = label;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Mandatory here comes from getInfo().getFe(), not from
            // Validation_rules.getMandatory(). features and this whole chain must be non-null, or
            // this line throws before the null check further down is reached.
            if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1) {
                if (isChecked) {
                    // The label ends up INVISIBLE on every path. INVISIBLE keeps its space in the
                    // layout, unlike GONE.
                    label.setVisibility(View.INVISIBLE);
                    error.setError("");

                } else {
                    // An unchecked mandatory box shows the feature name as its error text.
                    // Checking it clears the error with an empty string.
                    error.setError(features.getName());
                    label.setVisibility(View.INVISIBLE);

                }
            } else {
                // An optional checkbox never shows an error, whichever state it is in.
                error.setError("");
                if (isChecked) {
                    label.setVisibility(View.INVISIBLE);
                } else {
                    label.setVisibility(View.INVISIBLE);
                }
            }

            // Children are refreshed only when child_ids is non-empty. The state is passed as the
            // literal "checked" or "unchecked", so showChildViews must match those exact strings.
            if (features != null && features.getChild_ids() != null && features.getChild_ids().size() != 0) {

                showChildViews(features, isChecked ? "checked" : "unchecked", from);
            }
        }
    }


    /**
     * The watcher validates one EditText on every keystroke according to type. It sets the
     * TextInputLayout error text and the activity's validation flag.
     */
    public class CustomTextWatcher implements TextWatcher {
        private String type, erromsg;
        private EditText editText;
        private TextInputLayout error;
        private Validation_rules rules;
        private Features features;

        /**
         * rules is read once here, so a Validation_rules object swapped into features later is not
         * seen by this watcher. features must not be null, or construction throws.
         */
        public CustomTextWatcher(String type, EditText editText, TextInputLayout error, Features features, String erromsg) {
            this.editText = editText;
            this.error = error;
            this.features = features;
            this.type = type;
            this.erromsg = erromsg;
            rules = features.getValidation_rules();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // This is looked up on every keystroke and may be null. A null result makes every
            // message fall back to English.
            String masterDataNameHindi = Utility.getLanguageText(BGVNewCaseStep2Activity.this, features.getName(), "Features");
            // The type is matched ignoring case. An unknown type leaves both the error text and
            // validation untouched.
            if (type.equalsIgnoreCase("numeric")) {
                // An optional field that is empty shows no error and is not flagged. Both this
                // mandatory flag and the one under getInfo().getFe() must be 0 for the empty case
                // to clear. If either is non-zero, the empty text goes on to the validator.
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;

                } else {
                    if (rules.getRegex() != null&&!rules.getRegex().equalsIgnoreCase("")) {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else {

                            // When the validator returns true, validation becomes true and a
                            // message is shown. When it returns false, the error is cleared. This
                            // keeps validation true exactly while an error message is visible.
                            if(Utility.validNumericValRegex(editText, rules.getMin_value(), rules.getMax_value(), rules.getRegex())) {
                                validation = true;
                                // Whitespace-only input such as "   " trims to empty, so it gets
                                // the "Please enter" text instead of the range text.
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    // The translated strings and the getLanguageText result are
                                    // used only when that result is non-null and the stored
                                    // language is not "en". Otherwise the English literals with
                                    // features.getName() are used.
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMin_value() == rules.getMax_value()) {
                                            // Removing "Allowed characters" from err_msg keeps the
                                            // prefix from appearing twice next to the translated
                                            // R.string.allowed_characters. For example, "Allowed
                                            // characters: 0-9" leaves ": 0-9" after the translated
                                            // prefix.
                                            error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+getString(R.string.and)+" "+getString(R.string.value_should_be)+" "+rules.getMin_value());
                                        }
                                        else
                                        {
                                            error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+
                                                    getString(R.string.and)+" "+getString(R.string.value_should_be_in_between)+" "+rules.getMin_value() + " "+getString(R.string.and)+" "+rules.getMax_value());
                                        }
                                    } else {
                                        // With equal bounds the message names a single value, for
                                        // example min 5 and max 5 gives "... and value should be
                                        // 5". Otherwise it gives a range, for example min 10 and
                                        // max 99 gives "... value should be in between 10 and 99".
                                        if (rules.getMin_value() == rules.getMax_value()) {
                                            error.setError(rules.getErr_msg()+" and value should be " + rules.getMin_value());
                                        } else {
                                            error.setError(rules.getErr_msg()+" and value should be in between " + rules.getMin_value() + " and " + rules.getMax_value());
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    }  else {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else {
                            // This branch uses the same optional-empty rule as the regex branch,
                            // but its messages carry only the bounds and never err_msg.
                            if(Utility.validNumericVal(editText, rules.getMin_value(), rules.getMax_value())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMin_value() == rules.getMax_value()) {
                                            error.setError(getString(R.string.value_should_be) + " " + rules.getMin_value());
                                        } else {
                                            error.setError(getString(R.string.value_should_be_in_between) + " " + rules.getMin_value() + " "+getString(R.string.and)+" " + rules.getMax_value());
                                        }
                                    } else {
                                        if (rules.getMin_value() == rules.getMax_value()) {
                                            error.setError("Value should be " + rules.getMin_value());
                                        } else {
                                            error.setError("Value should be in between " + rules.getMin_value() + " and " + rules.getMax_value());
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    }

                }
            }
            else if (type.equalsIgnoreCase("freetext")) {
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {
                    // Freetext with a regex checks the length bounds plus the pattern. Without a
                    // regex it goes to Utility.validateAddress with only the length bounds.
                    if (rules.getRegex() != null&&!rules.getRegex().equalsIgnoreCase("")) {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else {
                            if(Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {

                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {


                                        // A max_length of 0 or less means no configured range, so
                                        // a fixed "5 to 30" message is shown whatever min_length
                                        // holds. With max 10 and min 10 the text reads "length
                                        // should be 10 characters". With min 3 and max 10 it reads
                                        // "length should be 3 to 10 characters".
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+ getString(R.string.and)+" "+ getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+
                                                        getString(R.string.and)+" "+ getString(R.string.length_should_be) + " " + rules.getMin_length() + " " + getString(R.string.to) + " " + rules.getMax_length()+" "+getString(R.string.characters));
                                            }
                                        } else {
                                            error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+
                                                    getString(R.string.and)+" "+getString(R.string.length_should_be_5_to_30));
                                        }
                                    } else {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(rules.getErr_msg()+" and length should be " + rules.getMin_length() + " characters");
                                            } else {
                                                error.setError(rules.getErr_msg()+" and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            error.setError(rules.getErr_msg()+" and length should be 5 to 30 characters");
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    } else {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else
                        {
                            // The regex-free freetext messages drop err_msg and report only the
                            // length rule.
                            if(Utility.validateAddress(editText, rules.getMin_length(), rules.getMax_length())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {

                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.length_should_be)+" " + rules.getMin_length()+ " " + getString(R.string.to)+" " + rules.getMax_length()+" "+getString(R.string.characters));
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

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    }
                }

            }
            else if (type.equalsIgnoreCase("alphanumeric") || type.equalsIgnoreCase("alphabets")) {
                // Both "alphanumeric" and "alphabets" enter here. If a non-empty regex is set, the
                // regex path handles either type. Only without one does the type choose between
                // validAlphabet and validAlphaNumeric.
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {
                    if (rules.getRegex() != null&&!rules.getRegex().equalsIgnoreCase("")) {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else {
                            if(Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+getString(R.string.and)+" "+getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+
                                                        getString(R.string.and)+" "+getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.to)+" "+rules.getMax_length()+" "+getString(R.string.characters));
                                            }
                                        } else {
                                            error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+
                                                    getString(R.string.and)+" "+getString(R.string.length_should_be_5_to_30));
                                        }
                                    } else {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(rules.getErr_msg()+" and length should be " + rules.getMin_length() + " characters");
                                            } else {
                                                error.setError(rules.getErr_msg()+" and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            error.setError(rules.getErr_msg()+" and length should be  5 to 30 characters");
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    } else if (type.equalsIgnoreCase("alphabets")) {
                        // This is reached only for "alphabets" when no regex is set. The length
                        // bounds go to Utility.validAlphabet.
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else
                        {
                            if(Utility.validAlphabet(editText, rules.getMin_length(), rules.getMax_length())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.length_should_be)+" " + rules.getMin_length()+ " " + getString(R.string.to)+" " + rules.getMax_length()+" "+getString(R.string.characters));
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

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    } else {
                        // This is reached only for "alphanumeric" when no regex is set. The length
                        // bounds go to Utility.validAlphaNumeric.
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else
                        {
                            if(Utility.validAlphaNumeric(editText, rules.getMin_length(), rules.getMax_length())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.length_should_be)+" " + rules.getMin_length()+ " " + getString(R.string.to)+" " + rules.getMax_length()+" "+getString(R.string.characters));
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

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    }
                }

            }

        }

        /**
         * Validation runs only in onTextChanged, so nothing needs to happen after the edit is
         * applied.
         */
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

    }

    /**
     * This listener reacts to spinner selection by clearing the spinner error and showing or
     * hiding the feature's child views.
     */
    public class CustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener {
        MaterialSpinner spinner;
        Features features;

        Validation_rules rules;
        LinearLayout mainLayout;
        String type = "";
        int from;

        /**
         * Only spinner and features are set here. from stays 0 and is the value passed to
         * showChildViews and hideChilViews.
         */
        public CustomOnItemClickListener(
                MaterialSpinner spinner,
                Features features) {
            this.spinner = spinner;
            this.features = features;

        }

        @Override
        public void onItemSelected(MaterialSpinner parent, View view, int i, long l) {
            // Position 0 is treated as no choice. The spinner error is cleared only when a later
            // position is picked, and the selected item's toString() is the value given to
            // showChildViews.
            if (i > 0) {
                spinner.setError("");

                if (features != null && features.getChild_ids() != null && features.getChild_ids().size() != 0) {
                    showChildViews(features, spinner.getSelectedItem().toString(), from);

                }
            }
            else {
                // Going back to position 0 hides the children by feature id but leaves any
                // existing spinner error as it is.
                if(features!=null&&features.getChild_ids()!=null&&features.getChild_ids().size()>0)
                {
                    hideChilViews(features.getId(),from);
                }
            }

        }

        @Override
        public void onNothingSelected(MaterialSpinner parent) {
        }

    }
}
