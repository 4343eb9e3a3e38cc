/*
 * Joins two byte sources into one chain and checks its total length and the bytes its stream
 * yields, in order. The sources are [1, 2] and [3], so the chain's length is 3.
 */
package com.mob.tools.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class SourceChainTest {
	private static StreamSource source(final byte... bytes) {
		return new StreamSource() {
			protected InputStream getInputStream() { return new ByteArrayInputStream(bytes); }
			protected long length() { return bytes.length; }
		};
	}

	@Test
	public void chainsSourcesInOrder() throws Throwable {
		SourceChain chain = new SourceChain().append(source((byte) 1, (byte) 2)).append(source((byte) 3));
		assertEquals(3, chain.length());
		InputStream in = chain.getInputStream();
		byte[] buf = new byte[8];
		// A bulk read asking for 8 bytes returns only the first source's 2 bytes, so the next
		// source is reached on a later read.
		assertEquals(2, in.read(buf, 0, 8));
		assertEquals(3, in.read());
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(buf, 0, 8));
		assertEquals(0, in.available());
		assertEquals(1, buf[0]);
		assertEquals(2, buf[1]);
	}
}
