// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A run option holding strings, e.g. the output formats.
 */
public class RunOptionStringArray extends Option
{
	private static final long serialVersionUID = 1L;

	private RunOptionEnum name;

	private String[] value;

	public RunOptionStringArray(RunOptionEnum name, String[] value)
	{
		this.name = name;
		this.value = value;
	}

	public RunOptionEnum getName()
	{
		return name;
	}

	public String[] getValue()
	{
		return value;
	}
}
