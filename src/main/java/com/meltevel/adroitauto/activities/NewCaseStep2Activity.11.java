package com.meltevel.adroitauto.activities;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Tyres;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.MultichoiceAlertDialog;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.HashMap;

public class NewCaseStep2Activity extends BaseActivity {

    /**
     * One entry per axle position, each map holding that axle's Tyres list under the key "axle".
     */
    ArrayList<HashMap<String, Object>> multiAxleArrayList = new ArrayList<HashMap<String, Object>>();

    Tyres maintyre;
    ArrayList<Tyres> tyresArrayList = new ArrayList<Tyres>();
    ArrayAdapter adapter;
    RadioGroup mRgAllButtons;
    Features features;
    LinearLayout mainLayout;

    /**
     * Opens a multi-choice dialog for a feature whose options are the comma-separated field value,
     * and writes the picks back into the text field.
     */
    class CustomOnItemClickedListner implements View.OnClickListener {

        EditText textView;
        TextInputLayout error;
        Features features;

        public CustomOnItemClickedListner(EditText textView, TextInputLayout error, Features features) {
            this.textView = textView;
            this.error = error;
            this.features = features;
        }


        @Override
        public void onClick(View v) {
            String[] mOptions;

            final String values = features.getField_value();
            // A feature whose field value holds no comma yields a single option.
            mOptions = values.split(",");
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            final int width = display.widthPixels;

            MultichoiceAlertDialog multiChoiceDailog = new MultichoiceAlertDialog(NewCaseStep2Activity.this, mOptions, textView.getText().toString(), getString(R.string.select) + features.getName().toUpperCase());

            // The width is multiplied before dividing so integer math keeps precision, e.g. 1080
            // px gives 6480 / 7 = 925.
            multiChoiceDailog.getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
            // Showing a dialog for a finishing activity fails on Android, so it is skipped then.
            if (!isFinishing()) {
                multiChoiceDailog.show();
            }

            multiChoiceDailog.setDialogResult(new MultichoiceAlertDialog.OnMyDialogResult() {
                @Override
                public void finish(ArrayList<CharSequence> tmp_list) {
                    String previousOptions;
                    previousOptions = "";

                    for (int i = 0; i < tmp_list.size(); i++) {
                        // Each pick is prefixed with a comma, so [A, B] becomes ",A,B". The
                        // leading comma is stripped below.
                        previousOptions = previousOptions + "," + tmp_list.get(i);
                    }
                    if (!previousOptions.equalsIgnoreCase("")) {
                        // substring(1) drops the leading comma, leaving "A,B".
                        textView.setText(previousOptions.substring(1, previousOptions.length()));
                        // An empty message clears any earlier required-field error.
                        error.setError("");
                    } else {
                        // With nothing picked, the text is emptied and the hint shows the feature
                        // name. The name is translated unless the language is "en".
                        textView.setText("");
                        if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            textView.setHint(features.getName());
                        } else {
                            textView.setHint(Utility.getLanguageText(NewCaseStep2Activity.this, features.getName(), "Features"));
                        }
                    }
                }
            });
        }

    }

    /**
     * Handles axle-type spinners, which rebuild their tyre rows and the stored tyre list, and
     * tyre-condition spinners, which only clear their error.
     */
    public class TyreCustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener {
        MaterialSpinner spinner;
        LinearLayout mainLayout;
        ArrayList<Tyres> tyresArrayList;
        Features features;
        int pos;

        public TyreCustomOnItemClickListener(MaterialSpinner spinner, LinearLayout layout, ArrayList<Tyres> tyresArrayList, int pos, Features features) {
            this.spinner = spinner;
            this.mainLayout = layout;
            this.tyresArrayList = tyresArrayList;
            this.features = features;
            this.pos = pos;
        }

        public TyreCustomOnItemClickListener(MaterialSpinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(MaterialSpinner parent, View view, final int position, long id) {
            // Position 0 counts as no selection. In that case the axle's tyre rows are cleared
            // instead of rebuilt.
            if (position > 0) {
                spinner.setError("");
                // Axle layouts are rebuilt only when the tyre radio button is not checked and this
                // listener came from the full constructor.
                if (mRgAllButtons.getCheckedRadioButtonId() != R.id.radio_tyre && mainLayout != null && tyresArrayList != null) {


                        // Branch order matters. Any label containing "Lift" is handled here before
                        // the "Rear" and "Load" checks, whatever else it contains.
                        if (spinner.getSelectedItem().toString().contains("Lift")) {
                            // A fresh list is built rather than clearing the old one, so the list
                            // held under "axle" for this position is replaced, not mutated.
                            tyresArrayList = new ArrayList<>();
                            // Old tyre rows are removed before rebuilding, so picking an axle type
                            // again does not stack duplicate rows.
                            mainLayout.removeAllViews();
                            maintyre = new Tyres();
                            maintyre.setId("Lift Axle Left");
                            // The value lists the condition choices in order, with "Missing" last.
                            // It is split on commas when the row is built.
                            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                            tyresArrayList.add(maintyre);

                            maintyre = new Tyres();
                            maintyre.setId("Lift Axle Right");
                            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                            tyresArrayList.add(maintyre);
                            // multiAxleArrayList must already hold a map at index pos, or get
                            // throws IndexOutOfBoundsException. The map is updated in place and
                            // written back at the same index.
                            HashMap<String, Object> axle = multiAxleArrayList.get(pos);
                            axle.put("axle", tyresArrayList);
                            multiAxleArrayList.set(pos, axle);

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
                            HashMap<String, Object> axle = multiAxleArrayList.get(pos);
                            axle.put("axle", tyresArrayList);
                            multiAxleArrayList.set(pos, axle);
                        } else if (spinner.getSelectedItem().toString().contains("Load")) {

                            if (spinner.getSelectedItem().toString().equalsIgnoreCase("Load Axle (2 Tyre)")) {
                                tyresArrayList = new ArrayList<>();
                                mainLayout.removeAllViews();
                                maintyre = new Tyres();
                                maintyre.setId(spinner.getSelectedItem().toString().contains("Lift") ? "Lift Axle Left" : "Load Axle Left");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);

                                maintyre = new Tyres();
                                maintyre.setId(spinner.getSelectedItem().toString().contains("Lift") ? "Lift Axle Right" : "Load Axle Right");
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
                            HashMap<String, Object> axle = multiAxleArrayList.get(pos);
                            axle.put("axle", tyresArrayList);
                            multiAxleArrayList.set(pos, axle);

                        } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Front Axle") || spinner.getSelectedItem().toString().equalsIgnoreCase("Rear Axle") || spinner.getSelectedItem().toString().equalsIgnoreCase("Spare")) {
                            // these keep their current tyre list
                        } else {
                            tyresArrayList = new ArrayList<>();
                            mainLayout.removeAllViews();
                            maintyre = new Tyres();
                            // Labels are 1-based, so pos 0 gives "Axle 1 Left Out".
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
                            HashMap<String, Object> axle = multiAxleArrayList.get(pos);
                            axle.put("axle", tyresArrayList);
                            multiAxleArrayList.set(pos, axle);
                        }

                        // The hint counts the tyres for this axle, e.g. "4 Tyres" or "2 Tyres". A
                        // count of 1 or 0 uses the singular.
                        if (tyresArrayList.size() > 1) {
                            spinner.setHint(tyresArrayList.size() + " Tyres");
                        } else {
                            spinner.setHint(tyresArrayList.size() + " Tyre");
                        }
                        ArrayAdapter adapter;

                        for (int i = 0; i < tyresArrayList.size(); i++) {
                            View view2;

                            // Only the "tyres_with_make_new" layout carries a make field next to
                            // the condition spinner.
                            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                                view2 = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);

                            } else {
                                view2 = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                            }

                            final MaterialSpinner spinner1 = (MaterialSpinner) view2.findViewById(R.id.spinner);
                            spinner1.setHint(tyresArrayList.get(i).getId());
                            // Each tyre spinner gets an id from the axle position and tyre index,
                            // e.g. pos 2 and i 0 give 2900000 + 1 + 2000 = 2902001. Ids stay
                            // distinct only while an axle has fewer than 1000 tyres.
                            spinner1.setId((int) (2900000 + (i + 1) + (pos * 1000)));

                            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                                EditText makeET = view2.findViewById(R.id.makeET);
                                // The make field follows the same scheme from a 2300000 base, so
                                // pos 2 and i 0 give 2302001 and pair with spinner 2902001.
                                makeET.setId((int) (2300000 + (i + 1) + (pos * 1000)));
                            }

                            // The placeholder sits at index 0, so real conditions start at 1.
                            // "100,...,Missing" gives 12 entries. An empty value splits to just
                            // the placeholder, because trailing empty strings are dropped.
                            String[] options = ("Select Tyre condition," + tyresArrayList.get(i).getValue()).split(",");
                            adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, options);
                            adapter.setDropDownViewResource(R.layout.spiner_view);
                            spinner1.setAdapter(adapter);

                            // Tyre spinners get the one-argument listener, which leaves mainLayout
                            // and tyresArrayList null. The null checks in onItemSelected then only
                            // clear the error, so picking a condition never rebuilds the axle.
                            spinner1.setOnItemSelectedListener(new TyreCustomOnItemClickListener(spinner1));
                            // This selects the first real condition by default. It is skipped when
                            // only the placeholder exists, which avoids an out-of-range selection.
                            if (options.length > 1) {
                                spinner1.setSelection(1);
                            }
                            mainLayout.addView(view2);
                        }
                    }

            } else {
                if (mRgAllButtons.getCheckedRadioButtonId() != R.id.radio_tyre) {
                    if (mainLayout != null) {
                        mainLayout.removeAllViews();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(MaterialSpinner adapterView) {

        }
    }

}
