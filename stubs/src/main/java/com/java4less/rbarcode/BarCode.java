// Stand-in for the 1D barcode of the java4less barcode library (com.java4less.rbarcode.BarCode), which
// can't be had: the public fields and setter that the connector's BarcodeImageFactory uses; the bars are
// encoded with ZXing (Code 11 and POSTNET, which ZXing lacks, are encoded here).
package com.java4less.rbarcode;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.google.zxing.WriterException;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCEWriter;

/**
 * A 1D barcode. Sizes are in centimetres, turned into pixels by {@link #resolution} (pixels per cm).
 */
public class BarCode {

	private static final String CODE39 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
	private static final String CODE11 = "0123456789-";
	private static final String[] CODE11_PATTERNS = { "00001", "10001", "01001", "11000", "00101", "10100",
			"01100", "00011", "10010", "10000", "00100" };
	private static final String[] POSTNET_PATTERNS = { "11000", "00011", "00101", "00110", "01001", "01010",
			"01100", "10001", "10010", "10100" };

	/** Symbology: 0 Code 39, 1 Code 39 extended, 2 Interleaved 2 of 5, 3 Code 11, 4 Codabar, 6 UPC-A, 9 Code 93,
	 * 10 EAN-13, 11 EAN-8, 12 UPC-E, 13 Code 128, 14 Code 93 extended, 15 POSTNET, 16 EAN-128. */
	public int barType;
	/** The value to encode. */
	public String code = "";
	/** The text printed under the bars; empty for none. */
	public String codeText = "";
	public Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	public Color fontColor = Color.black;
	public Color backColor = Color.white;
	public double topMarginCM = 0.2;
	public double leftMarginCM = 0.3;
	/** Adds the optional check character of Code 39, Interleaved 2 of 5, Code 11 and POSTNET. */
	public boolean checkCharacter = true;
	/** Width of the narrowest bar in cm. */
	public double X = 0.03;
	/** Height of the bars as a ratio of the symbol's length. */
	public double H = 0.45;
	/** Pixels per centimetre. */
	public int resolution = 38;

	/** Image size in pixels; 0 takes the size the symbol needs. */
	int width;
	int height;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Draws the symbol.
	 *
	 * @throws WriterException or IllegalArgumentException when the code can't be encoded
	 */
	BufferedImage paint() throws WriterException {
		String modules = modules();
		int module = moduleWidth();
		return paint(new String[] { modules }, (int) Math.round(H * X * modules.length() * resolution), module);
	}

	/** The narrowest bar in pixels. */
	int moduleWidth() {
		return (int) Math.max(1, Math.min(Math.floor(X * resolution), Short.MAX_VALUE));
	}

