/*
 * Runs FrameView under Robolectric with SurfaceView's holder swapped for a fake whose lockCanvas
 * returns a fresh 8x8 bitmap canvas, so render can draw without a real surface. A recording Frame
 * logs every callback, and the tests compare that log with the expected order of loading screens,
 * resource loads, ready, update, draw, release, pause/start and input. Other tests cover the
 * one-at-a-time debug dialog, rereading the display size on surfaceChanged, and the background
 * loop that start begins and pause ends. They also check that registered CountdownTimers run only
 * while the view runs.
 */
package com.torvomex.android.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameViewTest.DrawableSurface.class)
public class FrameViewTest {

    @Implements(SurfaceView.class)
    public static class DrawableSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * Records each callback as a string. The log is a CopyOnWriteArrayList so the test thread can
     * read it with waitFor while the view's loop adds to it. Setting error makes every input
     * handler and update throw after logging.
     */
    static class F extends Frame {
        final int count;
        final List<String> log = new CopyOnWriteArrayList<>();
        RuntimeException error;

        F(int count) {
            this.count = count;
        }

        public int getResourceCount() {
            return count;
        }

        /**
         * List.add always returns true, so every load reports success.
         */
        public boolean loadResource(int i) {
            return log.add("load" + i);
        }

        public void onDraw(Canvas canvas) {
            log.add("draw");
        }

        public void drawLoading(Canvas canvas, int progress, int total) {
            log.add(progress + "/" + total);
        }

        public void ready() {
            log.add("ready");
        }

        public void release() {
            log.add("release");
        }

        public void update() {
            event("update");
        }

        public void pause(boolean loading) {
            log.add("pause" + loading);
        }

        public void start(boolean loading) {
            log.add("start" + loading);
        }

        public boolean onKeyDown(int code, KeyEvent e, boolean loading) {
            return event("down" + code + loading);
        }

        public boolean onKeyUp(int code, KeyEvent e, boolean loading) {
            return event("up" + code + loading);
        }

        public boolean onTouchEvent(MotionEvent e, boolean loading) {
            return event("touch" + loading);
        }

        public boolean onTrackballEvent(MotionEvent e, boolean loading) {
            return event("ball" + loading);
        }

        /**
         * Returns false, meaning the frame did not consume the event, unless an error is set.
         */
        private boolean event(String s) {
            log.add(s);
            if (error != null) {
                throw error;
            }
            return false;
        }
    }

