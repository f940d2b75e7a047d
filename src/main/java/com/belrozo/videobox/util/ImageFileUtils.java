package com.belrozo.videobox.util;

import android.graphics.BitmapFactory;

/** Checks on image files. */
public class ImageFileUtils {

    /** True when the file at path decodes as an image. */
    public static boolean isValidImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
