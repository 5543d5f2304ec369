// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a failure the host recovers from without asking the user.
package com.cognos.CAM_AAA.authentication;

/**
 * A failure the host recovers from without asking the user.
 */
public class SystemRecoverableException extends Exception {

	private static final long serialVersionUID = 1L;
}
