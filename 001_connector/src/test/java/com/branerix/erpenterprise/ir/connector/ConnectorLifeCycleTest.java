package com.branerix.erpenterprise.ir.connector;

import static com.branerix.erpenterprise.ir.connector.CoreFakes.transfer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;
import com.branerix.erpenterprise.ir.connector.connection.RetentionCacheChecker;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start-up check, properties reload, retention clean-up and shut-down clean-up of the connector web application.
 */
public class ConnectorLifeCycleTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void startUpChecksTheInstallationFolder() throws Exception {
		File installation = temp.newFolder("installation");
		File file = temp.newFile("file");
		new File(installation, "bin").mkdirs();
		String[][] cases = { { null, "has not been set" }, { "@@@", "has not been set" },
				{ installation.getPath() + "/none", "does not exist" }, { file.getPath(), "is not a folder" },
				{ installation.getPath(), "subfolder '" + new File(installation, "configuration") + "' is missing" } };
		for (String[] c : cases) {
			CoreFakes fakes = new CoreFakes(temp.newFolder());
			fakes.parameters.put(ConnectorConstants.REPORT_SERVER_LOCATION, c[0]);
			try {
				new ConnectorContextListener().contextInitialized(new ServletContextEvent(fakes.context));
				fail(c[0]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
			}
			assertNull(fakes.attributes.get(ConnectorConstants.DATAFILES));
		}
	}

	@Test
	public void propertiesReloadRetentionAndShutDownCleanUp() throws Exception {
		CoreFakes fakes = new CoreFakes(temp.getRoot());
		ConnectorContextListener listener = new ConnectorContextListener();
		listener.contextInitialized(new ServletContextEvent(fakes.context));
		File target = new File(fakes.parameters.get(ConnectorConstants.REPORT_SERVER_LOCATION), "temp");
		assertEquals(target.getPath(), Connector.getTargetFilePath());

		// a changed Connector.properties is read again and its new interval applied
		assertEquals("300", ConnectorProperties.getProperty("imageCacheInterval"));
		ConnectorProperties.setClearImageCache(false);
		Files.write(new File(fakes.parameters.get("configLocation"), "Connector.properties").toPath(), "imageCacheInterval=1\n".getBytes());
		for (int i = 0; i < 100 && !ConnectorProperties.getClearImageCache(); i++) {
			Thread.sleep(100);
		}
		assertEquals("1", ConnectorProperties.getProperty("imageCacheInterval"));
		assertTrue(ConnectorProperties.getClearImageCache());

		// the retention clean-up drops data files not read for a day, with their data sets
		Connector connector = fakes.connector();
		transfer(connector, "lnuser, secret", "reports/orders.ier", "", "old");
		transfer(connector, "lnuser, secret", "reports/orders.ier", "", "recent");
		@SuppressWarnings("unchecked")
		RetentionMap<String, Datafile> datafiles = (RetentionMap<String, Datafile>) fakes.attributes.get(ConnectorConstants.DATAFILES);
		datafiles.get("old").setLastRetrievalTimeStamp(System.currentTimeMillis() - 2 * ConnectorConstants.DAY);
		new RetentionCacheChecker(datafiles, (Map) fakes.attributes.get(ConnectorConstants.IMAGES)).run();
		assertFalse(datafiles.containsKey("old"));
		assertFalse(new File(target, "old-f").exists());
		assertTrue(new File(target, "recent-f").exists());
		// reading a data file refreshes its retrieval time
		datafiles.get("recent").setLastRetrievalTimeStamp(0);
		assertTrue(System.currentTimeMillis() - datafiles.get("recent").getLastRetrievalTimeStamp() < 60000);

		// shut-down: connections closed and dropped, data sets removed
		Map<?, ?> pool = (Map<?, ?>) fakes.attributes.get(ConnectorConstants.BSHELL_CONNECTIONS);
		assertNotNull(connector.getPropertiesForDatafile("recent"));
		listener.contextDestroyed(new ServletContextEvent(fakes.context));
		assertTrue(pool.isEmpty());
		assertEquals(0, target.list().length);
	}
}
