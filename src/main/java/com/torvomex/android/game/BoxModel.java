/*
 * An immutable rectangle paired with a script. equals compares all four ints and the script, and a
 * null script matches only another null.
 */
package com.torvomex.android.game;

/**
 * A collision or event box: a rectangle and the script that goes with it.
 */
public final class BoxModel {
	public final int x;
	public final int y;
	public final int width;
	public final int height;
	public final Object script;

	public BoxModel(int x, int y, int width, int height, Object script) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.script = script;
	}

	/**
	 * Makes a new box that shares the same script object.
	 */
	@Override
	public final BoxModel clone() {
		return new BoxModel(x, y, width, height, script);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof BoxModel) {
			BoxModel box = (BoxModel) obj;
			return x == box.x && y == box.y && width == box.width && height == box.height
					&& (script == null ? box.script == null : script.equals(box.script));
		}
		return false;
	}
}
