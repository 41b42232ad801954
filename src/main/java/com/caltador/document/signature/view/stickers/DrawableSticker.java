/*
 * Draws a drawable as a sticker. The sticker's matrix, inherited from Sticker, does all the
 * placing and scaling, while the drawable is always laid out at its own intrinsic size.
 */
package com.caltador.document.signature.view.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * A sticker showing a drawable at its intrinsic size.
 */
public class DrawableSticker extends Sticker {

  private Drawable drawable;

  public DrawableSticker(Drawable drawable) {
    this.drawable = drawable;
    // A new Matrix is the identity, so the sticker starts at the origin, unscaled, until
    // StickerView positions it.
    this.matrix = new Matrix();
  }

  @Override
  public void setDrawable(@NonNull Drawable drawable) {
    this.drawable = drawable;
  }

  @Override
  public Drawable getDrawable() {
    return drawable;
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    canvas.save();
    canvas.concat(matrix);
    // The bounds are the intrinsic size and the canvas is already transformed, so the matrix alone
    // decides where and how large the drawable appears.
    drawable.setBounds(0, 0, getWidth(), getHeight());
    drawable.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getHeight() {
    // A drawable without an intrinsic size, such as a ColorDrawable, returns -1 here.
    return drawable.getIntrinsicHeight();
  }

  @Override
  public int getWidth() {
    return drawable.getIntrinsicWidth();
  }

  @Override
  public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
    // Alpha goes to the drawable itself and applies on the next draw.
    drawable.setAlpha(alpha);
  }
}
