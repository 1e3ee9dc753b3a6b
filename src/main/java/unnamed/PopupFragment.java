/*
 * Builds configurable popup dialogs: a text popup with a title, body, OK button, link-style close
 * text, optional icon, media, footer and required input fields. It also holds a nested message
 * popup that dismisses itself after three seconds, plus static helpers to show, dismiss or detect
 * popups. A caller sets the public fields and calls showBitmap, showDrawable or showMedia before
 * showing, because onCreateView reads mediaView, extraLayout and the flags only once, when it
 * binds the layout. onViewCreated then wires the input fields to the OK button state and runs
 * queued actions against the binding, which getBinding exposes only after onCreateView has
 * assigned it.
 */
package unnamed;



import kotlin.jvm.functions.Function0;
import androidx.viewbinding.ViewBindings;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.dordanor.Core.FileUtils;
import com.dordanor.Views.Label;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public class PopupFragment extends PopupDialogFragment {
    public final int iconResId;
    public final String titleText;
    public final String bodyText;
    public final String okButtonText;
    public final String linkText;
    /**
     * When set, the body text gets a click listener in onCreateView; unlike the final texts, it is
     * assigned after construction.
     */
    public String secondaryButtonText;

    public final Function0 primaryCallback;
    public boolean keepVectorTint;
    public final Function0 secondaryCallback;
    /**
     * Fields whose emptiness gates the OK button; null means no gating, and the button stays
     * enabled.
     */
    public List editTexts;
    /**
     * Added to the footer frame, which is made visible only when this is set.
     */
    public LinearLayout extraLayout;

    /**
     * Callbacks, each given the binding in insertion order at the end of onViewCreated.
     */
    public final LinkedList pendingActions;
    /**
     * Image or video container built by the show methods; onCreateView places it in the custom
     * frame.
     */
    public View mediaView;
    /**
     * A value above 0 installs a height clamp listener on the root view's layout pass.
     */
    public int maxHeight;
    public boolean showCloseIcon;
    /**
     * Set only by loadVideoView and read by onDestroyView to stop playback.
     */
    public VideoView videoView;
    public boolean cancelable;

    /**
     * Assigned in onCreateView; null until then, or when a required view is missing.
     */
    public PopupDialogBinding binding;

    /**
     * Shows under the POPUP tag in the activity's fragment manager; a null activity is ignored.
     */
    public final void showInActivity(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        show(supportFragmentManager, "POPUP");
    }

    public void showInManager(FragmentManager fragmentManager) {
        show(fragmentManager, "POPUP");
    }

    public final void showDrawable(Context context, int drawableResId, float maxHeightRatio) {
        // A missing resource yields a null bitmap, which showBitmap logs and skips; bitmap
        // drawables are used directly without redrawing.
        Drawable drawable = context.getDrawable(drawableResId);
        Bitmap bitmap;
        if (drawable == null) {
            bitmap = null;
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Render non-bitmap drawables into a bitmap of their intrinsic size
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // Drawable images never get rounded corners.
        showBitmap(context, bitmap, false, maxHeightRatio);
    }

    public final void showBitmap(Context context, Bitmap bitmap, boolean isRoundedCorners, float maxHeightRatio) {
        if (bitmap == null) {
            Log.w("POPUP", "Unable to load image");
            return;
        }

        // Height per unit of width, e.g. a 400 x 300 bitmap gives 0.75; it sizes both the scaled
        // bitmap and the layout params.
        float heightRatio = bitmap.getHeight() / (float) bitmap.getWidth();

        ShapeableImageView imageView = new ShapeableImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setClipToOutline(true);

        // Calculate width
        float borderWidth = 2 * context.getResources().getDimension(R.dimen.default_margin);
        // Image width is 90% of the screen width minus a default margin on each side. For a 1080
        // px screen and a 16 px margin: (int)(972 - 32) = 940, and at ratio 0.75 the height is
        // (int)(940 * 0.75) = 705.
        int targetWidth = (int) ((0.9 * context.getResources().getDisplayMetrics().widthPixels) - borderWidth);
        int targetHeight = (int) (targetWidth * heightRatio);

        // Resize bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);

        // Set the resized bitmap to the ImageView
        imageView.setImageBitmap(scaledBitmap);

        // Rounded mode puts the same rounded treatment on all four corners, sized by the frame
        // corner radius; setClipToOutline above clips the image to that shape.
        if (isRoundedCorners) {
            ShapeAppearanceModel.Builder shapeModel = imageView.getShapeAppearanceModel().toBuilder();
            float cornerRadius = context.getResources().getDimension(R.dimen.corner_radius_frame);
            CornerTreatment corner = new RoundedCornerTreatment();
            shapeModel.setTopLeftCorner(corner);
            shapeModel.setTopRightCorner(corner);
            shapeModel.setBottomRightCorner(corner);
            shapeModel.setBottomLeftCorner(corner);
            shapeModel.setAllCornerSizes(cornerRadius);

            imageView.setShapeAppearanceModel(shapeModel.build());
        }


        // The layout may be smaller than the scaled bitmap when the screen-height cap applies;
        // CENTER_INSIDE then shrinks the image to fit.
        imageView.setLayoutParams(buildLayoutParams(context, heightRatio, targetHeight, maxHeightRatio));

        // Replaces any earlier media view; only the last one set is attached when the view is
        // created.
        mediaView = imageView;
    }

    public final void showMedia(Context context, String path, boolean isRoundedCorners, float maxHeightRatio) {
        // A case-insensitive .mp4 suffix selects the video path, which ignores isRoundedCorners
        // and maxHeightRatio and uses its own rounded outline and a 0.3 ratio; any other path is
        // decoded as a bitmap.
        if (StringsKt.endsWith(path, ".mp4", true)) {
            loadVideoView(this, context, path);
            return;
        }
        showBitmap(context, AssetUtils.loadBitmap(context, path, null), isRoundedCorners, maxHeightRatio);
    }

    public static FrameLayout.LayoutParams buildLayoutParams(Context context, float heightRatio, int targetHeight, float maxHeightRatio) {
        // Height starts as a share of the screen height and is lowered to targetHeight when that
        // is positive; width is then derived from heightRatio, so the aspect is kept. With a 2000
        // px screen, maxHeightRatio 0.5, targetHeight 705 and heightRatio 0.75: min(1000, 705) =
        // 705 high and (int)(705 / 0.75) = 940 wide.
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * maxHeightRatio);
        if (targetHeight > 0) {
            height = Math.min(height, targetHeight);
        }
        int targetWidth = (int) (height / heightRatio);
        return new FrameLayout.LayoutParams(targetWidth, height, Gravity.CENTER);
    }

    /**
     * Builds a rounded video container with a captions view and an overlay, plays the asset from a
     * file URI, and sizes it from the video's own dimensions. A missing required view is reported,
     * and the method returns with mediaView unchanged. Any throwable, checked or not, is rethrown
     * unchanged through sneakyThrow.
     */
    public static void loadVideoView(PopupFragment popupFragment, Context context, String resPath) {
        try {
            View layout = LayoutInflater.from(context)
                    .inflate(R.layout.video_with_subtitles, null, false);
            int id = R.id.captions;
            Label captions = (Label) ViewBindings.findChildViewById(layout, id);
            if (captions == null) {
                String m = "Missing required view with ID: ".concat(layout.getResources().getResourceName(id));
                ThrowHelpers.reportMissingView(m);
                return;
            }

            View videoView = ViewBindings.findChildViewById(layout, R.id.video);
            if (videoView == null) {
                id = R.id.video;
                String m = "Missing required view with ID: ".concat(layout.getResources().getResourceName(id));
                ThrowHelpers.reportMissingView(m);
                return;
            }

            id = R.id.video_overlay;
            FrameLayout videoOverlay = (FrameLayout) ViewBindings.findChildViewById(layout, id);
            if (videoOverlay == null) {
                String m = "Missing required view with ID: ".concat(layout.getResources().getResourceName(id));
                ThrowHelpers.reportMissingView(m);
                return;
            }

            ConstraintLayout root = (ConstraintLayout) layout;

            popupFragment.videoView = (VideoView) videoView;

            root.setOutlineProvider(new RoundedOutlineProvider(2, context));
            root.setClipToOutline(true);

            String path = FileUtils.pathForAsset(resPath, context);

            ((VideoView) videoView).setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            // The asset path from FileUtils is prefixed with the file scheme to form the video
            // URI.
            Uri uri = Uri.parse("file://" + path);
            ((VideoView) videoView).setVideoURI(uri);
            ((VideoView) videoView).setOnPreparedListener(new PreparedListener(1));

            if (!TextUtils.isEmpty(null)) {
                AssetUtils.loadJson(context, null);
                throw null;
            }

            // Reads pixel width and height from the file's metadata; the finally block releases
            // the retriever whether or not parsing succeeds. A missing or non-numeric value makes
            // parseInt throw, and the exception leaves through the outer catch.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int w;
            int h;
            try {
                retriever.setDataSource(path);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                w = Integer.parseInt(width);
                h = Integer.parseInt(height);
            } finally {
                retriever.release();
            }
            // The video height is the target height and the cap is 30% of the screen height. For
            // example, a 1920 x 1080 video gives ratio 0.5625; on a 2000 px screen that yields
            // min(600, 1080) = 600 high and (int)(600 / 0.5625) = 1066 wide.
            float heightRatio = h / (float) w;

            root.setLayoutParams(buildLayoutParams(context, heightRatio, h, .3f));

            popupFragment.mediaView = root;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void applyTheme() {
        // Frameless dialog window with the popup style.
        setStyle(STYLE_NO_FRAME, R.style.Dordanor_Popup);
    }

    public static final void showErrorDialog(Activity activity, String message) {
        // A null or empty message falls back to Unknown Error; with a null activity nothing is
        // shown. The alert is built on the UI thread through runOnUiThread.
        PopupCallbacks callbacks = new PopupCallbacks();
        if (TextUtils.isEmpty(message)) {
            message = "Unknown Error";
        }

        if (activity != null) {
            activity.runOnUiThread(new AlertTask(activity, message, callbacks, null, 9));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each of the ten required views is looked up in turn; the first one missing is reported
        // and null is returned, leaving binding unassigned.
        View view = inflater.inflate(R.layout.popup_dialog, container, false);
        int i = R.id.close;
        LocalizedTextView close = (LocalizedTextView) ViewBindings.findChildViewById(view, i);
        if (close == null) {
            String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            ThrowHelpers.reportMissingView(m);
            return null;
        }

        i = R.id.close_icon;
        ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(view, i);
        if (closeIcon == null) {
            String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            ThrowHelpers.reportMissingView(m);
            return null;
        }

        i = R.id.custom;
        FrameLayout custom = (FrameLayout) ViewBindings.findChildViewById(view, i);
        if (custom == null) {
            String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            ThrowHelpers.reportMissingView(m);
            return null;
        }

        i = R.id.footer;
        FrameLayout footer = (FrameLayout) ViewBindings.findChildViewById(view, i);
        if (footer == null) {
            String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            ThrowHelpers.reportMissingView(m);
            return null;
        }

        i = R.id.icon_view;
        ImageView iconView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (iconView == null) {
            String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            ThrowHelpers.reportMissingView(m);
            return null;
        }

        i = R.id.okBtn;
        ActionButton okBtn = (ActionButton) ViewBindings.findChildViewById(view, i);
        if (okBtn == null) {
            String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            ThrowHelpers.reportMissingView(m);
            return null;
        }

        i = R.id.stub_email;
        ViewStub stubEmail = (ViewStub) ViewBindings.findChildViewById(view, i);
        if (stubEmail == null) {
            String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            ThrowHelpers.reportMissingView(m);
            return null;
        }

        i = R.id.text_view;
        LocalizedTextView text = (LocalizedTextView) ViewBindings.findChildViewById(view, i);
        if (text == null) {
            String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            ThrowHelpers.reportMissingView(m);
            return null;
        }

        i = R.id.title;
        LocalizedTextView title = (LocalizedTextView) ViewBindings.findChildViewById(view, i);
        if (title == null) {
            String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            ThrowHelpers.reportMissingView(m);
            return null;
        }

        binding = new PopupDialogBinding((FrameLayout) view, close, closeIcon, custom, footer, iconView, okBtn, stubEmail, text, title);

        // A zero resource id means no icon: the icon view is left as laid out, and the title gets
        // the default top spacing.
        if (iconResId != 0) {
            Drawable icon = inflater.getContext().getDrawable(iconResId);
            getBinding().iconView.setImageDrawable(icon);
            // A null drawable hides the icon view.
            getBinding().iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
            // Tint is cleared for every non-vector icon, and for vector icons too when
            // keepVectorTint is set; only a vector icon with keepVectorTint false keeps the view's
            // tint.
            if (keepVectorTint || !(icon instanceof VectorDrawable)) {
                getBinding().iconView.setImageTintList(null);
            }
        } else {
            LocalizedTextView textView = getBinding().title;
            int topPadding = getResources().getDimensionPixelSize(R.dimen.space_default);
            textView.setPadding(textView.getPaddingLeft(), topPadding, textView.getPaddingRight(), textView.getPaddingBottom());
        }

        LocalizedTextView titleTextView = getBinding().title;
        titleTextView.setFormattedText(titleText, new Object[0]);
        getBinding().textView.setFormattedText(bodyText);
        // The body text becomes clickable only when secondaryButtonText is non-null.
        if (secondaryButtonText != null) {
            getBinding().textView.setOnClickListener(new PopupClickListener(this, 0));
        }

        getBinding().okBtn.setFormattedText(okButtonText);
        getBinding().okBtn.setOnClickListener(new PopupClickListener(this, 1));

        getBinding().close.setOnClickListener(new PopupClickListener(this, 2));
        String link = linkText;
        getBinding().close.setFormattedText(link, new Object[0]);
        // Link text containing "</" is flagged as markup. Plain link text is underlined instead.
        // A null link gets neither.
        if (link != null) {
            if (link.contains("</")) {
                getBinding().close.hasMarkup = true;
            } else {
                getBinding().close.setPaintFlags(getBinding().close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }

        // Media and footer content are attached only if they were set before the view was created;
        // otherwise their frames keep the visibility the layout gives them.
        View mediaView = this.mediaView;
        if (mediaView != null) {
            getBinding().custom.addView(mediaView);
            getBinding().custom.setVisibility(View.VISIBLE);
        }

        LinearLayout extraLayout = this.extraLayout;
        if (extraLayout != null) {
            getBinding().footer.addView(extraLayout);
            getBinding().footer.setVisibility(View.VISIBLE);
        }

        // The close icon is shown and clickable only when showCloseIcon is set.
        if (showCloseIcon) {
            getBinding().closeIcon.setVisibility(View.VISIBLE);
            getBinding().closeIcon.setOnClickListener(new PopupClickListener(this, 3));
        }

        FrameLayout root = getBinding().root;
        return root;
    }

    /**
     * The form is valid unless some field is empty; a null or empty list leaves the button
     * enabled. With two fields and one of them empty, the button drops to half alpha and stops
     * accepting clicks.
     */
    public final void updateSubmitState() {
        boolean valid = true;
        List editTexts = this.editTexts;
        if (editTexts != null) {
            Iterator it = editTexts.iterator();

            while (it.hasNext()) {
                EditText editText = (EditText) it.next();
                CharSequence text = editText.getText();
                // A null text counts as empty, the same as length 0.
                if (text == null || text.length() == 0) {
                    valid = false;
                }
            }

        }

        getBinding().okBtn.setAlpha(valid ? 1f : 0.5f);
        getBinding().okBtn.setClickable(valid);
    }

    /**
     * Throws if called before onCreateView has assigned the binding, or after onCreateView
     * returned null on a missing view.
     */
    public final PopupDialogBinding getBinding() {
        PopupDialogBinding popupBinding = binding;
        if (popupBinding != null) {
            return popupBinding;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public final void onDestroyView() {
        // Stops playback and drops the reference before the base class tears the view down.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        videoView = null;
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Adjust-pan makes the window pan to keep the focused field visible when the soft
                // keyboard opens, instead of resizing the popup.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List editTexts = this.editTexts;
        if (editTexts != null) {
            Iterator it = editTexts.iterator();

            while (it.hasNext()) {
                EditText editText = (EditText) it.next();
                // Each field gets a watcher; the call below sets the button's initial state before
                // any typing.
                editText.addTextChangedListener(new FieldTextWatcher(1, this));
            }

            updateSubmitState();
        }

        if (maxHeight > 0) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new HeightClampListener(view, this));
        }

        // Run queued actions
        Iterator iterator = pendingActions.iterator();
        // Actions run in the order they were queued and receive the live binding. The list is not
        // cleared, so a recreated view runs them again.
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Function1 action = (Function1) next;
            action.invoke(getBinding());
        }
    }


    /**
     * Message-only popup with an optional icon that dismisses itself after a fixed delay.
     * onViewCreated posts the dismiss task 3000 ms later on the main looper. onDestroy removes it,
     * so a dismissal still pending is dropped once the fragment is destroyed.
     */
    public static final class MessagePopupFragment extends PopupDialogFragment {
        public SimpleBinding binding;
        public final int iconResId;
        public boolean keepVectorTint;
        public final String messageText;
        public final TaskRunner4 dismissRunnable;
        /**
         * Main-looper handler, so the dismiss task runs on the UI thread.
         */
        private final Handler dismissHandler = new Handler(Looper.getMainLooper());


        /**
         * Same contract as the outer getBinding: it throws until onCreateView has assigned
         * binding.
         */
        public final SimpleBinding getBinding() {
            SimpleBinding messageBinding = binding;
            if (messageBinding != null) {
                return messageBinding;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        public final void showIn(FragmentActivity activity) {
            if (activity == null) {
                return;
            }
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            show(supportFragmentManager, "POPUP");
        }


        public MessagePopupFragment(int iconResId, String messageText) {
            super();
            this.iconResId = iconResId;
            this.messageText = messageText;
            dismissRunnable = new TaskRunner4(22, this);
        }

        /**
         * No-argument form, needed when the framework recreates the fragment; it gives no icon and
         * an empty message.
         */
        public MessagePopupFragment() {
            this(0, "");
        }


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_FRAME, R.style.PopupAutoDismiss);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.popup_message, container, false);
            int i = R.id.icon_view;
            ImageView iconView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (iconView == null) {
                String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
                ThrowHelpers.reportMissingView(m);
                return null;
            }

            i = R.id.text_view;
            LocalizedTextView text = (LocalizedTextView) ViewBindings.findChildViewById(view, i);
            if (text == null) {
                String m = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
                ThrowHelpers.reportMissingView(m);
                return null;
            }

            binding = new SimpleBinding((LinearLayout) view, iconView, text, 11);

            if (iconResId != 0) {
                Drawable icon = inflater.getContext().getDrawable(iconResId);
                ((ImageView) getBinding().firstView).setImageDrawable(icon);
                // A null drawable leaves the icon view at the visibility the layout gives it.
                if (icon != null) {
                    ((ImageView) getBinding().firstView).setVisibility(View.VISIBLE);
                }
                // Same tint rule as the outer popup: cleared unless the icon is a vector drawable
                // and keepVectorTint is false.
                if (keepVectorTint || !(icon instanceof VectorDrawable)) {
                    ((ImageView) getBinding().firstView).setImageTintList(null);
                }
            }

            LocalizedTextView messageTextView = (LocalizedTextView) getBinding().secondView;
            messageTextView.setFormattedText(messageText, new Object[0]);

            LinearLayout root = (LinearLayout) getBinding().root;
            return root;
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();

            dismissHandler.removeCallbacks(dismissRunnable);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            dismissHandler.postDelayed(dismissRunnable, 3000L);
        }
    }

    /**
     * Dismisses the dialog fragment registered under tag, such as the POPUP tag used by the show
     * methods; an unknown tag does nothing. A fragment under that tag that is not a DialogFragment
     * fails the cast.
     */
    public static final void dismissPopupByTag(FragmentManager fragmentManager, String tag) {
        DialogFragment popupFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (popupFragment != null) {
            popupFragment.dismiss();
        }
    }

    /**
     * True as soon as any DialogFragment in the manager is visible, not just popups from this
     * class; an empty manager gives false.
     */
    public static final boolean isPopupVisible(final FragmentManager fragmentManager) {
        List fragments = fragmentManager.getFragments();
        Iterator iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Fragment fragment = (Fragment) next;
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).isVisible()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Mask 127 sets bits 1 through 64, so every argument takes its default: icon 0, empty title,
     * body and link, no OK text and no callbacks.
     */
    public PopupFragment() {
        this(0, null, null, null, null, null, 127);
    }

    public PopupFragment(String titleText, int iconResId, String bodyText, String okButtonText) {
        // Mask 96 is 32 + 64, and bit 32 is the only one of those the mask constructor checks, so
        // the primary callback is null while the given texts and the Close link text are kept.
        this(iconResId, titleText, bodyText, okButtonText, "Close", null, 96);
    }

    // Each set bit of the mask replaces the matching argument with its default value
    public PopupFragment(int iconResId, String titleText, String bodyText, String okButtonText, String linkText, Function0 primaryCallback, int i) {
        // E.g. i = 6 (2 + 4) replaces title and body with empty strings and keeps the rest. Bit 64
        // is not checked, and the secondary callback is always null on this path.
        this((i & 1) != 0 ? 0 : iconResId, (i & 2) != 0 ? "" : titleText, (i & 4) != 0 ? "" : bodyText, (i & 8) != 0 ? null : okButtonText, (i & 16) != 0 ? "" : linkText, (i & 32) != 0 ? null : primaryCallback, null);
    }

    public PopupFragment(int iconResId, String titleText, String bodyText, String okButtonText, String linkText, Function0 primaryCallback) {
        // Mask 64 replaces no argument, since only bits 1 through 32 are checked.
        this(iconResId, titleText, bodyText, okButtonText, linkText, primaryCallback, 64);
    }

    public PopupFragment(int iconResId, String titleText, String bodyText, String okButtonText, String linkText, Function0 primaryCallback, Function0 secondaryCallback) {
        this.iconResId = iconResId;
        this.titleText = titleText;
        this.bodyText = bodyText;
        this.okButtonText = okButtonText;
        this.linkText = linkText;
        this.primaryCallback = primaryCallback;
        this.secondaryCallback = secondaryCallback;
        // Every popup starts cancelable with an empty action queue.
        this.cancelable = true;
        this.pendingActions = new LinkedList();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no checked exception needs
        // declaring. The erased cast throws the original throwable unchanged, and the return type
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
