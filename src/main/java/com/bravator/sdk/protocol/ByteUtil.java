/*
 * Byte helpers for the frame protocol: fixed-width string fields, little-endian ints, CRC32, and
 * the lookup from a type byte to a frame class.
 */
package com.bravator.sdk.protocol;

import java.util.zip.CRC32;

/**
 * 字节数组工具
 */
public final class ByteUtil {
	public static final void clear(byte[] v) {
		for (int i = 0; i < v.length; i++) {
			v[i] = 0;
		}
	}

	/** 写入字串的字节, 超出数组的部分截掉 */
	public static final void writeString(byte[] dst, String value) {
		// Only the bytes that fit are copied, and the rest of dst keeps its old data, so clear it
		// first if a shorter string must read back alone; both directions use the platform default
		// charset.
		byte[] bytes = value.getBytes();
		copy(dst, 0, bytes, 0, bytes.length);
	}

	/** 读到第一个 0 为止 */
	public static final String readString(byte[] v) {
		int n = 0;
		while (n < v.length && v[n] != 0) {
			n++;
		}
		return new String(v, 0, n);
	}

	/** 4 bytes, little-endian */
	public static final byte[] toBytes(int value) {
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Example: 0x01020304 gives the bytes 04 03 02 01.
			result[i] = (byte) (value >> (8 * i));
		}
		return result;
	}

	/** little-endian */
	public static final int toInt(byte[] v) {
		int result = 0;
		// Reads from the last byte down, so those bytes give back 0x01020304; for arrays longer
		// than four, only the first four bytes survive the shifts.
		for (int i = v.length - 1; i >= 0; i--) {
			result = (result << 8) | toUnsigned(v[i]);
		}
		return result;
	}

	public static final int toUnsigned(byte b) {
		return b & 0xFF;
	}

	/**
	 * @return 复制的字节数, 无可复制时为 0
	 */
	public static final int copy(byte[] dst, int dstIndex, byte[] src, int srcIndex, int length) {
		// count is the smallest of the request and the room left in either array: dst of 4, src of
		// 6 and length 6 copy 4 bytes; a start past the end returns 0.
		int count = Math.min(length, Math.min(dst.length - dstIndex, src.length - srcIndex));
		if (count <= 0) {
			return 0;
		}
		System.arraycopy(src, srcIndex, dst, dstIndex, count);
		return count;
	}

	/** CRC32 */
	public static final int checksum(byte[] v) {
		CRC32 crc = new CRC32();
		crc.update(v);
		// The unsigned 32-bit CRC is cast to int, so values above 2^31-1 come back negative.
		return (int) crc.getValue();
	}

	/** 类型码对应的帧类名 */
	public static final String toClassName(byte type) {
		// Any unknown code, including 0, maps to InvalidFrame.
		if (type == FrameType.enum_HELLO.code()) {
			return HelloFrame.class.getName();
		} else if (type == FrameType.enum_CMD.code()) {
			return CommandFrame.class.getName();
		}
		return InvalidFrame.class.getName();
	}

	/**
	 * @return XML 中 <key>…</key> 的文本, 没有时为 null
	 */
	public static final String getValue(String text, String key) {
		String open = "<" + key + ">";
		// Plain text search, not XML parsing: it takes the first opening tag and the first closing
		// tag after it, so getValue("<a>x</a>", "a") gives x.
		int start = text.indexOf(open);
		if (start < 0) {
			return null;
		}
		start += open.length();
		int end = text.indexOf("</" + key + ">", start);
		if (end < 0) {
			return null;
		}
		return text.substring(start, end);
	}
}
