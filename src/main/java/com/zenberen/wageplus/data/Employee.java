/*
 * Carries one employee's details, with almost every value kept as a String (wages and hours
 * included), plus a byte-array photo and an Integer status. setAll fills eight fields at once and
 * is the only way to set name, address, phone, email, wage, overtime and wageType, since these
 * have no single setters. The other fields have their own setters. Getters return fields as
 * stored, so an unset field reads as null or "", except for getPhoto.
 */
package com.zenberen.wageplus.data;

public class Employee {

	/**
	 * Fields initialised to "" read as empty until set. id, name, department, address, address2,
	 * phone, email, halfWage, wage, workFrom, type, overtime, wageType, workTo and workHours stay
	 * null until their setters run.
	 */
	private String id, name, designation="", department, address, address2, phone, phone2="", pid1="", pid2="", pid3="", dob="", joinDate="", email, gender="", 
			maritalStatus="", maritalSince="", bank="", bankAccount="", bankIfsc="", bankBranch="", halfWage, wage, workFrom, type, overtime, wageType, workTo, workHours;
	/**
	 * Boxed, so it reads as null until setStatus runs.
	 */
	private Integer status;
	private byte[] photo;
	
	/**
	 * Returns the stored string as it is, without parsing it as a number.
	 */
	public String getWage() {
		return wage;
	}
	
	public String getWageType() {
		return wageType;
	}
	
	public String getWorkFrom() {
		return workFrom;
	}
	
	public String getWorkTo() {
		return workTo;
	}
	
	public String getWorkHours() {
		return workHours;
	}
	
	/**
	 * Overwrites all eight fields, so passing null for any argument clears that field.
	 */
	public void setAll(String id, String name, String address, String phone, String email, String wage, String overtime, String wageType){
		this.id = id;
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.email = email;
		this.wage = wage;
		this.overtime = overtime;
		this.wageType = wageType;
	}
	
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	
	public void setBankAccount(String bankAccount){
		this.bankAccount = bankAccount;
	}
		
	public void setBankBranch(String bankBranch){
		this.bankBranch = bankBranch;
	}
	
	public void setBankIfsc(String bankIfsc){
		this.bankIfsc = bankIfsc;
	}
	
	public void setBank(String bank){
		this.bank = bank;
	}
	
	public void setDesignation(String designation){
		this.designation = designation;
	}
	
	public void setDepartment(String department){
		this.department = department;
	}
	
	public void setDob(String dob){
		this.dob = dob;
	}
	
	public void setJoinDate(String joinDate){
		this.joinDate = joinDate;
	}
	
	public void setGender(String gender){
		this.gender = gender;
	}
	
	public void setHalfWage(String halfWage){
		this.halfWage = halfWage;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	public void setMaritalStatus(String maritalStatus){
		this.maritalStatus = maritalStatus;
	}
	
	public void setMaritalSince(String maritalSince){
		this.maritalSince = maritalSince;
	}
	
	public void setPhone2(String phone2){
		this.phone2 = phone2;
	}
	
	/**
	 * Stored as given. A null photo is later reported by getPhoto as an empty array.
	 */
	public void setPhoto(byte[] photo){
		this.photo = photo;
	}
	
	public void setPid1(String pid1){
		this.pid1 = pid1;
	}
	
	public void setPid2(String pid2){
		this.pid2 = pid2;
	}
	
	public void setPid3(String pid3){
		this.pid3 = pid3;
	}
	
	public void setStatus(Integer status){
		this.status = status;
	}
	
	public String getAddress(){
		return this.address;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress2() {
		return address2;
	}

	public void setWorkFrom(String workFrom) {
		this.workFrom = workFrom;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setWorkTo(String workTo) {
		this.workTo = workTo;
	}

	public String getBankBranch() {
		return bankBranch;
	}

	public void setWorkHours(String workHours) {
		this.workHours = workHours;
	}

	public String getBankIfsc() {
		return bankIfsc;
	}

	public String getBank() {
		return bank;
	}

	public String getDesignation() {
		return designation;
	}

	public String getDepartment() {
		return department;
	}

	public String getDob() {
		return dob;
	}

	public String getJoinDate() {
		return joinDate;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getHalfWage() {
		return halfWage;
	}

	public String getId() {
		return id;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public String getMaritalSince() {
		return maritalSince;
	}

	public String getName() {
		return name;
	}

	public String getOvertime() {
		return overtime;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhone2() {
		return phone2;
	}

	/**
	 * An empty array stands in for a missing photo, so this never returns null.
	 */
	public byte[] getPhoto() {
		if(photo==null) return new byte[0];
		return photo;
	}

	public String getPid1() {
		return pid1;
	}

	public String getPid2() {
		return pid2;
	}

	public String getPid3() {
		return pid3;
	}

	/**
	 * May return null, and unboxing that into an int throws NullPointerException.
	 */
	public Integer getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

}
