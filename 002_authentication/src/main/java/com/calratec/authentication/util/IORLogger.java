package com.calratec.authentication.util;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * <p>
 * <b> Title: IORLogger
 * </b></p>
 * <p>Description : Wrapper class encapsulating the java generic logger. This class holds the static instance of the 
 * IOR Log to ensure that logging across a single VM is consistently written to one log file. 
 * <p>
 */
public class IORLogger 
{
    public static final String LOGGER_NAME = "IOR.Custom.Authentication.Provider";
    public static final String LOG_FILE_NAME = "InforReporting.log";
    public static final Logger LOGGER = Logger.getLogger(LOGGER_NAME);
    public static final SimpleFormatter  formatter = new SimpleFormatter();  
    private static boolean loggerInit = false;
    private static boolean loggerConfig = false;
    private static String configPath = null;
    public static final String  AUTHENTICATION_LOG_LEVEL = "authentication.log.level";
    private static Level logLevel = Level.WARNING;

    /**
     * Initialize logger if not already
     */
    public static void init(String configPath) throws IOException
    {
    	if ( configPath != null )
    	{
    		// The path is stored on every non-null call, but the handler keeps writing to the file
    		// from the first successful call.
    		IORLogger.configPath = configPath;
    		if ( !loggerInit )
        	{
    			// Append mode keeps earlier entries across restarts. The directory must already
    			// exist or the constructor throws IOException, and loggerInit then stays false so
    			// a later call can retry.
    			FileHandler fh = new FileHandler(IORLogger.configPath + File.separator + LOG_FILE_NAME, true);
    			LOGGER.addHandler( fh );
    	    	// Everything is logged until configureLogger applies the configured level.
    	    	LOGGER.setLevel(Level.ALL);
    	    	fh.setFormatter(IORConstants.formatter);
    	    	LOGGER.fine("Logger initialzed to default settings.");
    	    	loggerInit = true;
        	}
    	}
    }
    
    /**
     * Configures the logging levels and settings. Only performed once -after that ignored
     * @param configProps
     * @return boolean - true if configured
     * @throws IllegalArgumentException
     */
    public static boolean configureLogger(Properties configProps) throws IllegalArgumentException
    {
    	boolean status = false;
    	// Returns false without changes if init has not succeeded yet or configuration already
    	// ran, so only the first call after init counts.
    	if ( loggerInit && !loggerConfig )
    	{
			String value = (String)configProps.get( AUTHENTICATION_LOG_LEVEL );
	    	setLogLevel( value );
	    	// Set even when the key is missing and the level stays ALL, so a later call cannot
	    	// supply it.
	    	loggerConfig = true;
	    	LOGGER.fine("Logger re-configured successfully.");
    		status = true;
    	}
    	
    	return status;
    }
    
	
    /**
     * Set the log level - if log level not exist throws IllegalArgumentException
     * @param value
     * @throws IllegalArgumentException
     */
    public static void setLogLevel( String value ) throws IllegalArgumentException
    {
    	if ( value != null )
    	{
			// Accepts names such as "FINE" or numbers such as "500". An unknown value throws
			// IllegalArgumentException before logLevel or the logger changes.
			logLevel = Level.parse(value);
	    	LOGGER.setLevel(logLevel);
  			LOGGER.fine("Logger level set to {" + value + "}.");
    	}
    }
    
    public static Logger getLogger()
    {
    	return LOGGER;
    }
    
}
