package com.meltevel.adroitauto.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.SpinnerCustomAdapter;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a branch and then a user from it in a bottom sheet. It also shows or hides
 * form fields driven by JSON rules.
 */
public class NewCaseStep2Activity extends BaseActivity {
    JSONArray jsonArray;
    JSONObject jsonObject, extraJsonMap;
    JSONObject jsonMap;
    /**
     * Index 0 always holds the select-user placeholder after each load or reset.
     */
    ArrayList<GeneralPojo> userList = new ArrayList<>();
    SpinnerCustomAdapter userAdapter;
    /**
     * An empty string means no branch has been picked. exe_id follows the same rule for the user.
     */
    String branch_id = "";
    String exe_id = "";

    /**
     * Locale is set before the sheet is built so getString returns text in the chosen language.
     */
    public void internalDialog() {
        LocaleManager.setLocale(this);

        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        // The sheet cannot be closed by back, outside touch or drag. It only goes away through a
        // valid request in btn_request.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        // set custom view
        dialog.setContentView(R.layout.popup_internal);

        Spinner spinner_branch = (Spinner) dialog.findViewById(R.id.select_branch);
        Spinner spinner_user = (Spinner) dialog.findViewById(R.id.select_user);
        Button btn_request = (Button) dialog.findViewById(R.id.btn_request);
        TextView va_user = dialog.findViewById(R.id.va_user);
        TextView val_branch = dialog.findViewById(R.id.val_branch);


        // An empty bo_id loads the branches for the current company and region.
        fetchBraches(0, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), "", spinner_branch);

