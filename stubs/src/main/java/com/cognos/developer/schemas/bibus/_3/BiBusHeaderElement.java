// Stand-in for the SOAP header element that the report server SDK's stubs answer, which can't be
// had: it holds the BiBusHeader the server answered with. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

import javax.xml.namespace.QName;

import org.apache.axis.message.SOAPHeaderElement;

/**
 * A response header element: {@link #getValueAsType(QName)} gives the BiBusHeader it holds.
 */
public class BiBusHeaderElement extends SOAPHeaderElement
{
	private static final long serialVersionUID = 1L;

	private final BiBusHeader header;

	public BiBusHeaderElement(BiBusHeader header)
	{
		super(BiBusStub.BIBUS_NS, BiBusStub.BIBUS_HEADER, header);
		this.header = header;
	}

	@Override
	public Object getValueAsType(QName type) throws Exception
	{
		if (!new QName(BiBusStub.BIBUS_NS, BiBusStub.BIBUS_HEADER).equals(type))
		{
			throw new IllegalArgumentException("Not a " + type + ": " + getName());
		}
		return header;
	}
}
