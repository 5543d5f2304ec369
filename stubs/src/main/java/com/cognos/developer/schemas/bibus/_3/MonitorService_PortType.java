// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

import java.rmi.RemoteException;

/**
 * The monitor service.
 */
public interface MonitorService_PortType extends java.rmi.Remote
{
	/** Runs the deployment (export or import) at the search path. */
	AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws RemoteException;
}
