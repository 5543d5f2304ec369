// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

import java.rmi.RemoteException;

/**
 * The content manager service: logon, logoff and the content store.
 */
public interface ContentManagerService_PortType extends java.rmi.Remote
{
	void logon(XmlEncodedXML credentials, SearchPathSingleObject[] roles) throws RemoteException;

	void logoff() throws RemoteException;

	BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy, QueryOptions options) throws RemoteException;

	BaseClass[] add(SearchPathSingleObject parent, BaseClass[] objects, AddOptions options) throws RemoteException;

	BaseClass[] update(BaseClass[] objects, UpdateOptions options) throws RemoteException;

	BaseClass[] move(BaseClass[] objects, SearchPathSingleObject targetPath, MoveOptions options) throws RemoteException;

	void copyAccount(SearchPathSingleObject source, SearchPathSingleObject target, Option[] options) throws RemoteException;
}
