// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A name in one locale.
 */
public class MultilingualToken implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private String locale;
	private String value;

	public MultilingualToken(String locale, String value)
	{
		this.locale = locale;
		this.value = value;
	}

	public String getLocale()
	{
		return locale;
	}

	public String getValue()
	{
		return value;
	}
}
