// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The session part of the header.
 */
public class HdrSession implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private SetCookieVar[] setCookieVars;

	public HdrSession(SetCookieVar[] setCookieVars)
	{
		this.setCookieVars = setCookieVars;
	}

	public SetCookieVar[] getSetCookieVars()
	{
		return setCookieVars;
	}
}
