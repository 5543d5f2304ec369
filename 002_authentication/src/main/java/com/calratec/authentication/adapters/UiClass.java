package com.calratec.authentication.adapters;

import com.cognos.CAM_AAA.authentication.IBaseClass;

import java.util.LinkedHashMap;
import java.util.Locale;

public class UiClass implements IBaseClass {
	private String objectID = null;
	private LinkedHashMap<Locale, String> names = new LinkedHashMap<Locale, String>();

	/**
	 * @param theObjectID the ID of this object within its namespace
	 */
	public UiClass(String theObjectID) {
		objectID = theObjectID;
	}

	/**
	 * Returns the ID of this object within its namespace.
	 */
	public String getObjectID() {
		return objectID;
	}

	protected void setObjectID(String theObjectID) {
		objectID = theObjectID;
	}

	/**
	 * Adds (or replaces) the name of this object in a locale.
	 * 
	 * @param theLocale
	 *            the locale of the name
	 * @param theName
	 *            the name
	 */
	public void addName(Locale theLocale, String theName) {
		names.put(theLocale, theName);
	}

	/**
	 * Returns the name of this object in a locale; without one there, the first name added (null when it has
	 * no name).
	 */
	public String getName(Locale theLocale) {
		if (names.containsKey(theLocale) || names.isEmpty()) {
			return names.get(theLocale);
		}
		return names.values().iterator().next();
	}

	/**
	 * This returns TRUE if this object has children
	 */
	public boolean getHasChildren() {
		return false;
	}

}
