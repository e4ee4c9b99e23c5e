package com.zenberen.wageplus.data;

/**
 * One row of the acc table: type 0 earnings (allowance), 1 deductions, 2 attendance categories.
 */
public class Account {

	private String id, name, value;
	private int type;

	public void setAll(String id, int type, String name, String value) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
