// Stand-in for the image writer of the java4less barcode library (com.java4less.encoder.ImageEncoder), which
// can't be had: draws an Aztec or DataMatrix code from its ZXing matrix and writes it with javax.imageio.
package com.java4less.encoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

import com.google.zxing.common.BitMatrix;
import com.java4less.raztec.AztecCode;
import com.java4less.rdatamatrix.RDataMatrix;

/**
 * Writes the image of a 2D code to a file on construction.
 */
public class ImageEncoder {

	/** False when the code could not be drawn or the file could not be written. */
	public boolean result;

	/**
	 * @param aztecCode the Aztec code
	 * @param format png or jpg
	 * @param file the target file
	 */
	public ImageEncoder(AztecCode aztecCode, String format, String file) {
		try {
			result = write(aztecCode.paint(), format, file);
		} catch (RuntimeException e) {
			result = false;
		}
	}

	/**
	 * @param dataMatrix the DataMatrix code
	 * @param format png or jpg
	 * @param file the target file
	 */
	public ImageEncoder(RDataMatrix dataMatrix, String format, String file) {
		try {
			result = write(dataMatrix.paint(), format, file);
		} catch (RuntimeException e) {
			result = false;
		}
	}

	/**
	 * Draws a matrix black on white as large as fits the size, centred, with a quiet zone of the given number of
	 * modules around it.
	 */
	public static BufferedImage draw(BitMatrix matrix, int width, int height, int quietZone) {
		int scale = Math.max(1, Math.min(width / (matrix.getWidth() + 2 * quietZone),
				height / (matrix.getHeight() + 2 * quietZone)));
		int w = Math.max(width, (matrix.getWidth() + 2 * quietZone) * scale);
		int h = Math.max(height, (matrix.getHeight() + 2 * quietZone) * scale);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.black);
		int left = (w - matrix.getWidth() * scale) / 2;
		int top = (h - matrix.getHeight() * scale) / 2;
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					g.fillRect(left + x * scale, top + y * scale, scale, scale);
				}
			}
		}
		g.dispose();
		return image;
	}

	/**
	 * Writes an image as png or jpg.
	 *
	 * @return false when no writer knows the format or the file can't be written
	 */
	public static boolean write(BufferedImage image, String format, String file) {
		try (OutputStream out = new FileOutputStream(file)) {
			return ImageIO.write(image, format.toLowerCase(Locale.ROOT), out);
		} catch (IOException e) {
			return false;
		}
	}
}
