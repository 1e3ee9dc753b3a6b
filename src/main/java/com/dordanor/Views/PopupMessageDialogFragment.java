/*
 * Shows modal popups through a FragmentManager: message boxes with an icon, caption, text and
 * OK/cancel actions, short auto-closing notices, a text-entry prompt, and popups that wrap a
 * caller-supplied NataliTaliMemo or view. Static factory methods set a fresh fragment's private
 * fields and then call show. When the fragment builds its view, createDialogView reads those
 * fields to produce a transparent frame that fills the window and holds a panel; the mode flags
 * decide the panel's shape and placement. Message content is passed to NataliTaliMemo as a JSON
 * layout string, and its action callback closes the popup before calling the OK or cancel
 * listener. Error messages use a plain AlertDialog posted to the UI thread instead.
 */
package com.dordanor.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordanor.BaseActivity;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.base.R;

import java.util.List;

public class PopupMessageDialogFragment extends DordanorDialogFragment
{

	private String mIconName;
	private String mCaption;
	private String mText;
	private String mOkText;
	private String mCancelText;
	private String mLink;
	private OnClickListener mOkListener;
	private OnClickListener mCancelListener;
	private View mFullView;

	private boolean mFullScreenPopup;
	private boolean mMakeSmall;
	/**
	 * Defaults to true, so touching the frame outside the panel closes the popup unless a caller
	 * turns it off.
	 */
	private boolean mTouchToClose = true;
	private boolean mShowAsTip;
	private boolean mShowFromBottom;
	private int mTipBottomPadding;
	/**
	 * Set only by showAutoDisappearingMessage; its presence marks a timed popup, which onStop
	 * closes and the closer finishes.
	 */
	private Promise<Object> mHidePromise;
	/**
	 * Either supplied by a caller or built once in createDialogView from the message fields; when
	 * already set, createDialogView reuses it and ignores the text fields.
	 */
	private NataliTaliMemo mMemo;
	private View mHeaderView;


	/**
	 * Only stores the arguments; nothing is built until the fragment creates its view, so the
	 * fields must be set before show.
	 */
	public static PopupMessageDialogFragment create(String icon, String caption, String text, String okText, String cancelText, OnClickListener okListener, OnClickListener cancelListener, String link)
	{
		PopupMessageDialogFragment popup = new PopupMessageDialogFragment();
		popup.mIconName = icon;
		popup.mCaption = caption;
		popup.mText = text;
		popup.mOkText = okText;
		popup.mCancelText = cancelText;
		popup.mOkListener = okListener;
		popup.mCancelListener = cancelListener;
		popup.mLink = link;
		return popup;
	}

