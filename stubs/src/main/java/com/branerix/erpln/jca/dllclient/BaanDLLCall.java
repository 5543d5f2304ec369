// Stand-in for the ERP client's DLL call (com.branerix.erpln.jca.dllclient.BaanDLLCall), which
// can't be had: a call answers the data stored under the connection's root for its DLL, function
// and in-parameter values. See README.md, "ERP back-end stand-in".
package com.branerix.erpln.jca.dllclient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

import javax.resource.ResourceException;

import com.branerix.erpln.jca.ConnectionImpl;

/**
 * A call of a DLL function through a connection. The answer of DLL "d", function "f" with the
 * in-parameter values v1, v2, ... is the file {@code dll/d/f/<key>} under the root, where the key
 * joins the URL-encoded (UTF-8) values with "," and is "@" when it is empty.
 */
public class BaanDLLCall {

	/** The key of a call without in-parameter values. */
	public static final String EMPTY_KEY = "@";

	private ConnectionImpl connection;

	private String dll;

	private String function;

	private Parameter[] parameters = new Parameter[0];

	private String returnValue;

	public void attachConnection(ConnectionImpl connection) {
		this.connection = connection;
	}

	public void setDLL(String dll) {
		this.dll = dll;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * Runs the call: reads the stored answer for the DLL, function and in-parameter values.
	 *
	 * @throws BaanDLLCallException when no connection is attached or nothing is stored for the call
	 */
	public void execute() throws BaanDLLCallException {
		if (connection == null) {
			throw new BaanDLLCallException("No connection attached to the call of " + dll + "." + function);
		}
		StringJoiner key = new StringJoiner(",");
		for (Parameter parameter : parameters) {
			if (parameter.isIn()) {
				key.add(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
			}
		}
		String answer = "dll/" + dll + "/" + function + "/" + (key.length() == 0 ? EMPTY_KEY : key.toString());
		try (InputStream in = connection.openForRead(answer, false)) {
			returnValue = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceFirst("\r?\n$", "");
		} catch (ResourceException | IOException e) {
			throw new BaanDLLCallException("Call of " + dll + "." + function + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The answer of the last call.
	 */
	public String getReturnStringValue() {
		return returnValue;
	}
}
