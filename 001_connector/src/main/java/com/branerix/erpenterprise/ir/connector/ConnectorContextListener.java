package com.branerix.erpenterprise.ir.connector;

import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;
import com.branerix.erpenterprise.ir.connector.connection.RetentionCacheChecker;
import com.branerix.erpenterprise.ir.connector.images.ImageCacheEntry;
import com.branerix.erpln.jca.ConnectionImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import javax.resource.ResourceException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * 
 * This class is responsible for creating the web application context used by the
 * Infor Reporting Connector Web Application and cleaning up and destroying this 
 * context once it is no longer needed.
 * The application context consists of the following contents:
 * <li>a <i>bshellConnections</i> collection of BShell connections which allows 
 * clients to reuse their BShell connections between serverside calls</li>
 * <li>a <i>datafiles</i>collection of Datafile objects associated with the name of the
 * datafile.</li>
 * <li>a <i>images</i> cache which links the Infor ERP image filenames to their URLs.</li>
 * <li>a <i>formats</i> cache which links the Infor10 Reporting format filenames to the formatstrings.</li>
 * <li>a <i>scheduledTasks</i> timer used to start timer tasks.</li>
 *
 */
public class ConnectorContextListener implements ServletContextListener {
	/** The placeholder value used in the web.xml file. */
	private static final String CONTEXT_PARAM_VALUE_PLACEHOLDER = "@@@";

	//------------------- logging facility --------------------------------------

	private static Logger logger = Logger.getLogger(ConnectorContextListener .class);
	
	/** The servletContext in which a connection is stored.*/
	private ServletContext context;

	/**
	 * Creates whatever is needed to be present across a number of JWS client calls.
	 * Being the:
	 * <li>connectionpool (reused for each call in the session)</li>
	 * <li>the timer for scheduled tasks</li>
	 * <li>the data file cache</li>
	 * <li>The image cache</li>
	 * <li>The format cache</li>
	 */
	@Override
	public void contextInitialized(ServletContextEvent contextEvent) {
		// Kept in a field because contextDestroyed reads the same attributes back from it and
		// cannot work before this method has run.
		context = contextEvent.getServletContext();
		// We create the connection pool in the context so that each call in the session will have
		// access to this map. This is because a new web service client (and class instance!) is created
		// for each procedure call.
		context.setAttribute(ConnectorConstants.BSHELL_CONNECTIONS, new Hashtable<String,ConnectionImpl>());
		context.setAttribute(ConnectorConstants.SCHEDULED_TASKS, new Timer());
		logger.info("Created the BSHELL connectionpool!");
		
		// we create the cache for data files in the global context. It is a cache since neither
		// clients nor concurrent sessions will want duplicate data files. Cleanup 
		// policy will remove old data files.
		checkReportServerLocation();
		// Only reached once checkReportServerLocation has passed. When it throws, the connection
		// pool and timer are already in the context, but none of the caches are and
		// ConnectorProperties is not initialized.
		context.setAttribute(ConnectorConstants.DATAFILES, new RetentionMap<String, Datafile>());
		logger.info("Created the datafile cache!");
		
		context.setAttribute(ConnectorConstants.IMAGES, new HashMap<ConnectionImpl, ImageCacheEntry>());
		logger.info("Created the image cache!");
		
		context.setAttribute(ConnectorConstants.FORMATS, new HashMap<String, String>());
		logger.info("Created the format cache!");

		// the connector writes its files in a temporary directory under the report server installation
		Connector.setTargetFilePath(new File(context.getInitParameter(ConnectorConstants.REPORT_SERVER_LOCATION), Connector.TARGET_FOLDER).getPath());
		// schedule the retention clean-up of the cached data files and images
		RetentionCacheChecker retentionCacheChecker = new RetentionCacheChecker((RetentionMap<String, Datafile>) context.getAttribute(ConnectorConstants.DATAFILES),
				(Map<ConnectionImpl, ImageCacheEntry>) context.getAttribute(ConnectorConstants.IMAGES));
		((Timer) context.getAttribute(ConnectorConstants.SCHEDULED_TASKS)).schedule(retentionCacheChecker,
				ConnectorConstants.TIMER_DELAY, ConnectorConstants.RETENTION_CHECKER_INTERVAL);

		//read the properties file to initialize cache clean up interval 
		ConnectorProperties.initialize(context);
	}

