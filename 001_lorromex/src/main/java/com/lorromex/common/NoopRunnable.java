/*
 * Runnable whose run method does nothing; it only holds its owning TaskExecutor.
 */
package com.lorromex.common;

class NoopRunnable implements Runnable {
  final TaskExecutor owner;
  
  NoopRunnable(TaskExecutor owner) {
    this.owner = owner;
  }
  
  public void run() {
  }
}
