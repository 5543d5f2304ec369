// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the request that the host hands to a namespace (called members only).
package com.cognos.CAM_AAA.authentication;

import java.util.Locale;

/**
 * A request: each getter gives the values of the named item, or null when the request has none.
 */
public interface IBiBusHeader {

	public String[] getCredentialValue(String theName);

	public String[] getTrustedCredentialValue(String theName);

	public String[] getCookieValue(String theName);

	public String[] getFormFieldValue(String theName);

	public Locale getContentLocale();
}
