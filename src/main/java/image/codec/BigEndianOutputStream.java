/*
 * Encodes ints, shorts and Rational values onto the wrapped stream through one shared 4-byte
 * ByteBuffer. The buffer is big-endian unless setByteOrder changes it, and each method returns
 * this so that calls chain.
 */
package image.codec;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BigEndianOutputStream extends FilterOutputStream {
	public final ByteBuffer buffer;

	public BigEndianOutputStream(OutputStream os) {
		super(os);
		buffer = ByteBuffer.allocate(Integer.BYTES);
	}

	public BigEndianOutputStream writeInt(int i) throws IOException {
		((Buffer)buffer).rewind();
		buffer.putInt(i);
		out.write(buffer.array());
		return this;
	}

	public BigEndianOutputStream writeRational(Rational rational) throws IOException {
		writeInt((int)rational.getNumerator());
		writeInt((int)rational.getDenominator());
		return this;
	}

	public BigEndianOutputStream writeShort(short s) throws IOException {
		((Buffer)buffer).rewind();
		buffer.putShort(s);
		// After rewind and putShort, only the first two of the four buffer bytes hold the short,
		// so only those are written.
		out.write(buffer.array(), 0, 2);
		return this;
	}

	public BigEndianOutputStream setByteOrder(ByteOrder byteOrder) {
		buffer.order(byteOrder);
		return this;
	}
}
