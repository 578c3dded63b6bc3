/*
 * Wraps a byte array as a v_2 resource: b() reports its length, c() its class, get() returns it,
 * and a() does nothing.
 */
package app.bytes;

import k3.j_2;

import q2.v_2;

public class ByteArrayResource implements v_2<byte[]> {
	private final byte[] data;

	public ByteArrayResource(byte[] data) {
		this.data = j_2.d(data);
	}

	@Override
	public void a() {
	}

	@Override
	public int b() {
		return data.length;
	}

	@Override
	public Class<byte[]> c() {
		return byte[].class;
	}

	@Override
	public byte[] get() {
		return data;
	}
}
