// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A property holding objects, e.g. the members of a role or group.
 */
public class BaseClassArrayProp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private BaseClass[] value;

	public BaseClassArrayProp()
	{
	}

	public BaseClassArrayProp(BaseClass[] value)
	{
		this.value = value;
	}

	public BaseClass[] getValue()
	{
		return value;
	}

	public void setValue(BaseClass[] value)
	{
		this.value = value;
	}
}
