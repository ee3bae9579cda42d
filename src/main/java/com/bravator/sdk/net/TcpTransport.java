package com.bravator.sdk.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * @class 基于 tcp 的数据发送实现
 */
public final class TcpTransport implements Transport {	
	/** 单例 */
	private static TcpTransport instance = null;
    
	/** TCP Socket */
	private Socket socket;
	
	/** Server address */
	private InetAddress address;
	
	/** 服务端口 */
	private int port;
		
	private TcpTransport(InetAddress serverAddress, int serverPort) throws IOException {
		this.address = serverAddress;
		this.port = serverPort;
		// Connects immediately. If connecting fails, instance stays null and the next call
		// retries.
		this.socket = new Socket(this.address, this.port);
	}
	
	/**
	 * Only the first call's address and port are used. Later arguments are ignored.
	 */
	public static Transport getInstance(InetAddress serverAddress, int serverPort) throws IOException {
		// 创建单例
		if (instance == null) {
			instance = new TcpTransport(serverAddress, serverPort);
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
		// 待发送流
		OutputStream out = this.socket.getOutputStream();
		// 发送
		out.write(data);
		// Flushes so the bytes go out now.
		out.flush();
	}

	/**
	 * 接收结果, 将结果写入 buffer
	 * 
	 * @param buffer - 承载结果的buffer
	 */
	@Override
	public final void receive(byte[] buffer) throws IOException {
		// An empty buffer skips the socket entirely.
		if (buffer.length > 0) {
			if (this.socket == null) {
				throw new NullPointerException("Null socket.");
			}
			
			// 待读入流
			InputStream in = this.socket.getInputStream();
			// 读入结果: a reply may come in parts, and ends with the envelope's closing delimiter
			int count = 0;
			do {
				int n = in.read(buffer, count, buffer.length - count);
				if (n < 0) {
					throw new EOFException("Connection closed.");
				}
				count += n;
			} while (count < buffer.length && buffer[count - 1] != 33);
		}
	}
	
	/**
	 * The socket is closed only when the object is collected.
	 */
	@Override
	protected final void finalize()
    {
        if (this.socket != null)
        {
            try
            {
                this.socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
