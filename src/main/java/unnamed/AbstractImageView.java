/*
 * An abstract image view that hosts a DrawableView child, measures it to exactly its own measured
 * size and lays it over its full bounds. setImage shows the holder's bitmap, or the shared
 * dark-surface drawable when there is none. reset returns the view to a blank, non-clickable
 * state. drawableView is read without a null check in measuring, layout and setImage, so it must
 * be assigned before any of them runs.
 */
package unnamed;

import com.dordanor.Views.StyleGuide;

import android.content.Context;
import android.graphics.Bitmap;

import com.dordanor.Views.DrawableView;
import com.dordanor.Views.StyleGuide.COLOR;

public abstract class AbstractImageView extends BaseImageView {
    public DrawableView drawableView;

    public static final BorderDrawable darkSurfaceStyle;

    public static final BorderDrawable placeholderStyle;

    static {
        // Both styles are built once, when the class loads, from BaseApplication.instance, so that
        // instance must already exist when this class is first used.
        darkSurfaceStyle = BorderDrawable.create(BaseApplication.instance, StyleGuide.COLOR.DARK_SURFACE, 0, 0);
        placeholderStyle = BorderDrawable.create(BaseApplication.instance, 0, 0xFFFFFFFF, 15);
    }

    public AbstractImageView(Context context) {
        super(context);
    }

    @Override
    public final void reset() {
        // A null holder takes the placeholder branch of setImage, so a reset view shows the dark
        // surface.
        setImage(null, false);

        setOnClickListener(null);
        setClickable(false);

        setOnLongClickListener(null);
        setLongClickable(false);
    }

    public abstract void setPosition(int position);


    public final void setImage(final ImageHolder image, boolean animate) {
        // A null holder and a holder whose bitmap is null are handled the same way: both show
        // darkSurfaceStyle.
        Bitmap bitmap = image == null ? null : image.getBitmap();

        DrawableView drawable = drawableView;

        if (bitmap != null) {
            drawable.setBitmapWithData(bitmap, animate, image);
        } else {
            drawable.setDrawable(darkSurfaceStyle);
        }
    }

    public DrawableView getDrawableView() {
        return drawableView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY specs force the child to the size this view just measured, so it always fills
        // the parent.
        drawableView.measure(MeasureSpec.makeMeasureSpec(
                getMeasuredWidth(),
                MeasureSpec.EXACTLY),

                MeasureSpec.makeMeasureSpec(
                getMeasuredHeight(),
                MeasureSpec.EXACTLY));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        drawableView.layout(0, 0, getWidth(), getHeight());
    }

}
