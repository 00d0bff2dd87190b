package com.quanoren.auto.commons.activedirectory;

import com.quanoren.commons.io.Unsigned;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Formatter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class SID implements Comparable<SID> {
	/**
	 * Well-known SID of the built-in Administrators group.
	 */
	public static final SID ADMINISTRATORS = parseString("S-1-5-32-544");
	public static final SID USERS = parseString("S-1-5-32-545");
	/**
	 * Suffix matched against the trailing relative identifier of a domain SID string; it is not a
	 * complete SID.
	 */
	public static final String DOMAIN_USERS = "-513";

	private final byte[] sid;

	/**
	 * Equal to 2^32. Identifier authorities at or above this value print in hex, for example
	 * 0x100000000.
	 */
	private static final long IDENTIFIER_MAX_DEC = 4294967296L;

	public SID(byte[] sid) {
		// The array is copied so that later changes to the caller's array cannot change this SID.
		this.sid = Arrays.copyOf(sid, sid.length);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(sid);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof SID) {
			// When one SID is a prefix of the other, the shorter one sorts first, so S-1-5-32 and
			// S-1-5-32-544 differ.
			return compareTo((SID) obj) == 0;
		}

		return false;
	}

	public static SID parseString(String sid) {
		StringTokenizer st = new StringTokenizer(sid, "-");
		Byte revision = null;
		byte subCount = 0;
		byte[] identifier = new byte[6];
		// Room for 15 sub-authorities of 4 bytes each; a sixteenth throws BufferOverflowException.
		ByteBuffer subAuthority = allocateTempHeapBuffer(60);

		try {
			if (!st.nextToken().equals("S")) {
				throw new IllegalArgumentException("Invalid SID format " + sid);
			}

			revision = Byte.parseByte(st.nextToken());

			String identAuth = st.nextToken();

			int radix = 10;
			if (identAuth.startsWith("0x")) {
				radix = 16;
				identAuth = identAuth.substring(2);
			}

			ByteBuffer identBytes = allocateTempHeapBuffer(8);
			// The authority is written big-endian into 8 bytes, and the low 6 bytes form the
			// identifier. For example, 5 becomes 00 00 00 00 00 05.
			identBytes.putLong(Long.parseLong(identAuth, radix));

			// Indexes 0 and 1 are padding so we throw them away.
			identBytes.position(2);
			identBytes.get(identifier);

			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				radix = 10;

				if (token.startsWith("0x")) {
					radix = 16;
					token = token.substring(2);
				}

				// Alloc a long to match the largest possible potential uint32 value
				ByteBuffer fullBytes = allocateTempHeapBuffer(8);
				// Sub-authorities are stored little-endian, so the low 4 bytes of the long come
				// first. For example, 544 becomes 20 02 00 00.
				fullBytes.order(ByteOrder.LITTLE_ENDIAN);
				// Values wider than 4 bytes are not checked here.
				fullBytes.putLong(Long.parseLong(token, radix));

				// Indexes 4-7 are always padding, so we throw them away.
				fullBytes.position(0);
				byte[] buf = new byte[fullBytes.remaining() - 4];
				fullBytes.get(buf);
				subAuthority.put(buf);
				// A byte counter wraps after 127, but the 60-byte buffer limits the count to 15
				// first.
				subCount++;
			}
		} catch (NoSuchElementException e) {
			throw new IllegalArgumentException("Invalid SID format " + sid, e);
		}

		/* Use a buffer large enough for the maximum SID size,
		 * then copy the used part to a byte[], then construct the SID object.
		 */
		ByteBuffer sidBuffer = allocateTempHeapBuffer(68);

		// Pull the bytes out of the subAuthority ByteBuffer, eliminating
		// any extra space that might be left on the end.
		byte[] subAuthArray = new byte[subAuthority.position()];
		subAuthority.position(0);
		subAuthority.get(subAuthArray);

		sidBuffer.put(revision.byteValue()).put(subCount).put(identifier).put(subAuthArray);
		byte[] sidArray = new byte[sidBuffer.position()];
		sidBuffer.position(0);
		sidBuffer.get(sidArray);

		return new SID(sidArray);
	}

	@Override
	public String toString() {
		// Layout: byte 0 is the revision, byte 1 the sub-authority count, bytes 2-7 the big-endian
		// authority, then 4 little-endian bytes for each sub-authority.
		short revision = Unsigned.fromOctet(sid[0]);
		short subCount = Unsigned.fromOctet(sid[1]);
		long ident = this.getIdentifierAuthority();
		StringBuilder sb = new StringBuilder();

		sb.append("S-");
		sb.append(revision);
		sb.append("-");

		if (ident >= IDENTIFIER_MAX_DEC) {
			sb.append("0x");
			sb.append(Long.toHexString(ident));
		} else {
			sb.append(ident);
		}

		for (int i = 0; i < subCount; ++i) {
			sb.append("-");
			sb.append(getSubAuthority(i));
		}

		return sb.toString();
	}

	/**
	 * Get the unsigned (6 byte) Identifier Authority portion of the SID.
	 */
	private long getIdentifierAuthority() {
		ByteBuffer identAuth = allocateTempHeapBuffer(8);
		// Two zero bytes pad the 6-byte authority to 8 so it can be read as one big-endian long.
		identAuth.put(Unsigned.toOctet(0));
		identAuth.put(Unsigned.toOctet(0));

		for (int i = 2; i < 8; ++i) {
			identAuth.put(sid[i]);
		}

		identAuth.position(0);
		return identAuth.getLong();
	}

	private long getSubAuthority(final int index) {
		ByteBuffer sub = allocateTempHeapBuffer(4);
		sub.order(ByteOrder.LITTLE_ENDIAN);

		// Sub-authority i occupies bytes 8+4i through 11+4i, for example bytes 12-15 when i = 1.
		for (int j = 8 + (index * 4); j < 8 + (index * 4) + 4; ++j) {
			sub.put(sid[j]);
		}

		sub.position(0);
		return Unsigned.fromInt(sub.getInt());
	}

	public byte[] getBytes() {
		return Arrays.copyOf(sid, sid.length);
	}

	public String toHexString() {
		StringBuilder sb = new StringBuilder(sid.length * 3);
		Formatter formatter = new Formatter(sb);

		try {
			for (byte b : sid) {
				// Each byte is written as a backslash followed by two hex digits, the escaped form
				// used in LDAP filters, so the result is three characters per byte.
				formatter.format("\\%02X", b);
			}
		} finally {
			formatter.close();
		}

		return sb.toString();
	}

	/**
	 * If the SIDs are the same length, compare each set of sub authorities
	 * separately. If the SIDs are of differing lengths, then only compare until
	 * the end of one of them is reached. Return one as being less than the other
	 * based off the byte signature.
	 */
	@Override
	public int compareTo(final SID other) {
		byte[] sidToCompare = other.getBytes();

		if (Unsigned.fromOctet(sid[0]) == Unsigned.fromOctet(sidToCompare[0])) {
			if (this.getIdentifierAuthority() == other.getIdentifierAuthority()) {
				short subCount = Unsigned.fromOctet(sid[1]);
				short otherSubCount = Unsigned.fromOctet(sidToCompare[1]);

				int length = subCount < otherSubCount ? subCount : otherSubCount;

				for (int i = 0; i < length; ++i) {
					long subAuth = this.getSubAuthority(i);
					long otherSubAuth = other.getSubAuthority(i);

					if (subAuth != otherSubAuth) {
						// Both values are unsigned 32-bit numbers held in longs, compared as longs.
						return Long.compare(subAuth, otherSubAuth);
					}
				}

				return subCount - otherSubCount;
			} else {
				return Long.compare(this.getIdentifierAuthority(), other.getIdentifierAuthority());
			}
		}

		return Unsigned.fromOctet(sid[0]) - Unsigned.fromOctet(sidToCompare[0]);
	}

	private static ByteBuffer allocateTempHeapBuffer(int size) {
		return ByteBuffer.allocate(size);
	}
}
