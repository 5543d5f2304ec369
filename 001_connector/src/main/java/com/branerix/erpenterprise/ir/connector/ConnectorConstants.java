package com.branerix.erpenterprise.ir.connector;

/**
 * This interface contains the constants used by the Infor Reporting 
 * Connector Web Application.
 */
public interface ConnectorConstants {
	//------------------- connector application constants --------------------------------------
	/** The context attribute name under which the connection pool is stored.*/
	String BSHELL_CONNECTIONS = "bshellConnections";
	
	/** The context attribute name under which the scheduled timer tasks are stored.*/
	String SCHEDULED_TASKS = "scheduledTasks";
	
	/** The length of a second, expressed in milliseconds.*/
	int SECOND = 1000;
	
	/** The length of a minute, expressed in milliseconds.*/
	int MINUTE = 60 * SECOND;
	
	/** The length of an hour, expressed in milliseconds.*/
	int HOUR = 60 * MINUTE;
	
	/** The length of a day, expressed in milliseconds.*/
	int DAY = 24 * HOUR;
	
	/** The number of milliseconds until the data files, main reports, images and 
	* format files are due for cleanup. (24 hours)*/
	int CACHE_RETENTION_TIME = DAY;
	
	/** The number of milliseconds between a check of the data files, main reports, 
	 * images and format files retention times. (6 hours)*/
	int RETENTION_CHECKER_INTERVAL = 6 * HOUR;
	
	/** The time in milliseconds after which the retention cache checker should 
	 * start cleaning up the caches of data files, reports, etc. (1 second) */
	int TIMER_DELAY = SECOND;
	
	/** The context attribute name under which the data file cache is stored.*/
	String DATAFILES = "datafiles";
	
	/** The extension used to identify Infor10 Reporting designtime files.*/
	String DESIGNTIME_FILE_INDICATOR = "ier";
	
	/** The filename suffix of a designtime main report file.*/
	String DESIGNTIME_MAIN_REPORT_SUFFIX = "_main.xml";
	
	/** The filename suffix of a runtime main report file.*/
	String RUNTIME_MAIN_REPORT_SUFFIX = "_main";
	
	/** The prefix of the URL pointing to a locally available file (including drive letter). */
	String URL_PREFIX = "file:";
	
	/** The filename segment separator character (used internally by Infor10 Reporting).*/
	String FILE_SEGMENT_SEPARATOR = "/";
	
	/** The name of the "tag" in the data file xml identifying the name of the data file. */
	String DATAFILE_NAME_PROPERTY = "DatafileName";

	/** The context attribute name under which the image cache is stored. */
	String IMAGES = "images";
	
	/** The context attribute name under which the format cache is stored. */
	String FORMATS = "formats";
	
	/** The filename suffix of a fields file (XLIFF containing application fields). */
	String FIELDS_FILENAME_SUFFIX = "-f";
	
	/** The filename suffix of a labels file. */
	String LABELS_FILENAME_SUFFIX = "-l";
	
	/** the filename suffix of a properties file (XML contaning a list of variables and values). */
	String PROPERTIES_FILENAME_SUFFIX = "-p";
	
	/** the default extension on all PDF output files. */
	String PDF_FILE_EXTENSION = ".pdf";
	
	//------------------- IBM Cognos bibus transport protocol constants --------------------------------------
	/** The namespace of IBM Cognos bibus transport protocol (SOAP/1.1). */
	String BiBus_NS = "http://developer.cognos.com/schemas/bibus/3/";
	
	/** The name of the bibus SOAP header element. */
	String BiBus_H = "biBusHeader";
	
	/** The name of the context parameter holding the Infor10 Reporting installation folder. */
	String REPORT_SERVER_LOCATION = "reportServerLocation";
	
	/** The regional locale identifier of the United States of America. */	
	String EN_US_LOCALE = "en-us";
	
	/** the required extension on all ZIP files used for data exchange (import and export.) */
	String ARCHIVE_EXTENSION = ".zip";
}
