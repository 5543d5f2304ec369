/*
 * Uses the Cognos Content Manager SOAP service to set up four LN entities, which are groups or
 * roles depending on what subclasses return from getNewEntity, getEntity and getEntityMembers.
 * Each newly created entity is linked into a matching platform role, and two nested content
 * folders are created with read/write policies. An administrator account can optionally be added
 * to the LN_ADMIN entity, and another entry point prints that entity's member count. Both entry
 * points set the endpoint and verbosity and then need logon() to succeed, because every helper
 * calls mCMService, which each logon replaces. Remote errors are caught and printed per step, so
 * later steps still run.
 */
package com.branerix.erpenterprise.ir.connector.reportserver.cognos;

import com.cognos.developer.schemas.bibus._3.AccessEnum;
import com.cognos.developer.schemas.bibus._3.AddOptions;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseClassArrayProp;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.Folder;
import com.cognos.developer.schemas.bibus._3.MultilingualToken;
import com.cognos.developer.schemas.bibus._3.MultilingualTokenProp;
import com.cognos.developer.schemas.bibus._3.Permission;
import com.cognos.developer.schemas.bibus._3.Policy;
import com.cognos.developer.schemas.bibus._3.PolicyArrayProp;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.Role;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.UpdateOptions;
import com.cognos.developer.schemas.bibus._3.UserPreferenceVar;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

public abstract class BaseInstallation
{
	/**
	 * Static, so it is shared by every instance; it decides which credentials logon() uses and
	 * must be set through setOldVersion before logging on.
	 */
	protected static boolean oldVersion = false;
	
	/**
	 * Root search path under which createEntity adds new entities and below which getRole searches
	 * with a //role predicate.
	 */
	protected static final String COGNOS_NAMESPACE = "CAMID(\":\")";

	/**
	 * The en-zw token carries the technical name, which name-based search paths match;
	 * setContentLocaleOfHeader makes en-zw the session's content locale.
	 */
	private static final String LOCALE_EN_ZW = "en-zw";
	/**
	 * The en-us token carries the human-readable description of each entity or folder.
	 */
	private static final String LOCALE_EN = "en-us";
	
	private static final String PREFERENCE_CONTENT_LOCALE = "contentLocale";

	private static final String PRODUCT_NAME = "Infor10_Reporting";
	/**
	 * Computed once from PRODUCT_NAME and used by logon() to split it into two halves.
	 */
	private static final int SEPARATOR_INDEX = PRODUCT_NAME.indexOf('_');
	
	private static final String PLATFORM_NAMESPACE = "InforReportingPlatform";	
	private static final String PLATFORM_USER = "Inf0r10";
	private static final String PLATFORM_PASSWORD = "PLATFORM_PASSWORD_PLACEHOLDER";
		
	private static final String LN_ADMIN = "infor.ln.administrator";
	private static final String LN_CONSUMER = "infor.ln.consumer";
	private static final String LN_BUS_AUTHOR = "infor.ln.businessauthor";
	private static final String LN_PROF_AUTHOR = "infor.ln.professionalauthor";
	
	private static final String ROLE_ADMINISTRATOR = "infor.irplatform.administrator";
	private static final String ROLE_CONSUMER = "infor.irplatform.consumer";
	private static final String ROLE_BUS_AUTHOR = "infor.irplatform.businessauthor";
	private static final String ROLE_PROF_AUTHOR = "infor.irplatform.professionalauthor";
	
	/**
	 * Each pair holds the technical name at index 0, which is used in search paths, and the
	 * display name at index 1.
	 */
	private static final String[] FOLDER_I10R = {"i10r", "Infor Reporting"};
	private static final String[] FOLDER_LN = {"infor.ln", "Infor LN"};
	
	private static final String MSG_FOLDER_PRESENT = "Folder '%s' will not be created (already present)\n";

	/**
	 * Replaced on every logon, so it always refers to the most recent session; subclasses query
	 * through it as well.
	 */
	protected ContentManagerService_PortType mCMService;
	
