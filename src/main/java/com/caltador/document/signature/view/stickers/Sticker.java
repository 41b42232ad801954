/*
 * Base for items placed on a canvas, each with its own Matrix for position, rotation and scale,
 * and with horizontal and vertical flip flags. Subclasses supply the size, drawable, drawing and
 * alpha. This class derives the bounds, corner points, center, angle and scale from the matrix.
 * contains maps the corners and the touch point through the matrix, undoes the rotation and tests
 * an axis-aligned box.
 */
package com.caltador.document.signature.view.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public abstract class Sticker {

  /**
   * Maps local coordinates (0..width, 0..height) to canvas coordinates; it is not created here,
   * and every method that reads it needs it set first.
   */
  protected Matrix matrix;

  protected boolean isFlippedHorizontally;

  protected boolean isFlippedVertically;

  ///////////////////////////////////////////////////////////////////////////
  // Custom methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * set drawable of current sticker
   *
   * @param drawable to be set
   */
  public abstract void setDrawable(@NonNull Drawable drawable);

  /**
   * get drawable of current sticker
   *
   * @return drawable of current sticker
   */
  public abstract Drawable getDrawable();

  /**
   * draw current sticker
   *
   * @param canvas to draw
   */
  public abstract void draw(@NonNull Canvas canvas);

  public abstract int getHeight();

  public abstract int getWidth();

  /**
   * sets alpha of sticker
   *
   * @param alpha alpha value to be set
   */
  abstract public void setAlpha(@IntRange(from = 0, to = 255) int alpha);

  public void release() {
  }

  ///////////////////////////////////////////////////////////////////////////
  // Public methods
  ///////////////////////////////////////////////////////////////////////////

  public boolean contains(float x, float y) {
    // Rotates about the origin by the negative current angle, applied alike to the corners and the
    // touch point, so the sticker lines up with the axes and a plain rect test works; a sticker at
    // 30° is turned back by -30°.
    Matrix unrotatMatrix = new Matrix();
    unrotatMatrix.setRotate(-getCurrentAngle());

    float[] unrotatedWrapperCoords = new float[8];
    float[] unrotatedPoint = new float[2];

    unrotatMatrix.mapPoints(unrotatedWrapperCoords, getMappedBoundPoints());
    unrotatMatrix.mapPoints(unrotatedPoint, new float[]{x, y});

    // trapToRect gives the smallest rect around the four unrotated corners.
    return StickerUtils.trapToRect(unrotatedWrapperCoords).contains(unrotatedPoint[0], unrotatedPoint[1]);
  }

  public RectF getBound() {
    return new RectF(0, 0, getWidth(), getHeight());
  }

  /**
   * Corner order is top-left, top-right, bottom-left, bottom-right; a flip swaps corners so the
   * mapped points follow the mirrored content, e.g. width 100, height 50, flipped horizontally
   * only: (100,0), (0,0), (100,50), (0,50).
   */
  public float[] getBoundPoints() {
    float[] points = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};

    if (isFlippedHorizontally) {
      if (isFlippedVertically) {
        points[0] = getWidth();
        points[1] = getHeight();

        points[2] = 0;
        points[3] = getHeight();

        points[4] = getWidth();
        points[5] = 0;

        points[6] = 0;
        points[7] = 0;
      } else {
        points[0] = getWidth();
        points[1] = 0;

        points[2] = 0;
        points[3] = 0;

        points[4] = getWidth();
        points[5] = getHeight();

        points[6] = 0;
        points[7] = getHeight();
      }
    } else {
      if (isFlippedVertically) {
        points[0] = 0;
        points[1] = getHeight();

        points[2] = getWidth();
        points[3] = getHeight();

        points[4] = 0;
        points[5] = 0;

        points[6] = getWidth();
        points[7] = 0;
      } else {
        points[0] = 0;
        points[1] = 0;

        points[2] = getWidth();
        points[3] = 0;

        points[4] = 0;
        points[5] = getHeight();

        points[6] = getWidth();
        points[7] = getHeight();
      }
    }

    return points;
  }

  public PointF getCenterPoint() {
    // Center in local coordinates, e.g. (50, 25) for 100x50; getMappedCenterPoint maps it to the
    // canvas.
    return new PointF((float) getWidth() / 2, (float) getHeight() / 2);
  }

  public float getCurrentAngle() {
    return getMatrixAngle(matrix);
  }

  public float getCurrentHeight() {
    // Height after scaling, e.g. 50 at scale 2 gives 100; rotation does not change it.
    return getMatrixScale(matrix) * getHeight();
  }

  public float getCurrentScale() {
    return getMatrixScale(matrix);
  }

  public float getCurrentWidth() {
    return getMatrixScale(matrix) * getWidth();
  }

  public RectF getMappedBound() {
    RectF boundsDst = new RectF();
    // mapRect returns the axis-aligned box around the transformed bound, so a rotated sticker gets
    // a box larger than its scaled size.
    matrix.mapRect(boundsDst, getBound());
    return boundsDst;
  }

  public float[] getMappedBoundPoints() {
    float[] dst = new float[8];
    matrix.mapPoints(dst, getBoundPoints());
    return dst;
  }

  public PointF getMappedCenterPoint() {
    PointF pointF = getCenterPoint();
    float[] point = new float[2];
    point[0] = pointF.x;
    point[1] = pointF.y;
    float[] dst = getMappedPoints(point);
    return new PointF(dst[0], dst[1]);
  }

  public float[] getMappedPoints(float[] src) {
    float[] dst = new float[src.length];
    matrix.mapPoints(dst, src);
    return dst;
  }

  /**
   * Returns the live matrix, so changes made through it move the sticker directly.
   */
  public Matrix getMatrix() {
    return matrix;
  }

  public boolean isFlippedHorizontally() {
    return isFlippedHorizontally;
  }

  public boolean isFlippedVertically() {
    return isFlippedVertically;
  }

  public void setFlippedHorizontally(boolean flippedHorizontally) {
    isFlippedHorizontally = flippedHorizontally;
  }

  public void setFlippedVertically(boolean flippedVertically) {
    isFlippedVertically = flippedVertically;
  }

  public void setMatrix(Matrix matrix) {
    // Copies the values into the existing matrix, so later changes to the argument do not affect
    // this sticker.
    this.matrix.set(matrix);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private methods
  ///////////////////////////////////////////////////////////////////////////

  private float getMatrixAngle(Matrix matrix) {
    // For rotation θ with uniform scale s, MSCALE_X is s·cosθ and MSKEW_X is −s·sinθ, so negating
    // atan2 gives θ in degrees; at 90° and s=2 that is −atan2(−2, 0) = 90.
    return (float) -(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X),
        getMatrixValue(matrix, Matrix.MSCALE_X)) * (180 / Math.PI));
  }

  private float getMatrixScale(Matrix matrix) {
    // Length of the first column (s·cosθ, s·sinθ), which equals s at any rotation; at 90° and s=2,
    // sqrt(0 + 4) = 2.
    return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix,
        Matrix.MSKEW_Y), 2));
  }

  private float getMatrixValue(Matrix matrix, int valueIndex) {
    float[] matrixValues = new float[9];
    matrix.getValues(matrixValues);
    return matrixValues[valueIndex];
  }

}
