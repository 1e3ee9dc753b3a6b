package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Runs once the onboarding intro page is laid out: shows the logo and fades the page's texts,
 * footer and entry buttons in (the buttons keep the visibility the page gave them).
 */
public final class OnboardingLayoutRunnable implements Runnable {
    public final OnboardingFragment fragment;
    public final ViewGroup screenLayout;
    public final View footer;
    public final View tagLine;
    public final View logo;
    public final View signInButton;
    public final View bundleLogin;
    public final View startButton;
    public final View appName;

    public OnboardingLayoutRunnable(OnboardingFragment fragment, ViewGroup screenLayout, View footer, View tagLine, View logo,
                                    View signInButton, View bundleLogin, View startButton, View appName) {
        this.fragment = fragment;
        this.screenLayout = screenLayout;
        this.footer = footer;
        this.tagLine = tagLine;
        this.logo = logo;
        this.signInButton = signInButton;
        this.bundleLogin = bundleLogin;
        this.startButton = startButton;
        this.appName = appName;
    }

    @Override
    public final void run() {
        if (!fragment.isAdded()) {
            return;
        }
        logo.setVisibility(View.VISIBLE);
        View[] views = {logo, tagLine, appName, footer, signInButton, bundleLogin, startButton};
        long delay = 0;
        for (View view : views) {
            if (view != null) {
                view.animate().alpha(1.0f).setStartDelay(delay).setDuration(400L).start();
                delay += 150;
            }
        }
    }
}
