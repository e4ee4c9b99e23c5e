/*
 * Holds one attendance record as strings, an attachment byte array and a Double total, and setCore
 * fills the six core fields in one call. The amount and attachment getters replace null with a
 * fallback. The date, employee fields and narration stay null until they are set.
 */
package com.zenberen.wageplus.data;

public class Attendance {

	/**
	 * id and status start as "0" and the other initialised fields as "", so a record read before
	 * any setter runs still has values for them.
	 */
	private String id="0", date, amount, employeeId, employeeName, narration, note="", reference="", voucherNo="", type="", status="0", remark="";
	private byte[] attachment;
	private Double total = 0.0;
	
	public String getType() {
		return type;
	}

	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}

	public String getVoucherNo() {
		return voucherNo;
	}

	public Double getTotal() {
		return total;
	}

	public String getNote() {
		return note;
	}

	public String getDate() {
		return date;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getId() {
		return id;
	}

	public String getReference() {
		return reference;
	}

	/**
	 * Returns "0" in place of a null amount, so parsing the result as a number gives zero.
	 */
	public String getAmount() {
		if(amount==null) return "0";
		return amount;
	}

	/**
	 * Gives a new empty array when no attachment was set, so it never returns null.
	 */
	public byte[] getAttachment() {
		if(attachment==null) return new byte[0];
		return attachment;
	}

	public String getNarration() {
		return narration;
	}

	//Setters

	public void setCore(String id, String employeeId, String employeeName, String date, String narration, String amount) {
		// The only way to set employeeId, employeeName and amount, since they have no single
		// setters.
		this.id = id;
		this.employeeId = employeeId;
		this.employeeName = employeeName;
		this.date = date;
		this.narration = narration;
		this.amount = amount;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAttachment(byte[] attachment) {
		this.attachment = attachment;
	}

	public void setNarration(String narration) {
		this.narration = narration;
	}

}
