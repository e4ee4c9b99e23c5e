/*
 * Plain holder for one ledger row. setValues fills every column except the narration in one call.
 * The getters hand the values back unchanged as strings, except voucherType, which stays an int.
 */
package com.zenberen.wageplus.data;

/**
 * One row of the ledger table. vtype -1 wage, -2 overtime, -3 advance, -4 allowance, -5
 * deduction; vno is the voucher (the attendance, advance or entry id) the row belongs to.
 */
public class LedgerEntry {

	/**
	 * A new entry starts with lid "-1" and an empty narration. Every other string stays null until
	 * setValues runs.
	 */
	private String lid = "-1", date, voucherNo, accountId, employeeId, amount, narration = "";
	private int voucherType;

	/**
	 * Overwrites lid as well, so passing "-1" sets the id back to its starting value. The
	 * narration keeps whatever it had; only setNarration changes it.
	 */
	public void setValues(String lid, String date, int voucherType, String voucherNo, String accountId, String employeeId, String amount) {
		this.lid = lid;
		this.date = date;
		this.voucherType = voucherType;
		this.voucherNo = voucherNo;
		this.accountId = accountId;
		this.employeeId = employeeId;
		this.amount = amount;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getDate() {
		return date;
	}

	public int getVoucherType() {
		return voucherType;
	}

	public String getVoucherNo() {
		return voucherNo;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getAmount() {
		return amount;
	}

	public String getNarration() {
		return narration;
	}

	public void setNarration(String narration) {
		this.narration = narration;
	}
}
