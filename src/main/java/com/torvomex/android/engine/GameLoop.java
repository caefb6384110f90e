/*
 * Runs the view's loop on its own thread. Each pass restarts frameTimer, calls update() then
 * render(), and sleeps for the surplus of the tick unless the view is loading. stop() only clears
 * a volatile flag, so the current pass completes first. loopRunning brackets the loop so
 * FrameView.start() can queue a restart.
 */
package com.torvomex.android.engine;

final class GameLoop implements Runnable {

  /*********************************************************************************************
   * INSTANCE
   ********************************************************************************************/

  private volatile boolean running;

  final FrameView view;

  /*********************************************************************************************
   * CONSTRUCTORS
   ********************************************************************************************/

  GameLoop(FrameView view) {
    this.view = view;
    running = true;
  }

  final void stop() {
    running = false;
  }

  /*********************************************************************************************
   * INHERITED
   ********************************************************************************************/

  @Override
  public final void run() {
    view.loopRunning = true;
    while (running) {
      view.frameTimer.reset();
      view.frameTimer.start();
      view.update();
      view.render();
      if (view.loading) {
        // Loading is not throttled.
      } else {
        try {
          // Throttle the system by requesting that the surplus time for the frame be expended
          // doing nothing.
          Thread.sleep(view.frameTimer.getSurplusMillis());
        } catch (InterruptedException e) {
          view.debug(e, "FrameView.MainThread.sleep", 0);
        }
      }
    }
    view.loopRunning = false;
    // A start() made while this loop was finishing set restartPending. Starting here means the new
    // loop begins only after this one has left.
    if (view.restartPending) {
      view.start();
    }
  }
}
