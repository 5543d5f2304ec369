// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a folder of a namespace.
package com.cognos.CAM_AAA.authentication;

/**
 * A folder of a namespace.
 */
public interface INamespaceFolder extends IBaseClass {

	/** @return true if the folder has children */
	public boolean getHasChildren();
}
