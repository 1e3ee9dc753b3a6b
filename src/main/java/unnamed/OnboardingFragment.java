/*
 * Builds the first onboarding screen. onCreate loads a tag line from a JSON asset. onCreateView
 * inflates the layout, sets texts and click handlers, chooses the footer by whether the terms
 * event is enabled, and starts a video background. The lifecycle methods start, pause, resume and
 * suspend that video; onDestroy nulls the field after suspending it, so later calls skip it.
 * Several views start hidden and are passed with the layout to OnboardingLayoutRunnable, which is
 * posted to the layout's queue. finishOnboarding either opens the tab screen or runs onDone.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Core.FileUtils;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingFragment extends DemoFragmentBase
{
	public VideoView videoView;
	public String tagLine;
	
	// -------------------------------------------------------------------------
	public OnboardingFragment(ColorizeMainActivity activity, Runnable nextStep)
	{
		super(activity, nextStep);
	}
	
	// -------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// A missing asset or malformed JSON leaves tagLine null; JSON without the key gives the
		// empty string from optString.
		super.onCreate(savedInstanceState);
		
		String json = AssetUtils.loadJson(activity, "onboarding_texts.json");
		if (json != null)
		{
			try
			{
				JSONObject data = new JSONObject(json);
				tagLine = data.optString("tagLine");
			}
			catch (JSONException e)
			{
			}
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ConstraintLayout screenLayout = (ConstraintLayout) inflater.inflate(R.layout.onboarding_page1, container, false);
		// Exactly one of the sign-in and start buttons is visible, depending on hasGoogleAccount.
		boolean hasAccount = AccountView.hasGoogleAccount();
		
		View signInButton = screenLayout.findViewById(R.id.google_sign_in_button);
		signInButton.setOnClickListener(new OnboardingClickListener(this, 0));
		
		ActionButton startButton = screenLayout.findViewById(R.id.start);
		startButton.setText(Strings.localize("Quick start"));
		startButton.setOnClickListener(new OnboardingClickListener(this, 1));
		
		signInButton.setVisibility(hasAccount ? View.GONE : View.VISIBLE);
		startButton.setVisibility(hasAccount ? View.VISIBLE : View.GONE);
		
		Label tagLineView = screenLayout.findViewById(R.id.tagline);
		tagLineView.setText(StyledTextFormatter.formatText(0, Strings.localizeMarkup(tagLine), null));
		
		Label appNameLabel = screenLayout.findViewById(R.id.appname);
		// The layout may lack this label, so it is set only when found.
		if (appNameLabel != null)
		{
			appNameLabel.setText(BaseApplication.instance.getAppLabel());
		}
		
		// %n inserts the platform line separator, which puts the underlined login link on its own
		// line.
		String bundleLoginText = String.format("%s%n<u>%s</u>", Strings.localizeMarkup("Already have an account?"), Strings.localizeMarkup("Log in here"));
		TextView bundleLoginTextView = screenLayout.findViewById(R.id.bundle_login);
		bundleLoginTextView.setText(StyledTextFormatter.formatText(Color.WHITE, bundleLoginText, ""));
		bundleLoginTextView.setOnClickListener(new OnboardingClickListener(this, 2));
		// Starts gone and is handed, with the logo below, to OnboardingLayoutRunnable.
		bundleLoginTextView.setVisibility(View.GONE);
		
		DrawableView logoView = screenLayout.findViewById(R.id.logo);
		logoView.setDrawable(UiUtils.getTintedDrawable(R.drawable.elements_dordanor_new, Color.WHITE));
		logoView.setVisibility(View.GONE);
		logoView.setAlpha(0.0f);
		
		Label skipButton = screenLayout.findViewById(R.id.skip);
		
		final int skipToolbarHeight = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_default_height);
		final int skipIconPadding = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_icon_padding_vertical);

		skipButton.setText(StyledTextFormatter.formatText(Color.WHITE, Strings.localize("Skip"), "regular"));
		skipButton.setColor(Color.WHITE);
		
		ConstraintLayout.LayoutParams skipLayoutParams = (ConstraintLayout.LayoutParams) skipButton.getLayoutParams();
		// Fits the button inside a toolbar-height strip: a 56 px toolbar with 8 px padding gives a
		// 40 px height. The top margin adds the status bar height so the button clears the status
		// bar, which onResume makes transparent.
		skipLayoutParams.height = skipToolbarHeight - skipIconPadding * 2;
		skipLayoutParams.setMargins(skipIconPadding,
				UiUtils.getStatusBarHeight() + skipIconPadding,
				skipIconPadding,
				skipIconPadding);
		skipButton.setLayoutParams(skipLayoutParams);
		
		int iconBtnPadding = (int) activity.getResources().getDimension(R.dimen.space_medium);
		skipButton.setPadding(iconBtnPadding, 0, iconBtnPadding, 0);
		skipButton.setGravity(Gravity.CENTER);

		Drawable background = activity.getDrawable(R.drawable.rounded_rectangle);
		// Only a GradientDrawable is restyled to a transparent fill with a one-dip white stroke;
		// any other drawable is used as loaded.
		if (background instanceof GradientDrawable)
		{
			((GradientDrawable)background).setColor(Color.TRANSPARENT);
			((GradientDrawable)background).setStroke(UiUtils.dipToPxRounded(1.0f, activity), Color.WHITE);
		}
		skipButton.setBackground(UiUtils.createRippleDrawable(background, null, false));
		
		// Starts transparent and gone; in the enabled-event branch a FadeInRunnable is posted for
		// it, otherwise it is given to the accept button's listener.
		skipButton.setAlpha(0.0f);
		skipButton.setOnClickListener(new OnboardingClickListener(this, 4));
		skipButton.setVisibility(View.GONE);

		ViewSwitcher footerSwitcher = screenLayout.findViewById(R.id.footer);
		if (CloudUploader.isEventEnabled("ACCEPT_TERMS_OF_USE"))
		{
			footerSwitcher.setDisplayedChild(1);
			// Delay in milliseconds: half a second in debuggable builds, five seconds otherwise.
			long skipDelay = PromptUtils.isDebuggable() ? 500 : 5000;
			skipButton.postDelayed(new FadeInRunnable(skipButton, 1), skipDelay);
		}
		else
		{
			LocalizedTextView terms = footerSwitcher.findViewById(R.id.terms);
			terms.setOnClickListener(new OnboardingClickListener(this, 3));
			String termsText = "By clicking \u201cAccept and continue\u201d you confirm that you reviewed and consent to the <u>Terms of Use</u> and <u>Privacy Policy</u>. For California residents, please also review <u>Notice at Collection</u>.";
			terms.setText(StyledTextFormatter.formatText(Color.WHITE, Strings.localizeMarkup(termsText), null));

			footerSwitcher.findViewById(R.id.accept).setOnClickListener(new ActionClickListener2(12, skipButton, footerSwitcher));
		}
		
		setupVideo(screenLayout);
		
		if (videoView != null)
		{
			// Resumes playback right after setupVideo; a layout without the video view skips this.
			videoView.resume();
		}
		
		screenLayout.post(new OnboardingLayoutRunnable(this, screenLayout, footerSwitcher, tagLineView, logoView,
				signInButton, bundleLoginTextView, startButton, appNameLabel));
		
		return screenLayout;
	}
	
	@Override
	public final void onDestroy()
	{
		if (videoView != null)
		{
			videoView.suspend();
			videoView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		if (videoView != null)
		{
			videoView.pause();
		}
	}
	
	public final void finishOnboarding()
	{
		boolean cameFromLanding;
		// The preference is read twice; a null value means no attribution and takes the normal
		// onDone path.
		if (Prefs.get("Cloud").getString("CampaignAttribution", null) != null)
		{
			cameFromLanding = Prefs.get("Cloud").getString("CampaignAttribution", null).contains("landing-page");
		}
		else
		{
			cameFromLanding = false;
		}
		if (cameFromLanding)
		{
			// The landing-page path suspends and drops the video itself, marks the tutorial shown
			// and opens the TAB screen instead of calling onDone.
			if (videoView != null)
			{
				videoView.suspend();
				videoView = null;
			}

			OnBoardFragment.markTutorialShown();
			activity.openScreen("TAB", false, false, false);
		}
		else
		{
			onDone.run();
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();

		// Fully transparent, so content drawn behind the status bar shows through.
		requireActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

		if (videoView != null)
		{
			videoView.resume();
		}
	}
	
	@Override
	public final void onStart()
	{
		super.onStart();
		if (videoView != null)
		{
			videoView.start();
		}
	}

	public void setupVideo(ConstraintLayout screenLayout)
	{
		videoView = screenLayout.findViewById(R.id.video);
		if (videoView != null)
		{
			String filename = FileUtils.pathForAsset("onboarding.mp4", activity);
			
			// The asset path becomes a file URI, and the prepared listener is attached before
			// onStart starts playback.
			videoView.setVideoURI(Uri.parse("file://" + filename));
			videoView.setOnPreparedListener(new MediaPreparedListener(this, 1));
		}
	}
}