    private FrameView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = FrameView.newInstance(activity, new DebugHandler(activity));
    }

    /**
     * Pausing stops any loop a test started, so no thread keeps calling into the frame after the
     * test ends.
     */
    @After
    public void tearDown() {
        view.pause();
    }

    /**
     * Drives the view by hand on the test thread: one update, then one render, per pass.
     */
    private void passes(int n) {
        for (int i = 0; i < n; i++) {
            view.update();
            view.render();
        }
    }

    /**
     * Polls every 10 ms and fails after 500 polls, about five seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 500);
            Thread.sleep(10);
        }
    }

    @Test
    public void framesLoadOneResourcePerPassThenRun() {
        F f = new F(2);
        view.setCurrentFrame(f);
        // With two resources, six passes give a loading screen before each load, the 2/2 screen
        // twice, then ready. Only after that do update and draw reach the frame.
        passes(6);
        assertEquals(List.of("0/2", "load0", "1/2", "load1", "2/2", "2/2", "ready", "draw",
            "update", "draw"), f.log);

        // A frame with no resources becomes ready as soon as it is set. The replaced frame f is
        // released, and its entry lands at index 10, right after its ten earlier entries.
        F g = new F(0);
        view.setCurrentFrame(g);
        assertEquals(List.of("ready"), g.log);
        assertEquals("release", f.log.get(10));
        // A preload frame loads one resource per pass without any loading screen, so three passes
        // give two loads. Switching with false makes it current and calls ready, and the outgoing
        // frame g is not released.
        F p = new F(2);
        view.setPreloadFrame(p);
        passes(3);
        assertEquals(List.of("load0", "load1"), p.log);
        view.switchToPreloadFrame(false);
        assertSame(p, view.getCurrentFrame());
        assertEquals(List.of("load0", "load1", "ready"), p.log);
        assertFalse(g.log.contains("release"));

        F q = new F(2);
        view.setPreloadFrame(q);
        passes(1);
        // Switching with true before loading ends releases the outgoing frame p. The remaining
        // resource of q then loads behind loading screens that continue from 1/2.
        view.switchToPreloadFrame(true);
        passes(4);
        assertEquals(List.of("load0", "1/2", "load1", "2/2", "2/2", "ready", "draw"), q.log);
        assertEquals("release", p.log.get(p.log.size() - 1));

        Frame plain = new Frame() {
            public int getResourceCount() {
                return 0;
            }

            public boolean loadResource(int i) {
                return true;
            }

            public void onDraw(Canvas canvas) {
            }
        };
        // Frame's default drawLoading is expected to fill part of a row 3 pixels above the middle
        // with the colour 0xffff8000. For progress 1 of 4 on a 320-pixel width, the expected count
        // is (320 - 80 - 2) / 4 = 59 pixels.
        int width = view.getScreenWidth();
        Bitmap screen = Bitmap.createBitmap(width, view.getScreenHeight(), Bitmap.Config.ARGB_8888);
        plain.drawLoading(new Canvas(screen), 1, 4);
        int[] row = new int[width];
        screen.getPixels(row, 0, width, 0, view.getScreenHeight() / 2 - 3, width, 1);
        int filled = 0;
        for (int pixel : row) {
            filled += pixel == 0xffff8000 ? 1 : 0;
        }
        assertEquals((width - width / 4 - 2) / 4, filled);
    }

    @Test
    public void frameWithoutResourcesLeavesAnEarlierLoadingScreen() {
        // Leaves a frame in the middle of loading for one with no resources. The new frame must
        // run normally, and no dialog may appear after the main looper drains.
        view.setCurrentFrame(new F(3));
        passes(2);
        F menu = new F(0);
        view.setCurrentFrame(menu);
        passes(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ready", "update", "draw", "update", "draw"), menu.log);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void surfaceChangeRereadsDisplaySize() {
        // Zeroing the cached size and firing the holder's surfaceChanged callbacks must make the
        // view read its width and height from display again.
        view.screenWidth = 0;
        view.screenHeight = 0;
        ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks()
            .forEach(c -> c.surfaceChanged(null, 0, 1, 1));
        assertEquals(view.display.getWidth(), view.getScreenWidth());
        assertEquals(view.display.getHeight(), view.getScreenHeight());
    }

    @Test
    public void inputReachesFrameWithLoadingFlag() {
        F f = new F(1);
        view.setCurrentFrame(f);
        // The frame has one resource and is still loading, so key events pass true. After loading
        // is forced false, touch and trackball events pass false. Each call returns false because
        // F never consumes events.
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, 7);
        MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0);
        assertFalse(view.notifyKeyDown(7, key));
        assertFalse(view.notifyKeyUp(8, key));
        view.loading = false;
        assertFalse(view.notifyTouchEvent(motion));
        assertFalse(view.notifyTrackballEvent(motion));
        assertEquals(List.of("down7true", "up8true", "touchfalse", "ballfalse"), f.log);

        // Committed and composing text are expected under these log tags.
        InputConnection input = view.onCreateInputConnection(new EditorInfo());
        input.commitText("typed", 1);
        input.setComposingText("comp", 1);
        assertEquals("typed", ShadowLog.getLogsForTag("engine commitText").get(0).msg);
        assertEquals("comp", ShadowLog.getLogsForTag("engine setComposingText").get(0).msg);
    }

    @Test
    public void frameErrorsOpenOneDebugDialogAtATime() {
        F f = new F(0);
        // Update and the key handler both throw. notifyKeyDown then returns true, and only one
        // dialog is shown. Its message carries the exception text and the FrameView.update stack
        // frame.
        f.error = new IllegalStateException("boom");
        view.setCurrentFrame(f);
        view.update();
        assertTrue(view.notifyKeyDown(1, null));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(first).getMessage().toString();
        assertTrue(message, message.contains("boom") && message.contains("FrameView.update"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // getShownDialogs also keeps dismissed dialogs, so a count still at 1 means debug with
        // level 1 added no dialog. The next frame error opens a second one, which is showing.
        first.dismiss();
        view.debug(new Exception(), "hidden", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(view.notifyTrackballEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void startRunsLoopAndPauseStopsItAndFreezesTimers() throws InterruptedException {
        F f = new F(0);
        view.setCurrentFrame(f);
        // Registering a timer with the view ties it to the loop, so starting the timer alone
        // leaves it at 1000 ms after 100 ms.
        CountdownTimer timer = new CountdownTimer(1000);
        view.register(timer);
        timer.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertEquals(1000, timer.getSurplusMillis());

        view.start();
        waitFor(() -> f.log.contains("update"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertEquals(900, timer.getSurplusMillis());

        // Pausing and starting again must restart the loop, shown by at least one more update
        // after the view reports not paused.
        view.pause();
        view.start();
        waitFor(() -> !view.paused());
        int updates = Collections.frequency(f.log, "update");
        waitFor(() -> Collections.frequency(f.log, "update") > updates);
        // Once paused, the registered timer stays at 900 ms. After loopRunning turns false, the
        // log must not grow over 150 ms.
        view.pause();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertEquals(900, timer.getSurplusMillis());
        assertTrue(f.log.contains("startfalse") && f.log.contains("pausefalse"));
        waitFor(() -> !view.loopRunning);
        int size = f.log.size();
        Thread.sleep(150);
        assertEquals(size, f.log.size());

        // Once unregistered, the timer runs on its own, so 100 ms takes it from 900 to 800.
        assertTrue(view.unregister(timer));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertEquals(800, timer.getSurplusMillis());
    }
}
