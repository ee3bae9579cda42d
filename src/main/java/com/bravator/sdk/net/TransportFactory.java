package com.bravator.sdk.net;

import java.io.IOException;
import java.net.InetAddress;

/**
 * @class Transport 实例构造工厂
 */
public final class TransportFactory {
	/**
	 * 构造 Transport 实例
	 * 
	 * @param type - 网络协议类型(UDP, TCP)
	 * @param address - 服务的 address
	 * @param port - 服务的 port
	 * @return 对应的 Transport, 不支持的类型返回 null
	 * @throws IOException
	 */
	public static Transport create(String type, 
			InetAddress address,  
			int port) throws IOException {
		// The match ignores case. A null type throws. Any other name gives null.
		if ("udp".equals(type.toLowerCase())) {
			return UdpTransport.getInstance(address, port);
		} else if ("tcp".equals(type.toLowerCase())) {
			return TcpTransport.getInstance(address, port);
		} 
		return null;
	}
}
