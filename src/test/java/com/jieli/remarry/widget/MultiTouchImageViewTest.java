package com.jieli.remarry.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo preview: a tap closes it, and a zoomed photo keeps sideways drags from turning the
 * page until it reaches its edge.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiTouchImageViewTest {

    private MultiTouchImageView photo;
    private final List<String> reported = new ArrayList<>();
    private final ViewDriver finger = new ViewDriver();

    @Before
    public void setUp() {
        Activity screen = ViewDriver.newScreen();
        photo = ViewDriver.show(screen, new MultiTouchImageView(screen), 400, 400);
        photo.setBitmap(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888), false, true, false);
        photo.setViewpagerOnInterceptTouchEvent_interface(new MultiTouchImageView.OnTouchInterceptListener() {
            @Override
            public void onPageReset() {
                reported.add("tap");
            }

            @Override
            public void onTouchInterceptChanged(boolean interceptTouch) {
                reported.add("keep " + interceptTouch);
            }
        });
    }

    @Test
    public void aSingleTapIsReportedOnceTheDoubleTapTimeHasPassed() {
        finger.tap(photo, 200, 200);
        ViewDriver.idleFor(500);
        assertEquals("[tap]", reported.toString());
    }

    private float shownLeft() {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values[android.graphics.Matrix.MTRANS_X];
    }

    @Test
    public void aZoomedPhotoKeepsTheDragUntilItsEdgeThenLetsThePagerHaveIt() {
        finger.doubleTap(photo, 200, 200);
        ViewDriver.idleFor(500);
        // Zoomed twice, the photo is 800 px wide on the 400 px screen, 200 px out on each side.
        assertEquals("no tap: it keeps drags from the second touch", "[keep true, keep false]", reported.toString());
        assertEquals(-200f, shownLeft(), 0.5f);

        reported.clear();
        finger.drag(photo, 300, 200, 150, 200);
        assertEquals("[keep true, keep false]", reported.toString());
        assertEquals(-350f, shownLeft(), 0.5f);

        // 50 px are left to the edge: the photo stops there and lets the rest of the drag go.
        reported.clear();
        finger.drag(photo, 300, 200, 200, 200);
        assertEquals("[keep true, keep false]", reported.toString());
        assertEquals(-400f, shownLeft(), 0.5f);
    }
}
