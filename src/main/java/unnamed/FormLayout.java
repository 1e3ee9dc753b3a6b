/*
 * Builds a whole screen from a JSON description. The constructor reads the top-level flags, and
 * buildLayout creates a ScrollView holding a vertical item column. createItemView turns each entry
 * of the "Scroll" array into a view by matching its "Type" and calling one of the create* factory
 * methods. Optional "Title", "Bottom" and "Top" keys add a toolbar and nested FormLayout instances
 * pinned to the edges, and onLayout moves the scroll area around them on every pass. Field views
 * register in shared lists (editTexts, spinners, pinViews, namedViews) that getFieldValue reads
 * and updateSubmitButton, clearFocus and dismissForm walk; buildLayout clears the first three on
 * each rebuild, so reloadContent can replace the content in place. Most clicks reach the listener
 * passed down from the constructor, with the tapped view's tag naming the action.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.dordanor.Core.FileUtils;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout is the root so the title bar, the bottom sub-form and the top sub-form can be
 * pinned with parent-edge rules while the scroll view fills the rest. onLayout then adjusts the
 * scroll view's bounds around them on every layout pass.
 */
public final class FormLayout extends RelativeLayout {
    /**
     * Display density, refreshed at the start of each buildLayout. Every dip constant in this
     * class is multiplied by it, so at density 2.0 a 50 dip field is 100 px tall.
     */
    public float density;
    /**
     * Horizontal padding used by "Text" items and icon gaps. buildLayout sets it equal to
     * sidePadding, or to half of it when SmallTextMargins is YES; at density 3 that turns 45 px
     * into 22 px.
     */
    public int gapPadding;
    /**
     * Base spacing unit in pixels, 15 dip as computed in buildLayout. Most side paddings, icon box
     * widths and margins are multiples or fractions of it.
     */
    public int sidePadding;
    /**
     * Vertical LinearLayout inside scrollView that receives each item view. buildLayout detaches
     * the old one and installs a new one, so references to it go stale after a rebuild.
     */
    public LinearLayout tableLayout;
    /**
     * Created by the first buildLayout only and reused by later rebuilds, so its scroll listener,
     * padding and layout rules carry over across reloadContent.
     */
    public ScrollView scrollView;
    /**
     * Set only by addTitleBar. In top-aligned mode, onLayout adds its height to the scroll view's
     * top offset.
     */
    public FrameLayout titleBar;
    /**
     * Read by dismissForm, which reports its tag to afterDismissCallback and then clears it. The
     * tag is cast to String, so a focused view must carry a String tag or null.
     */
    public View focusedView;
    /**
     * Raw list that holds only the editable FormEditText fields made by createTextField. It is
     * created lazily and cleared by buildLayout, and it drives updateSubmitButton, clearFocus,
     * dismissForm and the first pass of getFieldValue.
     */
    public ArrayList editTexts;
    /**
     * Frame cards keyed by their tag, filled only for frames without a floating icon. buildLayout
     * does not clear it. Untagged frames all use the key "", so the last one built replaces the
     * earlier ones.
     */
    public Hashtable namedViews;
    /**
     * ComboBox spinners that were given a non-null tag, in creation order; getFieldValue searches
     * it by tag.
     */
    public ArrayList spinners;
    /**
     * The one button whose alpha and clickability follow the fill state of editTexts. When several
     * ActionButton items ask for monitoring, the last one created wins.
     */
    public ActionButton actionButton;
    /**
     * Set by hideKeyboard. Nothing in this class sets it back to false, so once it is true every
     * later dismissForm call returns at its first line.
     */
    public boolean keyboardDismissed;
    /**
     * Background color of the title bar, either the primary or the light background color
     * depending on the PrimaryColor flag; it stays 0 until addTitleBar runs.
     */
    public int toolbarColor;
    /**
     * Created by the first PhoneField item and shared by every later one in the same form. Each
     * PhoneField rebinds codeLabel, so the picker updates the label of the most recently built
     * field.
     */
    public CountryCodeFragment phoneCountryPicker;
    /**
     * Left and right scroll view padding, kept here so reloadContent and a newly created scroll
     * view can apply it again.
     */
    public int scrollHorzPadding = 0;
    /**
     * PIN entry views keyed by tag. buildLayout clears it, and getFieldValue checks it before any
     * other source.
     */
    public final HashMap<String, View> pinViews = new HashMap<>();
    /**
     * Per-frame state keyed by frame tag, holding a "Collapsed" boolean. It survives buildLayout,
     * so a reload keeps each collapsible frame in the state the user left it.
     */
    public final HashMap<String, JSONObject> frameStates = new HashMap<>();
    public AfterDismissCallback afterDismissCallback = null;
    /**
     * Decided only by whether CenterVertically is present and non-null: any value, including "NO",
     * selects the centered layout.
     */
    public VerticalAlign verticalAlign;
    public boolean smallTextMargins;
    /**
     * Listener created once in the constructor around the caller's callback. The title bar, every
     * item and reloadContent all route through it.
     */
    public ActionListener defaultListener;
    /**
     * On a bottom sub-form, YES makes the parent's scroll content run beneath it with extra bottom
     * padding instead of stopping above it. On the main form it is set by addHeaderRow and enables
     * the scroll-offset compensation in onLayout.
     */
    public boolean overlayBottom;
    /**
     * Nested forms built from the "Bottom" and "Top" arrays. Each keeps its own editTexts,
     * spinners and pinViews, so this form's lists hold none of their fields.
     */
    public FormLayout bottomForm;
    public FormLayout topForm;

