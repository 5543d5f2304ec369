package com.calratec.authentication.adapters.platform;

import com.cognos.CAM_AAA.authentication.IBiBusHeader;
import com.cognos.CAM_AAA.authentication.IBiBusHeader2;
import com.cognos.CAM_AAA.authentication.INamespaceAuthenticationProvider2;
import com.cognos.CAM_AAA.authentication.INamespaceConfiguration;
import com.cognos.CAM_AAA.authentication.IQuery;
import com.cognos.CAM_AAA.authentication.IQueryResult;
import com.cognos.CAM_AAA.authentication.ISearchExpression;
import com.cognos.CAM_AAA.authentication.ISearchFilter;
import com.cognos.CAM_AAA.authentication.ISearchStep;
import com.cognos.CAM_AAA.authentication.IVisa;
import com.cognos.CAM_AAA.authentication.QueryResult;
import com.cognos.CAM_AAA.authentication.ReadOnlyDisplayObject;
import com.cognos.CAM_AAA.authentication.SystemRecoverableException;
import com.cognos.CAM_AAA.authentication.TextDisplayObject;
import com.cognos.CAM_AAA.authentication.TextNoEchoDisplayObject;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.cognos.CAM_AAA.authentication.UserRecoverableException;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseClassArrayProp;
import com.cognos.developer.schemas.bibus._3.CopyAccountOptionBoolean;
import com.cognos.developer.schemas.bibus._3.CopyAccountOptionEnum;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.Role;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.UpdateOptions;
import com.branerix.irsecurity.common.ContentManagerService;
import com.branerix.util.Cryptographer;
import com.calratec.authentication.adapters.Account;
import com.calratec.authentication.adapters.Namespace;
import com.calratec.authentication.util.IORConstants;
import com.calratec.authentication.util.IORLogger;
import com.calratec.authentication.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the external namespace Authentication Provider. It is required to implement 
 * and specify by the external namespace's configuration upon creation. This provider is called
 * when Cognos BI needs to authenticate a user against this external namespace. 
 */
public class PlatformAuthenticationProvider extends Namespace implements INamespaceAuthenticationProvider2{
	
