/*
 * Holds one case record as a flat set of strings and ints that Gson fills from JSON objects, and
 * writes back to them, using the snake_case keys given by @SerializedName. Getters and setters are
 * its only behaviour. No method reads or changes another field, so callers may set fields in any
 * order, and nothing is validated. Fields with an initializer, mostly "" or 0, keep that value
 * when Gson builds the object and the key is missing, while the rest stay null. Several fields
 * carry no @Expose, so whether they take part in JSON depends on how the Gson instance is
 * configured.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field is private and reached only through its own getter and setter. equals and hashCode
 * are not overridden, so two instances holding the same values still compare as different objects
 * in collections.
 */
public class AssignedCases {

    /**
     * bypass_screen2 has no initializer, so it stays null until Gson or setBypass_screen2 fills
     * it; callers must handle null before comparing it.
     */
    @Expose
    @SerializedName("bypass_screen2")
    private
    String bypass_screen2;
    /**
     * case_auto_id starts as "", so getCase_auto_id returns "" rather than null when the JSON
     * omits the key. An explicit JSON null still overwrites it with null, because Gson assigns
     * null to reference fields.
     */
    @Expose
    @SerializedName("case_auto_id")
    private
    String case_auto_id = "";
    @Expose
    @SerializedName("qc_template_id")
    private
    String qc_template_id = "";
    @Expose
    @SerializedName("id")
    private
    String id;
    @Expose
    @SerializedName("case_id")
    private
    String case_id;
    @Expose
    @SerializedName("business_type_id")
    private
    String business_type_id;
    @Expose
    @SerializedName("product_type_id")
    private
    String product_type_id;
    @Expose
    @SerializedName("service_type_id")
    private
    String service_type_id;
    @Expose
    @SerializedName("asset_make")
    private
    String asset_make;
    @Expose
    @SerializedName("asset_model")
    private
    String asset_model;
    @Expose
    @SerializedName("asset_variant")
    private
    String asset_variant;
    @Expose
    @SerializedName("created_date")
    private
    String created_date;
    @Expose
    @SerializedName("reg_no")
    private
    String reg_no;
    @Expose
    @SerializedName("cp_name")
    private
    String cp_name;

    @SerializedName("retake")
    private String retake;

    @Expose
    @SerializedName("cp_mobile")
    private String cp_mobile;

    @Expose
    @SerializedName("vehicle_location")
    private String vehicle_location;

    /**
     * Because this is a primitive int, an absent key leaves 0. A JSON value that cannot be read as
     * a number makes Gson's parse of the whole object fail, not just this field.
     */
    @Expose
    @SerializedName("start_trip_mandatory")
    private int start_trip_mandatory;

    /**
     * This flag is an int, not a boolean, so a JSON true or false here fails to parse; callers
     * compare it against numbers.
     */
    @Expose
    @SerializedName("show_accept_case_button")
    private int show_accept_case_button;

    @Expose
    @SerializedName("trip_started_on")
    private String trip_started_on;
    @Expose
    @SerializedName("template_id")
    private
    String template_id = "";
    /**
     * mmv has no Gson annotation. Default Gson maps it to the key "mmv", and an expose-only Gson
     * skips it, leaving the "" start value unless setMmv is called.
     */
    private String mmv = "";
    @Expose
    @SerializedName("screen")
    private
    String screen;
    @Expose
    @SerializedName("cho_id")
    private
    String cho_id;
    @Expose
    @SerializedName("cro_id")
    private
    String cro_id;
    @Expose
    @SerializedName("cbo_id")
    private
    String cbo_id;
    @Expose
    @SerializedName("cbom_id")
    private
    String cbom_id;
    @Expose
    @SerializedName("cbe_id")
    private
    String cbe_id;
    /**
     * The JSON key cho_name feeds the camelCase field choName. Renaming the Java field leaves JSON
     * mapping intact, but changing the annotation string breaks it. The same holds for the other
     * *_name fields below.
     */
    @Expose
    @SerializedName("cho_name")
    private
    String choName;
    @Expose
    @SerializedName("cro_name")
    private
    String croName;
    @Expose
    @SerializedName("cbo_name")
    private
    String cboName;
    @Expose
    @SerializedName("cbom_name")
    private
    String cbomName;
    @Expose
    @SerializedName("cbe_name")
    private
    String cbeName;
    @Expose
    @SerializedName("asset_make_name")
    private
    String asset_make_name;
    @Expose
    @SerializedName("asset_model_name")
    private
    String asset_model_name;
    @Expose
    @SerializedName("asset_variant_name")
    private
    String asset_variant_name;
    @ColumnInfo(name = "secondary_case_id")
    private String secondary_case_id = "";
    /**
     * None of these payment fields carries a Gson annotation. Under an expose-only Gson they
     * change only through their setters, starting from 0 or "".
     */
    private int payment_status_id = 0;
    private String payment_id = "";
    private String order_id = "";
    private String payment_mobile = "";
    private String payment_mode = "";
    private String payment_mode_text = "";
    private String total_fee = "";
    @SerializedName("product_sub_type_name")
    private String product_sub_type_name;
    @SerializedName("product_sub_type_id")
    private String product_sub_type_id;
    /**
     * field_values is declared as a String, so Gson expects a JSON string under this key; this
     * class stores the text as is and never parses its contents.
     */
    @Expose
    @SerializedName("field_values")
    private String field_values;
    private String payment_status = "";

