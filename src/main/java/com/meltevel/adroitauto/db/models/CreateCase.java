package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Room entity for table_create_case, one row per locally held case. rowid is the key the rowid-based DAO
 * methods take. The guest_* values travel with the object only and are not stored.
 */
@Entity(tableName = "table_create_case")
public class CreateCase {
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    @ColumnInfo(name = "user_id")
    private String user_id = "";

    @ColumnInfo(name = "status")
    private String status = "";

    @ColumnInfo(name = "steps")
    private String steps = "";

    @ColumnInfo(name = "img_status")
    private String img_status = "";

    @ColumnInfo(name = "c_date")
    private String c_date = "";

    @ColumnInfo(name = "u_date")
    private String u_date = "";

    @ColumnInfo(name = "case_id")
    private String case_id = "";

    @ColumnInfo(name = "case_offline_id")
    private String case_offline_id = "";

    @ColumnInfo(name = "offline_id")
    private String offline_id = "";

    @ColumnInfo(name = "secondary_case_id")
    private String secondary_case_id = "";

    @ColumnInfo(name = "proposal_id")
    private String proposal_id = "";

    @ColumnInfo(name = "template_id")
    private String template_id = "";

    @ColumnInfo(name = "template_data")
    private String template_data = "";

    @ColumnInfo(name = "field_values")
    private String field_values = "";

    @ColumnInfo(name = "qc_template_id")
    private String qc_template_id = "";

    @ColumnInfo(name = "qc_template_values")
    private String qc_template_values = "";

    @ColumnInfo(name = "screen_2_data")
    private String screen_2_data = "";

    @ColumnInfo(name = "screen_4_data")
    private String screen_4_data = "";

    @ColumnInfo(name = "submit_initiated_at")
    private String submit_initiated_at = "";

    @ColumnInfo(name = "from_mode")
    private String from_mode = "";

    @ColumnInfo(name = "came_type")
    private String came_type = "";

    @ColumnInfo(name = "foldername")
    private String foldername = "";

    @ColumnInfo(name = "created_source")
    private String created_source = "";

    @ColumnInfo(name = "assigned_flag")
    private String assigned_flag = "";

    @ColumnInfo(name = "bypass_screen2")
    private String bypass_screen2 = "";

    @ColumnInfo(name = "cat_id")
    private String cat_id = "";

    @ColumnInfo(name = "cat_name")
    private String cat_name = "";

    @ColumnInfo(name = "client_id")
    private String client_id = "";

    @ColumnInfo(name = "client_name")
    private String client_name = "";

    @ColumnInfo(name = "actual_client_id")
    private String actual_client_id = "";

    @ColumnInfo(name = "actual_client_name")
    private String actual_client_name = "";

    @ColumnInfo(name = "ro_id")
    private String ro_id = "";

    @ColumnInfo(name = "ro_name")
    private String ro_name = "";

    @ColumnInfo(name = "bo_id")
    private String bo_id = "";

    @ColumnInfo(name = "bo_name")
    private String bo_name = "";

    @ColumnInfo(name = "bm_id")
    private String bm_id = "";

    @ColumnInfo(name = "bm_name")
    private String bm_name = "";

    @ColumnInfo(name = "be_id")
    private String be_id = "";

    @ColumnInfo(name = "be_name")
    private String be_name = "";

    @ColumnInfo(name = "business_id")
    private String business_id = "";

    @ColumnInfo(name = "business_name")
    private String business_name = "";

    @ColumnInfo(name = "service_id")
    private String service_id = "";

    @ColumnInfo(name = "service_name")
    private String service_name = "";

    @ColumnInfo(name = "product_id")
    private String product_id = "";

    @ColumnInfo(name = "product_name")
    private String product_name = "";

    @ColumnInfo(name = "product_sub_type_id")
    private String product_sub_type_id = "";

    @ColumnInfo(name = "make")
    private String make = "";

    @ColumnInfo(name = "make_id")
    private String make_id = "";

    @ColumnInfo(name = "model")
    private String model = "";

    @ColumnInfo(name = "model_id")
    private String model_id = "";

    @ColumnInfo(name = "variant_id")
    private String variant_id = "";

    @ColumnInfo(name = "variant_name")
    private String variant_name = "";

    @ColumnInfo(name = "mmv_name")
    private String mmv_name = "";

