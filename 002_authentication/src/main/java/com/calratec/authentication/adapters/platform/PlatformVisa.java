/*
 * Builds the visa for a platform user: init creates an Account keyed by the username, attaches it
 * to the visa and grants a public role. The credential methods report the stored username. For
 * users other than the platform admin, the trusted credential also copies six identity values read
 * from request cookies. The setter methods change the visa's Account, so init must be called
 * first, and the static logger is shared by all instances.
 */
package com.calratec.authentication.adapters.platform;

import com.cognos.CAM_AAA.authentication.IBiBusHeader;
import com.cognos.CAM_AAA.authentication.IBiBusHeader2;
import com.cognos.CAM_AAA.authentication.ICredential;
import com.cognos.CAM_AAA.authentication.ITrustedCredential;
import com.cognos.CAM_AAA.authentication.SystemRecoverableException;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.cognos.CAM_AAA.authentication.UserRecoverableException;
import com.calratec.authentication.adapters.Account;
import com.calratec.authentication.adapters.Credential;
import com.calratec.authentication.adapters.Role;
import com.calratec.authentication.adapters.TrustedCredential;
import com.calratec.authentication.adapters.Visa;
import com.calratec.authentication.util.IORConstants;
import com.calratec.authentication.util.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PlatformVisa extends Visa {

	private static Logger LOGGER = null;
	private String username = null;

	public void init (String theUsername, IBiBusHeader2 theAuthRequest, Logger logger) throws UnrecoverableException {

		if(logger == null) {
			UnrecoverableException tmpE = new UnrecoverableException("Configuration Error", "Logger is not set.");
			String expDetails = Util.getErrorDetails(tmpE);
			System.out.println(expDetails);
		} else {
			LOGGER = logger;
			LOGGER.entering(this.getClass().getName(), "init");
			try {
				//debug
				LOGGER.fine("Username: " + theUsername);
				
				this.username = theUsername;
				//this string is used to uniquely identify the account
				String userSearchPath = "u:" + username;
	
				// The account's identity is its search path, u: plus the username; for user "jdoe"
				// that is "u:jdoe".
				Account account = new Account(userSearchPath);		
				
				super.init(account);
	
				account.setUserName(username);	//set the userName ID of account
	
				//add the basic data to the Account
				account.addName(theAuthRequest.getContentLocale(), username);
				
				//equivalent to Guest access
				Role role = new Role("r:public");
				// The role and the account name both take their display names in the request's
				// content locale.
				role.addName(theAuthRequest.getContentLocale(), "public");
				// The only role this method adds is r:public.
				this.addRole(role);
			} catch (Exception e) {
				// Any failure while building the account or role is logged and thrown again as an
				// Authentication Error, and the finally block still logs the exit.
				LOGGER.log(Level.SEVERE, Util.getExceptionDetails(e));
				throw new UnrecoverableException("Authentication Error","Platform authentication failure. Reason: " + Util.getExceptionDetails(e));
				
			} finally {
				LOGGER.exiting(this.getClass().getName(), "init");
			}
		}
	}

	@Override
	public ITrustedCredential generateTrustedCredential(IBiBusHeader theAuthRequest) 
				throws 
					UserRecoverableException, 
					SystemRecoverableException,
					UnrecoverableException 
	{
		// The username is always added; for the platform admin it is the only value.
		TrustedCredential tc = new TrustedCredential();
			tc.addCredentialValue("username", this.username);
			// The username is compared with equals against the admin user ID from IORConstants, so
			// the six request-derived values are added for every other name.
			if (!username.equals(IORConstants.PLATFORM_ADMIN_USERID))
			{
				// Each helper returns an empty string when its cookie is absent, so these six keys
				// always appear for non-admin users, possibly with empty values.
				tc.addCredentialValue("tenantID", tenant(theAuthRequest));
				tc.addCredentialValue("accountingEntities", accountingEntities(theAuthRequest));
				tc.addCredentialValue("identity", identity(theAuthRequest));
				tc.addCredentialValue("givenName", givenName(theAuthRequest));
				tc.addCredentialValue("surname", surname(theAuthRequest));
				tc.addCredentialValue("emailAddress", emailAddress(theAuthRequest));
			}
		return tc;
	}

	@Override
	public ICredential generateCredential(IBiBusHeader theAuthRequest) 
			throws 
				UserRecoverableException, 
				SystemRecoverableException, 
				UnrecoverableException 
	{
		// The plain credential carries only the username, with none of the cookie values.
		Credential credentials = new Credential();
			credentials.addCredentialValue("username", username);
		return credentials;
	}

	/**
	 * Casts the visa's account to Account, so it needs the account set up by init.
	 */
	public void setGivenName(String gname)	{
		((Account)this.getAccount()).setGivenName(gname);
	}

	public void setSurname(String sname)	{
		((Account)this.getAccount()).setSurname(sname);
	}

	public void setEmailAddress(String email)	{
		((Account)this.getAccount()).setEmail(email);
	}
	
	/**
	 * Passes the key and value straight to the visa's Account.
	 */
	public void addCustomProperty(String key, String value)	{
		((Account)this.getAccount()).addCustomProperty(key, value);
	}

	
	//Start Section of extracting Account information from theAuthRequest
	
	private String tenant(IBiBusHeader theAuthRequest)
	{
		// Reads the cookie up to three times: a null array or a null first element gives an empty
		// string; otherwise the first element is returned and any further elements are ignored.
		if (theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Tenant") != null && theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Tenant")[0] != null) {
			return theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Tenant")[0];
		}
		else {
			return "";
		}
	}
	
	/**
	 * Same rule as tenant: only the first element of the cookie array is kept, so when several
	 * values arrive the rest are dropped.
	 */
	private String accountingEntities(IBiBusHeader theAuthRequest)
	{
		if (theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/AccountingEntity") != null && theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/AccountingEntity")[0] != null) {
			return theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/AccountingEntity")[0];
		}
		else {
			return "";
		}
	}
	
	private String identity(IBiBusHeader theAuthRequest)
	{
		if (theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Identity") != null && theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Identity")[0] != null) {
			return theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Identity")[0];
		}
		else {
			return "";
		}
	}
	
	/**
	 * The given name, surname and email helpers follow the same pattern, each with its own cookie
	 * name.
	 */
	private String givenName(IBiBusHeader theAuthRequest)
	{
		if (theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname") != null && theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname")[0] != null) {
			return theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname")[0];
		}
		else {
			return "";
		}
	}
	
	private String surname(IBiBusHeader theAuthRequest)
	{
		if (theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname") != null && theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname")[0] != null) {
			return theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname")[0];
		}
		else {
			return "";
		}
	}
	
	private String emailAddress(IBiBusHeader theAuthRequest)
	{
		if (theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress") != null && theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress")[0] != null) {
			return theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress")[0];
		}
		else {
			return "";
		}
	}	

}
