package com.calratec.authentication.adapters;

import com.cognos.CAM_AAA.authentication.IAccount;
import com.cognos.CAM_AAA.authentication.IRole;
import com.cognos.CAM_AAA.authentication.IVisa;

import java.util.Vector;

/**
 * The visa of a logged on user: its account and its roles. Subclasses generate the credentials.
 */
public abstract class Visa implements IVisa {
	private IAccount account = null;
	private Vector<IRole> roles = null;

	/**
	 * Binds the visa to its account.
	 * 
	 * @param theAccount
	 *            the account of the logged on user
	 */
	public void init(IAccount theAccount) {
		account = theAccount;
		roles = new Vector<IRole>();
	}

	public void addRole(IRole theRole) {
		roles.add(theRole);
	}

	public IAccount getAccount() {
		return account;
	}

	public IRole[] getRoles() {
		if (roles != null) {
			return roles.toArray(new IRole[roles.size()]);
		}

		return null;
	}

	/**
	 * Invalidates the visa: it holds no account and no roles afterwards.
	 */
	public void destroy() {
		account = null;
		roles = null;
	}

}
