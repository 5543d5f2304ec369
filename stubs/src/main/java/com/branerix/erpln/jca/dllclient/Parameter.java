// Stand-in for a parameter of an ERP DLL call (com.branerix.erpln.jca.dllclient.Parameter), which
// can't be had. See README.md, "ERP back-end stand-in".
package com.branerix.erpln.jca.dllclient;

/**
 * A named parameter of a DLL call with its direction ("in", "out" or "inout"), type and value.
 */
public class Parameter {

	private final String direction;

	private String type;

	private String value = "";

	public Parameter(String name, String direction) {
		this.direction = direction;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(long value) {
		this.value = Long.toString(value);
	}

	String getValue() {
		return value;
	}

	/**
	 * Whether the value is passed in to the function ("in" or "inout").
	 */
	boolean isIn() {
		return !"out".equalsIgnoreCase(direction);
	}
}
