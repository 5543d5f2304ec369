// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A boolean option of copyAccount: whether a part of the account is copied.
 */
public class CopyAccountOptionBoolean extends Option
{
	private static final long serialVersionUID = 1L;

	private CopyAccountOptionEnum name;
	private boolean value;

	public CopyAccountOptionBoolean()
	{
	}

	public CopyAccountOptionEnum getName()
	{
		return name;
	}

	public void setName(CopyAccountOptionEnum name)
	{
		this.name = name;
	}

	public boolean getValue()
	{
		return value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}
}
