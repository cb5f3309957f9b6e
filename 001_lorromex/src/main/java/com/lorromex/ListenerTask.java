package com.lorromex;

import com.lorromex.common.Log;

/**
 * Runs the blocking native listener loop on its own thread.
 */
class ListenerTask implements Runnable {
   final String[] arguments;

   ListenerTask(String[] params) {
      this.arguments = params;
   }

   public void run() {
      Log.info("Calling run for the native stuff.");
      // runListener blocks until the loop ends; false means setup failed and listeners are told
      // so.
      if(!Native.runListener(this.arguments)) {
         Log.info("Failed to setup mouse listner");
         if(Native.mouseListener != null) {
            Native.mouseListener.onListenerFailed();
         }

         if(Native.hotKeyListener != null) {
            Native.hotKeyListener.onListenerFailed();
         }
      }

      Log.info("Native run thread exiting");
   }
}
