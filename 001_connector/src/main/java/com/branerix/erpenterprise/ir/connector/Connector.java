package com.branerix.erpenterprise.ir.connector;

import com.cognos.developer.schemas.bibus._3.AddOptions;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.Folder;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.TokenProp;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.Label;
import com.branerix.erpenterprise.ir.connector.caching.PropertyMap;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;
import com.branerix.erpenterprise.ir.connector.connection.CustomFunctions;
import com.branerix.erpenterprise.ir.connector.images.AbstractImageDescriptor;
import com.branerix.erpenterprise.ir.connector.images.AdditionalFile;
import com.branerix.erpenterprise.ir.connector.images.ApplicationImage;
import com.branerix.erpenterprise.ir.connector.images.BarcodeImage;
import com.branerix.erpenterprise.ir.connector.images.CompanyLogo;
import com.branerix.erpenterprise.ir.connector.images.EnumFile;
import com.branerix.erpenterprise.ir.connector.images.ImageCacheEntry;
import com.branerix.erpenterprise.ir.connector.images.SensitivityImage;
import com.branerix.erpenterprise.ir.connector.reportserver.cognos.CognosReportServer;
import com.branerix.erpenterprise.ir.connector.transform.DatafileTransformer;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.resource.ResourceException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

/**
 * The implementation of the connector web service {@link IConnector}. A new
 * instance may serve each call, so everything that outlives a call (connection pool, data file,
 * image and format caches) is kept in the servlet context, see {@link ConnectorContextListener}.
 */
@WebService(endpointInterface = "com.branerix.erpenterprise.ir.connector.IConnector",
		targetNamespace = "http://www.branerix.com/erpenterprise/irconnector",
		portName = "ConnectorPort",
		serviceName = "ConnectorService")
public class Connector implements IConnector {

	private static Logger logger = Logger.getLogger(Connector.class);

	/** The keys in Connector.properties of the tenants file and of the report server end point and credentials. */
	static final String TENANTS_FILE = "tenantsFile";
	static final String REPORT_SERVER_END_POINT = "reportServerEndPoint";
	static final String REPORT_SERVER_CREDENTIALS = "reportServerCredentials";

	/** The context parameter naming the folder of Connector.properties. */
	private static final String CONFIG_LOCATION = "configLocation";

	/** A folder step of a search path. */
	private static final String FOLDER_STEP = "/folder[@name='%s']";

	/** The form a JCA URI must have: tcp://[hostname]:[portnumber]. */
	private static final Pattern JCA_URI = Pattern.compile("tcp://[^:/\\s]+:[0-9]+");

	/** The end of a row that continues on the next row: a backslash, maybe followed by blanks. */
	private static final Pattern CONTINUATION = Pattern.compile("\\\\[ \\t]*$");

	/** The name of the folder under the report server installation holding the connector's files. */
	static final String TARGET_FOLDER = "temp";

	/** The folder holding the data sets, main report documents and images; set at start-up. */
	private static String targetFilePath;

	/** The context of the current call, injected by the web service runtime. */
	@Resource
	private WebServiceContext webServiceContext;

	/**
	 * @return the temporary directory under the report server installation in which the
	 *         connector writes its files (&lt;reportServerLocation&gt;/temp)
	 */
	public static String getTargetFilePath() {
		return targetFilePath;
	}

	/**
	 * Sets the target folder; called at start-up of the web application.
	 *
	 * @param path the target folder
	 */
	static void setTargetFilePath(String path) {
		targetFilePath = path;
	}

	//------------------- The general procedures --------------------------------------

	@Override
	public String getTemporaryFolderName() {
		String folderName = UUID.randomUUID().toString();
		File folder = new File(getTargetFilePath(), folderName);
		if (!folder.mkdirs()) {
			ResultMessage resultMessage = new ResultMessage(IRMessage.CREATE_FOLDER_EXCEPTION, folder.getPath());
			logger.error(resultMessage.getDescription());
			return null;
		}
		return folderName;
	}

