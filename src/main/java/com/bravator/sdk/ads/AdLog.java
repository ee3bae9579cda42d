/*
 * Debug logging helpers that write to the Android log only when DEBUG is true; it is false, so
 * nothing is logged.
 */
package com.bravator.sdk.ads;

import android.util.Log;

public final class AdLog {

  public static final Boolean DEBUG = false;

  public static void logDebug(String msg) {
    if(DEBUG.booleanValue() ) {
      Log.d("wqadsdk view tag", msg);
    }
  }

  public static void logDebug(String tag, String msg) {
    if(DEBUG.booleanValue() ) {
      Log.d(tag, msg);
    }
  }
}
