/*
 * Acts as the namespace provider that the CAM_AAA framework calls, and hands the real work to an
 * authenticator chosen by configuration. init must run first: it sets up the shared logger from
 * the install's configuration folder and reads a properties file for this namespace. It then
 * creates the authenticator class named there through AuthenticatorFactory and passes the
 * namespace configuration on to it. logon, logoff and search then delegate to that authenticator,
 * logging entry and exit around each call.
 */
package com.calratec.authentication;

import com.cognos.CAM_AAA.authentication.IBiBusHeader;
import com.cognos.CAM_AAA.authentication.IBiBusHeader2;
import com.cognos.CAM_AAA.authentication.INamespaceAuthenticationProvider2;
import com.cognos.CAM_AAA.authentication.INamespaceConfiguration;
import com.cognos.CAM_AAA.authentication.IQuery;
import com.cognos.CAM_AAA.authentication.IQueryResult;
import com.cognos.CAM_AAA.authentication.IVisa;
import com.cognos.CAM_AAA.authentication.SystemRecoverableException;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.cognos.CAM_AAA.authentication.UserRecoverableException;
import com.calratec.authentication.adapters.Namespace;
import com.calratec.authentication.util.IORLogger;
import com.calratec.authentication.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

public class CustomAuthenticationProvider extends Namespace implements INamespaceAuthenticationProvider2 {	
	private String authenticationClass;

	private INamespaceAuthenticationProvider2 authenticator = null;
	/**
	 * Static, so all instances share it, and it holds whatever the instance that last ran init
	 * set.
	 */
	private static Logger LOGGER = null;
	private Properties nsProperties = new Properties();
	
	   /*=======*
	    * init()
	    *=======*/
	  @Override
	  public void init(INamespaceConfiguration theNamespaceConfiguration) throws UnrecoverableException {
	    
		  try {
		    //set the provider
		    super.init(theNamespaceConfiguration);		    

		    //set the display name(s)
		    //for simplicity we'll just use the default Locale
		    addName(Locale.getDefault(), theNamespaceConfiguration.getDisplayName());
		    
		    //load the parameters from the config file
			String configPath = theNamespaceConfiguration.getInstallLocation() + "/configuration";
		    // The file name carries the namespace ID, so each configured namespace reads its own
		    // properties file from the configuration folder.
		    File nsConfig = new File(configPath, "InforReportingConfig_" + theNamespaceConfiguration.getID() + ".properties");
			// Logging is set up before the properties load, so LOGGER is ready for the entering
			// call below and for the finally block.
			IORLogger.init(configPath);
			LOGGER = IORLogger.getLogger();
			
		    try
		    {	        
		    	LOGGER.entering(this.getClass().getName(), "init" + ": load properties");
		        try (FileInputStream input = new FileInputStream(nsConfig)) {
		        	nsProperties.load(input);
		        }
		        
		        if (!IORLogger.configureLogger(nsProperties)) {
		        	System.out.println("WARNING: Could not configure LOGGER.  Logging not enabled.");
		        }
		        // Keys are scoped by the lower-cased namespace ID; for ID "Platform" the class
		        // name is read from authentication.platform.class.
		        String propPrefix = "authentication." + theNamespaceConfiguration.getID().toLowerCase() + ".";
		        authenticationClass = nsProperties.getProperty(propPrefix + "class");
		        if (authenticationClass != null && !authenticationClass.isEmpty()) {
		        	LOGGER.fine("Property authenticationClass set to {" + authenticationClass + "}");
		        	authenticator = AuthenticatorFactory.getAuthenticator(authenticationClass, LOGGER);
		        	
		        }
		        // Covers both a missing or empty class property and a factory result of null.
		        if (authenticator == null) {
		        	LOGGER.severe("Error: Could not create authenticator");
		        	throw new UnrecoverableException ("Configuration Error", "Could not create authenticator");
		        }

		        LOGGER.fine("Calling authenticator.init(theNamespaceConfiguration)");
		            // The delegate is initialised only after it was created, with the same
		            // configuration object this provider received.
		            authenticator.init(theNamespaceConfiguration);
		        LOGGER.fine("Called authenticator.init(theNamespaceConfiguration)");


		    }
		    finally
		    {
		        // exiting debug statement
				LOGGER.exiting (this.getClass().getName() , "init" + ": load properties");
		    }
		}
		catch (Exception e) {
			// Every failure above, including the UnrecoverableExceptions thrown in this method, is
			// wrapped again here as one Configuration Error whose message carries the original
			// exception text.
			IORLogger.getLogger().severe("Configuration Error: Provider initialization failure. Reason: " + Util.getExceptionDetails(e));
		    UnrecoverableException tmpE = new UnrecoverableException("Configuration Error", 
			        "Provider initialization failure. Reason: " + e.toString());
		    String expDetails = Util.getErrorDetails(tmpE);
		    System.out.println(expDetails);
		    throw tmpE;
		}

	  }
	  
	  
	    /*====================================================*
	    * Namespace NamespaceAuthenticationProvider2 methods *
	    *====================================================*/
	  
		@Override
		public void logoff(IVisa theVisa, IBiBusHeader theAuthRequest) {
			// Assumes init has completed, since authenticator is used here without a null check.
			LOGGER.entering (this.getClass().getName() , "logoff");
		    try {
		    	authenticator.logoff(theVisa, theAuthRequest);
		    } finally {
				 LOGGER.exiting (this.getClass().getName() , "logoff");
			}
		}

		@Override
		public IQueryResult search(IVisa theVisa, IQuery theQuery)
				throws UnrecoverableException {
			LOGGER.entering (this.getClass().getName() , "search");
	        try {
	        	// The finally block logs the exit whether the delegate returns a result or throws.
	        	return authenticator.search(theVisa, theQuery);
	        } finally {
				 LOGGER.exiting (this.getClass().getName() , "search");
			}
		}

		@Override
		public IVisa logon(IBiBusHeader2 theAuthRequest)
				throws UserRecoverableException, SystemRecoverableException,
				UnrecoverableException {
		    LOGGER.entering (this.getClass().getName() , "logon");
		    IVisa visa = null;
	        try {
	        	// If init failed or was never called, authenticator is still null, and logon fails
	        	// with an UnrecoverableException instead of reaching the delegate.
	        	if (authenticator != null) {
	        		visa = authenticator.logon(theAuthRequest);
	        	}
	        	else {
	        		throw new UnrecoverableException("Logon Error", "Authenticator is not initialized");
	        	}
	        	return visa;
	        } finally {
				 LOGGER.exiting (this.getClass().getName() , "logon");
			}

		}
		
}
