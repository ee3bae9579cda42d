package com.bravator.sdk.c;

public enum n {
	IDLE, DOWNLOADING
}
