package com.meltevel.adroitauto.activities;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.models.Tyres;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import java.util.ArrayList;
import java.util.HashMap;

public class NewCaseStep2Activity extends BaseActivity {

    View child;
    ArrayList<HashMap<String, Object>> multiAxleArrayList = new ArrayList<>();
    Tyres maintyre;
    ArrayList<Tyres> tyresArrayList = new ArrayList<>();
    ArrayAdapter adapter;

    /**
     * Rebuilds the axle rows from scratch, one row per axle plus a final spare row. A size of 1
     * gives only the front axle, since the i == 0 branch wins. A size of 0 or below gives only the
     * spare row.
     */
    public void generateMultiAxleData(String size, LinearLayout multiAxleTyres, Features features) {
        multiAxleTyres.removeAllViews();
        multiAxleArrayList.clear();
        try {
            int totalAxle = Integer.parseInt(size);
            HashMap<String, Object> map = new HashMap<>();
            ArrayList<String> arrayList = new ArrayList<>();

            for (int i = 0; i < totalAxle; i++) {
                map = new HashMap<>();
                arrayList = new ArrayList<>();
                // A new list is needed on every pass because the row's map keeps a reference to
                // it. Clearing and reusing one list would empty the rows stored earlier.
                tyresArrayList = new ArrayList<>();
                if (i == 0) {
                    arrayList.add("Front Axle");
                    maintyre = new Tyres();
                    maintyre.setId("Front Axle Left");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Front Axle Right");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);
                    map.put("name", arrayList);
                    map.put("axle", tyresArrayList);
                } else if (i == totalAxle - 1) {
                    arrayList.add("Rear Axle");
                    arrayList.add("Rear Lift Axle");
                    arrayList.add("Rear Load Axle (2 Tyre)");
                    arrayList.add("Rear Load Axle (4 Tyre)");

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

                    map.put("name", arrayList);
                    map.put("axle", tyresArrayList);
                } else {
                    arrayList.add("Axle " + (i + 1));
                    arrayList.add("Lift Axle");
                    arrayList.add("Load Axle (2 Tyre)");
                    arrayList.add("Load Axle (4 Tyre)");

                    maintyre = new Tyres();
                    maintyre.setId("Axle " + (i + 1) + " Left Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle " + (i + 1) + " Left In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle " + (i + 1) + " Right Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle " + (i + 1) + " Right In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    map.put("name", arrayList);
                    map.put("axle", tyresArrayList);
                }

                multiAxleArrayList.add(map);
            }

            tyresArrayList = new ArrayList<>();
            map = new HashMap<>();
            arrayList = new ArrayList<>();
            arrayList.add("Spare");

            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);

            map.put("name", arrayList);
            map.put("axle", tyresArrayList);

            multiAxleArrayList.add(map);

            for (int i = 0; i < multiAxleArrayList.size(); i++) {
                HashMap<String, Object> map_te = multiAxleArrayList.get(i);
                // The field is repointed at this row's list so each listener gets its own row's
                // tyres. After the loop it refers to the spare row's list.
                tyresArrayList = (ArrayList<Tyres>) map_te.get("axle");
                ArrayList<String> arrayList_te = new ArrayList<>();
                arrayList_te.add("Select Axle");
                // Names follow the placeholder, so spinner positions are shifted by one against
                // the stored name list.
                arrayList_te.addAll((ArrayList<String>) map_te.get("name"));

                child = getLayoutInflater().inflate(R.layout.spinnerlayout_multiaxle_material, null);
                MaterialSpinner materialSpinner = (MaterialSpinner) child.findViewById(R.id.spinner);
                LinearLayout axlechildlayout = (LinearLayout) child.findViewById(R.id.subchildlayout);

                // Ids are derived from the row position
                materialSpinner.setId(((int) (190000 + i + 1)));
                // The inner layout gets the 1-based row number, so row 0 is 1 and the spare row is
                // totalAxle + 1.
                axlechildlayout.setId((i + 1));

                String spinnerArray[] = new String[arrayList_te.size()];
                spinnerArray = arrayList_te.toArray(spinnerArray);

                ArrayAdapter<String> adapter = new ArrayAdapter<>(NewCaseStep2Activity.this, R.layout.text_spiner, spinnerArray);
                adapter.setDropDownViewResource(R.layout.spiner_view);

                materialSpinner.setAdapter(adapter);

                // Front rows read "2 Tyres", middle and rear rows "4 Tyres", and the spare row "1
                // Tyre".
                if (tyresArrayList.size() > 1) {
                    materialSpinner.setHint(tyresArrayList.size() + " Tyres");
                } else {
                    materialSpinner.setHint(tyresArrayList.size() + " Tyre");
                }


                materialSpinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(materialSpinner, axlechildlayout, tyresArrayList, i, features));

                // Two entries means the placeholder plus a single axle name. That holds for the
                // front and spare rows, so there is nothing to choose and the spinner is locked.
                if (spinnerArray.length == 2) {
                    materialSpinner.setEnabled(false);
                } else {

                    materialSpinner.setEnabled(true);
                }
                // Index 1 skips the "Select Axle" placeholder and preselects the first real axle
                // name.
                if (spinnerArray.length > 1) {
                    materialSpinner.setSelection(1);
                }

                if (child != null) {
                    multiAxleTyres.addView(child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one condition spinner per tyre for 2, 3 or 4 wheel types, always with a spare last.
     * Any other str_type leaves the list empty, so the layout stays cleared.
     */
    public void generateTyresData(String str_type, LinearLayout tyres_layout_inside, Features features) {
        tyres_layout_inside.removeAllViews();
        tyresArrayList.clear();
        if (str_type.equalsIgnoreCase("2")) {
            maintyre = new Tyres();
            maintyre.setId("Front");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);
        } else if (str_type.equalsIgnoreCase("3")) {
            maintyre = new Tyres();
            maintyre.setId("Front");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("LH Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("RH Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);
        } else if (str_type.equalsIgnoreCase("4")) {
            maintyre = new Tyres();
            maintyre.setId("LH Front");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("RH Front");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("LH Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("RH Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);
        }

        for (int i = 0; i < tyresArrayList.size(); i++) {
            // Only the "tyres_with_make_new" layout carries a make field, and the check at 252
            // must match this choice.
            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);
            } else {
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
            }

            MaterialSpinner materialSpinner = (MaterialSpinner) child.findViewById(R.id.spinner);
            materialSpinner.setHint(tyresArrayList.get(i).getId());
            // The first tyre gets 190001, the second 190002, and so on in list order.
            materialSpinner.setId(((int) (190000 + i + 1)));

            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                EditText makeET = (EditText) child.findViewById(R.id.makeET);
                // Make fields follow the same order from 130001, so a spinner and its make field
                // share the same offset.
                makeET.setId(((int) (130000 + i + 1)));
            }

            // The placeholder is prepended so index 0 means nothing chosen. A normal tyre yields
            // 12 entries and the spare yields 14.
            String[] str = ("Select Tyre condition," + tyresArrayList.get(i).getValue()).split(",");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(NewCaseStep2Activity.this, R.layout.text_spiner, str);
            adapter.setDropDownViewResource(R.layout.spiner_view);
            materialSpinner.setAdapter(adapter);
            materialSpinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(materialSpinner));

            // This always holds here, so the first real condition, "100", is preselected.
            if (str.length > 1) {
                materialSpinner.setSelection(1);
            }

            if (child != null) {
                tyres_layout_inside.addView(child);
            }
        }
    }
}
