// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the identity that a logon gives (called members only).
package com.cognos.CAM_AAA.authentication;

/**
 * The identity of a logged on user: its account, its roles and the credentials it hands on.
 */
public interface IVisa {

	public IAccount getAccount();

	public IRole[] getRoles();

	public ICredential generateCredential(IBiBusHeader theAuthRequest)
			throws UserRecoverableException, SystemRecoverableException, UnrecoverableException;

	public ITrustedCredential generateTrustedCredential(IBiBusHeader theAuthRequest)
			throws UserRecoverableException, SystemRecoverableException, UnrecoverableException;
}