	/**
	 * Gates info(); the count entry point turns it off so that stdout carries only the number.
	 */
	private boolean mPrintInfo;
	/**
	 * Dispatcher URL read by logon when it builds the stub; it must be set before the first logon.
	 */
	private String mEndpoint;
	
    protected abstract String getAdminDesc();
    protected abstract String getConsumerDesc();
    protected abstract String getBusAuthorDesc();
    protected abstract String getProfAuthorDesc();
    /**
     * Format string with one %s, which receives the technical name of an entity that already
     * exists.
     */
    protected abstract String getMsgPresent();	
    
    /**
     * Must return a fresh, unsaved instance of the subclass's entity type; createEntity only sets
     * its name before adding it.
     */
    protected abstract BaseClass getNewEntity();
    protected abstract BaseClass getEntity(String aEntityName);
	/**
	 * Its members value is changed in place by addLNAdminUserToEntity before the update is sent.
	 */
	protected abstract BaseClassArrayProp getEntityMembers(String aEntityName);
	
	/**
	 * aArgs[1] is the dispatcher URI, so fewer than two arguments throws
	 * ArrayIndexOutOfBoundsException; aArgs[0] is not read here.
	 */
	protected void doCreateLNGroups(String[] aArgs)
	{
		String dispatcherURI = aArgs[1];
		
		setEndpoint(dispatcherURI);
		setPrintInfo(true);
        
        if (logon())
        {  
        	String adminUser = "";
        	String adminPassword = "";
        	String namespace = "";
        	
        	// The admin user, password and namespace are read only when all three are present; a
        	// call with 3 or 4 arguments skips the admin step entirely.
        	if (aArgs.length >= 5)
        	{
        		adminUser = aArgs[2];
        		adminPassword = aArgs[3];
        		namespace = aArgs[4];
        	}
        	
        	// Entities are created before folders because createLNFoldersForEntity grants folder
        	// rights to the entity found by getEntity(LN_BUS_AUTHOR).
        	createLNEntities();
        	createLNFoldersForEntity();
        	if (aArgs.length >= 5)
        	{
        		// This step logs on as the admin user and then switches back to the platform
        		// session, so the logoff below closes the platform session.
        		addLNAdminUserToEntity(adminUser, adminPassword, namespace); 
        	}
              	
        	logoff();
        }
	}

	/**
	 * Prints -1 when LN_ADMIN does not exist, 0 when it has no members, otherwise the member
	 * count.
	 */
	protected void doCountLNAdmins(String[] aArgs)
	{
		String dispatcherURI = aArgs[1];
		
		setEndpoint(dispatcherURI);
		setPrintInfo(false);
        
        if (logon())
        {  
        	System.out.println(countLNAdminsForEntity());
        	
        	logoff();
        }
		
	}
	
