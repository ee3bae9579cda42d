/*
 * Carries one command message: a one-byte command code, a two-byte payload length and a four-byte
 * payload checksum, each led by the delimiter byte 63, then the raw payload and a closing
 * delimiter. setPayload fills length and checksum from the data; encode lets Frame lay out the
 * three fields and appends the payload; decodeFrom reads the fields back and takes the bytes up to
 * the last delimiter as payload; dispatch calls the FrameVisitor method that matches the command
 * code.
 */
package com.bravator.sdk.protocol;

import com.bravator.sdk.core.FrameVisitor;
import java.io.UnsupportedEncodingException;

/**
 * 客户端与服务端的请求与响应.
 *  ad命令 
 *  app命令
 *  发送给客户端
 */
public final class CommandFrame extends Frame {
	// payload长度
	private byte[] length;
	// payload checksum (4 bytes)
	private byte[] checksum;	
	
	private byte[] command; // command
	private byte[] payload; // payload

	/**
	 * +---------------------+-------------+----------+ <br/>
	 * |      command        | payload长度 | checksum |<br/>
	 * |     (1 byte)        | (2 bytes)   | (4 bytes)| <br/>
	 * +---------------------+-------------+----------+<br/>
	 */
	public CommandFrame() {
		type = FrameType.enum_CMD.code();
		delimiter = 63;
		command = new byte[1];
		length = new byte[2];		
		checksum = new byte[4];
		
		segments.add(command);
		segments.add(length);
		segments.add(checksum);
	}

	/**
	 * 设置此结构的 payload 长度
	 */
	private void setLength(int value) {
		byte[] bytes = ByteUtil.toBytes(value);
		ByteUtil.copy(this.length, 0, bytes, 0, 2);
	}

	/**
	 * 将字节解码为此信封的内容
	 *
	 *  @return 已使用的字节数
	 */
	@Override
	public final int decodeFrom(byte[] v, int startIndex, int endIndex) {
		int result = 0;
		int indexOfPayload; // 有效数据的起始索引
		int payloadLength; // payload长度

		int validDataLen = endIndex - startIndex + 1; // 有效数据长度

		// Frame's decoding checks the leading delimiters, copies command, length and checksum, and
		// returns the index just past the delimiter after the checksum, which is startIndex + 11;
		// 0 means the header failed.
		int nCmdIndex = super.decodeFrom(v, startIndex, endIndex);
		if (nCmdIndex == 0) {
			return 0;
		}

		// 当前的有效结束标志
		int nCmdEndIndex = endIndex;
		// 从尾部找到数据的有效结束
		for (; v[nCmdEndIndex] != delimiter && nCmdEndIndex > 0; nCmdEndIndex--) {
		}

		// The payload runs from the header end up to the last delimiter found scanning back from
		// endIndex, so delimiter bytes inside it are kept and an equal pair gives an empty
		// payload. Example: range 40..56 with v[56] = 63 gives header end 51 and a 5-byte payload
		// at 51..55.
		if (nCmdIndex > nCmdEndIndex || nCmdEndIndex == 0)
			return 0;

		indexOfPayload = nCmdIndex; // payload data的起始位置
		payloadLength = nCmdEndIndex - indexOfPayload;

		// 设置payload域
		this.payload = new byte[payloadLength];
		ByteUtil.copy(this.payload, 0, v, indexOfPayload, payloadLength);

		// Reports the whole range length, 17 in that example; the length and checksum fields are
		// copied as they came and not compared with the payload.
		result = validDataLen;

		return result;
	}

