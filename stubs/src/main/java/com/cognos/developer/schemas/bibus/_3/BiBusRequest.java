// Stand-in for a request of the report server SDK's transport, which can't be had: what a stub
// sends to the report server stand-in. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * A call of a service method: service, method, arguments and the header set on the stub.
 */
public class BiBusRequest implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	/** The content type of requests and responses. */
	public static final String CONTENT_TYPE = "application/x-java-serialized-object";

	private final String service;
	private final String method;
	private final Object[] args;
	private final BiBusHeader header;

	public BiBusRequest(String service, String method, Object[] args, BiBusHeader header)
	{
		this.service = service;
		this.method = method;
		this.args = args;
		this.header = header;
	}

	public String getService()
	{
		return service;
	}

	public String getMethod()
	{
		return method;
	}

	public Object[] getArgs()
	{
		return args;
	}

	public BiBusHeader getHeader()
	{
		return header;
	}
}
