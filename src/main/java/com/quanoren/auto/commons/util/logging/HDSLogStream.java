/*
 * OutputStream that logs each complete line written to it as one message on the target HDSLog at a
 * fixed level. Every byte is also copied to a substream, or to a discarding stream when null is
 * given. write and flush both synchronize on this stream, so bytes from several threads are not
 * mixed inside a single buffered line.
 */
package com.quanoren.auto.commons.util.logging;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

public class HDSLogStream extends OutputStream {

	private final HDSLog target;
	private final Level level;
	private StringBuffer buffer;
	private OutputStream substream;
	
	public HDSLogStream(HDSLog target, Level level, OutputStream substream) {
		buffer = new StringBuffer();
		this.target = target;
		this.level = level;
		this.substream = getNotNullSubstream(substream); 
	}
	
	@Override
	public synchronized void write(int b) throws IOException {
		// Each int is appended as a single character, and the same byte goes to the substream
		// right away, before any logging.
		buffer.appendCodePoint(b);
		substream.write(b);
		if (timeToFlush()) {
			flush();
		}
	}

	private boolean timeToFlush() {
		// Only called when the buffer is non-empty: in write just after an append, and in flush
		// after its length check.
		return buffer.charAt(buffer.length() - 1) == '\n';
	}

	@Override
	public synchronized void flush() {
		// nothing buffered since the last line was logged
		if (buffer.length() == 0) {
			return;
		}
		if (timeToFlush()) {
			// Drops the trailing newline so "abc\n" is logged as "abc". A partial line with no
			// newline is logged unchanged when flush or close is called.
			buffer.deleteCharAt(buffer.length() - 1);
		}
		target.log(level, buffer.toString());
		buffer = new StringBuffer();
	}
	
	@Override
	public void close() throws IOException {
		flush();
		// The substream is not closed here.
		super.close();
	}
	
	private static OutputStream getNotNullSubstream(OutputStream stream) {
		final OutputStream ret;
		if (stream != null) {
			ret = stream;
		}
		else {
			ret = ByteStreams.nullOutputStream();
		}
		return ret;
	}
}
