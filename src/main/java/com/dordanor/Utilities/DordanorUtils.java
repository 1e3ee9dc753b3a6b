/*
 * Static helpers for user-facing flows: fetching install attribution from a link, rate-us and
 * feedback prompts, full-screen popups promoting the companion app, mail-registration prompts, and
 * support through chat or mail. The popup flows build a NataliTaliMemo from JSON, loaded from
 * assets or formatted inline, and show it through PopupMessageDialogFragment; the memo's action
 * listener then logs an event and opens a store page, another app or the support messenger.
 * Rate-us pacing shares two timestamps in the default UserPrefs: showRateUsPopup writes LastRateUs
 * before showing, and giveUsFeedback writes LastRateUsResponse when the user answers Yes or No.
 * Support chat is reached through registerEmailAndOpenIntercom, which may ask for a mail first and
 * then calls openIntercom.
 */
package com.dordanor.Utilities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.dordanor.Account.AccountView;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.Content.UserPrefs;
import com.dordanor.UIUtils;
import unnamed.CircleDrawable;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DordanorUtils {

	/**
	 * Private constructor, so the class cannot be instantiated from outside and only its static
	 * methods are used.
	 */
	private DordanorUtils() {}

	/**
	 * Fetches a JSON object from link in the background and stores its "Campaign" value as the
	 * install attribution. The request carries the x-dordanor-get-data header, and a failure is
	 * only logged.
	 */
	public static void downloadInstallData(String link) {
		EventLogger.logDebug("downloadInstallData", link);
		Log.d("InstallData", "Downloading link data from " + link);

		// execute holds the blocking read and the parse; any exception from the URL, the
		// connection or the JSON constructor propagates out of it, since it declares Throwable.
		Promise<JSONObject> promise = new Promise<JSONObject>() {

			@Override
			protected JSONObject execute() throws Throwable {
				URL url = new URL(link);
				URLConnection conn = url.openConnection();
				// The header must be set before getInputStream opens the connection, because
				// URLConnection rejects request properties once it is connected.
				conn.setRequestProperty("x-dordanor-get-data", "YES");

				StringBuilder sb = new StringBuilder();
				// Raw bytes are collected rather than decoded per chunk, so a multi-byte UTF-8
				// character split across two 1024-byte reads is still decoded intact.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				InputStream istream = conn.getInputStream();
				try {
					byte[] bytes = new byte[1024];

					int count;
					// read returns -1 at end of stream, so the loop stops there. The collected
					// bytes are decoded together once the stream ends.
					while((count = istream.read(bytes)) > 0) {
						bos.write(bytes, 0, count);
					}
				} finally {
					istream.close();
				}
				sb.append(bos.toString("UTF-8"));

				// A body that is not a JSON object, such as an empty body or a JSON array, makes
				// this constructor throw.
				return new JSONObject(sb.toString());
			}
		};

		promise.runAsync()
				.onSuccess(new Promise.SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						Log.i("InstallData", "Got link data: " + jsonObject.toString());
						String campaign = jsonObject.optString("Campaign");
						if(campaign != null) {
							CloudUploader.getInstance().setInstallAttribution(campaign);
						}

						jsonObject.optString("Path");
					}
				})
				.onError(new Promise.Callback<JSONObject>() {
					@Override
					public void run() {
						Log.e("InstallData", "Failed getting install data for " + link);
					}
				});
	}

	/**
	 * Shows the rate-us memo loaded from assets; each memo action first closes the dialog. Yes and
	 * No both stamp LastRateUsResponse, which shouldShowRateUs uses to hold off the next prompt
	 * for seven days, while any other action records nothing and only flushes.
	 */
	public static void giveUsFeedback(final FragmentActivity activity, String origin) {
		EventLogger.logEvent("RATE_US_SHOWN", "Origin", origin);
		// The fragment is created before the memo so the listener below can capture it and dismiss
		// it.
		final PopupMessageDialogFragment dialogFragment = new PopupMessageDialogFragment();

		String text = AssetsUtils.loadJsonFromAssets(activity, "memos/rate_us.json");
		NataliTaliMemo memo = new NataliTaliMemo(activity, text, new NataliTaliMemo.OnActionListener() {

			@Override
			public void onAction(String action) {
				dialogFragment.dismiss();
				UserPrefs prefs = Library.getDefaultUserPrefs();
				if(action.equalsIgnoreCase("Yes")) {
					EventLogger.logEvent("RATE_US_REVIEW");
					prefs.put("LastRateUsResponse", System.currentTimeMillis());
					Utils.openAppOnPlayStore(activity, Application.get().getContext().getPackageName());
				} else if(action.equalsIgnoreCase("No")) {
					EventLogger.logEvent("RATE_US_NO");
					prefs.put("LastRateUsResponse", System.currentTimeMillis());
					// Answering No opens a second popup whose chat button leads to openIntercom.
					PopupMessageDialogFragment.show(activity.getSupportFragmentManager(), "main/talk_to_us", "How can we improve?", "Your opinion is important to us. Please tell us why you’re not happy with the app.", "Chat with us", "Close", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EventLogger.logEvent("RATE_US_CHAT");
							DordanorUtils.openIntercom();
						}
					});
				}
				prefs.flush();
			}
		});
		PopupMessageDialogFragment.showWithMemo(dialogFragment, activity.getSupportFragmentManager(), memo, "RATEUS");
	}


	/**
	 * Opens the subscription URL from Utils with a plain VIEW intent, so the system picks
	 * whichever handler claims that URL.
	 */
	public static void goToManageSubscription(Context activity) {
		activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Utils.getSubscriptionUrl())));
	}

	/**
	 * Identifies the current user to Intercom and opens its messenger. The user id, mail, internal
	 * app name, installed version name and the uploader's user dictionary go into the attributes,
	 * while the mail is added to the registration only when it is non-empty. If the package lookup
	 * fails, version is sent as null.
	 */
	public static void openIntercom() {
		String userId = CloudUploader.getInstance().getUserId();
		String userMail = CloudUploader.getUserMail();

		String packageName = Application.get().getContext().getPackageName();
		String versionName = null;
		try {
			PackageInfo info = Application.get().getContext().getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Map<String, Object> metadata = CloudUploader.getUserDictionary();

		UserAttributes attributes = new UserAttributes.Builder()
				.withUserId(userId)
				.withEmail(userMail)
				.withCustomAttribute("app", Application.getInternalAppName())
				.withCustomAttribute("version", versionName)
				.withCustomAttributes(metadata)
				.build();
		Registration registration = Registration.create().withUserId(userId);
		if (!TextUtils.isEmpty(userMail)) {
			registration.withEmail(userMail);
		}
		registration.withUserAttributes(attributes);
		// Registration comes before displayMessenger so the messenger opens for this identified
		// user.
		Intercom.client().registerIdentifiedUser(registration);
		Intercom.client().displayMessenger();
	}

	/**
	 * Full-screen popup asking the user to copy photos into the companion app. The memo JSON is
	 * built inline with a title, a body and one action button; its label and click behavior depend
	 * on whether the companion app is installed. The memo sits at the bottom of a ConstraintLayout
	 * over a header image, with a close button at the top left and a 200dp gradient shade just
	 * above the memo.
	 */
	public static void openDordanorArrangePopup(FragmentActivity activity, final Runnable dordanorDownloadCallback) {
		EventLogger.logEvent("ARRANGE_POPUP_SHOW");
		final boolean showDordanorInstalled = Utils.isDordanorInstalled();
		final String title = "Arrange photos & add details";
		final String body = "In order to add details to your photos and arrange them in albums, you must copy them to the Photo Scan by Dordanor app.";
		final String button = showDordanorInstalled ? "Copy to Dordanor" : "Download Dordanor";
		// The three %s placeholders are filled in order by title, body and button, each landing
		// inside a JSON string value.
		final String memoJson = String.format("{\"Scroll\" : [ { \"Type\" : \"Icon\", \"Icon\" : \"dordanor_circle.png\"}, " +
				"{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"h3\" }, { \"Type\" : \"MidSpace\" }," +
				"{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"b\" }," +
				"{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"SmallSpace\" }, { \"Type\" : \"ActionButton\", \"Text\" : \"%s\", \"Tag\" : \"DOWNLOAD\" }," +
				"{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"MidSpace\" }] }", title, body, button);
		final NataliTaliMemo memo = new NataliTaliMemo(activity, memoJson,
				new NataliTaliMemo.OnActionListener() {
					@Override
					public void onAction(String action) {
						// With the app installed but no callback given, the click falls back to
						// the store page.
						if (showDordanorInstalled && dordanorDownloadCallback != null) {
							EventLogger.logEvent("ARRANGE_POPUP_CLICK_COPY");
							dordanorDownloadCallback.run();
						} else {
							EventLogger.logEvent("ARRANGE_POPUP_CLICK_DOWNLOAD");
							Utils.openDordanorOnPlayStore(activity);
						}
					}
				});
		// The memo needs an id because the shade below is constrained to it with bottomToTop.
		memo.setId(View.generateViewId());

		String tag = "ArrangePhotosTag";
		// The popup is shown with the memo first; the layout built below is handed to it at the
		// end through setFullView.
		final PopupMessageDialogFragment popup = PopupMessageDialogFragment.showFullScreen(
				activity.getSupportFragmentManager(),
				memo,
				tag);
		ConstraintLayout layout = new ConstraintLayout(activity);
		layout.setId(View.generateViewId());

		ImageView image = new ImageView(activity);
		image.setId(View.generateViewId());
		Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.promote_dordanor_image2);
		image.setImageDrawable(drawable);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setAdjustViewBounds(true);
		// When the header drawable cannot be loaded the method returns here, so setFullView is
		// never called for the popup already shown.
		if (drawable == null) {
			return;
		}
		// The image spans the full width from the layout's top-left corner; with adjustViewBounds
		// its height follows the drawable's aspect ratio.
		ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
				ConstraintLayout.LayoutParams.MATCH_PARENT,
				ConstraintLayout.LayoutParams.WRAP_CONTENT);
		lp.leftToLeft = layout.getId();
		lp.topToTop = layout.getId();

		DrawableView closeButton = new DrawableView(activity);
		closeButton.setId(View.generateViewId());
		closeButton.setDrawable(IconFactory.getIconDrawable("navigation/close_circle", 0xffffffff));
		int padding = (int) activity.getResources().getDimension(R.dimen.default_margin);
		closeButton.setPadding(padding, padding, padding, padding);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// A translucent black circle sits behind the white close icon, wrapped in a ripple so taps
		// give visual feedback.
		CircleDrawable background = new CircleDrawable(StyleGuide.COLOR.BLACK_TRANSPARENT);
		background.setPadding(UIUtils.dpToPxi(10, activity));
		closeButton.setBackground(UIUtils.createRippleBackground(background, false));

		ConstraintLayout.LayoutParams lp2 = new ConstraintLayout.LayoutParams(
				ConstraintLayout.LayoutParams.WRAP_CONTENT,
				ConstraintLayout.LayoutParams.WRAP_CONTENT);
		lp2.leftToLeft = layout.getId();
		lp2.topToTop = layout.getId();

		// The memo is pinned to the bottom edge; elevation 1 on the memo and the shade draws both
		// above the image, which has none.
		ConstraintLayout.LayoutParams lp3 = new ConstraintLayout.LayoutParams(
				ConstraintLayout.LayoutParams.MATCH_PARENT,
				ConstraintLayout.LayoutParams.WRAP_CONTENT);
		lp3.bottomToBottom = layout.getId();
		memo.setElevation(1);

		ImageView shadeImage = new ImageView(activity);
		shadeImage.setId(View.generateViewId());
		Drawable shadeDrawable = AppCompatResources.getDrawable(activity, R.drawable.gradient_bottom);
		shadeImage.setImageDrawable(shadeDrawable);
		// The shade has a fixed 200dp height and its bottom edge meets the memo's top, fading the
		// image into the memo.
		ConstraintLayout.LayoutParams shadeLp = new ConstraintLayout.LayoutParams(
				ConstraintLayout.LayoutParams.MATCH_PARENT,
				UIUtils.dpToPxi(200, activity));
		shadeLp.bottomToTop = memo.getId();
		shadeImage.setElevation(1);

		layout.addView(image, lp);
		layout.addView(closeButton, lp2);
		layout.addView(memo, lp3);
		layout.addView(shadeImage, shadeLp);

		popup.setFullView(layout);
	}

	/**
	 * Starts a named activity in the com.dordanor package directly by component, with a slide-up
	 * transition; startActivity throws ActivityNotFoundException when that package or activity is
	 * not present.
	 */
	public static void openDordanorCodeShare(FragmentActivity activity) {
		EventLogger.logEvent("FAMILYSHARE_SHOW");
		Intent i = new Intent(Intent.ACTION_VIEW);
		final String startingActivityName = "com.dordanor.share.DordanorShareCodeActivity";
		ComponentName cn = new ComponentName("com.dordanor", startingActivityName);
		i.setComponent(cn);
		activity.startActivity(i);
		activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.stay);
	}

	/**
	 * Full-screen promotion for the companion app: the description and button texts are filled
	 * into the dordanor_promo.json asset, and an inflated header image with a close button is
	 * placed above the memo. The DOWNLOAD action opens the app when installed and otherwise its
	 * store page, while other actions do nothing.
	 */
	public static void openDordanorPromotionPage(FragmentActivity activity) {
		boolean showDordanorInstalled = Utils.isDordanorInstalled();

		String description = showDordanorInstalled ?
				"Open Dordanor’s photo scanner app to quickly scan paper photographs, save and share them with the people you care about." :
				"Download Dordanor’s free photo scanner app to quickly scan paper photographs, save and share them with the people you care about.";
		String buttonLabel = showDordanorInstalled ? "Open Dordanor" : "Download Dordanor";
		String text = AssetsUtils.loadJsonFromAssets(activity, "memos/dordanor_promo.json", description, buttonLabel);
		NataliTaliMemo memo = new NataliTaliMemo(activity, text, new NataliTaliMemo.OnActionListener() {
			@Override
			public void onAction(String action) {
				if (action.equalsIgnoreCase("DOWNLOAD")) {
					if (showDordanorInstalled) {
						Utils.openDordanor(activity);
					} else {
						Utils.openDordanorOnPlayStore(activity);
					}
				}
			}
		});

		String tag = "DORDANOR_PROMO";
		final PopupMessageDialogFragment popup = PopupMessageDialogFragment.showFullScreen(
				activity.getSupportFragmentManager(),
				memo,
				tag);
		// memo is passed only to resolve layout params; with attachToRoot false the inflated view
		// is attached later as the popup header.
		FrameLayout promoLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.slidingimage_withshade, memo, false);
		((ImageView)promoLayout.findViewById(R.id.image)).setImageResource(R.drawable.promote_dordanor_image);
		DrawableView closeButton = new DrawableView(activity);
		closeButton.setDrawable(IconFactory.getIconDrawable("navigation/close_circle", 0xffffffff));
		int padding = (int) activity.getResources().getDimension(R.dimen.default_margin);
		closeButton.setPadding(padding, padding, padding, padding);
		closeButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		CircleDrawable background = new CircleDrawable(StyleGuide.COLOR.BLACK_TRANSPARENT);
		background.setPadding(UIUtils.dpToPxi(10, activity));
		closeButton.setBackground(UIUtils.createRippleBackground(background, false));
		promoLayout.addView(closeButton);

		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		// When the image's intrinsic height is below two thirds of the screen height, the memo
		// gets top and bottom padding of a tenth of the screen. Example: on a display 1920 px tall
		// the threshold is 1280 px and the padding 192 px on each side.
		if (activity.getDrawable(R.drawable.promote_dordanor_image).getIntrinsicHeight() < size.y / 1.5) {
			Log.d("DordanorPromotion", "Adjusting padding of promotion page");
			int padding2 = (int) (size.y / 10);
			memo.setPadding(0, padding2, 0, padding2);
		}

		// These weight params take effect when the header's parent is a LinearLayout: height 0
		// with weight 1 gives the header the height the memo leaves free.
		promoLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, 1));
		popup.setHeaderView(promoLayout);
	}

	/**
	 * Stamps LastContactUsMailRegistrationPopup on every call, before the check, so the one-hour
	 * window counts from the latest call rather than from the last prompt shown. Example: a user
	 * with a known mail who calls again 40 minutes later gets 2,400,000 ms, below 3,600,000, and
	 * goes straight to chat; a user with no mail is always prompted.
	 */
	public static void registerEmailAndOpenIntercom(final FragmentActivity activity) {
		final boolean hadEmailBefore = !TextUtils.isEmpty(CloudUploader.getUserMail());
		long lastRequest = CloudUploader.getPrefLongByKey("LastContactUsMailRegistrationPopup");
		final long now = System.currentTimeMillis();
		CloudUploader.setPrefLongByKey("LastContactUsMailRegistrationPopup", now);
		// Skip the mail prompt if it was shown within the last hour and a mail is already known
		boolean showSupportScreen = (now - lastRequest) < 3600000L && hadEmailBefore;
		if(showSupportScreen) {
			openIntercom();
		} else {
			boolean canCancel = true;
			CloudUploader uploader = CloudUploader.getInstance();
			String asset = Application.get().getAssetsProvider().getMainAppIcon();
			// Runs once the mail prompt completes: it closes the prompt by its MAIL_PROMPT tag and
			// opens chat. hadEmailBefore is captured before prompting, so the event marks only
			// mails gained through this flow.
			Runnable doneCallback = new Runnable() {
				@Override
				public void run() {
					if(!hadEmailBefore) {
						EventLogger.logEvent("ACCOUNT_GOT_USER_MAIL_FROM_SUPPORT");
					}
					PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "MAIL_PROMPT");
					DordanorUtils.openIntercom();

				}
			};
			String tag = "SUPPORT";
			DialogInterface.OnDismissListener dialogDismissCallback = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					EventLogger.logEvent("CHAT_POPUP_DISMISS");
				}
			};
			AccountView.showMailPromptPopup(activity,
					uploader,
					asset,
					"We'd love to help",
					"In order to offer you fast and efficient assistance, please enter your email and tap the red arrow button to send it.",
					"Cancel",
					doneCallback,
					dialogDismissCallback,
					tag,
					canCancel);
			EventLogger.logEvent("CHAT_POPUP_SHOW");
		}
	}
	/**
	 * Mail prompt with a generic title and no subtitle; on completion it closes the prompt and
	 * shows a short Great! confirmation. It uses the showMailPromptPopup overload that takes no
	 * dismiss listener or cancel flag.
	 */
	public static void registerMail(final AppCompatActivity activity, String tag) {
		AccountView.showMailPromptPopup(activity
				, CloudUploader.getInstance()
				, Application.get().getAssetsProvider().getMainAppIcon()
				, "Enter your email"
				, ""
				, "Cancel"
				, new Runnable() {
					@Override
					public void run() {
						PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "MAIL_PROMPT");
						PopupMessageDialogFragment.showAutoDisappearingMessage(activity, "main/done", "Great!");
					}
				}
				, tag);
	}

	/**
	 * Side-menu sign-up prompt with its own icon and texts; on completion the prompt is replaced
	 * by a confirmation popup that has only a Close button and no click listener.
	 */
	public static void registerMailFromSideMenu(final AppCompatActivity activity, String tag) {
		CloudUploader uploader = CloudUploader.getInstance();
		String asset = "main/mail_register";
		String title = "Sign up for updates";
		String subtitle = "";
		String cancelText = "Cancel";
		Runnable doneCallback = new Runnable() {
			@Override
			public void run() {
				PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "MAIL_PROMPT");
				PopupMessageDialogFragment.show(activity.getSupportFragmentManager(), "main/email", "Great!", "We’ll email you special updates (only when it matters).", null, "Close", null);
			}
		};
		AccountView.showMailPromptPopup(activity,
				uploader,
				asset,
				title,
				subtitle,
				cancelText,
				doneCallback,
				tag
		);
	}

	/**
	 * Opens a mail chooser addressed to support, whose body is one bracketed line of locale,
	 * device model, OS release, user id and app version. Any value not reached before an exception
	 * in the try block stays an empty string.
	 */
	public static void sendMailToSupport(Activity activity) {
		String dordanorId = CloudUploader.getInstance().getUserId();
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type steers the chooser toward apps that send mail.
		i.setType("message/rfc822");

		String appVersion = "";

		String locale = "";
		try {
			String packageName = activity.getPackageName();
			PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
			appVersion = info.versionName;
			Locale currentLocale = activity.getResources().getConfiguration().locale;
			locale = currentLocale.toString();
		} catch (Exception e) {
		}

		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"App support <support@app.example>"});
		i.putExtra(Intent.EXTRA_SUBJECT, "[Dordanor]");
		i.putExtra(Intent.EXTRA_TEXT   , String.format("[%s %s %s %s %s]", locale, Build.MODEL, Build.VERSION.RELEASE, dordanorId, appVersion));
		activity.startActivity(Intent.createChooser(i, "Send Email"));
	}

	/**
	 * Returns false when the prompt was shown within the last 24 hours (86,400,000 ms) or answered
	 * within the last 7 days (604,800,000 ms). Example: shown 30 hours ago and answered 3 days ago
	 * passes the first check and fails the second.
	 */
	public static boolean shouldShowRateUs() {
		UserPrefs defaultPrefs = Library.getDefaultUserPrefs();
		long lastRequest = defaultPrefs.getLong("LastRateUs");
		if (System.currentTimeMillis() - lastRequest < 86400000L) {
			return false;
		}
		long lastResponse = defaultPrefs.getLong("LastRateUsResponse");
		if (System.currentTimeMillis() - lastResponse < 604800000L) {
			return false;
		}
		return true;
	}

	/**
	 * Checks pacing, then stamps LastRateUs and flushes before showing, so another call within 24
	 * hours returns false even if the user never answered. The result tells whether the popup was
	 * shown.
	 */
	public static boolean showRateUsPopup(FragmentActivity activity, String origin) {

		if (!shouldShowRateUs())
			return false;
		UserPrefs defaultPrefs = Library.getDefaultUserPrefs();
		defaultPrefs.put("LastRateUs", System.currentTimeMillis());
		defaultPrefs.flush();
		DordanorUtils.giveUsFeedback(activity, origin);
		return true;
	}

}
