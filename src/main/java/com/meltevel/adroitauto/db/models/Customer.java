/*
 * Room entity for one customer case record. Each annotated private field becomes a column, and
 * Room reads and writes those fields through the matching get and set methods, so every column
 * needs both. The class holds no logic: setters store what they are given, null included, and
 * getters return it unchanged. Most text fields start null, while user_id and qc_template_id start
 * as empty strings and the two int columns start at 0. A freshly built object therefore differs
 * from a partly filled one only in these defaults.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The Java class name and the stored table name differ, so queries must use table_customer.
 * Adding, removing or renaming a column name here changes the Room schema, so the database version
 * and a migration must change with it.
 */
@Entity(tableName = "table_customer")
public class Customer {

    /**
     * Left at 0, Room treats the key as unset on insert and SQLite assigns the next row id. The
     * new id is not written back into this object, so a caller that needs it must take it from the
     * insert call's return value.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    /**
     * Stays null until set. It is a plain column, not a key, so nothing here stops two rows
     * sharing one value.
     */
    @ColumnInfo(name = "case_id")
    private String case_id;

    /**
     * Starts as an empty string rather than null, so a new, unset object reads "" here but null
     * from case_id.
     */
    @ColumnInfo(name = "user_id")
    private String user_id = "";

    @ColumnInfo(name = "created_by_user_id")
    private String created_by_user_id;

    @ColumnInfo(name = "created_by_user_name")
    private String created_by_user_name;

    /**
     * From here the fields run in id and name pairs. Each half is its own column with its own
     * setter, so changing one never updates the other, and callers must set both to keep them
     * matching.
     */
    @ColumnInfo(name = "cho_id")
    private String cho_id;

    @ColumnInfo(name = "cho_name")
    private String cho_name;

    @ColumnInfo(name = "cro_id")
    private String cro_id;

    @ColumnInfo(name = "cro_name")
    private String cro_name;

    @ColumnInfo(name = "cbo_id")
    private String cbo_id;

    @ColumnInfo(name = "cbo_name")
    private String cbo_name;

    @ColumnInfo(name = "cbom_id")
    private String cbom_id;

    @ColumnInfo(name = "cbom_name")
    private String cbom_name;

    @ColumnInfo(name = "cbe_id")
    private String cbe_id;

    @ColumnInfo(name = "cbe_name")
    private String cbe_name;

    @ColumnInfo(name = "business_type_id")
    private String business_type_id;

    @ColumnInfo(name = "business_type_name")
    private String business_type_name;

    @ColumnInfo(name = "service_type_id")
    private String service_type_id;

    @ColumnInfo(name = "service_type_name")
    private String service_type_name;

    /**
     * A single text column with no paired id, unlike the type and asset fields around it.
     */
    @ColumnInfo(name = "reg_no")
    private String reg_no;

    @ColumnInfo(name = "product_type_id")
    private String product_type_id;

    @ColumnInfo(name = "product_type_name")
    private String product_type_name;

    @ColumnInfo(name = "asset_make_id")
    private String asset_make_id;

    @ColumnInfo(name = "asset_make")
    private String asset_make;

    @ColumnInfo(name = "asset_model_id")
    private String asset_model_id;

    @ColumnInfo(name = "asset_model")
    private String asset_model;

    @ColumnInfo(name = "asset_variant_id")
    private String asset_variant_id;

    @ColumnInfo(name = "asset_variant")
    private String asset_variant;

    @ColumnInfo(name = "template_id")
    private String template_id;

    @ColumnInfo(name = "template_value")
    private String template_value;

    /**
     * Whatever text is stored here is kept as given. Nothing in this class parses or checks it, so
     * malformed content only shows up in code that reads it.
     */
    @ColumnInfo(name = "template_json")
    private String template_json;

    @ColumnInfo(name = "cp_name")
    private String cp_name;

    @ColumnInfo(name = "cp_mobile")
    private String cp_mobile;

    @ColumnInfo(name = "vehicle_location")
    private String vehicle_location;

    /**
     * Defaults to "" like user_id, so an unset value reads as empty rather than null.
     */
    @ColumnInfo(name = "qc_template_id")
    private String qc_template_id = "";

    /**
     * Room stores primitive int columns as NOT NULL, and a new object holds 0 here. There is no
     * range check, so negative values are kept.
     */
    @ColumnInfo(name = "preview_image_timer")
    private int preview_image_timer = 0;

    /**
     * Stored as an int rather than a boolean, so any int is accepted; nothing here limits it to 0
     * and 1.
     */
    @ColumnInfo(name = "show_preview_image")
    private int show_preview_image = 0;

    @ColumnInfo(name = "created_source")
    private String created_source;

