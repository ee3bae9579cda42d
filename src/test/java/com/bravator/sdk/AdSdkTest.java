/*
 * Robolectric tests of the ad path end to end and of the transport factory. The main test starts
 * an activity with no server and checks that the failure is only logged. It then launches a stub
 * server on loopback as a separate Java process and advances the main looper past the 30-second
 * refresh to drive requests. Finally it checks the saved settings, the shown banner, the click
 * intent and the offline ad reloaded after a restart. Static AdsService state is reset first,
 * because it outlives each activity.
 */
package com.bravator.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.bravator.sdk.ads.AdsService;
import com.bravator.sdk.model.AdInfo;
import com.bravator.sdk.net.Transport;
import com.bravator.sdk.net.TransportFactory;
import com.bravator.sdk.storage.AdFileStore;
import com.bravator.sdk.widget.ADView;
import com.dortevan.KM_HappyBirthday.Main;
import com.dortevan.viewids.ViewIds;

import java.io.File;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private static final InetAddress LO = InetAddress.getLoopbackAddress();

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 20 s, idling the main looper on each turn so that posted
		// work runs; otherwise the test fails with timed out.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void refresh() {
		// 31 s of simulated time passes ADView's 30 s delay, so each call runs one refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
	}

	private static boolean serverUp() {
		// The server counts as up once a TCP connect to port 7070 succeeds.
		try (Socket s = new Socket(LO, 7070)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static ADView banner(Main main) {
		// The ADView is searched for among the web view's siblings.
		ViewGroup row = (ViewGroup) main.findViewById(ViewIds.webViewId).getParent();
		for (int i = 0; ; i++)
			if (row.getChildAt(i) instanceof ADView)
				return (ADView) row.getChildAt(i);
	}

	@Test(timeout = 120000)
	public void bannerShowsServerAdsAndOpensTheTappedOne() throws Exception {
		// Clears static state so that offline ads are loaded from storage again.
		AdsService.adList.clear();
		AdsService.offlineAds = null;
		Application app = RuntimeEnvironment.getApplication();
		// no server yet: the request fails quietly and the app goes on
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ADView banner = banner(main);
		// A logged ConnectException shows that the first request failed without crashing the app.
		await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.throwable instanceof ConnectException));
		refresh();
		// Nothing has been fetched, so the banner still has no image.
		assertNull(banner.getDrawable());
		assertFalse(main.isFinishing());

		// The stub server runs from source in a separate JVM, with its output in
		// target/adserver.log.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/adserver.log")).start();
		try {
			await(AdSdkTest::serverUp);
			refresh(); // first Hello: the app settings
			refresh(); // then the online ad1
			await(() -> AdsService.adList.size() > 0);
			// The settings from the first reply were saved and read back as two entries.
			assertArrayEquals(new String[] {"refresh=30", "publisher=KMHappyBirthday"},
					AdFileStore.loadConfig(main).getEntries());
			refresh(); // shows ad1, asks for the offline ad2
			// The banner now shows the online ad's image, which is 320 pixels wide.
			assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
			await(() -> AdsService.offlineAds.getAds().size() > 0);
			// the TCP transport stays bound to the first address it reached
			assertSame(TransportFactory.create("tcp", LO, 7070), TransportFactory.create("TCP", LO, 1));

			// The click's report comes back as a started VIEW activity for ad1's target page.
			banner.performClick();
			await(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent view = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://127.0.0.1:7071/ad1.html", view.getDataString());

			// a restart reads the saved offline ad back
			AdsService.offlineAds = null;
			// With offlineAds null, the AdsService built during setup reloads it from storage.
			Robolectric.buildActivity(Main.class).setup();
			AdInfo saved = (AdInfo) AdsService.offlineAds.getAds().get(0);
			assertEquals("ad2", saved.getId());
			// The saved ad keeps its one image across the reload.
			assertEquals(1, saved.getImages().size());
		} finally {
			server.destroy();
		}
	}

	@Test(timeout = 20000)
	public void transportsByName() throws Exception {
		// An unknown transport name gives null.
		assertNull(TransportFactory.create("sctp", LO, 1));
		try (DatagramSocket peer = new DatagramSocket(0, LO)) {
			peer.setSoTimeout(5000);
			// The name is matched ignoring case; the peer receives ping and answers pong to the
			// sender's address.
			Transport udp = TransportFactory.create("UDP", LO, peer.getLocalPort());
			udp.send("ping".getBytes());
			DatagramPacket got = new DatagramPacket(new byte[8], 8);
			peer.receive(got);
			assertEquals("ping", new String(got.getData(), 0, got.getLength()));
			peer.send(new DatagramPacket("pong".getBytes(), 4, got.getSocketAddress()));
			byte[] reply = new byte[4];
			udp.receive(reply);
			assertEquals("pong", new String(reply));
		}
	}
}
