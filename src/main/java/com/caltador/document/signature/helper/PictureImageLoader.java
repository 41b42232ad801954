package com.caltador.document.signature.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.b;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.caltador.document.signature.R;

/**
 * Picture Selector 外部用来加载图片的类
 */
public class PictureImageLoader implements com.luck.picture.lib.d1.a {

    /**
     * Lazily created singleton; the constructor is private so getInstance is the only way to
     * obtain it.
     */
    private static PictureImageLoader instance;

    private PictureImageLoader() {
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each building an instance. The field is not volatile.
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
    public void a(Context context, String url, ImageView imageView) {
        // Loads the URL straight into the view through Glide's request builder with no size
        // override or placeholder.
        b.s(context).t(url).p0(imageView);
    }

    @Override
    public void b(final Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImageView, final com.luck.picture.lib.h1.e_2 listener) {
        // Requests a Bitmap rather than a Drawable so its width and height can be measured before
        // choosing which view shows it.
        com.bumptech.glide.i_2<Bitmap> bitmapRequestBuilder = b.s(context).l();
        bitmapRequestBuilder.t0(url);
        bitmapRequestBuilder.m0(new com.bumptech.glide.q.j.e_2<Bitmap>(imageView) {
            @Override
            public void d(Drawable placeholder) {
                super.d(placeholder);
                // The listener may be null; every callback checks before calling it.
                if (listener != null) {
                    listener.b();
                }
            }

            @Override
            public void f(Drawable errorDrawable) {
                super.f(errorDrawable);
                if (listener != null) {
                    listener.a();
                }
            }

            @Override
            protected void q(Bitmap bitmap) {
                // The listener's b() is called on both load start and success, and a() only on
                // failure.
                if (listener != null) {
                    listener.b();
                }
                // A null bitmap leaves both views with the visibility they already had.
                if (bitmap != null) {
                    // 长图用 SubsamplingScaleImageView 显示，否则用普通 ImageView
                    boolean eqLongImg = com.luck.picture.lib.o1.h_2.r(bitmap.getWidth(), bitmap.getHeight());

                    // Exactly one of the two views is visible afterwards, so a view reused from an
                    // earlier image never shows stale content next to the new one.
                    longImageView.setVisibility(eqLongImg ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqLongImg ? View.GONE : View.VISIBLE);
                    if (eqLongImg) {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(2);
                        longImageView.setDoubleTapZoomDpi(2);
                        // Starts at scale 0 centred on (0, 0) with orientation 0.
                        longImageView.D0(com.luck.picture.lib.widget.longimage.e_2.b(bitmap),
                                new com.luck.picture.lib.widget.longimage.f_2(0, new PointF(0, 0), 0));
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    @Override
    public void c(Context context, String url, ImageView imageView) {
        // Requests the GIF-decoded resource type so the image plays frames instead of showing a
        // still first frame.
        com.bumptech.glide.i_2<com.bumptech.glide.load.p.h.c> gifRequestBuilder = b.s(context).n();
        gifRequestBuilder.t0(url);
        gifRequestBuilder.p0(imageView);
    }

    @Override
    public void d(Context context, String url, ImageView imageView) {
        // Thumbnail load: decoded at 200x200 and centre-cropped, with the placeholder shown until
        // the image arrives.
        b.s(context)
                .t(url)
                .P(200, 200)
                .c()
                .a(new com.bumptech.glide.q.f_2().Q(R.drawable.picture_image_placeholder))
                .p0(imageView);
    }

    @Override
    public void e(final Context context, String url, final ImageView imageView) {
        com.bumptech.glide.i_2<Bitmap> bitmapRequestBuilder = b.s(context).l();
        bitmapRequestBuilder.t0(url);
        // Decoded at 180x180 with a 0.5 thumbnail multiplier, so a 90x90 preview can appear before
        // the full request finishes.
        bitmapRequestBuilder.P(180, 180)
                .c()
                .X(0.5f)
                .a(new com.bumptech.glide.q.f_2().Q(R.drawable.picture_image_placeholder))
                .m0(new com.bumptech.glide.q.j.b(imageView) {
                    @Override
                    protected void q(Bitmap resource) {
                        androidx.core.graphics.drawable.c circularBitmapDrawable =
                                androidx.core.graphics.drawable.d_2.a(context.getResources(), resource);
                        // Rounds the corners with an 8 px radius on the decoded bitmap rather than
                        // clipping the ImageView.
                        circularBitmapDrawable.e(8.0F);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

}