	/**
	 * Draws rows of modules ('1' bar, 'h' short bar, '0' space) at the margins, each rowHeight high (cut to the
	 * image height), and the code text under them.
	 */
	BufferedImage paint(String[] rows, int rowHeight, int module) {
		int left = (int) Math.round(leftMarginCM * resolution);
		int top = (int) Math.round(topMarginCM * resolution);
		int textHeight = codeText == null || codeText.isEmpty() ? 0 : (int) Math.ceil(1.5 * textFont.getSize());
		int symbolWidth = rows[0].length() * module;
		int w = width > 0 ? width : 2 * left + symbolWidth;
		int h = height > 0 ? height : 2 * top + rowHeight * rows.length + textHeight;
		rowHeight = Math.max(1, Math.min(rowHeight, (h - 2 * top - textHeight) / rows.length));

		BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(backColor);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.black);
		for (int r = 0; r < rows.length; r++) {
			for (int i = 0; i < rows[r].length(); i++) {
				char c = rows[r].charAt(i);
				if (c != '0') {
					int shortBy = c == 'h' ? rowHeight * 3 / 5 : 0;
					g.fillRect(left + i * module, top + r * rowHeight + shortBy, module, rowHeight - shortBy);
				}
			}
		}
		if (textHeight > 0) {
			g.setFont(textFont);
			g.setColor(fontColor);
			FontMetrics metrics = g.getFontMetrics();
			g.drawString(codeText, left + (symbolWidth - metrics.stringWidth(codeText)) / 2,
					top + rowHeight * rows.length + metrics.getAscent());
		}
		g.dispose();
		return image;
	}

	/** The modules of the symbol, without quiet zones. */
	private String modules() {
		String text = code == null ? "" : code;
		switch (barType) {
		case 0:
		case 1:
			text = barType == 1 ? extended39(text) : text;
			if (!text.matches("[0-9A-Z\\-. $/+%]*")) {
				throw new IllegalArgumentException("Not a Code 39 value: " + code);
			}
			return bits(new Code39Writer().encode(checkCharacter ? text + mod43(text) : text));
		case 2:
			text = checkCharacter ? text + mod10(text) : text;
			return bits(new ITFWriter().encode(text.length() % 2 == 1 ? "0" + text : text));
		case 3:
			return code11(text);
		case 4:
			return bits(new CodaBarWriter().encode(text));
		case 6:
			// UPC-A is EAN-13 with the number system 0
			return bits(new EAN13Writer().encode("0" + text));
		case 9:
		case 14:
			return bits(new Code93Writer().encode(text));
		case 10:
			return bits(new EAN13Writer().encode(text));
		case 11:
			return bits(new EAN8Writer().encode(text));
		case 12:
			return bits(new UPCEWriter().encode(text));
		case 13:
			return bits(new Code128Writer().encode(text));
		case 15:
			return postnet(text);
		case 16:
			// GS1-128: FNC1 first; application identifiers may be written in brackets
			return bits(new Code128Writer().encode("\u00f1" + text.replaceAll("[()]", "")));
		default:
			throw new IllegalArgumentException("Not supported barcode type " + barType);
		}
	}

	private static String bits(boolean[] bars) {
		StringBuilder modules = new StringBuilder();
		for (boolean bar : bars) {
			modules.append(bar ? '1' : '0');
		}
		return modules.toString();
	}

	/** Full ASCII Code 39: each character outside the Code 39 set becomes a pair of Code 39 characters. */
	private static String extended39(String text) {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c > 127) {
				throw new IllegalArgumentException("Not an ASCII character: " + c);
			} else if (c == 0) {
				result.append("%U");
			} else if (c < 27) {
				result.append('$').append((char) ('A' + c - 1));
			} else if (c < 32) {
				result.append('%').append((char) ('A' + c - 27));
			} else if (c == ' ' || c == '-' || c == '.' || Character.isDigit(c) || (c >= 'A' && c <= 'Z')) {
				result.append(c);
			} else if (c <= ',' || c == '/' || c == ':') {
				result.append('/').append((char) ('A' + c - '!'));
			} else if (c < '@') {
				result.append('%').append((char) ('F' + c - ';'));
			} else if (c == '@' || c == '`') {
				result.append(c == '@' ? "%V" : "%W");
			} else if (c < '`') {
				result.append('%').append((char) ('K' + c - '['));
			} else if (c <= 'z') {
				result.append('+').append((char) ('A' + c - 'a'));
			} else {
				result.append('%').append((char) ('P' + c - '{'));
			}
		}
		return result.toString();
	}

	private static char mod43(String text) {
		int sum = 0;
		for (char c : text.toCharArray()) {
			sum += CODE39.indexOf(c);
		}
		return CODE39.charAt(sum % 43);
	}

	/** Check digit of Interleaved 2 of 5: weights 3 and 1 from the right. */
	private static int mod10(String digits) {
		int sum = 0;
		for (int i = digits.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
			sum += weight * Character.digit(digits.charAt(i), 10);
		}
		return (10 - sum % 10) % 10;
	}

	/** Code 11: start, characters (bar, space, bar, space, bar; '1' wide), check characters C and K, stop. */
	private String code11(String text) {
		if (!text.matches("[0-9\\-]*")) {
			throw new IllegalArgumentException("Not a Code 11 value: " + text);
		}
		if (checkCharacter) {
			text = text + code11Check(text, 10);
			if (text.length() > 10) {
				text = text + code11Check(text, 9);
			}
		}
		StringBuilder symbol = new StringBuilder();
		String characters = "*" + text + "*";
		for (int i = 0; i < characters.length(); i++) {
			char c = characters.charAt(i);
			String pattern = c == '*' ? "00110" : CODE11_PATTERNS[CODE11.indexOf(c)];
			for (int e = 0; e < 5; e++) {
				String element = e % 2 == 0 ? "1" : "0";
				symbol.append(pattern.charAt(e) == '1' ? element + element : element);
			}
			if (i < characters.length() - 1) {
				symbol.append('0');
			}
		}
		return symbol.toString();
	}

	private static char code11Check(String text, int maxWeight) {
		int sum = 0;
		for (int i = text.length() - 1, weight = 1; i >= 0; i--, weight = weight % maxWeight + 1) {
			sum += weight * CODE11.indexOf(text.charAt(i));
		}
		return CODE11.charAt(sum % 11);
	}

	/** POSTNET: frame bars around five bars per digit, two of them full ('1') and three short ('h'). */
	private String postnet(String text) {
		if (!text.matches("[0-9]+")) {
			throw new IllegalArgumentException("Not a POSTNET value: " + text);
		}
		if (checkCharacter) {
			int sum = 0;
			for (char c : text.toCharArray()) {
				sum += c - '0';
			}
			text = text + (10 - sum % 10) % 10;
		}
		StringBuilder symbol = new StringBuilder("10");
		for (char c : text.toCharArray()) {
			symbol.append(POSTNET_PATTERNS[c - '0'].replace("0", "h0").replace("1", "10"));
		}
		return symbol.append('1').toString();
	}
}