	/**
	 * The closer passed in is the onCreateView listener that finishes the hide promise and
	 * dismisses; it is wired both to frame touches and to every memo action.
	 */
	private View createDialogView(Context context, final OnClickListener closer)
	{
		float Scale = context.getResources().getDisplayMetrics().density;

		// The bottom padding keeps content clear of the navigation bar, but only inside a
		// BaseActivity and never for bottom sheets, which must sit flush with the screen edge.
		int NavBarHeight = 0;
		Activity activity = getActivity();
		if (activity instanceof BaseActivity && !mShowFromBottom)
			NavBarHeight = UIUtils.getNavBarHeight(context);

		FrameLayout frame = new FrameLayout(context);
		frame.setPadding(0, 0, 0, NavBarHeight);
		frame.setBackgroundColor(0);
		// Clickable so the frame takes touches outside the panel, which is what makes
		// touch-to-close work.
		frame.setClickable(true);

		LinearLayout panel;
		// The flags are checked in priority order: tip, then from-bottom, then full-screen;
		// otherwise a centered card is built.
		if (mFullScreenPopup || mShowFromBottom || mShowAsTip)
		{
			if (mShowAsTip)
			{
				panel = new LayoutWithRounded(context, true);
				panel.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				panelParams.gravity = Gravity.BOTTOM;
				// Side padding is 15% of the screen width on each side, e.g. 162 px per side on a
				// 1080 px wide screen.
				int sidebar = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.15f);
				panel.setPadding(sidebar, 0, sidebar, mTipBottomPadding);
				panel.setLayoutParams(panelParams);
				panel.setBackground(null);
			} else if (mShowFromBottom)
			{
				panel = new LinearLayout(context);
				panel.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				panelParams.gravity = Gravity.BOTTOM;
				panel.setLayoutParams(panelParams);
				panel.setBackgroundResource(R.drawable.action_grid_bg);
			} else
			{
				panel = new LinearLayout(context);
				FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// Full-screen popups cover the whole window, so the navigation bar padding set
				// above is removed again.
				frame.setPadding(0, 0, 0, 0);
				panelParams.gravity = Gravity.CENTER;
				panel.setLayoutParams(panelParams);
				panel.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
			}
		}
		else
		{
			// Build the dialog panel

			panel = new LinearLayout(getActivity());
			// Rounds the card's corners with the topcard_corner_radius dimension; setClipToOutline
			// below makes children clip to that rounded shape as well.
			panel.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getContext().getResources().getDimension(R.dimen.topcard_corner_radius));
				}
			});
			panel.setClipToOutline(true);
			panel.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			panelParams.gravity = Gravity.CENTER;
			int sidebar = (int)getActivity().getResources().getDimension(R.dimen.default_margin);
			boolean isTablet = UIUtils.isTablet(context);
			// Phones use the default_margin dimension on each side. Small phones, and all tablets,
			// use a share of the screen width instead: 25% on phones and normal tablets, 35% on
			// small tablets. For example, a 1600 px tablet in small mode gets 560 px margins,
			// which leaves a 480 px panel.
			if (mMakeSmall || isTablet)
			{
				sidebar = (int)(context.getResources().getDisplayMetrics().widthPixels * (isTablet ? (mMakeSmall ? 0.35f : 0.25f) : 0.25f));
			}
			panelParams.leftMargin = sidebar;
			panelParams.rightMargin = sidebar;
			panel.setLayoutParams(panelParams);
			panel.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
		}

		// A full view replaces all generated content: the panel is built but never attached, and
		// touch-to-close is not wired on this path.
		if (mFullView != null)
		{
			frame.addView(mFullView);
			return frame;
		}

		// Build the text message
		frame.addView(panel);
		panel.setTag("Panel");

		// Builds the message layout as JSON text. Each optional part becomes an empty string when
		// absent, so the %s slots below still line up.
		if (mMemo == null)
		{
			boolean noText = TextUtils.isEmpty(mText);
			String holder = "{ \"Type\" : \"BigSpace\" }, ";
			holder += "{ \"Type\" : \"ActionButton\", \"Text\" : \"%s\", \"Tag\" : \"OK\" },";
			// The OK part depends only on mOkText. When it is null the button section is dropped,
			// even if an OK listener was given.
			holder = String.format(holder, mOkText);
			if (mOkListener == null && mOkText == null)
				holder = "";
			else if (mOkText == null)
				holder = "";

			String link = "";
			if (mLink != null)
			{
				link = ", \"Link\" : \""+mLink+"\"";
			}


			String title = "";
			if (mCaption != null && mCaption.length()>0)
			{
				// The space above the caption is larger when there is no body text, so a
				// caption-only popup is not cramped under the icon.
				title = "{ \"Type\" : \"" + (noText ? "BigSpace" : "SmallSpace") + "\" }," +
						"{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"h5\" },";
				// The caption is spliced into jsonHolder itself rather than passed as an argument,
				// so any % must be doubled or the second String.format would treat it as a
				// specifier.
				title = String.format(title, NataliTaliMemo.safeString(mCaption)).replace("%", "%%");
			}

			String text = "";
			if (!noText)
				text = String.format("{ \"Type\" : \"MidSpace\" }," +
							"{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Padding\" : \"YES\" %s },", NataliTaliMemo.safeString(mText), link);

			// The slots are filled in order: icon name, body text block, OK button block, then
			// cancel text. The cancel entry is always present and carries the CANCEL tag.
			String jsonHolder = "{ \"Scroll\" : [ " +
					"{ \"Type\" : \"BigSpace\" }," +
					"{ \"Type\" : \"Icon\", \"Icon\" : \"%s\", \"Color\" : \"POPUP_ICON\" }," +
					title +
					"%s" +
					"{ \"Type\" : \"SmallSpace\" }, " +
					"%s" +
					"{ \"Type\" : \"BigSpace\" }," +
					"{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"f\", \"Tag\" : \"CANCEL\" }, " +
					"{ \"Type\" : \"BigSpace\" } ] }";


			final String OkKey = "OK";
			final String CancelKey = "CANCEL";

			String jsonLayout = String.format(jsonHolder, mIconName, text, holder, NataliTaliMemo.safeString(mCancelText));

			// Every action closes the popup first; only then is the listener matching the OK or
			// CANCEL tag called, with a null view. Any other tag just closes the popup.
			mMemo = new NataliTaliMemo(context, jsonLayout, new NataliTaliMemo.OnActionListener()
			{
				@Override
				public void onAction(final String action)
				{
					closer.onClick(null);

					if (action.equalsIgnoreCase(OkKey))
					{
						if (mOkListener != null)
							mOkListener.onClick(null);
					}

					if (action.equalsIgnoreCase(CancelKey))
					{
						if (mCancelListener != null)
							mCancelListener.onClick(null);
					}
				}
			});
		}
		panel.addView(mMemo);

		// With a header the panel becomes vertical, the header goes at index 0 above the memo, and
		// the memo stretches to full width under it.
		if (mHeaderView != null)
		{
			panel.setOrientation(LinearLayout.VERTICAL);
			panel.addView(mHeaderView, 0);
			mMemo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		mMemo.setBackground(null);

		if (mTouchToClose)
			frame.setOnClickListener(closer);

		return frame;
	}

	/**
	 * Does nothing when no fragment carries the tag. Dismissing allows state loss, so it can be
	 * called after the activity has saved its state.
	 */
	public static void dismiss(FragmentManager manager, String fragmentTag)
	{
		DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(fragmentTag);
		if (fragment != null)
		{
			fragment.dismissAllowingStateLoss();
		}
	}

	/**
	 * True if any visible DialogFragment in the manager is showing, not only popups of this class.
	 */
	public static boolean isPopupPresented(FragmentManager manager)
	{
		List<Fragment> fragments = manager.getFragments();
		for(Fragment fragment : fragments )
		{
			if(fragment instanceof DialogFragment)
			{
				if (fragment.isVisible())
				{
					return true;
				}
			}
		}

		return false;
	}
	
	public static PopupMessageDialogFragment show(FragmentManager manager, String icon, String caption, String text, String okText, String cancelText, OnClickListener okListener)
	{
		return show(manager, DEFAULT_FRAGMENT_TAG, icon, caption, text, okText, cancelText, okListener);
	}
	
	public static PopupMessageDialogFragment show(FragmentManager manager, String icon, String caption, String text, String okText, String cancelText, OnClickListener okListener, OnClickListener cancelListener)
	{
		return show(manager, DEFAULT_FRAGMENT_TAG, icon, caption, text, okText, cancelText, okListener, cancelListener);
	}

	public static PopupMessageDialogFragment show(FragmentManager manager, String icon, String caption, String text, String okText, String cancelText, OnClickListener okListener, OnClickListener cancelListener, String link)
	{
		return show(manager, DEFAULT_FRAGMENT_TAG, icon, caption, text, okText, cancelText, okListener, cancelListener, link);
	}


	/**
	 * The tag used by every overload that takes no fragment tag. A popup shown with it can be
	 * closed with dismiss(manager, DEFAULT_FRAGMENT_TAG).
	 */
	public static final String DEFAULT_FRAGMENT_TAG = "DIALOG";

	public static PopupMessageDialogFragment show(FragmentManager manager, String fragmentTag, String icon, String caption, String text, String okText, String cancelText, OnClickListener okListener)
	{
		return show(manager, fragmentTag, icon, caption, text, okText, cancelText, okListener, null);
	}

	public static PopupMessageDialogFragment show(FragmentManager manager, String fragmentTag, String icon, String caption, String text, String okText, String cancelText, OnClickListener okListener, OnClickListener cancelListener)
	{
		return show(manager, fragmentTag, icon, caption, text, okText, cancelText, okListener, cancelListener, null);
	}

	/**
	 * All show overloads end here. An exception from show is logged and swallowed, and the popup
	 * object is still returned, whether or not it is on screen.
	 */
	public static PopupMessageDialogFragment show(FragmentManager manager, String fragmentTag, String icon, String caption, String text, String okText, String cancelText, OnClickListener okListener, OnClickListener cancelListener, String link)
	{
		PopupMessageDialogFragment popup = PopupMessageDialogFragment.create(icon, caption, text, okText, cancelText, okListener, cancelListener, link);
		try
		{
			popup.show(manager, fragmentTag);
		}
		catch (Exception ignored)
		{
			Log.d("alex", "Popup show failed: " + ignored.toString());
			ignored.printStackTrace();
		}
		return popup;
	}

	public static Promise<Object> showAutoDisappearingMessage(FragmentActivity activity, String icon, String text)
	{
		return showAutoDisappearingMessage(activity, icon, text, true);
	}

	/**
	 * Returns null without showing anything when the activity is finishing. Otherwise it returns
	 * the promise from the 3000 ms timer, which dismisses the popup when it runs.
	 */
	public static Promise<Object> showAutoDisappearingMessage(FragmentActivity activity, String icon, String text, boolean touchToClose)
	{
		if (activity.isFinishing())
			return null;

		final PopupMessageDialogFragment popup = new PopupMessageDialogFragment();

		// Two layouts are used: with an icon, the icon sits above the text; without one, there is
		// only text between spaces. Each takes a different number of format arguments, which is
		// why the format call below branches too.
		String layout = icon != null ?
				"{ \"Scroll\" : [ " +
					"{ \"Type\" : \"BigSpace\" }," +
					"{ \"Type\" : \"Icon\", \"Icon\" : \"%s\", \"Color\" : \"POPUP_ICON\"}," +
					"{ \"Type\" : \"SmallSpace\" }," +
					"{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"Item\", \"Color\" : \"Title\"}," +
					"{ \"Type\" : \"BigSpace\" }, " +
					"{ \"Type\" : \"SmallSpace\" } ] }" :

				"{ \"Scroll\" : [ " +
					"{ \"Type\" : \"BigSpace\" }," +
					"{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"Item\", \"Color\" : \"Title\"}," +
					"{ \"Type\" : \"BigSpace\" } ] }";

		if (icon != null)
			layout = String.format(layout, icon , NataliTaliMemo.safeString(text));
		else
			layout = String.format(layout, NataliTaliMemo.safeString(text));

		// The memo gets no action listener, so the only ways to close this popup are the timer, a
		// touch (when allowed) and onStop.
		popup.mMemo = new NataliTaliMemo(activity, layout, null);
		popup.mMakeSmall = true;
		popup.mTouchToClose = touchToClose;

		try
		{
			popup.show(activity.getSupportFragmentManager(), DEFAULT_FRAGMENT_TAG);
		}
		catch (Exception ignored)
		{
			Log.d("alex", ignored.toString());
			ignored.printStackTrace();
		}

		// The timer is started after show even if show threw, so the returned promise exists in
		// both cases.
		popup.mHidePromise = Promise.runLater(3000L,new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("PopupMessageDialog", "Auto dismissing fragment");

				popup.dismissAllowingStateLoss();
			}
		});

		return popup.mHidePromise;
	}

	/**
	 * Posts the work to the UI thread, so any thread may call this. An empty or null message is
	 * replaced by a fallback text before localizing. The check inside the runnable skips the alert
	 * if the activity started finishing before the post ran.
	 */
	public static void showErrorMessage(final Activity activity, String msg)
	{
		if (msg == null || msg.length() <= 0)
			msg = "Unknown Error";

		final String finalMsg = msg;
		activity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (activity.isFinishing())
					return;

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(StringsLocalizer.Localize(finalMsg));
				builder.setCancelable(true)
						.setPositiveButton(StringsLocalizer.localize("OK"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			}
		});
	}

	/**
	 * Passes a dismiss listener that does nothing, so callers only need to handle the OK button.
	 */
	public static void showErrorMessage(final Activity activity, String msg, final DialogInterface.OnClickListener onAfterFragmentDismissedCallBackListener)
	{
		showErrorMessage(activity, msg, onAfterFragmentDismissedCallBackListener, new DialogInterface.OnDismissListener()
														{
															@Override
															public void onDismiss(DialogInterface dialog)
															{

															}
														});
	}

	/**
	 * The click listener becomes the positive button's handler, and the dismiss listener runs
	 * however the alert closes, including the back button, since the alert is cancelable.
	 */
	public static void showErrorMessage(final Activity activity, String msg, final DialogInterface.OnClickListener onAfterFragmentDismissedCallBackListener, final DialogInterface.OnDismissListener onAlertDismissedListener)
	{
		if (msg == null || msg.length() <= 0)
			msg = "Unknown Error";

		final String finalMsg = msg;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (activity.isFinishing())
					return;

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(StringsLocalizer.Localize(finalMsg));
				builder.setCancelable(true)
						.setPositiveButton(StringsLocalizer.localize("OK"), onAfterFragmentDismissedCallBackListener);
				builder
						.setOnDismissListener(onAlertDismissedListener);

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Marks the fragment as a bottom sheet before the shared showWithMemo path stores the memo and
	 * shows it.
	 */
	public static PopupMessageDialogFragment showFromBottom(FragmentManager manager, NataliTaliMemo memo, String tag)
	{
		PopupMessageDialogFragment popupMessageDialogFragment = new PopupMessageDialogFragment();
		popupMessageDialogFragment.mShowFromBottom = true;
		showWithMemo(popupMessageDialogFragment, manager, memo, tag);
		return popupMessageDialogFragment;
	}

	/**
	 * Shown without going through showWithMemo, because the full-screen flag must be set on the
	 * same fragment before show.
	 */
	public static PopupMessageDialogFragment showFullScreen(FragmentManager manager, NataliTaliMemo memo, String tag)
	{
		PopupMessageDialogFragment popupMessageDialogFragment = new PopupMessageDialogFragment();
		popupMessageDialogFragment.mFullScreenPopup = true;
		popupMessageDialogFragment.mMemo = memo;
		try
		{
			popupMessageDialogFragment.show(manager, tag);
		}
		catch (Exception ignored)
		{
			Log.d("alex", ignored.toString());
			ignored.printStackTrace();
		}
		return popupMessageDialogFragment;
	}

	/**
	 * The placeholder comes from editorText and the prefilled text from textFromApi. Leaving out
	 * either button text removes that button; without a cancel text only a spacer remains.
	 */
	public static PopupMessageDialogFragment showMessageBoxWithTextFieldAndIcon(FragmentActivity activity, String icon, String title, String text, String textFromApi, String editorText, String okButtonText, String cancelButtonText, final OnTextPopupListener afterBlock, String tag)
	{
		FragmentManager fm = activity.getSupportFragmentManager();

		String cancelButtonMemo = String.format("{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"f\", \"Tag\" : \"CANCEL\" },", cancelButtonText);
		String cancelMemo = cancelButtonMemo;
		if (cancelButtonText == null)
			cancelMemo = "{ \"Type\" : \"BigSpace\" },";

		String okButtonMemo = String.format("{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"ActionButton\", \"Text\" : \"%s\", \"Tag\" : \"OK\" },", okButtonText);
		String okHolder = okButtonMemo;
		if (okButtonText == null)
			okHolder = "";

		String layout = "{ \"Scroll\" : [ " +
							"{ \"Type\" : \"BigSpace\" }, " +
							"{ \"Type\" : \"Icon\", \"Icon\" : \"%s\" }," +
							"{ \"Type\" : \"SmallSpace\" }," +
							"{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"h5\" }," +
							"{ \"Type\" : \"MidSpace\" }," +
							"{ \"Type\" : \"Text\", \"Text\" : \"%s\" }," +
							"{ \"Type\" : \"BigSpace\" }," +
							"{ \"Type\" : \"TextField\", \"Align\" : \"CENTER\", \"Placeholder\" : \"%s\", \"Text\" : \"%s\", \"Tag\" : \"EDITOR\", \"ImeOption\" : \"IME_ACTION_DONE\"}," +
								"%s " +
							" %s " +
						"{ \"Type\" : \"BigSpace\" } ] }";

		layout = String.format(layout, icon, NataliTaliMemo.safeString(title), NataliTaliMemo.safeString(text), NataliTaliMemo.safeString(editorText), NataliTaliMemo.safeString(textFromApi), okHolder, cancelMemo);

		final PopupMessageDialogFragment popup = new PopupMessageDialogFragment();
		popup.mMemo = new NataliTaliMemo(activity, layout, new NataliTaliMemo.OnActionListener()
		{
			@Override
			public void onAction(String action)
			{
				// The keyboard is hidden before any action, because this popup holds a text field
				// that may have focus.
				View view = popup.getView();
				if (view != null)
					UIUtils.hideKeyboard(view);

				// OK does not dismiss here. afterBlock gets the popup and the EDITOR field's text
				// and decides whether to close it, for example after checking the input. Any other
				// action dismisses.
				if (action.equalsIgnoreCase("OK"))
					afterBlock.onAccept(popup, popup.mMemo.getTextFromTextField("EDITOR"));
				else
					popup.dismiss();
			}
		});
		try
		{
			popup.show(fm, tag);
			return popup;
		}
		catch (Exception ignored)
		{
			Log.d("alex", ignored.toString());
			ignored.printStackTrace();
			// Unlike the other show helpers, this one returns null when show throws.
			return null;
		}
	}

	public interface OnTextPopupListener
	{
		public void onAccept(PopupMessageDialogFragment popup, String input);
	}

	public static PopupMessageDialogFragment showWithMemo(FragmentManager manager, NataliTaliMemo memo, String tag)
	{
		PopupMessageDialogFragment popupMessageDialogFragment = new PopupMessageDialogFragment();
		showWithMemo(popupMessageDialogFragment, manager, memo, tag);
		return popupMessageDialogFragment;
	}

	/**
	 * Stores the memo on the given fragment and shows it, so callers can set flags on that
	 * fragment first, as showFromBottom does.
	 */
	public static PopupMessageDialogFragment showWithMemo(PopupMessageDialogFragment popupMessageDialogFragment, FragmentManager manager, NataliTaliMemo memo, String tag)
	{
		popupMessageDialogFragment.mMemo = memo;
		try
		{
			popupMessageDialogFragment.show(manager, tag);
		}
		catch (Exception ignored)
		{
			Log.d("alex", ignored.toString());
			ignored.printStackTrace();
		}
		return popupMessageDialogFragment;
	}

	@Override
	protected boolean hasFrame()
	{
		return true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog.getWindow() != null)
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The closer finishes the hide promise before dismissing, so holders of the promise see
		// the popup closed by touch or by a button, not only by the timer.
		return createDialogView(inflater.getContext(), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mHidePromise != null)
					mHidePromise.finish(null);
				dismiss();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The dialog window is stretched to fill the screen and made transparent, so the frame
		// covers everything and the panel's own layout params alone decide where the content
		// appears.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams)params);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onStop()
	{
		// Timed popups are not kept across a stop: the promise is finished and the fragment
		// dismissed with state loss allowed, because state may already be saved at this point.
		if (mHidePromise != null)
		{
			mHidePromise.finish(null);
			dismissAllowingStateLoss();
		}
		super.onStop();
	}

	/**
	 * Must be called before the view is created; it replaces all generated content with this view.
	 */
	public void setFullView(View fullView)
	{
		mFullView = fullView;
	}

	/**
	 * Must be called before the view is created; the header is placed above the memo in the panel.
	 */
	public void setHeaderView(View headerView)
	{
		mHeaderView = headerView;
	}
}
