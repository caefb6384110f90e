/*
 * Draws one frame built from rectangular bitmap regions, each placed as a part with its own offset
 * and flip or rotation transform. The constructor works out the bounding box of all parts once,
 * and the visibility tests use it to skip a whole frame before looking at single parts. Each
 * drawFrame call either clips to the FrameView screen size or takes an explicit clip rectangle,
 * then runs the plain or the scaled drawing path. That path trims every part to the clip
 * rectangle, turns the trimmed amounts into an offset in the source region, and hands the piece to
 * FrameView or a custom Renderer.
 */
package com.torvomex.android.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.torvomex.android.engine.FrameView;
import com.torvomex.android.util.Assistant;

public final class FrameModel {
  /**
   * Bounding box of all parts, relative to the point the frame is drawn at, fixed by the
   * constructor; with no parts all four are zero.
   */
  public final int offsetX, offsetY, width, height;
  // 区域数据数组的特定格式为int[区域索引][位图索引, x, y, w, h]。
  private final int[][] regions;
  // 各部分数据数组的特定格式为int[区域索引, x, y, transform]，x、y为相对于本帧模型所在位置的坐标。
  private final int[][] parts;

  /**
   * Both arrays are kept by reference, and every part's first element must be a valid index into
   * regions.
   */
  FrameModel(int[][] regions, int[][] parts) {
    this.regions = regions;
    if ((this.parts = parts).length > 0) {
      int[] r;
      int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = Integer.MIN_VALUE, y2 = Integer.MIN_VALUE, width, height, trans;
      for (int[] part : parts) {
        r = regions[part[0]];
        if (part[1] < x1) x1 = part[1];
        if (part[2] < y1) y1 = part[2];
        // A set ROTATE_90 or ROTATE_270 bit swaps the region's width and height on screen. For
        // example, a part at (2, 3) on a 10x4 region reaches (12, 7) with transform 0, but (6, 13)
        // with ROTATE_90.
        if (((trans = part[3]) & FrameView.ROTATE_90) == 0 && (trans & FrameView.ROTATE_270) == 0) {
          width = part[1] + r[3];
          height = part[2] + r[4];
        } else {
          width = part[1] + r[4];
          height = part[2] + r[3];
        }
        if (width > x2) x2 = width;
        if (height > y2) y2 = height;
      }
      // Example: a 4x4 part at (-2, 0) and a 3x2 part at (5, 3) give x1 = -2, y1 = 0, x2 = 8, y2 =
      // 5, so offsetX = -2, offsetY = 0, width = 10, height = 5.
      offsetX = x1;
      offsetY = y1;
      this.width = x2 - x1;
      this.height = y2 - y1;
    } else {
      // With no parts the loop above would leave the extremes at MAX_VALUE and MIN_VALUE, so an
      // empty frame is given a zero box at the origin.
      offsetX = 0;
      offsetY = 0;
      width = 0;
      height = 0;
    }
  }

