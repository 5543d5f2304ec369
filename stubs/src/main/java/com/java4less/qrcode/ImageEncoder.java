// Stand-in for the QR code image writer of the java4less barcode library (com.java4less.qrcode.ImageEncoder),
// which can't be had: draws a QR code and writes it with javax.imageio.
package com.java4less.qrcode;

import com.google.zxing.WriterException;

/**
 * Writes the image of a QR code to a file on construction.
 */
public class ImageEncoder {

	/** False when the code could not be drawn or the file could not be written. */
	public boolean result;

	/**
	 * @param qrCode the QR code
	 * @param format png or jpg
	 * @param file the target file
	 */
	public ImageEncoder(QRCode qrCode, String format, String file) {
		try {
			result = com.java4less.encoder.ImageEncoder.write(qrCode.paint(), format, file);
		} catch (WriterException | RuntimeException e) {
			result = false;
		}
	}
}
