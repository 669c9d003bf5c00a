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
        isMnova = getBoolean("ismnova");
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

    private String getString(String k) { return sp.getString(k, ""); }
    private void putString(String k, String v) { sp.edit().putString(k, v).apply(); }
    private int getInt(String k) { return sp.getInt(k, 0); }
    private void putInt(String k, int v) { sp.edit().putInt(k, v).apply(); }
    private boolean getBoolean(String k) { return sp.getBoolean(k, false); }
    private void putBoolean(String k, boolean v) { sp.edit().putBoolean(k, v).apply(); }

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
    public String getSharedkey() { return getString("sharedkey"); }
    public boolean getEn_de_flag() { return getBoolean("en_de_flag"); }
    public String getDeviceId() { return getString("deviceid"); }
    public void saveDeviceId(String v) { putString("deviceid", v); }
    public boolean isBGVVuser() { return getBoolean("bgvuser"); }
    public void setBGVUser(boolean v) { putBoolean("bgvuser", v); }
    public boolean isCustomer() { return getBoolean("customer"); }
    public void setCustomerFlag(boolean v) { putBoolean("customer", v); }
    public boolean isFirstTimeUser() { return sp.getBoolean("firsttimeuser", true); }
    public void setFirstTimeUserStatus(boolean v) { putBoolean("firsttimeuser", v); }
    public boolean isIsMnova() { return isMnova; }
    public void setIsMnova(boolean v) { isMnova = v; putBoolean("ismnova", v); }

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

    public String getAgentName() { return getString("agentname"); }
    public void setAgentName(String v) { putString("agentname", v); }
    public String getAmount_msg() { return getString("amount_msg"); }
    public void setAmount_msg(String v) { putString("amount_msg", v); }
    public void setApp_url(String v) { putString("app_url", v); }
    public String getAppCode() { return getString("appcode"); }
    public void setAppCode(String v) { putString("appcode", v); }
    public String getAppointment_schedule() { return getString("appointment_schedule"); }
    public void setAppointment_schedule(String v) { putString("appointment_schedule", v); }
    public int getAssigned_cases_count() { return getInt("assigned_cases_count"); }
    public void setAssigned_cases_count(int v) { putInt("assigned_cases_count", v); }
    public String getAuto_allocation_reject_reasons() { return getString("auto_allocation_reject_reasons"); }
    public void setAuto_allocation_reject_reasons(String v) { putString("auto_allocation_reject_reasons", v); }
    public int getBgv_assigned_cases_count() { return getInt("bgv_assigned_cases_count"); }
    public void setBgv_assigned_cases_count(int v) { putInt("bgv_assigned_cases_count", v); }
    public int getBgv_insuff_cases_count() { return getInt("bgv_insuff_cases_count"); }
    public void setBgv_insuff_cases_count(int v) { putInt("bgv_insuff_cases_count", v); }
    public int getBgv_review_cases_count() { return getInt("bgv_review_cases_count"); }
    public void setBgv_review_cases_count(int v) { putInt("bgv_review_cases_count", v); }
    public int getBgv_submitted_cases_count() { return getInt("bgv_submitted_cases_count"); }
    public void setBgv_submitted_cases_count(int v) { putInt("bgv_submitted_cases_count", v); }
    public String getBotQuestions() { return getString("botquestions"); }
    public void setBotQuestions(String v) { putString("botquestions", v); }
    public String getBranch_id() { return getString("branch_id"); }
    public void setBranch_id(String v) { putString("branch_id", v); }
    public void setBranchusercount(int v) { putInt("branchusercount", v); }
    public String getBypass_screen4() { return getString("bypass_screen4"); }
    public void setBypass_screen4(String v) { putString("bypass_screen4", v); }
    public String getCaseName() { return getString("casename"); }
    public void setCaseName(String v) { putString("casename", v); }
    public int getChatBotResponseCount() { return getInt("chatbotresponsecount"); }
    public void setChatBotResponseCount(int v) { putInt("chatbotresponsecount", v); }
    public String getCity() { return getString("city"); }
    public void setCity(String v) { putString("city", v); }
    public String getClient_cat_id() { return getString("client_cat_id"); }
    public void setClient_cat_id(String v) { putString("client_cat_id", v); }
    public void setClient_logo_exist(String v) { putString("client_logo_exist", v); }
    public void setCo_retake_remarks(String v) { putString("co_retake_remarks", v); }
    public String getCo_user() { return getString("co_user"); }
    public void setCo_user(String v) { putString("co_user", v); }
    public String getComp_id() { return getString("comp_id"); }
    public void setComp_id(String v) { putString("comp_id", v); }
    public int getCompleted_cases_count() { return getInt("completed_cases_count"); }
    public void setCompleted_cases_count(int v) { putInt("completed_cases_count", v); }
    public void setCompressflag(boolean v) { putBoolean("compressflag", v); }
    public String getCreate_case_flow() { return getString("create_case_flow"); }
    public void setCreate_case_flow(String v) { putString("create_case_flow", v); }
    public String getCreated_by_user_id() { return getString("created_by_user_id"); }
    public void setCreated_by_user_id(String v) { putString("created_by_user_id", v); }
    public String getCrt() { return getString("crt"); }
    public void setCrt(String v) { putString("crt", v); }
    public String getDirect_flow() { return getString("direct_flow"); }
    public void setDirect_flow(String v) { putString("direct_flow", v); }
    public int getDistance_frequency() { return getInt("distance_frequency"); }
    public void setDistance_frequency(int v) { putInt("distance_frequency", v); }
    public boolean isDuty_enable() { return getBoolean("duty_enable"); }
    public void setDuty_enable(boolean v) { putBoolean("duty_enable", v); }
    public void setEmail(String v) { putString("email", v); }
    public String getEmp_id() { return getString("emp_id"); }
    public void setEmp_id(String v) { putString("emp_id", v); }
    public String getErrorApi() { return getString("errorapi"); }
    public void setErrorApi(String v) { putString("errorapi", v); }
    public String getExport_offline_gallery() { return getString("export_offline_gallery"); }
    public void setExport_offline_gallery(String v) { putString("export_offline_gallery", v); }
    public String getExpress_flow() { return getString("express_flow"); }
    public void setExpress_flow(String v) { putString("express_flow", v); }
    public String getFcm_token() { return getString("fcm_token"); }
    public void setFcm_token(String v) { putString("fcm_token", v); }
    public boolean isFCMCalled() { return getBoolean("fcmcalled"); }
    public void setFCMCalled(boolean v) { putBoolean("fcmcalled", v); }
    public String getFe_reject_flow() { return getString("fe_reject_flow"); }
    public void setFe_reject_flow(String v) { putString("fe_reject_flow", v); }
    public String getFe_reject_reasons() { return getString("fe_reject_reasons"); }
    public void setFe_reject_reasons(String v) { putString("fe_reject_reasons", v); }
    public void setFilesize(int v) { putInt("filesize", v); }
    public String getHide_fields() { return getString("hide_fields"); }
    public void setHide_fields(String v) { putString("hide_fields", v); }
    public void setHomeApi_Update(String v) { putString("homeapi_update", v); }
    public String getIcon_sync_updatedate() { return getString("icon_sync_updatedate"); }
    public void setIcon_sync_updatedate(String v) { putString("icon_sync_updatedate", v); }
    public String getId() { return getString("id"); }
    public void setId(String v) { putString("id", v); }
    public String getIgnore_branch_users_response() { return getString("ignore_branch_users_response"); }
    public void setIgnore_branch_users_response(String v) { putString("ignore_branch_users_response", v); }
    public String getImageflow_alert_text() { return getString("imageflow_alert_text"); }
    public void setImageflow_alert_text(String v) { putString("imageflow_alert_text", v); }
    public int getIn_progress_cases_count() { return getInt("in_progress_cases_count"); }
    public void setIn_progress_cases_count(int v) { putInt("in_progress_cases_count", v); }
    public void setIndus_user(int v) { putInt("indus_user", v); }
    public String getInsuff_flow() { return getString("insuff_flow"); }
    public void setInsuff_flow(String v) { putString("insuff_flow", v); }
    public boolean isIntro_flag() { return getBoolean("intro_flag"); }
    public void setIntro_flag(boolean v) { putBoolean("intro_flag", v); }
    public boolean isIschecked() { return getBoolean("ischecked"); }
    public void setIschecked(boolean v) { putBoolean("ischecked", v); }
    public boolean isIschecked_agent() { return getBoolean("ischecked_agent"); }
    public void setIschecked_agent(boolean v) { putBoolean("ischecked_agent", v); }
    public boolean getIsCritical() { return getBoolean("iscritical"); }
    public void setIsCritical(boolean v) { putBoolean("iscritical", v); }
    /** English until a language is chosen (screens compare it with "en" and "hi"). */
    public String getLang() { return sp.getString("lang", "en"); }
    public void setLang(String v) { putString("lang", v); }
    public String getLastAppOpenTime() { return getString("lastappopentime"); }
    public void setLastAppOpenTime(String v) { putString("lastappopentime", v); }
    public String getLocationUpdateCaseId() { return getString("locationupdatecaseid"); }
    public void setLocationUpdateCaseId(String v) { putString("locationupdatecaseid", v); }
    public String getLogin_password() { return getString("login_password"); }
    public void setLogin_password(String v) { putString("login_password", v); }
    public String getLogin_password_agent() { return getString("login_password_agent"); }
    public void setLogin_password_agent(String v) { putString("login_password_agent", v); }
    public String getLogin_username() { return getString("login_username"); }
    public void setLogin_username(String v) { putString("login_username", v); }
    public String getLogin_username_agent() { return getString("login_username_agent"); }
    public void setLogin_username_agent(String v) { putString("login_username_agent", v); }
    public String getLoginType() { return getString("logintype"); }
    public void setLoginType(String v) { putString("logintype", v); }
    public void setLogo(String v) { putString("logo", v); }
    public void setMaxcompression(int v) { putInt("maxcompression", v); }
    public void setMediumcompression(int v) { putInt("mediumcompression", v); }
    public void setMFGYear(String v) { putString("mfgyear", v); }
    public void setMincompression(int v) { putInt("mincompression", v); }
    public boolean isMnovaReturnFlow() { return getBoolean("mnovareturnflow"); }
    public void setMnovaReturnFlow(boolean v) { putBoolean("mnovareturnflow", v); }
    public String getMobile() { return getString("mobile"); }
    public void setMobile(String v) { putString("mobile", v); }
    public int getNewVersion() { return getInt("newversion"); }
    public void setNewVersion(int v) { putInt("newversion", v); }
    public int getOff_duty_time() { return getInt("off_duty_time"); }
    public void setOff_duty_time(int v) { putInt("off_duty_time", v); }
    public void setOffline_delete_time(String v) { putString("offline_delete_time", v); }
    public void setOffline_disable_time(int v) { putInt("offline_disable_time", v); }
    public String getOn_duty() { return getString("on_duty"); }
    public void setOn_duty(String v) { putString("on_duty", v); }
    public String getOn_duty_date() { return getString("on_duty_date"); }
    public void setOn_duty_date(String v) { putString("on_duty_date", v); }
    public String getParent_id() { return getString("parent_id"); }
    public void setParent_id(String v) { putString("parent_id", v); }
    public String getPassword_login() { return getString("password_login"); }
    public void setPassword_login(String v) { putString("password_login", v); }
    public String getPayment_policy() { return getString("payment_policy"); }
    public void setPayment_policy(String v) { putString("payment_policy", v); }
    public String getPhone_number() { return getString("phone_number"); }
    public void setPhone_number(String v) { putString("phone_number", v); }
    public int getPlaystore_version() { return getInt("playstore_version"); }
    public void setPlaystore_version(int v) { putInt("playstore_version", v); }
    public String getPopup_description() { return getString("popup_description"); }
    public void setPopup_description(String v) { putString("popup_description", v); }
    public String getPopup_header() { return getString("popup_header"); }
    public void setPopup_header(String v) { putString("popup_header", v); }
    public boolean isPreview_show_app() { return getBoolean("preview_show_app"); }
    public void setPreview_show_app(boolean v) { putBoolean("preview_show_app", v); }
    public int getPreview_transition() { return getInt("preview_transition"); }
    public String getPrivacy_policy() { return getString("privacy_policy"); }
    public void setPrivacy_policy(String v) { putString("privacy_policy", v); }
    public String getProfileImage() { return getString("profileimage"); }
    public void setProfileImage(String v) { putString("profileimage", v); }
    public String getProposalID() { return getString("proposalid"); }
    public void setProposalID(String v) { putString("proposalid", v); }
    public String getRegion_id() { return getString("region_id"); }
    public void setRegion_id(String v) { putString("region_id", v); }
    public String getRequest_customer() { return getString("request_customer"); }
    public void setRequest_customer(String v) { putString("request_customer", v); }
    public String getRequest_internal() { return getString("request_internal"); }
    public void setRequest_internal(String v) { putString("request_internal", v); }
    public String getRequest_meltevel() { return getString("request_meltevel"); }
    public void setRequest_meltevel(String v) { putString("request_meltevel", v); }
    public int getRequested_cases_count() { return getInt("requested_cases_count"); }
    public void setRequested_cases_count(int v) { putInt("requested_cases_count", v); }
    public String getRole() { return getString("role"); }
    public void setRole(String v) { putString("role", v); }
    public String getRoleTypeValue() { return getString("roletypevalue"); }
    public void setRoleTypeValue(String v) { putString("roletypevalue", v); }
    public String getShow_offline_gallery() { return getString("show_offline_gallery"); }
    public void setShow_offline_gallery(String v) { putString("show_offline_gallery", v); }
    public String getShow_payment_flow() { return getString("show_payment_flow"); }
    public void setShow_payment_flow(String v) { putString("show_payment_flow", v); }
    public boolean isSpotLightShown() { return getBoolean("spotlightshown"); }
    public void setSpotLightShown(boolean v) { putBoolean("spotlightshown", v); }
    public boolean isSpotLightShownForGuest() { return getBoolean("spotlightshownforguest"); }
    public void setSpotLightShownForGuest(boolean v) { putBoolean("spotlightshownforguest", v); }
    public boolean isSpotLightShownForLogin() { return getBoolean("spotlightshownforlogin"); }
    public void setSpotLightShownForLogin(boolean v) { putBoolean("spotlightshownforlogin", v); }
    public String getStage_filters() { return getString("stage_filters"); }
    public void setStage_filters(String v) { putString("stage_filters", v); }
    public String getState() { return getString("state"); }
    public void setState(String v) { putString("state", v); }
    public int getSubmitted_cases_count() { return getInt("submitted_cases_count"); }
    public void setSubmitted_cases_count(int v) { putInt("submitted_cases_count", v); }
    public boolean getSync() { return getBoolean("sync"); }
    public void setSync(boolean v) { putBoolean("sync", v); }
    public String getSync_updatedate() { return getString("sync_updatedate"); }
    public void setSync_updatedate(String v) { putString("sync_updatedate", v); }
    public String getSync_updatedate_guest() { return getString("sync_updatedate_guest"); }
    public void setSync_updatedate_guest(String v) { putString("sync_updatedate_guest", v); }
    public int getTemplate_count() { return getInt("template_count"); }
    public void setTemplate_count(int v) { putInt("template_count", v); }
    public int getTime_frequency() { return getInt("time_frequency"); }
    public void setTime_frequency(int v) { putInt("time_frequency", v); }
    public String getTimercount() { return getString("timercount"); }
    public void setTimercount(String v) { putString("timercount", v); }
    public boolean isUpdateFlag() { return getBoolean("updateflag"); }
    public void setUpdateFlag(boolean v) { putBoolean("updateflag", v); }
    public boolean isUpdateFlagReady() { return getBoolean("updateflagready"); }
    public void setUpdateFlagReady(boolean v) { putBoolean("updateflagready", v); }
    public String getUpdateTime() { return getString("updatetime"); }
    public void setUpdateTime(String v) { putString("updatetime", v); }
    public int getUser_category() { return getInt("user_category"); }
    public void setUser_category(int v) { putInt("user_category", v); }
    public boolean getUserLoginStatus() { return getBoolean("userloginstatus"); }
    public void setUserLoginStatus(boolean v) { putBoolean("userloginstatus", v); }
    public String getUserName() { return getString("username"); }
    public void setUserName(String v) { putString("username", v); }
    public String getUserType() { return getString("usertype"); }
    public void setUserType(String v) { putString("usertype", v); }
    public String getVahan_flow_eligible() { return getString("vahan_flow_eligible"); }
    public void setVahan_flow_eligible(String v) { putString("vahan_flow_eligible", v); }
    public String getVariant_optional() { return getString("variant_optional"); }
    public void setVariant_optional(String v) { putString("variant_optional", v); }
    public int getVersion() { return getInt("version"); }
    public void setVersion(int v) { putInt("version", v); }
    public void setVideo_link(String v) { putString("video_link", v); }
    public String getVideo_timestamp() { return getString("video_timestamp"); }
    public void setVideo_timestamp(String v) { putString("video_timestamp", v); }
}