    @ColumnInfo(name = "reg_num")
    private String reg_num = "";

    @ColumnInfo(name = "chassis_no")
    private String chassis_no = "";

    @ColumnInfo(name = "mfg_year")
    private String mfg_year = "";

    @ColumnInfo(name = "cp_name")
    private String cp_name = "";

    @ColumnInfo(name = "cp_mobile")
    private String cp_mobile = "";

    @ColumnInfo(name = "relation")
    private String relation = "";

    @ColumnInfo(name = "email")
    private String email = "";

    @ColumnInfo(name = "address")
    private String address = "";

    @ColumnInfo(name = "state")
    private String state = "";

    @ColumnInfo(name = "city")
    private String city = "";

    @ColumnInfo(name = "vehicle_location")
    private String vehicle_location = "";

    @ColumnInfo(name = "vehicle_state")
    private String vehicle_state = "";

    @ColumnInfo(name = "vehicle_city")
    private String vehicle_city = "";

    @ColumnInfo(name = "search_mobile")
    private String search_mobile = "";

    @ColumnInfo(name = "proposer_name")
    private String proposer_name = "";

    @ColumnInfo(name = "fee_payment_mode")
    private String fee_payment_mode = "";

    @ColumnInfo(name = "client_ofe_user_id")
    private String client_ofe_user_id = "";

    @ColumnInfo(name = "client_ofe_mobile")
    private String client_ofe_mobile = "";

    @ColumnInfo(name = "client_ofe_name")
    private String client_ofe_name = "";

    @ColumnInfo(name = "format_number")
    private String format_number = "";

    @ColumnInfo(name = "add_ref_number")
    private String add_ref_number = "";

    @ColumnInfo(name = "vahan_data")
    private String vahan_data = "";

    @ColumnInfo(name = "appointment_date_time")
    private String appointmentDateTime = "";

    @ColumnInfo(name = "retake")
    private String retake = "0";

    @ColumnInfo(name = "case_fee")
    private String case_fee = "";

    @ColumnInfo(name = "case_payment_done")
    private String case_payment_done = "n";

    @ColumnInfo(name = "notify_date")
    private String notify_date = "";

    @ColumnInfo(name = "show_preview_image")
    private int show_preview_image = 0;

    @ColumnInfo(name = "preview_image_timer")
    private int preview_image_timer = 0;

    @ColumnInfo(name = "screen_1_flag")
    private boolean screen_1_flag;

    @ColumnInfo(name = "screen_2_flag")
    private boolean screen_2_flag;

    @ColumnInfo(name = "screen_3_flag")
    private boolean screen_3_flag;

    @ColumnInfo(name = "screen_4_flag")
    private boolean screen_4_flag;

    @Ignore
    private String guest_image_rc_path = "";

    @Ignore
    private String guest_remarks = "";

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getImg_status() {
        return img_status;
    }

    public void setImg_status(String img_status) {
        this.img_status = img_status;
    }

    public String getC_date() {
        return c_date;
    }

    public void setC_date(String c_date) {
        this.c_date = c_date;
    }

    public String getU_date() {
        return u_date;
    }

