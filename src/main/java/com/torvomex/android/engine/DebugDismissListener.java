/*
 * Clears DebugHandler.dialog when the debug dialog is dismissed, so that the handler's next
 * message opens a new dialog. While a dialog is still open, later messages are only logged.
 */
package com.torvomex.android.engine;

import android.content.DialogInterface;

final class DebugDismissListener implements DialogInterface.OnDismissListener {

  /*********************************************************************************************
   * INSTANCE
   ********************************************************************************************/
  
  final DebugHandler handler;

  /*********************************************************************************************
   * CONSTRUCTORS
   ********************************************************************************************/

  DebugDismissListener(DebugHandler handler) {
    super();
    this.handler = handler;
  }

  /*********************************************************************************************
   * INHERITED
   ********************************************************************************************/
  
  @Override
  public final void onDismiss(DialogInterface dialog) {
    // Only the reference is dropped. The handler builds a fresh dialog the next time a message
    // arrives.
    handler.dialog = null;
  }
}
