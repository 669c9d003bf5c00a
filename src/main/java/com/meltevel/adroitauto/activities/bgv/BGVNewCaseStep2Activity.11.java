package com.meltevel.adroitauto.activities.bgv;

import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.MultichoiceAlertDialog;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;

public class BGVNewCaseStep2Activity extends BaseActivity {
    Features features;

    // Opens a multi-choice dialog for a field and writes the chosen values back to its text box,
    // or restores the hint when nothing is selected.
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

            String[] split = features.getField_value().split(",");


            int dialogWidth = 0;

            Resources res = context.getResources();

            int pixels = res.getDisplayMetrics().widthPixels;

            dialogWidth = (pixels);

            MultichoiceAlertDialog multichoiceAlertDialog = new MultichoiceAlertDialog(
                    BGVNewCaseStep2Activity.this, split, textView.getText().toString(), "SELECT "+features.getName().toUpperCase());

            // Width is six sevenths of the screen width, multiplied before dividing so integer
            // division loses less; 1080 px gives 6480 / 7 = 925 px.
            multichoiceAlertDialog.getWindow()
                    .setLayout(dialogWidth * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
            // Showing a dialog for an activity that is already closing would fail, so the dialog
            // is skipped then.
            if (!isFinishing())
                multichoiceAlertDialog.show();



            multichoiceAlertDialog.setDialogResult(new MultichoiceAlertDialog.OnMyDialogResult() {
                @Override
                public void finish(ArrayList<CharSequence> tmp_list) {

                    String tmp = "";
                    for (int i = 0; i < tmp_list.size(); i++) {
                        // Every choice gets a leading comma, so ["A","B"] builds ",A,B" and the
                        // first character is dropped below to give "A,B".
                        tmp += ("," + String.valueOf(tmp_list.get(i)));

                    }

                    // An empty selection leaves the string empty, so the box is cleared and its
                    // hint restored.
                    if (!tmp.equalsIgnoreCase("")) {
                        textView.setText(tmp.substring(1, tmp.length()));
                        error.setError("");

                    } else {
                        textView.setText("");
                        // English shows the field name as is; other languages look it up under
                        // "Features".
                        if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            textView.setHint(features.getName());
                        } else {
                            String languageText = Utility.getLanguageText(getOuterActivity(), features.getName(), "Features");
                            textView.setHint(languageText);
                        }

                    }


                }
            });
        }

        final BGVNewCaseStep2Activity getOuterActivity() {
            return BGVNewCaseStep2Activity.this;
        }

    }
}
