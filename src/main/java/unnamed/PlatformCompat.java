/*
 * Static helpers that forward single calls to Android framework APIs: locus ids, content capture
 * sessions, accessibility timeouts, tracing, insets, theme rebasing, lifecycle callbacks and
 * notification builders. Each forwarder passes its arguments straight through and returns the
 * platform's result. drawShape is the one helper with its own logic. It paints a ShapeSpec into
 * the square from (0,0) to (size,size), choosing the drawing by the shape's identity or type.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.Context;
import android.content.LocusId;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Trace;
import android.view.View;
import android.view.ViewStructure;
import android.view.accessibility.AccessibilityManager;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

public abstract class PlatformCompat   {
    public static LocusId newLocusId(String gid) {
        return new LocusId(gid);
    }

    /**
     * RectShape fills the square, EmptyRectHolder draws an oval inscribed in it, and a
     * DrawableShape draws its drawable at full width, centred vertically. Any other shape draws
     * nothing.
     */
    public static final void drawShape(ShapeSpec shape, Canvas canvas, Paint paint, float size) {

        // These calls make a null shape or paint fail with NullPointerException before anything is
        // drawn.
        shape.getClass();
        paint.getClass();
        if (shape.equals(RectShape.INSTANCE)) {
            canvas.drawRect(0.0F, 0.0F, size, size, paint);
        } else {
            float offset;
            Drawable drawable;
            if (shape.equals(EmptyRectHolder.INSTANCE)) {
                // This overwrites the shared EmptyRectHolder.scratchRect on every oval draw
                // instead of allocating a new rect.
                RectF rect = EmptyRectHolder.scratchRect;
                rect.set(0.0F, 0.0F, size, size);
                canvas.drawOval(rect, paint);
            } else if (shape instanceof DrawableShape) {
                drawable = ((DrawableShape) shape).drawable;
                // Tinting takes priority over alpha: a tinted drawable gets the paint colour via
                // SRC_IN but never the paint alpha, and only untinted shapes with applyAlpha copy
                // the alpha (0–255).
                if (((DrawableShape) shape).tint) {
                    // From API 29 the BlendModeColorFilter form is used, and below that the older
                    // PorterDuff overload. Both draw the paint colour only where the drawable has
                    // pixels.
                    if (Build.VERSION.SDK_INT >= 29) {
                        BlendModeColorFilter colorFilter = new BlendModeColorFilter(paint.getColor(), BlendMode.SRC_IN);
                        drawable.setColorFilter(colorFilter);
                    } else {
                        drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN);
                    }
                } else if (((DrawableShape) shape).applyAlpha) {
                    drawable.setAlpha(paint.getAlpha());
                }
                // The height is aspectRatio times size, and the offset centres it. With size 100
                // and aspectRatio 0.5, the bounds are (0,25,100,75). With aspectRatio 1.5, they
                // are (0,-25,100,125), which spills outside the square.
                int height = (int) (((DrawableShape) shape).aspectRatio * size);
                offset = (size - height) / 2;
                int top = (int) offset;
                int bottom = top + height;
                drawable.setBounds(0, top, (int) size, bottom);
                drawable.draw(canvas);
            }
        }
    }

    public static ContentCaptureSession getContentCaptureSession(View view) {
        return view.getContentCaptureSession();
    }

    public static String getLocusIdString(LocusId locusId) {
        return locusId.getId();
    }

    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }

    /**
     * Returns the timeout the platform recommends for the user's accessibility settings, given the
     * app's original timeout and the content flags.
     */
    public static int getRecommendedTimeoutMillis(AccessibilityManager manager, int originalTimeout, int uiContentFlags) {
        return manager.getRecommendedTimeoutMillis(originalTimeout, uiContentFlags);
    }

    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }

    public static AutofillId newAutofillId(ContentCaptureSession session, AutofillId id, long virtualId) {
        return session.newAutofillId(id, virtualId);
    }

    public static ViewStructure newVirtualViewStructure(ContentCaptureSession session, AutofillId id, long virtualId) {
        return session.newVirtualViewStructure(id, virtualId);
    }

    public static void notifyViewAppeared(ContentCaptureSession session, ViewStructure structure) {
        session.notifyViewAppeared(structure);
    }

    public static void notifyViewDisappeared(ContentCaptureSession session, AutofillId id) {
        session.notifyViewDisappeared(id);
    }

    public static void notifyViewTextChanged(ContentCaptureSession session, AutofillId id, String text) {
        session.notifyViewTextChanged(id, text);
    }

    public static void notifyViewsDisappeared(ContentCaptureSession session, AutofillId id, long[] virtualIds) {
        session.notifyViewsDisappeared(id, virtualIds);
    }

    public static Insets newInsets(int left, int top, int right, int bottom) {
        return Insets.of(left, top, right, bottom);
    }

    public static void rebaseTheme(Resources.Theme theme) {
        theme.rebase();
    }

    public static final void registerLifecycleCallbacks(Activity activity, ActivityLifecycleCallbacks callbacks) {
        activity.registerActivityLifecycleCallbacks(callbacks);
    }

    public static void applyAllowSystemContextualActions(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void applyBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata metadata) {
        builder.setBubbleMetadata(metadata);
    }

    public static void applyContextual(Notification.Action.Builder builder, boolean contextual) {
        builder.setContextual(contextual);
    }

    public static void applyEditChoicesBeforeSending(RemoteInput.Builder builder) {
        // Always passes 0; callers of this helper can't pick another mode.
        builder.setEditChoicesBeforeSending(0);
    }

    public static void applyLocusId(Notification.Builder builder, Object locusId) {
        // The locus id is typed as Object here. Anything other than a LocusId causes a
        // ClassCastException.
        builder.setLocusId((LocusId) locusId);
    }
}
