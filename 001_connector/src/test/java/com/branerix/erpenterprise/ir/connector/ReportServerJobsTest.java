/*
 * Exercises the connector's report server jobs end to end. setUp writes an ERP data file with two
 * order rows and locale nl-nl, packs a one-report package into in/Orders.zip, and starts a report
 * server with one Directory account. It then writes Connector.properties pointing at that server's
 * dispatcher, writes a tenants list, and starts the connector. Each test checks the ResultMessage
 * code and then the server's content store through count, which resolves a search path. The launch
 * helpers build proxied session, request and response objects and record what the launcher does to
 * them.
 */
package com.branerix.erpenterprise.ir.connector;

import static com.branerix.erpenterprise.ir.connector.CoreFakes.TICKET;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.proxy;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.read;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.startReportServer;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.erpenterprise.ir.connector.reportserver.cognos.CognosReportServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.reportserver.ReportServer;

/**
 * The report server jobs (import, render, export, syncTenants, ReportLauncher) against the report
 * server stand-in, in-process on a free port.
 */
public class ReportServerJobsTest {
	/**
	 * Passed with TICKET to every job that takes a caller; no test varies either value.
	 */
	private static final String URI = "tcp://localhost:7150";
	/** "secret", encrypted as README.md tells. */
	private static final String CREDENTIALS = "<credential><namespace>Directory</namespace><username>lnadmin</username>"
			+ "<password>GVKgVDYqbYfcznT/xZVfbQ==</password></credential>";
	/**
	 * Where an import into /Orders/ puts the report: the package name matches the last folder, so
	 * the report sits directly in that folder.
	 */
	private static final String REPORT = "/content/folder[@name='Orders']/report[@name='report']";

	/** The installation is the same for every test: the connector reads its deployment path once. */
	@ClassRule
	public static TemporaryFolder installationFolder = new TemporaryFolder();

	/**
	 * A rule field is created per test, so each test gets fresh fakes over the one class-wide
	 * installation root.
	 */
	@Rule
	public CoreFakes fakes = new CoreFakes(installationFolder.getRoot());

	private ReportServer server;
	private String endPoint;
	private Connector connector;

	@Before
	public void setUp() throws Exception {
		// Both rows reach the rendered output (PDF rows as "SO1000001 | 1250.50"), and LanguageISO
		// comes back as run.outputLocale in the launcher redirect.
		write(new File(fakes.erp, "orders.ier"), "<REPORTS><REPORT><PROPERTIES><PROPERTY NAME=\"LanguageISO\">nl-nl</PROPERTY></PROPERTIES>"
				+ "<COLUMNS><COLUMN NAME=\"Order\" TAG=\"orno\" TYPE=\"string\"/><COLUMN NAME=\"Amount\" TAG=\"amnt\" TYPE=\"double\"/></COLUMNS>"
				+ "<ROWS><ROW><orno>SO1000001</orno><amnt>1250.50</amnt></ROW><ROW><orno>SO1000002</orno><amnt>99.95</amnt></ROW></ROWS>"
				+ "</REPORT></REPORTS>");
		// The package declares report "report" titled "Open orders"; that title is what the PDF
		// check looks for.
		archive(new File(fakes.erp, "in/Orders.zip"), "<package><report name=\"report\" title=\"Open orders\"/></package>");
		// The server accepts the Directory account that CREDENTIALS names, so the jobs below can
		// log on.
		server = startReportServer(fakes.installation, "account.Directory.lnadmin=secret\npreference.contentLocale=en-us\n");
		endPoint = server.getDispatcherURL();
		// Written before fakes.start so the connector picks up the end point and credentials when
		// it starts.
		write(new File(fakes.config, "Connector.properties"), "tenantsFile=tenants.txt\nreportServerEndPoint=" + endPoint
				+ "\nreportServerCredentials=" + CREDENTIALS + "\n");
		// The blank line between tenants yields no folder: syncTenants ends with exactly two
		// folders.
		write(new File(fakes.config, "tenants.txt"), "tenant1\n\ntenant2\n");
		connector = fakes.start();
	}

	@After
	public void tearDown() throws Exception {
		// setUp starts a new server for every test, so each one is stopped here.
		server.stop();
	}

