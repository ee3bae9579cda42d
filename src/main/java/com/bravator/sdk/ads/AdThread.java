/*
 * Prepares a looper on this thread, creates the service's AdHandler bound to it, then loops over
 * its messages.
 */
package com.bravator.sdk.ads;

import android.os.Looper;

final class AdThread extends Thread{

  AdsService manager;
  
  AdThread(AdsService manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {  
    Looper.prepare();
    manager.handler = new AdHandler(this);
    
    Looper.loop();
  }
}
