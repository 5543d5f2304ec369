// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * An export deployment: its run puts the objects it names into an archive of the deployment folder.
 */
public class ExportDeployment extends BaseClass
{
	private static final long serialVersionUID = 1L;

	private DeploymentOptionArrayProp deploymentOptions;

	public ExportDeployment()
	{
	}

	public DeploymentOptionArrayProp getDeploymentOptions()
	{
		return deploymentOptions;
	}

	public void setDeploymentOptions(DeploymentOptionArrayProp deploymentOptions)
	{
		this.deploymentOptions = deploymentOptions;
	}
}
