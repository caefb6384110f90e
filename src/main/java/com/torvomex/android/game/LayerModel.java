/*
 * Holds one map layer: a grid of tile indices where -1 marks an empty cell, plus lists of drawable
 * elements and of event and collision boxes. The drawTiles overloads work out which cells fall
 * inside a clip rectangle. They paint those cells from either one atlas bitmap or an array of
 * per-tile bitmaps. When a cache is set up, they first bring a wrap-around cache bitmap up to
 * date, repainting only the columns and rows that scrolled in since the last call, and then copy
 * it to the canvas. drawElements paints the visible elements, optionally ordered by y. The draw
 * and cache methods lock on the instance; the list add and remove methods do not.
 */
package com.torvomex.android.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Region.Op;
import android.util.Log;

import com.torvomex.android.engine.FrameView;

import java.util.ArrayList;

public final class LayerModel {
	/**
	 * Fill colour for the layer area and for cleared cache slots; the constructor forces its alpha
	 * byte to 0xFF, while setBackgroundColor stores the value as given.
	 */
	private int backgroundColor;
	/**
	 * Collision boxes; addCollisionBox keeps this list free of null and of entries equal to one
	 * already present.
	 */
	private final ArrayList<BoxModel> collisionBoxes;
    public final int index;
	/**
	 * Elements drawn by drawElements, in insertion order unless sorting is on; updateElements
	 * removes those whose update returns false.
	 */
	private final ArrayList<ElementModel> elements;
	private final ArrayList<BoxModel> eventBoxes;
    /**
     * When true, the uncached tile paths clear the visible layer area to backgroundColor before
     * drawing tiles; the cached paths clear it in every case.
     */
    private final boolean fillBackground;
	public final String label;
	private boolean sortEnabled;
	/**
	 * Scratch array for the sorted draw, allocated with 100 slots when sorting is turned on and
	 * grown by 50 during drawing; it is emptied after each draw so it keeps no element references
	 * between frames.
	 */
	private ElementModel[] sortBuffer;
	/**
	 * Tile indices addressed tiles[row][col], with -1 for an empty cell. Null until passed in or
	 * first set by setTile, and every cache method returns early while it is null.
	 */
	private short[][] tiles;
	
	/**
	 * Wrap-around cache of cacheColCount by cacheRowCount tile slots: layer column c is kept in
	 * slot column c % cacheColCount and row r in slot row r % cacheRowCount, so scrolling by one
	 * tile needs only one slot column or row repainted.
	 */
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private boolean cacheEnabled;
	private int cacheColCount;
	private int cacheRowCount;
	/**
	 * Layer column and row that sat at the start of the cache when it was last updated; -1 means
	 * the content is invalid and forces a full rewrite on the next draw.
	 */
	private int cacheOriginCol;
	private int cacheOriginRow;
	/**
	 * Cache size in pixels, always the slot count times the tile size.
	 */
	private int cacheWidth;
	private int cacheHeight;
	
	public final int width;			// 图层宽度（以像素为单位）
	public final int height;		// 图层高度（以像素为单位）
	public final short colCount;		// 图层水平方向上的单元格数目
	public final short rowCount;		// 图层垂直方向上的单元格数目
	public final short tileWidth;	// 单元格宽度（以像素为单位）
	public final short tileHeight;	// 单元格高度（以像素为单位）
	
	/**
	 * Builds a layer with no tile data; width and height are cell count times tile size, e.g. 40
	 * columns of 16 pixels give 640.
	 */
	public LayerModel(short colCount, short rowCount, short tileWidth, short tileHeight, String label, int backgroundColor, int index, boolean fillBackground) {
		this.label = label;
        this.index = index;
        this.fillBackground = fillBackground;
		this.colCount = colCount;
		this.rowCount = rowCount;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		// OR with 0xFF000000 makes the colour fully opaque whatever alpha byte the caller passed.
		this.backgroundColor = 0xFF000000 | backgroundColor;
		elements = new ArrayList<ElementModel>();
		eventBoxes = new ArrayList<BoxModel>();
		collisionBoxes = new ArrayList<BoxModel>();
		width = colCount * tileWidth;
		height = rowCount * tileHeight;
	}
	
	/**
	 * Stores the given array itself as the grid, so it must be at least rowCount by colCount, and
	 * later edits through setTile or getTileData are shared with the caller.
	 */
	public LayerModel(short[][] tiles, short colCount, short rowCount, short tileWidth, short tileHeight, String label, int backgroundColor, int index, boolean fillBackground) {
		this(colCount, rowCount, tileWidth, tileHeight, label, backgroundColor, index, fillBackground);
		this.tiles = tiles;
	}
	
	/**
	 * Draws each element whose position, offset by offsetX and offsetY, passes visible for the
	 * clip. With sorting on, the visible elements are gathered, ordered by ascending getY and
	 * drawn in that order, so an element lower on screen is painted over those above it.
	 */
	private static void drawElementsInternal(LayerModel layer, Canvas canvas, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight) {
		if (layer.sortEnabled) {
			int count = 0;
			int i, j;
			
			for (i = 0; i < layer.elements.size(); ++i) {
				final ElementModel element = layer.elements.get(i);
				// Relies on sortBuffer existing, which setSortElementEnabled(true) ensures.
				if (element.visible(offsetX + element.getX(), offsetY + element.getY(), clipX, clipY, clipWidth, clipHeight)) {
					layer.sortBuffer[count++] = element;
					// Growth happens right after the buffer fills, so the next store always has
					// room; with 100 slots, the 100th visible element triggers a copy into a
					// 150-slot array.
					if (count == layer.sortBuffer.length) {
						final ElementModel[] buffer = new ElementModel[layer.sortBuffer.length + 50];
						for (j = 0; j < layer.sortBuffer.length; ++j) {
							buffer[j] = layer.sortBuffer[j];
						}
						layer.sortBuffer = buffer;
					}
				}
			}
			
			// Insertion sort by y: each new entry is swapped toward the front while its
			// predecessor has a greater y. Equal y values are never swapped, so elements with the
			// same y keep their list order.
			for (i = 1; i < count; ++i) {
				for (j = i; j > 0; --j) {
					ElementModel lower = layer.sortBuffer[j - 1];
					ElementModel higher = layer.sortBuffer[j];
					if (lower.getY() > higher.getY()) {
						layer.sortBuffer[j - 1] = higher;
						layer.sortBuffer[j] = lower;
					}
				}
			}
			
			for (i = 0; i < count; ++i) {
				layer.sortBuffer[i].drawElement(canvas, offsetX + layer.sortBuffer[i].getX(), offsetY + layer.sortBuffer[i].getY(), clipX, clipY, clipWidth, clipHeight);
			}
			
			// Clears every slot, not only the first count, so the buffer keeps no references to
			// elements later removed from the layer.
			for (i = 0; i < layer.sortBuffer.length; ++i) {
				layer.sortBuffer[i] = null;
			}
		} else {
			for (int i = 0; i < layer.elements.size(); ++i) {
				final ElementModel element = layer.elements.get(i);
				if (element.visible(offsetX + element.getX(), offsetY + element.getY(), clipX, clipY, clipWidth, clipHeight)) {
					element.drawElement(canvas, offsetX + element.getX(), offsetY + element.getY(), clipX, clipY, clipWidth, clipHeight);
				}
			}
		}
	}
	