    /**
     * templateData has no annotation or initializer and stays null until setTemplateData is called
     * or a default Gson finds a "templateData" key.
     */
    private String templateData;
    /**
     * The Room column name proposer_name matches the field. The "" default means getProposer_name
     * returns "" instead of null on a fresh instance.
     */
    @ColumnInfo(name = "proposer_name")
    private String proposer_name = "";
    @Expose
    @SerializedName("rejection_note")
    private String rejection_note;
    @Expose
    @SerializedName("created_source")
    private String created_source;
    @Expose
    @SerializedName("product_type_name")
    private String productTypeName;
    @Expose
    @SerializedName("service_type_name")
    private String serviceTypeName;
    @Expose
    @SerializedName("cp_address")
    private String cpAddress;
    /**
     * The appointment time is kept as the raw JSON string; no date parsing or format check happens
     * here, so callers must parse it themselves.
     */
    @Expose
    @SerializedName("appointment_datetime")
    private String appointmentDateTime;

    /**
     * Gson calls this no-arg constructor when it exists, so the field initializers run before JSON
     * values are applied. If another constructor were added without this one, Gson would allocate
     * the object without running initializers, and the "" and 0 defaults would be lost.
     */
    public AssignedCases() {

    }


    public String getCase_auto_id() {
        return case_auto_id;
    }

    public void setCase_auto_id(String case_auto_id) {
        this.case_auto_id = case_auto_id;
    }

    public String getQc_template_id() {
        return qc_template_id;
    }

    public void setQc_template_id(String qc_template_id) {
        this.qc_template_id = qc_template_id;
    }

    public String getBypass_screen2() {
        return bypass_screen2;
    }

    public void setBypass_screen2(String bypass_screen2) {
        this.bypass_screen2 = bypass_screen2;
    }

    public String getTrip_started_on() {
        return trip_started_on;
    }

    public void setTrip_started_on(String trip_started_on) {
        this.trip_started_on = trip_started_on;
    }

    /**
     * Returns 0 both when the key was absent and when the server sent 0, so the two cases cannot
     * be told apart.
     */
    public int getShow_accept_case_button() {
        return show_accept_case_button;
    }

    public void setShow_accept_case_button(int show_accept_case_button) {
        this.show_accept_case_button = show_accept_case_button;
    }

    /**
     * Reads the unannotated flag declared further down, false unless setShow_preview_image changed
     * it or a default Gson found a matching key.
     */
    public boolean isShow_preview_image() {
        return show_preview_image;
    }

    public void setShow_preview_image(boolean show_preview_image) {
        this.show_preview_image = show_preview_image;
    }

    public int getPreview_image_timer() {
        return preview_image_timer;
    }

    public void setPreview_image_timer(int preview_image_timer) {
        this.preview_image_timer = preview_image_timer;
    }

    /**
     * Field order does not matter in Java, so the accessors above can use these fields. With no
     * annotations, they keep false and 0 for any key a default Gson cannot match.
     */
    private boolean show_preview_image = false;

    private int preview_image_timer = 0;

    public int getStart_trip_mandatory() {
        return start_trip_mandatory;
    }

