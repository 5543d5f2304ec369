// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The routing part of the header.
 */
public class Routing implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private String serverGroup;

	public Routing()
	{
	}

	public Routing(String serverGroup)
	{
		this.serverGroup = serverGroup;
	}

	public String getServerGroup()
	{
		return serverGroup;
	}

	public void setServerGroup(String serverGroup)
	{
		this.serverGroup = serverGroup;
	}
}
