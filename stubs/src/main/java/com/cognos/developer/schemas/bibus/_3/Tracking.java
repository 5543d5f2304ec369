// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The tracking part of the header: which conversation a request belongs to. The code only clears it.
 */
public class Tracking implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
}
