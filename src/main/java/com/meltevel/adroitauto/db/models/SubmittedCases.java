/*
 * Plain data holder for one submitted case. It carries no @Entity, so Room creates no table for
 * it, and callers fill and read it through getters and setters. The first group of string fields
 * is null until set, while later fields start at "" or fixed int values. Two fields, all_images
 * and report, are public as well as having accessors. toString prints a fixed subset of the
 * fields.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;

import java.util.ArrayList;

public class SubmittedCases {
	/**
	 * These sixteen fields are declared together and all start null. The counts among them are
	 * held as text, not numbers.
	 */
	private String
			submitted_by,
			submitted_date,
			image,
			proposal_id,
			reg_no,
			images_count,
			product_name,
			created_by,
			stage,
			videos_count,
			cho_name,
			template_id,
			last_updated_date,
			status,
			service_type_name,
			id;

	/**
	 * Public and null by default, so readers must null-check. The getter returns this same list,
	 * so changes made through it change this object.
	 */
	public ArrayList<String> all_images = null;

	@ColumnInfo(name = "secondary_case_id")
	private String secondary_case_id = "";

	/**
	 * From here most strings start as "" rather than null, so unset values read as empty, unlike
	 * the sixteen fields above.
	 */
	private String internal_status = "";
	private String internal_remarks = "";

	private String requested_by = "";
	private String payment_id = "";
	private String order_id = "";
	private String payment_mobile = "";
	private String cp_name = "";
	private String redo_template = "";
	private String cp_mobile = "";
	private String image_pdf_report = "";

	private String payment_type = "";
	/**
	 * payment_status_id defaults to 0 and payment_mode to 1, so a new object already reports a
	 * mode of 1 without any setter call.
	 */
	private int payment_status_id = 0;
	private int payment_mode = 1;
	private String payment_status = "";

	/**
	 * Public like all_images, so it can be changed without setReport; the setter adds nothing
	 * beyond the assignment.
	 */
	public String report = "";

	/**
	 * Held as text, so arithmetic needs parsing and must handle the empty default.
	 */
	private String total_fee = "";
	private String hold_remarks = "";
	/**
	 * hold and suspicious start at -1 rather than 0, so a fresh object reads differently from one
	 * that was given 0.
	 */
	private int hold = -1;
	private int suspicious = -1;

	public String getSecondary_case_id() {
		return secondary_case_id;
	}

	public void setSecondary_case_id(String secondary_case_id) {
		this.secondary_case_id = secondary_case_id;
	}

	public String getInternal_status() {
		return internal_status;
	}

	public void setInternal_status(String internal_status) {
		this.internal_status = internal_status;
	}

	public String getInternal_remarks() {
		return internal_remarks;
	}

	public void setInternal_remarks(String internal_remarks) {
		this.internal_remarks = internal_remarks;
	}

	public String getSubmitted_by() {
		return submitted_by;
	}

	public void setSubmitted_by(String submitted_by) {
		this.submitted_by = submitted_by;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public String getRequested_by() {
		return requested_by;
	}

	public void setRequested_by(String requested_by) {
		this.requested_by = requested_by;
	}

	public String getRedo_template() {
		return redo_template;
	}

	public void setRedo_template(String redo_template) {
		this.redo_template = redo_template;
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

	public String getImage_pdf_report() {
		return image_pdf_report;
	}

	public void setImage_pdf_report(String image_pdf_report) {
		this.image_pdf_report = image_pdf_report;
	}

	public int getPayment_status_id() {
		return payment_status_id;
	}

	public void setPayment_status_id(int payment_status_id) {
		this.payment_status_id = payment_status_id;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(String payment_type) {
		this.payment_type = payment_type;
	}

	public int getPayment_mode() {
		return payment_mode;
	}

	public void setPayment_mode(int payment_mode) {
		this.payment_mode = payment_mode;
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

	public String getSubmitted_date() {
		return submitted_date;
	}
	
	public void setSubmitted_date(String submitted_date) {
		this.submitted_date = submitted_date;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public ArrayList<String> getAll_images() {
		return all_images;
	}
	
	public void setAll_images(ArrayList<String> all_images) {
		this.all_images = all_images;
	}
	
	public String getProposal_id() {
		return proposal_id;
	}
	
	public void setProposal_id(String proposal_id) {
		this.proposal_id = proposal_id;
	}
	
	public String getReg_no() {
		return reg_no;
	}
	
	public void setReg_no(String reg_no) {
		this.reg_no = reg_no;
	}
	
	public String getImages_count() {
		return images_count;
	}
	
	public void setImages_count(String images_count) {
		this.images_count = images_count;
	}
	
	public String getProduct_name() {
		return product_name;
	}
	
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	
	public String getStage() {
		return stage;
	}
	
	public void setStage(String stage) {
		this.stage = stage;
	}
	
	public String getVideos_count() {
		return videos_count;
	}
	
	public void setVideos_count(String videos_count) {
		this.videos_count = videos_count;
	}
	
	public String getTemplate_id() {
		return template_id;
	}
	
	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getLast_updated_date() {
		return last_updated_date;
	}
	
	public void setLast_updated_date(String last_updated_date) {
		this.last_updated_date = last_updated_date;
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

	public String getService_type_name() {
		return service_type_name;
	}

	public void setService_type_name(String service_type_name) {
		this.service_type_name = service_type_name;
	}

	public String getCho_name() {
		return cho_name;
	}

	public void setCho_name(String cho_name) {
		this.cho_name = cho_name;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getHold_remarks() {
		return hold_remarks;
	}

	public void setHold_remarks(String hold_remarks) {
		this.hold_remarks = hold_remarks;
	}

	public int getHold() {
		return hold;
	}

	public void setHold(int hold) {
		this.hold = hold;
	}

	public int getSuspicious() {
		return suspicious;
	}

	public void setSuspicious(int suspicious) {
		this.suspicious = suspicious;
	}

	/**
	 * Prints only some fields. Left out are secondary_case_id, the internal, payment and cp
	 * fields, requested_by, order_id, redo_template, image_pdf_report, cho_name,
	 * service_type_name, total_fee, report and all_images. Two labels differ from their field
	 * names: submitted_by prints as "submittedby" and created_by as "created_by_user_name". Null
	 * fields print as the word null.
	 */
	@Override
	public String toString()
	{
		return "ClassPojo [submittedby = "+submitted_by+", submitted_date = "+submitted_date+", image = "+image+", proposal_id = "+proposal_id+", reg_no = "+reg_no+", images_count = "+images_count+", product_name = "+product_name+", created_by_user_name = "+created_by+", stage = "+stage+", videos_count = "+videos_count+", template_id = "+template_id+", id = "+id+", last_updated_date = "+last_updated_date+", status = "+status+", hold_remarks = "+hold_remarks+", hold = "+hold+", suspicious = "+suspicious+"]";
	}
}
