// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The header sent with each request and answered with each response: the session and the user preferences.
 */
public class BiBusHeader implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private HdrSession hdrSession;
	private UserPreferenceVar[] userPreferenceVars;
	private Tracking tracking;
	private Routing routing;

	public BiBusHeader()
	{
	}

	public BiBusHeader(HdrSession hdrSession, UserPreferenceVar[] userPreferenceVars, Tracking tracking, Routing routing)
	{
		this.hdrSession = hdrSession;
		this.userPreferenceVars = userPreferenceVars;
		this.tracking = tracking;
		this.routing = routing;
	}

	public HdrSession getHdrSession()
	{
		return hdrSession;
	}

	public UserPreferenceVar[] getUserPreferenceVars()
	{
		return userPreferenceVars;
	}

	public void setUserPreferenceVars(UserPreferenceVar[] userPreferenceVars)
	{
		this.userPreferenceVars = userPreferenceVars;
	}

	public void setTracking(Tracking tracking)
	{
		this.tracking = tracking;
	}

	public void setRouting(Routing routing)
	{
		this.routing = routing;
	}
}
