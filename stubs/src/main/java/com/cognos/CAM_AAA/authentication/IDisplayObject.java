// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a field of the form that a UserRecoverableException asks for.
package com.cognos.CAM_AAA.authentication;

/**
 * A field of a logon form: its label and the name of the form field it sends.
 */
public interface IDisplayObject {

	public String getLabel();

	public String getName();
}