	/**
	 * Paints the tiles inside the clip rectangle from one atlas bitmap whose cells are tileWidth
	 * by tileHeight and numbered row by row. A tile is drawn by clipping the canvas to the tile's
	 * screen cell and drawing the whole atlas shifted so the wanted cell lands there.
	 */
	private static void drawTilesSingleBitmap(LayerModel layer, Canvas canvas, Bitmap tileset, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight) {
		if (layer.tiles == null) {
			return;
		}
		
		final int tilesetWidth = tileset.getWidth();
		// Atlas columns, counting a partial last column; e.g. a 130-pixel wide atlas with 16-pixel
		// tiles has 9 columns, so index 10 is atlas column 1, row 1, and the atlas is drawn at x -
		// 16, y - 16.
		final int tilesetColCount = (tilesetWidth / layer.tileWidth) + (tilesetWidth % layer.tileWidth == 0 ? 0 : 1);
		final int clipRight = clipX + clipWidth;
		final int clipBottom = clipY + clipHeight;
		// Visible cell range: e.g. offsetX -40, clipX 0, clipWidth 100 and tileWidth 16 give
		// colBegin 40 / 16 = 2 and colEnd (100 + 40 - 1) / 16 = 8, each clamped to the grid.
		final int colBegin = Math.max((clipX - offsetX) / layer.tileWidth, 0);
		final int rowBegin = Math.max((clipY - offsetY) / layer.tileHeight, 0);
		final int colEnd = Math.min((clipRight - offsetX - 1) / layer.tileWidth, layer.colCount - 1);
		final int rowEnd = Math.min((clipBottom - offsetY - 1) / layer.tileHeight, layer.rowCount - 1);
		
		int cacheOffsetX, cacheOffsetY;
		
		// Integer division truncates toward zero, so a layer lying just right of or below the clip
		// still yields colEnd or rowEnd 0; the pixel comparisons catch that case, and the begin
		// checks catch a layer wholly left of or above the clip.
		if (rowEnd < 0 || colEnd < 0 || clipRight <= offsetX || clipBottom <= offsetY || rowBegin >= layer.rowCount || colBegin >= layer.colCount) {
			return;
		}
		
		// Uncached path, taken when the cache is off or has no slots. Every clipRect here uses
		// Op.REPLACE, so each call discards the clip left by the step before.
		if (!layer.cacheEnabled || layer.cacheColCount <= 0 || layer.cacheRowCount <= 0) {
			// 不复制缓存图片
			
			if (layer.fillBackground) {
				int right = offsetX + layer.width;
				int bottom = offsetY + layer.height;
				
				// The four spaces trim the layer rectangle to the clip rectangle, giving the part
				// of the layer that is visible.
				int clipLeftSpace = offsetX < clipX ? clipX - offsetX : 0;
				int clipTopSpace = offsetY < clipY ? clipY - offsetY : 0;
				int clipRightSpace = right > clipRight ? right - clipRight : 0;
				int clipBottomSpace = bottom > clipBottom ? bottom - clipBottom : 0;
				
				int left = offsetX + clipLeftSpace;
				int top = offsetY + clipTopSpace;
				canvas.clipRect(left, top, left + layer.width - clipLeftSpace - clipRightSpace, top + layer.height - clipTopSpace - clipBottomSpace, Op.REPLACE);
				canvas.drawColor(layer.backgroundColor);
			}
			
			// 循环绘制单元格
			for (int row = rowBegin, y = offsetY + (layer.tileHeight * rowBegin); row <= rowEnd; ++row, y += layer.tileHeight) {
				int clipTopSpace = y < clipY ? clipY - y : 0;
				int clipBottomSpace = y + layer.tileHeight > clipBottom ? y + layer.tileHeight - clipBottom : 0;
				
				for (int col = colBegin, x = offsetX + (layer.tileWidth * colBegin); col <= colEnd; ++col, x += layer.tileWidth) {
					int clipLeftSpace = x < clipX ? clipX - x : 0;
					int clipRightSpace = x + layer.tileWidth > clipRight ? x + layer.tileWidth - clipRight : 0;
					
					// Cells holding -1 are skipped and show whatever lies beneath, or the
					// background if it was filled.
					if (layer.tiles[row][col] != -1) {
						canvas.clipRect(
								x + clipLeftSpace, y + clipTopSpace,
								x + layer.tileWidth - clipRightSpace, y + layer.tileHeight - clipBottomSpace,
								Op.REPLACE);
						canvas.drawBitmap(tileset, x - (layer.tiles[row][col] % tilesetColCount) * layer.tileWidth, y - (layer.tiles[row][col] / tilesetColCount) * layer.tileHeight, null);
					}
				}
			}
		} else { // 复制缓存图片
			// Cache path. colDiff and rowDiff measure how far the visible start moved since the
			// cache was last updated. tileBeginX and tileBeginY are the pixel position of the slot
			// for colBegin and rowBegin inside the cache. tileEndCol and tileEndRow are the last
			// layer cells that fit in the cache from there, capped by the grid.
			final int colDiff = colBegin - layer.cacheOriginCol;
			final int rowDiff = rowBegin - layer.cacheOriginRow;
			final int tileBeginX = (colBegin % layer.cacheColCount) * layer.tileWidth;
			final int tileBeginY = (rowBegin % layer.cacheRowCount) * layer.tileHeight;
			final int tileEndCol = Math.min(layer.cacheColCount + colBegin, layer.colCount) - 1;
			final int tileEndRow = Math.min(layer.cacheRowCount + rowBegin, layer.rowCount) - 1;
			// Screen position of cache pixel (0,0) that puts the slot for colBegin over colBegin's
			// screen cell; e.g. offsetX -40, colBegin 2 and 6 slot columns of 16 pixels give
			// tileBeginX 32 and cacheOffsetX -40 + 32 - 32 = -40.
			cacheOffsetX = offsetX + (colBegin * layer.tileWidth) - tileBeginX;
			cacheOffsetY = offsetY + (rowBegin * layer.tileHeight) - tileBeginY;
			
			final Canvas g = layer.cacheCanvas;
	
			int rowBeginLocal, rowEndLocal;
			int colBeginLocal, colEndLocal;
			int left, top;
			int row, col, y, x;
			
			// A full rewrite is needed when the cache holds nothing valid, or when the start moved
			// by a whole cache width or height, since then no slot still holds a cell that stays
			// visible.
			if (layer.cacheOriginCol == -1 || layer.cacheOriginRow == -1 || Math.abs(colDiff) >= layer.cacheColCount || Math.abs(rowDiff) >= layer.cacheRowCount) {
				// 完全重写
				g.clipRect(0, 0, layer.cacheWidth, layer.cacheHeight, Op.REPLACE);
				g.drawColor(layer.backgroundColor);
				
				// Slot positions advance one tile and wrap with the modulo, so cells past the
				// cache's right or bottom edge go into the slots at its left or top.
				for (row = rowBegin, y = tileBeginY; row <= tileEndRow; ++row, y = (y + layer.tileHeight) % layer.cacheHeight) {
					for (col = colBegin, x = tileBeginX; col <= tileEndCol; ++col, x = (x + layer.tileWidth) % layer.cacheWidth) {
						if (layer.tiles[row][col] != -1) {
							g.clipRect(x, y, x + layer.tileWidth, y + layer.tileHeight, Op.REPLACE);
							g.drawBitmap(tileset, x - (layer.tiles[row][col] % tilesetColCount) * layer.tileWidth, y - (layer.tiles[row][col] / tilesetColCount) * layer.tileHeight, null);
						}
					}
				}
			} else {
				// 部分重写
				if (colDiff != 0) { // 重写列
					// Only the columns that entered the view are repainted: moving right by
					// colDiff refreshes the last colDiff cached columns, and moving left refreshes
					// the first -colDiff. E.g. with 6 slot columns, old origin 3, new colBegin 5
					// and enough layer columns, colDiff is 2 and tileEndCol is 10, so columns 9
					// and 10 are repainted in slots 3 and 4.
					colBeginLocal = colDiff > 0 ? tileEndCol - colDiff + 1 : colBegin;
					colEndLocal = colDiff < 0 ? colBegin - colDiff - 1 : tileEndCol;
					// Rows that also scrolled in are skipped here because the row pass below
					// repaints them in full. That pass must stay after this one, since this one
					// clears whole slot columns, including those skipped rows.
					rowBeginLocal = rowDiff < 0 ? rowBegin - rowDiff : rowBegin;
					rowEndLocal = rowDiff > 0 ? tileEndRow - rowDiff : tileEndRow;
					
					for (col = colBeginLocal, x = (tileBeginX + ((colBeginLocal - colBegin) * layer.tileWidth)) % layer.cacheWidth; col <= colEndLocal; ++col, x = (x + layer.tileWidth) % layer.cacheWidth) {
						// Clears the whole slot column to the background so that an empty cell
						// does not keep the tile that used to be there.
						g.clipRect(x, 0, x + layer.tileWidth, layer.cacheHeight, Op.REPLACE);
						g.drawColor(layer.backgroundColor);
						for (row = rowBeginLocal, y = (tileBeginY + ((rowBeginLocal - rowBegin) * layer.tileHeight)) % layer.cacheHeight; row <= rowEndLocal; ++row, y = (y + layer.tileHeight) % layer.cacheHeight) {
							if (layer.tiles[row][col] != -1) {
								g.clipRect(x, y, x + layer.tileWidth, y + layer.tileHeight, Op.REPLACE);
								g.drawBitmap(tileset, x - (layer.tiles[row][col] % tilesetColCount) * layer.tileWidth, y - (layer.tiles[row][col] / tilesetColCount) * layer.tileHeight, null);
							}
						}
					}
				}
				
				if (rowDiff != 0) { // 重写行
					// Same choice for rows: the first -rowDiff or last rowDiff cached rows, each
					// cleared across the whole cache width and repainted for every cached column.
					rowBeginLocal = rowDiff > 0 ? tileEndRow - rowDiff + 1 : rowBegin;
					rowEndLocal = rowDiff < 0 ? rowBegin - rowDiff - 1 : tileEndRow;
					
					for (row = rowBeginLocal, y = (tileBeginY + ((rowBeginLocal - rowBegin) * layer.tileHeight)) % layer.cacheHeight; row <= rowEndLocal; ++row, y = (y + layer.tileHeight) % layer.cacheHeight) {
						g.clipRect(0, y, layer.cacheWidth, y + layer.tileHeight, Op.REPLACE);
						g.drawColor(layer.backgroundColor);
						for (col = colBegin, x = tileBeginX; col <= tileEndCol; ++col, x = (x + layer.tileWidth) % layer.cacheWidth) {
							if (layer.tiles[row][col] != -1) {
								g.clipRect(x, y, x + layer.tileWidth, y + layer.tileHeight, Op.REPLACE);
								g.drawBitmap(tileset, x - (layer.tiles[row][col] % tilesetColCount) * layer.tileWidth, y - (layer.tiles[row][col] / tilesetColCount) * layer.tileHeight, null);
							}
						}
					}
				}
			}
			
			// Recorded only after the rewrite, so the next call measures its scroll against what
			// the cache now holds.
			layer.cacheOriginCol = colBegin;
			layer.cacheOriginRow = rowBegin;
	
			// 将缓存图片复制到目标画布上
			
			int right = offsetX + layer.width;
			int bottom = offsetY + layer.height;
			
			int clipLeftSpace = offsetX < clipX ? clipX - offsetX : 0;
			int clipTopSpace = offsetY < clipY ? clipY - offsetY : 0;
			int clipRightSpace = right > clipRight ? right - clipRight : 0;
			int clipBottomSpace = bottom > clipBottom ? bottom - clipBottom : 0;
			
			left = offsetX + clipLeftSpace;
			top = offsetY + clipTopSpace;
			canvas.clipRect(left, top, left + layer.width - clipLeftSpace - clipRightSpace, top + layer.height - clipTopSpace - clipBottomSpace, Op.REPLACE);
			canvas.drawColor(layer.backgroundColor);
			
			// Here right and bottom hold the left and top screen edge of the cached area, which
			// spans the cached layer columns and rows (colBegin..tileEndCol, rowBegin..tileEndRow)
			// from there. The cache copy is clipped to that area, so cache slots past the layer's
			// last column or row never show.
			right = cacheOffsetX + tileBeginX;
			bottom = cacheOffsetY + tileBeginY;
			int cacheRight = right + (tileEndCol - colBegin + 1) * layer.tileWidth;
			int cacheBottom = bottom + (tileEndRow - rowBegin + 1) * layer.tileHeight;
			
			clipLeftSpace = right < clipX ? clipX - right : 0;
			clipTopSpace = bottom < clipY ? clipY - bottom : 0;
			clipRightSpace = cacheRight > clipRight ? cacheRight - clipRight : 0;
			clipBottomSpace = cacheBottom > clipBottom ? cacheBottom - clipBottom : 0;
			
			canvas.clipRect(
					right + clipLeftSpace, bottom + clipTopSpace,
					cacheRight - clipRightSpace, cacheBottom - clipBottomSpace,
					Op.REPLACE);
			
			// In the cache, colBegin's column sits at tileBeginX and the following ones wrap back
			// to x 0. So when tileBeginX or tileBeginY is non-zero, the bitmap is drawn again one
			// cache width right, one cache height down, or both, to show the wrapped slots to the
			// right of or below the others.
			canvas.drawBitmap(layer.cacheBitmap, cacheOffsetX, cacheOffsetY, null);
			if (tileBeginX > 0) {
				canvas.drawBitmap(layer.cacheBitmap, cacheOffsetX + layer.cacheWidth, cacheOffsetY, null);
			}
			if (tileBeginY > 0) {
				canvas.drawBitmap(layer.cacheBitmap, cacheOffsetX, cacheOffsetY + layer.cacheHeight, null);
			}
			if (tileBeginX > 0 && tileBeginY > 0) {
				canvas.drawBitmap(layer.cacheBitmap, cacheOffsetX + layer.cacheWidth, cacheOffsetY + layer.cacheHeight, null);
			}
	
			// 向目标画布补充绘制与缓存图片无关的部分
			
			if (tileEndCol < colEnd) {
				for (col = tileEndCol + 1, x = offsetX + (layer.tileWidth * (tileEndCol + 1)); col <= colEnd; ++col, x += layer.tileWidth) {
					right = x + layer.tileWidth;
					
					clipLeftSpace = x < clipX ? clipX - x : 0;
					clipRightSpace = right > clipRight ? right - clipRight : 0;
					
					// bottom runs one tile below y so that each cell's lower edge can be trimmed
					// to the clip.
					for (row = rowBegin, y = offsetY + (layer.tileHeight * rowBegin), bottom = y + layer.tileHeight; row <= tileEndRow; ++row, y += layer.tileHeight, bottom += layer.tileHeight) {
						if (layer.tiles[row][col] != -1) {
							clipTopSpace = y < clipY ? clipY - y : 0;
							clipBottomSpace = bottom > clipBottom ? bottom - clipBottom : 0;
							
							canvas.clipRect(
									x + clipLeftSpace, y + clipTopSpace,
									x + layer.tileWidth - clipRightSpace, y + layer.tileHeight - clipBottomSpace,
									Op.REPLACE);
							canvas.drawBitmap(tileset, x - (layer.tiles[row][col] % tilesetColCount) * layer.tileWidth, y - (layer.tiles[row][col] / tilesetColCount) * layer.tileHeight, null);
						}
					}
				}
			}
			
			if (tileEndRow < rowEnd) {
				for (row = tileEndRow + 1, y = offsetY + (layer.tileHeight * (tileEndRow + 1)), bottom = y + layer.tileHeight; row <= rowEnd; ++row, y += layer.tileHeight, bottom += layer.tileHeight) {
					clipTopSpace = y < clipY ? clipY - y : 0;
					clipBottomSpace = bottom > clipBottom ? bottom - clipBottom : 0;
					
					for (col = colBegin, x = offsetX + (layer.tileWidth * colBegin), right = x + layer.tileWidth; col <= colEnd; ++col, x += layer.tileWidth, right += layer.tileWidth) {
						if (layer.tiles[row][col] != -1) {
							clipLeftSpace = x < clipX ? clipX - x : 0;
							clipRightSpace = right > clipRight ? right - clipRight : 0;
							
							canvas.clipRect(
									x + clipLeftSpace, y + clipTopSpace,
									x + layer.tileWidth - clipRightSpace, y + layer.tileHeight - clipBottomSpace,
									Op.REPLACE);
							canvas.drawBitmap(tileset, x - (layer.tiles[row][col] % tilesetColCount) * layer.tileWidth, y - (layer.tiles[row][col] / tilesetColCount) * layer.tileHeight, null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same visible-range, cache and copy logic as the atlas variant, but each tile index selects
	 * its own bitmap in tileset, drawn with its top-left corner at the cell. With clip false, the
	 * per-tile clipRect calls are skipped. Each tile is then bounded only by the clip already in
	 * force: the visible layer area on the canvas, or, inside the cache, the whole cache or the
	 * strip being cleared.
	 */
	private static void drawTilesBitmapArray(LayerModel layer, Canvas canvas, Bitmap[] tileset, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight, boolean clip) {
		if (layer.tiles == null) {
			return;
		}
		
		final int clipRight = clipX + clipWidth;
		final int clipBottom = clipY + clipHeight;
		final int colBegin = Math.max((clipX - offsetX) / layer.tileWidth, 0);
		final int rowBegin = Math.max((clipY - offsetY) / layer.tileHeight, 0);
		final int colEnd = Math.min((clipRight - offsetX - 1) / layer.tileWidth, layer.colCount - 1);
		final int rowEnd = Math.min((clipBottom - offsetY - 1) / layer.tileHeight, layer.rowCount - 1);
		
		int cacheOffsetX, cacheOffsetY;
		
		if (rowEnd < 0 || colEnd < 0 || clipRight <= offsetX || clipBottom <= offsetY || rowBegin >= layer.rowCount || colBegin >= layer.colCount) {
			return;
		}
		
		if (!layer.cacheEnabled || layer.cacheColCount <= 0 || layer.cacheRowCount <= 0) {
			// With per-tile clipping off, the canvas still needs a clip, so the visible layer area
			// is set even when no background is filled.
			if (layer.fillBackground || !clip) {
				int right = offsetX + layer.width;
				int bottom = offsetY + layer.height;
				
				int clipLeftSpace = offsetX < clipX ? clipX - offsetX : 0;
				int clipTopSpace = offsetY < clipY ? clipY - offsetY : 0;
				int clipRightSpace = right > clipRight ? right - clipRight : 0;
				int clipBottomSpace = bottom > clipBottom ? bottom - clipBottom : 0;
				
				int left = offsetX + clipLeftSpace;
				int top = offsetY + clipTopSpace;
				int width = layer.width - clipLeftSpace - clipRightSpace;
				int height = layer.height - clipTopSpace - clipBottomSpace;
				
				canvas.clipRect(left, top, left + width, top + height, Op.REPLACE);
				if (layer.fillBackground) {
					canvas.drawColor(layer.backgroundColor);
				}
			}
			
			for (int row = rowBegin, y = offsetY + (layer.tileHeight * rowBegin); row <= rowEnd; ++row, y += layer.tileHeight) {
				for (int col = colBegin, x = offsetX + (layer.tileWidth * colBegin); col <= colEnd; ++col, x += layer.tileWidth) {
					if (layer.tiles[row][col] != -1) {
						if (clip) {
							int right = x + layer.tileWidth;
							int bottom = y + layer.tileHeight;
							
							int clipLeftSpace = x < clipX ? clipX - x : 0;
							int clipTopSpace = y < clipY ? clipY - y : 0;
							int clipRightSpace = right > clipRight ? right - clipRight : 0;
							int clipBottomSpace = bottom > clipBottom ? bottom - clipBottom: 0;
							
							canvas.clipRect(
									x + clipLeftSpace, y + clipTopSpace,
									x + layer.tileWidth - clipRightSpace, y + layer.tileHeight - clipBottomSpace,
									Op.REPLACE);
						}
						// The tile index is used directly as the array position, so every
						// non-negative index in the grid must lie within tileset.
						canvas.drawBitmap(tileset[layer.tiles[row][col]], x, y, null);
					}
				}
			}
		} else {
			// Cache bookkeeping is computed exactly as in drawTilesSingleBitmap; only the way each
			// tile is drawn differs.
			final int colDiff = colBegin - layer.cacheOriginCol;
			final int rowDiff = rowBegin - layer.cacheOriginRow;
			final int tileBeginX = (colBegin % layer.cacheColCount) * layer.tileWidth;
			final int tileBeginY = (rowBegin % layer.cacheRowCount) * layer.tileHeight;
			final int tileEndCol = Math.min(layer.cacheColCount + colBegin, layer.colCount) - 1;
			final int tileEndRow = Math.min(layer.cacheRowCount + rowBegin, layer.rowCount) - 1;
			cacheOffsetX = offsetX + (colBegin * layer.tileWidth) - tileBeginX;
			cacheOffsetY = offsetY + (rowBegin * layer.tileHeight) - tileBeginY;
			
			final Canvas g = layer.cacheCanvas;
	
			int rowBeginLocal, rowEndLocal;
			int colBeginLocal, colEndLocal;
			int left, top, width, height;
			int row, col, y, x;
			
			if (layer.cacheOriginCol == -1 || layer.cacheOriginRow == -1 || Math.abs(colDiff) >= layer.cacheColCount || Math.abs(rowDiff) >= layer.cacheRowCount) {
				// 完全重写
				g.clipRect(0, 0, layer.cacheWidth, layer.cacheHeight, Op.REPLACE);
				g.drawColor(layer.backgroundColor);
				
				for (row = rowBegin, y = tileBeginY; row <= tileEndRow; ++row, y = (y + layer.tileHeight) % layer.cacheHeight) {
					for (col = colBegin, x = tileBeginX; col <= tileEndCol; ++col, x = (x + layer.tileWidth) % layer.cacheWidth) {
						if (layer.tiles[row][col] != -1) {
							if (clip) {
								g.clipRect(x, y, x + layer.tileWidth, y + layer.tileHeight, Op.REPLACE);
							}
							g.drawBitmap(tileset[layer.tiles[row][col]], x, y, null);
						}
					}
				}
			} else {
				// 部分重写
				if (colDiff != 0) { // 重写列
					colBeginLocal = colDiff > 0 ? tileEndCol - colDiff + 1 : colBegin;
					colEndLocal = colDiff < 0 ? colBegin - colDiff - 1 : tileEndCol;
					rowBeginLocal = rowDiff < 0 ? rowBegin - rowDiff : rowBegin;
					rowEndLocal = rowDiff > 0 ? tileEndRow - rowDiff : tileEndRow;
					
					for (col = colBeginLocal, x = (tileBeginX + ((colBeginLocal - colBegin) * layer.tileWidth)) % layer.cacheWidth; col <= colEndLocal; ++col, x = (x + layer.tileWidth) % layer.cacheWidth) {
						g.clipRect(x, 0, x + layer.tileWidth, layer.cacheHeight, Op.REPLACE);
						g.drawColor(layer.backgroundColor);
						for (row = rowBeginLocal, y = (tileBeginY + ((rowBeginLocal - rowBegin) * layer.tileHeight)) % layer.cacheHeight; row <= rowEndLocal; ++row, y = (y + layer.tileHeight) % layer.cacheHeight) {
							if (layer.tiles[row][col] != -1) {
								if (clip) {
									g.clipRect(x, y, x + layer.tileWidth, y + layer.tileHeight, Op.REPLACE);
								}
								g.drawBitmap(tileset[layer.tiles[row][col]], x, y, null);
							}
						}
					}
				}
				
				if (rowDiff != 0) { // 重写行
					rowBeginLocal = rowDiff > 0 ? tileEndRow - rowDiff + 1 : rowBegin;
					rowEndLocal = rowDiff < 0 ? rowBegin - rowDiff - 1 : tileEndRow;
					
					for (row = rowBeginLocal, y = (tileBeginY + ((rowBeginLocal - rowBegin) * layer.tileHeight)) % layer.cacheHeight; row <= rowEndLocal; ++row, y = (y + layer.tileHeight) % layer.cacheHeight) {
						g.clipRect(0, y, layer.cacheWidth, y + layer.tileHeight, Op.REPLACE);
						g.drawColor(layer.backgroundColor);
						for (col = colBegin, x = tileBeginX; col <= tileEndCol; ++col, x = (x + layer.tileWidth) % layer.cacheWidth) {
							if (layer.tiles[row][col] != -1) {
								if (clip) {
									g.clipRect(x, y, x + layer.tileWidth, y + layer.tileHeight, Op.REPLACE);
								}
								g.drawBitmap(tileset[layer.tiles[row][col]], x, y, null);
							}
						}
					}
				}
			}
			
			layer.cacheOriginCol = colBegin;
			layer.cacheOriginRow = rowBegin;
	
			int right = offsetX + layer.width;
			int bottom = offsetY + layer.height;
			int clipLeftSpace = offsetX < clipX ? clipX - offsetX : 0;
			int clipTopSpace = offsetY < clipY ? clipY - offsetY : 0;
			int clipRightSpace = right > clipRight ? right - clipRight : 0;
			int clipBottomSpace = bottom > clipBottom ? bottom - clipBottom : 0;
			left = offsetX + clipLeftSpace;
			top = offsetY + clipTopSpace;
			width = layer.width - clipLeftSpace - clipRightSpace;
			height = layer.height - clipTopSpace - clipBottomSpace;
			
			// 将缓存图片复制到目标画布上
			canvas.clipRect(left, top, left + width, top + height, Op.REPLACE);
			canvas.drawColor(layer.backgroundColor);
			
			right = cacheOffsetX + tileBeginX;
			bottom = cacheOffsetY + tileBeginY;
			int cacheRight = right + (tileEndCol - colBegin + 1) * layer.tileWidth;
			int cacheBottom = bottom + (tileEndRow - rowBegin + 1) * layer.tileHeight;
			
			clipLeftSpace = right < clipX ? clipX - right : 0;
			clipTopSpace = bottom < clipY ? clipY - bottom : 0;
			clipRightSpace = cacheRight > clipRight ? cacheRight - clipRight : 0;
			clipBottomSpace = cacheBottom > clipBottom ? cacheBottom - clipBottom : 0;
			
			canvas.clipRect(
					right + clipLeftSpace, bottom + clipTopSpace,
					cacheRight - clipRightSpace, cacheBottom - clipBottomSpace,
					Op.REPLACE);
			
			canvas.drawBitmap(layer.cacheBitmap, cacheOffsetX, cacheOffsetY, null);
			if (tileBeginX > 0) {
				canvas.drawBitmap(layer.cacheBitmap, cacheOffsetX + layer.cacheWidth, cacheOffsetY, null);
			}
			if (tileBeginY > 0) {
				canvas.drawBitmap(layer.cacheBitmap, cacheOffsetX, cacheOffsetY + layer.cacheHeight, null);
			}
			if (tileBeginX > 0 && tileBeginY > 0) {
				canvas.drawBitmap(layer.cacheBitmap, cacheOffsetX + layer.cacheWidth, cacheOffsetY + layer.cacheHeight, null);
			}
	
			// After the copy, the canvas clip covers only the cached region; without per-tile
			// clipping it is widened back to the visible layer area so that tiles outside the
			// cache are not cut away.
			if (!clip) {
				canvas.clipRect(left, top, left + width, top + height, Op.REPLACE);
			}
			
			// 向目标画布补充绘制与缓存图片无关的部分
			if (tileEndCol < colEnd) {
				for (col = tileEndCol + 1, x = offsetX + (layer.tileWidth * (tileEndCol + 1)); col <= colEnd; ++col, x += layer.tileWidth) {
					for (row = rowBegin, y = offsetY + (layer.tileHeight * rowBegin); row <= tileEndRow; ++row, y += layer.tileHeight) {
						if (layer.tiles[row][col] != -1) {
							if (clip) {
								right = x + layer.tileWidth;
								bottom = y + layer.tileHeight;
							
								clipLeftSpace = x < clipX ? clipX - x : 0;
								clipTopSpace = y < clipY ? clipY - y : 0;
								clipRightSpace = right > clipRight ? right - clipRight : 0;
								clipBottomSpace = bottom > clipBottom ? bottom - clipBottom : 0;
								
								canvas.clipRect(
										x + clipLeftSpace, y + clipTopSpace,
										x + layer.tileWidth - clipRightSpace, y + layer.tileHeight - clipBottomSpace,
										Op.REPLACE);
							}
							canvas.drawBitmap(tileset[layer.tiles[row][col]], x, y, null);
						}
					}
				}
			}
			
			if (tileEndRow < rowEnd) {
				for (row = tileEndRow + 1, y = offsetY + (layer.tileHeight * (tileEndRow + 1)); row <= rowEnd; ++row, y += layer.tileHeight) {
					for (col = colBegin, x = offsetX + (layer.tileWidth * colBegin); col <= colEnd; ++col, x += layer.tileWidth) {
						if (layer.tiles[row][col] != -1) {
							if (clip) {
								right = x + layer.tileWidth;
								bottom = y + layer.tileHeight;
								
								clipLeftSpace = x < clipX ? clipX - x : 0;
								clipTopSpace = y < clipY ? clipY - y : 0;
								clipRightSpace = right > clipRight ? right - clipRight : 0;
								clipBottomSpace = bottom > clipBottom ? bottom - clipBottom : 0;
								
								canvas.clipRect(
										x + clipLeftSpace, y + clipTopSpace,
										x + layer.tileWidth - clipRightSpace, y + layer.tileHeight - clipBottomSpace,
										Op.REPLACE);
							}
							canvas.drawBitmap(tileset[layer.tiles[row][col]], x, y, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the colour unchanged, without the opaque alpha the constructor adds; slots already in
	 * the cache keep the old colour until they are repainted.
	 */
	final void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * For non-negative widths, (tileWidth + width - 1) / tileWidth rounds width up to whole tiles.
	 * The extra slot covers a view that does not start on a tile edge: e.g. width 96 with 16-pixel
	 * tiles gives 6 + 1 = 7, and a 96-pixel view starting 8 pixels into a tile spans 7 columns.
	 */
	public final void ensureCacheCapacity(int width, int height) {
		// 缓存的行列数比覆盖给定区域所需的多一
		resizeCache((tileWidth + width - 1) / tileWidth + 1, (tileHeight + height - 1) / tileHeight + 1);
	}

	/**
	 * Makes the given bitmap itself the cache surface: the slot grid is sized to the whole tiles
	 * it holds and marked invalid, so the next draw rewrites it, and later cache updates paint
	 * into that bitmap. Does nothing when the layer has no tile data or the bitmap is null.
	 */
	public final synchronized void setTilesetBitmap(Bitmap tileset) {
		if (tiles == null || tileset == null) {
			return;
		}
		
		cacheColCount = tileset.getWidth() / tileWidth;
		cacheRowCount = tileset.getHeight() / tileHeight;
		cacheWidth = cacheColCount * tileWidth;
		cacheHeight = cacheRowCount * tileHeight;
		cacheBitmap = tileset;
		cacheCanvas = new Canvas(cacheBitmap);
		cacheOriginCol = -1;
		cacheOriginRow = -1;
		cacheEnabled = true;
	}

	/**
	 * Turning the cache on allocates a new RGB_565 bitmap, which has no alpha channel, only when
	 * the cache was off and the slot counts are positive. With zero slots the flag is set, but the
	 * draw methods keep using the uncached path. Turning it off drops the bitmap and canvas.
	 */
	public final synchronized void setCacheEnabled(boolean enabled) {
		if (tiles == null) {
			return;
		}
		
		if (enabled) {
			if (!cacheEnabled && cacheColCount > 0 && cacheRowCount > 0) {
				cacheBitmap = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.RGB_565);
				cacheCanvas = new Canvas(cacheBitmap);
				cacheOriginCol = -1;
				cacheOriginRow = -1;
			}
		} else {
			cacheBitmap = null;
			cacheCanvas = null;
		}
		
		cacheEnabled = enabled;
	}

	final boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * Ignores null and any box equal to one already in the list; the check is a linear scan.
	 */
	public final void addCollisionBox(BoxModel collisionBox) {
		if (collisionBox != null && !collisionBoxes.contains(collisionBox)) {
			collisionBoxes.add(collisionBox);
		}
	}

	/**
	 * Same null and duplicate rule as the box lists; new elements are drawn after existing ones
	 * unless sorting reorders them.
	 */
	public final void addElement(ElementModel element) {
		if (element != null && !elements.contains(element)) {
			elements.add(element);
		}
	}

	public final void addEventBox(BoxModel eventBox) {
		if (eventBox != null && !eventBoxes.contains(eventBox)) {
			eventBoxes.add(eventBox);
		}
	}

	/**
	 * Null after the cache is turned off or resized to zero slots.
	 */
	final synchronized Bitmap getCacheBitmap() {
		return cacheBitmap;
	}

	/**
	 * Negative counts become 0. A call with the current counts does nothing and keeps the existing
	 * bitmap. A change drops the bitmap and, when the cache is on with positive counts, allocates
	 * a fresh RGB_565 bitmap marked invalid, so the next draw rewrites it in full.
	 */
	public final synchronized void resizeCache(int col, int row) {
		if (tiles == null) {
			return;
		}
		
		col = Math.max(0, col);
		row = Math.max(0, row);
		if (cacheColCount != col || cacheRowCount != row) {
			cacheColCount = col;
			cacheRowCount = row;
			cacheWidth = tileWidth * cacheColCount;
			cacheHeight = tileHeight * cacheRowCount;
			cacheBitmap = null;
			cacheCanvas = null;
			if (isCacheEnabled() && cacheColCount > 0 && cacheRowCount > 0) {
				cacheBitmap = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.RGB_565);
				cacheCanvas = new Canvas(cacheBitmap);
				cacheOriginCol = -1;
				cacheOriginRow = -1;
			}
		}
	}

	final int getCacheColCount() {
		return cacheColCount;
	}

	public final boolean containsCollisionBox(BoxModel collisionBox) {
		return collisionBoxes.contains(collisionBox);
	}

	public final boolean containsElement(ElementModel element) {
		return elements.contains(element);
	}

	public final boolean containsEventBox(BoxModel eventBox) {
		return eventBoxes.contains(eventBox);
	}

	final int getCacheRowCount() {
		return cacheRowCount;
	}

	/**
	 * Uses the whole screen from the FrameView instance as the clip; when no instance exists yet,
	 * it logs and draws nothing.
	 */
	public final synchronized void drawElements(Canvas canvas, int offsetX, int offsetY) {
		final FrameView frameView = FrameView.getInstance();
		if (frameView == null) {
			Log.d("torvomex", "尚未创建FrameView实例。");
			return;
		}
		
		drawElements(canvas, offsetX, offsetY, 0, 0, frameView.getScreenWidth(), frameView.getScreenHeight());
	}

	public final synchronized void drawElements(Canvas canvas, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight) {
		drawElementsInternal(this, canvas, offsetX, offsetY, clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Screen-sized clip as in drawElements; logs and draws nothing when there is no FrameView
	 * instance.
	 */
	public final synchronized void drawTiles(Canvas canvas, Bitmap tileset, int offsetX, int offsetY) {
		final FrameView frameView = FrameView.getInstance();
		if (frameView == null) {
			Log.d("torvomex", "尚未创建FrameView实例。");
			return;
		}
		
		drawTiles(canvas, tileset, offsetX, offsetY, 0, 0, frameView.getScreenWidth(), frameView.getScreenHeight());
	}

	public final synchronized void drawTiles(Canvas canvas, Bitmap tileset, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight) {
		drawTilesSingleBitmap(this, canvas, tileset, offsetX, offsetY, clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * With perTileClip false, a tile bitmap larger than its cell can paint into neighbouring
	 * cells.
	 */
	public final synchronized void drawTiles(Canvas canvas, Bitmap[] tileset, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight, boolean perTileClip) {
		drawTilesBitmapArray(this, canvas, tileset, offsetX, offsetY, clipX, clipY, clipWidth, clipHeight, perTileClip);
	}

	/**
	 * Screen-sized clip as in drawElements; logs and draws nothing when there is no FrameView
	 * instance.
	 */
	public final synchronized void drawTiles(Canvas canvas, Bitmap[] tileset, int offsetX, int offsetY, boolean perTileClip) {
		final FrameView frameView = FrameView.getInstance();
		if (frameView == null) {
			Log.d("torvomex", "尚未创建FrameView实例。");
			return;
		}
		
		drawTiles(canvas, tileset, offsetX, offsetY, 0, 0, frameView.getScreenWidth(), frameView.getScreenHeight(), perTileClip);
	}

	public final BoxModel getCollisionBox(int index) {
		return collisionBoxes.get(index);
	}

	public final int getCollisionBoxCount() {
		return collisionBoxes.size();
	}

	public final ElementModel getElement(int index) {
		return elements.get(index);
	}

	public final int getElementCount() {
		return elements.size();
	}

	public final BoxModel getEventBox(int index) {
		return eventBoxes.get(index);
	}

	public final int getEventBoxCount() {
		return eventBoxes.size();
	}

	/**
	 * Arguments are column then row, while the array is indexed row first. Returns -1, the same
	 * value that marks an empty cell, when there is no grid; out-of-range positions throw.
	 */
	public final short getTile(int col, int row) {
		return tiles == null ? -1 : tiles[row][col];
	}

	/**
	 * Returns the live array, so writes through it change the layer but do not refresh slots
	 * already cached.
	 */
	public final short[][] getTileData() {
		return tiles;
	}

	public final void removeAllCollisionBoxs() {
		collisionBoxes.clear();
	}

	public final void removeAllElements() {
		elements.clear();
	}
	
	public final void removeAllEventBoxs() {
		eventBoxes.clear();
	}

	public final boolean removeCollisionBox(BoxModel collisionBox) {
		return collisionBoxes.remove(collisionBox);
	}

	public final void removeCollisionBoxAt(int index) {
		collisionBoxes.remove(index);
	}

	public final boolean removeElement(ElementModel element) {
		return elements.remove(element);
	}

	public final void removeElementAt(int index) {
		elements.remove(index);
	}

	public final boolean removeEventBox(BoxModel eventBox) {
		return eventBoxes.remove(eventBox);
	}

	public final void removeEventBoxAt(int index) {
		eventBoxes.remove(index);
	}

	/**
	 * Passes the same array to every current element; elements added later are not affected.
	 */
	public final void setElementBitmap(Bitmap[] bitmaps) {
		for (int i = 0; i < elements.size(); ++i) {
			elements.get(i).setBitmap(bitmaps);
		}
	}

	/**
	 * Only a change of state reallocates, so enabling twice keeps the current buffer.
	 */
	public final synchronized void setSortElementEnabled(boolean enabled) {
		if (sortEnabled != enabled) {
			sortEnabled = enabled;
			if (sortEnabled) {
				sortBuffer = new ElementModel[100];
			} else {
				sortBuffer = null;
			}
		}
	}

	/**
	 * On first use with no grid, creates a rowCount by colCount grid filled with -1, so untouched
	 * cells stay empty. A change to a cell already in the cache does not show until that slot is
	 * repainted by scrolling or a full rewrite.
	 */
	public final void setTile(int col, int row, short index) {
		if (tiles == null) {
			tiles = new short[rowCount][colCount];
			for (int r = 0; r < rowCount; ++r) {
				for (int c = 0; c < colCount; ++c) {
					tiles[r][c] = -1;
				}
			}
		}
		
		tiles[row][col] = index;
	}

	public final boolean sortElementEnabled() {
		return sortEnabled;
	}

	/**
	 * Linear scan of every cell; passing -1 asks whether any cell is empty.
	 */
	public final boolean tileExists(int index) {
		if (tiles == null) {
			return false;
		}
		
		for (int row = 0; row < rowCount; ++row) {
			for (int col = 0; col < colCount; ++col) {
				if (tiles[row][col] == index) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Removes each element whose update returns false. The index advances only when the element
	 * stays, so the element that slides into a removed slot is still updated in this pass.
	 */
	public final void updateElements() {
		for (int i = 0; i < elements.size(); ) {
			if (!elements.get(i).update()) {
				removeElementAt(i);
			} else {
				++i;
			}
		}
	}
}
