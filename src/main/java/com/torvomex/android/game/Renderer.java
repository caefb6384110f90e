/*
 * Lets a caller take over drawing of one bitmap region, given the source rectangle, transform,
 * script and an anchored destination point.
 */
package com.torvomex.android.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws one region of a frame in place of the engine's default drawing.
 */
public interface Renderer {
	void render(Canvas canvas, Bitmap bitmap, int srcX, int srcY, int width, int height, int transform, Object script, int dstX, int dstY, int anchor);
}
