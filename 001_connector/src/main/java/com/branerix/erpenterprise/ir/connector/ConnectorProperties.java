package com.branerix.erpenterprise.ir.connector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Class handles reading, storing and giving access to properties specified in Connector.properties file
 */
public class ConnectorProperties implements IWatchDir{

	//Properties file name
	private static final String DEFAULTFILENAME = "Connector.properties"; 
	//context parameter holding the location of the properties file 
	private static final String  CONFIGLOCATION = "configLocation";
	
	//Property in Connector.properties that contains cache clearance interval in seconds
	private static final String IMAGECACHEINTERVAL = "imageCacheInterval";
	
	//default value for image cache interval in seconds
	private static final long DEFAULTTIMEOUT = 300;

	//Logger instance
	private static Logger logger = Logger.getLogger(ConnectorProperties.class);
	
	//stores the last image cache interval that was set on the timer, in seconds
	private static long lastSeconds = 0;

	//Timer to signal clearing of the cache
	private static Timer clearImagesTimer = null;	
	
	//stores the status of the cache; volatile, as the timer thread sets it and request threads read it
	private static volatile boolean clearImageCache = false;
	
	//default properties file name
	private static String propertiesFile = "";
	
	//contains the properties
	private static Properties properties   = null;
	
	//location of the properties file
	private static String configLocation = "";
	
	//properties file watch dir
	private static WatchDir watchDir = null;
	
	//Initializes this class with default properties file and initializes the timer
	public static void initialize(ServletContext servletContext){
		
		// Runs only once per class loader, because all state here is static. A second context
		// calling initialize changes nothing.
		if (properties == null){
			//read the properties file
			getPropertiesfile(servletContext);
			//read properties from properties file
			readProperties();
			//set timer according to the timeout in properties file
			setImageCacheInterval();
			//start lisentening for modifications 
			startWatchDir();
		}
	}	

	/**
	 * Returns requested property value
	 * @param aKey name of a property
	 * @return value of a requested property if it exists, otherwise null
	 */
	static public String getProperty(String aKey){
		// Callable only after initialize; before that, properties is null. After initialize it is
		// never null, even if the file could not be read.
		return properties.getProperty(aKey);
	}

	/**
	 * Stops watch dir and image cleaning threads
	 */
	static public void stopThreads(){
		// Fields are set to null so that a second call to stopThreads does nothing.
		if (watchDir != null){
			watchDir.interrupt();
			watchDir = null;
		}
		if (clearImagesTimer != null){
			clearImagesTimer.cancel();
			clearImagesTimer = null;
		}
	}

	/**
	 * Returns true if the Image Cache should be cleared
	 * @return true if the Image Cache should be cleared, false otherwise
	 */
	static public boolean getClearImageCache(){
		// Set to true by ClearImageTask each time the timer fires. Only setClearImageCache sets it
		// back.
		return clearImageCache;
	}

	/**
	 * Sets the image clearance flag
	 * @param aClearImageCache new value for image clearance flag
	 */
	static public void setClearImageCache(boolean aClearImageCache){
		clearImageCache  = aClearImageCache;
	}

	/**
	 * Watch properties file notification of modification dispatcher
	 * Inherited from wathcdir so called by wathcdir when a file modification is detected
	 * @param name the name of the modified file
	 * @param context string associated with directory watched
	 */
	@Override
	public void update(Path name, String context) {
		// Matches only when the string form of name equals the full properties path, ignoring
		// case.
		if (name.toString().toLowerCase().equals(propertiesFile.toLowerCase())){
			readProperties();
			setImageCacheInterval();
		} 
	}

	/**
	 * Reads properties from default properties file
	 */
	private static void readProperties(){
		try {
			// A new Properties object is created before load, so a failed reload leaves an empty
			// set. All earlier values are dropped and the interval falls back to the default.
			properties = new Properties();
			try (FileInputStream input = new FileInputStream(propertiesFile)) {
				properties.load(input);
			}
		} catch (Exception e) {
			logger.error("Cannot read properties from file " + configLocation+DEFAULTFILENAME);
		}
	}

	/**
	 * Reads property for image cache and sets it on timer  
	 */	
	private static void setImageCacheInterval(){
		// Default of 300 s (5 minutes). It is also used when the key is missing, because
		// Long.parseLong(null) throws NumberFormatException.
		long seconds = DEFAULTTIMEOUT;
		String interval = "";
		try{
			interval = properties.getProperty(IMAGECACHEINTERVAL);
			seconds = Long.parseLong(interval);
		} catch (Exception n){
			logger.error("Cannot convert "+interval +" to long" + n.getMessage());
		}
		// The timer is replaced only when the interval changes. Because lastSeconds starts at 0, a
		// value of 0 schedules nothing. A negative value makes scheduleAtFixedRate throw
		// IllegalArgumentException.
		if (lastSeconds != seconds){
			lastSeconds = seconds;
			if (clearImagesTimer != null)
				clearImagesTimer.cancel();
			clearImagesTimer = new Timer();
			// The old timer is cancelled first, so only one timer sets the flag. Example: 300
			// gives a first run after 300000 ms, then one every 300000 ms.
			clearImagesTimer.scheduleAtFixedRate(new ClearImageTask(), seconds * ConnectorConstants.SECOND, seconds * ConnectorConstants.SECOND);
		}
	}
	/**
	 * Sets default properties file name
	 * @param servletContext is used to identify default properties file
	 * @return default properties file name
	 */
	private static String getPropertiesfile(ServletContext servletContext)
	{
		// When the parameter is missing, propertiesFile stays "". The read that follows then
		// fails, and only the default interval applies.
		configLocation = servletContext.getInitParameter(CONFIGLOCATION);
		if (configLocation == null) {
			logger.error("Servlet context not contain parameter " + CONFIGLOCATION);
			return null;
		}
		
		// Example: "/opt/conf" becomes "/opt/conf/Connector.properties".
		if(!configLocation.endsWith(File.separator)){
			configLocation += File.separator; 
		}
		propertiesFile = configLocation + DEFAULTFILENAME;
		return propertiesFile;		
	}

	/**
	 * Task that signals the image cache should be cleared; invoked every time the timer times out
	 */
	private static class ClearImageTask extends TimerTask {
		/**
		 * Sets the clear image cache flag
		 */		
		@Override
		public void run() {
			//set clear image cache flag
			clearImageCache  = true;
		}
	}

	/**
	 * Starts lisentening for properties file modifications
	 */
	private static void startWatchDir()
	{
		// Without the configLocation parameter there is no folder to watch.
		if (watchDir == null && configLocation != null){
			Path dir = Paths.get(configLocation);
			// The listener is a fresh instance. update uses only static fields, so which instance
			// receives the calls does not matter.
			try {
				//configure watch dir
				watchDir = new WatchDir(dir, false, 2);
				//set listerner to this 
				watchDir.setUpdateListener(new ConnectorProperties());
				//start wathcing
				watchDir.start();
			} catch (IOException e) {
				// The properties are still loaded, but changes to the file will not be picked up.
				logger.error("Cannot create Watch for "+ propertiesFile + " " + e.getMessage());
			}
		}		
	}
}
