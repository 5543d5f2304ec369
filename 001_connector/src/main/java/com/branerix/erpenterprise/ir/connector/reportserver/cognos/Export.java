package com.branerix.erpenterprise.ir.connector.reportserver.cognos;

import com.cognos.developer.schemas.bibus._3.AddOptions;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.DeploymentOption;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionArrayProp;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionBoolean;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionEnum;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionString;
import com.cognos.developer.schemas.bibus._3.ExportDeployment;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.TokenProp;
import com.cognos.developer.schemas.bibus._3.UpdateActionEnum;
import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;

import org.apache.log4j.Logger;

/**
 * Exports a report of a folder into a deployment archive: an export deployment naming the report
 * is added to the administration folder and run by the monitor service.
 */
public class Export
{
	private static final String REPORT_PATH_TEMPLATE = "%s/report[@name='%s']";
	private static final String DEPLOYMENT_PATH_TEMPLATE = "%s/exportDeployment[@name='%s']";

	private static Logger logger = Logger.getLogger(Export.class);

	private final CognosReportServer reportServer;

	public Export(CognosReportServer reportServer)
	{
		this.reportServer = reportServer;
	}

	/**
	 * Exports the report into the archive "&lt;deploymentPath&gt;/&lt;reportName&gt;.zip", whose
	 * package bears the report's name.
	 * 
	 * @param reportName	the name of the report
	 * @param reportFolder	the search path of the folder holding the report
	 * @param overwrite		true to replace an archive of the same name
	 * @return the name of the package (and of its archive)
	 * @throws IRException	CANNOT_EXPORT_REPORT
	 */
	public String exportPackage(String reportName, String reportFolder, boolean overwrite) throws IRException
	{
		String packageName = reportName;
		String reportPath = String.format(REPORT_PATH_TEMPLATE, reportFolder, reportName);

		ExportDeployment deployment = new ExportDeployment();
		deployment.setDefaultName(new TokenProp(packageName));
		deployment.setDeploymentOptions(new DeploymentOptionArrayProp(new DeploymentOption[] {
				new DeploymentOptionString(DeploymentOptionEnum.archive, packageName),
				new DeploymentOptionString(DeploymentOptionEnum.exportObject, reportPath),
				new DeploymentOptionBoolean(DeploymentOptionEnum.archiveOverwrite, overwrite)}));

		AddOptions addOptions = new AddOptions();
		addOptions.setUpdateAction(UpdateActionEnum.replace);
		try
		{
			reportServer.getContentManagementService().add(new SearchPathSingleObject(CognosReportServer.ADMIN_FOLDER),
					new BaseClass[] {deployment}, addOptions);

			String deploymentPath = String.format(DEPLOYMENT_PATH_TEMPLATE, CognosReportServer.ADMIN_FOLDER, packageName);
			reportServer.getMonitorService(true).run(new SearchPathSingleObject(deploymentPath), new ParameterValue[0],
					new Option[0]);
			if (logger.isInfoEnabled())
			{
				logger.info(String.format("Report '%s' exported into package '%s'.", reportPath, packageName));
			}
		}
		catch (Exception e)
		{
			logger.error(String.format("Cannot export report '%s'.", reportPath), e);
			throw new IRException(IRMessage.CANNOT_EXPORT_REPORT, reportName);
		}
		return packageName;
	}
}
