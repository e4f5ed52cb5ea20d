/*
 * Copies everything left in an input stream to an output stream through one 8192-byte buffer,
 * stopping when read returns -1, and returns the byte total.
 */
package image.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to its end.
 */
public class StreamCopier {

	/** Copies what is left of {@code in} to {@code out}; returns the number of bytes copied. Neither stream is closed. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		int read;
		while ((read = in.read(buffer)) >= 0) {
			out.write(buffer, 0, read);
			total += read;
		}
		return total;
	}
}
