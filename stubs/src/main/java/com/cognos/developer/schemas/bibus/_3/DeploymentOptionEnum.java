// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The names of deployment options: the archive (its name in the deployment folder, without
 * extension), whether an existing archive may be overwritten, the search path of the object to
 * export, and the search path of the folder to import under.
 */
public enum DeploymentOptionEnum
{
	archive,
	archiveOverwrite,
	exportObject,
	importTarget
}
