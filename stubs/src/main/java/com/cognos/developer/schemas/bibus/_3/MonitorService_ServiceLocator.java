// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Gives the client of the monitorService at an endpoint.
 */
public class MonitorService_ServiceLocator implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param endpoint the dispatcher URL of the report server
	 * @return the client, which connects on its first call
	 * @throws ServiceException when no endpoint is given
	 */
	public MonitorService_PortType getmonitorService(URL endpoint) throws ServiceException
	{
		if (endpoint == null)
		{
			throw new ServiceException("No endpoint given.");
		}
		return new MonitorService_Stub(endpoint);
	}
}
