/*
 * Serves as the picture selector's image engine and loads every request through Glide with the
 * context passed in. getInstance returns a single shared instance. The callback overload decodes
 * to a bitmap and shows it in either the plain ImageView or the subsampling view, based on the
 * selector's long-image test, while reporting loading state to the optional listener. The grid and
 * folder methods load small centre-cropped thumbnails behind a placeholder.
 */
package com.caltador.document.signature.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.caltador.document.signature.R;

/**
 * Picture Selector 外部用来加载图片的类
 */
public class PictureImageLoader implements ImageEngine {

    /**
     * Created lazily on the first getInstance call and never replaced.
     */
    private static PictureImageLoader instance;

    private PictureImageLoader() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, inside the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static PictureImageLoader getInstance() {
        if (instance == null) {
            synchronized (PictureImageLoader.class) {
                if (instance == null) instance = new PictureImageLoader();
            }
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Glide sizes and caches this load itself, and no callback is reported.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Both imageView and longImageView are dereferenced when a bitmap arrives, so both must be
     * non-null; listener may be null.
     */
    @Override
    public void loadImage(final Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback listener) {
        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap();
        bitmapRequestBuilder.load(url);
        bitmapRequestBuilder.into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (listener != null) {
                    listener.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (listener != null) {
                    listener.onHideLoading();
                }
            }

            @Override
            protected void setResource(Bitmap bitmap) {
                // The loading indicator shows on load start and hides on success or failure.
                if (listener != null) {
                    listener.onHideLoading();
                }
                if (bitmap != null) {
                    // 长图用 SubsamplingScaleImageView 显示，否则用普通 ImageView
                    boolean longImage = com.luck.picture.lib.tools.MediaUtils.isLongImg(bitmap.getWidth(), bitmap.getHeight());

                    // Afterwards exactly one of the two views is visible, so a reused view
                    // switches correctly between long and normal images.
                    longImageView.setVisibility(longImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(longImage ? View.GONE : View.VISIBLE);
                    if (longImage) {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImageView.setDoubleTapZoomDpi(2);
                        // A fixed starting state is passed on every load, so no zoom or position
                        // carries over from an earlier image.
                        longImageView.setImage(ImageSource.bitmap(bitmap),
                                new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        RequestBuilder<GifDrawable> gifRequestBuilder = Glide.with(context).asGif();
        gifRequestBuilder.load(url);
        gifRequestBuilder.into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Decoded at 200x200 and centre-cropped to fill the grid cell, with the placeholder shown
        // until the image is ready.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(imageView);
    }

    @Override
    public void loadFolderImage(final Context context, String url, final ImageView imageView) {
        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap();
        bitmapRequestBuilder.load(url);
        // Decoded at 180x180, then scaled down by the 0.5 size multiplier.
        bitmapRequestBuilder.override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(new BitmapImageViewTarget(imageView) {
                    // Overrides the default so the bitmap is wrapped in a RoundedBitmapDrawable
                    // with an 8-pixel corner radius rather than set directly.
                    @Override
                    protected void setResource(Bitmap resource) {
                        androidx.core.graphics.drawable.RoundedBitmapDrawable roundedBitmapDrawable =
                                androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        roundedBitmapDrawable.setCornerRadius(8.0F);
                        imageView.setImageDrawable(roundedBitmapDrawable);
                    }
                });
    }

}
