/*
 * Drives the Main activity under Robolectric through its splash, cake, candle blowing, shutdown
 * and ad swap. Time passes only when idle() advances the paused main looper, so each asserted
 * delay is a step of the activity's own timers. Microphone input comes from a shadow source that
 * fills each read with the current amplitude, and media length is fixed so a wish keeps playing.
 * Main's cake field and AudioRecord's position listener are reached by reflection, so the blowing
 * logic can be driven one period at a time.
 */
package com.dortevan.KM_HappyBirthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bravator.sdk.widget.ADView;
import com.dortevan.adsplash.DrawableIds;
import com.dortevan.adsplash.SplashViewIds;
import com.dortevan.adweb.AdWebController;
import com.dortevan.viewids.ViewIds;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public final class MainTest {
	/**
	 * Sample values written into each read: QUIET as background, LOUD as blowing.
	 */
	private static final int QUIET = 100, LOUD = 10000;
	/**
	 * volatile because the recording thread reads it while the test thread changes it.
	 */
	private static volatile int amplitude = QUIET;
	/**
	 * Counts reads across threads; setUp resets it so awaitThreadReads counts from 0 in each test.
	 */
	private static final AtomicInteger reads = new AtomicInteger();
	private ActivityController<Main> controller;

	@Before
	public void setUp() {
		// Every media source reports 60 s, so the wish is still playing when checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		reads.set(0);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, (short) amplitude);
				reads.incrementAndGet();
				return size;
			}
		});
		controller = Robolectric.buildActivity(Main.class).setup();
	}

	@After
	public void tearDown() {
		// closingStopsTimersAndRecording destroys the activity itself and sets controller to null
		// to skip a second destroy.
		if (controller != null) {
			controller.destroy();
		}
		// Removes the audio source so it does not carry into other tests.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void startShowsSplashImagesThenCakeAndRequestsAdPageWithStoredKeys() {
		ImageView splash = view(SplashViewIds.splashImage);
		assertEquals(R.drawable.splash01, drawableRes(splash));
		// After 2 s the splash image changes but the splash layout stays; 2 s later the main
		// layout replaces it.
		idle(2000);
		assertEquals(DrawableIds.imageRes, drawableRes(splash));
		assertVisibilities(View.VISIBLE, View.GONE);
		idle(2000);
		assertVisibilities(View.GONE, View.VISIBLE);

		SharedPreferences keys = controller.get().getSharedPreferences("KMValueStore", 0);
		String url = AdWebController.baseUrl + "ad_" + keys.getString("RndKey1", "") + "_"
				+ keys.getString("RndKey2", "") + ".html";
		assertTrue(url.matches(".*/ad_\\d+_\\d+\\.html"));
		assertEquals(url, shadowOf((WebView) view(ViewIds.webViewId)).getLastLoadedUrl());
		controller.destroy();
		// A new activity must load the same URL, so the keys are stored once and reused rather
		// than drawn anew.
		controller = Robolectric.buildActivity(Main.class).setup();
		assertEquals(url, shadowOf((WebView) view(ViewIds.webViewId)).getLastLoadedUrl());
	}

	@Test
	public void rotationKeepsTheCakeScreen() {
		// 4 s puts the activity on the cake screen before the orientation change.
		idle(4000);
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertVisibilities(View.GONE, View.VISIBLE);
	}

	@Test
	public void buttonLightsSevenFlickeringCandlesAndPlaysAWish() throws Exception {
		view(R.id.button1).performClick();
		ViewGroup cake = view(R.id.BDayCake);
		assertEquals(7, cake.getChildCount());
		// 270 ms after the click, each of the seven candles carries id 100 + i and shows the
		// fire06 frame.
		idle(270);
		for (int i = 0; i < 7; i++) {
			assertEquals(100 + i, cake.getChildAt(i).getId());
			assertEquals(R.drawable.fire06, drawableRes((ImageView) cake.getChildAt(i)));
		}
		assertTrue(cake().player.isPlaying());
	}

	@Test(timeout = 20000)
	public void steadyLoudPeriodsBlowCandlesOutOneByOneThenResultShows() throws Exception {
		view(R.id.button1).performClick();
		CakeCandles cake = cake();
		// Waits until the recorder thread is running before the listener is driven by hand.
		awaitThreadReads();
		// The listener is read from AudioRecord's private field so each call stands for one sample
		// period.
		Field field = AudioRecord.class.getDeclaredField("mPositionListener");
		field.setAccessible(true);
		AudioRecord.OnRecordPositionUpdateListener listener =
				(AudioRecord.OnRecordPositionUpdateListener) field.get(cake.recorder);
		amplitude = QUIET;
		// Five quiet periods set the background level before loud input starts.
		for (int i = 0; i < 5; i++) {
			listener.onPeriodicNotification(cake.recorder);
		}
		amplitude = LOUD;
		// The first loud period leaves all 7 candles lit; each later one puts out one, so seven
		// more calls go from 7 to 0.
		listener.onPeriodicNotification(cake.recorder);
		for (int lit = 7; lit > 0; lit--) {
			assertEquals(lit, litCandles(cake));
			listener.onPeriodicNotification(cake.recorder);
		}
		// With every candle out, the cake is emptied and the result views 800 to 802 appear.
		assertEquals(0, ((ViewGroup) view(R.id.BDayCake)).getChildCount());
		for (int id = 800; id <= 802; id++) {
			assertNotNull(view(id));
		}
		assertFalse(cake.mListening);
	}

	@Test(timeout = 20000)
	public void closingStopsTimersAndRecording() throws Exception {
		view(R.id.button1).performClick();
		CakeCandles cake = cake();
		awaitThreadReads();
		controller.destroy();
		// A candle timer still running would fail on its released view.
		idle(130000);
		assertEquals(R.drawable.splash01, drawableRes(view(SplashViewIds.splashImage)));
		assertEquals(View.GONE, view(ViewIds.webViewId).getVisibility());
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, cake.recorder.getRecordingState());
		// Stopped and uninitialized together show the recorder was both stopped and released.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, cake.recorder.getState());
		assertFalse(cake.mListening);
		controller = null;
	}

	@Test
	public void webAdAndSdkBannerSwap() {
		View web = view(ViewIds.webViewId);
		// The ADView banner is expected as the web view's sibling at index 1.
		View banner = ((ViewGroup) web.getParent()).getChildAt(1);
		assertTrue(banner instanceof ADView);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
		// At 120 s the web ad replaces the banner, and 24 s later the banner returns.
		idle(120000);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, banner.getVisibility());
		idle(24000);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	private <T extends View> T view(int id) {
		return controller.get().findViewById(id);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * getCreatedFromResId gives the resource a drawable was loaded from, so image checks compare
	 * resource ids.
	 */
	private static int drawableRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private void assertVisibilities(int splash, int main) {
		assertEquals(splash, view(SplashViewIds.splashLayout).getVisibility());
		assertEquals(main, view(SplashViewIds.mainLayout).getVisibility());
	}

	/**
	 * Main keeps its CakeCandles in a private field named cake.
	 */
	private CakeCandles cake() throws Exception {
		Field field = Main.class.getDeclaredField("cake");
		field.setAccessible(true);
		return (CakeCandles) field.get(controller.get());
	}

	// The priming read and the listening thread's first read, so no thread starts recording later.
	private static void awaitThreadReads() throws InterruptedException {
		while (reads.get() < 2) {
			Thread.sleep(10);
		}
	}

	/**
	 * Counts the true entries in candleLit.
	 */
	private static int litCandles(CakeCandles cake) {
		int lit = 0;
		for (boolean candle : cake.candleLit) {
			lit += candle ? 1 : 0;
		}
		return lit;
	}
}
