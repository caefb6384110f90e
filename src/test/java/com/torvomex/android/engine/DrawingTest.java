/*
 * Paints FrameView's static drawing helpers into a 40x40 bitmap and reads back where
 * non-transparent pixels landed. Anchor flags choose which point of the drawn image sits on the
 * given x,y. The transform test recomputes every expected pixel from the source, so any misplaced
 * or mis-rotated pixel fails. Each helper is also expected to throw IllegalArgumentException for a
 * bad anchor, transform, mode or source region.
 */
package com.torvomex.android.engine;

import static com.torvomex.android.engine.FrameView.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    private final Bitmap dst = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(dst);

    /**
     * Starts from an inverted rect, which Rect.union treats as empty, so the first painted pixel
     * replaces it. If nothing was painted, the result stays (width, height, 0, 0).
     */
    private static Rect bounds(Bitmap b) {
        Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) != 0) {
                    r.union(x, y, x + 1, y + 1);
                }
            }
        }
        return r;
    }

    /**
     * Clears the shared target first, so each call sees only its own 4x2 red block drawn at
     * (10,10).
     */
    private Rect drawn(int anchor) {
        dst.eraseColor(0);
        Bitmap src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xffff0000);
        drawBitmap(canvas, src, 10, 10, anchor, null);
        return bounds(dst);
    }

    @Test
    public void drawBitmapPlacesAnchorAndRejectsBadAnchor() {
        // With anchor 0 the block's top-left sits on (10,10). RIGHT|BOTTOM puts its bottom-right
        // there: 10-4=6, 10-2=8. Centering gives 10-2=8 and 10-1=9.
        assertEquals(new Rect(10, 10, 14, 12), drawn(0));
        assertEquals(new Rect(6, 8, 10, 10), drawn(RIGHT | BOTTOM));
        assertEquals(new Rect(8, 9, 12, 11), drawn(HCENTER | VCENTER));
        assertThrows(IllegalArgumentException.class, () -> drawn(LEFT));
    }

    @Test
    public void drawRegionBitmapAppliesEachTransform() {
        Bitmap src = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
        // Green fills everything outside the 3x2 region at (1,2). Inside it, each pixel's colour
        // carries its own x in bit 22 upward and its y in bit 14 upward, so every region pixel is
        // distinct.
        src.eraseColor(0xff00ff00);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                src.setPixel(1 + x, 2 + y, 0xff000080 | x << 22 | y << 14);
            }
        }
        // {transform, 4 = axes swapped, 2 = x mirrored, 1 = y mirrored}
        int[][] table = {{ROTATE_NONE, 0}, {FLIP_HORIZONTAL, 2}, {FLIP_VERTICAL, 1},
            {ROTATE_180, 3}, {ROTATE_90, 5}, {ROTATE_270, 6},
            {ROTATE_90 | FLIP_HORIZONTAL, 4}, {ROTATE_90 | FLIP_VERTICAL, 7}};
        // The drawn result is 3x2, or 2x3 when the axes are swapped. With RIGHT|BOTTOM at (12,12)
        // it covers [12-w,12) by [12-h,12). Scanning 8..13 also catches pixels that spill outside.
        for (int[] row : table) {
            int m = row[1];
            int w = (m & 4) != 0 ? 2 : 3;
            int h = 5 - w;
            Bitmap out = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            drawRegionBitmap(new Canvas(out), src, 1, 2, 3, 2, row[0], 12, 12, RIGHT | BOTTOM);
            for (int y = 8; y < 14; y++) {
                for (int x = 8; x < 14; x++) {
                    // (u,v) is the position inside the drawn result. It is mapped back by swapping
                    // axes and then mirroring within the region. For ROTATE_90 (m=5), output
                    // (10,9) gives u=v=0, so it takes source (1, 2+1) = (1,3), the region's
                    // bottom-left pixel.
                    int u = x - 12 + w;
                    int v = y - 12 + h;
                    int expected = 0;
                    if (u >= 0 && v >= 0 && x < 12 && y < 12) {
                        int sx = (m & 4) != 0 ? v : u;
                        int sy = (m & 4) != 0 ? u : v;
                        expected = src.getPixel(1 + ((m & 2) != 0 ? 2 - sx : sx),
                            2 + ((m & 1) != 0 ? 1 - sy : sy));
                    }
                    // Hex strings make a wrong colour readable in the failure message.
                    assertEquals("transform " + row[0] + " at " + x + "," + y,
                        Integer.toHexString(expected), Integer.toHexString(out.getPixel(x, y)));
                }
            }
        }
        // Combining ROTATE_270 with ROTATE_90 is rejected. So is a 2-wide region at x 5 of a
        // 6-wide source, and a TOP anchor with no horizontal flag.
        assertThrows(IllegalArgumentException.class,
            () -> drawRegionBitmap(canvas, src, 0, 0, 2, 2, ROTATE_270 | ROTATE_90, 0, 0, 0));
        assertThrows(IllegalArgumentException.class,
            () -> drawRegionBitmap(canvas, src, 5, 0, 2, 2, ROTATE_NONE, 0, 0, 0));
        assertThrows(IllegalArgumentException.class,
            () -> drawRegionBitmap(canvas, src, 0, 0, 2, 2, ROTATE_NONE, 0, 0, TOP));
    }

    @Test
    public void drawDistortionBitmapShiftsStrips() {
        Bitmap src = Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xff0000ff);
        // Saves and restores around the first call so that the second draw starts from the canvas
        // state saved before the first.
        canvas.save();
        drawDistortionBitmap(canvas, src, 0, 0, 3, 4, DISTORTION_HORIZONTAL, 10, -12, 5, 20, 0);
        canvas.restore();
        // Columns x 5, 6 and 7 are expected to start at y 29, 28 and 27, each one pixel higher
        // than the last. Each column is cut out one pixel wide so that bounds reports its top
        // alone.
        int[] tops = {29, 28, 27};
        for (int c = 0; c < 3; c++) {
            assertEquals(tops[c], bounds(Bitmap.createBitmap(dst, 5 + c, 0, 1, 40)).top);
        }
        dst.eraseColor(0);
        drawDistortionBitmap(canvas, src, 0, 0, 3, 4, DISTORTION_VERTICAL, 10, 8, 20, 5, 0);
        // In vertical mode, rows y 5 to 8 are expected to start at x 10 to 13, each one pixel
        // further right.
        int[] lefts = {10, 11, 12, 13};
        for (int r = 0; r < 4; r++) {
            assertEquals(lefts[r], bounds(Bitmap.createBitmap(dst, 0, 5 + r, 40, 1)).left);
        }
        // Source x 1 with width 3 overruns the 3-wide source, and mode value 2 is rejected.
        assertThrows(IllegalArgumentException.class,
            () -> drawDistortionBitmap(canvas, src, 1, 0, 3, 4, DISTORTION_VERTICAL, 1, 0, 0, 0, 0));
        assertThrows(IllegalArgumentException.class,
            () -> drawDistortionBitmap(canvas, src, 0, 0, 3, 4, 2, 1, 0, 0, 0, 0));
    }

    @Test
    public void drawStringPlacesTextByAnchor() {
        // Glyph pixels depend on the font, so these checks only test on which side of (20,20) the
        // text lies. The first check allows one pixel below the anchor.
        Paint paint = new Paint();
        paint.setTextSize(12);
        drawString(canvas, "Hg", 20, 20, RIGHT | BOTTOM, paint, true);
        Rect r = bounds(dst);
        assertTrue(r.toString(), r.right <= 20 && r.bottom <= 21 && r.left < 16 && r.top < 14);
        dst.eraseColor(0);
        drawString(canvas, "Hg", 20, 20, TOP | LEFT, paint, false);
        r = bounds(dst);
        assertTrue(r.toString(), r.left >= 20 && r.top >= 20 && r.right > 24 && r.bottom > 26);
        dst.eraseColor(0);
        drawString(canvas, "Hg", 20, 20, HCENTER | VCENTER, paint, true);
        r = bounds(dst);
        assertTrue(r.toString(), Math.abs(r.centerX() - 20) <= 1 && r.top < 20 && r.bottom > 20);
        assertThrows(IllegalArgumentException.class,
            () -> drawString(canvas, "Hg", 0, 0, BOTTOM, paint, true));
    }
}
