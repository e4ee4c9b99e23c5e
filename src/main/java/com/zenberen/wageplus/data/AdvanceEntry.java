package com.zenberen.wageplus.data;

/**
 * One payment (advance) row, also used for the balance rows of getEmployeeBalances: there the
 * amount holds the period movement, the narration the status and paidToday the closing balance.
 */
public class AdvanceEntry {

	private String id, employeeId, employeeName, date, amount, narration, paidToday;
	private String designation, openingBalance, fromDate, toDate;
	private byte[] photo;

	public void setValues(String id, String employeeId, String employeeName, String date, String amount, String narration, String paidToday) {
		this.id = id;
		this.employeeId = employeeId;
		this.employeeName = employeeName;
		this.date = date;
		this.amount = amount;
		this.narration = narration;
		this.paidToday = paidToday;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getDate() {
		return date;
	}

	public String getAmount() {
		return amount;
	}

	public String getNarration() {
		return narration;
	}

	public String getPaidToday() {
		return paidToday;
	}

	// In summary lists (one employee's payments) a row is named by its date.
	public String getSummaryName() {
		return date;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getOpeningBalance() {
		return openingBalance;
	}

	public void setOpeningBalance(String openingBalance) {
		this.openingBalance = openingBalance;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}
}
