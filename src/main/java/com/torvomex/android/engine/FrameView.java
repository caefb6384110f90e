/*
 * A SurfaceView that hosts one active Frame and drives it from a GameLoop thread, plus static
 * helpers that draw anchored bitmaps, transformed bitmap regions, wave-distorted bitmaps and
 * anchored text. Each loop tick calls update() then render(). While loading, update() loads one
 * resource per tick and render() draws drawLoading; afterwards they call the frame's update() and
 * onDraw(). A preload frame can load in the same ticks and be swapped in later. Frame changes are
 * synchronized on the view, input is forwarded with the loading flag, and caught exceptions go to
 * debug().
 */
package com.torvomex.android.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FrameView extends SurfaceView {

  /*********************************************************************************************
   * STATIC DATA, CONSTANTS, AND INITIALIZATION
   ********************************************************************************************/

  public final static int DISTORTION_HORIZONTAL = 0;

  public final static int DISTORTION_VERTICAL = 1;

  /**
   * Transform bits for drawRegionBitmap. They reuse anchor bit values (ROTATE_90 equals LEFT,
   * ROTATE_180 equals RIGHT, ROTATE_270 equals TOP), so they are only meaningful as the transform
   * argument.
   */
  public final static int FLIP_HORIZONTAL = 0x0001;

  public final static int FLIP_VERTICAL = 0x0002;

  /**
   * Anchor bits. The draw helpers accept 0 (treated as top-left) or exactly one of
   * LEFT/HCENTER/RIGHT combined with one of TOP/VCENTER/BOTTOM; anything else throws
   * IllegalArgumentException.
   */
  public final static int HCENTER = 0x0001;

  public final static int LEFT = 0x0004;

  public final static int RIGHT = 0x0008;

  public final static int ROTATE_90 = 0x0004;

  public final static int ROTATE_180 = 0x0008;

  public final static int ROTATE_270 = 0x0010;

  public final static int ROTATE_NONE = 0x0000;

  public final static int VCENTER = 0x0002;

  public final static int BOTTOM = 0x0020;

  public final static int TOP = 0x0010;

  /**
   * Last view created by newInstance; Frame.drawLoading reads the screen size through
   * getInstance().
   */
  private static FrameView currentInstance;

  /**
   * Ten-entry quarter period that triangleWave mirrors and negates into a 40-sample cycle.
   */
  private final static int[] sineTable = {
      0, 178, 350, 512, 658, 784, 887, 962, 1008, 1024};

  /*********************************************************************************************
   * INSTANCE
   ********************************************************************************************/

  private DebugHandler debugHandler;

  /**
   * Loop of the current run, or null while paused; pause() stops it and drops the reference.
   */
  private GameLoop loopThread;

  private SurfaceHolder surfaceHolder;

  private Frame currentFrame;

  private Frame preloadFrame;

  /**
   * Index of the next currentFrame resource to load; loading ends after it reaches loadTotal.
   */
  private int loadProgress;

  private int loadTotal;

  /**
   * Same role as loadProgress, but for preloadFrame, and carried into loadProgress by
   * switchToPreloadFrame.
   */
  private int preloadProgress;

  private int preloadTotal;

  private LoggingInputConnection inputConnection = new LoggingInputConnection(this, false);

  private Rect windowVisibleRect = new Rect();

  // Used to guarantee Frame changes are synchronized.
  private int frameSerial;

  /**
   * debug() forwards only messages whose level is at most this value; with the default 0, only
   * level 0 messages reach the dialog.
   */
  private int debugLevel;

  /**
   * True while currentFrame's resources are loading; read by GameLoop (no throttling), render
   * (progress bar) and the input forwarders.
   */
  boolean loading;

  /**
   * Set by GameLoop.run for as long as its loop runs, including after stop() until the last tick
   * ends.
   */
  boolean loopRunning;

  /**
   * Set when start() is called while the previous loop is still finishing; GameLoop calls start()
   * again on exit if it is still set, and pause() clears it.
   */
  boolean restartPending;

  /**
   * update() spends one tick setting this before the first loadResource call, so a 0% progress
   * screen is drawn first.
   */
  private boolean loadInitialized;

  /**
   * One tick is also spent setting this after the last resource, so 100% is drawn before ready()
   * runs.
   */
  private boolean loadWarmedUp;

  private boolean paused;

  /**
   * True while preloadFrame still has resources left; update() clears it once preloadProgress
   * reaches preloadTotal.
   */
  private boolean preloadActive;

  /**
   * Shared by all calls to the static drawRegionBitmap, hence the synchronized block around its
   * use.
   */
  private static Matrix scratchMatrix = new Matrix();

  /**
   * Raw list of Timer objects, notified on every pause and start.
   */
  private final ArrayList timers;

  public final Activity activity;

  public final Display display;

  /**
   * Times each loop tick; GameLoop sleeps for its surplus. It is created with 50L, and setInterval
   * changes its millis value.
   */
  final CountdownTimer frameTimer;

  /**
   * Display size, read in the constructor and refreshed by SurfaceCallback.surfaceChanged.
   */
  int screenWidth;

  int screenHeight;

  /*********************************************************************************************
   * CONSTRUCTORS
   ********************************************************************************************/

  private FrameView(Activity activity, DebugHandler debugHandler) {
    super(activity);

    // Get the activity and corresponding display.
    this.activity = activity;
    // May be null; debug() then only prints stack traces.
    this.debugHandler = debugHandler;
    display = activity.getWindowManager().getDefaultDisplay();

    // Get the surface holder and listen for its events.
    surfaceHolder = getHolder();
    // The callback refreshes screenWidth and screenHeight when the surface changes.
    surfaceHolder.addCallback(new SurfaceCallback(this));

    // Set up the frame timer.
    frameTimer = new CountdownTimer(50L);

    // Create a collection for storing all registered timers.
    timers = new ArrayList();

    // Initialize other required fields.
    paused = true;
    currentInstance = this;

    screenWidth = display.getWidth();
    screenHeight = display.getHeight();

    getWindowVisibleDisplayFrame(windowVisibleRect);

    // Focus is needed for key events to reach this view.
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  /*********************************************************************************************
   * STATIC METHODS
   ********************************************************************************************/

  private static int triangleWave(long timeSlice) {
    // timeSlice may make the argument negative (drawDistortionBitmap passes time - timeSlice), and
    // Java's % then yields -39..-1, which is shifted into 0..39. For example, -5 becomes 35.
    int sample = (int) (timeSlice % 40); // The sine table has a period of 40 samples.
    if (sample < 0) {
      sample += 40;
    }
    // The first quarter reads the table forwards and the second reads it backwards; the last two
    // quarters repeat this negated. For example, sample 15 returns sineTable[4] and sample 35
    // returns -sineTable[4].
    if (sample < 10) {
      return sineTable[sample];
    } else if (sample < 20) {
      return sineTable[19 - sample];
    } else if (sample < 30) {
      return -sineTable[sample - 20];
    } else {
      return -sineTable[39 - sample];
    }
  }

  /*********************************************************************************************
   * PRIVATE METHODS
   ********************************************************************************************/

  final void update() {
    getWindowVisibleDisplayFrame(windowVisibleRect);

    if (currentFrame != null) {
      if (loading) {
        // Shares the view's lock with setCurrentFrame and switchToPreloadFrame, so a frame change
        // can't interleave with a loading step.
        synchronized (FrameView.this) {
          if (!loadInitialized) {
            loadInitialized = true;
          } else {
            if (loadProgress < loadTotal) {
              try {
                // When loadResource returns false or throws, the index stays the same, so the same
                // resource is tried again on the next tick.
                if (currentFrame.loadResource(loadProgress)) {
                  ++loadProgress;
                }
              } catch (Throwable e) {
                debug(e, "FrameView.update", 0);
              }
            } else {
              if (!loadWarmedUp) {
                loadWarmedUp = true;
              } else {
                // loading is cleared before ready(), so a frame change made inside ready() that
                // starts a new load is not overwritten afterwards.
                loading = false;
                try {
                  currentFrame.ready();
                  System.gc();
                } catch (Throwable e) {
                  debug(e, "FrameView.update", 0);
                }
              }
            }
          }
        }
      } else {
        try {
          currentFrame.update();
        } catch (Throwable e) {
          debug(e, "FrameView.update", 0);
        }
      }
    }

    // Preloading advances one resource per tick in parallel with the current frame, whether or not
    // that frame is loading.
    if (preloadFrame != null && preloadActive) {
      synchronized (FrameView.this) {
        if (preloadProgress < preloadTotal) {
          try {
            if (preloadFrame.loadResource(preloadProgress)) {
              ++preloadProgress;
            }
          } catch (Throwable e) {
            debug(e, "FrameView.update", 0);
          }
        } else {
          preloadActive = false;
        }
      }
    }
  }

  final void render() {
    // lockCanvas returns null when no surface is available; the tick then draws nothing.
    Canvas canvas = surfaceHolder.lockCanvas(null);
    if (canvas != null) {
      // The draw helpers replace the clip, so restoring to the saved count undoes any clip or
      // matrix the frame left before posting.
      final int savedState = canvas.save();
      canvas.drawColor(Color.WHITE);
      if (currentFrame != null) {
        try {
          if (loading) {
            currentFrame.drawLoading(canvas, loadProgress, loadTotal);
          } else {
            currentFrame.onDraw(canvas);
          }
        } catch (Throwable e) {
          debug(e, "FrameView.render", 0);
        }
      }
      canvas.restoreToCount(savedState);
      surfaceHolder.unlockCanvasAndPost(canvas);
    }
  }

  /*********************************************************************************************
   * PUBLIC METHODS
   ********************************************************************************************/

  public static void drawBitmap(
      Canvas canvas,
      Bitmap bitmap,
      int x,
      int y,
      int anchor,
      Paint paint) {
    // Example: a 32x16 bitmap with BOTTOM|RIGHT at (100,50) has its top-left corner drawn at
    // (68,34).
    switch (anchor) {
      case 0:
      case HCENTER | VCENTER:
      case LEFT | VCENTER:
      case RIGHT | VCENTER:
      case TOP | HCENTER:
      case TOP | LEFT:
      case TOP | RIGHT:
      case BOTTOM | HCENTER:
      case BOTTOM | LEFT:
      case BOTTOM | RIGHT: {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int dstX = ((anchor & RIGHT) != 0) ?
            bitmapWidth :
            ((anchor & HCENTER) != 0) ? bitmapWidth >> 1 : 0;
        int dstY = ((anchor & BOTTOM) != 0) ?
            bitmapHeight :
            ((anchor & VCENTER) != 0) ? bitmapHeight >> 1 : 0;
        canvas.drawBitmap(
            bitmap, x - dstX, y - dstY, paint);
        break;
      }
      default:
        throw new IllegalArgumentException();
    }
  }

  public static void drawDistortionBitmap(
      Canvas canvas,
      Bitmap bitmap,
      int srcX,
      int srcY,
      int srcWidth,
      int srcHeight,
      int distortion,
      int strength,
      long timeSlice,
      int dstX,
      int dstY,
      int anchor) throws IllegalArgumentException {
    // Draws the region one column (horizontal mode) or one row (vertical mode) at a time, each
    // shifted by a triangle wave, so the image ripples as timeSlice changes. The clip is left
    // replaced when the method returns.
    switch (anchor) {
      case 0:
      case HCENTER | VCENTER:
      case LEFT | VCENTER:
      case RIGHT | VCENTER:
      case TOP | HCENTER:
      case TOP | LEFT:
      case TOP | RIGHT:
      case BOTTOM | HCENTER:
      case BOTTOM | LEFT:
      case BOTTOM | RIGHT: {
        // Check for source bitmap overrun.
        if (srcX < 0 ||
            srcY < 0 ||
            srcWidth < 0 ||
            srcHeight < 0 ||
            srcX + srcWidth > bitmap.getWidth() ||
            srcY + srcHeight > bitmap.getHeight()) {
          throw new IllegalArgumentException();
        }
        // Anchor offsets use the region size, not the whole bitmap.
        int ax = ((anchor & RIGHT) != 0) ? srcWidth : ((anchor & HCENTER) != 0) ? srcWidth >> 1 : 0;
        int ay =
            ((anchor & BOTTOM) != 0) ? srcHeight : ((anchor & VCENTER) != 0) ? srcHeight >> 1 : 0;
        int offsetX = dstX - ax;
        int offsetY = dstY - ay;
        int time;
        int offset;
        // strength is clamped to 0..10000. With the table's largest entry 1024, the >> 10 makes
        // strength the peak shift in pixels; for example, 512 * 8 >> 10 = 4.
        strength = Math.min(Math.max(0, strength), 10000);
        switch (distortion) {
          case DISTORTION_HORIZONTAL: {
            for (time = 0; time < srcWidth; ++time) {
              offset = (triangleWave(time - timeSlice) * strength) >> 10;
              // A one-pixel-wide clip limits each full-bitmap draw to a single column. The bitmap
              // is offset so that (srcX, srcY) lands at (offsetX, offsetY + offset).
              canvas.clipRect(offsetX + time, offsetY + offset,
                  offsetX + time + 1, offsetY + offset + srcHeight, Region.Op.REPLACE);
              canvas.drawBitmap(bitmap, offsetX - srcX, offsetY - srcY + offset, null);
            }
            break;
          }
          case DISTORTION_VERTICAL: {
            for (time = 0; time < srcHeight; ++time) {
              offset = (triangleWave(time - timeSlice) * strength) >> 10;
              // Rows are shifted horizontally by the wave, through a one-pixel-tall clip.
              canvas.clipRect(offsetX + offset, offsetY + time,
                  offsetX + offset + srcWidth, offsetY + time + 1, Region.Op.REPLACE);
              canvas.drawBitmap(bitmap, offsetX - srcX + offset, offsetY - srcY, null);
            }
            break;
          }
          default:
            throw new IllegalArgumentException();
        }
        break;
      }
      default:
        throw new IllegalArgumentException();
    }
  }

  public static void drawRegionBitmap(
      Canvas canvas,
      Bitmap bitmap,
      int srcX,
      int srcY,
      int srcWidth,
      int srcHeight,
      int transform,
      int dstX,
      int dstY,
      int anchor) {
    switch (anchor) {
      case 0:
      case HCENTER | VCENTER:
      case LEFT | VCENTER:
      case RIGHT | VCENTER:
      case TOP | HCENTER:
      case TOP | LEFT:
      case TOP | RIGHT:
      case BOTTOM | HCENTER:
      case BOTTOM | LEFT:
      case BOTTOM | RIGHT: {
        // Check for source bitmap overrun.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (srcX < 0 ||
            srcY < 0 ||
            srcWidth < 0 ||
            srcHeight < 0 ||
            srcX + srcWidth > bitmapWidth ||
            srcY + srcHeight > bitmapHeight) {
          throw new IllegalArgumentException();
        }
        int offsetX;
        int offsetY;
        // A 90 or 270 degree turn makes the drawn area srcHeight wide and srcWidth tall. For
        // example, a 20x10 region with ROTATE_90 and BOTTOM|RIGHT at (100,100) gives offsetX 90
        // and offsetY 80.
        if ((transform & ROTATE_90) == 0 && (transform & ROTATE_270) == 0) {
          offsetY = dstY - (((anchor & BOTTOM) != 0) ?
              srcHeight : ((anchor & VCENTER) != 0) ? srcHeight >> 1 : 0);
          offsetX = dstX - (((anchor & RIGHT) != 0) ?
              srcWidth : ((anchor & HCENTER) != 0) ? srcWidth >> 1 : 0);
        } else {
          // A 90 or 270 degree rotation swaps the width and height of the region.
          offsetY = dstY - (((anchor & BOTTOM) != 0) ?
              srcWidth : ((anchor & VCENTER) != 0) ? srcWidth >> 1 : 0);
          offsetX = dstX - (((anchor & RIGHT) != 0) ?
              srcHeight : ((anchor & HCENTER) != 0) ? srcHeight >> 1 : 0);
        }
        if (transform == ROTATE_NONE) {
          // Without a transform, the clip to the destination rectangle crops the whole-bitmap draw
          // down to the region.
          canvas.clipRect(offsetX, offsetY, offsetX + srcWidth, offsetY + srcHeight,
              Region.Op.REPLACE);
          canvas.drawBitmap(bitmap, offsetX - srcX, offsetY - srcY, null);
        } else {
          synchronized (scratchMatrix) {
            scratchMatrix.reset();
            // Each case covers two equivalent transform combinations. The matrix is a translate
            // with scale and rotate pre-applied, so the bitmap is rotated or flipped first and
            // then moved; the clip crops the result to the destination rectangle. Any other
            // combination throws.
            switch (transform) {
              case FLIP_HORIZONTAL:
              case ROTATE_180 | FLIP_VERTICAL: {
                // Bitmap x maps to offsetX + srcWidth + srcX - x, so srcX lands at offsetX +
                // srcWidth and srcX + srcWidth lands at offsetX.
                scratchMatrix.setTranslate(
                    offsetX - (bitmapWidth - srcWidth - srcX) + bitmapWidth,
                    offsetY - srcY);
                scratchMatrix.preScale(-1, 1);
                canvas.clipRect(offsetX, offsetY, offsetX + srcWidth, offsetY + srcHeight,
                    Region.Op.REPLACE);
                break;
              }
              case FLIP_VERTICAL:
              case ROTATE_180 | FLIP_HORIZONTAL: {
                scratchMatrix.setTranslate(
                    offsetX - srcX,
                    offsetY - (bitmapHeight - srcHeight - srcY) + bitmapHeight);
                // The scale combined with the 180 degree rotation negates only y, mirroring the
                // region top to bottom within offsetY..offsetY + srcHeight.
                scratchMatrix.preScale(-1, 1);
                scratchMatrix.preRotate(180);
                canvas.clipRect(offsetX, offsetY, offsetX + srcWidth, offsetY + srcHeight,
                    Region.Op.REPLACE);
                break;
              }
              case FLIP_HORIZONTAL | FLIP_VERTICAL:
              case ROTATE_180: {
                scratchMatrix.setTranslate(
                    offsetX - (bitmapWidth - srcWidth - srcX) + bitmapWidth,
                    offsetY - (bitmapHeight - srcHeight - srcY) + bitmapHeight);
                scratchMatrix.preRotate(180);
                canvas.clipRect(offsetX, offsetY, offsetX + srcWidth, offsetY + srcHeight,
                    Region.Op.REPLACE);
                break;
              }
              // Rotating 90 maps (x, y) to (-y, x); the translate puts row srcY at the right edge
              // and column srcX at offsetY.
              case ROTATE_90: {
                scratchMatrix.setTranslate(
                    offsetX - (bitmapHeight - srcHeight - srcY) + bitmapHeight,
                    offsetY - srcX);
                scratchMatrix.preRotate(90);
                canvas.clipRect(offsetX, offsetY, offsetX + srcHeight, offsetY + srcWidth,
                    Region.Op.REPLACE);
                break;
              }
              case ROTATE_90 | FLIP_HORIZONTAL:
              case ROTATE_270 | FLIP_VERTICAL: {
                scratchMatrix.setTranslate(
                    offsetX - srcY,
                    offsetY - srcX);
                // Scaling after a 90 degree rotation maps (x, y) to (y, x), a transpose, so only
                // the srcX and srcY offsets need removing.
                scratchMatrix.preScale(-1, 1);
                scratchMatrix.preRotate(90);
                canvas.clipRect(offsetX, offsetY, offsetX + srcHeight, offsetY + srcWidth,
                    Region.Op.REPLACE);
                break;
              }
              case ROTATE_90 | FLIP_VERTICAL:
              case ROTATE_270 | FLIP_HORIZONTAL: {
                scratchMatrix.setTranslate(
                    offsetX - (bitmapHeight - srcHeight - srcY) + bitmapHeight,
                    bitmapWidth + (offsetY - (bitmapWidth - srcWidth - srcX)));
                // This maps (x, y) to (-y, -x): swapped and both negated, with the translate
                // bringing the region back into the clip.
                scratchMatrix.preScale(-1, 1);
                scratchMatrix.preRotate(270);
                canvas.clipRect(offsetX, offsetY, offsetX + srcHeight, offsetY + srcWidth,
                    Region.Op.REPLACE);
                break;
              }
              case ROTATE_270: {
                scratchMatrix.setTranslate(
                    offsetX - srcY,
                    bitmapWidth + (offsetY - (bitmapWidth - srcWidth - srcX)));
                // Rotating 270 maps (x, y) to (y, -x); column srcX lands at the bottom edge,
                // offsetY + srcWidth.
                scratchMatrix.preRotate(270);
                canvas.clipRect(offsetX, offsetY, offsetX + srcHeight, offsetY + srcWidth,
                    Region.Op.REPLACE);
                break;
              }
              default:
                throw new IllegalArgumentException();
            }
            canvas.drawBitmap(bitmap, scratchMatrix, null);
          }
        }
        break;
      }
      default:
        throw new IllegalArgumentException();
    }
  }

  public static void drawString(
      Canvas canvas,
      String string,
      int x,
      int y,
      int anchor,
      Paint paint,
      boolean alphabetic) {
    drawSubstring(canvas, string, 0, string.length(), x, y, anchor, paint, alphabetic);
  }

  /**
   * length counts characters from offset; drawText gets end = offset + length.
   */
  public static void drawSubstring(
      Canvas canvas,
      String string,
      int offset,
      int length,
      int x,
      int y,
      int anchor,
      Paint paint,
      boolean alphabetic) {
    switch (anchor) {
      case 0:
      case HCENTER | VCENTER:
      case LEFT | VCENTER:
      case RIGHT | VCENTER:
      case TOP | HCENTER:
      case TOP | LEFT:
      case TOP | RIGHT:
      case BOTTOM | HCENTER:
      case BOTTOM | LEFT:
      case BOTTOM | RIGHT: {
        int end = offset + length;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int dstX = (int) ((anchor & RIGHT) != 0 ?
            paint.measureText(string, offset, end) :
            ((anchor & HCENTER) != 0) ? paint.measureText(string, offset, end) / 2.0f : 0);
        // alphabetic uses ascent/descent, the glyph extent; otherwise top/bottom, the font's full
        // extent. Because ascent and top are negative, subtracting them moves the baseline down.
        // For example, with ascent -12 and descent 3, VCENTER gives (3 - 12) >> 1 = -5, so the
        // baseline is drawn at y + 5.
        int dstY = alphabetic ?
            (int) ((anchor & BOTTOM) != 0 ?
                metrics.descent : ((anchor & VCENTER) != 0) ?
                (int) (metrics.descent + metrics.ascent) >> 1 : metrics.ascent) :
            (int) ((anchor & BOTTOM) != 0 ?
                metrics.bottom : ((anchor & VCENTER) != 0) ?
                (int) (metrics.bottom + metrics.top) >> 1 : metrics.top);
        canvas.drawText(string, offset, end, x - dstX, y - dstY, paint);
        break;
      }
      default:
        throw new IllegalArgumentException();
    }
  }

  public static FrameView getInstance() {
    return currentInstance;
  }

  /**
   * Pauses the previous view first, so its loop stops before the replacement becomes the instance.
   */
  public static FrameView newInstance(Activity activity, DebugHandler debugHandler) {
    if (currentInstance != null) {
      currentInstance.pause();
    }
    currentInstance = new FrameView(activity, debugHandler);
    return currentInstance;
  }

  /**
   * The stack trace is printed at every level. A dialog message is sent only when there is a
   * handler and level <= debugLevel. It reads "Message: ...", an optional "\nTag: ..." and
   * "\nLevel: n".
   */
  public void debug(Throwable throwable, String tag, int level) {
    if (throwable != null) {
      throwable.printStackTrace();
    }
    if (debugHandler != null && debugLevel >= level) {
      Message message = new Message();
      message.obj =
          "Message: " + ((throwable == null) ? "" : throwable.toString()) +
              ((tag == null) ? "" : ("\nTag: " + tag)) +
              "\nLevel: " + level;
      debugHandler.sendMessage(message);
    }
  }

  public void exit() {
    pause();
    activity.finish();
  }

  public Frame getCurrentFrame() {
    return currentFrame;
  }

  public int getDebugLevel() {
    return debugLevel;
  }

  public long getInterval() {
    return frameTimer.getMillis();
  }

  public Frame getPreloadFrame() {
    return preloadFrame;
  }

  public ArrayList getRegisteredTimers() {
    return timers;
  }

  public InputStream getResourceAsStreamFromAssets(String name) throws IOException {
    return activity.getAssets().open(name);
  }

  public int getScreenHeight() {
    return screenHeight;
  }

  public int getScreenWidth() {
    return screenWidth;
  }

  /**
   * Returns true (consumed) when there is no frame or the frame throws.
   */
  public boolean notifyKeyDown(int keyCode, KeyEvent keyEvent) {
    try {
      if (currentFrame != null) {
        return currentFrame.onKeyDown(keyCode, keyEvent, loading);
      } else {
        return true;
      }
    } catch (Throwable e) {
      debug(e, "FrameView.notifyKeyDown", 0);
      return true;
    }
  }

  public boolean notifyKeyUp(int keyCode, KeyEvent keyEvent) {
    try {
      if (currentFrame != null) {
        return currentFrame.onKeyUp(keyCode, keyEvent, loading);
      } else {
        return true;
      }
    } catch (Throwable e) {
      debug(e, "FrameView.notifyKeyUp", 0);
      return true;
    }
  }

  public void notifyLowMemory() {
    if (currentFrame != null) {
    }
  }

  /**
   * If the frame throws, the event still counts as consumed.
   */
  public boolean notifyTouchEvent(MotionEvent motionEvent) {
    if (currentFrame != null) {
      try {
        return currentFrame.onTouchEvent(motionEvent, loading);
      } catch (Throwable e) {
        debug(e, "FrameView.notifyTouchEvent", 0);
      }
    }
    return true;
  }

  public boolean notifyTrackballEvent(MotionEvent motionEvent) {
    if (currentFrame != null) {
      try {
        return currentFrame.onTrackballEvent(motionEvent, loading);
      } catch (Throwable e) {
        debug(e, "FrameView.notifyTrackballEvent", 0);
      }
    }
    return true;
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttributes) {
    return inputConnection;
  }

  /**
   * restartPending is cleared even when already paused, which cancels a restart queued while the
   * old loop was finishing.
   */
  public void pause() {
    restartPending = false;
    if (!paused()) {
      for (int i = 0; i < timers.size(); ++i) {
        ((Timer) timers.get(i)).notifyPaused();
      }
      if (loopThread != null) {
        // stop() only clears the loop's flag; the thread finishes its current tick before exiting.
        loopThread.stop();
        loopThread = null;
      }
      paused = true;
      if (currentFrame != null) {
        currentFrame.pause(loading);
      }
    }
  }

  public boolean paused() {
    return paused;
  }

  /**
   * A new timer is first told the view's current state, so it matches timers already registered.
   * null is ignored.
   */
  public void register(Timer timer) {
    if (timer != null) {
      if (paused()) {
        timer.notifyPaused();
      } else {
        timer.notifyStarted();
      }
      timers.add(timer);
    }
  }

  public void setCurrentFrame(Frame frame) {
    setCurrentFrame(frame, true, true);
  }

  /**
   * init() and getResourceCount() may themselves change the frame. frameSerial detects this, and
   * this call then abandons installing frame. A frame with resources enters loading; one with none
   * gets ready() at once. frame == null clears the current frame without touching loading.
   */
  public synchronized void setCurrentFrame(
      Frame frame,
      boolean releaseOldFrame,
      boolean initializeNewFrame) {
    ++frameSerial;
    int serial = frameSerial;
    Frame workFrame = currentFrame;
    boolean readyCalled = false;
    if (frame != null) {
      if (initializeNewFrame) {
        frame.init();
        // A nested setCurrentFrame during init() increments frameSerial, so this check fails and
        // the nested change stands.
        if (serial == frameSerial) {
          // No other frame change happened during init().
          int total = frame.getResourceCount();
          if (serial == frameSerial) {
            // No other frame change happened during getResourceCount().
            loadProgress = 0;
            loadTotal = total;
            currentFrame = frame;
            if (loadTotal > 0) {
              loadInitialized = false;
              loadWarmedUp = false;
              loading = true;
            } else {
              // Trigger the ready() method synchronously.
              loading = false;
              currentFrame.ready();
              readyCalled = true;
            }
          }
        }
      } else {
        currentFrame = frame;
        loading = false;
        currentFrame.ready();
        readyCalled = true;
      }
    } else {
      currentFrame = null;
    }
    if (workFrame != null) {
      // A superseding nested call saw the same old frame as its own workFrame and handled its
      // release, so this call skips it.
      if (releaseOldFrame && (readyCalled || serial == frameSerial)) {
        workFrame.release();
      }
      System.gc();
    }
  }

  public void setDebugLevel(int debugLevel) {
    this.debugLevel = debugLevel;
  }

  public void setInterval(long millis) {
    frameTimer.setMillis(millis);
  }

  /**
   * init() and getResourceCount() run at once on the calling thread. With zero resources,
   * preloadActive stays false and switching to the frame calls ready() immediately.
   */
  public synchronized void setPreloadFrame(Frame frame) {
    preloadFrame = frame;
    preloadActive = false;
    if (preloadFrame != null) {
      preloadFrame.init();
      preloadProgress = 0;
      preloadTotal = preloadFrame.getResourceCount();
      if (preloadTotal > 0) {
        preloadActive = true;
      }
    }
  }

  public void show() {
    activity.setContentView(this);
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  /**
   * If the previous loop is still finishing, the restart is queued, and GameLoop calls start()
   * after it exits; otherwise two loops could run at once.
   */
  public void start() {
    if (paused()) {
      if (loopRunning) {
        restartPending = true;
      } else {
        paused = false;
        restartPending = false;
        loopThread = new GameLoop(this);
        if (currentFrame != null) {
          // The frame hears start() before the loop thread begins ticking it.
          currentFrame.start(loading);
        }
        new Thread(loopThread).start();
        for (int i = 0; i < timers.size(); ++i) {
          ((Timer) timers.get(i)).notifyStarted();
        }
      }
    }
  }

  /**
   * Progress carries over, so a partly preloaded frame resumes at preloadProgress and goes through
   * both warm-up ticks. Otherwise ready() runs now, and the old frame is released whenever
   * releaseOldFrame is set.
   */
  public synchronized void switchToPreloadFrame(boolean releaseOldFrame) {
    if (preloadFrame != null) {
      ++frameSerial;
      Frame workFrame = currentFrame;
      loadTotal = preloadTotal;
      loadProgress = preloadProgress;
      currentFrame = preloadFrame;
      preloadFrame = null;
      if (preloadActive) {
        loadInitialized = false;
        loadWarmedUp = false;
        loading = true;
      } else {
        loading = false;
        currentFrame.ready();
      }
      if (workFrame != null) {
        if (releaseOldFrame) {
          workFrame.release();
        }
        System.gc();
      }
    }
  }

  public boolean unregister(Timer timer) {
    if (timer != null) {
      timer.notifyStarted();
    }
    // Returns false when the timer was not registered.
    return timers.remove(timer);
  }

  public void unregisterAllTimers() {
    for (int i = 0; i < timers.size(); ++i) {
      ((Timer) timers.get(i)).notifyStarted();
    }
    timers.clear();
  }
}
