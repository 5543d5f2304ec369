// Stand-in for the DataMatrix code of the java4less barcode library (com.java4less.rdatamatrix.RDataMatrix),
// which can't be had: the field and setter that the connector's BarcodeImageFactory uses; the symbol is
// encoded with ZXing.
package com.java4less.rdatamatrix;

import java.awt.image.BufferedImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.datamatrix.DataMatrixWriter;

import com.java4less.encoder.ImageEncoder;

/**
 * A DataMatrix code, drawn as large as fits the size.
 */
public class RDataMatrix {

	/** Width of the white border in modules. */
	private static final int QUIET_ZONE = 1;

	/** The value to encode. */
	public String code = "";

	private int width;
	private int height;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Draws the symbol; IllegalArgumentException when the code doesn't fit a DataMatrix symbol. */
	public BufferedImage paint() {
		return ImageEncoder.draw(new DataMatrixWriter().encode(code, BarcodeFormat.DATA_MATRIX, 0, 0), width, height,
				QUIET_ZONE);
	}
}
