// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The account of a user of a namespace.
 */
public class Account extends BaseClass
{
	private static final long serialVersionUID = 1L;

	private OptionArrayProp options;

	public OptionArrayProp getOptions()
	{
		return options;
	}

	public void setOptions(OptionArrayProp options)
	{
		this.options = options;
	}
}
