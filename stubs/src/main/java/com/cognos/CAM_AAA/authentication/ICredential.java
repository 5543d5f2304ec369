// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a set of named credential values.
package com.cognos.CAM_AAA.authentication;

/**
 * Named credential values.
 */
public interface ICredential {

	/** @return the credential names, or null when there are none */
	public String[] getCredentialNames();

	/**
	 * @param theName the credential name
	 * @return its values, or null
	 */
	public String[] getCredentialValue(String theName);
}
