/*
 * Bitmap and media-file helpers. overlayBitmap and captureView draw into new ARGB_8888 bitmaps,
 * getFilePath turns a picker result into a filesystem path, and getImageSize reads dimensions
 * without decoding pixels. saveBitmapToFile compresses a bitmap to a file and then passes the path
 * to MediaUtils.scanMediaFile so the media store indexes it. The two save shortcuts name that file
 * through createJpgName or createPngName, which build on getTimeStamp.
 */
package com.caltador.document.signature.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.luck.picture.lib.entity.LocalMedia;
import com.caltador.document.signature.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {

    /**
     * 叠加图片
     */
    public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
        // bmp2 is stretched to bmp1's size on each axis separately and drawn over bmp1 on a fresh
        // canvas, so when both are present the result has bmp1's dimensions; a missing bmp2
        // returns bmp1 itself, not a copy.
        if (bmp1 == null) return null;
        if (bmp2 == null) return bmp1;

        int w1 = bmp1.getWidth();
        int h1 = bmp1.getHeight();
        int w2 = bmp2.getWidth();
        int h2 = bmp2.getHeight();
        Matrix m = new Matrix();
        // Each scale factor is target size over source size: bmp1 1000x500 with bmp2 200x200 gives
        // 5.0 by 2.5, so bmp2 becomes 1000x500 and its aspect ratio is not kept.
        m.postScale((float) w1 / w2, (float) h1 / h2);
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(), m, true);
        Bitmap bitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.drawBitmap(resizedBitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    public static String getFilePath(LocalMedia media) {
        String path = null;
        // Candidates are checked in order and each later non-empty one overrides the earlier, so
        // the last match wins; getPath() is used only when all others give nothing.
        if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
            path = media.getAndroidQToPath();
        }
        if (!TextUtils.isEmpty(media.getRealPath())) {
            path = media.getRealPath();
        }
        if (media.isCut()) {
            path = media.getCutPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = media.getPath();
        }
        if (path != null) {
            if (path.startsWith("content://media")) {
                Uri uri = Uri.parse(path);
                path = getPathFromUri(uri);
            }
        }
        return path;
    }

    /**
     * 获取图片的 width x height
     *
     * @param path 图片路径
     * @return 图片的 width x height
     */
    public static int[] getImageSize(String path) {
        int[] imageSize = new int[]{200, 200};
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 获取图片的 width x height
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // These always overwrite the 200x200 starting values, with -1 when BitmapFactory cannot
        // decode the file.
        imageSize[0] = options.outWidth;
        imageSize[1] = options.outHeight;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // If the EXIF data cannot be read, the orientation stays normal and the raw decoded size
        // is returned.
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The 90° and 270° rotations swap width and height: a 4000x3000 file stored rotated
        // reports 3000x4000.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            // 旋转了90度或270度，宽高反转
            imageSize[0] = options.outHeight;
            imageSize[1] = options.outWidth;
        }
        return imageSize;
    }

    /**
     * Names have one-second resolution, so two saves in the same second get the same name, and the
     * second write replaces the first file.
     */
    public static String createJpgName() {
        return "IMG_" + getTimeStamp() + ".jpg";
    }

    public static String createPngName() {
        return "IMG_" + getTimeStamp() + ".png";
    }

    /**
     * Returns the DATA column of the URI's first row. getColumnIndexOrThrow throws if the provider
     * lacks that column, and the finally block closes the cursor on every exit, including that
     * throw.
     */
    private static String getPathFromUri(Uri uri) {
        Cursor cursor = null;
        try {
            final String[] proj = {MediaStore.Images.Media.DATA};
            ContentResolver resolver = App.getContext().getContentResolver();
            cursor = resolver.query(uri, proj, null, null, null);
            // No cursor or no row, as for media deleted since it was picked, gives no path.
            if (cursor == null) {
                return null;
            }
            //获取路径列的索引
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            //将光标移至开头
            if (!cursor.moveToFirst()) {
                return null;
            }
            //最后根据索引值获取图片路径
            return cursor.getString(columnIndex);
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
    }

    /**
     * The view must already be laid out, because a width or height of zero makes
     * Bitmap.createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Returns the absolute path on success, or null on any exception, including a directory that
     * does not exist; lossless formats such as PNG ignore quality. The media scan runs only after
     * try-with-resources has closed the stream.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String path, String fileName, int quality) {
        File file = new File(path, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("cannot write " + file);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write gives no path, and no partial file is left to be taken as saved.
            file.delete();
            return null;
        }
        String filePath = file.getAbsolutePath();
        MediaUtils.scanMediaFile(context, filePath);
        System.out.println("saveBitmap(context, bitmap, format, fileName, quality): " + filePath);
        return filePath;
    }

    public static String saveBitmapAsJpg(Context context, Bitmap bitmap) {
        // Saves a full-quality JPEG under the pictures path from the App context; the context
        // argument is used only for the media scan.
        return saveBitmapToFile(context, bitmap, Bitmap.CompressFormat.JPEG, App.getContext().getPicturesPath(), createJpgName(), 100);
    }

    public static String saveBitmapAsPng(Context context, Bitmap bitmap, String path) {
        return saveBitmapToFile(context, bitmap, Bitmap.CompressFormat.PNG, path, createPngName(), 100);
    }

}
