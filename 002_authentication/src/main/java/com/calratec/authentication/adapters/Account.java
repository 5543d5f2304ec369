package com.calratec.authentication.adapters;

import com.cognos.CAM_AAA.authentication.IAccount;

import java.util.LinkedHashMap;

public class Account extends UiClass implements IAccount {
	private String userName = null;
	private String givenName = null;
	private String surname = null;
	private String email = null;
	private LinkedHashMap<String, String> customProperties = new LinkedHashMap<String, String>();

	/**
	 * @param theObjectID the ID of the account within its namespace
	 */
	public Account(String theObjectID) {
		super(theObjectID);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String theUserName) {
		userName = theUserName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String theGivenName) {
		givenName = theGivenName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String theSurname) {
		surname = theSurname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String theEmail) {
		email = theEmail;
	}

	/**
	 * Sets a custom property of the account; a later value for the same name replaces the earlier one.
	 * 
	 * @param theName
	 *            the name of the property
	 * @param theValue
	 *            its value
	 */
	public void addCustomProperty(String theName, String theValue) {
		customProperties.put(theName, theValue);
	}

	public String[] getCustomPropertyNames() {
		return customProperties.keySet().toArray(new String[customProperties.size()]);
	}

	public String getCustomPropertyValue(String theName) {
		return customProperties.get(theName);
	}

}
