package com.branerix.erpenterprise.ir.connector.caching;

/**
 * A localized label used in a data file: its original name, its value (the text) and the
 * height and length reserved for it.
 */
public class Label {
	private String name;
	private String value;
	private Integer height;
	private Integer length;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}
}
