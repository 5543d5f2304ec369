package com.branerix.erpenterprise.ir.connector;

/**
 * Exception carrying an {@link IRMessage} describing the error.
 *
 * @see IRMessage
 */
public class IRException extends Exception {
	/**
	 * Fixed so that the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * An error message identifier (=a dotted string e.g. "IR.ERROR.779") together
	 * with a place holder representing how the "calling object" is to insert its detail
	 * information to obtain a readable error message.
	 */
	private final IRMessage irMessage;
	
	public IRException(IRMessage irMessage) {
		this.irMessage = irMessage;
	}
	
	/**
	 * format is applied to the same IRMessage object the caller passed in, not to a copy.
	 */
	public IRException(IRMessage irMessage, Object ... args) {
		this.irMessage = irMessage;
		this.irMessage.format(args);
	}

	public IRMessage getIRMessage() {
		return irMessage;
	}
}
