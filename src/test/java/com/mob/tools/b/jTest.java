package com.mob.tools.b;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class jTest {
	private static c source(final byte... bytes) {
		return new c() {
			protected InputStream a() { return new ByteArrayInputStream(bytes); }
			protected long b() { return bytes.length; }
		};
	}

	@Test
	public void chainsSourcesInOrder() throws Throwable {
		j chain = new j().a(source((byte) 1, (byte) 2)).a(source((byte) 3));
		assertEquals(3, chain.b());
		InputStream in = chain.a();
		byte[] buf = new byte[8];
		assertEquals(2, in.read(buf, 0, 8));
		assertEquals(3, in.read());
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(buf, 0, 8));
		assertEquals(0, in.available());
		assertEquals(1, buf[0]);
		assertEquals(2, buf[1]);
	}
}
