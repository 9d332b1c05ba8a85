/*
 * Builds 16-byte identifiers from the current time and a shared random generator, prints them as
 * grouped hex text and compares them byte by byte.
 */
package unnamed;

import java.util.Random;

public final class Uuid {

	private static Random random;

	private final byte[] bytes = new byte[16];

	static {
		new Uuid();
	}

	private Uuid() {
	}

	public final static Uuid generate() {
		if (random == null) {
			// The generator is created and seeded from the clock on the first call only, then
			// shared by later calls.
			random = new Random(System.currentTimeMillis());
		}

		Uuid uuid = new Uuid();
		long l;

		l = System.currentTimeMillis();
		// Bytes 0 to 7 hold the millisecond time, lowest byte first.
		for (int i = 0; i < 8; ++i) {
			uuid.bytes[i] = (byte)(l & 0xFF);
			l >>= 8;
		}

		l = random.nextLong();
		for (int i = 8; i < 16; ++i) {
			uuid.bytes[i] = (byte)(l & 0xFF);
			l >>= 8;
		}

		return uuid;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer(36);
		for (int i = 0; i < 16; ++i) {
			// Dashes before bytes 4, 6, 8 and 10 give 8-4-4-4-12 hex digits, 36 characters in all.
			if ((i == 4) || (i == 6) || (i == 8) || (i == 10)) {
				sb.append('-');
			}

			int b = (bytes[i] & 0x0FF);

			// Each nibble is 0 to 15, so only the first sixteen characters, digits and lowercase
			// letters, are ever used.
			sb.append("0123456789abcdefABCDEF".charAt(b >> 4));
			sb.append("0123456789abcdefABCDEF".charAt(b & 0x0F));
		}

		return sb.toString();
	}

	public final boolean equals(Object o) {
		if (o instanceof Uuid) {
			Uuid uuid = (Uuid)o;
			for (int i = 0; i < 16; ++i) {
				if (uuid.bytes[i] != bytes[i]) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

}
