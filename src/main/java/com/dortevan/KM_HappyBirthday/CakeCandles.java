/*
 * Runs the blow-out-the-candles scene: seven flickering flames on the cake layout, a random wish
 * sound, and microphone listening for blowing. The constructor opens an 8000 Hz mono recorder
 * whose periodic callbacks go to RecordPositionListener, and primes it once with PrimingThread.
 * lightCandles places the flames, starts one CandleFlickerTimer per candle and starts a
 * ListenThread. The listener calls onBlowDetected, which clears candleLit entries one at a time,
 * and the timers hide the unlit flames. When the last candle goes out or the sound has ended,
 * showResult swaps in the result images; release frees the player, recorder and timers.
 */
package com.dortevan.KM_HappyBirthday;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortevan.colors.ColorPalette;

import java.io.IOException;

public final class CakeCandles {
	private RelativeLayout cakeLayout;
	private LinearLayout   resultLayout;
	MediaPlayer   player;
	AudioRecord   recorder;
	/**
	 * Frames per read and per position notification; at 8000 Hz, 800 frames means one notification
	 * every 100 ms.
	 */
	int bufferSize;
	/**
	 * Ring of 256 sample buffers addressed by bufferIndex modulo 256; volumeLevels keeps the mean
	 * absolute amplitude measured for the matching slot.
	 */
	short audioBuffers[][];
	int   volumeLevels[];
	int   bufferIndex;
	Activity activity;
	AudioManager aManager;
	/**
	 * Flame views and their lit flags, seven of each, shared with CandleFlickerTimer, which hides
	 * any flame whose flag is false.
	 */
	ImageView candleViews[];
	private CountDownTimer[] candleFlickerTimers;
	/**
	 * unlit stays true until lightCandles runs, and while it is true the position listener only
	 * sets its baseline and skips blow detection.
	 */
	boolean mListening, unlit, candleLit[];
	/**
	 * Baseline dB from the first nonzero reading, and the previous reading; RecordPositionListener
	 * compares both with each new level.
	 */
	float mBaseDb, mLastDb;
	private Thread listenThread;
	/**
	 * Loud, steady readings counted by the listener; each detection consumes one of them.
	 */
	int mContinuousCounter;

	public CakeCandles(Activity activity, RelativeLayout cakeLayout,
			LinearLayout resultLayout) {
		bufferSize = 800;
		audioBuffers = new short[256][bufferSize];
		volumeLevels = new int[256];
		bufferIndex = 0;
		mListening = false;
		mBaseDb = 0;
		mLastDb = 0;
		mContinuousCounter = 0;
		unlit = true;
		this.activity = activity;
		this.cakeLayout = cakeLayout;
		this.cakeLayout.removeAllViews();
		this.cakeLayout.setKeepScreenOn(true);

		this.resultLayout = resultLayout;
		this.resultLayout.removeAllViews();
		this.resultLayout.setKeepScreenOn(true);

		candleViews = new ImageView[7];
		candleLit = new boolean[7];
		candleFlickerTimers = new CountDownTimer[7];

		aManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);

