/*
 * Builds a full-screen panel for creating and managing the user's family photo website through the
 * "api/family" service. The panel has a toolbar and one swappable form below it. On construction
 * it shows a loading form and fetches the portal on a worker thread. It then shows either the
 * creation form or the site-details form, depending on the portal's Active flag. Each server
 * change (create, PIN, theme, delete) shows a loading dialog, edits a copy of the portal JSON on a
 * background thread, closes the dialog, and posts the form rebuild through mMainThreadHandler.
 * Album and photo counts are computed locally and cached in mUserStats for the details form.
 */
package com.dordanor.Family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import unnamed.AccountView;
import unnamed.AfterDismissCallback;
import unnamed.EmailChangeResult;
import unnamed.CloudUploader;
import unnamed.EventLogger;
import unnamed.CloudColorizeClient;
import unnamed.FileDeleter;
import unnamed.Prefs;
import com.dordanor.Core.FileUtils;
import unnamed.LoadingDialogFragment;
import unnamed.UiUtils;
import com.dordanor.Utilities.StringsLocalizer;
import android.widget.ImageView;
import unnamed.FormLayout;
import unnamed.PopupFragment;
import com.dordanor.Views.StyleGuide;
import androidx.appcompat.widget.Toolbar;
import com.dordanor.colorize.R;
import kotlin.Unit;

import java.io.File;

import org.json.JSONObject;

public class FamilyView extends LinearLayout {
	/**
	 * EditText whose caret is pinned to the end, so the masked four-character PIN field is only
	 * ever edited at its tail.
	 */
	private class PinCodeEditor extends EditText {
		public PinCodeEditor(Context context){
			super(context);
		}
		@Override
		protected void onSelectionChanged(int selStart, int selEnd) {
			// Moving the caret back to the end on every selection change matters to the PIN
			// watcher in editPin. It tells a typed digit (text length 5) from a deletion (length
			// under 5) by that length, which only works if edits happen at the end.
			setSelection(getText().length());
		}
	}

	/**
	 * Index 0..2 of the onboarding page now in front; animateOnboard advances it modulo 3.
	 */
	int mOnboardPage;
	/**
	 * The single form view shown under the toolbar; it is set only by replaceMemo, which also
	 * removes the previous one.
	 */
	View mCurMemo;
	/**
	 * Created in init on the constructing thread; worker threads post all UI rebuilds through it.
	 */
	Handler mMainThreadHandler;
	/**
	 * Set while the PIN watcher rewrites the field itself, so its own setText does not re-enter
	 * the watcher.
	 */
	boolean mIgnoreTextChanges;
	/**
	 * Masked PIN text, four characters with '*' in unfilled positions; Save and the watcher both
	 * read it.
	 */
	CharSequence mPinText;
	Toolbar mToolbar;
	/**
	 * Asset path of the header image that getMemoTopSection puts at the top of every form.
	 */
	String mBgImg;
	/**
	 * JSON array text for the stats table; null means the counts have not yet been computed for
	 * this portal load.
	 */
	String mUserStats;

	/**
	 * Every 2.5 s fades in the next of three tagged pages over 600 ms, then hides the previous
	 * page and schedules itself again. Example: with mOnboardPage 2, addI is (2+1)%3 = 0.
	 */
	void animateOnboard() {
		Handler h = new Handler(); h.postDelayed(new Runnable() {
			public void run() {
				final int removeI = mOnboardPage;
				int addI = (removeI + 1) % 3;
				// Pages are found by tag, a fixed base value plus the page index.
				final View removeV = mCurMemo.findViewWithTag(new Integer(0xDEAD + removeI));
				View addV = mCurMemo.findViewWithTag(new Integer(0xDEAD + addI));
				// If the current form has no page with that tag (for example after a form swap),
				// the chain stops here.
				if (addV == null) return;

				addV.setVisibility(View.VISIBLE);
				((FrameLayout)mCurMemo).bringChildToFront(addV);

				// Updated before the fade so the next cycle removes the page just shown.
				mOnboardPage = addI;

				addV.setAlpha(0);
				addV.animate().setDuration(600).alpha(1)
					.withEndAction(new Runnable(){
						public void run() {
							removeV.setVisibility(View.INVISIBLE);
							// Rescheduled only when the fade ends, so cycles never overlap.
							animateOnboard();
						}
					});
			}
		}, 2500);
	}

