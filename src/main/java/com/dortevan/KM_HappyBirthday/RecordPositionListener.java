/*
 * Measures each 800-frame audio block and decides when the user is blowing, in which case it calls
 * CakeCandles.onBlowDetected.
 */
package com.dortevan.KM_HappyBirthday;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.util.Log;

final class RecordPositionListener implements
AudioRecord.OnRecordPositionUpdateListener {

private CakeCandles owner;

RecordPositionListener(CakeCandles owner) {
	this.owner = owner;
}

@Override
public final void onMarkerReached(AudioRecord recorder) {}

@Override
public final void onPeriodicNotification(AudioRecord recorder) {
	long sumVolume   = 0;
	short buffer[]   = owner.audioBuffers[++owner.bufferIndex % owner.audioBuffers.length];
	recorder.read(buffer, 0, owner.bufferSize);
	for (int i = 0; i < owner.bufferSize; ++i) {
		sumVolume += Math.abs(buffer[i]);
	}
	owner.volumeLevels[owner.bufferIndex % owner.audioBuffers.length] = (int) 
	(sumVolume / owner.bufferSize);
	owner.bufferIndex %= owner.audioBuffers.length;
	// Level in dB of the summed, not averaged, magnitude against 32768; for example, a sum of
	// 327680 gives 20 dB. The first nonzero level becomes the baseline.
	final float bDb = (float) (20 * Math.log10( Math.abs ( 
			sumVolume / 32768.0f )));
	if(owner.mBaseDb ==0){
		owner.mBaseDb = bDb; owner.mLastDb = bDb;
	}else if(!owner.unlit){
		float volRatio = ((float) owner.aManager
				.getStreamVolume(AudioManager.STREAM_MUSIC))
				/ (owner.aManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Loud means the ratio to the baseline exceeds 1.3 times one plus the music volume
		// fraction: 1.3 when muted, 2.6 at full volume. A loud reading counts only if it lies
		// within 0.38 dB of the previous one.
		if(bDb / owner.mBaseDb > (1  + volRatio )*1.3f){
			if(Math.abs(owner.mLastDb - bDb) < 0.38f){
				owner.mContinuousCounter++;
			}
		}else{
			owner.mContinuousCounter = 0;				
		}
		if(owner.mContinuousCounter > 0 || (owner.player != null && !owner.player.isPlaying())){
			owner.onBlowDetected();
		}
		owner.mLastDb = bDb;
	}

	Log.v("ContinuousCount, db", String.valueOf(owner.mContinuousCounter)+", "+String.valueOf(bDb));
}
}
