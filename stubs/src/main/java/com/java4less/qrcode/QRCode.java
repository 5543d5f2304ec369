// Stand-in for the QR code of the java4less barcode library (com.java4less.qrcode.QRCode), which can't be
// had: the setters that the connector's BarcodeImageFactory uses; the symbol is encoded with ZXing.
package com.java4less.qrcode;

import java.awt.image.BufferedImage;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import com.java4less.encoder.ImageEncoder;

/**
 * A QR code, drawn as large as fits the size (with its quiet zone).
 */
public class QRCode {

	/** Width of the white border in modules. */
	private static final int QUIET_ZONE = 4;

	private int width;
	private int height;
	private String code = "";

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setCode(String code) {
		this.code = code;
	}

	BufferedImage paint() throws WriterException {
		return ImageEncoder.draw(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 0)), width, height, QUIET_ZONE);
	}
}
