// Part of the report server stand-in (the report server can't be had): the content manager
// service. See README.md, "Report server stand-in".
package standin.reportserver;

import com.cognos.developer.schemas.bibus._3.AddOptions;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseClassArrayProp;
import com.cognos.developer.schemas.bibus._3.CopyAccountOptionBoolean;
import com.cognos.developer.schemas.bibus._3.CopyAccountOptionEnum;
import com.cognos.developer.schemas.bibus._3.MoveOptions;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.OptionArrayProp;
import com.cognos.developer.schemas.bibus._3.Permission;
import com.cognos.developer.schemas.bibus._3.Policy;
import com.cognos.developer.schemas.bibus._3.PolicyArrayProp;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.UpdateActionEnum;
import com.cognos.developer.schemas.bibus._3.UpdateOptions;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The content manager service: logon and logoff, and query, add, update, move and
 * copyAccount on the content store. Each public method takes the {@link Call} and then the
 * arguments of the service method of the same name.
 */
public class ContentManagerHandler
{
	private static final String CONTENT_LOCALE = "contentLocale";

	/**
	 * Checks the credential {@code <credential><namespace/><username/><password/></credential>}
	 * against the accounts and opens a session for the account.
	 */
	public void logon(Call call, XmlEncodedXML credentials, SearchPathSingleObject[] roles) throws RemoteException
	{
		String namespace;
		String username;
		String password;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document credential = factory.newDocumentBuilder().parse(new InputSource(new StringReader(credentials.get_value())));
			namespace = text(credential, "namespace");
			username = text(credential, "username");
			password = text(credential, "password");
		}
		catch (Exception e)
		{
			throw new RemoteException("Invalid credential.", e);
		}
		if (!call.getServer().isAccount(namespace, username, password))
		{
			throw new RemoteException(String.format("Logon failed: wrong user '%s' or password for namespace '%s'.", username, namespace));
		}
		StoreObject account = call.getStore().camid(namespace + ":u:" + username);
		call.setSession(call.getServer().openSession(account));
	}

	private static String text(Document document, String tag)
	{
		NodeList elements = document.getElementsByTagName(tag);
		return elements.getLength() == 0 ? null : elements.item(0).getTextContent();
	}

	/**
	 * Ends the session the request carries.
	 */
	public void logoff(Call call)
	{
		if (call.getSession() != null)
		{
			call.getServer().endSession(call.getSession());
			call.setSession(null);
		}
	}

	/**
	 * This stub ignores sortBy and options and returns the objects in the order the store resolves
	 * them, whereas the Cognos content manager service sorts the query results by the given
	 * sortBy.
	 */
	public BaseClass[] query(Call call, SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy,
			QueryOptions options) throws RemoteException
	{
		call.requireSession();
		List<StoreObject> objects = call.getStore().resolve(search.get_value(), call.getAccount());
		BaseClass[] result = new BaseClass[objects.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = call.getStore().toClient(objects.get(i), properties);
		}
		return result;
	}

	/**
	 * Adds the objects under the parent; an object of the same class and name there is replaced
	 * when the options say so, else it fails the add.
	 * The added objects are answered with the options' return properties (default: searchPath).
	 */
	public BaseClass[] add(Call call, SearchPathSingleObject parentPath, BaseClass[] objects, AddOptions options)
			throws RemoteException
	{
		call.requireSession();
		ContentStore store = call.getStore();
		StoreObject parent = store.resolveOne(parentPath.get_value(), call.getAccount());
		PropEnum[] returnProperties = options != null && options.getReturnProperties() != null
				? options.getReturnProperties() : new PropEnum[] {PropEnum.searchPath};
		BaseClass[] result = new BaseClass[objects.length];
		for (int i = 0; i < objects.length; i++)
		{
			String objectClass = ContentStore.objectClassOf(objects[i]);
			StoreObject probe = new StoreObject(null, objectClass, null);
			store.setNames(probe, objects[i].getName(), objects[i].getDefaultName(), call.getPreference(CONTENT_LOCALE));
			if (probe.defaultName == null)
			{
				throw new RemoteException("An object without a name can't be added.");
			}
			StoreObject existing = sibling(parent, objectClass, probe.defaultName);
			if (existing != null && options != null && options.getUpdateAction() == UpdateActionEnum.replace)
			{
				store.remove(existing);
			}
			else if (existing != null)
			{
				throw new RemoteException(String.format("A %s named '%s' already exists at %s.", objectClass,
						probe.defaultName, store.searchPath(parent)));
			}
			StoreObject object = store.add(parent, objectClass);
			object.names.addAll(probe.names);
			object.defaultName = probe.defaultName;
			apply(call, object, objects[i]);
			result[i] = store.toClient(object, returnProperties);
		}
		return result;
	}

	/**
	 * Writes the properties the objects carry to the objects their search paths name.
	 */
	public BaseClass[] update(Call call, BaseClass[] objects, UpdateOptions options) throws RemoteException
	{
		call.requireSession();
		ContentStore store = call.getStore();
		BaseClass[] result = new BaseClass[objects.length];
		for (int i = 0; i < objects.length; i++)
		{
			StoreObject object = stored(call, objects[i]);
			store.setNames(object, objects[i].getName(), objects[i].getDefaultName(), call.getPreference(CONTENT_LOCALE));
			apply(call, object, objects[i]);
			result[i] = store.toClient(object, new PropEnum[] {PropEnum.searchPath});
		}
		return result;
	}

	/**
	 * Moves the objects under the target. An object of the same class and name there is replaced
	 * when the options say so, else it fails the move.
	 */
	public BaseClass[] move(Call call, BaseClass[] objects, SearchPathSingleObject targetPath, MoveOptions options)
			throws RemoteException
	{
		call.requireSession();
		ContentStore store = call.getStore();
		StoreObject target = store.resolveOne(targetPath.get_value(), call.getAccount());
		BaseClass[] result = new BaseClass[objects.length];
		for (int i = 0; i < objects.length; i++)
		{
			StoreObject object = stored(call, objects[i]);
			for (StoreObject above = target; above != null; above = above.parent)
			{
				if (above == object)
				{
					throw new RemoteException("An object can't be moved into itself: " + store.searchPath(object));
				}
			}
			StoreObject existing = sibling(target, object.objectClass, object.defaultName);
			if (existing != null && existing != object)
			{
				if (options == null || options.getUpdateAction() != UpdateActionEnum.replace)
				{
					throw new RemoteException(String.format("A %s named '%s' already exists at %s.", object.objectClass,
							object.defaultName, store.searchPath(target)));
				}
				store.remove(existing);
			}
			object.parent.children.remove(object);
			object.parent = target;
			target.children.add(object);
			result[i] = store.toClient(object, new PropEnum[] {PropEnum.searchPath});
		}
		return result;
	}

	/**
	 * Copies the parts of the source account that the options name to the target account: its
	 * folders (and what they hold), pages, and preferences (its options).
	 */
	public void copyAccount(Call call, SearchPathSingleObject sourcePath, SearchPathSingleObject targetPath,
			Option[] options) throws RemoteException
	{
		call.requireSession();
		ContentStore store = call.getStore();
		StoreObject source = store.resolveOne(sourcePath.get_value(), call.getAccount());
		StoreObject target = store.resolveOne(targetPath.get_value(), call.getAccount());
		if (!"account".equals(source.objectClass) || !"account".equals(target.objectClass))
		{
			throw new RemoteException("copyAccount copies from an account to an account.");
		}
		for (Option option : options == null ? new Option[0] : options)
		{
			if (!(option instanceof CopyAccountOptionBoolean) || !((CopyAccountOptionBoolean) option).getValue())
			{
				continue;
			}
			CopyAccountOptionEnum part = ((CopyAccountOptionBoolean) option).getName();
			if (part == CopyAccountOptionEnum.preferences)
			{
				OptionArrayProp sourceOptions = (OptionArrayProp) source.values.get(PropEnum.options.name());
				target.values.put(PropEnum.options.name(), new OptionArrayProp(
						sourceOptions == null || sourceOptions.getValue() == null ? new Option[0] : sourceOptions.getValue().clone()));
			}
			else
			{
				String objectClass = part == CopyAccountOptionEnum.folders ? "folder" : "page";
				for (StoreObject child : new ArrayList<StoreObject>(source.children))
				{
					if (child.objectClass.equals(objectClass) && sibling(target, objectClass, child.defaultName) == null)
					{
						copy(store, child, target);
					}
				}
			}
		}
	}

	private static void copy(ContentStore store, StoreObject object, StoreObject parent)
	{
		StoreObject copy = store.add(parent, object.objectClass);
		copy.names.addAll(object.names);
		copy.defaultName = object.defaultName;
		copy.members.addAll(object.members);
		copy.policies.putAll(object.policies);
		copy.values.putAll(object.values);
		for (StoreObject child : object.children)
		{
			copy(store, child, copy);
		}
	}

	private static StoreObject sibling(StoreObject parent, String objectClass, String defaultName)
	{
		for (StoreObject child : parent.children)
		{
			if (child.objectClass.equals(objectClass) && child.defaultName.equals(defaultName))
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the stored object the client object's search path names
	 */
	private static StoreObject stored(Call call, BaseClass client) throws RemoteException
	{
		if (client == null || client.getSearchPath() == null || client.getSearchPath().getValue() == null)
		{
			throw new RemoteException("The object carries no search path.");
		}
		return call.getStore().resolveOne(client.getSearchPath().getValue(), call.getAccount());
	}

	/**
	 * Writes the properties a client object carries, other than its search path, storeID and
	 * names, to a stored object: members and policies name stored objects by their search paths.
	 */
	private static void apply(Call call, StoreObject object, BaseClass client) throws RemoteException
	{
		for (PropEnum property : PropEnum.values())
		{
			if (property == PropEnum.searchPath || property == PropEnum.defaultName)
			{
				continue;
			}
			Object value = get(client, property);
			if (value == null)
			{
				continue;
			}
			if (property == PropEnum.members)
			{
				BaseClass[] members = ((BaseClassArrayProp) value).getValue();
				object.members.clear();
				for (BaseClass member : members == null ? new BaseClass[0] : members)
				{
					StoreObject stored = stored(call, member);
					if (!object.members.contains(stored))
					{
						object.members.add(stored);
					}
				}
			}
			else if (property == PropEnum.policies)
			{
				Policy[] policies = ((PolicyArrayProp) value).getValue();
				object.policies.clear();
				for (Policy policy : policies == null ? new Policy[0] : policies)
				{
					Permission[] permissions = policy.getPermissions() == null ? new Permission[0] : policy.getPermissions();
					object.policies.put(stored(call, policy.getSecurityObject()), permissions.clone());
				}
			}
			else
			{
				object.values.put(property.name(), value);
			}
		}
	}

	private static Object get(BaseClass client, PropEnum property) throws RemoteException
	{
		String name = "get" + Character.toUpperCase(property.name().charAt(0)) + property.name().substring(1);
		try
		{
			Method getter = client.getClass().getMethod(name);
			return getter.invoke(client);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
		catch (ReflectiveOperationException e)
		{
			throw new RemoteException("Cannot read " + property + " of " + client.getClass().getSimpleName(), e);
		}
	}
}
