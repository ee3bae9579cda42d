/*
 * The two states a download can be in: idle or downloading.
 */
package com.bravator.sdk.c;

public enum DownloadState {
	IDLE, DOWNLOADING
}
