// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The permissions of one security object (account, group or role) on an object.
 */
public class Policy implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private BaseClass securityObject;
	private Permission[] permissions;

	public Policy()
	{
	}

	public Policy(BaseClass securityObject, Permission[] permissions)
	{
		this.securityObject = securityObject;
		this.permissions = permissions;
	}

	public BaseClass getSecurityObject()
	{
		return securityObject;
	}

	public void setSecurityObject(BaseClass securityObject)
	{
		this.securityObject = securityObject;
	}

	public Permission[] getPermissions()
	{
		return permissions;
	}

	public void setPermissions(Permission[] permissions)
	{
		this.permissions = permissions;
	}
}
