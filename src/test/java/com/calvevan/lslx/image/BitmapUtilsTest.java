/*
 * Writes a 640 by 480 red JPEG and compresses it twice into the same path the helper picks for it.
 * The first call makes a 120 by 120 avatar, and the second passes zero width and height, which
 * keeps the source's size.
 */
package com.calvevan.lslx.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compressImageFileScalesToAvatarSizeOrKeepsSize() throws Exception {
        File src = folder.newFile("crop.jpg");
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(src)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String zoomPath = BitmapUtils.getZoomImagePath(src.getPath());

        // The output is exactly 120 by 120 even though the source is 4:3, so it is not scaled to
        // keep its aspect.
        Bitmap avatar = BitmapFactory.decodeFile(BitmapUtils.compressImageFile(src.getPath(), zoomPath, 120, 120).getPath());
        assertEquals(120, avatar.getWidth());
        assertEquals(120, avatar.getHeight());

        // This call writes to the same zoomPath, replacing the avatar from the call above.
        Bitmap same = BitmapFactory.decodeFile(BitmapUtils.compressImageFile(src.getPath(), zoomPath, 0, 0).getPath());
        assertEquals(640, same.getWidth());
        assertEquals(480, same.getHeight());
    }
}
