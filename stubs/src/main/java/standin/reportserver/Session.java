// Part of the report server stand-in (the report server can't be had): a logged-on session.
// See README.md, "Report server stand-in".
package standin.reportserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A session opened by a logon: its id (the session cookie's value), its account and the user
 * preferences it started with.
 */
public class Session
{
	private final String id;
	private final StoreObject account;
	private final Map<String, String> preferences;

	Session(String id, StoreObject account, Map<String, String> preferences)
	{
		this.id = id;
		this.account = account;
		this.preferences = new LinkedHashMap<String, String>(preferences);
	}

	public String getId()
	{
		return id;
	}

	public StoreObject getAccount()
	{
		return account;
	}

	public Map<String, String> getPreferences()
	{
		return preferences;
	}
}