	/** 
	 * 分派 Ad 类型, 依命令而定
	 * @see com.bravator.sdk.core.FrameVisitor#onAdProperties(CommandFrame)
	 * @see com.bravator.sdk.core.FrameVisitor#onServerAppSetting(CommandFrame)
	 * @see com.bravator.sdk.core.FrameVisitor#onAckContent()
	 *
	 * @param visitor
	 * @return visitor 返回的帧, 其他命令返回 null
	 */
	@Override
	public final Frame dispatch(FrameVisitor visitor) {
		Frame result = null;

		if (command[0] == CommandType.enum_CMD_AD_PROPERTIES.code()) { // ad属性	
			result = visitor.onAdProperties(this);
		} else if (command[0] == CommandType.enum_CMD_SERVER_APP_SETTING.code()) { // app设置返回	
			result = visitor.onServerAppSetting(this);
		} else if (command[0] == CommandType.enum_CMD_ACK_CONTENT.code()) { // ack应答报文
			result = visitor.onAckContent();
		} else if (command[0] == CommandType.enum_CMD_CUSTOM_QUERY.code()) { /* 不做处理 */
		}
		return result;
	}

	/**
	 * 设置命令 
	 */
	public final void setCommand(CommandType cmdType) {
		this.command[0] = cmdType.code();
	}
	
	public final byte[] getPayload() {
		return payload;
	}

	/**
	 * 设置payload域
	 * @param data - payload
	 */
	public final void setPayload(byte[] data) {
		int size = 0;
		byte[] cksumData = null;
		if (data != null) {
			size = data.length;

			this.setLength(size);

			this.payload = new byte[size];
			ByteUtil.copy(this.payload, 0, data, 0, size);

			// The checksum field takes the first four bytes that ByteUtil.toBytes gives for
			// ByteUtil.checksum of the data, just as the length field takes the first two for the
			// size.
			cksumData = ByteUtil.toBytes(ByteUtil.checksum(data));
			ByteUtil.copy(this.checksum, 0, cksumData, 0, 4);
		} else {
			this.setLength(0);
		}
	}

	/**
	 * 重载 validateRange
	 */
	@Override
	public final boolean validateRange(byte[] v, int startIndex, int endIndex) {
		// Needs at least five delimiter bytes, one before each of the three fields, one after the
		// checksum and the closing one, with the range starting and ending on a delimiter.
		return this.checkDelimiters(v, super.segments.size() + 2, startIndex,
				endIndex);
	}

	/**
	 * 重载 encode
	 */
	@Override
	public final byte[] encode() {
		// The Frame length of 11 bytes marks the header end, so the payload is copied from there;
		// super.encode sizes its array with this class's computeLength, which leaves room for
		// payload and closing delimiter.
		int dataLength = super.computeLength();
		byte[] encodedBytes = super.encode();

		if (this.payload != null) {
			ByteUtil.copy(encodedBytes, dataLength, this.payload, 0,
					this.payload.length);
		}

		// Frame wrote its last delimiter at offset 10, so the closing one goes here at the true
		// end: with a 5-byte payload the array holds 17 bytes and this is index 16.
		encodedBytes[encodedBytes.length - 1] = this.delimiter;
		return encodedBytes;
	}

	/**
	 * 重载 computeLength
	 */
	@Override
	protected final int computeLength() {
		int result = super.computeLength();
		if (this.payload != null) {
			result += this.payload.length;
		}

		// Eleven header bytes plus the payload plus this closing delimiter, so 12 with no payload.
		++result;
		return result;
	}
	
	/**
	 * @return 返回payload转换成string
	 */
	public final String getPayloadString() {
		String ret = null;
		try {
			ret = new String(this.payload, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ret = "";
		}
		return ret;
	}
	
	/**
	 * get ad size
	 * @return 负值时返回 65000, 解析失败返回 0, 否则为服务端给出的值
	 */
	public final int getSize() {
		int nRet = 0;
		try {			
			String sSize = ByteUtil.getValue(getPayloadString(),
					"Size");
			nRet = Integer.parseInt(sSize);			
			if (nRet < 0) {
				nRet = 65000;
			}
		} catch (Exception e) {
			// skip
		}
		return nRet;
	}
}
