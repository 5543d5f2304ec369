/*
 * Pairs each column type with the schema type name written into metadata and the default text a
 * new row holds for that column.
 */
package com.branerix.erpenterprise.ir.connector.transform.model;

public enum CognosDatatype {
	BYTE("xs:byte", "0"), INTEGER("xs:int", "0"), LONG("xs:long", "0"), FLOAT(
			"xs:float", "0.0"), STRING("xs:string", " "), DOUBLE("xs:double",
			"0.0"), ENUMERATED("xs:long", "0"), DATE("xs:dateTime",
			""), TEXT("xs:long", "0"), MULTIBYTE_STRING(
			"xs:string", " "), UTC_DATE_TIME("xs:dateTime",
			""), BOOLEAN("xs:boolean", "false");

	private final String typeName;
	private final String defaultValue;

	CognosDatatype(String name, String defaultValue) {
		this.typeName = name;
		this.defaultValue = defaultValue;
	}

	public String typeName() {
		return typeName;
	}

	public String defaultValue() {
		return defaultValue;
	}

	/**
	 * Shared names resolve to the first declared match: "xs:long" gives LONG, never ENUMERATED or
	 * TEXT.
	 */
	public static CognosDatatype fromValue(String name) {
		for (CognosDatatype c : CognosDatatype.values()) {
			if (c.typeName.equals(name)) {
				return c;
			}
		}
		throw new IllegalArgumentException(name);
	}
}
