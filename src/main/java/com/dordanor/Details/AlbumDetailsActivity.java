/*
 * Edits an album's metadata dictionary on a screen whose shown fragment and toolbar follow
 * AlbumDetailsViewModel's state. onCreate loads the stored metadata into the view model, unless a
 * retained copy already exists. Toolbar buttons and the back key move the state between MAIN,
 * PLACE, DATE and SAVE. Done compares the edited dictionary with the one on disk, writes or
 * deletes the file, broadcasts whether anything changed and closes the screen. A layout listener
 * records keyboard visibility in the view model, and Done checks it first.
 */
package com.dordanor.Details;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dd.plist.NSDictionary;
import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.io.File;

import unnamed.AlbumProcessor;
import unnamed.BaseApplication;
import unnamed.PermissionCallback;
import unnamed.PermissionListenerHost;
import unnamed.UiUtils;

public class AlbumDetailsActivity extends AppCompatActivity implements PermissionListenerHost {
    public static final String BROADCAST_DETAILS_CHANGED = "com.dordanor.broadcast.DETAILS_RESULT";
    public static final String INTENT_EXTRA_ALBUM_FILE = "albumFile";
    public static final String INTENT_EXTRA_METADATA_FILE = "metadataFile";
    public static final String INTENT_EXTRA_METADATA_CHANGED = "metadataChanged";

    private AlbumDetailsViewModel mViewModel;

