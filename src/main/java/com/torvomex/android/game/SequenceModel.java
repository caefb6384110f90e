/*
 * Plays an animation as a list of action frames, each shown for its own interval, which a
 * CountdownTimer measures. The caller drives it with start and update. When the timer for the
 * current frame runs out, nextActionFrame moves to the next frame, wraps around, or stops,
 * according to loopCount, and tells the listener when a loop ends or play stops. The drawing
 * methods draw the current frame or a given one, scaled by the factors from setScale, or unscaled
 * until setScale is called.
 */
package com.torvomex.android.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.torvomex.android.engine.CountdownTimer;
import com.torvomex.android.engine.FrameView;

public final class SequenceModel {
  public final ActionFrameModel[] actionFrames;
  public final String label;
  public Object script;
  /**
   * -1 loops forever, 0 means play has ended, and a positive value is how many passes are left;
   * setLoopCount rejects anything below -1.
   */
  private int loopCount;
  private short actionFrameIndex;
  private FrameModel[] frames;
  private CountdownTimer timer;
  private SequenceListener listener;
  /**
   * Both are zero until setScale is called, and the drawing methods treat zero as unscaled.
   */
  private double scaleWidth, scaleHeight;

  /**
   * The timer is only created when there are action frames, so methods that use it must first
   * check for null or for an empty actionFrames array.
   */
  SequenceModel(ActionFrameModel[] actionFrames, String label, Object script, int loopCount, short actionFrameIndex, FrameModel[] frames, SequenceListener listener) {
    this.actionFrames = actionFrames;
    this.label = label;
    this.script = script;
    this.loopCount = loopCount;
    this.actionFrameIndex = actionFrameIndex;
    this.frames = frames;
    this.listener = listener;
    if (actionFrames.length > 0) timer = new CountdownTimer(actionFrames[actionFrameIndex].interval);
  }

  /**
   * Compares the action frames pairwise by their frame data; lists of different lengths are never
   * the same.
   */
  static boolean sameActionFrames(SequenceModel sequenceModel1, SequenceModel sequenceModel2) {
    boolean sameActionModels = false;
    do {
      if (sequenceModel1.actionFrames.length != sequenceModel2.actionFrames.length) break;
      for (int i = 0; i < sequenceModel1.actionFrames.length; i++) {
        if (!ActionFrameModel.isSameFrameData(sequenceModel1.actionFrames[i], sequenceModel2.actionFrames[i])) return false;
      }
      sameActionModels = true;
    } while (false);
    return sameActionModels;
  }

  /**
   * Only the frames and the action frames are compared; label, script, loopCount and the current
   * index play no part.
   */
  private static boolean equalsSequence(SequenceModel sequenceModel, Object object) {
    boolean isEqual = false;
    do {
      if (object instanceof SequenceModel) {
        SequenceModel p = (SequenceModel) object;

        if (sequenceModel.frames.length != p.frames.length) break;
        if (sequenceModel.actionFrames.length != p.actionFrames.length) break;
        for (int i = 0; i < sequenceModel.frames.length; i++) {
          if (!sequenceModel.frames[i].equals(p.frames[i])) return false;
        }
        for (int i = 0; i < sequenceModel.actionFrames.length; i++) {
          if (!sequenceModel.actionFrames[i].equals(p.actionFrames[i])) return false;
        }

        isEqual = true;
      }
    } while (false);
    return isEqual;
  }

  /**
   * The action frames are cloned one by one, but the label, script, frames array and listener are
   * shared with the source. The copy gets its own new timer from the constructor and does not take
   * over the source timer's state.
   */
  public static SequenceModel cloneSequenceModel(SequenceModel sequenceModel) {
    ActionFrameModel[] actionFrames = new ActionFrameModel[sequenceModel.actionFrames.length];
    for (int i = 0; i < actionFrames.length; i++) actionFrames[i] = ActionFrameModel.cloneActionFrameModel(sequenceModel.actionFrames[i]);
    return new SequenceModel(actionFrames, sequenceModel.label, sequenceModel.script, sequenceModel.loopCount, sequenceModel.actionFrameIndex,
        sequenceModel.frames, sequenceModel.listener);
  }

  /**
   * Checks the frame of each action frame, not the frames array held by this model.
   */
  public final boolean bitmapUsed(int bitmapIndex) {
    boolean used = false;
    for (int i = 0; i < actionFrames.length; i++) {
      if (actionFrames[i].getFrame().usesBitmap(bitmapIndex)) {
        used = true;
        break;
      }
    }
    return used;
  }

  /**
   * Tests only the current action frame; with no action frames there is nothing to collide with.
   */
  public final boolean collidesWith(int actionFrameX, int actionFrameY, int regionIndex, int partIndex, int checkedX, int checkedY) {
    ActionFrameModel actionFrameModel = getActionFrame();
    return actionFrameModel != null && actionFrameModel.collidesWith(actionFrameX, actionFrameY, regionIndex, partIndex, checkedX, checkedY);
  }

  public final void drawActionFrame(Canvas canvas, Bitmap[] bitmaps, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, Renderer renderer) {
    drawActionFrame(canvas, bitmaps, x, y, clipX, clipY, clipWidth, clipHeight, renderer, actionFrameIndex);
  }

