/*
 * Helpers that build stickers, add them to a StickerView, and turn corner points into a bounding
 * rectangle for hit tests. The add helpers return quietly (null for text stickers) when the input,
 * view or context is missing, and they print any exception instead of throwing it.
 */
package com.caltador.document.signature.view.stickers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class StickerUtils {

  public static void addSticker(StickerView stickerView, @DrawableRes int id) {
    try {
      // Resource ids are positive, so zero or a negative value means no image was given.
      if(id<=0){
        return;
      }
      if(stickerView == null){
        return;
      }
      Context context = stickerView.getContext();
      if(context == null){
        return;
      }
      Drawable drawable = ContextCompat.getDrawable(context, id);
      if(drawable == null){
        return;
      }
      Sticker sticker = new DrawableSticker(drawable);
      stickerView.addSticker(sticker);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  public static TextSticker addTextSticker(StickerView stickerView, String text) {
    return addTextSticker(stickerView,text,Color.WHITE);
  }

  /**
   * array holds x,y pairs; the result is the smallest axis-aligned rect around them.
   */
  public static RectF trapToRect(float[] array) {
    RectF r = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
        Float.NEGATIVE_INFINITY);
    for (int i = 1; i < array.length; i += 2) {
      // Rounds to one decimal to absorb float noise from rotation: 12.34 becomes round(123.4)/10 =
      // 12.3.
      float x = Math.round(array[i - 1] * 10) / 10f;
      float y = Math.round(array[i] * 10) / 10f;
      r.left = Math.min(x, r.left);
      r.top = Math.min(y, r.top);
      r.right = Math.max(x, r.right);
      r.bottom = Math.max(y, r.bottom);
    }
    // With no points the infinities remain, and sort() swaps them into a rect that spans the whole
    // plane.
    r.sort();
    return r;
  }

  public void replaceSticker(StickerView stickerView,Sticker sticker) {
    if(sticker == null){
      return;
    }
    stickerView.replace(sticker);
  }

  public static TextSticker addTextSticker(StickerView stickerView, String text, @ColorInt int color){
    // Defaults to a max text size of 32 and Typeface.DEFAULT.
    return addTextSticker(stickerView,text,color, 32,Typeface.DEFAULT);
  }



  public static TextSticker addTextSticker(StickerView stickerView, String text, @ColorInt int color,float maxTextSize, Typeface typeface){
    try {
      // Empty or null text returns null and adds nothing.
      if(TextUtils.isEmpty(text)){
        return null;
      }
      if(stickerView == null){
        return null;
      }
      Context context = stickerView.getContext();
      if(context == null){
        return null;
      }
      TextSticker textSticker = new TextSticker(context);
      textSticker.setText(text);
      textSticker.setTextColor(color);
      textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
      textSticker.setMaxTextSize(maxTextSize);
      textSticker.setTypeface(typeface);
      textSticker.resizeText();
      // The sticker is added only once all its settings are made, and it is returned so the caller
      // can change it later.
      stickerView.addSticker(textSticker);
      return textSticker;
    }catch (Exception e){
      e.printStackTrace();
    }
    return null;
  }

}
