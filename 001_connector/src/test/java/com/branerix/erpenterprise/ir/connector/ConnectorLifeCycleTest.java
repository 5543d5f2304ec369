/*
 * Starts the web application through CoreFakes with good and bad installation settings, checking
 * what the context listener leaves in the servlet attributes. A single start is then taken through
 * a properties reload, two retention clean-up passes and the shut-down. Along the way the test
 * checks the data file cache, the target folder and the connection pool. Retention is driven by
 * setting retrieval timestamps by hand and calling RetentionCacheChecker.run directly.
 */
package com.branerix.erpenterprise.ir.connector;

import static com.branerix.erpenterprise.ir.connector.CoreFakes.TICKET;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.transfer;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.write;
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
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

/**
 * Start-up check, properties reload, retention clean-up and shut-down clean-up of the connector web application.
 */
public class ConnectorLifeCycleTest {
	@Rule
	public CoreFakes fakes = new CoreFakes();

	@Test
	public void startUpChecksTheInstallationFolder() throws Exception {
		File installation = fakes.newFolder("bare");
		File file = fakes.newFile("file");
		new File(installation, "bin").mkdirs();
		// Each pair is a report-server location and the text its start-up failure must contain.
		// The four locations are @@@, which start-up reports as not set, a missing path, a plain
		// file, and a folder with bin but no configuration sub-folder.
		String[][] cases = { { "@@@", "has not been set" },
				{ installation.getPath() + "/none", "does not exist" }, { file.getPath(), "is not a folder" },
				{ installation.getPath(), "subfolder '" + new File(installation, "configuration") + "' is missing" } };
		for (String[] c : cases) {
			fakes.parameters.put(ConnectorConstants.REPORT_SERVER_LOCATION, c[0]);
			try {
				fakes.start();
				fail(c[0]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
			}
			// A failed start leaves no data file cache behind.
			assertNull(fakes.attributes.get(ConnectorConstants.DATAFILES));
		}
		// without configLocation it starts with the default settings
		fakes.parameters.put(ConnectorConstants.REPORT_SERVER_LOCATION, installation.getPath());
		new File(installation, "configuration").mkdirs();
		fakes.parameters.remove("configLocation");
		fakes.start();
		assertNotNull(fakes.attributes.get(ConnectorConstants.DATAFILES));
	}

	@Test
	public void propertiesReloadRetentionAndShutDownCleanUp() throws Exception {
		Connector connector = fakes.start();
		File target = fakes.target;
		assertEquals(target.getPath(), Connector.getTargetFilePath());

		// a changed Connector.properties is read again and its new interval applied
		assertEquals("300", ConnectorProperties.getProperty("imageCacheInterval"));
		ConnectorProperties.setClearImageCache(false);
		write(new File(fakes.config, "Connector.properties"), "imageCacheInterval=1\n");
		// The reload happens apart from this thread, so the test polls the clear flag, which the
		// reload sets to true. It tries 100 times at 100 ms each, up to ten seconds.
		for (int i = 0; i < 100 && !ConnectorProperties.getClearImageCache(); i++) {
			Thread.sleep(100);
		}
		assertEquals("1", ConnectorProperties.getProperty("imageCacheInterval"));
		assertTrue(ConnectorProperties.getClearImageCache());

		// the retention clean-up drops data files not read for a day, with their data sets, also from
		// the cache when the target folder can't be listed
		RetentionMap<String, Datafile> datafiles = fakes.dataFiles();
		RetentionCacheChecker checker = new RetentionCacheChecker(datafiles, (Map) fakes.attributes.get(ConnectorConstants.IMAGES));
		transfer(connector, TICKET, "reports/orders.ier", "", "old");
		// get refreshes the retrieval time, so the stamp is set to 0 after the get, making the
		// entry far older than a day.
		datafiles.get("old").setLastRetrievalTimeStamp(0);
		// The target folder now does not exist, yet the cache entry must still be dropped.
		Connector.setTargetFilePath(new File(target, "none").getPath());
		checker.run();
		Connector.setTargetFilePath(target.getPath());
		assertFalse(datafiles.containsKey("old"));
		transfer(connector, TICKET, "reports/orders.ier", "", "old");
		transfer(connector, TICKET, "reports/orders.ier", "", "recent");
		// Two days back is past the one-day limit, while recent keeps the fresh stamp of its
		// transfer.
		datafiles.get("old").setLastRetrievalTimeStamp(System.currentTimeMillis() - 2 * ConnectorConstants.DAY);
		checker.run();
		assertFalse(datafiles.containsKey("old"));
		assertFalse(new File(target, "old-f").exists());
		assertTrue(new File(target, "recent-f").exists());
		// reading a data file refreshes its retrieval time
		datafiles.get("recent").setLastRetrievalTimeStamp(0);
		// The second get sets the stamp back to now, overriding the 0 set just before.
		assertTrue(System.currentTimeMillis() - datafiles.get("recent").getLastRetrievalTimeStamp() < 60000);

		// shut-down: connections closed and dropped, data sets removed
		Map<?, ?> pool = (Map<?, ?>) fakes.attributes.get(ConnectorConstants.BSHELL_CONNECTIONS);
		assertNotNull(connector.getPropertiesForDatafile("recent"));
		fakes.stop();
		assertTrue(pool.isEmpty());
		// Stopping deletes every file in the target folder, including the data sets of recent.
		assertEquals(0, target.list().length);
	}
}
