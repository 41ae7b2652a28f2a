/*
 * Checks, under Robolectric with the application's context, how DrawableCache turns numeric ids
 * into drawables. Ids 2000, 3008 and 4007 are expected to give a two-state list, a layered
 * gradient whose colours equal a row of DrawableTables.gradientColors, and a solid-colour shape.
 * Ids 1024 and 1025 give bitmaps whose size follows the requested height.
 */
package com.unionpay.mobile.android.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {

    private final DrawableCache cache = DrawableCache.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Clearing after every test keeps drawables built by one test from being served to the next.
     */
    @After
    public void clear() {
        cache.clearCache();
    }

    @Test
    public void tableIdsBuildStateListsGradientsAndShapes() {
        // 2000: normal 1018 and pressed 1019, both images of assets/data.bin
        StateListDrawable states = (StateListDrawable) cache.getDrawable(2000, -1, -1);
        assertEquals(2, states.getStateCount());
        assertTrue(states.getStateDrawable(0) instanceof BitmapDrawable);

        LayerDrawable gradient = (LayerDrawable) cache.getDrawable(3008, -1, -1);
        // The gradient sits at layer index 1, and id 3008 is expected to take row 8 of the colour
        // table.
        assertArrayEquals(DrawableTables.gradientColors[8], ((GradientDrawable) gradient.getDrawable(1)).getColors());

        ShapeDrawable shape = (ShapeDrawable) cache.getDrawable(4007, -1, -1);
        assertEquals(0xFFFD0909, shape.getPaint().getColor());
    }

    @Test
    public void assetIdsAreDecodedFromDataBinAndScaledKeepingTheAspectRatio() {
        Bitmap own = ((BitmapDrawable) cache.getDrawable(1024, -1, -1)).getBitmap();
        assertEquals(16, own.getWidth());
        assertEquals(8, own.getHeight());

        // Width -1 with height 4 is expected to give 8x4, so a 16x8 image is halved on both sides
        // and keeps its 2:1 ratio.
        Bitmap scaled = ((BitmapDrawable) cache.getDrawable(1025, -1, 4)).getBitmap();
        assertEquals(8, scaled.getWidth());
        assertEquals(4, scaled.getHeight());
    }
}
