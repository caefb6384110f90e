package com.torvomex.android.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A screen managed by FrameView. FrameView loads its resources one index at a time before calling
 * ready() and onDraw(). The asyncLoading argument passed to input and lifecycle callbacks is true
 * while that loading is still in progress.
 */
public abstract class Frame {

  /*********************************************************************************************
   * INSTANCE
   ********************************************************************************************/

  private Paint paint = new Paint();

  /*********************************************************************************************
   * CONSTRUCTORS
   ********************************************************************************************/

  protected Frame() {
    super();
  }

  /*********************************************************************************************
   * STATIC METHODS
   ********************************************************************************************/

  private final static void drawProgress(
      Canvas canvas,
      Paint paint,
      int progress,
      int total,
      FrameView frameView) {
    // All sizes are in pixels. The bar is centred on the screen and is three quarters of the
    // screen width. For example, a width of 480 gives barWidth 480 - 120 = 360 and barLeft 240 -
    // 180 = 60.
    final int VERTICAL_MARGIN = 3;
    final int TEXT_COLOR = 0xff808080;
    final int BORDER_COLOR = 0xffeeeeee;
    final int PROGRESS_COLOR = 0xffff8000;

    int BAR_HEIGHT = 5;
    int screenWidth = frameView.getScreenWidth();
    int screenHeight = frameView.getScreenHeight();
    int centerX = screenWidth >> 1;
    int centerY = screenHeight >> 1;
    int barWidth = screenWidth - (screenWidth >> 2);
    int barTop = centerY - BAR_HEIGHT;
    int barLeft = centerX - (barWidth >> 1);
    // The fill sits one pixel inside the border on every side. Its height is BAR_HEIGHT - 2, and
    // its width is (barWidth - 2) * progress / total. For example, 1 of 4 with barWidth 360 gives
    // 358 / 4 = 89.
    int progressTop = centerY - (BAR_HEIGHT - 1);
    int progressLeft = centerX - ((barWidth >> 1) - 1);

    // The Paint is shared by every call on this frame, so it is reset to clear colour and style
    // left by the previous call.
    paint.reset();
    paint.setAntiAlias(true);
    canvas.drawColor(Color.BLACK);

    // Draw the progress percentage.
    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    // total must not be zero. FrameView only draws the loading screen when the resource count is
    // above zero. Integer division truncates, so 2 of 3 shows 66%.
    String progressString = Integer.toString(progress * 100 / total) + "%";
    paint.setColor(TEXT_COLOR);
    paint.setStyle(Paint.Style.STROKE);
    // The text's right edge lines up with the bar's right edge. Its top sits VERTICAL_MARGIN below
    // the centre line, because the ascent is negative and subtracting it moves the baseline down.
    canvas.drawText(
        progressString,
        centerX + (barWidth >> 1) - paint.measureText(progressString),
        centerY + VERTICAL_MARGIN - metrics.ascent,
        paint);

    // Draw a drop shadow underneath the progress bar.
    paint.setStyle(Paint.Style.FILL);
    // The shadow still uses TEXT_COLOR, set above, offset 2 px down and right. It must be drawn
    // before the border, which covers most of it.
    canvas.drawRect(
        barLeft + 2,
        barTop + 2,
        barLeft + 2 + barWidth,
        barTop + 2 + BAR_HEIGHT,
        paint);

    // Draw the progress bar border.
    paint.setColor(BORDER_COLOR);
    canvas.drawRect(barLeft, barTop, barLeft + barWidth, barTop + BAR_HEIGHT, paint);

    // Draw the progress filling the background.
    paint.setColor(PROGRESS_COLOR);
    canvas.drawRect(
        progressLeft,
        progressTop,
        progressLeft + ((barWidth - 2) * progress / total),
        progressTop + BAR_HEIGHT - 2,
        paint);
  }

  /*********************************************************************************************
   * ACCESSORS
   ********************************************************************************************/

  public abstract int getResourceCount();

  /*********************************************************************************************
   * MUTATORS
   ********************************************************************************************/

  public abstract boolean loadResource(int index);

  /**
   * Called only once loading has finished; the loading screen is drawn through drawLoading
   * instead.
   */
  public abstract void onDraw(Canvas canvas);

  /*********************************************************************************************
   * PUBLIC METHODS
   ********************************************************************************************/

  public void drawLoading(Canvas canvas, int progress, int total) {
    // Screen size comes from the current FrameView instance, so one must already exist.
    drawProgress(canvas, paint, progress, total, FrameView.getInstance());
  }

  /**
   * To be overridden by subclasses for clients to use this method to initialize this frame.
   */
  public void init() {
  }

  /**
   * By default, input events are reported as consumed.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event, boolean asyncLoading) {
    // True to indicate the event has been consumed; false otherwise.
    return true;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event, boolean asyncLoading) {
    // True to indicate the event has been consumed; false otherwise.
    return true;
  }

  public boolean onTouchEvent(MotionEvent motionEvent, boolean asyncLoading) {
    // True to indicate the event has been consumed; false otherwise.
    return true;
  }

  public boolean onTrackballEvent(MotionEvent motionEvent, boolean asyncLoading) {
    // True to indicate the event has been consumed; false otherwise.
    return true;
  }

  public void pause(boolean asyncLoading) {
  }

  /**
   * To be overridden by subclasses to perform additional initialization once all resources have
   * been loaded and this frame is about to be activated.
   */
  public void ready() {
  }

  /**
   * Called by FrameView when this frame is replaced and the caller asked for the old frame to be
   * released.
   */
  public void release() {
  }

  public void start(boolean asyncLoading) {
  }

  public void update() {
  }
}
