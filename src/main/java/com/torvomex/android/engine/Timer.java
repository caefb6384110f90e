/*
 * Its package-private hooks let only engine-package code, such as FrameView, pause and restart it.
 */
package com.torvomex.android.engine;

/**
 * A clock that FrameView holds while it is registered: the view freezes it while paused and lets
 * it run again when started.
 */
public abstract class Timer {

  abstract void notifyPaused();

  abstract void notifyStarted();
}
