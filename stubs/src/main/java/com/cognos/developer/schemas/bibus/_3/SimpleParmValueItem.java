// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A simple value of a parameter.
 */
public class SimpleParmValueItem extends ParmValueItem
{
	private static final long serialVersionUID = 1L;

	private String use;

	public SimpleParmValueItem(String use)
	{
		this.use = use;
	}

	public String getUse()
	{
		return use;
	}
}