    public void setU_date(String u_date) {
        this.u_date = u_date;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getCase_offline_id() {
        return case_offline_id;
    }

    public void setCase_offline_id(String case_offline_id) {
        this.case_offline_id = case_offline_id;
    }

    public String getOffline_id() {
        return offline_id;
    }

    public void setOffline_id(String offline_id) {
        this.offline_id = offline_id;
    }

    public String getSecondary_case_id() {
        return secondary_case_id;
    }

    public void setSecondary_case_id(String secondary_case_id) {
        this.secondary_case_id = secondary_case_id;
    }

    public String getProposal_id() {
        return proposal_id;
    }

    public void setProposal_id(String proposal_id) {
        this.proposal_id = proposal_id;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getTemplate_data() {
        return template_data;
    }

    public void setTemplate_data(String template_data) {
        this.template_data = template_data;
    }

    public String getField_values() {
        return field_values;
    }

    public void setField_values(String field_values) {
        this.field_values = field_values;
    }

    public String getQc_template_id() {
        return qc_template_id;
    }

    public void setQc_template_id(String qc_template_id) {
        this.qc_template_id = qc_template_id;
    }

    public String getQc_template_values() {
        return qc_template_values;
    }

    public void setQc_template_values(String qc_template_values) {
        this.qc_template_values = qc_template_values;
    }

    public String getScreen_2_data() {
        return screen_2_data;
    }

    public void setScreen_2_data(String screen_2_data) {
        this.screen_2_data = screen_2_data;
    }

    public String getScreen_4_data() {
        return screen_4_data;
    }

    public void setScreen_4_data(String screen_4_data) {
        this.screen_4_data = screen_4_data;
    }

    public String getSubmit_initiated_at() {
        return submit_initiated_at;
    }

    public void setSubmit_initiated_at(String submit_initiated_at) {
        this.submit_initiated_at = submit_initiated_at;
    }

    public String getFrom_mode() {
        return from_mode;
    }

    public void setFrom_mode(String from_mode) {
        this.from_mode = from_mode;
    }

    public String getCame_type() {
        return came_type;
    }

    public void setCame_type(String came_type) {
        this.came_type = came_type;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public String getCreated_source() {
        return created_source;
    }

    public void setCreated_source(String created_source) {
        this.created_source = created_source;
    }

    public String getAssigned_flag() {
        return assigned_flag;
    }

    public void setAssigned_flag(String assigned_flag) {
        this.assigned_flag = assigned_flag;
    }

    public String getBypass_screen2() {
        return bypass_screen2;
    }

    public void setBypass_screen2(String bypass_screen2) {
        this.bypass_screen2 = bypass_screen2;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getActual_client_id() {
        return actual_client_id;
    }

    public void setActual_client_id(String actual_client_id) {
        this.actual_client_id = actual_client_id;
    }

    public String getActual_client_name() {
        return actual_client_name;
    }

    public void setActual_client_name(String actual_client_name) {
        this.actual_client_name = actual_client_name;
    }

    public String getRo_id() {
        return ro_id;
    }

    public void setRo_id(String ro_id) {
        this.ro_id = ro_id;
    }

    public String getRo_name() {
        return ro_name;
    }

    public void setRo_name(String ro_name) {
        this.ro_name = ro_name;
    }

    public String getBo_id() {
        return bo_id;
    }

    public void setBo_id(String bo_id) {
        this.bo_id = bo_id;
    }

    public String getBo_name() {
        return bo_name;
    }

    public void setBo_name(String bo_name) {
        this.bo_name = bo_name;
    }

    public String getBm_id() {
        return bm_id;
    }

    public void setBm_id(String bm_id) {
        this.bm_id = bm_id;
    }

    public String getBm_name() {
        return bm_name;
    }

    public void setBm_name(String bm_name) {
        this.bm_name = bm_name;
    }

    public String getBe_id() {
        return be_id;
    }

    public void setBe_id(String be_id) {
        this.be_id = be_id;
    }

    public String getBe_name() {
        return be_name;
    }

    public void setBe_name(String be_name) {
        this.be_name = be_name;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_sub_type_id() {
        return product_sub_type_id;
    }

    public void setProduct_sub_type_id(String product_sub_type_id) {
        this.product_sub_type_id = product_sub_type_id;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getMake_id() {
        return make_id;
    }

    public void setMake_id(String make_id) {
        this.make_id = make_id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public String getVariant_name() {
        return variant_name;
    }

    public void setVariant_name(String variant_name) {
        this.variant_name = variant_name;
    }

    public String getMmv_name() {
        return mmv_name;
    }

    public void setMmv_name(String mmv_name) {
        this.mmv_name = mmv_name;
    }

    public String getReg_num() {
        return reg_num;
    }

    public void setReg_num(String reg_num) {
        this.reg_num = reg_num;
    }

    public String getChassis_no() {
        return chassis_no;
    }

    public void setChassis_no(String chassis_no) {
        this.chassis_no = chassis_no;
    }

    public String getMfg_year() {
        return mfg_year;
    }

    public void setMfg_year(String mfg_year) {
        this.mfg_year = mfg_year;
    }

    public String getCp_name() {
        return cp_name;
    }

    public void setCp_name(String cp_name) {
        this.cp_name = cp_name;
    }

    public String getCp_mobile() {
        return cp_mobile;
    }

    public void setCp_mobile(String cp_mobile) {
        this.cp_mobile = cp_mobile;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getVehicle_location() {
        return vehicle_location;
    }

    public void setVehicle_location(String vehicle_location) {
        this.vehicle_location = vehicle_location;
    }

    public String getVehicle_state() {
        return vehicle_state;
    }

    public void setVehicle_state(String vehicle_state) {
        this.vehicle_state = vehicle_state;
    }

    public String getVehicle_city() {
        return vehicle_city;
    }

    public void setVehicle_city(String vehicle_city) {
        this.vehicle_city = vehicle_city;
    }

    public String getSearch_mobile() {
        return search_mobile;
    }

    public void setSearch_mobile(String search_mobile) {
        this.search_mobile = search_mobile;
    }

    public String getProposer_name() {
        return proposer_name;
    }

    public void setProposer_name(String proposer_name) {
        this.proposer_name = proposer_name;
    }

    public String getFee_payment_mode() {
        return fee_payment_mode;
    }

    public void setFee_payment_mode(String fee_payment_mode) {
        this.fee_payment_mode = fee_payment_mode;
    }

    public String getClient_ofe_user_id() {
        return client_ofe_user_id;
    }

    public void setClient_ofe_user_id(String client_ofe_user_id) {
        this.client_ofe_user_id = client_ofe_user_id;
    }

    public String getClient_ofe_mobile() {
        return client_ofe_mobile;
    }

    public void setClient_ofe_mobile(String client_ofe_mobile) {
        this.client_ofe_mobile = client_ofe_mobile;
    }

    public String getClient_ofe_name() {
        return client_ofe_name;
    }

    public void setClient_ofe_name(String client_ofe_name) {
        this.client_ofe_name = client_ofe_name;
    }

    public String getFormat_number() {
        return format_number;
    }

    public void setFormat_number(String format_number) {
        this.format_number = format_number;
    }

    public String getAdd_ref_number() {
        return add_ref_number;
    }

    public void setAdd_ref_number(String add_ref_number) {
        this.add_ref_number = add_ref_number;
    }

    public String getVahan_data() {
        return vahan_data;
    }

    public void setVahan_data(String vahan_data) {
        this.vahan_data = vahan_data;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }

    public String getRetake() {
        return retake;
    }

    public void setRetake(String retake) {
        this.retake = retake;
    }

    public String getCase_fee() {
        return case_fee;
    }

    public void setCase_fee(String case_fee) {
        this.case_fee = case_fee;
    }

    public String getCase_payment_done() {
        return case_payment_done;
    }

    public void setCase_payment_done(String case_payment_done) {
        this.case_payment_done = case_payment_done;
    }

    public String getNotify_date() {
        return notify_date;
    }

    public void setNotify_date(String notify_date) {
        this.notify_date = notify_date;
    }

    public int getShow_preview_image() {
        return show_preview_image;
    }

    public void setShow_preview_image(int show_preview_image) {
        this.show_preview_image = show_preview_image;
    }

    public int getPreview_image_timer() {
        return preview_image_timer;
    }

    public void setPreview_image_timer(int preview_image_timer) {
        this.preview_image_timer = preview_image_timer;
    }

    public boolean isScreen_1_flag() {
        return screen_1_flag;
    }

    public void setScreen_1_flag(boolean screen_1_flag) {
        this.screen_1_flag = screen_1_flag;
    }

    public boolean isScreen_2_flag() {
        return screen_2_flag;
    }

    public void setScreen_2_flag(boolean screen_2_flag) {
        this.screen_2_flag = screen_2_flag;
    }

    public boolean isScreen_3_flag() {
        return screen_3_flag;
    }

    public void setScreen_3_flag(boolean screen_3_flag) {
        this.screen_3_flag = screen_3_flag;
    }

    public boolean isScreen_4_flag() {
        return screen_4_flag;
    }

    public void setScreen_4_flag(boolean screen_4_flag) {
        this.screen_4_flag = screen_4_flag;
    }

    public String getGuest_image_rc_path() {
        return guest_image_rc_path;
    }

    public void setGuest_image_rc_path(String guest_image_rc_path) {
        this.guest_image_rc_path = guest_image_rc_path;
    }

    public String getGuest_remarks() {
        return guest_remarks;
    }

    public void setGuest_remarks(String guest_remarks) {
        this.guest_remarks = guest_remarks;
    }
}
