package com.calratec.authentication.adapters;

import com.cognos.CAM_AAA.authentication.IRole;

public class Role extends UiClass implements IRole {

	/**
	 * @param theObjectID the ID of the role within its namespace
	 */
	public Role(String theObjectID) {
		super(theObjectID);
	}

}
