// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the configuration the host gives a namespace.
package com.cognos.CAM_AAA.authentication;

/**
 * The configuration of a namespace.
 */
public interface INamespaceConfiguration {

	/** @return the namespace ID */
	public String getID();

	public String getDisplayName();

	/** @return the folder the host is installed in */
	public String getInstallLocation();
}
