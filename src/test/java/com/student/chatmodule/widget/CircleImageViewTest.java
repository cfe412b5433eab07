/*
 * Renders a CircleImageView with a 10px blue border and a green fill into a 100 by 100 bitmap
 * using native graphics, then samples pixels to check the circular clip, the border ring and the
 * fill showing behind transparent parts of the image.
 */
package com.student.chatmodule.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.student.chatmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

    @Test
    public void drawsTheBitmapInACircleWithBorderAndFill() {
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.civ_border_width, "10px")
                .addAttribute(R.attr.civ_border_color, "#0000FF")
                .addAttribute(R.attr.civ_fill_color, "#00FF00")
                .build());
        // left half red, right half transparent: the fill shows through there
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Only x from 0 to 50 is painted red, and the right half stays transparent.
        new Canvas(image).drawRect(0, 0, 50, 100, paint(Color.RED));
        view.setImageBitmap(image);
        // The view is measured and laid out at exactly 100 by 100, so the circle and border line
        // up with the sampled points.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));

        // (3,3) lies outside the circle, so nothing is drawn there.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(3, 3));
        // (50,4) lies within 10px of the top edge, inside the border ring.
        assertEquals(Color.BLUE, drawn.getPixel(50, 4));
        // Inside the ring, the red half shows the bitmap and the transparent half shows the fill
        // colour.
        assertEquals(Color.RED, drawn.getPixel(30, 50));
        assertEquals(Color.GREEN, drawn.getPixel(70, 50));
    }

    private static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }
}
