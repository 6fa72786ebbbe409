package com.calvevan.lslx.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具: render a view, download an image, and write scaled JPEG copies of images.
 */
public class BitmapUtils {

    private static final int JPEG_QUALITY = 90;

    /**
     * Measures the view at its wanted size, lays it out and draws it into a new bitmap. Meant for
     * views that are not on screen, such as a map marker inflated for its icon.
     */
    public static Bitmap captureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Blocking download, for a worker thread. Returns null when the request or decoding fails.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Path of the scaled copy of an image: "_zoom" before the extension, in the same folder,
     * e.g. /a/b/crop.jpg → /a/b/crop_zoom.jpg.
     */
    public static String getZoomImagePath(String srcPath) {
        int dot = srcPath.lastIndexOf('.');
        if (dot <= srcPath.lastIndexOf('/')) {
            return srcPath + "_zoom";
        }
        return srcPath.substring(0, dot) + "_zoom" + srcPath.substring(dot);
    }

    /**
     * Decodes the image at src and writes it as JPEG to dst, scaled to width x height, or at its
     * own size when both are 0. Returns the written file, or null when src can't be decoded or
     * dst can't be written.
     */
    public static File compressImageFile(String src, String dst, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            // Decode at the smallest power-of-two reduction that is still at least the target size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return null;
        }
        File file = writeBitmapToFile(bitmap, dst, width, height);
        bitmap.recycle();
        return file;
    }

    /**
     * Writes the bitmap as JPEG to dst, scaled to width x height, or at its own size when both are
     * 0. Returns the written file, or null when it can't be written.
     */
    public static File writeBitmapToFile(Bitmap bitmap, String dst, int width, int height) {
        Bitmap output = bitmap;
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            output = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        File file = new File(dst);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            output.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != bitmap) {
                output.recycle();
            }
        }
    }
}
