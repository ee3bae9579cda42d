/*
 * Runs ad requests on the looper thread that owns this handler: a message with what 1 makes the
 * service fetch ads, and other codes are ignored.
 */
package com.bravator.sdk.ads;

import android.os.Handler;
import android.os.Message;

final class AdHandler extends Handler{
    private AdThread thread;

    AdHandler(AdThread thread) {
      super();
      this.thread = thread;
    }

    @Override
    public final void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          thread.manager.doAdRequest(thread.manager.context);
          AdsService.logInfo("get new message");
          break;
        default:
          break;
      }
    }
}
