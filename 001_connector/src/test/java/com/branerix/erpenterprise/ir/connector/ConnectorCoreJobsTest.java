/*
 * Checks the connector's web-service operations against a running web application. setUp starts it
 * through CoreFakes and remembers the folder it writes to. Most tests transfer sample data files
 * from the copied ERP root, then check the data-set files written there or the labels and
 * properties read back. The last two run the line and block text filters on inline strings. Every
 * transfer goes through CoreFakes.transfer, which fixes the endpoint and report server arguments.
 */
package com.branerix.erpenterprise.ir.connector;

import static com.branerix.erpenterprise.ir.connector.CoreFakes.TICKET;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.read;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.transfer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpenterprise.ir.connector.caching.Label;
import com.branerix.erpenterprise.ir.connector.transform.LNDate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * transferFile, the data-file look-ups, the temporary folder and the text filters of the connector.
 */
public class ConnectorCoreJobsTest {
	@Rule
	public CoreFakes fakes = new CoreFakes();

	private Connector connector;
	private File target;

	@Before
	public void setUp() throws Exception {
		connector = fakes.start();
		// A transfer named n writes its fields, properties and labels data sets here as n-f, n-p
		// and n-l. When a location is given, they go into that sub-folder instead.
		target = new File(Connector.getTargetFilePath());
	}

	@Test
	public void transferFileWritesTheDataSetsOfEachKindOfDataFile() throws Exception {
		assertEquals(1, transfer(connector, TICKET, "reports/orders.ier", "", "orders").getCode());
		String fields = read(new File(target, "orders-f"));
		// Dates and date-times are written in one format, and a numeric column carries its
		// precision and scale as attributes.
		assertTrue(fields, fields.contains("<value>2024-03-15T00:00:00</value>")
				&& fields.contains("<value>2024-03-15T10:30:00</value>") && fields.contains("type=\"xs:double\" precision=\"15\" scale=\"2\""));
		String properties = read(new File(target, "orders-p"));
		// The printer queue property is left out of the written properties data set.
		// getPropertiesForDatafile still answers it, as labelsAndPropertiesAreReadBack shows.
		assertTrue(properties.contains("<value>570</value>") && !properties.contains("PrinterQueue") && !properties.contains("queue7"));
		assertTrue(read(new File(target, "orders-l")).contains("<value>Sales Order</value>"));

		// A name without an ier or _main.xml ending is read as a runtime file. A null location
		// writes into the target folder itself, as the empty one does.
		assertEquals(1, transfer(connector, TICKET, "reports/orders_rt", null, "ordersrt").getCode());
		assertTrue(read(new File(target, "ordersrt-f")).contains("<value>SO1000003</value>"));

		String folder = connector.getTemporaryFolderName();
		assertTrue(new File(target, folder).isDirectory());
		// A _main.xml file is a main report: each sub data file named by its DatafileName property
		// is transferred too. The sub data file is cached under the file-name part of that name,
		// so reports/salesdetail.ier becomes salesdetail.ier-f in the same folder.
		assertEquals(1, transfer(connector, TICKET, "reports/sales_main.xml", folder, "sales").getCode());
		assertTrue(read(new File(target, folder + "/sales-p")).contains("reports/salesdetail.ier"));
		assertTrue(read(new File(target, folder + "/salesdetail.ier-f")).contains("<value>CHAIR</value>"));
		assertEquals("tcibd.item", connector.getLabelsForDatafile("salesdetail.ier")[0].getName());
	}

	@Test
	public void transferFileAnswersItsFaultsAndPoolsConnections() throws Exception {
		// The endpoint has no scheme, so the URI is refused.
		assertEquals(IRMessage.MALFORMED_URI.messageCode(),
				connector.transferFile("lnhost:7150", TICKET, "reports/orders.ier", "", "x", "", "").getCode());
		assertEquals(IRMessage.CANNOT_OPEN_CONNECTION.messageCode(), transfer(connector, "lnuser, wrong", "reports/orders.ier", "", "x").getCode());
		ResultMessage missing = transfer(connector, TICKET, "reports/missing.ier", "", "x");
		assertEquals(IRMessage.DATA_FILE_NOT_TRANSFERRED.messageCode(), missing.getCode());
		assertEquals("Unable to transfer data file 'reports/missing.ier'.", missing.getDescription());
		// a runtime file (no "ier" or "_main.xml" at the end) that is not compressed
		assertEquals(IRMessage.DATA_FILE_NOT_TRANSFERRED.messageCode(), transfer(connector, TICKET, "users.properties", "", "x").getCode());

		transfer(connector, TICKET, "reports/orders.ier", "", "a");
		transfer(connector, TICKET, "reports/orders.ier", "", "b");
		// The pool holds one entry after all the calls above, so transfers with the same endpoint
		// and ticket share a connection and the failed ones add none.
		Map<?, ?> pool = (Map<?, ?>) fakes.attributes.get(ConnectorConstants.BSHELL_CONNECTIONS);
		assertEquals(1, pool.size());
	}

