/*
 * Keeps an ordered list of stickers; later ones are drawn on top and are hit first. addSticker
 * places a new sticker and makes it the handling sticker. A touch changes the handling sticker,
 * and replace swaps that sticker for another in the same place. While locked, touches go to View's
 * default handling and nothing moves. createBitmap renders the same list without the view's
 * background.
 */
package com.caltador.document.signature.view.stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows stickers over a document. A new sticker is centred, scaled down to fit half the view; a
 * touch on a sticker drags it, unless the view is locked.
 */
public class StickerView extends View {

  private final List<Sticker> stickers = new ArrayList<>();
  /**
   * Holds the last sticker added or touched; a touch on empty space sets it to null, after which
   * replace fails.
   */
  private Sticker handlingSticker;
  private boolean locked;
  private float lastX;
  private float lastY;

  public StickerView(Context context) {
    super(context);
  }

  public StickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addSticker(Sticker sticker) {
    // Before layout the size is 0, so the add is retried after the next layout pass.
    if (getWidth() == 0 || getHeight() == 0) {
      post(() -> addSticker(sticker));
      return;
    }
    // The scale never goes above 1, so small stickers keep their size. Example: a 1200x400 sticker
    // in a 1000x800 view gives min(500/1200, 400/400) = 0.4167.
    float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
    sticker.getMatrix().postScale(scale, scale);
    // Scaling comes first, about the origin, and the scaled size is then centred. In the example
    // above that moves it by (1000-500)/2 = 250 and (800-166.7)/2 = 316.7.
    sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
    stickers.add(sticker);
    handlingSticker = sticker;
    invalidate();
  }

  /**
   * Puts the sticker in place of the one last touched or added, keeping its position.
   */
  public boolean replace(Sticker sticker) {
    // indexOf(null) is -1, so nothing is replaced when no sticker is being handled.
    int index = stickers.indexOf(handlingSticker);
    if (index < 0) {
      return false;
    }
    // The new sticker takes the old one's matrix, so it keeps the old position and scale, but its
    // own size may differ.
    sticker.setMatrix(handlingSticker.getMatrix());
    stickers.set(index, sticker);
    handlingSticker = sticker;
    invalidate();
    return true;
  }

  public boolean isNoneSticker() {
    return stickers.isEmpty();
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  /**
   * The stickers alone, on a transparent bitmap of the view's size.
   */
  public Bitmap createBitmap() {
    // The view must be laid out, since Bitmap.createBitmap throws for a width or height of 0.
    Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    for (Sticker sticker : stickers) {
      sticker.draw(canvas);
    }
    return bitmap;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (Sticker sticker : stickers) {
      sticker.draw(canvas);
    }
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    if (locked) {
      // While locked, View's default handling runs and no sticker moves or changes.
      return super.onTouchEvent(event);
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        handlingSticker = null;
        // The scan runs from the end of the list, the topmost sticker, and stops at the first hit,
        // so overlapping stickers give the top one.
        for (int i = stickers.size() - 1; i >= 0 && handlingSticker == null; i--) {
          if (stickers.get(i).contains(event.getX(), event.getY())) {
            handlingSticker = stickers.get(i);
          }
        }
        lastX = event.getX();
        lastY = event.getY();
        // Returning false on a miss means this view gets no further MOVE events for that gesture.
        return handlingSticker != null;
      case MotionEvent.ACTION_MOVE:
        if (handlingSticker != null) {
          // Each move adds only the change since the last event, so the sticker follows the finger
          // without jumping to it.
          handlingSticker.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
          lastX = event.getX();
          lastY = event.getY();
          invalidate();
        }
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }
}
