/*
 * Starts the Main activity under Robolectric with native graphics, advances the main looper past
 * the splash, then draws the window's decor view into a bitmap and saves it as a PNG image for
 * inspection.
 */
package com.dortevan.KM_HappyBirthday;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: `mvn -q test -Dtest=MainLauncher` runs Main through its splash and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class MainLauncher {
	@Test
	public void start() throws Exception {
		// Robolectric plays no audio: each wish sound is given a length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// setup() takes the activity through creation, start and resume, so its views are laid out
		// and have a size for the bitmap.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Robolectric's main looper is paused, so idling it 4 s is what runs the posted splash
		// steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so the target folder must
		// already exist there.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Ends the activity's lifecycle once the picture is saved.
		controller.destroy();
	}
}