	/**
	 * Runs the same check-create-link block for each of the four entities; an entity that already
	 * exists is neither recreated nor linked to its role again.
	 */
	public void createLNEntities()
	{
		// A LinkedHashMap keeps the en-zw token ahead of the en-us token in the name array that
		// createEntity builds.
		Map<String, String> l_names = new LinkedHashMap<String, String>();

		String l_name = LN_ADMIN;
		String l_desc = getAdminDesc();
		l_names.put(LOCALE_EN_ZW, l_name);
		l_names.put(LOCALE_EN, l_desc);
		
		// Create Infor LN groups
		
		if (getEntity(l_name) == null) 
		{
			createEntity(l_names);
			
			// Add the newly created group to Infor Reporting Platform role
			
			addEntityToRole(l_name, ROLE_ADMINISTRATOR);
		}
		else
		{
			info(String.format(getMsgPresent(), l_name));
		}
		
		// Clearing and reusing the map is safe here, because createEntity has already copied the
		// pairs into MultilingualToken objects.
		l_names.clear();
		l_name = LN_CONSUMER;
		l_desc = getConsumerDesc();			
		l_names.put(LOCALE_EN_ZW, l_name);
		l_names.put(LOCALE_EN, l_desc);

		if (getEntity(l_name) == null) 
		{
			createEntity(l_names);

			// Add the newly created group to Infor Reporting Platform role

			addEntityToRole(l_name, ROLE_CONSUMER);
		}
		else
		{
			info(String.format(getMsgPresent(), l_name));
		}
		
		l_names.clear();
		l_name = LN_BUS_AUTHOR;
		l_desc = getBusAuthorDesc();
		l_names.put(LOCALE_EN_ZW, l_name);
		l_names.put(LOCALE_EN, l_desc);

		if (getEntity(l_name) == null) 
		{
			createEntity(l_names);

			// Add the newly created group to Infor Reporting Platform role

			addEntityToRole(l_name, ROLE_BUS_AUTHOR);
		}
		else
		{
			info(String.format(getMsgPresent(), l_name));
		}

		l_names.clear();
		l_name = LN_PROF_AUTHOR;
		l_desc = getProfAuthorDesc();
		l_names.put(LOCALE_EN_ZW, l_name);
		l_names.put(LOCALE_EN, l_desc);

		if (getEntity(l_name) == null) 
		{
			createEntity(l_names);

			// Add the newly created group to Infor Reporting Platform role

			addEntityToRole(l_name, ROLE_PROF_AUTHOR);
		}
		else
		{
			info(String.format(getMsgPresent(), l_name));
		}
	}
	
	/**
	 * Turns each locale/name pair into a MultilingualToken, in map order, and adds the entity
	 * under COGNOS_NAMESPACE; if the add fails, the following addEntityToRole finds no entity and
	 * changes nothing.
	 */
	private void createEntity(Map<String, String> aLanguageNames)
	{
		StringBuilder l_message = new StringBuilder("Creating group with localized names:");

		List<MultilingualToken> l_list = new ArrayList<MultilingualToken>();
		for(Map.Entry<String, String> localeNamePair : aLanguageNames.entrySet())
		{
			String l_locale = localeNamePair.getKey();
			String l_name = localeNamePair.getValue();

			l_list.add(new MultilingualToken(l_locale, l_name));
			
			l_message.append(String.format("\n\t%s:\t%s", l_locale, l_name));
		}
		
		info(l_message.append("\n").toString());
		
		MultilingualTokenProp l_propValue = new MultilingualTokenProp();
		l_propValue.setValue(l_list.toArray(new MultilingualToken[l_list.size()]));
		
		BaseClass l_entity = getNewEntity();
		l_entity.setName(l_propValue);

		SearchPathSingleObject l_searchPath = new SearchPathSingleObject(COGNOS_NAMESPACE);
		try
		{
			mCMService.add(l_searchPath, new BaseClass[]{l_entity}, new AddOptions());
		}
		catch(RemoteException e)
		{
			System.err.println("Error when adding new entity (Role or Group)");
			e.printStackTrace();
		}
	}

