// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a text field of a logon form that does not show what is typed.
package com.cognos.CAM_AAA.authentication;

/**
 * A text field that does not show what is typed (a password).
 */
public class TextNoEchoDisplayObject extends TextDisplayObject {

	public TextNoEchoDisplayObject(String theLabel, String theName) {
		super(theLabel, theName);
	}
}
