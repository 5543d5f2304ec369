// Stand-in for a response of the report server SDK's transport, which can't be had: what the report
// server stand-in answers a stub. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The answer to a call: its result or fault, and the header the server answers with.
 */
public class BiBusResponse implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final Object result;
	private final String fault;
	private final BiBusHeader header;

	public BiBusResponse(Object result, String fault, BiBusHeader header)
	{
		this.result = result;
		this.fault = fault;
		this.header = header;
	}

	public Object getResult()
	{
		return result;
	}

	/** The fault's message, or null when the call succeeded. */
	public String getFault()
	{
		return fault;
	}

	public BiBusHeader getHeader()
	{
		return header;
	}
}