	/**
	 * Appends the entity to the role's members and sends the role back with update; for example, a
	 * role with 2 members is sent with 3.
	 */
	protected void addEntityToRole(String aEntityName, String aRolename)
	{
		info(String.format("Trying to add Entity '%s' to role '%s'\n", aEntityName, aRolename));
		
		BaseClass l_entity = getEntity(aEntityName);
		Role l_parentRole = getRole(aRolename);
		
		if (l_entity != null && l_parentRole != null)
		{			
			BaseClassArrayProp l_membersProp = l_parentRole.getMembers();
			// Members may be absent from the queried role; an empty property is attached so the
			// setValue calls below have a target.
			if (l_membersProp == null)
			{
				l_membersProp = new BaseClassArrayProp();
				l_parentRole.setMembers(l_membersProp);
			}
			
			BaseClass[] l_members = l_membersProp.getValue();
			
			boolean l_entityAlreadyPresent = false;
			if (l_members != null)
			{
				// Entity is not a member of role if it can't be found in role

				String l_entitySearchPath = l_entity.getSearchPath().getValue();
				
				for(BaseClass l_roleMember : l_members)
				{
					String l_roleMemberSearchPath = l_roleMember.getSearchPath().getValue();
					
					// Membership is compared by search path strings, because each query returns
					// new objects and identity comparison would never match.
					if (l_entitySearchPath.equals(l_roleMemberSearchPath))
					{
						l_entityAlreadyPresent = true;
						info(String.format("Entity '%s' was already present in parent role '%s'\n", aEntityName, aRolename));
						break;
					}
				}
				
				if (!l_entityAlreadyPresent)
				{
					// New member array
					
					int l_oldSize = l_members.length;
					BaseClass[] l_newMembers = new BaseClass[l_oldSize + 1];
					System.arraycopy(l_members, 0, l_newMembers, 0, l_oldSize);
					l_newMembers[l_oldSize] = l_entity;
					l_membersProp.setValue(l_newMembers);
				}					
			}
			else
			{
				// A role with no member list gets the entity as its only member.
				l_members = new BaseClass[]{l_entity};
				l_membersProp.setValue(l_members);
			}
			
			// The update is sent only when the members changed, so a repeated run writes nothing.
			if (!l_entityAlreadyPresent)
			{
				try
				{
					mCMService.update(new BaseClass[]{l_parentRole}, new UpdateOptions());
					info(String.format("Entity '%s' has been added to parent role '%s'\n", aEntityName, aRolename));
				} 
				catch(RemoteException e)
				{
					System.err.println(String.format("Error when adding Entity '%s' to role '%s'", aEntityName, aRolename));
					e.printStackTrace();
				}
			}
		}
		else if (l_parentRole == null)
		{
			info(String.format("Role '%s' not found. Entity '%s' could not be added to this role\n", aRolename, aEntityName));
		}
	}

	protected Role getRole(String aRolename)
	{
		PropEnum[] l_props = new PropEnum[]
		{
			PropEnum.searchPath,
			PropEnum.defaultName,
			PropEnum.members
		};
			
		String l_path = String.format("%s//role[@name='%s']", COGNOS_NAMESPACE, aRolename);
			
		SearchPathMultipleObject l_searchPath = new SearchPathMultipleObject(l_path);
		Role l_role = null;
		try
		{
			BaseClass[] l_result = mCMService.query(l_searchPath, l_props, new Sort[0], new QueryOptions());
			if (l_result != null && l_result.length > 0 && l_result[0] instanceof Role)
			{
				l_role = (Role)l_result[0];
			}
		}
		catch(RemoteException e)
		{
			System.err.println(String.format("Error when querying role '%s'", aRolename));
			e.printStackTrace();
		}
			
		return l_role;
	}

	/**
	 * The parent folder is ensured before the child because createFolder adds under an existing
	 * parent; permissions are granted only when the child folder is newly created.
	 */
	protected void createLNFoldersForEntity()
	{
		// Check if folder '/content/folder[@name=i10r]' exists or create if it doesn't
		
		Map<String, String> l_names = new LinkedHashMap<String, String>();
		l_names.put(LOCALE_EN_ZW, FOLDER_I10R[0]);
		l_names.put(LOCALE_EN, FOLDER_I10R[1]);
		if (getFolder(createFolderSearchPath(FOLDER_I10R[0])) == null)
		{
			createFolder("/content", l_names);
		}
		else
		{
			info(String.format(MSG_FOLDER_PRESENT, FOLDER_I10R[0]));				
		}
		
		l_names.clear();
		l_names.put(LOCALE_EN_ZW, FOLDER_LN[0]);
		l_names.put(LOCALE_EN, FOLDER_LN[1]);
		BaseClass l_folder;
		// The child path is /content/folder[@name='i10r']/folder[@name='infor.ln'].
		if ((l_folder = getFolder(createFolderSearchPath(FOLDER_I10R[0], FOLDER_LN[0]))) == null)
		{
			l_folder = createFolder(createFolderSearchPath(FOLDER_I10R[0]), l_names);

			// createFolder returns null when the parent is missing or the add fails, and then no
			// permissions are set.
			if (l_folder != null)
			{
				String l_desc = getBusAuthorDesc();
				setRWPermission(getEntity(LN_BUS_AUTHOR), l_folder);
				setRWPermission(getEntity(l_desc), l_folder);
			}
		}
		else
		{
			info(String.format(MSG_FOLDER_PRESENT, FOLDER_LN[0]));
		}
	}
		
