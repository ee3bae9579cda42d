package com.bravator.sdk.net;

import java.io.IOException;

/**
 * @class 基于某一网络协议的数据发送的接口
 */
public interface Transport {
	/**
	 * 发送 data
	 * @param data
	 * @throws IOException
	 */
	void send(byte[] data) throws IOException;

	/**
	 * 接收 data
	 * @param buffer
	 * @throws IOException
	 */
	void receive(byte[] buffer) throws IOException;
}
