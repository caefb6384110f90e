/*
 * Wraps a SequenceModel at a fixed position. A caller can test visible for culling, draw with the
 * bitmaps given to setBitmap, and call update each tick until it returns false.
 */
package com.torvomex.android.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * An animated element of a LayerModel: a sequence played at a place in the layer.
 */
public final class ElementModel {
	private final SequenceModel sequence;
	private final int x;
	private final int y;
	private Bitmap[] bitmaps;

	public ElementModel(SequenceModel sequence, int x, int y) {
		this.sequence = sequence;
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setBitmap(Bitmap[] bitmaps) {
		this.bitmaps = bitmaps;
	}

	/**
	 * Returns false when there is no current action frame. Otherwise it offsets the frame by
	 * frameX and frameY, scaling them when either scale is non-zero, and asks the frame whether it
	 * meets the clip rectangle.
	 */
	public final boolean visible(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
		ActionFrameModel actionFrame = sequence.getActionFrame();
		if (actionFrame == null) {
			return false;
		}
		double scaleWidth = sequence.getScaleWidth(), scaleHeight = sequence.getScaleHeight();
		// Both scales at zero mean unscaled. With a scale of 2, frameX 3 is placed at x + 6.
		if (scaleWidth == 0 && scaleHeight == 0) {
			return actionFrame.getFrame().visible(x + actionFrame.frameX, y + actionFrame.frameY, clipX, clipY, clipWidth, clipHeight);
		}
		// Placed and sized as SequenceModel.drawActionFrame draws a scaled frame.
		return actionFrame.getFrame().isVisibleScaled(x + (int) (actionFrame.frameX * scaleWidth), y + (int) (actionFrame.frameY * scaleHeight),
				clipX, clipY, clipWidth, clipHeight, scaleWidth, scaleHeight);
	}

	public final void drawElement(Canvas canvas, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
		// bitmaps stays null until setBitmap is called.
		sequence.drawActionFrame(canvas, bitmaps, x, y, clipX, clipY, clipWidth, clipHeight, null);
	}

	/**
	 * Returns false once the sequence has stopped.
	 */
	public final boolean update() {
		sequence.update();
		// A loop count of zero is taken as stopped.
		return sequence.getLoopCount() != 0;
	}
}
