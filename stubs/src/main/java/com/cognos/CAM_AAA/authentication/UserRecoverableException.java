// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a failure that makes the host show a form built from its display objects.
package com.cognos.CAM_AAA.authentication;

import java.util.ArrayList;
import java.util.List;

/**
 * A failure the user mends: the host shows a form with the caption, the message and the display objects, and
 * sends the values typed as form fields with the next logon.
 */
public class UserRecoverableException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String caption;

	private final List<IDisplayObject> displayObjects = new ArrayList<IDisplayObject>();

	public UserRecoverableException(String theCaption, String theMessage) {
		super(theMessage);
		caption = theCaption;
	}

	public String getCaption() {
		return caption;
	}

	public void addDisplayObject(IDisplayObject theDisplayObject) {
		displayObjects.add(theDisplayObject);
	}

	public IDisplayObject[] getDisplayObjects() {
		return displayObjects.toArray(new IDisplayObject[displayObjects.size()]);
	}
}
