/*
 * Shows one photo file with a share bar that slides up from the bottom. onCreate inflates the
 * layout, reads the tag and file name from the intent extras, loads the bitmap and adds the share
 * grid, padding the image so the bar does not cover it. onStart logs a show event built from the
 * tag, sets the secure flag and runs the slide-up once; onStop clears the flag. getSelectedItems
 * reports only the single file.
 */
package com.dordanor.share;

import unnamed.Strings;
import unnamed.ArgChecker;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.viewbinding.ViewBindings;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.Core.Algo;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionGridLayout;
import unnamed.ThrowHelpers;
import unnamed.ClickHandler;
import unnamed.EventLogger;
import unnamed.ItemsChangedListener;
import unnamed.JsonBuilder;
import unnamed.PhotoFileItem;
import unnamed.ScreenUtils;
import unnamed.ShareResultCallback;
import unnamed.SlideUpRunnable;
import unnamed.BaseActivity;
import unnamed.UiUtils;

public class ShareSinglePhotoActivity extends BaseActivity implements ItemsChangedListener {

    public String fileName;
    public ActionGridLayout shareView;
    public final ActivityResultLauncher activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShareResultCallback(0));
    /**
     * Prefix of the show event logged in onStart, replaced by the com.dordanor.tag extra when that
     * key is present.
     */
    public String tag = "SINGLE_PHOTO";
    /**
     * True until the first onStart, so the slide-up runs once per activity instance rather than on
     * every restart.
     */
    public boolean pendingAnimation = true;

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onItemsChanged(List items) {}

    @Override
    public final void updateSelectionCount() {}

    @Override
    public final List getSelectedItems() {
        // Builds a new one-item list on each call, holding only fileName.
        List items = new ArrayList(1);
        items.add(new PhotoFileItem(fileName));
        return items;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        UiUtils.enableEdgeToEdge(this);
        super.onCreate(bundle);

        View view = this.getLayoutInflater().inflate(R.layout.share_single_photo, null, false);
        RelativeLayout root = (RelativeLayout) view;
        int imageId = R.id.image;
        // Both the image and the toolbar must exist. imageId follows which lookup is in progress,
        // so ArgChecker.fail below reports the resource name of whichever view is missing.
        ImageView image = (ImageView) ViewBindings.findChildViewById(view, R.id.image);
        if (image != null) {
            imageId = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
            if (toolbar != null) {
                this.setContentView(root);
                UiUtils.applyInsetPadding(root, 1);
                Bundle extras = this.getIntent().getExtras();
                if (extras != null) {
                    if (extras.containsKey("com.dordanor.tag")) {
                        this.tag = extras.getString("com.dordanor.tag");
                    }

                    extras.getString("com.dordanor.share_title");
                    this.fileName = extras.getString("com.dordanor.photo_filename");
                }

                if (this.fileName == null) {
                    Log.w("com.dordanor.share.ShareSinglePhotoActivity", "onCreate: No file name received");
                    this.finish();
                }

                Bitmap bitmap = Algo.loadBitmap(this.fileName);
                if (bitmap == null) {
                    Log.w("com.dordanor.share.ShareSinglePhotoActivity", "onCreate: Unable to load bitmap");
                    this.finish();
                }

                image.setImageBitmap(bitmap);
                toolbar.setTitle(Strings.translate("Share photos"));
                toolbar.setNavigationOnClickListener(new ClickHandler(29, this));
                this.shareView = ActionGridLayout.create(this, this, true);
                ActionGridLayout layout = this.shareView;
                layout.setId(View.generateViewId());
                layout.populateShareActions(this, this, false, false);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                this.shareView.setLayoutParams(params);
                root.addView(this.shareView);
                // Measured now so its height can be added to the image padding before the first
                // layout.
                this.shareView.measure(0, 0);
                // Keep the image clear of the share bar at the bottom
                // For example, a 300 px bar and 16 px existing bottom padding give 316 px.
                image.setPadding(image.getPaddingLeft(), image.getPaddingTop(), image.getPaddingRight(), image.getPaddingBottom() + this.shareView.getMeasuredHeight());
                return;
            }
        }
        ArgChecker.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(imageId)));
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventLogger.logEvent(JsonBuilder.concat(new StringBuilder(), this.tag, "_SHOW_SHARE"));
        // The secure flag is on while the activity is started and is cleared again in onStop.
        ScreenUtils.setSecureFlag(this, true);
        if (pendingAnimation) {
            // Measured again here so the start offset matches the bar's current height.
            this.shareView.measure(0, 0);
            View view = this.shareView;
            float height = view.getMeasuredHeight();
            // Start below the screen and slide the share bar up after a delay
            view.setTranslationY(height);
            // The bar starts one full height below its place; after 1250 ms a SlideUpRunnable gets
            // the view and that same offset.
            view.postDelayed(new SlideUpRunnable(view, height), 1250L);
            this.pendingAnimation = false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        ScreenUtils.setSecureFlag(this, false);
    }

    @Override
    public final ActivityResultLauncher getResultLauncher() {
        return activityResultLauncher;
    }
}
