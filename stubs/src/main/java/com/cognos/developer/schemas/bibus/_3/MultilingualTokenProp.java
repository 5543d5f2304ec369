// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A property holding the localized names of an object.
 */
public class MultilingualTokenProp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private MultilingualToken[] value;

	public MultilingualTokenProp()
	{
	}

	public MultilingualToken[] getValue()
	{
		return value;
	}

	public void setValue(MultilingualToken[] value)
	{
		this.value = value;
	}
}