	@Test
	public void importsAndMovesReportIntoFolderOfItsName() throws Exception {
		assertEquals(IRMessage.OK.messageCode(), importOrders("/Orders/").getCode());
		assertEquals(1, count(REPORT));
		// under a folder of another name the report stays in its package
		assertEquals(IRMessage.OK.messageCode(), importOrders("/a/Other/").getCode());
		// The last folder "Other" differs from the package name "Orders", so the report keeps its
		// package as the parent.
		assertEquals(1, count("/content/folder[@name='a']/folder[@name='Other']/package[@name='Orders']/report[@name='report']"));
		// the public folders hold no folder step to compare
		assertEquals(IRMessage.OK.messageCode(), importOrders("/").getCode());
		// Importing into "/" puts the package straight under /content.
		assertEquals(1, count("/content/package[@name='Orders']/report[@name='report']"));
		// an installation path without a separator logs on too
		assertTrue(new CognosReportServer(endPoint, "installation").logon(CREDENTIALS));

		// An archive path that does not exist fails the import with its own code, distinct from a
		// logon failure.
		ResultMessage missing = connector.importReport(URI, TICKET, "Orders", "/Orders/", "in/none.zip", endPoint, CREDENTIALS);
		assertEquals(IRMessage.CANNOT_IMPORT_REPORT.messageCode(), missing.getCode());
		// Only the user name changes, so the rejection comes from the logon step.
		ResultMessage logon = connector.importReport(URI, TICKET, "Orders", "/Orders/", "in/Orders.zip", endPoint,
				CREDENTIALS.replace("lnadmin", "nobody"));
		assertEquals(IRMessage.CANNOT_LOGON_REPORT_SERVER.messageCode(), logon.getCode());
	}

	@Test
	public void rendersDataFileRowsToPdfAndHtml() throws Exception {
		importOrders("/Orders/");
		// Rendering looks the data file up by the name it was transferred under; an untransferred
		// name gives DATA_FILE_NOT_FOUND below.
		transfer("orders");
		// The target has no extension; the PDF is read back from out/orders.pdf, so the format's
		// extension is appended.
		assertEquals(IRMessage.OK.messageCode(), connector.renderReport("orders", REPORT, "PDF", "out/orders").getCode());
		String pdf = new PDFTextStripper().getText(Loader.loadPDF(new File(fakes.erp, "out/orders.pdf")));
		assertTrue(pdf, pdf.contains("Open orders") && pdf.contains("SO1000001 | 1250.50") && pdf.contains("SO1000002 | 99.95"));
		// A target that already has an extension (.htm) is written under that name.
		assertEquals(IRMessage.OK.messageCode(), connector.renderReport("orders", REPORT, "HTML", "out/orders.htm").getCode());
		String html = read(new File(fakes.erp, "out/orders.htm"));
		assertTrue(html, html.contains("<td>SO1000002</td><td>99.95</td>"));
		// the report server's output and properties are removed once read
		assertEquals(0, new File(fakes.installation, "temp").list((dir, name) -> name.startsWith("i")).length);

		// An unknown format is rejected, and the description names it and lists the accepted ones.
		ResultMessage format = connector.renderReport("orders", REPORT, "DOC", "out/orders");
		assertEquals(IRMessage.UNSUPPORTED_REPORT_RENDERING_FORMAT.messageCode(), format.getCode());
		assertTrue(format.getDescription(), format.getDescription().contains("'DOC'. Use one of 'PDF, HTML, CSV, XML'"));
		// Same data file, but a search path that resolves to no report.
		assertEquals(IRMessage.CANNOT_RENDER_REPORT.messageCode(),
				connector.renderReport("orders", REPORT.replace("Orders", "None"), "CSV", "out/orders").getCode());
		assertEquals(IRMessage.DATA_FILE_NOT_FOUND.messageCode(), connector.renderReport("none", REPORT, "CSV", "out/x").getCode());
		// A target outside the ERP folder cannot be written.
		assertEquals(IRMessage.CANNOT_WRITE_RENDERED_REPORT.messageCode(),
				connector.renderReport("orders", REPORT, "CSV", "../outside").getCode());
	}

	@Test
	public void exportsArchiveThatImportsUnderAnotherFolder() throws Exception {
		importOrders("/Orders/");
		// The report name carries trailing blanks and the export still succeeds.
		ResultMessage export = connector.exportReport(URI, TICKET, "report  ", "/Orders/", "out/copy.zip", endPoint, CREDENTIALS);
		assertEquals(IRMessage.OK.messageCode(), export.getCode());
		assertTrue(new File(fakes.erp, "out/copy.zip").isFile());
		// The package name "Copy" matches the folder, so the exported report lands directly under
		// /Copy/.
		assertEquals(IRMessage.OK.messageCode(),
				connector.importReport(URI, TICKET, "Copy", "/Copy/", "out/copy.zip", endPoint, CREDENTIALS).getCode());
		assertEquals(1, count("/content/folder[@name='Copy']/report[@name='report']"));
		// Exporting a report that does not exist gives CANNOT_EXPORT_REPORT.
		assertEquals(IRMessage.CANNOT_EXPORT_REPORT.messageCode(),
				connector.exportReport(URI, TICKET, "none", "/Orders/", "out/none.zip", endPoint, CREDENTIALS).getCode());
	}

