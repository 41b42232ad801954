/*
 * Draws a text block as a sticker. The setters only change fields or the paint; resizeText then
 * builds the StaticLayout that draw, getWidth and getHeight use. resizeText must run before the
 * sticker is added or drawn, and again after any change to the text, font or size.
 */
package com.caltador.document.signature.view.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * A sticker showing text, laid out by resizeText at the max text size (in pixels).
 */
public class TextSticker extends Sticker {

  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private Drawable drawable;
  private String text = "";
  private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
  private float maxTextSize;
  /**
   * Null until resizeText runs; draw, getWidth and getHeight fail until then.
   */
  private StaticLayout layout;

  public TextSticker(Context context) {
    this.matrix = new Matrix();
    // The default max size is the paint's starting text size, in pixels.
    this.maxTextSize = textPaint.getTextSize();
  }

  public TextSticker setText(String text) {
    this.text = text;
    return this;
  }

  public TextSticker setTextColor(int color) {
    textPaint.setColor(color);
    return this;
  }

  public TextSticker setTextAlign(Layout.Alignment alignment) {
    this.alignment = alignment;
    return this;
  }

  public TextSticker setMaxTextSize(float size) {
    this.maxTextSize = size;
    return this;
  }

  public TextSticker setTypeface(Typeface typeface) {
    textPaint.setTypeface(typeface);
    return this;
  }

  /**
   * Lays the text out at the max size, as wide as its longest line.
   */
  public TextSticker resizeText() {
    textPaint.setTextSize(maxTextSize);
    // Gives the width of the widest line, so for "ab\nabcd" the layout is as wide as "abcd" and
    // nothing wraps.
    int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
    // Width is kept at least 1 so empty text still gets a valid layout. Line spacing is plain (×1,
    // +0) with no extra font padding.
    layout = new StaticLayout(text, textPaint, Math.max(width, 1), alignment, 1f, 0f, false);
    return this;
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
    layout.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getWidth() {
    return layout.getWidth();
  }

  @Override
  public int getHeight() {
    return layout.getHeight();
  }

  @Override
  public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
    // A paint colour includes alpha, so a later setTextColor replaces the alpha set here.
    textPaint.setAlpha(alpha);
  }
}
