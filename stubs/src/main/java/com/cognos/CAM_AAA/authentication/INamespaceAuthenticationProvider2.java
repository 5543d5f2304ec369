// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the provider that the host creates by class name.
package com.cognos.CAM_AAA.authentication;

/**
 * An authentication provider for a namespace. The host creates it by its class name, calls init once and then
 * logon, search and logoff.
 */
public interface INamespaceAuthenticationProvider2 extends INamespace {

	public void init(INamespaceConfiguration theNamespaceConfiguration) throws UnrecoverableException;

	public IVisa logon(IBiBusHeader2 theAuthRequest)
			throws UserRecoverableException, SystemRecoverableException, UnrecoverableException;

	public void logoff(IVisa theVisa, IBiBusHeader theAuthRequest);

	public IQueryResult search(IVisa theVisa, IQuery theQuery) throws UnrecoverableException;
}
