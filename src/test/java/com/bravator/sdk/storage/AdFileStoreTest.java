/*
 * Exercises AdFileStore and FileCache under Robolectric with the application context. Ads with
 * image bytes are saved and loaded back, images are deleted by ad id, and a config round-trips. A
 * zip is unpacked into a target folder, and files are written, read and touched on mounted
 * external storage.
 */
package com.bravator.sdk.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.bravator.sdk.cache.FileCache;
import com.bravator.sdk.model.AdCache;
import com.bravator.sdk.model.AdConfig;
import com.bravator.sdk.model.AdInfo;
import com.bravator.sdk.util.json.JsonHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFileStoreTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Image bytes are turned back into text and sorted, so the check ignores storage order; ad x1
	 * gives "x1[x1a, x1b]".
	 */
	private static String images(AdInfo ad) {
		List names = new ArrayList();
		for (Object b : ad.getImages())
			names.add(new String((byte[]) b));
		Collections.sort(names);
		return ad.getId() + names;
	}

	@Test
	public void savesAndLoadsAdsAndConfig() {
		AdCache cache = new AdCache();
		for (String id : new String[] {"x1", "x2"}) {
			// currentIndex starts at 5 here but reads 0 after loading, so the saved form is
			// expected not to keep it.
			AdInfo ad = JsonHelper.forAdInfo().fromJson("{id:'" + id + "',currentIndex:5}", AdInfo.class);
			ad.addImage((id + "a").getBytes());
			ad.addImage((id + "b").getBytes());
			cache.addAd(ad);
		}
		AdFileStore.saveAds(ctx, cache);
		List ads = AdFileStore.loadAds(ctx).getAds();
		// Ads must come back in the order they were added.
		assertEquals(2, ads.size());
		assertEquals("x1[x1a, x1b]", images((AdInfo) ads.get(0)));
		assertEquals("x2[x2a, x2b]", images((AdInfo) ads.get(1)));
		assertEquals(0, ((AdInfo) ads.get(0)).getCurrentIndex());
		// Deleting by "x1" empties only x1's images: its ad entry stays, and x2 keeps both images.
		AdFileStore.deleteMatching("x1", ctx);
		ads = AdFileStore.loadAds(ctx).getAds();
		assertEquals("x1[]", images((AdInfo) ads.get(0)));
		assertEquals("x2[x2a, x2b]", images((AdInfo) ads.get(1)));

		AdFileStore.saveConfig(ctx, JsonHelper.standard().fromJson("{entries:['a','b']}", AdConfig.class));
		assertArrayEquals(new String[] {"a", "b"}, AdFileStore.loadConfig(ctx).getEntries());
	}

	@Test
	public void unzipSkipsEntriesLeavingTheTarget() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// The second entry's name climbs out of the target folder and must not land in that
		// folder's parent.
		for (String name : new String[] {"d/a.txt", "../evil.txt"}) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(name.getBytes());
		}
		zip.close();
		File dir = new File(ctx.getCacheDir(), "z/ad");
		// The target path ends in a separator, and the nested entry d/a.txt needs its subfolder
		// created.
		AdFileStore.unzip(new ByteArrayInputStream(bytes.toByteArray()), dir.getPath() + "/");
		assertEquals("d/a.txt", new String(Files.readAllBytes(new File(dir, "d/a.txt").toPath())));
		assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
	}

	@Test
	public void filesOnExternalStorage() {
		// With storage marked mounted, FileCache is expected to write under the external storage
		// directory in a bravator folder, as the path checked below shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// first run: the folder is not there yet
		AdFileStore.deleteMatching("f", ctx);
		FileCache.saveFile(ctx, "f.png", "img".getBytes());
		assertArrayEquals("img".getBytes(), FileCache.loadFile(ctx, "f.png"));
		File f = new File(Environment.getExternalStorageDirectory(), "bravator/f.png");
		// Setting the time back to 1000 ms lets the check below see that touchFile moved it
		// forward.
		f.setLastModified(1000);
		assertTrue(FileCache.touchFile("f.png", ctx));
		assertTrue(f.lastModified() > 1000);
		// Touching a file that does not exist returns false.
		assertFalse(FileCache.touchFile("none.png", ctx));
	}
}
