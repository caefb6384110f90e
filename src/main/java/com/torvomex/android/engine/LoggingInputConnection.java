/*
 * Wraps the platform's base input connection for a target view, writing a debug log line with the
 * text of each composing or commit call before passing it on.
 */
package com.torvomex.android.engine;

import android.util.Log;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

final class LoggingInputConnection extends BaseInputConnection {
     
	LoggingInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		
	}

	@Override
	public final boolean setComposingText(CharSequence text, int newCursorPosition) {
		Log.d("engine setComposingText",text.toString());
		// The super call's result is returned unchanged, so logging does not alter how the editor
		// handles the text.
		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public final boolean commitText(CharSequence text, int newCursorPosition) {
		Log.d("engine commitText",text.toString());
		return super.commitText(text, newCursorPosition);
	}
	

}
