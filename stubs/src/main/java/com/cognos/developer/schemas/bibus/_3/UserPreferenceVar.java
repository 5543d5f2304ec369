// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A user preference carried in the header, e.g. contentLocale.
 */
public class UserPreferenceVar implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public UserPreferenceVar(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