	private static Logger LOGGER = null;
	private Properties nsProperties = new Properties();
	/** Infor Federetion Dispatcher Location */
	private String dispatcher = null;
	/** Activate Infor Login Flag  */
	private Boolean activateLogin = false;
	/** Infor Server User Identifier */
	private String suid = "";

    
    /** 
     * Call prior to any other methods and invoked once upon creation.
     * Performs the initialization functionallity.
     * 
     * @param theNamespaceConfiguration the required INamespaceConfiguration object
     * @throws UnrecoverableException on error, an UnrecoverableException is thrown
     */
    public void init(INamespaceConfiguration theNamespaceConfiguration) throws UnrecoverableException {
    	try{
    		super.init(theNamespaceConfiguration);
			addName(Locale.getDefault(), theNamespaceConfiguration.getDisplayName());
			String configPath = theNamespaceConfiguration.getInstallLocation() + "/configuration";
			File nsConfig = new File(configPath, "InforReportingConfig_" + theNamespaceConfiguration.getID() + ".properties");
			IORLogger.init(configPath);
			LOGGER = IORLogger.getLogger();
			try{
				LOGGER.entering(getClass().getName(), "init: load properties");
				try(FileInputStream input = new FileInputStream(nsConfig)){
					nsProperties.load(input);
				}
				if(!IORLogger.configureLogger(nsProperties)){
					System.out.println("WARNING: Could not configure LOGGER.  Logging not enabled."); //$NON-NLS-1$
				}
				dispatcher = nsProperties.getProperty("ir.dispatcher");
				activateLogin =  Boolean.valueOf(nsProperties.getProperty("ir.activate"));
				suid = nsProperties.getProperty("ir.suid");
				Cryptographer crypto = new Cryptographer();
				String decodedPath = URLDecoder.decode(theNamespaceConfiguration.getInstallLocation(),"UTF-8");
				File sunFile = new File(decodedPath + "/../setup/platformsun.txt");
				String useridEn;
				try(Scanner sun = new Scanner(sunFile, "UTF-8")){
					useridEn = sun.useDelimiter("\\A").next();
				}
				IORConstants.PLATFORM_ADMIN_USERID = crypto.decrypt(useridEn,"<DECRYPTION_KEY>");
				File supFile = new File(decodedPath + "/../setup/platformsup.txt");
				String pwEn;
				try(Scanner sup = new Scanner(supFile, "UTF-8")){
					pwEn = sup.useDelimiter("\\A").next();
				}
				IORConstants.PLATFORM_ADMIN_PW = crypto.decrypt(pwEn,"<DECRYPTION_KEY>");
				}finally{
					LOGGER.exiting(getClass().getName(), "init: load properties");
				}
	    }catch(Exception e){
    		throw new UnrecoverableException("Configuration Error", "Provider initialization failure. Reason: " + e.toString());
	    }
    }
    
    
    /** 
     * Invoked to log a user off from the system.  The implemetor of this method *should* invoke any logic to terminate the users 
     * identity as required by the external namespace.
     * 
     * @param theVisa The ahtentication token (visa) to invalidate
     * @param theHeader the header defining what request was made to log user off
     */
    public void logoff(IVisa theVisa, IBiBusHeader theHeader){
    	LOGGER.entering(this.getClass().getName(), "logoff");
		try {
			PlatformVisa visa = (PlatformVisa) theVisa;
			visa.destroy();
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, "Logoff failed: " + Util.getExceptionDetails(e));
		}
    }

 
    /**
     * Handles query requests from within Cognos BI use this call. The BCE makes this
     * call to create or assign an account to a user visa with a specific external namespace.
     * @param theVisa The <code>IVisa</code> for this request
     * @param theQuery The query to search for
     * @return An <code>IQueryResult</code> for this query
     * @throws UnrecoverableException if there is a missing or unspecified query
     */
    public IQueryResult search( IVisa theVisa, IQuery theQuery ) throws UnrecoverableException {


    	QueryResult result = null;
		LOGGER.entering(this.getClass().getName(), "search");

		result = new QueryResult();
		try {
		    ISearchExpression expression =  theQuery.getSearchExpression();
		    String objectID = expression.getObjectID();
		    ISearchStep steps[] = expression.getSteps();
	        
	        if( steps.length != 1 ) {
	            throw new UnrecoverableException( "Internal Error", "Invalid search expression. Multiple steps is not supported for this namespace." );
	        }
	        
	        StringBuffer condition = new StringBuffer();
	        int searchType = steps[0].getAxis();
	        ISearchFilter filter = steps[0].getPredicate();
	        
	        switch( searchType ) {
	            default:
					condition.append( filter );
	            	return result;
	            	
	        	// the only search axes handled by this namespace
	        	case 5:
	        	case 7:
	            if( objectID == null ) {
	                if( filter == null || matchesFilter( filter ) ) {
	                    // filter was null or passed.
                        result.addObject( this ); // add the namespace
	                }
	                if (searchType == 7) return result;
					condition.append( filter );
					return result;   
		            }
	            if (objectID.startsWith("u:") && objectID.equals(theVisa.getAccount().getObjectID())){
                    if( filter == null || matchesFilter( filter ) ) result.addObject( theVisa.getAccount() );
		            }
	            else if (objectID.startsWith("u:")){
					Account account = new Account(objectID);
					account.addName(Locale.getDefault(), objectID.substring(2));
	                result.addObject( account );
	            }
	        }
		} catch(UnrecoverableException e){
			throw e;
		} catch(Exception e){
			LOGGER.log(Level.SEVERE, "Error in Search: " + Util.getExceptionDetails(e));
		}
       
		return result;
    }

    /** 
     * Called when an <code>IVisa</code> is requested from an external namespace.
     * 
     * @param theAuthRequest The visa request from Cognos BI
     * @return the visa requested
     * @throws UserRecoverableException Recoverable exception, depending on the time of failure, and it
     * will result in a user being displayed with an HTML form to collect new credentials.
     * @throws SystemRecoverableException Recoverable exception, depending on the time of failure, and it
     * will result in a user NOT being displayed with ANY HTML form to collect new credentials.
     * @throws UnrecoverableException Unrecoverable exception, depending on the time of failure, and it
     * will result in an HTML error message being displayed to the user.
     */
    public IVisa logon( IBiBusHeader2 theAuthRequest ) throws UserRecoverableException, SystemRecoverableException, UnrecoverableException {
    	LOGGER.entering(this.getClass().getName(), "logon");
    	IVisa visa = null;
    	String[] username = null;
		String[] password = null;
		
		username = theAuthRequest.getCredentialValue("username");
		password = theAuthRequest.getCredentialValue("password");
		if  (username != null && username[0].equals(IORConstants.PLATFORM_ADMIN_USERID) 
				&& password != null && password[0].equals(IORConstants.PLATFORM_ADMIN_PW)) {
			visa = platformVisa(username[0], theAuthRequest);	    		    	
		}
		else {
			username = theAuthRequest.getTrustedCredentialValue("username");
			if  (username != null) {
				if  (username[0].equals(IORConstants.PLATFORM_ADMIN_USERID)) {
					visa = platformVisa(username[0], theAuthRequest);
				}
				else {
					visa = trustedVisa(username[0], theAuthRequest);
				}    				    		    		 	    		
			}
			else {
				username = theAuthRequest.getCookieValue("federatedUser");
				if  (activateLogin && username != null && username[0].equals(suid)){
					username = theAuthRequest.getFormFieldValue("CAMUsername");
					password = theAuthRequest.getFormFieldValue("CAMPassword");
					if  (username == null || !username[0].equals(IORConstants.PLATFORM_ADMIN_USERID) || password == null 
						|| !password[0].equals(IORConstants.PLATFORM_ADMIN_PW)) {
						UserRecoverableException e = new UserRecoverableException("Please type your credentials for authentication.", "The provided credentials are invalid.");
						e.addDisplayObject( new ReadOnlyDisplayObject("Namespace:", "CAMNamespaceDisplayName", getName(Locale.getDefault())) );
						e.addDisplayObject( new TextDisplayObject("User ID:", "CAMUsername") );
						e.addDisplayObject( new TextNoEchoDisplayObject("Password:", "CAMPassword") );		
						throw e;			
					}
					visa = platformVisa(username[0], theAuthRequest);
				}
				else if  (username != null && !username[0].isEmpty()){
					visa = federatedVisa(username[0], theAuthRequest);
				}				
				else{
					throw new UnrecoverableException( "Authentication Error.", "Logon failed - Unable to identify user." );
				}
			}			
		}
		return visa;
    }
    
	/**
	 * Creates a full Infor visa.
	 *
	 * @return  A fully built infor visa
	 * @throws  UnrecoverableException
	 */    
    private IVisa federatedVisa(String username, IBiBusHeader2 theAuthRequest) throws UnrecoverableException {
    	PlatformVisa visa = null;
    	try {
    		visa = (PlatformVisa) platformVisa(username, theAuthRequest);
    		visa.setGivenName(givenName(theAuthRequest));
    		visa.setSurname(surname(theAuthRequest));
    		visa.setEmailAddress(emailAddress(theAuthRequest));
    		visa.addCustomProperty("identity", identity(theAuthRequest));
    		visa.addCustomProperty("tenantID", tenant(theAuthRequest));
    		visa.addCustomProperty("accountingEntities", accountingEntities(theAuthRequest));
    		setSecurityRoles(visa, theAuthRequest);
    	}
    	catch(Exception e) {
    		LOGGER.log(Level.SEVERE, "Failed to create Visa: " + Util.getExceptionDetails(e));
    		throw new UnrecoverableException( "Visa Error.", "Failed to create Visa. Reason: " + Util.getExceptionDetails(e) );
    	}
    	
    	return visa;
    }
    
	/**
	 * Creates a platform visa.
	 *
	 * @return  the newly created visa
	 * @throws  UnrecoverableException
	 */    
    private IVisa platformVisa(String username, IBiBusHeader2 theAuthRequest) throws UnrecoverableException {
    	
    	PlatformVisa visa = null;    	
    	try {
    		visa = new PlatformVisa();
    		visa.init(username, theAuthRequest, LOGGER);
    		String[] tenant = theAuthRequest.getCredentialValue("tenantID"); 
    		if (tenant != null && tenant[0] != null)
    		{
	    		visa.addCustomProperty("tenantID", tenant[0]);
    		}
    	}
    	catch(Exception e) {
    		LOGGER.log(Level.SEVERE, "Failed to create Visa: " + Util.getExceptionDetails(e));
    		throw new UnrecoverableException( "Visa Error.", "Failed to create Visa. Reason: " + Util.getExceptionDetails(e) );
    	}
    	
    	return visa;
    }          
    
	/**
	 * Creates a trusted visa.
	 *
	 * @return  the newly created visa
	 * @throws  UnrecoverableException
	 */    
    private IVisa trustedVisa(String username, IBiBusHeader2 theAuthRequest) throws UnrecoverableException {
    	
    	PlatformVisa visa = null;
    	    	
    	try {
    		visa = (PlatformVisa) platformVisa(username, theAuthRequest);
    		visa.setGivenName(tcGivenName(theAuthRequest));
    		visa.setSurname(tcSurname(theAuthRequest));
    		visa.setEmailAddress(tcEmailAddress(theAuthRequest));
    		visa.addCustomProperty("identity", tcIdentity(theAuthRequest));
    		visa.addCustomProperty("tenantID", tcTenant(theAuthRequest));
    		visa.addCustomProperty("accountingEntities", tcAccountingEntities(theAuthRequest));
    	}
    	catch(Exception e) {
    		LOGGER.log(Level.SEVERE, "Failed to create Visa: " + Util.getExceptionDetails(e));
    		throw new UnrecoverableException( "Visa Error.", "Failed to create Visa. Reason: " + Util.getExceptionDetails(e) );
    	}
    	
    	return visa;
    }        
    
    /**
     * Get GivenName from Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for given name
     */
    private String givenName(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname") != null 
    			&& theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname")[0] != null)
			return theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname")[0];
		else
	    	return "";
    }

    /**
     * Get GivenName from trusted Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for given name
     */
    private String tcGivenName(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getTrustedCredentialValue("givenName") != null 
    			&& theAuthRequest.getTrustedCredentialValue("givenName")[0] != null)
			return theAuthRequest.getTrustedCredentialValue("givenName")[0];
		else
	    	return "";
    }
    
    /**
     * Get Surname from Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for surname
     */
    private String surname(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname") != null 
    			&& theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname")[0] != null)
			return theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname")[0];
		else
	    	return "";
    }

    /**
     * Get Surname from trusted Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for surname
     */
    private String tcSurname(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getTrustedCredentialValue("surname") != null 
    			&& theAuthRequest.getTrustedCredentialValue("surname")[0] != null)
			return theAuthRequest.getTrustedCredentialValue("surname")[0];
		else
	    	return "";
    }    
    
    /**
     * Get Email Address from Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for email address
     */
    private String emailAddress(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress") != null 
    			&& theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress")[0] != null)
			return theAuthRequest.getCookieValue("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress")[0];
		else
	    	return "";
    }
    
    /**
     * Get Email Address from trusted Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for email address
     */
    private String tcEmailAddress(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getTrustedCredentialValue("emailAddress") != null 
    			&& theAuthRequest.getTrustedCredentialValue("emailAddress")[0] != null)
			return theAuthRequest.getTrustedCredentialValue("emailAddress")[0];
		else
	    	return "";
    }    
    
    /**
     * Get Identity from Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for identity
     */
    private String identity(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Identity") != null 
    			&& theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Identity")[0] != null)
			return theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Identity")[0];
		else
	    	return "";
    }
    
    /**
     * Get Identity from trusted Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for identity
     */
    private String tcIdentity(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getTrustedCredentialValue("identity") != null 
    			&& theAuthRequest.getTrustedCredentialValue("identity")[0] != null)
			return theAuthRequest.getTrustedCredentialValue("identity")[0];
		else
	    	return "";
    }    
    
    /**
     * Get Tenant from Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for tenant
     */
    private String tenant(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Tenant") != null 
    			&& theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Tenant")[0] != null)
			return theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/Tenant")[0];
		else
	    	return "";
    }

    /**
     * Get Tenant from trusted Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string for tenant
     */
    private String tcTenant(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getTrustedCredentialValue("tenantID") != null 
    			&& theAuthRequest.getTrustedCredentialValue("tenantID")[0] != null)
			return theAuthRequest.getTrustedCredentialValue("tenantID")[0];
		else
	    	return "";
    }    
    
    /**
     * Get Accounting Entities from Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string accounting entities
     */
    private String accountingEntities(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/AccountingEntity") != null 
    			&& theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/AccountingEntity")[0] != null)
			return theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/AccountingEntity")[0];
		else
	    	return "";
    } 

    /**
     * Get Accounting Entities from trusted Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return The string accounting entities
     */
    private String tcAccountingEntities(IBiBusHeader2 theAuthRequest)
    {
    	if (theAuthRequest.getTrustedCredentialValue("accountingEntities") != null 
    			&& theAuthRequest.getTrustedCredentialValue("accountingEntities")[0] != null)
			return theAuthRequest.getTrustedCredentialValue("accountingEntities")[0];
		else
	    	return "";
    }    
    
    /**
     * Get Security Roles from Request.
     * 
     * @param theAuthRequest the visa request from Cognos BI
     * @return An array of Security Roles
     */
    private String[] securityRoles(IBiBusHeader2 theAuthRequest)
    {
    	String[] roles = new String[0];
    	
    	if (theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/SecurityRole") != null 
    			&& theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/SecurityRole")[0] != null) {
			String roleText = theAuthRequest.getCookieValue("http://schemas.branerix.com/claims/SecurityRole")[0];
			if (!roleText.isEmpty()) {
				String delimeters = "[:]";			
				roles = roleText.split(delimeters);
				Arrays.sort(roles);
			}
    	}
		return roles;
    }     

    /**
     * Set Security Roles for logged on user.
     * 
     * @param visa - the current user's visa, theAuthRequest - the visa request from Cognos BI
     */
    private void setSecurityRoles(PlatformVisa visa, IBiBusHeader2 theAuthRequest) throws UnrecoverableException
    {
    	try { 
    		String[] securityRoles = securityRoles(theAuthRequest);
    		if (securityRoles.length > 0)
    		{		
				ContentManagerService cmService = new ContentManagerService(dispatcher);	
				Boolean loggedOn = cmService.logon("InforReportingPlatform", IORConstants.PLATFORM_ADMIN_USERID, IORConstants.PLATFORM_ADMIN_PW);
				cmService.setLanguage ("en-US");

				if (loggedOn) {		
				
					String rolePath = "CAMID(\":\")"+ "//role";
		    		PropEnum[] props = new PropEnum[]{PropEnum.searchPath, PropEnum.defaultName, PropEnum.options, PropEnum.members};
		    		BaseClass[] roles = new BaseClass[0];
		    		SearchPathMultipleObject spMulti = new SearchPathMultipleObject();
					spMulti.set_value(rolePath);
		    		roles = cmService.GetCMService().query(spMulti, props, new Sort[0], new QueryOptions());
		    		Boolean addToRole = false;
		    		Boolean found = false;
		    		
		    		BaseClass[] accounts = new BaseClass[0];
		    		activateAccount(visa, cmService);
		    		String accountPath = "CAMID(\"InforReportingPlatform:"+ visa.getAccount().getObjectID() + "\")";
		    		spMulti.set_value(accountPath);	  
		    		accounts = cmService.GetCMService().query(spMulti, props, new Sort[0], new QueryOptions());

		    		if (accounts.length > 0) {
		    			com.cognos.developer.schemas.bibus._3.Account account = (com.cognos.developer.schemas.bibus._3.Account)accounts[0];
		    			
			    		for(int i = 0; i < roles.length; i++) {
			    			Role role = (Role)roles[i];
			    			String roleName = role.getDefaultName().getValue();
			    			
			    			if (roleName.equals("System Administrators"))
			    				continue;
				    		else {
				    			if (Arrays.binarySearch(securityRoles, roleName) > -1)
				    				addToRole = true;			    			
				    			
				    			ArrayList<BaseClass> newMembers = new ArrayList<BaseClass>();
				    			BaseClass[] existingMembers = role.getMembers().getValue(); 
				    			if (addToRole && (existingMembers == null)) {
				    				newMembers.add(account);
				    			}
				    			else if (existingMembers != null) {
				    				BaseClass obj = null;
					    			for(int j = 0; j<existingMembers.length; j++) {
					    				obj = role.getMembers().getValue()[j];
				    					if (addToRole && obj.getSearchPath().getValue().equals(account.getSearchPath().getValue())) {
				    						newMembers.add(obj);
				    						found = true;
				    					}
				    					if (!obj.getSearchPath().getValue().equals(account.getSearchPath().getValue()))
				    							newMembers.add(obj);
					    			}
					    			if (addToRole && !found)
										newMembers.add(account);
								}
			    				BaseClass[] updateMembers = newMembers.toArray(new BaseClass[newMembers.size()]);
					    		if ((existingMembers == null && updateMembers.length != 0) || (existingMembers != null && updateMembers.length != existingMembers.length)) {

									role.setMembers(new BaseClassArrayProp());
									role.getMembers().setValue(updateMembers);
							    	UpdateOptions opt = new UpdateOptions();
									cmService.GetCMService().update(new BaseClass[] { role }, opt);
								}													
				    		}
				  			addToRole = false;
				  			found = false;
			    		}
					}
					cmService.close();
		    	}
	    	}
    	} catch (RemoteException e) {
    		LOGGER.log(Level.SEVERE, "Failed to set Security Roles: " + Util.getExceptionDetails(e));
    	} catch (Exception e) {
    		LOGGER.log(Level.SEVERE, "Failed to set Security Roles: " + Util.getExceptionDetails(e));
    		throw new UnrecoverableException( "Security Roles Error.", "Failed to set Security Roles. Reason: " + Util.getExceptionDetails(e) );
    	}
    	
    }
    
    /**
     * Activate CAM Account.
     * 
     * @param visa the current user's visa
     */
    private void activateAccount(PlatformVisa visa, ContentManagerService cmService)
    {
    	PropEnum[] props = new PropEnum[]{PropEnum.searchPath, PropEnum.options, PropEnum.userName};
    	Sort[] sOpt = new Sort[]{};
    	QueryOptions qOpt = new QueryOptions();
    	String copyToUserSearchPath = "CAMID(\"InforReportingPlatform:" + visa.getAccount().getObjectID() + "\")";
    	String copyFromUserSearchPath = "CAMID(\"InforReportingPlatform:u:" + IORConstants.PLATFORM_ADMIN_USERID + "\")";
    	SearchPathMultipleObject spMulti = new SearchPathMultipleObject(copyToUserSearchPath);    	
    	
    	try {
    		BaseClass[] accounts = cmService.GetCMService().query(spMulti, props, sOpt, qOpt);
    		if (accounts.length > 0) {
    			com.cognos.developer.schemas.bibus._3.Account userAccount = (com.cognos.developer.schemas.bibus._3.Account)accounts[0];
    			Option[] userOptions = userAccount.getOptions().getValue();
    			if (userOptions == null) {
    		    	Option[] cpAcc = new Option[3];
    		    	CopyAccountOptionBoolean fold = new CopyAccountOptionBoolean();
    		    	CopyAccountOptionBoolean pag = new CopyAccountOptionBoolean();
    		    	CopyAccountOptionBoolean pref = new CopyAccountOptionBoolean();
    		    	fold.setName(CopyAccountOptionEnum.folders); 
    		    	fold.setValue(true);
    		    	pag.setName(CopyAccountOptionEnum.pages);
    		    	pag.setValue(true);
    		    	pref.setName(CopyAccountOptionEnum.preferences);
    		    	pref.setValue(true);
    		    	  
    		    	cpAcc[0] = fold;    		    	
    		    	cpAcc[1] = pag;
    		    	cpAcc[2] = pref; 

					SearchPathSingleObject tpSingle = new SearchPathSingleObject(copyFromUserSearchPath);
					SearchPathSingleObject spSingle = new SearchPathSingleObject(copyToUserSearchPath);
    		    	cmService.GetCMService().copyAccount(tpSingle, spSingle, cpAcc);	  								
    			}
    		}
		} catch(Exception e){
			LOGGER.log(Level.SEVERE, "Error in ActivateAccount: " + Util.getExceptionDetails(e));
					}    	
    }

}