  /**
   * Each part is placed at (x, y) plus its own offset. Parts outside the clip rectangle are
   * skipped. For the rest, the amounts cut off each screen edge are worked out, then mapped back
   * onto the source region according to the transform, so only the visible piece of the bitmap is
   * drawn.
   */
  private static void drawRegions(FrameModel frameModel, Canvas canvas, Bitmap[] bitmaps, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight,
      Object script, Renderer renderer) {
    // One bounding-box test can reject the whole frame, so its parts need not be tested one by
    // one.
    if (frameModel.visible(x, y, clipX, clipY, clipWidth, clipHeight)) {
      int[] p, r;
      int left, top, right, bottom, width, height, partX, partY, partWidth, partHeight;
      int regionX, regionY, regionWidth, regionHeight;
      int transform;
      int limitX2 = clipX + clipWidth;
      int limitY2 = clipY + clipHeight;
      for (int i = 0; i < frameModel.parts.length; i++) {
        p = frameModel.parts[i];
        r = frameModel.regions[p[0]];
        regionWidth = r[3];
        regionHeight = r[4];
        transform = p[3];
        partX = x + p[1];
        partY = y + p[2];
        if ((transform & FrameView.ROTATE_90) == 0 && (transform & FrameView.ROTATE_270) == 0) {
          partWidth = regionWidth;
          partHeight = regionHeight;
        } else {
          partWidth = regionHeight;
          partHeight = regionWidth;
        }

        // Parts are drawn in array order, so a later part is painted over an earlier one where
        // they overlap.
        if (Assistant.overlap(partX, partWidth, clipX, clipWidth) && Assistant.overlap(partY, partHeight, clipY, clipHeight)) {
          regionX = r[1];
          regionY = r[2];
          left = 0;
          top = 0;
          right = 0;
          bottom = 0;

          // left, top, right and bottom are screen pixels cut from each side. Example: partX = -3
          // and width 10 with clipX = 0 and clipWidth = 100 give left = 3, right = 0, so drawing
          // starts at x = 0 with 7 columns.
          if (partX < clipX) left = clipX - partX;
          if (partY < clipY) top = clipY - partY;

          // From here partWidth and partHeight hold the part's right and bottom screen edges, not
          // its size.
          partWidth = partX + partWidth;
          partHeight = partY + partHeight;
          if (partWidth > limitX2) right = partWidth - limitX2;
          if (partHeight > limitY2) bottom = partHeight - limitY2;

          partX = partX + left;
          partY = partY + top;
          // These sizes hold for transforms that do not swap axes; the rotated cases below replace
          // them.
          width = regionWidth - left - right;
          height = regionHeight - top - bottom;

          // 按变换方式把裁剪量换算到源区域上。
          switch (transform) {
            case FrameView.ROTATE_NONE:
              regionX += left;
              regionY += top;
              break;
            // A horizontal mirror shows the source's right edge on the screen's left, so pixels
            // cut on the right of the screen are the ones skipped at the start of the source.
            // Example: with right = 3, regionX moves 3 columns.
            case FrameView.FLIP_HORIZONTAL:
            case FrameView.ROTATE_180 | FrameView.FLIP_VERTICAL:
              regionX += right;
              regionY += top;
              break;
            case FrameView.FLIP_VERTICAL:
            case FrameView.ROTATE_180 | FrameView.FLIP_HORIZONTAL:
              regionX += left;
              regionY += bottom;
              break;
            case FrameView.FLIP_HORIZONTAL | FrameView.FLIP_VERTICAL:
            case FrameView.ROTATE_180:
              regionX += right;
              regionY += bottom;
              break;
            // With a quarter turn, the screen's horizontal cuts fall on the source's vertical axis
            // and its vertical cuts on the horizontal axis. So the top and bottom cuts shrink the
            // source width, and the left and right cuts shrink its height.
            case FrameView.ROTATE_90:
              regionX += top;
              regionY += right;
              width = regionWidth - top - bottom;
              height = regionHeight - left - right;
              break;
            case FrameView.ROTATE_90 | FrameView.FLIP_HORIZONTAL:
            case FrameView.ROTATE_270 | FrameView.FLIP_VERTICAL:
              regionX += top;
              regionY += left;
              width = regionWidth - top - bottom;
              height = regionHeight - left - right;
              break;
            case FrameView.ROTATE_90 | FrameView.FLIP_VERTICAL:
            case FrameView.ROTATE_270 | FrameView.FLIP_HORIZONTAL:
              regionX += bottom;
              regionY += right;
              width = regionWidth - top - bottom;
              height = regionHeight - left - right;
              break;
            case FrameView.ROTATE_270:
              regionX += bottom;
              regionY += left;
              width = regionWidth - top - bottom;
              height = regionHeight - left - right;
              break;
            // Transform values not listed here are clipped as if no transform were set.
            default:
              regionX += left;
              regionY += top;
              break;
          }
          // The source rectangle and transform are passed along unchanged, with the clipped
          // position as the top-left anchor.
          if (renderer == null)
            FrameView.drawRegionBitmap(canvas, bitmaps[r[0]], regionX, regionY, width, height, transform, partX, partY, FrameView.TOP | FrameView.LEFT);
          else
            renderer.render(canvas, bitmaps[r[0]], regionX, regionY, width, height, transform, script, partX, partY, FrameView.TOP | FrameView.LEFT);
        }
      }
    }
  }

