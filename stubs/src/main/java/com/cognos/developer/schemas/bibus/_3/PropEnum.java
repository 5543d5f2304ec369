// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The object properties a request may ask for.
 */
public enum PropEnum
{
	searchPath,
	defaultName,
	members,
	policies,
	options,
	userName,
	deploymentOptions
}
