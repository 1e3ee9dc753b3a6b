/*
 * Loads SVG icons from the icons asset folder and wraps each rendered Picture in an IconDrawable.
 * That drawable rasterizes the picture into a cached ARGB bitmap fitted to its bounds. It then
 * draws the bitmap through a paint that carries tint, alpha and colour filter. Scale factor and
 * scale type decide the bitmap size, while rotation and horizontal flip are applied only at draw
 * time. When loading fails, callers get either the cyan NotFoundDrawable placeholder or null.
 */
package com.dordanor.Utilities;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.dordanor.Application;
import com.dordanor.UIUtils;

public class IconFactory {

    /**
     * Falls back to the cyan placeholder when loading fails.
     */
    public static IconDrawable getIconDrawable(String sIconName) {
        return getIconDrawable(sIconName, true);
    }

    public static IconDrawable getIconDrawable(String sIconName, int iColor) {
        return IconFactory.getIconDrawable(sIconName, iColor, 1.f);
    }

    /**
     * For a loaded icon the scale multiplies the 1.1 default set on load, so 2.0 gives 2.2.
     */
    public static IconDrawable getIconDrawable(String sIconName, int iColor, float fScale) {

        IconDrawable drawable = IconFactory.getIconDrawable(sIconName);

        drawable.setTint(iColor);
        drawable.setScaleFactor(drawable.getScaleFactor() * fScale);

        return drawable;
    }

    public static IconDrawable getIconDrawable(final String sIconName, boolean bAddNotFoundDrawable) {

        if (sIconName == null)
            throw new RuntimeException("Missing icon name");

        // The extension is appended when missing, so "menu/like" and "menu/like.svg" load the same
        // asset, while getIconName keeps the name as passed.
        final String sFileName = (sIconName.endsWith(".svg"))
                ? (sIconName)
                : (sIconName + ".svg");

        final AssetManager assets = Application.get().getContext().getAssets();

        // Any exception from reading or parsing is logged and turns into the fallback below
        // instead of propagating.
        try {
            Picture picture = SVG.getFromAsset(assets, "icons/" + sFileName).renderToPicture();
            IconDrawable toReturn = new IconDrawable(picture, sIconName);
            toReturn.setScaleFactor(1.1f);

            return toReturn;
        } catch (Exception e) {
            Log.e("IconFactory", "Failed loading icon: " + sFileName);
            e.printStackTrace();
        }

        return (bAddNotFoundDrawable)
                ? (new NotFoundDrawable())
                : (null);
    }


    public static class IconDrawable extends Drawable {

        private static final boolean SHOW_BOUNDS = false;

        private final Canvas mCanvas = new Canvas();
        private final Picture mPicture;
        private final String mIconName;

        private Bitmap mBitmap;
        private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float mScaleFactor = 1.0f; // Multiple DPs
        private final Rect mDrawingRect = new Rect();
        private UIUtils.ScaleType mScaleType = UIUtils.ScaleType.Fill;
        private int mRotationDeg = 0;
        private boolean mFlipHorz;

        private boolean mRedrawsOnBoundsChange = true;

        private final Paint mBoundsPaint;


        public IconDrawable(final Picture picture, final String sIconName) {

            this.mPicture = picture;
            this.mIconName = sIconName;
            this.mBoundsPaint = null;

            // Setting bounds to the intrinsic size lets a new drawable draw without a setBounds
            // call from the caller; for NotFoundDrawable the overridden size methods already run
            // here, giving a 36 dp square.
            this.setBounds(0, 0, this.getIntrinsicWidth(), this.getIntrinsicHeight());

            mMaskPaint.setFilterBitmap(true);
            mMaskPaint.setDither(true);
        }


        /**
         * The intrinsic size is fitted into the bounds by UIUtils.scaleInRect under the current
         * scale type, and the picture is rasterized again only when that fitted size differs from
         * the cached bitmap.
         */
        private void rebuildCacheIfNeeded() {

            if (mPicture == null) {
                return;
            }

            final Rect bounds = this.getBounds();

            mDrawingRect.set(0, 0, this.getIntrinsicWidth(), this.getIntrinsicHeight());
            UIUtils.scaleInRect(0, 0, bounds.width(), bounds.height(), mDrawingRect, this.getScaleType());

            final int w = mDrawingRect.width();
            final int h = mDrawingRect.height();

            if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {

                if (w <= 0 || h <= 0) {
                    return;
                }

                // With redraw-on-bounds-change off, an existing bitmap keeps its old size and draw
                // simply stretches it.
                if (mBitmap != null && this.getRedrawsOnBoundsChange() == false) {
                    return;
                }

                if (mBitmap == null) {
                    mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                } else if (mBitmap.getWidth() == w && mBitmap.getHeight() == h) {
                    mBitmap.eraseColor(0);
                } else {
                    // The old bitmap is recycled before it is replaced, so its pixel memory is
                    // freed promptly.
                    mBitmap.recycle();
                    mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }

                mCanvas.setBitmap(mBitmap);
                mCanvas.save();
                // Maps the picture's own width and height onto the bitmap; a 24 by 24 picture
                // drawn into a 54 by 54 bitmap scales by 2.25.
                mCanvas.scale(w / (float) mPicture.getWidth(), h / (float) mPicture.getHeight());
                mPicture.draw(mCanvas);
                mCanvas.restore();

            }

        }


        public void clearTint() {
            this.mMaskPaint.setColorFilter(null);
            this.invalidateSelf();
        }


