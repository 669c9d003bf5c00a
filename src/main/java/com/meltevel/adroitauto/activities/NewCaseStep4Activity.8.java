package com.meltevel.adroitauto.activities;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Tyres;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.utils.MultichoiceAlertDialog;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Activity for the fourth step of creating a case. Holds the listeners for the dynamic form's
 * check boxes, spinners, multi-choice fields and the tyre and axle selection widgets.
 */
public class NewCaseStep4Activity extends BaseActivity {
    ArrayAdapter adapter;
    RadioGroup mRgAllButtons;
    LinearLayout mainLayout, subchild;
    Tyres maintyre;
    ArrayList<Tyres> tyresArrayList = new ArrayList<>();
    /**
     * One map per axle row. Its "axle" key holds the list of Tyres built for that axle's selected
     * type.
     */
    ArrayList<HashMap<String, Object>> multiAxleArrayList = new ArrayList<>();
    Features features;
    /**
     * Updates a check box's required-field error and shows or hides its dependent child fields on
     * each toggle.
     */
    class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        CheckBox checkBox;
        TextInputLayout error;
        Features features;
        int from;
        public CustomOnCheckedChangeListener(CheckBox checkbox, TextInputLayout error, Features features) {
            super();
            this.checkBox = checkbox;
            this.error = error;
            this.features = features;
        }

