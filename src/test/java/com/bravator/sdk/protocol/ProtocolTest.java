/*
 * Exercises the frame protocol end to end. Frames are wrapped in an Envelope under a publisher id,
 * encoded, decoded back from a zero-padded buffer and dispatched to a visitor that logs each
 * callback in seen. Byte-level asserts pin the command layout: a 39-byte envelope head, an 11-byte
 * header with a little-endian payload length and a CRC32, the payload, then two closing bytes.
 * Other tests cover malformed input, a TCP reply split over two writes, sizes read from XML and
 * the 32-character publisher id limit.
 */
package com.bravator.sdk.protocol;

import static org.junit.Assert.*;

import com.bravator.sdk.core.FrameVisitor;
import com.bravator.sdk.net.Transport;
import com.bravator.sdk.net.TransportFactory;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.zip.CRC32;
import org.junit.Test;

public class ProtocolTest {
	private final StringBuilder seen = new StringBuilder();
	/**
	 * One shared reply object lets assertSame prove that a result came from this visitor's
	 * callbacks.
	 */
	private final Frame reply = new InvalidFrame();

	private final FrameVisitor visitor = new FrameVisitor() {
		public Frame onAdProperties(CommandFrame f) { seen.append("ad:" + f.getPayloadString()); return reply; }
		public Frame onServerAppSetting(CommandFrame f) { seen.append("set:" + f.getPayloadString()); return reply; }
		public Frame onAckContent() { seen.append("ack"); return reply; }
	};

	private static byte[] envelope(Frame payload) {
		Envelope env = new Envelope();
		env.setPublisherId("KMHappyBirthday");
		env.setPayload(payload);
		return env.encode();
	}

	private static CommandFrame command(CommandType type, String payload) {
		CommandFrame cmd = new CommandFrame();
		cmd.setCommand(type);
		cmd.setPayload(payload.getBytes());
		return cmd;
	}

	/**
	 * Copying into 65000 bytes pads with zeros, so decode must stop at the frame's end; it is
	 * expected to report the full buffer length, and re-encoding must give back exactly the
	 * original bytes.
	 */
	private static Envelope decodePadded(byte[] bytes) {
		Envelope env = new Envelope();
		byte[] buffer = Arrays.copyOf(bytes, 65000);
		assertEquals(65000, env.decode(buffer));
		assertEquals("KMHappyBirthday", ByteUtil.readString(env.publisherId));
		assertArrayEquals(bytes, env.encode());
		return env;
	}

	@Test
	public void helloRoundTrip() {
		HelloFrame hello = new HelloFrame();
		hello.setVersion();
		hello.setPublisherId("KMHappyBirthday");
		byte[] bytes = envelope(hello);
		// 110 pins the whole encoded hello, so any change to its layout shows here.
		assertEquals(110, bytes.length);
		Envelope env = decodePadded(bytes);
		assertTrue(env.getPayload() instanceof HelloFrame);
		assertEquals(FrameType.enum_HELLO.code(), env.getType());
		// A hello is expected to dispatch to null rather than to the shared reply.
		assertNull(env.getPayload().dispatch(visitor));
	}

	@Test
	public void commandRoundTripAndDispatch() {
		String xml = "<AdvertisementProperties><Id>ad1</Id></AdvertisementProperties>";
		byte[] bytes = envelope(command(CommandType.enum_CMD_AD_PROPERTIES, xml));
		// This 63-character XML gives 39 + 11 + 63 + 2 = 115 bytes: head, command header, payload
		// and closing bytes.
		assertEquals(39 + 11 + xml.length() + 2, bytes.length);
		// The length sits little-endian at bytes 42 and 43, so 63 gives 63 and 0; bytes are
		// signed, so this sum holds only while each stays under 128.
		assertEquals(xml.length(), bytes[42] + 256 * bytes[43]);
		CRC32 crc = new CRC32();
		crc.update(xml.getBytes());
		// Bytes 45 to 48 hold the payload's CRC32; the long checksum is narrowed to int to compare
		// with ByteUtil.toInt.
		assertEquals((int) crc.getValue(), ByteUtil.toInt(Arrays.copyOfRange(bytes, 45, 49)));
		CommandFrame cmd = (CommandFrame) decodePadded(bytes).getPayload();
		assertEquals(xml, cmd.getPayloadString());
		assertSame(reply, cmd.dispatch(visitor));
		assertEquals("ad:" + xml, seen.toString());

		seen.setLength(0);
		assertSame(reply, decodePadded(envelope(command(CommandType.enum_CMD_SERVER_APP_SETTING, "{}"))).getPayload().dispatch(visitor));
		assertSame(reply, decodePadded(envelope(command(CommandType.enum_CMD_ACK_CONTENT, "x"))).getPayload().dispatch(visitor));
		// A custom query reaches none of the overridden callbacks, so it returns null and adds
		// nothing, leaving "set:{}ack".
		assertNull(decodePadded(envelope(command(CommandType.enum_CMD_CUSTOM_QUERY, "ad1"))).getPayload().dispatch(visitor));
		assertEquals("set:{}ack", seen.toString());
	}

