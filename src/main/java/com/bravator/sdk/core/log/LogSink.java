/*
 * Accepts one piece of log text.
 */
package com.bravator.sdk.core.log;

public interface LogSink {
	void write(String text);
}
