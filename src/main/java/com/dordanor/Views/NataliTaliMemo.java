/*
 * Builds a scrollable screen from a JSON description. The constructor parses the root object, and
 * init fills a vertical LinearLayout inside a ScrollView by passing each entry of the "Scroll"
 * array to createItem, which picks one of the create* builders from the entry's "Type" string.
 * Optional "Title", "Top" and "Bottom" entries add a toolbar and nested instances of this same
 * class, and onLayout then moves the ScrollView so it sits between them. Clicks on tagged views go
 * through one shared listener that reports the view's tag string to the caller's OnActionListener.
 * Editable fields are collected in mTextEditors, which drives the enabled state of an optional
 * action button, focus handling after the keyboard closes, and value lookups by tag.
 */
package com.dordanor.Views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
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
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import com.dordanor.Application;
import com.dordanor.Core.FileUtils;
import com.dordanor.GooglePhotos.GoogleApiProxy;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.WebViewController;
import com.dordanor.base.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CircleDrawable;

import unnamed.BorderDrawable;

import unnamed.ScaleMode;

/**
 * RelativeLayout that hosts the generated content. Its direct children are the ScrollView (or a
 * centering wrapper around it), plus an optional toolbar and optional nested top and bottom
 * instances. Host code talks to it through tags: it reads field values with getTextFromTextField,
 * finds views with findInnerViewWithTag, and receives clicks as tag strings.
 */
public class NataliTaliMemo extends RelativeLayout {
	/**
	 * Type names that createItem compares without regard to case. The last three are matched
	 * through these constants; the four space names are matched there against equal string
	 * literals, so renaming a constant here does not change how spaces are parsed.
	 */
	public static class ViewTypes {
		public static final String SPACE_HUGE = "HugeSpace";
		public static final String SPACE_BIG = "BigSpace";
		public static final String SPACE_MID = "MidSpace";
		public static final String SPACE_SMALL = "SmallSpace";
		public static final String CARDS_PAGER = "Deck";
		public static final String PIN_FIELD = "PINField";
		public static final String PLACEHOLDER = "Placeholder";

		private ViewTypes() {
		}
	}

	/**
	 * Base side margin in dp. init multiplies it by the screen density, so at density 2.0
	 * mControlsMargin becomes 30 px.
	 */
	private static final float CONTROLS_MARGIN = 15.0f;
	/**
	 * Shrinks every space type before the dp conversion in createSpace. For example BigSpace is 32
	 * * 0.7 = 22.4, which rounds to 22 dp.
	 */
	private static final float SPACE_SCALE = 0.7f;
	/**
	 * Horizontal padding of the ScrollView in pixels. It is stored so that init (on first
	 * creation), setScrollViewHorzPadding and refreshContent all apply the same value.
	 */
	private int mScrollViewHorzPadding = 0;

	/**
	 * Callback for taps on tagged views; the argument is the tapped view's tag as a String.
	 */
	public interface OnActionListener {
		void onAction(String tag);
	}

	/**
	 * Variant that also receives the sending instance. The shared click listener checks for this
	 * subclass and calls doActionWithData with the instance that built the view. A direct call to
	 * onAction forwards with a null sender.
	 */
	public static abstract class OnActionListenerWithData implements OnActionListener {
		@Override
		public void onAction(String tag) {
			doActionWithData(null, tag);
		}

		public abstract void doActionWithData(NataliTaliMemo sender, String data);
	}

	private enum VerticalAlignment {
		ALIGN_TO_TOP, ALIGN_TO_CENTER,
	}

	private enum HorizontalAlignment {
		ALIGN_TO_LEFT, ALIGN_TO_CENTER
	}

	/**
	 * Pixels per dp, set at the start of init. Every dp-to-pixel conversion in the builders
	 * multiplies by it, so it must be set before any item is created.
	 */
	float mScreenDensity;
	/**
	 * Picked in the constructor from whether the "CenterVertically" key is present. It decides
	 * both the view tree built in init and which branch of onLayout runs.
	 */
	VerticalAlignment mVerticalAlignment;
	boolean mSmallTextMargins;
	/**
	 * Read as JSON "YES" only; when set, init halves mTextMargin but leaves mControlsMargin alone.
	 */
	boolean mLoadingAsset;
	/**
	 * Set by addCustomView. While it is true, onLayout corrects the scroll offset when the
	 * ScrollView's top moves.
	 */
	boolean mApplyStrangeScrollFix;
	LinearLayout mTableView;
	View.OnClickListener mOnClickListener;
	/**
	 * Set to true when the keyboard is hidden by setHiding. afterKeyboardHide checks it and does
	 * nothing once the view is going away.
	 */
	boolean mAnimInProgress;
	boolean mBlockAnim;
	boolean mHiding;
	/**
	 * Side margin for controls in pixels (CONTROLS_MARGIN * density); most builders inset their
	 * content by it.
	 */
	int mControlsMargin;
	/**
	 * Side padding for text rows. It equals mControlsMargin unless "SmallTextMargins" halves it.
	 */
	int mTextMargin;
	CountryCodePickerController mCountryCodePicker;
	CardsPagerView mCardsView;
	/**
	 * Nested instance pinned to the bottom edge. onLayout ends the ScrollView at its top, and
	 * refreshContent rebuilds it from the "Bottom" array.
	 */
	NataliTaliMemo mBottomView;
	/**
	 * Nested instance or view above the scroll area. onLayout adds its height to the scroll view's
	 * top offset.
	 */
	View mTopView;
	ScrollView mScrollView;
	boolean mHasToolbar;
	/**
	 * Background color of the title bar, exposed through getToolbarColor; it stays 0 when no title
	 * bar was built.
	 */
	int mToolbarColor;
	/**
	 * Title bar container. In top-aligned mode its height is added to the ScrollView's top offset
	 * in onLayout.
	 */
	View mTitleView;

	/**
	 * The picker is only created by createPhoneNumberField, so this needs a "PhoneField" entry to
	 * have been built first.
	 */
	public String getSelectedCountryCode() {
		return mCountryCodePicker.getSelectedCode();
	}

	/**
	 * Hides the soft keyboard, drops editor focus, and then sets mHiding. The last step makes any
	 * later afterKeyboardHide call (such as the one posted by the back key) return at once instead
	 * of touching views that are being removed.
	 */
	public void setHiding() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		clearFocus();
		mHiding = true;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Top-aligned mode: the ScrollView starts below the top table and the title bar. For
		// example, a 120 px top table plus a 56 px bar gives 176. If RelativeLayout already placed
		// the ScrollView lower than that, the larger value is kept.
		if (mVerticalAlignment == VerticalAlignment.ALIGN_TO_TOP) {
			int topViewHeight = mTopView != null ? mTopView.getHeight() : 0;
			if (mTitleView != null) {
				topViewHeight += mTitleView.getHeight();
			}

			if (topViewHeight < mScrollView.getTop()) {
				topViewHeight = mScrollView.getTop();
			}

			// The scroll offset and top are captured before setTop, because moving the top changes
			// what getTop returns.
			int startY = mScrollView.getScrollY();
			int currentTop = mScrollView.getTop();
			mScrollView.setTop(topViewHeight);

			// Only when content was scrolled, the top really moved, and a custom view was added:
			// the scroll is moved by the top offset. For example, startY 40 with a new top of 176
			// scrolls to 216.
			if (startY != 0 && currentTop != topViewHeight && mApplyStrangeScrollFix) {
				mScrollView.scrollTo(0, startY + topViewHeight);
			}

			// Ends the scroll area at the bottom table's top so the last rows are not drawn under
			// it.
			if (mBottomView != null) {
				mScrollView.setBottom(mBottomView.getTop());
			}
			// Lets children draw into the padding area, so content scrolls under any top padding
			// set by refreshContent.
			mScrollView.setClipToPadding(false);
		}

