// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The answer of a run: its details, e.g. where the output of a report is kept.
 */
public class AsynchReply implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private AsynchDetail[] details;

	public AsynchReply(AsynchDetail[] details)
	{
		this.details = details;
	}

	public AsynchDetail[] getDetails()
	{
		return details;
	}
}
