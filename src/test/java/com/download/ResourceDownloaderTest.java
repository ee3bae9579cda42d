/*
 * Checks ResourceDownloader against a local HTTP server. Three queued downloads, one of them a
 * 404, must each be reported to the listener in queue order with a success flag. Successful bodies
 * must land in FileCache under the resource's file name.
 */
package com.download;

import static org.junit.Assert.*;

import android.content.Context;
import com.bravator.sdk.c.DownloadListener;
import com.bravator.sdk.c.a.Resource;
import com.bravator.sdk.cache.FileCache;
import com.download.request.DownloadRequest;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

	@Test(timeout = 20000)
	public void queuedDownloadsArriveInOrderAndAreCached() throws Exception {
		// Bound to loopback on a free port; a backlog of 0 leaves the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// Each body is "data" plus the request path, so /one serves "data/one".
			byte[] body = ("data" + x.getRequestURI().getPath()).getBytes();
			boolean missing = x.getRequestURI().getPath().equals("/missing");
			// A length of -1 sends the 404 with no body.
			x.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
			if (!missing) x.getResponseBody().write(body);
			x.close();
		});
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Context ctx = RuntimeEnvironment.getApplication();
		List<Resource> got = new ArrayList<>();
		// One count per resource, success or not, so the missing file must still be reported for
		// the wait to end.
		CountDownLatch done = new CountDownLatch(3);
		ResourceDownloader d = ResourceDownloader.getInstance(new DownloadListener() {
			public void onResourceFinished(Resource r) { got.add(r); done.countDown(); }
			public Context getContext() { return ctx; }
		});
		// the socket is bound already; serving starts only once all three are queued
		d.enqueue(new DownloadRequest(base + "/one", new Resource("one.png")));
		d.enqueue(new DownloadRequest(base + "/missing", new Resource("missing.png")));
		d.enqueue(new DownloadRequest(base + "/two", new Resource("two.png")));
		server.start();
		try {
			// Allows ten seconds for all three callbacks; stopping in finally frees the port even
			// when the wait fails.
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
		// Callbacks must follow enqueue order, and the 404 resource is reported with isSuccess
		// false rather than skipped.
		assertEquals("one.png", got.get(0).getFileName());
		assertTrue(got.get(0).isSuccess());
		assertEquals("missing.png", got.get(1).getFileName());
		assertFalse(got.get(1).isSuccess());
		assertEquals("two.png", got.get(2).getFileName());
		assertTrue(got.get(2).isSuccess());
		// Only the two successful downloads are checked in the cache, byte for byte against what
		// the server sent.
		assertArrayEquals("data/one".getBytes(), FileCache.loadFile(ctx, "one.png"));
		assertArrayEquals("data/two".getBytes(), FileCache.loadFile(ctx, "two.png"));
	}
}
