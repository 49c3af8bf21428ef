/*
 * Wraps a classpath resource stream and keeps a running byte count in bytesRead as data is read or
 * skipped. It adds helpers that decode a little-endian int and a length-prefixed modified UTF-8
 * string. Every read and skip goes through the wrapped stream. Mark, reset, available and close
 * pass straight through.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

final public class CountingResourceStream extends InputStream {
	private InputStream stream;
	private long bytesRead;

	public final int read() throws IOException {
		// The count rises before the call, so a read that hits end of stream and returns -1 still
		// adds one.
		++bytesRead;
		return stream.read();
	}

	public final int read(final byte[] b) throws IOException {
		bytesRead += b.length;
		return stream.read(b, 0, b.length);
	}

	public final int read(final byte[] b, final int off, final int len) throws IOException {
		// Adds the requested len, not the number of bytes the wrapped stream returns.
		bytesRead += len;
		return stream.read(b, off, len);
	}

	public final int skipFully(final int len) throws IOException {
		int skipped = 0;
		// Loops because one skip may move fewer bytes than asked. It stops when len is reached or
		// skip returns zero or less, so the result can be under len.
		for (int s = 0; skipped < len && (s = (int) skip(len - skipped)) > 0; skipped += s);
		return skipped;
	}

	public final int readLittleEndianInt() throws IOException {
		int b1 = read();
		int b2 = read();
		int b3 = read();
		int b4 = read();
		// A -1 from any of the four reads makes the OR negative, so end of stream inside the int
		// throws.
		if ((b1 | b2 | b3 | b4) < 0) {
			throw new EOFException();
		}
		// Bytes 0x01, 0x02, 0x03, 0x04 read in that order give 0x04030201.
		return ((b4 << 24) + (b3 << 16) + (b2 << 8) + b1);
	}

	public final String readUtf() throws IOException {
		// 长度：首字节不小于128时再读一个字节
		int utflen = read();
		if (utflen >= 128) {
			// Two-byte length puts the low 7 bits of the first byte below the second byte, e.g.
			// 0x85 then 0x02 gives 5 | 2<<7 = 261.
			utflen = (utflen & 0x7F) | read() << 7;
		}
		final char str[] = new char[utflen];
		final byte bytes[] = new byte[utflen];
		if (utflen < 0)
			throw new IndexOutOfBoundsException();
		for (int n = 0; n < utflen; ) {
			int chunk = read(bytes, n, utflen - n);
			if (chunk < 0)
				throw new EOFException();
			n += chunk;
		}

		int count = 0;
		int strlen = 0;

		while (count < utflen) {
			final int c = bytes[count] & 0xFF;
			switch (c >> 4) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// 0xxxxxxx
					++count;
					str[strlen++] = (char) c;
					break;

				case 12:
				case 13: {
					// 110x xxxx 10xx xxxx
					count += 2;
					if (count > utflen) {
						throw new UTFDataFormatException();
					}
					final int c2 = bytes[count - 1];
					if ((c2 & 0xC0) != 0x80) {
						throw new UTFDataFormatException();
					}
					str[strlen++] = (char) (((c & 0x1F) << 6) | (c2 & 0x3F));
					break;
				}

				case 14: {
					// 1110 xxxx 10xx xxxx 10xx xxxx
					count += 3;
					if (count > utflen) {
						throw new UTFDataFormatException();
					}
					final int c2 = bytes[count - 2];
					final int c3 = bytes[count - 1];
					if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
						throw new UTFDataFormatException();
					}
					str[strlen++] = (char) (((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
					break;
				}

				// Lead bytes whose high nibble is 8 to 11 or 15 land here and are rejected.
				default:
					throw new UTFDataFormatException();
			}
		}
		return new String(str, 0, strlen);
	}

	public final long skip(long n) throws IOException {
		final long s = stream.skip(n);
		bytesRead += s;
		return s;
	}

	public final int available() throws IOException {
		return stream.available();
	}

	public final void close() throws IOException {
		stream.close();
	}

	public final synchronized void mark(int readLimit) {
		stream.mark(readLimit);
	}

	public final synchronized void reset() throws IOException {
		stream.reset();
	}

	public final boolean markSupported() {
		return stream.markSupported();
	}

	public CountingResourceStream(final String filePath) {
		stream = this.getClass().getResourceAsStream(filePath);
		bytesRead = 0;
	}

}
