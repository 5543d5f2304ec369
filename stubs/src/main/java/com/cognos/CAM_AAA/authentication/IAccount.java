// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the account of a visa (called members only).
package com.cognos.CAM_AAA.authentication;

/**
 * A user account.
 */
public interface IAccount extends IBaseClass {

	public String getUserName();

	public String getGivenName();

	public String getSurname();

	public String getEmail();

	/** @return the names of the custom properties, in the order they were added */
	public String[] getCustomPropertyNames();

	/**
	 * @param theName the custom property's name
	 * @return its value, or null
	 */
	public String getCustomPropertyValue(String theName);
}
