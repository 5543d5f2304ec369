package com.branerix.erpenterprise.ir.connector.reportserver.cognos;

import com.cognos.developer.schemas.bibus._3.AddOptions;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.DeploymentOption;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionArrayProp;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionEnum;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionString;
import com.cognos.developer.schemas.bibus._3.ImportDeployment;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.TokenProp;
import com.cognos.developer.schemas.bibus._3.UpdateActionEnum;
import com.branerix.erpenterprise.ir.connector.ConnectorConstants;
import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Imports the package of a deployment archive under a folder: an import deployment naming the
 * archive and the folder is added to the administration folder and run by the monitor service.
 */
public class Import
{
	private static final String DEPLOYMENT_PATH_TEMPLATE = "%s/importDeployment[@name='%s']";
	private static final String PACKAGEREPORT_PATH_TEMPLATE = "%s/package[@name='%s']/report[@name='report']";

	private static Logger logger = Logger.getLogger(Import.class);

	private final CognosReportServer reportServer;

	public Import(CognosReportServer reportServer)
	{
		this.reportServer = reportServer;
	}

	/**
	 * Imports the archive "&lt;deploymentPath&gt;/&lt;reportName&gt;.zip" under the folder, where
	 * its package arrives as "&lt;reportPath&gt;/package[@name='&lt;reportName&gt;']".
	 * 
	 * @param reportName	the name of the archive and of its package
	 * @param reportPath	the search path of the folder that receives the package
	 * @return OK when the package holds the report "report", REPORT_NOT_FOUND when it does not
	 * @throws IRException	PACKAGE_NOT_FOUND when the archive is missing, CANNOT_IMPORT_PACKAGE when
	 * 						the import fails
	 */
	public IRMessage importPackage(String reportName, String reportPath) throws IRException
	{
		File archive = new File(reportServer.getDeploymentFolder(), reportName + ConnectorConstants.ARCHIVE_EXTENSION);
		if (!archive.isFile())
		{
			logger.error(String.format("Archive '%s' not found.", archive));
			throw new IRException(IRMessage.PACKAGE_NOT_FOUND, reportName);
		}

		ImportDeployment deployment = new ImportDeployment();
		deployment.setDefaultName(new TokenProp(reportName));
		deployment.setDeploymentOptions(new DeploymentOptionArrayProp(new DeploymentOption[] {
				new DeploymentOptionString(DeploymentOptionEnum.archive, reportName),
				new DeploymentOptionString(DeploymentOptionEnum.importTarget, reportPath)}));

		AddOptions addOptions = new AddOptions();
		addOptions.setUpdateAction(UpdateActionEnum.replace);
		String reportSearchPath = String.format(PACKAGEREPORT_PATH_TEMPLATE, reportPath, reportName);
		BaseClass[] reports;
		try
		{
			reportServer.getContentManagementService().add(new SearchPathSingleObject(CognosReportServer.ADMIN_FOLDER),
					new BaseClass[] {deployment}, addOptions);

			String deploymentPath = String.format(DEPLOYMENT_PATH_TEMPLATE, CognosReportServer.ADMIN_FOLDER, reportName);
			reportServer.getMonitorService(true).run(new SearchPathSingleObject(deploymentPath), new ParameterValue[0],
					new Option[0]);

			reports = reportServer.getContentManagementService().query(new SearchPathMultipleObject(reportSearchPath),
					new PropEnum[] {PropEnum.searchPath}, new Sort[0], new QueryOptions());
		}
		catch (Exception e)
		{
			logger.error(String.format("Cannot import package '%s' into '%s'.", reportName, reportPath), e);
			throw new IRException(IRMessage.CANNOT_IMPORT_PACKAGE, reportName);
		}

		IRMessage result = IRMessage.OK;
		if (reports == null || reports.length == 0)
		{
			logger.warn(String.format("Package '%s' holds no report '%s'.", reportName, reportSearchPath));
			result = IRMessage.REPORT_NOT_FOUND;
		}
		else if (logger.isInfoEnabled())
		{
			logger.info(String.format("Package '%s' imported into '%s'.", reportName, reportPath));
		}
		return result;
	}
}
