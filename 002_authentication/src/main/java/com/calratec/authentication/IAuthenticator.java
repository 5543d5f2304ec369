/*
 * Declares a contract for authenticators that are set up with a namespace, properties and a
 * logger, and that then check a username and a character-array password to produce a visa.
 */
package com.calratec.authentication;

import com.cognos.CAM_AAA.authentication.INamespace;
import com.cognos.CAM_AAA.authentication.IVisa;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;

import java.util.Properties;
import java.util.logging.Logger;

public interface IAuthenticator {

	public void init(INamespace theNamespaceConfiguration, Properties props, Logger logger) throws UnrecoverableException;
	
	public IVisa authenticate (String username, char [] password) throws UnrecoverableException;
}
