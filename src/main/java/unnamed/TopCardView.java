/*
 * Builds a card from JSON: an icon or looping-area video on one side, a styled title beside it,
 * and a close button in the top corner. fromJson fills the fields through setText, setKey,
 * loadIcon and setLink; loadIcon either shows a cached file at once through showMedia or starts a
 * background thread. showMedia and setText both end in refreshText, which restyles the title and
 * asks for a new layout pass. onMeasure sizes the children first, and onLayout then places them
 * from those measured sizes, mirroring the icon, title and close button when
 * StyledTextFormatter.isRtl() is true.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordanor.colorize.R;

import java.io.File;

import org.json.JSONObject;

public final class TopCardView extends ViewGroup {
    public static boolean hasFocusableFeature;
    public AlbumContract topCardContainer;
    public final Activity activity;
    public final ImageView closeButton;
    public final ImageView icon;
    public String key;
    public String link;
    /**
     * Holds the markup built by setText, not the raw title, and refreshText formats it for
     * display.
     */
    public String text;
    public final TextView title;
    public final FrameLayout videoContainer;
    public final VideoView videoView;
    /**
     * The ripple that refreshText installed, kept so it can tell whether the current background is
     * already its own ripple.
     */
    private Drawable rippleBackground;

    /**
     * Static factory for creating a {@link TopCardView} instance from a JSON object.
     * @param jsonObject The JSON object containing card data.
     * @param activity The host activity.
     * @param topCardContainer The container set on the card.
     * @return A new {@code TopCardView} instance, or {@code null} if the object is null or parsing fails.
     */
    public static TopCardView fromJson(JSONObject jsonObject, androidx.fragment.app.FragmentActivity activity, AlbumBaseFragment topCardContainer) {
        if (jsonObject == null) {
            return null;
        }

        // getString throws when "Title", "WidgetId" or "Icon" is missing; the catch then turns any
        // failure into a null card instead of a partly filled one.
        try {
            TopCardView topCardView = new TopCardView(activity);
            topCardView.setTopCardContainer(topCardContainer);

            topCardView.setText(jsonObject.getString("Title"));
            topCardView.setKey(jsonObject.getString("WidgetId"));
            // A missing "BgColor" becomes an empty string, which loadIcon's color parse rejects,
            // leaving the color at 0.
            topCardView.loadIcon(jsonObject.getString("Icon"), jsonObject.optString("BgColor", ""));
            topCardView.setLink(jsonObject.optString("Link"));

            topCardView.setOnClickListener(new CardOpenListener(1, activity));

            return topCardView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing when JsonBuilder.isValidPath rejects the path. A ".mp4" suffix selects the
     * video branch; any other path is decoded as a bitmap, and an undecodable file leaves the card
     * unchanged.
     */
    public final void showMedia(int color, String path) {
        if (JsonBuilder.isValidPath(path)) {
            if (path.endsWith(".mp4")) {
                // The icon keeps its bounds while the video takes its place.
                this.icon.setVisibility(View.INVISIBLE);
                this.videoView.setVideoURI(Uri.parse("file://" + path));
                this.videoView.setOnPreparedListener(new VideoPreparedListener(1));
                this.videoView.setOnErrorListener(new VideoErrorListener(this, path, color));
                this.videoContainer.setOutlineProvider(new OutlineProvider(3, this));
                this.videoContainer.setClipToOutline(true);
                refreshText();
            } else {
                // decodeFile returns null for a file it cannot decode, so the null check keeps the
                // image branch from running on a bad file.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    this.videoView.setVisibility(View.INVISIBLE);
                    this.icon.setImageBitmap(bitmap);
                    this.icon.setOutlineProvider(new CornerOutline(5));
                    this.icon.setBackgroundColor(color);
                    this.icon.setClipToOutline(true);
                    this.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    this.icon.setPadding(0, 0, 0, 0);
                    refreshText();
                }
            }
        }
    }

    /**
     * Children are added as icon, title, close button, then the video container; being added last,
     * the container draws above the icon whose bounds it shares.
     */
    public TopCardView(Activity activity) {
        super(activity, null, 0, 0);
        ImageView iconImageView = new ImageView(activity);
        this.icon = iconImageView;
        iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconImageView);
        this.activity = activity;
        TextView titleTextView = new TextView(activity);
        this.title = titleTextView;
        addView(titleTextView);
        ImageView closeImageView = new ImageView(activity);
        this.closeButton = closeImageView;
        closeImageView.setImageResource(R.drawable.action_close_top_card);

        // The 12dp padding enlarges the close button's touch area around its drawable.
        int padDimension = UiUtils.dipToPxRounded(12.0f, activity);
        closeImageView.setPadding(padDimension, padDimension, padDimension, padDimension);

        // The position actually used comes from onLayout.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeImageView.setLayoutParams(closeParams);

        closeImageView.setBackground(UiUtils.createRippleDrawable(null, null, true));

        addView(closeImageView);
        setClipToPadding(false);

        closeImageView.setOnClickListener(new ClickAction(12, this));

        if (StyledTextFormatter.isRtl()) {
            titleTextView.setGravity(Gravity.RIGHT);
        }

        // Both values use 23dp, so the card has the same padding on all four sides.
        int paddingInPixels = Math.round(UiUtils.dipToPx(23.0f, activity));
        int paddingVerticalInPixels = Math.round(UiUtils.dipToPx(23.0f, activity));

        setPadding(paddingInPixels, paddingVerticalInPixels, paddingInPixels, paddingVerticalInPixels);

        FrameLayout frameLayout = new FrameLayout(activity);
        this.videoContainer = frameLayout;
        addView(frameLayout);

        VideoView videoView = new VideoView(activity);
        this.videoView = videoView;
        videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.videoContainer.addView(videoView);
    }

    /**
     * Caches media under the app cache directory, named by the part of the URL after the last
     * slash; a URL with no slash uses the whole string.
     */
    public final void loadIcon(String imageUrl, String bgColorHex) {
        String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        String filePath = getContext().getCacheDir().getAbsolutePath() + "/" + fileName;

        // An empty or malformed color string makes parseColor throw, and the catch keeps 0.
        int bgColor = 0;
        try {
            bgColor = Color.parseColor(bgColorHex);
        } catch (Exception ignored) {
        }

        File file = new File(filePath);

        // A cached file is shown at once; otherwise an ImageLoadTask on a new thread is given the
        // file, the URL, the path and the color.
        if (file.exists()) {
            showMedia(bgColor, filePath);
            return;
        }

        new Thread(new ImageLoadTask(this, file, imageUrl, filePath, bgColor, 4)).start();
    }

    /**
     * Needed after every text or media change, because the title is rebuilt from the text field
     * and requestLayout makes onMeasure and onLayout run again.
     */
    public final void refreshText() {
        // Set the background drawable with a ripple effect for feedback
        Drawable currentBackground = getBackground();
        // Wrapping only when the background is not already this view's ripple keeps repeated calls
        // from nesting one ripple inside another.
        if (currentBackground == null || currentBackground != this.rippleBackground) {
            this.rippleBackground = UiUtils.createRippleDrawable(currentBackground, null, true);
            setBackground(this.rippleBackground);
        }

        // Get formatted spannable text and set it to the title
        SpannableStringBuilder formattedText = StyledTextFormatter.formatText(0, this.text, null);
        this.title.setText(formattedText);

        // Request a layout pass to adjust the view size
        requestLayout();
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Keeps the close button's enabled state matching the card's.
        super.setEnabled(enabled);
        this.closeButton.setEnabled(enabled);

    }

    /**
     * Falls back to "Unknown" until setKey has stored a key.
     */
    public String getKey() {
        String key = this.key;
        if (key != null) {
            return key;
        }
        return "Unknown";
    }

    public String getLink() {
        return this.link;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Exactly two parts become a heading plus secondary-colored text; "Hello<br>World" gives
     * "<h6>Hello\n</h6><color=text_secondary>World</color>". Any other count, including a trailing
     * "<br>" that split drops, wraps the whole raw text in one h6.
     */
    public void setText(String rawText) {
        String markup;
        String[] parts = rawText.split("<br>");
        if (parts.length == 2) {
            markup = JsonBuilder.concat("<h6>", parts[0], "\n</h6><color=text_secondary>", parts[1], "</color>");
        } else {
            markup = StringUtils.concat("<h6>", rawText, "</h6>");
        }
        if (this.text != markup) {
            this.text = markup;
            refreshText();
        }
    }

    public void setTopCardContainer(AlbumContract topCardContainer) {
        this.topCardContainer = topCardContainer;
    }

    /**
     * Uses the sizes from onMeasure, so it depends on onMeasure having run first.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int width = getWidth();
        int height = getHeight();

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int iconPadding = UiUtils.dipToPxRounded(15.0f, getContext());

        this.icon.layout(paddingLeft, paddingTop, this.icon.getMeasuredWidth() + paddingLeft, this.icon.getMeasuredHeight() + paddingTop);

        // In left-to-right layout the title starts 15dp right of the icon.
        int titleLeft = this.icon.getRight() + iconPadding;

        // The video container takes the icon's exact bounds so a video covers the icon.
        this.videoContainer.layout(paddingLeft, paddingTop, this.icon.getMeasuredWidth() + paddingLeft, this.icon.getMeasuredHeight() + paddingTop);

        // Right-to-left layout moves the icon and container to the right padding edge and ends the
        // title 15dp left of the icon.
        if (StyledTextFormatter.isRtl()) {
            titleLeft = (width - paddingRight) - this.icon.getMeasuredWidth();
            this.icon.layout(titleLeft, paddingTop, (width - paddingRight), this.icon.getMeasuredHeight() + paddingTop);

            this.videoContainer.layout(titleLeft, paddingTop, (width - paddingRight), this.icon.getMeasuredHeight() + paddingTop);

            titleLeft = this.icon.getLeft() - iconPadding - this.title.getMeasuredWidth();
        }

        // The coordinates are relative to the video container, so the video fills it.
        this.videoView.layout(0, 0, this.icon.getMeasuredWidth(), this.icon.getMeasuredHeight());

        this.title.layout(titleLeft, paddingTop, this.title.getMeasuredWidth() + titleLeft, this.title.getMeasuredHeight() + paddingTop);

        // The close button ignores padding and sits at the top edge, on the right in left-to-right
        // layout and on the left otherwise.
        int closeLeft = StyledTextFormatter.isRtl() ? 0 : width - this.closeButton.getMeasuredWidth();
        int closeTop = 0;
        int closeRight = StyledTextFormatter.isRtl() ? this.closeButton.getMeasuredWidth() : width;
        this.closeButton.layout(closeLeft, closeTop, closeRight, this.closeButton.getMeasuredHeight());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Context context = getContext();
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // The icon is forced square.
        this.icon.measure(View.MeasureSpec.makeMeasureSpec((int) context.getResources().getDimension(R.dimen.topcard_icon_size), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) context.getResources().getDimension(R.dimen.topcard_icon_size), View.MeasureSpec.EXACTLY));
        this.closeButton.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The title's maximum width is the full width minus the icon, the left padding, the close
        // button and two 15dp gaps; with width 1080, icon 150, padding 69, close 120 and gaps 45
        // each, that is 651 pixels.
        this.title.measure(View.MeasureSpec.makeMeasureSpec(((size - this.icon.getMeasuredWidth()) - paddingLeft) - this.closeButton.getMeasuredWidth() - Math.round(UiUtils.dipToPx(15.0f, context)) * 2, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The width is always the spec size. The height is the spec size only in EXACTLY mode;
        // otherwise it is the taller of icon and title plus vertical padding, so icon 150, title
        // 200 and padding 69 each give 338.
        setMeasuredDimension(size, View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(heightMeasureSpec) : Math.max(this.icon.getMeasuredHeight(), this.title.getMeasuredHeight()) + (paddingTop + paddingBottom));
    }
}
