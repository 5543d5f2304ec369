// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// an object that a namespace gives to the host (called members only).
package com.cognos.CAM_AAA.authentication;

import java.util.Locale;

/**
 * An object of a namespace.
 */
public interface IBaseClass {

	/** @return the object's ID within its namespace */
	public String getObjectID();

	/**
	 * @param theLocale the locale
	 * @return the object's name in that locale, or null
	 */
	public String getName(Locale theLocale);
}
