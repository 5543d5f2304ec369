package com.branerix.erpenterprise.ir.connector.reportserver.cognos;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseClassArrayProp;
import com.cognos.developer.schemas.bibus._3.Group;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.Sort;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the LN groups in the COGNOS_NAMESPACE. args[0] selects the job (createLNGroups or
 * countLNAdmins), args[1] is the dispatcher URI, args[2] to args[4] are the optional admin user,
 * password and namespace.
 */
public class GroupInstallation extends BaseInstallation
{
	/**
	 * Groups found in this run, so that getEntity and getEntityMembers hand out the same object.
	 */
	private final Map<String, BaseClass> mGroups = new HashMap<String, BaseClass>();

	public static void main(String[] args)
	{
		GroupInstallation l_installation = new GroupInstallation();
		String l_job = args.length > 0 ? args[0] : null;
		if ("createLNGroups".equals(l_job))
		{
			l_installation.doCreateLNGroups(args);
		}
		else if ("countLNAdmins".equals(l_job))
		{
			l_installation.doCountLNAdmins(args);
		}
		else
		{
			System.err.println("Usage: createLNGroups|countLNAdmins <dispatcher URI> [<admin user> <password> <namespace>]");
		}
	}

	protected String getAdminDesc()
	{
		return "LN Administrators";
	}

	protected String getConsumerDesc()
	{
		return "LN Consumers";
	}

	protected String getBusAuthorDesc()
	{
		return "LN Business Authors";
	}

	protected String getProfAuthorDesc()
	{
		return "LN Professional Authors";
	}

	protected String getMsgPresent()
	{
		return "Group '%s' will not be created (already present)\n";
	}

	protected BaseClass getNewEntity()
	{
		return new Group();
	}

	/**
	 * A group that is not found is not kept, so it is queried again once it has been created.
	 */
	protected BaseClass getEntity(String aEntityName)
	{
		BaseClass l_group = mGroups.get(aEntityName);
		if (l_group == null)
		{
			PropEnum[] l_props = new PropEnum[]
			{
				PropEnum.searchPath,
				PropEnum.defaultName,
				PropEnum.members
			};

			String l_path = String.format("%s//group[@name='%s']", COGNOS_NAMESPACE, aEntityName);
			try
			{
				BaseClass[] l_result = mCMService.query(new SearchPathMultipleObject(l_path), l_props, new Sort[0], new QueryOptions());
				if (l_result != null && l_result.length > 0 && l_result[0] instanceof Group)
				{
					l_group = l_result[0];
					mGroups.put(aEntityName, l_group);
				}
			}
			catch(RemoteException e)
			{
				System.err.println(String.format("Error when querying group '%s'", aEntityName));
				e.printStackTrace();
			}
		}
		return l_group;
	}

	protected BaseClassArrayProp getEntityMembers(String aEntityName)
	{
		Group l_group = (Group)getEntity(aEntityName);
		return l_group == null ? null : l_group.getMembers();
	}
}
