/*
 * Shows a dismissible card with an icon, formatted text and a close button, usually built from a
 * JSON object by createTopCard. Tapping the card calls onTopCardClicked, which deletes the card by
 * key, logs events and starts the card's deep link. The close button logs a skip and deletes the
 * card. Both paths then ask the container to update its top card. The icon is loaded through
 * loadIconFromCache and loadIconFromUrl, and setText, setWarning and the icon setters all feed
 * updateColors, which rebuilds the background, the styled text and the icon tint. onMeasure and
 * onLayout place the icon at the start edge, the text beside it and the close button in a top
 * corner, mirrored for right-to-left languages.
 */
package com.dordanor.Views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Outline;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.Promise;
import com.dordanor.base.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class TopCardView extends ViewGroup {
    /**
     * Horizontal gap between the icon and the text; onMeasure subtracts it twice from the width
     * given to the text.
     */
    private static final float PAD_X_DP = 15f;
    private static final float PAD_Y_DP = 8f;

    /**
     * Receives updateTopCard after a tap or a close; may be null, and both click paths check for
     * that.
     */
    private UIUtils.TopCardContainer mTopCardContainer;
    /**
     * Card identifier used for deletion, event names and read marking; read it through getKey,
     * which replaces null with "Unknown".
     */
    private String mKey;
    private String mLink;
    private final DrawableView mCloseBtn;
    private final ImageView mIconView;
    private final TextView mTextView;
    private boolean mIsWarning;
    /**
     * Raw text with the h3 tags already rewritten; updateColors styles it again on every call, so
     * colors can change without calling setText again.
     */
    private CharSequence mText;
    /**
     * The background that updateColors last installed, kept so a later call can tell whether
     * something replaced it.
     */
    private Drawable mRippleBackground;

    public TopCardView(Context context) {
        this(context, null);
    }

    public TopCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TopCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mIconView);

        mTextView = new TextView(context);
        addView(mTextView);

        IconFactory.IconDrawable closeDrawable = IconFactory.getIconDrawable("action/close_top_card", StyleGuide.COLOR.TEXT_SECONDARY);
        mCloseBtn = new DrawableView(context);
        mCloseBtn.setDrawable(closeDrawable);
        // A 12dp padding on every side makes the close button larger than its drawable, so the
        // area that takes clicks grows with it.
        int paddingPx = UIUtils.dpToPxi(12.f, context);
        mCloseBtn.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mCloseBtn.setLayoutParams(params);
        mCloseBtn.setBackground(UIUtils.createRippleBackground(null, true));
        addView(mCloseBtn);
        // Lets children draw in the padding area, where onLayout puts the close button at the
        // view's own corner.
        setClipToPadding(false);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping uses getKey, so a card without a key is deleted and logged as
                // "Unknown".
                EventLogger.logEvent("TOP_CARD_SKIPPED");
                CloudUploader.getInstance().deleteTopCard(getKey());
                if(mTopCardContainer != null) {
                    mTopCardContainer.updateTopCard();
                }
            }
        });

        if (StyleGuide.isRTLLanguage()) {
            mTextView.setGravity(Gravity.RIGHT);
        }
        setWarning(false);
        // The same 23dp value is used for all four sides, including left and right.
        int paddingTop = UIUtils.dpToPxi(23f, context);
        int paddingBottom = UIUtils.dpToPxi(23f, context);
        setPadding(paddingTop, paddingBottom, paddingTop, paddingBottom);

        float elevation = Application.get().getResources().getDimension(R.dimen.topcard_elevation);
        setElevation(elevation);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Returns null for null JSON and for any exception. A missing "Text", "Identifier" or "Icon"
     * makes getString throw, and the partly built view is dropped. "Style" and "URL" are optional.
     * The container is set first, so the click listeners added later can reach it.
     */
    public static TopCardView createTopCard(JSONObject topCardJson, Activity activity, UIUtils.TopCardContainer topCardContainer) {
        if (topCardJson == null) {
            return null;
        }

        TopCardView topCardView = null;

        try {
            topCardView = new TopCardView(activity);
            topCardView.setTopCardContainer(topCardContainer);
            topCardView.setText(topCardJson.getString("Text"));
            final String key = topCardJson.getString("Identifier");
            topCardView.setKey(key);

            final String icon = topCardJson.getString("Icon");
            topCardView.loadIconFromUrl(icon);
            // The match ignores case, so "warning" and "WARNING" both switch on the warning style.
            topCardView.setWarning(topCardJson.optString("Style").equalsIgnoreCase("WARNING"));
            topCardView.setLink(topCardJson.optString("URL"));

            // The listener captures activity and topCardContainer. A tap runs the click handling
            // before the container refresh.
            topCardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTopCardClicked((TopCardView) v, activity);
                    if (topCardContainer != null) {
                        topCardContainer.updateTopCard();
                    }
                }
            });
        } catch (Exception e) {
            topCardView = null;
            e.printStackTrace();
        }

        return topCardView;
    }

    /**
     * The steps run in a fixed order: delete the card, log the tap with its identifier, log a
     * per-card event (key "promo" gives "TOP_CARD_EVENT_promo"), flush the logs, open the link,
     * then mark the key as read with a one-element array.
     */
    public static void onTopCardClicked(TopCardView topCard, Activity activity) {
        CloudUploader.getInstance().deleteTopCard(topCard.getKey());

        EventLogger.logEvent("TOP_CARD_TAPPED", "CardIdentifier", topCard.getKey());
        String eventIdentifier = "TOP_CARD_EVENT_" + topCard.getKey();
        EventLogger.logEvent(eventIdentifier);
        EventLogger.flushToFirebase();

        Log.w("TopCard", "Top card clicked with link : " + topCard.getLink());
        Application.get().startDeepLink(activity, topCard.getLink());
        CloudUploader.getInstance().markNotificationAsRead(false, new String[]{topCard.getKey()});
    }

    /**
     * Called by setText, setWarning, setBitmap and setIconDrawable. In warning mode
     * setBackgroundColor swaps the ripple for a plain color background, so the check below wraps
     * it in a new ripple on every call. Outside warning mode the ripple is created once and then
     * reused.
     */
    private void updateColors()
    {
        if (mIsWarning) {
            setBackgroundColor(StyleGuide.COLOR.PRIMARY);
        }

        Drawable background = getBackground();
        if (background == null || background != mRippleBackground) {
            mRippleBackground = UIUtils.createRippleBackground(background, true);
            setBackground(mRippleBackground);
        }

        CharSequence text = mText;
        Spannable spannable;
        // The second argument is white in warning mode and transparent otherwise.
        spannable = StyleGuide.formatString(text, mIsWarning ? Color.WHITE : Color.TRANSPARENT);
        // Only outside warning mode in a mini app: spans using the body text color switch to the
        // secondary color, and spans with any other color keep it.
        if(mIsWarning == false && Application.get().isMiniApp()) {
            StyleGuide.FontSpan[] spans = spannable.getSpans(0,spannable.length(),StyleGuide.FontSpan.class);
            for(StyleGuide.FontSpan span:spans) {
                if(span.getColor() == StyleGuide.COLOR.TEXT_BODY) {
                    span.setColor(StyleGuide.COLOR.TEXT_SECONDARY);
                }
            }
        }

        mTextView.setText(spannable);
        Drawable d = mIconView.getDrawable();
        if (d instanceof IconFactory.IconDrawable) {
            // Only IconFactory icons are tinted, and -1 is opaque white. Bitmaps and decoded GIFs
            // keep their own colors.
            d.setTint(mIsWarning ? -1 : StyleGuide.COLOR.PRIMARY);
        }

        // New text can change the text view's height, so a new measure pass is needed.
        requestLayout();
    }

    public String getKey() {
        return mKey == null ? "Unknown" : mKey;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * Tries three sources in order and returns true at the first hit: a cached GIF decoded with
     * ImageDecoder (API 28 and up only), then a cached bitmap, then an IconFactory icon by name.
     * Returns false if all three miss.
     */
    public boolean loadIconFromCache(String icon) {
        CloudUploader cu = CloudUploader.getInstance();
        File gifCache = cu.getCachedGif(icon);
        if (gifCache != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.Source source = ImageDecoder.createSource(gifCache);

            Drawable dr = null;
            try {
                dr = ImageDecoder.decodeDrawable(source);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If decoding failed, this clears the icon with null, and the code below falls through
            // to the bitmap cache.
            setIconDrawable(dr);

            if (dr instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) dr).start();
                // Set after setIconDrawable, because setIconDrawable removes the outline provider.
                // Setting it in the other order would lose the oval clip.
                mIconView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                });
                mIconView.setClipToOutline(true);
            }
            if (dr != null) {
                return true;
            }
        }

        Bitmap cachedIcon = cu.getCachedBitmap(icon);
        if (cachedIcon != null) {
            setBitmap(cachedIcon);
            return true;
        }

        // Any exception from the lookup counts as a miss, so an unknown name ends with false.
        Drawable iconDrawable = null;
        try {
            iconDrawable = IconFactory.getIconDrawable(icon, false);
        } catch (Exception ignore) {

        }
        if(iconDrawable != null) {
            setIconDrawable(iconDrawable);
            return true;
        }

        return false;
    }

    /**
     * Downloads only when nothing is cached and the value is an http or https URL. A successful
     * download calls loadIconFromCache again so the new cache entry is shown. Other values that
     * miss the cache leave the icon empty.
     */
    public void loadIconFromUrl(String icon) {
        if(loadIconFromCache(icon)) {
            return;
        }

        if (icon.startsWith("https://") || icon.startsWith("http://")) {
            CloudUploader.getInstance().loadAndCacheIcon(icon).onSuccess(new Promise.SuccessCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean value) {
                    if (value) {
                        loadIconFromCache(icon);
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int internalPaddingY = UIUtils.dpToPxi(PAD_Y_DP, getContext());
        int internalPaddingX = UIUtils.dpToPxi(PAD_X_DP, getContext());

        mIconView.layout(paddingLeft, paddingTop, paddingLeft + mIconView.getMeasuredWidth(), paddingTop + mIconView.getMeasuredHeight());
        // Worked out from the LTR placement first. The RTL branch below overwrites both the icon
        // position and this offset.
        int textViewStartOffset = mIconView.getRight() + internalPaddingX;
        if (StyleGuide.isRTLLanguage()) {
            mIconView.layout(width - paddingRight - mIconView.getMeasuredWidth(), paddingTop, width - paddingRight, paddingTop + mIconView.getMeasuredHeight());
            // In RTL the text ends PAD_X_DP before the icon, so its left edge depends on the
            // text's measured width.
            textViewStartOffset = mIconView.getLeft() - internalPaddingX - mTextView.getMeasuredWidth();
        }

        mTextView.layout(textViewStartOffset, paddingTop, textViewStartOffset + mTextView.getMeasuredWidth(), paddingTop + mTextView.getMeasuredHeight());

        // The close button ignores padding and sits flush with the top-right corner of the view
        // (top-left in RTL, where the icon takes the right side).
        int closeLeft = StyleGuide.isRTLLanguage() ? 0 : width - mCloseBtn.getMeasuredWidth();
        mCloseBtn.layout(closeLeft, 0, closeLeft + mCloseBtn.getMeasuredWidth(), mCloseBtn.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Context context = getContext();

        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        Resources resources = context.getResources();
        int iconSize = (int) resources.getDimension(R.dimen.topcard_icon_size);
        int iconSizeSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
        mIconView.measure(iconSizeSpec, iconSizeSpec);

        // Mode 0 is UNSPECIFIED, so the close button takes its natural size: the drawable plus its
        // 12dp padding.
        mCloseBtn.measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));

        int internalPaddingX = UIUtils.dpToPxi(PAD_X_DP, context);
        // For example, width 360, icon 40, left padding 23, close button 48 and gap 15 leave
        // 360-40-23-48-30 = 219 for the text.
        int internalWidth = selfWidth - mIconView.getMeasuredWidth() - paddingLeft - mCloseBtn.getMeasuredWidth() - internalPaddingX * 2;
        // Width is AT_MOST so short text keeps its own width. Height is unconstrained so long text
        // wraps into more lines.
        mTextView.measure(MeasureSpec.makeMeasureSpec(internalWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, 0));

        int selfHeight = 0;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            selfHeight = Math.max(mIconView.getMeasuredHeight(), mTextView.getMeasuredHeight()) +
                    paddingTop +
                    paddingBottom;
        }

        setMeasuredDimension(selfWidth, selfHeight);
    }

    /**
     * Bitmap icons are clipped to an oval that fills the icon view.
     */
    public void setBitmap(Bitmap bitmap) {
        mIconView.setImageBitmap(bitmap);
        mIconView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                outline.setOval(0, 0, w, h);
            }
        });
        mIconView.setClipToOutline(true);
        updateColors();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the close button's enabled state in step with the card.
        mCloseBtn.setEnabled(enabled);
    }

    public void setIconDrawable(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
        // Removes any oval outline left by setBitmap, so a drawable set later is not shaped by it.
        mIconView.setOutlineProvider(null);
        updateColors();
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public void setText(CharSequence text) {
        // Rewrites h3 markup into StyleGuide tags. For example, "<h3>Hi</h3>Body" becomes
        // "<color=title><item>Hi</item></color><brs>Body".
        text = text.toString().replaceAll("<h3>", "<color=title><item>").toString().replaceAll("</h3>", "</item></color><brs>");
        if(mText != text) {
            mText = text;
            updateColors();
        }
    }

    public void setTopCardContainer(UIUtils.TopCardContainer mTopCardContainer) {
        this.mTopCardContainer = mTopCardContainer;
    }

    public void setWarning(boolean warning) {
        // Recolors only when the flag actually changes.
        if(mIsWarning != warning) {
            mIsWarning = warning;
            updateColors();
        }
    }

    public void showCloseBtn(boolean show) {
        // GONE also takes the button out of drawing and clicks.
        mCloseBtn.setVisibility(show ? VISIBLE : GONE);
    }
}
