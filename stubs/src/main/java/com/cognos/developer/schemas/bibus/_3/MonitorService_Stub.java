// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

import java.net.URL;
import java.rmi.RemoteException;

/**
 * The client of the monitorService: each method sends its call to the server (see {@link BiBusStub}).
 */
public class MonitorService_Stub extends BiBusStub implements MonitorService_PortType
{
	public MonitorService_Stub(URL endpoint)
	{
		super(endpoint, "monitorService");
	}

	@Override
	public AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws RemoteException
	{
		return (AsynchReply) invoke("run", objectPath, parameterValues, options);
	}
}
