package com.calratec.authentication.adapters;

import com.cognos.CAM_AAA.authentication.INamespaceFolder;

public class NamespaceFolder extends UiClass implements INamespaceFolder {

	/** 
	 * Pass the search path of this namespace folder
	 * @param theSearchPath	the search path for the folder
	 */
	public NamespaceFolder(String theSearchPath) {
		super(theSearchPath);
	}

	/**
	 * This returns TRUE if this object has children
	 */
	@Override
	public boolean getHasChildren() {
		//a folder will always have children... if it is empty,
		//Cognos will just display it as an empty folder
		return true;
	}

}
