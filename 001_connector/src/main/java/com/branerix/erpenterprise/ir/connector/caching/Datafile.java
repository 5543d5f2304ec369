package com.branerix.erpenterprise.ir.connector.caching;

import com.branerix.erpenterprise.ir.connector.ConnectorConstants;
import com.branerix.erpln.jca.ConnectionImpl;

/**
 * A data file transferred from the ERP back-end: its name in the connector (the base name of its
 * data sets), the name of the file it was read from, the folder its data sets are written to, the
 * back-end connection it was read through, the report server end point and credentials of the
 * caller, and the properties and labels read from it.
 */
public class Datafile {
	private final String name;
	private final String originatingFileName;
	private final String outputFolder;
	private final ConnectionImpl connection;
	private final String irEndpoint;
	private final String irCredentials;
	private final PropertyCache propertyCache = new PropertyCache();
	private final LabelCache labelCache = new LabelCache();
	private String sessionID;
	private long lastRetrievalTimeStamp = System.currentTimeMillis();

	/**
	 * @param name the name under which the data file is cached and its data sets are written
	 * @param originatingFileName the name of the data file on the back-end
	 * @param outputFolder the folder the data sets are written to
	 * @param connection the back-end connection the data file is read through
	 * @param irEndpoint the url of the report server end point
	 * @param irCredentials the credentials of the user on whose behalf the report server is called
	 */
	public Datafile(String name, String originatingFileName, String outputFolder, ConnectionImpl connection,
			String irEndpoint, String irCredentials) {
		this.name = name;
		this.originatingFileName = originatingFileName;
		this.outputFolder = outputFolder;
		this.connection = connection;
		this.irEndpoint = irEndpoint;
		this.irCredentials = irCredentials;
	}

	public String getName() {
		return name;
	}

	public String getOriginatingFileName() {
		return originatingFileName;
	}

	public String getOutputFolder() {
		return outputFolder;
	}

	public ConnectionImpl getConnection() {
		return connection;
	}

	public String getIrEndpoint() {
		return irEndpoint;
	}

	public String getIrCredentials() {
		return irCredentials;
	}

	public PropertyCache getPropertyCache() {
		return propertyCache;
	}

	public LabelCache getLabelCache() {
		return labelCache;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public long getLastRetrievalTimeStamp() {
		return lastRetrievalTimeStamp;
	}

	public void setLastRetrievalTimeStamp(long lastRetrievalTimeStamp) {
		this.lastRetrievalTimeStamp = lastRetrievalTimeStamp;
	}

	/**
	 * A design-time file's name ends with "ier" or "_main.xml"; every other file is a runtime
	 * file, which is LZC-compressed.
	 */
	public boolean isRuntimeFile() {
		return !(originatingFileName.endsWith(ConnectorConstants.DESIGNTIME_FILE_INDICATOR)
				|| originatingFileName.endsWith(ConnectorConstants.DESIGNTIME_MAIN_REPORT_SUFFIX));
	}

	/**
	 * A main report's name ends with "_main.xml" (design-time) or "_main" (runtime).
	 */
	public boolean isMainReport() {
		return originatingFileName.endsWith(ConnectorConstants.DESIGNTIME_MAIN_REPORT_SUFFIX)
				|| originatingFileName.endsWith(ConnectorConstants.RUNTIME_MAIN_REPORT_SUFFIX);
	}
}
