/*
 * Texture view whose measured height is its width times the texture's long side over its short
 * side, so the view is portrait-shaped whichever way round the texture size is given.
 * setTextureSize stores the size, sets the surface texture's buffer size and requests a new
 * layout. setNegativeFilter draws the view's layer through a color matrix filter.
 */
package com.dordanor.Camera;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} whose height follows the aspect ratio of its texture.
 */
public class PortraitTextureView extends TextureView {
    /**
     * Start at 1 by 1 so that measuring before setTextureSize gives a square view.
     */
    private int mTextureWidth = 1;
    private int mTextureHeight = 1;

    public PortraitTextureView(Context context) {
        this(context, null);
    }

    public PortraitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortraitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080 with a 1920x1080 or a 1080x1920 texture gives 1080 * 1920 / 1080
        // = 1920. The height spec is not used.
        int height = (int) (width * (float)Math.max(mTextureHeight, mTextureWidth) / (float)Math.min(mTextureHeight, mTextureWidth));

        setMeasuredDimension(width, height);
    }

    public void setNegativeFilter() {
        Paint invertedPaint = new Paint();

        // Negates red, green and blue and adds a constant offset to each, leaving alpha unchanged.
        ColorMatrix invertMatrix = new ColorMatrix(new float[]
                {
                        -1,  0,  0,  0, 255,
                        0, -1,  0,  0, 255,
                        0,  0, -1,  0, 205,
                        0,  0,  0,  1,   0
                });

        ColorFilter ColorInvertFilter = new ColorMatrixColorFilter(invertMatrix);
        invertedPaint.setColorFilter(ColorInvertFilter);
        setLayerPaint(invertedPaint);
    }

    public void setTextureSize(int width, int height) {
        mTextureWidth = width;
        mTextureHeight = height;

        // Needs the surface texture to exist already, so this should be called only once the
        // view's texture is available.
        getSurfaceTexture().setDefaultBufferSize(width, height);
        requestLayout();
    }
}
