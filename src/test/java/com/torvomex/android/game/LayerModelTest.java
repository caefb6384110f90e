/*
 * Builds an 8x6 tile layer of 4x4 tiles, using a 12x8 tileset bitmap that holds six solid-colour
 * tiles. drawTiles output is compared pixel for pixel at many scroll offsets: cached against
 * uncached layers, and the single tileset bitmap against an array of per-tile bitmaps. Element
 * tests reuse the animation file from AnimationModelTest. They check draw order with and without
 * sorting, removal in updateElements, and clipping of a scaled element.
 */
package com.torvomex.android.game;

import static android.graphics.Color.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayerModelTest {
    static final int[] TC = {RED, GREEN, BLUE, YELLOW, CYAN, MAGENTA};
    /**
     * Pairs of x,y layer offsets, read two at a time.
     */
    static final int[] OFFSETS = {-3, -2, -7, -2, -15, -2, -11, -2, -11, -6, -11, -14, -11, -10, -3, -6, -7, -10, 5, 3, -20, -12, -3, -2};

    interface Draw {
        void run(LayerModel l, Canvas c, int x, int y);
    }

    static LayerModel layer() {
        short[][] t = new short[6][8];
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 8; c++) {
                // Gives tile indexes -1 to 5. Tile (c=1, r=1) is (3+5)%7-1 = 0, which is red, and
                // tile (c=3, r=2) is -1, which is drawn in the WHITE passed to the constructor.
                t[r][c] = (short) ((r * 3 + c * 5) % 7 - 1);
            }
        }
        return new LayerModel(t, (short) 8, (short) 6, (short) 4, (short) 4, "t", WHITE, 0, true);
    }

    static Bitmap tileset() {
        int[] p = new int[96];
        for (int i = 0; i < 96; i++) {
            // Pixel i is at column i%12 and row i/12. It takes the colour of its 4x4 block: block
            // row (i/48) times 3, plus block column (i%12/4). That makes tile n a solid TC[n].
            p[i] = TC[i / 48 * 3 + i % 12 / 4];
        }
        return Bitmap.createBitmap(p, 12, 8, Bitmap.Config.ARGB_8888);
    }

    static Bitmap[] tiles(Bitmap set) {
        Bitmap[] tiles = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            // Cuts the blocks in the same order, so tiles[i] matches tile i of the set.
            tiles[i] = Bitmap.createBitmap(set, i % 3 * 4, i / 3 * 4, 4, 4);
        }
        return tiles;
    }

    static int[] px(LayerModel l, Draw d, int x, int y) {
        Bitmap b = Bitmap.createBitmap(24, 20, Bitmap.Config.ARGB_8888);
        d.run(l, new Canvas(b), x, y);
        int[] p = new int[480];
        b.getPixels(p, 0, 24, 0, 0, 24, 20);
        return p;
    }

    /**
     * A fresh layer is drawn at every offset, while the cached layer is reused. Contents cached at
     * one offset must never show at the next.
     */
    static void scroll(LayerModel cached, Draw d) {
        LayerModel plain = layer();
        for (int i = 0; i < OFFSETS.length; i += 2) {
            int x = OFFSETS[i], y = OFFSETS[i + 1];
            assertArrayEquals("offset " + x + "," + y, px(plain, d, x, y), px(cached, d, x, y));
        }
    }

    @Test
    public void tilesFromOneBitmapMatchWithTheCacheWhileScrolling() {
        Bitmap set = tileset();
        Draw d = (l, c, x, y) -> l.drawTiles(c, set, x, y, 2, 2, 14, 10);
        // The clip is x 2, y 2, 14 wide and 10 high. Pixel (2,2) at offset (-3,-2) is layer point
        // (5,4), tile 0, red. Pixel (10,7) is (13,9), tile -1, white. (1,1) and (15,12) fall
        // outside the clip.
        int[] p = px(layer(), d, -3, -2);
        assertEquals(RED, p[2 * 24 + 2]);
        assertEquals(MAGENTA, p[2 * 24 + 6]);
        assertEquals(WHITE, p[7 * 24 + 10]);
        assertEquals(0, p[24 + 1]);
        assertEquals(0, p[12 * 24 + 15]);
        LayerModel l = layer();
        l.ensureCacheCapacity(14, 10);
        l.setCacheEnabled(true);
        scroll(l, d);
        l.resizeCache(2, 2);
        scroll(l, d);
    }

    @Test
    public void tilesFromABitmapArrayMatchWithTheCacheWhileScrolling() {
        Bitmap set = tileset();
        Bitmap[] tiles = tiles(set);
        for (boolean clip : new boolean[] {true, false}) {
            Draw d = (l, c, x, y) -> l.drawTiles(c, tiles, x, y, 2, 2, 14, 10, clip);
            for (int i = 0; i < OFFSETS.length; i += 2) {
                assertArrayEquals(px(layer(), (l, c, x, y) -> l.drawTiles(c, set, x, y, 2, 2, 14, 10), OFFSETS[i], OFFSETS[i + 1]),
                        px(layer(), d, OFFSETS[i], OFFSETS[i + 1]));
            }
            LayerModel l = layer();
            // The array path must still match the single-bitmap output after a different, blank
            // tileset bitmap is set on the layer.
            l.setTilesetBitmap(Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888));
            scroll(l, d);
            l.resizeCache(2, 2);
            scroll(l, d);
        }
    }

    @Test
    public void aLayerJustRightOfOrBelowTheClipDrawsNothing() {
        Bitmap set = tileset();
        Bitmap[] tiles = tiles(set);
        for (Draw d : new Draw[] {(l, c, x, y) -> l.drawTiles(c, set, x, y, 2, 2, 14, 10),
                (l, c, x, y) -> l.drawTiles(c, tiles, x, y, 2, 2, 14, 10, true)}) {
            // The clip ends at x 16 and y 12, so a layer starting at x 17 or y 13 must leave all
            // 480 pixels transparent.
            assertArrayEquals(new int[480], px(layer(), d, 17, 0));
            assertArrayEquals(new int[480], px(layer(), d, 0, 13));
        }
    }

    @Test
    public void elementsUpdateAndDrawInYOrder() throws Exception {
        AnimationModel a = AnimationModelTest.load(null);
        ElementModel w = new ElementModel(a.getSequence("walk"), 0, 1);
        ElementModel r = new ElementModel(a.getSequence("run"), 0, 0);
        LayerModel l = new LayerModel((short) 8, (short) 6, (short) 4, (short) 4, "e", 0, 0, false);
        l.addElement(w);
        l.addElement(r);
        l.setElementBitmap(AnimationModelTest.bitmaps());
        Bitmap b = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Without sorting, r (added last, y 0) covers w, so the pixel is green. With sorting, w (y
        // 1) is drawn after r, so the pixel is red.
        l.drawElements(c, 1, 1, 0, 0, 20, 30);
        assertEquals(GREEN, b.getPixel(11, 22));
        assertEquals(BLUE, b.getPixel(13, 23));
        l.setSortElementEnabled(true);
        l.drawElements(c, 1, 1, 0, 0, 20, 30);
        assertEquals(RED, b.getPixel(11, 22));
        // After walk's loop count is set to 0, updateElements leaves only r in the layer.
        a.getSequence("walk").setLoopCount(0);
        l.updateElements();
        assertEquals(1, l.getElementCount());
        assertTrue(l.containsElement(r));
    }

    @Test
    public void aScaledElementIsDrawnWhereItsScaledFrameMeetsTheClip() throws Exception {
        SequenceModel run = AnimationModelTest.load(null).getSequence("run");
        run.setScale(2, 2);
        LayerModel l = new LayerModel((short) 8, (short) 6, (short) 4, (short) 4, "e", 0, 0, false);
        l.addElement(new ElementModel(run, 0, 0));
        Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        green.eraseColor(GREEN);
        l.setElementBitmap(new Bitmap[] {Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888), green});
        Bitmap b = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
        // Run is scaled 2x, and the check expects green at (21,41) inside the clip 16,30 sized
        // 10x16.
        l.drawElements(new Canvas(b), 0, 0, 16, 30, 10, 16);
        assertEquals(GREEN, b.getPixel(21, 41));
    }
}
