/*
 * Lets the user draw freehand strokes into an offscreen ARGB bitmap the size of the view, which
 * onDraw then copies to the screen. The bitmap and its canvas are made on the first measure with a
 * positive size. Each touch move draws a line from the previous touch point to the new one, with
 * either the pen paint or the eraser paint. Each segment sets the isPaint flag and notifies the
 * listener. reset() recycles the bitmap, makes a blank one and clears the flag.
 */
package com.caltador.document.signature.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GraffitiView extends View {
    /**
     * Offscreen layer that holds every stroke; onDraw shows it and getPaintBit returns it, and it
     * stays null until a measure with a positive size.
     */
    private Bitmap mDrawBit;
    private Canvas mPaintCanvas = null;
    private boolean eraser;
    /**
     * Previous touch position; each move draws a segment from here to the new point and then
     * replaces it.
     */
    private float last_x;
    private float last_y;
    private Paint mPaint;
    private Paint mEraserPaint;
    /**
     * Last pen color set by setColor, kept so setEraser(false) can restore mPaint after it was
     * made transparent.
     */
    private int mColor = Color.RED;
    /**
     * Set by the first drawn segment and cleared only by reset(), so callers can tell whether
     * anything was drawn.
     */
    private boolean isPaint = false;
    private Listener mListener;

    public GraffitiView(Context context) {
        super(context);
        init();
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraffitiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void generatorBit() {

        // Skips allocation while the view has no size; for a 300x120 view the bitmap is 300x120
        // pixels, drawn at the view's origin.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            mDrawBit = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            mPaintCanvas = new Canvas(mDrawBit);
        }
    }

    private void init() {
        mPaint = new Paint();
        // Stroke width keeps the Paint default until setWidth is called.
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mEraserPaint = new Paint();
        mEraserPaint.setAlpha(0);
        // With DST_IN, destination pixels are scaled by the source alpha; alpha 0 makes every
        // pixel under the stroke transparent, and that is how erasing works.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setDither(true);
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Bitmap getPaintBit() {
        return mDrawBit;
    }

    public boolean isPaint() {
        return isPaint;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDrawBit != null && !mDrawBit.isRecycled()) {
            mDrawBit.recycle();
        }
        // The next measure, once the view is attached again, creates a new bitmap.
        mDrawBit = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawBit != null) {
            canvas.drawBitmap(mDrawBit, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bitmap is created on the first measure with a positive size, and again after a
        // detach. Later size changes do not resize it; only reset() rebuilds it.
        if (mDrawBit == null) {
            generatorBit();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = super.onTouchEvent(event);
        float now_x = event.getX();
        float now_y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                last_x = now_x;
                last_y = now_y;
                // Returning true on down claims the gesture, so the following move events reach
                // this view.
                result = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Draws straight into the bitmap through its canvas, which exists only after a
                // positive-size measure; fast moves give straight lines between the sampled
                // points.
                mPaintCanvas.drawLine(last_x, last_y, now_x, now_y, eraser ? mEraserPaint : mPaint);
                last_x = now_x;
                last_y = now_y;
                postInvalidate();
                isPaint = true;
                result = true;
                if (mListener != null) {
                    mListener.onDraw();
                }
                break;

            case MotionEvent.ACTION_UP:
                result = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                result = false;
                break;

        }

        return result;
    }

    public void reset() {
        if (mDrawBit != null && !mDrawBit.isRecycled()) {
            mDrawBit.recycle();
        }
        isPaint = false;
        // A new blank bitmap replaces the recycled one, at the current measured size.
        generatorBit();
        invalidate();
    }

    public void setColor(int colorId) {
        mColor = colorId;
        mPaint.setColor(colorId);
    }

    public void setEraser(boolean eraser) {

        this.eraser = eraser;
        // Eraser strokes use mEraserPaint, not mPaint; mColor brings the pen color back when the
        // eraser is switched off.
        mPaint.setColor(eraser ? Color.TRANSPARENT : mColor);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
        // Both paints share one width, so pen and eraser strokes cover the same area.
        mEraserPaint.setStrokeWidth(width);
    }

    public interface Listener {
        void onDraw();
    }
}