		int minBufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize * 10);

		// Notifications every 800 frames drive RecordPositionListener, which reads and measures
		// each block.
		recorder.setPositionNotificationPeriod(bufferSize);
		recorder.setRecordPositionUpdateListener(new RecordPositionListener(
				this));

		// PrimingThread records one buffer and then stops the recorder, leaving it initialized for
		// the ListenThread that lightCandles starts.
		listenThread = new PrimingThread(this);
		listenThread.start();
		mListening = true;
	}

	/**
	 * Builds one result image sized from the CandleR dimensions and tinted with a random palette
	 * color. The index expression yields 0 to 13; for example 0.5 * 88888 = 44444, and 44444 % 14
	 * = 8. ColorPalette.palette therefore needs at least 14 rows, each with a parseable color
	 * string in column 1.
	 */
	private ImageView createResultView(
			LinearLayout.LayoutParams layoutParams, int imageId, int rid) {
		ImageView imageView = new ImageView(activity);

		layoutParams.width = (int) activity.getResources().getDimension(
				R.dimen.CandleR_width);
		layoutParams.height = (int) activity.getResources().getDimension(
				R.dimen.CandleR_height);
	
		imageView.setLayoutParams(layoutParams);
		imageView.setId(imageId);
		imageView.setImageResource(rid);
		imageView.setBackgroundColor(Color.TRANSPARENT);

		int rand = (int) ((Math.random() * 88888) % 14);
		String rgbcolorstring = ColorPalette.palette[rand][1];
		imageView.setColorFilter(Color.parseColor(rgbcolorstring));
		return imageView;
	}

	/**
	 * Stops listening and replaces the cake with the result. The first row holds result01 and
	 * result02 at equal weight, 20 px apart on each side. The second row holds result03, pulled up
	 * 20 px by a negative top margin. The views get ids 800 to 802.
	 */
	private void showResult() {
		stopListening();
		cakeLayout.removeAllViews();
		resultLayout.removeAllViews();

		LinearLayout linearLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		linearLayout.setWeightSum(2.0f);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.weight = 1.0f;
		lp1.setMargins(0, 0, 20, 0);
		final int rid = activity.getResources().getIdentifier(
				"drawable/result01", null, activity.getPackageName());
		linearLayout
				.addView(createResultView(lp1, 800, rid));

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.weight = 1.0f;
		lp2.setMargins(20, 0, 0, 0);
		final int rid2 = activity.getResources().getIdentifier(
				"drawable/result02", null, activity.getPackageName());
		linearLayout
				.addView(createResultView(lp2, 801, rid2));

		resultLayout.addView(linearLayout);

		linearLayout = new LinearLayout(activity);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		linearLayout.setWeightSum(1.0f);
		lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.weight = 1.0f;
		lp1.setMargins(0, -20, 0, 0);
		final int rid3 = activity.getResources().getIdentifier(
				"drawable/result03", null, activity.getPackageName());
		linearLayout
				.addView(createResultView(lp1, 802, rid3));
		resultLayout.addView(linearLayout);
		resultLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Interrupts the listening thread only if it is still running and not yet interrupted.
	 * mListening is cleared either way, possibly before the thread has actually stopped.
	 */
	final void stopListening() {
		if (listenThread != null) {
			if (listenThread.isAlive() && !listenThread.isInterrupted()) {
				listenThread.interrupt();

			}
		}
		mListening = false;
	}

	/**
	 * Consumes one counted reading and marks out the lowest-numbered candle still lit, so seven
	 * detections clear candles 0 through 6. The flicker timers hide each flame on their next tick.
	 * Putting out candle 6, or the wish sound having finished, shows the result.
	 */
	protected final void onBlowDetected() {
		mContinuousCounter--;
		for (int i = 0; i < 7; i++) {
			if (candleLit[i]) {
				candleLit[i] = false;

				if (i == 6) {
					showResult();
				}
				break;
			}
		}
		if (player != null && !player.isPlaying()) {
			showResult();
		}
	}

	public final void lightCandles() {

		// Clearing unlit lets the position listener start detecting blows.
		unlit = false;
		cakeLayout.removeAllViews();
		resultLayout.removeAllViews();
		resultLayout.setVisibility(View.GONE);
		int pTop = activity.getResources().getDimensionPixelSize(
				R.dimen.CakePTop);
		int cdleHT = activity.getResources().getDimensionPixelSize(
				R.dimen.Candle_height);
		String suffixTop = "_Top";
		String suffixLeft = "_Left";
		String Candlen = "Candle";
		String Dimen = "dimen";
		String Pack = activity.getPackageName();
		String drawablePrefix = "drawable/";
		// Each flame offset adds CakePTop minus one candle height to its Candle<n>_Top dimension;
		// Main puts the same CakePTop padding on the cake image.
		int topMargin = pTop - cdleHT;
		int imageId = 100;
		int left, top;
		for (int i = 0; i < 7; i++) {
			// Positions are looked up by name, from Candle1_Left through Candle7_Top, so all
			// fourteen dimension resources must exist.
			left = activity.getResources().getDimensionPixelSize(
					activity.getResources().getIdentifier(
							Candlen + String.valueOf(i + 1) + suffixLeft, Dimen,
							Pack));
			top = activity.getResources().getDimensionPixelSize(
					activity.getResources().getIdentifier(
							Candlen + String.valueOf(i + 1) + suffixTop, Dimen,
							Pack));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(left, top + topMargin, 0, 0);

			int fireRid = activity.getResources().getIdentifier(
					drawablePrefix + "fire03", null, Pack);
			ImageView imageView = new ImageView(activity);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.width = (int) activity.getResources().getDimension(
					R.dimen.Candle_width);
			lp.height = (int) activity.getResources().getDimension(
					R.dimen.Candle_height);
			imageView.setLayoutParams(lp);
			imageView.setId(imageId++);
			imageView.setImageResource(fireRid);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundColor(Color.TRANSPARENT);
			candleViews[i] = imageView;

			cakeLayout.addView(candleViews[i]);

			candleLit[i] = true;
			// One timer per candle is created on first lighting and reused; cancelling before
			// start restarts it instead of leaving two countdowns running.
			if (candleFlickerTimers[i] == null) {
				candleFlickerTimers[i] = new CandleFlickerTimer(this, i);
			}
			candleFlickerTimers[i].cancel();
			candleFlickerTimers[i].start();
		}
		if (player != null) {
			player.release();
		}

		// Picks raw resource w1 to w5: the truncated integer modulo 5 is 0 to 4, plus 1.
		int w = (int) (Math.random() * 88888) % 5 + 1;
		int wishResourceId = activity.getResources().getIdentifier(
				"w" + String.valueOf(w), "raw", Pack);
		player = MediaPlayer.create(activity, wishResourceId);
		// Exceptions from prepare are ignored, and playback starts regardless.
		try {
			player.prepare();
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		player.start();
		// Any running priming or listening thread is interrupted first. A fresh ListenThread
		// starts only if the recorder initialized.
		stopListening();
		mListening = false;
		if (!mListening && recorder != null) {
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				listenThread = new ListenThread(this);
				listenThread.start();
				mListening = true;
			}
		}
	}

	/**
	 * Frees the player, then stops the recorder and waits for the listening thread before
	 * releasing the recorder. After that it cancels every flicker timer and drops the flame views.
	 * listenThread is never null here because the constructor sets it.
	 */
	public final void release() {
		if (player != null) {
			player.stop();
			player.release();
		}
		if (recorder != null) {
			stopListening();
			recorder.stop();
			// The listening thread may still stop the recorder, which a released one refuses.
			try {
				listenThread.join();
			} catch (InterruptedException e) {
			}
			recorder.release();
		}
		if (candleFlickerTimers != null) {
			int size = candleFlickerTimers.length;
			for (int i = 0; i < size; i++) {
				if (candleFlickerTimers[i] != null) {
					candleFlickerTimers[i].cancel();
				}
				if (candleViews[i] != null) {
					candleViews[i].setImageResource(0);
					candleViews[i] = null;
				}
			}
		}
	}
}
