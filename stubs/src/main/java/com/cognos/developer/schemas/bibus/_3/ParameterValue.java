// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The values of a parameter of a run.
 */
public class ParameterValue implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private ParmValueItem[] value;

	public ParameterValue(String name, ParmValueItem[] value)
	{
		this.value = value;
	}

	public ParmValueItem[] getValue()
	{
		return value;
	}
}
