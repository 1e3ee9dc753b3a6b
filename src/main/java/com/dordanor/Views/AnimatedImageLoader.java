package com.dordanor.Views;

import android.util.Log;
import android.widget.ImageView;

import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;

/**
 * Shows an animated PNG from the assets in an image view, once or looping (the frame timing is
 * the file's own).
 */
public final class AnimatedImageLoader {
    private AnimatedImageLoader() {
    }

    public static void load(ImageView view, String assetPath, boolean once, int fps) {
        try {
            APNGDrawable drawable = new APNGDrawable(new AssetStreamLoader(view.getContext(), assetPath));
            drawable.setLoopLimit(once ? 1 : 0);
            view.setImageDrawable(drawable);
        } catch (RuntimeException e) {
            Log.w("AnimatedImageLoader", "Unable to load " + assetPath + ": " + e.getMessage());
        }
    }
}
