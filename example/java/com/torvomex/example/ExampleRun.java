/*
 * Runs the example activity under Robolectric and checks that its frame loads, steps one action
 * frame when the shadow clock moves on, and draws. It waits up to ten seconds for the volatile
 * sequence field to be set, then advances the clock and waits again for the frame index to change.
 * Finally it renders onDraw into a screen-sized bitmap saved as target/example.png.
 */
package com.torvomex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torvomex.android.engine.FrameView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        FrameView view = controller.get().frameView;
        ExampleFrame frame = (ExampleFrame) view.getCurrentFrame();
        long deadline = System.currentTimeMillis() + 10000;
        while (frame.sequence == null && System.currentTimeMillis() < deadline) Thread.sleep(10);
        assertNotNull("frame not ready", frame.sequence);
        System.out.println("loaded example.ant (" + frame.animation.sequences.length + " sequence) and example.png ("
                + frame.bitmaps[0].getWidth() + "x" + frame.bitmaps[0].getHeight() + ")");
        int before = frame.sequence.getActionFrameIndex();
        System.out.println("sequence \"" + frame.sequence.label + "\" at action frame " + before);

        long interval = frame.sequence.getActionFrame().interval;
        // Moving the shadow clock by exactly the current frame's interval should advance the
        // sequence by one frame, which the assertion below checks.
        ShadowSystemClock.advanceBy(Duration.ofMillis(interval));
        deadline = System.currentTimeMillis() + 10000;
        while (frame.sequence.getActionFrameIndex() == before && System.currentTimeMillis() < deadline) Thread.sleep(10);
        int after = frame.sequence.getActionFrameIndex();
        System.out.println("after " + interval + " ms: action frame " + after);
        assertEquals(before + 1, after);

        Bitmap bitmap = Bitmap.createBitmap(view.getScreenWidth(), view.getScreenHeight(), Bitmap.Config.ARGB_8888);
        frame.onDraw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drew action frame " + after + " to target/example.png");
        // Pauses the activity so that the view's pause runs before the test ends.
        controller.pause();
    }
}
