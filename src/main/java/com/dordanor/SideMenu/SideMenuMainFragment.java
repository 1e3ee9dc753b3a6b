/*
 * Root side-menu screen. Its memo JSON comes from asset templates filled with a login button, a
 * list of buttons and a version line. A tappable profile or upgrade header sits at the top of the
 * memo. The action listener routes tapped item tags to deep links, nested menu screens or helper
 * utilities. When an item tagged DORDANOR exists, a decorative image is added to the memo. Before
 * every draw, that image is re-centred on the item so it follows scrolling.
 */
package com.dordanor.SideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.DordanorUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class SideMenuMainFragment extends SideMenuBaseFragment {
    private static final String FACEBOOK_URL = "https://www.facebook.com/ExampleCompany";
    private static final String TWITTER_ID  = "1000000001";
    private static final String TWITTER_URL = "https://twitter.com/examplecompany";
    /**
     * The JSON fragment ends with a comma so it can sit in front of the template's remaining
     * entries. It is only inserted when the user is not logged in.
     */
    private static final String LOGIN_BUTTON = "{ \"Type\" : \"Button\", \"Text\" : \"Log in\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"menu/subscription\", \"Tag\" : \"LOGIN\", \"IconColor\": \"TITLE\", \"Style\": \"item\", \"TextColor\": \"TITLE\" }, {\"Type\": \"BigSpace\" },";

    SideMenuMainFragment(SideMenuCallbacks callback) {
        super(callback);
    }

    /**
     * Picks one of three header states. In a read-only app the header shows a sign-up prompt whose
     * tap registers an email address. When logged in, the cloud art links to the profile deep
     * link. Otherwise, the upgrade art links to the subscribe deep link.
     */
    private View getProfileHeader(ViewGroup parent) {
        Activity activity = requireActivity();
        View header = LayoutInflater.from(activity).inflate(R.layout.side_menu_profile, parent,false);

        View container = header.findViewById(R.id.container);
        container.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int margin = 0;
                int left = margin;
                int right = view.getWidth() - margin;
                int top = margin;
                int bottom = view.getHeight() - margin;
                // A corner radius of half the height gives a capsule shape. For example, a
                // 48px-tall container gets radius 24, so both ends are full semicircles.
                outline.setRoundRect(left,
                        top,
                        right,
                        bottom,
                        view.getHeight() / 2.0f);
            }
        });
        // Without clipping enabled, the outline would only shape the shadow and the children would
        // draw square corners.
        container.setClipToOutline(true);

        ImageView iconView = header.findViewById(R.id.icon);
        ImageView backgroundView = header.findViewById(R.id.background);

        // 8dp converted to pixels. The first two states pad the icon by 16dp horizontally and 8dp
        // vertically.
        int padding = UIUtils.dpToPxi(8, getActivity());

        boolean memoLoggedIn = CloudUploader.isLoggedIn();

        String title = Application.get().getAssetsProvider().getSideMenuUpgradeTitle(memoLoggedIn);
        String link = null;

        if(Application.get().isReadOnly()){
            title = StringsLocalizer.localize("Sign up for updates");
            backgroundView.setImageResource(R.drawable.cloud);
            iconView.setPadding(padding*2, padding, padding*2, padding);
            iconView.setImageResource(R.drawable.sidemenu_header_photo);
        }
        else if (memoLoggedIn) {
            // icon
            backgroundView.setImageResource(R.drawable.cloud);
            iconView.setPadding(padding*2, padding, padding*2, padding);
            iconView.setImageResource(R.drawable.sidemenu_header_photo);

            // In the read-only state link stays null. The click handler checks read-only first, so
            // it never uses the link in that state.
            link = Application.getDeeplinkScheme() + "profile";
        } else {
            // icon
            backgroundView.setImageResource(R.drawable.flower);
            iconView.setImageResource(R.drawable.coconut);
            iconView.setPadding(0, padding, 0, 0);

            link = Application.getDeeplinkScheme() + "subscribe?SIDEMENU";
        }

        TextView titleView = header.findViewById(R.id.title);
        titleView.setTypeface(StyleGuide.TYPEFACE.DEFAULT);


        SpannableStringBuilder ssb = new SpannableStringBuilder(title);

        // Bold spans are applied before the tags are stripped. Deleting text from a
        // SpannableStringBuilder shrinks the spans with it, so the bold still covers the remaining
        // words.
        Matcher m = StyleGuide.PATTERN_B.matcher(ssb);
        while(m.find())
            ssb.setSpan(new StyleSpan(Typeface.BOLD), m.start(0), m.end(0), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        m = StyleGuide.PATTERN_TAG.matcher(ssb);
        while(m.find()) {
            ssb.replace(m.start(), m.end(), "");
            // Each replace shortens the text and invalidates the matcher's positions, so the
            // matcher rescans from the start after every removal.
            m.reset(ssb);
        }
        titleView.setText(ssb);


        titleView.setTextColor(StyleGuide.COLOR.TITLE);

        // The anonymous listener needs an effectively final copy, because link is assigned in
        // several branches.
        String finalLink = link;
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-only is checked again at tap time, not taken from the state chosen when the
                // header was built.
                if(Application.get().isReadOnly()) {
                    DordanorUtils.registerMailFromSideMenu((AppCompatActivity) SideMenuMainFragment.this.getActivity(), "SIDEMENU");
                } else {
                    Application.get().startDeepLink(activity, finalLink);
                    mCallback.dismiss();
                }
            }
        });

        return header;
    }

    /**
     * Returns an in-app URL scheme only when the social app is installed with a version code at or
     * above the threshold. When the package is missing, getPackageInfo throws
     * NameNotFoundException, and the method falls back to the web URL.
     */
    private String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            }
        } catch (Exception ignored) {
        }
        return FACEBOOK_URL;
    }

    /**
     * Only checks that the app is installed. Any lookup failure falls back to the web profile URL.
     */
    private String getTwitterPageURL(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            return "twitter://user?user_id=" + TWITTER_ID;
        } catch (Exception ignored) {
            return TWITTER_URL;
        }
    }

    /**
     * The label's centre in memo content coordinates, minus the current scroll, gives its
     * on-screen centre. For example, top 400, bottom 460 and scroll 100 give a middle of 330, so a
     * 40px-tall image is placed at 310 to 350. setTop and setBottom move the view without a layout
     * pass.
     */
    private void updatePromotionView(ImageView spark, View title_label) {
        int labelMiddle = (title_label.getTop() + title_label.getBottom()) / 2 - mMemo.getViewScrollY();

        spark.setTop(labelMiddle - spark.getMeasuredHeight() / 2);
        spark.setBottom(labelMiddle + spark.getMeasuredHeight() / 2);
        spark.setMaxHeight(spark.getBottom() - spark.getTop());
    }

    @Override
    protected NataliTaliMemo.OnActionListener getMemoActionListener(){
        // Every action is logged first, then compared case-insensitively against fixed tags. The
        // tags are distinct, so at most one branch runs, and unknown tags are only logged.
        return new NataliTaliMemo.OnActionListener() {
            @Override
            public void onAction(String action) {
                BaseActivity activity = (BaseActivity) requireActivity();
                Application app = ((Application)activity.getApplication());
                EventLogger.logEvent("SIDE_MENU_ITEM_CLICKED", "Item", action);

                if(action.equalsIgnoreCase("LOGIN")) {
                    app.startDeepLink(activity, Application.getDeeplinkScheme() + "login");
                    // The menu is dismissed after leaving for a deep link. The nested-screen
                    // branches keep it open.
                    mCallback.dismiss();
                }

                if(action.equalsIgnoreCase("HELP")) {
                    openFragment(new HelpAndSupportFragment(mCallback));
                }

                if(action.equalsIgnoreCase("FEEDBACK")) {
                    DordanorUtils.giveUsFeedback((AppCompatActivity) SideMenuMainFragment.this.requireActivity(), "Menu");
                }

                if(action.equalsIgnoreCase("SETTINGS")) {
                    // Mini apps show settings as a nested menu screen, while other apps route to a
                    // settings deep link.
                    if(Application.get().isMiniApp()) {
                        openFragment(new SettingsFragment(mCallback));
                    } else {
                        Application.get().startDeepLink(activity, Application.getDeeplinkScheme() + "sidemenu_settings");
                    }
                }

                if(action.equalsIgnoreCase("LICENSE")) {
                    openFragment(new TermsAndPatentsFragment(mCallback));
                }

                if(action.equalsIgnoreCase("FB_PAGE")) {
                    EventLogger.logEvent("VISIT_FB_PAGE");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(activity)));
                    activity.startActivity(intent);
                }

                if(action.equalsIgnoreCase("DORDANOR")){
                    DordanorUtils.openDordanorPromotionPage(SideMenuMainFragment.this.getActivity());
                }

                if(action.equalsIgnoreCase("SIGNUP")) {
                    DordanorUtils.registerMailFromSideMenu((AppCompatActivity) SideMenuMainFragment.this.getActivity(), "SIDEMENU");
                }

                if(action.equalsIgnoreCase("VERSION")){

                }

                if(action.equalsIgnoreCase("MAIL")) {
                    DordanorUtils.sendMailToSupport(activity);
                }

                if(action.equalsIgnoreCase("CHAT")){
                    DordanorUtils.registerEmailAndOpenIntercom(SideMenuMainFragment.this.requireActivity());
                }
            }
        };
    }

    /**
     * Builds the three placeholder values. VERSION is the app name followed by versionName. Mini
     * apps add a line break and a bold credit line. If the package lookup throws, VERSION stays
     * empty.
     */
    @Override
    protected String getMemoJson() {
        Activity activity = requireActivity();
        String VERSION = "";
        String BUTTONS = "";
        String LOGIN = "";

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String name = Application.get().getAppName(true);
            String version = pInfo.versionName;
            VERSION = String.format("%s %s", name, version);

            if(Application.get().isMiniApp()) {
                VERSION += "<br><b>" + StringsLocalizer.localize("By Dordanor") + "</b>";
            }

        } catch (Exception ignored) {

        }

        // Loads the button list, passing in the social profile URL chosen above. The trailing
        // comma and space separate it from whatever follows the placeholder.
        BUTTONS += AssetsUtils.loadJsonFromAssets(activity, "memos/side_menu_buttons.json", getTwitterPageURL(activity)) + ", ";

        // Logged-in users get an empty LOGIN value, so no login entry appears.
        if(!CloudUploader.isLoggedIn()) {
            LOGIN = LOGIN_BUTTON;
        }

        Map<String, String> args = new HashMap<>();
        args.put("<LOGIN>", LOGIN);
        args.put("<BUTTONS>", BUTTONS);
        args.put("<VERSION>", VERSION);

        return AssetsUtils.loadJsonFromAssets(activity, "memos/side_menu_items.json", args);
    }

    @Override
    protected View getTitleView() {
        DrawableView icon = new DrawableView(requireActivity());
        icon.setDrawable(requireActivity().getDrawable(R.drawable.app_logo));
        return icon;
    }

    /**
     * The root screen hides the toolbar back button.
     */
    @Override
    protected boolean isTopFragment() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must come first: it creates mMemo, which the header insertion and the tag
        // lookup below depend on.
        FrameLayout root = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);

        View header = getProfileHeader(root);
        mMemo.addCustomView(header, false, false, LinearLayout.LayoutParams.WRAP_CONTENT,false);

        View promotionView = mMemo.findViewWithTag("DORDANOR");

        if(promotionView != null) {
            // An id of 0 is View.NO_ID, so a fresh id is generated whenever the item has none.
            if(promotionView.getId() == 0)
                promotionView.setId(View.generateViewId());

            ImageView spark = new ImageView(inflater.getContext());
            spark.setImageResource(R.drawable.stars);

            if(root != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Negative margins equal to the memo's padding let the image extend past that
                // padding to the memo's edges.
                params.leftMargin = -mMemo.getPaddingLeft();
                params.rightMargin = -mMemo.getPaddingRight();
                params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);

                // In right-to-left languages the image is anchored to the right and mirrored
                // horizontally with scaleX -1.
                if(StyleGuide.isRTLLanguage()) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    spark.setScaleX(-1);
                }

                mMemo.addView(spark, 1, params);
            }

            // The listener returns true so the frame still draws after the image has been
            // repositioned.
            ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    updatePromotionView(spark, promotionView);
                    return true;
                }
            };
            // The pre-draw listener is registered on attach and removed on detach, so it stays
            // registered only while the memo is attached to a window.
            mMemo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                }
            });

        }

        return root;
    }
}
