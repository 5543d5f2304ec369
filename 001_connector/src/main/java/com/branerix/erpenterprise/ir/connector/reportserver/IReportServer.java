package com.branerix.erpenterprise.ir.connector.reportserver;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;

/**
 * The report server jobs of the connector: logon, export, import and rendering of reports, and
 * logoff.
 */
public interface IReportServer
{
	/**
	 * Logs on with the credentials
	 * "&lt;credential&gt;&lt;namespace&gt;..&lt;/namespace&gt;&lt;username&gt;..&lt;/username&gt;&lt;password&gt;..&lt;/password&gt;&lt;/credential&gt;",
	 * whose password is encrypted.
	 * 
	 * @param credentials	the credentials, or null or empty for an anonymous logon
	 * @return true on success
	 * @throws IRException	CANNOT_LOGON_REPORT_SERVER
	 */
	public boolean logon(String credentials) throws IRException;

	/**
	 * Exports a report into an archive in the deployment folder.
	 * 
	 * @param reportName	the name of the report
	 * @param reportFolder	the search path of the folder holding the report
	 * @param overwrite		true to replace an archive of the same name
	 * @return the full path of the archive
	 * @throws IRException	CANNOT_EXPORT_REPORT
	 */
	public String exportReport(String reportName, String reportFolder, boolean overwrite) throws IRException;

	/**
	 * Imports the archive "&lt;reportName&gt;.zip" of the deployment folder under a folder.
	 * 
	 * @param reportName	the name of the report (and of its archive)
	 * @param reportPath	the search path of the folder that receives the report
	 * @throws IRException	PACKAGE_NOT_FOUND, REPORT_NOT_FOUND, CANNOT_IMPORT_PACKAGE or CANNOT_MOVE_BC
	 */
	public void importReport(String reportName, String reportPath) throws IRException;

	/**
	 * Renders a report from the data sets of a data file.
	 * 
	 * @param dataFile	the data file whose data sets feed the report
	 * @param reportName	the search path of the report
	 * @param format		the output format, e.g. "PDF"
	 * @return the rendered output
	 * @throws IRException	UNSUPPORTED_REPORT_RENDERING_FORMAT or CANNOT_RENDER_REPORT
	 */
	public byte[] renderReport(Datafile dataFile, String reportName, String format) throws IRException;

	/**
	 * Logs off.
	 * 
	 * @throws IRException	COMMUNICATION_FAILURE_REPORT_SERVER
	 */
	public void logoff() throws IRException;
}
