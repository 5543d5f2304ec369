// Stand-in for the image writer of the java4less barcode library (com.java4less.rbarcode.BarCodeEncoder),
// which can't be had: draws a 1D or PDF417 barcode and writes it with javax.imageio.
package com.java4less.rbarcode;

import com.google.zxing.WriterException;

import com.java4less.encoder.ImageEncoder;

/**
 * Writes the image of a barcode to a file on construction.
 */
public class BarCodeEncoder {

	/** False when the barcode could not be drawn or the file could not be written. */
	public boolean result;

	/**
	 * @param barCode the barcode
	 * @param format png or jpg
	 * @param file the target file
	 */
	public BarCodeEncoder(BarCode barCode, String format, String file) {
		try {
			result = ImageEncoder.write(barCode.paint(), format, file);
		} catch (WriterException | RuntimeException e) {
			result = false;
		}
	}
}
