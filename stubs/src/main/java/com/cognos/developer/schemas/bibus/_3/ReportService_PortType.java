// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

import java.rmi.RemoteException;

/**
 * The report service.
 */
public interface ReportService_PortType extends java.rmi.Remote
{
	/** Runs the report at the search path with the parameters, in the output format the options name. */
	AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws RemoteException;
}
