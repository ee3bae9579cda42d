/*
 * Starts recording and reads one buffer, then spins until interrupted while RecordPositionListener
 * handles the audio. Afterwards it stops the recorder if it is still recording and clears
 * mListening.
 */
package com.dortevan.KM_HappyBirthday;

import android.media.AudioRecord;

final class ListenThread extends Thread {
	private CakeCandles owner;
	ListenThread(CakeCandles owner){
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.recorder.startRecording();
		final short[] buffer = owner.audioBuffers[owner.bufferIndex % owner.audioBuffers.length];		
		owner.recorder.read(buffer, 0, owner.bufferSize);
		while (!isInterrupted()) {
		}
		if (owner.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			owner.recorder.stop();
		}
		owner.mListening = false;
	}
}
