/*
 * Hosts the example game: it creates the engine's FrameView with a DebugHandler, puts an
 * ExampleFrame in it and shows it. It then ties the view's running state to the activity's
 * lifecycle and hands every key, touch and trackball event to the view.
 */
package com.torvomex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torvomex.android.engine.DebugHandler;
import com.torvomex.android.engine.FrameView;

public class ExampleActivity extends Activity {
    FrameView frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameView = FrameView.newInstance(this, new DebugHandler(this));
        frameView.setCurrentFrame(new ExampleFrame());
        frameView.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        frameView.start();
    }

    @Override
    protected void onPause() {
        // The view is paused before the superclass call, so the frame loop stops before the
        // activity finishes pausing.
        frameView.pause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return frameView.notifyKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return frameView.notifyKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return frameView.notifyTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return frameView.notifyTrackballEvent(event);
    }
}