	/**
	 * Policies are fetched with the folder so setRWPermission can merge into the existing list;
	 * returns the first match, or null on no match or a remote error.
	 */
	private BaseClass getFolder(String aSearchPath)
	{
		PropEnum[] l_props = new PropEnum[]
		{
			PropEnum.searchPath,
			PropEnum.defaultName,
			PropEnum.policies
		};
		
		SearchPathMultipleObject l_searchPath = new SearchPathMultipleObject(aSearchPath);

		BaseClass l_folder = null;
		try
		{
			BaseClass[] l_result = mCMService.query(l_searchPath, l_props, new Sort[0], new QueryOptions());
			if (l_result != null && l_result.length > 0)
			{
				l_folder = l_result[0];
			}
		}
		catch(RemoteException e)
		{
			System.err.println(String.format("Error when querying folder '%s'", aSearchPath));
			e.printStackTrace();
		}
		
		return l_folder;
	}

	private static String createFolderSearchPath(String ... aFolders)
	{
		StringBuilder l_searchPath = new StringBuilder("/content");
		if (aFolders != null)
		{
			for (String l_folderName : aFolders)
			{
				l_searchPath.append("/folder[@name='").append(l_folderName).append("']");
			}
		}
		return l_searchPath.toString();		
	}
	/**
	 * aSearchPath names the parent, which is queried first; a missing parent returns null without
	 * attempting an add.
	 */
	private Folder createFolder(String aSearchPath, Map<String, String> aLanguageNames)
	{		
		Folder l_folder = null;
		
		BaseClass l_parentFolder = getFolder(aSearchPath);
		if (l_parentFolder != null)
		{
			StringBuilder l_message = new StringBuilder("Creating folder with localized names:");

			List<MultilingualToken> l_list = new ArrayList<MultilingualToken>();
			for(Map.Entry<String, String> localeNamePair : aLanguageNames.entrySet())
			{
				String l_locale = localeNamePair.getKey();
				String l_name = localeNamePair.getValue();

				l_list.add(new MultilingualToken(l_locale, l_name));

				l_message.append(String.format("\n\t%s:\t%s", l_locale, l_name));
			}

			info(l_message.append("\n").toString());
			
			MultilingualTokenProp l_defaultName = new MultilingualTokenProp();
			 l_defaultName.setValue(l_list.toArray(new MultilingualToken[l_list.size()]));

			Folder l_folderToAdd = new Folder();
			l_folderToAdd.setName(l_defaultName);

			SearchPathSingleObject l_searchPath = new SearchPathSingleObject(aSearchPath);
			try 
			{
				AddOptions l_addOptions = new AddOptions();
				// Asking add to return searchPath, defaultName and policies lets the returned
				// Folder go straight into setRWPermission, which reads all three.
				l_addOptions.setReturnProperties(new PropEnum[] {	PropEnum.searchPath, PropEnum.defaultName, PropEnum.policies});
				
				BaseClass[] l_result = mCMService.add(l_searchPath, new BaseClass[]{l_folderToAdd}, l_addOptions);
				if (l_result != null && l_result.length > 0 && l_result[0] instanceof Folder)
				{
					l_folder = (Folder)l_result[0];
				}
			}
			catch(RemoteException e)
			{
				System.err.println("Error when adding new folder");
				e.printStackTrace();
			}
		}
		
		return l_folder;
	}
		
