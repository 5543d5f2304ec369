// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A group and its members.
 */
public class Group extends BaseClass
{
	private static final long serialVersionUID = 1L;

	private BaseClassArrayProp members;

	public BaseClassArrayProp getMembers()
	{
		return members;
	}

	public void setMembers(BaseClassArrayProp members)
	{
		this.members = members;
	}
}
