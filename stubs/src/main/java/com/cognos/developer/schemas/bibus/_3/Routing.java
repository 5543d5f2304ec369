// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The routing part of the header. The code only clears it.
 */
public class Routing implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
}