	/**
	 * Any policy whose security object has the same search path as aEntity is replaced in place,
	 * and its former permissions are dropped. Other policies keep their order, and a new policy is
	 * appended when none matches. A null aEntity, one that was not found, changes nothing.
	 */
	private void setRWPermission(BaseClass aEntity, BaseClass aObject)
	{
		if (aEntity == null)
		{
			return;
		}

		// The new policy grants these four permissions to aEntity.
		Permission[] newPermissions = new Permission[]
		{
			new Permission(AccessEnum.grant, "read"),
			new Permission(AccessEnum.grant, "write"),
			new Permission(AccessEnum.grant, "execute"),
			new Permission(AccessEnum.grant, "traverse")
		};
		
		Policy newPolicy = new Policy();
		newPolicy.setPermissions(newPermissions);
		newPolicy.setSecurityObject(aEntity);
		
		ArrayList<Policy> alPolicies = new ArrayList<Policy>();
		
		PolicyArrayProp propExisting = aObject.getPolicies();
		Policy[] policiesExisting = null;
		if (propExisting != null)
		{
			policiesExisting = propExisting.getValue();
		}
		else
		{
			policiesExisting = new Policy[0];
		}
		
		String entitySearchPath = aEntity.getSearchPath().getValue();
			
		boolean isExisting = false;
		for(Policy existingPolicy : policiesExisting)
		{
			// Get the security object belonging to the current policy and match against the search
			// path to check if we need to add a new policy or replace an existing one
				
			String policySearchPath = existingPolicy.getSecurityObject().getSearchPath().getValue();
			if (entitySearchPath.equals(policySearchPath))
			{
				isExisting = true;					
				alPolicies.add(newPolicy);
			}
			else
			{
				alPolicies.add(existingPolicy);
			}
		}
			
		if (!isExisting)
		{
			alPolicies.add(newPolicy);
		}
			
		PolicyArrayProp newPropExisting = new PolicyArrayProp();
		newPropExisting.setValue(alPolicies.toArray(new Policy[alPolicies.size()]));
			
		// The whole merged list is set on the object, so the update carries the existing policies
		// along with the new one.
		aObject.setPolicies(newPropExisting);
		
		String l_accountDisplayName;
		// Display names fall back to the search path and are used only in the log messages.
		if (aEntity.getDefaultName() != null)
		{
			l_accountDisplayName = aEntity.getDefaultName().getValue();
		}
		else
		{
			l_accountDisplayName = aEntity.getSearchPath().getValue();
		}
		
		String objectDefaultName;
		if (aObject.getDefaultName() != null)
		{
			objectDefaultName = aObject.getDefaultName().getValue();
		}
		else
		{
			// Object doesn't have a default name. This can be the case for
			// objects like Folders because they are not language dependent
			
			objectDefaultName = aObject.getSearchPath().getValue();
		}
		
		// For a Folder instance this yields "folder".
		String objectType = aObject.getClass().getSimpleName().toLowerCase();
			
		try
		{
			info(String.format("Setting permissions for '%s' on %s '%s'\n", l_accountDisplayName, objectType, objectDefaultName));
			
			mCMService.update(new BaseClass[]{aObject}, new UpdateOptions());
			
			info(String.format("Permissions on %s '%s' have been set\n", objectType, objectDefaultName));
		}
		catch(RemoteException e)
		{
			System.err.println(String.format("Error when trying to set permissions on %s '%s'", objectType, objectDefaultName));
			e.printStackTrace();
		}
	}	
		
