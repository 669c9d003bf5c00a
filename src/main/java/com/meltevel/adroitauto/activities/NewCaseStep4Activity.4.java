package com.meltevel.adroitauto.activities;
import android.app.Activity;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Tyres;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class NewCaseStep4Activity extends BaseActivity {

    String case_id = "",field_values="";

    View child;
    JSONObject jsonObject;

    Tyres maintyre;
    ScrollView scrollView;



    ArrayAdapter adapter;
    BottomSheetDialog fee_alert_dialog;
    int CASE_FEE_REQUEST_CODE = 1110;

    ArrayList<Tyres> tyresArrayList = new ArrayList<>();
    ArrayList<HashMap<String,Object>> multiAxleArrayList = new ArrayList<>();



    public void updateCashPaymentStatusApi(String field_values, JSONObject jsonObject,String remark) {
        Utility.eventTrack(NewCaseStep4Activity.this, "Android|Get " + "updateCashPaymentStatusApi" + " ", "Screen " + "4" + "|Normal Case"+ "Case id|", "" + case_id);

        showProgressDialogSubmit(getString(R.string.pls_wait));

        HashMap<String,String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("case_id", case_id);
        params.put("action", getResources().getString(R.string.update_payment_status));
        params.put("payment_mode", "1");
        params.put("remarks", remark);


        try {

            if(jsonObject.has("order_id")){
                params.put("order_id", jsonObject.getString("order_id"));
            }else{
                params.put("order_id", "");
            }



            if(jsonObject.has("payment_id")){
                params.put("payment_id", jsonObject.getString("payment_id"));
            }else{
                params.put("payment_id", "");
            }


            if(jsonObject.has("mobile")){
                params.put("payment_mobile", jsonObject.getString("mobile"));
            }else{
                params.put("payment_mobile", "");
            }
        } catch (Exception e) {
            // the request is still sent with whatever payment details were read
        }

        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject responceMain = new JSONObject(response);
                    int status = responceMain.getInt("status");

                    int paymentStatusId = 0;

                    if(responceMain.has("data")){
                        JSONObject dataObj = responceMain.getJSONObject("data");

                        if(dataObj.has("payment_status_id")){
                            paymentStatusId = dataObj.getInt("payment_status_id");
                        }
                    }


                    if (status == 1 && paymentStatusId == 1) {

                        LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");

                        updateCaseDetails(field_values);


                    } else {
                        if (status == 90) {
                            Utility.forceLogoutAlert(NewCaseStep4Activity.this, responceMain.getString("popup_header"), responceMain.getString("popup_description"));
                        } else {
                            Utility.apiErrorStatusRes(NewCaseStep4Activity.this, status, responceMain);
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    dismissDialogSubmit();

                }

            }

            @Override
            public void onFailure(String message) {

                dismissDialogSubmit();
                new Validation().showErrorAlert(getString(R.string.alert), message, NewCaseStep4Activity.this, null, null);

            }
        });

    }

    public boolean validateEmail(String userEmail) {
        boolean result = false;
        if (userEmail.length() > 0) {
            result = Patterns.EMAIL_ADDRESS.matcher(userEmail).matches();
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == CASE_FEE_REQUEST_CODE) {

            if (data != null) {
                String status = data.getExtras().getString("status");
                String statusMessage = data.getExtras().getString("info");

                if (fee_alert_dialog != null) {
                    fee_alert_dialog.dismiss();
                }


                if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {

                    LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");

                    updateCaseDetails(field_values);


                    Toast.makeText(NewCaseStep4Activity.this, statusMessage, Toast.LENGTH_SHORT).show();


                } else {
                    dialogCasePaymentResponse(status,statusMessage);
                }


            }

        }
    }


    public void shiftscreen(final View view) {

        if (view != null) {

            scrollView.post(new Runnable() {
                public void run() {
                    try {
                        scrollView.smoothScrollTo(0, view.getTop());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    public void generateMultiAxleData(String axlesCount, LinearLayout addLayout, Features features){

        addLayout.removeAllViews();

        multiAxleArrayList.clear();



        try{

            int axlescount = Integer.parseInt(axlesCount);
            HashMap<String,Object> axlehashmap = new HashMap<>();
            ArrayList<String> axleArrayList = new ArrayList<>();

            for(int i=0;i<axlescount;i++){
                HashMap<String,Object> axleHashmap = new HashMap<>();
                ArrayList<String> axlename = new ArrayList<>();
                tyresArrayList   = new ArrayList<>();
                if(i==0){
                    axlename.add("Front Axle");

                    maintyre = new Tyres();
                    maintyre.setId("Front Axle Left");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Front Axle Right");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);


                    axleHashmap.put("name",axlename);
                    axleHashmap.put("axle",tyresArrayList);

                }else if(i==axlescount-1){
                    axlename.add("Rear Axle");
                    axlename.add("Rear Lift Axle");
                    axlename.add("Rear Load Axle (2 Tyre)");
                    axlename.add("Rear Load Axle (4 Tyre)");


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

                    axleHashmap.put("name",axlename);
                    axleHashmap.put("axle",tyresArrayList);



                }else{
                    axlename.add("Axle "+(i+1));
                    axlename.add("Lift Axle");
                    axlename.add("Load Axle (2 Tyre)");
                    axlename.add("Load Axle (4 Tyre)");


                    maintyre = new Tyres();
                    maintyre.setId("Axle "+(i+1)+" Left Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle "+(i+1)+" Left In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle "+(i+1)+" Right Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle "+(i+1)+" Right In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    axleHashmap.put("name",axlename);
                    axleHashmap.put("axle",tyresArrayList);


                }



                multiAxleArrayList.add(axleHashmap);
            }

            // the spare wheel is always added as a last, separate entry
            tyresArrayList   = new ArrayList<>();
            HashMap<String,Object> axleHashmap = new HashMap<>();
            ArrayList<String> axlename = new ArrayList<>();

            axlename.add("Spare");
            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);

            axleHashmap.put("name",axlename);
            axleHashmap.put("axle",tyresArrayList);

            multiAxleArrayList.add(axleHashmap);




            for(int i=0;i<multiAxleArrayList.size();i++){
                HashMap<String,Object> axleHashmap1 = multiAxleArrayList.get(i);

                tyresArrayList   = (ArrayList<Tyres>) axleHashmap1.get("axle");


                ArrayList<String> exitinglist = new ArrayList<>();
                exitinglist.add("Select Axle");
                ArrayList<String> axleNameArray = (ArrayList<String>) axleHashmap1.get("name");
                exitinglist.addAll(axleNameArray);




                child = getLayoutInflater().inflate(R.layout.spinnerlayout_multiaxle_material, null);



                MaterialSpinner spinner = (MaterialSpinner) child.findViewById(R.id.spinner);
                LinearLayout subLayout = (LinearLayout) child.findViewById(R.id.subchildlayout);

                spinner.setId(190000 + i + 1);
                subLayout.setId(i+1);

                String[] existing_value_list_array = exitinglist.toArray(new String[exitinglist.size()]);


                ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.text_spiner, existing_value_list_array);
                adapter.setDropDownViewResource(R.layout.spiner_view);
                spinner.setAdapter(adapter);



                if(tyresArrayList.size()>1){
                    spinner.setHint(tyresArrayList.size()+" Tyres");
                }else{
                    spinner.setHint(tyresArrayList.size()+" Tyre");
                }
                spinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(spinner,subLayout,tyresArrayList,i,features,existing_value_list_array));

                if(existing_value_list_array.length==2){
                    spinner.setEnabled(false);
                }else{
                    spinner.setEnabled(true);
                }


                if(existing_value_list_array.length>1){

                    spinner.setSelection(1);

                }


                if (child != null) {
                    addLayout.addView(child);
                }


            }





        }catch(Exception e){
            e.printStackTrace();
        }


    }
    public void generateTyresData(String tyresCount, LinearLayout addLayout, Features features) {

        addLayout.removeAllViews();
        tyresArrayList.clear();


        if (tyresCount.equalsIgnoreCase("2")) {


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


        } else if (tyresCount.equalsIgnoreCase("3")) {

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
        } else if (tyresCount.equalsIgnoreCase("4")) {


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



            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);
            } else {
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
            }



            MaterialSpinner spinner = (MaterialSpinner) child.findViewById(R.id.spinner);
            spinner.setHint(tyresArrayList.get(i).getId());

            spinner.setId(190000 + i + 1);

            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                EditText brandET = (EditText) child.findViewById(R.id.makeET);
                brandET.setId(130000 + i + 1);
            }


            String key = "Tyre condition," + tyresArrayList.get(i).getValue();

            String[] existing_value_list_array = key.split(",");


            ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.text_spiner, existing_value_list_array);
            adapter.setDropDownViewResource(R.layout.spiner_view);


            spinner.setAdapter(adapter);



            spinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(spinner));


            if (existing_value_list_array.length > 1) {

                spinner.setSelection(1);

            }


            if (child != null) {
                addLayout.addView(child);
            }


        }

    }



}
