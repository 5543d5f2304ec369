// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * Options of a move: what happens to an object of the same name at the target.
 */
public class MoveOptions implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private UpdateActionEnum updateAction;

	public MoveOptions()
	{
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
