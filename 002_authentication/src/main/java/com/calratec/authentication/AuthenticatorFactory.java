/*
 * Creates the namespace authentication provider named in configuration by loading that class
 * through this class's own class loader and calling its no-argument constructor. getAuthenticator
 * checks its inputs and keeps the given logger in a static field. It wraps any loading,
 * construction or cast failure in an UnrecoverableException whose cause is the original exception.
 * The private newInstance overloads do the reflection, and the public path always passes no
 * constructor types or arguments.
 */
package com.calratec.authentication;

import com.cognos.CAM_AAA.authentication.INamespaceAuthenticationProvider2;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.calratec.authentication.util.Util;

import java.lang.reflect.Constructor;
import java.util.logging.Logger;

public class AuthenticatorFactory {
	
	/**
	 * Shared by every call, and each getAuthenticator call overwrites it with the logger it was
	 * given.
	 */
	private static Logger LOGGER = null;
	
    public static INamespaceAuthenticationProvider2 getAuthenticator(String authenticatorClass, Logger logger) throws UnrecoverableException {

    	INamespaceAuthenticationProvider2 provider = null;
        if(logger == null)
        {
            UnrecoverableException e = new UnrecoverableException("Configuration Error", "Logger is not set.");
            String expDetails = Util.getErrorDetails(e);
            System.out.println(expDetails);
            throw e;
        }
    	LOGGER = logger;
    	if (authenticatorClass == null) {
    		LOGGER.severe("Authenticator class not specified");
    		throw new UnrecoverableException ("Internal Error", "Authenticator class not specified");
    	}
    	// If the loaded class does not implement INamespaceAuthenticationProvider2, the cast
    	// throws a ClassCastException, which lands in the catch below like any loading error.
    	try {
    		provider = (INamespaceAuthenticationProvider2) newInstance (authenticatorClass);
    	}
    	catch (Exception e) {
    		LOGGER.severe("Invalid authenticator class.  Details: " + Util.getExceptionDetails(e));
    		UnrecoverableException invalid = new UnrecoverableException ("Internal Error", "Invalid authenticator class");
    		invalid.initCause(e);
    		throw invalid;
    	}
    	
    	return provider;
        	
	}

    private static Object newInstance (String className) throws Exception {
    	return newInstance (className, null, null);
    }
    
    @SuppressWarnings ("unchecked")
    private static Object newInstance (String className, @SuppressWarnings ("rawtypes") Class [] cTypes, Object [] cArgs) throws Exception {
    	Object result = null;
    	Class clazz = AuthenticatorFactory.class.getClassLoader().loadClass(className);
    	// Constructor types and arguments must both be given or both be null; if only one is null,
    	// neither branch runs and null is returned.
    	if (cTypes != null && cArgs != null) {
    		@SuppressWarnings ("rawtypes")
			Constructor cons = clazz.getDeclaredConstructor (cTypes);
    		result = cons.newInstance(cArgs);
    	}
    	else if (cTypes == null && cArgs == null) {
    		@SuppressWarnings ("rawtypes")
			Constructor cons = clazz.getDeclaredConstructor (null);
    		result = cons.newInstance();
    	}
    	
    	return result;
    }
}
