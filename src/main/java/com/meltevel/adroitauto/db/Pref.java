package com.meltevel.adroitauto.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meltevel.adroitauto.activities.MeltevelApplication;

/**
 * The app's settings and session values, kept in SharedPreferences under the member's name in
 * lower case. Unset values read as "", 0 or false. clearData() wipes them all but "remember me", the
 * first-run flag and the language (logout).
 * The generic getPrefString/getPrefInt keys, the helpline numbers and the terms text live in the
 * default SharedPreferences instead, which MnovaSplash writes and HelpLineActivity reads directly,
 * so clearData() leaves them alone.
 */
public class Pref {
    private static Pref ourInstance;
    private final SharedPreferences sp;
    private final SharedPreferences def;

    /** Mirrors isIsMnova() for callers that read it as a field. */
    public boolean isMnova;

    public static Pref getIn() {
        if (ourInstance == null) {
            ourInstance = new Pref(MeltevelApplication.app_ctx);
        }
        return ourInstance;
    }

    private Pref(Context context) {
        sp = context.getSharedPreferences("meltevel_pref", Context.MODE_PRIVATE);
        def = PreferenceManager.getDefaultSharedPreferences(context);
        isMnova = b("ismnova");
    }

    /**
     * "Remember me" outlives a logout: the login screen that follows fills these in again. So do the
     * first-run flag (Splash then opens the login screen) and the chosen language.
     */
    private static final String[] REMEMBERED = {"ischecked", "login_username", "login_password",
            "ischecked_agent", "login_username_agent", "login_password_agent", "firsttimeuser", "lang"};

    public static void clearData() {
        SharedPreferences.Editor editor = getIn().sp.edit().clear();
        for (String k : REMEMBERED) {
            Object v = getIn().sp.getAll().get(k);
            if (v instanceof Boolean) {
                editor.putBoolean(k, (Boolean) v);
            } else if (v != null) {
                editor.putString(k, (String) v);
            }
        }
        editor.apply();
        getIn().isMnova = false;
    }

    private String s(String k) { return sp.getString(k, ""); }
    private void s(String k, String v) { sp.edit().putString(k, v).apply(); }
    private int i(String k) { return sp.getInt(k, 0); }
    private void i(String k, int v) { sp.edit().putInt(k, v).apply(); }
    private boolean b(String k) { return sp.getBoolean(k, false); }
    private void b(String k, boolean v) { sp.edit().putBoolean(k, v).apply(); }

    public String getPrefString(String key) { return def.getString(key, ""); }
    public void setPrefString(String key, String v) { def.edit().putString(key, v).apply(); }
    public int getPrefInt(String key) { return def.getInt(key, 0); }
    public void setPrefInt(String key, int v) { def.edit().putInt(key, v).apply(); }
    public void setHelpline_east(String v) { setPrefString("helpline_east", v); }
    public void setHelpline_north(String v) { setPrefString("helpline_north", v); }
    public void setHelpline_south(String v) { setPrefString("helpline_south", v); }
    public void setHelpline_west(String v) { setPrefString("helpline_west", v); }
    public void setTc_text(String v) { setPrefString("tc_text", v); }
    public void setTcflag(String v) { setPrefString("tcflag", v); }

    /** Session keys from the getsessionkey/login answers: dynKey encrypts later calls when encryption is on. */
    public void setSecureKeys(String dynKey, boolean encryption, String sharedKey) {
        sp.edit().putString("sharedkey", dynKey).putBoolean("en_de_flag", encryption).putString("devicekey", sharedKey).apply();
    }
    public String getSharedkey() { return s("sharedkey"); }
    public boolean getEn_de_flag() { return b("en_de_flag"); }
    public String getDeviceId() { return s("deviceid"); }
    public void saveDeviceId(String v) { s("deviceid", v); }
    public boolean isBGVVuser() { return b("bgvuser"); }
    public void setBGVUser(boolean v) { b("bgvuser", v); }
    public boolean isCustomer() { return b("customer"); }
    public void setCustomerFlag(boolean v) { b("customer", v); }
    public boolean isFirstTimeUser() { return sp.getBoolean("firsttimeuser", true); }
    public void setFirstTimeUserStatus(boolean v) { b("firsttimeuser", v); }
    public boolean isIsMnova() { return isMnova; }
    public void setIsMnova(boolean v) { isMnova = v; b("ismnova", v); }

