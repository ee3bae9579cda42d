package com.bravator.sdk.protocol;

import com.bravator.sdk.core.FrameVisitor;
import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

/**
 * @class 有 type 属性的数据帧
 */
public abstract class Frame {
	/**
	 * 帧的类型
	 */
	protected byte type;	
	/**
	 * 数据段的起始、结束标志
	 */
	protected byte delimiter;
	/**
	 * 所属的（存放此实例的）Envelope
	 */
	private Envelope parent;
	
	/**
	 * 此帧的数据段
	 */
	protected List segments = new LinkedList();

	Frame() {
	}

	/**
	 * 从字符转成base5的BigInteger
	 * @param s
	 * @return
	 */
	protected static BigInteger parseBase5(String s) {
		// Starts at zero, so an empty string yields 0.
		BigInteger result = new BigInteger("0");
		BigInteger base = BigInteger
				.valueOf(5L);
		byte[] bytes = s.getBytes();

		int i = 0;
		while (i < bytes.length) {
			// Each byte is multiplied in as a signed value and is not limited to 0..4. For
			// example, "AB" gives 65*5+66 = 391.
			result = result.multiply(base).add(
					BigInteger.valueOf(bytes[i]));
			i++;
		}

		return result;
	}
	
	/**
	 * The whole array is the range, so its last byte must be the closing delimiter.
	 */
	public int decode(byte[] v) {
		return this.decodeFrom(v, 0, v.length - 1);
	}
	
	/**
	 * 从起始位置 index 解帧
	 * @param v
	 * @param index
	 * @param throughIndex
	 * @return 解析后的下一个索引, 失败返回 0
	 */
	public int decodeFrom(byte[] v, int index, int throughIndex) {
		int newIndex = 0;
		// At least two bytes are needed, and the range must lie inside v. Any failure returns 0.
		if (v != null && throughIndex - index + 1 > 0
				&& throughIndex < v.length && index >= 0 && throughIndex > 0) {
			int count;
			for (count = 0; count < this.segments.size(); ++count) {
				// Every segment must be preceded by this frame's delimiter.
				if (v[index] != this.delimiter) {
					return newIndex;
				}

				int segmentIndex = ++index;
				byte[] segment = (byte[]) this.segments.get(count);
				index += segment.length;
				// The bytes are copied into the segment's fixed-size array. A segment that leaves no
				// room for a following delimiter in the range, or a 0 result from ByteUtil.copy,
				// counts as failure, and the segment is zeroed.
				if(index > throughIndex || ByteUtil.copy(segment, 0, v, segmentIndex, segment.length) == 0) {
					ByteUtil.clear(segment);
					return newIndex;
				}
			}

			if (count != this.segments.size()) {
				return newIndex;
			} else {
				// This skips the delimiter after the last segment. For segments of 1 and 2 bytes,
				// "D a D b b D" decoded from 0 returns 6.
				++index;
				return index;
			}
		} else {
			return newIndex;
		}
	}
	
	/**
	 * 
	 * @param visitor
	 * @return
	 */
	public Frame dispatch(FrameVisitor visitor) {
		// The base frame handles no command. Subclasses override this.
		return null;
	}

	/**
	 * 设置此实例的parent引用
	 * @param parent
	 */
	public final void setParent(Envelope parent) {
		this.parent = parent;
	}

	/**
	 * 验证 byte[] v 的范围[startIndex, endIndex]内的, 由宿主 delimiter 分隔的数量不少于指定的个数, 
	 * 
	 * @param v
	 * @param delimiterCount 分隔符数量
	 * @param startIndex 起始位置
	 * @param endIndex  结束位置
	 * @return 在[startIndex, endIndex]范围内, 由delimiter分隔的数量不少于 delimiterCount 则true, 否则false
	 */
	protected final boolean checkDelimiters(byte[] v, int delimiterCount,
			int startIndex, int endIndex) {
		int curDelimiterCount = 0;
		boolean result = false;

		if (v != null) {
			int len = endIndex - startIndex + 1;

			// Both ends of the range must be delimiters.
			if (len >= 2 && v[startIndex] == this.delimiter 
					&& v[endIndex] == this.delimiter) {
				
				for (int i = startIndex; i < startIndex + len; ++i) {
					if (v[i] == this.delimiter) {
						++curDelimiterCount;
					}

					// Counting stops as soon as enough delimiters are found.
					if (curDelimiterCount == delimiterCount) {
						break;
					}
				}

				if (delimiterCount <= curDelimiterCount) {
					result = true;
				}
			}
		}

		return result;
	}
	
	/**
	 * 子类可重载
	 * @param v
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	public boolean validateRange(byte[] v, int startIndex, int endIndex) {
		// One delimiter comes before each segment, plus one after the last.
		return this.checkDelimiters(v, this.segments.size() + 1, startIndex, endIndex);
	}

	/**
	 * 组帧数据为字节数组
	 * @return 组帧后的字节, 数组长度为帧实际长度
	 */
	public byte[] encode() {
		// computeLength is virtual, so subclasses get room for their extra bytes. The delimiter
		// written below then ends the header, and the subclass fills the rest.
		byte[] dataBytes = new byte[this.computeLength()];
		int segmentCount = this.segments.size();
		int segmentIndex = 0;
		int arrayIndex = 0;
		while (segmentIndex < segmentCount) {
			dataBytes[arrayIndex++] = this.delimiter;
			byte[] segment = (byte[]) this.segments.get(segmentIndex++);
			ByteUtil.copy(dataBytes, arrayIndex, segment, 0, segment.length);
			arrayIndex += segment.length;
		}
		dataBytes[arrayIndex] = this.delimiter;
		return dataBytes;
	}

	/**
	 * type 字节转 int
	 * @return
	 */
	public int getType() {
		// Returns 0..255.
		return ByteUtil.toUnsigned(this.type);
	}

	/**
	 * 计算各数据段长度、每段前的分隔符以及结尾分隔符的总长度
	 * @return 按 segment 数量计算出的数组大小
	 */
	protected int computeLength() {
		int segmentBytesLen = 0;
		int i = 0;
		while (i < this.segments.size()) {
			segmentBytesLen += 
					((byte[]) this.segments.get(i)).length;
			++i;
		}
		// For example, HelloFrame gives 2+32+32 segment bytes plus 3 delimiters plus 1 trailing,
		// which is 70.
		return segmentBytesLen + this.segments.size() + 
				1;
	}
}
