// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The policies property: who may do what on an object.
 */
public class PolicyArrayProp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private Policy[] value;

	public PolicyArrayProp()
	{
	}

	public PolicyArrayProp(Policy[] value)
	{
		this.value = value;
	}

	public Policy[] getValue()
	{
		return value;
	}

	public void setValue(Policy[] value)
	{
		this.value = value;
	}
}
