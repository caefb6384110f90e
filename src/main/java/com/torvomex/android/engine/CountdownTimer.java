/*
 * Measures the time left with SystemClock.uptimeMillis: surplus is the time left at the last stop,
 * and runningSince marks when counting resumed. The live value is surplus minus the time elapsed,
 * floored at 0. Both paused and viewPaused must be clear for the timer to run, and every stop
 * first freezes the count into surplus.
 */
package com.torvomex.android.engine;

import android.os.SystemClock;

/**
 * Counts down from its full length while it is started and, when registered with a FrameView,
 * while that view is not paused. A new timer is paused with the full length left.
 */
public final class CountdownTimer extends Timer {

  private long millis;

  // Time left when the count last stopped, or when it last began running.
  private long surplus;

  private long runningSince;

  private boolean paused = true;

  private boolean viewPaused;

  public CountdownTimer(long millis) {
    this.millis = millis;
    surplus = millis;
  }

  private boolean running() {
    return !paused && !viewPaused;
  }

  private void freeze() {
    surplus = getSurplusMillis();
  }

  public long getMillis() {
    return millis;
  }

  public long getSurplusMillis() {
    // Example: surplus 5000, runningSince 1000 and now 3500 give 2500; at now 7000 the result is 0
    // rather than -1000.
    long left = running() ? surplus - (SystemClock.uptimeMillis() - runningSince) : surplus;
    return Math.max(0, left);
  }

  public void pause() {
    if (!paused) {
      // Freezes before setting the flag, because getSurplusMillis counts elapsed time only while
      // running.
      freeze();
      paused = true;
    }
  }

  public boolean paused() {
    return paused;
  }

  public void reset() {
    paused = true;
    surplus = millis;
  }

  public void setMillis(long millis) {
    this.millis = millis;
  }

  public void start() {
    if (paused) {
      paused = false;
      runningSince = SystemClock.uptimeMillis();
    }
  }

  public void timeout() {
    surplus = 0;
    runningSince = SystemClock.uptimeMillis();
  }

  @Override
  void notifyPaused() {
    if (!viewPaused) {
      freeze();
      viewPaused = true;
    }
  }

  @Override
  void notifyStarted() {
    if (viewPaused) {
      viewPaused = false;
      runningSince = SystemClock.uptimeMillis();
    }
  }
}
