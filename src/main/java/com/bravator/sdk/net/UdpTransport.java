/*
 * Sends each byte array as one UDP datagram to a server address and port, and reads one datagram
 * per call into a caller's buffer, all through one shared instance. getInstance creates it on
 * first use with a DatagramSocket bound to any free local port; later calls keep that socket and
 * only change where send aims.
 */
package com.bravator.sdk.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * @class 基于 udp 的数据发送实现
 */
public final class UdpTransport implements Transport {	
	/** 单例 */
	private static UdpTransport instance = null;
    
	/** UDP Socket */
	private DatagramSocket socket;
	
	/** Server address */
	private InetAddress address;
	
	/** 服务端口 */
	private int port;
	
	private UdpTransport(InetAddress serverAddress, int serverPort) throws SocketException {
		this.address = serverAddress;
		this.port = serverPort;
		this.socket = new DatagramSocket();
	}
	
	public static Transport getInstance(InetAddress serverAddress, int serverPort) throws SocketException {
		// 创建单例
		if (instance == null) {
			instance = new UdpTransport(serverAddress, serverPort);
		} else {
			// Every holder of the returned Transport shares this instance, so another address or
			// port here redirects their later sends too.
			instance.address = serverAddress;
			instance.port = serverPort;
		}
		return instance;
	}

	/**
	 * 发送 data
	 * @param data - 待发送的数据
	 */
	@Override
	public final void send(byte[] data) throws IOException {
		if (this.socket == null) {
			throw new NullPointerException("Null socket.");
		}
		// 待发送包
		DatagramPacket packet = new DatagramPacket(data,
                data.length, this.address, this.port);
		// 发送包
		this.socket.send(packet);
	}

	/**
	 * 接收结果, 将结果写入 buffer
	 * 
	 * @param buffer - 承载结果的buffer
	 */
	@Override
	public final void receive(byte[] buffer) throws IOException {
		if (buffer.length > 0) {
			if (this.socket == null) {
				throw new NullPointerException("Null socket.");
			}
			
			// 待接收包
			DatagramPacket packet = new DatagramPacket(buffer,
	                buffer.length);
			// Blocks until a datagram arrives; one longer than the buffer is cut to its length,
			// and since the received length is not returned, bytes past it keep their old values.
			this.socket.receive(packet);
		}
	}
	
	@Override
	protected final void finalize()
    {
        if (this.socket != null)
        {
            this.socket.close();
        }
    }
}
