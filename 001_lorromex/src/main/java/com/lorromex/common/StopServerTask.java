/*
 * Runnable that, when run, calls stop on its owning loop's server.
 */
package com.lorromex.common;

class StopServerTask implements Runnable {
  final CommandServerLoop owner;
  StopServerTask(CommandServerLoop owner) {
    this.owner = owner;
  }
  
  public void run() {
    owner.server.stop();
  }
}
