package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import com.dordanor.Views.VisibilityAwareImageView;
import com.dordanor.colorize.R;

/**
 * Fades an image view from one image to the next, again every dwell time while it is visible.
 * The index shown is kept in the view's R.id.image tag.
 */
public final class ImageCycler implements Runnable, VisibilityChangedListener {
    public final VisibilityAwareImageView imageView;
    public final Resources resources;
    public final Bitmap[] images;
    public final int fadeTime;
    public final int dwellTime;

    public ImageCycler(VisibilityAwareImageView imageView, Resources resources, Bitmap[] images, int fadeTime, int dwellTime) {
        this.imageView = imageView;
        this.resources = resources;
        this.images = images;
        this.fadeTime = fadeTime;
        this.dwellTime = dwellTime;
    }

    @Override
    public final void run() {
        if (!imageView.isAttachedToWindow()) {
            return;
        }
        int index = (Integer) imageView.getTag(R.id.image);
        int next = (index + 1) % images.length;
        TransitionDrawable fader = new TransitionDrawable(new Drawable[]{
                new BitmapDrawable(resources, images[index]), new BitmapDrawable(resources, images[next])});
        fader.setCrossFadeEnabled(false);
        imageView.setImageDrawable(fader);
        fader.startTransition(fadeTime);
        imageView.setTag(R.id.image, next);
        imageView.postDelayed(this, dwellTime);
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        // Removing first keeps repeated notifications from running two loops.
        imageView.removeCallbacks(this);
        if (visibility == View.VISIBLE) {
            imageView.postDelayed(this, dwellTime);
        }
    }
}
