package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dordanor.Views.StyleGuide;

import unnamed.UiUtils;

/**
 * View sizing and placement helpers of the toolbar: dp conversion, status bar height, aligning a
 * measured rect in a frame and laying a child out at a frame.
 */
public final class ViewUtils {

    /** Where alignRect puts a rect inside its frame. */
    public enum Alignment {
        Center, Left, Right, Top, Bottom
    }

    public static int dpToPx(float dp, Context context) {
        return UiUtils.dipToPxRounded(dp, context);
    }

    public static float dpToPxFloat(float dp, Context context) {
        return UiUtils.dipToPx(dp, context);
    }

    public static int getStatusBarHeight() {
        return UiUtils.getStatusBarHeight();
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The app's bar look: the light background. */
    public static void applyStyle(View view) {
        view.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
    }

    /** A touch ripple over the background (null: a ripple on a transparent view). */
    public static Drawable wrapInRipple(Drawable background) {
        return UiUtils.createRippleDrawable(background, null, true);
    }

    /** Moves rect (its size kept) into the frame left..right, top..bottom as alignment says. */
    public static void alignRect(int left, int top, int right, int bottom, Rect rect, Alignment alignment) {
        int width = rect.width();
        int height = rect.height();
        int x = left + (right - left - width) / 2;
        int y = top + (bottom - top - height) / 2;
        switch (alignment) {
            case Left:
                x = left;
                break;
            case Right:
                x = right - width;
                break;
            case Top:
                y = top;
                break;
            case Bottom:
                y = bottom - height;
                break;
            default:
                break;
        }
        rect.set(x, y, x + width, y + height);
    }

    public static void layoutView(int left, int top, int right, int bottom, View view) {
        view.layout(left, top, right, bottom);
    }
}
