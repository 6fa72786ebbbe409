/*
 * Builds the intents and file paths used to take a photo, crop it, and turn a picked image back
 * into a file path. The camera and crop intents write into Uris the caller supplies.
 * createImageFile prepares a destination folder and returns a File for it. getImagePathFromIntent
 * tries the Uri's own path, then a MediaStore lookup by document id, then a direct query of the
 * Uri.
 */
package com.tordatro.calvevan.libs.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoUtils {
    /**
     * Side length used by createCropIntent, which gives a square crop.
     */
    private static final int DEFAULT_CROP_SIZE = 120;
    /**
     * The enum name JPEG, used both as the crop output format and as the default file extension.
     */
    public static final String IMAGE_FORMAT = Bitmap.CompressFormat.JPEG.toString();


    public static Intent createCameraIntent(Uri imageFileUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this Uri instead of returning a thumbnail in the
        // result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        return intent;
    }


    public static Intent createCropIntent(Uri sourceUri, Uri outputUri) {
        return createCropIntentWithSize(sourceUri, outputUri, DEFAULT_CROP_SIZE, DEFAULT_CROP_SIZE);
    }

    public static Intent createCropIntentWithSize(Uri sourceUri, Uri outputUri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        // grant read uri permissions (API 24 and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        // The aspect ratio and the output size use the same numbers, so 120 by 120 gives a 1:1
        // crop scaled to 120 pixels square.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // A null output Uri makes the crop write over the source.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, (outputUri != null) ? outputUri : sourceUri);
        // With return-data false, the cropped image goes to the output Uri instead of coming back
        // inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", IMAGE_FORMAT);
        intent.putExtra("noFaceDetection", true);
        return intent;
    }


    public static File createImageFile(Context context, String dir, String fileName) {
        File file =  null;

        boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());

        // An empty dir picks the app's external DCIM folder, or the data directory when storage is
        // not mounted.
        if (TextUtils.isEmpty(dir)) {
            if (externalStorageMounted) {
                file = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            } else {
                file = Environment.getDataDirectory();
            }
        }

        // Reached when dir was given or the app folder lookup returned null; the folder is then
        // dir under the storage root or under the data directory.
        if (file == null) {
            String root = externalStorageMounted ? Environment.getExternalStorageDirectory()
                    .getAbsolutePath() : Environment.getDataDirectory()
                    .getAbsolutePath();
            file = new File(root, dir);
        }

        // Only the folder is created here; the image file itself is not.
        if (!file.exists() && !file.mkdirs()) {
            Log.d("CropPhotoUtils", "failed to create directory");
            return null;
        }

        String newFileName = fileName;
        if (TextUtils.isEmpty(newFileName)) {
            // Default names join IMG_, a local timestamp to the second, and .JPEG, so two images
            // made in the same second get the same name.
            newFileName =  "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "." + PhotoUtils.IMAGE_FORMAT;
        }

        String imagePath = file.getPath() + File.separator + newFileName;
        return new File(imagePath);
    }



    /**
     * 从裁剪结果中取Bitmap文件路径，传回在onActivityResult里面
     */
    public static String getImagePathFromIntent(Context context, Intent data){
        String imagePath = null;
        Uri uri = data.getData();
        if (uri == null){
            return null;
        }
        Log.d("addOrderComment", "select image:"+uri.toString());

        if (uri.getScheme().equals("file")){
            imagePath = uri.getPath();
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4及以上系统使用这个方法处理图片
            try {
                // Media document ids have the form "type:id"; the part after the colon is the media
                // row id. An id with no colon (such as the downloads provider's) is left to the
                // fallback below.
                String documentId = DocumentsContract.getDocumentId(uri);
                String id = documentId.split(":")[1];
                String[] column = {MediaStore.Images.Media.DATA};
                String sel = MediaStore.Images.Media._ID + "=?";
                // Looks up the image row by its MediaStore id and reads the DATA column, which
                // holds the file path.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    imagePath = cursor.getString(columnIndex);
                }
                cursor.close();
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        if (null == imagePath){
            //获取真实的图片路径
            String[] columns = { MediaStore.Images.Media.DATA };
            CursorLoader loader = new CursorLoader(context, uri, columns,
                    null, null, null);
            // loadInBackground runs the query synchronously on the calling thread.
            Cursor cursor = loader.loadInBackground();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // columnIndex is -1 when the provider has no DATA column, and then the path stays
            // null.
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                imagePath = cursor.getString(columnIndex);
            }
            cursor.close();

        }
        return imagePath;
    }
}
