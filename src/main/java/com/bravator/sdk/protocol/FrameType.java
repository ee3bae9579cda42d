/*
 * The codes are fixed bytes, so reordering the constants does not change them.
 */
package com.bravator.sdk.protocol;

/**
 * 帧的类型
 */
public enum FrameType {
	enum_INVALID(0), enum_HELLO(1), enum_CMD(2);

	private final byte code;

	FrameType(int code) {
		this.code = (byte) code;
	}

	public final byte code() {
		return code;
	}
}
