/*
 * Holds one row of table_branchusers: ids, names, mobile numbers and active markers for the ro,
 * bo, bm and be entries, plus client details and per-client options such as payment modes,
 * location lists, preview-image settings and flow eligibility. Room builds the table from the
 * annotations and moves data through the getter and setter pairs. Unlike the case entity, most
 * text fields have no initializer and stay null until set, so an inserted object writes NULL for
 * each text column left untouched. Only vahan_flow_eligible defaults to empty text, and the two
 * int columns default to 0.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_branchusers")
public class BranchUsers {
    /**
     * As in the other entities, a rowid of 0 tells Room to let SQLite assign the key on insert.
     * Room does not copy the assigned value back into this object.
     */
    @PrimaryKey(autoGenerate = true)
    private  int rowid = 0;

    /**
     * None of the id columns has a unique index. The same ro_id, bo_id or client_id can appear in
     * many rows, and any lookup by these columns may return several users.
     */
    @ColumnInfo(name = "ro_id")
    private String ro_id;

    @ColumnInfo(name = "ro_name")
    private String ro_name;

    @ColumnInfo(name = "bo_id")
    private String bo_id;

    @ColumnInfo(name = "bo_name")
    private String bo_name;

    @ColumnInfo(name = "bm_name")
    private String bm_name;

    @ColumnInfo(name = "bm_id")
    private String bm_id;

    @ColumnInfo(name = "be_name")
    private String be_name;

    @ColumnInfo(name = "be_id")
    private String be_id;

    @ColumnInfo(name = "client_name")
    private String client_name;

    @ColumnInfo(name = "client_id")
    private String client_id;

    @ColumnInfo(name = "client_cat_id")
    private String client_cat_id;

    @ColumnInfo(name = "is_aggregator_client")
    private String is_aggregator_client;

    /**
     * The payment-mode columns store bo, ro and client values separately as raw text. No field
     * merges them, so code that needs an effective set must combine the three itself, handling
     * null for any level never set.
     */
    @ColumnInfo(name = "bo_payment_modes")
    private String bo_payment_modes;

    @ColumnInfo(name = "ro_payment_modes")
    private String ro_payment_modes;

    @ColumnInfo(name = "client_payment_modes")
    private String client_payment_modes;

    /**
     * be_active and bm_active are text, not booleans. Tests against them must compare strings and
     * treat null, the default here, as a separate case.
     */
    @ColumnInfo(name = "be_active")
    private String be_active;

    @ColumnInfo(name = "bm_active")
    private String bm_active;

    @ColumnInfo(name = "be_mobile")
    private String be_mobile;

    @ColumnInfo(name = "bm_mobile")
    private String bm_mobile;

    /**
     * location_list_applicable and location_list are independent text columns. Setting the list
     * does not change the applicable marker, and neither is parsed here.
     */
    @ColumnInfo(name = "location_list_applicable")
    private String location_list_applicable;

    @ColumnInfo(name = "location_list")
    private String location_list;

    /**
     * preview_image_timer is a primitive int, so Room creates a NOT NULL INTEGER column for it and
     * a new row stores 0. Its unit is not defined in this class.
     */
    @ColumnInfo(name = "preview_image_timer")
    private int preview_image_timer = 0;

    /**
     * show_preview_image is an int rather than a boolean. Any value other than 0 is stored
     * unchanged, so readers decide which numbers count as on.
     */
    @ColumnInfo(name = "show_preview_image")
    private int show_preview_image = 0;

    @ColumnInfo(name = "express_flow_eligible")
    private String express_flow_eligible;

    /**
     * vahan_flow_eligible defaults to an empty string, while express_flow_eligible above defaults
     * to null. Code checking both eligibility columns must handle null and "" as distinct unset
     * states.
     */
    @ColumnInfo(name = "vahan_flow_eligible")
    private String vahan_flow_eligible = "";

    @ColumnInfo(name = "ref_no_mandatory")
    private String ref_no_mandatory;

    /**
     * direct_case and ref_no_mandatory are nullable text with no default. A row that never had
     * them set stores NULL, and the getters return null.
     */
    @ColumnInfo(name = "direct_case")
    private String direct_case;

    public String getDirect_case() {
        return direct_case;
    }

    public void setDirect_case(String direct_case) {
        this.direct_case = direct_case;
    }

    public String getRef_no_mandatory() {
        return ref_no_mandatory;
    }

    public void setRef_no_mandatory(String ref_no_mandatory) {
        this.ref_no_mandatory = ref_no_mandatory;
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

    public String getExpress_flow_eligible() {
        return express_flow_eligible;
    }

    public void setExpress_flow_eligible(String express_flow_eligible) {
        this.express_flow_eligible = express_flow_eligible;
    }

    public String getVahan_flow_eligible() {
        return vahan_flow_eligible;
    }

    public void setVahan_flow_eligible(String vahan_flow_eligible) {
        this.vahan_flow_eligible = vahan_flow_eligible;
    }

    public String getLocation_list_applicable() {
        return location_list_applicable;
    }

    public void setLocation_list_applicable(String location_list_applicable) {
        this.location_list_applicable = location_list_applicable;
    }

    public String getLocation_list() {
        return location_list;
    }

    public void setLocation_list(String location_list) {
        this.location_list = location_list;
    }

    public String getBm_mobile() {
        return bm_mobile;
    }

    public void setBm_mobile(String bm_mobile) {
        this.bm_mobile = bm_mobile;
    }

    public String getBe_mobile() {
        return be_mobile;
    }

    public void setBe_mobile(String be_mobile) {
        this.be_mobile = be_mobile;
    }

    public String getBm_active() {
        return bm_active;
    }

    public void setBm_active(String bm_active) {
        this.bm_active = bm_active;
    }

    public String getBe_active() {
        return be_active;
    }

    public void setBe_active(String be_active) {
        this.be_active = be_active;
    }

    public String getClient_payment_modes() {
        return client_payment_modes;
    }

    public void setClient_payment_modes(String client_payment_modes) {
        this.client_payment_modes = client_payment_modes;
    }

    public String getRo_payment_modes() {
        return ro_payment_modes;
    }

    public void setRo_payment_modes(String ro_payment_modes) {
        this.ro_payment_modes = ro_payment_modes;
    }

    public String getBo_payment_modes() {
        return bo_payment_modes;
    }

    public void setBo_payment_modes(String bo_payment_modes) {
        this.bo_payment_modes = bo_payment_modes;
    }

    public String getIs_aggregator_client() {
        return is_aggregator_client;
    }

    public void setIs_aggregator_client(String is_aggregator_client) {
        this.is_aggregator_client = is_aggregator_client;
    }

    public String getClient_cat_id() {
        return client_cat_id;
    }

    public void setClient_cat_id(String client_cat_id) {
        this.client_cat_id = client_cat_id;
    }

    /**
     * The rowid accessors expose the generated key. Until the caller sets it from the insert
     * result, a new object still reports 0.
     */
    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getRo_name() {
        return ro_name;
    }

    public void setRo_name(String ro_name) {
        this.ro_name = ro_name;
    }

    public String getRo_id() {
        return ro_id;
    }

    public void setRo_id(String ro_id) {
        this.ro_id = ro_id;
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

    public String getBm_name() {
        return bm_name;
    }

    public void setBm_name(String bm_name) {
        this.bm_name = bm_name;
    }

    public String getBm_id() {
        return bm_id;
    }

    public void setBm_id(String bm_id) {
        this.bm_id = bm_id;
    }

    public String getBe_name() {
        return be_name;
    }

    public void setBe_name(String be_name) {
        this.be_name = be_name;
    }

    public String getBe_id() {
        return be_id;
    }

    public void setBe_id(String be_id) {
        this.be_id = be_id;
    }
}
