// Stand-in for the Aztec code of the java4less barcode library (com.java4less.raztec.AztecCode), which can't
// be had: the setters that the connector's BarcodeImageFactory uses; the symbol is encoded with ZXing.
package com.java4less.raztec;

import java.awt.image.BufferedImage;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.aztec.AztecWriter;

import com.java4less.encoder.ImageEncoder;

/**
 * An Aztec code, drawn as large as fits the size.
 */
public class AztecCode {

	/** Width of the white border in modules. */
	private static final int QUIET_ZONE = 2;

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

	/** Draws the symbol; IllegalArgumentException when the code doesn't fit an Aztec symbol. */
	public BufferedImage paint() {
		return ImageEncoder.draw(new AztecWriter().encode(code, BarcodeFormat.AZTEC, 0, 0,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8")), width, height, QUIET_ZONE);
	}
}
