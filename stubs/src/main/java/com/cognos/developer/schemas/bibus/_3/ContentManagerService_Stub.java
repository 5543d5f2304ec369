// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

import java.net.URL;
import java.rmi.RemoteException;

/**
 * The client of the contentManagerService: each method sends its call to the server (see {@link BiBusStub}).
 */
public class ContentManagerService_Stub extends BiBusStub implements ContentManagerService_PortType
{
	public ContentManagerService_Stub(URL endpoint)
	{
		super(endpoint, "contentManagerService");
	}

	@Override
	public void logon(XmlEncodedXML credentials, SearchPathSingleObject[] roles) throws RemoteException
	{
		invoke("logon", credentials, roles);
	}

	@Override
	public void logoff() throws RemoteException
	{
		invoke("logoff");
	}

	@Override
	public BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy, QueryOptions options) throws RemoteException
	{
		return (BaseClass[]) invoke("query", search, properties, sortBy, options);
	}

	@Override
	public BaseClass[] add(SearchPathSingleObject parent, BaseClass[] objects, AddOptions options) throws RemoteException
	{
		return (BaseClass[]) invoke("add", parent, objects, options);
	}

	@Override
	public BaseClass[] update(BaseClass[] objects, UpdateOptions options) throws RemoteException
	{
		return (BaseClass[]) invoke("update", objects, options);
	}

	@Override
	public BaseClass[] move(BaseClass[] objects, SearchPathSingleObject targetPath, MoveOptions options) throws RemoteException
	{
		return (BaseClass[]) invoke("move", objects, targetPath, options);
	}

	@Override
	public void copyAccount(SearchPathSingleObject source, SearchPathSingleObject target, Option[] options) throws RemoteException
	{
		invoke("copyAccount", source, target, options);
	}
}
