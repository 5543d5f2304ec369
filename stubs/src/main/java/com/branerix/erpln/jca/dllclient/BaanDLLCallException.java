// Stand-in for the ERP client's DLL call failure (com.branerix.erpln.jca.dllclient.BaanDLLCallException),
// which can't be had. See README.md, "ERP back-end stand-in".
package com.branerix.erpln.jca.dllclient;

/**
 * Thrown when a DLL call fails.
 */
public class BaanDLLCallException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaanDLLCallException(String message) {
		super(message);
	}

	public BaanDLLCallException(String message, Throwable cause) {
		super(message, cause);
	}
}