  /**
   * Same clipping as drawRegions, but each part offset, region size and source position is first
   * multiplied by the scale and cut down to an int. The clip rectangle and (x, y) stay unscaled.
   */
  private static void drawRegionsScaled(FrameModel frameModel, Canvas canvas, Bitmap[] bitmaps, int x, int y, int clipX, int clipY, int clipWidth,
      int clipHeight, Object script, Renderer renderer, double scaleWidth, double scaleHeight) {
    // A zero or negative scale would give empty or inverted rectangles, so it is rejected before
    // any drawing.
    if (scaleWidth <= 0 || scaleHeight <= 0) throw new IllegalArgumentException();
    if (frameModel.isVisibleScaled(x, y, clipX, clipY, clipWidth, clipHeight, scaleWidth, scaleHeight)) {
      int[] p, r;
      int left, top, right, bottom, width, height, partX, partY, partWidth, partHeight;
      int regionX, regionY, regionWidth, regionHeight;
      int transform;
      int limitX2 = clipX + clipWidth;
      int limitY2 = clipY + clipHeight;
      for (int i = 0; i < frameModel.parts.length; i++) {
        p = frameModel.parts[i];
        r = frameModel.regions[p[0]];
        // The (int) cast truncates. Example: with scaleWidth 1.5, a 10-pixel region becomes 15 and
        // a part offset of 3 becomes 4, not 4.5.
        regionWidth = (int) (r[3] * scaleWidth);
        regionHeight = (int) (r[4] * scaleHeight);
        transform = p[3];
        partX = x + (int) (p[1] * scaleWidth);
        partY = y + (int) (p[2] * scaleHeight);
        if ((transform & FrameView.ROTATE_90) == 0 && (transform & FrameView.ROTATE_270) == 0) {
          partWidth = regionWidth;
          partHeight = regionHeight;
        } else {
          partWidth = regionHeight;
          partHeight = regionWidth;
        }

        if (Assistant.overlap(partX, partWidth, clipX, clipWidth) && Assistant.overlap(partY, partHeight, clipY, clipHeight)) {
          // The source position is scaled with the same factors, so the region is read from the
          // bitmaps at scaled coordinates.
          regionX = (int) (r[1] * scaleWidth);
          regionY = (int) (r[2] * scaleHeight);
          left = 0;
          top = 0;
          right = 0;
          bottom = 0;

          if (partX < clipX) left = clipX - partX;
          if (partY < clipY) top = clipY - partY;

          partWidth = partX + partWidth;
          partHeight = partY + partHeight;
          if (partWidth > limitX2) right = partWidth - limitX2;
          if (partHeight > limitY2) bottom = partHeight - limitY2;

          partX = partX + left;
          partY = partY + top;
          width = regionWidth - left - right;
          height = regionHeight - top - bottom;

          // 按变换方式把裁剪量换算到源区域上。
          switch (transform) {
            case FrameView.ROTATE_NONE:
              regionX += left;
              regionY += top;
              break;
            case FrameView.FLIP_HORIZONTAL:
            case FrameView.ROTATE_180 | FrameView.FLIP_VERTICAL:
              regionX += right;
              regionY += top;
              break;
            case FrameView.FLIP_VERTICAL:
            case FrameView.ROTATE_180 | FrameView.FLIP_HORIZONTAL:
              regionX += left;
              regionY += bottom;
              break;
            case FrameView.FLIP_HORIZONTAL | FrameView.FLIP_VERTICAL:
            case FrameView.ROTATE_180:
              regionX += right;
              regionY += bottom;
              break;
            case FrameView.ROTATE_90:
              regionX += top;
              regionY += right;
              width = regionWidth - top - bottom;
              height = regionHeight - left - right;
              break;
            case FrameView.ROTATE_90 | FrameView.FLIP_HORIZONTAL:
            case FrameView.ROTATE_270 | FrameView.FLIP_VERTICAL:
              regionX += top;
              regionY += left;
              width = regionWidth - top - bottom;
              height = regionHeight - left - right;
              break;
            case FrameView.ROTATE_90 | FrameView.FLIP_VERTICAL:
            case FrameView.ROTATE_270 | FrameView.FLIP_HORIZONTAL:
              regionX += bottom;
              regionY += right;
              width = regionWidth - top - bottom;
              height = regionHeight - left - right;
              break;
            case FrameView.ROTATE_270:
              regionX += bottom;
              regionY += left;
              width = regionWidth - top - bottom;
              height = regionHeight - left - right;
              break;
            default:
              regionX += left;
              regionY += top;
              break;
          }
          if (renderer == null)
            FrameView.drawRegionBitmap(canvas, bitmaps[r[0]], regionX, regionY, width, height, transform, partX, partY, FrameView.TOP | FrameView.LEFT);
          else
            renderer.render(canvas, bitmaps[r[0]], regionX, regionY, width, height, transform, script, partX, partY, FrameView.TOP | FrameView.LEFT);
        }
      }
    }
  }

  /**
   * Only regions that some part refers to are checked; a region no part uses does not count.
   */
  final boolean usesBitmap(int bitmapIndex) {
    boolean used = false;
    for (int i = 0; i < parts.length; i++) {
      if (regions[parts[i][0]][0] == bitmapIndex) {
        used = true;
        break;
      }
    }
    return used;
  }