	@Override
	public ResultMessage transferFile(String jcaUri, String jcaTicket, String dataFileName, String destinationLocation,
			String destinationFileName, String inforReportingEndPoint, String inforReportingCredentials) {
		try {
			ConnectionImpl connection = getConnection(jcaUri, jcaTicket);
			File outputFolder = (destinationLocation == null || destinationLocation.isEmpty())
					? new File(getTargetFilePath()) : new File(getTargetFilePath(), destinationLocation);
			if (!outputFolder.isDirectory() && !outputFolder.mkdirs()) {
				throw new IRException(IRMessage.CREATE_FOLDER_EXCEPTION, outputFolder.getPath());
			}
			Datafile datafile = new Datafile(destinationFileName, dataFileName, outputFolder.getPath(), connection,
					inforReportingEndPoint, inforReportingCredentials);
			return new DatafileTransformer(datafile, getDataFileCache(), getImageCache()).transform();
		} catch (IRException e) {
			return failure(e);
		}
	}

	@Override
	public ResultMessage syncTenants() {
		String tenantsFileName = ConnectorProperties.getProperty(TENANTS_FILE);
		try {
			if (tenantsFileName == null) {
				throw new IRException(IRMessage.DATA_FILE_NOT_FOUND, TENANTS_FILE);
			}
			// a relative name is taken from the folder holding Connector.properties
			File tenantsFile = new File(tenantsFileName);
			if (!tenantsFile.isAbsolute()) {
				tenantsFile = new File(getServletContext().getInitParameter(CONFIG_LOCATION), tenantsFileName);
			}
			List<String> tenants;
			try {
				tenants = Files.readAllLines(tenantsFile.toPath(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				logger.error(String.format("Unable to read the tenants file '%s'.", tenantsFile), e);
				throw new IRException(IRMessage.DATA_FILE_NOT_FOUND, tenantsFile.getPath());
			}
			CognosReportServer reportServer = logonReportServer(ConnectorProperties.getProperty(REPORT_SERVER_END_POINT),
					ConnectorProperties.getProperty(REPORT_SERVER_CREDENTIALS));
			try {
				for (String tenant : tenants) {
					if (!tenant.trim().isEmpty()) {
						createTenantFolder(reportServer, tenant.trim());
					}
				}
			} finally {
				reportServer.logoff();
			}
			return new ResultMessage(IRMessage.OK);
		} catch (IRException e) {
			return failure(e);
		}
	}

	//------------------- The image procedures --------------------------------------

	@Override
	public ResultMessage getCompanyLogo(Holder<String> imageURL, String dataFileName) {
		try {
			Datafile datafile = getDatafile(dataFileName);
			return getImage(imageURL, datafile, new CompanyLogo(datafile));
		} catch (Exception e) {
			return fault(e);
		}
	}

	@Override
	public ResultMessage getApplicationImage(Holder<String> imageURL, String dataFileName, String imageguid) {
		try {
			Datafile datafile = getDatafile(dataFileName);
			return getImage(imageURL, datafile, new ApplicationImage(datafile, imageguid));
		} catch (Exception e) {
			return fault(e);
		}
	}

	@Override
	public ResultMessage getSensitivityImage(Holder<String> imageURL, String dataFileName, int height, int width) {
		try {
			Datafile datafile = getDatafile(dataFileName);
			return getImage(imageURL, datafile, new SensitivityImage(datafile,
					getImageCacheEntry(datafile.getConnection()).getSensitivyLabels(), height, width));
		} catch (Exception e) {
			return fault(e);
		}
	}

	@Override
	public ResultMessage getBarcodeImage(Holder<String> imageURL, String dataFileName, String value, String parameters) {
		try {
			Datafile datafile = getDatafile(dataFileName);
			return getImage(imageURL, datafile, new BarcodeImage(datafile, value, parameters));
		} catch (Exception e) {
			return fault(e);
		}
	}

	@Override
	public ResultMessage getEnumImage(Holder<String> imageURL, String dataFileName, String enumDomain, int enumValue) {
		try {
			Datafile datafile = getDatafile(dataFileName);
			return getImage(imageURL, datafile, new EnumFile(datafile, enumDomain, enumValue));
		} catch (Exception e) {
			return fault(e);
		}
	}

	@Override
	public ResultMessage getAdditionalFile(Holder<String> imageURL, String dataFileName, String packageCode,
			String moduleCode, String additionalFileName) {
		try {
			Datafile datafile = getDatafile(dataFileName);
			return getImage(imageURL, datafile,
					new AdditionalFile(datafile, packageCode, moduleCode, additionalFileName));
		} catch (Exception e) {
			return fault(e);
		}
	}

	//------------------- The look-up procedures --------------------------------------

	@Override
	public ResultMessage getCurrencyFormat(Holder<String> formatString, Holder<Boolean> isUSLocale, String dataFileName,
			String formatCode, String currencyCode) {
		try {
			Datafile datafile = getDatafile(dataFileName);
			Map<String, String> properties = datafile.getPropertyCache().getProperties().properties;
			// formats differ between back-end systems, so the key names the system as the image path does
			String key = properties.get("HostName") + "/" + properties.get("BSEConverted") + "/"
					+ properties.get("PackageCombination") + "/" + formatCode + "/" + currencyCode;
			Map<String, String> formats = getFormatCache();
			synchronized (formats) {
				if (!formats.containsKey(key)) {
					formats.put(key, new CustomFunctions(datafile).getCurrencyFormat(formatCode, currencyCode));
				}
				formatString.value = formats.get(key);
			}
			isUSLocale.value = ConnectorConstants.EN_US_LOCALE.equalsIgnoreCase(properties.get("LanguageISO"));
			return new ResultMessage(IRMessage.OK);
		} catch (IRException | BaanDLLCallException e) {
			return fault(e);
		}
	}

	@Override
	public ResultMessage getText(Holder<String> text, String dataFileName, int textNumber) {
		try {
			text.value = new CustomFunctions(getDatafile(dataFileName)).getText(textNumber);
			return new ResultMessage(IRMessage.OK);
		} catch (IRException | BaanDLLCallException e) {
			return fault(e);
		}
	}

	@Override
	public ResultMessage getLabelVariants(Holder<Label[]> labelVariants, String dataFileName, String labelCode) {
		try {
			labelVariants.value = new CustomFunctions(getDatafile(dataFileName)).getLabelVariants(labelCode);
			return new ResultMessage(IRMessage.OK);
		} catch (IRException | BaanDLLCallException e) {
			return fault(e);
		}
	}

	@Override
	public ResultMessage getMessage(Holder<String> messageDescription, String dataFileName, String messageCode) {
		try {
			messageDescription.value = new CustomFunctions(getDatafile(dataFileName)).getMessage(messageCode);
			return new ResultMessage(IRMessage.OK);
		} catch (IRException | BaanDLLCallException e) {
			return fault(e);
		}
	}

	/**
	 * An unknown data file is answered with a SOAP fault carrying DATA_FILE_NOT_FOUND.
	 */
	@Override
	public Label[] getLabelsForDatafile(String dataFileName) {
		try {
			return getDatafile(dataFileName).getLabelCache().getLabels();
		} catch (IRException e) {
			throw new WebServiceException(e.getMessage());
		}
	}

	/**
	 * An unknown data file is answered with a SOAP fault carrying DATA_FILE_NOT_FOUND.
	 */
	@Override
	public PropertyMap getPropertiesForDatafile(String dataFileName) {
		try {
			return getDatafile(dataFileName).getPropertyCache().getProperties();
		} catch (IRException e) {
			throw new WebServiceException(e.getMessage());
		}
	}

	//------------------- The report server procedures --------------------------------------

	@Override
	public ResultMessage exportReport(String jcaUri, String jcaTicket, String reportName, String reportFolder,
			String destinationFilename, String inforReportingEndPoint, String inforReportingCredentials) {
		String name = StringUtils.stripEnd(reportName, null);
		try {
			ConnectionImpl connection = getConnection(jcaUri, jcaTicket);
			CognosReportServer reportServer = logonReportServer(inforReportingEndPoint, inforReportingCredentials);
			try {
				String archive = reportServer.exportReport(name, toSearchPath(reportFolder), true);
				try (OutputStream out = connection.openForWrite(destinationFilename, true)) {
					Files.copy(Paths.get(archive), out);
				} catch (IOException | ResourceException e) {
					logger.error(String.format("Unable to write archive '%s' to '%s'.", archive, destinationFilename), e);
					throw new IRException(IRMessage.CANNOT_EXPORT_REPORT, name);
				}
			} finally {
				reportServer.logoff();
			}
			return new ResultMessage(IRMessage.OK);
		} catch (IRException e) {
			return failure(e);
		}
	}

	@Override
	public ResultMessage importReport(String jcaUri, String jcaTicket, String reportName, String reportFolder,
			String sourceFilename, String inforReportingEndPoint, String inforReportingCredentials) {
		String name = StringUtils.stripEnd(reportName, null);
		String folderPath = toSearchPath(reportFolder);
		try {
			ConnectionImpl connection = getConnection(jcaUri, jcaTicket);
			CognosReportServer reportServer = logonReportServer(inforReportingEndPoint, inforReportingCredentials);
			try {
				// the archive goes to the deployment folder, under the report's name
				File archive = new File(reportServer.getDeploymentFolder(), name + ConnectorConstants.ARCHIVE_EXTENSION);
				try (InputStream in = connection.openForRead(sourceFilename, true)) {
					archive.getParentFile().mkdirs();
					Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				reportServer.importReport(name, folderPath);
			} catch (IRException | IOException | ResourceException e) {
				logger.error(String.format("Unable to import '%s' into '%s'.", sourceFilename, folderPath), e);
				ResultMessage detail = new ResultMessage(e instanceof IRException ? ((IRException) e).getIRMessage().messageCode()
						: IRMessage.FAULT.messageCode(), e.getMessage());
				ResultMessage resultMessage = new ResultMessage(IRMessage.CANNOT_IMPORT_REPORT, folderPath);
				resultMessage.setDetailedMessage(detail);
				return resultMessage;
			} finally {
				reportServer.logoff();
			}
			return new ResultMessage(IRMessage.OK);
		} catch (IRException e) {
			return failure(e);
		}
	}

	@Override
	public ResultMessage renderReport(String dataFileName, String reportPath, String format, String destinationFileName) {
		try {
			Datafile datafile = getDatafile(dataFileName);
			CognosReportServer reportServer = logonReportServer(datafile.getIrEndpoint(), datafile.getIrCredentials());
			byte[] output;
			try {
				output = reportServer.renderReport(datafile, reportPath, format);
			} finally {
				reportServer.logoff();
			}
			String fileName = destinationFileName;
			if (FilenameUtils.getExtension(fileName).isEmpty()) {
				fileName += "." + format.toLowerCase(Locale.ROOT);
			}
			logger.info(new ResultMessage(IRMessage.WRITING_RENDERED_REPORT, fileName).getDescription());
			try (OutputStream out = datafile.getConnection().openForWrite(fileName, true)) {
				out.write(output);
			} catch (IOException | ResourceException e) {
				logger.error(String.format("Unable to write '%s'.", fileName), e);
				throw new IRException(IRMessage.CANNOT_WRITE_RENDERED_REPORT, fileName);
			}
			return new ResultMessage(IRMessage.OK);
		} catch (IRException e) {
			return failure(e);
		}
	}

	/**
	 * Connects to the report server at the end point, for the installation folder, and logs on.
	 *
	 * @param credentials the credentials, their password encrypted; none for an anonymous logon
	 * @throws IRException COMMUNICATION_FAILURE_REPORT_SERVER for a malformed end point,
	 *         CANNOT_LOGON_REPORT_SERVER when the logon fails
	 */
	private CognosReportServer logonReportServer(String endPoint, String credentials) throws IRException {
		CognosReportServer reportServer = new CognosReportServer(endPoint,
				getServletContext().getInitParameter(ConnectorConstants.REPORT_SERVER_LOCATION));
		reportServer.logon(credentials);
		return reportServer;
	}

	/**
	 * Turns a report folder "/a/b/" into the search path /content/folder[@name='a']/folder[@name='b'].
	 */
	private static String toSearchPath(String reportFolder) {
		StringBuilder searchPath = new StringBuilder(CognosReportServer.PUBLIC_FOLDERS_PATH);
		for (String folder : reportFolder.split(ConnectorConstants.FILE_SEGMENT_SEPARATOR)) {
			if (!folder.isEmpty()) {
				searchPath.append(String.format(FOLDER_STEP, folder));
			}
		}
		return searchPath.toString();
	}

	/**
	 * Adds the folder /content/folder[@name='tenant'] unless the report server holds it.
	 *
	 * @throws IRException CREATE_FOLDER_EXCEPTION when the folder can't be queried or added
	 */
	private static void createTenantFolder(CognosReportServer reportServer, String tenant) throws IRException {
		String folderPath = CognosReportServer.PUBLIC_FOLDERS_PATH + String.format(FOLDER_STEP, tenant);
		try {
			BaseClass[] folders = reportServer.getContentManagementService().query(new SearchPathMultipleObject(folderPath),
					new PropEnum[] {PropEnum.searchPath}, new Sort[0], new QueryOptions());
			if (folders.length == 0) {
				Folder folder = new Folder();
				folder.setDefaultName(new TokenProp(tenant));
				reportServer.getContentManagementService().add(new SearchPathSingleObject(CognosReportServer.PUBLIC_FOLDERS_PATH),
						new BaseClass[] {folder}, new AddOptions());
				logger.info(String.format("Folder '%s' added.", folderPath));
			}
		} catch (RemoteException e) {
			logger.error(String.format("Unable to add folder '%s'.", folderPath), e);
			throw new IRException(IRMessage.CREATE_FOLDER_EXCEPTION, folderPath);
		}
	}

	//------------------------- code to help customers -----------------------------------

	/**
	 * A row ending with a backslash (which may be followed by blanks) continues on the next row; the
	 * rows so joined form one line, to which the replacement is applied (line breaks kept).
	 */
	@Override
	public ResultMessage filterTextLinewise(Holder<String> outputText, String inputText, String searchPattern,
			String replacePattern) {
		Pattern pattern;
		try {
			pattern = Pattern.compile(searchPattern);
		} catch (PatternSyntaxException e) {
			return new ResultMessage(IRMessage.INVALID_REGULAR_EXPRESSION, searchPattern);
		}
		StringBuilder output = new StringBuilder();
		StringBuilder line = new StringBuilder();
		try {
			for (String row : splitRows(inputText)) {
				String text = stripLineBreak(row);
				String lineBreak = row.substring(text.length());
				if (!lineBreak.isEmpty() && CONTINUATION.matcher(text).find()) {
					// continued on the next row
					line.append(row);
				}
				else {
					line.append(text);
					output.append(pattern.matcher(line).replaceAll(replacePattern)).append(lineBreak);
					line.setLength(0);
				}
			}
			if (line.length() > 0) {
				output.append(pattern.matcher(line).replaceAll(replacePattern));
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			return new ResultMessage(IRMessage.INVALID_REGULAR_EXPRESSION, replacePattern);
		}
		outputText.value = output.toString();
		return new ResultMessage(IRMessage.OK);
	}

	/**
	 * A marker is a whole row. Rows between the include markers are copied, rows between the
	 * exclude markers are not, other rows only when includeUnmarkedLines is set; the marker rows
	 * themselves are never copied.
	 */
	@Override
	public ResultMessage filterTextBlockwise(Holder<String> outputText, String inputText, String includeStart,
			String includeEnd, String excludeStart, String excludeEnd, boolean includeUnmarkedLines) {
		StringBuilder output = new StringBuilder();
		String blockEnd = null;
		boolean copyBlock = false;
		for (String row : splitRows(inputText)) {
			String text = stripLineBreak(row);
			if (blockEnd == null) {
				if (isMarker(text, includeStart)) {
					blockEnd = includeEnd;
					copyBlock = true;
				}
				else if (isMarker(text, excludeStart)) {
					blockEnd = excludeEnd;
					copyBlock = false;
				}
				else if (includeUnmarkedLines) {
					output.append(row);
				}
			}
			else if (isMarker(text, blockEnd)) {
				blockEnd = null;
			}
			else if (copyBlock) {
				output.append(row);
			}
		}
		outputText.value = output.toString();
		return new ResultMessage(IRMessage.OK);
	}

	//------------------------- shared helpers -----------------------------------

	/**
	 * Splits a text in rows, each keeping its line break.
	 */
	private static List<String> splitRows(String text) {
		List<String> rows = new ArrayList<String>();
		if (text != null) {
			Matcher matcher = Pattern.compile("[^\\n]*\\n|[^\\n]+$").matcher(text);
			while (matcher.find()) {
				rows.add(matcher.group());
			}
		}
		return rows;
	}

	private static String stripLineBreak(String row) {
		return row.replaceFirst("\\r?\\n$", "");
	}

	private static boolean isMarker(String text, String marker) {
		return marker != null && !marker.isEmpty() && text.equals(marker);
	}

	/**
	 * Answers the URL of an image of a data file: the image cached for the data file's connection when
	 * its file is still there, else the one the descriptor writes. Placeholders (error.gif, empty.gif)
	 * are not cached.
	 */
	private ResultMessage getImage(Holder<String> imageURL, Datafile datafile, AbstractImageDescriptor descriptor)
			throws IOException, BaanDLLCallException, IRException {
		ImageCacheEntry imageCacheEntry = getImageCacheEntry(datafile.getConnection());
		String path = imageCacheEntry.getImage(descriptor.getImageFileName());
		if (path == null || !new File(getTargetFilePath(), path).isFile()) {
			path = descriptor.getImageURL(getTargetFilePath());
			if (!AbstractImageDescriptor.ERROR_GIF.equals(path) && !AbstractImageDescriptor.EMPTY_GIF.equals(path)) {
				imageCacheEntry.putImage(descriptor.getImageFileName(), path, new File(getTargetFilePath(), path).getPath());
			}
		}
		imageURL.value = getBaseURL() + "/" + path;
		return new ResultMessage(IRMessage.OK);
	}

	/**
	 * Returns the image cache entry of a connection. When the image cache is due to be cleared
	 * (see {@link ConnectorProperties#getClearImageCache()}), all entries are dropped first, so
	 * images and sensitivity labels are read again from the back-end, and the flag is reset.
	 */
	private ImageCacheEntry getImageCacheEntry(ConnectionImpl connection) {
		Map<ConnectionImpl, ImageCacheEntry> imageCache = getImageCache();
		synchronized (imageCache) {
			if (ConnectorProperties.getClearImageCache()) {
				imageCache.clear();
				ConnectorProperties.setClearImageCache(false);
				logger.info("Image cache cleared.");
			}
			ImageCacheEntry imageCacheEntry = imageCache.get(connection);
			if (imageCacheEntry == null) {
				imageCacheEntry = new ImageCacheEntry();
				imageCache.put(connection, imageCacheEntry);
			}
			return imageCacheEntry;
		}
	}

	/**
	 * @return the message of the exception, logged
	 */
	private static ResultMessage failure(IRException e) {
		logger.error(e.getMessage());
		return new ResultMessage(e.getIRMessage().messageCode(), e.getMessage());
	}

	/**
	 * @return the message of an IRException, else FAULT, with the cause as detailed message
	 */
	private static ResultMessage fault(Exception e) {
		if (e instanceof IRException) {
			return failure((IRException) e);
		}
		logger.error(IRMessage.FAULT.messageText(), e);
		ResultMessage resultMessage = new ResultMessage(IRMessage.FAULT);
		resultMessage.setDetailedMessage(new ResultMessage(IRMessage.FAULT.messageCode(), e.getMessage()));
		return resultMessage;
	}

	/**
	 * @return the servlet context of the web application
	 */
	private ServletContext getServletContext() {
		return (ServletContext) webServiceContext.getMessageContext().get(MessageContext.SERVLET_CONTEXT);
	}

	/**
	 * @return the data file cache (context attribute "datafiles")
	 */
	@SuppressWarnings("unchecked")
	private RetentionMap<String, Datafile> getDataFileCache() {
		return (RetentionMap<String, Datafile>) getServletContext().getAttribute(ConnectorConstants.DATAFILES);
	}

	/**
	 * @return the image cache, one entry per back-end connection (context attribute "images")
	 */
	@SuppressWarnings("unchecked")
	private Map<ConnectionImpl, ImageCacheEntry> getImageCache() {
		return (Map<ConnectionImpl, ImageCacheEntry>) getServletContext().getAttribute(ConnectorConstants.IMAGES);
	}

	/**
	 * @return the format cache (context attribute "formats")
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> getFormatCache() {
		return (Map<String, String>) getServletContext().getAttribute(ConnectorConstants.FORMATS);
	}

	/**
	 * Finds a transferred data file; reading it refreshes its last retrieval time.
	 *
	 * @param dataFileName the name the data file was transferred under
	 * @return the data file
	 * @throws IRException DATA_FILE_NOT_FOUND when no such data file is cached
	 */
	private Datafile getDatafile(String dataFileName) throws IRException {
		Datafile datafile = getDataFileCache().get(dataFileName);
		if (datafile == null) {
			throw new IRException(IRMessage.DATA_FILE_NOT_FOUND, dataFileName);
		}
		return datafile;
	}

	/**
	 * Returns the pooled back-end connection for a JCA URI and ticket, opening it when there is
	 * none yet.
	 *
	 * @throws IRException MALFORMED_URI for a URI not of the form tcp://host:port,
	 *         CANNOT_OPEN_CONNECTION when the back-end refuses the connection
	 */
	private ConnectionImpl getConnection(String jcaUri, String jcaTicket) throws IRException {
		if (jcaUri == null || !JCA_URI.matcher(jcaUri).matches()) {
			throw new IRException(IRMessage.MALFORMED_URI);
		}
		@SuppressWarnings("unchecked")
		Map<String, ConnectionImpl> pool = (Map<String, ConnectionImpl>) getServletContext().getAttribute(ConnectorConstants.BSHELL_CONNECTIONS);
		// the ticket is kept in the key as a digest only, as the key is logged
		String key = jcaUri + ";" + DigestUtils.sha256Hex(String.valueOf(jcaTicket));
		synchronized (pool) {
			ConnectionImpl connection = pool.get(key);
			if (connection == null) {
				try {
					connection = new ConnectionImpl(jcaUri, jcaTicket);
				} catch (ResourceException e) {
					logger.error(String.format("Unable to open a connection to '%s'.", jcaUri), e);
					throw new IRException(IRMessage.CANNOT_OPEN_CONNECTION);
				}
				pool.put(key, connection);
			}
			return connection;
		}
	}

	/**
	 * @return the base URL of the connector web application as the client called it, e.g.
	 *         "http://host:8080/connector"; image URLs are this + "/" + the relative image path
	 */
	private String getBaseURL() {
		HttpServletRequest request = (HttpServletRequest) webServiceContext.getMessageContext().get(MessageContext.SERVLET_REQUEST);
		String requestURL = request.getRequestURL().toString();
		return requestURL.substring(0, requestURL.length() - request.getRequestURI().length()) + request.getContextPath();
	}
}
