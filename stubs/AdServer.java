// A plain stand-in for the ad service, for local runs and tests; not the real service.
// Run from the project root: java stubs/AdServer.java
// TCP 7070 speaks the SDK's frames: a Hello gets the next stubs/ads/*.xml as CMD_AD_PROPERTIES
// (the first Hello of a connection gets stubs/ads/settings.json as CMD_SERVER_APP_SETTING when it
// exists), a CUSTOM_QUERY gets an ACK_CONTENT. HTTP 7071 serves the files of stubs/ads/.
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

public class AdServer {
	static final File DIR = new File("stubs/ads");
	static final AtomicInteger next = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(local, 7071), 0);
		http.createContext("/", ex -> {
			File file = new File(DIR, new File(ex.getRequestURI().getPath()).getName());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			ex.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		ServerSocket server = new ServerSocket(7070, 50, local);
		System.out.println("AdServer: frames on 127.0.0.1:7070, files on http://127.0.0.1:7071/");
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			boolean first = true;
			while (true) {
				byte[] head = new byte[39]; // ! type ! publisher(32) ! sequence(2) !
				in.readFully(head);
				byte[] reply;
				if (head[1] == 1) { // Hello: 70-byte frame, then the closing '!'
					in.readFully(new byte[71]);
					File settings = new File(DIR, "settings.json");
					if (first && settings.isFile()) {
						reply = envelope(head, 2, Files.readAllBytes(settings.toPath()));
					} else {
						File[] ads = DIR.listFiles((d, n) -> n.endsWith(".xml"));
						Arrays.sort(ads);
						reply = envelope(head, 1, Files.readAllBytes(ads[next.getAndIncrement() % ads.length].toPath()));
					}
					first = false;
				} else { // command: ? cmd ? length(2) ? checksum(4) ? payload ? !
					byte[] frame = new byte[11];
					in.readFully(frame);
					in.readFully(new byte[(frame[3] & 255 | (frame[4] & 255) << 8) + 2]);
					reply = envelope(head, frame[1] == 4 ? 3 : 0, new byte[0]);
				}
				out.write(reply);
				out.flush();
			}
		} catch (Exception e) {
			// the peer went away
		}
	}

	// an envelope of the client's header carrying a command frame
	static byte[] envelope(byte[] head, int command, byte[] payload) {
		CRC32 crc = new CRC32();
		crc.update(payload);
		long sum = crc.getValue();
		byte[] v = Arrays.copyOf(head, 39 + 11 + payload.length + 2);
		v[1] = 2;
		byte[] frame = {63, (byte) command, 63, (byte) payload.length, (byte) (payload.length >> 8), 63,
				(byte) sum, (byte) (sum >> 8), (byte) (sum >> 16), (byte) (sum >> 24), 63};
		System.arraycopy(frame, 0, v, 39, 11);
		System.arraycopy(payload, 0, v, 50, payload.length);
		v[v.length - 2] = 63;
		v[v.length - 1] = 33;
		return v;
	}
}
