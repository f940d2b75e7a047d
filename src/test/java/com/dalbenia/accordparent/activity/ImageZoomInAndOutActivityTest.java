package com.dalbenia.accordparent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dalbenia.accordparent.TestUtil;
import com.dalbenia.accordparent.utils.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageZoomInAndOutActivityTest {

    private static ImageZoomInAndOutActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageZoomInAndOutActivity.class)
                .putExtra("ImagePath", path);
        return Robolectric.buildActivity(ImageZoomInAndOutActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheDownloadedImage() throws Exception {
        ImageZoomInAndOutActivity activity = open(TestUtil.login(RuntimeEnvironment.getApplication()).url() + "images/student.png");
        TouchImageView image = activity.findViewById(R.id.imageView);
        TestUtil.idleUntil(() -> image.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(120, bitmap.getWidth());
        assertEquals(90, bitmap.getHeight());
    }

    @Test
    public void showsNoImageForAnEmptyPath() {
        TouchImageView image = open("").findViewById(R.id.imageView);
        assertEquals(R.drawable.noimage, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