	@Test
	public void threadsAtOnceKeepTheirOwnDatesAndMessages() throws Exception {
		List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			String name = "file" + t;
			// Thread 0 converts 1000000000 seconds and thread 1 converts 2000000000. A date taken
			// from the other thread would therefore differ from the one this thread computed
			// before starting.
			String seconds = String.valueOf(1000000000L * (t + 1));
			String date = new LNDate(seconds).convertUTCToCognosFormat();
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 20000; i++) {
					String converted = new LNDate(seconds).convertUTCToCognosFormat();
					try {
						// The name is unknown, so each call throws a fault whose message must name
						// this thread's file. Any message or date from the other thread is
						// recorded in wrong.
						connector.getPropertiesForDatafile(name);
					} catch (WebServiceException e) {
						if (!e.getMessage().contains(name) || !converted.equals(date)) {
							wrong.add(e.getMessage() + " " + converted);
						}
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertTrue(wrong.toString(), wrong.isEmpty());
	}

	@Test
	public void labelsAndPropertiesAreReadBack() {
		transfer(connector, TICKET, "reports/orders.ier", "", "orders");
		Label[] labels = connector.getLabelsForDatafile("orders");
		assertEquals(3, labels.length);
		assertEquals("tdsls.odat", labels[1].getName());
		assertEquals("Order Date", labels[1].getValue());
		assertEquals(Integer.valueOf(10), labels[1].getLength());
		Map<String, String> properties = connector.getPropertiesForDatafile("orders").properties;
		assertEquals("570", properties.get("CompanyNumber"));
		assertEquals("queue7", properties.get("PrinterQueue"));
		try {
			connector.getPropertiesForDatafile("unknown");
			fail();
		} catch (WebServiceException e) {
			assertEquals("Data file 'unknown' not found.", e.getMessage());
		}
	}

	@Test
	public void filterTextLinewiseReplacesPerLineWithContinuations() {
		Holder<String> out = new Holder<String>();
		// The first line ends in a backslash and so continues onto the next. Only lines starting
		// with a word character and an equals sign change, and both the \r\n and \n endings are
		// kept.
		assertEquals(1, connector.filterTextLinewise(out, "a=1 \\\n  2\r\nb=3\nc", "^(\\w)=", "$1: ").getCode());
		assertEquals("a: 1 \\\n  2\r\nb: 3\nc", out.value);
		// A backslash followed by a space before the newline still joins x and y into one logical
		// line. The pattern therefore matches across the break and replaces both, leaving only z.
		connector.filterTextLinewise(out, "x\\ \ny\nz", "x(.|\\n)*y", "-");
		assertEquals("-\nz", out.value);
		// An unbalanced group and a replacement naming a missing group both answer
		// INVALID_REGULAR_EXPRESSION.
		assertEquals(IRMessage.INVALID_REGULAR_EXPRESSION.messageCode(), connector.filterTextLinewise(out, "x", "(x", "y").getCode());
		assertEquals(IRMessage.INVALID_REGULAR_EXPRESSION.messageCode(), connector.filterTextLinewise(out, "x", "x", "$2").getCode());
	}

	@Test
	public void filterTextBlockwiseCopiesIncludedAndOptionallyUnmarkedRows() {
		Holder<String> out = new Holder<String>();
		String text = "a\n<in>\nb\n</in>\nc\n<ex>\nd\n</ex>\n<in>\ne";
		assertEquals(1, connector.filterTextBlockwise(out, text, "<in>", "</in>", "<ex>", "</ex>", true).getCode());
		// With unmarked rows copied, the output keeps a and c plus the included b. It drops the
		// excluded d and every marker line. The include block left open runs to the end of the
		// text, so e is kept.
		assertEquals("a\nb\nc\ne", out.value);
		connector.filterTextBlockwise(out, text, "<in>", "</in>", "<ex>", "</ex>", false);
		assertEquals("b\ne", out.value);
		// One marker both opens and closes the block, and no exclude markers are given. x lies
		// inside the block and y after it, and x keeps its newline.
		connector.filterTextBlockwise(out, "#\nx\n#\ny\n", "#", "#", "", "", false);
		assertEquals("x\n", out.value);
	}
}
