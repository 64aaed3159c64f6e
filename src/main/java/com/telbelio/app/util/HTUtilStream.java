/*
 * Reads one text line byte by byte from a pushback stream, mapping each byte straight to a char
 * without charset decoding.
 */
package com.telbelio.app.util;

import java.io.IOException;
import java.io.PushbackInputStream;

public class HTUtilStream {
	
	// Reads one line ending in '\n', '\r' or "\r\n"; returns null at end of stream
	public static String ReadLine(PushbackInputStream stream) throws IOException {
		char[] array = new char[1024];
		int size = array.length;
		int offset = 0;
		int i = -1;
		loop:
		while (!Thread.currentThread().isInterrupted()) {
			i = stream.read();
			switch (i) {
			case -1:
			case '\n':
				break loop;
			case '\r':
				int next = stream.read();
				if (next != '\n' && next != -1) {
					stream.unread(next);
				}
				break loop;
			default:
				// size counts free slots. After 1024 chars the array grows to offset + 128,
				// keeping one slot for this char.
				if (--size < 0) {
					char[] oldArray = array;
					array = new char[offset + 128];
					size = array.length - offset - 1;
					System.arraycopy(oldArray, 0, array, 0, offset);
				}
				array[offset++] = (char) (i);
				break;
			}
		}
		// Also returns null when the thread was interrupted before anything was read.
		if (i == -1 && offset == 0) {
			return null;
		}
		return String.copyValueOf(array, 0, offset);
	}
}