	/** Refuses an invalid address; saves a valid one as the user's (the server's UpdateUser), then runs onChanged on the main thread. */
	void changeUserMail(final String mail, final Runnable onChanged) {
		// Validation runs on the calling thread, before any progress dialog is shown.
		if (!AccountView.isValidEmail(mail)) {
			PopupFragment.showErrorDialog((Activity)getContext(), "Looks like the email you entered isn’t valid. Please make sure it includes (@) and (.com) etc.");
			return;
		}
		showProgress();
		new Thread(new Runnable() {
			public void run() {
				try {
					// An address equal to the current one, ignoring case, counts as OK without a
					// server call.
					EmailChangeResult result = mail.equalsIgnoreCase(CloudUploader.getUserMail()) ? EmailChangeResult.OK : CloudUploader.instance.changeMail(mail);
					closeProgress();
					if (result != EmailChangeResult.OK) {
						PopupFragment.showErrorDialog((Activity)getContext(), "It looks like this email address is already associated with another account. Try another email address or contact Support.");
						return;
					}
					// onChanged runs only on OK; generateInitMemo relies on this to start site
					// creation only after the mail is saved.
					mMainThreadHandler.post(onChanged);
				} catch (Exception e) {
					closeProgress();
					PopupFragment.showErrorDialog((Activity)getContext(), e.getLocalizedMessage());
				}
			}
		}).start();
	}

	void closeProgress() {
		LoadingDialogFragment.dismissLoading(((FragmentActivity)getContext()).getSupportFragmentManager());
	}

	/**
	 * Deactivates the site by sending Active 0; reloadPortal treats any value other than 1 as
	 * having no site.
	 */
	void deleteSite(final JSONObject details) {
		showProgress();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// The JSON is parsed again from text, so the caller's details object is not
					// modified.
					JSONObject jsonDic = new JSONObject(details.toString());
					jsonDic.getJSONObject("Portal").put("Active", 0);
					jsonDic.put("Command", "UpdateFamilyPortal");
					CloudColorizeClient.executeRequest(jsonDic, "api/family");

					EventLogger.logEvent("FAMILYSITE_DELETE_SITE");
				} catch (Exception e) {
					closeProgress();
					PopupFragment.showErrorDialog((Activity)getContext(), e.getLocalizedMessage());
					return;
				}

				closeProgress();
				mMainThreadHandler.post(new Runnable() {
					public void run() {
						// After deactivation it goes straight back to the creation form without
						// fetching the portal again.
						generateInitMemo();
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Shows a dialog for a four-digit PIN; Save, Clear and Cancel decide what reaches replacePin.
	 */
	void editPin(final JSONObject details) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(StringsLocalizer.localize("Add password protection"));
		builder.setMessage(StringsLocalizer.localize("Select a 4-digit password to limit access to your photo website"));

		final PinCodeEditor input = new PinCodeEditor(getContext());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setTypeface( Typeface.MONOSPACE );
		input.setTextSize(40);
		// Four stars represent an empty PIN.
		input.setText("****");
		input.setCursorVisible(false);
		input.setBackgroundColor(Color.TRANSPARENT);
		input.setGravity(Gravity.CENTER);
		mPinText = input.getText();
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mIgnoreTextChanges) return;
				mIgnoreTextChanges = true;

				// Example with the field at "12**": typing 3 gives "12**3" (length 5), stars are
				// stripped to "123", and padding gives "123*". Backspace gives "12*" (length 3);
				// the previous mPinText "12**" becomes "12", the last digit is dropped to "1", and
				// padding gives "1***".
				StringBuilder builder = (input.getText().length() >= 5 ? new StringBuilder(s.toString().replaceAll("[*]", "")) :  //replaced by new number
					new StringBuilder(mPinText.toString().replaceAll("[*]", ""))); //deleted last number

				if (builder.length() >= 1 && input.getText().length() < 5) {
					builder.deleteCharAt(builder.length() - 1);
				}
				while (builder.length() < 4) {
					builder.append('*');
				}

				// Truncating to four means that with "1234" full, typing 5 gives "12345", which is
				// cut back to "1234", so extra digits are ignored.
				mPinText = builder.substring(0, 4);
				input.setText(mPinText);
				mIgnoreTextChanges = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		builder.setView(input);

		builder.setPositiveButton(StringsLocalizer.localize("Save"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String pinStr = mPinText.toString().replaceAll("[*]", "");
				// Fewer than four digits means Save only closes the dialog and nothing is sent.
				if (pinStr.length() == 4) {
					replacePin(details, pinStr);
				}
			}
		});
		builder.setNegativeButton(StringsLocalizer.localize("Cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNeutralButton(StringsLocalizer.localize("Clear"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clear sends an empty PIN, which the details form shows as "No password".
				replacePin(details, "");
			}
		});
		builder.show();

