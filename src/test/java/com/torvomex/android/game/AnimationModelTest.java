/*
 * Builds a gzip-compressed binary animation file with DataOutputStream, loads it with
 * AnimationModel.loadAnt, and checks what was parsed: sequences by name, action frames, collision
 * and event boxes, and scripts. The same model is then drawn onto canvases, played against the
 * shadow clock with loop and stop callbacks, and tested for collisions. With no compiler, scripts
 * stay strings. With a holo Processor, they become compiled objects that the Processor runs.
 */
package com.torvomex.android.game;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.torvomex.android.holo.Processor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AnimationModelTest {
    /**
     * Each script sets a different variable, so running all four can be checked by reading a to d
     * back as 1 to 4.
     */
    static final String[] S = {"putVar(\"a\",1);", "putVar(\"b\",2);", "putVar(\"c\",3);", "putVar(\"d\",4);"};

    /**
     * Chooses the DataOutputStream writer from each value's boxed type. Literals must therefore be
     * cast, as in (byte), (short) or 100L, to get the intended width. A plain int writes four
     * bytes, and anything else must be a String, written as modified UTF-8. Closing the stream in
     * try-with-resources writes the gzip trailer before the bytes are taken.
     */
    static byte[] gz(Object... v) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (DataOutputStream d = new DataOutputStream(new GZIPOutputStream(b))) {
            for (Object o : v) {
                if (o instanceof Byte) d.writeByte((Byte) o);
                else if (o instanceof Short) d.writeShort((Short) o);
                else if (o instanceof Integer) d.writeInt((Integer) o);
                else if (o instanceof Long) d.writeLong((Long) o);
                else if (o instanceof Boolean) d.writeBoolean((Boolean) o);
                else d.writeUTF((String) o);
            }
        }
        return b.toByteArray();
    }

    /**
     * The fields are fixed, and only the version byte varies. Version 2 loads, and version 3 is
     * expected to throw IllegalArgumentException.
     */
    static byte[] ant(int version) throws IOException {
        return gz((byte) 132, (byte) 'A', (byte) 'N', (byte) 'T', (byte) version, true, (short) 7, (short) 7,
                (short) 2, (short) 0, 0, 0, 4, 2, (short) 1, 0, 0, 2, 2,
                (short) 2, (short) 2, (short) 0, 0, 0, (byte) 0, (short) 0, 0, 4, (byte) 1,
                (short) 1, (short) 1, 0, 0, (byte) 0,
                (short) 2, "walk", false, (short) 2,
                (short) 0, 10, 20, 100L, false,
                (short) 3, 1, 2, 3, 4, false, 1, 2, 3, 4, false, 5, 6, 7, 8, true, S[2],
                (short) 1, 0, 0, 1, 1, S[3],
                (short) 1, 0, 0, 50L, true, S[1], (short) 0, (short) 0,
                "run", true, S[0], (short) 1,
                (short) 1, 10, 20, 10L, false, (short) 0, (short) 0);
    }

    static AnimationModel load(ScriptCompiler c) throws IOException {
        return AnimationModel.loadAnt(new ByteArrayInputStream(ant(2)), c);
    }

    /**
     * Bitmap 0 is 4x2, red on the left half and blue on the right. Bitmap 1 is a 2x2 green square.
     */
    static Bitmap[] bitmaps() {
        return new Bitmap[] {
                Bitmap.createBitmap(new int[] {RED, RED, BLUE, BLUE, RED, RED, BLUE, BLUE}, 4, 2, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(new int[] {GREEN, GREEN, GREEN, GREEN}, 2, 2, Bitmap.Config.ARGB_8888)};
    }

    @Test
    public void loadAntReadsSequencesBoxesAndFramesThatDraw() throws IOException {
        AnimationModel a = load(null);
        // A lookup by an unknown name returns null. Sequence 1 must be the same object that "run"
        // returns.
        SequenceModel walk = a.getSequence("walk");
        assertSame(a.sequences[1], a.getSequence("run"));
        assertNull(a.getSequence("jump"));
        assertEquals(S[0], a.sequences[1].script);
        assertEquals(S[1], walk.actionFrames[1].script);
        assertEquals(50, walk.actionFrames[1].interval);
        ActionFrameModel f = walk.actionFrames[0];
        assertEquals(2, f.getCollisionBoxCount());
        assertEquals(new BoxModel(11, 22, 3, 4, null), f.getCollisionBox(0));
        assertEquals(new BoxModel(15, 26, 7, 8, S[2]), f.getCollisionBox(1));
        assertEquals(1, f.getEventBoxCount());
        assertEquals(new BoxModel(10, 20, 1, 1, S[3]), f.getEventBox(0));
        assertTrue(a.bitmapUsed(1));
        assertFalse(a.bitmapUsed(2));
        assertThrows(IllegalArgumentException.class, () -> AnimationModel.loadAnt(new ByteArrayInputStream(ant(3))));

        Bitmap out = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        // These pixels pin each drawn part's edges. Row 5 shows blue then red, the reverse of
        // bitmap 0's order, and nothing is drawn at (2,6).
        a.frames[0].drawFrame(c, bitmaps(), 1, 1, 2, 0, 20, 6, null, null);
        assertEquals(0, out.getPixel(1, 1));
        assertEquals(RED, out.getPixel(2, 2));
        assertEquals(BLUE, out.getPixel(4, 1));
        assertEquals(0, out.getPixel(1, 5));
        assertEquals(BLUE, out.getPixel(2, 5));
        assertEquals(RED, out.getPixel(3, 5));
        assertEquals(0, out.getPixel(2, 6));
        walk.drawActionFrame(c, bitmaps(), 0, 2, 0, 0, 20, 30, null);
        assertEquals(RED, out.getPixel(10, 22));
        assertEquals(BLUE, out.getPixel(13, 23));
        assertEquals(BLUE, out.getPixel(10, 26));
    }

    @Test
    public void loadAntCompilesScriptsThatTheProcessorRuns() throws IOException {
        // Passing a Processor as compiler turns every script into a non-String object. A box with
        // no script stays null, and parsing each compiled script sets its variable.
        Processor p = new Processor();
        AnimationModel a = load(p);
        ActionFrameModel f = a.getSequence("walk").actionFrames[0];
        assertNull(f.getCollisionBox(0).script);
        for (Object s : new Object[] {a.getSequence("run").script, a.getSequence("walk").actionFrames[1].script,
                f.getCollisionBox(1).script, f.getEventBox(0).script}) {
            assertFalse(s instanceof String);
            p.parse(s, null);
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, p.getVariableDoubleValue(String.valueOf((char) ('a' + i))), 0);
        }
    }

    /**
     * Reads steps in groups of four: milliseconds to advance, then the expected action frame
     * index, looped count and stopped count after update.
     */
    private static void play(SequenceModel s, int[] n, int... steps) {
        for (int i = 0; i < steps.length; i += 4) {
            ShadowSystemClock.advanceBy(steps[i], TimeUnit.MILLISECONDS);
            s.update();
            assertArrayEquals("step " + i / 4, new int[] {steps[i + 1], steps[i + 2], steps[i + 3]},
                    new int[] {s.getActionFrameIndex(), n[0], n[1]});
        }
    }

    @Test
    public void sequencePlaysItsLoopsThenStops() throws IOException {
        SequenceModel s = load(null).getSequence("walk");
        int[] n = new int[2];
        s.setSequenceListener(new SequenceListener() {
            public void looped(SequenceModel q) {
                n[0]++;
            }

            public void stopped(SequenceModel q) {
                n[1]++;
            }
        });
        // Trace with frame intervals of 100 and 50 ms. After 99 ms the sequence is still on frame
        // 0, and 1 ms more moves it to frame 1. 50 ms later it wraps to frame 0 and reports
        // looped. After the second pass it reports looped and stopped together, stays on frame 1
        // and then ignores 1000 ms.
        s.setLoopCount(2);
        s.start();
        play(s, n, 99, 0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 50, 0, 1, 0, 100, 1, 1, 0, 50, 1, 2, 1, 1000, 1, 2, 1);
        assertEquals(0, s.getLoopCount());
        // A count of -1 loops without stopping, and starting again resumes from frame 1. The 60 ms
        // spent on frame 0 before pause still count, so 39 ms after start keeps frame 0 and 1 ms
        // more reaches 100.
        s.setLoopCount(-1);
        s.start();
        play(s, n, 50, 0, 3, 1, 100, 1, 3, 1, 50, 0, 4, 1, 60, 0, 4, 1);
        s.pause();
        play(s, n, 1000, 0, 4, 1);
        s.start();
        play(s, n, 39, 0, 4, 1, 1, 1, 4, 1);
    }

    @Test
    public void collisionBoxesCollideWhenTouching() throws IOException {
        SequenceModel s = load(null).getSequence("walk");
        ActionFrameModel f = s.actionFrames[0];
        // A point at (11,22) touches the box corner and collides, while 10 or 21 misses by one.
        // Action frame 1 is expected to collide with nothing.
        assertTrue(f.collidesWith(0, 0, 0, 0, 11, 22));
        assertFalse(f.collidesWith(0, 0, 0, 0, 10, 22));
        assertFalse(f.collidesWith(0, 0, 0, 0, 11, 21));
        assertTrue(f.collidesWith(-100, 0, -100, 0, 11, 22));
        assertTrue(f.collidesWith(0, 0, 22, 34, 5, 5));
        assertFalse(f.collidesWith(0, 0, 10, 20, 0, 0));
        assertTrue(s.collidesWith(0, 0, 0, 0, 11, 22));
        s.setActionFrameIndex(1);
        assertFalse(s.collidesWith(0, 0, 0, 0, 100, 100));
    }
}
