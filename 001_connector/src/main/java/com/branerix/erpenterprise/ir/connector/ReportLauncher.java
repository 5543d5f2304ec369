/*
 * Handles a GET request that opens the report viewer for a data file held in the servlet context's
 * "datafiles" cache. It looks up the file named by the p_datafile parameter and binds it to the
 * caller's HTTP session if no session holds it yet. It then logs on to the report back end with
 * the file's credentials and copies the cookies the back end sets onto the response. If logon
 * succeeded or was skipped for lack of credentials, the file exists and its session matches the
 * caller's, the browser is redirected. The redirect target is the request's own query string with
 * an output locale appended. Otherwise the response status is 500.
 */
package com.branerix.erpenterprise.ir.connector;

import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.log4j.Logger;

public class ReportLauncher extends HttpServlet
{
	
    /**
     * These two bounds are only passed on to ConnectorUtil.getDecodedWord when the data file's
     * credentials are decoded.
     */
    private static final int UPPER_RANGE = 48; 
    private static final int LOWER_RANGE = 55; 

	private static final long serialVersionUID = 1L;
    /**
     * Name of the query parameter that carries the cache key of the data file.
     */
    private static final String DATAFILE_PARAMETER = "p_datafile";
	private static Logger logger = Logger.getLogger(ReportLauncher.class);
	
    /**
     * @see HttpServlet#HttpServlet()
     */
    public ReportLauncher()
    {
        super();
    }
   
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
    	
    	// Stays null unless logon or cookie copying throws. Any non-null value later forces the
    	// unauthorized answer.
    	ResultMessage resultMessage = null;
    	
    	// The state of a request stays in local variables: one servlet instance serves every request.
    	String sessionID = request.getSession().getId();
    	
    	// Get report parameter from query string for data file name
    	String dataFileName = request.getParameter(DATAFILE_PARAMETER);
    	
    	// Get IR endpoint (used in logon)
    	Datafile dataFile = getDataFile(response, dataFileName, sessionID);
    	// Null when there is no data file or it has no endpoint.
    	String endPoint = getIrEndPoint(dataFile);
    	String decodedCredentials = getIrDecodedCredential(dataFile);
    	
    	// Logon with credentials from data file
    	if ( decodedCredentials != null )
		{
    		try {
	        	// A null or malformed endpoint makes the URL constructor throw. That exception
	        	// ends up in the catch below, like any logon failure.
	        	ContentManagerService_PortType cmService = new ContentManagerService_ServiceLocator().getcontentManagerService(new URL(endPoint));
	        	// Logs on with the decoded credentials and an empty search path array.
	        	cmService.logon(new XmlEncodedXML(decodedCredentials), new SearchPathSingleObject[0]);
			
				// Preserve additional cookies that may need to be send to viewer
				SOAPHeaderElement responseHeader = ((Stub) cmService).getResponseHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader");
		        BiBusHeader bibusHeader = (BiBusHeader) responseHeader.getValueAsType(new QName("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader"));
		        if (bibusHeader != null)
		        {
		        	// Reset session info to where it was earlier
		        	((Stub) cmService).setHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader", bibusHeader);
		        	
		        	Cookie newCookie = null;
		        	
		            // Each set-cookie entry from the back end's response header becomes a browser
		            // cookie. A missing session header throws and is handled by the catch.
		            for (int i = 0; i < bibusHeader.getHdrSession().getSetCookieVars().length; i++)
		            {
		                String name = bibusHeader.getHdrSession().getSetCookieVars()[i].getName();
		                String value = bibusHeader.getHdrSession().getSetCookieVars()[i].getValue();

		                if (logger.isDebugEnabled()) {
		                	logger.debug("Cookie " + name);
		                }
		                
		                // add cookie
		                newCookie = new Cookie(name, value);
		                // A negative max age makes a browser-session cookie, dropped when the
		                // browser closes.
		                newCookie.setMaxAge( -1 );
		                // Path "/" sends the cookie with every request to this host, so the viewer
		                // receives it as well.
		                newCookie.setPath ("/");
		                response.addCookie(newCookie);
		             }
		        }
        	}
	        catch (Exception e)
	        {
				// Records the failure so the check below refuses the redirect.
				resultMessage = new ResultMessage(IRMessage.CANNOT_LAUNCH_REPORT_VIEWER, dataFileName);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				logger.error(resultMessage.getDescription(), e);
	        }
		}
    	
    	// The session comparison ignores case. An unbound file has a null session ID, which never
    	// matches, so it is refused. On success, a query "p_datafile=x" with LanguageISO "de"
    	// redirects to "p_datafile=x&run.outputLocale=de".
    	if (resultMessage != null || dataFile == null || !sessionID.equalsIgnoreCase(dataFile.getSessionID()))
    	{
        	// Replaces any earlier CANNOT_LAUNCH_REPORT_VIEWER message, so the log always records
        	// the unauthorized text here.
        	resultMessage = new ResultMessage(IRMessage.UNAUTHORIZED_LAUNCH_REPORT_VIEWER, dataFileName);
        	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);        	
        	logger.error(resultMessage.getDescription());
    	} else
    	{
    		// Additional parameter is added for getting report
    		// render to the correct language.
    		response.sendRedirect(response.encodeRedirectURL(request.getQueryString() +
    													"&run.outputLocale=" + dataFile.getPropertyCache().getProperties().properties.get("LanguageISO")));
    	}
    	
    }
    
    /**
     * Sets status 500 itself when the file is missing or has no endpoint, and doGet may set 500
     * again later.
     */
    private Datafile getDataFile(HttpServletResponse response, String dataFileName, String sessionID)
    {
    	ServletContext context = this.getServletContext();
    	// The cache must already be stored under "datafiles" in the servlet context. The cast is
    	// unchecked.
    	RetentionMap<String, Datafile> dataFileCache = (RetentionMap<String, Datafile>) context.getAttribute("datafiles");
    	Datafile dataFile = dataFileCache.get(dataFileName);
        // A data file without an endpoint is logged as not found, yet it is still returned to
        // doGet.
        if (dataFile != null && getIrEndPoint(dataFile) != null)
        {
        	// Only an unbound file (null or empty session ID) is claimed. The first session to
        	// request a file keeps it, and later sessions fail the match in doGet.
        	if (dataFile.getSessionID() == null || dataFile.getSessionID().isEmpty())
        	{
        		// Bind the data file to the current session
        		dataFile.setSessionID(sessionID);
        	}
        }
        else 
        {
        	ResultMessage resultMessage = new ResultMessage(IRMessage.DATA_FILE_NOT_FOUND, dataFileName);
        	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	logger.error(resultMessage.getDescription());
        }
        // Null when the cache has no entry for the name.
        return dataFile;
    }
	
	/**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {

    }
	
    private String getIrEndPoint(Datafile dataFile)
	{
		String endPoint = null;
		if (dataFile != null)
		{
			endPoint = dataFile.getIrEndpoint();
		}
			
		return endPoint;
	}
    
    /**
     * Returns null when there is no data file or its credentials are null or empty. A null result
     * makes doGet skip logon.
     */
    private String getIrDecodedCredential(Datafile dataFile)
	{
    	String decodedWord = null;
		if (dataFile != null)
		{
			String credentials = dataFile.getIrCredentials();
			
			if ((credentials != null) && !(credentials.isEmpty()))
			{
		   	   	decodedWord = ConnectorUtil.getDecodedWord(credentials, UPPER_RANGE, LOWER_RANGE);
			}
		}
		return decodedWord;
	}
}
