// Part of the report server stand-in (the report server can't be had): an object of its content
// store. See README.md, "Report server stand-in".
package standin.reportserver;

import com.cognos.developer.schemas.bibus._3.MultilingualToken;
import com.cognos.developer.schemas.bibus._3.Permission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of the content store: its class, names, place in the tree, members, policies and
 * other properties.
 */
public class StoreObject
{
	final String storeID;
	final String objectClass;
	/** The search path of a root object; null for the others, whose path follows from their parent. */
	final String rootPath;
	StoreObject parent;
	final List<StoreObject> children = new ArrayList<StoreObject>();
	final List<MultilingualToken> names = new ArrayList<MultilingualToken>();
	String defaultName;
	final List<StoreObject> members = new ArrayList<StoreObject>();
	/** The policies: the permissions of each security object, in the order they were set. */
	final Map<StoreObject, Permission[]> policies = new LinkedHashMap<StoreObject, Permission[]>();
	/** Other properties by their name, as the client sent them (e.g. options). */
	final Map<String, Object> values = new LinkedHashMap<String, Object>();

	StoreObject(String storeID, String objectClass, String rootPath)
	{
		this.storeID = storeID;
		this.objectClass = objectClass;
		this.rootPath = rootPath;
	}

	public String getObjectClass()
	{
		return objectClass;
	}

	public List<StoreObject> getChildren()
	{
		return children;
	}

	public String getDefaultName()
	{
		return defaultName;
	}

	public List<StoreObject> getMembers()
	{
		return members;
	}

	/**
	 * @return the property of that name kept for the object, e.g. "options", or null
	 */
	public Object getValue(String property)
	{
		return values.get(property);
	}

	public void setValue(String property, Object value)
	{
		values.put(property, value);
	}

	/**
	 * @return whether the name is the default name or one of the localized names
	 */
	boolean hasName(String name)
	{
		if (name.equals(defaultName))
		{
			return true;
		}
		for (MultilingualToken token : names)
		{
			if (name.equals(token.getValue()))
			{
				return true;
			}
		}
		return false;
	}
}