        public CustomOnCheckedChangeListener(CheckBox checkbox, TextInputLayout error, Features features, int from) {
            super();
            this.from = from;
            this.checkBox = checkbox;
            this.error = error;
            this.features = features;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // For a mandatory check box (mandatory == 1), unchecking shows "please select" plus
            // the field name, and checking clears it. Optional boxes always have the error
            // cleared.
            if(features.getValidation_rules().getMandatory() == 1){
                if(b){
                    error.setError("");
                }else {
                    error.setError(getString(R.string.please_select)+" "+features.getName());
                }
            }else{
                error.setError("");
            }
            if (features != null){
                if (features.getChild_ids() != null){
                    if(features.getChild_ids().size() != 0){
                        // Child visibility is keyed on the literal states "checked" and
                        // "unchecked" rather than on an option value.
                        showChildViews(features, b ? "checked" : "unchecked");
                    }
                }
            }
        }
    }
    /**
     * Opens a multi-choice dialog seeded from the feature's comma-separated options and writes the
     * picked values back as one comma-joined string.
     */
    class CustomOnItemClickedListner implements View.OnClickListener {
        EditText textView;
        TextInputLayout error;
        Features features;
        public CustomOnItemClickedListner(EditText view, TextInputLayout error, Features features) {
           super();
            this.textView = view;
            this.error = error;
            this.features = features;
        }
        @Override
        public void onClick(View view) {

            // The feature's field value is the full option list, one option per comma.
            String[] isselected = features.getField_value().split(",");
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            final MultichoiceAlertDialog multichoiceAlertDialog;
            // The dialog also receives the field's current text, and its title is the select label
            // followed directly by the upper-cased field name.
            multichoiceAlertDialog = new MultichoiceAlertDialog(NewCaseStep4Activity.this, isselected, textView.getText().toString(), getString(R.string.select) + features.getName().toUpperCase());
            // The dialog is sized to 6/7 of the screen width using integer math. A 1080 px wide
            // screen gives 6480 / 7 = 925 px.
            multichoiceAlertDialog.getWindow().setLayout(6 * width / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Showing a dialog after the activity has started finishing would fail, so the show is
            // skipped then.
            if (!isFinishing())
                multichoiceAlertDialog.show();
            multichoiceAlertDialog.setDialogResult(new MultichoiceAlertDialog.OnMyDialogResult() {
                @Override
                public void finish(ArrayList<CharSequence> tmp_list) {
                    // Each choice is joined with a leading comma, which is stripped below. ["A",
                    // "B"] becomes ",A,B" and then "A,B".
                    String product = "";
                    for (int i = 0; i < tmp_list.size(); i++) {
                        product = product + "," + tmp_list.get(i);
                    }
                    if (!product.equalsIgnoreCase("")) {
                        textView.setText(product.substring(1, product.length()));
                        error.setError("");
                    } else {
                        textView.setText("");
                        if (Pref.getIn().getLang().equalsIgnoreCase("en"))
                            textView.setHint(features.getName());
                        else {
                            String temp = Utility.getLanguageText(NewCaseStep4Activity.this,features.getName(),"Features");
                            textView.setHint(temp);
                        }
                    }
                }

            });
        }
    }
    /**
     * Listener for dynamic-form spinners. A real choice shows dependent child fields; tyre-type
     * fields instead rebuild the tyre block under subchild.
     */
    public class CustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener {
        MaterialSpinner spinner;
        Features features;
        int from;
        Validation_rules rules;
        /**
         * Defaults to empty so the equals checks below work for the constructors that never set a
         * type.
         */
        String type = "";
        LinearLayout mainLayout;

        public CustomOnItemClickListener(MaterialSpinner spinner,
                                         Features features) {
            this.spinner = spinner;
            this.features = features;
        }

        public CustomOnItemClickListener(MaterialSpinner spinner,
                                         Features features, int from) {
            super();
            this.from = from;
            this.spinner = spinner;
            this.features = features;

        }

        public CustomOnItemClickListener(MaterialSpinner spinner, Validation_rules rules, String type, LinearLayout mainLayout) {
            this.spinner = spinner;
            this.rules = rules;
            this.type = type;
            this.mainLayout = mainLayout;
        }

        @Override
        public void onItemSelected(MaterialSpinner adapterView, View view,
                                   int i, long l) {
            // Index 0 is the prompt, so only indexes above 0 count as a selection.
            if (i > 0) {
                spinner.setError("");

                // Only the four-argument constructor sets type. With the other constructors the
                // field falls through to the child-view branch.
                if (type.equals("tyres") || type.equals("tyres_with_make")) {
                    try {
                        // subchild may not have been laid out for this form yet. The failure is
                        // caught so the tyre rebuild still runs.
                        subchild.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getNoOfTyres(features, spinner.getSelectedItem().toString(), type);

                } else {
                    if (features != null) {
                        if (features.getChild_ids() != null) {
                            if (features.getChild_ids().size() != 0) {
                                    showChildViews(features, spinner.getSelectedItem().toString());
                            }
                        }
                    }
                }
            } else {
                // Returning to the prompt clears the spinner value. Tyre fields lose their rows;
                // other fields hide the children keyed by this feature's id.
                spinner.setEmpty("");
                if (type.equals("tyres") || type.equals("tyres_with_make")) {

                    try {
                        subchild.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (features != null) {
                        if (features.getChild_ids() != null) {
                            if (features.getChild_ids().size() > 0) {
                                hideChilViews(features.getId());
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void onNothingSelected(@NotNull MaterialSpinner adapterView) {

        }
    }
    String from = "";
    /**
     * Listener for axle-type spinners. Choosing an axle type rebuilds the tyre condition rows
     * under it and records the tyre list in multiAxleArrayList at this axle's position.
     */
    public class TyreCustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener {
        MaterialSpinner spinner;
        LinearLayout mainLayout;
        ArrayList<Tyres> tyresArrayList;
        int pos;
        Features features;
        String[] data;

        public TyreCustomOnItemClickListener(MaterialSpinner spinner, LinearLayout mainlayout, ArrayList<Tyres> tyresArrayList, int pos, Features features, String[] strings) {
            this.spinner = spinner;
            this.mainLayout = mainlayout;
            this.tyresArrayList = tyresArrayList;
            this.features = features;
            this.pos = pos;
            this.data = strings;
        }

        public TyreCustomOnItemClickListener(MaterialSpinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(MaterialSpinner adapterView, View view,
                                   final int i, long l) {
            // Index 0 is the prompt entry, so only a real choice above it builds tyre rows.
            if (i > 0) {
                spinner.setError("");
                // Axle rows are rebuilt only when the single-tyre radio option is not checked.
                // Under radio_tyre a selection just clears the error.
                if (mRgAllButtons.getCheckedRadioButtonId() != R.id.radio_tyre) {
                    if (mainLayout != null) {
                        if (tyresArrayList != null) {

                            // The label tests run in a fixed order. Any label containing "Lift" is
                            // taken here first, before the "Rear" and "Load" tests, so reordering
                            // these branches changes which tyre set a label gets.
                            if (spinner.getSelectedItem().toString().contains("Lift")) {
                                tyresArrayList = new ArrayList<>();
                                mainLayout.removeAllViews();
                                maintyre = new Tyres();
                                maintyre.setId("Lift Axle Left");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                maintyre = new Tyres();
                                maintyre.setId("Lift Axle Right");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);

                                // pos must be a valid index into multiAxleArrayList. The map at
                                // that row keeps the axle's tyre list under the "axle" key, and
                                // each rebuild replaces that list.
                                HashMap<String, Object> item = multiAxleArrayList.get(pos);
                                item.put("axle", tyresArrayList);
                                multiAxleArrayList.set(pos, item);
                            } else if (spinner.getSelectedItem().toString().contains("Rear")) {
                                if (spinner.getSelectedItem().toString().equalsIgnoreCase("Rear Axle")) {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Rear Axle Left Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Rear Axle Left In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Rear Axle Right Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Rear Axle Right In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Rear Lift Axle")) {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Lift Axle Left");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Lift Axle Right");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Rear Load Axle (2 Tyre)")) {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);

                                } else {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);

                                }
                                HashMap<String, Object> item = multiAxleArrayList.get(pos);
                                item.put("axle", tyresArrayList);
                                multiAxleArrayList.set(pos, item);
                            } else if (spinner.getSelectedItem().toString().contains("Load")) {
                                if (spinner.getSelectedItem().toString().equalsIgnoreCase("Load Axle (2 Tyre)")) {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId(!spinner.getSelectedItem().toString().contains("Lift") ? "Load Axle Left" : "Lift Axle Left");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId(!spinner.getSelectedItem().toString().contains("Lift") ? "Load Axle Right" : "Lift Axle Right");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                } else {

                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                }
                                HashMap<String, Object> item = multiAxleArrayList.get(pos);
                                item.put("axle", tyresArrayList);
                                multiAxleArrayList.set(pos, item);
                            } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Front Axle") || spinner.getSelectedItem().toString().contains("Rear") || spinner.getSelectedItem().toString().equalsIgnoreCase("Spare")) {
                                //no sub axle needed
                            } else {
                                tyresArrayList = new ArrayList<>();
                                mainLayout.removeAllViews();
                                maintyre = new Tyres();
                                maintyre.setId("Axle " + (pos + 1) + " Left Out");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                maintyre = new Tyres();
                                maintyre.setId("Axle " + (pos + 1) + " Left In");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                maintyre = new Tyres();
                                maintyre.setId("Axle " + (pos + 1) + " Right Out");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                maintyre = new Tyres();
                                maintyre.setId("Axle " + (pos + 1) + " Right In");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                HashMap<String, Object> item = multiAxleArrayList.get(pos);
                                item.put("axle", tyresArrayList);
                                multiAxleArrayList.set(pos, item);
                            }
                            // The hint shows the tyre count. Four tyres read "4 Tyres" and two
                            // read "2 Tyres"; a list of one or zero uses the singular "Tyre".
                            if (tyresArrayList.size() > 1)
                                spinner.setHint(tyresArrayList.size() + " Tyres");
                            else
                                spinner.setHint(tyresArrayList.size() + " Tyre");
                            for (int j = 0; j < tyresArrayList.size(); j++) {
                                View v;
                                // The "tyres_with_make_new" field type inflates a layout with a
                                // make EditText next to the condition spinner. Other types get the
                                // condition spinner alone.
                                if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                                    if (mainLayout == null)
                                        v = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);
                                    else
                                        v = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material_multiaxle, null);

                                } else
                                    v = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                                // This local spinner hides the listener's own spinner for the rest
                                // of the loop body, so the calls below act on the newly inflated
                                // row.
                                MaterialSpinner spinner = v.findViewById(R.id.spinner);
                                spinner.setHint(tyresArrayList.get(j).getId());
                                // Builds a view id unique for each tyre row and axle. The axle
                                // position steps in blocks of 1000 and the tyre index starts at 1.
                                // For example, pos 2 and j 0 give 2900000 + 0 + 1 + 2000 =
                                // 2902001. Ids stay distinct only while an axle has fewer than 999
                                // tyres.
                                spinner.setId(2900000 + j + 1 + (pos * 1000));
                                if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                                    EditText et = v.findViewById(R.id.makeET);
                                    // The make field uses the same scheme on a 2300000 base, so
                                    // tyre 1 of axle 3 (pos 2) gets 2302001. It cannot clash with
                                    // the condition spinner's 29xxxxx id.
                                    et.setId(2300000 + j + 1 + (pos * 1000));
                                }
                                String[] datatyre;
                                // The prompt is prepended so index 0 is "Tyre condition" and
                                // indexes 1 to 11 are the real choices. The condition string
                                // splits into 100 down to 10 plus Missing, giving 12 entries in
                                // all.
                                datatyre = ("Tyre condition," + tyresArrayList.get(j).getValue()).split(",");
                                ArrayAdapter adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, datatyre);
                                adapter.setDropDownViewResource(R.layout.spiner_view);
                                spinner.setAdapter(adapter);
                                // Preselects index 1, the first real condition, so each tyre
                                // starts out at "100" rather than on the prompt.
                                if (datatyre.length > 1)
                                    spinner.setSelection(1);
                                // Nested tyre spinners get the one-argument listener. Its
                                // mainLayout, list and data are null, so a selection there only
                                // clears or sets the spinner's error and never rebuilds rows.
                                spinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(spinner));
                                mainLayout.addView(v);
                            }
                        }
                    }
                }
            } else {
                // Going back to the prompt drops the axle's tyre rows. It then shows the first
                // entry of the constructor's strings as the error, but only when the full
                // constructor supplied them.
                spinner.setError("");
                if (mRgAllButtons.getCheckedRadioButtonId() != R.id.radio_tyre) {
                    if (mainLayout != null) {
                        mainLayout.removeAllViews();
                    }
                    if (data != null) {
                        spinner.setError(data[0]);
                    }
                }
            }
        }
        @Override
        public void onNothingSelected(MaterialSpinner adapterView) {
        }
    }

}
