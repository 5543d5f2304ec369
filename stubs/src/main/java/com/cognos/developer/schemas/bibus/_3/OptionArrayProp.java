// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The options property of an account.
 */
public class OptionArrayProp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private Option[] value;

	public OptionArrayProp()
	{
	}

	public OptionArrayProp(Option[] value)
	{
		this.value = value;
	}

	public Option[] getValue()
	{
		return value;
	}
}
