package com.branerix.erpenterprise.ir.connector.transform.model;

/**
 * Column describes a dataset column: its display name, the IR tag holding its values in the
 * data file, its report-server type and the optional length, precision and scale.
 */
public class Column {
	private String name;
	private String irName;
	private CognosDatatype type;
	private Integer length;
	private Integer precision;
	private Integer scale;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIRName() {
		return irName;
	}

	public void setIRName(String irName) {
		this.irName = irName;
	}

	public CognosDatatype getType() {
		return type;
	}

	public void setType(CognosDatatype type) {
		this.type = type;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public Integer getScale() {
		return scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}
}
