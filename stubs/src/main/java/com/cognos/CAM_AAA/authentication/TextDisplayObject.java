// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a text field of a logon form.
package com.cognos.CAM_AAA.authentication;

/**
 * A text field.
 */
public class TextDisplayObject implements IDisplayObject {

	private final String label;

	private final String name;

	public TextDisplayObject(String theLabel, String theName) {
		label = theLabel;
		name = theName;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getName() {
		return name;
	}
}