    /**
     * Build order matters. buildLayout creates scrollView and tableLayout, which dismissForm and
     * the Top handling use. The title bar is added before the Top form because addTitleBar
     * replaces the scroll view's layout params, which would drop the BELOW rule added at the end.
     */
    public FormLayout(Context context, String json, AfterDismissCallback callback) {
        super(context);
        // An empty or null string returns before any child view exists, leaving scrollView,
        // tableLayout and defaultListener null.
        if (TextUtils.isEmpty(json)) {
            Log.d("alex", "bad json: Empty!");
            return;
        }

        // Any JSON or view error below is caught and logged. A bad key stops construction at that
        // point and leaves a partly built form instead of throwing to the caller.
        try {
            JSONObject jsonObj = new JSONObject(json);
            verticalAlign = jsonObj.isNull("CenterVertically") ? VerticalAlign.ALIGN_TO_TOP : VerticalAlign.ALIGN_TO_CENTER;
            smallTextMargins = jsonObj.isNull("SmallTextMargins") ? false : parseYesNo(jsonObj.getString("SmallTextMargins"));

            defaultListener = new ActionListener(1, this, callback);
            setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // optString with a null fallback returns null when Background is absent, and
            // buildLayout then uses the light background color.
            buildLayout(verticalAlign, jsonObj.getJSONArray("Scroll"), defaultListener, jsonObj.optString("Background", null));
            // Runs once after the first build so the fields start unfocusable and a monitored
            // submit button starts at the correct alpha. keyboardDismissed is still false here, so
            // the body always runs.
            dismissForm();

            if (!jsonObj.isNull("Title")) {
                JSONObject titleObj = jsonObj.getJSONObject("Title");
                // Defaults: close button shown, primary color used, save button hidden, caption
                // centered. Only Text is required; if it is missing, the exception goes to the
                // outer catch and Bottom and Top are skipped as well.
                boolean closeBtn = titleObj.isNull("ShowClose") ? true : parseYesNo(titleObj.getString("ShowClose"));
                boolean primary = titleObj.isNull("PrimaryColor") ? true : parseYesNo(titleObj.getString("PrimaryColor"));
                boolean saveBtn = titleObj.isNull("ShowSave") ? false : parseYesNo(titleObj.getString("ShowSave"));
                FormAlignment align = titleObj.isNull("Align") ? FormAlignment.ALIGN_TO_CENTER : parseAlign(titleObj.getString("Align"));
                String title = titleObj.getString("Text");

                addTitleBar(title, primary, closeBtn, saveBtn, align == FormAlignment.ALIGN_TO_LEFT, defaultListener);
            }

            if (!jsonObj.isNull("Bottom")) {
                // The sub-array is wrapped under a "Scroll" key so the same constructor can build
                // it. The nested form gets the same callback but its own ActionListener and its
                // own lists.
                JSONObject jobj2 = new JSONObject();
                jobj2.put("Scroll", jsonObj.getJSONArray("Bottom"));
                FormLayout form = new FormLayout(context, jobj2.toString(), callback);
                form.setId(View.generateViewId());
                RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                // BottomBg sets the sub-form's background. In overlay mode, onLayout replaces it
                // with the transparent background color on each layout pass.
                if (!jsonObj.isNull("BottomBg")) {
                    String bgc = jsonObj.getString("BottomBg");
                    form.setBackgroundColor(StyledTextFormatter.resolveColor(-1, bgc));
                }

                bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                form.setLayoutParams(bottomLp);
                addView(form);
                // A missing BottomOverlay reads as "NO". The parent's onLayout checks this flag on
                // the child, not on itself.
                String bo = jsonObj.optString("BottomOverlay", "NO");
                form.overlayBottom = parseYesNo(bo);
                bottomForm = form;
            }

            if (!jsonObj.isNull("Top")) {
                JSONObject jobj2 = new JSONObject();
                jobj2.put("Scroll", jsonObj.getJSONArray("Top"));
                FormLayout form = new FormLayout(context, jobj2.toString(), callback);
                // The id is generated again further down. Only the second id stays on the view,
                // and it is the one the scroll view's BELOW rule refers to.
                form.setId(View.generateViewId());
                RelativeLayout.LayoutParams topLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                if (!jsonObj.isNull("TopBg")) {
                    String bgc = jsonObj.getString("TopBg");
                    form.setBackgroundColor(StyledTextFormatter.resolveColor(-1, bgc));
                }

                topLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                form.setLayoutParams(topLp);
                addView(form);
                topForm = form;
                topForm.setId(View.generateViewId());
            }

            // In top-aligned mode the scroll view is a direct child of this layout and a sibling
            // of topForm, so this rule places it under the top sub-form.
            if (topForm != null) {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, topForm.getId());
            }
        } catch (Exception e) {
            Log.d("alex", "bad json: \n" + e.toString() + ":" + json);
            e.printStackTrace();
        }
    }

    /**
     * Puts a backslash before each double quote; null becomes "". Example: He said "hi" becomes He
     * said \"hi\".
     */
    public static String escapeQuotes (String src) {
        if (src == null) {
            return "";
        } else {
            return src.replace("\"", "\\\"");
        }
    }

    /**
     * Only "Left", in any letter case, selects left alignment; every other value, including
     * "Right", falls back to center. A null argument throws, which is why callers check isNull
     * first.
     */
    public static FormAlignment parseAlign(String s) {
        if (s.equalsIgnoreCase("Left")) return FormAlignment.ALIGN_TO_LEFT;
        else return FormAlignment.ALIGN_TO_CENTER;
    }

    /**
     * Only "YES", in any letter case, is true; "true", "1" and "Y" all read as false. A null
     * argument throws, so callers supply defaults through isNull checks or optString fallbacks.
     */
    public static boolean parseYesNo(String s) {
        if (s.equalsIgnoreCase("YES")) return true;
        else return false;
    }

    /**
     * Draws an anti-aliased opaque circle into a transparent ARGB bitmap, then paints the source
     * with SRC_IN so only pixels inside the circle keep their color. The radius is half the width,
     * so a 100x80 source gets a circle of radius 50 centered at (50,40), cut off at the top and
     * bottom edges.
     */
    public static Bitmap circleCrop(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        int x=0,y=0;

        Canvas canvas = new Canvas(out);
        final Paint paint = new Paint();
        final Rect rect = new Rect(x, y, src.getWidth(), src.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(src.getWidth() / 2, src.getHeight() / 2, src.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return out;
    }

    /**
     * Rebuilds only the scroll content, plus the bottom sub-form when the new JSON has Bottom; the
     * title bar and top sub-form stay as the constructor built them. The scroll view's top and
     * bottom padding are saved first because onLayout may have set the bottom padding for an
     * overlaid bottom form.
     */
    public final void reloadContent (String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int scrollPT = scrollView.getPaddingTop();
            int scrollPB = scrollView.getPaddingBottom();

            if (!jobj.isNull("Bottom")) {
                FormLayout bottom = bottomForm;
                if (bottom != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Scroll", jobj.getJSONArray("Bottom"));
                    bottom.reloadContent(jsonObject.toString());
                }
            }

            // optString without a fallback gives "" for a missing Background; buildLayout turns
            // that into null and then into the default light background.
            buildLayout(verticalAlign, jobj.getJSONArray("Scroll"), defaultListener, jobj.optString("Background"));
            // Puts back the saved vertical padding together with the current horizontal padding.
            scrollView.setPadding(scrollHorzPadding, scrollPT, scrollHorzPadding, scrollPB);
            // Marks this view as needing layout, so the next pass runs onLayout again and
            // repositions the new scroll content around the title bar and sub-forms.
            forceLayout();
        } catch (Exception e) {
            Log.d("alex", e.toString());
        }
    }

    /**
     * Hides the soft keyboard for this window, then makes every field unfocusable through the
     * overridden clearFocus. The flag set last turns dismissForm into a no-op from then on.
     */
    public final void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.getWindowToken(), 0);
        clearFocus();
        keyboardDismissed = true;
    }

    /**
     * Inserts the row at index 0, above all items, and turns on overlayBottom, which lets onLayout
     * shift the scroll position when the scroll view's top edge moves.
     */
    public final void addHeaderRow(View rowView, int height) {
        rowView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        overlayBottom = true;
        tableLayout.addView(rowView, 0);
    }

    /**
     * Builds a toolbar pinned to the top of this layout. Optional close and save icons sit at the
     * two ends, tagged "CLOSE" and "SAVE" so the listener can tell them apart, and the caption is
     * centered between them or placed at the left.
     */
    public final void addTitleBar (String title, boolean primary, boolean closeBtn, boolean saveBtn, boolean leftCaption, ActionListener listener) {
        try {
            FrameLayout container = new FrameLayout(getContext());
            // Primary bars tint icons and text with -1, which is opaque white as an ARGB int.
            // Light bars use the title color and get a separator line at the bottom.
            toolbarColor = primary ? StyleGuide.COLOR.PRIMARY : StyleGuide.COLOR.BACKGROUND_LIGHT;

            container.setBackgroundColor(toolbarColor);
            container.setElevation(UiUtils.dipToPx(2.8f, getContext()));

            FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

            if (closeBtn) {
                Drawable ic = UiUtils.getTintedDrawableByName(primary ? -1 : StyleGuide.COLOR.TITLE, "item/controllers/close");
                final int origWidth = ic.getMinimumWidth();
                // Each icon box is sidePadding on both sides of at least 30 dip. At density 2 with
                // a 48 px icon, max(48, 60) = 60, so the box is 30 + 30 + 60 = 120 px wide.
                int margin = Math.max(origWidth, (int) (density * 30));
                int buttonWidth = sidePadding * 2 + margin;

                FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT);

                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(0, 0, 0, 0);
                imageView.setImageDrawable(ic);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setLayoutParams(closeLp);
                container.addView(imageView);

                imageView.setTag("CLOSE");
                imageView.setClickable(true);
                imageView.setOnClickListener(listener);
            }

            if (saveBtn) {
                Drawable ic = UiUtils.getTintedDrawableByName(primary ? -1 : StyleGuide.COLOR.TITLE, "navigation/top_bar/done_stroke");
                final int origWidth = ic.getMinimumWidth();
                int margin = Math.max(origWidth, (int) (density * 30));
                int buttonWidth = sidePadding * 2 + margin;

                FrameLayout.LayoutParams saveLp = new FrameLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT);

                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(0, 0, 0, 0);
                imageView.setImageDrawable(ic);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setLayoutParams(saveLp);
                container.addView(imageView);

                imageView.setTag("SAVE");
                imageView.setClickable(true);
                imageView.setOnClickListener(listener);
            }

            final String s = Strings.resolveText(title);
            final Button label = new Button(getContext());
            label.setAllCaps(false);
            label.setPadding(0, 0, 0, 0);
            label.setBackgroundColor(Color.TRANSPARENT);

            // Caption padding is 5 dip, or 60 dip when an icon is present. 60 dip equals the
            // smallest icon box (2 x 15 + 30 dip), so centered text does not run under the icons.
            int pad = (int) (5 * density);
            if (closeBtn || saveBtn) pad = (int) (density * 60);
            label.setPadding(pad, 0, pad, 0);
            label.setSingleLine();

            SpannableString spannableString = new SpannableString(s);
            StyleGuide.Style.SCREEN_TITLE.apply(spannableString, primary ? -1 : StyleGuide.COLOR.TITLE);
            label.setText(spannableString);
            label.setLayoutParams(containerLp);
            label.setGravity(Gravity.CENTER);
            label.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            label.setClickable(false);

            // A left caption is used only without a close button, because the close icon occupies
            // the left edge. The extra 24 dip of top padding moves the text down inside the bar.
            if (leftCaption && !closeBtn) {
                label.setPadding((int)(15 * density), (int)(density * 24), pad, 0);
                label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                FrameLayout.LayoutParams leftTextLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
                label.setLayoutParams(leftTextLp);
            }
            // Added at index 0 so the caption is drawn under the icons. The icons were added
            // earlier but now come later in the FrameLayout's child order, so they receive touches
            // first.
            container.addView(label, 0);

            if (!primary) {
                View hr = new View(getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(density * 1), Gravity.BOTTOM);
                hr.setLayoutParams(lp);
                hr.setBackgroundColor(StyleGuide.COLOR.SEPARATOR);
                container.addView(hr);
            }

            // The bar's height comes from the toolbar dimension resource. The scroll view gets new
            // MATCH_PARENT params without rules, so its vertical offset under the bar comes from
            // onLayout instead of a layout rule.
            container.setId(View.generateViewId());
            RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height));
            rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            container.setLayoutParams(rlLayoutParams);

            RelativeLayout.LayoutParams svLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(svLayoutParams);

            titleBar = container;
            addView(container);
        } catch (Exception e) {
            Log.d("alex", e.toString());
        }
    }

    // unfocus fields
    public final void dismissForm() {
        // After hideKeyboard the whole method is skipped, including the submit-button refresh at
        // the end.
        if (keyboardDismissed) return;
        if (focusedView != null) {
            // The focused view's tag is passed to the callback before focusedView is cleared, so
            // the callback receives the tag of the field that was last focused.
            if (afterDismissCallback != null) afterDismissCallback.onAction((String) focusedView.getTag());
        }
        focusedView = null;
        if (editTexts != null) {
            for (Object obj : editTexts) {
                EditText view = (EditText) obj;
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
            }
        }
        tableLayout.clearFocus();

        // Forms with more than one field post a ScrollRunnable with argument 0 to the current
        // thread's looper, 100 ms later; forms with zero or one field skip it.
        if (editTexts != null && editTexts.size() > 1) {
            new Handler().postDelayed(new ScrollRunnable(this, 0), 100L);
        }
        updateSubmitButton();
    }

    /**
     * Overrides View.clearFocus without calling super, so the framework's own focus clearing does
     * not happen here. It only marks every registered field unfocusable, in touch mode too.
     */
    @Override
    public final void clearFocus () {
        if (editTexts != null) {
            for (Object obj : editTexts) {
                EditText view = (EditText) obj;
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * Saves the new state in frameStates under the frame's tag before changing visibility, so a
     * later buildLayout restores it; untagged frames share the key "". The JSONException branch
     * can only come from put, and the visibility change still runs after it.
     */
    public final void setFrameCollapsed(CollapsibleFrame frame, boolean setCollapsed) {
        String key = (String) frame.getTag();
        try {
            JSONObject state = frameStates.get(key);
            if (state == null) {
                state = new JSONObject();
            }
            state.put("Collapsed", setCollapsed);
            frameStates.put(key, state);
        } catch (JSONException e) {
            Log.w("RobinLeeMemo", "Unable to save frame state: " + e.getMessage());
        }
        // Child 0 is treated as the header and always stays visible. A collapsible frame built
        // without a Title has a content item at index 0, and that item never hides.
        // TransitionManager animates the visibility changes made right after the call.
        int visibility = setCollapsed ? View.GONE : View.VISIBLE;
        int n = frame.getChildCount();
        TransitionManager.beginDelayedTransition(frame, new AutoTransition());
        // Skip the first child, the header label
        for(int i = 1; i < n; i++) frame.getChildAt(i).setVisibility(visibility);
    }

    /**
     * Builds a horizontally centered row with one ActionButton. The button wraps its text unless
     * it is full width or has a fixed margin, in which case it fills the row minus those margins.
     * It is always at least 180 dip wide.
     */
    public final LinearLayout createActionRow(String caption, String textColor, String tag, boolean monitoringBtn, boolean isFullWidth, int customColor, String iconName, String iconColor, View.OnClickListener listener, boolean isEnabled, int fixedMargin) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(sidePadding, 0, sidePadding, 0);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        if (isFullWidth) {
            int pad = (int)(density * 6);
            container.setPadding(pad, 0, pad, pad);
        }

        ActionButton button = new ActionButton(Objects.requireNonNull(getContext()), null, 6);
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams((!isFullWidth && fixedMargin == 0) ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnLp.gravity = Gravity.CENTER;
        button.setAllCaps(false);
        button.setTextColor(StyledTextFormatter.resolveColor(-1, textColor));
        button.setFormattedText(caption);
        button.setLayoutParams(btnLp);

        button.setClickable(true);
        button.setOnClickListener(listener);
        button.setTag(tag);

        button.setMinimumWidth((int)(density * 180));

        // With an icon, the start compound drawable is set and two spaces are put in front of the
        // already formatted text to separate it from the icon.
        if (iconName != null) {
            Log.w("KAI","RobinLeeMemo.createActionBtn: " + caption + " / " + iconName);
            Drawable ic = UiUtils.getTintedDrawableByName(StyledTextFormatter.resolveColor(-1, iconColor), iconName);
            button.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
            String padding = "  ";
            button.setText(padding + button.getText());
        }

        if (fixedMargin != 0) {
            btnLp.setMargins(fixedMargin, 0, fixedMargin, 0);
        }

        // customColor only affects full-width buttons. It recolors a mutated copy of the primary
        // button shape, so other users of that drawable keep their color; 0 keeps the resource
        // color.
        if (isFullWidth) {
            GradientDrawable gd = (GradientDrawable) ((GradientDrawable) getContext().getDrawable(R.drawable.primary_btn_bg)).mutate();
            gd.setCornerRadius(density * 5);
            if (customColor != 0) {
                gd.setColor(customColor);
            }

            RippleDrawable rd = new RippleDrawable(ColorStateList.valueOf(StyleGuide.COLOR.TOUCH_INDICATOR_DARK), gd, null);
            button.setBackground(rd);
        }

        // Registering as actionButton and refreshing right away means the button starts disabled
        // when any field is already empty.
        if (monitoringBtn) {
            actionButton = button;
            updateSubmitButton();
        }

        // The disabled flag is applied after the monitoring refresh, so it wins at build time. Any
        // later updateSubmitButton call sets alpha and clickability from the fields again.
        if (!isEnabled) {
            button.setAlpha(0.5f);
            button.setClickable(false);
        }

        // Elevation with clipping turned off on both button and row lets the shadow draw outside
        // the button bounds. Removing the state list animator keeps the elevation fixed while the
        // button is pressed.
        button.setElevation(UiUtils.dipToPx(1.4f, this.getContext()));
        button.setClipToOutline(false);
        button.setStateListAnimator(null);
        container.setClipChildren(false);
        container.setClipToOutline(false);
        container.setClipToPadding(false);

        container.addView(button);

        return container;
    }

    /**
     * Builds an icon-plus-text row where the icon column is 50 dip wide and the text wraps beside
     * it. Any exception, including a null resName from a Bullet item without Icon, is caught and
     * returns null, which buildLayout skips.
     */
    public final LinearLayout createBulletRow (String resName, String s, int color, String tag, View.OnClickListener listener) {
        try
        {
            // Only the first <br> ends the heading: "Title<br>Line1<br>Line2" becomes
            // "<h3>Title</h3>Line1<br>Line2".
            String s2 = Strings.resolveText(s);
            // wrap the first line in an <h3> heading
            if (s2.contains("<br>"))
                s2 = "<h3>" + s2.replaceFirst("<br>","</h3>");

            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setPadding(sidePadding, 0, sidePadding, 0);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.TOP | Gravity.START;

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int)(density*50), LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            ImageView image = new ImageView(getContext());

            // Names that start with http, in any letter case, load in the background through
            // RemoteIconTask, which gets the UI Handler to post back. Other names are tinted with
            // color, or with the primary color when color is 0.
            if (resName.toLowerCase(Locale.ROOT).startsWith("http")) {
                Handler loader = new Handler();
                new Thread(new RemoteIconTask(this, resName, loader, image, 3)).start();
            } else {
                image.setImageDrawable(UiUtils.getTintedDrawableByName((color == 0 ? StyleGuide.COLOR.PRIMARY : color), resName));
            }

            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setLayoutParams(imageParams);

            Button label = new Button(getContext());

            label.setLinkTextColor(StyleGuide.COLOR.TEXT_BODY);

            label.setAllCaps(false);
            label.setPadding(sidePadding, 0, sidePadding*2, 0);
            label.setBackgroundColor(Color.TRANSPARENT);

            label.setText(StyledTextFormatter.formatText(color, s2, ""));
            label.setLayoutParams(textParams);
            label.setGravity(Gravity.TOP | Gravity.START);

            // In right-to-left layouts the label comes first with weight 1, so it takes the spare
            // width and pushes the icon to the end. The wider padding moves to the label's leading
            // side.
            if (StyledTextFormatter.isRtl()) {
                // reverse layout for rtl
                imageParams.gravity = Gravity.START;
                textParams.weight = 1.0f;
                container.addView(label);
                container.addView(image);
                label.setPadding(sidePadding*2, 0,sidePadding, 0);
            } else {
                container.addView(image);
                container.addView(label);
            }

            // Only tagged rows get a click listener, and it is on the label, not the icon.
            if (tag != null) {
                label.setClickable(true);
                label.setOnClickListener(listener);
                label.setTag(tag);
            }

            return container;
        } catch (Exception e) {
            Log.d("alex", e.toString());
        }
        return null;
    }

    /**
     * Builds a row of cells from the Buttons array, or a column when Vertical is YES; every cell
     * has weight 33, so they share the space equally. Each cell is a text field, an icon or a
     * button, gets a border or ripple background, and is wired to its Link or to the shared
     * listener. A cell whose JSON fails is skipped without notice.
     */
    public final ButtonsTableLayout createButtonsTable(JSONObject itemObj, View.OnClickListener listener) throws JSONException {
        JSONArray buttons = itemObj.getJSONArray("Buttons");
        int borderColor = itemObj.isNull("BorderColor") ? 0 : StyledTextFormatter.resolveColor(0, itemObj.getString("BorderColor"));
        boolean withSpaces = itemObj.isNull("WithSpaces") ? false : parseYesNo(itemObj.getString("WithSpaces"));
        boolean wideMargins = itemObj.isNull("WideMargins") ? false : parseYesNo(itemObj.getString("WideMargins"));
        boolean noSideMargins = itemObj.isNull("NoSideMargins") ? false : parseYesNo(itemObj.getString("NoSideMargins"));
        boolean vertical = itemObj.isNull("Vertical") ? false : parseYesNo(itemObj.getString("Vertical"));
        // Any IconOnTop value that is present, even "NO", turns iconOnSide off and puts button
        // icons above their text.
        boolean iconOnSide = itemObj.isNull("IconOnTop");
        boolean borderPartial = itemObj.isNull("BorderPartial") ? false : parseYesNo(itemObj.getString("BorderPartial"));

        // Padding is sidePadding, doubled by WideMargins; NoSideMargins forces it to 0 whatever
        // WideMargins says.
        int padding = sidePadding;
        if (wideMargins) {
            padding *= 2;
        }
        if (noSideMargins) {
            padding = 0;
        }

        float cornerRadius = density * StyledTextFormatter.defaultIndent;
        Paint borderPaint = new Paint();
        // With a partial border, the paint passed to ButtonsTableLayout gets color 0, and only the
        // per-cell borders have a color.
        borderPaint.setColor(borderPartial ? 0 : borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density * 1.0f);
        Path path = new Path();

        ButtonsTableLayout table = new ButtonsTableLayout(getContext(), path, padding, cornerRadius, borderPaint);
        table.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        table.setPadding(padding, 0, padding, 0);
        table.setBackgroundColor(Color.TRANSPARENT);
        table.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        cellLp.gravity = Gravity.CENTER;
        cellLp.weight = 33.0f;
        if (vertical) {
            cellLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            cellLp.gravity = Gravity.CENTER;
            cellLp.weight = 33.0f;
        }

        for (int i = 0; i < buttons.length(); i++) {
            // corner flags of the cell border, depending on the cell position
            int corners;
            // The only or first cell gets corner flag 15, and each later cell gets 14 in a row or
            // 13 in a column. With BorderPartial these become 0 for the first cell and 1 or 2 for
            // later ones. The value goes to createTextField or BorderDrawable.create.
            if (buttons.length() > 1 && i > 0) {
                corners = vertical ? 13 : 14;
            } else {
                corners = 15;
            }
            if (borderPartial) {
                if (buttons.length() > 1 && i > 0) {
                    corners = vertical ? 2 : 1;
                } else {
                    corners = 0;
                }
            }

            try {
                JSONObject buttonObj = buttons.getJSONObject(i);
                String type = buttonObj.getString("Type");

                // Text field cells have a fixed 50 dip height. Align defaults to left, which gives
                // start-aligned text; only a non-Left Align keeps the centered gravity set first.
                // These cells skip the border, link and spacing steps by continuing the loop.
                if (type.equalsIgnoreCase("TextField")) {
                    String text = buttonObj.isNull("Text") ? "" : buttonObj.getString("Text");
                    boolean editable = buttonObj.isNull("Editable") || parseYesNo(buttonObj.getString("Editable"));
                    String placeholder = buttonObj.getString("Placeholder");
                    String fieldTag = buttonObj.getString("Tag");
                    FormEditText field = createTextField(placeholder, text, fieldTag, editable, corners);
                    field.setGravity(Gravity.CENTER);
                    FormAlignment align = buttonObj.isNull("Align") ? FormAlignment.ALIGN_TO_LEFT : parseAlign(buttonObj.getString("Align"));
                    field.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    LinearLayout.LayoutParams fieldLp = new LinearLayout.LayoutParams(0, (int) (density * 50));
                    fieldLp.gravity = Gravity.CENTER;
                    fieldLp.weight = 33.0f;
                    if (align == FormAlignment.ALIGN_TO_LEFT) {
                        field.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        field.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    }
                    field.setLayoutParams(fieldLp);
                    table.addView(field);
                    continue;
                }

                String tag = buttonObj.isNull("Tag") ? "" : buttonObj.getString("Tag");
                int bgColor = 0;
                if (!buttonObj.isNull("BgColor")) {
                    bgColor = StyledTextFormatter.resolveColor(-1, buttonObj.getString("BgColor"));
                }
                int color = buttonObj.isNull("Color") ? 0 : StyledTextFormatter.resolveColor(-1, buttonObj.getString("Color"));
                // IconColor falls back to the text Color, and both fall back to 0.
                int iconColor = buttonObj.isNull("IconColor") ? color : StyledTextFormatter.resolveColor(-1, buttonObj.getString("IconColor"));
                boolean extraHigh = buttonObj.isNull("ExtraHigh") ? false : parseYesNo(buttonObj.getString("ExtraHigh"));

                View view;
                // Icon cells get 2 x sidePadding of horizontal padding when they have Text and a
                // quarter of sidePadding otherwise, plus a full sidePadding vertically when
                // ExtraHigh. With sidePadding 30, an icon without text gets 7 px on each side, or
                // 7 px wide and 37 px tall padding with ExtraHigh.
                if (type.equalsIgnoreCase("Icon")) {
                    ImageView imageView = new ImageView(getContext());
                    view = imageView;
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    if (!buttonObj.isNull("Icon")) {
                        imageView.setImageDrawable(UiUtils.getTintedDrawableByName(iconColor, buttonObj.getString("Icon")));
                    }
                    boolean noText = buttonObj.isNull("Text");
                    int pad = sidePadding;
                    int horzPad = !noText ? pad * 2 : pad / 4;
                    int vertPad = pad / 4;
                    if (extraHigh) {
                        vertPad += pad;
                    }
                    view.setPadding(horzPad, vertPad, horzPad, vertPad);
                } else {
                    Button button = new Button(getContext());
                    if (!buttonObj.isNull("Icon")) {
                        Drawable icon = UiUtils.getTintedDrawableByName(iconColor, buttonObj.getString("Icon"));
                        // Icon-on-top buttons use fixed 32 dip vertical and 10 dip horizontal
                        // padding. Side icons sit at the start, or at the end in right-to-left,
                        // and a side-icon button without Text moves its icon to the top anyway.
                        if (!iconOnSide) {
                            int vertPad = (int) (32.0f * density);
                            button.setCompoundDrawablePadding((int) (density * 10));
                            button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                            int horzPad = (int) (density * 10);
                            button.setPadding(horzPad, vertPad, horzPad, vertPad);
                        } else {
                            button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                            if (StyledTextFormatter.isRtl()) {
                                button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                            }
                            boolean noText = buttonObj.isNull("Text");
                            int vertPad = sidePadding;
                            int horzPad = !noText ? vertPad * 2 : vertPad / 4;
                            if (!extraHigh) {
                                vertPad = 0;
                            }
                            if (vertical) {
                                horzPad /= 2;
                                button.setCompoundDrawablePadding((int) (density * 15));
                            }
                            button.setPadding(horzPad, vertPad, horzPad, vertPad);
                            if (buttonObj.isNull("Text")) {
                                button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                            }
                        }
                    }
                    button.setAllCaps(false);
                    if (!buttonObj.isNull("Text")) {
                        button.setText(StyledTextFormatter.formatText(color, Strings.translate(buttonObj.getString("Text")), ""));
                    }
                    int sideGravity = StyledTextFormatter.isRtl() ? Gravity.RIGHT : Gravity.LEFT;
                    button.setGravity(vertical ? sideGravity | Gravity.CENTER_VERTICAL : Gravity.CENTER);
                    view = button;
                }

                // With a border color, each cell draws a BorderDrawable using its corner flag,
                // wrapped in a ripple. It is inset 5 dip top and bottom for partial borders and
                // can carry a Badge drawable. Without a border color, the background is a ripple
                // over the fill color, or a bare ripple when BgColor is absent.
                if (borderColor != 0) {
                    BorderDrawable border = BorderDrawable.create(getContext(), bgColor, borderColor, corners);
                    if (borderPartial) {
                        int inset = (int) (density * 5);
                        border.insetLeft = 0;
                        border.insetTop = inset;
                        border.insetRight = 0;
                        border.insetBottom = inset;
                        border.invalidateSelf();
                    }
                    String badge = buttonObj.isNull("Badge") ? null : buttonObj.getString("Badge");
                    if (badge != null) {
                        border.badge = UiUtils.getTintedDrawableByName(0, badge);
                    }
                    view.setBackground(UiUtils.createRippleDrawable(border, null, true));
                } else {
                    RippleDrawable ripple;
                    if (bgColor == 0) {
                        ripple = UiUtils.createRippleDrawable(null, null, true);
                    } else {
                        ripple = UiUtils.createRippleDrawable(new ColorDrawable(bgColor), null, true);
                    }
                    view.setBackground(ripple);
                }
                view.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                view.setLayoutParams(cellLp);
                view.setTag(tag);
                view.setClickable(true);
                // A Link cell gets its own ActionListener holding the link instead of the shared
                // listener.
                if (!buttonObj.isNull("Link")) {
                    String link = buttonObj.getString("Link");
                    view.setOnClickListener(new ActionListener(2, this, link));
                } else {
                    view.setOnClickListener(listener);
                }
                table.addView(view);

                // WithSpaces replaces the background just set with a 2 dip rounded fill of
                // bgColor, discarding the border and ripple. It also inserts a transparent spacer
                // half of sidePadding wide, with weight 1, between cells but not after the last
                // one.
                if (withSpaces) {
                    float radius = density * 2.0f;
                    float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
                    ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
                    shapeDrawable.getPaint().setColor(bgColor);
                    view.setBackground(shapeDrawable);
                    if (i < buttons.length() - 1) {
                        LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(sidePadding / 2, LayoutParams.MATCH_PARENT);
                        spaceLp.gravity = Gravity.CENTER;
                        spaceLp.weight = 1.0f;
                        View space = new View(getContext());
                        space.setBackgroundColor(Color.TRANSPARENT);
                        space.setLayoutParams(spaceLp);
                        table.addView(space);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return table;
    }

    /**
     * phoneCountryPicker exists only after a PhoneField item has been built; this reads its
     * current selection.
     */
    public String getSelectedCountryCode() {
        return phoneCountryPicker.selectedCountryCode;
    }

    /**
     * Measured height of the item column. It is 0 until the column has been measured, and it
     * reflects the last measure pass, not the current content.
     */
    public int getTableHeight() {
        return tableLayout.getMeasuredHeight();
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    /**
     * Builds a rounded card whose background image comes from a drawable resource named
     * bgAssetName or, if that fails, from an asset file of that name. src stays null when both
     * lookups fail and is passed on as null. customBgColor must be a string Color.parseColor
     * accepts; otherwise its IllegalArgumentException leaves this method uncaught.
     */
    public final RoundedBackgroundLayout createCardButton(String caption, String tag, View.OnClickListener listener, int textColor, String bgAssetName, String customBgColor) {
        Bitmap src = null;

        int resId = AssetUtils.getDrawableResourceId(bgAssetName);
        if (resId != 0) {
            src = BitmapFactory.decodeResource(getContext().getResources(), resId);
        }

        if (src == null) {
            try {
                InputStream istream = getContext().getAssets().open(bgAssetName);
                src = BitmapFactory.decodeStream(istream);
                istream.close();
            } catch (Exception ex) {
                Log.w("RobinLeeMemo", "Unable to parse card icon (" + bgAssetName + "), error: " + ex.getMessage());
            }
        }

        Paint paint1 = new Paint();
        paint1.setColor(Color.WHITE);
        paint1.setStyle(Paint.Style.FILL);

        Paint paint2 = new Paint();
        paint2.setColor(Color.parseColor(customBgColor));
        paint2.setStyle(Paint.Style.FILL);

        // 80 dip at the end side of the label is kept free for the card image. At density 2 the
        // label gets 160 + 30 = 190 px of end padding, moved to the start side in right-to-left.
        int maxBtnHeight = (int) (density * 80);

        RoundedBackgroundLayout layout = new RoundedBackgroundLayout(this, getContext(),
                paint2, maxBtnHeight, paint1, src);

        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        int verticalPadding = (int) (density * 20);

        Button label = new Button(getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = StyledTextFormatter.isRtl() ? Gravity.RIGHT : Gravity.LEFT;
        label.setGravity(StyledTextFormatter.isRtl() ? Gravity.RIGHT : Gravity.LEFT);
        label.setMinimumHeight((int)(density * 50));
        label.setAllCaps(false);
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setPadding(sidePadding, verticalPadding, maxBtnHeight + sidePadding, verticalPadding);
        if (StyledTextFormatter.isRtl()) label.setPadding(maxBtnHeight + sidePadding, verticalPadding, sidePadding, verticalPadding);

        label.setText(StyledTextFormatter.formatText(textColor, caption, null));
        label.setLayoutParams(lp);

        label.setClickable(true);
        label.setOnClickListener(listener);
        label.setTag(tag);

        layout.addView(label);

        return layout;
    }

    /**
     * Builds a 50 dip spinner with a bordered white background from the Options strings; the
     * translated Placeholder becomes the dropdown prompt. Any failure, such as a missing Options
     * array, returns null, so the item is skipped.
     */
    public final LinearLayout createComboBox(JSONObject jobj, String tag) {
        try {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(sidePadding, 0, sidePadding, 0);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(density * 50));
            Spinner spinner = new Spinner(getContext());
            spinner.setLayoutParams(lp);
            int pad = (int)(density * 10);
            spinner.setPadding(pad, 0, pad, 0);
            spinner.setBackground(BorderDrawable.create(getContext(), Color.WHITE, StyleGuide.COLOR.SEPARATOR, 32));
            spinner.setTag(tag);

            ArrayList<String> options = new ArrayList<>();
            JSONArray itemsArray = jobj.getJSONArray("Options");
            for(int i = 0; i < itemsArray.length(); i++)
                options.add(itemsArray.getString(i));
            spinner.setAdapter(new StyledArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, options));
            spinner.setPrompt(Strings.translate(jobj.optString("Placeholder", "")));

            // Only tagged spinners go into spinners, so an untagged ComboBox cannot be read back
            // through getFieldValue.
            if (tag != null) {
                if (spinners == null) spinners = new ArrayList<>();
                spinner.setTag(tag);
                spinners.add(spinner);
            }

            layout.addView(spinner);
            return layout;
        } catch (Exception e) {
            Log.d("alex", e.toString());
        }
        return null;
    }

    /**
     * s is the hint, s2 the initial text, s3 the tag and bgRounded the corner flag for the border.
     * The field always starts unfocusable. Only editable fields join editTexts and get a
     * FieldClickListener, so updateSubmitButton and getFieldValue's first pass see only those.
     */
    public final FormEditText createTextField(String s, String s2, String s3, boolean focusable, int bgRounded) {

        // A null hint stays null instead of being translated.
        String hint = s != null ? Strings.translate(s) : s;

        FormEditText editText = new FormEditText(this, getContext());
        editText.setBackground(BorderDrawable.create(getContext(), Color.WHITE, StyleGuide.COLOR.SEPARATOR, bgRounded));
        editText.setHint(StyledTextFormatter.formatText(StyleGuide.COLOR.TEXT_SECONDARY, hint, ""));
        editText.setSingleLine();

        int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(R.dimen.field_horizontal_padding);
        editText.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);

        editText.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TEXT_ACCENT, s2, ""));

        // Clickability follows the editable flag, so read-only fields are not clickable and show
        // no cursor, though they keep the watcher and focus listeners.
        editText.setClickable(focusable);
        editText.setTag(s3);

        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setTypeface(AppFonts.fieldTypeface);

        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, StyledTextFormatter.scale * 13.0f);

        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        if (!focusable) {
            editText.setCursorVisible(false);
        } else {
            if (editTexts == null)
                editTexts = new ArrayList<>();
            editTexts.add(editText);
            editText.setOnClickListener(new FieldClickListener(this, editText, 0));
        }
        // Every field, editable or not, gets a text watcher, an editor action listener and a focus
        // listener bound to this form.
        editText.addTextChangedListener(new FieldTextWatcher(0, this));
        editText.setOnEditorActionListener(new FormEditorActionListener(this));
        editText.setOnFocusChangeListener(new FocusListener(this, 0));

        return editText;
    }

    /**
     * Builds a full-width tappable row around a caption Button. The icon can sit in its own box at
     * the start, inline before centered text, on the right or on top. An arrow, a "New" badge, a
     * remote image and a corner badge image can be added on top. The row, not the caption,
     * receives clicks, and any exception returns null.
     */
    public final ViewGroup createLabeledButton(JSONObject jobj, String asset, String webImageUrl, String label, FormAlignment align, String tag,
                                            int color, int textColor, String textStyle, boolean filled, boolean isHuge, boolean widePadding,
                                            boolean iconOnRight, boolean iconCircle, String bgAssetName, boolean showArrow, View.OnClickListener listener) {
        try {
            // ExtraHigh rows get small padding from the dimension resource above and below; other
            // rows get none.
            int paddingVert = isHuge ? (int) getContext().getResources().getDimension(R.dimen.padding_small) : 0;

            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setBackgroundColor(filled ? StyleGuide.COLOR.PRIMARY : Color.TRANSPARENT);
            layout.setPadding(0, paddingVert, 0, paddingVert);
            layout.setHorizontalGravity(Gravity.RIGHT);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            String s3 = Strings.resolveText(label);
            int pad = sidePadding;

            if (widePadding) {
                pad *= 2;
            }

            Button btn = new Button(getContext());
            btn.setAllCaps(false);
            btn.setPadding(StyledTextFormatter.isRtl() ? pad : 0, 0, StyledTextFormatter.isRtl() ? 0 : pad, 0);
            btn.setBackgroundColor(Color.TRANSPARENT);
            int textColorPrimary = filled ? -1 : textColor;

            // Captions containing <a> are formatted with Color.TRANSPARENT as the base color.
            // Other captions use white (-1) on filled rows and the given text color otherwise.
            SpannableStringBuilder ss = StyledTextFormatter.formatText(s3.contains("<a>") ? Color.TRANSPARENT : textColorPrimary, s3, textStyle);
            // When isNew is YES, three spaces are appended, then the translated word "New" with
            // two spaces on each side. Only that padded word gets a RoundedBackgroundSpan in the
            // primary color, so the badge follows the caption.
            if (parseYesNo(jobj.optString("isNew", "NO"))) {
                ss = new SpannableStringBuilder(ss);
                ss.append("   ");

                int spanStart = ss.length();
                ss.append("  ").append(Strings.translate("New")).append("  ");
                int spanEnd = ss.length();
                ss.setSpan(new RoundedBackgroundSpan(AppFonts.badgeTypeface, getContext().getResources().getDimension(R.dimen.text_size_small),
                        StyleGuide.COLOR.PRIMARY, -1,
                        getContext().getResources().getDimension(R.dimen.corner_radius_small),
                        8.0f),
                        spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            btn.setText(ss);

            btn.setLayoutParams(lp);
            btn.setGravity(align == FormAlignment.ALIGN_TO_LEFT ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
            if (align == FormAlignment.ALIGN_TO_LEFT && StyledTextFormatter.isRtl()) btn.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            btn.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

            // A start icon box is used only for left-aligned rows; its width is 2 x sidePadding
            // plus at least 30 dip. A WebImage URL starts a RemoteImageTask that loads into the
            // same ImageView, using margin as its size. Without a start box, the row just pads
            // both sides by sidePadding.
            if (asset != null && !iconOnRight && !iconCircle && !(align == FormAlignment.ALIGN_TO_CENTER)) {
                int iconFinalColor = color == 0 ? (filled ? -1 : StyleGuide.COLOR.PRIMARY) : color;
                Drawable ic = UiUtils.getTintedDrawableByName(iconFinalColor, asset);
                final int origWidth = ic.getMinimumWidth();
                int margin = Math.max(origWidth, (int) (density * 30));
                int buttonWidth = sidePadding * 2 + margin;

                LinearLayout.LayoutParams galleryButtonLp = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);

                ImageView galleryImage = new ImageView(getContext());
                galleryImage.setImageDrawable(ic);
                galleryImage.setScaleType(ImageView.ScaleType.CENTER);
                galleryImage.setLayoutParams(galleryButtonLp);

                if (StyledTextFormatter.isRtl()) {
                    lp.weight = 1.0f;
                    layout.addView(btn);
                    layout.addView(galleryImage);
                } else {
                    layout.addView(galleryImage);
                    layout.addView(btn);
                }

                Handler uiHandler = new Handler();
                if (webImageUrl != null && webImageUrl.length() > 0) {
                    new Thread(new RemoteImageTask(margin, 1, webImageUrl, uiHandler, galleryImage)).start();
                }
            } else {
                layout.setPadding(sidePadding, paddingVert, sidePadding, paddingVert);
                layout.addView(btn);
            }
            // Checks for "<br" without the closing bracket, so both <br> and <br/> count.
            boolean hasForcedRowBreak = s3.contains("<br");
            // For centered rows, multi-line captions get the icon on one side and an invisible
            // copy on the other, so the text stays centered. Single-line captions get an ImageSpan
            // over the first three characters of "abc  ", placed in front of the caption so the
            // icon flows with the text.
            if (asset != null && !iconOnRight && !iconCircle && align == FormAlignment.ALIGN_TO_CENTER) {
                if (hasForcedRowBreak) {
                    int iconFinalColor = color == 0 ? (filled ? -1 : StyleGuide.COLOR.PRIMARY) : color;
                    Drawable ic = UiUtils.getTintedDrawableByName(iconFinalColor, asset);
                    Drawable dummyRight = UiUtils.getTintedDrawableByName(0, asset);
                    dummyRight.setAlpha(0);

                    btn.setPadding(0, 0, 0, 0);
                    btn.setCompoundDrawablePadding(sidePadding);
                    if (StyledTextFormatter.isRtl()) {
                        btn.setCompoundDrawablesWithIntrinsicBounds(dummyRight, null, ic, null);
                    } else {
                        btn.setCompoundDrawablesWithIntrinsicBounds(ic, null, dummyRight, null);
                    }
                } else {
                    layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    Drawable ic = UiUtils.getTintedDrawableByName(StyleGuide.COLOR.PRIMARY, asset);

                    SpannableString or = new SpannableString("abc  ");
                    or.setSpan(new ImageSpan(ic, ImageSpan.ALIGN_BASELINE), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    CharSequence combined = TextUtils.concat(or, StyledTextFormatter.formatText(filled ? -1 : textColor, s3, textStyle));
                    btn.setText(combined);
                    int verticalPadding = (int) (density * 5);
                    layout.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
                }
            }

            // The caption is made unclickable so taps reach the row, which holds the tag and
            // listener. The ripple uses the row's current fill as content and the light background
            // color as its mask.
            btn.setClickable(false);
            layout.setTag(tag);
            layout.setClickable(true);
            layout.setOnClickListener(listener);
            ColorDrawable bgDrawable = new ColorDrawable(StyleGuide.COLOR.BACKGROUND_LIGHT);
            RippleDrawable rd = new RippleDrawable(ColorStateList.valueOf(StyleGuide.COLOR.TOUCH_INDICATOR_DARK), layout.getBackground(), bgDrawable);
            layout.setBackground(rd);

            // Right and top icons use the same tint rule as the start icon: white on filled rows,
            // the primary color when color is 0, otherwise the given color. The caption's padding
            // is cleared first.
            if (iconOnRight || iconCircle) {
                int iconFinalColor = color == 0 ? (filled ? -1 : StyleGuide.COLOR.PRIMARY) : color;
                Drawable ic = UiUtils.getTintedDrawableByName(iconFinalColor, asset);

                btn.setPadding(0, 0, 0, 0);
                if (iconOnRight) {
                    btn.setCompoundDrawablePadding(sidePadding);
                    if (StyledTextFormatter.isRtl()) btn.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
                    else btn.setCompoundDrawablesWithIntrinsicBounds(null, null, ic, null);
                } else {
                    btn.setGravity(Gravity.CENTER);
                    btn.setCompoundDrawablesWithIntrinsicBounds(null, ic, null, null);
                    btn.setCompoundDrawablePadding((int)(density * 8.0));
                }
            }

            // The arrow call sets all four compound drawables, so it removes any icon the branches
            // above placed on the caption. Rows without an asset also lose their caption padding.
            if (showArrow) {
                btn.setCompoundDrawablePadding(0);
                if (asset == null)
                    btn.setPadding(0, 0, 0, 0);

                if (StyledTextFormatter.isRtl()) {
                    btn.setCompoundDrawablesWithIntrinsicBounds(UiUtils.getTintedDrawableByName(
                            filled ? -1 : StyleGuide.COLOR.PRIMARY, "action/arrow_left"), null, null, null);
                } else {
                    btn.setCompoundDrawablesWithIntrinsicBounds(null, null, UiUtils.getTintedDrawableByName(
                            filled ? -1 : StyleGuide.COLOR.PRIMARY, "action/arrow_right"), null);
                }
            }

            // With a badge image, the row and the badge are wrapped in a FrameLayout; the badge is
            // anchored top-end and shifted 2 dip outward. The wrapper is returned before the
            // empty-tag check and elevation below, so a badged row stays clickable even with tag
            // "".
            if (bgAssetName != null) {
                FrameLayout container = new FrameLayout((getContext()));
                ImageView bgImage = new ImageView(getContext());
                bgImage.setImageDrawable(UiUtils.getTintedDrawableByName(0, bgAssetName));

                int offset = (int)(density * -2);
                bgImage.setPadding(0, offset, offset, 0);
                bgImage.setScaleType(ImageView.ScaleType.CENTER);

                FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                bgImage.setLayoutParams(containerLp);

                container.addView(layout);
                container.addView(bgImage);

                if (StyledTextFormatter.isRtl()) {
                    // Mirrors the badge horizontally and moves it to the top-left corner for
                    // right-to-left layouts.
                    bgImage.setScaleX(-1.0F);
                    int rtlOffset = (int)(density * -2);
                    bgImage.setPadding(rtlOffset, rtlOffset, 0, 0);
                    FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                    bgImage.setLayoutParams(lp2);
                }

                return container;
            }

            // An empty tag leaves the row unclickable, so its listener never fires. A null tag
            // throws here and ends in the catch below.
            if (tag.length() == 0) {
                layout.setClickable(false);
            }
            layout.setElevation(UiUtils.dipToPx(1.4f, this.getContext()));

            return layout;
        } catch (Exception e) {
            Log.d("alex", e.toString());
        }

        return null;
    }

    /**
     * Builds a white rounded button with a logo bitmap read from a fixed asset file (null if it is
     * missing), a hairline border and a soft shadow. RoundedBitmapLayout draws them from the
     * paints built here, and the text label carries the tag and listener.
     */
    public final RoundedBitmapLayout createGoogleButton(String caption, String tag, int bgColor, View.OnClickListener listener) {
        int padding = sidePadding;
        int strokeWidth = (int) (density * 1.0f);
        int shadowSize = (int) (3.0f * density);
        float cornerRadius = density * 2.0f;

        Paint fillPaint = new Paint();
        fillPaint.setColor(bgColor);
        Paint.Style fill = Paint.Style.FILL;
        fillPaint.setStyle(fill);

        Paint shadowPaint = new Paint();
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setStyle(fill);
        shadowPaint.setShadowLayer(1.5f * density, 0.0f, density * 0.75f, 0x3f000000);

        Paint borderPaint = new Paint();
        borderPaint.setColor(StyleGuide.COLOR.SEPARATOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density * 1.0f);

        Path path = new Path();
        Bitmap logo = null;
        try {
            InputStream istream = getContext().getAssets().open("google_sigin.png");
            logo = BitmapFactory.decodeStream(istream);
            istream.close();
        } catch (Exception ignored) {
        }

        RoundedBitmapLayout layout = new RoundedBitmapLayout(getContext(), fillPaint, padding, strokeWidth, shadowSize, cornerRadius,
                shadowPaint, borderPaint, path, logo);
        // Software rendering is used because hardware acceleration on older API levels does not
        // draw setShadowLayer for shapes, only for text.
        layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        layout.setBackgroundColor(Color.WHITE);
        layout.setClipToOutline(true);
        layout.setClipChildren(true);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView label = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        label.setGravity(Gravity.CENTER);
        label.setMinimumHeight((int) (density * 50));
        label.setTypeface(Typeface.DEFAULT);
        label.setAllCaps(false);
        label.setText(Strings.translate(caption));
        label.setTextColor(StyleGuide.COLOR.TEXT_BODY);
        label.setLayoutParams(lp);
        label.setClickable(true);
        label.setOnClickListener(listener);
        label.setTag(tag);
        label.setMinimumWidth((int) (density * 180));
        layout.addView(label);
        return layout;
    }

    /**
     * Builds a centered icon row. Local assets are tinted right away and sized to their own height
     * plus padding; http URLs load on a background ImageLoadTask with IconRefSize as the size
     * hint. The tag, CircleColor and AlignStart steps then adjust background and layout, in that
     * order.
     */
    public final ImageView createIcon (JSONObject itemObj, View.OnClickListener listener) throws JSONException {
        ImageView view = new ImageView(getContext());

        int margin = (int)(density * 10);

        int color = itemObj.isNull("Color") ? StyleGuide.COLOR.PRIMARY : StyledTextFormatter.resolveColor(-1, itemObj.getString("Color"));
        int backgroundColor = itemObj.isNull("BgColor") ? 0 : StyledTextFormatter.resolveColor(-1, (itemObj.getString("BgColor")));
        String tag = "";
        final boolean bigMargins = parseYesNo(itemObj.optString("BigMargins", ""));
        final String asset = itemObj.optString("Icon", "");

        view.setBackgroundColor(backgroundColor);

        int circleColor = itemObj.isNull("CircleColor") ? 0 : StyledTextFormatter.resolveColor(-1, itemObj.getString("CircleColor"));
        float maxCircleSize = itemObj.optInt("MaxCircleSize", 0);
        maxCircleSize = density * maxCircleSize;

        int size = itemObj.optInt("IconRefSize", 0);
        // A colored circle enlarges the reference size by 10%: IconRefSize 40 becomes 44, and
        // since the cast truncates, 45 becomes 49.
        if (circleColor != 0) size = (int) (size * 1.1);
        int padding = bigMargins ? margin * 3 : margin;

        try {
            if (asset.toLowerCase().startsWith("http")) {
                Handler uiHandler = new Handler();
                ImageLoadTask runnable = new ImageLoadTask(this, asset, size, uiHandler, view);
                new Thread(runnable).start();
            } else {
                Drawable image = UiUtils.getTintedDrawableByName(color, asset);
                view.setImageDrawable(image);
                // Assets ending in .png skip this second setTint call; other assets get the color
                // applied again on top of the tinted lookup.
                if (color != 0 && !asset.endsWith(".png"))
                    image.setTint(color);
                // Height is the drawable's minimum height plus padding on both sides, so a 72 px
                // icon with 20 px padding gives a 112 px row. Remote icons get no layout params
                // here.
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding * 2 + image.getMinimumHeight()));
            }
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setPadding(sidePadding, padding, sidePadding, padding);

            final String alignStart = itemObj.optString("AlignStart", "");
            // AlignStart pins the icon to the start edge with tiny margins and makes it square.
            // With WRAP_CONTENT params (-2), max picks minButtonSize, so width and height both
            // become that size.
            if (parseYesNo(alignStart)) {
                if (view.getLayoutParams() == null) view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                layoutParams.gravity = StyledTextFormatter.isRtl() ? Gravity.END : Gravity.START;

                layoutParams.width = layoutParams.height = Math.max(layoutParams.height, UiUtils.minButtonSize);
                final int margins = getContext().getResources().getDimensionPixelSize(R.dimen.margin_tiny);
                layoutParams.setMargins(margins, margins, margins, margins);
            }

            if (!itemObj.isNull("Tag")) {
                tag = itemObj.getString("Tag");
            }
            // Only tagged icons are clickable. Their background becomes a ripple, which replaces
            // the BgColor fill set above.
            if (tag.length() > 0) {
                view.setTag(tag);
                view.setOnClickListener(listener);
                view.setClickable(true);
                ColorDrawable bgDrawable = new ColorDrawable(StyleGuide.COLOR.BACKGROUND_LIGHT);
                Drawable rd = UiUtils.createRippleDrawable(null, bgDrawable, true);
                view.setBackground(rd);
            }

            // A circle background replaces any ripple. Layout params are reset to full width with
            // height IconRefSize x density + 2 x padding, capped by MaxCircleSize in dip, which
            // discards AlignStart's gravity and margins. At density 2 with size 44 and padding 20:
            // 88 + 40 = 128 px, capped to 100 px by MaxCircleSize 50.
            if (circleColor != 0) {
                view.setBackground(new CircleDrawable(circleColor));
                int targetSizePx = (int) (size * density + padding * 2);
                if (maxCircleSize > 0) {
                    targetSizePx = (int) Math.min(targetSizePx, maxCircleSize);
                }
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, targetSizePx));
            }

            return view;
        } catch (Exception e) {
            Log.d("alex", e.toString());
        }

        return null;
    }

    /**
     * Builds an icon button pinned inside a field's RelativeLayout container. The left variant is
     * 60 dip wide, white with a border and a title-colored icon; the right variant is 50 dip on
     * the primary color with a white icon. It stretches from the container top to the field's
     * bottom, so the field must already have an id.
     */
    public final ImageView createFieldIcon(FormEditText editText, String asset, String tag, boolean toLeft, View.OnClickListener listener) {
        Drawable ic = UiUtils.getTintedDrawableByName(toLeft ? StyleGuide.COLOR.TITLE : -1, asset);
        final int width = toLeft ? 60 : 50;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (width * density), LayoutParams.MATCH_PARENT);
        lp.addRule(toLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, editText.getId());

        ImageView image = new ImageView(getContext());
        image.setImageDrawable(ic);
        image.setTag(tag);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setLayoutParams(lp);
        image.setBackgroundColor(toLeft ? Color.WHITE : StyleGuide.COLOR.PRIMARY);
        if (toLeft) {
            image.setBackground(BorderDrawable.create(getContext(), Color.WHITE, StyleGuide.COLOR.SEPARATOR, 11));
        }
        if (listener != null) {
            image.setClickable(true);
            // The click goes through a BadgeClickListener, which receives both the field and the
            // outer listener.
            image.setOnClickListener(new BadgeClickListener(this, editText, listener, 1));
        }
        return image;
    }

    /**
     * Builds an image or video view for an Image item and sizes it through wrapWithBadge. As used
     * here, noPadding chooses a plain BitmapView, icon is the badge asset, absttermData is the
     * maximum height fraction and scale is the KeepRatio flag. Any exception, such as unreadable
     * video metadata, returns null.
     */
    public final View createImage(JSONObject itemObj, String filename, boolean noPadding, String icon, float absttermData, boolean scale, String tag) {
        String filename2 = filename;
        View view;
        float ratio;
        boolean video = filename2.endsWith(".mp4");
        Bitmap bitmap = null;
        try
        {
            // For .mp4 files the aspect ratio comes from the video metadata as height over width.
            // Missing metadata makes parseInt fail, and the whole item returns null.
            if (video) {
                String fname = FileUtils.pathForAsset(filename2, getContext());
                view = createVideo(fname, null);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                int width, height;
                try {
                    mmr.setDataSource(fname);
                    width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } finally {
                    mmr.release();
                }
                ratio = (float) height / width;
            } else {
                // Bitmap lookup order: an absolute file path first, then a drawable resource of
                // that name, which overrides the file when both exist, then an asset file. Asset
                // names without .png or .jpg get .jpg appended, so "cover" opens "cover.jpg".
                try {
                    File f = new File(filename2);
                    if (f.isAbsolute()) bitmap = BitmapFactory.decodeFile(filename2);
                } catch (Exception ex) {
                    bitmap = null;
                }
                final int resourceId = AssetUtils.getDrawableResourceId(filename2);
                if (resourceId != 0) {
                    bitmap = BitmapFactory.decodeResource(getContext().getResources(), resourceId);
                }

                if (bitmap == null) {
                    try {
                        String assetName = !filename2.endsWith(".png") && !filename2.endsWith(".jpg") ? filename2.concat(".jpg") : filename2;

                        InputStream istream = getContext().getAssets().open(assetName);
                        bitmap = BitmapFactory.decodeStream(istream);
                        istream.close();
                    } catch (Exception ignored) {
                    }
                }

                // A missing bitmap gives ratio 1, which makes a square placeholder.
                ratio = bitmap == null ? 1.0f : (float) bitmap.getHeight() / bitmap.getWidth();

                // Holds the content width: screen width minus sidePadding on both sides, e.g. 1080
                // - 2 x 45 = 990 px. Bitmaps are pre-scaled to it, so a 2000x1000 image becomes
                // 990x495.
                int margin = getContext().getResources().getDisplayMetrics().widthPixels - sidePadding * 2;
                if (noPadding) {
                    BitmapView bitmapView = new BitmapView(getContext(), noPadding);
                    view = bitmapView;
                    if (bitmap != null) {
                        bitmapView.bitmap = Bitmap.createScaledBitmap(bitmap, margin, (int) (margin * ratio), true);
                    }
                } else if (!itemObj.isNull("RoundedCorners") && parseYesNo(itemObj.getString("RoundedCorners"))) {
                    ShapeableImageView imageView = new ShapeableImageView(getContext());
                    view = imageView;

                    // Rounded corners use the corner_radius_frame dimension on all four corners.
                    // KeepRatio chooses CENTER_CROP; otherwise the image is stretched with FIT_XY.
                    ShapeAppearanceModel.Builder builder = imageView.getShapeAppearanceModel().toBuilder();
                    float cornerRadius = getContext().getResources().getDimension(R.dimen.corner_radius_frame);
                    builder.setAllCornerSizes(cornerRadius);

                    imageView.setShapeAppearanceModel(builder.build());
                    view.setClipToOutline(true);

                    if (bitmap != null) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, margin, (int)(margin * ratio), true);
                        imageView.setImageBitmap(scaledBitmap);
                    }

                    imageView.setScaleType(scale ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
                } else {
                    DrawableView drawableView = new DrawableView(getContext(), null);
                    view = drawableView;
                    view.setClipToOutline(true);
                    if (bitmap != null) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, margin, (int)(margin * ratio), true);
                        drawableView.setBitmap(scaledBitmap);
                    }
                    // The default view fills its bounds with AspectFill; KeepRatio switches it to
                    // AspectFit.
                    drawableView.setScaleType(ScaleMode.AspectFill);
                    if (scale) {
                        drawableView.setScaleType(ScaleMode.AspectFit);
                    }
                }

                // With no local bitmap and an http name, the view shows the separator color while
                // a RemoteImageTask fetches the image in the background at the content width.
                if (bitmap == null && filename2.toLowerCase().startsWith("http")) {
                    view.setBackgroundColor(StyleGuide.COLOR.SEPARATOR);
                    Handler loader = new Handler();
                    new Thread(new RemoteImageTask(margin, 2, filename2, loader, view)).start();
                }
            }
            view.setTag(tag);

            // NoPadding YES is passed as wrapWithBadge's last argument and removes the side
            // margins. TopMargin defaults to YES but never applies to videos or to BitmapView
            // images.
            boolean disableTopMargin = !itemObj.isNull("NoPadding") && parseYesNo(itemObj.getString("NoPadding"));
            boolean useTopMargin = (itemObj.isNull("TopMargin") || parseYesNo(itemObj.getString("TopMargin"))) && !video && !noPadding;

            return wrapWithBadge(view, ratio, icon, absttermData, useTopMargin, disableTopMargin);
        } catch (Exception e) {
            Log.w(FormLayout.class.getSimpleName(), "RobinLeeMemo.createImage: Exception " + e.getMessage());
            return null;
        }
    }

    /**
     * Runs after RelativeLayout has placed the children, then moves the scroll view's bounds
     * directly with setTop and setBottom. The next layout pass resets those bounds, so these
     * adjustments must be repeated on every pass.
     */
    @Override
    public final void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        FormLayout bottomView = bottomForm;
        View topView = topForm;

        if (verticalAlign ==  VerticalAlign.ALIGN_TO_TOP) {
            int scrollTop = 0;
            // The top offset is the top sub-form height plus the title bar height, and never less
            // than where the layout already put the scroll view: a 100 px top form and a 147 px
            // bar give 247 px.
            if (topView != null) scrollTop = topView.getHeight();
            if (titleBar != null) scrollTop += titleBar.getHeight();

            if (scrollTop < scrollView.getTop()) scrollTop = scrollView.getTop();
            int prevScrollY = scrollView.getScrollY();
            int prevTop = scrollView.getTop();
            scrollView.setTop(scrollTop);

            // When the top edge moved and the content was already scrolled, the scroll position is
            // pushed down by the new top offset. This happens only when overlayBottom is set on
            // this form, as addHeaderRow does.
            if (prevScrollY != 0 && prevTop != scrollTop && overlayBottom) {
                scrollView.scrollTo(0, prevScrollY + scrollTop);
            }

            // An overlaid bottom form is made transparent, and the scroll view gets bottom padding
            // equal to its height plus sidePadding so the last item can scroll clear of it.
            // Otherwise the scroll view simply ends at the bottom form's top edge.
            if (bottomView != null) {
                if (bottomView.overlayBottom) {
                    bottomView.setBackgroundColor(getContext().getColor(R.color.background_transparent));
                    scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), bottomView.getHeight() + sidePadding);
                } else {
                    scrollView.setBottom(bottomView.getTop());
                }
            }

            // Content is drawn into the padding instead of being clipped there, so content
            // scrolled beneath an overlaid bottom form stays visible through it.
            scrollView.setClipToPadding(false);
        }

        if (verticalAlign == VerticalAlign.ALIGN_TO_CENTER) {
            // Centers the scroll view in the height left after padding and the sub-forms. With
            // 1800 px, a 200 px bottom form, a 100 px top form and 900 px of content, avail is
            // 1500 and the top is (1500 - 900) / 2 + 100 = 400 px. If the result is 0 or negative,
            // the scroll view keeps its position.
            int availHeight = bottom - top - getPaddingTop() - getPaddingBottom();
            if (bottomView != null) {
                availHeight -= bottomView.getHeight();
            }
            int topHeight = 0;
            if (topView != null) {
                availHeight -= topView.getHeight();
                topHeight = topView.getHeight();
            }

            int scrollHeight = scrollView.getHeight();
            int scrollTop = (availHeight - scrollHeight) / 2 + topHeight;
            if (scrollTop > 0) {
                scrollView.setTop(scrollTop);
                scrollView.setBottom(scrollView.getTop() + scrollHeight);
            }
        }
    }

    /**
     * Turns one JSON item into a view by matching Type case-insensitively. Unknown types return
     * null, which buildLayout and frames skip. Exceptions are not caught here, so one malformed
     * item stops the rest of the list being built. textColor is used only by separators, as the
     * label backdrop.
     */
    public final View createItemView (JSONObject itemObj, int textColor, View.OnClickListener listener) throws Exception {
        View result = null;
        String type = itemObj.getString("Type");

        // EmailField: a rounded, clipped container holds the field, an optional submit icon on the
        // right and an optional decoration icon on the left; the icons sit beside the field
        // through its margins.
        if (type.equalsIgnoreCase("EmailField")) {
            final String icon = itemObj.optString("Icon", null);
            final String text = itemObj.isNull("Text") ? "" : itemObj.getString("Text");
            final FormAlignment align = itemObj.isNull("Align") ? FormAlignment.ALIGN_TO_LEFT : parseAlign(itemObj.getString("Align"));
            final String placeholder = itemObj.getString("Placeholder");
            final String leftIcon = itemObj.optString("LeftIcon", null);
            final String tag = itemObj.getString("Tag");

            float radius = density * StyledTextFormatter.defaultIndent;
            int strokeColor = StyleGuide.COLOR.SEPARATOR;

            Paint background0 = new Paint();
            background0.setColor(strokeColor);
            background0.setStyle(Paint.Style.STROKE);
            background0.setStrokeWidth(density * 1.0f);

            Path clipPath1 = new Path();
            ClippedRoundLayout container = new ClippedRoundLayout(this, getContext(), clipPath1, radius, background0, 1);
            container.setBackgroundColor(Color.TRANSPARENT);
            container.setPadding(sidePadding, 0, sidePadding, 0);

            // The margins keep 50 dip free for the submit icon and 60 dip for the left icon, but
            // only when Icon is set; a LeftIcon without Icon gets no left margin.
            RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(density * 50));
            if (icon != null) {
                containerLp.setMargins(leftIcon != null ? (int)(density * 60) : 0, 0, (int)(density * 50), 0);
            }

            FormEditText form = createTextField(placeholder, text, tag, true, 0);
            form.setId(View.generateViewId());
            form.setLayoutParams(containerLp);
            form.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            if (align == FormAlignment.ALIGN_TO_CENTER) {
                form.setGravity(Gravity.CENTER);
            }

            if (icon != null) {
                form.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            // Replaces the editor action listener that createTextField installed, so the keyboard
            // action reaches the item's listener through this field.
            form.setOnEditorActionListener(new ActionEditorListener(this, form, listener, 2));

            if (icon != null) {
                View image = createFieldIcon(form, icon, tag, false, listener);
                image.setBackground(UiUtils.createRippleDrawable(image.getBackground(), null, true));
                image.setContentDescription("Email submit");
                container.addView(image);
            }
            // With a left icon, the field's own border is replaced by one built with corner flag
            // 4. The icon gets no listener, so it is only decoration.
            if (leftIcon != null) {
                form.setBackground(BorderDrawable.create(getContext(), -1, strokeColor, 4));
                container.addView(createFieldIcon(form, leftIcon, tag, true, null));
            }
            container.addView(form);
            result = container;
        } else if (type.equalsIgnoreCase("frame")) {
            // frame: a MaterialCardView wraps a vertical CollapsibleFrame, and the child items are
            // built recursively with white (-1) as the separator label backdrop.
            int padding = sidePadding;
            int strokeWidth = (int) (density * 1);
            int margin = (int) (3 * density);
            float roundRadius = density * StyledTextFormatter.defaultIndent;
            // BgColor defaults to -1, opaque white, and FrameColor to 0, which gives the card
            // stroke no visible color.
            int bgColor = itemObj.isNull("BgColor") ? -1 : StyledTextFormatter.resolveColor(-1, itemObj.getString("BgColor"));
            int strokeColor = itemObj.isNull("FrameColor") ? 0 : StyledTextFormatter.resolveColor(-1, itemObj.getString("FrameColor"));

            Paint background0 = new Paint();
            background0.setColor(StyleGuide.COLOR.BACKGROUND_ALBUM_VIEW);

            Paint.Style fillStroke = Paint.Style.FILL;
            background0.setStyle(fillStroke);

            Paint background1 = new Paint();
            background1.setColor(bgColor);
            background1.setStyle(fillStroke);

            boolean hasShadow = itemObj.isNull("Shadow") ? true : parseYesNo(itemObj.getString("Shadow"));
            if (hasShadow) {
                background1.setShadowLayer(1.5f * density, 0, density * 0.75f, 0x3f000000);
            } else {
                background0.setColor(Color.TRANSPARENT);
            }

            MaterialCardView container = new MaterialCardView(getContext(), null);
            container.setRadius(roundRadius);
            // The card uses half the default elevation dimension.
            container.setElevation(getContext().getResources().getDimension(R.dimen.elevation_default) / 2);
            container.setStrokeColor(strokeColor);
            container.setStrokeWidth(2);

            CollapsibleFrame frame = new CollapsibleFrame(getContext());
            frame.setOrientation(LinearLayout.VERTICAL);
            container.addView(frame);
            LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            frameLp.setMargins(padding, strokeWidth, padding, margin);
            container.setLayoutParams(frameLp);

            final String tag = itemObj.isNull("Tag") ? "" : itemObj.getString("Tag");
            container.setTag(tag);
            frame.setTag(tag);

            String header = Strings.translate(itemObj.optString("Title"));
            // Collapsible is read with optString, which gives "" when it is missing, and "" reads
            // as NO.
            boolean isCollapsible = parseYesNo(itemObj.optString("Collapsible"));
            if (!TextUtils.isEmpty(header)) {
                Label headerView = new Label(getContext(), null);
                headerView.setStyle(StyleGuide.Style.H4);
                int iconColor = StyleGuide.COLOR.TITLE;
                headerView.setColor(iconColor);
                headerView.setGravity(Gravity.CENTER);
                int headerPadding = (int) BaseApplication.instance.getResources().getDimension(R.dimen.default_margin);
                int headerPaddingVert = headerPadding * 2;
                headerView.setPadding(headerPadding, headerPaddingVert, headerPadding, headerPaddingVert);
                headerView.setText(header);
                LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                headerView.setLayoutParams(headerLp);
                frame.addView(headerView);

                // Collapsible headers show a down arrow at the end, or at the start in
                // right-to-left, and are marked with Boolean.TRUE under R.id.tag. They toggle
                // through DrawableToggleClickListener, which holds both arrows and the frame.
                if (isCollapsible) {
                    Drawable ic0 = UiUtils.getTintedDrawable(R.drawable.action_arrow_down_mid, iconColor);
                    Drawable ic1 = UiUtils.getTintedDrawable(R.drawable.action_arrow_up_mid, iconColor);
                    headerView.setTag(R.id.tag, Boolean.TRUE);
                    if (StyledTextFormatter.isRtl()) {
                        headerView.setCompoundDrawablesWithIntrinsicBounds(ic0, null, null, null);
                    } else {
                        headerView.setCompoundDrawablesWithIntrinsicBounds(null, null, ic0, null);
                    }
                    headerView.setCompoundDrawablePadding(headerPadding);
                    headerView.setOnClickListener(new DrawableToggleClickListener(this, headerView, ic0, ic1, frame));
                }
            }

            JSONArray jframe = itemObj.getJSONArray("Frame");
            for (int l = 0; l < jframe.length(); l++) {
                View frameItem = createItemView(jframe.getJSONObject(l), -1, listener);
                if (frameItem != null) {
                    frame.addView(frameItem);
                }
            }
            // The frame background is set after the children are added and fills the card behind
            // them.
            frame.setBackgroundColor(bgColor);
            frame.setClipToOutline(true);
            frame.setClipChildren(true);

            // Without saved state a collapsible frame starts collapsed. If state was saved, its
            // Collapsed value decides, and a saved state without that key also counts as
            // collapsed.
            if (isCollapsible) {
                JSONObject savedState = frameStates.get(tag);
                setFrameCollapsed(frame, savedState == null || savedState.optBoolean("Collapsed", true));
            }

            String floatingIcon = itemObj.optString("Icon");
            if (!TextUtils.isEmpty(floatingIcon)) {
                int frameColor = itemObj.isNull("Color") ? 0 : StyledTextFormatter.resolveColor(-1, itemObj.getString("Color"));
                // With a floating Icon, the card is moved into an inflated layout and that layout
                // is returned. This path neither registers the card in namedViews nor gives it the
                // item listener.
                View topIcon = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.floating_top_icon, this, false);
                ((ImageView) topIcon.findViewById(R.id.icon)).setImageDrawable(UiUtils.getTintedDrawableByName(frameColor, floatingIcon));

                topIcon.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_ALBUM_VIEW);
                ((ViewGroup) topIcon.findViewById(R.id.container)).addView(container);

                return topIcon;
            } else {
                // tag is never null here because it falls back to "", so every frame without a
                // floating icon is registered and made clickable.
                if (namedViews == null) {
                    namedViews = new Hashtable<>();
                }
                if (tag != null) {
                    namedViews.put(tag, container);
                    container.setClickable(true);
                    container.setOnClickListener(listener);
                }
                return container;
            }
        } else if (type.equalsIgnoreCase("OTPField")) {
            // OTPField: Icon is required and becomes the submit button. The field is numeric and
            // monospaced at size 30, hides its cursor, and shows "******" until OtpTextWatcher
            // changes it.
            String icon = itemObj.getString("Icon");
            String text = itemObj.isNull("Text") ? "" : itemObj.getString("Text");
            String placeholder = itemObj.getString("Placeholder");
            String tag = itemObj.getString("Tag");

            float radius = density * StyledTextFormatter.defaultIndent;

            Paint background0 = new Paint();
            background0.setColor(StyleGuide.COLOR.SEPARATOR);
            background0.setStyle(Paint.Style.STROKE);
            background0.setStrokeWidth(density * 1.0f);
            Path clipPath1 = new Path();
            ClippedRoundLayout container = new ClippedRoundLayout(this, getContext(), clipPath1, radius, background0, 0);

            container.setBackgroundColor(Color.TRANSPARENT);
            container.setPadding(sidePadding, 0, sidePadding, 0);

            RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(density * 50));
            if (icon != null) {
                containerLp.setMargins(0, 0, (int) (density * 50), 0);
            }

            // The field is editable, so it joins editTexts; its six placeholder characters count
            // as non-empty for updateSubmitButton.
            FormEditText form = createTextField(placeholder, text, tag, true, 0);
            form.otpMode = true;
            form.setId(View.generateViewId());
            form.setLayoutParams(containerLp);
            form.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER);
            form.setImeOptions(EditorInfo.IME_ACTION_DONE);
            form.setTypeface(Typeface.MONOSPACE);
            form.setTextSize(30);
            form.setText("******");
            form.setCursorVisible(false);
            form.setGravity(Gravity.CENTER);
            form.addTextChangedListener(new OtpTextWatcher(form));
            form.setOnEditorActionListener(new ActionEditorListener(this, form, listener, 1));
            View image = createFieldIcon(form, icon, tag, false, listener);
            image.setContentDescription("OTP Submit");

            container.addView(image);

            container.addView(form);
            result = container;
        } else if (type.equalsIgnoreCase("PhoneField")) {
            // PhoneField: a country-code label, a weighted number field and an optional submit
            // icon share one rounded row. The label starts as "+1 " and opens the country picker
            // through FieldClickListener.
            final String icon = itemObj.optString("Icon", null);
            final String text = itemObj.isNull("Text") ? "" : itemObj.getString("Text");
            final String placeholder = itemObj.getString("Placeholder");
            final String tag = itemObj.getString("Tag");

            final float radius = density * StyledTextFormatter.defaultIndent;
            final int strokeColor = StyleGuide.COLOR.SEPARATOR;

            Paint g = new Paint();
            g.setColor(strokeColor);
            g.setStyle(Paint.Style.STROKE);
            g.setStrokeWidth(density * 1.0f);

            Path clipPath = new Path();
            RoundedClipLayout container = new RoundedClipLayout(this, getContext(), clipPath, radius, g);

            container.setBackgroundColor(Color.TRANSPARENT);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setPadding(sidePadding, 0, sidePadding, 0);

            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(0, (int) (density * 50));
            btnLp.weight = 1.0f;

            FormEditText form = createTextField(placeholder, text, tag, true, 0);
            form.setLayoutParams(btnLp);

            form.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER);
            form.setImeOptions(EditorInfo.IME_ACTION_DONE);

            form.setBackground(BorderDrawable.create(getContext(), Color.WHITE, strokeColor, 14));

            if (StyledTextFormatter.isRtl()) {
                form.setTextDirection(View.TEXT_DIRECTION_RTL);
            }

            form.setOnEditorActionListener(new ActionEditorListener(this, form, listener, 0));

            LinearLayout.LayoutParams codeLplayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            codeLplayout.weight = 0;

            Label codeLabel = new Label(this.getContext(), null);
            codeLabel.setLayoutParams(codeLplayout);

            codeLabel.setGravity(Gravity.CENTER);
            int pad = sidePadding;
            codeLabel.setPadding(pad, 0, pad, 0);

            codeLabel.setBackground(BorderDrawable.create(getContext(), Color.WHITE, strokeColor, 27));
            codeLabel.setText(StyledTextFormatter.formatText(0, "+1 ", null));

            codeLabel.setClickable(true);
            codeLabel.setOnClickListener(new FieldClickListener(this, form, 1));

            if (this.phoneCountryPicker == null) {
                this.phoneCountryPicker = new CountryCodeFragment();
            }

            // The picker loads its codes and resets its selection for every PhoneField. getContext
            // must be an Activity, or the cast throws out of createItemView.
            CountryCodeFragment picker = this.phoneCountryPicker;
            Activity activity = (Activity) getContext();
            picker.codeLabel = codeLabel;
            picker.loadCountryCodes(activity);
            picker.selectCountry(null);

            // A preset number selects the first country, in the order the JSON keys iterate, whose
            // "+" plus first code is a prefix of it, and the field keeps the rest: "+4412345" with
            // code 44 shows 12345. Entries that fail to parse are skipped. With no match, the full
            // text stays and the reset selection remains.
            if (text.length() > 1) {
                String phoneCountryCode = null;
                CountryCodeFragment o = this.phoneCountryPicker;
                Iterator<String> keys = o.countryCodes.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        String code = "+" + o.countryCodes.getJSONObject(key).getJSONArray("code").getString(0);
                        if (!text.startsWith(code)) {
                            continue;
                        }
                        o.selectCountry(key);
                        phoneCountryCode = code;
                        break;
                    } catch (Exception e) {
                        continue;
                    }
                }
                if (phoneCountryCode != null) {
                    String line = text.substring(phoneCountryCode.length());
                    form.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TEXT_ACCENT, line, ""));
                }
            }
            container.addView(codeLabel);
            container.addView(form);

            if (icon != null) {
                LinearLayout.LayoutParams btnLp2 = new LinearLayout.LayoutParams((int) (density * 50),
                        LayoutParams.MATCH_PARENT);
                btnLp2.gravity = Gravity.END;
                btnLp2.weight = 0;

                ImageView image = new ImageView(this.getContext());
                image.setImageDrawable(UiUtils.getTintedDrawableByName(-1, icon));
                image.setTag(tag);
                image.setBackgroundColor(StyleGuide.COLOR.PRIMARY);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setLayoutParams(btnLp2);

                image.setClickable(true);
                image.setOnClickListener(new BadgeClickListener(this, form, listener, 0));

                image.setContentDescription("Phone submit");

                container.addView(image);
            }

            result = container;
        } else if (type.equalsIgnoreCase("TextField")) {
            // TextField: 50 dip tall, or 100 dip with MultiLine, which also allows wrapping, puts
            // the text at the top and adds the field's vertical padding.
            final String text = itemObj.isNull("Text") ? "" : itemObj.getString("Text");
            boolean focusable = itemObj.isNull("Editable") ? true : parseYesNo(itemObj.getString("Editable"));
            boolean multiline = itemObj.isNull("MultiLine") ? false : parseYesNo(itemObj.getString("MultiLine"));

            FormAlignment align = itemObj.isNull("Align") ? FormAlignment.ALIGN_TO_LEFT : parseAlign(itemObj.getString("Align"));
            String placeholder = itemObj.getString("Placeholder");
            String tag = itemObj.getString("Tag");
            final String imeOption = itemObj.optString("ImeOption",null);

            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);

            container.setPadding(sidePadding, 0, sidePadding, 0);
            final int height = multiline ? 100 : 50;
            LinearLayout.LayoutParams fieldLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int)(height * density));

            FormEditText form = createTextField(placeholder, text, tag, focusable, 32);
            form.setLayoutParams(fieldLp);

            if (multiline) {
                form.setSingleLine(false);
                form.setImeOptions(EditorInfo.IME_ACTION_DONE);
                form.setGravity(Gravity.TOP);
                int start = getContext().getResources().getDimensionPixelSize(R.dimen.field_horizontal_padding);
                int top = getContext().getResources().getDimensionPixelSize(R.dimen.field_vertical_padding);
                form.setPadding(start, top, start, top);
            }

            // ImeOption names an EditorInfo constant, looked up by reflection after upper-casing,
            // so "ime_action_next" gives IME_ACTION_NEXT. Unknown names are ignored and the IME
            // options set earlier stay.
            if (imeOption != null) {
                try {
                    Field field = EditorInfo.class.getField(imeOption.toUpperCase());
                    int val = field.getInt(null);
                    form.setImeOptions(val);
                } catch (Exception ignored) { }
            }

            if (align == FormAlignment.ALIGN_TO_CENTER) {
                form.setGravity(Gravity.CENTER);
                form.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }

            // Special tags: PASSWORD masks the input, MAIL switches to email input, and COUPON
            // forces ASCII capitals with URI input, overwriting any IME option set above.
            if (tag != null) {
                if (tag.equalsIgnoreCase("PASSWORD")) {
                    form.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (tag.equalsIgnoreCase("MAIL")) {
                    form.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
                if (tag.equalsIgnoreCase("COUPON")) {
                    form.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII);
                    form.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_URI);
                }
            }

            container.addView(form);
            result = container;
        } else if (type.equalsIgnoreCase("Text")) {
            // Text: returns null for an empty Text. Color takes precedence over TextColor. A Link
            // or a non-empty Tag makes the text tappable, with 8 dip of vertical padding and a
            // ripple background.
            final String text = itemObj.getString("Text");
            final String style = itemObj.isNull("Style") ? "" : itemObj.getString("Style");
            final int color = itemObj.isNull("Color") ? 0 : StyledTextFormatter.resolveColor(-1, itemObj.getString("Color"));
            String link = itemObj.isNull("Link") ? null : itemObj.getString("Link");
            int txtColor = color == 0 ? (itemObj.isNull("TextColor") ? 0 : StyledTextFormatter.resolveColor(-1, itemObj.getString("TextColor"))) : color;
            FormAlignment align = itemObj.isNull("Align") ? FormAlignment.ALIGN_TO_CENTER : parseAlign(itemObj.getString("Align"));
            final String tag = itemObj.isNull("Tag") ? "" : itemObj.getString("Tag");

            boolean b = tag.length() > 0;
            if (text == null || text.length() == 0) return null;

            final int imageColor = itemObj.isNull("IconColor") ? 0 : StyledTextFormatter.resolveColor(-1, itemObj.getString("IconColor"));
            final String icon = itemObj.optString("Icon", null);

            View.OnClickListener sideClickListener = b ? listener : null;

            if (link != null) {
                // A link opens externally when External is true, when it points outside the app's
                // own site, or when it matches one of the listed pages of that site;
                // LinkClickListener receives that choice.
                boolean openExternal = link.startsWith("https://vendor.example/privacy-policy") || link.equals("https://vendor.example/discover") || itemObj.optBoolean("External", false) || (!link.startsWith("https://www.vendor.example") && !link.startsWith("https://vendor.example"));
                sideClickListener = new LinkClickListener(this, openExternal, link, 0);
            }

            boolean isPadded = itemObj.isNull("Padding") ? false : parseYesNo(itemObj.getString("Padding"));
            if (itemObj.isNull("ExtraSideMargins") ? false : parseYesNo(itemObj.getString("ExtraSideMargins"))) {
                isPadded = true;
            }

            final boolean isButtonHeight = parseYesNo(itemObj.optString("ButtonHeight", "NO"));
            String str = Strings.resolveText(text);

            // Horizontal padding is gapPadding, doubled when Padding or ExtraSideMargins is YES.
            int verticalPadding = sideClickListener != null ? (int)(density * 8) : 0;
            int padding = gapPadding;
            if (isPadded) {
                padding *= 2;
            }

            TextView tv = new TextView(this.getContext());
            tv.setGravity((align == FormAlignment.ALIGN_TO_CENTER ? Gravity.CENTER : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            tv.setText(StyledTextFormatter.formatText(txtColor, str, style));
            tv.setPadding(padding, verticalPadding, padding, verticalPadding);

            if (align == FormAlignment.ALIGN_TO_LEFT && StyledTextFormatter.isRtl()) tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

            if (icon != null) {
                Drawable d = UiUtils.getTintedDrawableByName(imageColor, icon);
                tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                tv.setCompoundDrawablePadding(gapPadding / 2);
            }

            if (sideClickListener != null) {
                tv.setTag(tag);
                tv.setClickable(true);
                tv.setOnClickListener(sideClickListener);
                ColorDrawable bgDrawable = new ColorDrawable(StyleGuide.COLOR.BACKGROUND_LIGHT);
                Drawable rd = UiUtils.createRippleDrawable(null, bgDrawable, true);
                tv.setBackground(rd);
            }
            if (isButtonHeight) {
                tv.setMinHeight(getResources().getDimensionPixelSize(R.dimen.min_btn_size));
            }
            result = tv;
        } else if (type.equalsIgnoreCase("Seperator") || type.equalsIgnoreCase("Separator")) {
            // Separator, accepted under both spellings. Padding defaults to YES, which gives a 20
            // dip tall view, and Margins or ExtraSideMargins indent the line by sidePadding.
            String textData = itemObj.isNull("Text") ? null : itemObj.getString("Text");
            final boolean isPadded = itemObj.isNull("Padding") ? true : parseYesNo(itemObj.getString("Padding"));
            final boolean isPadded2 = itemObj.isNull("Margins") ? false : parseYesNo(itemObj.getString("Margins"));
            boolean largeMargins = isPadded2;

            if (!isPadded2) largeMargins = itemObj.isNull("ExtraSideMargins") ? false : FormLayout.parseYesNo(itemObj.getString("ExtraSideMargins"));

            boolean isSmall = itemObj.isNull("Small") ? false : FormLayout.parseYesNo(itemObj.getString("Small"));
            boolean dashEffect = itemObj.isNull("Dashed") ? false : FormLayout.parseYesNo(itemObj.getString("Dashed"));

            int seperatorColor = itemObj.isNull("Color") ? StyleGuide.COLOR.SEPARATOR : StyledTextFormatter.resolveColor(-1, itemObj.getString("Color"));

            result = createSeparator(textData, isPadded, largeMargins,  isSmall, seperatorColor, textColor, dashEffect);
        } else if (type.equalsIgnoreCase("HugeSpace")) {
            // Space heights are rounded dip values, 29, 22, 13 and 7, which createSpace multiplies
            // by density.
            result = createSpace(Math.round(29.4f));
        } else if (type.equalsIgnoreCase("BigSpace")) {
            result = createSpace(Math.round(22.4f));
        } else if (type.equalsIgnoreCase("MidSpace")) {
            result = createSpace(Math.round(12.6f));
        } else if (type.equalsIgnoreCase("SmallSpace")) {
            result = createSpace(Math.round(7.0f));
        } else if (type.equalsIgnoreCase("Image")) {
            // Image: WithBorder becomes createImage's noPadding flag and KeepRatio its scale flag;
            // MaxHeight is a fraction of the screen height.
            String data = itemObj.getString("Image");
            final String icon = itemObj.optString("Icon", null);
            boolean parseResult2 = parseYesNo(itemObj.optString("WithBorder", ""));
            float idk = (float) itemObj.optDouble("MaxHeight", 0);
            boolean scale = parseYesNo(itemObj.optString("KeepRatio", ""));
            String tag = itemObj.isNull("Tag") ? "" : itemObj.getString("Tag");

            result = createImage(itemObj, data, parseResult2, icon, idk, scale, tag);
        } else if (type.equalsIgnoreCase("Video")) {
            // Video: works like the video path of createImage, but with optional Captions and a
            // height limit of min(MaxHeight, video height / screen height). A missing MaxHeight is
            // 0, which wrapWithBadge treats as no limit. MaxHeight 0.4 with a 1080 px video on a
            // 2400 px screen gives min(0.4, 0.45) = 0.4.
            final String path = itemObj.getString("Video");
            final String icon = itemObj.optString("Icon", null);
            float maxHeight = (float) itemObj.optDouble("MaxHeight", 0);
            final String tag = itemObj.isNull("Tag") ? "" : itemObj.getString("Tag");
            final String subtitles = itemObj.isNull("Captions") ? "" : itemObj.getString("Captions");

            String fileName = FileUtils.pathForAsset(path, getContext());
            View view = createVideo(fileName, subtitles);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            int width, height;
            try {
                mmr.setDataSource(fileName);
                width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } finally {
                mmr.release();
            }
            int decorH = getContext().getResources().getDisplayMetrics().heightPixels;
            float heightRatio = Math.min(maxHeight, (float)height / decorH);
            view.setTag(tag);
            result = wrapWithBadge(view, (float) height / width, icon, heightRatio, false, false);

        } else if (type.equalsIgnoreCase("Icon")) {
            result = createIcon(itemObj, listener);
        } else if (type.equalsIgnoreCase("Table")) {
            // Table: one row of equally weighted labels from Texts, all sharing one LayoutParams
            // object; ExtraSideMargins indents the row by 90 dip on each side.
            final ArrayList<String> texts = new ArrayList<>();
            JSONArray textArray = itemObj.getJSONArray("Texts");
            for (int i = 0; i < textArray.length(); i++)
                texts.add(textArray.getString(i));
            final FormAlignment align = itemObj.isNull("Align") ? FormAlignment.ALIGN_TO_LEFT : parseAlign(itemObj.getString("Align"));
            boolean padded = itemObj.isNull("ExtraSideMargins") ? false : parseYesNo(itemObj.getString("ExtraSideMargins"));

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = StyledTextFormatter.isRtl() ? Gravity.RIGHT : Gravity.LEFT;

            if (padded) {
                int rowPadding = (int)(density * 90);
                row.setPadding(rowPadding, 0, rowPadding, 0);
            }

            layoutParams.weight = 33;
            for (int i = 0; i < texts.size(); i++) {
                String tableContent = texts.get(i);
                tableContent = Strings.resolveText(tableContent);

                Button label = new Button(this.getContext());
                label.setAllCaps(false);
                label.setPadding(sidePadding, 0, sidePadding, sidePadding);

                label.setBackgroundColor(Color.TRANSPARENT);

                label.setText(StyledTextFormatter.formatText(0, Strings.translate(tableContent), null));

                label.setLayoutParams(layoutParams);
                label.setGravity(Gravity.CENTER_VERTICAL);

                if (align == FormAlignment.ALIGN_TO_CENTER) {
                    label.setGravity(Gravity.CENTER);
                }else{
                    label.setGravity(StyledTextFormatter.isRtl() ? Gravity.RIGHT : Gravity.LEFT);
                }

                row.addView(label);
            }

            result = row;
        } else if (type.equalsIgnoreCase("ButtonsTable")) {
            result = createButtonsTable(itemObj, listener);
        } else if (type.equalsIgnoreCase("Bullet")) {
            String resName = itemObj.isNull("Icon") ? null : itemObj.getString("Icon");
            int resultColor = itemObj.isNull("Color") ? 0 : StyledTextFormatter.resolveColor(0, itemObj.getString("Color"));
            String resultTag = itemObj.optString("Tag", null);
            result = createBulletRow(resName, itemObj.getString("Text"), resultColor, resultTag, listener);
        }  else if (type.equalsIgnoreCase("ActionButton")) {

            // ActionButton: Color defaults to the primary color, and TextColor and IconColor to
            // WHITE; an empty Text produces no view.
            final boolean isMonitoringBtn = itemObj.isNull("EnabledOnlyWhenEditorsNotEmpty") ? false : parseYesNo(itemObj.getString("EnabledOnlyWhenEditorsNotEmpty"));
            final boolean isFullWidth = itemObj.isNull("FullWidth") ? false : parseYesNo(itemObj.getString("FullWidth"));
            final int customColor = itemObj.isNull("Color") ? StyleGuide.COLOR.PRIMARY : StyledTextFormatter.resolveColor(-1, itemObj.getString("Color"));
            final int fixedMargin = itemObj.optInt("FixedMargins", 0);
            final String iconName = itemObj.isNull("Icon") ? null : itemObj.getString("Icon");
            final String iconColor = itemObj.optString("IconColor", "WHITE");
            final String buttonTextColor = itemObj.optString("TextColor", "WHITE");
            final boolean isEnabled = !(parseYesNo(itemObj.optString("Disabled", "NO")));
            final String buttonText = itemObj.getString("Text");
            if (!TextUtils.isEmpty(buttonText)) {

                final String textTag = itemObj.getString("Tag");
                result = createActionRow(buttonText, buttonTextColor, textTag, isMonitoringBtn, isFullWidth, customColor, iconName, iconColor, listener, isEnabled, fixedMargin);
            }
        } else if (type.equalsIgnoreCase("ComboBox")) {
            String tag = itemObj.optString("Tag", null);
            result = createComboBox(itemObj, tag);
        } else if (type.equalsIgnoreCase("GoogleButton")) {
            int bgColor = itemObj.isNull("BgColor") ? -1 : StyledTextFormatter.resolveColor(-1, itemObj.getString("BgColor"));
            String caption = itemObj.getString("Text");
            String tag = itemObj.getString("Tag");
            result = createGoogleButton(caption, tag, bgColor, listener);
        } else if (type.equalsIgnoreCase("StaticTextField")) {
            String iconAssetName = itemObj.isNull("Icon") ? null : itemObj.getString("Icon");
            String tag = itemObj.isNull("Tag") ? "" : itemObj.getString("Tag");
            String txtTag = itemObj.isNull("TagForClear") ? "" : itemObj.getString("TagForClear");
            String hint = itemObj.isNull("Placeholder") ? null : itemObj.getString("Placeholder");
            String label = itemObj.isNull("Text") ? null : itemObj.getString("Text");
            result = createStaticTextField(iconAssetName, hint, label, tag, txtTag, listener);
        } else if (type.equalsIgnoreCase("Button")) {
            // Button: the first matching key wins. Action makes a caption-plus-action row, Link a
            // labeled button with tag "__" and a LinkClickListener, IconBgColor a card button;
            // anything else becomes a labeled button with all flags.
            String assetName = itemObj.isNull("Icon") ? null : itemObj.getString("Icon");
            String customIconUrl = itemObj.isNull("WebImage") ? null : itemObj.getString("WebImage");
            String str2 = itemObj.isNull("InverseColors") ? null : itemObj.getString("InverseColors");
            boolean filled = str2 != null ? FormLayout.parseYesNo(str2) : false;

            String action = itemObj.isNull("Action") ? null : itemObj.getString("Action");
            String url = itemObj.isNull("Link") ? null : itemObj.getString("Link");

            int iconColor = itemObj.isNull("IconColor") ? 0 : StyledTextFormatter.resolveColor(-1, itemObj.getString("IconColor"));
            int customColor = itemObj.isNull("Color") ? 0 : StyledTextFormatter.resolveColor(-1, itemObj.getString("Color"));
            int customTextColor = itemObj.optString("TextColor", null) != null ? StyledTextFormatter.resolveColor(-1, itemObj.getString("TextColor")) : customColor;
            String tag = itemObj.isNull("Tag") ? "" : itemObj.getString("Tag");
            FormAlignment alignment = itemObj.isNull("Align") ? FormAlignment.ALIGN_TO_LEFT : parseAlign(itemObj.getString("Align"));
            boolean isHuge = itemObj.isNull("ExtraHigh") ? false : FormLayout.parseYesNo(itemObj.getString("ExtraHigh"));
            boolean widePadding = itemObj.isNull("ExtraSideMargins") ? false : FormLayout.parseYesNo(itemObj.getString("ExtraSideMargins"));
            boolean iconOnRight = itemObj.isNull("IconOnRight") ? false : FormLayout.parseYesNo(itemObj.getString("IconOnRight"));
            boolean iconCircle = itemObj.isNull("IconOnTop") ? false : FormLayout.parseYesNo(itemObj.getString("IconOnTop"));
            boolean showArrow = itemObj.isNull("Arrow") ? false : FormLayout.parseYesNo(itemObj.getString("Arrow"));
            String textStyle = itemObj.isNull("Style") ? "" : itemObj.getString("Style");
            String bgAssetName = itemObj.isNull("Badge") ? null : itemObj.getString("Badge");

            // InverseColors implies ExtraHigh unless ExtraHigh is given: filled with no ExtraHigh
            // gives true, while filled with ExtraHigh NO stays false.
            isHuge = isHuge || filled && itemObj.isNull("ExtraHigh");
            String customBgColor = itemObj.isNull("IconBgColor") ? null : itemObj.getString("IconBgColor");

            if (action != null) {
                result = createTwoButtonRow(assetName, itemObj.getString("Text"), customTextColor, tag, textStyle, action, isHuge, widePadding, listener);
            } else if (url != null) {
                boolean openExtarnal = itemObj.optBoolean("External", false) || (!url.startsWith("https://www.vendor.example") && !url.startsWith("https://vendor.example"));
                String btnTag = "__";
                final String link = url;
                result = createLabeledButton(itemObj, assetName, null, itemObj.getString("Text"), alignment, btnTag, iconColor, customTextColor == 0 ? StyleGuide.COLOR.TEXT_BODY : customTextColor, textStyle, false, isHuge, false, false, false, null, false, new LinkClickListener(this, openExtarnal, link, 1));
            } else if (customBgColor != null) {
                result = createCardButton(itemObj.getString("Text"), tag, listener, customTextColor, assetName, customBgColor);
            } else {
                result = createLabeledButton(itemObj, assetName, customIconUrl, itemObj.getString("Text"), alignment, tag, iconColor, customTextColor, textStyle, filled, isHuge, widePadding, iconOnRight, iconCircle, bgAssetName, showArrow, listener);
            }
        } else if (type.equalsIgnoreCase("PINField")) {
            // PINField: registered in pinViews under its tag so getFieldValue can return its code;
            // a ClickBinding is set as its PIN-entered callback.
            PinEntryView view = new PinEntryView(this.getContext());
            int pinPadding = this.sidePadding * 2;
            view.setPadding(pinPadding, 0, pinPadding, 0);
            String tag = itemObj.getString("Tag");
            view.setTag(tag);
            view.setOnPINEnteredCallback(new ClickBinding(15, this, view));
            view.setDigitsOnly(true);
            pinViews.put(tag, view);
            result = view;
        } else if (type.equalsIgnoreCase("Placeholder")) {
            FrameLayout frameLayoutContainer = new FrameLayout(this.getContext());
            String tag = itemObj.getString("Tag");
            frameLayoutContainer.setTag(tag);
            // Height is used as raw pixels, not dip; 0 becomes -2, which is WRAP_CONTENT.
            int height = itemObj.getInt("Height");

            if (height == 0) {
                height = -2;
            }
            boolean extraSideMargins = itemObj.isNull("ExtraSideMargins") ? false : FormLayout.parseYesNo(itemObj.getString("ExtraSideMargins"));

            final int horzPadding = extraSideMargins ? sidePadding * 2 : sidePadding;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(horzPadding, 0, horzPadding, 0);
            frameLayoutContainer.setLayoutParams(layoutParams);

            result = frameLayoutContainer;
        } else if (type.equalsIgnoreCase("GoogleLogin")) {
            View view = GooglePhotos.createConnectButton(this.getContext());
            String tag = itemObj.isNull("Tag") ? "" : itemObj.getString("Tag");
            view.setTag(tag);
            view.setOnClickListener(listener);
            result = view;
        }

        return result;
    }

    /**
     * Without a title, returns one DashedSeparatorView line, 20 dip tall when padded and 1 dip
     * otherwise. With a title, returns a 25 dip frame with the line behind a centered label whose
     * background is textColor, so the label hides the line under it.
     */
    public final View createSeparator(String title, boolean padded, boolean useMarginPx, boolean isSmall, int color, int textColor, boolean dashed) {
        if (title == null) {
            final int dipHeight = 1;
            DashedSeparatorView hr = new DashedSeparatorView(this.getContext(), false, isSmall, color);
            final Paint p = hr.paint;

            if (dashed) {
                // The dash pattern is 10 px drawn and 10 px gap in pixels, so dashes look shorter
                // on denser screens.
                final float[] intervals = new float[]{10.0f, 10.0f};
                p.setPathEffect(new DashPathEffect(intervals, 0));
            } else {
                p.setPathEffect(null);
            }

            final int pixHeight = (int) (padded ? density * 20 : density * dipHeight);
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixHeight);

            hr.setLayoutParams(lp);

            // useMarginPx indents the line by sidePadding on both sides through padding.
            if (useMarginPx) {
                int margin = this.sidePadding;
                hr.setPadding(margin, 0, margin, 0);
            }
            return hr;
        }

        final String s2 = Strings.resolveText(title);
        final FrameLayout view =  new FrameLayout(this.getContext());
        int margin = this.sidePadding;
        view.setPadding(margin, 0, margin, 0);

        final LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(density * 25));
        view.setLayoutParams(containerLp);

        final DashedSeparatorView separator = new DashedSeparatorView(this.getContext(), false, false, color);
        final Paint p = separator.paint;

        if (dashed) {
            final float[] intervals = new float[]{10.0f, 10.0f};
            p.setPathEffect(new DashPathEffect(intervals, 0));
        } else {
            p.setPathEffect(null);
        }

        final FrameLayout.LayoutParams separatorLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(density * 25));

        separator.setLayoutParams(separatorLp);
        view.addView(separator);

        final TextView label = new TextView(getContext());
        label.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TEXT_BODY, s2, ""));

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (density * 20));
        layoutParams.gravity = Gravity.CENTER;
        label.setLayoutParams(layoutParams);

        int labelPadding = (int)(density * 10);
        label.setPadding(labelPadding, 0, labelPadding, 0);
        label.setBackgroundColor(textColor);
        view.addView(label);

        return view;
    }

    /**
     * A blank spacer of the given dip height; setWillNotDraw lets the framework skip drawing it.
     */
    public final View createSpace (int height) {
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(density * height));
        view.setLayoutParams(layoutParams);
        view.setWillNotDraw(true);
        return view;
    }

    /**
     * Builds a read-only row: a start icon box, a button showing the value in the accent color or
     * the hint in the element color, and a clear icon at the end when a value exists. A 10 dip
     * DashedSeparatorView follows below. Failures return null.
     */
    public final LinearLayout createStaticTextField(String asset, String hint, String value, String tag, String clearTag, final View.OnClickListener listener) {
        try {
            RelativeLayout container = new RelativeLayout(getContext());
            container.setBackgroundColor(Color.WHITE);
            container.setPadding(0, 0, 0, 0);

            int elementColor = StyleGuide.COLOR.ELEMENT;
            Drawable d = UiUtils.getTintedDrawableByName(elementColor, asset);
            // The icon box is square, 2 x sidePadding plus at least 40 dip: at density 2 that is
            // 60 + 80 = 140 px.
            int w = Math.max(d.getMinimumWidth(), (int) (density * 40));
            int iconSize = sidePadding * 2 + w;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            lp.addRule(StyledTextFormatter.isRtl() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            ImageView iv = new ImageView(getContext());
            iv.setPadding(0, 0, 0, 0);
            iv.setImageDrawable(d);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setLayoutParams(lp);
            container.addView(iv);
            iv.setId(View.generateViewId());
            hint = Strings.resolveText(hint);

            Button btn = new Button(getContext());
            btn.setAllCaps(false);
            btn.setPadding(StyledTextFormatter.isRtl() ? sidePadding : 0, 0, StyledTextFormatter.isRtl() ? 0 : sidePadding, 0);
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setGravity((StyledTextFormatter.isRtl() ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            btn.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            container.addView(btn);
            btn.setTag(tag);
            btn.setClickable(true);
            btn.setOnClickListener(listener);

            // Width 0 with RIGHT_OF the icon, plus LEFT_OF the clear icon or the parent-end rule
            // added below, stretches the caption across the space between them.
            RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            btnLp.addRule(!StyledTextFormatter.isRtl() ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, iv.getId());
            btnLp.addRule(RelativeLayout.CENTER_VERTICAL);

            if (value != null && value.length() != 0) {
                Drawable clearIcon = UiUtils.getTintedDrawable(R.drawable.item_field_cancel, elementColor);
                int clearWidth = Math.max(clearIcon.getMinimumWidth(), (int) (density * 30));
                int clearSize = sidePadding * 2 + clearWidth;
                RelativeLayout.LayoutParams clearLp = new RelativeLayout.LayoutParams(clearSize, clearSize);
                clearLp.addRule(StyledTextFormatter.isRtl() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                clearLp.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView clearView = new ImageView(getContext());
                clearView.setImageDrawable(clearIcon);
                clearView.setScaleType(ImageView.ScaleType.CENTER);
                clearView.setLayoutParams(clearLp);
                clearView.setId(View.generateViewId());
                container.addView(clearView);
                clearView.setClickable(true);
                clearView.setTag(clearTag);
                clearView.setOnClickListener(listener);

                btnLp.addRule(StyledTextFormatter.isRtl() ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, clearView.getId());
                // An empty clearTag hides the clear icon but keeps its space, because INVISIBLE
                // views still take part in layout. A null clearTag throws into the catch.
                if (clearTag.equalsIgnoreCase("")) clearView.setVisibility(View.INVISIBLE);

                btn.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TEXT_ACCENT, value, ""));
            } else {
                btnLp.addRule(StyledTextFormatter.isRtl() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                btn.setText(StyledTextFormatter.formatText(elementColor, hint, ""));
            }
            btn.setLayoutParams(btnLp);

            LinearLayout vert = new LinearLayout(getContext());
            vert.setOrientation(LinearLayout.VERTICAL);

            container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            View hr = new DashedSeparatorView(getContext(), true, false, 0);
            hr.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (density * 10)));
            vert.addView(container);
            vert.addView(hr);

            return vert;
        } catch (Exception e) {
            Log.d("alex", e.toString());
        }
        return null;
    }

    public void setAfterDismissKeyboardCallback(AfterDismissCallback callback) {
        afterDismissCallback = callback;
    }

    /**
     * Applies only when the scroll view already exists, so a listener set before the first build
     * is dropped. Once set, it survives rebuilds because the scroll view is reused.
     */
    public void setOnScrollListener(View.OnScrollChangeListener sc) {
        if (scrollView != null) scrollView.setOnScrollChangeListener(sc);
    }

    /**
     * Stored for later rebuilds and applied at once to an existing scroll view, keeping its
     * vertical padding.
     */
    public void setScrollViewHorzPadding(int pd) {
        scrollHorzPadding = pd;
        if (scrollView != null) scrollView.setPadding(pd, scrollView.getPaddingTop(), pd, scrollView.getPaddingBottom());
    }

    /**
     * Builds a row with the caption filling the start side and a bold, primary-colored action
     * label at the end. Both carry the same tag and listener, so tapping either one triggers the
     * same action. An optional primary-tinted icon box sits at the left edge.
     */
    public final RelativeLayout createTwoButtonRow(String icon, String caption, int textColor, String tag, String textStyle, String action,
                                                   boolean isHuge, boolean widePadding, View.OnClickListener listener) {
        int verticalPadding = (int) (density * (isHuge ? 10.0f : 1.0f));
        int padding = sidePadding;
        if (widePadding) {
            padding *= 2;
        }

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setPadding(padding, verticalPadding, padding, verticalPadding);

        if (icon != null) {
            try {
                Drawable ic = UiUtils.getTintedDrawableByName(StyleGuide.COLOR.PRIMARY, icon);
                int iconWidth = Math.max(ic.getMinimumWidth(), (int) (density * 30));
                RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(this.sidePadding * 2 + iconWidth, LayoutParams.MATCH_PARENT);
                iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ImageView iconView = new ImageView(getContext());
                iconView.setImageDrawable(ic);
                iconView.setScaleType(ImageView.ScaleType.CENTER);
                iconView.setLayoutParams(iconLp);
                layout.addView(iconView);
            } catch (Exception ignored) {
            }
        }

        String captionText = Strings.resolveText(caption);
        String actionText = Strings.resolveText(action);
        // A caption ending in "." goes through StringUtils.trimEnd with arguments 1 and 0; other
        // captions are shown unchanged.
        String trimmedCaption = captionText.endsWith(".") ? StringUtils.trimEnd(captionText, 1, 0) : captionText;

        RelativeLayout.LayoutParams captionLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        actionLp.addRule(!StyledTextFormatter.isRtl() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);

        Button button = new Button(getContext());
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(StyledTextFormatter.isRtl() ? this.sidePadding : 0, 0, StyledTextFormatter.isRtl() ? 0 : this.sidePadding, 0);
        button.setText(StyledTextFormatter.formatText(textColor, trimmedCaption, textStyle));
        button.setLayoutParams(captionLp);
        button.setGravity(Gravity.CENTER_VERTICAL);
        if (StyledTextFormatter.isRtl()) {
            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        layout.addView(button);

        Button actionLabel = new Button(getContext());
        actionLabel.setAllCaps(false);
        actionLabel.setBackgroundColor(Color.TRANSPARENT);
        actionLabel.setPadding(0, 0, 0, 0);
        actionLabel.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.PRIMARY, actionText, "b"));
        actionLabel.setLayoutParams(actionLp);
        actionLabel.setGravity((StyledTextFormatter.isRtl() ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        layout.addView(actionLabel);
        actionLabel.setId(View.generateViewId());

        // The caption ends where the action label begins, so the action label must have its id
        // before this rule is added.
        captionLp.addRule(StyledTextFormatter.isRtl() ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, actionLabel.getId());
        actionLp.addRule(RelativeLayout.ALIGN_TOP, button.getId());
        actionLp.addRule(RelativeLayout.ALIGN_BOTTOM, button.getId());

        actionLabel.setTag(tag);
        actionLabel.setClickable(true);
        actionLabel.setOnClickListener(listener);
        button.setTag(tag);
        button.setClickable(true);
        button.setOnClickListener(listener);
        return layout;
    }

    public final ViewGroup createVideo(String path, String subtitlesPath) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.video_with_subtitles, null);
        root.setOutlineProvider(new OutlineProvider(1, this));
        root.setClipToOutline(true);

        VideoView videoView = (VideoView) root.findViewById(R.id.video);
        videoView.setVideoURI(Uri.parse("file://" + path));
        videoView.setOnPreparedListener(new VideoPreparedListener(0));

        if (!TextUtils.isEmpty(subtitlesPath)) {
            String subtitles = AssetUtils.loadJson(getContext(), subtitlesPath);
            try {
                JSONArray jSubtitles = new JSONArray(subtitles);
                UiUtils.bindCaptions(root, jSubtitles);
            } catch (JSONException e) {
                Log.w("RobinLeeMemo", "Error loading subtitles for video: " + e.getMessage());
            }
        }
        return root;
    }

    /**
     * Enables the monitored button only when every registered editable field is non-empty: with
     * three fields and one empty, alpha drops to 0.5 and clicks are disabled. With no fields at
     * all, the button is enabled.
     */
    public final void updateSubmitButton () {
        if (actionButton == null) return;

        boolean ok = true;
        if (editTexts != null) {
            for (Object obj : editTexts) {
                EditText editText = (EditText)obj;
                if (editText.getText().length() == 0) {
                    ok = false;
                }
            }
        }
        actionButton.setAlpha(ok ? 1.0f : 0.5f);
        actionButton.setClickable(ok);
    }

    /**
     * Lookup order: PIN views, then tagged spinners, then editable fields, where the last
     * case-insensitive tag match wins, then any descendant with that exact tag. The descendant
     * search runs only when editTexts exists; otherwise the method returns null.
     */
    public final String getFieldValue (String tag) {
        View view = pinViews.get(tag);
        if (view instanceof PinEntryView) return ((PinEntryView) view).getCode();

        if (spinners != null) {
            for (int n = 0; n < spinners.size(); n++) {
                if (((String) ((Spinner) spinners.get(n)).getTag()).equalsIgnoreCase(tag)) {
                    return ((Spinner) spinners.get(n)).getSelectedItem().toString();
                }
            }
        }

        if (editTexts != null) {
            TextView textField = null;
            for (int k = 0; k < editTexts.size(); k++) {
                if (((String) ((EditText) editTexts.get(k)).getTag()).equalsIgnoreCase(tag)) {
                    textField = (TextView) editTexts.get(k);
                }
            }

            if (textField == null) {
                textField = (TextView) findViewWithTag(tag);
            }

            if (textField != null)
                return textField.getText().toString();
        }

        return null;
    }

    /**
     * The first call creates a scroll view holding a new item column and fills it from items;
     * later calls reuse the scroll view and swap in a new column. The PIN, field and spinner lists
     * are cleared first so they describe only the new items; namedViews and frameStates are kept.
     */
    public final void buildLayout (VerticalAlign vAlign, JSONArray items, ActionListener listener, String background) {
        density =  getContext().getResources().getDisplayMetrics().density;
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(new DisplayMetrics());

        // sidePadding is 15 dip, and gapPadding matches it unless SmallTextMargins halves it;
        // density 3 gives 45 and 22 px.
        gapPadding = sidePadding = (int)(density * 15);
        if (smallTextMargins) gapPadding = sidePadding /  2;

        if (background != null && background.length() == 0) background = null;
        setBackgroundColor(background != null ? StyledTextFormatter.resolveColor(-1, background) : StyleGuide.COLOR.BACKGROUND_LIGHT);

        RelativeLayout parent = this;
        // In centered mode a full-size container with center gravity is added and becomes the
        // scroll view's parent; onLayout then repositions the scroll view inside it.
        if (vAlign == VerticalAlign.ALIGN_TO_CENTER) {
            RelativeLayout container = new RelativeLayout(getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            container.setGravity(Gravity.CENTER);
            addView(container);
            parent = container;
        }
        if (scrollView == null) {
            ScrollView sv = new ScrollView(getContext());
            RelativeLayout.LayoutParams scrollViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            sv.setPadding(scrollHorzPadding,0, scrollHorzPadding,0);
            scrollView = sv;
            sv.setLayoutParams(scrollViewLp);
            parent.addView(scrollView);
            scrollView.setForegroundGravity(Gravity.CENTER);
        }

        // The old column is detached before the new one is added because a ScrollView accepts only
        // one direct child.
        if (tableLayout != null) scrollView.removeView(tableLayout);
        pinViews.clear();
        if (editTexts != null) editTexts.clear();
        if (spinners != null) spinners.clear();
        LinearLayout table = new LinearLayout(getContext());
        table.setOrientation(LinearLayout.VERTICAL);
        table.setGravity(Gravity.CENTER_HORIZONTAL);
        table.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        scrollView.addView(table);
        scrollView.setScrollContainer(true);
        // Clipping is turned off at the column, scroll view and form levels, so item elevations
        // and shadows can draw past their parents' bounds.
        table.setClipChildren(false);
        table.setClipToPadding(false);
        table.setClipToOutline(false);
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);
        scrollView.setClipToOutline(false);

        setClipChildren(false);
        setClipToPadding(false);
        setClipToOutline(false);

        tableLayout = table;

        try {
            // Items that return null are skipped. An exception stops the loop and is logged; items
            // already added stay and the rest are missing.
            for (int j = 0; j < items.length(); j++) {
                View view = createItemView(items.getJSONObject(j), StyleGuide.COLOR.BACKGROUND_LIGHT, listener);

                if (view != null) tableLayout.addView(view);
            }
        } catch (Exception e) {
            Log.d("alex", "invalid json:" + e.toString());
            Log.d("alex", items.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sizes a media view to the content width times ratio, with an optional cap. When a badge
     * asset is given, it wraps the view in a RelativeLayout with a round badge centered at the
     * bottom.
     */
    public final View wrapWithBadge (View view, float ratio, String asset, float maxHeight, boolean topMargin, boolean noPadding) {
        // Compute the size of the view
        int height = ratio == -2.0f ? -2 : (int)((getContext().getResources().getDisplayMetrics().widthPixels - sidePadding * 2) * ratio);
        // A ratio of -2 means wrap content and keeps the height at -2; otherwise the height is the
        // content width times ratio, e.g. (1080 - 90) x 0.5625 = 556 px. Width stays -1,
        // MATCH_PARENT, unless capped.
        int width = -1;
        // maxHeight is a fraction of screen height: 0.2 on a 2400 px screen caps at 480 px. A
        // capped view also narrows to keep its ratio: 480 / 0.5625 = 853 px. A wrap-content height
        // (-2) is replaced by the cap, and with ratio -2 the width stays full.
        if (maxHeight > 0) {
            int maxPixelHeight = (int)(getContext().getResources().getDisplayMetrics().heightPixels * maxHeight);
            if (height < 0 || height > maxPixelHeight) {
                if (ratio != -2.0f) {
                    width = (int)(maxPixelHeight / ratio);
                }
                height = maxPixelHeight;
            }
        }

        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(width, height);
        // Side margins are sidePadding unless noPadding is set; the top margin is sidePadding only
        // when topMargin is set.
        lp.setMargins(noPadding ? 0 : sidePadding, topMargin ? sidePadding : 0, noPadding ? 0 : sidePadding, 0);
        view.setLayoutParams(lp);

        // Wrap with badge if defined
        if (asset != null) {
            Drawable ic = UiUtils.getTintedDrawableByName(0, asset);
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(ic);
            iv.setScaleType(ImageView.ScaleType.CENTER);

            // The badge is 1.5 times the icon's larger side but at least 60 dip: a 48 px icon
            // gives 72 px, raised to 120 px at density 2. Its corner radius is half its size, so
            // the background is a circle in the light background color.
            final int dimension = Math.max(ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
            int size = (int) (dimension * 1.5);
            final int minSize = (int) (density * 60);
            if (size < minSize) {
                size = minSize;
            }

            final int halfSize = size / 2;
            final float cornerRadius = halfSize;
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius},
                    null, null));
            shapeDrawable.getPaint().setColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
            iv.setBackground(shapeDrawable);

            RelativeLayout container = new RelativeLayout(getContext());
            // The wrapper height is 2 x sidePadding plus the view height plus half the badge, and
            // the badge is aligned to its bottom and centered horizontally. At density 2 with a
            // 556 px view and a 120 px badge: 60 + 556 + 60 = 676 px.
            container.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, sidePadding * 2 + (height + halfSize)));

            RelativeLayout.LayoutParams badgeLp = new RelativeLayout.LayoutParams(size, size);
            badgeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            badgeLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iv.setLayoutParams(badgeLp);

            // The media view is added first so the badge is drawn over it.
            container.addView(view);
            container.addView(iv);
            return container;
        }
        return view;
    }
}
