// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a failure the user can't mend; the host shows its caption and messages.
package com.cognos.CAM_AAA.authentication;

/**
 * A failure that ends the request: the host shows its caption and messages.
 */
public class UnrecoverableException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String caption;

	public UnrecoverableException(String theCaption, String theMessage) {
		super(theMessage);
		caption = theCaption;
	}

	public String getCaption() {
		return caption;
	}

	public String[] getMessages() {
		return new String[] { getMessage() };
	}
}
