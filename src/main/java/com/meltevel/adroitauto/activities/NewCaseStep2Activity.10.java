package com.meltevel.adroitauto.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import org.jetbrains.annotations.NotNull;

public class NewCaseStep2Activity extends BaseActivity {
    LinearLayout mainLayout, subchild;
    /**
     * One flag is shared by every CustomTextWatcher in this activity, so it holds the result of
     * whichever field's text changed last, not the state of the whole form.
     */
    boolean validation = false;
    Features features;
    String from = "";

    // Validates a dynamic form field while the user types and sets the matching hint on its layout.
    public class CustomTextWatcher implements TextWatcher {
        private EditText editText;
        private TextInputLayout error;
        private Validation_rules rules;
        private String type, erromsg;
        private Features features;

        /**
         * features must be non-null here because its validation rules are read once. Every later
         * keystroke checks against this same rules object.
         */
        public CustomTextWatcher(String type, EditText editText, TextInputLayout error, Features features , String erromsg) {
            this.editText = editText;
            this.error = error;
            this.features = features;
            this.type = type;
            this.erromsg = erromsg;
            rules = features.getValidation_rules();

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String resource =null;
            // resource may be null. Every message below uses the built-in English text when
            // resource is null or the app language is "en". Localized string resources are used
            // only when both a translation exists and the language is not "en".
            resource = Utility.getLanguageText(NewCaseStep2Activity.this,features.getName(),"Features");
            // Types are compared case-insensitively. A type other than alphanumeric, alphabets,
            // numeric or freetext leaves both the hint and the validation flag unchanged.
            if(type.equalsIgnoreCase("alphanumeric") ||
                    type.equalsIgnoreCase("alphabets")){
                // Uses the raw text, not the trimmed text, so whitespace-only input does not count
                // as empty here. An optional field left empty clears the hint and sets the flag to
                // false.
                if(rules.getMandatory()==0 && s.toString().length() == 0){
                    error.setError("");
                    validation = false;
                } else if(rules.getRegex()!=null && !rules.getRegex().equalsIgnoreCase("")) {
                    // A non-empty regex takes precedence over the type-specific checks for both
                    // alphanumeric and alphabets. An empty regex string is treated the same as no
                    // regex. A true result sets the flag and shows the rule hint. A false result
                    // clears the hint.
                    if(Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())){
                        validation = true;
                        // Trimmed text is checked here, so input made only of spaces gets the
                        // "Please enter" message instead of the length hint.
                        if(editText.getText().toString().trim().length() == 0){
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                                error.setError("Please enter " + features.getName());
                            else
                                error.setError(getString(R.string.please_enter)+" "+ resource);
                        }
                        else{
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                                // A max_length of 0 or less falls back to the fixed 5 to 30
                                // wording, whatever min_length is.
                                if(rules.getMax_length()>0){
                                    // For example, min 10 and max 10 gives "... and length should
                                    // be 10 characters". Min 3 and max 8 gives "... length should
                                    // be 3 to 8 characters".
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        error.setError(rules.getErr_msg() + " and length should be " +  rules.getMin_length() +" characters");
                                    }else
                                        error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                }else
                                    error.setError(rules.getErr_msg() + " and length should be  5 to 30 characters");

                            }
                            else{
                                if(rules.getMax_length()>0){
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        // The English prefix is stripped from err_msg so it does
                                        // not repeat the localized allowed_characters text. For
                                        // example, "Allowed characters A-Z" becomes " A-Z".
                                        // String.replace is case-sensitive, so any other casing
                                        // stays in the text.
                                        error.setError(getString(R.string.allowed_characters)+" "+
                                                rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                                getString(R.string.length_should_be)+" "+
                                                rules.getMin_length() +" "+getString(R.string.characters));
                                    }else
                                        error.setError(getString(R.string.allowed_characters)+" "+
                                                rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                                getString(R.string.length_should_be)+" "+rules.getMin_length() +" "+
                                                getString(R.string.to)+" "+ rules.getMax_length() +" "+getString(R.string.characters));
                                }else
                                    error.setError(getString(R.string.allowed_characters)+" "+
                                            rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                            getString(R.string.length_should_be_5_to_30));
                            }
                        }
                    }else{
                        // A failed check clears the text under the field rather than showing an
                        // error.
                        error.setError("");
                        validation = false;
                    }
                }else if(type.equalsIgnoreCase("alphabets")){
                    // Reached only for alphabets with no regex. Alphanumeric with no regex goes to
                    // validAlphaNumeric below.
                    if(Utility.validAlphabet(editText, rules.getMin_length(), rules.getMax_length())){
                        validation = true;
                        if(editText.getText().toString().trim().length() == 0){
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                                error.setError("Please enter " + features.getName());
                            else
                                error.setError(getString(R.string.please_enter)+" "+ resource);
                        }
                        else{
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                                if(rules.getMax_length()>0){
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        error.setError("Length should be " +  rules.getMin_length() +" characters");
                                    }else
                                        error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                }else
                                    error.setError("Length should be  5 to 30 characters");

                            }
                            else{
                                if(rules.getMax_length()>0){
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        error.setError(getString(R.string.length_should_be)+" "+ rules.getMin_length() +" "+getString(R.string.characters));
                                    }else
                                        error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length() +" "+
                                                getString(R.string.to)+" "+ rules.getMax_length() +" "+getString(R.string.characters));
                                }else
                                    error.setError(getString(R.string.length_should_be_5_to_30));
                            }

                        }
                    }else{
                        error.setError("");
                        validation = false;
                    }
                }else if(Utility.validAlphaNumeric(editText, rules.getMin_length(), rules.getMax_length())){
                    // With no regex this hint shows only the length, because err_msg is not
                    // included.
                    validation = true;
                    if(editText.getText().toString().trim().length() == 0){
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                            error.setError("Please enter " + features.getName());
                        else
                            error.setError(getString(R.string.please_enter)+" "+ resource);
                    }
                    else{
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                            if(rules.getMax_length()>0){
                                if(rules.getMin_length()==rules.getMax_length()){
                                    error.setError("Length should be " +  rules.getMin_length() +" characters");
                                }else
                                    error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                            }else
                                error.setError("Length should be 5 to 30 characters");

                        }
                        else{
                            if(rules.getMax_length()>0){
                                if(rules.getMin_length()==rules.getMax_length()){
                                    error.setError(getString(R.string.length_should_be)+" "+ rules.getMin_length() +" "+getString(R.string.characters));
                                }else
                                    error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length() +" "+
                                            getString(R.string.to)+" "+ rules.getMax_length() +" "+getString(R.string.characters));
                            }else
                                error.setError(getString(R.string.length_should_be_5_to_30));
                        }

                    }
                }else{
                    error.setError("");
                    validation = false;
                }
            }else if(type.equalsIgnoreCase("numeric")){
                // Numeric fields are checked against min_value and max_value, not the length
                // limits.
                if(rules.getMandatory()==0 && s.toString().length() == 0){
                    error.setError("");
                    validation = false;
                }
                else if(rules.getRegex()!=null && !rules.getRegex().equalsIgnoreCase("")) {
                    // Same ordering as the text types: a non-empty regex is checked together with
                    // the value range. The plain range check further down is used only when there
                    // is no regex.
                    if(Utility.validNumericValRegex(editText, rules.getMin_value(), rules.getMax_value(),rules.getRegex())){
                        validation = true;
                        if(editText.getText().toString().trim().length() == 0){
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                                error.setError("Please enter " + features.getName());
                            else
                                error.setError(getString(R.string.please_enter)+" "+ resource);
                        }
                        else{
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                                // For example, min 1 and max 1 gives "... value should be 1". Min
                                // 1 and max 99 gives "... value should be in between 1 and 99".
                                // Unlike the length hints, there is no fallback when the limits
                                // are 0.
                                if(rules.getMin_value()==rules.getMax_value()){
                                    error.setError(rules.getErr_msg() + " and value should be " +  rules.getMin_value());
                                }else
                                    error.setError(rules.getErr_msg() + " and value should be in between " +  rules.getMin_value() + " and " +  rules.getMax_value());
                            }
                            else{
                                if(rules.getMin_value()==rules.getMax_value()){
                                    error.setError(getString(R.string.allowed_characters)+" "+
                                            rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                            getString(R.string.value_should_be)+" "+rules.getMin_value());
                                }else
                                    error.setError(getString(R.string.allowed_characters)+" "+
                                            rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                            getString(R.string.value_should_be_in_between)+" "+rules.getMin_value() +" "+
                                            getString(R.string.and)+" "+ rules.getMax_value());
                            }
                        }
                    }else{
                        error.setError("");
                        validation = false;
                    }
                }else if(rules.getMandatory()==0 && s.toString().length() == 0){
                    error.setError("");
                    validation = false;
                }else if(Utility.validNumericVal(editText, rules.getMin_value(), rules.getMax_value())){
                    // Without a regex, the hint names only the value range.
                    validation = true;
                    if(editText.getText().toString().trim().length() == 0){
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                            error.setError("Please enter " + features.getName());
                        else
                            error.setError(getString(R.string.please_enter)+" "+ resource);
                    }
                    else{
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                            if(rules.getMin_value()==rules.getMax_value()){
                                error.setError("Value should be " +  rules.getMin_value());
                            }else
                                error.setError("Value should be in between " +  rules.getMin_value() + " and " +  rules.getMax_value());
                        }else{
                            if(rules.getMin_value()==rules.getMax_value()){
                                error.setError(getString(R.string.value_should_be)+" "+rules.getMin_value());
                            }else
                                error.setError(getString(R.string.value_should_be_in_between)+" "+rules.getMin_value() +" "+
                                        getString(R.string.and)+" "+ rules.getMax_value());
                        }
                    }
                }else{
                    error.setError("");
                    validation = false;
                }
            }else if(type.equalsIgnoreCase("freetext")){
                // Freetext uses the regex when one is present and validateAddress otherwise. The
                // length rules and messages are the same as for the alphanumeric type.
                if(rules.getMandatory()==0 && s.toString().length() == 0){
                    error.setError("");
                    validation = false;
                }
                else if(rules.getRegex()!=null && !rules.getRegex().equalsIgnoreCase("")) {
                    // An empty regex string is skipped just like a null one.
                    if(Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())){
                        validation = true;
                        if(editText.getText().toString().trim().length() == 0){
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                                error.setError("Please enter " + features.getName());
                            else
                                error.setError(getString(R.string.please_enter)+" "+ resource);
                        }
                        else{
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                                if(rules.getMax_length()>0){
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        error.setError(rules.getErr_msg() + " and length should be " +  rules.getMin_length() +" characters");
                                    }else
                                        error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                }else
                                    error.setError(rules.getErr_msg() + " and length should be 5 to 30 characters");
                            }else {
                                if (rules.getMax_length() > 0) {
                                    if (rules.getMin_length() == rules.getMax_length()) {
                                        error.setError(getString(R.string.allowed_characters) + " " +
                                                rules.getErr_msg().replace("Allowed characters", "") + getString(R.string.and) + " " +
                                                getString(R.string.length_should_be) + " " + rules.getMin_length() +
                                                " " + getString(R.string.characters));
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " +
                                                rules.getErr_msg().replace("Allowed characters", "") + getString(R.string.and) + " " +
                                                getString(R.string.length_should_be) + " " + rules.getMin_length() +
                                                " " + getString(R.string.to) + " " + rules.getMax_length() +
                                                " " + getString(R.string.characters));
                                    }
                                } else
                                    error.setError(getString(R.string.allowed_characters) + " " +
                                            rules.getErr_msg().replace("Allowed characters", "") + getString(R.string.and) + " " +
                                            getString(R.string.length_should_be_5_to_30));

                            }
                        }
                    }else{
                        error.setError("");
                        validation = false;
                    }
                }else if(Utility.validateAddress(editText, rules.getMin_length(), rules.getMax_length())){
                    // This hint shows only the length limits, because err_msg is not included.
                    validation = true;
                    if(editText.getText().toString().trim().length() == 0){
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                            error.setError("Please enter " + features.getName());
                        else
                            error.setError(getString(R.string.please_enter)+" "+ resource);
                    }
                    else{
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                            if(rules.getMax_length()>0){
                                if(rules.getMin_length()==rules.getMax_length()){
                                    error.setError("Length should be " +  rules.getMin_length() +" characters");
                                }else
                                    error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                            }else
                                error.setError("Length should be 5 to 30 characters");
                        }else{
                            if(rules.getMax_length()>0){
                                if(rules.getMin_length()==rules.getMax_length()){
                                    error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                }else
                                    error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+
                                            getString(R.string.to)+" "+rules.getMax_length()+" "+getString(R.string.characters));
                            }else
                                error.setError(getString(R.string.length_should_be_5_to_30));
                        }
                    }
                }else{
                    error.setError("");
                    validation = false;
                }
            }
        }
    }

    /**
     * Keeps a checkbox's mandatory hint up to date and shows or hides its dependent child fields.
     */
    class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        CheckBox checkBox;
        TextInputLayout error;
        /**
         * Left at 0 when the three-argument constructor is used.
         */
        int from;
        Features features;

        public CustomOnCheckedChangeListener(CheckBox checkBox, TextInputLayout error, Features features) {
            this.checkBox = checkBox;
            this.error = error;
            this.features = features;
        }

        public CustomOnCheckedChangeListener(CheckBox checkBox, TextInputLayout error, Features features, int from) {
            this.from=from;
            this.checkBox = checkBox;
            this.error = error;
            this.features = features;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A mandatory checkbox shows "please select" while unchecked. An optional one always
            // has its error cleared. This dereferences features, so features must be non-null.
            if(features.getValidation_rules().getMandatory()==1){
                if(isChecked)
                    error.setError("");
                else
                    error.setError(getString(R.string.please_select)+" "+features.getName());
            }else
                error.setError("");
            // The child value passed on is the literal "checked" or "unchecked". That string is
            // what child fields are matched against.
            if(features!=null && features.getChild_ids()!=null && features.getChild_ids().size()!=0)
                showChildViews(features,isChecked?"checked":"unchecked",from);
        }
    }

    /**
     * Handles spinner selections: it clears the error, rebuilds tyre rows for the tyre types, and
     * shows or hides dependent child fields for other types.
     */
    public class CustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener{
        MaterialSpinner spinner;
        Features features;
        Validation_rules rules;
        String type ="";
        /**
         * Stays 0 unless the three-argument constructor is used.
         */
        int from;
        /**
         * This field hides the activity's mainLayout inside this listener.
         */
        LinearLayout mainLayout;

        /**
         * type stays "", so selections always go to the child-view path, never the tyre path.
         */
        public CustomOnItemClickListener(MaterialSpinner spinner, Features features) {
            this.spinner = spinner;
            this.features = features;
        }

        public CustomOnItemClickListener(MaterialSpinner spinner, Features features,  int from) {
            this.from=from;
            this.spinner = spinner;
            this.features = features;
        }
        /**
         * features stays null with this constructor. Only the tyre types reach features here,
         * through getNoOfTyres, because the child-view path checks features for null first.
         */
        public CustomOnItemClickListener(MaterialSpinner spinner, Validation_rules rules, String type, LinearLayout mainLayout) {
            this.spinner = spinner;
            this.rules = rules;
            this.type = type;
            this.mainLayout = mainLayout;
        }

        @Override
        public void onItemSelected(MaterialSpinner parent, View view, int position, long l) {
            // Position 0 counts as "nothing chosen": the spinner is emptied and dependent views
            // are removed. Any position above 0 is a real choice.
            if(position>0){
                spinner.setError("");
                // Unlike the text watcher, this comparison is case-sensitive, so only the exact
                // lowercase type names select the tyre path.
                if(type.equals("tyres") || type.equals("tyres_with_make")){
                    // Old tyre rows are removed before new ones are built, so changing the count
                    // does not stack rows. Any exception, including subchild not yet being set, is
                    // logged and the selection carries on.
                    try{
                        subchild.removeAllViews();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The selected item's text is passed on as the tyre count.
                    getNoOfTyres(features,spinner.getSelectedItem().toString(),type);
                }else{
                    if(features!=null && features.getChild_ids()!=null && features.getChild_ids().size()!=0){
                        showChildViews(features,spinner.getSelectedItem().toString(),from);
                    }
                }
            }else{
                // Leaving the selection at 0 removes the tyre rows without rebuilding them.
                spinner.setEmpty("");
                if(type.equals("tyres") || type.equals("tyres_with_make")){
                    try{
                        subchild.removeAllViews();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    // Child views are hidden by the parent feature's id, while showChildViews
                    // above is given the whole features object and the selected text.
                    if(features!=null && features.getChild_ids()!=null && features.getChild_ids().size()>0){
                        hideChilViews(features.getId(),from);
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(@NotNull MaterialSpinner parent) {

        }
    }
}
