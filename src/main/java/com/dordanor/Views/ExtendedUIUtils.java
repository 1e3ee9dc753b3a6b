/*
 * Loads an animated PNG from the app's assets through the application instance. When asked, it
 * places the image in an ImageView scaled by the screen density. The view is switched to
 * wrap-content sizing and matrix scaling, so it grows to the drawable's size multiplied by the
 * density.
 */
package com.dordanor.Views;

import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.penfeizhou.animation.apng.APNGDrawable;
import unnamed.BaseApplication;

public class ExtendedUIUtils {
    /**
     * Private so the class is used only through its static method.
     */
    private ExtendedUIUtils() {

    }
    public static void animateAPNG(ImageView imageView, String assetFilename, boolean centerAndScale) {
        APNGDrawable apngDrawable= APNGDrawable.fromAsset(BaseApplication.instance, assetFilename);
        if (centerAndScale) {
            int intrinsicWidth = apngDrawable.getIntrinsicWidth();
            int intrinsicHeight = apngDrawable.getIntrinsicHeight();
            float scale = BaseApplication.instance.getResources().getDisplayMetrics().density;

            // The image view must already have layout parameters, because they are changed in
            // place here.
            ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
            imageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            // MATRIX scale type is what makes the matrix set below take effect.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix imageMatrix = new Matrix();
            imageMatrix.setScale(scale, scale);

            imageView.setImageMatrix(imageMatrix);

            imageView.setImageDrawable(apngDrawable);
            // For example, a 100×50 drawable at density 3 gets a minimum size of 300×150 px,
            // matching the matrix scale.
            imageView.setMinimumHeight((int) (intrinsicHeight * scale));
            imageView.setMinimumWidth((int) (intrinsicWidth * scale));
        }
    }
}
