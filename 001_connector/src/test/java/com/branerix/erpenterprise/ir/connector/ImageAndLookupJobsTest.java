/*
 * Checks the image, barcode, sensitivity and look-up operations of the connector. setUp writes two
 * small data files and the ERP's answers as files under the copied ERP root, then transfers both
 * data files. Each test checks the URL or text an operation answers, the file behind that URL, and
 * the result codes for bad input. Image URLs are the base URL plus a path under the target folder,
 * so file() maps a URL back to its file and decode reads a barcode back with ZXing. The last test
 * calls the image servlet directly with a proxied request and response.
 */
package com.branerix.erpenterprise.ir.connector;

import static com.branerix.erpenterprise.ir.connector.CoreFakes.BASE;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.TICKET;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.proxy;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.read;
import static com.branerix.erpenterprise.ir.connector.CoreFakes.transfer;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.Holder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The image and ERP look-up operations of the connector, and the serving of the images.
 */
public class ImageAndLookupJobsTest {
	/**
	 * The images folder of both data files. Its segments are the HostName, BSEConverted and
	 * PackageCombination properties written by datafile.
	 */
	private static final String PATH = "images/lnhost/bse/la1000/";

	@Rule
	public CoreFakes fakes = new CoreFakes();

	private Connector connector;

	@Before
	public void setUp() throws Exception {
		// orders has company 570, language en-us and level C; invoices has company 100, de-de and
		// level X. These values drive the logo fallback, the currency flag and the unknown
		// sensitivity level below.
		write("orders.ier", datafile("570", "en-us", "C"));
		write("invoices.ier", datafile("100", "de-de", "X"));
		// Image answers are Base64 text, while the written image files hold the decoded bytes, as
		// assertImage shows.
		write("dll/ottrpidllimage/GetCompanyLogoForComp/570", encode("logo 570"));
		write("dll/ottrpidllimage/GetCompanyLogo/@", encode("logo"));
		write("dll/ottrpidllimage/GetApplicationImage/G1,570", encode("star"));
		write("dll/ottrpidllimage/GetEnumIcon/tcyesno,1", encode("check"));
		write("dll/ottrpidllimage/GetImage/tc,mcs,truck.gif", encode("truck"));
		// Each answer sits under dll by library, function and arguments; the text answers are
		// plain lines.
		write("dll/ottrpidllimage/GetSensitivityLabels/@", "C;Confidential\nP;Public\n");
		write("dll/ottrpidllcustom/GetText/1", "Line one\nLine two\n");
		write("dll/ottrpidllcustom/GetMessage/tdsls0001", "Order blocked.\n");
		write("dll/ottrpidllcustom/GetLabelVariants/tcmcs.new", "de-de;m;1;6;Neuer\nde-de;f;1;5;Neue\n");
		write("dll/ottrpidllcustom/GetCurrencyFormat/AMNT,USD", "$#,##0.00\n");
		connector = fakes.start();
		assertEquals(1, transfer(connector, TICKET, "orders.ier", "", "orders").getCode());
		assertEquals(1, transfer(connector, TICKET, "invoices.ier", "", "invoices").getCode());
	}

	@Test
	public void imagesAreWrittenUnderTheSystemsFolderAndAnsweredAsURL() throws Exception {
		Holder<String> url = new Holder<String>();
		assertEquals(1, connector.getCompanyLogo(url, "orders").getCode());
		// The file name starts with a number that differs by image kind, followed by the company
		// number.
		assertImage("logo 570", url.value, "0_570_CompanyLogo.gif");
		// company 100 has no logo of its own: the company-less one
		assertEquals(1, connector.getCompanyLogo(url, "invoices").getCode());
		// The fallback logo is still named after company 100.
		assertImage("logo", url.value, "0_100_CompanyLogo.gif");
		assertEquals(1, connector.getApplicationImage(url, "orders", "G1").getCode());
		assertImage("star", url.value, "2_G1.gif");
		// A blank image name answers the empty image at the base URL, with no file in the images
		// folder.
		assertEquals(1, connector.getApplicationImage(url, "orders", " ").getCode());
		assertEquals(BASE + "/empty.gif", url.value);
		assertEquals(1, connector.getEnumImage(url, "orders", "tcyesno", 1).getCode());
		assertImage("check", url.value, "3_tcyesno_1.gif");
		assertEquals(1, connector.getAdditionalFile(url, "orders", "tc", "mcs", "truck.gif").getCode());
		// The .gif extension is appended even though the name already ends in .gif.
		assertImage("truck", url.value, "4_tc_mcs_truck.gif.gif");

		assertEquals(IRMessage.DATA_FILE_NOT_FOUND.messageCode(), connector.getCompanyLogo(url, "unknown").getCode());
		// no icon for the value in the ERP
		assertEquals(IRMessage.FAULT.messageCode(), connector.getEnumImage(url, "orders", "tcyesno", 3).getCode());
	}

