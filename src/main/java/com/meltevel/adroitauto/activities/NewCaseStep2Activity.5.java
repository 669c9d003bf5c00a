package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows and hides dynamically built form fields. The rules come from jsonMap and extraJsonMap,
 * keyed by a controlling view's id as a string and listing the child view ids it affects.
 */
public class NewCaseStep2Activity extends BaseActivity {

    ArrayAdapter adapter;
    LinearLayout subchild;

    JSONObject jsonMap,extraJsonMap;
    JSONArray jsonArray;
    JSONObject jsonObject;

    // Child containers use the child id + 600000 (or + 55000), their input layouts the child id + 200000.
    public void showAllChilds(MaterialSpinner sel_spinner){
        if(sel_spinner.getSelection()>0){
            try {

                JSONObject jsonObject_show=jsonMap.getJSONObject(sel_spinner.getId()+"");
                JSONObject actionJSON = jsonObject_show.getJSONObject("action");
                // Actions are keyed by the selected item's display text. An option with no entry
                // throws, is caught at the bottom, and shows nothing.
                JSONObject queryType = actionJSON.getJSONObject(sel_spinner.getSelectedItem().toString());

                if(queryType.getString("type").equalsIgnoreCase("show")){
                    JSONArray jsonArray= queryType.getJSONArray("child_ids");
                    for (int j=0;j< jsonArray.length();j++)
                    {

                        // Containers are looked up at the +600000 offset first. The +55000 offset
                        // is tried only when that lookup finds nothing, so for child 12 this
                        // checks 600012 and then 55012.
                        if((ViewGroup)findViewById(jsonArray.getInt(j)+600000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+600000)).setVisibility(View.VISIBLE);
                        }else if((ViewGroup)findViewById(jsonArray.getInt(j)+55000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+55000)).setVisibility(View.VISIBLE);
                        }
                        if(findViewById(jsonArray.getInt(j)) instanceof TextInputEditText || findViewById(jsonArray.getInt(j)) instanceof EditText ){
                            final EditText et_spinner = (EditText) findViewById(jsonArray.getInt(j));
                            // Typed text is cleared only when the isIsMnova preference is off.
                            // When it is on, earlier input survives being shown again.
                            if(!Pref.getIn().isIsMnova()) {
                                et_spinner.setText("");
                            }

                        }else if(findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner){

                            MaterialSpinner spinner=(MaterialSpinner) findViewById(jsonArray.getInt(j));
                            // An adapter of exactly two entries means one real option after the
                            // placeholder at position 0, so it is picked automatically. This must
                            // happen before the recursive call below, because that call does
                            // nothing while the selection is 0.
                            if(spinner.getAdapter().getCount()==2){
                                spinner.setSelection(1);
                            }
                            // Only children that have their own rule entry cascade further. The
                            // rules must not form a cycle, or this recursion never ends.
                            if(jsonMap.has(jsonArray.getInt(j)+""))
                                showAllChilds((MaterialSpinner) spinner);

                        }
                    }

                }else if(queryType.getString("type").equalsIgnoreCase("dependent")){

                    JSONArray jsonArray= queryType.getJSONArray("child_ids");
                    for (int j=0;j< jsonArray.length();j++) {
                        // Dependent children are handled only when a +600000 container exists.
                        // +55000 containers are ignored here.
                        if((ViewGroup)findViewById(jsonArray.getInt(j)+600000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+600000)).setVisibility(View.VISIBLE);

                            if(findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner){

                                MaterialSpinner spinner = (MaterialSpinner) findViewById(jsonArray.getInt(j));
                                List<String> list = new ArrayList<String>();
                                // The comma-separated values become the new adapter items as they
                                // are. Spaces around commas are kept in the item text, so "A, B"
                                // yields "A" and " B".
                                list.addAll(Arrays.asList(queryType.getString("child_values").split(",")));
                                String[] stringTypeArray = list.toArray(new String[list.size()]);
                                ArrayAdapter<String> stateAdapter =new ArrayAdapter(this,R.layout.text_spiner,stringTypeArray);
                                stateAdapter.setDropDownViewResource(R.layout.spiner_view);
                                spinner.setAdapter(stateAdapter);
                                if(stringTypeArray.length==2){
                                    spinner.setSelection(1);
                                }

                            }
                        }
                    }

                }
            }catch (Exception e){
                // Any missing key or failed cast lands here. The children not yet processed in the
                // loop are left as they were.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as showAllChilds, read from extraJsonMap. It also clears the error on each
     * child's layout at id+200000.
     */
    public void extraShowAllChilds(MaterialSpinner sel_spinner){
        // Position 0 counts as nothing chosen, so no children are shown.
        if(sel_spinner.getSelection()>0) {
            try {

                JSONObject jsonObject_show = extraJsonMap.getJSONObject(sel_spinner.getId() + "");
                JSONObject actionJSON = jsonObject_show.getJSONObject("action");
                JSONObject queryType = actionJSON.getJSONObject(sel_spinner.getSelectedItem().toString());

                if(queryType.getString("type").equalsIgnoreCase("show")){

                    JSONArray jsonArray= queryType.getJSONArray("child_ids");
                    for (int j=0;j< jsonArray.length();j++)
                    {

                        if((ViewGroup)findViewById(jsonArray.getInt(j)+600000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+600000)).setVisibility(View.VISIBLE);
                        }else if((ViewGroup)findViewById(jsonArray.getInt(j)+55000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+55000)).setVisibility(View.VISIBLE);
                        }
                        if(findViewById(jsonArray.getInt(j)) instanceof TextInputEditText|| findViewById(jsonArray.getInt(j)) instanceof EditText){
                            final EditText et_spinner = (EditText) findViewById(jsonArray.getInt(j));
                            if(!Pref.getIn().isIsMnova()) {
                                et_spinner.setText("");
                            }
                            // For child 12 the surrounding layout is 200012. A missing layout or
                            // one of another type throws, which ends the loop.
                            TextInputLayout view_layout = (TextInputLayout) findViewById(jsonArray.getInt(j)+200000);
                            view_layout.setError("");

                        }else if(findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner){

                            MaterialSpinner spinner=(MaterialSpinner) findViewById(jsonArray.getInt(j));
                            MaterialSpinner view_layout = (MaterialSpinner) findViewById(jsonArray.getInt(j)+200000);
                            view_layout.setError("");
                            if(spinner.getAdapter().getCount()==2){
                                spinner.setSelection(1);
                            }

                            if(extraJsonMap.has(jsonArray.getInt(j)+""))
                                showAllChilds((MaterialSpinner) spinner);

                        }
                    }

                }else if(queryType.getString("type").equalsIgnoreCase("dependent")){

                    JSONArray jsonArray= queryType.getJSONArray("child_ids");
                    for (int j=0;j< jsonArray.length();j++) {
                        if((ViewGroup)findViewById(jsonArray.getInt(j)+600000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+600000)).setVisibility(View.VISIBLE);

                            if(findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner){

                                MaterialSpinner spinner = (MaterialSpinner) findViewById(jsonArray.getInt(j));
                                List<String> list = new ArrayList<String>();
                                list.addAll(Arrays.asList(queryType.getString("child_values").split(",")));
                                String[] stringTypeArray = list.toArray(new String[list.size()]);
                                ArrayAdapter<String> stateAdapter =new ArrayAdapter(this,R.layout.text_spiner,stringTypeArray);
                                stateAdapter.setDropDownViewResource(R.layout.spiner_view);
                                spinner.setAdapter(stateAdapter);
                                if(stringTypeArray.length==2){
                                    spinner.setSelection(1);
                                }
                                if(extraJsonMap.has(jsonArray.getInt(j)+""))
                                    showAllChilds((MaterialSpinner) spinner);
                            }

                            MaterialSpinner view_layout = (MaterialSpinner) findViewById(jsonArray.getInt(j)+200000);
                            view_layout.setError("");

                        }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the children listed for id and resets their values. Only type 0 and type 1 do
     * anything; any other value leaves all views untouched.
     */
    @SuppressLint("ResourceType")
    public void hideChilViews(int id, int type){
        //type = 0 hides children listed in jsonMap
        //type = 1 hides children listed in extraJsonMap
        try {
            if(type==0 && jsonMap!=null && jsonMap.has(id+"")) {
                JSONObject jsonObject_hide=jsonMap.getJSONObject(id+"");
                JSONArray jsonArray_child=jsonObject_hide.getJSONArray("child_ids");
                for (int j=0;j< jsonArray_child.length();j++) {
                    int view_id = jsonArray_child.getInt(j);

                    if((ViewGroup)findViewById(jsonArray_child.getInt(j)+600000) != null) {
                        ((ViewGroup)findViewById(jsonArray_child.getInt(j)+600000)).setVisibility(View.GONE);

                        if(findViewById(view_id) instanceof MaterialSpinner) {
                            MaterialSpinner spinner=(MaterialSpinner) findViewById(view_id);
                            spinner.setError("");
                            MaterialSpinner spin = (MaterialSpinner) findViewById(view_id);
                            spin.getSelectedItem().toString();
                            // Resetting to position 0 means a later showAllChilds on this spinner
                            // does nothing until the user picks again.
                            spin.setSelection(0);

                        } else if(findViewById(view_id) instanceof TextInputEditText || findViewById(view_id) instanceof EditText){
                            TextInputLayout view_layout = (TextInputLayout) findViewById(view_id+200000);
                            view_layout.setError("");
                            TextView view = (EditText) findViewById(view_id);
                            if(!Pref.getIn().isIsMnova()) {
                                view.setText("");
                            }


                        }else if(findViewById(view_id) instanceof CheckBox){
                            TextInputLayout view_layout = (TextInputLayout) findViewById(view_id+200000);
                            view_layout.setError("");
                            CheckBox view =(CheckBox)findViewById(view_id);
                            view.setChecked(false);

                        }else{
                            // Kept in its own try so that a failure clearing subchild does not
                            // abort hiding the remaining children.
                            try {
                                subchild.removeAllViews();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // View 190000 is reset whenever the child is not a spinner, text field
                            // or checkbox.
                            if(findViewById(190000) instanceof MaterialSpinner){
                                MaterialSpinner spin = (MaterialSpinner) findViewById(190000);
                                spin.setSelection(0);
                            }
                        }

                        // Recursion runs after this child is reset, so grandchildren are hidden
                        // depth-first. Only children found at the +600000 offset recurse.
                        hideChilViews(jsonArray_child.getInt(j),type);

                    }else if((ViewGroup)findViewById(jsonArray_child.getInt(j)+55000) != null) {
                        ((ViewGroup)findViewById(jsonArray_child.getInt(j)+55000)).setVisibility(View.GONE);
                        // Children with a +55000 container keep their own field values and are not
                        // recursed into. Only subchild and spinner 190000 are reset.
                        try {
                            subchild.removeAllViews();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(findViewById(190000) instanceof MaterialSpinner){
                            MaterialSpinner spin = (MaterialSpinner) findViewById(190000);
                            spin.setSelection(0);
                        }
                    }

                }

            }
            if(type==1 && extraJsonMap!=null && extraJsonMap.has(id+"")) {
                JSONObject jsonObject_hide=extraJsonMap.getJSONObject(id+"");
                JSONArray jsonArray_child=jsonObject_hide.getJSONArray("child_ids");
                for (int j=0;j< jsonArray_child.length();j++) {
                    int view_id = jsonArray_child.getInt(j);

                    if((ViewGroup)findViewById(jsonArray_child.getInt(j)+600000) != null) {
                        ((ViewGroup)findViewById(jsonArray_child.getInt(j)+600000)).setVisibility(View.GONE);

                        if(findViewById(view_id) instanceof MaterialSpinner) {
                            MaterialSpinner spinner=(MaterialSpinner) findViewById(view_id);
                            spinner.setError("");
                            MaterialSpinner spin = (MaterialSpinner) findViewById(view_id);
                            spin.getSelectedItem().toString();
                            spin.setSelection(0);

                        } else if(findViewById(view_id) instanceof TextInputEditText || findViewById(view_id) instanceof EditText){
                            TextInputLayout view_layout = (TextInputLayout) findViewById(view_id+200000);
                            view_layout.setError("");
                            TextView view = (EditText) findViewById(view_id);
                            if(!Pref.getIn().isIsMnova()) {
                                view.setText("");
                            }


                        }else if(findViewById(view_id) instanceof CheckBox){
                            TextInputLayout view_layout = (TextInputLayout) findViewById(view_id+200000);
                            view_layout.setError("");
                            CheckBox view =(CheckBox)findViewById(view_id);
                            view.setChecked(false);

                        }else{
                            try {
                                subchild.removeAllViews();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(findViewById(190000) instanceof MaterialSpinner){
                                MaterialSpinner spin = (MaterialSpinner) findViewById(190000);
                                spin.setSelection(0);
                            }
                        }

                        hideChilViews(jsonArray_child.getInt(j),type);

                    }else if((ViewGroup)findViewById(jsonArray_child.getInt(j)+55000) != null) {
                        ((ViewGroup)findViewById(jsonArray_child.getInt(j)+55000)).setVisibility(View.GONE);
                        try {
                            subchild.removeAllViews();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(findViewById(190000) instanceof MaterialSpinner){
                            MaterialSpinner spin = (MaterialSpinner) findViewById(190000);
                            spin.setSelection(0);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // A failure at any point stops the hiding, so later children in the list stay visible.
            e.printStackTrace();
        }
    }

}
