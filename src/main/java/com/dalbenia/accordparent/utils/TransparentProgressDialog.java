/*
 * Shows a dialog with no title on a transparent window whose only content is one image, and keeps
 * that image turning while it is visible. The constructor sets up the window and view, and each
 * show() starts a fresh rotation.
 */
package com.dalbenia.accordparent.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/** A borderless dialog that spins the given image while a request runs. */
public class TransparentProgressDialog extends Dialog {

    private final ImageView image;

    public TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses cannot close it, so the caller has to dismiss it.
        setCancelable(false);
        image = new ImageView(context);
        image.setImageResource(resourceIdOfImage);
        setContentView(image);
    }

    @Override
    public void show() {
        super.show();
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        // The interpolator is linear and the animation infinite, so the image makes one even turn
        // per 1000 ms about its centre.
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(1000);
        image.startAnimation(rotation);
    }
}