    public void setStart_trip_mandatory(int start_trip_mandatory) {
        this.start_trip_mandatory = start_trip_mandatory;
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

    public String getRetake() {
        return retake;
    }

    public void setRetake(String retake) {
        this.retake = retake;
    }

    public String getSecondary_case_id() {
        return secondary_case_id;
    }

    public void setSecondary_case_id(String secondary_case_id) {
        this.secondary_case_id = secondary_case_id;
    }

    public String getProduct_sub_type_name() {
        return product_sub_type_name;
    }

    public void setProduct_sub_type_name(String product_sub_type_name) {
        this.product_sub_type_name = product_sub_type_name;
    }

    public String getProduct_sub_type_id() {
        return product_sub_type_id;
    }

    public void setProduct_sub_type_id(String product_sub_type_id) {
        this.product_sub_type_id = product_sub_type_id;
    }

    /**
     * payment_status_id starts at 0, so an unset status and an explicit 0 look the same to
     * callers.
     */
    public int getPayment_status_id() {
        return payment_status_id;
    }

    public void setPayment_status_id(int payment_status_id) {
        this.payment_status_id = payment_status_id;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getPayment_mode_text() {
        return payment_mode_text;
    }

    public void setPayment_mode_text(String payment_mode_text) {
        this.payment_mode_text = payment_mode_text;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPayment_mobile() {
        return payment_mobile;
    }

    public void setPayment_mobile(String payment_mobile) {
        this.payment_mobile = payment_mobile;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getAsset_make_name() {
        return asset_make_name;
    }

    public void setAsset_make_name(String asset_make_name) {
        this.asset_make_name = asset_make_name;
    }

    public String getAsset_model_name() {
        return asset_model_name;
    }

    public void setAsset_model_name(String asset_model_name) {
        this.asset_model_name = asset_model_name;
    }

    public String getAsset_variant_name() {
        return asset_variant_name;
    }

    public void setAsset_variant_name(String asset_variant_name) {
        this.asset_variant_name = asset_variant_name;
    }

    /**
     * Returns the stored text of field_values unchanged, or null if the key was absent.
     */
    public String getField_values() {
        return field_values;
    }

    public void setField_values(String field_values) {
        this.field_values = field_values;
    }

    public String getRejection_note() {
        return rejection_note;
    }

    public void setRejection_note(String rejection_note) {
        this.rejection_note = rejection_note;
    }

    public String getCreated_source() {
        return created_source;
    }

    public void setCreated_source(String created_source) {
        this.created_source = created_source;
    }

    /**
     * Returns "" on a fresh instance, since mmv is initialized and only setMmv or a default Gson
     * changes it.
     */
    public String getMmv() {
        return mmv;
    }

    public void setMmv(String mmv) {
        this.mmv = mmv;
    }

    /**
     * Returns null until templateData is set, unlike most string getters here, which start at "".
     */
    public String getTemplateData() {
        return templateData;
    }

    public void setTemplateData(String templateData) {
        this.templateData = templateData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getCho_id() {
        return cho_id;
    }

    public void setCho_id(String cho_id) {
        this.cho_id = cho_id;
    }

    public String getCro_id() {
        return cro_id;
    }

    public void setCro_id(String cro_id) {
        this.cro_id = cro_id;
    }

    public String getCbo_id() {
        return cbo_id;
    }

    public void setCbo_id(String cbo_id) {
        this.cbo_id = cbo_id;
    }

    public String getCbom_id() {
        return cbom_id;
    }

    public void setCbom_id(String cbom_id) {
        this.cbom_id = cbom_id;
    }

    public String getCbe_id() {
        return cbe_id;
    }

    public void setCbe_id(String cbe_id) {
        this.cbe_id = cbe_id;
    }

    public String getReg_no() {
        return reg_no;
    }

    public void setReg_no(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getBusiness_type_id() {
        return business_type_id;
    }

    public void setBusiness_type_id(String business_type_id) {
        this.business_type_id = business_type_id;
    }

    public String getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(String service_type_id) {
        this.service_type_id = service_type_id;
    }

    public String getProduct_type_id() {
        return product_type_id;
    }

    public void setProduct_type_id(String product_type_id) {
        this.product_type_id = product_type_id;
    }

    public String getAsset_make() {
        return asset_make;
    }

    public void setAsset_make(String asset_make) {
        this.asset_make = asset_make;
    }

    public String getAsset_model() {
        return asset_model;
    }

    public void setAsset_model(String asset_model) {
        this.asset_model = asset_model;
    }

    public String getAsset_variant() {
        return asset_variant;
    }

    public void setAsset_variant(String asset_variant) {
        this.asset_variant = asset_variant;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    /**
     * template_id starts as "", so an absent key yields "" and a JSON null yields null; checks
     * against both cover every case.
     */
    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    /**
     * Returns the value Gson read from the cho_name key, or null if it was absent.
     */
    public String getChoName() {
        return choName;
    }

    public void setChoName(String choName) {
        this.choName = choName;
    }

    public String getCroName() {
        return croName;
    }

    public void setCroName(String croName) {
        this.croName = croName;
    }

    public String getCboName() {
        return cboName;
    }

    public void setCboName(String cboName) {
        this.cboName = cboName;
    }

    public String getCbomName() {
        return cbomName;
    }

    public void setCbomName(String cbomName) {
        this.cbomName = cbomName;
    }

    public String getCbeName() {
        return cbeName;
    }

    public void setCbeName(String cbeName) {
        this.cbeName = cbeName;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getCpAddress() {
        return cpAddress;
    }

    public void setCpAddress(String cpAddress) {
        this.cpAddress = cpAddress;
    }

    public String getProposer_name() {
        return proposer_name;
    }

    public void setProposer_name(String proposer_name) {
        this.proposer_name = proposer_name;
    }

    /**
     * Returns the unparsed appointment string, possibly null; no conversion happens on read.
     */
    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }
}
