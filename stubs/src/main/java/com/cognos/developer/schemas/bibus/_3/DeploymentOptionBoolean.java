// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A deployment option holding a boolean, e.g. whether an archive may be overwritten.
 */
public class DeploymentOptionBoolean extends DeploymentOption
{
	private static final long serialVersionUID = 1L;

	private boolean value;

	public DeploymentOptionBoolean(DeploymentOptionEnum name, boolean value)
	{
		super(name);
		this.value = value;
	}

	public boolean getValue()
	{
		return value;
	}
}
