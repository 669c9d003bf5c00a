package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room takes the table name from this annotation, not from the class name. Renaming the class
 * leaves the stored table alone, but changing tableName or any ColumnInfo name changes the schema,
 * which Room accepts only with a new database version and a migration or destructive fallback.
 */
@Entity(tableName = "table_bgv_create_case")
public class BGVCreateCase {

    /**
     * Because the key is a primitive int starting at 0, Room treats 0 as not set on insert and
     * lets SQLite assign the next row id. An object with a non-zero rowid inserts under that exact
     * key instead, which can collide with an existing row.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    /**
     * Each id and its display name (service type, product sub type, business type, sub service
     * type, product type) sit in separate columns. Nothing here keeps an id and its name in step,
     * so code that changes one must also set the other.
     */
    @ColumnInfo(name = "service_type_id")
    private String service_type_id = "";

    @ColumnInfo(name = "product_sub_type_id")
    private String product_sub_type_id = "";

    @ColumnInfo(name = "cp_mobile")
    private String cp_mobile = "";

    @ColumnInfo(name = "cbo_id")
    private String cbo_id = "";

    @ColumnInfo(name = "reg_no")
    private String reg_no = "";

    @ColumnInfo(name = "cp_name")
    private String cp_name = "";

    @ColumnInfo(name = "screen")
    private String screen = "";

    @ColumnInfo(name = "created_source")
    private String created_source = "";

    @ColumnInfo(name = "business_type_name")
    private String business_type_name = "";

    @ColumnInfo(name = "product_sub_type_name")
    private String product_sub_type_name = "";

    @ColumnInfo(name = "cho_id")
    private String cho_id = "";

    @ColumnInfo(name = "cbom_id")
    private String cbom_id = "";

    @ColumnInfo(name = "service_type_name")
    private String service_type_name = "";

    @ColumnInfo(name = "cbe_id")
    private String cbe_id = "";

    @ColumnInfo(name = "rejection_note")
    private String rejection_note = "";

    @ColumnInfo(name = "sub_service_type_name")
    private String sub_service_type_name = "";

    @ColumnInfo(name = "product_type_name")
    private String product_type_name = "";

    /**
     * case_id and the id column below are plain text columns with no unique index. Several rows
     * may carry the same value, so lookups by them must allow more than one match; only rowid is
     * guaranteed distinct.
     */
    @ColumnInfo(name = "case_id")
    private String case_id = "";

    @ColumnInfo(name = "id")
    private String id = "";

    @ColumnInfo(name = "cp_address")
    private String cp_address = "";

    @ColumnInfo(name = "cbom_name")
    private String cbom_name = "";

    @ColumnInfo(name = "sub_service_type_id")
    private String sub_service_type_id = "";

    @ColumnInfo(name = "vehicle_location")
    private String vehicle_location = "";

    @ColumnInfo(name = "product_type_id")
    private String product_type_id = "";

    @ColumnInfo(name = "fe_accepted")
    private String fe_accepted = "";

    @ColumnInfo(name = "cro_id")
    private String cro_id = "";

    /**
     * No TypeConverter is attached, so template_data holds exactly the string the caller supplies.
     * Any structured content must be encoded into text before the setter is called.
     */
    @ColumnInfo(name = "template_data")
    private String template_data = "";

    @ColumnInfo(name = "cho_name")
    private String cho_name = "";

    @ColumnInfo(name = "cbo_name")
    private String cbo_name = "";

    @ColumnInfo(name = "cro_name")
    private String cro_name = "";

    @ColumnInfo(name = "cbe_name")
    private String cbe_name = "";

    @ColumnInfo(name = "template_id")
    private String template_id = "";

    /**
     * The timestamp-like columns (trip_started_on, created_date, u_date, submit_initiated_at) are
     * TEXT. SQL ORDER BY or comparisons on them are character-by-character, so they follow time
     * order only when every value uses the same fixed-width, most-significant-first format.
     */
    @ColumnInfo(name = "trip_started_on")
    private String trip_started_on = "";

    @ColumnInfo(name = "created_date")
    private String created_date = "";

    @ColumnInfo(name = "business_type_id")
    private String business_type_id = "";

