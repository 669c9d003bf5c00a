package com.meltevel.adroitauto.fragments;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.LocationUpdateService;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the cases assigned to the employee and moves each one through acceptance, the template
 * check and the multi-step case screens.
 */
public class AssignedCasesFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {

  List<AssignedCases> assignedCases = new ArrayList<>();
  AssignedCaseAdapter casesAdapter;
  TemplateData templateData;
  String template_data = "";
  ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
  int fticons;
  ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();

  /**
   * Accepts the case at the given list row, sending the last known location. The position must
   * still refer to the same case when the response arrives, since the row is updated by index.
   */
  public void acceptCase(final int position, String caseid) {
    showProgressDialogInternal(getString(R.string.accepting_case) + "...", 0);
    HashMap<String, String> map = new HashMap<>();
    map.put("employee_id", Pref.getIn().getEmp_id());
    map.put("action", getResources().getString(R.string.accept_case_location));
    map.put("case_id", caseid);
    // Coordinates are read from the shared LocationUpdates values at request time and are not
    // refreshed for this call.
    map.put("accept_case_lat", "" + LocationUpdates.lat);
    map.put("accept_case_lon", "" + LocationUpdates.lng);
    RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
      @Override
      public void onSuccess(String res) {
        // A response that arrives after the fragment is detached is dropped, including the dialog
        // dismissal.
        if (getActivity() != null) {
          try {
            JSONObject object = new JSONObject(res);
            int status = object.getInt("status");
            if (status == 1) {
              // Hiding the accept button and storing the trip start time changes only this row, so
              // notifyItemChanged is enough.
              assignedCases.get(position).setShow_accept_case_button(0);
              assignedCases
                .get(position)
                .setTrip_started_on(object.getJSONObject("data").getString("trip_started_on"));
              casesAdapter.notifyItemChanged(position);
            } else if (status == 90) {
              Utility.forceLogoutAlert(
                getActivity(),
                object.getString("popup_header"),
                object.getString("popup_description")
              );
            } else {
              Utility.apiErrorStatusRes(getActivity(), status, object);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          } finally {
            // Runs for parse failures too, so the dialog does not stay open after a malformed
            // response.
            dismissDialogInternal();
          }
        }
      }

      @Override
      public void onFailure(String res) {
        if (getActivity() != null) {
          new Validation()
            .showErrorAlert(
              getString(R.string.accepting_case),
              res,
              getActivity(),
              null,
              null
            );
          dismissDialogInternal();
        }
      }
    });
  }

  /**
   * Points the location service at this case, then takes one of three paths. A CreateCase goes to
   * the case check, or to an alert while icons are syncing. Position -1 only refreshes the list.
   * Any other position accepts that row's case.
   */
  private void startLocationUpdateService(
    int position,
    String caseid,
    CreateCase createCase
  ) {
    if (
      !Utility.isMyServiceRunning(
        requireActivity(),
        LocationUpdateService.class
      )
    ) {
      Intent intent = new Intent(
        requireActivity(),
        LocationUpdateService.class
      );
      intent.setAction("start");
      intent.putExtra("case_id", caseid);
      // ContextCompat uses startForegroundService on API 26 and up, and the service must then call
      // startForeground within a few seconds.
      ContextCompat.startForegroundService(requireActivity(), intent);
    } else {
      // A running service is retargeted only when this case differs from the case it already
      // reports for.
      if (!caseid.equals(Pref.getIn().getLocationUpdateCaseId())) {
        LocationUpdateService.updateCaseId(caseid);
      }
    }
    if (createCase != null) {
      if (IconSyncService.isServiceRunning) {
        iconSyncalert(createCase);
      } else {
        checkCaseIdExists(createCase, 2);
      }
    } else if (casesAdapter != null) {
      if (position == -1) {
        casesAdapter.notifyDataSetChanged();
      } else {
        acceptCase(position, caseid);
      }
    }
  }

  /**
   * Checks the case's template on the server. It then starts a new case, resumes a matching local
   * draft on its next screen, or resets a draft whose template changed.
   */
  public void checkCase(
    final CreateCase createCase,
    final CreateCase createCaseList
  ) {
    try {
      Utility.eventTrack(
        getActivity(),
        "AssignedCases",
        "Assigned Case|Continue|Case Check",
        createCase.getCase_id() + "|" + createCase.getTemplate_id()
      );
    } catch (Exception e) {
      e.printStackTrace();
    }
    showProgressDialogInternal(getString(R.string.assignedc_checking_data), 0);
    HashMap<String, String> map = new HashMap<>();
    map.put("employee_id", Pref.getIn().getEmp_id());
    map.put(
      "action",
      getResources().getString(R.string.get_case_template_id)
    );
    map.put("template_id", createCase.getTemplate_id());
    map.put("case_id", createCase.getCase_id());
    RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
        @Override
        public void onSuccess(String res) {
          try {
            JSONObject object = new JSONObject(res);
            int status = object.getInt("status");
            if (status == 1) {
              // With no local draft, the server's template id replaces the case's own. Retake
              // cases then fetch the full template list, and other cases load a single template.
              if (createCaseList == null) {
                createCase.setTemplate_id(
                  object.getJSONObject("data").getString("template_id")
                );
                // getRetake must not be null here.
                if (createCase.getRetake().equalsIgnoreCase("1")) {
                  get_templates(createCase);
                } else {
                  getTemplate(createCase, 0);
                }
              } else {
                // A local draft is resumed only while its template id still matches the server's;
                // otherwise the draft is reset below.
                if (
                  createCaseList
                    .getTemplate_id()
                    .equalsIgnoreCase(
                      object.getJSONObject("data").getString("template_id")
                    )
                ) {
                  // Steps holds the last saved screen, so "1" resumes on step 2, "2" on step 3 and
                  // "3" on step 4. Any other value opens nothing and only closes the dialog.
                  if (createCaseList.getSteps().equalsIgnoreCase("1")) {
                    // Only this branch refreshes the template, both in memory and in the local
                    // database, before launching; steps 2 and 3 pass the stored template data.
                    createCaseList.setTemplate_data(
                      object.getJSONObject("data").getString("template")
                    );
                    LocalDB
                      .getInstance(getActivity())
                      .getDb()
                      .meltevelDao()
                      .updateCasedTempalateData(
                        createCaseList.getCase_id(),
                        object.getJSONObject("data").getString("template"),
                        object
                          .getJSONObject("data")
                          .getString("template_id")
                      );
                    try {
                      Utility.eventTrack(
                        getActivity(),
                        "AssignedCases",
                        "Assigned Case|Continue|Screen2",
                        createCase.getCase_id() +
                        "|" +
                        createCase.getTemplate_id()
                      );
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    Intent n2s = new Intent(
                      getActivity(),
                      NewCaseStep2Activity.class
                    );
                    n2s.putExtra(
                      "selfinspection",
                      createCaseList.getService_id()
                    );
                    n2s.putExtra(
                      "assigned_flag",
                      createCaseList.getAssigned_flag()
                    );
                    n2s.putExtra(
                      "carType",
                      createCaseList.getProduct_id()
                    );
                    n2s.putExtra(
                      "created_source",
                      createCaseList.getCreated_source()
                    );
                    n2s.putExtra(
                      "template_id",
                      createCaseList.getTemplate_id()
                    );
                    n2s.putExtra(
                      "template_data",
                      createCaseList.getTemplate_data()
                    );
                    n2s.putExtra("case_id", createCaseList.getCase_id());
                    // "from" is "0" for a draft with no case id yet and "1" once the case id is
                    // set.
                    n2s.putExtra(
                      "from",
                      createCaseList.getCase_id().equals("") ? "0" : "1"
                    );
                    n2s.putExtra("rowid", createCaseList.getRowid());
                    n2s.putExtra(
                      "field_values",
                      createCaseList.getField_values()
                    );
                    n2s.putExtra(
                      "screen1_flag",
                      createCaseList.isScreen_1_flag()
                    );
                    startActivity(n2s);
                  } else if (createCaseList.getSteps().equalsIgnoreCase("2")) {
                    try {
                      Utility.eventTrack(
                        getActivity(),
                        "AssignedCases",
                        "Assigned Case|Continue|Screen3",
                        createCase.getCase_id() + "|" + createCase.getTemplate_id()
                      );
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    try {
                      Intent n3s = new Intent(
                        getActivity(),
                        NewCaseStep3Activity.class
                      );
                      n3s.putExtra(
                        "carType",
                        createCaseList.getProduct_id()
                      );
                      n3s.putExtra(
                        "template_id",
                        createCaseList.getTemplate_id()
                      );
                      n3s.putExtra(
                        "template_data",
                        createCaseList.getTemplate_data()
                      );
                      n3s.putExtra("case_id", createCaseList.getCase_id());
                      n3s.putExtra(
                        "from",
                        createCaseList.getCase_id().equals("") ? "0" : "1"
                      );
                      n3s.putExtra("rowid", createCaseList.getRowid());
                      n3s.putExtra(
                        "field_values",
                        createCaseList.getField_values()
                      );
                      n3s.putExtra(
                        "screen1_flag",
                        createCaseList.isScreen_1_flag()
                      );
                      n3s.putExtra(
                        "screen2_flag",
                        createCaseList.isScreen_2_flag()
                      );
                      startActivity(n3s);
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }
                  } else if (
                    createCaseList.getSteps().equalsIgnoreCase("3")
                  ) {
                    try {
                      Utility.eventTrack(
                        getActivity(),
                        "AssignedCases",
                        "Assigned Case|Continue|Screen4",
                        createCase.getCase_id() + "|" + createCase.getTemplate_id()
                      );
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    Intent n4s = new Intent(
                      getActivity(),
                      NewCaseStep4Activity.class
                    );
                    n4s.putExtra(
                      "template_id",
                      createCaseList.getTemplate_id()
                    );
                    n4s.putExtra(
                      "carType",
                      createCaseList.getProduct_id()
                    );
                    n4s.putExtra(
                      "template_data",
                      createCaseList.getTemplate_data()
                    );
                    n4s.putExtra("case_id", createCaseList.getCase_id());
                    n4s.putExtra(
                      "from",
                      createCaseList.getCase_id().equals("") ? "0" : "1"
                    );
                    n4s.putExtra("rowid", createCaseList.getRowid());
                    n4s.putExtra(
                      "field_values",
                      createCaseList.getField_values()
                    );
                    n4s.putExtra(
                      "screen1_flag",
                      createCaseList.isScreen_1_flag()
                    );
                    n4s.putExtra(
                      "screen2_flag",
                      createCaseList.isScreen_2_flag()
                    );
                    n4s.putExtra(
                      "screen3_flag",
                      createCaseList.isScreen_3_flag()
                    );
                    startActivity(n4s);
                  }
                } else {
                  createCase.setTemplate_id(
                    object.getJSONObject("data").getString("template_id")
                  );
                  // An empty screen value is treated like "screen_1": the draft restarts at steps
                  // "1" with the screen 2 flag still set. Any other value restarts at steps "2".
                  if (
                    object
                      .getJSONObject("data")
                      .getString("screen")
                      .equalsIgnoreCase("screen_1") ||
                    object
                      .getJSONObject("data")
                      .getString("screen")
                      .equalsIgnoreCase("")
                  ) {
                    createCase.setSteps("1");
                    createCase.setScreen_1_flag(false);
                    createCase.setScreen_2_flag(true);
                  } else {
                    createCase.setSteps("2");
                    createCase.setScreen_1_flag(false);
                    createCase.setScreen_2_flag(false);
                  }
                  createCase.setBypass_screen2(
                    object.getJSONObject("data").getString("bypass_screen2")
                  );
                  createCase.setScreen_3_flag(true);
                  createCase.setScreen_4_flag(true);
                  // Saved field values are cleared because they were entered against the previous
                  // template.
                  createCase.setField_values("");
                  alertMessageDialog(
                    createCase,
                    getString(R.string.alert_title),
                    getString(R.string.case_dtl_updated_fill_dtl),
                    1
                  );
                }
              }
            } else if (status == 90) {
              Utility.forceLogoutAlert(
                getActivity(),
                object.getString("popup_header"),
                object.getString("popup_description")
              );
            } else {
              Utility.apiErrorStatusRes(getActivity(), status, object);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          } finally {
            // Closes the dialog on every outcome, including when no screen is opened.
            dismissDialogInternal();
          }
        }

        @Override
        public void onFailure(String res) {
          if (getActivity() != null) {
            new Validation()
              .showErrorAlert("Case Check", res, getActivity(), null, null);
            dismissDialogInternal();
          }
        }
      });
  }


  //get templates data

  public void get_templates(final CreateCase createCase) {
    // Overlay images from an earlier call are dropped, so each template load starts with only its
    // own previews.
    previewUrlList = new ArrayList<>();
    try {
      Utility.eventTrack(
        getActivity(),
        "AssignedCases",
        "Assigned Case|Continue|Get Template",
        createCase.getCase_id() + "|" + createCase.getTemplate_id()
      );
    } catch (Exception e) {
      e.printStackTrace();
    }
    fticons = 0;
    showProgressDialogInternal(getString(R.string.loading_template_data), 0);
    HashMap<String, String> map = new HashMap<>();
    map.put("employee_id", Pref.getIn().getEmp_id());
    map.put("action", getResources().getString(R.string.templates));
    map.put("template_id", createCase.getTemplate_id());
    map.put("product_sub_type_id", createCase.getProduct_sub_type_id());
    map.put("client_id", createCase.getClient_id());
    // Case id and retake flag are sent only for a retake; a normal load asks for templates by
    // template, sub type and client alone.
    if (createCase.getRetake().equalsIgnoreCase("1")) {
      map.put("case_id", createCase.getCase_id());
      map.put("retake", createCase.getRetake());
    }
    RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
        @Override
        public void onSuccess(String res) {
          try {
            JSONObject object = new JSONObject(res);
            int status = object.getInt("status");
            if (status == 1) {
              try {
                ArrayList<TemplateData> templateDataArrayList = new ArrayList<>();
                try {
                  JSONArray templates = object.getJSONArray("templates");
                  for (int j = 0; j < templates.length(); j++) {
                    // The templateData field and template_data are overwritten on every pass, so
                    // after the loop both hold the last template in the list.
                    templateData = new TemplateData();
                    String template_id = templates
                      .getJSONObject(j)
                      .getString("template_id");
                    String client_id = templates
                      .getJSONObject(j)
                      .getString("client_id");
                    String product_category_id = templates
                      .getJSONObject(j)
                      .getString("product_category_id");
                    String product_type_id = templates
                      .getJSONObject(j)
                      .getString("product_type_id");
                    String service_type_id = templates
                      .getJSONObject(j)
                      .getString("service_type_id");
                    String business_type_id = templates
                      .getJSONObject(j)
                      .getString("business_type_id");
                    String template_json = templates
                      .getJSONObject(j)
                      .getString("template_json");
                    templateData.setTemplate_id(template_id);
                    templateData.setClient_id(client_id);
                    templateData.setProduct_category_id(product_category_id);
                    templateData.setProduct_type_id(product_type_id);
                    templateData.setService_type_id(service_type_id);
                    templateData.setBusiness_type_id(business_type_id);
                    templateData.setTemplate_json(template_json);
                    templateDataArrayList.add(templateData);
                    template_data = template_json;
                  }
                } catch (Exception e) {
                  // a malformed template list is only logged, no alert is shown
                  e.printStackTrace();
                  // Returning here still runs the finally block below, so the progress dialog is
                  // dismissed; the user gets no alert and no navigation.
                  return;
                }
                // An empty template list leaves the screen as it is: no sync and no case check,
                // only the dialog dismissed in the finally.
                if (templateDataArrayList.size() > 0) {
                  // "featureicons" and "language_data" must be present once any template has
                  // arrived; a missing key throws and ends in the alert of the catch below.
                  JSONArray jsonArray = object.getJSONArray("featureicons");
                  ArrayList<FeatureIcon> featureIconsArrayList = new ArrayList<>();
                  for (int i = 0; i < jsonArray.length(); i++) {
                    FeatureIcon featureIcons = new Gson()
                      .fromJson(jsonArray.get(i).toString(), FeatureIcon.class);
                    featureIconsArrayList.add(featureIcons);
                  }
                  // The dialog is dismissed before the icon sync starts; the finally below
                  // dismisses it again after the sync has been started.
                  dismissDialogInternal();
                  ArrayList<MultiLanguage> langdatalist = new ArrayList<>();
                  JSONArray languageArray = object.getJSONArray(
                    "language_data"
                  );
                  Type listType = new TypeToken<
                    ArrayList<MultiLanguage>
                  >() {}
                    .getType();
                  langdatalist =
                    new Gson()
                      .fromJson(languageArray.toString(), listType);
                  if (langdatalist.size() > 0) {
                    LocalDB
                      .getInstance(getActivity())
                      .insertAllMultiLanguage(langdatalist);
                  }

                  if (object.has("overlay_images")) {
                    JSONArray previewUrlArray = object.getJSONArray(
                      "overlay_images"
                    );
                    for (int i2 = 0; i2 < previewUrlArray.length(); i2++) {
                      FeatureIcon previewUrls = new Gson()
                        .fromJson(
                          previewUrlArray.get(i2).toString(),
                          FeatureIcon.class
                        );
                      previewUrlList.add(previewUrls);
                    }
                  }
                  // Feature icons take priority. Overlay images are synced (mode 2) only when the
                  // response has no feature icons, and the case check runs directly only when
                  // neither list has entries.
                  if (featureIconsArrayList.size() > 0) {
                    // The field list is reset here, not the local list of the same name, which
                    // shadows it and only feeds this sync call; fticons is reset with it so the
                    // sync counts from zero.
                    AssignedCasesFragment.this.featureIconsArrayList =
                      new ArrayList<>();
                    fticons = 0;
                    featureIconSync(
                      createCase,
                      featureIconsArrayList,
                      1
                    );
                  } else if (
                    previewUrlList != null && previewUrlList.size() > 0
                  ) {
                    AssignedCasesFragment.this.featureIconsArrayList =
                      new ArrayList<>();
                    fticons = 0;
                    featureIconSync(
                      createCase,
                      previewUrlList,
                      2
                    );
                  } else {
                    checkCaseIdExists(createCase, 0);
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
                try {
                  new Validation()
                    .alertMessageDialog(
                      getActivity(),
                      "Login",
                      e.getMessage()
                    );
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
              } finally {
                dismissDialogInternal();
              }
            } else if (status == 90) {
              dismissDialogInternal();
              Utility.forceLogoutAlert(
                getActivity(),
                object.getString("popup_header"),
                object.getString("popup_description")
              );
            } else {
              Utility.apiErrorStatusRes(getActivity(), status, object);
              dismissDialogInternal();
            }
          } catch (Exception e) {
            e.printStackTrace();
            dismissDialogInternal();
          }
        }

        @Override
        public void onFailure(String res) {
          if (getActivity() != null) {
            new Validation()
              .showErrorAlert("Alert!", res, getActivity(), null, null);
            dismissDialogInternal();
          }
        }
      });
  }
}
