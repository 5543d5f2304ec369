/*
 * Connects to a Cognos report server through Axis SOAP stubs for the content manager, monitor and
 * report services, and logs on, exports, imports and renders reports; the Export, Import and
 * Render helpers receive this instance to reach those stubs. The constructor builds all three
 * stubs from one endpoint URL. Logon should come first, because it copies the biBusHeader from the
 * logon response onto the content manager and monitor stubs, and the service getters reuse
 * response headers from earlier calls. The deployment folder is read once from the server's
 * configuration file and cached in a static field that all instances share.
 */
package com.branerix.erpenterprise.ir.connector.reportserver.cognos;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.MonitorService_PortType;
import com.cognos.developer.schemas.bibus._3.MonitorService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.MoveOptions;
import com.cognos.developer.schemas.bibus._3.Report;
import com.cognos.developer.schemas.bibus._3.ReportService_PortType;
import com.cognos.developer.schemas.bibus._3.ReportService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.StringProp;
import com.cognos.developer.schemas.bibus._3.UpdateActionEnum;
import com.cognos.developer.schemas.bibus._3.UserPreferenceVar;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;
import com.branerix.erpenterprise.ir.connector.ConnectorProperties;
import com.branerix.erpenterprise.ir.connector.ConnectorUtil;
import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.reportserver.IReportServer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class CognosReportServer implements IReportServer
{

	public static final String ADMIN_FOLDER = "/adminFolder";
	public static final String PUBLIC_FOLDERS_PATH = "/content";

	/**
	 * Passed with LOWER_RANGE as the two range arguments of ConnectorUtil.getDecodedWord when
	 * logon builds the credential value.
	 */
	private final static int UPPER_RANGE = 48;
	private final static int LOWER_RANGE = 55;
	/**
	 * Equals 10, the length of "<username>"; logon adds it to the tag's index to land on the first
	 * character of the user id.
	 */
	private final static int LENGTH_USERNAME_STRING = "<username>".length();

	/**
	 * Applied only to the content manager and monitor stubs; the report service stub never gets a
	 * setTimeout call.
	 */
	private static final int SERVICE_TIMEOUT = 0;
	private static final String CANNOT_READ_DEPLOYMENT_PATH = "Cannot read deployment path from configuration file.";

	/**
	 * Selects the text of the value child of the crn:parameter whose name attribute is
	 * deploymentPath; the crn prefix is resolved by CognosConfigNamespaceContext.
	 */
	private static final String DEPLOY_PATH_XPATH_EXPRESSION = "//crn:parameter[@name=\"deploymentPath\"]/crn:value/text()";
	private static final String PACKAGEREPORT_PATH_TEMPLATE = "%s/package[@name='%s']/report[@name='report']";
	private static final String FOLDER_START = "/folder[@name='";
	private static final String FOLDER_END = "']";

	/**
	 * NOTHING and NOWHERE stand in for a null source or target in the error arguments of doMoveBC.
	 */
	private static final String NOTHING = "nothing";
	private static final String NOWHERE = "nowhere";


	private static Logger logger = Logger.getLogger(CognosReportServer.class);
	private static final String PARAMETER_TAG = "parameter";
	private static final String CONFIGURATION_FOLDER = "configuration";
	private static final String CONFIGURATION_FILE = "cogstartup.xml";
	/**
	 * Static, so the first successful read serves every instance; it is never reset, and a failed
	 * read leaves it null so the next call retries.
	 */
	private static String reportServerDeployPath; // cached deployment path

	/**
	 * Logon overwrites this user preference in the session header with EN_ZW_LOCALE before the
	 * header is reused.
	 */
	private static final String USERPREF_CONTENT_LOCALE = "contentLocale";
	private static final String EN_ZW_LOCALE = "en-zw";

	/**
	 * Namespace and local name of the SOAP header that carries the Cognos session; used both to
	 * read response headers and to set request headers.
	 */
	private static final String BIBUS_NAMESPACE_URI = "http://developer.cognos.com/schemas/bibus/3/";
	private static final String BIBUS_HEADER = "biBusHeader";

	/** The key in Connector.properties of the password of the trust and key stores. */
	private static final String STORE_PASSWORD = "reportServerStorePassword";

	/** Cognos Web services **/
	private ContentManagerService_PortType cmService; // Cognos Content Manager web
														// service
	private ReportService_PortType reportService;
	private MonitorService_PortType mService;

	/** Cognos server path **/
	private final String reportServerPath;

	/**
	 * The path is stored before connecting; if the endpoint URL is malformed or a stub cannot be
	 * created, the constructor throws IRException.
	 */
	public CognosReportServer(String endpointUrl, String reportServerPath) throws IRException
	{
		this.reportServerPath = reportServerPath;
		connectToReportServer(endpointUrl);
	}

	/**
	 * Takes the user id from between "<username>" and "</username>" for logging and messages, and
	 * passes the whole string through ConnectorUtil.getDecodedWord to form the credential. Null or
	 * empty credentials count as an anonymous logon and return true without contacting the server.
	 * Any failure of the server call throws IRException, so the shown code never returns false.
	 */
	@Override
	public boolean logon(String credentials) throws IRException
	{

		String userId = null;
		boolean succes = false;

		if (credentials != null && !credentials.isEmpty())
		{
			// get the userid and the encoded password
			int posUserId = credentials.indexOf("<username>") + LENGTH_USERNAME_STRING;
			// If "</username>" is absent, indexOf gives -1 and substring throws
			// StringIndexOutOfBoundsException, which this method does not catch.
			userId = credentials.substring(posUserId, credentials.indexOf("</username>"));

			XmlEncodedXML xmlCredentials = new XmlEncodedXML();
			xmlCredentials.set_value(ConnectorUtil.getDecodedWord(credentials, UPPER_RANGE, LOWER_RANGE));

			// setup the trust and key store
			if (reportServerPath != null)
			{
				// The stores live in a "setup" folder beside the installation folder, e.g. "/opt/c10"
				// gives "/opt/c10/../setup".
				String setupPath = reportServerPath + File.separator + ".." + File.separator + "setup";

				// The password of the stores is a setting of Connector.properties, not a value of the code.
				String pw = ConnectorProperties.getProperty(STORE_PASSWORD);

				// jsse trust store
				System.setProperty("javax.net.ssl.trustStore", setupPath + File.separator + "TrustStore");
				// jsse key store
				System.setProperty("javax.net.ssl.keyStore", setupPath + File.separator + "UserStore");
				// The store paths are set even without a configured password. These are JVM-wide
				// system properties, so they affect every SSL connection in the process.
				if (pw != null)
				{
					System.setProperty("javax.net.ssl.trustStorePassword", pw);
					System.setProperty("javax.net.ssl.keyStorePassword", pw);
				}
			}


			try
			{
				// An empty search path array is passed as the second logon argument.
				cmService.logon(xmlCredentials, new SearchPathSingleObject[] {});

				// The header returned with the logon response carries the session. If it is
				// missing, the null dereference below is caught and reported as a logon failure.
				SOAPHeaderElement responseHeader = ((Stub) cmService).getResponseHeader(BIBUS_NAMESPACE_URI, BIBUS_HEADER);

				BiBusHeader cmBiBusHeader = (BiBusHeader) responseHeader.getValueAsType(new QName(BIBUS_NAMESPACE_URI, BIBUS_HEADER));
				UserPreferenceVar[] userPreferences = cmBiBusHeader.getUserPreferenceVars();
				// Only the first preference named contentLocale is changed; if none exists, the
				// header is passed on unchanged. A null preference array throws here and ends in
				// the same IRException.
				for (UserPreferenceVar preference : userPreferences)
				{
					if (USERPREF_CONTENT_LOCALE.equals(preference.getName()))
					{
						preference.setValue(EN_ZW_LOCALE);
						break;
					}
				}
				((Stub) cmService).setHeader(BIBUS_NAMESPACE_URI, BIBUS_HEADER, cmBiBusHeader);
				((Stub) mService).setHeader(BIBUS_NAMESPACE_URI, BIBUS_HEADER, cmBiBusHeader);
				succes = true;
			}
			catch (Exception e)
			{
				succes = false;

				// log error message
				logger.error(String.format("Logon not successful as '%s'.", userId), e);

				// The cause is only logged; the thrown IRException carries just the message and
				// the user id.
				throw new IRException(IRMessage.CANNOT_LOGON_REPORT_SERVER, userId);

			}

			if (logger.isInfoEnabled())
			{
				logger.info(String.format("Logon successful as '%s'.", userId));
			}
		}
		else
		{
			succes = true;
			logger.info("Anonymous logon.");
		}

		return succes;
	}

	/**
	 * Makes sure the deployment path is cached, lets Export build the package, then joins the path
	 * with '/', e.g. "/opt/c10/deployment" and package "Sales" give
	 * "/opt/c10/deployment/Sales.zip".
	 */
	@Override
	public String exportReport(String reportName, String reportFolder, boolean overwrite) throws IRException
	{
		if (reportServerDeployPath == null)
		{
			try
			{
				getDeploymentFolder();
			}
			catch (IRException e)
			{
				// Replaces the deployment-path error with an export error that names the report.
				throw new IRException(IRMessage.CANNOT_EXPORT_REPORT, reportName);
			}
		}

		Export cognosExporter = new Export(this);

		String packageName = cognosExporter.exportPackage(reportName, reportFolder, overwrite);

		return reportServerDeployPath + '/' + packageName + ".zip";
	}

	/**
	 * All three stubs point at the same endpoint URL.
	 */
	public void connectToReportServer(String endPoint) throws IRException
	{
		ContentManagerService_ServiceLocator cmServiceLocator = new ContentManagerService_ServiceLocator();
		MonitorService_ServiceLocator mServiceLocator = new MonitorService_ServiceLocator();
		ReportService_ServiceLocator reportServiceLocator = new ReportService_ServiceLocator();

		try
		{
			cmService = cmServiceLocator.getcontentManagerService(new URL(endPoint));
			mService = mServiceLocator.getmonitorService(new URL(endPoint));
			reportService = reportServiceLocator.getreportService(new URL(endPoint));

			((Stub) cmService).setTimeout(SERVICE_TIMEOUT); // no timeout
			((Stub) mService).setTimeout(SERVICE_TIMEOUT); // no timeout

		}
		catch (MalformedURLException e)
		{
			logger.error("Malformed endpoint URL.", e);
			throw new IRException(IRMessage.COMMUNICATION_FAILURE_REPORT_SERVER);
		}
		catch (ServiceException e)
		{
			logger.error("Cannot connect to report server.", e);
			throw new IRException(IRMessage.COMMUNICATION_FAILURE_REPORT_SERVER);
		}

	}

	@Override
	public void logoff() throws IRException
	{
		try
		{
			// Only the content manager service is told to log off.
			cmService.logoff();
		}
		catch (RemoteException e)
		{
			logger.error("Cannot logoff from report server.", e);
			throw new IRException(IRMessage.COMMUNICATION_FAILURE_REPORT_SERVER);
		}

	}

	/**
	 * Get ContentManagerService web service.
	 * 
	 * @return ContentManagerService web service.
	 */
	public ContentManagerService_PortType getContentManagementService()
	{
		return cmService;
	}

	/**
	 * Get MonitorService web service.
	 * 
	 * @return MonitorService web service.
	 */
	public MonitorService_PortType getMonitorService()
	{
		// Passing false keeps the tracking and routing of the last monitor response, so the call
		// continues the same conversation.
		return getMonitorService(false);
	}

	/**
	 * Get ReportService web service.
	 * 
	 * @return ReportService web service.
	 */
	public ReportService_PortType getReportService()
	{
		return getReportService(false);
	}

	/**
	 * Get MonitorService web service
	 * 
	 * @param isNewConversation
	 *            True if this is a new conversation
	 * @return MonitorService web service
	 */
	public MonitorService_PortType getMonitorService(boolean isNewConversation)
	{
		updateHeaderOfService((Stub) mService, isNewConversation);
		return mService;
	}

	/**
	 * Get ReportService web service.
	 * 
	 * @param isNewConversation
	 *            True if this is a new conversation
	 * @return ReportService web service
	 */
	public ReportService_PortType getReportService(boolean isNewConversation)
	{
		updateHeaderOfService((Stub) reportService, isNewConversation);
		return reportService;
	}

	/**
	 * Prefers the header from this stub's own last response. If there is none, or it cannot be
	 * read, it falls back to the content manager's last response header with tracking and routing
	 * cleared, whatever isNewConversation says.
	 */
	private void updateHeaderOfService(Stub service, boolean isNewConversation)
	{

		BiBusHeader bibus = getHeaderObject(
				service.getResponseHeader(CognosReportServer.BIBUS_NAMESPACE_URI, CognosReportServer.BIBUS_HEADER),
				isNewConversation);
		if (bibus == null)
		{
			// if there is no header set it is necessary to update the header of
			// the
			// report service service with the header of the content manager
			// service
			BiBusHeader cmBibus = getHeaderObject(((Stub) cmService).getResponseHeader(BIBUS_NAMESPACE_URI, BIBUS_HEADER),
					true);
			// Clearing first ensures the stub sends exactly one biBusHeader, the one set next.
			service.clearHeaders();
			service.setHeader(BIBUS_NAMESPACE_URI, BIBUS_HEADER, cmBibus);
		}
		else
		{
			service.clearHeaders();
			service.setHeader(BIBUS_NAMESPACE_URI, BIBUS_HEADER, bibus);
		}
	}

	/**
	 * Returns null when the source is null or deserializing fails, since the exception is
	 * swallowed. With isNewConversation, only tracking and routing are nulled; other parts such as
	 * user preferences stay.
	 */
	private static BiBusHeader getHeaderObject(SOAPHeaderElement sourceHeader, boolean isNewConversation)
	{
		BiBusHeader bibus = null;
		if (sourceHeader != null)
		{
			try
			{
				bibus = (BiBusHeader) sourceHeader.getValueAsType(new QName(
						BIBUS_NAMESPACE_URI, BIBUS_HEADER));
				if (isNewConversation)
				{
					bibus.setTracking(null);
					bibus.setRouting(null);
				}
			}
			catch (Exception ignored)
			{
			}
		}
		return bibus;
	}

	/**
	 * Reads "<reportServerPath>/configuration/cogstartup.xml". An absolute deploymentPath is
	 * returned as is; a relative one is resolved against the configuration folder.
	 */
	private String readDeployPathFromConfigurationFile() throws SAXException, ParserConfigurationException, IOException,
			XPathExpressionException
	{
		String configFolderPath = reportServerPath + "/" + CONFIGURATION_FOLDER;
		String configFilePath = configFolderPath + "/" + CONFIGURATION_FILE;
		String deployPath = reportServerPath;

		// Queries the XML for the value of the "deploymentPath" parameter.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = null;
		XPathExpression expr = null;

		DocumentBuilder builder = factory.newDocumentBuilder();
		doc = builder.parse(configFilePath);
		doc.getDocumentElement().getElementsByTagName(PARAMETER_TAG);

		XPathFactory xFactory = XPathFactory.newInstance();
		XPath xpath = xFactory.newXPath();

		xpath.setNamespaceContext(new CognosConfigNamespaceContext());

		expr = xpath.compile(DEPLOY_PATH_XPATH_EXPRESSION);
		// Yields the text value, or an empty string when no matching parameter exists.
		String deploymentPath = expr.evaluate(doc);

		File deploymentFolder = new File(deploymentPath);

		if (!deploymentFolder.isAbsolute())
		{
			// The folder exists, since its file was just parsed, so toURI ends with a slash and
			// relative paths resolve inside it, e.g. "../deployment" under
			// "/opt/c10/configuration/" gives "/opt/c10/deployment".
			URI configFolderURI = new File(configFolderPath).toURI();
			deployPath = configFolderURI.resolve(deploymentPath).getPath();
		}
		else
		{
			deployPath = deploymentFolder.getAbsolutePath();
		}

		return deployPath;
	}

	/**
	 * The imported report is moved only when Import reports IRMessage.OK; any other result returns
	 * silently.
	 */
	@Override
	public void importReport(String reportName, String reportPath) throws IRException
	{
		Import importer = new Import(this);
		if ((importer.importPackage(reportName, reportPath)) == IRMessage.OK)
		{
			moveImportedReport(reportName, reportPath);
		}
	}

	/**
	 * Loads the path lazily. Any parse, I/O or XPath failure becomes IRException
	 * CANNOT_READ_DEPLOYMENT_PATH, after the cause is logged.
	 */
	public String getDeploymentFolder() throws IRException
	{
		if (reportServerDeployPath == null)
		{
			try
			{
				reportServerDeployPath = readDeployPathFromConfigurationFile();
			}
			catch (Exception e)
			{
				logger.error(CANNOT_READ_DEPLOYMENT_PATH, e);
				throw new IRException(IRMessage.CANNOT_READ_DEPLOYMENT_PATH);
			}

		}
		return reportServerDeployPath;
	}

	/**
	 * XPath uses only getNamespaceURI. It maps "crn" to the Cognos configuration schema and "xml"
	 * to the XML namespace; any other prefix gets the empty string.
	 */
	private class CognosConfigNamespaceContext implements NamespaceContext
	{
		private static final String XML_PREFIX = "xml";
		private static final String COGNOS_CONFIG_PREFIX = "crn";
		private static final String COGNOS_CONFIG_SCHEMA_URL = "http://developer.cognos.com/schemas/crconfig/1/";

		@Override
		public String getNamespaceURI(String prefix)
		{
			String uri = "";
			if (prefix.equals(COGNOS_CONFIG_PREFIX))
			{
				uri = COGNOS_CONFIG_SCHEMA_URL;
			}
			else if (prefix.equals(XML_PREFIX))
			{
				uri = "http://www.w3.org/XML/1998/namespace";
			}
			return uri;
		}

		@Override
		public String getPrefix(String uri)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Iterator getPrefixes(String uri)
		{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public byte[] renderReport(Datafile dataFile, String reportName, String format) throws IRException
	{
		// Render gets this instance so it can reach the report service and its session header.
		Render cognosRenderer = new Render(this, dataFile, reportName, format);
		return cognosRenderer.executeReport();
	}

	private void moveImportedReport(String reportName, String reportPath) throws IRException
	{
		String folderName = getLastFolderName(reportPath);
		if (folderName.equals(reportName))
		{
			String orgPath = String.format(PACKAGEREPORT_PATH_TEMPLATE, reportPath, reportName);

			moveReport(orgPath, reportPath);
		}
	}

	private String getLastFolderName(String reportPath)
	{
		int pos1 = reportPath.lastIndexOf(FOLDER_START);
		int pos2 = reportPath.lastIndexOf(FOLDER_END);

		// For example, "/content/folder[@name='Sales']" gives "Sales", and a path without a folder
		// step, such as "/content", gives "".
		String lastFolderName = pos1 < 0 ? "" : reportPath.substring(pos1 + FOLDER_START.length(), pos2);
		return lastFolderName;
	}

	/**
	 * Simple, move a report from a directory to another. If successful, returns
	 * the storeID of the object in the new location.
	 */
	private String moveReport(String orgPath, String destPath) throws IRException
	{

		// The Report object carries only its search path, which tells the server which object to
		// move.
		StringProp orgSearchPath = new StringProp();
		orgSearchPath.setValue(orgPath);

		Report destReport = new Report();
		destReport.setSearchPath(orgSearchPath);

		BaseClass bcMove[] = new BaseClass[1];
		bcMove[0] = destReport;

		SearchPathSingleObject destSearchPath = new SearchPathSingleObject();
		destSearchPath.set_value(destPath);

		// Returns the new store ID, which importReport, the only shown caller, discards.
		return doMoveBC(bcMove, destSearchPath);
	}

	/**
	 * Move an object, array of objects or entire folder (and all its contents)
	 * to a given target location.
	 * 
	 * If successful, returns the storeId of the moved object on Cognos Content
	 * Store.
	 */
	private String doMoveBC(BaseClass[] bcMove, SearchPathSingleObject moveTargetSearchPath) throws IRException
	{

		String moveResults = null;
		String dest = "";
		String org = "";

		if (bcMove == null)
		{
			org = NOTHING;
		}
		else
		{
			// For a non-null source, the message argument is the array's class name, not a search
			// path.
			org = bcMove.getClass().getName();
		}

		if (moveTargetSearchPath == null)
		{
			dest = NOWHERE;
		}
		else
		{
			dest = moveTargetSearchPath.get_value();
		}

		if (bcMove == null || moveTargetSearchPath == null)
		{
			throw new IRException(IRMessage.CANNOT_MOVE_BC, org, dest);
		}

		MoveOptions moveOptions = new MoveOptions();

		// With replace, an object of the same name already at the target is replaced.
		moveOptions.setUpdateAction(UpdateActionEnum.replace);

		try
		{
			// The catch below also catches the IRException thrown for an empty result and rethrows
			// it with that exception's message added.
			BaseClass[] bcMoveResults = cmService.move(bcMove, moveTargetSearchPath, moveOptions);

			if (bcMoveResults == null || bcMoveResults.length <= 0)
			{
				throw new IRException(IRMessage.CANNOT_MOVE_BC, org, dest);
			}
			// Only the store ID of the first moved object is returned.
			moveResults = bcMoveResults[0].getStoreID().getValue().get_value();
		}
		catch (Exception e)
		{
			throw new IRException(IRMessage.CANNOT_MOVE_BC, org, dest, e.getMessage());
		}

		return moveResults;
	}
}
