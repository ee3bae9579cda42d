/*
 * Starts the recorder and reads one buffer, then marks listening off and stops recording, leaving
 * the recorder ready for ListenThread.
 */
package com.dortevan.KM_HappyBirthday;

final class PrimingThread extends Thread {
	private CakeCandles owner;

	PrimingThread(CakeCandles owner){
		this.owner = owner;
	}
	@Override
	public final void run(){
		owner.recorder.startRecording();
		final short[] buffer = owner.audioBuffers[owner.bufferIndex % owner.audioBuffers.length];		
		owner.recorder.read(buffer, 0, owner.bufferSize);
		owner.stopListening();
		owner.recorder.stop();
	}

}
