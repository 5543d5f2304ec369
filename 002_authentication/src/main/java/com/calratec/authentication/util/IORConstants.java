/*
 * Holds shared string keys, file-name fragments, claim URIs and property names, plus a named
 * logger and formatter, all as static members that any class reads without an instance. The logger
 * name and log file name repeat those declared in IORLogger, so both classes refer to the same
 * logger.
 */
package com.calratec.authentication.util;

import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * <p>
 * <b> Title: IORConstants
 * </b></p>
 * <p>Description : Holds the system wide constants used by the custom authentication provider.
 * <p>
 */
public class IORConstants {  
	
    public static final String INFOR_REPORTING_CONFIG = "InforReportingConfig";
    public static final String TYPE = "type";
    public static final String CLASS = "class";
    public static final String AUTHENTICATION = "authentication";
    /**
     * Same key that IORLogger.configureLogger reads; its value must be a name or number that
     * Level.parse accepts, such as FINE or 500.
     */
    public static final String AUTHENTICATION_LOG_LEVEL = "authentication.log.level";
    public static final String AUTHENTICATION_NAMESPACE_ID = "authentication.namespace.id";
    
    
    public static final String SUFFIX_XML = ".xml";
    public static final String SUFFIX_PROPERTIES = ".properties";
    public static final String SUFFIX_LOG = ".log";
    public static final String SEPERATOR_UNDERSCORE = "_";
    public static final String SEPERATOR_DOT = ".";
    public static final String DIR_INSTALL_CONFIGURATION = "/configuration";
    public static final String LOG_FILE_NAME = "InforReporting.log";
    public static final String LOGGER_NAME = "IOR.Custom.Authentication.Provider";
    /**
     * Logger.getLogger returns the same Logger for the same name while it is still referenced, so
     * this field and IORLogger.LOGGER are one object and share handlers and level.
     */
    public static final Logger LOGGER = Logger.getLogger(LOGGER_NAME);
    /**
     * IORLogger.init attaches this formatter to its file handler, so log records use
     * SimpleFormatter's plain text layout.
     */
    public static final SimpleFormatter  formatter = new SimpleFormatter();  
    /**
     * These two are not final, unlike the other members, so other code can assign them at runtime
     * and every reader then sees the new value.
     */
    public static String   PLATFORM_ADMIN_USERID = "";
    public static String   PLATFORM_ADMIN_PW = "";
    public static final String   PLATFORM_NAMESPACE_ID = "InforReportingPlatform";

    /**
     * Claim identifiers; apart from the plain "federatedUser" key, each is a URI naming one user
     * attribute.
     */
    public static final String FEDERATED_USER_CLAIM= "federatedUser";
    public static final String GIVEN_NAME_CLAIM = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname";
    public static final String SURNAME_CLAIM = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname";
    public static final String EMAIL_ADDRESS_CLAIM = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress";
    public static final String IDENTITY_CLAIM = "http://schemas.branerix.com/claims/Identity";
    public static final String SECURITY_ROLE_CLAIM = "http://schemas.branerix.com/claims/SecurityRole";
    public static final String TENANT_CLAIM = "http://schemas.branerix.com/claims/Tenant";
    public static final String ACCOUNTING_ENTITY_CLAIM = "http://schemas.branerix.com/claims/AccountingEntity";
    
    /**
     * Property names; each user attribute claim above has one here, while username and password
     * have no claim counterpart.
     */
    public static final String USERNAME_PROPNAME = "username";
    public static final String PW_PROPNAME = "password";
    public static final String GIVEN_NAME_PROPNAME = "givenName";
    public static final String SURNAME_PROPNAME = "surname";
    public static final String EMAIL_ADDRESS_PROPNAME = "emailAddress";
    public static final String IDENTITY_PROPNAME = "identity";
    public static final String TENANT_PROPNAME = "tenantID";
    public static final String ACCOUNTING_ENTITY_PROPNAME = "accountingEntities";
    
}
