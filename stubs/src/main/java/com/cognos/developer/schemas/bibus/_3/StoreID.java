// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The content store's identifier of an object.
 */
public class StoreID implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private String _value;

	public StoreID(String _value)
	{
		this._value = _value;
	}

	public String get_value()
	{
		return _value;
	}
}