		// Centered mode: free height is this view's height minus padding and the heights of the
		// top and bottom views, and half of what the ScrollView leaves unused goes above it.
		// Example: height 1000, bottom 100, top 150 gives free = 750; a 450 px ScrollView gets
		// extraSpace 150, so its top is 300 and its bottom 750.
		if (this.mVerticalAlignment == VerticalAlignment.ALIGN_TO_CENTER) {
			int freeHeight = b - t - getPaddingTop() - getPaddingBottom();
			if (mBottomView != null) {
				freeHeight -= mBottomView.getHeight();
			}
			int topShift = 0;
			if (mTopView != null) {
				topShift = mTopView.getHeight();
				freeHeight -= mTopView.getHeight();
			}
			int mTableHeight = mScrollView.getHeight();
			int extraSpace = (freeHeight - mTableHeight) / 2;
			// If the content is taller than the free space and there is no top view, the sum is
			// negative and the position RelativeLayout chose is kept. For example, free 750 with a
			// 900 px ScrollView gives -75, so nothing moves.
			if (extraSpace + topShift > 0) {
				mScrollView.setTop(extraSpace + topShift);
				mScrollView.setBottom(mScrollView.getTop() + mTableHeight);
			}
		}
	}

	void animateYTo(int startY) {
	}

	/**
	 * Editor used by every createEditText call. It reports taps and the back key so the enclosing
	 * view can reset focus and keyboard state, and it can pin the caret to the end for the OTP
	 * field.
	 */
	private class EditTextBackEvent extends EditText {
		private boolean mOTPMode;

		public EditTextBackEvent(Context context) {
			super(context);
		}

		/**
		 * Measures the editor's window y without its own translation, plus 50 dp, and compares it
		 * with half the root height. When the editor lies below the middle it passes the negative
		 * distance to animateYTo. For example, root 1600 and y 1000 give -200.
		 */
		public void makeSureEditTextIsVisible() {
			Rect r = new Rect();
			int[] location = new int[2];
			int h = getRootView().getHeight();
			getLocationInWindow(location);
			int y = location[1] - (int) getTranslationY() + (int) (50.0f * mScreenDensity);
			int diff = h / 2 - y;
			if (diff < 0) {
				animateYTo(diff);
			}
		}

		/**
		 * Turns on caret pinning; only createOTPField calls this.
		 */
		public void setOTPMode() {
			mOTPMode = true;
		}

		@Override
		protected void onSelectionChanged(int selStart, int selEnd) {
			super.onSelectionChanged(selStart, selEnd);
			if (mOTPMode) {
				setSelection(getText().length());
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// On finger-up the block flag is cleared and the editor is checked for visibility
			// before normal touch handling runs.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mBlockAnim = false;
				makeSureEditTextIsVisible();
			}
			return super.onTouchEvent(event);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			// On back-key release, afterKeyboardHide is posted instead of run at once, so it runs
			// after the IME has finished handling the back press.
			if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						afterKeyboardHide();
					}
				});
			}
			return super.onKeyPreIme(keyCode, event);
		}
	}

	/**
	 * Editable editors registered by createEditText, in creation order. init clears the list.
	 * enableDisableButton, afterKeyboardHide, clearFocus and getTextFromTextField all read it.
	 */
	ArrayList<EditText> mTextEditors;
	/**
	 * The editor that currently has focus. The delayed check in the focus listener uses it to tell
	 * a focus hand-off between editors apart from a real loss of focus.
	 */
	View mFocusedView;

	/**
	 * Resets editing state after the keyboard closes. It makes every registered editor unfocusable
	 * so focus really leaves them, clears table focus, and re-checks the action button. Nothing
	 * happens once setHiding has run.
	 */
	void afterKeyboardHide() {
		if (mHiding) {
			return;
		}

		mFocusedView = null;
		animateYTo(0);

		if (mTextEditors != null) {
			for (EditText editor : mTextEditors) {
				editor.setFocusable(false);
				editor.setFocusableInTouchMode(false);
			}
		}
		mTableView.clearFocus();

		// Touch focusability comes back after 100 ms only when there are several editors. A single
		// editor stays unfocusable until its own click listener turns touch focus back on.
		if (mTextEditors != null && mTextEditors.size() > 1) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					for (EditText editor : mTextEditors) {
						editor.setFocusableInTouchMode(true);
					}
				}
			}, 100);
		}
		enableDisableButton();
	}

	@Override
	public void clearFocus() {
		if (mTextEditors != null) {
			for (EditText editor : mTextEditors) {
				editor.setFocusable(false);
				editor.setFocusableInTouchMode(false);
			}
		}
	}

	/**
	 * Draws one 1 dp horizontal line, either at the top edge or at mid-height, either full width
	 * between the paddings or over the middle third.
	 */
	private static class SeperatorView extends View {
		private boolean mLineOnTop;
		private boolean mSmall;
		private Paint mBorderPaint;

		public SeperatorView(Context context, boolean lineOnTop, boolean small, int color) {
			super(context);

			// A color of 0 means "use the default", so SEPARATOR is used. A fully transparent
			// color therefore cannot be requested.
			if (color == 0) {
				color = StyleGuide.COLOR.SEPARATOR;
			}

			mLineOnTop = lineOnTop;
			mSmall = small;
			mBorderPaint = new Paint();
			mBorderPaint.setAntiAlias(true);
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setColor(color);
			float scale = this.getResources().getDisplayMetrics().density;
			mBorderPaint.setStrokeWidth((float) (1.0 * scale));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Lines at mid-height are centered within the view's height, which is how separators
			// get vertical breathing room (for example 20 dp in createLineSeperator).
			int y = mLineOnTop ? 0 : getHeight() / 2;
			// The short line covers roughly the middle third. At width 300 it runs from x = 99 to
			// x = 198, and padding is ignored.
			if (mSmall) {
				int x1 = (int) (getWidth() * 0.33);
				int x2 = (int) (getWidth() * 0.66);
				canvas.drawLine(x1, y, x2, y, mBorderPaint);
			} else {
				canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mBorderPaint);
			}
		}

		/**
		 * Dash and gap lengths are 10 px each, with no density scaling.
		 */
		public void setDashed(boolean dashed) {
			if (dashed) {
				mBorderPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
			} else {
				mBorderPaint.setPathEffect(null);
			}
		}
	}

	/**
	 * Draws a bitmap stretched to the padded area, with a white stroke frame on top of it.
	 */
	private static class BorderedImageView extends View {
		private Paint mBorderPaint;
		private Bitmap mBitmap;
		private int mBorderWidth;

		public BorderedImageView(Context context, boolean border) {
			super(context);

			mBorderPaint = new Paint();
			mBorderPaint.setAntiAlias(true);
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setColor(-1);
			// A 5 dp stroke, for example 10 px at density 2.0; it is set to 0 when no border is
			// wanted.
			mBorderWidth = (int) (5.0f * this.getResources().getDisplayMetrics().density);
			if (border == false) {
				mBorderWidth = 0;
			}
			mBorderPaint.setStrokeWidth(mBorderWidth);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Without a bitmap (a remote image not downloaded yet) only the frame is drawn.
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, null, new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
												getHeight() - getPaddingBottom()), null);
			}
			// Moves the rectangle inward by half the stroke width, so the centered stroke stays
			// inside the padded box. With a 5 px stroke the offset is 2 px because of integer
			// division.
			canvas.drawRect(getPaddingLeft() + mBorderWidth / 2, getPaddingTop() + mBorderWidth / 2,
					getWidth() - getPaddingRight() - mBorderWidth / 2, getHeight() - getPaddingBottom() - mBorderWidth / 2, mBorderPaint);
		}

		/**
		 * Replaces the bitmap and redraws; createImage's download thread calls this later, through
		 * the main-thread post.
		 */
		public void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			invalidate();
		}
	}

	/**
	 * Builds the whole screen from JSON. Empty content is logged and the constructor returns with
	 * no children and no ScrollView. Any parse error later on is caught and logged, and the parts
	 * built before it stay in place.
	 */
	public NataliTaliMemo(Context context, final String content, final OnActionListener clickListener) {
		super(context);
		if (TextUtils.isEmpty(content)) {
			Log.d("MemoView", "bad json: Empty!");
			return;
		}
		try {
			JSONObject mainTableInfo = new JSONObject(content);

			// Only whether the key is present counts: any non-null value, even "NO", switches to
			// centered mode.
			mVerticalAlignment = mainTableInfo.isNull("CenterVertically") ? VerticalAlignment.ALIGN_TO_TOP : VerticalAlignment.ALIGN_TO_CENTER;
			mSmallTextMargins = mainTableInfo.isNull("SmallTextMargins") ? false : this.stringToBoolean(mainTableInfo.getString("SmallTextMargins"));
			// One listener shared by every built item. It passes the tapped view's tag, cast to
			// String, to the caller, and passes this instance along when the caller is an
			// OnActionListenerWithData.
			mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						if (clickListener instanceof OnActionListenerWithData) {
							OnActionListenerWithData c = (OnActionListenerWithData) clickListener;
							c.doActionWithData(NataliTaliMemo.this, (String) v.getTag());
						} else {
							clickListener.onAction((String) v.getTag());
						}
					}
				}
			};

			this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// init runs before the title and the top and bottom tables because those steps change
			// mScrollView's layout params, which init creates.
			init(mVerticalAlignment, mainTableInfo.getJSONArray("Scroll"), mOnClickListener, mainTableInfo.optString("Background", null));

			// Starts every registered editor in the unfocusable state, so the keyboard does not
			// open on its own; touch focus is turned back on 100 ms later when there are several
			// editors.
			mBlockAnim = true;
			afterKeyboardHide();

			// Title defaults: close button shown, primary coloring, no save button, centered text.
			if (!mainTableInfo.isNull("Title")) {
				JSONObject o = mainTableInfo.getJSONObject("Title");
				boolean close = o.isNull("ShowClose") ? true : this.stringToBoolean(o.getString("ShowClose"));
				boolean primaryStyle = o.isNull("PrimaryColor") ? true : this.stringToBoolean(o.getString("PrimaryColor"));
				boolean save = o.isNull("ShowSave") ? false : this.stringToBoolean(o.getString("ShowSave"));
				HorizontalAlignment align = o.isNull("Align") ? HorizontalAlignment.ALIGN_TO_CENTER : this.stringToAlignment(o.getString("Align"));
				addTitleBar(o.getString("Text"), primaryStyle, close, save, align == HorizontalAlignment.ALIGN_TO_LEFT, mOnClickListener);
			}

			// The "Bottom" array is wrapped as {"Scroll": [...]} and built as a nested instance
			// with the same listener. It is pinned to the bottom edge and kept in mBottomView for
			// onLayout and refreshContent.
			if (!mainTableInfo.isNull("Bottom")) {
				JSONObject betweenTables = new JSONObject();
				betweenTables.put("Scroll", mainTableInfo.getJSONArray("Bottom"));
				final NataliTaliMemo bottomTable = new NataliTaliMemo(context, betweenTables.toString(), clickListener);
				bottomTable.setId(View.generateViewId());
				RelativeLayout.LayoutParams betweenLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				if (!mainTableInfo.isNull("BottomBg")) {
					bottomTable.setBackgroundColor(this.stringToColor(mainTableInfo.getString("BottomBg")));
				}
				betweenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bottomTable.setLayoutParams(betweenLayoutParams);
				addView(bottomTable);
				mBottomView = bottomTable;
			}

			// Same wrapping for "Top". The nested table is pinned to the top, and its id is used
			// by the BELOW rule set just after.
			if (!mainTableInfo.isNull("Top")) {
				JSONObject betweenTables = new JSONObject();
				betweenTables.put("Scroll", mainTableInfo.getJSONArray("Top"));
				final NataliTaliMemo topTable = new NataliTaliMemo(context, betweenTables.toString(), clickListener);
				topTable.setId(View.generateViewId());
				RelativeLayout.LayoutParams betweenLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				if (!mainTableInfo.isNull("TopBg")) {
					topTable.setBackgroundColor(this.stringToColor(mainTableInfo.getString("TopBg")));
				}
				betweenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				topTable.setLayoutParams(betweenLayoutParams);
				addView(topTable);
				mTopView = topTable;
				topTable.setId(View.generateViewId());
			}
			// The rule goes on the params currently on the ScrollView. If addTitleBar ran, those
			// are the fresh params it installed.
			if (mTopView != null) {
				RelativeLayout.LayoutParams mainTableLayout = (LayoutParams) mScrollView.getLayoutParams();
				mainTableLayout.addRule(RelativeLayout.BELOW, mTopView.getId());
			}
		} catch (Exception e) {
			Log.d("MemoView", "bad json: \n" + e.toString() + ":" + content);
			e.printStackTrace();
		}
	}

	/**
	 * Builds a 56 dp FrameLayout pinned to the top. It holds an optional close icon on the left
	 * tagged "CLOSE", an optional save icon on the right tagged "SAVE", and a non-clickable title.
	 * Both icons report through the shared listener.
	 */
	private void addTitleBar(String head, boolean primaryStyle, boolean close, boolean save, boolean alignLeft,
															 View.OnClickListener onClickListener) {
		try {
			FrameLayout cont = new FrameLayout(getContext());

			final int TOOLBAR_HEIGHT = UIUtils.dpToPxi(56, getContext());
			mHasToolbar = true;
			// With primary styling the icons and title are tinted -1, which is opaque white as an
			// ARGB int.
			int bgColor = primaryStyle ? StyleGuide.COLOR.PRIMARY : StyleGuide.COLOR.BACKGROUND_LIGHT;
			mToolbarColor = bgColor;
			cont.setBackgroundColor(bgColor);
			cont.setElevation(UIUtils.dpToPx(StyleGuide.ELEVATION_DP.APP_BAR, getContext()));
			final FrameLayout.LayoutParams headLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

			if (close) {
				Drawable d = getTintedDrawable("item/controllers/close", primaryStyle ? -1 : StyleGuide.COLOR.TITLE);
				// Button width is the larger of the icon's minimum width and 30 dp, plus a margin
				// on each side. At density 2.0 with a 48 px icon this is 60 + 2 * 30 = 120 px.
				int btnSize = Math.max(d.getMinimumWidth(), (int) (mScreenDensity * 30.0f)) + mControlsMargin * 2;
				final FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(btnSize,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT
				);
				ImageView imageView = new ImageView(getContext());
				imageView.setPadding(0, 0, 0, 0);
				imageView.setImageDrawable(d);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setLayoutParams(closeLayoutParams);
				cont.addView(imageView);
				imageView.setTag("CLOSE");
				imageView.setClickable(true);
				imageView.setOnClickListener(onClickListener);
			}

			if (save) {
				Drawable d = getTintedDrawable("navigation/top_bar/done_stroke", primaryStyle ? -1 : StyleGuide.COLOR.TITLE);
				int btnSize = Math.max(d.getMinimumWidth(), (int) (mScreenDensity * 30.0f)) + mControlsMargin * 2;
				final FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(btnSize,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT
				);
				ImageView imageView = new ImageView(getContext());
				imageView.setPadding(0, 0, 0, 0);
				imageView.setImageDrawable(d);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setLayoutParams(closeLayoutParams);
				cont.addView(imageView);
				imageView.setTag("SAVE");
				imageView.setClickable(true);
				imageView.setOnClickListener(onClickListener);
			}

			String title = StringsLocalizer.Localize(head);
			Button headView = new Button(getContext());
			headView.setAllCaps(false);
			headView.setPadding(0, 0, 0, 0);
			headView.setBackgroundColor(0);

			// The title gets 60 dp side padding when any icon is present, so centered text does
			// not run under the icons; otherwise 5 dp.
			int sideMargin = (int) (5 * mScreenDensity);
			if (close || save) {
				sideMargin = (int) (60 * mScreenDensity);
			}
			headView.setPadding(sideMargin, 0, sideMargin, 0);
			headView.setSingleLine();

			SpannableString ss = new SpannableString(title);
			StyleGuide.Style.SCREEN_TITLE.apply(ss, primaryStyle ? -1 : StyleGuide.COLOR.TITLE);
			headView.setText(ss);
			headView.setLayoutParams(headLayoutParams);
			headView.setGravity(Gravity.CENTER);
			headView.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			headView.setClickable(false);

			// Left alignment applies only without a close button, because that button occupies the
			// left edge. The title then gets 15 dp start padding and 24 dp top padding.
			if (alignLeft && !close) {
				headView.setPadding((int) (15 * mScreenDensity), (int) (24 * mScreenDensity), sideMargin, 0);
				headView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				headView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT
				));
			}

			// Inserting the title at index 0 draws it beneath the icons added before it, so they
			// stay on top where the title's padding overlaps them.
			cont.addView(headView, 0);

			// Add bottom seperator line if needed
			if (!primaryStyle) {
				View view = new View(getContext());
				view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (1 * mScreenDensity), Gravity.BOTTOM));
				view.setBackgroundColor(StyleGuide.COLOR.SEPARATOR);
				cont.addView(view);
			}

			cont.setId(generateViewId());
			RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TOOLBAR_HEIGHT);
			toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			cont.setLayoutParams(toolbarParams);

			// The ScrollView gets fresh MATCH_PARENT params with no rules. It is not placed below
			// the bar by a rule; in top-aligned mode onLayout adds the bar's height to its top.
			RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mScrollView.setLayoutParams(scrollViewParams);

			mTitleView = cont;
			addView(cont);
		} catch (Exception e) {
			Log.d("MemoView", e.toString());
		}
	}

	/**
	 * Shared by the constructor and refreshContent. It sets density and margins, paints the
	 * background, creates the ScrollView on first use, replaces the table inside it, and builds
	 * each item of the array.
	 */
	private void init(VerticalAlignment verticalAlignment, JSONArray maintable, View.OnClickListener clickListener, String bgColor) {
		mScreenDensity = this.getContext().getResources().getDisplayMetrics().density;
		Display display = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// For example, 15 dp at density 3.0 gives 45 px for both margins before any halving.
		mTextMargin = (int) (CONTROLS_MARGIN * mScreenDensity);
		mControlsMargin = mTextMargin;
		if (mSmallTextMargins) {
			mTextMargin /= 2;
		}

		// Background comes from the JSON string when given, otherwise BACKGROUND_LIGHT.
		if (bgColor != null) {
			this.setBackgroundColor(stringToColor(bgColor));
		} else {
			this.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
		}

		RelativeLayout topLevelControl = this;
		// Centered mode adds an extra gravity-centered RelativeLayout and puts the ScrollView
		// inside it instead of directly in this view.
		if (verticalAlignment == VerticalAlignment.ALIGN_TO_CENTER) {
			RelativeLayout vCenterLayout = new RelativeLayout(this.getContext());
			vCenterLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			vCenterLayout.setGravity(Gravity.CENTER);
			this.addView(vCenterLayout);
			topLevelControl = vCenterLayout;
		}

		// The ScrollView is created only once. refreshContent reuses it, so its scroll listener
		// and padding survive a rebuild.
		if (mScrollView == null) {
			mScrollView = new ScrollView(this.getContext());
			RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT
			);
			mScrollView.setPadding(mScrollViewHorzPadding, 0, mScrollViewHorzPadding, 0);
			mScrollView.setLayoutParams(scrollViewLayoutParams);
			topLevelControl.addView(mScrollView);
			mScrollView.setForegroundGravity(Gravity.CENTER);
		}

		// The previous table is detached before the new one is added, because a ScrollView holds a
		// single child.
		if (mTableView != null) {
			mScrollView.removeView(mTableView);
		}
		// Editors from the old table are forgotten, so they no longer count in enableDisableButton
		// or in lookups by tag.
		if (mTextEditors != null) {
			mTextEditors.clear();
		}
		LinearLayout mainTableLayout = new LinearLayout(this.getContext());
		mainTableLayout.setOrientation(LinearLayout.VERTICAL);
		mainTableLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mScrollView.addView(mainTableLayout);
		mScrollView.setScrollContainer(true);
		// Clipping is turned off on the table, the ScrollView and this view, so elevation shadows
		// and badges drawn past a child's bounds stay visible.
		mainTableLayout.setClipChildren(false);
		mainTableLayout.setClipToPadding(false);
		mainTableLayout.setClipToOutline(false);
		mScrollView.setClipChildren(false);
		mScrollView.setClipToPadding(false);
		mScrollView.setClipToOutline(false);
		this.setClipChildren(false);
		this.setClipToPadding(false);
		this.setClipToOutline(false);

		mTableView = mainTableLayout;
		try {
			// An exception from one item ends the loop; items already added stay and later ones
			// are dropped.
			for (int i = 0; i < maintable.length(); i++) {
				// BACKGROUND_LIGHT is passed as the surface color; a labelled separator paints its
				// label with it so the label hides the line behind it.
				View view = this.createItem(maintable.getJSONObject(i), StyleGuide.COLOR.BACKGROUND_LIGHT, clickListener);
				if (view != null) {
					mTableView.addView(view);
				}
			}
		} catch (Exception e) {
			Log.d("MemoView", "invalid json:" + e.toString());
			Log.d("MemoView", maintable.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Chooses a builder from the case-insensitive "Type" value and reads that type's keys, with
	 * defaults for optional ones. Unknown types return null, which callers skip. A missing
	 * required key throws a JSONException to the caller.
	 */
	private View createItem(final JSONObject object, int tableBackColor, View.OnClickListener onClickListener) throws Exception {
		String type = object.getString("Type");

		// Email field defaults: empty text, left alignment; "Icon" and "LeftIcon" are optional.
		if (type.equalsIgnoreCase("EmailField")) {
			String rightIcon = object.optString("Icon", null);
			String text = object.isNull("Text") ? "" : object.getString("Text");
			HorizontalAlignment align = object.isNull("Align") ? HorizontalAlignment.ALIGN_TO_LEFT : stringToAlignment(object.getString("Align"));
			return createEmailField(object.getString("Placeholder"), text, rightIcon, object.optString("LeftIcon", null),
					object.getString("Tag"), align, onClickListener
			);
		} else if (type.equalsIgnoreCase("frame")) {
			return createFrame(object, onClickListener);
		} else if (type.equalsIgnoreCase("OTPField")) {
			String rightIcon = object.getString("Icon");
			String text = object.isNull("Text") ? "" : object.getString("Text");
			return createOTPField(object.getString("Placeholder"), text, rightIcon, object.getString("Tag"), onClickListener);
		} else if (type.equalsIgnoreCase("PhoneField")) {
			String rightIcon = object.optString("Icon", null);
			String text = object.isNull("Text") ? "" : object.getString("Text");
			return createPhoneNumberField(object.getString("Placeholder"), text, rightIcon, object.getString("Tag"), onClickListener);
		} else if (type.equalsIgnoreCase("TextField")) {
			String text = object.isNull("Text") ? "" : object.getString("Text");
			boolean editable = object.isNull("Editable") ? true : this.stringToBoolean(object.getString("Editable"));
			HorizontalAlignment align = object.isNull("Align") ? HorizontalAlignment.ALIGN_TO_LEFT : stringToAlignment(object.getString("Align"));
			return createTextField(object.getString("Placeholder"), text, object.getString("Tag"), editable, align,
					object.optString("ImeOption", null)
			);
		} else if (type.equalsIgnoreCase("Text")) {
			String text = object.getString("Text");
			String style = object.isNull("Style") ? "" : object.getString("Style");
			int color = object.isNull("Color") ? 0 : stringToColor(object.getString("Color"));
			String link = !object.isNull("Link") ? object.getString("Link") : null;
			if (color == 0) {
				color = object.isNull("TextColor") ? 0 : stringToColor(object.getString("TextColor"));
			}
			HorizontalAlignment align = object.isNull("Align") ? HorizontalAlignment.ALIGN_TO_CENTER : stringToAlignment(object.getString("Align"));
			String tag = !object.isNull("Tag") ? object.getString("Tag") : "";
			boolean clickable = tag.length() > 0;
			if (text == null || text.length() == 0) {
				return null;
			}

			int icon_color = object.isNull("IconColor") ? 0 : stringToColor(object.getString("IconColor"));
			String icon = object.optString("Icon", null);
			View.OnClickListener clickListener = clickable ? onClickListener : null;
			// A "Link" replaces the tag listener. It opens outside the app when it starts with the
			// terms-link constant, equals the one listed address, has "External" true, or starts
			// with neither of the two listed prefixes; otherwise it opens in the in-app web view.
			if (link != null) {
				boolean external = link.startsWith(Utils.GDPR_TERMS_LINK) || link.equals("https://app.example/discover") || object.optBoolean("External", false) ||
						!(link.startsWith("https://www.app.example") || link.startsWith("https://app.example"));
				clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLink(external, link);
					}
				};
			}
			// "Padding" and "ExtraSideMargins" have the same effect here: either one doubles the
			// side margin.
			boolean padding = object.isNull("Padding") ? false : this.stringToBoolean(object.getString("Padding"));
			boolean extraSideMargins = object.isNull("ExtraSideMargins") ? false : this.stringToBoolean(object.getString("ExtraSideMargins"));

			return createClickableText(text, style, color, align, tag, clickListener, icon, icon_color, extraSideMargins || padding);
		} else if (type.equalsIgnoreCase("Seperator") || type.equalsIgnoreCase("Separator")) {
			String text = !object.isNull("Text") ? object.getString("Text") : null;
			boolean padding = !object.isNull("Padding") ? this.stringToBoolean(object.getString("Padding")) : true;
			boolean margin = object.isNull("Margins") ? false : this.stringToBoolean(object.getString("Margins"));
			if (!margin) {
				margin = object.isNull("ExtraSideMargins") ? false : this.stringToBoolean(object.getString("ExtraSideMargins"));
			}
			boolean small = object.isNull("Small") ? false : this.stringToBoolean(object.getString("Small"));
			boolean dashed = object.isNull("Dashed") ? false : this.stringToBoolean(object.getString("Dashed"));
			int color = object.isNull("Color") ? StyleGuide.COLOR.SEPARATOR : stringToColor(object.getString("Color"));
			// With text, the labelled form is used and receives the surface color for its label
			// background.
			if (text != null) {
				return createLineSeperator(text, padding, margin, small, color, tableBackColor, dashed);
			}
			return createLineSeperator(padding, margin, small, color, dashed);
		} else if (type.equalsIgnoreCase("HugeSpace")) {
			return createSpace(Math.round(42 * SPACE_SCALE));
		} else if (type.equalsIgnoreCase("BigSpace")) {
			return createSpace(Math.round(32 * SPACE_SCALE));
		} else if (type.equalsIgnoreCase("MidSpace")) {
			return createSpace(Math.round(18 * SPACE_SCALE));
		} else if (type.equalsIgnoreCase("SmallSpace")) {
			return createSpace(Math.round(10 * SPACE_SCALE));
		} else if (type.equalsIgnoreCase("Image")) {
			String finalImageName = object.getString("Image");
			String rightIcon = object.optString("Icon", null);
			boolean border = this.stringToBoolean(object.optString("WithBorder", ""));
			float maxRelativeHeight = (float) object.optDouble("MaxHeight", 0.0);
			boolean keepRatio = this.stringToBoolean(object.optString("KeepRatio", ""));
			String tag = object.isNull("Tag") ? "" : object.getString("Tag");
			return createImage(object, finalImageName, border, rightIcon, maxRelativeHeight, keepRatio, tag);
		} else if (type.equalsIgnoreCase("Video")) {
			return createVideo(object);
		} else if (type.equalsIgnoreCase("Icon")) {
			return createIcon(object, onClickListener);
		} else if (type.equalsIgnoreCase("Table")) {
			ArrayList<String> texts = new ArrayList<String>();
			JSONArray textsFromJson = object.getJSONArray("Texts");
			for (int i = 0; i < textsFromJson.length(); i++) {
				texts.add(textsFromJson.getString(i));
			}
			HorizontalAlignment a = object.isNull("Align") ? HorizontalAlignment.ALIGN_TO_LEFT : stringToAlignment(object.getString("Align"));
			return createTable(texts, a, object.isNull("ExtraSideMargins") ? false : this.stringToBoolean(object.getString("ExtraSideMargins")));
		} else if (type.equalsIgnoreCase("ButtonsTable")) {
			return createButtonsTable(object, onClickListener);
		} else if (type.equalsIgnoreCase("Bullet")) {
			String icon = object.isNull("Icon") ? null : object.getString("Icon");
			int color = object.isNull("Color") ? 0 : StyleGuide.stringToColor(object.getString("Color"), 0);
			String txt = object.getString("Text");
			String tag = object.optString("Tag", null);
			return createBullet(icon, txt, color, tag, onClickListener);
		} else if (type.equalsIgnoreCase("ActionButton")) {
			boolean enabledIfFilled = object.isNull("EnabledOnlyWhenEditorsNotEmpty") ? false : this.stringToBoolean(object.getString(
					"EnabledOnlyWhenEditorsNotEmpty"));
			boolean fullWidth = object.isNull("FullWidth") ? false : this.stringToBoolean(object.getString("FullWidth"));
			int color = object.isNull("Color") ? StyleGuide.COLOR.PRIMARY : stringToColor(object.getString("Color"));
			String icon = object.isNull("Icon") ? null : object.getString("Icon");
			String iconColor = object.optString("IconColor", "WHITE");
			String textColor = object.optString("TextColor", "WHITE");
			boolean buttonEnabled = this.stringToBoolean(object.optString("Disabled", "NO")) == false;

			return createActionBtn(object.getString("Text"), textColor, object.getString("Tag"), enabledIfFilled, fullWidth, color, icon, iconColor,
					onClickListener, buttonEnabled
			);
		} else if (type.equalsIgnoreCase("GoogleButton")) {
			int bgClr = object.isNull("BgColor") ? Color.WHITE : this.stringToColor(object.getString("BgColor"));
			return createGoogleBtn(object.getString("Text"), object.getString("Tag"), bgClr, onClickListener);
		} else if (type.equalsIgnoreCase("StaticTextField")) {
			String icon = object.isNull("Icon") ? null : object.getString("Icon");
			String tagField = object.isNull("Tag") ? "" : object.getString("Tag");
			String tagClear = object.isNull("TagForClear") ? "" : object.getString("TagForClear");
			String placeholder = object.isNull("Placeholder") ? null : object.getString("Placeholder");
			String text = object.isNull("Text") ? null : object.getString("Text");
			return createStaticTextField(icon, placeholder, text, tagField, tagClear, onClickListener);
		} else if (type.equalsIgnoreCase("Button")) {
			String icon = object.isNull("Icon") ? null : object.getString("Icon");
			String image = object.isNull("WebImage") ? null : object.getString("WebImage");
			boolean inverseColors = object.isNull("InverseColors") ? false : this.stringToBoolean(object.getString("InverseColors"));
			String action = object.isNull("Action") ? null : object.getString("Action");
			String link = object.isNull("Link") ? null : object.getString("Link");
			int iconColor = object.isNull("IconColor") ? 0 : stringToColor(object.getString("IconColor"));
			int color = object.isNull("Color") ? 0 : stringToColor(object.getString("Color"));
			// "TextColor" falls back to "Color"; both default to 0.
			int textColor = object.optString("TextColor", null) != null ? stringToColor(object.getString("TextColor")) : color;
			String tag = object.isNull("Tag") ? "" : object.getString("Tag");
			HorizontalAlignment textAlign = object.isNull("Align") ? HorizontalAlignment.ALIGN_TO_LEFT : stringToAlignment(object.getString("Align"));
			boolean highButton = object.isNull("ExtraHigh") ? false : this.stringToBoolean(object.getString("ExtraHigh"));
			boolean extraSideMargins = object.isNull("ExtraSideMargins") ? false : this.stringToBoolean(object.getString("ExtraSideMargins"));
			boolean iconOnRight = object.isNull("IconOnRight") ? false : this.stringToBoolean(object.getString("IconOnRight"));
			boolean iconOnTop = object.isNull("IconOnTop") ? false : this.stringToBoolean(object.getString("IconOnTop"));
			boolean arrow = object.isNull("Arrow") ? false : this.stringToBoolean(object.getString("Arrow"));
			String style = object.isNull("Style") ? "" : object.getString("Style");
			String badge = object.isNull("Badge") ? null : object.getString("Badge");

			// "InverseColors" implies the taller padding unless "ExtraHigh" is given explicitly.
			if (inverseColors && object.isNull("ExtraHigh")) {
				highButton = true;
			}
			String iconBg = object.isNull("IconBgColor") ? null : object.getString("IconBgColor");

			if (action != null) {
				return createTwoComponentsButton(icon, object.getString("Text"), textColor, tag, style, action, highButton, extraSideMargins,
						onClickListener
				);
			} else if (link != null) {
				// Link buttons open externally when "External" is true or the link starts with
				// neither listed prefix.
				boolean external = (object.optBoolean("External", false)) || !(link.startsWith("https://www.app.example") || link.startsWith(
						"https://app.example"));
				return createLinkButton(object, icon, object.getString("Text"), textColor, iconColor, textAlign, style, link, highButton,
						external
				);
			} else {
				if (iconBg != null) {
					return createCardBtn(object.getString("Text"), tag, onClickListener, textColor, icon, iconBg);
				} else {
					return createGeneralButton(object, icon, image, object.getString("Text"), textAlign, tag, iconColor, textColor, style,
							inverseColors, highButton, extraSideMargins, iconOnRight, iconOnTop, badge, arrow, onClickListener
					);
				}
			}
		} else if (type.equalsIgnoreCase(ViewTypes.CARDS_PAGER)) {
			return createCardsView(object.getJSONArray("Cards"));
		} else if (type.equalsIgnoreCase(ViewTypes.PIN_FIELD)) {
			PinCodeView pinView = new PinCodeView(getContext());
			pinView.setPadding(mControlsMargin * 2, 0, mControlsMargin * 2, 0);
			pinView.setTag(object.getString("Tag"));
			return pinView;
		} else if (type.equalsIgnoreCase(ViewTypes.PLACEHOLDER)) {
			FrameLayout placeholder = new FrameLayout(getContext());
			placeholder.setTag(object.getString("Tag"));
			int height = object.getInt("Height");
			placeholder.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
			return placeholder;
		} else if (type.equalsIgnoreCase("GoogleLogin")) {
			View googleBtn = GoogleApiProxy.getShareToGoogleButton(getContext());
			googleBtn.setTag(object.isNull("Tag") ? "" : object.getString("Tag"));
			googleBtn.setOnClickListener(onClickListener);
			return googleBtn;
		}
		return null;
	}

	/**
	 * External links start an ACTION_VIEW intent. Internal ones need the context to be an
	 * AppCompatActivity, because of the cast.
	 */
	private void openLink(boolean external, String link) {
		if (external) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			getContext().startActivity(intent);
		} else {
			WebViewController.showUrl((AppCompatActivity) getContext(), link);
		}
	}

	/**
	 * An icon color of "none" (in any case) returns the untinted icon; any other string is parsed
	 * as a color.
	 */
	private Drawable iconWithColor(String iconName, String iconColor) {
		if (iconColor.equalsIgnoreCase("none")) {
			return IconFactory.getIconDrawable(iconName);
		}

		return IconFactory.getIconDrawable(iconName, stringToColor(iconColor));
	}

	/**
	 * Escapes double quotes with a backslash, so say "hi" becomes say \"hi\"; null gives an empty
	 * string.
	 */
	public static String safeString(String txt) {
		if (txt == null) {
			return "";
		} else {
			return txt.replace("\"", "\\\"");
		}
	}

	/**
	 * Only "YES", in any case, is true; "true" or "1" count as false. A null argument throws.
	 */
	private boolean stringToBoolean(String s) {
		if (s.equalsIgnoreCase("YES")) {
			return true;
		} else {
			return false;
		}
	}

	private int stringToColor(String stringColor) {
		return StyleGuide.stringToColor(stringColor);
	}

	/**
	 * Only "Left" maps to left; every other value, including "Right", centers.
	 */
	private HorizontalAlignment stringToAlignment(String alignment) {
		if (alignment.equalsIgnoreCase("Left")) {
			return HorizontalAlignment.ALIGN_TO_LEFT;
		} else {
			return HorizontalAlignment.ALIGN_TO_CENTER;
		}
	}

	/**
	 * A blank spacer whose height is given in dp; it never draws.
	 */
	View createSpace(int extraSpace) {
		View view = new View(getContext());
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (extraSpace * mScreenDensity)));
		view.setWillNotDraw(true);
		return view;
	}

	/**
	 * Builds a white row with a leading icon, a tappable text button, and an optional trailing
	 * clear icon, with a 10 dp spacer topped by a separator line below it. Any exception, such as
	 * a missing icon name, is logged and gives null, so createItem adds nothing.
	 */
	View createStaticTextField(String iconName, String placeholder, String text, String tag, String tagForRemove,
																		 View.OnClickListener onClickListener) {
		try {
			RelativeLayout cont = new RelativeLayout(this.getContext());
			cont.setBackgroundColor(Color.WHITE);
			cont.setPadding(0, 0, 0, 0);

			Drawable d = getTintedDrawable(iconName, StyleGuide.COLOR.ELEMENT);
			int btnSize = Math.max(d.getMinimumWidth(), (int) (mScreenDensity * 40.0f));
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(btnSize + mControlsMargin * 2,
					btnSize + mControlsMargin * 2
			);
			// The icon sits on the start side: left, or right for RTL languages.
			layoutParams.addRule(StyleGuide.isRTLLanguage() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			ImageView imageView = new ImageView(this.getContext());
			imageView.setPadding(0, 0, 0, 0);
			imageView.setImageDrawable(d);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setLayoutParams(layoutParams);
			cont.addView(imageView);
			imageView.setId(View.generateViewId());

			String title = StringsLocalizer.Localize(placeholder);
			Button headView = new Button(this.getContext());
			headView.setAllCaps(false);
			headView.setPadding(StyleGuide.isRTLLanguage() ? mControlsMargin : 0,
					0,
					StyleGuide.isRTLLanguage() ? 0 : mControlsMargin,
					0
			);
			headView.setBackgroundColor(0);
			int hGravity = StyleGuide.isRTLLanguage() ? Gravity.RIGHT : Gravity.LEFT;
			headView.setGravity(hGravity | Gravity.CENTER_VERTICAL);
			headView.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			cont.addView(headView);
			headView.setTag(tag);
			headView.setClickable(true);
			headView.setOnClickListener(onClickListener);
			// Width 0 together with the start and end rules stretches the text between the icon
			// and the far edge or the clear icon.
			final RelativeLayout.LayoutParams tagLayoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tagLayoutParams.addRule(StyleGuide.isRTLLanguage() ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, imageView.getId());
			tagLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			// With no text, the localized placeholder is shown in the element color and reaches
			// the parent edge.
			if (text == null || text.length() == 0) {
				tagLayoutParams.addRule(StyleGuide.isRTLLanguage() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
				headView.setText(StyleGuide.formatString(title, "", StyleGuide.COLOR.ELEMENT));
			} else {
				// With text present, a clear icon is added; its tag is tagForRemove, so tapping it
				// reports a tag different from the row's own.
				Drawable rE = getTintedDrawable("item/field/cancel", StyleGuide.COLOR.ELEMENT);
				int sizeRE = Math.max(rE.getMinimumWidth(), (int) (mScreenDensity * 30.0f));
				final RelativeLayout.LayoutParams layoutParamsRE = new RelativeLayout.LayoutParams(sizeRE + mControlsMargin * 2,
						sizeRE + mControlsMargin * 2
				);
				layoutParamsRE.addRule(StyleGuide.isRTLLanguage() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParamsRE.addRule(RelativeLayout.CENTER_VERTICAL);

				ImageView imageViewRE = new ImageView(this.getContext());
				imageViewRE.setImageDrawable(rE);
				imageViewRE.setScaleType(ImageView.ScaleType.CENTER);
				imageViewRE.setLayoutParams(layoutParamsRE);
				imageViewRE.setId(View.generateViewId());
				cont.addView(imageViewRE);
				imageViewRE.setClickable(true);
				imageViewRE.setTag(tagForRemove);
				imageViewRE.setOnClickListener(onClickListener);

				tagLayoutParams.addRule(StyleGuide.isRTLLanguage() ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, imageViewRE.getId());
				// An empty clear tag hides the icon but keeps its space, so the text keeps the
				// same width.
				if (tagForRemove.equalsIgnoreCase("")) {
					imageViewRE.setVisibility(INVISIBLE);
				}
				headView.setText(StyleGuide.formatString(text, "", StyleGuide.COLOR.TEXT_ACCENT));
			}

			headView.setLayoutParams(tagLayoutParams);

			LinearLayout layout = new LinearLayout(this.getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			cont.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The line is drawn at the top of a 10 dp view, which leaves a gap below the row.
			SeperatorView seperatorView = new SeperatorView(this.getContext(), true, false, 0);
			seperatorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (10 * mScreenDensity)));

			layout.addView(cont);
			layout.addView(seperatorView);

			return layout;
		} catch (Exception e) {
			Log.d("MemoView", e.toString());
		}
		return null;
	}

	/**
	 * Builds a tappable row whose parent LinearLayout carries the tag, listener and ripple. The
	 * text sits in a non-clickable Button. The icon can lead the row as an ImageView, sit inside a
	 * centered text span, or appear as a right or top compound drawable; an arrow or a corner
	 * badge are also possible. Errors give null.
	 */
	View createGeneralButton(final JSONObject object, String rightIcon, final String image, String buttonTitle,
																	 HorizontalAlignment textAlign, String tag, int imageColor, int textColor, String style, boolean paintBack, boolean higButton, boolean extraSideMargins, boolean iconOnRight, boolean iconOnTop, String badge, boolean arrow,
																	 View.OnClickListener onClickListener) {
		try {
			// Tall buttons get padding_small above and below.
			int higButtonPadding = higButton ? (int) getContext().getResources().getDimension(R.dimen.padding_small) : 0;
			LinearLayout parent = new LinearLayout(this.getContext());
			parent.setOrientation(LinearLayout.HORIZONTAL);
			// Inverse colors fill the row with the primary color, and the text and icons are
			// forced to white.
			parent.setBackgroundColor(paintBack ? StyleGuide.COLOR.PRIMARY : 0);
			parent.setPadding(0, higButtonPadding, 0, higButtonPadding);
			parent.setHorizontalGravity(Gravity.RIGHT);

			LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
			);
			parentLayoutParams.gravity = Gravity.CENTER;

			String buttonText = StringsLocalizer.Localize(buttonTitle);

			// Text padding on the end side is one control margin, or two with extra side margins.
			int msh = extraSideMargins ? (mControlsMargin * 2) : mControlsMargin;
			Button button = new Button(this.getContext());
			button.setAllCaps(false);
			button.setPadding(StyleGuide.isRTLLanguage() ? msh : 0, 0, StyleGuide.isRTLLanguage() ? 0 : msh, 0);
			button.setBackgroundColor(0);
			int text_color = paintBack ? Color.WHITE : textColor;
			// When the text contains an <a> tag, color 0 is passed instead of the text color.
			button.setText(StyleGuide.formatString(buttonText, style, buttonText.contains("<a>") ? 0 : text_color));
			button.setLayoutParams(parentLayoutParams);
			button.setGravity((textAlign == HorizontalAlignment.ALIGN_TO_LEFT ? Gravity.CENTER_VERTICAL : Gravity.CENTER));
			if (textAlign == HorizontalAlignment.ALIGN_TO_LEFT && StyleGuide.isRTLLanguage()) {
				button.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
			button.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);

			// A separate leading ImageView is used only when there is an icon, it is not placed
			// right or on top, and the text is not centered. Every other case uses the text button
			// alone, with side padding on the row.
			if (!(rightIcon != null && !iconOnRight && !iconOnTop && textAlign != HorizontalAlignment.ALIGN_TO_CENTER)) {
				parent.setPadding(mControlsMargin, higButtonPadding, mControlsMargin, higButtonPadding);
				parent.addView(button);
			} else {
				// A tint of 0 means the default: white on the inverse fill, primary otherwise.
				imageColor = imageColor == 0 ? (paintBack ? -1 : StyleGuide.COLOR.PRIMARY) : imageColor;
				Drawable iconDrawable = getTintedDrawable(rightIcon, imageColor);
				final int iconSize = Math.max(iconDrawable.getMinimumWidth(), (int) (mScreenDensity * 30.0f));
				int btnSize = mControlsMargin * 2 + iconSize;
				final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btnSize, ViewGroup.LayoutParams.MATCH_PARENT);

				ImageView imageView = new ImageView(this.getContext());
				imageView.setImageDrawable(iconDrawable);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setLayoutParams(layoutParams);

				// In RTL the text takes the remaining width and the icon goes after it, at the
				// right.
				if (StyleGuide.isRTLLanguage()) {
					parentLayoutParams.weight = 1;
					parent.addView(button);
					parent.addView(imageView);
				} else {
					parent.addView(imageView);
					parent.addView(button);
				}
				final ImageView finalImageView = imageView;

				final Handler mainThreadHandler = new Handler();
				// "WebImage" is downloaded on a new thread, scaled to the icon square, cropped to
				// a circle by getclip, and posted back through a Handler created on the calling
				// thread. It then replaces the tinted icon. Failures are only logged.
				if (image != null && image.length() > 0) {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							try {
								InputStream webBmp = new URL(image).openStream();
								Bitmap bitmap = BitmapFactory.decodeStream(webBmp);
								final Bitmap webBmpClipped = getclip(Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true));

								mainThreadHandler.post(new Runnable() {
									public void run() {
										finalImageView.setImageBitmap(webBmpClipped);
									}
								});
							} catch (Exception e) {
								Log.e("Error", e.getMessage());
								e.printStackTrace();
							}
						}
					};
					Thread thread = new Thread(r);
					thread.start();
				}
			}

			boolean parsedBR = buttonText.contains("<br");

			// Centered text with a plain leading icon. Multi-line text gets the icon as a left
			// compound drawable plus a transparent copy on the right, so the text stays centered.
			// Single-line text gets the icon inline through an ImageSpan.
			if (rightIcon != null && !iconOnRight && !iconOnTop && textAlign == HorizontalAlignment.ALIGN_TO_CENTER) {
				if (parsedBR) {
					Drawable iconDrawable = getTintedDrawable(rightIcon, imageColor == 0 ? (paintBack ? -1 : StyleGuide.COLOR.PRIMARY) : imageColor);
					Drawable dummyDrawable = getTintedDrawable(rightIcon, 0);
					dummyDrawable.setAlpha(0);
					button.setPadding(0, 0, 0, 0);
					button.setCompoundDrawablePadding(mControlsMargin);
					if (StyleGuide.isRTLLanguage()) {
						button.setCompoundDrawablesWithIntrinsicBounds(dummyDrawable, null, iconDrawable, null);
					} else {
						button.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, dummyDrawable, null);
					}
				} else {
					parent.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					Drawable iconDrawable = getTintedDrawable(rightIcon, StyleGuide.COLOR.PRIMARY);
					// The span covers the three placeholder letters and the two spaces after them
					// give a gap, so the drawn result is the icon followed by the text.
					SpannableString ssBuilder = new SpannableString("abc" + "  ");

					ImageSpan span = new ImageSpan(iconDrawable, ImageSpan.ALIGN_BASELINE);

					ssBuilder.setSpan(span,
							0,
							3,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE
					);
					button.setText(TextUtils.concat(ssBuilder, StyleGuide.formatString(buttonText, style, paintBack ? -1 : textColor)));
					parent.setPadding(mControlsMargin, (int) (5 * mScreenDensity), mControlsMargin, (int) (5 * mScreenDensity));
				}
			}

			// The inner Button does not take clicks, so taps reach the parent, which holds the tag
			// and listener.
			button.setClickable(false);
			parent.setTag(tag);
			parent.setClickable(true);
			parent.setOnClickListener(onClickListener);

			// The ripple wraps whatever background the row has (the primary fill or none) and uses
			// a solid mask.
			ColorStateList rippleColor = ColorStateList.valueOf(StyleGuide.COLOR.TOUCH_INDICATOR_DARK);
			Drawable background = parent.getBackground();
			RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, background, new ColorDrawable(StyleGuide.COLOR.BACKGROUND_LIGHT));
			parent.setBackground(rippleDrawable);

			// Right or top placement replaces any compound drawables set above. The icon name must
			// be non-null here; otherwise the exception is caught and the method returns null.
			if (iconOnRight || iconOnTop) {
				Drawable iconDrawable = getTintedDrawable(rightIcon, imageColor == 0 ? (paintBack ? -1 : StyleGuide.COLOR.PRIMARY) : imageColor);
				button.setPadding(0, 0, 0, 0);
				if (iconOnRight) {
					button.setCompoundDrawablePadding(mControlsMargin);
					if (StyleGuide.isRTLLanguage()) {
						button.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
					} else {
						button.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
					}
				} else {
					button.setGravity(Gravity.CENTER);
					button.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
					button.setCompoundDrawablePadding((int) (8 * mScreenDensity));
				}
			}

			// The arrow replaces the compound drawables set above, on the end side for LTR and the
			// start side for RTL.
			if (arrow) {
				button.setCompoundDrawablePadding(0);
				if (rightIcon == null) {
					button.setPadding(0, 0, 0, 0);
				}
				if (StyleGuide.isRTLLanguage()) {
					button.setCompoundDrawablesWithIntrinsicBounds(getTintedDrawable("action/arrow_left", paintBack ? -1 : StyleGuide.COLOR.PRIMARY),
							null, null, null
					);
				} else {
					button.setCompoundDrawablesWithIntrinsicBounds(null,
							null,
							getTintedDrawable("action/arrow_right", paintBack ? -1 : StyleGuide.COLOR.PRIMARY),
							null
					);
				}
			}

			// A badge wraps the row in a FrameLayout with the badge at the top-right (top-left in
			// RTL) and returns that wrapper early. So the empty-tag and elevation steps below do
			// not run for badged rows.
			if (badge != null) {
				FrameLayout cont = new FrameLayout(this.getContext());

				ImageView badgeViewReal = new ImageView(this.getContext());
				Drawable badgeDrawable = getTintedDrawable(badge, 0);
				badgeViewReal.setImageDrawable(badgeDrawable);
				badgeViewReal.setPadding(0, (int) (-2 * mScreenDensity), (int) (-2 * mScreenDensity), 0);
				badgeViewReal.setScaleType(ImageView.ScaleType.CENTER);
				badgeViewReal.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

				cont.addView(parent);
				cont.addView(badgeViewReal);

				if (StyleGuide.isRTLLanguage()) {
					((IconFactory.IconDrawable) badgeDrawable).setFlipHorz(true);
					// In RTL the badge is mirrored; the cast above requires the badge drawable to
					// come from IconFactory, that is, a name without ".png".
					badgeViewReal.setPadding((int) (-2 * mScreenDensity), (int) (-2 * mScreenDensity), 0, 0);
					badgeViewReal.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
				}

				return cont;
			}
			// Rows without a tag are not clickable, so they cannot send an empty tag.
			if (tag.length() == 0) {
				parent.setClickable(false);
			}

			parent.setElevation(UIUtils.dpToPx(StyleGuide.ELEVATION_DP.BUTTON_RAISED, getContext()));
			return parent;
		} catch (Exception e) {
			Log.d("MemoView", e.toString());
		}
		return null;
	}

	/**
	 * Builds a row (or a column with "Vertical") of equally weighted cells: text fields, icons or
	 * text buttons. They share one rounded outline drawn by the container and per-cell borders
	 * from BorderDrawable. Errors inside a cell are swallowed and that cell is left out.
	 */
	View createButtonsTable(final JSONObject object, final View.OnClickListener onClickListener) throws Exception {
		JSONArray buttons = object.getJSONArray("Buttons");
		int borderColor = object.isNull("BorderColor") ? Color.TRANSPARENT : StyleGuide.stringToColor(object.getString("BorderColor"), Color.TRANSPARENT);
		boolean withBorders = object.isNull("WithSpaces") ? false : this.stringToBoolean(object.getString("WithSpaces"));
		boolean wideMargins = object.isNull("WideMargins") ? false : this.stringToBoolean(object.getString("WideMargins"));
		boolean noSideMargins = object.isNull("NoSideMargins") ? false : this.stringToBoolean(object.getString("NoSideMargins"));
		boolean vertical = object.isNull("Vertical") ? false : this.stringToBoolean(object.getString("Vertical"));
		// "IconOnTop" counts as set whenever the key is present, whatever its value.
		boolean iconOnTop = !object.isNull("IconOnTop");
		boolean partialBorder = object.isNull("BorderPartial") ? false : this.stringToBoolean(object.getString("BorderPartial"));

		// The base inset is one margin, doubled by "WideMargins". "NoSideMargins" sets it to 0 and
		// takes priority.
		int cont_margin = mControlsMargin;

		if (wideMargins) {
			cont_margin *= 2;
		}
		if (noSideMargins) {
			cont_margin = 0;
		}

		final int margins = cont_margin;
		final float cornerRad = StyleGuide.CORNER_RADIUS_SMALL * mScreenDensity;

		Paint fillPaint = new Paint();
		// The partial-border style hides the outer outline by painting it transparent.
		fillPaint.setColor(partialBorder ? Color.TRANSPARENT : borderColor);
		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStrokeWidth(mScreenDensity * 1);

		final Path clipPath = new Path();

		// Children are drawn clipped to the rounded rectangle between the side insets, and the
		// outline stroke is drawn afterward so it sits on top of them.
		LinearLayout cont = new LinearLayout(this.getContext()) {
			@Override
			public void draw(Canvas canvas) {
				clipPath.reset();
				clipPath.addRoundRect(margins, 0, canvas.getWidth() - margins, canvas.getHeight(), cornerRad, cornerRad, Path.Direction.CW);
				clipPath.close();
				canvas.save();
				canvas.clipPath(clipPath);
				super.draw(canvas);
				canvas.restore();

				canvas.drawRoundRect(margins, 0, canvas.getWidth() - margins, canvas.getHeight(), cornerRad, cornerRad, fillPaint);

			}
		};
		cont.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		cont.setPadding(margins, 0, margins, 0);
		cont.setBackgroundColor(Color.TRANSPARENT);
		cont.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Every cell gets weight 33, so cells split the width equally (or the height in vertical
		// mode).
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.weight = 33;

		if (vertical) {
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.weight = 33;
		}

		for (int i = 0; i < buttons.length(); i++) {
			// Border sides, as BorderDrawable flags
			int sides = buttons.length() > 1 && i > 0 ? (vertical ? 13 : 14) : 15;
			if (partialBorder) {
				if (buttons.length() > 1 && i > 0) {
					sides = vertical ? 2 : 1;
				} else {
					sides = 0;
				}
			}
			try {
				final JSONObject button = buttons.getJSONObject(i);

				String btnType = button.getString("Type");

				// Table text fields are 50 dp tall, weighted and centered, unless "Align" is
				// "Left", which gives start gravity with text padding.
				if (btnType.equalsIgnoreCase("TextField")) {
					try {
						String text = button.isNull("Text") ? "" : button.getString("Text");
						boolean editable = button.isNull("Editable") ? true : this.stringToBoolean(button.getString("Editable"));
						String placeholder = button.getString("Placeholder");
						String tag = button.getString("Tag");
						EditText e = createEditText(placeholder, text, tag, editable, sides);
						e.setGravity(Gravity.CENTER);
						HorizontalAlignment alignment = button.isNull("Align") ? HorizontalAlignment.ALIGN_TO_CENTER : stringToAlignment(button.getString(
								"Align"));
						e.setTextAlignment(TEXT_ALIGNMENT_CENTER);

						int newHeight = (int) (50.0f * mScreenDensity);

						final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, newHeight);
						buttonLayoutParams.gravity = Gravity.CENTER;
						buttonLayoutParams.weight = 33;

						if (alignment == HorizontalAlignment.ALIGN_TO_LEFT) {
							e.setPadding(mTextMargin, 0, mTextMargin, 0);
							e.setGravity((StyleGuide.isRTLLanguage() ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
							e.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
						}

						e.setLayoutParams(buttonLayoutParams);

						cont.addView(e);
					} catch (Exception e) {
					}
				} else {
					try {
						// Other cells: "BgColor" fills the cell, "Color" colors the text, and
						// "IconColor" defaults to the text color.
						String tag = button.isNull("Tag") ? "" : button.getString("Tag");
						int bgColor = button.isNull("BgColor") ? 0 : this.stringToColor(button.getString("BgColor"));
						int textColor = button.isNull("Color") ? 0 : this.stringToColor(button.getString("Color"));
						int iconColor = button.isNull("IconColor") ? textColor : this.stringToColor(button.getString("IconColor"));
						boolean higButton = button.isNull("ExtraHigh") ? false : this.stringToBoolean(button.getString("ExtraHigh"));

						View buttonView;

						// Icon cells: a larger side padding when "Text" is present, a quarter
						// margin otherwise, and "ExtraHigh" adds a margin above and below.
						if (btnType.equalsIgnoreCase("Icon")) {
							ImageView imageView = new ImageView(this.getContext());
							imageView.setScaleType(ImageView.ScaleType.CENTER);
							if (!button.isNull("Icon")) {
								imageView.setImageDrawable(getTintedDrawable(button.getString("Icon"), iconColor));
							}
							int textPaddingHor = button.isNull("Text") ? (mControlsMargin / 4) : (mControlsMargin * 2);
							int textPadding = mControlsMargin / 4;
							int iconAddPadding = higButton ? mControlsMargin : 0;
							imageView.setPadding(textPaddingHor, textPadding + iconAddPadding, textPaddingHor, textPadding + iconAddPadding);
							buttonView = imageView;
						} else {
							Button textView = new Button(this.getContext());
							buttonView = textView;
							if (!button.isNull("Icon")) {
								Drawable iconDrawable = getTintedDrawable(button.getString("Icon"), iconColor);
								// With icons on top, the icon is above the text with 32 dp
								// vertical padding.
								if (iconOnTop) {
									int p = (int) (32 * mScreenDensity);
									textView.setCompoundDrawablePadding((int) (10 * mScreenDensity));
									textView.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
									textView.setPadding((int) (10 * mScreenDensity), p, (int) (10 * mScreenDensity), p);
								} else {
									textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
									// In RTL the second call replaces the first, so the icon moves
									// to the right side.
									if (StyleGuide.isRTLLanguage()) {
										textView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
									}
									int textPaddingHor = button.isNull("Text") ? (mControlsMargin / 4) : (mControlsMargin * 2);
									int iconAddPadding = higButton ? mControlsMargin : 0;
									if (vertical) {
										textPaddingHor /= 2;
										textView.setCompoundDrawablePadding((int) (15 * mScreenDensity));
									}
									textView.setPadding(textPaddingHor, 0 + iconAddPadding, textPaddingHor, 0 + iconAddPadding);
									// A cell with an icon and no text puts the icon in the top
									// slot.
									if (button.isNull("Text")) {
										textView.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
									}
								}
							}
							textView.setAllCaps(false);
							if (!button.isNull("Text")) {
								String txt = button.getString("Text");
								textView.setText(StyleGuide.formatString(StringsLocalizer.localize(txt), "", textColor));
							}
							int gravity = StyleGuide.isRTLLanguage() ? Gravity.RIGHT : Gravity.LEFT;
							textView.setGravity(vertical ? gravity | Gravity.CENTER_VERTICAL : Gravity.CENTER);
						}

						// A non-zero border color draws the border with this cell's side flags,
						// inset 5 dp vertically in partial mode, with an optional badge, all under
						// a ripple. Otherwise only a ripple over the fill color is used.
						if (borderColor != 0) {
							BorderDrawable borderDrawable = BorderDrawable.create(getContext(), bgColor, borderColor, sides);
							if (partialBorder) {
								borderDrawable.inset(0, (int) (5 * mScreenDensity), 0, (int) (5 * mScreenDensity));
							}

							String badge = button.isNull("Badge") ? null : button.getString("Badge");
							if (badge != null) {
								Drawable badgeDrawable = getTintedDrawable(badge, 0);
								borderDrawable.addBadge(badgeDrawable);
							}

							Drawable touchDrawable = UIUtils.createRippleBackground(borderDrawable);
							buttonView.setBackground(touchDrawable);
						} else {
							Drawable touchDrawable = UIUtils.createRippleColorBackground(bgColor);
							buttonView.setBackground(touchDrawable);
						}
						buttonView.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);

						buttonView.setLayoutParams(layoutParams);
						buttonView.setTag(tag);
						buttonView.setClickable(true);

						// A "Link" cell opens the address directly with ACTION_VIEW instead of
						// calling the shared listener.
						if (!button.isNull("Link")) {

							final String _url = button.getString("Link");

							buttonView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
										getContext().startActivity(browserIntent);
									} catch (Exception e) {
										Log.d("MemoView", e.toString());
									}
								}
							});
						} else {
							buttonView.setOnClickListener(onClickListener);
						}

						cont.addView(buttonView);

						// "WithSpaces" replaces the border and ripple background with a 2 dp
						// rounded fill. It also adds a transparent spacer of weight 1 after every
						// cell except the last.
						if (withBorders) {
							float smallCornerRadius = 2 * mScreenDensity;
							float[] smallCornerRadii = new float[]{smallCornerRadius, smallCornerRadius, smallCornerRadius, smallCornerRadius,
									smallCornerRadius, smallCornerRadius, smallCornerRadius, smallCornerRadius
							};
							RoundRectShape newShape = new RoundRectShape(smallCornerRadii, null, null);
							ShapeDrawable shapeDrawable = new ShapeDrawable(newShape);
							shapeDrawable.getPaint().setColor(bgColor);
							buttonView.setBackground(shapeDrawable);

							if (i < buttons.length() - 1) {
								LinearLayout.LayoutParams newMarginLayoutParam = new LinearLayout.LayoutParams((int) (mControlsMargin / 2), ViewGroup.LayoutParams.MATCH_PARENT);
								newMarginLayoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
								newMarginLayoutParam.weight = 1;
								View view = new View(this.getContext());
								view.setBackgroundColor(Color.TRANSPARENT);
								view.setLayoutParams(newMarginLayoutParam);
								cont.addView(view);
							}
						}

					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}

		return cont;
	}

	/**
	 * Inflates the video layout, rounds its corners to 5 dp through the outline, and starts
	 * looping playback once the file is prepared. Subtitles are read as a JSON array from an asset
	 * file; a parse error is logged and the video is kept.
	 */
	private View createVideo(String videoFilename, String subtitlesAsset) {
		LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
		ViewGroup videoWithCaptions = (ViewGroup) layoutInflater.inflate(R.layout.video_with_subtitles, null);
		VideoView videoView = videoWithCaptions.findViewById(R.id.video);
		videoView.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.dpToPxi(5F, view.getContext()));
			}
		});
		videoView.setClipToOutline(true);

		// The absolute path returned by FileUtils is turned into a file URI.
		videoView.setVideoURI(Uri.parse("file://" + videoFilename));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				mp.start();
			}
		});

		if (!TextUtils.isEmpty(subtitlesAsset)) {
			String json = AssetsUtils.loadJsonFromAssets(getContext(), subtitlesAsset);
			try {
				JSONArray subs = new JSONArray(json);
				UIUtils.addSubtitlesToVideo(videoWithCaptions, subs);
			} catch (JSONException e) {
				Log.w("NataliTaliMemo", "Error loading subtitles for video: " + e.getMessage());
			}
		}

		return videoWithCaptions;
	}

	/**
	 * Resolves the "Video" asset to a path, builds the player, and reads the frame size from file
	 * metadata to get the ratio. Missing or non-numeric metadata throws, and the exception goes up
	 * to createItem's caller.
	 */
	private View createVideo(JSONObject object) throws Exception {
		String finalVideoName = object.getString("Video");
		String rightIcon = object.optString("Icon", null);
		boolean border = this.stringToBoolean(object.optString("WithBorder", ""));
		float maxRelativeHeight = (float) object.optDouble("MaxHeight", 0.0);
		boolean keepRatio = this.stringToBoolean(object.optString("KeepRatio", ""));
		String tag = object.isNull("Tag") ? "" : object.getString("Tag");
		String subtitlesFile = !object.isNull("Captions") ? object.getString("Captions") : "";
		String videoFilename = FileUtils.pathForAsset(finalVideoName, this.getContext());
		View view = createVideo(videoFilename, subtitlesFile);

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int height, width;
		try {
			retriever.setDataSource(videoFilename);
			height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		} finally {
			// The retriever is released in finally, whether parsing succeeds or not.
			retriever.release();
		}

		// Height over width; for example, 1080 / 1920 gives 0.5625.
		float ratio = (float) height / width;

		view.setTag(tag);
		return layoutImageOrVideo(view, ratio, true, border, rightIcon, maxRelativeHeight);
	}

	/**
	 * Loads an image and lays it out at full width. ".mp4" names become a video; otherwise the
	 * bitmap comes from an absolute file path, then a drawable resource, then assets. "http" names
	 * are downloaded in the background. Any exception returns null.
	 */
	View createImage(final JSONObject object, String finalImageName, boolean border, String rightIcon, float maxRelativeHeight, boolean keepRatio, String tag) {
		try {
			View view;
			float ratio;
			if (finalImageName.endsWith(".mp4")) {
				String videoFilename = FileUtils.pathForAsset(finalImageName, this.getContext());
				view = createVideo(videoFilename, null);
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				int height, width;
				try {
					retriever.setDataSource(videoFilename);
					height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				} finally {
					retriever.release();
				}
				ratio = (float) height / width;
			} else {
				Bitmap bitmap = null;
				try {
					// Only absolute paths are decoded from disk; relative names skip this step.
					File file = new File(finalImageName);
					if (file.isAbsolute()) {
						bitmap = BitmapFactory.decodeFile(finalImageName);
					}
				} catch (Exception e) {
				}
				// A drawable resource with a matching name replaces a bitmap already decoded from
				// a file.
				int resId = AssetsUtils.getDrawableIdFromName(finalImageName);
				if (resId != 0) {
					bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), resId);
				}
				if (bitmap == null) {
					try {
						String imagePath = finalImageName;
						// Asset names without ".png" or ".jpg" get ".jpg" added; for example,
						// "intro" opens "intro.jpg".
						if (!(finalImageName.endsWith(".png") || finalImageName.endsWith(".jpg"))) {
							imagePath += ".jpg";
						}
						InputStream stream = this.getContext().getAssets().open(imagePath);
						bitmap = BitmapFactory.decodeStream(stream);
						stream.close();
					} catch (Exception e) {
					}
				}
				// With no bitmap the ratio defaults to 1, a square.
				ratio = bitmap == null ? 1 : (float) bitmap.getHeight() / bitmap.getWidth();

				// Content width is the screen width minus both margins; for example 1080 - 60 =
				// 1020, and ratio 0.75 scales to 1020 x 765.
				int realWidth = this.getContext().getResources().getDisplayMetrics().widthPixels - (mControlsMargin * 2);
				if (border) {
					view = new BorderedImageView(this.getContext(), border);
					view.setPadding(mControlsMargin, 0, mControlsMargin, 0);
					if (bitmap != null) {
						BorderedImageView bView = (BorderedImageView) view;
						bView.setBitmap(Bitmap.createScaledBitmap(bitmap, realWidth, (int) (realWidth * ratio), true));
					}
				} else {
					// Default images are clipped to their outline and inset unless "NoPadding" is
					// "YES". They fill and crop with AspectFill, or fit with AspectFit when
					// KeepRatio is set.
					DrawableView imageView = new DrawableView(this.getContext());
					view = imageView;

					view.setClipToOutline(true);
					boolean noPadding = object.isNull("NoPadding") ? false : this.stringToBoolean(object.getString("NoPadding"));
					view.setPadding(noPadding ? 0 : mControlsMargin, 0, noPadding ? 0 : mControlsMargin, 0);

					DrawableView bmView = (DrawableView) view;
					bmView.setClipToPadding(true);
					if (bitmap != null) {
						bmView = (DrawableView) view;
						bmView.setBitmap(Bitmap.createScaledBitmap(bitmap, realWidth, (int) (realWidth * ratio), true));
					}
					bmView = (DrawableView) view;
					bmView.setScaleType(ScaleMode.AspectFill);
					if (keepRatio) {
						bmView = (DrawableView) view;
						bmView.setScaleType(ScaleMode.AspectFit);
					}
				}

				// Remote images show a SEPARATOR-colored box while a thread downloads them. The
				// bitmap is scaled to the content width using the download's own ratio and handed
				// to whichever view type was built, on the main thread.
				if (bitmap == null) {
					if (finalImageName.toLowerCase().startsWith("http")) {
						view.setBackgroundColor(StyleGuide.COLOR.SEPARATOR);
						final int screenWidth = realWidth;
						final View finalImg = view;
						final Handler mainThreadHandler = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								try {
									InputStream webBmp = new URL(finalImageName).openStream();
									Bitmap bmp = BitmapFactory.decodeStream(webBmp);
									float ratio = (float) bmp.getHeight() / bmp.getWidth();
									final Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, screenWidth, (int) (screenWidth * ratio), true);
									mainThreadHandler.post(new Runnable() {
										@Override
										public void run() {
											finalImg.setBackground(null);
											if (finalImg instanceof DrawableView) {
												((DrawableView) finalImg).setBitmap(scaledBmp);
												((DrawableView) finalImg).setScaleType(ScaleMode.AspectFill);
											} else if (finalImg instanceof ImageView) {
												((ImageView) finalImg).setImageBitmap(scaledBmp);
												((ImageView) finalImg).setScaleType(ImageView.ScaleType.CENTER_CROP);
											} else if (finalImg instanceof BorderedImageView) {
												((BorderedImageView) finalImg).setBitmap(scaledBmp);
											}
										}
									});
								} catch (Exception e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}
							}
						};
						Thread thread = new Thread(r);
						thread.start();
					}
				}
			}

			view.setTag(tag);
			return layoutImageOrVideo(view, ratio, false, border, rightIcon, maxRelativeHeight);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Height is the content width times the ratio, capped at MaxHeight times the screen height.
	 * Example: width 1020 and ratio 0.75 give 765; MaxHeight 0.3 on a 2000 px screen caps it at
	 * 600.
	 */
	private View layoutImageOrVideo(View maybeVideo, float ratio, boolean isVideo, boolean border, String rightIcon, float maxRelativeHeight) {
		int width = this.getContext().getResources().getDisplayMetrics().widthPixels - (mControlsMargin * 2);
		int height = (int) (width * ratio);
		if (maxRelativeHeight > 0) {
			float maxHeight = maxRelativeHeight * this.getContext().getResources().getDisplayMetrics().heightPixels;
			height = height > maxHeight ? (int) maxHeight : height;
		}

		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		// Borderless media gets a top margin, since the bordered image's frame already gives it
		// spacing.
		if (!border) {
			imageLayoutParams.setMargins(0, mControlsMargin, 0, 0);
		}
		maybeVideo.setLayoutParams(imageLayoutParams);
		// For video the player and the captions are narrowed to height / ratio, so a capped video
		// keeps its shape. For example, ratio 0.5625 capped to 500 px gives width 888.
		if (isVideo) {
			int actualWidth = (int) (height / ratio);
			maybeVideo.findViewById(R.id.video).getLayoutParams().width = actualWidth;
			maybeVideo.findViewById(R.id.captions).getLayoutParams().width = actualWidth;
		}
		// A center icon becomes a circular badge 1.5 times the icon's larger side, at least 60 dp.
		// It is placed bottom-center in a RelativeLayout grown by half the badge plus two margins.
		if (rightIcon != null) {
			Drawable iconDrawable = getTintedDrawable(rightIcon, 0);
			Context context = getContext();
			ImageView startImage = new ImageView(context);
			startImage.setImageDrawable(iconDrawable);
			startImage.setScaleType(ImageView.ScaleType.CENTER);
			int w = Math.max(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
			int btnSize = (int) (w * 1.5);
			btnSize = btnSize < 60 * mScreenDensity ? (int) (60 * mScreenDensity) : btnSize;

			// Every corner radius is half the badge size, which makes the shape a circle.
			float[] smallCornerRadii = new float[]{btnSize / 2, btnSize / 2, btnSize / 2, btnSize / 2,
					btnSize / 2, btnSize / 2, btnSize / 2, btnSize / 2
			};
			RoundRectShape newShape = new RoundRectShape(smallCornerRadii, null, null);
			ShapeDrawable shapeDrawable = new ShapeDrawable(newShape);
			shapeDrawable.getPaint().setColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
			startImage.setBackground(shapeDrawable);

			RelativeLayout returnView = new RelativeLayout(getContext());
			returnView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + (btnSize / 2) + mControlsMargin * 2));

			RelativeLayout.LayoutParams startLayoutParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
			startLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			startLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			startImage.setLayoutParams(startLayoutParams);

			returnView.addView(maybeVideo);
			returnView.addView(startImage);
			return returnView;
		} else {
			return maybeVideo;
		}
	}

	/**
	 * Builds a centered icon row. The icon can be a remote image (downloaded and cropped to a
	 * circle), a ".png" resource, or a tinted IconFactory icon. Options add a circle background,
	 * start alignment, or a click tag with ripple. Errors give null.
	 */
	View createIcon(JSONObject object, View.OnClickListener onClickListener) throws Exception {
		ImageView img = new ImageView(this.getContext());

		int padding = (int) (10 * mScreenDensity);
		int color = object.isNull("Color") ? StyleGuide.COLOR.PRIMARY : stringToColor(object.getString("Color"));
		int bgColor = object.isNull("BgColor") ? 0 : stringToColor(object.getString("BgColor"));
		boolean bigPadding = this.stringToBoolean(object.optString("BigMargins", ""));
		final String finalImageName = object.optString("Icon", "");

		img.setBackgroundColor(bgColor);

		int circleColor = object.isNull("CircleColor") ? 0 : stringToColor(object.getString("CircleColor"));
		final int refSize = object.optInt("IconRefSize", 0);
		// A circle background enlarges the downloaded icon to 1.1 times "IconRefSize"; for example
		// 40 becomes 44 dp.
		final int iconSize = circleColor != 0 ? (int) (refSize * 1.1) : refSize;
		// "BigMargins" triples the vertical padding, from 10 dp to 30 dp.
		int topBottomPadding = bigPadding ? (padding * 3) : padding;

		try {
			// The remote icon is loaded on a thread and posted to the main thread, scaled to
			// iconSize dp and cropped to a circle.
			if (finalImageName.toLowerCase().startsWith("http")) {
				final Handler mainThreadHandler = new Handler();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							Log.d("MemoView", "start load");
							InputStream webBmp = new URL(finalImageName).openStream();
							Bitmap bitmap = BitmapFactory.decodeStream(webBmp);
							final Bitmap webBmpClipped =
									getclip(Bitmap.createScaledBitmap(bitmap, (int) (iconSize * mScreenDensity), (int) (iconSize * mScreenDensity), true));

							mainThreadHandler.post(new Runnable() {
								public void run() {
									img.setImageBitmap(webBmpClipped);
									Log.d("MemoView", "end load");
								}
							});
						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}
					}
				};
				Thread thread = new Thread(r);
				thread.start();
			} else if (finalImageName.endsWith(".png")) {
				int drawableId = AssetsUtils.getDrawableIdFromName(finalImageName.replace(".png", ""));
				img.setImageResource(drawableId);
				img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (img.getMaxHeight() * mScreenDensity) + topBottomPadding
						* 2));
			} else {
				// Vector icons set the row height to the drawable's minimum height plus the
				// padding above and below.
				Drawable drawable = getTintedDrawable(finalImageName, color);
				img.setImageDrawable(drawable);
				if (color != 0) {
					drawable.setTint(color);
				}
				img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, drawable.getMinimumHeight() + topBottomPadding * 2));
			}

			img.setScaleType(ImageView.ScaleType.CENTER);

			img.setPadding(mControlsMargin, topBottomPadding, mControlsMargin, topBottomPadding);

			// The circle background replaces the plain background color, and the height is
			// recalculated from the icon size.
			if (circleColor != 0) {
				img.setBackground(new CircleDrawable(circleColor));
				img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (iconSize * mScreenDensity) + topBottomPadding * 2));
			}

			// Start alignment makes the view square, with width set to its height, and gives it
			// one margin of padding on every side.
			if (this.stringToBoolean(object.optString("AlignStart", ""))) {
				if (img.getLayoutParams() == null) img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
				params.gravity = StyleGuide.isRTLLanguage() ? Gravity.END : Gravity.START;
				params.width = params.height;
				img.setPadding(mControlsMargin, mControlsMargin, mControlsMargin, mControlsMargin);
			}

			String tag = object.isNull("Tag") ? "" : object.getString("Tag");
			// A tagged icon becomes clickable, and its ripple replaces any background set above,
			// including the circle.
			if (tag.length() > 0) {
				img.setTag(tag);
				img.setOnClickListener(onClickListener);
				img.setClickable(true);
				Drawable touchDrawable = UIUtils.createRippleBackground(null, new ColorDrawable(StyleGuide.COLOR.BACKGROUND_LIGHT), true);
				img.setBackground(touchDrawable);
			}
			return img;
		} catch (Exception e) {
			Log.d("MemoView", e.toString());
		}
		return null;
	}

	/**
	 * Crops a bitmap to a circle. It draws an opaque circle on a transparent canvas, then draws
	 * the bitmap with SRC_IN so only pixels inside the circle remain. The radius is half the
	 * width; a 100 x 100 input keeps a radius-50 disc centered at (50, 50).
	 */
	static Bitmap getclip(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),

				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);

		// The canvas starts fully transparent, so pixels outside the circle stay transparent.
		canvas.drawARGB(0, 0, 0, 0);

		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,

				bitmap.getWidth() / 2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Separator with a centered label: a 25 dp frame with a line at mid-height and a 20 dp label
	 * on top. The label background is back_color, so the line looks broken where the text sits.
	 * Null text falls back to the plain line.
	 */
	View createLineSeperator(String txt, boolean padding, boolean sideMargins, boolean small, int color, int back_color, boolean dashed) {
		if (txt == null) {
			return createLineSeperator(padding, sideMargins, small, color, dashed);
		}

		String text = StringsLocalizer.Localize(txt);

		FrameLayout mFrameLayout = new FrameLayout(this.getContext());
		mFrameLayout.setPadding(mControlsMargin, 0, mControlsMargin, 0);

		mFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenDensity * 25.0f)));

		SeperatorView mSeperatorView = new SeperatorView(this.getContext(), false, false, color);
		mSeperatorView.setDashed(dashed);
		mSeperatorView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenDensity * 25.0f)));
		mFrameLayout.addView(mSeperatorView);

		TextView mTextView = new TextView(this.getContext());
		mTextView.setText(StyleGuide.formatString(text, "", StyleGuide.COLOR.TEXT_SECONDARY));
		FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (mScreenDensity * 20.0f));
		mParams.gravity = Gravity.CENTER;
		mTextView.setLayoutParams(mParams);
		mTextView.setPadding((int) (10 * mScreenDensity), 0, (int) (10 * mScreenDensity), 0);
		mTextView.setBackgroundColor(back_color);
		mFrameLayout.addView(mTextView);
		return mFrameLayout;
	}

	/**
	 * Phone row inside a rounded outline: a country-code label that opens the picker, a phone
	 * editor, and an optional primary-colored action icon. The Done key and the icon hide the
	 * keyboard and call the shared listener with the tapped view.
	 */
	View createPhoneNumberField(String hint, String text, String icon, String tag,
																			final View.OnClickListener onClickListener) {
		final float cornerRad = StyleGuide.CORNER_RADIUS_SMALL * mScreenDensity;

		Paint fillPaint2 = new Paint();
		fillPaint2.setColor(StyleGuide.COLOR.SEPARATOR);
		fillPaint2.setStyle(Paint.Style.STROKE);
		fillPaint2.setStrokeWidth(mScreenDensity * 1);

		final Path clipPath2 = new Path();

		final LinearLayout inner = new LinearLayout(this.getContext()) {
			@Override
			public void draw(Canvas canvas) {
				clipPath2.reset();
				// The clip and outline are inset by mControlsMargin to match the container
				// padding, so the rounded box lines up with its children.
				clipPath2.addRoundRect(mControlsMargin, 0, canvas.getWidth() - mControlsMargin,
						canvas.getHeight(), cornerRad, cornerRad, Path.Direction.CW
				);
				clipPath2.close();
				canvas.save();
				canvas.clipPath(clipPath2);
				super.draw(canvas);
				canvas.restore();

				canvas.drawRoundRect(mControlsMargin, 0, canvas.getWidth() - mControlsMargin,
						canvas.getHeight(), cornerRad, cornerRad, fillPaint2
				);
			}
		};

		inner.setBackgroundColor(Color.TRANSPARENT);
		inner.setOrientation(LinearLayout.HORIZONTAL);

		inner.setPadding(mControlsMargin, 0, mControlsMargin, 0);

		LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(0, (int) (50.0f * mScreenDensity));
		innerParams.weight = 1;

		EditText editText = createEditText(hint, text, tag, true, 0);
		editText.setLayoutParams(innerParams);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setPadding((int) (10 * mScreenDensity), 0, (int) (10 * mScreenDensity), 0);
		// The border flags from createEditText are replaced here with 14 for this editor's
		// position in the row.
		editText.setBackground(BorderDrawable.create(getContext(),
				Color.WHITE,
				StyleGuide.COLOR.SEPARATOR,
				14
		));
		// This replaces the editor listener set by createEditText, because a TextView keeps only
		// one; Done here does not call afterKeyboardHide.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					onClickListener.onClick(v);
					return true;
				}
				return false; // pass on to other listeners.
			}
		});

		innerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		innerParams.weight = 0;

		// The label starts at "+1 "; setCountryCodeLabel then links it to the picker, which
		// handles later updates.
		Label countryCodeLabel = new Label(this.getContext());
		countryCodeLabel.setLayoutParams(innerParams);
		countryCodeLabel.setGravity(Gravity.CENTER);
		countryCodeLabel.setPadding(mControlsMargin, 0, mControlsMargin, 0);
		countryCodeLabel.setBackground(BorderDrawable.create(getContext(),
				Color.WHITE,
				StyleGuide.COLOR.SEPARATOR,
				27
		));
		countryCodeLabel.setText(StyleGuide.formatString("+1" + " "));
		countryCodeLabel.setClickable(true);
		countryCodeLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// Showing the picker needs the context to be a FragmentActivity, because of the
				// cast.
				mCountryCodePicker.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "COUNTRY");
			}
		});

		// One picker per instance is shared by every phone field, and getSelectedCountryCode reads
		// from it.
		if (mCountryCodePicker == null) {
			mCountryCodePicker = new CountryCodePickerController();
		}
		mCountryCodePicker.setCountryCodeLabel((Activity) getContext(), countryCodeLabel);

		// Prefilled numbers lose the leading country code the picker finds. For a three-character
		// code the first three characters are removed; if no code is found the full text from
		// createEditText stays.
		if (text.length() > 1) {
			String countryCode = mCountryCodePicker.findCountryCodeOfNumber(text);
			if (countryCode != null) {
				editText.setText(StyleGuide.formatString(text.substring(countryCode.length()), "", StyleGuide.COLOR.TEXT_ACCENT));
			}
		}

		inner.addView(countryCodeLabel);

		inner.addView(editText);
		if (icon != null) {
			LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams((int) (50.0f * mScreenDensity), ViewGroup.LayoutParams.MATCH_PARENT);
			btnLayoutParams.gravity = Gravity.END;
			btnLayoutParams.weight = 0;

			ImageView innerImageView = new ImageView(this.getContext());
			innerImageView.setImageDrawable(getTintedDrawable(icon, Color.WHITE));
			innerImageView.setTag(tag);
			innerImageView.setBackgroundColor(StyleGuide.COLOR.PRIMARY);
			innerImageView.setScaleType(ImageView.ScaleType.CENTER);
			innerImageView.setLayoutParams(btnLayoutParams);
			innerImageView.setClickable(true);
			innerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					onClickListener.onClick(v);
				}
			});
			inner.addView(innerImageView);
		}
		return inner;
	}

	/**
	 * Six-slot code entry: the editor always shows six characters, digits followed by '*' padding,
	 * in a 30 sp monospace font with a hidden caret kept at the end. A TextWatcher rebuilds the
	 * display after every edit.
	 */
	View createOTPField(String hint, String text, String icon, String tag,
															final View.OnClickListener onClickListener) {
		final float cornerRad = StyleGuide.CORNER_RADIUS_SMALL * mScreenDensity;

		Paint fillPaint2 = new Paint();
		fillPaint2.setColor(StyleGuide.COLOR.SEPARATOR);
		fillPaint2.setStyle(Paint.Style.STROKE);
		fillPaint2.setStrokeWidth(mScreenDensity * 1);

		final Path clipPath2 = new Path();

		final RelativeLayout inner = new RelativeLayout(this.getContext()) {
			@Override
			public void draw(Canvas canvas) {
				clipPath2.reset();
				clipPath2.addRoundRect(mControlsMargin, 0, canvas.getWidth() - mControlsMargin,
						canvas.getHeight(), cornerRad, cornerRad, Path.Direction.CW
				);
				clipPath2.close();
				canvas.save();
				canvas.clipPath(clipPath2);
				super.draw(canvas);
				canvas.restore();

				canvas.drawRoundRect(mControlsMargin, 0, canvas.getWidth() - mControlsMargin,
						canvas.getHeight(), cornerRad, cornerRad, fillPaint2
				);
			}
		};

		inner.setBackgroundColor(Color.TRANSPARENT);
		inner.setPadding(mControlsMargin, 0, mControlsMargin, 0);

		RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50.0f * mScreenDensity));

		if (icon != null) {
			// Leaves 50 dp on the right for the icon button.
			innerParams.setMargins(0, 0, (int) (50.0f * mScreenDensity), 0);
		}

		EditText editText = createEditText(hint, text, tag, true, 0);
		((EditTextBackEvent)editText).setOTPMode();
		editText.setId(View.generateViewId());
		editText.setLayoutParams(innerParams);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		editText.setTypeface(Typeface.MONOSPACE);
		editText.setTextSize(30f);
		// The field starts with all six slots empty.
		editText.setText("******");
		editText.setCursorVisible(false);
		editText.setGravity(Gravity.CENTER);

		editText.addTextChangedListener(new TextWatcher() {

			CharSequence mOTPText = editText.getText();
			boolean mIgnoreTextChanges;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText below fires this watcher again, so the flag stops that nested call from
				// rebuilding the text a second time.
				if (mIgnoreTextChanges) {
					return;
				}

				mIgnoreTextChanges = true;

				StringBuilder code;
				// Seven or more characters means a digit was typed after the six slots: "12****3"
				// loses its stars to become "123", then is padded to "123***". Shorter text means
				// a deletion, so the last digit of the previous value is dropped: "123***" becomes
				// "12****".
				if (editText.getText().length() >= 7) {
					code = new StringBuilder(s.toString().replaceAll("[*]", ""));
				} else {
					code = new StringBuilder(mOTPText.toString().replaceAll("[*]", ""));
					if (code.length() >= 1) {
						code.deleteCharAt(code.length() - 1);
					}
				}
				while (code.length() < 6) {
					code.append('*');
				}
				// Only the first six characters are kept, so with all slots full a seventh digit
				// is ignored: "1234567" becomes "123456".
				mOTPText = code.substring(0, 6);
				editText.setText(mOTPText);
				mIgnoreTextChanges = false;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					onClickListener.onClick(v);
					return true;
				}
				return false; // pass on to other listeners.
			}
		});

		// The icon is required here; it is aligned to the editor's bottom through the id assigned
		// above.
		ImageView infoView = createIconForTextField(editText, icon, tag, false, onClickListener);

		inner.addView(infoView);
		inner.addView(editText);
		return inner;
	}

	/**
	 * Email row in a rounded outline: an editor with an optional primary icon button on the right
	 * and an optional bordered, non-clickable icon on the left. Done hides the keyboard and calls
	 * the shared listener.
	 */
	View createEmailField(String hint, String text, String icon, final String leftIcon, String tag,
																HorizontalAlignment align, final View.OnClickListener onClickListener) {
		final float cornerRad = StyleGuide.CORNER_RADIUS_SMALL * mScreenDensity;

		Paint fillPaint2 = new Paint();
		fillPaint2.setColor(StyleGuide.COLOR.SEPARATOR);
		fillPaint2.setStyle(Paint.Style.STROKE);
		fillPaint2.setStrokeWidth(mScreenDensity * 1);

		final Path clipPath2 = new Path();

		final RelativeLayout inner = new RelativeLayout(this.getContext()) {
			@Override
			public void draw(Canvas canvas) {
				clipPath2.reset();
				clipPath2.addRoundRect(mControlsMargin, 0, getWidth() - mControlsMargin,
						getHeight(), cornerRad, cornerRad, Path.Direction.CW
				);
				clipPath2.close();
				canvas.save();
				canvas.clipPath(clipPath2);
				super.draw(canvas);
				canvas.restore();

				canvas.drawRoundRect(mControlsMargin, 0, getWidth() - mControlsMargin,
						getHeight(), cornerRad, cornerRad, fillPaint2
				);
			}
		};

		inner.setBackgroundColor(Color.TRANSPARENT);
		inner.setPadding(mControlsMargin, 0, mControlsMargin, 0);

		RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50.0f * mScreenDensity));

		if (icon != null) {
			// Margins are applied only when the right icon exists: 50 dp on the right, plus 60 dp
			// on the left when a left icon is also present.
			innerParams.setMargins((leftIcon != null ? ((int) (60.0f * mScreenDensity)) : 0), 0, (int) (50.0f * mScreenDensity), 0);
		}

		EditText editText = createEditText(hint, text, tag, true, 0);
		editText.setId(View.generateViewId());
		editText.setLayoutParams(innerParams);
		editText.setPadding((int) (10 * mScreenDensity), 0, (int) (10 * mScreenDensity), 0);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		if (align == HorizontalAlignment.ALIGN_TO_CENTER) {
			editText.setGravity(Gravity.CENTER);
		}
		if (icon != null) {
			// With an action icon present, the keyboard action becomes Done, which triggers the
			// listener below.
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					onClickListener.onClick(v);
					return true;
				}
				return false; // pass on to other listeners.
			}
		});

		if (icon != null) {
			ImageView iconView = createIconForTextField(editText, icon, tag, false, onClickListener);
			iconView.setBackground(UIUtils.createRippleBackground(iconView.getBackground()));
			inner.addView(iconView);
		}
		// With a left icon, the editor's border flags change to 4, and the left icon gets no click
		// listener.
		if (leftIcon != null) {
			editText.setBackground(BorderDrawable.create(getContext(),
					Color.WHITE,
					StyleGuide.COLOR.SEPARATOR,
					4
			));
			inner.addView(createIconForTextField(editText, leftIcon, tag, true, null));
		}

		inner.addView(editText);
		return inner;
	}

	/**
	 * Icon cell that fills the editor's height next to it. Left cells are 60 dp wide, white and
	 * bordered; right cells are 50 dp wide and primary-colored. The editor must already have an
	 * id, because of the ALIGN_BOTTOM rule.
	 */
	ImageView createIconForTextField(final EditText editText, String icon, String tag, boolean isLeft,
																					 final View.OnClickListener onClickListener) {
		Drawable infoIconDrawable = getTintedDrawable(icon, isLeft ? StyleGuide.COLOR.TITLE : Color.WHITE);
		RelativeLayout.LayoutParams infoIconLayoutParams = new RelativeLayout.LayoutParams((int) ((isLeft ? 60 : 50) * mScreenDensity),
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		infoIconLayoutParams.addRule(isLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		infoIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		infoIconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, editText.getId());
		ImageView infoView = new ImageView(this.getContext());
		infoView.setImageDrawable(infoIconDrawable);
		infoView.setTag(tag);
		infoView.setScaleType(ImageView.ScaleType.CENTER);
		infoView.setLayoutParams(infoIconLayoutParams);
		infoView.setBackgroundColor(isLeft ? Color.WHITE : StyleGuide.COLOR.PRIMARY);
		if (isLeft) {
			infoView.setBackground(BorderDrawable.create(getContext(),
					Color.WHITE,
					StyleGuide.COLOR.SEPARATOR,
					11
			));
		}
		// When clickable, the icon hides the keyboard before reporting its tag through the
		// listener.
		if (onClickListener != null) {
			infoView.setClickable(true);
			infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					onClickListener.onClick(v);
				}
			});
		}
		return infoView;
	}

	/**
	 * Builds a card: a rounded white fill with an optional shadow and outline. Its children come
	 * from the "Frame" array, and it can have a title that collapses the content. The collapsed
	 * state is kept per tag in mFieldState, and an "Icon" wraps the card in a floating icon
	 * layout.
	 */
	View createFrame(final JSONObject object, View.OnClickListener onClickListener) throws Exception {
		final int margins = mControlsMargin;
		final int marginTop = (int) (1 * mScreenDensity);
		final int marginBottom = (int) (3 * mScreenDensity);
		final float cornerRad = StyleGuide.CORNER_RADIUS_SMALL * mScreenDensity;

		int bgColor = object.isNull("BgColor") ? Color.WHITE : stringToColor(object.getString("BgColor"));
		int frameColor = object.isNull("FrameColor") ? 0 : stringToColor(object.getString("FrameColor"));

		Paint bgPaint = new Paint();
		bgPaint.setColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
		bgPaint.setStyle(Paint.Style.FILL);

		Paint fillPaint = new Paint();
		fillPaint.setColor(bgColor);
		fillPaint.setStyle(Paint.Style.FILL);

		// "Shadow" defaults to true; turning it off also makes the outer backdrop transparent.
		boolean draw_shadow = object.isNull("Shadow") ? true : this.stringToBoolean(object.getString("Shadow"));
		if (draw_shadow) {
			// The shadow layer on a shape paint depends on the software layer set below, which
			// lets it render where hardware rendering would skip it.
			fillPaint.setShadowLayer(1.5f * mScreenDensity, 0.0f, 0.75f * mScreenDensity, 0x3f000000);
		} else {
			bgPaint.setColor(Color.TRANSPARENT);
		}

		Paint fillPaint2 = new Paint();
		fillPaint2.setColor(frameColor);
		fillPaint2.setStyle(Paint.Style.STROKE);
		fillPaint2.setStrokeWidth(mScreenDensity * 1);

		final Path clipPath2 = new Path();

		LinearLayout frameLayout = new LinearLayout(this.getContext()) {
			// Draw order: the backdrop, then the rounded fill with its shadow, then the outline,
			// then the children clipped to the same rounded rectangle.
			@Override
			public void draw(Canvas canvas) {
				canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), bgPaint);

				canvas.drawRoundRect(margins, marginTop, canvas.getWidth() - margins,
						canvas.getHeight() - marginBottom, cornerRad, cornerRad, fillPaint
				);
				canvas.drawRoundRect(margins, marginTop, canvas.getWidth() - margins,
						canvas.getHeight() - marginBottom, cornerRad, cornerRad, fillPaint2
				);

				clipPath2.reset();
				clipPath2.addRoundRect(margins, marginTop, canvas.getWidth() - margins,
						canvas.getHeight() - marginBottom, cornerRad, cornerRad, Path.Direction.CW
				);
				clipPath2.close();
				canvas.save();
				canvas.clipPath(clipPath2);
				super.draw(canvas);
				canvas.restore();
			}
		};
		frameLayout.setOrientation(LinearLayout.VERTICAL);
		frameLayout.setPadding(margins, marginTop, margins, marginBottom);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// "Collapsible" is true only for "YES"; a missing key gives an empty string, which is
		// false.
		final boolean collapsible = this.stringToBoolean(object.optString("Collapsible"));

		String tag = object.isNull("Tag") ? "" : object.getString("Tag");
		frameLayout.setTag(tag);
		String title = StringsLocalizer.localize(object.optString("Title"));

		if (!TextUtils.isEmpty(title)) {
			Label titleView = new Label(getContext());
			titleView.setStyle(StyleGuide.Style.H4);
			titleView.setColor(StyleGuide.COLOR.TITLE);
			titleView.setGravity(Gravity.CENTER);
			int space = (int) Application.get().getContext().getResources().getDimension(R.dimen.default_margin);
			titleView.setPadding(space, 2 * space, space, 2 * space);
			titleView.setText(title);
			titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			frameLayout.addView(titleView);

			// The R.id.tag slot stores the title's toggle state as a Boolean, starting at true.
			int tagId = R.id.tag;
			if (collapsible) {
				IconFactory.IconDrawable arrowDown = IconFactory.getIconDrawable("action/arrow_down_mid", StyleGuide.COLOR.TITLE);
				titleView.setTag(tagId, true);
				if (StyleGuide.isRTLLanguage()) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(arrowDown, null, null, null);
				} else {
					titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
				}
				titleView.setCompoundDrawablePadding(space);
				titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap flips the stored flag, swaps the arrow, and calls
						// collapseFrame. From the initial true, the first tap stores false, shows
						// the up arrow, and expands the card.
						boolean collapsed = !(Boolean) titleView.getTag(tagId);
						Drawable iconDrawable = IconFactory.getIconDrawable(collapsed ? "action/arrow_down_mid" : "action/arrow_up_mid", StyleGuide.COLOR.TITLE);
						if (StyleGuide.isRTLLanguage()) {
							titleView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
						} else {
							titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
						}
						titleView.setTag(tagId, collapsed);
						collapseFrame(frameLayout, collapsed);
					}
				});
			}
		}

		JSONArray viewsArray = object.getJSONArray("Frame");
		for (int i = 0; i < viewsArray.length(); i++) {
			// Children are built by createItem with white as the surface color, to match the card
			// fill.
			View view = this.createItem(viewsArray.getJSONObject(i), Color.WHITE, onClickListener);
			if (view != null) {
				frameLayout.addView(view);
			}
		}

		frameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		frameLayout.setBackgroundColor(bgColor);
		frameLayout.setClipToOutline(true);
		frameLayout.setClipChildren(true);

		// The saved state for this tag is restored; with no saved state the card starts collapsed.
		if (collapsible) {
			JSONObject frameState = mFieldState.get(tag);
			boolean shouldCollapse = frameState == null || frameState.optBoolean("Collapsed", true);
			collapseFrame(frameLayout, shouldCollapse);
		}

		// A non-empty "Icon" puts the card inside the floating top-icon layout, tinted by "Color".
		String rightIcon = object.optString("Icon");
		if (!TextUtils.isEmpty(rightIcon)) {
			return addTopIcon(frameLayout, rightIcon, object.isNull("Color") ? 0 : stringToColor(object.getString("Color")));
		} else {
			return frameLayout;
		}
	}

	/**
	 * Inflates the floating icon layout, tints its icon, and puts the frame in the layout's inner
	 * container.
	 */
	private View addTopIcon(View frameView, String iconName, int iconColor) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		ViewGroup iconContainer = (ViewGroup) inflater.inflate(R.layout.floating_top_icon, this, false);
		ImageView icon = iconContainer.findViewById(R.id.icon);
		icon.setImageDrawable(getTintedDrawable(iconName, iconColor));
		ViewGroup container = iconContainer.findViewById(R.id.container);
		container.addView(frameView);
		return iconContainer;
	}

	/**
	 * Saves the collapsed flag under the frame's tag, then animates the change. Every child from
	 * index 1 on is hidden or shown; index 0 is the title, so a frame without a title keeps its
	 * first item visible.
	 */
	private void collapseFrame(LinearLayout frameLayout, boolean collapse) {
		String tag = (String) frameLayout.getTag();
		try {
			JSONObject state = mFieldState.get(tag);
			if (state == null) {
				state = new JSONObject();
			}
			state.put("Collapsed", collapse);
			mFieldState.put(tag, state);
		} catch (JSONException e) {
			Log.w("NataliTaliMemo", "Unable to save frame state: " + e.getMessage());
		}
		int visibility = collapse ? GONE : VISIBLE;
		int numSubviews = frameLayout.getChildCount();
		TransitionManager.beginDelayedTransition(frameLayout, new ChangeBounds());
		for (int i = 1; i < numSubviews; i++) {
			View v = frameLayout.getChildAt(i);
			v.setVisibility(visibility);
		}
	}

	/**
	 * Per-tag JSON state, currently only "Collapsed". init does not clear it, so collapsed states
	 * survive refreshContent.
	 */
	private final HashMap<String, JSONObject> mFieldState = new HashMap<>();

	/**
	 * Delegates to createGeneralButton with the tag "__", so the row stays clickable, and with its
	 * own listener that opens the link instead of calling the shared one. TEXT_BODY is the default
	 * text color.
	 */
	View createLinkButton(JSONObject object, String iconName, String text, int textColor, int iconColor, HorizontalAlignment alignment, String style,
												final String link, boolean higButton, final boolean external) {

		return createGeneralButton(object, iconName, null, text, alignment, "__", iconColor, textColor == 0 ? StyleGuide.COLOR.TEXT_BODY : textColor, style,
				false, higButton, false, false, false, null, false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (external) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
								getContext().startActivity(intent);
							} else {
								WebViewController.showUrl((AppCompatActivity) getContext(), link);
							}
						} catch (Exception e) {
							Log.d("MemoView", e.toString());
						}
					}
				}
		);
	}

	/**
	 * Wraps a 50 dp editor in a padded row. A few special tags change input handling.
	 */
	View createTextField(String hint, String text, String tag, boolean editable, HorizontalAlignment align, String imeOption) {
		LinearLayout task_layout = new LinearLayout(this.getContext());
		task_layout.setOrientation(LinearLayout.HORIZONTAL);
		task_layout.setPadding(mControlsMargin, 0, mControlsMargin, 0);

		LinearLayout.LayoutParams editRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50.0f * mScreenDensity));
		EditText editText = createEditText(hint, text, tag, editable);
		editText.setLayoutParams(editRowParams);
		editText.setPadding((int) (10 * mScreenDensity), 0, (int) (10 * mScreenDensity), 0);
		if (imeOption != null) {
			try {
				// "ImeOption" is upper-cased and looked up as a public static field of EditorInfo;
				// for example "ime_action_next" gives IME_ACTION_NEXT. Unknown names are ignored.
				Field numberField = EditorInfo.class.getField(imeOption.toUpperCase());
				int imeActionID = numberField.getInt(null);
				editText.setImeOptions(imeActionID);
			} catch (Exception e) {
			}
		}

		if (align == HorizontalAlignment.ALIGN_TO_CENTER) {
			editText.setGravity(Gravity.CENTER);
			editText.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
		}

		// Tags "PASSWORD", "MAIL" and "COUPON" (in any case) give masked, email and upper-case
		// ASCII input. The COUPON IME flag replaces any ImeOption set above.
		if (tag != null) {
			if (tag.equalsIgnoreCase("PASSWORD")) {
				editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			if (tag.equalsIgnoreCase("MAIL")) {
				editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			if (tag.equalsIgnoreCase("COUPON")) {
				editText.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII);
				editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_URI);
			}
		}
		task_layout.addView(editText);
		return task_layout;
	}

	/**
	 * Text row with side padding of mTextMargin, doubled with extra side margins. Clickable rows
	 * get 8 dp vertical padding, the tag and a ripple. An icon is put in front of the text through
	 * CenteredImageSpan.
	 */
	View createClickableText(String txt, String style, int color, HorizontalAlignment align, String tag, View.OnClickListener onClickListener, String icon, int icon_color, boolean extraSideMargins) {
		String text = StringsLocalizer.Localize(txt);
		int vertical_padding = onClickListener != null ? (int) (8.0f * mScreenDensity) : 0;
		int sm = extraSideMargins ? (int) (mTextMargin * 2.0f) : mTextMargin;
		TextView textView = new TextView(this.getContext());
		if (align == HorizontalAlignment.ALIGN_TO_CENTER) {
			textView.setGravity(Gravity.CENTER);
		} else {
			textView.setGravity(Gravity.LEFT);
		}

		textView.setText(StyleGuide.formatString(text, style, color));
		textView.setPadding(sm, vertical_padding, sm, vertical_padding);
		if (align == HorizontalAlignment.ALIGN_TO_LEFT && StyleGuide.isRTLLanguage()) {
			textView.setGravity(Gravity.RIGHT);
		}

		if (icon != null) {
			Drawable drawable = getTintedDrawable(icon, icon_color);
			// The span covers the three placeholder letters and the two spaces after them give a
			// gap.
			SpannableString ssBuilder = new SpannableString("abc" + "  ");

			CenteredImageSpan span = new CenteredImageSpan(drawable);

			ssBuilder.setSpan(span,
					0,
					3,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE
			);
			textView.setText(TextUtils.concat(ssBuilder, StyleGuide.formatString(text, style, color)));
		}
		if (onClickListener != null) {
			textView.setTag(tag);
			textView.setClickable(true);
			textView.setOnClickListener(onClickListener);
			Drawable touchDrawable = UIUtils.createRippleBackground(null, new ColorDrawable(StyleGuide.COLOR.BACKGROUND_LIGHT), true);
			textView.setBackground(touchDrawable);
		}
		return textView;
	}

	/**
	 * ImageSpan that centers its drawable against the font's ascent and descent instead of sitting
	 * on the baseline.
	 */
	public class CenteredImageSpan extends ImageSpan {
		private Drawable mDrawableRef;

		public CenteredImageSpan(Drawable d) {
			super(d);
			mDrawableRef = d;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

			Drawable d = mDrawableRef;
			canvas.save();
			int drawableHeight = d.getIntrinsicHeight();
			int fontAscent = paint.getFontMetricsInt().ascent;
			int fontDescent = paint.getFontMetricsInt().descent;
			// The offset moves the drawable's bottom to the line bottom, then up by half the
			// difference between the icon and font heights, plus a tenth of the ascent. Example:
			// bottom 100, bounds bottom 40, height 40, ascent -30, descent 8 gives 60 + 1 - 3 =
			// 58.
			int transY = bottom - d.getBounds().bottom + (drawableHeight - fontDescent + fontAscent) / 2 + ((int) (fontAscent * 0.1));

			canvas.translate(x, transY);
			d.draw(canvas);
			canvas.restore();
		}

		/**
		 * The width is the drawable's right bound, and the font metrics are copied unchanged, so
		 * the icon does not make the line taller.
		 */
		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			Drawable d = mDrawableRef;
			Rect rect = d.getBounds();
			if (fm != null) {
				Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
				fm.ascent = pfm.ascent;
				fm.descent = pfm.descent;
				fm.top = pfm.top;
				fm.bottom = pfm.bottom;
			}
			return rect.right;
		}
	}

	/**
	 * The default border flag value for standalone editors is 32.
	 */
	EditText createEditText(String hint, String value, String tag, boolean editable) {
		return createEditText(hint, value, tag, editable, 32);
	}

	/**
	 * Creates every editor on the screen. It starts unfocusable so the keyboard stays closed until
	 * a tap. Only editable ones are added to mTextEditors, so read-only fields do not affect the
	 * action button; getTextFromTextField still finds them through findViewWithTag.
	 */
	EditText createEditText(String hint, String value, String tag, boolean editable, int borderSides) {
		if (hint != null) {
			hint = StringsLocalizer.localize(hint);
		}
		final EditText editText = new EditTextBackEvent(getContext());
		editText.setBackground(BorderDrawable.create(getContext(), Color.WHITE, StyleGuide.COLOR.SEPARATOR, borderSides));
		editText.setHint(StyleGuide.formatString(hint, "", StyleGuide.COLOR.TEXT_SECONDARY));
		editText.setSingleLine();
		editText.setPadding((int) (10 * mScreenDensity), 0, 0, 0);

		editText.setText(StyleGuide.formatString(value, "", StyleGuide.COLOR.TEXT_ACCENT));
		editText.setClickable(editable);
		editText.setTag(tag);

		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editText.setTypeface(StyleGuide.TYPEFACE.DEFAULT_SEMI_BOLD);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, StyleGuide.TEXT_SCALE * 13);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		if (!editable) {
			editText.setCursorVisible(false);
		} else {
			if (mTextEditors == null) {
				mTextEditors = new ArrayList<EditText>();
			}
			mTextEditors.add(editText);
			// A tap turns touch focus back on, requests focus, and opens the keyboard; this
			// reverses what afterKeyboardHide and clearFocus turned off.
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBlockAnim = false;
					v.setFocusableInTouchMode(true);
					v.requestFocus();
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			});
		}

		// After every text change the action button's enabled state is checked again.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				enableDisableButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
		});

		// Done runs the keyboard-hidden reset. Builders that set their own editor action listener
		// later replace this one.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					afterKeyboardHide();
				}
				enableDisableButton();
				return false;
			}
		});

		// On losing focus a check is posted for 100 ms later. If no other editor has gained focus
		// by then, animateYTo(0) is called; a direct hand-off between editors sets mFocusedView
		// again first and skips it.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mFocusedView = null;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mFocusedView == null) {
								animateYTo(0);
							}
						}
					}, 100);
				} else {
					((EditTextBackEvent) v).makeSureEditTextIsVisible();
					mFocusedView = v;
				}
			}
		});
		return editText;
	}

	/**
	 * Two-part row: the title on the start side and a bold primary action label on the end side.
	 * Both carry the same tag and listener. A single trailing period is removed, so "Forgot
	 * password." becomes "Forgot password".
	 */
	View createTwoComponentsButton(String iconName, String title, int color, String tag, String style, String action, boolean higButton, boolean extraSideMargins, View.OnClickListener onClickListener) {
		// Tall rows get 10 dp vertical padding, others 1 dp.
		float textVp = (higButton ? 10.0f : 1.0f);
		int textVPadding = (int) (textVp * mScreenDensity);
		int sideMargin = extraSideMargins ? (int) (2.0f * mControlsMargin) : mControlsMargin;
		RelativeLayout contLayout = new RelativeLayout(this.getContext());
		contLayout.setPadding(sideMargin, textVPadding, sideMargin, textVPadding);

		if (iconName != null) {
			try {
				Drawable iconDrawable = getTintedDrawable(iconName, StyleGuide.COLOR.PRIMARY);
				int btnSize = Math.max(iconDrawable.getMinimumWidth(), (int) (mScreenDensity * 30.0f));
				final RelativeLayout.LayoutParams infoIconLayoutParams = new RelativeLayout.LayoutParams(btnSize + mControlsMargin * 2,
						RelativeLayout.LayoutParams.MATCH_PARENT
				);
				infoIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				ImageView iconImage = new ImageView(this.getContext());
				iconImage.setImageDrawable(iconDrawable);
				iconImage.setScaleType(ImageView.ScaleType.CENTER);
				iconImage.setLayoutParams(infoIconLayoutParams);
				contLayout.addView(iconImage);
			} catch (Exception e) {
			}
		}
		title = StringsLocalizer.Localize(title);
		action = StringsLocalizer.Localize(action);
		if (title.endsWith(".")) {
			title = title.substring(0, title.length() - 1);
		}
		RelativeLayout.LayoutParams titleOrActionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		actionParams.addRule(StyleGuide.isRTLLanguage() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		Button titleView = new Button(this.getContext());
		titleView.setAllCaps(false);
		titleView.setBackgroundColor(0);
		titleView.setPadding(StyleGuide.isRTLLanguage() ? mControlsMargin : 0, 0, StyleGuide.isRTLLanguage() ? 0 : mControlsMargin, 0);
		titleView.setText(StyleGuide.formatString(title, style, color));
		titleView.setLayoutParams(titleOrActionParams);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		if (StyleGuide.isRTLLanguage()) {
			titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		contLayout.addView(titleView);
		Button actionView = new Button(this.getContext());

		actionView.setAllCaps(false);
		actionView.setBackgroundColor(0);
		actionView.setPadding(0, 0, 0, 0);

		actionView.setText(StyleGuide.formatString(action, "b", StyleGuide.COLOR.PRIMARY));
		actionView.setLayoutParams(actionParams);
		actionView.setGravity(StyleGuide.isRTLLanguage() ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		contLayout.addView(actionView);
		actionView.setId(View.generateViewId());
		// The rule uses the action's id, so it is added only after generateViewId has run.
		titleOrActionParams.addRule(StyleGuide.isRTLLanguage() ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, actionView.getId());
		actionParams.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
		actionParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());

		actionView.setTag(tag);
		actionView.setClickable(true);
		actionView.setOnClickListener(onClickListener);

		titleView.setTag(tag);
		titleView.setClickable(true);
		titleView.setOnClickListener(onClickListener);

		return contLayout;
	}

	/**
	 * Card row: the whole area is painted with cardBg, and a white rounded panel is offset by an
	 * 80 dp side area, so a colored strip remains on the end side with the icon centered in it.
	 * The icon comes from a drawable resource or an asset file.
	 */
	View createCardBtn(String txt, String tag, View.OnClickListener onClickListener, int textColor, String icon, String cardBg) {
		int drawableId = AssetsUtils.getDrawableIdFromName(icon);
		Bitmap iconBmp = null;
		if (drawableId != 0) {
			iconBmp = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
		}
		if (iconBmp == null) {
			try {
				InputStream stream = this.getContext().getAssets().open(icon);
				iconBmp = BitmapFactory.decodeStream(stream);
				stream.close();
			} catch (Exception e) {
				Log.w("NataliTaliMemo", "Unable to parse card icon (" + icon + "), error: " + e.getMessage());
			}
		}

		Paint fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.FILL);
		Paint fillPaint2 = new Paint();
		// cardBg must be a string Color.parseColor accepts, otherwise it throws.
		fillPaint2.setColor(Color.parseColor(cardBg));
		fillPaint2.setStyle(Paint.Style.FILL);

		final int sideArea = (int) (mScreenDensity * 80.0f);
		final Bitmap icon2 = iconBmp;
		LinearLayout taskLayout = new LinearLayout(this.getContext()) {
			@Override
			public void draw(Canvas canvas) {
				final float cornerRad = StyleGuide.CORNER_RADIUS_SMALL * mScreenDensity;
				canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), fillPaint2);
				if (StyleGuide.isRTLLanguage()) {
					canvas.drawRoundRect(sideArea, 0, this.getWidth() + sideArea, this.getHeight(), cornerRad, cornerRad, fillPaint);
				} else {
					canvas.drawRoundRect(-sideArea, 0, this.getWidth() - sideArea, this.getHeight(), cornerRad, cornerRad, fillPaint);
				}

				super.draw(canvas);

				// The icon may have failed to load
				if (icon2 != null) {
					int iW = (int) (mScreenDensity * 60.0f);
					// The icon is 60 dp wide and keeps its ratio. At density 2.0 a 200 x 100
					// bitmap becomes 120 x 60, with its left edge at width - 160 + 20.
					int iH = iW * icon2.getHeight() / icon2.getWidth();

					int finalTop = (this.getHeight() - iH) / 2;
					int finalLeft = this.getWidth() - sideArea + (sideArea - iW) / 2;
					if (StyleGuide.isRTLLanguage()) {
						finalLeft = (sideArea - iW) / 2;
					}
					canvas.drawBitmap(icon2, new Rect(0, 0, icon2.getWidth(), icon2.getHeight()), new Rect(finalLeft, finalTop, finalLeft + iW, finalTop + iH), null);
				}
			}
		};

		taskLayout.setBackgroundColor(Color.TRANSPARENT);
		taskLayout.setOrientation(LinearLayout.HORIZONTAL);
		taskLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int vPadding = (int) (20 * mScreenDensity);

		Button headView = new Button(this.getContext());
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.gravity = (StyleGuide.isRTLLanguage() ? Gravity.RIGHT : Gravity.LEFT);
		headView.setGravity(StyleGuide.isRTLLanguage() ? Gravity.RIGHT : Gravity.LEFT);
		headView.setMinimumHeight((int) (50 * mScreenDensity));
		headView.setAllCaps(false);
		headView.setBackgroundColor(Color.TRANSPARENT);
		// End padding reserves the strip, so the text does not run under the icon.
		headView.setPadding(mControlsMargin, vPadding, mControlsMargin + sideArea, vPadding);
		if (StyleGuide.isRTLLanguage()) {
			headView.setPadding(mControlsMargin + sideArea, vPadding, mControlsMargin, vPadding);
		}

		headView.setText(StyleGuide.formatString(txt, textColor));
		headView.setLayoutParams(titleLayoutParams);
		headView.setClickable(true);
		headView.setOnClickListener(onClickListener);
		headView.setTag(tag);
		taskLayout.addView(headView);

		return taskLayout;
	}

	/**
	 * Action button centered in a padded row. Text color comes from a color string. Options add a
	 * leading icon, a full-width gradient with ripple, or enabling only when all editors are
	 * filled.
	 */
	View createActionBtn(String text, String color, final String tag, boolean onlyFilled, boolean fullWidth, final int backColor, final String rightIcon, final String iconColor,
											 final View.OnClickListener onClickListener, boolean enable) {
		String title = StringsLocalizer.Localize(text);
		LinearLayout taskLayout = new LinearLayout(this.getContext());
		taskLayout.setOrientation(LinearLayout.HORIZONTAL);
		taskLayout.setPadding(mControlsMargin, 0, mControlsMargin, 0);
		taskLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Full width uses 6 dp padding on the sides and below, and a mutated copy of the gradient
		// drawable, so changing its corner radius does not affect other users of that drawable.
		if (fullWidth) {
			taskLayout.setPadding((int) (6.0f * mScreenDensity), 0, (int) (6.0f * mScreenDensity), (int) (6.0f * mScreenDensity));
		}
		DordanorButton headView = new DordanorButton(this.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(fullWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		headView.setAllCaps(false);
		headView.setColor(stringToColor(color));
		headView.setText(StyleGuide.formatString(title, stringToColor(color)));
		headView.setLayoutParams(layoutParams);

		headView.setClickable(true);
		headView.setOnClickListener(onClickListener);
		headView.setTag(tag);
		headView.setMinimumWidth((int) (180.0f * mScreenDensity));

		if (rightIcon != null) {
			Drawable drawable = iconWithColor(rightIcon, iconColor);
			headView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			// Two leading spaces separate the text from the compound icon.
			headView.setText("  " + headView.getText());
		}

		if (fullWidth) {
			GradientDrawable gradient = (GradientDrawable)
					((GradientDrawable) getContext().getDrawable(R.drawable.gradient_btn_bg)).mutate();
			gradient.setCornerRadius(5.0F * mScreenDensity);
			headView.setBackground(new RippleDrawable(
					ColorStateList.valueOf(StyleGuide.COLOR.TOUCH_INDICATOR_DARK), gradient, null));
		}

		// The button becomes the single one toggled by enableDisableButton, so a later button with
		// this option replaces an earlier one.
		if (onlyFilled) {
			mButtonToEnableDisable = headView;
			enableDisableButton();
		}

		// A disabled button is dimmed and made unclickable after the fill check, so it stays
		// disabled until enableDisableButton runs again on a text change.
		if (!enable) {
			headView.setAlpha(0.5f);
			headView.setClickable(false);
		}

		headView.setElevation(UIUtils.dpToPx(StyleGuide.ELEVATION_DP.BUTTON_RAISED, getContext()));
		headView.setClipToOutline(false);
		headView.setStateListAnimator(null);
		taskLayout.setClipChildren(false);
		taskLayout.setClipToOutline(false);
		taskLayout.setClipToPadding(false);

		taskLayout.addView(headView);
		return taskLayout;
	}

	/**
	 * Builds a sign-in style card: a full background of bgColor, a white rounded panel with shadow
	 * and outline, a square asset icon at its start, and a centered tappable label that carries
	 * the tag.
	 */
	View createGoogleBtn(String text, String tag, int bgColor, View.OnClickListener onClickListener) {
		final int margins = mControlsMargin;
		final int marginTop = (int) (1 * mScreenDensity);
		final int marginBottom = (int) (3 * mScreenDensity);
		final float cornerRad = 2 * mScreenDensity;

		Paint fillPaint = new Paint();
		fillPaint.setColor(bgColor);
		fillPaint.setStyle(Paint.Style.FILL);
		Paint fillPaint2 = new Paint();
		fillPaint2.setColor(Color.WHITE);
		fillPaint2.setStyle(Paint.Style.FILL);
		fillPaint2.setShadowLayer(1.5f * mScreenDensity, 0.0f, 0.75f * mScreenDensity, 0x3f000000);
		Paint fillPaint3 = new Paint();
		fillPaint3.setColor(StyleGuide.COLOR.SEPARATOR);
		fillPaint3.setStyle(Paint.Style.STROKE);
		fillPaint3.setStrokeWidth(mScreenDensity * 1);

		final Path clipPath2 = new Path();

		Bitmap iconBmp = null;
		try {
			InputStream stream = this.getContext().getAssets().open("google_sigin.png");
			iconBmp = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (Exception e) {
		}

		final Bitmap icon2 = iconBmp;
		LinearLayout taskLayout = new LinearLayout(this.getContext()) {
			@Override
			public void draw(Canvas canvas) {

				// Draw order: the backdrop, the shadowed panel, the outline, then the children and
				// the icon clipped to the panel.
				canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), fillPaint);

				canvas.drawRoundRect(margins, marginTop, canvas.getWidth() - margins,
						canvas.getHeight() - marginBottom, cornerRad, cornerRad, fillPaint2
				);
				canvas.drawRoundRect(margins, marginTop, canvas.getWidth() - margins,
						canvas.getHeight() - marginBottom, cornerRad, cornerRad, fillPaint3
				);

				clipPath2.reset();
				clipPath2.addRoundRect(margins, marginTop, canvas.getWidth() - margins,
						canvas.getHeight() - marginBottom, cornerRad, cornerRad, Path.Direction.CW
				);
				clipPath2.close();
				canvas.save();
				canvas.clipPath(clipPath2);
				super.draw(canvas);

				// The icon is a square as tall as the panel, placed at its start inset.
				int iconSize = canvas.getHeight() - marginBottom - marginTop;
				canvas.drawBitmap(icon2, new Rect(0, 0, icon2.getWidth(), icon2.getHeight()), new Rect(margins,
						marginTop,
						margins + iconSize,
						marginTop + iconSize
				), null);

				canvas.restore();
			}
		};

		// A software layer lets the shadow layer on the panel paint render.
		taskLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		taskLayout.setBackgroundColor(Color.WHITE);
		taskLayout.setClipToOutline(true);
		taskLayout.setClipChildren(true);

		taskLayout.setOrientation(LinearLayout.HORIZONTAL);
		taskLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView headView = new TextView(this.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		headView.setGravity(Gravity.CENTER);
		headView.setMinimumHeight((int) (50 * mScreenDensity));
		headView.setTypeface(Typeface.DEFAULT);
		headView.setAllCaps(false);
		headView.setText(StringsLocalizer.localize(text));
		headView.setTextColor(StyleGuide.COLOR.TEXT_SECONDARY);
		headView.setLayoutParams(layoutParams);

		headView.setClickable(true);
		headView.setOnClickListener(onClickListener);
		headView.setTag(tag);
		headView.setMinimumWidth((int) (180.0f * mScreenDensity));
		taskLayout.addView(headView);

		return taskLayout;
	}

	/**
	 * Row of equally weighted cells, one per text, each started or centered by alignment. The
	 * navigator flag adds 90 dp of side padding.
	 */
	View createTable(ArrayList<String> items, HorizontalAlignment align, boolean navigatorTable) {
		LinearLayout taskLayout = new LinearLayout(this.getContext());
		taskLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = StyleGuide.isRTLLanguage() ? Gravity.RIGHT : Gravity.LEFT;
		if (navigatorTable) {
			taskLayout.setPadding((int) (mScreenDensity * 90.0f), 0, (int) (mScreenDensity * 90.0f), 0);
		}
		layoutParams.weight = 33;

		for (int i = 0; i < items.size(); i++) {
			String item = StringsLocalizer.Localize(items.get(i));

			Button itemView = new Button(this.getContext());
			itemView.setAllCaps(false);

			itemView.setPadding(mControlsMargin, 0, mControlsMargin, mControlsMargin);
			itemView.setBackgroundColor(0);
			itemView.setText(StyleGuide.formatString(StringsLocalizer.localize(item)));
			itemView.setLayoutParams(layoutParams);
			itemView.setGravity(Gravity.CENTER_VERTICAL);
			if (align == HorizontalAlignment.ALIGN_TO_CENTER) {
				itemView.setGravity(Gravity.CENTER);
			} else {
				itemView.setGravity(StyleGuide.isRTLLanguage() ? Gravity.RIGHT : Gravity.LEFT);
			}
			taskLayout.addView(itemView);
		}
		return taskLayout;
	}

	/**
	 * Card actions are turned into taps on a detached View carrying the view tag, so they reach
	 * the same shared listener as other items; only the view tag is passed on.
	 */
	View createCardsView(final JSONArray cards) {
		mCardsView = new CardsPagerView(this.getContext(), cards, new Card.OnCardActionListener() {
			@Override
			public void onAction(String viewTag, String actionTag) {
				if (mOnClickListener != null) {
					View v = new View(getContext());
					v.setTag(viewTag);
					mOnClickListener.onClick(v);
				}
			}
		});
		mCardsView.setElevation(-100.0f);
		return mCardsView;
	}

	/**
	 * Enables the registered button only when every registered editor has text. With two editors
	 * and one empty it drops to half alpha and stops taking clicks; with no editors it is enabled.
	 */
	void enableDisableButton() {
		if (mButtonToEnableDisable == null) {
			return;
		}

		boolean shouldEnable = true;
		if (mTextEditors != null) {
			for (EditText editText : mTextEditors) {
				if (editText.getText().length() == 0) {
					shouldEnable = false;
				}
			}
		}

		mButtonToEnableDisable.setAlpha(shouldEnable ? 1.0f : 0.5f);
		mButtonToEnableDisable.setClickable(shouldEnable);
	}

	DordanorButton mButtonToEnableDisable;


	/**
	 * Bullet row: an icon column 50 dp wide and a text button. Text with "<br>" becomes a heading:
	 * "Title<br>Body" turns into "<h3>Title</h3>Body". Icons starting with "http" load in the
	 * background. A null icon name throws, is logged, and gives null.
	 */
	View createBullet(String drawable, String text, int color, String tag, View.OnClickListener onClickListener) {
		try {
			String bulletText = StringsLocalizer.Localize(text);
			if (bulletText.contains("<br>")) {
				bulletText = "<h3>" + bulletText.replaceFirst("<br>", "</h3>");
			}
			LinearLayout layout = new LinearLayout(this.getContext());

			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(mControlsMargin, 0, mControlsMargin, 0);

			LinearLayout.LayoutParams tl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tl.gravity = Gravity.START | Gravity.TOP;
			LinearLayout.LayoutParams il = new LinearLayout.LayoutParams((int) (50 * mScreenDensity), LayoutParams.WRAP_CONTENT);
			il.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			ImageView imageView = new ImageView(this.getContext());
			if (drawable.toLowerCase(Locale.ROOT).startsWith("http")) {
				loadIconFromNetwork(drawable, imageView, 50);
			} else {
				imageView.setImageDrawable(getTintedDrawable(drawable, color == 0 ? StyleGuide.COLOR.PRIMARY : color));
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setLayoutParams(il);

			Button textView = new Button(this.getContext());
			textView.setLinkTextColor(StyleGuide.COLOR.TEXT_BODY);
			textView.setAllCaps(false);
			textView.setPadding(mControlsMargin, 0, mControlsMargin * 2, 0);
			textView.setBackgroundColor(Color.TRANSPARENT);
			textView.setText(StyleGuide.formatString(bulletText, "", color));
			textView.setLayoutParams(tl);
			textView.setGravity(Gravity.START | Gravity.TOP);

			// In RTL the text comes first and takes the remaining width, the icon goes to the end,
			// and the padding is mirrored.
			if (StyleGuide.isRTLLanguage()) {
				il.gravity = Gravity.START;
				tl.weight = 1;
				layout.addView(textView);
				layout.addView(imageView);
				textView.setPadding(mControlsMargin * 2, 0, mControlsMargin, 0);
			} else {
				layout.addView(imageView);
				layout.addView(textView);
			}

			// Only tagged bullets make their text clickable.
			if (tag != null) {
				textView.setClickable(true);
				textView.setOnClickListener(onClickListener);
				textView.setTag(tag);
			}

			return layout;
		} catch (Exception e) {
			Log.d("MemoView", e.toString());
		}
		return null;
	}

	/**
	 * Downloads an image on a new thread, scales it to iconSize dp square, crops it to a circle
	 * with getclip, and sets it on the main thread through a Handler made on the calling thread.
	 * Failures are only logged.
	 */
	private void loadIconFromNetwork(String imageUrl, final ImageView img, final int iconSize) {
		final String finalImageName = imageUrl;
		final Handler mainThreadHandler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("MemoView", "start load");
					InputStream webBmp = new URL(finalImageName).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(webBmp);
					final Bitmap webBmpClipped =
							getclip(Bitmap.createScaledBitmap(bitmap, (int) (iconSize * mScreenDensity), (int) (iconSize * mScreenDensity), true));

					mainThreadHandler.post(new Runnable() {
						public void run() {
							img.setImageBitmap(webBmpClipped);
							Log.d("MemoView", "end load");
						}
					});
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			}
		};
		Thread thread = new Thread(r);
		thread.start();
	}

	/**
	 * Plain separator: 20 dp tall with the line at mid-height when padding is on, otherwise 1 dp.
	 * Side margins inset the line; the small style ignores the padding and draws the middle third.
	 */
	View createLineSeperator(boolean padding, boolean sideMargins, boolean small, int color, boolean dashed) {
		SeperatorView mSeperatorView = new SeperatorView(this.getContext(),
				false,
				small,
				color
		);
		mSeperatorView.setDashed(dashed);

		float scale = padding ? 20.0f : 1.0f;
		mSeperatorView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (scale * mScreenDensity)));
		if (sideMargins) {
			mSeperatorView.setPadding(mControlsMargin, 0, mControlsMargin, 0);
		}
		return mSeperatorView;
	}

	/**
	 * Before moving the pager, it drops editor focus; it does nothing without a cards pager.
	 */
	public void moveToNextCard() {
		if (mCardsView != null) {
			clearFocus();
			mCardsView.nextCard();
		}
	}

	/**
	 * Searches only the scroll content, so the title bar and the top and bottom tables are not
	 * searched.
	 */
	public View findInnerViewWithTag(Object tag) {
		return mScrollView.findViewWithTag(tag);
	}

	/**
	 * Checks the cards pager first, then registered editors by case-insensitive tag match (the
	 * last match wins), then any view with that tag in the whole tree, including nested tables. It
	 * returns null when nothing matches.
	 */
	public String getTextFromTextField(String tag) {
		if (mCardsView != null) {
			String text = mCardsView.getEditorText(tag);
			if (text != null) {
				return text;
			}
		}
		if (mTextEditors == null) {
			return null;
		}
		TextView foundEdit = null;
		for (int i = 0; i < mTextEditors.size(); i++) {
			if (((String) mTextEditors.get(i).getTag()).equalsIgnoreCase(tag)) {
				foundEdit = mTextEditors.get(i);
			}
		}
		if (foundEdit == null) {
			foundEdit = (TextView) this.findViewWithTag(tag);
		}
		if (foundEdit != null) {
			return foundEdit.getText().toString();
		}
		return null;
	}

	/**
	 * Only reaches editors inside the cards pager; fields in the scroll table are left unchanged.
	 */
	public void setTextOnTextField(String tag, String text) {
		if (mCardsView != null) {
			mCardsView.setEditorText(tag, text);
		}
	}

	/**
	 * Stores the value for later rebuilds and applies it at once, keeping the current top and
	 * bottom padding.
	 */
	public void setScrollViewHorzPadding(int horzPadding) {
		mScrollViewHorzPadding = horzPadding;
		if (mScrollView != null) {
			mScrollView.setPadding(mScrollViewHorzPadding,
					mScrollView.getPaddingTop(),
					mScrollViewHorzPadding,
					mScrollView.getPaddingBottom()
			);
		}
	}

	public int getViewScrollY() {
		return mScrollView != null ? mScrollView.getScrollY() : 0;
	}

	public boolean hasToolbar() {
		return mHasToolbar;
	}

	public int getToolbarColor() {
		return mToolbarColor;
	}

	Drawable getTintedDrawable(String iconName, int tint) {
		if (iconName.endsWith(".png")) {
			iconName = iconName.replace(".png", "");
			int drawableId = AssetsUtils.getDrawableIdFromName(iconName);
			Drawable iconDrawable = drawableId == 0 ? null : AppCompatResources.getDrawable(getContext(), drawableId);
			if (iconDrawable != null) {
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
			}
			return iconDrawable;
		}
		Drawable iconDrawable = IconFactory.getIconDrawable(iconName);
		if (tint != 0) {
			iconDrawable.setTint(tint);
		}
		int iconSize = iconDrawable.getIntrinsicHeight();
		iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconSize);
		return iconDrawable;
	}

	/**
	 * The scroll listener API exists from API 23, so older versions ignore this call.
	 */
	public void setOnScrollListener(View.OnScrollChangeListener onScrollListener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mScrollView != null) {
				mScrollView.setOnScrollChangeListener(onScrollListener);
			}
		}
	}

	public void scrollToTop() {
		if (mScrollView == null) {
			return;
		}
		// Posting waits until the pending layout has run, so the reset is not undone by a layout
		// that was still to come.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});
	}

	public void scrollToBottom() {
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * This is 0 until the table has been measured.
	 */
	public int getTableHeight() {
		return mTableView.getMeasuredHeight();
	}

	public void addCustomView(View mCustomView, boolean paddingSpace, boolean mape2Banki, int height, boolean paddingBefore) {
		this.addCustomView(mCustomView, paddingSpace, mape2Banki, height, paddingBefore, false);
	}

	/**
	 * Inserts a host-made view at the given height in pixels. With paddingBefore it is appended;
	 * otherwise it goes first, and the mape2Banki flag adds a one-margin spacer above it. It can
	 * also add a separator after it, and it turns on the scroll correction in onLayout.
	 */
	public void addCustomView(View mCustomView, boolean paddingSpace, boolean mape2Banki, int height, boolean paddingBefore, boolean addSeperatorAfter) {
		if (paddingSpace) {
			mCustomView.setPadding(mControlsMargin, 0, mControlsMargin, 0);
		}
		mCustomView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		mApplyStrangeScrollFix = true;
		if (paddingBefore) {
			mTableView.addView(mCustomView);
		} else {
			mTableView.addView(mCustomView, 0);
			if (mape2Banki) {
				View mPadingLine = new View(this.getContext());
				LinearLayout.LayoutParams mPadingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mControlsMargin));
				mPadingLine.setLayoutParams(mPadingParams);
				mTableView.addView(mPadingLine, 0);
			}
		}
		if (addSeperatorAfter) {
			SeperatorView seperatorView = new SeperatorView(this.getContext(), true, false, 0);
			seperatorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (10 * mScreenDensity)));
			mTableView.addView(seperatorView);
		}
	}

	/**
	 * Rebuilds the scroll content and the bottom table from new JSON, keeping the ScrollView's top
	 * and bottom padding. The title bar and the top table are not rebuilt. Errors are logged and
	 * the current content is left in place.
	 */
	public void refreshContent(String content) {
		try {
			JSONObject mainTableInfo = new JSONObject(content);

			int scrollOffset = mScrollView.getPaddingTop();
			int bottomPadding = mScrollView.getPaddingBottom();
			// The bottom table is refreshed recursively with its own wrapped {"Scroll": [...]}
			// object, and only when both the key and the existing table are present.
			if (!mainTableInfo.isNull("Bottom") && mBottomView != null) {
				JSONObject betweenTables = new JSONObject();
				betweenTables.put("Scroll", mainTableInfo.getJSONArray("Bottom"));
				mBottomView.refreshContent(betweenTables.toString());
			}
			init(mVerticalAlignment, mainTableInfo.getJSONArray("Scroll"), mOnClickListener, mainTableInfo.optString("Background", null));
			// init resets the padding to zero vertically, so the saved offsets are applied again
			// here.
			mScrollView.setPadding(mScrollViewHorzPadding, scrollOffset, mScrollViewHorzPadding, bottomPadding);
			this.forceLayout();
		} catch (Exception e) {
			Log.d("MemoView", e.toString());
		}
	}
}
