package com.branerix.erpenterprise.ir.connector;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

/**
 * A servlet context and web service context made of plain maps, and a copy of the sample ERP root, for the
 * tests of the connector core.
 */
final class CoreFakes {
	final Map<String, String> parameters = new HashMap<String, String>();
	final Map<String, Object> attributes = new HashMap<String, Object>();
	final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
				switch (method.getName()) {
					case "getInitParameter": return parameters.get(args[0]);
					case "getAttribute": return attributes.get(args[0]);
					case "setAttribute": return attributes.put((String) args[0], args[1]);
					default: return null;
				}
			});

	/** An installation (bin, configuration) and a config folder under base; the sample ERP root copied. */
	CoreFakes(File base) throws Exception {
		File installation = new File(base, "installation");
		new File(installation, "bin").mkdirs();
		new File(installation, "configuration").mkdirs();
		File config = new File(base, "config");
		config.mkdirs();
		Files.write(new File(config, "Connector.properties").toPath(), "imageCacheInterval=300\n".getBytes());
		parameters.put(ConnectorConstants.REPORT_SERVER_LOCATION, installation.getPath());
		parameters.put("configLocation", config.getPath());
		File erp = new File(base, "erp");
		new File(erp, "reports").mkdirs();
		Files.write(new File(erp, "users.properties").toPath(), "lnuser=secret\n".getBytes());
		for (String name : new String[] { "orders.ier", "orders_rt", "sales_main.xml", "salesdetail.ier" }) {
			Files.copy(Paths.get("../stubs/erpln-root/reports", name), new File(erp, "reports/" + name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("erpln.root", erp.getPath());
	}

	/** A connector whose calls see this servlet context. */
	Connector connector() throws Exception {
		MessageContext messageContext = (MessageContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MessageContext.class }, (proxy, method, args) -> context);
		Connector connector = new Connector();
		Field field = Connector.class.getDeclaredField("webServiceContext");
		field.setAccessible(true);
		field.set(connector, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { WebServiceContext.class },
				(proxy, method, args) -> messageContext));
		return connector;
	}

	static ResultMessage transfer(Connector connector, String ticket, String dataFileName, String location, String name) {
		return connector.transferFile("tcp://lnhost:7150", ticket, dataFileName, location, name, "http://127.0.0.1:9300", "");
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