	/**
	 * The account is resolved in the admin user's own session, and the membership update is then
	 * made in the platform session.
	 */
	protected void addLNAdminUserToEntity(String adminUser, String adminPassword, String namespace)
	{
		// Add a user to the ERP infor.ln.administrator Group in Cognos
		
		BaseClass l_adminAccount = null;
		
		info(String.format("Trying to add user '%s' to role '%s'\n", adminUser, LN_ADMIN));
		
		// Get the account to be added to role
		
		if (logon(namespace, adminUser, adminPassword))
		{
			PropEnum[] l_props = new PropEnum[]
			{
				PropEnum.searchPath,
				PropEnum.defaultName
			};
			
			// "~" is the Cognos search path for the account of the current session, here the admin
			// user just logged on.
			SearchPathMultipleObject l_searchPath = new SearchPathMultipleObject("~");
				
			try
			{
				BaseClass[] l_result = mCMService.query(l_searchPath, l_props, new Sort[0], new QueryOptions());
				if (l_result != null && l_result.length > 0)
				{
					l_adminAccount = l_result[0];
					
					// Switch to product credentials
					
					logon();
					
					BaseClassArrayProp l_membersProp = getEntityMembers(LN_ADMIN);
					BaseClass[] l_members = l_membersProp.getValue();
	
					boolean l_accountAlreadyPresent = false;
					if (l_members != null)
					{
						String l_accountSearchPath = l_adminAccount.getSearchPath().getValue();
	
						for(BaseClass l_roleMember : l_members)
						{
							String l_roleMemberSearchPath = l_roleMember.getSearchPath().getValue();
	
							if (l_accountSearchPath.equals(l_roleMemberSearchPath))
							{
								l_accountAlreadyPresent = true;
								info(String.format("User '%s' is already member of role '%s'\n", adminUser, LN_ADMIN));
								break;
							}
						}
						
						if (!l_accountAlreadyPresent)
						{
							// The account is appended at the end; for example, 4 existing members
							// become 5.
							int l_oldSize = l_members.length;
							BaseClass[] l_newMembers = new BaseClass[l_oldSize + 1];
							System.arraycopy(l_members, 0, l_newMembers, 0, l_oldSize);
							l_newMembers[l_oldSize] = l_adminAccount;
							l_membersProp.setValue(l_newMembers);
						}					
					}
					else
					{
						l_members = new BaseClass[]{l_adminAccount};
						l_membersProp.setValue(l_members);
					}
						
					if (!l_accountAlreadyPresent)
					{
						BaseClass l_lnAdmin = getEntity(LN_ADMIN);
						l_lnAdmin.setDefaultName(null);
	
						mCMService.update(new BaseClass[]{l_lnAdmin}, new UpdateOptions());
						info(String.format("User '%s' has been added to role '%s'\n", adminUser, LN_ADMIN));
					}
				}
			}
			catch(Exception e)
			{
				System.err.println(String.format("Error when adding user '%s' to role '%s'", adminUser, LN_ADMIN));
				e.printStackTrace();
			}
		}
	}

	/**
	 * The namespace is always PLATFORM_NAMESPACE; only the username and password depend on
	 * oldVersion.
	 */
	protected boolean logon()
	{
		// Older versions derive the credentials from the product name,
		// split at the separator, with the o's replaced by zeros
		String username = "";
		String password = "";
		
		if (oldVersion)
		{
			username = PRODUCT_NAME.substring(0, SEPARATOR_INDEX).replace('o', '0');
			password = PRODUCT_NAME.substring(SEPARATOR_INDEX + 1).replace('o', '0');		
		}
		else
		{
			username = PLATFORM_USER;
			password = PLATFORM_PASSWORD;
		}
			
		return logon(PLATFORM_NAMESPACE, username, password);
	}
	
	/**
	 * -1 means the entity was not found; a missing members property or value counts as 0.
	 */
	protected int countLNAdminsForEntity()
	{
		int result = -1;
		BaseClass l_lnAdmin = getEntity(LN_ADMIN);
		
		if (l_lnAdmin != null)
		{
			result = 0;
			
			BaseClassArrayProp l_membersProp = getEntityMembers(LN_ADMIN);
			if (l_membersProp != null)
			{
				BaseClass[] l_members = l_membersProp.getValue();
				if (l_members != null)
				{
					result = l_members.length;
				}
			}
		}
		
		return result;
	}

