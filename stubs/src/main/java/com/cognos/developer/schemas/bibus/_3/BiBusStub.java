// Stand-in for the transport of the report server SDK's service stubs, which can't be had: each
// call goes with the header set on the stub to the report server stand-in over HTTP (Java
// serialization), and the header it answers with becomes the stub's response header.
// See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Base of the service stubs. A service method is one line: {@code return (T) invoke("method", args...)}.
 */
public abstract class BiBusStub extends Stub
{
	/** The namespace of the header. */
	public static final String BIBUS_NS = "http://developer.cognos.com/schemas/bibus/3/";

	/** The name of the header. */
	public static final String BIBUS_HEADER = "biBusHeader";

	private final String serviceName;
	private BiBusHeader responseHeader;

	protected BiBusStub(URL endpoint, String serviceName)
	{
		this.cachedEndpoint = endpoint;
		this.serviceName = serviceName;
	}

	/**
	 * Sends the call to the server at the endpoint and answers its result.
	 *
	 * @param method the name of the service method
	 * @param args its arguments
	 * @return the result of the method
	 * @throws RemoteException when the server can't be reached or the call fails there
	 */
	protected Object invoke(String method, Object... args) throws RemoteException
	{
		BiBusRequest request = new BiBusRequest(serviceName, method, args, getRequestHeader());
		BiBusResponse response;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) cachedEndpoint.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setReadTimeout(getTimeout());
			connection.setRequestProperty("Content-Type", BiBusRequest.CONTENT_TYPE);
			try (OutputStream out = connection.getOutputStream(); ObjectOutputStream oos = new ObjectOutputStream(out))
			{
				oos.writeObject(request);
			}
			try (ObjectInputStream ois = new ObjectInputStream(connection.getInputStream()))
			{
				response = (BiBusResponse) ois.readObject();
			}
		}
		catch (IOException | ClassNotFoundException e)
		{
			throw new RemoteException("Cannot call " + serviceName + "." + method + " at " + cachedEndpoint, e);
		}
		if (response.getHeader() != null)
		{
			responseHeader = response.getHeader();
		}
		if (response.getFault() != null)
		{
			throw new RemoteException(response.getFault());
		}
		return response.getResult();
	}

	/**
	 * The header set last on the stub under the header's name, or null.
	 */
	private BiBusHeader getRequestHeader()
	{
		BiBusHeader header = null;
		for (SOAPHeaderElement element : getHeaders())
		{
			if (BIBUS_NS.equals(element.getNamespaceURI()) && BIBUS_HEADER.equals(element.getName())
					&& element.getObjectValue() instanceof BiBusHeader)
			{
				header = (BiBusHeader) element.getObjectValue();
			}
		}
		return header;
	}

	/**
	 * The header the server answered the last call with; null before the first answer.
	 */
	@Override
	public SOAPHeaderElement getResponseHeader(String namespace, String partName)
	{
		if (responseHeader == null || !BIBUS_NS.equals(namespace) || !BIBUS_HEADER.equals(partName))
		{
			return null;
		}
		return new BiBusHeaderElement(responseHeader);
	}
}
