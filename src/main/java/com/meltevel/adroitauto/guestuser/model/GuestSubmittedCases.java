package com.meltevel.adroitauto.guestuser.model;

import java.io.Serializable;

/**
 * Gson model of one guest case (guest_submitted_cases "cases"). Serializable: passed to the edit
 * screen as the "submitted_array" extra.
 */
public class GuestSubmittedCases implements Serializable {
    private String proposal_id;
    private String id;
    private String cp_name;
    private String cp_mobile;
    private String vehicle_name;
    private String reg_no;
    private String secondary_case_id;
    private String stage;
    private String status;
    private String report;
    private String report_status;
    private String image;
    private String image_pdf_report;
    private String requested_msg;
    private String created_on;
    private String last_updated_date;
    private String created_source;
    private String do_service;
    private String client_id;
    private String client_name;
    private String region_id;
    private String region_name;
    private String branch_id;
    private String branch_name;
    private String manager_name;
    private String executive_name;
    private String product_type_id;
    private String product_type_name;
    private String product_sub_type_id;
    private String product_sub_type_name;
    private String actual_client_name;
    private String c_lan_no;
    private String chassis_no;
    private String remarks;
    private String fee_payment_mode;
    private String vehicle_state;
    private String vehicle_state_id;
    private String vehicle_city;
    private String vehicle_city_id;
    private String template_id;
    private String qc_template_id;
    private String bypass_screen2;

    public String getProposalId() {
        return proposal_id;
    }

    public void setProposalId(String proposal_id) {
        this.proposal_id = proposal_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCpName() {
        return cp_name;
    }

    public void setCpName(String cp_name) {
        this.cp_name = cp_name;
    }

    public String getCpMobile() {
        return cp_mobile;
    }

    public void setCpMobile(String cp_mobile) {
        this.cp_mobile = cp_mobile;
    }

    public String getVehicleName() {
        return vehicle_name;
    }

    public void setVehicleName(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getRegNo() {
        return reg_no;
    }

    public void setRegNo(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getSecondary_case_id() {
        return secondary_case_id;
    }

    public void setSecondary_case_id(String secondary_case_id) {
        this.secondary_case_id = secondary_case_id;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getReport_status() {
        return report_status;
    }

    public void setReport_status(String report_status) {
        this.report_status = report_status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_pdf_report() {
        return image_pdf_report;
    }

    public void setImage_pdf_report(String image_pdf_report) {
        this.image_pdf_report = image_pdf_report;
    }

    public String getRequested_msg() {
        return requested_msg;
    }

    public void setRequested_msg(String requested_msg) {
        this.requested_msg = requested_msg;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getLastUpdatedDate() {
        return last_updated_date;
    }

    public void setLastUpdatedDate(String last_updated_date) {
        this.last_updated_date = last_updated_date;
    }

    public String getCreated_source() {
        return created_source;
    }

    public void setCreated_source(String created_source) {
        this.created_source = created_source;
    }

    public String getDo_service() {
        return do_service;
    }

    public void setDo_service(String do_service) {
        this.do_service = do_service;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClientName() {
        return client_name;
    }

    public void setClientName(String client_name) {
        this.client_name = client_name;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRegionName() {
        return region_name;
    }

    public void setRegionName(String region_name) {
        this.region_name = region_name;
    }

    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getBranchName() {
        return branch_name;
    }

    public void setBranchName(String branch_name) {
        this.branch_name = branch_name;
    }

    public String getManagerName() {
        return manager_name;
    }

    public void setManagerName(String manager_name) {
        this.manager_name = manager_name;
    }

    public String getExecutiveName() {
        return executive_name;
    }

    public void setExecutiveName(String executive_name) {
        this.executive_name = executive_name;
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

    public String getProduct_sub_type_id() {
        return product_sub_type_id;
    }

    public void setProduct_sub_type_id(String product_sub_type_id) {
        this.product_sub_type_id = product_sub_type_id;
    }

    public String getProduct_sub_type_name() {
        return product_sub_type_name;
    }

    public void setProduct_sub_type_name(String product_sub_type_name) {
        this.product_sub_type_name = product_sub_type_name;
    }

    public String getActual_client_name() {
        return actual_client_name;
    }

    public void setActual_client_name(String actual_client_name) {
        this.actual_client_name = actual_client_name;
    }

    public String getC_lan_no() {
        return c_lan_no;
    }

    public void setC_lan_no(String c_lan_no) {
        this.c_lan_no = c_lan_no;
    }

    public String getChassis_no() {
        return chassis_no;
    }

    public void setChassis_no(String chassis_no) {
        this.chassis_no = chassis_no;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getFee_payment_mode() {
        return fee_payment_mode;
    }

    public void setFee_payment_mode(String fee_payment_mode) {
        this.fee_payment_mode = fee_payment_mode;
    }

    public String getVehicle_state() {
        return vehicle_state;
    }

    public void setVehicle_state(String vehicle_state) {
        this.vehicle_state = vehicle_state;
    }

    public String getVehicle_state_id() {
        return vehicle_state_id;
    }

    public void setVehicle_state_id(String vehicle_state_id) {
        this.vehicle_state_id = vehicle_state_id;
    }

    public String getVehicle_city() {
        return vehicle_city;
    }

    public void setVehicle_city(String vehicle_city) {
        this.vehicle_city = vehicle_city;
    }

    public String getVehicle_city_id() {
        return vehicle_city_id;
    }

    public void setVehicle_city_id(String vehicle_city_id) {
        this.vehicle_city_id = vehicle_city_id;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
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
}
