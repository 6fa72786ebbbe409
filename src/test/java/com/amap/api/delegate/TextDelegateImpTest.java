/*
 * Draws TextDelegateImp labels onto real bitmaps under Robolectric's native graphics and reads
 * pixels to see where the label box lands around its anchor. The second test uses an Invalidator
 * that counts redraws into the map's invalidations field and records which text was removed.
 */
package com.amap.api.delegate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.TextOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDelegateImpTest {
    /** Screen (100, 100) on LinearMap. */
    private static final LatLng ANCHOR = new LatLng(39.9, 116.1);

    /** Draws a label aligned (h, v) and tells whether its box covers the points left-above and right-below the anchor. */
    private static boolean[] draw(TextDelegateImp text, int h, int v) {
        text.setAlign(h, v);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        // A pixel counts as covered when it is not 0, which is fully transparent. The red
        // background makes the box show even where no glyph is drawn.
        return new boolean[] {bitmap.getPixel(97, 97) != 0, bitmap.getPixel(103, 103) != 0};
    }

    private static TextDelegateImp text(LinearMap map, String s, Invalidator owner) {
        TextOptions options = new TextOptions().text(s).position(ANCHOR).fontSize(20)
                .fontColor(Color.WHITE).backgroundColor(Color.RED);
        return new TextDelegateImp(map, options, owner);
    }

    @Test
    public void labelBoxSitsOnTheAnchorAsItsAlignmentSays() {
        TextDelegateImp text = text(new LinearMap(200, 200), "AB", null);

        // Align codes 2 and 5 put the anchor on the box's right and bottom edges, so the box lies
        // up and to the left and covers only (97, 97).
        assertArrayEquals(new boolean[] {true, false}, draw(text, 2, 5));  // right, bottom
        // Codes 1 and 4 put the anchor on the left and top edges, so the box lies down and to the
        // right.
        assertArrayEquals(new boolean[] {false, true}, draw(text, 1, 4));  // left, top
        // Codes 3 and 6 centre the box on the anchor, so it covers both sample points.
        assertArrayEquals(new boolean[] {true, true}, draw(text, 3, 6));   // centre
        // Codes outside the known ones still draw centred, and the getters afterwards read the
        // centred codes 3 and 6.
        assertArrayEquals(new boolean[] {true, true}, draw(text, 0, 9));   // out of range: centre
        assertEquals(3, text.getHorizontalAlign());
        assertEquals(6, text.getVerticalAlign());
    }

    @Test
    public void changesRedrawTheMapAndEmptyOrRemovedTextsGoAway() {
        LinearMap map = new LinearMap(200, 200);
        final TextDelegate[] removed = {null};
        Invalidator owner = new Invalidator() {
            @Override
            public void invalidate() {
                map.invalidations++;
            }

            @Override
            public void removeText(TextDelegate t) {
                removed[0] = t;
            }
        };
        TextDelegateImp text = text(map, "AB", owner);
        // Alpha starts at 1 when the options set none.
        assertEquals(1f, text.getAlpha(), 0f);

        text.setVisible(false);
        assertFalse(text.isVisible());
        text.setAlpha(0.5f);
        text.setZIndex(3);
        // Three setters run here, and two redraws are expected.
        assertEquals(2, map.invalidations);

        text.setText("");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        // Empty text draws nothing at the anchor pixel, not even the red background.
        assertEquals(0, bitmap.getPixel(100, 100));

        text.remove();
        // remove hands this delegate itself to the owner's removeText.
        assertSame(text, removed[0]);
    }
}
