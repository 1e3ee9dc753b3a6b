/*
 * Static helpers for Android views that cover several jobs. They put an image after text, sync
 * timed subtitles with a playing video, and show bobbing tooltip balloons and other small
 * animations. They also build ripple and gradient backgrounds, decode bitmaps at a reduced sample
 * size, measure and style system bars, fit rectangles to a target area, build clickable top cards,
 * and search a view tree breadth-first. The bitmap decoders all use the same two-pass order: read
 * only the bounds, compute a power-of-two sample size, then decode. The one piece of shared state
 * is a static scratch rectangle used by the Drawable form of scaleInRect, so concurrent calls from
 * different threads would overwrite each other's values.
 */
package com.dordanor.Views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Application;
import com.dordanor.BaseMainActivity;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Core.Algo;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.base.R;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowOrientationRules;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UIUtils  {
    public static final long TOP_CARD_REFRESH_FREQ = 3000;
    /**
     * Generated once when the class loads, so the id stays the same for the life of the process
     * and does not clash with other ids from generateViewId.
     */
    public static final int BACK_VIEW_ID = View.generateViewId();

    /**
     * Scratch rectangle reused by scaleInRect for drawables to avoid allocating on every call. Its
     * contents are valid only until the next such call.
     */
    private static Rect gRect = new Rect();

    /**
     * Appends three spaces and puts the image span over the last one, so the drawable sits after
     * the text with two spaces before it. For "Hi" the string becomes "Hi   " (length 5) and the
     * span covers index 4 to 5. A null drawable just sets the plain text.
     */
    public static void addDrawableToText(TextView view, String text, Drawable drawable) {
        if (drawable == null) {
            view.setText(text);
            return;
        }
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString(text + "   ");
        spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
    }

    /**
     * Needs a container holding a VideoView with id video and a caption Label with id captions. A
     * Timer polls the playback position every 100 ms and posts view changes to the video view.
     * Each entry in the array gives a Text, a TextArg and an optional Step. The caption is only
     * re-animated when the active entry index changes.
     */
    public static void addSubtitlesToVideo(ViewGroup videoContainer, JSONArray subtitleArr) {
        final ViewGroup videoContainerF = videoContainer;
        // video view itself
        final VideoView videoView = videoContainer.findViewById(R.id.video);
        // a Timer which will check for current timestamp every 100 mS and fetch the active line
        final Timer timer = new Timer();
        // the TextView which will show subtitles over the video view
        final Label subtitleView = videoContainer.findViewById(R.id.captions);
        // The caption borrows the video's outline and clips to it, so its corners match the video.
        subtitleView.setOutlineProvider(videoView.getOutlineProvider());
        subtitleView.setClipToOutline(true);
        subtitleView.setVisibility(View.VISIBLE);
        // The caption starts VISIBLE but fully transparent, so the first line can fade in.
        subtitleView.setAlpha(0);
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // If getCurrentPosition throws, -1 is kept, and -1 / 1000 is 0 under Java integer
                // division, so a failed read is looked up as second 0.
                int timeMs = -1;
                try {
                    timeMs = videoView.getCurrentPosition();
                } catch (Exception e) {

                }
                // The position is turned into whole seconds before lookup, so 2500 ms becomes 2. A
                // negative index means no subtitle is active at that time.
                final Integer subIndex = AssetsUtils.getSubtitleForPosition(subtitleArr, timeMs / 1000);
                String tempTitle = null;
                if (subIndex >= 0) {
                    JSONObject subObj = subtitleArr.optJSONObject(subIndex);
                    int text_step = subObj.optInt("Step", -1);
                    tempTitle = subObj.optString("Text", "");
                    tempTitle = StringsLocalizer.localize(tempTitle, new Object[]{subObj.optString("TextArg", "")});
                    // Only a positive Step adds a prefix: step 3 with localized text "Mix" becomes
                    // "#3 Mix".
                    if (text_step > 0) {
                        tempTitle = "#" + text_step + " " + tempTitle;
                    }
                }

                // The caption's tag holds the last index shown. Integer.equals compares by value,
                // so an unchanged index returns early. The tag is null on the first run, so any
                // index goes ahead, including -1, which fades the old line out once.
                if (subIndex.equals(subtitleView.getTag()))
                    return;

                subtitleView.setTag(subIndex);

                final String line = tempTitle;
                // The TimerTask runs on the Timer's background thread, so every view change is
                // posted to the video view's message queue.
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewPropertyAnimator animator = subtitleView.animate();
                        // Fades out only when something is showing. When line is null, this
                        // fade-out is all that happens and no new text follows.
                        if (subtitleView.getAlpha() != 0) {
                            animator.alpha(0.f);
                        }
                        if (line != null) {
                            // The text is swapped only after the fade-out ends, so the old line
                            // never changes while it is still visible; the fade-in starts right
                            // after.
                            animator.withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    subtitleView.setText(line);
                                    subtitleView.animate().alpha(1.f).start();

                                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) subtitleView.getLayoutParams();
                                    // Entry 0 is pinned to the video's top with no background and
                                    // the H2 style. Every later entry drops the top constraint and
                                    // uses the gradient background with the H5 style.
                                    if (subIndex == 0) {
                                        layoutParams.topToTop = R.id.video;
                                        subtitleView.setBackground(null);
                                        subtitleView.setStyle(StyleGuide.Style.H2);
                                    } else {
                                        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                                        subtitleView.setBackground(videoContainerF.getContext().getDrawable(R.drawable.caption_gradient));
                                        subtitleView.setStyle(StyleGuide.Style.H5);
                                    }
                                }
                            });
                        }
                        animator.start();
                    }
                });
            }
        };

        // Ties the timer to window attachment: it stops on detach and restarts on a later attach.
        final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                try {
                    // Scheduling throws IllegalStateException when this timer or task was already
                    // cancelled or the task is already scheduled, which happens on any attach
                    // after a detach. The catch tears everything down and calls this method again,
                    // which builds a fresh timer, task and listener and starts at once if the view
                    // is attached.
                    timer.scheduleAtFixedRate(timerTask, 0, 100);
                } catch (IllegalStateException e) {
                    timerTask.cancel();
                    timer.cancel();
                    timer.purge();
                    videoView.removeOnAttachStateChangeListener(this);
                    addSubtitlesToVideo(videoContainerF, subtitleArr);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Cancelling here means the next attach goes through the catch path above instead
                // of reusing this timer.
                timerTask.cancel();
                timer.cancel();
            }

        };

        videoView.addOnAttachStateChangeListener(listener);

        // A view that is already attached gets no attach callback for its current window, so
        // polling has to start here.
        if (videoView.isAttachedToWindow()) {
            timer.scheduleAtFixedRate(timerTask, 0, 100);
        }

    }

    /**
     * Overload with no callback.
     */
    public static Balloon animateToolTip(View view, ArrowOrientation location, String text) {
        return animateToolTip(view, location, text, null);
    }

    /**
     * Returns null for a null view. Otherwise it shows a Balloon next to the view and makes it
     * bob: a linear 500 ms translation that reverses and repeats 10 times.
     */
    public static Balloon animateToolTip(View view, ArrowOrientation location, String text, Runnable callBack) {
        if (view == null) {
            return null;
        }

        final float reset = 0.0f;
        final float offset = 10.0f;
        final long rate = 500L;
        final int repeat = 10;
        // TOP and BOTTOM arrows give x = 0 and y = 10, a vertical bob. LEFT and RIGHT give x = -10
        // and y = 0, a horizontal bob. Values are in pixels.
        float x = (location == ArrowOrientation.BOTTOM || location == ArrowOrientation.TOP) ? reset : -offset;
        float y = x == reset ? offset : reset;
        final TranslateAnimation translate = new TranslateAnimation(reset, x, reset, y);
        translate.setDuration(rate);
        translate.setRepeatCount(repeat);
        translate.setRepeatMode(Animation.REVERSE);
        translate.setInterpolator(new LinearInterpolator());


        // The balloon dismisses itself after 5000 ms and ignores touches outside it. A horizontal
        // bob (y == 0) uses ALIGN_BALLOON for the arrow position, and a vertical bob uses
        // ALIGN_ANCHOR.
        final Balloon balloon = new Balloon.Builder(view.getContext())
                    .setAutoDismissDuration(5000)
                    .setDismissWhenTouchOutside(false)
                    .setText(text)
                    .setTextSize(13)
                    .setTextTypeface(StyleGuide.TYPEFACE.DEFAULT_SEMI_BOLD)
                    .setTextColor(Color.WHITE)
                    .setMargin(dpToPxi(2, Application.get()))
                    .setPadding((int)view.getContext().getResources().getDimension(R.dimen.margin_tiny))
                    .setCornerRadius(dpToPxi(2, Application.get()))
                    .setBackgroundColor(StyleGuide.COLOR.PRIMARY)
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setArrowOrientation(location)
                    .setArrowOrientationRules(ArrowOrientationRules.ALIGN_ANCHOR)
                    .setArrowPositionRules(y == reset ? ArrowPositionRules.ALIGN_BALLOON : ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowPosition(0.5f)
                    .build();
            // The arrow points at the anchor, so a TOP arrow puts the balloon below the view and a
            // LEFT arrow puts it to the right.
            switch (location) {
                case TOP:
                    balloon.showAlignBottom(view);
                    break;
                case BOTTOM:
                    balloon.showAlignTop(view);
                    break;
                case LEFT:
                    balloon.showAlignRight(view);
                    break;
                case RIGHT:
                    balloon.showAlignLeft(view);
                    break;
            }


        // The bobbing is applied to the balloon's content, not to the anchor view.
        balloon.getBodyWindow().getContentView().startAnimation(translate);


        return balloon;
    }

    /**
     * The outline is the view's full current size. It is read each time an outline is needed, so
     * it follows later size changes.
     */
    public static void applyRectOutlineProvider(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRect(0, 0, view.getWidth(), view.getHeight());
            }
        });
    }

    /**
     * t weighs c1 and 1 - t weighs c2 in each channel, and fractions are truncated. With t = 0.25,
     * a red of 200 in c1 and 100 in c2 gives 0.25*200 + 0.75*100 = 125. t is not clamped to the
     * range 0 to 1.
     */
    public static int blendColors(int c1, int c2, float t) {
        float a = t * Color.alpha(c1) + (1 - t) * Color.alpha(c2);
        int r = (int) (t * Color.red(c1) + (1 - t) * Color.red(c2));
        int g = (int) (t * Color.green(c1) + (1 - t) * Color.green(c2));
        int b = (int) (t * Color.blue(c1) + (1 - t) * Color.blue(c2));
        return Color.argb((int) a, r, g, b);
    }

    public static void bounceAnimationFromBottom(final View v, final float distance, final long delay) {
        bounceAnimationFromBottom(v, distance, delay, null);
    }

    /**
     * The view is moved down by distance right away, so it stays offset during the delay. After
     * the delay it springs back to 0 over 800 ms with the bounce interpolator below, and the
     * optional listener is attached to that animator.
     */
    public static void bounceAnimationFromBottom(final View v, final float distance, final long delay, final Animator.AnimatorListener listener) {
        v.setTranslationY(distance);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator translate = ObjectAnimator.ofFloat(v, "translationY", distance, 0f);
                translate.setDuration(800);
                translate.setInterpolator(new DordanorBounceInterpolator());
                if (listener != null) {
                    translate.addListener(listener);
                }
                translate.start();
            }
        }, delay);
    }

    /**
     * Expects options filled in by a bounds-only decode. It doubles the factor while both
     * half-dimensions divided by it are still larger than requested, so the result is a power of
     * two and neither side falls below the request. For 4000x3000 with a request of 500x500:
     * halves are 2000x1500; factor 2, then 4 (1000 > 500 and 750 > 500); 500 is not greater than
     * 500, so it stops at 4 and decodes at 1000x750. Images already within the request give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height/2;
            final int halfWidth = width/2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Ripple in the dark touch color over the gradient button drawable. With a null mask the
     * ripple is masked by the content's shape.
     */
    public static Drawable createButtonBackground(Context context) {
        Drawable content = context.getDrawable(R.drawable.gradient_btn_bg);
        RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(StyleGuide.COLOR.TOUCH_INDICATOR_DARK), content , null);
        return ripple;
    }

    public static View createLinearGradientView(Context context, GradientDrawable.Orientation orientation, int[] colors) {
        GradientDrawable gradient = new GradientDrawable(orientation, colors);
        View gradientView = new View(context);
        gradientView.setBackground(gradient);
        // setWillNotDraw only skips the view's own onDraw. The gradient background is still drawn.
        gradientView.setWillNotDraw(true);
        return gradientView;
    }

    public static RippleDrawable createRippleBackground(Drawable drawable) {
        return createRippleBackground(drawable, null);
    }

    public static RippleDrawable createRippleBackground(Drawable drawable, Drawable mask) {
        return createRippleBackground(drawable, mask, true);
    }

    /**
     * The dark flag picks the dark or the light touch color. The other overloads default to a dark
     * ripple with no mask.
     */
    public static RippleDrawable createRippleBackground(Drawable drawable, Drawable mask, boolean dark) {
        RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(dark ? StyleGuide.COLOR.TOUCH_INDICATOR_DARK : StyleGuide.COLOR.TOUCH_INDICATOR_LIGHT), drawable, mask);
        return ripple;
    }

    public static RippleDrawable createRippleBackground(Drawable drawable, boolean dark) {
        return createRippleBackground(drawable, null, dark);
    }

    /**
     * A transparent color gives a ripple with no content layer, so only the touch feedback is
     * drawn. Any other color becomes a ColorDrawable under the ripple.
     */
    public static RippleDrawable createRippleColorBackground(int color) {
        if (color == Color.TRANSPARENT)
            return createRippleBackground(null);
        return createRippleBackground(new ColorDrawable(color));
    }

    /**
     * Square bounds from a local file.
     */
    public static Bitmap createScaledBitmapFromPath(String path, int requiredSize) {
        return createScaledBitmapFromPath(path, requiredSize, false);
    }

    /**
     * Reads the EXIF orientation first. If that fails, for example for a URL that ExifInterface
     * cannot open as a file, the orientation stays NORMAL. The decoded source goes to
     * Algo.createScaledBitmap with the orientation. If that returns a different bitmap, the source
     * is recycled. Returns null when decoding fails.
     */
    public static Bitmap createScaledBitmapFromPath(String path, int reqWidth, int reqHeight, boolean isURL) {
        Matrix mtx = new Matrix();
        Bitmap outBitmap = null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try{
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }catch (Exception e) { }
        Bitmap source = null;
        if (isURL) {
            source = decodeSampledBitmapFromNetwork(path, reqWidth, reqHeight);
        } else {
            source = decodeSampledBitmapFromPath(path, reqWidth, reqHeight);
        }
        if (source != null) {
            outBitmap = Algo.createScaledBitmap(source, reqWidth, reqHeight, orientation, false);
            if (outBitmap == source) {
                outBitmap = source;
            } else {
                source.recycle();
            }
        }
        return outBitmap;
    }

    /**
     * Uses the one size for both width and height.
     */
    public static Bitmap createScaledBitmapFromPath(String path, int requestedSize, boolean isURL) {
        return createScaledBitmapFromPath(path, requestedSize, requestedSize, isURL);
    }

    public static View createShadowView(Context c, GradientDrawable.Orientation orientation) {
        // 255 * 0.12 truncates to alpha 30, a faint black.
        return createShadowView(c, orientation, Color.argb((int)(255 * 0.12), 0, 0, 0));
    }



    public static View createShadowView(Context c, GradientDrawable.Orientation orientation, int color) {
        // The gradient goes from color to 0, fully transparent black, so the shadow fades out
        // along the orientation.
        GradientDrawable gd = new GradientDrawable(orientation, new int[] {color, 0});
        View shadowView = new View(c);
        shadowView.setBackground(gd);
        return shadowView;
    }

    /**
     * Text, Identifier and Icon are read with getString, so a missing key throws a JSONException
     * that is caught and turned into a null return. Style and URL are optional: optString gives ""
     * when absent, which means no warning and an empty link. The card is built with the
     * application context. A click runs onTopCardClicked and then asks the container, if any, to
     * update.
     */
    public static TopCardView createTopCard(JSONObject cardObj, final BaseMainActivity activity, final TopCardContainer container) {
        if (cardObj == null) {
            return null;
        }
        try {
            final TopCardView card = new TopCardView(Application.get());
            card.setTopCardContainer(container);
            card.setText(cardObj.getString("Text"));
            card.setKey(cardObj.getString("Identifier"));
            card.loadIconFromUrl(cardObj.getString("Icon"));
            if (cardObj.optString("Style").equalsIgnoreCase("WARNING")) {
                card.setWarning(true);
            } else {
                card.setWarning(false);
            }

            card.setLink(cardObj.optString("URL"));
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIUtils.onTopCardClicked(card, activity);
                    if (container != null) {
                        container.updateTopCard();
                    }
                }
            });

            return card;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Buffers the whole response in memory so the bytes can be decoded twice: once for bounds
     * only, then with the computed sample size. Any IOException while reading logs the URL and
     * returns null.
     */
    public static Bitmap decodeSampledBitmapFromNetwork(String url, int reqWidth, int reqHeight) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream inputStream = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream. The loop also ends on 0, which read only returns
            // for an empty buffer.
            while ((n = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("UIUtils", "Unable to read bitmap from network " +  url + ". Reason: " + e.getMessage());
            return null;
        }
        byte[] bytes = output.toByteArray();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Same two-pass decode from a file. decodeFile returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same two-pass decode from a resource id.
     */
    public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int reqWidth, int reqHeight) {
        final Resources res = context.getResources();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Converts using the display density: at density 2.0, 24 dp is 48 px.
     */
    public static float dpToPx(float dp, Context context){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounds to the nearest pixel rather than truncating.
     */
    public static int dpToPxi(float dp, Context context) {
        return Math.round(dpToPx(dp, context));
    }

    /**
     * Only a ColorDrawable background yields its color. A null view, no background, or any other
     * drawable gives 0, the same value as Color.TRANSPARENT.
     */
    public static int getBackgroundColor(View view) {
        Drawable drawable;
        if (view == null) {
            return 0;
        } else if ((drawable = view.getBackground()) == null) {
            return 0;
        }
        int color = 0;
        if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
            color = colorDrawable.getColor();
        }
        return color;
    }

    /**
     * Any failure, including a bad URL or an I/O error, returns null. decodeStream also gives null
     * when the data is not an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            try (InputStream stream = url.openStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(stream);
                return myBitmap;
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cast needs an https URL; any other connection type fails with ClassCastException. A
     * reported length under 10 bytes returns null without creating a file. That includes -1, which
     * getContentLength gives when the server sends no length. Otherwise the body is copied to a
     * new temp file in 512-byte chunks, and the caller owns that file.
     */
    public static File getFileFromUrl(URL url) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        InputStream input = conn.getInputStream();
        int contentLength = conn.getContentLength();

        if (contentLength < 10) {
            input.close();
            return null;
        }

        File file = File.createTempFile("tmp_", ".tmp");
        try (InputStream in = input; FileOutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[512];
            while (true) {
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                output.write(buffer, 0, len);
            }
        }

        return file;
    }

    /**
     * Without an activity it uses the application context and skips the multi-window check.
     */
    public static int getNavBarHeight() {
        return getNavBarHeight(null);
    }


    /**
     * Returns 0 unless hasSoftNav sees a soft bar, and 0 in multi-window mode on N and later.
     * Otherwise it reads a system dimen by device type and orientation: portrait uses the bar
     * height, a landscape tablet uses the landscape height, and a landscape phone uses the bar's
     * width because the bar sits at the side. Returns 0 if the dimen is not found.
     */
    public static int getNavBarHeight(Activity activity) {
        Context c = activity;
        if (c == null) {
            c = Application.get();
        }
        if (hasSoftNav(c)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null) {
                try {
                    if (activity.isInMultiWindowMode()) { // No nav bar in split screen
                        return 0;
                    }
                } catch (Exception e) {}
            }
            final Resources resources = c.getResources();
            final int orientation = resources.getConfiguration().orientation;
            final boolean isTablet = isTablet(c);
            final String type;
            if (isTablet) {
                type = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape";
            } else {
                type = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width";
            }
            final int resourceId = resources.getIdentifier(type, "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    public static int getStatusBarHeight() {
        // On API 29 and later, a display cutout's safe top inset is returned instead of the system
        // dimen.
        if (Build.VERSION.SDK_INT >= 29) {
            final WindowManager windowManager = (WindowManager) Application.get().getSystemService(Context.WINDOW_SERVICE);
            DisplayCutout cutout = windowManager.getDefaultDisplay().getCutout();
            if (cutout != null) {
                return cutout.getSafeInsetTop();
            }
        }
        int result = 0;
        int resourceId = Application.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = Application.get().getResources().getDimensionPixelSize(resourceId);
        } else {
            // Falls back to 24 dp when the system dimen is missing.
            Log.w("UIUtils", "Unable to get status bar height, using constant");
            result = UIUtils.dpToPxi(24, Application.get());
        }
        return result;
    }

    public static Drawable getTintedDrawable(int id, Context context, int color) {
        // mutate gives this drawable its own state, so the tint does not change other drawables
        // loaded from the same resource.
        Drawable d = context.getResources().getDrawable(id, null).mutate();
        d.setTint(color);
        return d;
    }

    /**
     * Returns a window only when the view's context is itself an Activity. A context that only
     * wraps an activity gives null.
     */
    public static Window getWindowForView(View view) {
        if (view == null) {
            return null;
        }
        Context ctx = view.getContext();
        if (ctx != null && ctx instanceof Activity) {
            return ((Activity)ctx).getWindow();
        }
        return null;
    }

    /**
     * On P and later it uses the cutout's safe top inset when the root insets report a cutout, and
     * the status bar height otherwise. getRootWindowInsets is null before the decor is attached;
     * the exception that follows is logged and the method returns 0.
     */
    public static int getWindowTopMargin(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                View mainDecor = activity.getWindow().getDecorView();
                WindowInsets rootWindowInsets = mainDecor.getRootWindowInsets();
                if (rootWindowInsets.getDisplayCutout() == null) {
                    return getStatusBarHeight();
                } else {
                    return rootWindowInsets.getDisplayCutout().getSafeInsetTop();
                }
            } else {
                return getStatusBarHeight();
            }
        } catch (Exception e) {
            Log.w("UIUtils", "getWindowTopMargin exception " + e.getMessage());
        }
        return 0;
    }

    /**
     * Treats extra real height beyond the usable display height as a soft navigation bar. Only
     * heights are compared, so a bar on the side in landscape, which only cuts width, returns
     * false.
     */
    public static boolean hasSoftNav(final Context c) {
        final Point realSize = new Point();
        final Point size = new Point();
        final WindowManager wm = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE));
        final Display display = wm.getDefaultDisplay();
        display.getRealSize(realSize);
        display.getSize(size);
        return realSize.y > size.y;
    }

    /**
     * Uses the view's window token, so it closes the keyboard for the window that view belongs to.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds the Spanned inside a Promise and blocks the caller in waitResult until it is ready.
     * Each img source is fetched from its URL while the HTML is parsed.
     */
    public static Spanned htmlToSpanned(final String html) {
        return new Promise<Spanned>() {
            @Override
            protected Spanned execute() {
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String s) {
                        try {
                            try (InputStream inputStream = new URL(s).openStream()) {
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                // Bounds are set to the bitmap's intrinsic size so the image span
                                // has a size to draw at. Any failure prints the trace and returns
                                // null for that image.
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                return drawable;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                return Html.fromHtml(html, imageGetter, null);
            }
        }.waitResult();
    }

    /**
     * Defaults: a 600 ms cross-fade every 2000 ms.
     */
    public static void imageFadeAnimation(VisibilityAwareImageView imageView, String imagesArr[]) {
        imageFadeAnimation(imageView, imagesArr, 600, 2000);
    }

    /**
     * Loads every asset up front and shows the first, so the array must not be empty. With two or
     * more images, the R.id.image tag holds the current index. The runnable fades from the current
     * image to the next, advances the index modulo the count and posts itself again after
     * transitionGap. With 3 images at index 2, it fades 2 into 0 and stores 0.
     */
    public static void imageFadeAnimation(final VisibilityAwareImageView imageView, final String imagesArr[], final int transitionDuration, final int transitionGap) {

        final Context ctx = imageView.getContext();
        Bitmap bitmaps[] = new Bitmap[imagesArr.length];
        for (int i = 0; i < bitmaps.length; ++i) {
            bitmaps[i] = AssetsUtils.loadImageFromAssets(ctx, imagesArr[i]);
        }

        imageView.setImageBitmap(bitmaps[0]);

        if (imagesArr.length > 1) {
            imageView.setTag(R.id.image, 0);
            final Resources res = imageView.getContext().getResources();

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Stops the cycle once the view leaves the window; it is not rescheduled.
                    if (!imageView.isAttachedToWindow()) {
                        return;
                    }
                    final int nextImage = (Integer) imageView.getTag(R.id.image);
                    Drawable[] layers = new Drawable[2];
                    layers[0] = new BitmapDrawable(res, bitmaps[nextImage]);
                    layers[1] = new BitmapDrawable(res, bitmaps[(nextImage + 1) % bitmaps.length]);
                    TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                    // With cross-fade off, the first layer stays drawn while the second fades in
                    // over it.
                    transitionDrawable.setCrossFadeEnabled(false);
                    imageView.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(transitionDuration);
                    imageView.setTag(R.id.image, (nextImage + 1) % bitmaps.length);
                    // The gap is counted from the start of a transition, so with the defaults each
                    // new fade begins 2000 ms after the last one began.
                    imageView.postDelayed(this, transitionGap);
                }
            };

            // Every visibility change removes any pending step, so there is never more than one.
            // Cycling restarts only when the view becomes VISIBLE; it is never posted before the
            // first such callback.
            VisibilityAwareImageView.OnVisibilityChangedListener listener = new VisibilityAwareImageView.OnVisibilityChangedListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    imageView.removeCallbacks(runnable);
                    if (visibility == View.VISIBLE) {
                        imageView.postDelayed(runnable, transitionGap);
                    }
                }
            };

            imageView.setVisibilityChangedListener(listener);
        }
    }

    /**
     * x and y must be screen coordinates, because the view's position comes from
     * getLocationOnScreen. Edges count as inside: a view at left 100 with width 50 accepts x from
     * 100 to 150.
     */
    public static boolean isPointInView(View view, int x, int y) {

        int location[] = new int[2];
        view.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        int width = view.getWidth();
        int height = view.getHeight();

        if (x >= left && x <= (left + width) && y >= top && y <= (top + height)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTablet(Context c) {
        // Large and xlarge screen layouts count as tablets, since the size constants rise with
        // screen size.
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Centers within the parent's size in the parent's own coordinates. The view must already be
     * measured.
     */
    public static void layoutCenterInParent(View v) {
        View parent = (View) v.getParent();
        layoutCenterInRect(0, 0, parent.getWidth(), parent.getHeight(), v);
    }

    public static void layoutCenterInParent(View v, int left, int top) {
        View parent = (View) v.getParent();
        layoutCenterInRect(left, top, left + parent.getWidth(), top + parent.getHeight(), v);
    }

    /**
     * Centers the measured size in the rectangle. If the view is too wide, its left is clamped to
     * the rectangle's left and its right is cut at the rectangle's right. The vertical position is
     * not clamped. With a rectangle 0 to 100: w = 40 gives 30 to 70; w = 140 gives l = -20,
     * clamped to 0, and r = 100.
     */
    public static void layoutCenterInRect(int left, int top, int right, int bottom, View v) {
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        int l = left + ((right - left - w) / 2);
        int t = top + ((bottom - top - h) / 2);
        l = Math.max(l, left);
        int r = Math.min(l + w, right);
        v.layout(l, t, r, t + h);
    }

    /**
     * Halving truncates, so odd sizes lose a pixel: an intrinsic width of 11 gives bounds 10 wide
     * around x.
     */
    public static void layoutCenterToPoint(Drawable d, int x, int y) {
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        w /= 2;
        h /= 2;
        d.setBounds(x - w, y - h, x + w, y + h);
    }

    /**
     * Before R this toggles the no-limits window flag. From R on, drawing behind the bars is set
     * with setDecorFitsSystemWindows(!value).
     */
    public static void layoutOverSystemBars(Window window, boolean value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (value) {
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            window.setDecorFitsSystemWindows(!value);
        }
    }

    /**
     * In order: removes the card through CloudUploader, logs a tap event and a per-card event and
     * flushes them, opens the card's link as a deep link in the given activity, then marks the
     * card's notification as read.
     */
    public static void onTopCardClicked(TopCardView card, Activity activity) {
        CloudUploader.getInstance().deleteTopCard(card.getKey());
        EventLogger.logEvent("TOP_CARD_TAPPED", "CardIdentifier", card.getKey());
        EventLogger.logEvent("TOP_CARD_EVENT_" + card.getKey());
        EventLogger.flush();
        Log.w("TopCard", "Top card clicked with link : " + card.getLink());
        Application.get().startDeepLink(activity, card.getLink());
        CloudUploader.getInstance().markNotificationAsRead(false, new String[]{card.getKey()});
    }

    public static void pumpAnimation(View v) {
        pumpAnimation(v, 1.1f, 1);
    }

    /**
     * Scales about the view's center from 1 to size over 300 ms, then reverses. repeatCount 1
     * means one grow and one shrink back. clearAnimation first stops any animation already on the
     * view.
     */
    public static void pumpAnimation(View view, float size, int repeatCount) {
        view.clearAnimation();
        final ScaleAnimation animation = new ScaleAnimation(1f, size, 1f, size, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setRepeatCount(repeatCount);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    /**
     * The listener's field keeps a strong reference to the target the animator has when this is
     * called, so the target stays reachable while the animation runs even when nothing else refers
     * to it. The reference is dropped when the animation ends or is cancelled.
     */
    public static void retainAnimatorTarget(final ObjectAnimator animator) {
        animator.addListener(new Animator.AnimatorListener() {

            private Object strongRef = animator.getTarget();

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                strongRef = null; // release the strong reference
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                strongRef = null; // release the strong reference
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Collects the children first, because removing views while indexing would shift the indices.
     * The children are then re-added last to first. addView with no params reuses each child's
     * existing layout params.
     */
    public static void reverseChildrenOrder(ViewGroup layout) {
        List<View> views = new LinkedList<>();

        for (int i = 0; i < layout.getChildCount(); ++i) {
            View v = layout.getChildAt(i);
            views.add(v);
        }

        layout.removeAllViews();

        for (int i = views.size() - 1; i >= 0; --i) {
            View v = views.get(i);
            layout.addView(v);
        }
    }

    /**
     * outRect holds the source size on input and receives the placed rectangle. AspectFit scales
     * so the whole source fits: target 200x100 with source 50x50 gives scale 2, so 100x100,
     * centered at left + 50. AspectFill scales so the source covers the target: the same input
     * gives scale 4, so 200x200, centered at top - 50. AspectFillTop matches the width and keeps
     * the top edge. Fill stretches. Center keeps the size. The four corner modes keep the size and
     * pin it to that corner.
     */
    public static void scaleInRect(int left, int top, int right, int bottom, Rect outRect, ScaleType scaleType) {
        int resultLeft = 0;
        int resultTop = 0;

        int resultWidth = outRect.width();
        int resultHeight = outRect.height();
        boolean centered = true;

        switch (scaleType) {
            case AspectFit: {
                // On a wide target, scaling to the height is tried first, then the result is
                // checked against the width; a tall target is the other way round.
                boolean fitHeight = (right - left) > (bottom - top);
                float scale;
                if (fitHeight) {
                    scale = (float) (bottom - top) / outRect.height();
                    if (Math.round(scale * outRect.width()) > (right - left)) {
                        scale = (float) (right - left) / outRect.width();
                    }
                } else {
                    scale = (float) (right - left) / outRect.width();
                    if (Math.round(scale * outRect.height()) > (bottom - top)) {
                        scale = (float) (bottom - top) / outRect.height();
                    }
                }
                resultWidth = Math.round(resultWidth * scale);
                resultHeight = Math.round(resultHeight * scale);
                resultLeft = left;
                resultTop = top;
                break;
            }
            case Fill:
                resultWidth = right - left;
                resultHeight = bottom - top;
                resultLeft = left;
                resultTop = top;
                break;
            case AspectFill: {
                boolean fitHeight = (right - left) > (bottom - top);
                float scale;
                if (fitHeight) {
                    scale = (float) (right - left) / outRect.width();
                    if (Math.round(scale * outRect.height()) < (bottom - top)) {
                        scale = (float) (bottom - top) / outRect.height();
                    }
                } else {
                    scale = (float) (bottom - top) / outRect.height();
                    if (Math.round(scale * outRect.width()) < (right - left)) {
                        scale = (float) (right - left) / outRect.width();
                    }
                }
                resultWidth = Math.round(resultWidth * scale);
                resultHeight = Math.round(resultHeight * scale);
                resultLeft = left;
                resultTop = top;
                break;
            }
            case AspectFillTop:
                float scale = (float) (right - left) / outRect.width();
                resultWidth = Math.round(resultWidth * scale);
                resultHeight = Math.round(resultHeight * scale);
                resultLeft = left;
                resultTop = top;
                centered = false;
                break;
            case Center:
                resultLeft = left + (right - left - resultWidth) / 2;
                resultTop = top + (bottom - top - resultHeight) / 2;
                break;

            case TopLeft:
                resultLeft = left;
                resultTop = top;
                centered = false;
                break;

            case TopRight:
                resultLeft = right - resultWidth;
                resultTop = top;
                centered = false;
                break;

            case BottomLeft:
                resultLeft = left;
                resultTop = bottom - resultHeight;
                centered = false;
                break;

            case BottomRight:
                resultLeft = right - resultWidth;
                resultTop = bottom - resultHeight;
                centered = false;
                break;
        }

        // All modes except AspectFillTop and the corner modes center the result in the target.
        if (centered) {
            resultLeft = left + ((right - left) - resultWidth) / 2;
            resultTop = top + ((bottom - top) - resultHeight) / 2;
        }

        outRect.set(resultLeft, resultTop, resultLeft + resultWidth, resultTop + resultHeight);
    }

    /**
     * Places the drawable's intrinsic size through the shared scratch rectangle and copies the
     * result into the drawable's bounds.
     */
    public static void scaleInRect(int left, int top, int right, int bottom, Drawable d, ScaleType scaleType) {
        gRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        scaleInRect(left, top, right, bottom, gRect, scaleType);
        d.setBounds(gRect);
    }

    public static void scaleInRect(Rect dstRect, Drawable d, ScaleType scaleType){
        scaleInRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom, d, scaleType);
    }

    /**
     * value is a bit set of the constants at the end of this class. Both translucent window flags
     * are rewritten through the setFlags mask, so any bit left out clears its flag. For example, 5
     * (1 | 4) sets translucent status, clears translucent navigation and adds the flags to draw
     * bar backgrounds with no layout limits.
     */
    public static void setBarsAppearance(Window window, int value) {
        int flags;
        flags = (value & STATUS_TRANSLUCENT) != 0 ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : 0;
        flags |= (value & NAV_TRANSLUCENT) != 0 ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION : 0;
        if ((value & BARS_TRANSPARENT) != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        window.setFlags(flags, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Only shape, gradient and color drawables are recolored. Any other drawable is left
     * unchanged.
     */
    public static void setColorToDrawable(Drawable d, int color) {
        if (d instanceof ShapeDrawable) {
            ShapeDrawable sd = (ShapeDrawable) d;
            sd.getPaint().setColor(color);
        } else if (d instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) d;
            gd.setColor(color);
        } else if (d instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) d;
            colorDrawable.setColor(color);
        }
    }

    public static void setLightStatusBar(Window window, boolean isLight) {
        View decor = window.getDecorView();
        // This replaces the whole system UI visibility value, so any other flags set earlier are
        // cleared.
        decor.setSystemUiVisibility(isLight ? (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : 0);
    }

    /**
     * Before R, showing keeps the current flags except those removed by the mask, while hiding
     * replaces them all with the fullscreen flag. From R on, the insets controller is used, and a
     * hidden bar can reappear briefly on a swipe.
     */
    public static void showHideStatusBar(Window window, boolean show) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            View decorView = window.getDecorView();
            if (show) {
                final int options = 0xFFFFFFFB;
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & options);
            } else {
                final int options = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(options);
            }
        } else {
            WindowInsetsController insetsController = window.getInsetsController();
            if (show) {
                insetsController.show(WindowInsets.Type.statusBars());
            } else {
                insetsController.hide(WindowInsets.Type.statusBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
    }

    public static void showKeyboard(View view) {
        showKeyboard(view,0);
    }

    /**
     * Work is posted even with a delay of 0, so it runs on a later pass of the view's message
     * queue. Focus is requested before showSoftInput, which acts on the view that has focus.
     */
    public static void showKeyboard(final View v, long delayMillis) {
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
            }
        }, delayMillis);
    }

    public static void showPermissionDialog(Activity context, boolean fromSaveAction) {
        showPermissionDialog(context, fromSaveAction, null);
    }

    /**
     * A null or empty message is replaced by a default chosen by fromSaveAction. The message and
     * both button labels are localized. The positive button opens the permission page, and the
     * negative one only closes the dialog.
     */
    public static void showPermissionDialog(Activity activity, boolean fromSaveAction, String message) {
        if (TextUtils.isEmpty(message)) {
            if (fromSaveAction) {
                message = "You didn’t allow the required permission for saving photos";
            } else {
                message = "Please grant the app permissions in order to continue";
            }
        }

        new AlertDialog.Builder(activity).setMessage(StringsLocalizer.Localize(message))
                .setPositiveButton(StringsLocalizer.Localize("Fix this"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Utils.goToPermissionPage(activity);
                    }
                }).setNegativeButton(StringsLocalizer.Localize("Close"), null).show();
    }

    public static void zoomFadeAnimation(View view, Runnable endAction) {
        // Fades to 0 while scaling to 3x over 500 ms, then runs endAction. The view stays
        // transparent and enlarged afterwards.
        view.animate().alpha(0).scaleX(3).scaleY(3).setDuration(500).withEndAction(endAction).start();
    }

    /**
     * Test used by BFS to pick the view to return.
     */
    public interface BFSCondition {
        boolean matches(View current);
    }

    /**
     * Asked to refresh after one of its cards is clicked.
     */
    public interface TopCardContainer {
        void updateTopCard();
    }

    /**
     * Placement rules used by scaleInRect.
     */
    public enum ScaleType {
        Center, AspectFill, AspectFillTop, AspectFit, TopLeft, TopRight, BottomLeft, BottomRight, Fill
    }

    /**
     * Returns null for a null condition. Children are queued in index order, so the first match at
     * the shallowest depth wins over deeper ones. Returns null if no view in the tree matches.
     */
    public static View BFS(View startView, BFSCondition condition) {
        if (condition == null) {
            return null;
        }
        if (condition.matches(startView)) {
            return startView;
        }
        final Queue<View> queue = new LinkedList<>();
        queue.add(startView);

        while (!queue.isEmpty()) {
            View child = queue.remove();
            if (condition.matches(child)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup)child).getChildCount(); ++i) {
                    queue.add(((ViewGroup)child).getChildAt(i));
                }
            }
        }

        return null;
    }

    /**
     * Computes 1 - e^(-t / amplitude) * cos(frequency * t). It starts at 0, overshoots slightly,
     * then settles near 1. With the defaults 0.1 and 6, t = 0.524 (where cos is -1) gives about
     * 1.0053, and t = 1 gives about 0.99996.
     */
    public static class DordanorBounceInterpolator implements Interpolator {

        double mAmplitude = 0.1;
        double mFrequency = 6;

        public DordanorBounceInterpolator() {}

        /**
         * Package-private, so only code in this package can choose other amplitude and frequency
         * values.
         */
        DordanorBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float input) {
            return (float) (-1 * Math.pow(Math.E, -input / mAmplitude) *
                    Math.cos(mFrequency * input) + 1);
        }

    }

    /**
     * Bits for setBarsAppearance. The OPAQUE values are 0, meaning no bit is set.
     */
    public static final int STATUS_OPAQUE = 0;
    public static final int NAV_OPAQUE = 0;
    public static final int STATUS_TRANSLUCENT = 1;
    public static final int NAV_TRANSLUCENT = 2;
    public static final int BARS_TRANSPARENT = 4;
}