  public final void drawActionFrame(Canvas canvas, Bitmap[] bitmaps, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, Renderer renderer,
      int actionFrameIndex) {
    if (actionFrames.length > 0) {
      // The action frame's own offset is added to (x, y), scaled when a scale is set, and the
      // action frame's script goes to the renderer, not this model's script.
      if (scaleWidth == 0 && scaleHeight == 0) {
        actionFrames[actionFrameIndex].getFrame().drawFrame(canvas, bitmaps, x + actionFrames[actionFrameIndex].frameX, y + actionFrames[actionFrameIndex].frameY,
            clipX, clipY, clipWidth, clipHeight, actionFrames[actionFrameIndex].script, renderer);
      } else
        actionFrames[actionFrameIndex].getFrame().drawFrame(canvas, bitmaps, x + (int) (actionFrames[actionFrameIndex].frameX * scaleWidth),
            y + (int) (actionFrames[actionFrameIndex].frameY * scaleHeight), clipX, clipY, clipWidth, clipHeight, actionFrames[actionFrameIndex].script, renderer,
            scaleWidth, scaleHeight);
    }
  }

  public final void drawActionFrame(Canvas canvas, Bitmap[] bitmaps, int x, int y, Renderer renderer) {
    FrameView v = FrameView.getInstance();
    if (v == null) {
      Log.d("torvomex", "尚未创建FrameView实例。");
      return;
    }
    drawActionFrame(canvas, bitmaps, x, y, 0, 0, v.getScreenWidth(), v.getScreenHeight(), renderer);
  }

  public final void drawActionFrame(Canvas canvas, Bitmap[] bitmaps, int x, int y, Renderer renderer, int actionFrameIndex) {
    FrameView v = FrameView.getInstance();
    if (v == null) {
      Log.d("torvomex", "尚未创建FrameView实例。");
      return;
    }
    drawActionFrame(canvas, bitmaps, x, y, 0, 0, v.getScreenWidth(), v.getScreenHeight(), renderer, actionFrameIndex);
  }

  @Override
  public final boolean equals(Object object) {
    return equalsSequence(this, object);
  }

  public final ActionFrameModel getActionFrame() {
    return actionFrames.length > 0 ? actionFrames[actionFrameIndex] : null;
  }

  /**
   * -1 tells the caller there is no current action frame.
   */
  public final short getActionFrameIndex() {
    return actionFrames.length > 0 ? actionFrameIndex : -1;
  }

  public final int getLoopCount() {
    return loopCount;
  }

  public final double getScaleHeight() {
    return scaleHeight;
  }

  public final double getScaleWidth() {
    return scaleWidth;
  }

  public final SequenceListener getSequenceListener() {
    return listener;
  }

  public final long getSurplusMillis() {
    return timer != null ? timer.getSurplusMillis() : 0;
  }

  /**
   * Past the last frame, a finite loop counts down and wraps only while passes remain. Example:
   * with three frames and loopCount 2, index 2 wraps to 0 with loopCount 1 and fires looped. The
   * next time index 2 is reached, loopCount is 0, the index stays at 2, the timer is reset but not
   * started, and looped then stopped fire.
   */
  public final void nextActionFrame() {
    if (actionFrames.length > 0 && loopCount != 0) {
      // The paused state is saved before the reset, so advancing never starts a sequence the
      // caller had paused.
      boolean paused = timer.paused();
      if (actionFrameIndex < actionFrames.length - 1) {
        actionFrameIndex++;
        timer.setMillis(actionFrames[actionFrameIndex].interval);
        timer.reset();
        if (!paused) timer.start();
      } else {
        if (loopCount == -1) {
          actionFrameIndex = 0;
        } else {
          loopCount--;
          if (loopCount > 0) actionFrameIndex = 0;
        }
        timer.setMillis(actionFrames[actionFrameIndex].interval);
        timer.reset();
        if (loopCount == 0) {
          if (listener != null) {
            listener.looped(this);
            listener.stopped(this);
          }
        } else {
          if (!paused) timer.start();
          if (listener != null) listener.looped(this);
        }
      }
    }
  }

  public final void pause() {
    if (timer != null) timer.pause();
  }

  public final boolean paused() {
    // With no timer the sequence can never run, so it reports itself as paused.
    return timer != null ? timer.paused() : true;
  }

  public final void reset() {
    if (timer != null) timer.reset();
  }

  /**
   * Out-of-range indexes are rejected, including every index when there are no action frames. The
   * timer is reloaded with the new frame's interval and keeps its earlier paused or running state.
   */
  public final void setActionFrameIndex(int actionFrameIndex) throws IllegalArgumentException {
    if (actionFrameIndex < 0 || actionFrameIndex >= actionFrames.length) throw new IllegalArgumentException();
    if (actionFrames.length > 0) {
      boolean paused = timer.paused();
      this.actionFrameIndex = (short) actionFrameIndex;
      timer.setMillis(actionFrames[this.actionFrameIndex].interval);
      timer.reset();
      if (!paused) timer.start();
    }
  }

  public final void setLoopCount(int loopCount) throws IllegalArgumentException {
    if (loopCount < -1) throw new IllegalArgumentException();
    this.loopCount = loopCount;
  }

  /**
   * Zero is kept as the unscaled marker, so only positive factors may be set.
   */
  public final void setScale(double scaleWidth, double scaleHeight) {
    if (scaleWidth <= 0 || scaleHeight <= 0) throw new IllegalArgumentException();
    this.scaleWidth = scaleWidth;
    this.scaleHeight = scaleHeight;
  }

  public final void setSequenceListener(SequenceListener listener) {
    this.listener = listener;
  }

  public final void start() {
    if (timer != null) timer.start();
  }

  public final void timeout() {
    if (timer != null) timer.timeout();
  }

  /**
   * Meant to be called every tick: it advances at most one frame per call, and only while the
   * timer runs and has no time left.
   */
  public final void update() {
    if (actionFrames.length > 0 && !timer.paused() && timer.getSurplusMillis() == 0) nextActionFrame();
  }

}
