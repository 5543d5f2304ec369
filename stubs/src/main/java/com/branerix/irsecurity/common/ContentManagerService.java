// Stand-in for the maker's content manager client (com.branerix.irsecurity.common.ContentManagerService),
// which can't be had: a session with the report server's content manager over the report server SDK
// (its stand-in in com.cognos.developer.schemas.bibus._3). See README.md, "Authentication provider".
package com.branerix.irsecurity.common;

import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.UserPreferenceVar;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * A session with the content manager service at a dispatcher URL.
 */
public class ContentManagerService {

	private static final String BIBUS_NS = "http://developer.cognos.com/schemas/bibus/3/";
	private static final String BIBUS_HEADER = "biBusHeader";

	private final ContentManagerService_PortType cmService;
	private BiBusHeader header = new BiBusHeader();

	/**
	 * @param dispatcher the dispatcher URL of the report server
	 */
	public ContentManagerService(String dispatcher) throws MalformedURLException, ServiceException {
		cmService = new ContentManagerService_ServiceLocator().getcontentManagerService(new URL(dispatcher));
	}

	/**
	 * Logs on; later calls run in the session the logon opened.
	 *
	 * @return true when the report server accepted the credentials
	 */
	public Boolean logon(String namespace, String user, String password) {
		String credentials = "<credential><namespace>" + escape(namespace) + "</namespace><username>" + escape(user)
				+ "</username><password>" + escape(password) + "</password></credential>";
		try {
			cmService.logon(new XmlEncodedXML(credentials), new SearchPathSingleObject[0]);
			SOAPHeaderElement response = ((Stub) cmService).getResponseHeader(BIBUS_NS, BIBUS_HEADER);
			header = (BiBusHeader) response.getValueAsType(new QName(BIBUS_NS, BIBUS_HEADER));
			((Stub) cmService).setHeader(BIBUS_NS, BIBUS_HEADER, header);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sets the contentLocale preference that later calls carry.
	 */
	public void setLanguage(String locale) {
		UserPreferenceVar[] preferences = header.getUserPreferenceVars() == null ? new UserPreferenceVar[0]
				: header.getUserPreferenceVars();
		for (UserPreferenceVar preference : preferences) {
			if ("contentLocale".equals(preference.getName())) {
				preference.setValue(locale);
				return;
			}
		}
		preferences = Arrays.copyOf(preferences, preferences.length + 1);
		preferences[preferences.length - 1] = new UserPreferenceVar("contentLocale", locale);
		header.setUserPreferenceVars(preferences);
	}

	/**
	 * @return the content manager service, in this session
	 */
	public ContentManagerService_PortType GetCMService() {
		return cmService;
	}

	/**
	 * Logs off and ends the session.
	 */
	public void close() throws RemoteException {
		cmService.logoff();
		((Stub) cmService).clearHeaders();
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
