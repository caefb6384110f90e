/*
 * Loads an animation model and one bitmap, then plays the model's "spin" sequence centred on the
 * screen. getResourceCount reports two resources, and loadResource reads index 0 as the .ant file,
 * parsed with the shared Processor, and any other index as the PNG. ready must run before update
 * or onDraw, because both use sequence and only ready sets it.
 */
package com.torvomex.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.torvomex.android.engine.Frame;
import com.torvomex.android.engine.FrameView;
import com.torvomex.android.game.AnimationModel;
import com.torvomex.android.game.SequenceModel;
import com.torvomex.android.holo.Processor;

import java.io.InputStream;

public class ExampleFrame extends Frame {
    final Processor processor = new Processor();
    AnimationModel animation;
    final Bitmap[] bitmaps = new Bitmap[1];
    /**
     * Volatile and assigned last in ready, so a thread that sees it non-null also sees a started
     * sequence; ExampleRun polls it.
     */
    volatile SequenceModel sequence;

    @Override
    public int getResourceCount() {
        return 2;
    }

    @Override
    public boolean loadResource(int index) {
        FrameView view = FrameView.getInstance();
        // The stream is closed whether the load succeeds or fails.
        try (InputStream in = view.getResourceAsStreamFromAssets(index == 0 ? "example.ant" : "example.png")) {
            if (index == 0) {
                animation = AnimationModel.loadAnt(in, processor);
            } else {
                bitmaps[0] = BitmapFactory.decodeStream(in);
            }
            return true;
        } catch (Exception e) {
            // A failed load is reported through the view and returns false instead of throwing.
            view.debug(e, "ExampleFrame.loadResource", 0);
            return false;
        }
    }

    @Override
    public void ready() {
        SequenceModel spin = animation.getSequence("spin");
        spin.start();
        processor.parse(spin.script, this);
        sequence = spin;
    }

    @Override
    public void update() {
        sequence.update();
    }

    @Override
    public void onDraw(Canvas canvas) {
        FrameView view = FrameView.getInstance();
        int w = view.getScreenWidth(), h = view.getScreenHeight();
        canvas.drawColor(Color.WHITE);
        // Draws the current action frame at the screen centre, clipped to the full w by h screen.
        sequence.drawActionFrame(canvas, bitmaps, w / 2, h / 2, 0, 0, w, h, null);
    }
}
