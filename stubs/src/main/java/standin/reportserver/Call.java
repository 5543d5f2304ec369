// Part of the report server stand-in (the report server can't be had): the context of one call.
// See README.md, "Report server stand-in".
package standin.reportserver;

import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.HdrSession;
import com.cognos.developer.schemas.bibus._3.SetCookieVar;
import com.cognos.developer.schemas.bibus._3.UserPreferenceVar;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * One call of a service method: the server, the header the client sent and the session it
 * carries. Every handler method gets it as its first argument.
 */
public class Call
{
	private final ReportServer server;
	private final BiBusHeader requestHeader;
	private Session session;
	private boolean loggedOn;

	Call(ReportServer server, BiBusHeader requestHeader, Session session)
	{
		this.server = server;
		this.requestHeader = requestHeader;
		this.session = session;
	}

	public ReportServer getServer()
	{
		return server;
	}

	public ContentStore getStore()
	{
		return server.getStore();
	}

	/** The session the request header carries, or null. */
	public Session getSession()
	{
		return session;
	}

	/**
	 * @return the session
	 * @throws RemoteException when the request carries no open session
	 */
	public Session requireSession() throws RemoteException
	{
		if (session == null)
		{
			throw new RemoteException("Not logged on: the request carries no open session.");
		}
		return session;
	}

	/** The account of the session, or null. */
	public StoreObject getAccount()
	{
		return session == null ? null : session.getAccount();
	}

	/**
	 * @return the user preference as the request header gives it, else as the session started with
	 */
	public String getPreference(String name)
	{
		if (requestHeader != null && requestHeader.getUserPreferenceVars() != null)
		{
			for (UserPreferenceVar preference : requestHeader.getUserPreferenceVars())
			{
				if (name.equals(preference.getName()))
				{
					return preference.getValue();
				}
			}
		}
		return session == null ? null : session.getPreferences().get(name);
	}

	/**
	 * Makes a session, opened by a logon (or null after a logoff), the call's session.
	 */
	void setSession(Session session)
	{
		this.session = session;
		this.loggedOn = true;
	}

	/**
	 * The header the server answers with: the session cookie and the user preferences (those the
	 * request header gave, else, and after a logon, those the session started with); null
	 * without a session.
	 */
	BiBusHeader responseHeader()
	{
		if (session == null)
		{
			return null;
		}
		UserPreferenceVar[] preferences;
		if (!loggedOn && requestHeader != null && requestHeader.getUserPreferenceVars() != null)
		{
			preferences = requestHeader.getUserPreferenceVars();
		}
		else
		{
			preferences = new UserPreferenceVar[session.getPreferences().size()];
			int i = 0;
			for (Map.Entry<String, String> preference : session.getPreferences().entrySet())
			{
				preferences[i++] = new UserPreferenceVar(preference.getKey(), preference.getValue());
			}
		}
		HdrSession hdrSession = new HdrSession(new SetCookieVar[] {new SetCookieVar(ReportServer.SESSION_COOKIE, session.getId())});
		return new BiBusHeader(hdrSession, preferences, null, null);
	}
}
