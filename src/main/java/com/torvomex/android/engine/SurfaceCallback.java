/*
 * Keeps FrameView's screen size in step with its surface: on each surface change, it rereads the
 * display's width and height into the view's fields, which drawing code such as Frame.drawLoading
 * uses for layout. Creation and destruction are ignored; render() skips drawing when lockCanvas
 * returns null.
 */
package com.torvomex.android.engine;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {

  /*********************************************************************************************
   * INSTANCE
   ********************************************************************************************/
  
  final FrameView view;

  /*********************************************************************************************
   * CONSTRUCTORS
   ********************************************************************************************/

  SurfaceCallback(FrameView view) {
    super();
    this.view = view;
  }

  /*********************************************************************************************
   * INHERITED
   ********************************************************************************************/
  
  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // The display size is read rather than the width and height arguments, matching what the
    // constructor stored.
    view.screenWidth = view.display.getWidth();
    view.screenHeight = view.display.getHeight();
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    // Unused.
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    // Unused.
  }
}
