/*
 * Names each column type by a short string code and resolves a code back to its constant.
 */
package com.branerix.erpenterprise.ir.connector.transform.model;

public enum IRDatatype {
	BYTE("byte"), INTEGER("integer"), LONG("long"), FLOAT("float"), STRING(
			"string"), DOUBLE("double"), ENUMERATED("enumerated"), SET("set"), DATE(
			"date"), TEXT("text"), MULTIBYTE_STRING("string.mb"), UTC_DATE_TIME(
			"utc"), BINARY_LARGE_OBJECT("blob"), BOOLEAN("boolean");

	private final String value;

	IRDatatype(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive: "String" or null matches nothing and throws
	 * IllegalArgumentException.
	 */
	public static IRDatatype fromValue(String v) {
		for (IRDatatype c : IRDatatype.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
