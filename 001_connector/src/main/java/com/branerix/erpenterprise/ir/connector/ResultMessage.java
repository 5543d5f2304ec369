/*
 * Holds a numeric code and a description for the outcome of an action, optionally linked to a more
 * detailed ResultMessage. The IRMessage constructors copy the enum's code together with either its
 * raw template or its formatted text.
 */
package com.branerix.erpenterprise.ir.connector;

/**
 * ResultMessage class defines the result of the requested action.
 * 
 */
public class ResultMessage
{
	private int code;
	private String description;
	private ResultMessage detailedMessage;
	
	public ResultMessage()
	{
		   
	}

	public ResultMessage(int messageCode, String messageDescription)
	{
	   this.code = messageCode;
	   this.description = messageDescription;
	}
	
	public ResultMessage(IRMessage irMessage)
	{
	   this.code = irMessage.messageCode();
	   this.description = irMessage.messageText();
	}
	
	/**
	 * A call with only an IRMessage argument binds to the one-argument constructor, not this
	 * varargs one, so it keeps the unformatted template.
	 */
	public ResultMessage(IRMessage irMessage, Object... args)
	{
	   this.code = irMessage.messageCode();
	   this.description = irMessage.format(args);
	}
	
	public int getCode()
	{
		return this.code;
	}
	
	public String getDescription()
	{
		return this.description;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public ResultMessage getDetailedMessage()
	{
		return this.detailedMessage;
	}

	public void setDetailedMessage(ResultMessage detailedMessage)
	{
		this.detailedMessage = detailedMessage;
	}
	
	
}
