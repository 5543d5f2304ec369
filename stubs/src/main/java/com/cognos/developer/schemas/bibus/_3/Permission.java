// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * One permission of a policy, e.g. grant "read".
 */
public class Permission implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private AccessEnum access;
	private String name;

	public Permission(AccessEnum access, String name)
	{
		this.access = access;
		this.name = name;
	}

	public AccessEnum getAccess()
	{
		return access;
	}

	public String getName()
	{
		return name;
	}
}
