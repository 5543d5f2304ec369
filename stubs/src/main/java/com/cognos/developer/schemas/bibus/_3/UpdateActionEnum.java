// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * What a move does with an object of the same name at the target (none: the move fails).
 */
public enum UpdateActionEnum
{
	replace
}
