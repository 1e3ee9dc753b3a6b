/*
 * Side-menu page for help and support. Its memo is built from the help_support asset JSON, and its
 * action strings are handled here. A "Contact us" header card is added to the memo. getMemoJson
 * fills <FAQ_URL> from resources, and fills <VIDEO> with a how-to video memo only when the library
 * has album files. onCreateView lets the base class build the view and memo, then adds the header.
 * The demo, scanning-tips and coupon actions dismiss the side menu through the callback. The copy,
 * mail, chat and manage actions leave the menu open.
 */
package com.dordanor.SideMenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.CameraNew.CameraTipsDialog;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.DordanorUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HelpAndSupportFragment extends SideMenuBaseFragment {

    public HelpAndSupportFragment(SideMenuCallbacks callback) {
        super(callback);
    }

    @Override
    protected NataliTaliMemo.OnActionListener getMemoActionListener() {
        return new NataliTaliMemo.OnActionListener() {
            @Override
            public void onAction(String action) {
                // Actions compare case-insensitively, and an unknown action does nothing. The
                // activity must be a BaseActivity, and requireActivity throws if the fragment is
                // detached.
                BaseActivity baseActivity = (BaseActivity) requireActivity();

                if (action.equalsIgnoreCase("MOVIE")) {
                    ((Application) baseActivity.getApplication()).startDeepLink(baseActivity, Application.getDeeplinkScheme() + "demo");
                    mCallback.dismiss();
                }
                else if (action.equalsIgnoreCase("SCANNING_TIPS")) {
                    // When showCameraBlockerTips returns true, that blocker is shown instead, so
                    // the tips dialog is not opened and the menu stays open.
                    boolean isBlocked = Application.get().showCameraBlockerTips(baseActivity, null, true);
                    if (isBlocked) return;

                    CameraTipsDialog tipsDialog = new CameraTipsDialog();
                    tipsDialog.show(baseActivity.getSupportFragmentManager(), "CAMERA_TIPS");
                    mCallback.dismiss();
                }
                else if (action.equalsIgnoreCase("COUPON")) {
                    ((Application) baseActivity.getApplication()).startDeepLink(baseActivity, Application.getDeeplinkScheme() + "redeem");
                    mCallback.dismiss();
                }
                else if (action.equalsIgnoreCase("CLIPBOARD")) {
                    ClipboardManager clipboard = (ClipboardManager) baseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the EventLogger app data as plain text labelled with the app name,
                    // then shows a short confirmation that disappears on its own.
                    ClipData clip = ClipData.newPlainText(Application.get().getAppName(false), EventLogger.getAppData());
                    clipboard.setPrimaryClip(clip);
                    PopupMessageDialogFragment.showAutoDisappearingMessage(baseActivity, null, "Details copied to clipboard");
                }
                else if (action.equalsIgnoreCase("MAIL")) {
                    DordanorUtils.sendMailToSupport(baseActivity);
                }
                else if (action.equalsIgnoreCase("CHAT")) {
                    // Same call as a tap on the profile header, so both routes open the same chat.
                    DordanorUtils.registerEmailAndOpenIntercom(requireActivity());
                }
                else if (action.equalsIgnoreCase("MANAGE")) {
                    EventLogger.logEvent("MANAGE_SUBSCRIPTION_SHOW");
                    DordanorUtils.goToManageSubscription(baseActivity);
                }
            }
        };
    }

    @Override
    protected String getMemoJson() {
        String FAQURL = Application.get().getResources().getString(R.string.faq_url);

        File[] files = Library.getDefault().listAlbumFiles();

        String videoStr = "";

        // A null or empty file array leaves videoStr empty, and then <VIDEO> is replaced by
        // nothing. The ", " prefix joins the loaded video memo onto the text before the
        // placeholder.
        if (files != null && files.length != 0) {
            videoStr  = ", " + AssetsUtils.loadJsonFromAssets(Application.get(), "memos/video_memo.json", "howto_video.mp4", "howto_subtitles.json");
        }

        Map<String, String> replacements = new HashMap<>();
        replacements.put("<FAQ_URL>", FAQURL);
        replacements.put("<VIDEO>", videoStr);

        return AssetsUtils.loadJsonFromAssets(requireActivity(), "memos/help_support.json", replacements);
    }

    @Override
    protected View getTitleView() {
        return getDefaultTitleLabel("Help & Support");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the base class returning a FrameLayout and having created mMemo before the
        // header is added.
        FrameLayout view = (FrameLayout)super.onCreateView(inflater, container, savedInstanceState);

        View profile = getProfileHeader(view);

        // The header is added to the memo as a custom view with wrap-content height.
        mMemo.addCustomView(profile, false, false, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        return view;
    }

    private View getProfileHeader(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(requireActivity());

        View profile = inflater.inflate(R.layout.side_menu_contact, parent, false);

        View rim = profile.findViewById(R.id.container);

        // The radius is half the view's height, which rounds the ends into a pill. For example, a
        // 300×80 container gets a radius of 40, so each short end is a full semicircle.
        rim.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                int diameter = view.getHeight();

                outline.setRoundRect(0, 0, width, height, (float) diameter / 2);
            }
        });
        // Without clipping, the outline would shape only the shadow, and the children would draw
        // over the rounded corners.
        rim.setClipToOutline(true);

        TextView title = profile.findViewById(R.id.title);
        title.setTypeface(StyleGuide.TYPEFACE.DEFAULT);
        title.setText(StringsLocalizer.localize("Contact us for support"));
        title.setTextColor(StyleGuide.COLOR.TITLE);

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DordanorUtils.registerEmailAndOpenIntercom(requireActivity());
            }
        });

        return profile;
    }
}