    private Label mClearBtn;
    private ImageView mSaveBtn;
    private ImageView mBack;
    private Label mDoneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_details);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        getWindow().setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        // ViewModelProvider scoped to this activity returns the same instance after a
        // configuration change, which the fresh-start check below depends on.
        mViewModel = new ViewModelProvider(this).get(AlbumDetailsViewModel.class);

        mBack = findViewById(R.id.back);
        mDoneBtn = findViewById(R.id.done_btn);
        mSaveBtn = findViewById(R.id.save_btn);
        mClearBtn = findViewById(R.id.clear_btn);

        FragmentContainerView fragmentContainer = findViewById(R.id.fragment_container);

        mBack.setBackground(UiUtils.createRippleDrawable(null, null, true));
        mBack.setImageDrawable(UiUtils.getTintedDrawableByName(StyleGuide.COLOR.TITLE, "navigation/back"));

        mSaveBtn.setBackground(UiUtils.createRippleDrawable(UiUtils.getTintedDrawableByName(StyleGuide.COLOR.TITLE, "item/done"), null, false));

        Drawable coloredRoundedRect = AppCompatResources.getDrawable(this, R.drawable.colored_rounded_rectangle);
        mDoneBtn.setBackground(UiUtils.createRippleDrawable(coloredRoundedRect, null, false));

        Drawable roundedRect = AppCompatResources.getDrawable(this, R.drawable.ic_rounded_rectangle);
        mClearBtn.setBackground(UiUtils.createRippleDrawable(roundedRect, null, false));

        // read metadata
        Bundle extras = getIntent().getExtras();
        File metadataFile = (File) extras.get(INTENT_EXTRA_METADATA_FILE);
        // A retained view model keeps its edits and state when the activity is recreated.
        boolean isFreshStart = savedInstanceState == null || mViewModel.getMetadata() == null;
        if (isFreshStart) {
            NSDictionary metadata = AlbumProcessor.readMetadata(metadataFile.getParent());
            // With no stored dictionary, editing starts from an empty one, so later reads, edits
            // and the size check never see null.
            if (metadata == null) {
                metadata = new NSDictionary();
            }
            mViewModel.setMetadata(metadata);
        }

        File albumFile = (File) extras.get(INTENT_EXTRA_ALBUM_FILE);
        // The album path comes from the intent, so it is set again on every creation, not only on
        // a fresh start.
        mViewModel.setAlbumPath(albumFile);

        // On a fresh start the state is set to MAIN before observing, so the observer receives MAIN
        // once this activity starts and installs the first fragment.
        if (isFreshStart) {
            mViewModel.setState(AlbumDetailsViewModel.states.MAIN);
        }
        // Observation is tied to this activity's lifecycle, so state changes reach the observer
        // only while the activity is started.
        mViewModel.getState().observe(this ,(state) -> {
            // SAVE is left out here, so entering SAVE keeps the current fragment and toolbar. Each
            // screen state carries the fragment class to show in mClass.
            if (state == AlbumDetailsViewModel.states.MAIN || state == AlbumDetailsViewModel.states.PLACE || state == AlbumDetailsViewModel.states.DATE) {
                UiUtils.hideKeyboard(findViewById(R.id.root_layout));

                toolbarStyle(state);

                replaceFragment(state.mClass);
            }
        });

        mDoneBtn.setOnClickListener((v) -> {
            // While the keyboard is up, a tap on Done only hides it and clears focus, and a second
            // tap saves.
            if (mViewModel.getIsKeyboardShown().getValue() != null && mViewModel.getIsKeyboardShown().getValue()) {
                UiUtils.hideKeyboard(v);
                fragmentContainer.clearFocus();
                return;
            }

            mViewModel.setState(AlbumDetailsViewModel.states.SAVE);

            // write metadata
            boolean isChanged = rewriteMetadata(metadataFile);

            // notify
            Intent intent = new Intent();
            intent.setAction(BROADCAST_DETAILS_CHANGED);
            intent.putExtra(INTENT_EXTRA_METADATA_CHANGED, isChanged);

            // The application instance is used, so the broadcast manager is not tied to this
            // finishing activity.
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(BaseApplication.instance);
            bm.sendBroadcast(intent);

            finish();
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(v);
                // Save only moves to SAVE. The observer ignores that state, so the screen stays as
                // it is.
                mViewModel.setState(AlbumDetailsViewModel.states.SAVE);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.setState(AlbumDetailsViewModel.states.MAIN);
            }
        });

        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NSDictionary metadata = mViewModel.getMetadata();
                // Only the in-memory dictionary changes here. Nothing reaches disk until Done runs
                // rewriteMetadata.
                metadata.remove("Place");

                mViewModel.setState(AlbumDetailsViewModel.states.MAIN);
            }
        });

        View rootView = findViewById(R.id.root_layout);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getRootView().getHeight();

            // The height hidden below the visible frame counts as keyboard only above 15% of the
            // root height. With a 2000 px root and a visible bottom at 1400, 600 > 300 gives
            // shown. With a bottom at 1880, 120 < 300 gives hidden, as for a navigation bar.
            int keypadHeight = screenHeight - r.bottom;

            boolean isKeyboardShown = keypadHeight > screenHeight * 0.15;
            mViewModel.setIsKeyboardShown(isKeyboardShown);
        });
    }

    /**
     * Permission requests of the album's voice caption go through the screen shown.
     */
    @Override
    public void setPermissionListener(PermissionCallback callback) {
        ((PermissionListenerHost) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).setPermissionListener(callback);
    }

    /**
     * Returning to MAIN slides the new fragment in from the left, and every other screen slides in
     * from the right while the old one stays put. commitNow installs the fragment synchronously,
     * so a lookup by container id, as in setPermissionListener, finds it at once.
     */
    private void replaceFragment(Class<? extends Fragment> fragmentClass) {
        AlbumDetailsViewModel.states state = mViewModel.getState().getValue();

        int enter = (state == AlbumDetailsViewModel.states.MAIN) ? R.anim.slide_from_left : R.anim.slide_from_right;
        int exit = R.anim.stay;

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(enter, exit)
                .replace(R.id.fragment_container, fragmentClass, null)
                .setReorderingAllowed(true)
                .commitNow();
    }

    /**
     * Returns whether anything on disk changed. An equal dictionary leaves the file untouched. An
     * emptied one, for example after Clear removed the only key, deletes the file rather than
     * writing an empty plist. Any other dictionary is written atomically.
     */
    private boolean rewriteMetadata(File metadataFile) {
        NSDictionary metadata = mViewModel.getMetadata();
        NSDictionary storedMetadata = AlbumProcessor.readMetadata(metadataFile.getParent());

        if (MetadataUtils.isEqual(storedMetadata, metadata)) {
            return false;
        }

        if (metadata.size() == 0) {
            FileUtils.deleteFile(metadataFile, true);
        } else {
            FileUtils.atomicWritePlist(metadata, metadataFile);
        }
        return true;
    }

    private void toolbarStyle(final AlbumDetailsViewModel.states state) {
        // Back appears on every screen except MAIN, Done only on MAIN and Save only on DATE. Clear
        // appears on PLACE only while the dictionary still has a place name to remove.
        mBack.setVisibility(( state != AlbumDetailsViewModel.states.MAIN ) ? View.VISIBLE : View.GONE);
        mDoneBtn.setVisibility((state == AlbumDetailsViewModel.states.MAIN) ? View.VISIBLE : View.GONE);
        mSaveBtn.setVisibility((state == AlbumDetailsViewModel.states.DATE) ? View.VISIBLE : View.GONE);
        mClearBtn.setVisibility((state == AlbumDetailsViewModel.states.PLACE && MetadataUtils.getPlaceName(mViewModel.getMetadata()) != null) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // On DATE and PLACE, back returns to MAIN inside this activity. On MAIN or SAVE it leaves
        // through the default handling, and only Done writes the metadata.
        AlbumDetailsViewModel.states state = mViewModel.getState().getValue();
        if (state == null) {
            Log.w("AlbumDetails", "onBackPressed: state is null, should not happen");
            super.onBackPressed();
            return;
        }

        switch (state) {
            default:
                super.onBackPressed();
                break;
            case DATE:
            case PLACE:
                mViewModel.setState(AlbumDetailsViewModel.states.MAIN);
                break;
        }
    }
}
