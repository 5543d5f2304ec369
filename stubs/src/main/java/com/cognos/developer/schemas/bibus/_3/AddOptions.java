// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * Options of an add: the properties the added objects are returned with, and whether an object of
 * the same name is replaced.
 */
public class AddOptions implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private PropEnum[] returnProperties;

	/** What the add does with an object of the same class and name (none: the add fails). */
	private UpdateActionEnum updateAction;

	public AddOptions()
	{
	}

	public PropEnum[] getReturnProperties()
	{
		return returnProperties;
	}

	public void setReturnProperties(PropEnum[] returnProperties)
	{
		this.returnProperties = returnProperties;
	}

	public UpdateActionEnum getUpdateAction()
	{
		return updateAction;
	}

	public void setUpdateAction(UpdateActionEnum updateAction)
	{
		this.updateAction = updateAction;
	}
}
