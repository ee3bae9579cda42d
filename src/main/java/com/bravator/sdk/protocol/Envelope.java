/*
 * Wraps one inner frame for the wire: a header of a payload-type byte, a 32-byte publisher id and
 * a 2-byte sequence, each led by the delimiter byte 33, then the inner frame's own encoding and a
 * closing 33. encode and computeLength add the inner frame to the header that Frame lays out.
 * decode checks the outer delimiters, reads the header, builds the inner frame from the class
 * ByteUtil.toClassName names for the type byte, and lets it validate and decode the bytes between
 * header and closing delimiter. Each decode that returns 0 first stores an InvalidFrame as
 * payload.
 */
package com.bravator.sdk.protocol;

/**
 * @class 信封
 *  信封1个byte的类型, 指定 payload 的帧类型
 */
public final class Envelope extends Frame {
	/**
	 * 数据类型字段(1-byte)
	 */
	private byte[] payloadType = new byte[1];

	/**
	 * 持有此信封的数据
	 */
	private Frame payload;

	/**
	 * 出版商的 id 字节数组
	 */
	public byte[] publisherId = new byte[32];
	
	/**
	 * 序列号
	 */
	private byte[] sequence = new byte[2];

	/**
	 * 创建实例并注册 segments, 序列号为默认值
	 */
	public Envelope() {
		this.delimiter = 33;
		this.registerSegments();
		// Until setPayload is called, encode emits only the header and closing delimiter, 40
		// bytes.
		this.setSequence(0);
	}

	/**
	 * 指定字节数组来创建实例并注册 segments
	 * @param v
	 */
	public Envelope(byte[] v) {
		this.delimiter = 33;
		this.registerSegments();
		// The decode result is dropped, so a failure shows only as an InvalidFrame payload.
		this.decode(v);
	}
	
	/**
	 * 序列号设置
	 * @param v
	 */
	private void setSequence(int v) {
		byte[] bytes = ByteUtil.toBytes(v);
		ByteUtil.copy(this.sequence, 0, bytes, 0, this.sequence.length);
	}

	/**
	 * 整个信封的大体结构如下...
	 * +-------------------+-----------------------+-----------+ <br/>
	 * | payload type(1 B) | publisher id(32 byte) | 序列号(2) | <br/>
	 * +-------------------+-----------------------+-----------+<br/>
	 */
	private void registerSegments() {
		this.segments.add(this.payloadType);
		this.segments.add(this.publisherId);
		this.segments.add(this.sequence);
	}

	@Override
	public final int decode(byte[] v) {
		int length = v.length;
		boolean dataValid;
		if (v.length == 0) {
			dataValid = false;
		} else {
			// Five delimiters are needed: one before each header field, one after the sequence and
			// the closing one; trailing zero bytes are skipped first so the check ends on the last
			// real byte.
			int delimiterCount = this.segments.size() + 2;
			int lastIndex;
			// 跳过尾部的 0 字节
			for (lastIndex = v.length - 1; v[lastIndex] == 0 && lastIndex > 0; lastIndex--) {
			}
			dataValid = lastIndex == 0 ? false : this.checkDelimiters(v, delimiterCount, 0, lastIndex);
		}
		if (dataValid) {
			// Frame's decoding copies the three header fields and returns 39 on success, the index
			// where the inner frame starts: 35 field bytes plus four delimiters.
			int payloadStart = super.decode(v);
			if (payloadStart == 0) {
				this.setPayload(new InvalidFrame());
				return 0;
			}

			int lastDelimiterIndex = length - 1;
			// 找到尾部分隔符索引
			while (v[lastDelimiterIndex] != this.delimiter && lastDelimiterIndex > 0) {
				--lastDelimiterIndex;
			}

			// Example: a command frame with a 5-byte payload fills 39..55, the closing 33 sits at
			// 56, and endIndex becomes 55.
			if (payloadStart >= lastDelimiterIndex || lastDelimiterIndex == 0) {
				this.setPayload(new InvalidFrame());
				return 0;
			}

			int endIndex = lastDelimiterIndex - 1;
			// 信封已经没用了, 只取出payload
			
			// 获取此次数据的type
			String toClass = ByteUtil.toClassName(this.payloadType[0]);
			
			try {
				Frame payload = (Frame) Class.forName(toClass)
						.newInstance();
				
				if (payload.validateRange(v, payloadStart, endIndex) 
						&& payload.decodeFrom(v, payloadStart, endIndex) > 0) {
					this.setPayload(payload);
					// Success returns the full array length, trailing zeros included, not the
					// index of the closing delimiter.
					return length;
				}
			} 
			catch (ClassNotFoundException e) {
			} 
			catch (IllegalAccessException e) {
			} 
			catch (InstantiationException e) {
			}
		}
		this.setPayload(new InvalidFrame());

		return 0;
	}

	/** 获取持有的数据 */
	public final Frame getPayload() {
		return this.payload;
	}

	/**
	 * 设置持有的数据
	 */
	public final void setPayload(Frame payload) {
		this.payload = payload;
		// The type byte is rewritten from the payload, so storing an InvalidFrame replaces the
		// decoded type as well.
		this.payloadType[0] = (byte) payload.getType();
		this.payload.setParent(this);
	}

	public final void copyHeader(Envelope other) {
		this.setPublisherId(ByteUtil.readString(other.publisherId));
		this.setSequence(ByteUtil.toInt(other.sequence));
	}

	public final void setPublisherId(String value) {
		if (value.length() > 0) {
			ByteUtil.writeString(this.publisherId, value);
		} else {
			ByteUtil.clear(this.publisherId);
		}
	}

	/**
	 * 重载 Frame的encode()
	 * 组帧
	 */
	@Override
	public final byte[] encode() {
		// The header takes 39 bytes and super.encode sizes its array with this class's
		// computeLength, so the inner frame fits from offset 39 and the last slot is left for the
		// closing delimiter.
		int headerLength = super.computeLength();
		byte[] dataBytes = super.encode();
		
		if (this.payload != null) {
			byte[] encodeData = this.payload.encode();
			ByteUtil.copy(dataBytes, headerLength, encodeData, 0,
					encodeData.length);
		}

		dataBytes[dataBytes.length - 1] = this.delimiter;
		return dataBytes;
	}

	/**
	 * 信封装载的数据类型
	 * 
	 */
	@Override
	public final int getType() {
		// A zero type byte with a payload present falls back to the payload's own type.
		return this.payloadType[0] == 0 && this.payload != null ? this.payload
				.getType() : ByteUtil.toUnsigned(this.payloadType[0]);
	}

	/**
	 * 判断两个信封的序列号是否相同
	 * @param env
	 * @return
	 */
	public final boolean sameSequence(Envelope env) {
		return ByteUtil.toInt(this.sequence) == ByteUtil
				.toInt(env.sequence);
	}

	/**
	 * 根据 segments 的长度取每段的长度以及每段的分隔符,按其子类计算出此类的总输出数据大小
	 */
	@Override
	protected final int computeLength() {
		int result = super.computeLength();
		if (this.payload != null) {
			// With a 5-byte command payload this gives 39 + 17 + 1 = 57.
			result += this.payload.computeLength();
		}

		// 信封尾分隔符的长度
		++result;
		return result;
	}

	/**
	 * 递增序号 sequence
	 */
	public final void incrementSequence() {
		// setSequence keeps only the first two bytes that ByteUtil.toBytes gives for the new
		// value.
		this.setSequence(ByteUtil.toInt(this.sequence) + 1);
	}
}
