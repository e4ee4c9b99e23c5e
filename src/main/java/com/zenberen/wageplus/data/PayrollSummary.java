/*
 * Carries one employee's payroll figures, all as text. setValues takes the sixteen read columns at
 * once. Wage type, net pay and net total arrive through their own setters. Amounts stay strings,
 * so callers must parse them before doing any arithmetic.
 */
package com.zenberen.wageplus.data;

/**
 * One employee's payroll totals for a period, as PayrollDb.getPayrollSummary reads them.
 */
public class PayrollSummary {

	/**
	 * Only wageType starts as "". Every other field is null until setValues or its own setter
	 * runs. Before that, getWorkUnit is the one getter that returns a non-null value.
	 */
	private String id, date, fromDate, toDate, employeeId, employeeName, wageRate, totalWork, totalOvertime,
			grossPay, wage, overtimeAmount, paidAmount, allowance, deduction, netPay, netTotal, wageType = "";

	/**
	 * The parameters follow the field order, leaving out wageType and netTotal. id, date,
	 * fromDate, toDate and wageRate are stored, but this class has no getter for them.
	 */
	public void setValues(String id, String date, String fromDate, String toDate, String employeeId, String employeeName,
						  String wageRate, String totalWork, String totalOvertime, String grossPay, String wage,
						  String overtimeAmount, String paidAmount, String allowance, String deduction, String netPay) {
		this.id = id;
		this.date = date;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.employeeId = employeeId;
		this.employeeName = employeeName;
		this.wageRate = wageRate;
		this.totalWork = totalWork;
		this.totalOvertime = totalOvertime;
		this.grossPay = grossPay;
		this.wage = wage;
		this.overtimeAmount = overtimeAmount;
		this.paidAmount = paidAmount;
		this.allowance = allowance;
		this.deduction = deduction;
		this.netPay = netPay;
	}

	public void setWageType(String wageType) {
		this.wageType = wageType;
	}

	// The unit the work totals count: "Day" or "Hour", after the employee's wage type.
	public String getWorkUnit() {
		return wageType;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getTotalWork() {
		return totalWork;
	}

	public String getTotalOvertime() {
		return totalOvertime;
	}

	public String getGrossPay() {
		return grossPay;
	}

	public String getWage() {
		return wage;
	}

	public String getOvertimeAmount() {
		return overtimeAmount;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public String getAllowance() {
		return allowance;
	}

	public String getDeduction() {
		return deduction;
	}

	public String getNetPay() {
		return netPay;
	}

	/**
	 * Replaces the netPay given to setValues. getNetPay returns whichever value was set last.
	 */
	public void setNetPay(String netPay) {
		this.netPay = netPay;
	}

	public void setNetTotal(String netTotal) {
		this.netTotal = netTotal;
	}
}
