package com.bravator.sdk.protocol;

import java.math.BigInteger;

/**
 * 客户端握手协议
 */
public final class HelloFrame extends Frame {
	/** 帧版本号 */
	private byte[] version;
	/** 客户端公开标识 */
	private byte[] publisherId;
	/** 客户端公开标识hash值 */
	private byte[] publisherHash;	

	/**
	 * +------------------+------------- +--------------------+ <br/>
	 * | version(2 bytes) | publisherId  | publisherHash(HEX) | <br/>
	 * |                  | (32 bytes)   |   (32 bytes)       | <br/>
	 * |                  | 公开标识     | 公开标识hash值     | <br/>
	 * +------------------+------------- +--------------------+ <br/>
	 * 每段之前以及结尾为分隔符 <br/>
	 */
	public HelloFrame() {
		// 63 differs from the envelope's 33, so the two frame levels are counted separately.
		type = FrameType.enum_HELLO.code();
		delimiter = 63;
		version = new byte[2];
		publisherId = new byte[32];
		publisherHash = new byte[32];
				
		segments.add(version);
		segments.add(publisherId);
		segments.add(publisherHash);
	}

	/**
	 * 设置版本号
	 */
	public final void setVersion() {	
		// Version 1.0.
		version[0] = 1;
		version[1] = 0;	
	}
	
	/**
	 * 设置 publisher id
	 * 
	 * @param value = 出版商 id 字串值
	 */
	public final void setPublisherId(String value) {
		int length = value.length();
		if (length > publisherId.length) {
			// Ids longer than 32 characters are rejected before any field changes.
			throw HelloFrame.<RuntimeException>sneakyThrow(new Exception(
					"The length of Publisher ID must be less than " +
					String.valueOf(publisherId.length)));
		}
		
		// 先清空
		ByteUtil.clear(publisherId);
		// 然后再赋值
		ByteUtil.writeString(publisherId, value);

		// base5 形式的大整数
		BigInteger bigNum = parseBase5(value);
		// publisher hash值
		String hashString = bigNum.toString(16);
		// 先清空
		ByteUtil.clear(this.publisherHash);
		// 然后再赋值
		ByteUtil.writeString(this.publisherHash, hashString);
	}

	/**
	 * 不声明地抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure lets a checked exception escape undeclared. The return type lets callers write
		// "throw".
		throw (T) thrown;
	}
}
