package com.branerix.erpenterprise.ir.connector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.erpenterprise.ir.connector.caching.Label;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The image and ERP look-up operations of the connector, and the serving of the images.
 */
public class ImageAndLookupJobsTest {
	private static final String BASE = "http://127.0.0.1:8080/connector";
	private static final String PATH = "images/lnhost/bse/la1000/";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File erp;
	private File target;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private ServletContext context;
	private final ConnectorContextListener listener = new ConnectorContextListener();
	private final Connector connector = new Connector();

	@Before
	public void setUp() throws Exception {
		erp = temp.newFolder("erp");
		write("users.properties", "lnuser=secret\n");
		write("orders.ier", datafile("570", "en-us", "C"));
		write("invoices.ier", datafile("100", "de-de", "X"));
		write("dll/ottrpidllimage/GetCompanyLogoForComp/570", encode("logo 570"));
		write("dll/ottrpidllimage/GetCompanyLogo/@", encode("logo"));
		write("dll/ottrpidllimage/GetApplicationImage/G1,570", encode("star"));
		write("dll/ottrpidllimage/GetEnumIcon/tcyesno,1", encode("check"));
		write("dll/ottrpidllimage/GetImage/tc,mcs,truck.gif", encode("truck"));
		write("dll/ottrpidllimage/GetSensitivityLabels/@", "C;Confidential\nP;Public\n");
		write("dll/ottrpidllcustom/GetText/1", "Line one\nLine two\n");
		write("dll/ottrpidllcustom/GetMessage/tdsls0001", "Order blocked.\n");
		write("dll/ottrpidllcustom/GetLabelVariants/tcmcs.new", "de-de;m;1;6;Neuer\nde-de;f;1;5;Neue\n");
		write("dll/ottrpidllcustom/GetCurrencyFormat/AMNT,USD", "$#,##0.00\n");
		System.setProperty("erpln.root", erp.getPath());

		File installation = temp.newFolder("installation");
		new File(installation, "bin").mkdirs();
		new File(installation, "configuration").mkdirs();
		target = new File(installation, "temp");
		File config = temp.newFolder("config");
		Files.write(new File(config, "Connector.properties").toPath(), "imageCacheInterval=300\n".getBytes());
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(ConnectorConstants.REPORT_SERVER_LOCATION, installation.getPath());
		parameters.put("configLocation", config.getPath());
		context = proxy(ServletContext.class, (name, args) -> {
			switch (name) {
				case "getInitParameter": return parameters.get(args[0]);
				case "getAttribute": return attributes.get(args[0]);
				case "setAttribute": return attributes.put((String) args[0], args[1]);
				case "getMimeType": return ((String) args[0]).endsWith(".gif") ? "image/gif" : null;
				default: return null;
			}
		});
		listener.contextInitialized(new ServletContextEvent(context));
		HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> {
			switch (name) {
				case "getRequestURL": return new StringBuffer(BASE + "/ConnectorService");
				case "getRequestURI": return "/connector/ConnectorService";
				case "getContextPath": return "/connector";
				default: return null;
			}
		});
		MessageContext messageContext = proxy(MessageContext.class,
				(name, args) -> MessageContext.SERVLET_CONTEXT.equals(args[0]) ? context : request);
		Field webServiceContext = Connector.class.getDeclaredField("webServiceContext");
		webServiceContext.setAccessible(true);
		webServiceContext.set(connector, proxy(WebServiceContext.class, (name, args) -> messageContext));
		assertEquals(1, transfer("orders.ier", "orders").getCode());
		assertEquals(1, transfer("invoices.ier", "invoices").getCode());
	}

	@After
	public void tearDown() {
		listener.contextDestroyed(new ServletContextEvent(context));
	}

	@Test
	public void imagesAreWrittenUnderTheSystemsFolderAndAnsweredAsURL() throws Exception {
		Holder<String> url = new Holder<String>();
		assertEquals(1, connector.getCompanyLogo(url, "orders").getCode());
		assertImage("logo 570", url.value, "0_570_CompanyLogo.gif");
		// company 100 has no logo of its own: the company-less one
		assertEquals(1, connector.getCompanyLogo(url, "invoices").getCode());
		assertImage("logo", url.value, "0_100_CompanyLogo.gif");
		assertEquals(1, connector.getApplicationImage(url, "orders", "G1").getCode());
		assertImage("star", url.value, "2_G1.gif");
		assertEquals(1, connector.getApplicationImage(url, "orders", " ").getCode());
		assertEquals(BASE + "/empty.gif", url.value);
		assertEquals(1, connector.getEnumImage(url, "orders", "tcyesno", 1).getCode());
		assertImage("check", url.value, "3_tcyesno_1.gif");
		assertEquals(1, connector.getAdditionalFile(url, "orders", "tc", "mcs", "truck.gif").getCode());
		assertImage("truck", url.value, "4_tc_mcs_truck.gif.gif");

		assertEquals(IRMessage.DATA_FILE_NOT_FOUND.messageCode(), connector.getCompanyLogo(url, "unknown").getCode());
		// no icon for the value in the ERP
		assertEquals(IRMessage.FAULT.messageCode(), connector.getEnumImage(url, "orders", "tcyesno", 3).getCode());
	}

	@Test
	public void barcodesShowTheValueAndBadParametersAnswerTheirMessages() throws Exception {
		Holder<String> url = new Holder<String>();
		assertEquals(1, connector.getBarcodeImage(url, "orders", "SO1000001", "barType=QRCODE;width=200;height=200").getCode());
		assertEquals("SO1000001", decode(url.value));
		assertEquals(1, connector.getBarcodeImage(url, "orders", "SO1000001", "barType=CODE128;width=300;height=100;fit=true;fileType=jpg").getCode());
		assertTrue(url.value.endsWith(".jpg"));
		assertEquals("SO1000001", decode(url.value));
		assertEquals(1, connector.getBarcodeImage(url, "orders", "Invoice 1", "barType=PDF417;width=400;height=150;X=0.06").getCode());
		assertEquals("Invoice 1", decode(url.value));

		assertBarcodeFails(IRMessage.MISSING_MANDATORY_PARAMETER, "barType=QRCODE;width=200");
		assertBarcodeFails(IRMessage.MISSING_MANDATORY_PARAMETER, "barType=QRCODE;width=0;height=200");
		assertBarcodeFails(IRMessage.NOT_SUPPORTED_BARCODE, "barType=CODE39;width=200;height=200");
		assertBarcodeFails(IRMessage.NOT_SUPPORTED_FILETYPE, "barType=QRCODE;width=200;height=200;fileType=gif");
		assertBarcodeFails(IRMessage.CANNOT_SET_FIELD, "barType=QRCODE;width=200;height=200;colour=red");
		// letters can't be drawn as EAN-13: no file
		assertBarcodeFails(IRMessage.CANNOT_CREATE_BARCODE_FILE, "barType=EAN13;width=200;height=200");
	}

	@Test
	public void sensitivityImageShowsTheLevelsLabelAtTheGivenSize() throws Exception {
		Holder<String> url = new Holder<String>();
		assertEquals(1, connector.getSensitivityImage(url, "orders", 30, 160).getCode());
		assertEquals(BASE + "/" + PATH + "1_C_30_160.png", url.value);
		BufferedImage image = ImageIO.read(file(url.value));
		assertEquals(160, image.getWidth());
		assertEquals(30, image.getHeight());
		// the labels are kept for the connection: no second DLL call
		new File(erp, "dll/ottrpidllimage/GetSensitivityLabels/@").delete();
		assertEquals(1, connector.getSensitivityImage(url, "orders", 20, 80).getCode());
		assertEquals(IRMessage.UNKNOWN_SENSITIVITY_LEVEL.messageCode(), connector.getSensitivityImage(url, "invoices", 30, 160).getCode());
	}

	@Test
	public void lookUpsAnswerTheERPsData() throws Exception {
		Holder<String> text = new Holder<String>();
		assertEquals(1, connector.getText(text, "orders", 1).getCode());
		assertEquals("Line one\nLine two", text.value);
		assertEquals(1, connector.getMessage(text, "orders", "tdsls0001").getCode());
		assertEquals("Order blocked.", text.value);
		assertEquals(IRMessage.FAULT.messageCode(), connector.getMessage(text, "orders", "none").getCode());
		assertEquals(IRMessage.DATA_FILE_NOT_FOUND.messageCode(), connector.getText(text, "unknown", 1).getCode());

		Holder<Label[]> variants = new Holder<Label[]>();
		assertEquals(1, connector.getLabelVariants(variants, "orders", "tcmcs.new").getCode());
		assertEquals(2, variants.value.length);
		assertEquals("de-de_f", variants.value[1].getName());
		assertEquals("Neue", variants.value[1].getValue());
		assertEquals(Integer.valueOf(5), variants.value[1].getLength());

		Holder<Boolean> us = new Holder<Boolean>();
		assertEquals(1, connector.getCurrencyFormat(text, us, "orders", "AMNT", "USD").getCode());
		assertEquals("$#,##0.00", text.value);
		assertTrue(us.value);
		// kept in the formats cache
		new File(erp, "dll/ottrpidllcustom/GetCurrencyFormat/AMNT,USD").delete();
		assertEquals(1, connector.getCurrencyFormat(text, us, "invoices", "AMNT", "USD").getCode());
		assertEquals("$#,##0.00", text.value);
		assertFalse(us.value);
	}

	@Test
	public void imageCacheIsReusedUntilItIsCleared() throws Exception {
		Holder<String> url = new Holder<String>();
		connector.getCompanyLogo(url, "orders");
		write("dll/ottrpidllimage/GetCompanyLogoForComp/570", encode("new logo"));
		connector.getCompanyLogo(url, "orders");
		assertImage("logo 570", url.value, "0_570_CompanyLogo.gif");
		ConnectorProperties.setClearImageCache(true);
		connector.getCompanyLogo(url, "orders");
		assertImage("new logo", url.value, "0_570_CompanyLogo.gif");
		assertFalse(ConnectorProperties.getClearImageCache());
	}

	@Test
	public void retrieveImageServesOnlyExistingFilesOfTheImagesFolder() throws Exception {
		Holder<String> url = new Holder<String>();
		connector.getCompanyLogo(url, "orders");
		RetrieveImage servlet = new RetrieveImage();
		servlet.init(proxy(ServletConfig.class, (name, args) -> "getServletContext".equals(name) ? context : null));
		Object[] answer = get(servlet, "/lnhost/bse/la1000/0_570_CompanyLogo.gif");
		assertEquals("image/gif", answer[1]);
		assertArrayEquals("logo 570".getBytes(), ((ByteArrayOutputStream) answer[2]).toByteArray());
		assertEquals(HttpServletResponse.SC_NOT_FOUND, get(servlet, "/lnhost/bse/la1000/none.gif")[0]);
		Files.write(new File(target, "secret.gif").toPath(), "secret".getBytes());
		assertEquals(HttpServletResponse.SC_NOT_FOUND, get(servlet, "/../secret.gif")[0]);
	}

	private Object[] get(RetrieveImage servlet, String pathInfo) throws Exception {
		Object[] answer = { 200, null, new ByteArrayOutputStream() };
		HttpServletRequest request = proxy(HttpServletRequest.class,
				(name, args) -> "getServletPath".equals(name) ? "/images" : "getPathInfo".equals(name) ? pathInfo : null);
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				((ByteArrayOutputStream) answer[2]).write(b);
			}
			public boolean isReady() {
				return true;
			}
			public void setWriteListener(WriteListener listener) {
			}
		};
		HttpServletResponse response = proxy(HttpServletResponse.class, (name, args) -> {
			switch (name) {
				case "setStatus": answer[0] = args[0]; return null;
				case "setContentType": answer[1] = args[0]; return null;
				case "getOutputStream": return out;
				default: return null;
			}
		});
		servlet.doGet(request, response);
		return answer;
	}

	private void assertBarcodeFails(IRMessage message, String parameters) {
		assertEquals(parameters, message.messageCode(), connector.getBarcodeImage(new Holder<String>(), "orders", "AB1", parameters).getCode());
	}

	private void assertImage(String content, String url, String name) throws Exception {
		assertEquals(BASE + "/" + PATH + name, url);
		assertEquals(content, new String(Files.readAllBytes(file(url).toPath()), StandardCharsets.UTF_8));
	}

	private File file(String url) {
		return new File(target, url.substring(BASE.length() + 1));
	}

	private String decode(String url) throws Exception {
		BufferedImage image = ImageIO.read(file(url));
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
	}

	private ResultMessage transfer(String dataFileName, String name) {
		return connector.transferFile("tcp://localhost:7150", "lnuser, secret", dataFileName, "", name, "", "");
	}

	private static String datafile(String company, String language, String level) {
		StringBuilder properties = new StringBuilder();
		String[] values = { "CompanyNumber", company, "LanguageISO", language, "HostName", "lnhost", "BSEConverted", "bse",
				"PackageCombination", "la1000", "SensitivityLevel", level };
		for (int i = 0; i < values.length; i += 2) {
			properties.append("<PROPERTY NAME=\"" + values[i] + "\">" + values[i + 1] + "</PROPERTY>");
		}
		return "<REPORTS><REPORT><PROPERTIES>" + properties + "</PROPERTIES><COLUMNS><COLUMN NAME=\"Order\" TAG=\"orno\" "
				+ "TYPE=\"string\"/></COLUMNS><ROWS><ROW><orno>SO1</orno></ROW></ROWS></REPORT></REPORTS>";
	}

	private static String encode(String content) {
		return Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));
	}

	private void write(String name, String content) throws Exception {
		File file = new File(erp, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private interface Handler {
		Object answer(String name, Object[] args) throws Exception;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(object, method, args) -> handler.answer(method.getName(), args == null ? new Object[0] : args));
	}
}
