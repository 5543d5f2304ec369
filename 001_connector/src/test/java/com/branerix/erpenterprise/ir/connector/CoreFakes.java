package com.branerix.erpenterprise.ir.connector;

import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.junit.rules.TemporaryFolder;

import standin.reportserver.ReportServer;

/**
 * The scaffolding of the connector's tests, a temporary folder rule: a servlet context and the request of a SOAP
 * call made of plain maps, an installation and a config folder, a copy of the sample ERP root, and the report
 * server stand-in. A web application started in a test is stopped after it.
 */
public final class CoreFakes extends TemporaryFolder {
	/** The connector's base URL, as the request of a SOAP call shows it. */
	static final String BASE = "http://127.0.0.1:8080/connector";
	/** The ERP user of the ERP root's users.properties. */
	static final String TICKET = "lnuser, secret";

	final Map<String, String> parameters = new HashMap<String, String>();
	final Map<String, Object> attributes = new HashMap<String, Object>();
	File installation;
	File config;
	File erp;
	/** The folder the connector writes in. */
	File target;
	final ServletContext context = proxy(ServletContext.class, (name, args) -> {
		switch (name) {
			case "getInitParameter": return parameters.get(args[0]);
			case "getAttribute": return attributes.get(args[0]);
			case "setAttribute": return attributes.put((String) args[0], args[1]);
			case "getMimeType": return ((String) args[0]).endsWith(".gif") ? "image/gif" : null;
			default: return null;
		}
	});
	private final HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> {
		switch (name) {
			case "getRequestURL": return new StringBuffer(BASE + "/ConnectorService");
			case "getRequestURI": return "/connector/ConnectorService";
			case "getContextPath": return "/connector";
			default: return null;
		}
	});
	private ConnectorContextListener listener;

	/** With an installation folder in the temporary folder. */
	CoreFakes() {
	}

	/** With the installation folder given. */
	CoreFakes(File installation) {
		this.installation = installation;
	}

	/** An installation (bin, configuration) and a config folder; the sample ERP root copied. */
	@Override
	protected void before() throws Throwable {
		super.before();
		if (installation == null) {
			installation = new File(getRoot(), "installation");
		}
		new File(installation, "bin").mkdirs();
		new File(installation, "configuration").mkdirs();
		target = new File(installation, "temp");
		config = new File(getRoot(), "config");
		write(new File(config, "Connector.properties"), "imageCacheInterval=300\n");
		parameters.put(ConnectorConstants.REPORT_SERVER_LOCATION, installation.getPath());
		parameters.put("configLocation", config.getPath());
		erp = new File(getRoot(), "erp");
		new File(erp, "reports").mkdirs();
		write(new File(erp, "users.properties"), "lnuser=secret\n");
		for (String name : new String[] { "orders.ier", "orders_rt", "sales_main.xml", "salesdetail.ier" }) {
			Files.copy(Paths.get("../stubs/erpln-root/reports", name), new File(erp, "reports/" + name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("erpln.root", erp.getPath());
	}

	/**
	 * Starts the web application and answers a connector whose calls see it. Connector.properties is read once per
	 * class loader: it is forgotten first, so that this start reads its own.
	 */
	Connector start() throws Exception {
		Field properties = ConnectorProperties.class.getDeclaredField("properties");
		properties.setAccessible(true);
		properties.set(null, null);
		ConnectorContextListener started = new ConnectorContextListener();
		started.contextInitialized(new ServletContextEvent(context));
		listener = started;
		MessageContext messageContext = proxy(MessageContext.class,
				(name, args) -> MessageContext.SERVLET_CONTEXT.equals(args[0]) ? context : request);
		Connector connector = new Connector();
		Field field = Connector.class.getDeclaredField("webServiceContext");
		field.setAccessible(true);
		field.set(connector, proxy(WebServiceContext.class, (name, args) -> messageContext));
		return connector;
	}

	/** Stops the web application started last. */
	void stop() {
		listener.contextDestroyed(new ServletContextEvent(context));
		listener = null;
	}

	@Override
	protected void after() {
		if (listener != null) {
			stop();
		}
		super.after();
	}

	/** The configuration of a servlet of the web application. */
	ServletConfig servletConfig() {
		return proxy(ServletConfig.class, (name, args) -> "getServletContext".equals(name) ? context : null);
	}

	/** The connector's cache of data files. */
	@SuppressWarnings("unchecked")
	RetentionMap<String, Datafile> dataFiles() {
		return (RetentionMap<String, Datafile>) attributes.get(ConnectorConstants.DATAFILES);
	}

	/** Starts the report server stand-in on a free port, with the settings given, in the installation folder. */
	public static ReportServer startReportServer(File installation, String settings) throws Exception {
		write(new File(installation, ReportServer.SETTINGS_FILE), settings);
		write(new File(installation, "configuration/cogstartup.xml"), "<crn:parameters xmlns:crn=\"http://developer.cognos.com/schemas/"
				+ "crconfig/1/\"><crn:parameter name=\"deploymentPath\"><crn:value>../deployment</crn:value></crn:parameter></crn:parameters>");
		return ReportServer.start(installation, 0);
	}

	static ResultMessage transfer(Connector connector, String ticket, String dataFileName, String location, String name) {
		return connector.transferFile("tcp://lnhost:7150", ticket, dataFileName, location, name, "http://127.0.0.1:9300", "");
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers a call to a proxy by the method's name. */
	interface Handler {
		Object answer(String name, Object[] args) throws Exception;
	}

	/** A proxy of the interface that the handler answers; a call without arguments sees an empty array. */
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(object, method, args) -> handler.answer(method.getName(), args == null ? new Object[0] : args));
	}
}
