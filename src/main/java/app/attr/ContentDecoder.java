/*
 * Turns a compressed HTTP body into a String by wrapping the bytes in a gzip or zlib inflating
 * stream chosen by the encoding name, copying everything out and decoding it as UTF-8.
 */
package app.attr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public abstract class ContentDecoder {

	// Uncompresses a "gzip" or "deflate" body and reads it as UTF-8 text.
	public static String decode(String encoding, byte[] data) throws IOException {
		InputStream in = new ByteArrayInputStream(data);
		// Any other encoding name reads the bytes unchanged, and a null name throws
		// NullPointerException here.
		if (encoding.equalsIgnoreCase("gzip"))
			in = new GZIPInputStream(in);
		else if (encoding.equalsIgnoreCase("deflate"))
			in = new InflaterInputStream(in);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1; corrupt compressed data surfaces as an
		// IOException from read.
		for (int count = in.read(buffer); count != -1; count = in.read(buffer))
			out.write(buffer, 0, count);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