	/**
	 * Closes the connections in the bshell connection pool and destroys the stored
	 * data files and images.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent contextEvent) {
		// close all open connections when the application itself is destroyed
		@SuppressWarnings("unchecked")
		Map<String,ConnectionImpl> bshellConnections = (Hashtable<String,ConnectionImpl>) context.getAttribute(ConnectorConstants.BSHELL_CONNECTIONS);
		// stop the timer events ...
		Timer timer = (Timer)context.getAttribute(ConnectorConstants.SCHEDULED_TASKS);
		// Cancelled before the connections are closed, so no new task on this timer starts while
		// they are being closed. Timer.cancel does not stop a task that is already running.
		timer.cancel();
		logger.info("IsAliveTask timer cancelled.");
		// ... end then end the connections.
		if (logger.isInfoEnabled()) {
			logger.info("Going to destroy " + bshellConnections.size() + " connections from BSHELL connectionpool!");
		}
		// Entries are removed through the iterator. Removing them through the map while iterating
		// would throw ConcurrentModificationException.
		Iterator<Map.Entry<String,ConnectionImpl>> i = bshellConnections.entrySet().iterator(); 
		while (i.hasNext()) {
			//remove the connection from the connectionpool (and close the corresponding connection)
			Map.Entry<String,ConnectionImpl> entry = i.next();
			try {
				entry.getValue().close();
				logger.info(String.format("Connection '%s' closed.", entry.getKey()));
			} catch (ResourceException re) {
				logger.error(String.format("Unable to close connection '%s'.", entry.getKey()), re);
			}
			// Runs even when close failed, so the pool is always empty after this loop.
			i.remove();
		}
		// clear the caches, specifying a discard time of 0, i.e. all items in the
		// caches will be destroyed.
		RetentionMap<String,Datafile> dataFileCache = (RetentionMap<String,Datafile>)context.getAttribute(ConnectorConstants.DATAFILES);
		Map<ConnectionImpl,ImageCacheEntry> imageCache = (Map<ConnectionImpl,ImageCacheEntry>)context.getAttribute(ConnectorConstants.IMAGES);
		new RetentionCacheChecker(dataFileCache, imageCache).cleanTemporaryObjects(0l);

		// The watch thread and the image-clearing timer are held in static fields, not in the
		// context, so they have to be stopped explicitly here.
		ConnectorProperties.stopThreads();
		context = null;
	}
	
	/**
	 * Fails start-up unless reportServerLocation is set, is not the "@@@" placeholder, is an
	 * existing folder, and holds both "bin" and "configuration" subfolders. Throwing from
	 * contextInitialized aborts the start of the web application.
	 */
	private void checkReportServerLocation() {
		//Ensure a valid 'reportServerLocation' has been set in the web.xml!!!
		String reportServerLocation = context.getInitParameter(ConnectorConstants.REPORT_SERVER_LOCATION);
		String errorMessage = null;
		
		// "@@@" is the value web.xml ships with, so it counts as not configured.
		if (reportServerLocation == null || reportServerLocation.equals(CONTEXT_PARAM_VALUE_PLACEHOLDER)) {
			errorMessage = "context-param 'reportServerLocation' has not been set in WEB-INF/web.xml of the web application!";
		}
		else {
			File baseFolder = new File(reportServerLocation);
			if (!baseFolder.exists()) {
				errorMessage = String.format("Folder '%s' does not exist.",
						reportServerLocation);
			}
			else {
				if (baseFolder.isDirectory()) {
					// Only the first missing subfolder is reported, because of the break.
					for (String folderName : new String[] {"bin", "configuration"}) {
						File subFolder = new File(baseFolder, folderName);
						if (!subFolder.exists() || !subFolder.isDirectory()) {
							// %2$s prints the full subfolder path, not just the folder name.
							errorMessage = String.format("Folder '%1$s' does not seem to contain an Infor10 Reporting installation: subfolder '%2$s' is missing.",
									reportServerLocation, subFolder);
							break;
						}
					}
				}
				else {
					errorMessage = String.format("Path '%s' exists but is not a folder.", reportServerLocation);
				}
			}
		}
		if (errorMessage != null) {
			logger.fatal(errorMessage);
			throw new RuntimeException(errorMessage);
		}
	}	
}
