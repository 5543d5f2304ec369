// Stand-in for the PDF417 barcode of the java4less barcode library (com.java4less.rbarcode.BarCode2D), which
// can't be had: the symbol is encoded with ZXing's PDF417 encoder and drawn with the 1D fields it inherits
// (bar width X, margins, resolution).
package com.java4less.rbarcode;

import java.awt.image.BufferedImage;

import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.PDF417;

/**
 * A PDF417 barcode ({@link #barType} 30).
 */
public class BarCode2D extends BarCode {

	/** Error correction level of the PDF417 symbol. */
	private static final int ERROR_CORRECTION_LEVEL = 2;
	/** Height of a PDF417 row in modules. */
	private static final int ROW_HEIGHT = 3;

	public BarCode2D() {
		barType = 30;
	}

	@Override
	BufferedImage paint() throws WriterException {
		PDF417 pdf417 = new PDF417();
		pdf417.generateBarcodeLogic(code, ERROR_CORRECTION_LEVEL);
		byte[][] matrix = pdf417.getBarcodeMatrix().getMatrix();
		String[] rows = new String[matrix.length];
		for (int r = 0; r < matrix.length; r++) {
			StringBuilder row = new StringBuilder();
			for (byte module : matrix[r]) {
				row.append(module == 1 ? '1' : '0');
			}
			// the encoder keeps the rows bottom up
			rows[matrix.length - 1 - r] = row.toString();
		}
		int module = moduleWidth();
		return paint(rows, ROW_HEIGHT * module, module);
	}
}
