/*
 * Callback that edits a palette array in place, each entry being a 0xRRGGBB colour.
 */
package com.torvomex.android.util;

/**
 * Changes the 0xRRGGBB entries of an indexed PNG's palette.
 *
 * @see Assistant#createColourfulBitmap(byte[], PaletteFilter)
 */
public interface PaletteFilter
{
    void update(int[] palette);
}
