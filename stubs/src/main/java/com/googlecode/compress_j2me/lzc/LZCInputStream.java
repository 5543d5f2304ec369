// Stand-in for the LZC decompressor of compress-j2me (com.googlecode.compress_j2me.lzc.LZCInputStream):
// hands on to commons-compress, which reads the Unix compress (.Z) format.
package com.googlecode.compress_j2me.lzc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

/**
 * Decompresses LZC (Unix compress) data.
 */
public final class LZCInputStream {

	/**
	 * Decompresses all of {@code in} into {@code out}; neither stream is closed.
	 *
	 * @throws IOException when the input is not in the compress format or can't be read
	 */
	public static void uncompress(InputStream in, OutputStream out) throws IOException {
		ZCompressorInputStream z = new ZCompressorInputStream(in);
		z.transferTo(out);
		out.flush();
	}
}