  /**
   * 在指定位置绘制一个帧。
   *
   * @param canvas 画布。
   * @param bitmaps 所有位图。
   * @param x 要绘制的x坐标。
   * @param y 要绘制的y坐标。
   * @param script 脚本数据。只有在renderer参数不为null的时候才有效。
   * @param renderer 绘制方式。为null表示使用引擎的默认绘制方式。
   */
  public final void drawFrame(Canvas canvas, Bitmap[] bitmaps, int x, int y, Object script, Renderer renderer) {
    // FrameView is a singleton; before it exists nothing is drawn and only a debug message is
    // logged.
    FrameView v = FrameView.getInstance();
    if (v == null) {
      Log.d("torvomex", "尚未创建FrameView实例。");
      return;
    }
    // The clip rectangle is the whole screen, from (0, 0) to the view's screen size.
    drawFrame(canvas, bitmaps, x, y, 0, 0, v.getScreenWidth(), v.getScreenHeight(), script, renderer);
  }

  public final void drawFrame(Canvas canvas, Bitmap[] bitmaps, int x, int y, Object script, Renderer renderer, double scaleWidth, double scaleHeight) {
    FrameView v = FrameView.getInstance();
    if (v == null) {
      Log.d("torvomex", "尚未创建FrameView实例。");
      return;
    }
    drawFrame(canvas, bitmaps, x, y, 0, 0, v.getScreenWidth(), v.getScreenHeight(), script, renderer, scaleWidth, scaleHeight);
  }

  public final void drawFrame(Canvas canvas, Bitmap[] bitmaps, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, Object script,
      Renderer renderer) {
    drawRegions(this, canvas, bitmaps, x, y, clipX, clipY, clipWidth, clipHeight, script, renderer);
  }

  public final void drawFrame(Canvas canvas, Bitmap[] bitmaps, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, Object script,
      Renderer renderer, double scaleWidth, double scaleHeight) {
    drawRegionsScaled(this, canvas, bitmaps, x, y, clipX, clipY, clipWidth, clipHeight, script, renderer, scaleWidth, scaleHeight);
  }

  @Override
  public final boolean equals(Object o) {
    return modelEquals(this, o);
  }

  /**
   * Two models are equal when their bounding boxes match and their region and part arrays match
   * element by element. The do/while(false) block lets a mismatch found early fall through to
   * return false with break.
   */
  private static boolean modelEquals(FrameModel frameModel, Object object) {
    boolean isEqual = false;
    if (object instanceof FrameModel) {
      FrameModel p = (FrameModel) object;
      do {
        // These cheap checks also make sure the index loops below cannot run past the end of the
        // other model's arrays.
        if (frameModel.offsetX != p.offsetX || frameModel.offsetY != p.offsetY || frameModel.width != p.width || frameModel.height != p.height
            || frameModel.regions.length != p.regions.length || frameModel.parts.length != p.parts.length) {
          break;
        }

        for (int i = 0; i < frameModel.regions.length; i++) {
          if (frameModel.regions[i].length != p.regions[i].length) return false;
          for (int j = 0; j < frameModel.regions[i].length; j++) {
            if (frameModel.regions[i][j] != p.regions[i][j]) return false;
          }
        }
        for (int i = 0; i < frameModel.parts.length; i++) {
          if (frameModel.parts[i].length != p.parts[i].length) return false;
          for (int j = 0; j < frameModel.parts[i].length; j++) {
            if (frameModel.parts[i][j] != p.parts[i][j]) return false;
          }
        }

        isEqual = true;
      } while (false);
    }
    return isEqual;
  }

  /**
   * Mirrors visible, but scales the offset and size of the bounding box with the same truncation
   * the scaled drawing uses.
   */
  boolean isVisibleScaled(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, double scaleWidth, double scaleHeight) {
    return parts.length > 0
        && Assistant.overlap(x + (int) (offsetX * scaleWidth), (int) (width * scaleWidth), clipX, clipWidth)
        && Assistant.overlap(y + (int) (offsetY * scaleHeight), (int) (height * scaleHeight), clipY, clipHeight);
  }

  /**
   * A frame with no parts is never visible, whatever its zero box would overlap.
   */
  public final boolean visible(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
    return parts.length > 0 && Assistant.overlap(x + offsetX, width, clipX, clipWidth) && Assistant.overlap(y + offsetY, height, clipY, clipHeight);
  }

}
