/*
 * Opens the device camera as soon as the screen is first created and turns the captured image into
 * a PNG file. The caller passes the paths it already holds and a multiple-selection flag; in
 * multiple mode a capture is refused once five paths exist. onActivityResult reads the small
 * bitmap the camera returns in the "data" extra and writes it to a timestamp-named file in the
 * storage directory. It returns a list holding only that one path under result code 100. Every
 * outcome then closes the screen.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalbenia.accordparent.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class CamerActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the caller's list; after that it serves only as the count for the
     * five-file cap, then is cleared and reused as the result list.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    /**
     * False unless the caller sets it; only in multiple mode is the five-file cap checked.
     */
    private boolean allowMultiple;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy.
     */
    private static Activity mActivityObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camer);
        mActivityObj = this;
        // The caller must put at least one extra on the intent, since getExtras() is dereferenced
        // directly.
        filePaths = getIntent().getExtras().getStringArrayList("AlreadySelectedFilePaths");
        allowMultiple = getIntent().getBooleanExtra("ALLOW_MULTIPLE", false);
        // A recreated screen (after rotation) still waits for the capture it started before.
        if (savedInstanceState == null) {
            openCamera();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only if it still points to this instance, so an older instance
        // being destroyed does not wipe a newer one's reference.
        if (mActivityObj == this) {
            mActivityObj = null;
        }
        super.onDestroy();
    }

    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 100 is the one onActivityResult checks; with no EXTRA_OUTPUT given, the
        // camera returns only a thumbnail bitmap in the result extras.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (allowMultiple) {
            // Example: with five paths passed in, size() is 5, so the capture is discarded and the
            // toast below is shown; with four it proceeds and returns one new path.
            if (filePaths.size() < 5) {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 100) {
                        try {

                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                // A null bitmap or null extras skips saving, and the screen still
                                // closes at the end with no result set.
                                Bitmap bitMap = extras.getParcelable("data");
                                if (bitMap != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // PNG is lossless, so Bitmap.compress ignores the quality
                                    // value 100.
                                    bitMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    byte[] byte_arr = stream.toByteArray();

                                    // Milliseconds since the epoch keep names distinct unless two
                                    // captures land in the same millisecond.
                                    String fileName = new Date().getTime() + ".png";
                                    File file = new File(Utility.getStorageDir(this), fileName);
                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(file);
                                        fos.write(byte_arr);
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // fos is non-null only if the stream was opened before the
                                        // failure; setting it to null lets the check below treat
                                        // the write as failed.
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException ignored) {
                                            }
                                            fos = null;
                                        }
                                    }
                                    // The returned list holds only the new path, not earlier
                                    // selections, so the caller has to merge it with its own list.
                                    // The path is added only if the file was written.
                                    filePaths.clear();
                                    if (fos != null) {
                                        filePaths.add(file.getAbsolutePath());
                                    }
                                    Intent intent = new Intent();
                                    intent.putStringArrayListExtra("FilePaths", filePaths);
                                    // Result code 100 is used instead of RESULT_OK, so the caller
                                    // must test for 100; an empty list means the image could not
                                    // be written.
                                    setResult(100, intent);
                                    finish();
                                }

                            }
                        } catch (Exception ex) {
                            // Any other exception, including one from a null result intent, is
                            // printed and the screen closes without a result.
                            ex.printStackTrace();

                        }
                    }
                }
            } else {
                // The limit is the literal 5, matching the size check above.
                Toast.makeText(this, "You can't select more than " + 5 + " files", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Single mode has no cap: the earlier list is cleared and only the new path is
            // returned.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 100) {
                    try {

                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap bitMap = extras.getParcelable("data");
                            if (bitMap != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byte_arr = stream.toByteArray();

                                String fileName = new Date().getTime() + ".png";
                                File file = new File(Utility.getStorageDir(this), fileName);
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(file);
                                    fos.write(byte_arr);
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException ignored) {
                                        }
                                        fos = null;
                                    }
                                }
                                filePaths.clear();
                                if (fos != null) {
                                    filePaths.add(file.getAbsolutePath());
                                }
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("FilePaths", filePaths);
                                setResult(100, intent);
                                finish();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            }
        }
        // Runs on every path, so cancelled captures, refused captures and failed saves all close
        // the screen; where setResult was never called, the caller receives RESULT_CANCELED.
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