	/**
	 * Each call builds a new stub for mEndpoint and replaces mCMService, so all later calls use
	 * the session of the most recent logon. The earlier session is logged off first. On failure
	 * mCMService still holds the new stub, and the method returns false.
	 */
	private boolean logon(String namespace, String username, String password)
	{
		boolean result = false;
		
		if (mCMService != null)
		{
			logoff();
		}
		
		info(String.format("Logon to Content Manager Service as '%s' ... ", username));
		
		// Every value is escaped before being embedded, so characters such as < or & in a password
		// cannot break the credential XML.
		String credentials = String.format("<credential><namespace>%s</namespace><username>%s</username><password>%s</password></credential>", escapeXml(namespace), escapeXml(username), escapeXml(password));
		
		try
		{
			mCMService = new ContentManagerService_ServiceLocator().getcontentManagerService(new URL(mEndpoint));
			mCMService.logon(new XmlEncodedXML(credentials), new SearchPathSingleObject[0]);
			
			// The biBusHeader returned by logon carries the session; it is read back, changed and
			// set on the stub so that later requests send both the session and the content locale.
			SOAPHeaderElement response = ((Stub)mCMService).getResponseHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader");
			BiBusHeader bibusHeader = (BiBusHeader)response.getValueAsType(new QName("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader"));

			setContentLocaleOfHeader(bibusHeader);
			((Stub)mCMService).setHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader", bibusHeader);

			info("succeeded\n");
			
			result = true;
		}
		catch(Exception e)
		{
			info("failed\n");
			System.err.println(String.format("Error when trying to logon as '%s' in namespace '%s'", username, namespace));
			e.printStackTrace();
			
			result = false;
		}
		
		return result;
	}
	
	// Escapes XML special characters so values can be embedded in the credential document
	private static String escapeXml(String aValue)
	{
		if (aValue == null)
		{
			return null;
		}
		// "&" must be replaced first; otherwise the "&" of the entities added afterwards would be
		// escaped again. For example, "a<b" becomes "a&lt;b" and not "a&amp;lt;b". A null value is
		// returned unchanged.
		return aValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	protected void setEndpoint(String dispatcherURI)
	{
		mEndpoint = dispatcherURI;
	}
	
	protected void setPrintInfo(boolean printInfo)
	{
		mPrintInfo = printInfo;
	}
	
	/**
	 * Overwrites an existing contentLocale entry, or appends one; for example, a header with 2
	 * preferences and no contentLocale ends up with 3.
	 */
	protected void setContentLocaleOfHeader(BiBusHeader aHeader)
	{
		// Set the language (locale)
		
		UserPreferenceVar[] preferences = aHeader.getUserPreferenceVars();		
		if (preferences != null)
		{
			boolean l_prefSet = false;
			for(UserPreferenceVar preference : preferences)
			{
				if (PREFERENCE_CONTENT_LOCALE.equals(preference.getName()))
				{
					l_prefSet = true;
					preference.setValue(LOCALE_EN_ZW);
					break;
				}
			}
			
			if (!l_prefSet)
			{
				// Create array with one extra element
				
				int l_size = preferences.length;
				UserPreferenceVar[] l_newPreferences = new UserPreferenceVar[l_size + 1];
				System.arraycopy(preferences, 0, l_newPreferences, 0, l_size);
				l_newPreferences[l_size] = new UserPreferenceVar(PREFERENCE_CONTENT_LOCALE, LOCALE_EN_ZW);
				
				aHeader.setUserPreferenceVars(l_newPreferences);
			}
		}
		else
		{
			preferences = new UserPreferenceVar[]{new UserPreferenceVar(PREFERENCE_CONTENT_LOCALE, LOCALE_EN_ZW)};
			aHeader.setUserPreferenceVars(preferences);
		}
	}

	/**
	 * Requires a stub from an earlier logon; errors are only printed, and mCMService keeps the
	 * stub until the next logon replaces it.
	 */
	protected void logoff()
	{
		info("Logoff of Content Manager Service\n");
		
		try
		{
			mCMService.logoff();
		}
		catch (RemoteException e)
		{
			System.err.println("Error when trying to logoff");
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so the setting applies to every instance that logs on afterwards.
	 */
	public static void setOldVersion(boolean aOldVersion)
	{
		oldVersion = aOldVersion;
	}
	
	/**
	 * Appends no newline, so each message carries its own.
	 */
	private void info(String message)
    {
		if (mPrintInfo)
		{
			System.out.print(message);
		}
    }
}
