// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * An XML document passed as text, e.g. the logon credential.
 */
public class XmlEncodedXML implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private String _value;

	public XmlEncodedXML()
	{
	}

	public XmlEncodedXML(String _value)
	{
		this._value = _value;
	}

	public String get_value()
	{
		return _value;
	}

	public void set_value(String _value)
	{
		this._value = _value;
	}
}