    /**
     * field_values and field_values_new are two independent columns. Setting one does not touch
     * the other, so any code that treats them as old and new copies must write both itself.
     */
    @ColumnInfo(name = "field_values")
    private String field_values = "";

    @ColumnInfo(name = "field_values_new")
    private String field_values_new = "";

    @ColumnInfo(name = "qc_template_id")
    private String qc_template_id = "";

    @ColumnInfo(name = "qc_template_values")
    private String qc_template_values = "";

    /**
     * bypass_screen2 is a String column, unlike the boolean screen_N_flag fields. Checks against
     * it have to compare text and also cover the empty default.
     */
    @ColumnInfo(name = "bypass_screen2")
    private String bypass_screen2 = "";

    @ColumnInfo(name = "status")
    private String status = "";

    @ColumnInfo(name = "u_date")
    private String u_date = "";

    @ColumnInfo(name = "steps")
    private String steps = "";

    /**
     * img_status is the only text field here that starts with "n" instead of an empty string, so a
     * new row stores "n" unless a caller overrides it.
     */
    @ColumnInfo(name = "img_status")
    private String img_status = "n";

    @ColumnInfo(name = "submit_initiated_at")
    private String submit_initiated_at = "";

    @ColumnInfo(name = "user_id")
    private String user_id = "";

    /**
     * redo starts as the text "0" and is stored as TEXT. Comparisons must be string equality; for
     * example "0" and "00" are different values here.
     */
    @ColumnInfo(name = "redo")
    private String redo = "0";

    /**
     * Room stores these booleans as INTEGER 1 or 0. All four screen flags start true, so a freshly
     * inserted row holds 1 in each column.
     */
    @ColumnInfo(name = "screen_1_flag")
    private boolean screen_1_flag = true;

    @ColumnInfo(name = "screen_2_flag")
    private boolean screen_2_flag = true;

    @ColumnInfo(name = "screen_3_flag")
    private boolean screen_3_flag = true;

    @ColumnInfo(name = "screen_4_flag")
    private boolean screen_4_flag = true;

    /**
     * secondary_case_id is another free text column with no index or link to case_id. Keeping the
     * two related is up to the code that sets them.
     */
    @ColumnInfo(name = "secondary_case_id")
    private String secondary_case_id = "";

    /**
     * Every getter and setter pair in this class reads or writes one field directly. There is no
     * validation, trimming or conversion, so Room persists exactly what the setter was given.
     */
    public String getRedo() {
        return redo;
    }

    public void setRedo(String redo) {
        this.redo = redo;
    }

    public String getSecondary_case_id() {
        return secondary_case_id;
    }

