package com.calratec.authentication.adapters;

import com.cognos.CAM_AAA.authentication.ICredential;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class Credential implements ICredential {
	private HashMap<String, Vector<String>> credentials = null;

	/**
	 * This method is called when a client wants to get a list of all of the
	 * unique credential names.
	 * 
	 * @return Returns a list of the names of all credentials in this ICredential.
	 */
	public String[] getCredentialNames() {
		if (credentials != null) {
			Set<String> keySet = credentials.keySet();
			String[] array = new String[keySet.size()];			
			return keySet.toArray(array);
		}

		return null;
	}

	/**
	 * This method is called when this ICredential must be updated. This method will
	 * add the given pair of credential name and value to this ICredential.
	 * 
	 * @param theName
	 *            The new credential name.
	 * @param theValue
	 *            The new credential value.
	 */
	public void addCredentialValue(String theName, String theValue) {
		if (credentials == null) {
			credentials = new HashMap<String,Vector<String>>();
		}
		
		Vector<String> v = credentials.get(theName);
		if (v == null) {
			v = new Vector<String>();
			credentials.put(theName, v);
		}
		v.add(theValue);
	}

	/**
	 * This method returns a list of values corresponding to a given credential name.
	 * 
	 * @param theName 
	 *            The name of the credential.
	 * @return Returns a list of values for the specified credential name. 
	 */			
	public String[] getCredentialValue(String theName) {
		if (credentials != null) {
			Vector<String> v = credentials.get(theName);
			if (v != null) {
				return v.toArray(new String[v.size()]);
			}
		}
		
		return null;
	}

	
}
