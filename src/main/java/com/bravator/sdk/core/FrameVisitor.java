/*
 * AdFetcher hands itself to a decoded frame's dispatch; each method may return a reply Frame.
 */
package com.bravator.sdk.core;

import com.bravator.sdk.protocol.CommandFrame;
import com.bravator.sdk.protocol.Frame;

/**
 * 按命令处理收到的帧
 */
public interface FrameVisitor {
	Frame onAdProperties(CommandFrame frame);

	Frame onServerAppSetting(CommandFrame frame);

	Frame onAckContent();
}