	@Test
	public void syncTenantsAddsMissingTenantFolders() throws Exception {
		assertEquals(IRMessage.OK.messageCode(), connector.syncTenants().getCode());
		// A second run creates nothing new: the folder count stays at two.
		assertEquals(IRMessage.OK.messageCode(), connector.syncTenants().getCode());
		assertEquals(2, count("/content/folder"));
		assertEquals(1, count("/content/folder[@name='tenant2']"));

		new File(fakes.config, "tenants.txt").delete();
		// A missing tenants file reports the same code as a missing data file.
		assertEquals(IRMessage.DATA_FILE_NOT_FOUND.messageCode(), connector.syncTenants().getCode());
	}

	@Test
	public void reportLauncherSetsCookiesAndRedirects() throws Exception {
		// The data file is transferred without a session; the first launch binds it to one.
		transfer("orders");
		ReportLauncher launcher = new ReportLauncher();
		launcher.init(fakes.servletConfig());
		String viewer = "http://127.0.0.1/viewer?b_action=run&p_datafile=orders";
		List<Object> answer = launch(launcher, "session1", viewer);
		// The redirect is the incoming query plus run.outputLocale taken from the data file's
		// LanguageISO.
		assertEquals(viewer + "&run.outputLocale=nl-nl", answer.get(0));
		Cookie cookie = (Cookie) answer.get(1);
		assertEquals(ReportServer.SESSION_COOKIE, cookie.getName());
		assertFalse(cookie.getValue().isEmpty());
		// The first request's session now owns the data file.
		assertEquals("session1", fakes.dataFiles().get("orders").getSessionID());

		// A different session asking for the same data file gets status 500.
		assertEquals(500, launch(launcher, "session2", viewer).get(0));
		assertEquals(500, launch(launcher, "session1", viewer.replace("=orders", "=none")).get(0));
		// while one request reads its parameters, another binds the data file to its own session
		transfer("other");
		String other = viewer.replace("=orders", "=other");
		// While session3 reads its parameters, the nested call launches session4 first; session4
		// binds the data file, so session3 is refused.
		assertEquals(500, launch(launcher, "session3", other, () -> launch(launcher, "session4", other)).get(0));
		assertEquals("session4", fakes.dataFiles().get("other").getSessionID());
	}

	/** @return the redirect location or status, then the cookies set */
	private List<Object> launch(ReportLauncher launcher, String sessionID, String queryString) throws Exception {
		// The other call does nothing, so the request answers plainly.
		return launch(launcher, sessionID, queryString, () -> null);
	}

	/** As above; the request runs the other call when its parameter is read. */
	private List<Object> launch(ReportLauncher launcher, String sessionID, String queryString, Callable<?> other) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		// Each pair splits at its first '='; values are not URL-decoded, and a pair without '='
		// makes substring throw.
		for (String pair : queryString.split("&")) {
			query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		// Every session method answers the session ID.
		HttpSession session = proxy(HttpSession.class, (name, args) -> sessionID);
		HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> {
			switch (name) {
				case "getSession": return session;
				// The other call runs before each parameter value is returned, on every read.
				case "getParameter": other.call(); return query.get(args[0]);
				case "getQueryString": return queryString;
				// Any other request method answers null.
				default: return null;
			}
		});
		List<Object> answer = new ArrayList<Object>();
		// Slot 0 is held for the redirect or status, so cookies start at index 1; it stays null if
		// neither is set.
		answer.add(null);
		HttpServletResponse response = proxy(HttpServletResponse.class, (name, args) -> {
			switch (name) {
				// The URL is returned unchanged, so the recorded redirect equals the one the
				// launcher built.
				case "encodeRedirectURL": return args[0];
				// setStatus records the boxed int, which is why assertEquals(500, ...) compares
				// against it.
				case "setStatus": case "sendRedirect": answer.set(0, args[0]); return null;
				case "addCookie": answer.add(args[0]); return null;
				default: return null;
			}
		});
		launcher.doGet(request, response);
		return answer;
	}

	private ResultMessage importOrders(String folder) {
		return connector.importReport(URI, TICKET, "Orders", folder, "in/Orders.zip", endPoint, CREDENTIALS);
	}

	private void transfer(String name) {
		assertEquals(IRMessage.OK.messageCode(), connector.transferFile(URI, TICKET, "orders.ier", null, name, endPoint, CREDENTIALS).getCode());
	}

	/** @return the number of objects the report server holds at the search path */
	private int count(String searchPath) throws Exception {
		// Every matching object counts, so 1 means exactly one object at that path.
		return server.getStore().resolve(searchPath, null).size();
	}

	private static void archive(File file, String packageXml) throws Exception {
		file.getParentFile().mkdirs();
		// The archive holds a single package.xml entry; its parent folder is created first.
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("package.xml"));
			zip.write(packageXml.getBytes(StandardCharsets.UTF_8));
		}
	}
}