        spinner_branch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                spinner_branch.getSelectedItem().toString();
                // Position 0 is the placeholder entry, and branchList positions match the
                // spinner's because the adapter is built from branchList.
                if (position > 0) {
                    val_branch.setVisibility(View.GONE);
                    branch_id = branchList.get(position).getId();
                    // Loading users for the chosen branch replaces the user spinner's adapter with
                    // a fresh list.
                    fetchBraches(1, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), branch_id, spinner_user);
                } else {
                    // With no branch chosen, the user list is reset to the placeholder alone, so
                    // no user from an earlier branch stays selectable.
                    branch_id = "";
                    exe_id = "";
                    userList.clear();
                    GeneralPojo initial = new GeneralPojo();
                    initial.setId("");
                    initial.setName(getString(R.string.screen1_select_user));
                    userList.add(initial);
                    userAdapter = new SpinnerCustomAdapter(NewCaseStep2Activity.this, userList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_user.setAdapter(userAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        spinner_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(position>0){
                    va_user.setVisibility(View.GONE);
                    // userList backs the user spinner's adapter, so the position indexes the same
                    // entry.
                    exe_id=userList.get(position).getId();
                }else{
                    exe_id="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_request.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The branch is checked before the user, so at most one error label is shown per
                // tap.
                if (spinner_branch.getSelectedItemPosition() == 0) {
                    val_branch.setVisibility(View.VISIBLE);
                } else if (spinner_user.getSelectedItemPosition() == 0) {
                    va_user.setVisibility(View.VISIBLE);
                } else {
                    // Reached only with a branch and a user past the placeholder, so branch_id and
                    // exe_id are both set.
                    val_branch.setVisibility(View.GONE);
                    va_user.setVisibility(View.GONE);
                    requestCases("1", branch_id, exe_id);
                    dialog.dismiss();
                }
            }
        });


        // show dialog on screen
        dialog.show();

    }

    /**
     * After a from-0 load, index 0 holds the select-branch placeholder.
     */
    ArrayList<GeneralPojo> branchList = new ArrayList<>();
    SpinnerCustomAdapter brachAdatper;

    /**
     * from 0 fills branchList from the bo columns and from 1 fills userList from the be columns.
     * Any other from does nothing on success.
     */
    void fetchBraches(final int from, String c_id, String ro_id, String bo_id, final Spinner spinner) {
        LocalDB.getInstance(this).getBranches(from, c_id, ro_id, bo_id, new GetBranches() {

            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                switch (from) {
                    case 0:
                        // The list is cleared and the placeholder re-added at index 0 before the
                        // rows, so position 0 always means nothing chosen.
                        branchList.clear();
                        GeneralPojo initialBranch = new GeneralPojo();
                        initialBranch.setId("");
                        initialBranch.setName(getString(R.string.screen1_select_branch));
                        branchList.add(initialBranch);
                        branchList.addAll(getCRBMData(branchUsers, 2));
                        brachAdatper = new SpinnerCustomAdapter(NewCaseStep2Activity.this, branchList, R.layout.text_spiner, R.layout.spiner_view);
                        spinner.setAdapter(brachAdatper);

                        break;
                    case 1:
                        userList.clear();
                        GeneralPojo initial = new GeneralPojo();
                        initial.setId("");
                        initial.setName(getString(R.string.screen1_select_user));
                        userList.add(initial);
                        userList.addAll(getCRBMData(branchUsers, 4));
                        userAdapter = new SpinnerCustomAdapter(NewCaseStep2Activity.this, userList, R.layout.text_spiner, R.layout.spiner_view);
                        spinner.setAdapter(userAdapter);
                        break;
                }
            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    /**
     * Joins the tyre counts with commas, e.g. rows with 4 and 6 give ",4,6", and the leading comma
     * is dropped to give "4,6". An empty list gives "".
     */
    String getCRBMData(List<TyreData> data) {
        String from = "";
        for (int i = 0; i < data.size(); i++) {
            from += "," + data.get(i).getNo_tyres();
        }
        if (!from.equals("")) {
            from = from.substring(1, from.length());
        }
        return from;
    }

    /**
     * Each entry takes the tyre name as its id and the tyre values as its name.
     */
    ArrayList<GeneralPojo> getCRBMDataTyres(List<TyreData> data) {
        ArrayList<GeneralPojo> from = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo pojo = new GeneralPojo();
            pojo.setId(data.get(i).getTyre_name());
            pojo.setName(data.get(i).getTyre_values());
            from.add(pojo);
        }
        return from;
    }

    /**
     * Builds one entry per row, so the result always has the same size as data. from picks the
     * column pair: 0 client (plus category id), 1 ro, 2 bo, 3 bm, 4 be. Any other value yields
     * entries with nothing set.
     */
    ArrayList<GeneralPojo> getCRBMData(List<BranchUsers> data, int from) {
        ArrayList<GeneralPojo> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo pojo = new GeneralPojo();
            if (from == 0) {
                pojo.setId(data.get(i).getClient_id());
                pojo.setName(data.get(i).getClient_name());
                pojo.setCatid(data.get(i).getClient_cat_id());
            } else if (from == 1) {
                pojo.setId(data.get(i).getRo_id());
                pojo.setName(data.get(i).getRo_name());
            } else if (from == 2) {
                pojo.setId(data.get(i).getBo_id());
                pojo.setName(data.get(i).getBo_name());
            } else if (from == 3) {
                pojo.setId(data.get(i).getBm_id());
                pojo.setName(data.get(i).getBm_name());
            } else if (from == 4) {
                // For the logged-in user's own row no id or name is copied, but the entry is still
                // added to the list.
                if(!data.get(i).getBe_id().equalsIgnoreCase(Pref.getIn().getId())){
                    pojo.setId(data.get(i).getBe_id());
                    pojo.setName(data.get(i).getBe_name());
                }
            }
            list.add(pojo);
        }
        return list;
    }

    ArrayAdapter adapter;

    // Child views are found by their field id; their containers use the id plus fixed offsets
    // (+600000 / +55000 for the wrappers, +200000 for the view that shows the error).
    public void showChildViews(Features mDynamicField, String event_value, int from) {
        // Every child is hidden first, so only the children named by the action for event_value
        // end up visible.
        hideChilViews(mDynamicField.getId(), from);
        // from 0 reads its rules from jsonMap and from 1 from extraJsonMap. Any other value only
        // hides the children.
        if (from == 0) {
            if (jsonMap != null) {
                if (mDynamicField.getChild_ids() != null) {
                    for (int i = 0; i < mDynamicField.getChild_ids().size(); i++) {
                        try {
                            // Rules are keyed by the field id as a string, then by the selected
                            // value under "action". A missing field id throws JSONException, which
                            // the catch below logs.
                            if (jsonMap.getJSONObject(mDynamicField.getId() + "").getJSONObject("action").has(event_value)) {
                                JSONObject jsonObject = jsonMap.getJSONObject(mDynamicField.getId() + "").getJSONObject("action").getJSONObject(event_value);
                                if (jsonObject.getString("type").equalsIgnoreCase("show")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        // The +600000 wrapper is checked before +55000. If both
                                        // exist, only the +600000 one is shown.
                                        if ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000) != null) {
                                            ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000)).setVisibility(View.VISIBLE);
                                        } else if ((ViewGroup) findViewById(jsonArray.getInt(k) + 55000) != null) {
                                            ViewGroup v55 = (ViewGroup) findViewById(jsonArray.getInt(k) + 55000);
                                            v55.setVisibility(View.VISIBLE);
                                        }
                                        if (findViewById(jsonArray.getInt(k)) instanceof TextInputEditText || (findViewById(jsonArray.getInt(k)) instanceof EditText)) {
                                            EditText mTextField = ((EditText) findViewById(jsonArray.getInt(k)));
                                            if (!Pref.getIn().isIsMnova()) {
                                                mTextField.setText("");
                                            }
                                        } else if ((findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner)) {
                                            MaterialSpinner customSpinner = (MaterialSpinner) findViewById(jsonArray.getInt(k));
                                            // With exactly two entries, index 1 is selected
                                            // automatically so the one choice after index 0 need
                                            // not be picked by hand.
                                            if (customSpinner.getAdapter().getCount() == 2) {
                                                ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setSelection(1);
                                            }
                                            // The selected child spinner's own children are only
                                            // cascaded when it has a rules entry of its own.
                                            if (jsonMap.has(jsonArray.getInt(k) + "")) {
                                                showAllChilds((MaterialSpinner) findViewById(jsonArray.getInt(k)));
                                            }
                                        }
                                    }
                                } else if (jsonObject.getString("type").equalsIgnoreCase("dependent")) {
                                    // "dependent" children are handled only when their +600000
                                    // wrapper exists. A spinner child gets its options from
                                    // child_values.
                                    JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        if ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000) != null) {
                                            ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000)).setVisibility(View.VISIBLE);
                                            if (findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner) {
                                                MaterialSpinner customSpinner = (MaterialSpinner) findViewById(jsonArray.getInt(k));
                                                ArrayList<String> list = new ArrayList<String>();
                                                // Options come from splitting on commas, e.g.
                                                // "Select,Yes" gives two entries, so "Yes" is then
                                                // auto-selected below.
                                                list.addAll(Arrays.asList(jsonObject.getString("child_values").split(",")));

                                                String[] mStringList = list.toArray(new String[list.size()]);
                                                ArrayAdapter adapter = new ArrayAdapter(NewCaseStep2Activity.this, R.layout.text_spiner, mStringList);
                                                adapter.setDropDownViewResource(R.layout.spiner_view);
                                                customSpinner.setAdapter(adapter);
                                                if (mStringList.length == 2) {
                                                    ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setSelection(1);
                                                }
                                                if (jsonMap.has(jsonArray.getInt(k) + "")) {
                                                    showAllChilds(customSpinner);
                                                }
                                            }

                                            (((MaterialSpinner) findViewById(jsonArray.getInt(k) + 200000))).setError("");
                                        }
                                    }
                                }
                            } else {
                                // The action has no entry for this value, so the children stay
                                // hidden.
                                hideChilViews(mDynamicField.getId(), from);
                            }
                        } catch (JSONException e) {
                            // A bad or missing key only logs and stops this iteration. The loop
                            // carries on with the next one.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (from == 1) {
            if (extraJsonMap != null) {
                if (mDynamicField.getChild_ids() != null) {
                    for (int i = 0; i < mDynamicField.getChild_ids().size(); i++) {
                        try {
                            if (extraJsonMap.getJSONObject(mDynamicField.getId() + "").getJSONObject("action").has(event_value)) {
                                JSONObject jsonObject = extraJsonMap.getJSONObject(mDynamicField.getId() + "").getJSONObject("action").getJSONObject(event_value);
                                if (jsonObject.getString("type").equalsIgnoreCase("show")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        if ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000) != null) {
                                            ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000)).setVisibility(View.VISIBLE);
                                        } else if ((ViewGroup) findViewById(jsonArray.getInt(k) + 55000) != null) {
                                            ViewGroup v55 = (ViewGroup) findViewById(jsonArray.getInt(k) + 55000);
                                            v55.setVisibility(View.VISIBLE);
                                        }
                                        if (findViewById(jsonArray.getInt(k)) instanceof TextInputEditText || (findViewById(jsonArray.getInt(k)) instanceof EditText)) {
                                            EditText mTextField = ((EditText) findViewById(jsonArray.getInt(k)));
                                            if (!Pref.getIn().isIsMnova()) {
                                                mTextField.setText("");
                                            }
                                            ((TextInputLayout) findViewById(jsonArray.getInt(k) + 200000)).setError("");
                                        } else if ((findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner)) {
                                            MaterialSpinner customSpinner = (MaterialSpinner) findViewById(jsonArray.getInt(k));
                                            ((MaterialSpinner) findViewById(jsonArray.getInt(k) + 200000)).setError("");
                                            if (customSpinner.getAdapter().getCount() == 2) {
                                                ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setSelection(1);
                                            }
                                            if (extraJsonMap.has(jsonArray.getInt(k) + "")) {
                                                // Cascades through extraShowAllChilds, the
                                                // counterpart of showAllChilds for extraJsonMap.
                                                extraShowAllChilds((MaterialSpinner) findViewById(jsonArray.getInt(k)));
                                            }
                                        }
                                    }
                                } else if (jsonObject.getString("type").equalsIgnoreCase("dependent")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        if ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000) != null) {
                                            ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000)).setVisibility(View.VISIBLE);
                                            if (findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner) {
                                                MaterialSpinner customSpinner = (MaterialSpinner) findViewById(jsonArray.getInt(k));
                                                ArrayList<String> list = new ArrayList<String>();
                                                // Same split as the jsonMap path: each
                                                // comma-separated part becomes one option.
                                                list.addAll(Arrays.asList(jsonObject.getString("child_values").split(",")));

                                                String[] mStringList = list.toArray(new String[list.size()]);
                                                ArrayAdapter adapter = new ArrayAdapter(NewCaseStep2Activity.this, R.layout.text_spiner, mStringList);
                                                adapter.setDropDownViewResource(R.layout.spiner_view);
                                                customSpinner.setAdapter(adapter);
                                                if (mStringList.length == 2) {
                                                    ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setSelection(1);
                                                }
                                                if (extraJsonMap.has(jsonArray.getInt(k) + "")) {
                                                    extraShowAllChilds(customSpinner);
                                                }
                                            }

                                            (((MaterialSpinner) findViewById(jsonArray.getInt(k) + 200000))).setError("");
                                        }
                                    }
                                }
                            } else {
                                hideChilViews(mDynamicField.getId(), from);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
