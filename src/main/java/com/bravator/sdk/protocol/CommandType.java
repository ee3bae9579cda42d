/*
 * Each command's wire code is its byte value from 1 to 4, fixed by the constructor argument rather
 * than by order.
 */
package com.bravator.sdk.protocol;

/**
 * CommandFrame 的命令
 */
public enum CommandType {
	enum_CMD_AD_PROPERTIES(1), enum_CMD_SERVER_APP_SETTING(2), enum_CMD_ACK_CONTENT(3), enum_CMD_CUSTOM_QUERY(4);

	private final byte code;

	CommandType(int code) {
		this.code = (byte) code;
	}

	public final byte code() {
		return code;
	}
}
