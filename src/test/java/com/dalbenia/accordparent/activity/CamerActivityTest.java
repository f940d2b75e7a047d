/*
 * Covers the screen that hands photo capture to the system camera app. capture() starts it with a
 * selection list and multiple files allowed. It then recreates the screen while the camera intent
 * is out and delivers a 32x24 thumbnail as the camera's result. One test expects the thumbnail
 * saved to a file whose path comes back under result code 100. The other expects nothing saved and
 * a toast once five paths are already selected.
 */
package com.dalbenia.accordparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.dalbenia.accordparent.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics mode makes Bitmap really encode and decode, so the saved thumbnail's width can
 * be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamerActivityTest {

    private static CamerActivity capture(ArrayList<String> selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamerActivity.class)
                .putStringArrayListExtra("AlreadySelectedFilePaths", selected)
                .putExtra("ALLOW_MULTIPLE", true);
        ActivityController<CamerActivity> controller = Robolectric.buildActivity(CamerActivity.class, intent).setup();
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the screen is recreated (rotated) while the camera is open: it waits for that capture
        CamerActivity activity = controller.recreate().get();
        // The recreated instance must not start a second camera intent. The result is then
        // delivered to it, not to the first instance.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent thumbnail = new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, thumbnail);
        return activity;
    }

    @Test
    public void returnsTheSavedThumbnailWithCode100() throws Exception {
        CamerActivity activity = capture(new ArrayList<>());

        assertEquals(100, shadowOf(activity).getResultCode());
        ArrayList<String> paths = shadowOf(activity).getResultIntent().getStringArrayListExtra("FilePaths");
        assertEquals(1, paths.size());
        // The file is decoded back from disk, and a width of 32 shows the received thumbnail
        // itself was stored.
        byte[] png = Files.readAllBytes(Paths.get(paths.get(0)));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(32, saved.getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savesNothingOnceFiveFilesAreSelected() {
        CamerActivity activity = capture(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e")));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("You can't select more than 5 files", ShadowToast.getTextOfLatestToast());
        // getStorageDir creates the Images folder if needed, so list() is not null, and an empty
        // list means nothing was saved.
        assertEquals(0, Utility.getStorageDir(activity).list().length);
    }
}
