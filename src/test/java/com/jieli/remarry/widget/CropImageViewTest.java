package com.jieli.remarry.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jieli.remarry.widget.crop.CropImageView;
import com.jieli.remarry.widget.crop.HighlightView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The avatar crop: the square the user moves and resizes over the photo is the part that
 * CropImageHelper cuts out.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    private CropImageView cropView;
    private HighlightView square;
    private final ViewDriver finger = new ViewDriver();

    @Before
    public void setUp() {
        Activity screen = ViewDriver.newScreen();
        cropView = ViewDriver.show(screen, new CropImageView(screen), 500, 800);
        Bitmap photo = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        cropView.setImageBitmap(photo);
        cropView.setCropBitmap(photo, true);
        ViewDriver.idle();
        // The default crop that CropImageHelper adds: a centered square, 4/5 of the shorter side.
        square = new HighlightView(cropView);
        square.setup(cropView.getImageMatrix(), new Rect(0, 0, 1000, 800), new RectF(180, 80, 820, 720), false, true);
        cropView.addHighlightView(square);
        square.setFocus(true);
    }

    @Test
    public void theSquareMovesWithTheFingerButNotOffThePhoto() {
        // The photo is shown at half size, so 50 px on screen are 100 px of the photo.
        Rect onScreen = new Rect(square.drawRect);
        finger.drag(cropView, onScreen.centerX(), onScreen.centerY(), onScreen.centerX() + 50, onScreen.centerY());
        assertEquals(new Rect(280, 80, 920, 720), square.getCropRect());

        finger.drag(cropView, onScreen.centerX(), onScreen.centerY(), onScreen.centerX() + 400, onScreen.centerY() + 400);
        assertEquals(new Rect(360, 160, 1000, 800), square.getCropRect());
    }

    @Test
    public void draggingAnEdgeResizesTheSquareAroundItsCentreAndKeepsItSquare() {
        Rect onScreen = new Rect(square.drawRect);
        finger.drag(cropView, onScreen.right, onScreen.centerY(), onScreen.right - 50, onScreen.centerY());
        Rect crop = square.getCropRect();
        assertEquals(440, crop.width());
        assertEquals(440, crop.height());
        assertEquals(500, crop.centerX());
        assertEquals(400, crop.centerY());

        // It cannot grow past the photo's height.
        onScreen = new Rect(square.drawRect);
        finger.drag(cropView, onScreen.right, onScreen.centerY(), onScreen.right + 400, onScreen.centerY());
        crop = square.getCropRect();
        assertEquals(800, crop.height());
        assertEquals(800, crop.width());
    }
}