        @Override
        public void draw(final Canvas canvas) {

            if (mPicture == null) {
                return;
            }

            this.rebuildCacheIfNeeded();

            if (mBitmap == null) {
                return;
            }

            final Rect bounds = this.getBounds();

            // The cached bitmap is fitted into the bounds again, since its size or aspect may
            // differ from them.
            mDrawingRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            UIUtils.scaleInRect(bounds.left, bounds.top, bounds.right, bounds.bottom, mDrawingRect, this.getScaleType());

            int iSaveTo = canvas.save();
            // Translating by left+right and then scaling x by -1 maps each x to left+right-x,
            // which mirrors the bitmap within mDrawingRect; both branches rotate about that rect's
            // centre.
            if(mFlipHorz) {
                canvas.translate(mDrawingRect.left + mDrawingRect.right, 0);
                canvas.rotate(mRotationDeg, mDrawingRect.centerX(), mDrawingRect.centerY());
                canvas.scale(-1, 1);
                canvas.drawBitmap(mBitmap, null, mDrawingRect, mMaskPaint);
            } else {
                canvas.rotate(mRotationDeg, mDrawingRect.centerX(), mDrawingRect.centerY());
                canvas.drawBitmap(mBitmap, null, mDrawingRect, mMaskPaint);
            }
            // Restoring to the saved count leaves the caller's canvas transform unchanged.
            canvas.restoreToCount(iSaveTo);

        }

        @Override
        public int getAlpha() {
            return mMaskPaint.getAlpha();
        }

        @Override
        public ColorFilter getColorFilter() {
            return mMaskPaint.getColorFilter();
        }

        public String getIconName() {
            return mIconName;
        }

        @Override
        public int getIntrinsicHeight() {
            // The picture size times the scale factor is rounded up in dp, converted by
            // UIUtils.dpToPx and rounded up again; a 24-unit picture at 1.1 becomes 27 dp before
            // conversion.
            return (mPicture != null)
                    ? ((int) Math.ceil(UIUtils.dpToPx((float) Math.ceil(mPicture.getHeight() * mScaleFactor), Application.get().getContext())))
                    : (0);
        }

        @Override
        public int getIntrinsicWidth() {
            return (mPicture != null)
                    ? ((int) Math.ceil(UIUtils.dpToPx((float) Math.ceil(mPicture.getWidth() * mScaleFactor), Application.get().getContext())))
                    : (0);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        public boolean getRedrawsOnBoundsChange() {
            return mRedrawsOnBoundsChange;
        }

        public int getRotationDeg() {
            return mRotationDeg;
        }

        public float getScaleFactor() {
            return mScaleFactor;
        }

        public UIUtils.ScaleType getScaleType() {
            return mScaleType;
        }

        /**
         * Only invalidates; the bitmap is resized on the next draw.
         */
        @Override
        protected void onBoundsChange(final Rect bounds) {
            this.invalidateSelf();
        }

        public void scaleBy(final float fFactor) {
            this.setScaleFactor(this.getScaleFactor() * fFactor);
        }

        @Override
        public void setAlpha(int i) {
            mMaskPaint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mMaskPaint.setColorFilter(colorFilter);
        }

        /**
         * Unlike the scale setters, flip and rotation do not invalidate, so a change shows only on
         * the next redraw triggered elsewhere.
         */
        public void setFlipHorz(boolean bFlipHorizontal) {
            mFlipHorz = bFlipHorizontal;
        }

        public void setRedrawsOnBoundsChange(boolean bRedraw) {
            mRedrawsOnBoundsChange = bRedraw;
        }

        public void setRotationDeg(int iRotationDeg) {
            if(mRotationDeg != iRotationDeg) {
                mRotationDeg = iRotationDeg;
            }
        }

        /**
         * Changes the intrinsic size but not the bounds; call sizeToFit to make the bounds follow.
         */
        public void setScaleFactor(float fScaleFactor) {
            mScaleFactor = fScaleFactor;
            this.invalidateSelf();
        }

        public void setScaleType(final UIUtils.ScaleType scaleType) {

            if (mScaleType != scaleType) {
                mScaleType = scaleType;
                this.invalidateSelf();
            }

        }

        @Override
        public void setTint(int iColor) {
            // A LightingColorFilter with multiplier 0 replaces each pixel's colour with iColor and
            // keeps its alpha, turning the icon into a solid silhouette in that colour.
            mMaskPaint.setColorFilter(new LightingColorFilter(0, iColor));
            this.invalidateSelf();
        }


        /**
         * Keeps the top-left corner and resizes the bounds to the current intrinsic size.
         */
        public void sizeToFit() {

            final Rect rect = this.getBounds();

            this.setBounds(rect.left, rect.top, rect.left + this.getIntrinsicWidth(), rect.top + this.getIntrinsicHeight());

        }

    }

    /**
     * With no picture, all base drawing is skipped; this subclass fills its bounds with its own
     * cyan paint, so only setAlpha and setColorFilter reach that paint.
     */
    private static final class NotFoundDrawable extends IconDrawable {

        private final Paint mPaint;

        public NotFoundDrawable() {

            super(null, null);

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);

            mPaint.setColor(Color.CYAN);

        }

        @Override
        public void draw(final Canvas c) {
            c.drawRect(this.getBounds(), mPaint);
        }

        @Override
        public int getIntrinsicHeight() {
            return UIUtils.dpToPxi(36.0f, Application.get().getContext());
        }

        @Override
        public int getIntrinsicWidth() {
            return UIUtils.dpToPxi(36.0f, Application.get().getContext());
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(final int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(final ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

    }

}