		// The keyboard is requested after a delay so the dialog has time to show and the field to
		// attach before it takes focus.
		mMainThreadHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				input.setFocusableInTouchMode(true);
				input.requestFocus();
				InputMethodManager m = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 350);
	}

	/**
	 * Two requests in sequence: CreateFamilyPortal, then UpdateFamilyPortal with the title set on
	 * a copy of the creation reply. The result of the second request is shown in the details form.
	 */
	void generateFamilySite(final String title) {
		JSONObject urlDic = new JSONObject();
		try {
			mCurMemo.clearFocus();
			((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
			showProgress();

			Thread t = new Thread(new Runnable() {
				public void run() {
					JSONObject urlDic = new JSONObject();
					try {
						urlDic = CloudColorizeClient.executeCommand("api/family", "CreateFamilyPortal");
						EventLogger.logEvent("FAMILYSITE_GENERATE_SITE");
					} catch (Exception e) {
						closeProgress();
						PopupFragment.showErrorDialog((Activity)getContext(), e.getMessage());
						return;
					}

					closeProgress();
					// A reply whose URL is null or missing stops here silently and leaves the
					// current form.
					if (urlDic.isNull("URL")) return;

					try {
						JSONObject jsonDic = new JSONObject(urlDic.toString());
						jsonDic.getJSONObject("Portal").put("Title", title);
						jsonDic.put("Command", "UpdateFamilyPortal");

						final JSONObject urlDic2 = CloudColorizeClient.executeRequest(jsonDic, "api/family");
						mMainThreadHandler.post(new Runnable() {
							public void run() {
								generateSiteDetailsMemo(urlDic2);
							}
						});
					} catch (Exception e) {
						closeProgress();
						PopupFragment.showErrorDialog((Activity)getContext(), e.getMessage());
						return;
					}
				}
			});
			t.start();
		} catch (Exception e) {
		}
	}

	void generateInitMemo() {
		// The format arguments, in order, fill the top section, the escaped current mail, and an
		// empty title.
		String json = String.format(
			"{ \"Scroll\" : [%s"+
			"{ \"Type\" : \"Text\", \"Text\" : \"<h3>Your photo gallery website is a tap away</h3>Create a photo website showcasing all the memories you scanned with the app.\" },"+
			"{ \"Type\" : \"MidSpace\" }," +
			"{ \"Type\" : \"TextField\", \"Align\" : \"Left\", \"Placeholder\" : \"Enter your email\", \"Text\" : \"%s\", \"Tag\" : \"MAIL\" }," +
			"{ \"Type\" : \"SmallSpace\" }," +
			"{ \"Type\" : \"TextField\", \"Align\" : \"Left\", \"Placeholder\" : \"Give your website a title\", \"Text\" : \"%s\", \"Tag\" : \"TITLE\" }," +
			"{ \"Type\" : \"BigSpace\"}," +
			"{ \"Type\" : \"ActionButton\", \"Text\" : \"Create now\", \"EnabledOnlyWhenEditorsNotEmpty\" : \"YES\", \"Tag\" : \"CREATE\" }," +
			"{ \"Type\" : \"BigSpace\"}," +
			"{ \"Type\" : \"Text\", \"Text\" : \"Please note: Anyone with your website link will be able to access and view it. If you want to ensure only the right people access it, you can add a password.\", \"Color\" : \"TEXT_SECONDARY\" }, "+
			"{ \"Type\" : \"BigSpace\"}"+
			"] }",
			getMemoTopSection(), FormLayout.escapeQuotes(CloudUploader.getUserMail()), "");
		FormLayout memo = new FormLayout(getContext(), json, new AfterDismissCallback() {
			public void onAction(String key) {
				final FormLayout curMemo = (FormLayout)mCurMemo;
				// Only CREATE is handled. The title is read only after the mail change succeeds,
				// inside the posted callback.
				if (key.equalsIgnoreCase("CREATE")) {
					String mail = curMemo.getFieldValue("MAIL");
					changeUserMail(mail,
						new Runnable(){
							public void run() {
								final String title = curMemo.getFieldValue("TITLE");
								generateFamilySite(title);
							}
						});
				}
			}
		});

		EventLogger.logEvent("PHOTOSITE_SHOW_INTRO");
		replaceMemo(memo);
	}

	/**
	 * Placeholder form shown while reloadPortal's fetch runs.
	 */
	void generateLoadingMemo() {
		String json = String.format(
			"{ \"Scroll\" : [%s"+
			"{ \"Type\" : \"Text\", \"Text\" : \"Loading...\", \"Style\" : \"h3\" },"+
			"{ \"Type\" : \"BigSpace\"} ] }",
			getMemoTopSection());
		replaceMemo(new FormLayout(getContext(), json, null));
	}

	/**
	 * The first call per load puts "-" placeholders in the stats and starts the count. The count
	 * later calls back here with mUserStats already set, so it does not loop. Clicks stay disabled
	 * until then.
	 */
	void generateSiteDetailsMemo(final JSONObject details) {
		try {
			if (mUserStats == null) {
				mUserStats = String.format("[\"<h>-</h>%s\", \"<h>-</h>%s\"]", StringsLocalizer.localize("Albums"), StringsLocalizer.localize("Photos"));
				setClickable(false);
				refreshUserStatsWithDetails(details);
			}

			final String _url = details.optString("URL", "").replaceAll("https://me.test", "https://metest");
			String pin = details.getJSONObject("Portal").optString("PIN", "");
			// An empty PIN is shown as localized "No password"; otherwise the PIN itself is
			// displayed.
			pin = (pin.length() == 0 ? StringsLocalizer.localize("No password") : pin);
			// The theme defaults to "No theme" and is shown without its file extension.
			final String theme = details.getJSONObject("Portal").optString("Theme", "No theme");
			// The format arguments, in order, are the top section, the link text, the stats array,
			// the PIN label and value, and the theme label and value.
			String json = String.format(
				"{ \"Scroll\" : [%s"+
				"{ \"Type\" : \"Text\", \"Text\" : \"SHARE YOUR PHOTO WEBSITE:\" },"+
				"{ \"Type\" : \"SmallSpace\"},"+
				"{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"h3\", \"Tag\" : \"LINK\" },"+
				"{ \"Type\" : \"SmallSpace\"},"+
				"{ \"Type\" : \"ActionButton\", \"Text\" : \"Share\", \"Icon\" : \"menu/share\", \"Tag\" : \"SHARE\" },"+
				"{ \"Type\" : \"SmallSpace\"},"+
				"{ \"Type\" : \"Seperator\" },"+
				"{ \"Type\" : \"SmallSpace\" },"+
				"{ \"Type\" : \"Text\", \"Text\" : \"YOUR WEBSITE STATS:\" }, "+
				"{ \"Type\" : \"SmallSpace\"},"+
				"{ \"Type\" : \"Table\", \"ExtraSideMargins\" : \"YES\", \"Tag\" : \"STATS\", \"Align\" : \"Center\", \"Texts\" : %s },"+
				"{ \"Type\" : \"SmallSpace\" },"+
				"{ \"Type\" : \"Seperator\" },"+
				"{ \"Type\" : \"Button\", \"Text\" : \"<item>%s</item><brs>%s\", \"Action\" : \"Edit\", \"Tag\" : \"EDIT_PIN\" },"+
				"{ \"Type\" : \"Seperator\" }, "+
				"{ \"Type\" : \"Button\", \"Text\" : \"<item>%s</item><brs>%s\", \"Action\" : \"Edit\", \"Tag\" : \"WEBSITE_THEME\" },"+
				"{ \"Type\" : \"Seperator\" }, "+
				"{ \"Type\" : \"Button\", \"Text\" : \"Remove website\", \"Tag\" : \"DELETE_SITE\" },"+
				"{ \"Type\" : \"BigSpace\"}"+
				" ] }",
				getMemoTopSection(), _url.replaceAll("https://", ""), mUserStats, StringsLocalizer.localize("Password protection"), pin, StringsLocalizer.localize("Website theme"), FileUtils.removeExtension(theme));

			replaceMemo(new FormLayout(getContext(), json, new AfterDismissCallback() {
				@Override
				public void onAction(String key) {
					// The site is deleted only after the confirmation popup's Remove action.
					if (key.equalsIgnoreCase("DELETE_SITE")) {
						new PopupFragment(R.drawable.main_delete, "Remove website?", "Once removed, your photo website will no longer be available to the people you shared it with.", "Remove anyway", "Cancel", () -> {
								deleteSite(details);
								return Unit.INSTANCE;
							}).show(((FragmentActivity)getContext()).getSupportFragmentManager(), key);
					}
					else if (key.equalsIgnoreCase("EDIT_PIN")) {
						editPin(details);
					}
					else if (key.equalsIgnoreCase("WEBSITE_THEME")) {
						FamilyWebsiteThemeController websiteThemeController = new FamilyWebsiteThemeController(theme, new FamilyWebsiteThemeController.OnThemeChangedCallback() {
							public void OnThemeChanged(String newTheme) {
								replaceTheme(details, newTheme);
							}
						});
						websiteThemeController.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "THEME");
					}
					else if (key.equalsIgnoreCase("SHARE")) {
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_TEXT, _url);
						getContext().startActivity(Intent.createChooser(send, ""));
					}
					else if (key.equalsIgnoreCase("LINK")) {
						Uri link = Uri.parse(_url);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(link);
						// NEW_TASK is added for the browser intent started from this view's
						// context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				}
			}));
		} catch (Exception e) {
		}
	}

	String getMemoTopSection() {
		// Ends with a trailing comma so it can be placed before the first item of a form's
		// "Scroll" array.
		return String.format("{ \"Type\" : \"Image\", \"Image\" : \"%s\", \"MaxHeight\" : 0.26 }, { \"Type\" : \"BigSpace\" }, ", mBgImg);
	}

	public FamilyView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		init();
	}

	/**
	 * The handler must exist before reloadPortal, whose worker posts through it. The toolbar is
	 * added first so each form sits below it.
	 */
	void init() {
		setClickable(true);
		mMainThreadHandler = new Handler();

		addView((mToolbar = generateToolbar()));
		setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

		mBgImg = "Images/family_site_cover.png";
		reloadPortal();
	}

	private Toolbar generateToolbar() {
		Toolbar toolbar = new Toolbar(getContext());
		toolbar.setBackgroundColor(StyleGuide.COLOR.PRIMARY);

		ImageView closeLngButton = new ImageView(getContext());
		closeLngButton.setImageDrawable(UiUtils.getTintedDrawableByName(Color.WHITE, "item/controllers/close"));
		int padding = UiUtils.dipToPxRounded(4, getContext());
		closeLngButton.setPadding(padding, padding, padding, padding);
		closeLngButton.setClickable(true);
		closeLngButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((DialogFragment)((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentByTag("FAMILY")).dismiss();
			}
		});

		toolbar.setTitle(StringsLocalizer.localize("Photo website"));
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.addView(closeLngButton, 0);

		toolbar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return toolbar;
	}

	/**
	 * Counts albums from the main library and the cropped photos in each one on a worker thread,
	 * then rebuilds the details form with real numbers.
	 */
	void refreshUserStatsWithDetails( final JSONObject details) {
		Thread thread = new Thread(new Runnable() {
            public void run() {
				final int albumsScanned;
				final int photosScanned;

				{
					Prefs mainLibrary = Prefs.instance;
					int albums, photos;
					albums = photos = 0;

					File[] list = mainLibrary.listAlbums(false);
					// Example: two albums holding 3 and 5 cropped photos give albums 2 and photos
					// 8.
					for (int i = 0; i < list.length; ++i) {	//sum number of photos for all albums
						albums++;

						photos += FileDeleter.listCropped(list[i], FileDeleter.listFiles(list[i], false)).size();
					}

					albumsScanned = albums;
					photosScanned = photos;
				}

				mMainThreadHandler.post(new Runnable() {
					public void run() {
						mUserStats = String.format("[\"<h3>%d</h3>%s\", \"<h3>%d</h3>%s\"]", albumsScanned, StringsLocalizer.Localize("Albums"), photosScanned, StringsLocalizer.Localize("Photos"));
						generateSiteDetailsMemo(details);
						// Clicks were disabled by generateSiteDetailsMemo while the counts were
						// pending.
						setClickable(true);
					}
				});
            }
        });
		thread.start();
	}

	public void reloadPortal() {
		// Clearing the stats makes the next details form count again.
		mUserStats = null;
		generateLoadingMemo();

		Thread t = new Thread(new Runnable() {
			public void run() {
				JSONObject urlDic = new JSONObject();
				int isActive = 0;
				try {
					urlDic = CloudColorizeClient.executeCommand("api/family", "GetFamilyPortal");
					// Any failure leaves isActive 0, so a network error shows the creation form
					// just as having no site does.
					isActive = urlDic.getJSONObject("Portal").optInt("Active", 0);
				} catch (Exception e) {
				}

				final int _isActive = isActive;
				final JSONObject _urlDic = urlDic;
				try {
					mMainThreadHandler.post(new Runnable() {
						public void run() {
							// Only Active exactly 1 counts as an existing site.
							if (_isActive == 1) {
								generateSiteDetailsMemo(_urlDic);
							} else {
								generateInitMemo();
							}
						}
					});
				} catch (Exception e) {
				}
			}
		});
		t.start();
	}

	void replaceMemo(View memo) {
		if (mCurMemo != null) {
			removeView(mCurMemo);
		}

		mCurMemo = memo;
		// Height 0 with weight 17 makes the form fill all the space under the wrap-content
		// toolbar.
		LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 17);
		mCurMemo.setLayoutParams(p);

		addView(mCurMemo);
	}

	/**
	 * Sends the PIN on a copy of details and shows the server's reply; null is sent as empty,
	 * which clears protection.
	 */
	void replacePin(final JSONObject details, String pin) {
		final String _pin = (pin == null ? "" : pin);

		showProgress();
		Thread t = new Thread(new Runnable() {
			public void run() {
				final JSONObject urlDic;
				try {
					JSONObject jsonDic = new JSONObject(details.toString());
					jsonDic.getJSONObject("Portal").put("PIN", _pin);
					jsonDic.put("Command", "UpdateFamilyPortal");
					urlDic = CloudColorizeClient.executeRequest(jsonDic, "api/family");

					EventLogger.logEvent("FAMILYSITE_REPLACE_PIN");
				} catch (Exception e) {
					closeProgress();
					PopupFragment.showErrorDialog((Activity)getContext(), e.getLocalizedMessage());
					return;
				}

				closeProgress();
				mMainThreadHandler.post(new Runnable() {
					public void run() {
						generateSiteDetailsMemo(urlDic);
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Same flow as replacePin, for the Theme field; the details form is rebuilt from the server's
	 * reply.
	 */
	void replaceTheme(final JSONObject details, String theme) {
		final String _theme = (theme == null ? "" : theme);

		showProgress();
		Thread t = new Thread(new Runnable() {
			public void run() {
				final JSONObject urlDic;
				try {
					JSONObject jsonDic = new JSONObject(details.toString());
					jsonDic.getJSONObject("Portal").put("Theme", _theme);
					jsonDic.put("Command", "UpdateFamilyPortal");
					urlDic = CloudColorizeClient.executeRequest(jsonDic, "api/family");

					EventLogger.logEvent("FAMILYSITE_REPLACE_THEME");
				} catch (Exception e) {
					closeProgress();
					PopupFragment.showErrorDialog((Activity)getContext(), e.getLocalizedMessage());
					return;
				}

				closeProgress();
				mMainThreadHandler.post(new Runnable() {
					public void run() {
						generateSiteDetailsMemo(urlDic);
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Each worker path in this class calls closeProgress before showing an error or posting a
	 * rebuild.
	 */
	void showProgress() {
		LoadingDialogFragment.showLoading(((FragmentActivity)getContext()).getSupportFragmentManager());
	}
}