    /**
     * Accessors are not in field order. Room matches them to fields by name, not by position, so
     * reordering is harmless, but renaming one without its field leaves Room unable to match it.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getPreview_image_timer() {
        return preview_image_timer;
    }

    public void setPreview_image_timer(int preview_image_timer) {
        this.preview_image_timer = preview_image_timer;
    }

    public int getShow_preview_image() {
        return show_preview_image;
    }

    public void setShow_preview_image(int show_preview_image) {
        this.show_preview_image = show_preview_image;
    }

    public String getQc_template_id() {
        return qc_template_id;
    }

    public void setQc_template_id(String qc_template_id) {
        this.qc_template_id = qc_template_id;
    }

    public String getCreated_source() {
        return created_source;
    }

    public void setCreated_source(String created_source) {
        this.created_source = created_source;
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

    public String getVehicle_location() {
        return vehicle_location;
    }

    public void setVehicle_location(String vehicle_location) {
        this.vehicle_location = vehicle_location;
    }

    /**
     * An update call locates its row by this value, so changing it before an update writes to a
     * different row or to none.
     */
    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getCreated_by_user_id() {
        return created_by_user_id;
    }

    public void setCreated_by_user_id(String created_by_user_id) {
        this.created_by_user_id = created_by_user_id;
    }

    public String getCreated_by_user_name() {
        return created_by_user_name;
    }

    public void setCreated_by_user_name(String created_by_user_name) {
        this.created_by_user_name = created_by_user_name;
    }

    public String getCho_id() {
        return cho_id;
    }

    public void setCho_id(String cho_id) {
        this.cho_id = cho_id;
    }

    public String getCho_name() {
        return cho_name;
    }

    public void setCho_name(String cho_name) {
        this.cho_name = cho_name;
    }

    public String getCro_id() {
        return cro_id;
    }

    public void setCro_id(String cro_id) {
        this.cro_id = cro_id;
    }

    public String getCro_name() {
        return cro_name;
    }

    public void setCro_name(String cro_name) {
        this.cro_name = cro_name;
    }

    public String getCbo_id() {
        return cbo_id;
    }

    public void setCbo_id(String cbo_id) {
        this.cbo_id = cbo_id;
    }

    public String getCbo_name() {
        return cbo_name;
    }

    public void setCbo_name(String cbo_name) {
        this.cbo_name = cbo_name;
    }

    public String getCbom_id() {
        return cbom_id;
    }

    public void setCbom_id(String cbom_id) {
        this.cbom_id = cbom_id;
    }

    public String getCbom_name() {
        return cbom_name;
    }

    public void setCbom_name(String cbom_name) {
        this.cbom_name = cbom_name;
    }

    public String getCbe_id() {
        return cbe_id;
    }

    public void setCbe_id(String cbe_id) {
        this.cbe_id = cbe_id;
    }

    public String getCbe_name() {
        return cbe_name;
    }

    public void setCbe_name(String cbe_name) {
        this.cbe_name = cbe_name;
    }

    public String getBusiness_type_id() {
        return business_type_id;
    }

    public void setBusiness_type_id(String business_type_id) {
        this.business_type_id = business_type_id;
    }

    public String getBusiness_type_name() {
        return business_type_name;
    }

    public void setBusiness_type_name(String business_type_name) {
        this.business_type_name = business_type_name;
    }

    public String getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(String service_type_id) {
        this.service_type_id = service_type_id;
    }

    public String getService_type_name() {
        return service_type_name;
    }

    public void setService_type_name(String service_type_name) {
        this.service_type_name = service_type_name;
    }

    public String getReg_no() {
        return reg_no;
    }

    public void setReg_no(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getProduct_type_id() {
        return product_type_id;
    }

    public void setProduct_type_id(String product_type_id) {
        this.product_type_id = product_type_id;
    }

    public String getProduct_type_name() {
        return product_type_name;
    }

    public void setProduct_type_name(String product_type_name) {
        this.product_type_name = product_type_name;
    }

    public String getAsset_make_id() {
        return asset_make_id;
    }

    public void setAsset_make_id(String asset_make_id) {
        this.asset_make_id = asset_make_id;
    }

    public String getAsset_make() {
        return asset_make;
    }

    public void setAsset_make(String asset_make) {
        this.asset_make = asset_make;
    }

    public String getAsset_model_id() {
        return asset_model_id;
    }

    public void setAsset_model_id(String asset_model_id) {
        this.asset_model_id = asset_model_id;
    }

    public String getAsset_model() {
        return asset_model;
    }

    public void setAsset_model(String asset_model) {
        this.asset_model = asset_model;
    }

    public String getAsset_variant_id() {
        return asset_variant_id;
    }

    public void setAsset_variant_id(String asset_variant_id) {
        this.asset_variant_id = asset_variant_id;
    }

    public String getAsset_variant() {
        return asset_variant;
    }

    public void setAsset_variant(String asset_variant) {
        this.asset_variant = asset_variant;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getTemplate_value() {
        return template_value;
    }

    public void setTemplate_value(String template_value) {
        this.template_value = template_value;
    }

    public String getTemplate_json() {
        return template_json;
    }

    public void setTemplate_json(String template_json) {
        this.template_json = template_json;
    }
}
