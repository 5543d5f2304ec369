// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A deployment option holding a string, e.g. the archive name.
 */
public class DeploymentOptionString extends DeploymentOption
{
	private static final long serialVersionUID = 1L;

	private String value;

	public DeploymentOptionString(DeploymentOptionEnum name, String value)
	{
		super(name);
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