	@Test
	public void barcodesShowTheValueAndBadParametersAnswerTheirMessages() throws Exception {
		Holder<String> url = new Holder<String>();
		assertEquals(1, connector.getBarcodeImage(url, "orders", "SO1000001", "barType=QRCODE;width=200;height=200").getCode());
		// decode reads the value back from the written image, so the bars must form a readable
		// code.
		assertEquals("SO1000001", decode(url.value));
		// fileType changes the written format and the URL's extension.
		assertEquals(1, connector.getBarcodeImage(url, "orders", "SO1000001", "barType=CODE128;width=300;height=100;fit=true;fileType=jpg").getCode());
		assertTrue(url.value.endsWith(".jpg"));
		assertEquals("SO1000001", decode(url.value));
		assertEquals(1, connector.getBarcodeImage(url, "orders", "Invoice 1", "barType=PDF417;width=400;height=150;X=0.06").getCode());
		assertEquals("Invoice 1", decode(url.value));
		// POSTNET has nothing to fit to: its bars keep their default size, taller than the text
		assertEquals(1, connector.getBarcodeImage(url, "orders", "12345", "barType=POSTNET;width=400;height=100;fit=true").getCode());
		BufferedImage postnet = ImageIO.read(file(url.value));
		// Each column is scanned top down, counting consecutive pure-black pixels and resetting on
		// any other colour. tallest keeps the longest run over all columns.
		int tallest = 0;
		for (int x = 0; x < postnet.getWidth(); x++) {
			for (int y = 0, run = 0; y < postnet.getHeight(); y++) {
				run = (postnet.getRGB(x, y) & 0xFFFFFF) == 0 ? run + 1 : 0;
				tallest = Math.max(tallest, run);
			}
		}
		assertTrue("bars of " + tallest + " pixels", tallest > 15);
		// an empty token is passed over; no parameters at all miss the height
		assertEquals(1, connector.getBarcodeImage(url, "orders", "SO1000001", "barType=QRCODE;;width=200;height=200").getCode());
		assertBarcodeFails(IRMessage.MISSING_MANDATORY_PARAMETER, "");

		// Height is mandatory, and a width of 0 counts as missing.
		assertBarcodeFails(IRMessage.MISSING_MANDATORY_PARAMETER, "barType=QRCODE;width=200");
		assertBarcodeFails(IRMessage.MISSING_MANDATORY_PARAMETER, "barType=QRCODE;width=0;height=200");
		assertBarcodeFails(IRMessage.NOT_SUPPORTED_BARCODE, "barType=CODE39;width=200;height=200");
		// gif is refused as a barcode file type, while jpg is accepted above.
		assertBarcodeFails(IRMessage.NOT_SUPPORTED_FILETYPE, "barType=QRCODE;width=200;height=200;fileType=gif");
		// An unknown key such as colour cannot be set and answers CANNOT_SET_FIELD.
		assertBarcodeFails(IRMessage.CANNOT_SET_FIELD, "barType=QRCODE;width=200;height=200;colour=red");
		// letters can't be drawn as EAN-13: no file
		assertBarcodeFails(IRMessage.CANNOT_CREATE_BARCODE_FILE, "barType=EAN13;width=200;height=200");
	}

	@Test
	public void sensitivityImageShowsTheLevelsLabelAtTheGivenSize() throws Exception {
		Holder<String> url = new Holder<String>();
		assertEquals(1, connector.getSensitivityImage(url, "orders", 30, 160).getCode());
		// The name is the level C, the height 30 and the width 160, after the kind number 1. The
		// third argument of the call is the height and the fourth the width.
		assertEquals(BASE + "/" + PATH + "1_C_30_160.png", url.value);
		BufferedImage image = ImageIO.read(file(url.value));
		assertEquals(160, image.getWidth());
		assertEquals(30, image.getHeight());
		// the labels are kept for the connection: no second DLL call
		new File(fakes.erp, "dll/ottrpidllimage/GetSensitivityLabels/@").delete();
		// This succeeds only from the kept labels, because their answer file is gone.
		assertEquals(1, connector.getSensitivityImage(url, "orders", 20, 80).getCode());
		// Level X is not among the labels C and P of the answer.
		assertEquals(IRMessage.UNKNOWN_SENSITIVITY_LEVEL.messageCode(), connector.getSensitivityImage(url, "invoices", 30, 160).getCode());
	}