    /** The chosen language as the server names it (getLang() holds the locale code). */
    public String getLangText() {
        switch (getLang()) {
            case "":
            case "en":
                return "english";
            case "hi":
                return "hindi";
            case "te":
                return "telugu";
            default:
                return getLang();
        }
    }

    public String getAgentName() { return s("agentname"); }
    public void setAgentName(String v) { s("agentname", v); }
    public String getAmount_msg() { return s("amount_msg"); }
    public void setAmount_msg(String v) { s("amount_msg", v); }
    public void setApp_url(String v) { s("app_url", v); }
    public String getAppCode() { return s("appcode"); }
    public void setAppCode(String v) { s("appcode", v); }
    public String getAppointment_schedule() { return s("appointment_schedule"); }
    public void setAppointment_schedule(String v) { s("appointment_schedule", v); }
    public int getAssigned_cases_count() { return i("assigned_cases_count"); }
    public void setAssigned_cases_count(int v) { i("assigned_cases_count", v); }
    public String getAuto_allocation_reject_reasons() { return s("auto_allocation_reject_reasons"); }
    public void setAuto_allocation_reject_reasons(String v) { s("auto_allocation_reject_reasons", v); }
    public int getBgv_assigned_cases_count() { return i("bgv_assigned_cases_count"); }
    public void setBgv_assigned_cases_count(int v) { i("bgv_assigned_cases_count", v); }
    public int getBgv_insuff_cases_count() { return i("bgv_insuff_cases_count"); }
    public void setBgv_insuff_cases_count(int v) { i("bgv_insuff_cases_count", v); }
    public int getBgv_review_cases_count() { return i("bgv_review_cases_count"); }
    public void setBgv_review_cases_count(int v) { i("bgv_review_cases_count", v); }
    public int getBgv_submitted_cases_count() { return i("bgv_submitted_cases_count"); }
    public void setBgv_submitted_cases_count(int v) { i("bgv_submitted_cases_count", v); }
    public String getBotQuestions() { return s("botquestions"); }
    public void setBotQuestions(String v) { s("botquestions", v); }
    public String getBranch_id() { return s("branch_id"); }
    public void setBranch_id(String v) { s("branch_id", v); }
    public void setBranchusercount(int v) { i("branchusercount", v); }
    public String getBypass_screen4() { return s("bypass_screen4"); }
    public void setBypass_screen4(String v) { s("bypass_screen4", v); }
    public String getCaseName() { return s("casename"); }
    public void setCaseName(String v) { s("casename", v); }
    public int getChatBotResponseCount() { return i("chatbotresponsecount"); }
    public void setChatBotResponseCount(int v) { i("chatbotresponsecount", v); }
    public String getCity() { return s("city"); }
    public void setCity(String v) { s("city", v); }
    public String getClient_cat_id() { return s("client_cat_id"); }
    public void setClient_cat_id(String v) { s("client_cat_id", v); }
    public void setClient_logo_exist(String v) { s("client_logo_exist", v); }
    public void setCo_retake_remarks(String v) { s("co_retake_remarks", v); }
    public String getCo_user() { return s("co_user"); }
    public void setCo_user(String v) { s("co_user", v); }
    public String getComp_id() { return s("comp_id"); }
    public void setComp_id(String v) { s("comp_id", v); }
    public int getCompleted_cases_count() { return i("completed_cases_count"); }
    public void setCompleted_cases_count(int v) { i("completed_cases_count", v); }
    public void setCompressflag(boolean v) { b("compressflag", v); }
    public String getCreate_case_flow() { return s("create_case_flow"); }
    public void setCreate_case_flow(String v) { s("create_case_flow", v); }
    public String getCreated_by_user_id() { return s("created_by_user_id"); }
    public void setCreated_by_user_id(String v) { s("created_by_user_id", v); }
    public String getCrt() { return s("crt"); }
    public void setCrt(String v) { s("crt", v); }
    public String getDirect_flow() { return s("direct_flow"); }
    public void setDirect_flow(String v) { s("direct_flow", v); }
    public int getDistance_frequency() { return i("distance_frequency"); }
    public void setDistance_frequency(int v) { i("distance_frequency", v); }
    public boolean isDuty_enable() { return b("duty_enable"); }
    public void setDuty_enable(boolean v) { b("duty_enable", v); }
    public void setEmail(String v) { s("email", v); }
    public String getEmp_id() { return s("emp_id"); }
    public void setEmp_id(String v) { s("emp_id", v); }
    public String getErrorApi() { return s("errorapi"); }
    public void setErrorApi(String v) { s("errorapi", v); }
    public String getExport_offline_gallery() { return s("export_offline_gallery"); }
    public void setExport_offline_gallery(String v) { s("export_offline_gallery", v); }
    public String getExpress_flow() { return s("express_flow"); }
    public void setExpress_flow(String v) { s("express_flow", v); }
    public String getFcm_token() { return s("fcm_token"); }
    public void setFcm_token(String v) { s("fcm_token", v); }
    public boolean isFCMCalled() { return b("fcmcalled"); }
    public void setFCMCalled(boolean v) { b("fcmcalled", v); }
    public String getFe_reject_flow() { return s("fe_reject_flow"); }
    public void setFe_reject_flow(String v) { s("fe_reject_flow", v); }
    public String getFe_reject_reasons() { return s("fe_reject_reasons"); }
    public void setFe_reject_reasons(String v) { s("fe_reject_reasons", v); }
    public void setFilesize(int v) { i("filesize", v); }
    public String getHide_fields() { return s("hide_fields"); }
    public void setHide_fields(String v) { s("hide_fields", v); }
    public void setHomeApi_Update(String v) { s("homeapi_update", v); }
    public String getIcon_sync_updatedate() { return s("icon_sync_updatedate"); }
    public void setIcon_sync_updatedate(String v) { s("icon_sync_updatedate", v); }
    public String getId() { return s("id"); }
    public void setId(String v) { s("id", v); }
    public String getIgnore_branch_users_response() { return s("ignore_branch_users_response"); }
    public void setIgnore_branch_users_response(String v) { s("ignore_branch_users_response", v); }
    public String getImageflow_alert_text() { return s("imageflow_alert_text"); }
    public void setImageflow_alert_text(String v) { s("imageflow_alert_text", v); }
    public int getIn_progress_cases_count() { return i("in_progress_cases_count"); }
    public void setIn_progress_cases_count(int v) { i("in_progress_cases_count", v); }
    public void setIndus_user(int v) { i("indus_user", v); }
    public String getInsuff_flow() { return s("insuff_flow"); }
    public void setInsuff_flow(String v) { s("insuff_flow", v); }
    public boolean isIntro_flag() { return b("intro_flag"); }
    public void setIntro_flag(boolean v) { b("intro_flag", v); }
    public boolean isIschecked() { return b("ischecked"); }
    public void setIschecked(boolean v) { b("ischecked", v); }
    public boolean isIschecked_agent() { return b("ischecked_agent"); }
    public void setIschecked_agent(boolean v) { b("ischecked_agent", v); }
    public boolean getIsCritical() { return b("iscritical"); }
    public void setIsCritical(boolean v) { b("iscritical", v); }
    /** English until a language is chosen (screens compare it with "en" and "hi"). */
    public String getLang() { return sp.getString("lang", "en"); }
    public void setLang(String v) { s("lang", v); }
    public String getLastAppOpenTime() { return s("lastappopentime"); }
    public void setLastAppOpenTime(String v) { s("lastappopentime", v); }
    public String getLocationUpdateCaseId() { return s("locationupdatecaseid"); }
    public void setLocationUpdateCaseId(String v) { s("locationupdatecaseid", v); }
    public String getLogin_password() { return s("login_password"); }
    public void setLogin_password(String v) { s("login_password", v); }
    public String getLogin_password_agent() { return s("login_password_agent"); }
    public void setLogin_password_agent(String v) { s("login_password_agent", v); }
    public String getLogin_username() { return s("login_username"); }
    public void setLogin_username(String v) { s("login_username", v); }
    public String getLogin_username_agent() { return s("login_username_agent"); }
    public void setLogin_username_agent(String v) { s("login_username_agent", v); }
    public String getLoginType() { return s("logintype"); }
    public void setLoginType(String v) { s("logintype", v); }
    public void setLogo(String v) { s("logo", v); }
    public void setMaxcompression(int v) { i("maxcompression", v); }
    public void setMediumcompression(int v) { i("mediumcompression", v); }
    public void setMFGYear(String v) { s("mfgyear", v); }
    public void setMincompression(int v) { i("mincompression", v); }
    public boolean isMnovaReturnFlow() { return b("mnovareturnflow"); }
    public void setMnovaReturnFlow(boolean v) { b("mnovareturnflow", v); }
    public String getMobile() { return s("mobile"); }
    public void setMobile(String v) { s("mobile", v); }
    public int getNewVersion() { return i("newversion"); }
    public void setNewVersion(int v) { i("newversion", v); }
    public int getOff_duty_time() { return i("off_duty_time"); }
    public void setOff_duty_time(int v) { i("off_duty_time", v); }
    public void setOffline_delete_time(String v) { s("offline_delete_time", v); }
    public void setOffline_disable_time(int v) { i("offline_disable_time", v); }
    public String getOn_duty() { return s("on_duty"); }
    public void setOn_duty(String v) { s("on_duty", v); }
    public String getOn_duty_date() { return s("on_duty_date"); }
    public void setOn_duty_date(String v) { s("on_duty_date", v); }
    public String getParent_id() { return s("parent_id"); }
    public void setParent_id(String v) { s("parent_id", v); }
    public String getPassword_login() { return s("password_login"); }
    public void setPassword_login(String v) { s("password_login", v); }
    public String getPayment_policy() { return s("payment_policy"); }
    public void setPayment_policy(String v) { s("payment_policy", v); }
    public String getPhone_number() { return s("phone_number"); }
    public void setPhone_number(String v) { s("phone_number", v); }
    public int getPlaystore_version() { return i("playstore_version"); }
    public void setPlaystore_version(int v) { i("playstore_version", v); }
    public String getPopup_description() { return s("popup_description"); }
    public void setPopup_description(String v) { s("popup_description", v); }
    public String getPopup_header() { return s("popup_header"); }
    public void setPopup_header(String v) { s("popup_header", v); }
    public boolean isPreview_show_app() { return b("preview_show_app"); }
    public void setPreview_show_app(boolean v) { b("preview_show_app", v); }
    public int getPreview_transition() { return i("preview_transition"); }
    public String getPrivacy_policy() { return s("privacy_policy"); }
    public void setPrivacy_policy(String v) { s("privacy_policy", v); }
    public String getProfileImage() { return s("profileimage"); }
    public void setProfileImage(String v) { s("profileimage", v); }
    public String getProposalID() { return s("proposalid"); }
    public void setProposalID(String v) { s("proposalid", v); }
    public String getRegion_id() { return s("region_id"); }
    public void setRegion_id(String v) { s("region_id", v); }
    public String getRequest_customer() { return s("request_customer"); }
    public void setRequest_customer(String v) { s("request_customer", v); }
    public String getRequest_internal() { return s("request_internal"); }
    public void setRequest_internal(String v) { s("request_internal", v); }
    public String getRequest_meltevel() { return s("request_meltevel"); }
    public void setRequest_meltevel(String v) { s("request_meltevel", v); }
    public int getRequested_cases_count() { return i("requested_cases_count"); }
    public void setRequested_cases_count(int v) { i("requested_cases_count", v); }
    public String getRole() { return s("role"); }
    public void setRole(String v) { s("role", v); }
    public String getRoleTypeValue() { return s("roletypevalue"); }
    public void setRoleTypeValue(String v) { s("roletypevalue", v); }
    public String getShow_offline_gallery() { return s("show_offline_gallery"); }
    public void setShow_offline_gallery(String v) { s("show_offline_gallery", v); }
    public String getShow_payment_flow() { return s("show_payment_flow"); }
    public void setShow_payment_flow(String v) { s("show_payment_flow", v); }
    public boolean isSpotLightShown() { return b("spotlightshown"); }
    public void setSpotLightShown(boolean v) { b("spotlightshown", v); }
    public boolean isSpotLightShownForGuest() { return b("spotlightshownforguest"); }
    public void setSpotLightShownForGuest(boolean v) { b("spotlightshownforguest", v); }
    public boolean isSpotLightShownForLogin() { return b("spotlightshownforlogin"); }
    public void setSpotLightShownForLogin(boolean v) { b("spotlightshownforlogin", v); }
    public String getStage_filters() { return s("stage_filters"); }
    public void setStage_filters(String v) { s("stage_filters", v); }
    public String getState() { return s("state"); }
    public void setState(String v) { s("state", v); }
    public int getSubmitted_cases_count() { return i("submitted_cases_count"); }
    public void setSubmitted_cases_count(int v) { i("submitted_cases_count", v); }
    public boolean getSync() { return b("sync"); }
    public void setSync(boolean v) { b("sync", v); }
    public String getSync_updatedate() { return s("sync_updatedate"); }
    public void setSync_updatedate(String v) { s("sync_updatedate", v); }
    public String getSync_updatedate_guest() { return s("sync_updatedate_guest"); }
    public void setSync_updatedate_guest(String v) { s("sync_updatedate_guest", v); }
    public int getTemplate_count() { return i("template_count"); }
    public void setTemplate_count(int v) { i("template_count", v); }
    public int getTime_frequency() { return i("time_frequency"); }
    public void setTime_frequency(int v) { i("time_frequency", v); }
    public String getTimercount() { return s("timercount"); }
    public void setTimercount(String v) { s("timercount", v); }
    public boolean isUpdateFlag() { return b("updateflag"); }
    public void setUpdateFlag(boolean v) { b("updateflag", v); }
    public boolean isUpdateFlagReady() { return b("updateflagready"); }
    public void setUpdateFlagReady(boolean v) { b("updateflagready", v); }
    public String getUpdateTime() { return s("updatetime"); }
    public void setUpdateTime(String v) { s("updatetime", v); }
    public int getUser_category() { return i("user_category"); }
    public void setUser_category(int v) { i("user_category", v); }
    public boolean getUserLoginStatus() { return b("userloginstatus"); }
    public void setUserLoginStatus(boolean v) { b("userloginstatus", v); }
    public String getUserName() { return s("username"); }
    public void setUserName(String v) { s("username", v); }
    public String getUserType() { return s("usertype"); }
    public void setUserType(String v) { s("usertype", v); }
    public String getVahan_flow_eligible() { return s("vahan_flow_eligible"); }
    public void setVahan_flow_eligible(String v) { s("vahan_flow_eligible", v); }
    public String getVariant_optional() { return s("variant_optional"); }
    public void setVariant_optional(String v) { s("variant_optional", v); }
    public int getVersion() { return i("version"); }
    public void setVersion(int v) { i("version", v); }
    public void setVideo_link(String v) { s("video_link", v); }
    public String getVideo_timestamp() { return s("video_timestamp"); }
    public void setVideo_timestamp(String v) { s("video_timestamp", v); }
}
