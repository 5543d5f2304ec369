// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * Whether a permission grants or denies.
 */
public enum AccessEnum
{
	grant
}