	@Test
	public void lookUpsAnswerTheERPsData() throws Exception {
		Holder<String> text = new Holder<String>();
		assertEquals(1, connector.getText(text, "orders", 1).getCode());
		// Text lines are joined by \n and the trailing newline is dropped.
		assertEquals("Line one\nLine two", text.value);
		assertEquals(1, connector.getMessage(text, "orders", "tdsls0001").getCode());
		assertEquals("Order blocked.", text.value);
		// With no answer file for the message, the call answers FAULT.
		assertEquals(IRMessage.FAULT.messageCode(), connector.getMessage(text, "orders", "none").getCode());
		assertEquals(IRMessage.DATA_FILE_NOT_FOUND.messageCode(), connector.getText(text, "unknown", 1).getCode());

		Holder<Label[]> variants = new Holder<Label[]>();
		// Each answer line is split at semicolons. The name joins the first two fields with an
		// underscore, the length is the fourth field and the text the fifth.
		assertEquals(1, connector.getLabelVariants(variants, "orders", "tcmcs.new").getCode());
		assertEquals(2, variants.value.length);
		assertEquals("de-de_f", variants.value[1].getName());
		assertEquals("Neue", variants.value[1].getValue());
		assertEquals(Integer.valueOf(5), variants.value[1].getLength());

		Holder<Boolean> us = new Holder<Boolean>();
		// The flag comes out true for orders, whose language is en-us.
		assertEquals(1, connector.getCurrencyFormat(text, us, "orders", "AMNT", "USD").getCode());
		assertEquals("$#,##0.00", text.value);
		assertTrue(us.value);
		// kept in the formats cache
		new File(fakes.erp, "dll/ottrpidllcustom/GetCurrencyFormat/AMNT,USD").delete();
		// The format is answered from the cache although its answer file is gone. The flag comes
		// out false for invoices, whose language is de-de.
		assertEquals(1, connector.getCurrencyFormat(text, us, "invoices", "AMNT", "USD").getCode());
		assertEquals("$#,##0.00", text.value);
		assertFalse(us.value);
	}

	@Test
	public void imageCacheIsReusedUntilItIsCleared() throws Exception {
		Holder<String> url = new Holder<String>();
		connector.getCompanyLogo(url, "orders");
		write("dll/ottrpidllimage/GetCompanyLogoForComp/570", encode("new logo"));
		// The changed answer is not fetched: the logo is served from the image cache.
		connector.getCompanyLogo(url, "orders");
		assertImage("logo 570", url.value, "0_570_CompanyLogo.gif");
		// Setting the flag makes the next call fetch again, and that call resets the flag to
		// false.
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
		// The servlet gets the proxied servlet context through its configuration.
		servlet.init(fakes.servletConfig());
		Object[] answer = get(servlet, "/lnhost/bse/la1000/0_570_CompanyLogo.gif");
		// The content type comes from the proxied context's getMimeType, which only knows .gif.
		assertEquals("image/gif", answer[1]);
		assertArrayEquals("logo 570".getBytes(), ((ByteArrayOutputStream) answer[2]).toByteArray());
		assertEquals(HttpServletResponse.SC_NOT_FOUND, get(servlet, "/lnhost/bse/la1000/none.gif")[0]);
		// secret.gif lies in the target folder, one level above the images folder, and the path
		// with .. must not reach it.
		Files.write(new File(fakes.target, "secret.gif").toPath(), "secret".getBytes());
		assertEquals(HttpServletResponse.SC_NOT_FOUND, get(servlet, "/../secret.gif")[0]);
	}

	private Object[] get(RetrieveImage servlet, String pathInfo) throws Exception {
		// The array holds status, content type and body. The status stays 200 unless the servlet
		// calls setStatus.
		Object[] answer = { 200, null, new ByteArrayOutputStream() };
		HttpServletRequest request = proxy(HttpServletRequest.class,
				(name, args) -> "getServletPath".equals(name) ? "/images" : "getPathInfo".equals(name) ? pathInfo : null);
		// Bytes written to the response collect in answer[2].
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
		// The parameters double as the assertion message. The value AB1 contains letters, which
		// EAN-13 cannot draw.
		assertEquals(parameters, message.messageCode(), connector.getBarcodeImage(new Holder<String>(), "orders", "AB1", parameters).getCode());
	}

	private void assertImage(String content, String url, String name) throws Exception {
		assertEquals(BASE + "/" + PATH + name, url);
		// The file behind the URL must hold the decoded answer.
		assertEquals(content, read(file(url)));
	}

	private File file(String url) {
		// Drops the base URL and its slash, leaving the path relative to the target folder.
		return new File(fakes.target, url.substring(BASE.length() + 1));
	}

	private String decode(String url) throws Exception {
		BufferedImage image = ImageIO.read(file(url));
		// ZXing binarizes the image and tries the formats it knows; getText is the encoded value.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
	}

	private static String datafile(String company, String language, String level) {
		// The properties are given as name and value pairs, and each pair becomes a PROPERTY
		// element. They sit next to one string column orno with a single row.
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
		// Encodes the UTF-8 bytes of the content, in the form the image answers carry.
		return Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));
	}

	private void write(String name, String content) throws Exception {
		// Names are relative to the copied ERP root, which CoreFakes sets as erpln.root.
		CoreFakes.write(new File(fakes.erp, name), content);
	}
}
