/*
 * Shows debug text posted by FrameView.debug, where each Message carries a String in obj. The text
 * is always logged under "framedebug". If no dialog is open, it is also shown in an alert titled
 * DEBUG with an OK button, so at most one dialog exists at a time. The single DebugDismissListener
 * resets dialog to null on dismissal, and the no-argument Handler constructor ties delivery to the
 * creating thread's Looper.
 */
package com.torvomex.android.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class DebugHandler extends Handler {

  /*********************************************************************************************
   * INSTANCE
   ********************************************************************************************/

  private Context context;

  private DebugDismissListener dismissListener;

  /**
   * Open dialog, or null; package-private so DebugDismissListener can clear it.
   */
  AlertDialog dialog;

  /*********************************************************************************************
   * CONSTRUCTORS
   ********************************************************************************************/

  public DebugHandler(Context context) {
    super();
    this.context = context;
    dismissListener = new DebugDismissListener(this);
  }

  /*********************************************************************************************
   * INHERITED
   ********************************************************************************************/

  @Override
  public final void handleMessage(Message message) {
    // The cast assumes obj is a String, as FrameView.debug builds it.
    String messageString = (String) message.obj;
    Log.d("framedebug", messageString);
    if (dialog == null) {
      dialog = new AlertDialog.Builder(context).setTitle(
          "DEBUG").setMessage(
          messageString).setNegativeButton("OK", null).show();
      dialog.setOnDismissListener(dismissListener);
    }
  }
}
