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
		super(irMessage.messageText());
		this.irMessage = irMessage;
	}
	
	/**
	 * The message text with the arguments filled in is this exception's message.
	 */
	public IRException(IRMessage irMessage, Object ... args) {
		super(irMessage.format(args));
		this.irMessage = irMessage;
	}

	public IRMessage getIRMessage() {
		return irMessage;
	}
}
