package com.tornerel.tax.j.cache;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.link.Encodings;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines of text from a stream
 */
public class LineReader implements Closeable {

	public final InputStream stream;
	public byte[] buffer;

	public int pos;
	public int end;

	/**
	 * Constructs a new reader with the specified {@code charset}, which must be
	 * {@code Encodings.CHARSET}, and capacity.
	 *
	 * @param in
	 * @param size
	 * @param charset
	 */
	public LineReader(InputStream in, int size, Charset charset) {
		if (in == null || charset == null) {
			throw new NullPointerException();
		}
		if (size < 0) {
			throw new IllegalArgumentException(StringCipher.decrypt(new byte[]{}, new byte[]{}));
		}
		if (!charset.equals(Encodings.CHARSET)) {
			throw new IllegalArgumentException(StringCipher.decrypt(new byte[]{}, new byte[]{}));
		}
		stream = in;
		this.charset = charset;
		buffer = new byte[size];
	}

	public final Charset charset;

	public final void fill() throws IOException {
		int result = stream.read(buffer, 0, buffer.length);
		if (result == -1) {
			throw new EOFException();
		}
		pos = 0;
		end = result;
	}

	/**
	 * Closes this reader. This implementation closes the underlying source. Locks
	 * the reader while closing the reader.
	 *
	 * @throws IOException if an error occurs while closing the reader.
	 */
	@Override
	public void close() throws IOException {
		synchronized (stream) {
			if (buffer != null) {
				buffer = null;
				stream.close();
			}
		}
	}

	/**
	 * Reads the next line of text available from this reader. A line ends with
	 * {@code '\n'}; a {@code '\r'} right before it is dropped. The string does
	 * not include the newline sequence.
	 *
	 * @return the contents of the line.
	 * @throws IOException if this reader is closed, the end of the stream is
	 *                     reached before a newline, or some other I/O error
	 *                     occurs.
	 */
	public String readLine() throws IOException {
		synchronized (stream) {
			// Has the reader been closed?
			if (buffer == null) {
				throw new IOException(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{84, 109}));
			}
			if (pos >= end) {
				fill();
			}
			// Search for newline
			for (int charPos = pos; charPos != end; charPos++) {
				byte c = buffer[charPos];
				if (c == '\n') {
					int lineEnd = charPos;
					if (charPos != pos && buffer[charPos - 1] == '\r') {
						lineEnd--;
					}
					int lineLength = lineEnd - pos;
					String result = new String(buffer, pos, lineLength, charset.name());
					pos = charPos + 1;
					return result;
				}
			}

			class LineBuffer extends ByteArrayOutputStream {
				LineBuffer(int size) {
					super(size);
				}

				/**
				 * Returns the contents of the line as a string, read straight from
				 * the internal buf without a trailing {@code '\r'}.
				 *
				 * @return the string representation of this line buffer.
				 */
				@Override
				public String toString() {
					int length = count;
					if (length > 0 && buf[length - 1] == '\r') {
						length--;
					}
					try {
						return new String(buf, 0, length, charset.name());
					} catch (UnsupportedEncodingException e) {
						throw new AssertionError(e); // Since we control the charset this will never happen.
					}
				}
			}

			// No newline in the buffered bytes, keep reading
			LineBuffer out = new LineBuffer(end - pos + 80);
			for (; ; ) {
				out.write(buffer, pos, end - pos);
				// Mark unfilled
				end = -1;
				fill();
				// Search for newline
				for (int charPos = pos; charPos != end; charPos++) {
					byte c = buffer[charPos];
					if (c == '\n') {
						if (charPos != pos) {
							out.write(buffer, pos, charPos - pos);
						}
						pos = charPos + 1;
						return out.toString();
					}
				}
			}
		}
	}

}