	@Test
	public void invalidInputsDecodeToInvalidFrame() {
		byte[] good = envelope(command(CommandType.enum_CMD_ACK_CONTENT, "x"));
		byte[] unknownType = good.clone();
		// Byte 1 is the envelope's frame type; 9 is expected to match no known type.
		unknownType[1] = 9;
		// a hello cut off inside its publisher id: ? version ? ? ? !
		byte[] cutHello = Arrays.copyOf(envelope(new HelloFrame()), 46);
		// The 46-byte copy ends inside the publisher id, and the overwritten bytes keep plausible
		// separators up to that end.
		cutHello[43] = cutHello[44] = 63;
		cutHello[45] = 33;
		// Each of these inputs, from empty to truncated, must decode to 0 with an InvalidFrame
		// payload.
		byte[][] inputs = { new byte[0], new byte[200], Arrays.copyOf(good, good.length - 1), unknownType, cutHello };
		for (byte[] input : inputs) {
			Envelope env = new Envelope();
			assertEquals(0, env.decode(input));
			assertTrue(env.getPayload() instanceof InvalidFrame);
			assertEquals(FrameType.enum_INVALID.code(), env.getType());
		}
	}

	@Test(timeout = 20000)
	public void tcpReplyInPartsIsReadWholeAndAClosedConnectionFails() throws Exception {
		byte[] bytes = envelope(command(CommandType.enum_CMD_ACK_CONTENT, "x"));
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept below returns only once this transport has connected.
			Transport tcp = TransportFactory.create("tcp", server.getInetAddress(), server.getLocalPort());
			try (Socket peer = server.accept()) {
				OutputStream out = peer.getOutputStream();
				// Only 20 bytes arrive first and the rest 300 ms later from another thread, so
				// receive must keep reading until the frame is whole.
				out.write(bytes, 0, 20);
				out.flush();
				new Thread(() -> {
					try {
						Thread.sleep(300);
						out.write(bytes, 20, bytes.length - 20);
						out.flush();
					} catch (Exception e) {
					}
				}).start();
				byte[] buffer = new byte[65000];
				tcp.receive(buffer);
				assertSame(reply, new Envelope(buffer).getPayload().dispatch(visitor));
			}
			// With the peer socket closed by its try block, a further receive must throw
			// EOFException.
			try {
				tcp.receive(new byte[65000]);
				fail();
			} catch (EOFException expected) {
			}
		}
	}

	@Test
	public void sizeFromPayload() {
		assertEquals(1234, command(CommandType.enum_CMD_AD_PROPERTIES, "<a><Size>1234</Size></a>").getSize());
		// A negative size falls back to 65000, and a payload with no Size gives 0.
		assertEquals(65000, command(CommandType.enum_CMD_AD_PROPERTIES, "<Size>-5</Size>").getSize());
		assertEquals(0, command(CommandType.enum_CMD_AD_PROPERTIES, "<Id>7</Id>").getSize());
	}

	@Test
	public void publisherIdOver32Refused() {
		HelloFrame hello = new HelloFrame();
		// 32 characters is the longest accepted id; one more must throw with a message naming the
		// limit.
		hello.setPublisherId("12345678901234567890123456789012");
		try {
			hello.setPublisherId("123456789012345678901234567890123");
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("32"));
		}
	}
}
