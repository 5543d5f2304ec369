// Part of the report server stand-in (the report server can't be had): its content store, the
// search paths it resolves and the client objects it answers with. See README.md, "Report server stand-in".
package standin.reportserver;

import com.cognos.developer.schemas.bibus._3.Account;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseClassArrayProp;
import com.cognos.developer.schemas.bibus._3.Folder;
import com.cognos.developer.schemas.bibus._3.Group;
import com.cognos.developer.schemas.bibus._3.MultilingualToken;
import com.cognos.developer.schemas.bibus._3.MultilingualTokenProp;
import com.cognos.developer.schemas.bibus._3.OptionArrayProp;
import com.cognos.developer.schemas.bibus._3.Permission;
import com.cognos.developer.schemas.bibus._3.Policy;
import com.cognos.developer.schemas.bibus._3.PolicyArrayProp;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.Report;
import com.cognos.developer.schemas.bibus._3.Role;
import com.cognos.developer.schemas.bibus._3.StoreID;
import com.cognos.developer.schemas.bibus._3.StoreIDProp;
import com.cognos.developer.schemas.bibus._3.StringProp;
import com.cognos.developer.schemas.bibus._3.TokenProp;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The content store: the namespace CAMID(":") with its groups and roles, /content, /adminFolder
 * and the accounts of the other namespaces, created on first use.
 * <p>
 * Search paths: a root ({@code CAMID(":")}, {@code CAMID("<namespace>:u:<user>")}, {@code ~} for the
 * session's account, {@code /content}, {@code /adminFolder}) followed by
 * steps {@code /class} (children) or {@code //class} (descendants), class {@code *} for any, each
 * with an optional {@code [@name='...']} that matches the default name or any localized name.
 */
public class ContentStore
{
	public static final String NAMESPACE_PATH = "CAMID(\":\")";
	public static final String CONTENT_PATH = "/content";
	public static final String ADMIN_FOLDER_PATH = "/adminFolder";

	private static final Pattern STEP = Pattern.compile("(//?)([A-Za-z*]+)(?:\\[@name='([^']*)'\\])?");
	private static final Pattern ACCOUNT_ID = Pattern.compile("([^:]+):u:(.+)");

	/** The client class of each object class; other object classes are answered as BaseClass. */
	private static final Map<String, Class<? extends BaseClass>> CLIENT_CLASSES = new HashMap<String, Class<? extends BaseClass>>();
	static
	{
		register("folder", Folder.class);
		register("report", Report.class);
		register("role", Role.class);
		register("group", Group.class);
		register("account", Account.class);
	}

	private final Set<String> namespaces;
	private final Map<String, StoreObject> roots = new LinkedHashMap<String, StoreObject>();
	private final Map<String, StoreObject> byStoreID = new HashMap<String, StoreObject>();

	/**
	 * @param namespaces the namespaces whose accounts the store keeps
	 * @param roles the roles in CAMID(":") at start
	 * @param locale the locale of the roles' names
	 */
	public ContentStore(Set<String> namespaces, List<String> roles, String locale)
	{
		this.namespaces = namespaces;
		StoreObject namespace = addRoot("namespace", NAMESPACE_PATH, "");
		addRoot("content", CONTENT_PATH, "Public Folders");
		addRoot("adminFolder", ADMIN_FOLDER_PATH, "Administration");
		for (String role : roles)
		{
			StoreObject object = add(namespace, "role");
			object.names.add(new MultilingualToken(locale, role));
			object.defaultName = role;
		}
	}

	/**
	 * Makes objects of a client class known: they can be added and are answered with that class.
	 */
	public static void register(String objectClass, Class<? extends BaseClass> clientClass)
	{
		CLIENT_CLASSES.put(objectClass, clientClass);
	}

	/**
	 * @return the object class of a client object
	 * @throws RemoteException for a client class the store does not know
	 */
	public static String objectClassOf(BaseClass object) throws RemoteException
	{
		for (Map.Entry<String, Class<? extends BaseClass>> entry : CLIENT_CLASSES.entrySet())
		{
			if (entry.getValue() == object.getClass())
			{
				return entry.getKey();
			}
		}
		throw new RemoteException("Objects of class " + object.getClass().getSimpleName() + " can't be stored.");
	}

	private StoreObject addRoot(String objectClass, String path, String name)
	{
		StoreObject root = new StoreObject(newStoreID(), objectClass, path);
		root.defaultName = name;
		roots.put(path, root);
		byStoreID.put(root.storeID, root);
		return root;
	}

	private static String newStoreID()
	{
		return "i" + UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Adds a new, unnamed object under a parent.
	 */
	public StoreObject add(StoreObject parent, String objectClass)
	{
		StoreObject object = new StoreObject(newStoreID(), objectClass, null);
		object.parent = parent;
		parent.children.add(object);
		byStoreID.put(object.storeID, object);
		return object;
	}

	/**
	 * Removes an object and everything under it, also from the members and policies of the others.
	 */
	public void remove(StoreObject object)
	{
		Set<StoreObject> removed = new LinkedHashSet<StoreObject>();
		collect(object, removed);
		object.parent.children.remove(object);
		byStoreID.values().removeAll(removed);
		for (StoreObject other : byStoreID.values())
		{
			other.members.removeAll(removed);
			other.policies.keySet().removeAll(removed);
		}
	}

	private static void collect(StoreObject object, Set<StoreObject> into)
	{
		into.add(object);
		for (StoreObject child : object.children)
		{
			collect(child, into);
		}
	}

	/**
	 * @return the search path of an object, e.g. /content/folder[@name='a']
	 */
	public String searchPath(StoreObject object)
	{
		if (object.parent == null)
		{
			return object.rootPath;
		}
		return searchPath(object.parent) + "/" + object.objectClass + "[@name='" + object.defaultName + "']";
	}

	/**
	 * @param path a search path
	 * @param sessionAccount the account "~" stands for, or null
	 * @return the objects the path names, in tree order
	 * @throws RemoteException when the path is not a search path
	 */
	public List<StoreObject> resolve(String path, StoreObject sessionAccount) throws RemoteException
	{
		if (path == null)
		{
			throw new RemoteException("No search path given.");
		}
		List<StoreObject> current = new ArrayList<StoreObject>();
		String rest;
		if (path.startsWith("~"))
		{
			if (sessionAccount == null)
			{
				throw new RemoteException("No account is logged on.");
			}
			current.add(sessionAccount);
			rest = path.substring(1);
		}
		else if (path.startsWith("CAMID(\""))
		{
			int end = path.indexOf("\")");
			if (end < 0)
			{
				throw new RemoteException("Invalid search path: " + path);
			}
			String id = path.substring(path.indexOf('"') + 1, end);
			StoreObject root = camid(id);
			if (root != null)
			{
				current.add(root);
			}
			rest = path.substring(end + 2);
		}
		else
		{
			rest = null;
			for (Map.Entry<String, StoreObject> root : roots.entrySet())
			{
				String rootPath = root.getKey();
				if (rootPath.startsWith("/") && path.startsWith(rootPath)
						&& (path.length() == rootPath.length() || path.charAt(rootPath.length()) == '/'))
				{
					current.add(root.getValue());
					rest = path.substring(rootPath.length());
				}
			}
			if (rest == null)
			{
				throw new RemoteException("Invalid search path: " + path);
			}
		}
		Matcher step = STEP.matcher(rest);
		int position = 0;
		while (position < rest.length())
		{
			if (!step.find(position) || step.start() != position)
			{
				throw new RemoteException("Invalid search path: " + path);
			}
			boolean descendants = step.group(1).length() == 2;
			String objectClass = step.group(2);
			String name = step.group(3);
			Set<StoreObject> next = new LinkedHashSet<StoreObject>();
			for (StoreObject object : current)
			{
				List<StoreObject> candidates = new ArrayList<StoreObject>();
				if (descendants)
				{
					descendants(object, candidates);
				}
				else
				{
					candidates.addAll(object.children);
				}
				for (StoreObject candidate : candidates)
				{
					if (("*".equals(objectClass) || objectClass.equals(candidate.objectClass))
							&& (name == null || candidate.hasName(name)))
					{
						next.add(candidate);
					}
				}
			}
			current = new ArrayList<StoreObject>(next);
			position = step.end();
		}
		return current;
	}

	private static void descendants(StoreObject object, List<StoreObject> into)
	{
		for (StoreObject child : object.children)
		{
			into.add(child);
			descendants(child, into);
		}
	}

	/**
	 * @return the object a path names
	 * @throws RemoteException when the path names none or several
	 */
	public StoreObject resolveOne(String path, StoreObject sessionAccount) throws RemoteException
	{
		List<StoreObject> objects = resolve(path, sessionAccount);
		if (objects.size() != 1)
		{
			throw new RemoteException((objects.isEmpty() ? "No object" : "More than one object") + " found at " + path);
		}
		return objects.get(0);
	}

	/**
	 * @param id ":" for the namespace, or "&lt;namespace&gt;:u:&lt;user&gt;" for an account
	 * @return the object, an account being created on first use; null for an unknown namespace
	 */
	public StoreObject camid(String id)
	{
		if (":".equals(id))
		{
			return roots.get(NAMESPACE_PATH);
		}
		Matcher account = ACCOUNT_ID.matcher(id);
		if (!account.matches() || !namespaces.contains(account.group(1)))
		{
			return null;
		}
		String path = "CAMID(\"" + id + "\")";
		StoreObject object = roots.get(path);
		if (object == null)
		{
			object = addRoot("account", path, account.group(2));
		}
		return object;
	}

	/**
	 * @return the client object for a stored one: its class, storeID and the properties asked for
	 */
	public BaseClass toClient(StoreObject object, PropEnum[] properties) throws RemoteException
	{
		Class<? extends BaseClass> clientClass = CLIENT_CLASSES.getOrDefault(object.objectClass, BaseClass.class);
		try
		{
			BaseClass client = clientClass.getDeclaredConstructor().newInstance();
			client.setStoreID(new StoreIDProp(new StoreID(object.storeID)));
			for (PropEnum property : properties == null ? new PropEnum[0] : properties)
			{
				Object value = value(object, property);
				Method setter = setter(clientClass, property);
				if (setter != null && value == null)
				{
					// a property asked for but never set is answered without a value
					value = setter.getParameterTypes()[0].getDeclaredConstructor().newInstance();
				}
				if (setter != null && setter.getParameterTypes()[0].isInstance(value))
				{
					setter.invoke(client, value);
				}
			}
			return client;
		}
		catch (ReflectiveOperationException e)
		{
			throw new RemoteException("Cannot answer " + searchPath(object), e);
		}
	}

	/**
	 * @return the setter of a property in a client class, or null when the class has none
	 */
	static Method setter(Class<?> clientClass, PropEnum property)
	{
		String name = "set" + Character.toUpperCase(property.name().charAt(0)) + property.name().substring(1);
		for (Method method : clientClass.getMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == 1)
			{
				return method;
			}
		}
		return null;
	}

	private Object value(StoreObject object, PropEnum property) throws RemoteException
	{
		switch (property)
		{
			case searchPath:
				return new StringProp(searchPath(object));
			case defaultName:
				return new TokenProp(object.defaultName);
			case members:
				BaseClass[] members = null;
				if (!object.members.isEmpty())
				{
					members = new BaseClass[object.members.size()];
					for (int i = 0; i < members.length; i++)
					{
						members[i] = toClient(object.members.get(i), new PropEnum[] {PropEnum.searchPath});
					}
				}
				return new BaseClassArrayProp(members);
			case policies:
				Policy[] policies = new Policy[object.policies.size()];
				int i = 0;
				for (Map.Entry<StoreObject, Permission[]> policy : object.policies.entrySet())
				{
					policies[i++] = new Policy(toClient(policy.getKey(), new PropEnum[] {PropEnum.searchPath}),
							policy.getValue().clone());
				}
				return new PolicyArrayProp(policies);
			case options:
				// An account that has none answers an empty property, as the members do.
				Object options = object.values.get(property.name());
				return options != null ? options : new OptionArrayProp();
			default:
				return object.values.get(property.name());
		}
	}

	/**
	 * Sets the names of an object: its localized names and its default name, which is the given
	 * one, else the name in the locale given, else the first name.
	 */
	public void setNames(StoreObject object, MultilingualTokenProp names, TokenProp defaultName, String locale)
	{
		if (names != null && names.getValue() != null)
		{
			object.names.clear();
			for (MultilingualToken token : names.getValue())
			{
				object.names.add(new MultilingualToken(token.getLocale(), token.getValue()));
			}
		}
		if (defaultName != null && defaultName.getValue() != null)
		{
			object.defaultName = defaultName.getValue();
		}
		else if (object.defaultName == null && !object.names.isEmpty())
		{
			object.defaultName = object.names.get(0).getValue();
			for (MultilingualToken token : object.names)
			{
				if (token.getLocale() != null && token.getLocale().equalsIgnoreCase(locale))
				{
					object.defaultName = token.getValue();
				}
			}
		}
	}
}