    public void setSecondary_case_id(String secondary_case_id) {
        this.secondary_case_id = secondary_case_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getSubmit_initiated_at() {
        return submit_initiated_at;
    }

    public void setSubmit_initiated_at(String submit_initiated_at) {
        this.submit_initiated_at = submit_initiated_at;
    }

    public String getBypass_screen2() {
        return bypass_screen2;
    }

    public void setBypass_screen2(String bypass_screen2) {
        this.bypass_screen2 = bypass_screen2;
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

    public String getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(String service_type_id) {
        this.service_type_id = service_type_id;
    }

    public String getProduct_sub_type_id() {
        return product_sub_type_id;
    }

    public void setProduct_sub_type_id(String product_sub_type_id) {
        this.product_sub_type_id = product_sub_type_id;
    }

    public String getCp_mobile() {
        return cp_mobile;
    }

    public void setCp_mobile(String cp_mobile) {
        this.cp_mobile = cp_mobile;
    }

    public String getCbo_id() {
        return cbo_id;
    }

    public void setCbo_id(String cbo_id) {
        this.cbo_id = cbo_id;
    }

    public String getReg_no() {
        return reg_no;
    }

    public void setReg_no(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getCp_name() {
        return cp_name;
    }

    public void setCp_name(String cp_name) {
        this.cp_name = cp_name;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getCreated_source() {
        return created_source;
    }

    public void setCreated_source(String created_source) {
        this.created_source = created_source;
    }

    public String getBusiness_type_name() {
        return business_type_name;
    }

    public void setBusiness_type_name(String business_type_name) {
        this.business_type_name = business_type_name;
    }

    public String getProduct_sub_type_name() {
        return product_sub_type_name;
    }

    public void setProduct_sub_type_name(String product_sub_type_name) {
        this.product_sub_type_name = product_sub_type_name;
    }

    public String getCho_id() {
        return cho_id;
    }

    public void setCho_id(String cho_id) {
        this.cho_id = cho_id;
    }

    public String getCbom_id() {
        return cbom_id;
    }

    public void setCbom_id(String cbom_id) {
        this.cbom_id = cbom_id;
    }

    public String getService_type_name() {
        return service_type_name;
    }

    public void setService_type_name(String service_type_name) {
        this.service_type_name = service_type_name;
    }

    public String getCbe_id() {
        return cbe_id;
    }

    public void setCbe_id(String cbe_id) {
        this.cbe_id = cbe_id;
    }

    public String getRejection_note() {
        return rejection_note;
    }

    public void setRejection_note(String rejection_note) {
        this.rejection_note = rejection_note;
    }

    public String getSub_service_type_name() {
        return sub_service_type_name;
    }

    public void setSub_service_type_name(String sub_service_type_name) {
        this.sub_service_type_name = sub_service_type_name;
    }

    public String getProduct_type_name() {
        return product_type_name;
    }

    public void setProduct_type_name(String product_type_name) {
        this.product_type_name = product_type_name;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCp_address() {
        return cp_address;
    }

    public void setCp_address(String cp_address) {
        this.cp_address = cp_address;
    }

    public String getCbom_name() {
        return cbom_name;
    }

    public void setCbom_name(String cbom_name) {
        this.cbom_name = cbom_name;
    }

    public String getSub_service_type_id() {
        return sub_service_type_id;
    }

    public void setSub_service_type_id(String sub_service_type_id) {
        this.sub_service_type_id = sub_service_type_id;
    }

    public String getVehicle_location() {
        return vehicle_location;
    }

    public void setVehicle_location(String vehicle_location) {
        this.vehicle_location = vehicle_location;
    }

    public String getProduct_type_id() {
        return product_type_id;
    }

    public void setProduct_type_id(String product_type_id) {
        this.product_type_id = product_type_id;
    }

    public String getFe_accepted() {
        return fe_accepted;
    }

    public void setFe_accepted(String fe_accepted) {
        this.fe_accepted = fe_accepted;
    }

    public String getCro_id() {
        return cro_id;
    }

    public void setCro_id(String cro_id) {
        this.cro_id = cro_id;
    }

    public String getTemplate_data() {
        return template_data;
    }

    public void setTemplate_data(String template_data) {
        this.template_data = template_data;
    }

    public String getCho_name() {
        return cho_name;
    }

    public void setCho_name(String cho_name) {
        this.cho_name = cho_name;
    }

    public String getCbo_name() {
        return cbo_name;
    }

    public void setCbo_name(String cbo_name) {
        this.cbo_name = cbo_name;
    }

    public String getCro_name() {
        return cro_name;
    }

    public void setCro_name(String cro_name) {
        this.cro_name = cro_name;
    }

    public String getCbe_name() {
        return cbe_name;
    }

    public void setCbe_name(String cbe_name) {
        this.cbe_name = cbe_name;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getTrip_started_on() {
        return trip_started_on;
    }

    public void setTrip_started_on(String trip_started_on) {
        this.trip_started_on = trip_started_on;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getBusiness_type_id() {
        return business_type_id;
    }

    public void setBusiness_type_id(String business_type_id) {
        this.business_type_id = business_type_id;
    }

    public String getField_values() {
        return field_values;
    }

    public void setField_values(String field_values) {
        this.field_values = field_values;
    }

    public String getField_values_new() {
        return field_values_new;
    }

    public void setField_values_new(String field_values_new) {
        this.field_values_new = field_values_new;
    }

    /**
     * Room does not write the generated key back into the inserted object. An instance keeps rowid
     * 0 after insert unless the caller stores the id returned by the insert call here.
     */
    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getU_date() {
        return u_date;
    }

    public void setU_date(String u_date) {
        this.u_date = u_date;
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

    /**
     * Setters do not reject null. Passing null replaces the non-null default, and the column is
     * then written as NULL, which readers of this entity must handle.
     */
    public void setImg_status(String img_status) {
        this.img_status = img_status;
    }

}
