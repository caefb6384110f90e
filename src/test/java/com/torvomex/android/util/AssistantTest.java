/*
 * Checks the image, paging and number helpers of Assistant and Book under Robolectric. Indexed
 * PNGs are built in memory from hand-written chunks. They are then redrawn with a replacement
 * palette read from a stream, with a palette edited in place by a callback, or in gray. Broken
 * images and palettes must raise IllegalArgumentException. Book is driven by a Paint with fixed
 * metrics so page breaks can be worked out by hand. The colour, digit, hex, random and geometry
 * helpers are pinned to exact values, including clamping and boundary cases.
 */
package com.torvomex.android.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Paint;
import java.io.*;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    /**
     * Writes one PNG chunk in the order the format requires: length, type, data, then a CRC32
     * taken over type and data.
     */
    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /**
     * Builds a two-pixel indexed PNG. Its one scanline is filter byte 0 followed by palette
     * indices 0 and 1, deflated into IDAT. The assertions below show that entry 0 is red and entry
     * 1 is blue.
     */
    private static byte[] redBluePng() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(d, "IHDR", new byte[] {0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0});
        chunk(d, "PLTE", new byte[] {(byte) 255, 0, 0, 0, 0, (byte) 255});
        Deflater z = new Deflater();
        z.setInput(new byte[] {0, 0, 1});
        z.finish();
        // 64 bytes is ample for three deflated bytes; deflate returns the count it wrote, which
        // trims the copy.
        byte[] idat = new byte[64];
        chunk(d, "IDAT", Arrays.copyOf(idat, z.deflate(idat)));
        chunk(d, "IEND", new byte[0]);
        return b.toByteArray();
    }

    private static InputStream palette(int size, int... rgb) {
        // Header bytes come first, then the declared size at index 6 and colour bytes from index
        // 7. Only nine colour bytes fit, so at most three RGB triples may be passed.
        byte[] p = {(byte) 0x84, 0x50, 0x4C, 0x54, 7, 0, (byte) size, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < rgb.length; i++) p[7 + i] = (byte) rgb[i];
        return new ByteArrayInputStream(p);
    }

    private static void assertPixels(Bitmap bitmap, int left, int right) {
        assertEquals(left, bitmap.getPixel(0, 0));
        assertEquals(right, bitmap.getPixel(1, 0));
    }

    @Test
    public void indexedPngTakesNewPalette() throws IOException {
        InputStream png = new ByteArrayInputStream(redBluePng());
        // The two new triples, green and white, take the place of red and blue.
        assertPixels(Assistant.createColourfulBitmap(png, palette(6, 0, 255, 0, 255, 255, 255)),
                0xFF00FF00, 0xFFFFFFFF);
        // The callback gets the palette as ARGB ints. XOR with 0xFFFFFF inverts only the RGB, so
        // red becomes cyan and blue becomes yellow.
        assertPixels(Assistant.createColourfulBitmap(redBluePng(), p -> {
            p[0] ^= 0xFFFFFF;
            p[1] ^= 0xFFFFFF;
        }), 0xFF00FFFF, 0xFFFFFF00);
        // Red turns gray as 0x4B (75) and blue as 0x1D (29).
        assertPixels(Assistant.createGrayBitmap(redBluePng()), 0xFF4B4B4B, 0xFF1D1D1D);
    }

    @Test
    public void unusablePngOrPaletteIsRefused() throws IOException {
        byte[] rgb = redBluePng();
        // Offset 25 is IHDR's colour-type byte: 8 signature + 4 length + 4 type + 8 width and
        // height + 1 depth. Value 2 marks truecolour, so the image no longer uses a palette.
        rgb[25] = 2;
        // A hundred zero bytes is not a PNG at all. Both inputs must be refused by every entry
        // point, whichever palette is given.
        for (byte[] png : new byte[][] {new byte[100], rgb}) {
            assertThrows(IllegalArgumentException.class, () -> Assistant.createGrayBitmap(png));
            assertThrows(IllegalArgumentException.class, () -> Assistant.createColourfulBitmap(png, p -> {}));
            assertThrows(IllegalArgumentException.class,
                    () -> Assistant.createColourfulBitmap(new ByteArrayInputStream(png), palette(6)));
        }
        // Declared sizes 9 and 5 are both refused for this image, while 6 is accepted above.
        for (int size : new int[] {9, 5}) {
            assertThrows(IllegalArgumentException.class, () -> Assistant.createColourfulBitmap(
                    new ByteArrayInputStream(redBluePng()), palette(size)));
        }
    }

    @Test
    public void bookSplitsTextIntoPages() {
        // At 10 units a character and a line spacing of 10, line and page breaks can be counted by
        // hand.
        Paint paint = new Paint() {
            public float measureText(String text, int start, int end) {
                return (end - start) * 10;
            }

            public int getFontMetricsInt(Paint.FontMetricsInt metrics) {
                return 10;
            }
        };
        // Width 35 holds three 10-unit characters, so abcdefgh wraps as abc/def/gh. Three lines
        // fill height 34 (3·10 plus two gaps of 2). The empty line from the second newline starts
        // page 2, followed by ij.
        Book book = new Book("abcdefgh\n\nij", 35, 34, 2, paint);
        assertEquals(2, book.totalPages());
        assertArrayEquals(new String[] {"abc", "def", "gh"}, book.getPage(1));
        assertArrayEquals(new String[] {"", "ij"}, book.getPage(2));
        // Pages are numbered from 1, and numbers outside 1..totalPages throw.
        assertThrows(IllegalArgumentException.class, () -> book.getPage(0));
        assertThrows(IllegalArgumentException.class, () -> book.getPage(3));
        // Height 8 is less than one 10-unit line, so no page fits. Empty text still answers page 1
        // with an empty array.
        assertEquals(0, new Book("abc", 35, 8, 2, paint).totalPages());
        assertArrayEquals(new String[0], new Book("", 35, 34, 2, paint).getPage(1));
    }

    @Test
    public void colourMaths() {
        // The expected values fit alpha, clamped to 0–255, weighting the first colour against the
        // second, with each term truncated. Red is 200·128/255 → 100 plus 100·127/255 → 49, giving
        // 0x95. The result has no alpha byte.
        assertEquals(0x954A00, Assistant.alphaBlending(0xFFC86400, 0x643200, 128));
        // -1 clamps to 0 and gives the second colour's RGB; 300 clamps to 255 and gives the
        // first's.
        assertEquals(0x9ABCDE, Assistant.alphaBlending(0x12345678, 0xFF9ABCDE, -1));
        assertEquals(0x345678, Assistant.alphaBlending(0x12345678, 0xFF9ABCDE, 300));
        // The alpha byte is replaced and capped at 0xFF, but a colour whose alpha is 0 comes back
        // unchanged.
        assertEquals(0x40123456, Assistant.setAlpha(0x80123456, 0x40));
        assertEquals(0xFF123456, Assistant.setAlpha(0x80123456, 999));
        assertEquals(0x123456, Assistant.setAlpha(0x123456, 0x40));
        // The percentage mixes each channel toward the gray value 0x4B. At 50, red 255 goes
        // halfway to 75, giving 165 = 0xA5, and green 0 goes to 37 = 0x25. 150 acts like 100, 0
        // leaves the colour as it was, and alpha is always kept.
        assertEquals(0xFFA52525, Assistant.turnGray(0xFFFF0000, 50));
        assertEquals(0x804B4B4B, Assistant.turnGray(0x80FF0000, 150));
        assertEquals(0x80FF0000, Assistant.turnGray(0x80FF0000, 0));
    }

    @Test
    public void numberMaths() {
        // getDigit counts decimal digits and ignores the sign; Long.MAX_VALUE has 19.
        long[][] digits = {{-5, 1}, {9, 1}, {10, 2}, {999, 3}, {1000, 4}, {Long.MAX_VALUE, 19}};
        for (long[] d : digits) assertEquals(d[1], Assistant.getDigit(d[0]));
        // A 0x or 0X prefix is required. Up to 16 hex digits are read as the 64-bit pattern, so
        // 0x8000000000000000 is Long.MIN_VALUE. No digits, or 17 of them, are refused.
        assertEquals(31, Assistant.hexStringToLong("0x1F"));
        assertEquals(255, Assistant.hexStringToLong("0XfF"));
        assertEquals(Long.MIN_VALUE, Assistant.hexStringToLong("0x8000000000000000"));
        for (String s : new String[] {"0x", "1F", "0x10000000000000000"}) {
            assertThrows(IllegalArgumentException.class, () -> Assistant.hexStringToLong(s));
        }
        boolean[] seen = new boolean[3];
        // Both bounds are inclusive. Missing one of three values in 300 draws has odds near
        // 3·(2/3)^300, so the check practically never fails by chance.
        for (int i = 0; i < 300; i++) seen[Assistant.getRandomInt(3, 5) - 3] = true;
        assertArrayEquals(new boolean[] {true, true, true}, seen);
        assertThrows(IllegalArgumentException.class, () -> Assistant.getRandomInt(5, 3));
        // Checks the range with a Random whose nextInt() always gives Integer.MIN_VALUE, the most
        // negative draw.
        Random lowest = new Random() {
            public int nextInt() {
                return Integer.MIN_VALUE;
            }
        };
        int r = Assistant.getRandomInt(3, 5, lowest);
        assertTrue(r >= 3 && r <= 5);
        assertFalse(Assistant.getRandom(0, 3, lowest));
    }

    @Test
    public void geometry() {
        // overlap takes a start and a length for each span. Spans that only touch, 0–10 with 10–15
        // or 20–25 with 10–20, count as overlapping.
        assertTrue(Assistant.overlap(0, 10, 10, 5));
        assertFalse(Assistant.overlap(0, 10, 11, 5));
        assertTrue(Assistant.overlap(20, 5, 10, 10));
        assertFalse(Assistant.overlap(21, 5, 10, 10));
        // Edges are inclusive: the far corner (10, 20) counts as inside.
        assertTrue(Assistant.insideRect(10, 20, 0, 0, 10, 20));
        assertFalse(Assistant.insideRect(11, 0, 0, 0, 10, 20));
        // (13, 14) lies exactly 5 from (10, 10) and counts as inside; (14, 14) is about 5.66 away.
        assertTrue(Assistant.insideCircle(13, 14, 10, 10, 5));
        assertFalse(Assistant.insideCircle(14, 14, 10, 10, 5));
        // A right triangle with legs 3 and 4 has area 6.
        assertEquals(6, Assistant.getTriangleArea(0, 0, 0, 3, 4, 0));
        // A point on an edge counts as inside, and (4, 3) lies beyond the hypotenuse. When all
        // three corners lie on one line, the triangle holds nothing, not even a point on that
        // line.
        assertTrue(Assistant.insideTriangle(2, 0, 0, 0, 4, 0, 0, 3));
        assertTrue(Assistant.insideTriangle(1, 1, 0, 0, 4, 0, 0, 3));
        assertFalse(Assistant.insideTriangle(4, 3, 0, 0, 4, 0, 0, 3));
        assertFalse(Assistant.insideTriangle(1, 0, 0, 0, 2, 0, 4, 0));
    }
}
