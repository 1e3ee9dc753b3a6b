/*
 * Reuses the multi-photo share screen to share a single photo file. createView has the parent
 * build its layout with no photos, then swaps the grid for a preview of the file and adds a back
 * button. The selection methods report one selected item, index 0, backed by a LocalQuad for the
 * file. shareToApp sends the file through a FileProvider URI as an ACTION_SEND intent, either to a
 * named package or as an email. Screenshots are blocked while the screen is shown, and each show
 * and share is logged with the tag as prefix.
 */
package com.dordanor.SingleShot;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.LocalQuad;
import com.dordanor.MultiSelect.ShareSelectionController;
import com.dordanor.Utilities.PhotoUtils;
import com.dordanor.Utilities.ShareUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.UIUtils;
import com.dordanor.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ShareSinglePhotoController extends ShareSelectionController implements ShareUtils.ShareProvider {
    private final String mPhotoFilename;
    private final String mTag;
    private final String mTitle;
    /**
     * Holds only index 0 after construction, so the parent's selection logic sees exactly one
     * selected item.
     */
    private final Set<Integer> mDummySet = new HashSet<>(1);
    /**
     * Optional. It runs right after the share activity is started, not when sharing finishes.
     */
    private final Runnable mPostShareCallback;

    public ShareSinglePhotoController(BaseActivity activity, String photoFilename, String tag, String title) {
        this(activity, photoFilename, tag, title, null);
    }

    public ShareSinglePhotoController(BaseActivity activity, String photoFilename, String tag, String title, Runnable postShareCallback) {
        super(activity, null);
        mPhotoFilename = photoFilename;
        mTag = tag;
        mTitle = title;
        setTitle(StringsLocalizer.Localize("Share photo"));
        mDummySet.add(0);
        mPostShareCallback = postShareCallback;
    }

    @Override
    protected View createView() {
        // The parent gets an empty list before building its view, so its grid starts empty. The
        // grid is then taken out and its layout params are reused for the preview.
        setQuads(new LinkedList<AnnotatedQuad>(), null);
        ViewGroup res = (ViewGroup) super.createView();
        // If the parent builds no view, none of the preview setup runs.
        if (res == null)
            return null;

        final ViewGroup.LayoutParams lp = getGridView().getLayoutParams();
        getContentLayout().removeView(getGridView());

        DrawableView view = new DrawableView(getActivity());
        view.setPadding(StyleGuide.SIZEI.PADDING_EDGE, StyleGuide.SIZEI.PADDING_EDGE, StyleGuide.SIZEI.PADDING_EDGE, StyleGuide.SIZEI.PADDING_EDGE);
        view.setLayoutParams(lp);
        // decodeFile yields null when the file cannot be read or decoded. Aspect fill from the top
        // keeps the upper part of the photo when it has to be cropped.
        view.setBitmap(BitmapFactory.decodeFile(mPhotoFilename));
        view.setScaleType(UIUtils.ScaleType.AspectFillTop);
        // Added at index 0, ahead of the other children of the content layout.
        getContentLayout().addView(view, 0);

        DrawableView backButton = DrawableView.createBackButton(getActivity(), true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performBack();
            }
        });
        getToolbar().setLeftView(backButton);
        res.setBackgroundColor(Color.WHITE);
        return res;
    }

    @Override
    public void didAppear() {
        super.didAppear();
        EventLogger.logEvent(mTag + "_SHOW_SHARE");
        Utils.disableScreenshots(getActivity(), true);
    }

    @Override
    public Set<Integer> getSelectedIndexes() {
        return mDummySet;
    }

    @Override
    public List<AnnotatedQuad> getSelectedPhotos() {
        List<AnnotatedQuad> result = new ArrayList<>(1);
        result.add(new LocalQuad(mPhotoFilename));
        return result;
    }

    @Override
    protected long getShareGridAnimationDelay() {
        return 1250;
    }

    @Override
    protected ShareUtils.ShareProvider getShareProvider() {
        return this;
    }

    @Override
    public String getShareTitle(int index) {
        // An explicit title wins for every index; otherwise ShareUtils picks the title by index.
        if (mTitle != null)
            return mTitle;
        return ShareUtils.getShareTitle(index);
    }

    @Override
    public boolean isSaveAllowed() {
        return true;
    }

    @Override
    protected boolean isSelectAllEnabled() {
        return false;
    }

    @Override
    public void save(List<AnnotatedQuad> photos) {
        // The list argument is ignored, and the file at the stored path is saved.
        PhotoUtils.savePhoto(getActivity(), mPhotoFilename);
    }

    @Override
    public void shareToApp(String app, boolean checkNeedsWatermark, final String checkSalt, final String checkName) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // A null app leaves the intent without a package, so the system resolves the target. The
        // value send_as_email, in any letter case, builds a mailto intent with an empty recipient
        // list.
        if (app != null) {
            if (app.equalsIgnoreCase("send_as_email")) {
                final Uri data = android.net.Uri.parse("mailto:");
                intent.setData(data);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
                intent.setType("message/rfc822");
            } else {
                intent.setPackage(app);
            }
        }

        // The authority is the app's package name plus .provider, which has to match a
        // FileProvider declared by the app for the URI to resolve.
        Uri fileUri = FileProvider.getUriForFile(Application.get(), Application.get().getPackageName() + ".provider", new File(mPhotoFilename));
        if (app == null || !app.equalsIgnoreCase("send_as_email"))
            intent.setDataAndType(fileUri, Application.get().getContentResolver().getType(fileUri));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        if (app == null || !app.equalsIgnoreCase("send_as_email"))
            intent.setType("image/*");
        intent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
        // The read-grant flag lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, Application.get().getAssetsProvider().getShareText(true));

        String emailSubject = Application.get().getLocalizedString(R.string.share_subject);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        try {
            // A VM policy built with nothing enabled replaces the current one. Any exception here
            // is ignored and sharing continues.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        } catch (Exception ex) {
            // Don't care
        }

        EventLogger.logEvent(mTag + "_SHARED");
        getActivity().startActivity(intent);
        if (mPostShareCallback != null)
            mPostShareCallback.run();
    }

    @Override
    public void willDisappear() {
        super.willDisappear();
        Utils.disableScreenshots(getActivity(), false);
    }
}
