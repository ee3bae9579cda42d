/*
 * The frame used for type bytes that ByteUtil.toClassName does not recognize.
 */
package com.bravator.sdk.protocol;

/**
 * 无法解析的帧
 */
public final class InvalidFrame extends Frame {
	public InvalidFrame() {
		type = FrameType.enum_INVALID.code();
	}
}
