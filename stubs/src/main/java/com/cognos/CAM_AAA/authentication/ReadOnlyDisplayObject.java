// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a read-only field of a logon form.
package com.cognos.CAM_AAA.authentication;

/**
 * A field that shows a value the user can't change.
 */
public class ReadOnlyDisplayObject extends TextDisplayObject {

	private final String value;

	public ReadOnlyDisplayObject(String theLabel, String theName, String theValue) {
		super(theLabel, theName);
		value = theValue;
	}

	public String getValue() {
		return value;
	}
}
