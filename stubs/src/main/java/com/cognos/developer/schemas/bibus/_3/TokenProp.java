// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A property holding a token, e.g. the default name.
 */
public class TokenProp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private String value;

	public TokenProp(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
