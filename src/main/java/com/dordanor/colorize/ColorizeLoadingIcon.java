/*
 * A loading indicator that tints a rectangle background and a handle foreground with one colour
 * taken from an XML attribute, then slides the handle left and right without end. The constructor
 * inflates the layout, tints both images and starts the animator. onAttachedToWindow restarts the
 * animator only when it is not running, and onDetachedFromWindow cancels it, so the icon can be
 * removed and added back and still move.
 */
package com.dordanor.colorize;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

import com.dordanor.Views.StyleGuide;

import unnamed.UiUtils;

public class ColorizeLoadingIcon extends RelativeLayout {
    /**
     * The tint for both images, white unless the loadingIconColor attribute names a
     * StyleGuide.COLOR constant. It is read only in the constructor, so changing it afterwards
     * does not retint the images.
     */
    public int color = Color.WHITE;
    private ObjectAnimator objectAnimator;

    public ColorizeLoadingIcon(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // attrs can be null, since ColorizePostProcessor passes null; then the attribute is absent
        // and the colour stays white.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorizeLoadingIcon, 0, 0);
        try {
            String colorName = a.getString(R.styleable.ColorizeLoadingIcon_loadingIconColor);
            if (colorName != null) {
                try {
                    // The attribute value is upper-cased and looked up by reflection as a static
                    // int field of StyleGuide.COLOR. An unknown name or failed lookup leaves the
                    // colour white.
                    color = StyleGuide.COLOR.class.getField(colorName.toUpperCase(Locale.ROOT)).getInt(null);
                } catch (Exception ignore) {}
            }
        } finally {
            // Recycled in finally so the typed array is released even when the lookup above fails.
            a.recycle();
        }

        LayoutInflater.from(getContext()).inflate(R.layout.colorize_loading_icon, this, true);

        ImageView background = findViewById(R.id.image_bg);
        Drawable rectangle = UiUtils.getTintedDrawable(R.drawable.rectangle, color);
        background.setImageDrawable(rectangle);
        ImageView foreground = findViewById(R.id.image_fg);
        Drawable handle = UiUtils.getTintedDrawable(R.drawable.handle, color);
        foreground.setImageDrawable(handle);

        // The swing is a quarter of the rectangle's intrinsic width; for example, a 200 px
        // rectangle gives 50 px each way.
        int rightTranslation = (int) (rectangle.getIntrinsicWidth() * 0.25);
        // For that 50 px case the keyframes are 0, -50, 0, 50, 0: left, centre, right, centre,
        // spread evenly over 2000 ms by the linear interpolator and restarted each cycle.
        objectAnimator = ObjectAnimator.ofFloat(foreground, "translationX", 0, -rightTranslation, 0, rightTranslation, 0);
        objectAnimator.setDuration(2000L);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already started it, so this only matters after onDetachedFromWindow has
        // cancelled it.
        if (!objectAnimator.isStarted()) {
            objectAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before detaching so the infinite animator stops driving a view that is no
        // longer shown.
        objectAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
