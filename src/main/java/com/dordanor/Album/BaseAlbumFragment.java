/*
 * Shows one album as a photo grid and keeps the grid in step with the album's folder, selection
 * mode and cloud sync. reloadAlbum parses the album directory off the main thread and chains each
 * load behind the previous one through mAlbumPromise; afterAlbumLoaded then hands the quad list to
 * the adapter. mAnnotatedQuads is the shared list: loads replace it, and the item receivers edit
 * it in place before passing it to the adapter again. Receivers have three lifetimes: view
 * receivers from onCreateView to onDestroyView, sync, reload and lock receivers from onStart to
 * onStop, and the camera receiver for each camera launch. Subclasses supply the left toolbar
 * button, the other-options action and the saved popup.
 */
package com.dordanor.Album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Account.AccountView;
import com.dordanor.Account.BenefitsScreen;
import com.dordanor.Application;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.Album;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.GooglePhotos.GoogleApiProxy;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.MultiSelect.DragAndDropSelectionController;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.PhotoUtils;
import com.dordanor.Utilities.DordanorUtils;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.ShareUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.ActionGridView;
import com.dordanor.Views.ConfirmBar;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.GridView;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.SyncIndicator;
import com.dordanor.Views.Toolbar;
import com.dordanor.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the photo selector, the header action callbacks and the adapter's album callbacks at
 * once, so the adapter, header and action grid all call back into this one object.
 */
public abstract class BaseAlbumFragment extends Fragment implements ActionGridView.PhotoSelector, HeaderView.ActionCallbacks, GridViewAdapter.AlbumActionsCallback
{
    /**
     * Local broadcast actions, each handled by one view-lifetime receiver below: added inserts
     * quads at an index, removed drops one quad, reload grid redraws, and reload quad swaps one
     * quad for a copy read again from its file.
     */
    public static final String ACTION_ITEM_ADDED = "com.dordanor.baseAlbumController.itemAdded";
    public static final String ACTION_ITEM_REMOVED = "com.dordanor.baseAlbumController.itemRemoved";
    public static final String ACTION_RELOAD_GRID = "com.dordanor.baseAlbumController.reloadGrid";
    public static final String ACTION_RELOAD_QUAD = "com.dordanor.baseAlbumController.reloadQuad";

    /**
     * Extra keys read by those receivers. The index is only a hint and is checked against the path
     * before it is used; the old and new paths are used only by the reload-quad action.
     */
    public static final String EXTRACTED_INDEX = "extractedIndex";
    public static final String EXTRACTED_PATH = "extractedPath";
    public static final String NEW_EXTRACTED_PATH = "newExtractedPath";
    public static final String OLD_EXTRACTED_PATH = "oldExtractedPath";

    private static final String TAG = "BaseAlbumFragment";
    protected static final int BIG_ALBUM_THRESHOLD = 10;
    /**
     * Deletes of this many photos or more go through the delete survey first, outside the mini
     * app. With 5, deleting 4 photos skips the survey and deleting 5 shows it.
     */
    protected static final int LARGE_DELETE_THRESHOLD = 5;


    public static final int MIN_TILES = 6;

    /**
     * Static receiver that reaches the fragment through a public field. Any of the four uploader
     * actions it is registered for leads to the same animated sync-state refresh, whatever the
     * intent carries.
     */
    private static class SyncListener extends BroadcastReceiver
    {
        public BaseAlbumFragment mAlbumController = null;

        public SyncListener(BaseAlbumFragment albumController) {
            mAlbumController = albumController;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAlbumController != null) {
                this.mAlbumController.updateSyncState(true);
            }
        }
    }

    /**
     * Quads of the loaded album in grid order. Set from mAlbum.getQuads() on each successful load,
     * then changed in place by the item receivers; null until the first load finishes.
     */
    protected List<AnnotatedQuad> mAnnotatedQuads;
    /**
     * Right-hand toolbar views for normal mode, kept so that leaving select mode can put them
     * back. Null in read-only mode.
     */
    protected List<View> mToolbarRightViews;

    protected Album mAlbum;
    protected File mAlbumPath;
    /**
     * Last load stage in the chain. A new load is queued behind it with then, and onDestroyView
     * cancels it and clears it.
     */
    private Promise<Album> mAlbumPromise;
    /**
     * Quad count of the first album this fragment loads, captured only while mAlbum is still null,
     * so later reloads leave it unchanged.
     */
    protected int mInitialAlbumPhotoCount;
    protected GridViewAdapter mAdapter;
    private DrawableView mBackBtn;
    private DrawableView mCloseBtn;
    private DrawableView mSelectAllBtn;
    private LoadingFragment mLoadingFragment;
    protected Toolbar mToolbar;
    /**
     * Cleared once showRateUsPopup reports that it showed the popup, so later starts stop trying.
     */
    protected boolean shouldShowStartingPopups = true;
    /**
     * Set by markReloadNeeded. The next onStart then only redraws the grid instead of reading the
     * album again, and clears the flag.
     */
    private boolean shouldReload = false;

    /**
     * Mirrors the mode last passed to onSelectPhotos; onBack and onSelectionChanged branch on it.
     */
    protected boolean isSelectMode = false;
    protected AlbumViewModel mViewModel;
    /**
     * One instance reused by every register in onStart and unregister in onStop.
     */
    private final SyncListener mSyncListener = new SyncListener(this);
    /**
     * Bound to the looper of the thread that creates the fragment; updateSyncState posts its work
     * here.
     */
    private final Handler mHandler = new Handler();
    protected AlbumView mAlbumView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the album file is shared with other fragments of the same
        // activity. mAlbumPath is only set here, after onCreateView, so the camera and load paths
        // need the view created first.
        mViewModel = new ViewModelProvider(requireActivity()).get(AlbumViewModel.class);
        mAlbumPath = mViewModel.getAlbumFile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created once per fragment with back disabled. The sync code shows and dismisses it.
        this.mLoadingFragment = new LoadingFragment();
        this.mLoadingFragment.setBackDisabled(true);
        this.mLoadingFragment.setText(StringsLocalizer.Localize("Restoring album..."));

        // The adapter outlives the view: it is made once here and attached to each new grid in
        // onCreateView, with this fragment as both album callback and selector.
        this.mAdapter = new GridViewAdapter(requireActivity());
        this.mAdapter.setAlbumCallback(this);
        this.mAdapter.setPhotoSelector(this);

    }

    /**
     * Called from each onStart and undone in onStop. The four uploader actions all go to
     * mSyncListener, which refreshes the sync state for any of them.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        FragmentActivity activity = requireActivity();
        intentFilter.addAction("CloudUploader.ALBUM_SYNC_END");
        intentFilter.addAction("CloudUploader.ALBUM_SYNC_START");
        intentFilter.addAction("CloudUploader.UPLOAD_PROGRESS");
        intentFilter.addAction("CloudUploader.UPLOAD_DONE");

        LocalBroadcastManager.getInstance(activity).registerReceiver(mSyncListener, intentFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(mRefreshLocksReceiver, new IntentFilter("com.dordanor.refresh_locks"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(mAlbumReloadListener, new IntentFilter("com.dordanor.refresh_album"));
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup container, Bundle savedInstanceState)
    {
        FragmentActivity activity = requireActivity();
        LinearLayout layout = (LinearLayout)layoutinflater.inflate(R.layout.single_album, null, false);
        this.mToolbar = layout.findViewById(R.id.toolbar);
        this.mToolbar.setDefaultPadding();
        // Setting a listener, even an empty one, makes the toolbar clickable, so taps on it are
        // consumed by the toolbar.
        this.mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

            }
        });

        this.mToolbar.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        this.mToolbar.setElevation(0);
        this.mToolbar.getLayoutParams().height = this.mToolbar.getDefaultHeight();

        // The left button comes from the subclass and is kept so that leaving select mode can
        // restore it.
        this.mBackBtn = createToolBarLeftButton();
        this.mToolbar.setLeftView(this.mBackBtn);

        // The close and select-all buttons are built once here but only placed on the toolbar in
        // select mode. Close leaves select mode through onSelectPhotos(false).
        this.mCloseBtn = DrawableView.createCloseButton(activity, StyleGuide.COLOR.PRIMARY);
        this.mCloseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseAlbumFragment.this.onSelectPhotos(false);
            }
        });

        this.mToolbarRightViews = createToolbarRightButtons();
        this.mToolbar.setRightViews(this.mToolbarRightViews);

        this.mSelectAllBtn = DrawableView.createWithIcon(activity, "item/controllers/checkbox_select_all", StyleGuide.COLOR.PRIMARY);
        this.mSelectAllBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectAllPhotos();
            }
        });

        // The view is initialized before callbacks are set and before the adapter from onCreate is
        // attached to its grid.
        mAlbumView = layout.findViewById(R.id.album_view);
        mAlbumView.init();

        mAlbumView.setActionCallbacks(this);
        mAlbumView.getGridView().setAdapter(mAdapter);

        // These five receivers live with the view and are removed in onDestroyView.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mScrollToIndexReceiver, new IntentFilter("com.dordanor.updateIndex"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(mItemRemovedReceiver, new IntentFilter(ACTION_ITEM_REMOVED));
        LocalBroadcastManager.getInstance(activity).registerReceiver(mItemAddedReceiver, new IntentFilter(ACTION_ITEM_ADDED));
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReloadGridReceiver, new IntentFilter(ACTION_RELOAD_GRID));
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReloadQuad, new IntentFilter(ACTION_RELOAD_QUAD));

        return layout;
    }

    @Override
    public void onTakePhoto()
    {
        // When the add-album lock is set, the benefits screen gets a callback that runs this
        // method again, which repeats the lock check before the camera can open.
        if (AccountView.checkLocks(AccountView.LockType.ADD_ALBUM))
        {
            Application.showBenefits(getActivity(), BenefitsScreen.ORIGIN_STRINGS.NEWALBUM, new Runnable()
            {
                @Override
                public void run()
                {
                    BaseAlbumFragment.this.onTakePhoto();
                }
            });
        }
        else
        {
            openCamera();
        }
    }

    private void openCamera()
    {
        // mAlbumPath from onViewCreated is handed to the camera activity under the AlbumFile
        // extra.
        FragmentActivity activity = getActivity();
        // Registered on each camera launch. The receiver removes itself after the first
        // CameraDone, and onDestroy removes it too.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mCameraDoneReceiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(mCameraDoneReceiver, new IntentFilter("CameraXActivity.CameraDone"));
        Intent intent = new Intent(activity, CameraXActivity.class);
        intent.putExtra("AlbumFile", this.mAlbumPath);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onEditDetails()
    {
    }

    /**
     * On the first CameraDone after a launch, reads the album folder again, shows the saved popup
     * without the backup message, then unregisters itself so later broadcasts are ignored until
     * the next launch.
     */
    private final BroadcastReceiver mCameraDoneReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            BaseAlbumFragment.this.reloadAlbum(null);
            BaseAlbumFragment.this.showAlbumSavedPopup(false);

            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    };

    /**
     * Active from onStart to onStop; each refresh_album broadcast queues a full reread of the
     * album directory behind any load in progress.
     */
    private final BroadcastReceiver mAlbumReloadListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "Refreshing album content");
            BaseAlbumFragment.this.reloadAlbum(null);
        }
    };

    /**
     * Active from onStart to onStop; each refresh_locks broadcast redraws the album view's lock
     * state.
     */
    private final BroadcastReceiver mRefreshLocksReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAlbumView != null) {
                mAlbumView.refreshLocks();
            }
        }
    };

    /**
     * When the loading fragment is not on screen, it is shown and blocks the album until the sync
     * ends. When it is on screen, nothing changes.
     */
    private void showSyncBlocker()
    {
        if (!this.mLoadingFragment.isAdded())
        {
            this.mLoadingFragment.showNow(requireActivity().getSupportFragmentManager(), "RESTORING");
        }
    }

    /**
     * Swaps the icon between the selected and plain checkbox; requestLayout lets the new drawable
     * be measured again.
     */
    private void updateSelectAllBtn(boolean allSelected)
    {
        this.mSelectAllBtn.setDrawable(IconFactory.getIconDrawable(allSelected ? "item/controllers/checkbox_select_all_selected" : "item/controllers/checkbox_select_all", StyleGuide.COLOR.PRIMARY));
        this.mSelectAllBtn.requestLayout();
    }

    /**
     * Work is posted to the handler, so it runs later on the handler's thread even when a receiver
     * calls this. By then the fragment may have left its activity, hence the isAdded check before
     * anything touches the view.
     */
    private void updateSyncState(final boolean animated)
    {
        this.mHandler.post(new Runnable()
        {
            public void run()
            {
                CloudUploader cloudUploader = CloudUploader.getInstance();
                if (!isAdded()) {
                    return;
                }
                // Only a logged-in, unexpired account gets real sync state; any other account
                // leaves the header at NotRegistered.
                if ((CloudUploader.isLoggedIn()) && !CloudUploader.isExpired())
                {
                    // While logged in, a missing album directory finishes the whole activity and
                    // the header is not updated.
                    if (!BaseAlbumFragment.this.mAlbumPath.exists())
                    {
                        BaseAlbumFragment.this.getActivity().finish();

                        return;
                    }
                    boolean isSyncing = false;
                    JSONObject uploadStatus = cloudUploader.getUploadStatus();
                    final String albumName = BaseAlbumFragment.this.mAlbumPath.getName();
                    // While the uploader reports this album in sync, the blocking loading fragment
                    // is shown; once it no longer does, the blocker is dismissed if it is still on
                    // screen.
                    if (CloudUploader.isAlbumInSync(albumName, uploadStatus))
                    {
                        BaseAlbumFragment.this.showSyncBlocker();
                        isSyncing = true;
                    }
                    else
                    {
                        if (BaseAlbumFragment.this.mLoadingFragment.isAdded())
                        {
                            BaseAlbumFragment.this.mLoadingFragment.dismiss();
                        }
                    }
                    // A key under Albums equal to the album's directory name also marks the header
                    // in progress, even when the blocker is not shown. Example: status
                    // {"Albums":{"Trip":{}}} with directory Trip gives InProgress; no Albums
                    // object leaves the in-sync result alone.
                    JSONObject albums = uploadStatus.optJSONObject("Albums");
                    if (albums != null) {
                        Iterator<String> keys = albums.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key.equals(albumName)) {
                                isSyncing = true;
                                break;
                            }
                        }
                    }
                    getHeaderView().setSyncState(isSyncing ? SyncIndicator.State.InProgress : SyncIndicator.State.Finished, animated);
                }
                else
                {
                    getHeaderView().setSyncState(SyncIndicator.State.NotRegistered, animated);
                }
            }
        });
    }

    /**
     * Runs after each successful load. The adapter gets the new list first, so onSelectionChanged
     * and the grid redraw see the new photos; refreshDetails lets subclasses update, and the sync
     * state is updated without animation.
     */
    protected void afterAlbumLoaded()
    {
        this.mAlbumView.showLoadingView(false);
        this.mAdapter.setPhotos(this.mAnnotatedQuads);

        this.onSelectionChanged();

        if (this.getGridView() != null)
        {
            this.getGridView().reload();
        }
        this.refreshDetails();
        updateSyncState(false);
    }

    @Override
    public void reload() {
        reloadAlbum(null);
    }

    /**
     * With albumToLoad given, that album is used as is; with null, mAlbumPath is parsed again.
     * Loads run one after another: if a stage already exists the new one is chained after it,
     * otherwise it starts at once, and the new stage becomes mAlbumPromise so the next reload
     * waits on it.
     */
    public void reloadAlbum(final Album albumToLoad)
    {
        // The path is captured now, so the queued load reads the directory that was current when
        // it was requested.
        final File path = mAlbumPath;
        this.mAlbumView.showLoadingView(true);

        final Promise<Album> nextStage = new Promise<Album>()
        {
            private Album loadAlbum()
            {
                if (albumToLoad != null)
                {
                    return albumToLoad;
                }
                else
                {
                    return Album.parseDirectory(path);
                }
            }

            // The blocking directory parse runs here, inside the promise, rather than on the
            // caller's thread.
            @Override
            protected Album execute() throws Throwable
            {
                Album album = loadAlbum();
                return album;
            }
        }.onSuccess(new Promise.SuccessCallback<Album>()
        {
            @Override
            public void onSuccess(final Album album)
            {
                // The load may finish after the fragment left its activity; then the result is
                // dropped and no state changes.
                if (!isAdded()) {
                    return;
                }
                if (mAlbum == null)
                {
                    mInitialAlbumPhotoCount = album.getQuads().size();
                }
                // mAnnotatedQuads is taken from the album, so the adapter, the item receivers and
                // getSelectedPhotos all work on this list.
                mAlbum = album;
                mAnnotatedQuads = mAlbum.getQuads();
                afterAlbumLoaded();
                getView().requestLayout();

                // Fix album if necessary
                //
                boolean isShootingNegative = Application.get().getResources().getBoolean(R.bool.shootingNegative);
                boolean isShootingJustOne = Application.get().getResources().getBoolean(R.bool.shootingJustOne);

                // fixAlbum runs only when the parsed album reports it needs fixing; on success
                // only the grid is redrawn, without another load. The two resource flags are
                // passed as they are.
                if (mAlbum.getNeedsFixing())
                {
                    Album.fixAlbum(getActivity(), mAlbum, isShootingNegative, isShootingJustOne)
                            .onSuccess(new Promise.SuccessCallback<Album>()
                            {
                                @Override
                                public void onSuccess(final Album album)
                                {
                                    getGridView().reload();
                                }
                            });
                }
            }
        });

        // Example: two quick reloads A then B. A runs at once, B is attached with A.then(B), and
        // mAlbumPromise ends as B, so a third reload would wait on B.
        if (this.mAlbumPromise != null)
        {
            this.mAlbumPromise.then(nextStage);
        }
        else
        {
            nextStage.runAsync();
        }

        this.mAlbumPromise = nextStage;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Pairs with the unregister calls in onStop, so these receivers are only active while the
        // fragment is started.
        registerReceivers();

        FragmentActivity activity = getActivity();
        Window window = activity.getWindow();
        window.setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        UIUtils.setLightStatusBar(activity.getWindow(), true);

        // Clears any horizontal offset left on the root view.
        getView().setTranslationX(0);

        // Thumbnail short side is the window width split over one more than the column count.
        // Example: 1080 px and 3 columns gives 1080 / 4 = 270 px; a window not laid out yet
        // reports width 0 and so gives 0.
        int screenWidth = window.getDecorView().getWidth();
        this.mAdapter.getBitmapLoader().setShortAxisSize(screenWidth / (this.getGridView().getColumnCount() + 1));

        // Reload album
        if (this.shouldReload)
        {
            this.getGridView().reload();
            this.shouldReload = false;
        }
        else
        {
            this.reloadAlbum(null);
        }
        mAlbumView.refreshLocks();

        // The load above is asynchronous, so this reads the list from the previous load; on a
        // first start it is still null and the album counts as empty.
        boolean isAlbumEmpty = (this.mAnnotatedQuads == null || this.mAnnotatedQuads.size() == 0);
        // In the mini app the rate-us popup is only tried for a non-empty album; elsewhere it is
        // tried on every start while the flag is set.
        if (shouldShowStartingPopups && (!Application.get().isMiniApp() || !isAlbumEmpty))
        {
            shouldShowStartingPopups = !DordanorUtils.showRateUsPopup(getActivity(), "Album");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so lock state is also refreshed after returning from another
        // screen without a full stop.
        mAlbumView.refreshLocks();
    }

    public void markReloadNeeded()
    {
        this.shouldReload = true;
    }

    public void onEditOriginals(String path) {
    }

    @Override
    public void onSharePhotos()
    {
        // Select mode is entered first, then the action grid is switched to share mode on top of
        // it.
        this.onSelectPhotos(true);
        mAlbumView.getActionGridView().setShareMode(getActivity(), true,  true);
    }

    /**
     * Builds the share list for the current selection: save, email only when a mail client exists,
     * and more. Email and more each wrap sharing in a runnable that goes through the benefits
     * screen when the share lock is set, and runs at once otherwise.
     */
    public void onSharePhotosFromLongPress()
    {
        List<ActionGridView.ActionItem> items = new LinkedList<>();
        final FragmentActivity activity = requireActivity();
        items.add(ShareUtils.createSaveAction(getActivity(), null, true));
        if (ShareUtils.isMailClientPresent(activity))
        {
            ActionGridView.ActionItem mailItem = new ActionGridView.ActionItem(StringsLocalizer.localize("Email"), "mail_share", new ActionGridView.ActionItemClickListener()
            {
                @Override
                public void performAction(final List<AnnotatedQuad> photos)
                {
                    Runnable shareRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Email and more differ only in the target passed to shareToApp,
                            // send_as_email here and null for more, and in the event name logged
                            // with the photo count.
                            ShareUtils.shareToApp(null, activity, mAlbum, photos, "send_as_email", false, null, null);
                            EventLogger.logEvent("SHARE_MAIL", photos.size());
                        }
                    };
                    if (AccountView.checkLocks(AccountView.LockType.SHARE))
                    {
                        Application.showBenefits(activity, BenefitsScreen.ORIGIN_STRINGS.SHARE, shareRunnable);
                    }
                    else
                    {
                        shareRunnable.run();
                    }
                }
            }, AccountView.LockType.SHARE, true);
            items.add(mailItem);
        }
        ActionGridView.ActionItem moreItem = new ActionGridView.ActionItem(StringsLocalizer.localize("More"), "more", new ActionGridView.ActionItemClickListener()
        {
            @Override
            public void performAction(final List<AnnotatedQuad> photos)
            {
                Runnable shareRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ShareUtils.shareToApp(null, activity, mAlbum, photos, null, false, null, null);
                        EventLogger.logEvent("SHARE_UNKNOWN", photos.size());
                    }
                };
                if (AccountView.checkLocks(AccountView.LockType.SHARE))
                {
                    Application.showBenefits(activity, BenefitsScreen.ORIGIN_STRINGS.SHARE, shareRunnable);
                }
                else
                {
                    shareRunnable.run();
                }
            }
        }, AccountView.LockType.SHARE, true);
        items.add(moreItem);

        mAlbumView.getActionGridView().setShareMode(getActivity(), true, true);
        mAlbumView.getActionGridView().setActionItems(items);
        // With Google Photos support the action grid gets its Google Photos button; without it, a
        // share title view showing how many photos are selected.
        if (GoogleApiProxy.isPhotosSupported())
        {
            mAlbumView.getActionGridView().updateGooglePhotosButton(activity);
        }
        else
        {
            int selectedCount = getSelectedPhotos().size();
            mAlbumView.getActionGridView().setTitleView(ShareUtils.getShareTitleView(null, getContext(), selectedCount));
        }
        mAlbumView.getActionGridView().setNumberOfSelectedItems(getSelectedPhotos().size());
    }

    /**
     * confirmCallback asks in a popup and deleteCallback does the work. For five or more photos
     * outside the mini app the delete survey comes first; after it a logged-in user still sees the
     * confirmation, others go straight to deleting. Example: 3 photos gets only the confirmation;
     * 6 photos in the full app while logged out gets the survey and then deletion.
     */
    @Override
    public void onDelete(final List<AnnotatedQuad> quads)
    {
        final Utils.GenericCallback deleteCallback = new Utils.GenericCallback()
        {
            @Override
            public void run()
            {
                EventLogger.logEvent("DELETE_EXTRACTED", quads.size());

                // Files are deleted through the library and the quads dropped from the adapter's
                // list; the album folder is then fixed and a fresh load queued so the grid and
                // counts follow what is on disk.
                Library.deletePhotos(quads);
                mAdapter.getPhotos().removeAll(quads);

                FragmentActivity activity = getActivity();
                Album.fixAlbum(activity, mAlbumPath, BaseAlbumFragment.this.getActivity().getResources().getBoolean(R.bool.shootingNegative), BaseAlbumFragment.this.getActivity().getResources().getBoolean(R.bool.shootingJustOne), null);
                BaseAlbumFragment.this.reloadAlbum(null);

                PopupMessageDialogFragment.showAutoDisappearingMessage(getActivity(), "main/done", "Deleted");
            }
        };

        Utils.GenericCallback confirmCallback = new Utils.GenericCallback()
        {
            @Override
            public void run()
            {
                int quadsSize = quads.size();
                String title = quadsSize == 1 ? "Delete this photo?" : "Delete photos?";
                // The backup warning is shown when the account is upgraded, or when it is logged
                // in and not expired.
                boolean isLoggedInBackup = (CloudUploader.isUpgraded() || (CloudUploader.isLoggedIn() && !CloudUploader.isExpired()));
                String message = isLoggedInBackup ? (quadsSize == 1 ? "The backup copy of this photo will also be deleted." : "The backup copy of these photos will also be deleted.") : null;
                // Example: 4 quads gives the title Delete photos?, the localized Delete %d photos
                // pattern filled with 4, and the backup message only for a backed-up account.
                String positiveBtn = quadsSize == 1 ? StringsLocalizer.localize("Delete photo") : String.format(StringsLocalizer.localize("Delete %d photos"), quads.size());
                String negativeBtn = "Cancel";
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                PopupMessageDialogFragment.show(fragmentManager, "DELETE_CONFIRM", "main/delete", title, message, positiveBtn, negativeBtn, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deleteCallback.run();
                    }
                });
            }
        };

        // The survey applies only outside the mini app and only from LARGE_DELETE_THRESHOLD photos
        // up.
        if (!Application.get().isMiniApp() && quads.size() >= LARGE_DELETE_THRESHOLD)
        {
            showDeleteSurvey(false, CloudUploader.isLoggedIn() ? confirmCallback : deleteCallback);
        }
        else
        {
            confirmCallback.run();
        }
    }

    protected abstract void onShowOtherOptions();

    /**
     * Back in select mode or inside the album view is handled by onBack; only when it handles
     * nothing does the activity finish.
     */
    protected void onToolbarBack() {
        if (!onBack())
        {
            requireActivity().finish();
        }
    }

    /**
     * A 40 dp square icon with 6 dp padding. In the mini app a tap enters select mode without
     * animation instead of calling onShowOtherOptions.
     */
    protected View createOptionsButton() {
        ImageView btn = new ImageView(getActivity());
        btn.setImageDrawable(IconFactory.getIconDrawable("menu/options", StyleGuide.COLOR.TITLE));
        int size = UIUtils.dpToPxi(40, Application.get());
        btn.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        int padding = UIUtils.dpToPxi(1 + 5, Application.get());
        btn.setPadding(padding, padding, padding, padding);
        btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Application.get().isMiniApp()) {
                    EventLogger.logEvent("ALBUM_SELECT");
                    onSelectPhotos(true, null, false);
                } else {
                    onShowOtherOptions();
                }
            }
        });

        return btn;
    }

    protected List<View> createToolbarRightButtons() {
        // Read-only mode returns null, which is stored in mToolbarRightViews and set back as is
        // when select mode ends.
        if (Application.get().isReadOnly()) {
            return null;
        }
        View optionsButton = createOptionsButton();
        List<View> views = new LinkedList<>();
        if (optionsButton != null) {
            views.add(optionsButton);
        }
        return views;
    }

    /**
     * With the save lock set, the benefits screen gets a callback that runs this method again.
     * Otherwise select mode opens with a confirm bar whose click saves the selection as it is at
     * tap time, not at the moment the bar opened.
     */
    @Override
    public void onSave()
    {
        FragmentActivity activity = requireActivity();
        if (AccountView.checkLocks(AccountView.LockType.SAVE))
        {
            Application.showBenefits(activity, BenefitsScreen.ORIGIN_STRINGS.CAMERAROLL, new Runnable()
            {
                @Override
                public void run()
                {
                    BaseAlbumFragment.this.onSave();
                }
            });
        }
        else
        {
            View.OnClickListener saveClick = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PhotoUtils.savePhotos(activity, BaseAlbumFragment.this.getSelectedPhotos());
                }
            };
            this.onSelectPhotos(true, new ConfirmBar.MinMaxConfirmActionProvider(saveClick, 1)
            {
                @Override
                public String getConfirmText(int selectedItemsCount)
                {
                    // Counts above 1 use the plural pattern; any other count uses Save 1 photo.
                    // Example: 3 selected gives Save 3 photos.
                    if (selectedItemsCount > 1)
                    {
                        return String.format(StringsLocalizer.Localize("Save %d photos"), selectedItemsCount);
                    }
                    else
                    {
                        return StringsLocalizer.Localize("Save 1 photo");
                    }
                }

                @Override
                public String getEmptyText(int selectedItemsCount)
                {
                    return StringsLocalizer.Localize("Select photos to save");
                }
            });
        }
    }

    /**
     * Order: save, share, collage, then copy in the mini app or video slideshow outside it, then
     * reorder and delete. Share here opens the separate list built by onSharePhotosFromLongPress.
     */
    protected List<ActionGridView.ActionItem> getLongPressActionItems()
    {
        FragmentActivity activity = this.getActivity();
        List<ActionGridView.ActionItem> items = new LinkedList<>();
        items.add(ShareUtils.createSaveAction(activity, null, true));
        ActionGridView.ActionItem actionItem = new ActionGridView.ActionItem(StringsLocalizer.localize("Share"), "share", new ActionGridView.ActionItemClickListener() {
            @Override
            public void performAction(List<AnnotatedQuad> photos) {
                BaseAlbumFragment.this.onSharePhotosFromLongPress();
            }
        }, AccountView.LockType.SHARE, true);
        items.add(actionItem);
        items.add(ActionGridView.createCollageAction(activity));
        // The two checks are opposite, so exactly one of copy and video slideshow is added.
        if (Application.get().isMiniApp()) {
            items.add(ShareUtils.createCopyToDordanorAction(activity));
        }
        if (!Application.get().isMiniApp()) {
            items.add(ActionGridView.createVideoSlideshowAction(activity));
        }
        items.add(new ActionGridView.ActionItem(StringsLocalizer.Localize("Reorder"), "reorder", new ActionGridView.ActionItemClickListener()
        {
            @Override
            public void performAction(List<AnnotatedQuad> photos)
            {
                onPhotoReorder();
            }
        }));
        items.add(ActionGridView.createDeleteAction(this));
        return items;
    }

    /**
     * Enters select mode without animation and without a confirm provider, then replaces the
     * action grid's items with the long-press list.
     */
    @Override
    public void onLongPressToSelect()
    {
        EventLogger.logEvent("ALBUM_SELECT");
        this.onSelectPhotos(true, null, false);
        mAlbumView.getActionGridView().setActionItems(getLongPressActionItems());
    }

    @Override
    public void onSelectPhotos(boolean selectMode)
    {
        this.onSelectPhotos(selectMode, null);
    }

    public void onSelectPhotos(boolean selectMode, ConfirmBar.ConfirmActionProvider provider)
    {
        this.onSelectPhotos(selectMode, provider, true);
    }

    /**
     * Every overload ends here. Without a provider the album view gets plain select mode with this
     * fragment as selector; with one it shows the confirm bar instead. The grid is redrawn in both
     * modes so tiles show or hide their selection marks.
     */
    public void onSelectPhotos(boolean selectMode, ConfirmBar.ConfirmActionProvider provider, boolean animated)
    {
        this.isSelectMode = selectMode;
        this.mAdapter.setSelectMode(selectMode, animated);

        if (provider == null)
        {
            this.mAlbumView.onSelectPhotos(selectMode, this);
        }
        else
        {
            this.mAlbumView.setConfirmModeSelection(provider);
        }
        this.mAlbumView.getGridView().reload();
        if (selectMode)
        {
            // Runs before the toolbar swap so the title and select-all icon already show the
            // current count when the select-mode views appear.
            this.onSelectionChanged();
            this.mToolbar.setLeftView(this.mCloseBtn);
            this.mToolbar.setRightView(this.mSelectAllBtn);
            this.mToolbar.setCenterView(null);
        }
        else
        {
            // Leaving select mode restores the back button and the saved right views.
            this.mToolbar.setLeftView(this.mBackBtn);
            this.mToolbar.setRightViews(this.mToolbarRightViews);
        }
    }

    @Override
    public void onGridSizeChanged()
    {

    }

    /**
     * Opens the drag-and-drop dialog on a copy of the album's quad list with the current
     * selection. On drop the new order is saved through the album, a reload is queued, and the
     * Saved message is shown 100 ms later.
     */
    @Override
    public void onPhotoReorder()
    {
        EventLogger.logEvent("ALBUM_REORDER_SHOW");
        List<Integer> selectedIndexes = mAdapter.getSelectedIndexes();
        DragAndDropSelectionController controller = new DragAndDropSelectionController();
        controller.setQuads(new ArrayList<>(mAlbum.getQuads()), selectedIndexes);
        controller.setCallback(new DragAndDropSelectionController.Callback()
        {
            @Override
            public void onPhotosDropped(List<AnnotatedQuad> reorderedQuads)
            {
                EventLogger.logEvent("ALBUM_REORDER_SAVE");
                mAlbum.saveReorder(reorderedQuads);
                reloadAlbum(null);
                final int delay = 100;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PopupMessageDialogFragment.showAutoDisappearingMessage(getActivity(), "main/done", "Saved");
                    }
                }, delay);
            }
        });

        FragmentActivity activity = requireActivity();
        controller.show(activity.getSupportFragmentManager(), "REORDER");
    }

    @Override
    public void onShowAlbumRecording()
    {
    }

    /**
     * A null selection counts as zero. The album view always gets the count; the toolbar title and
     * select-all icon change only in select mode.
     */
    @Override
    public void onSelectionChanged()
    {
        List<Integer> selectedPhotos = this.mAdapter.getSelectedIndexes();
        int selectedPhotosCount = selectedPhotos != null ? selectedPhotos.size() : 0;
        this.mAlbumView.setNumberOfSelectedItems(selectedPhotosCount);

        if (this.isSelectMode)
        {
            String toolbarTitle;
            // Only a count of exactly 1 uses the singular title; 0 gives 0 photos selected through
            // the %d pattern.
            if (selectedPhotosCount == 1)
            {
                toolbarTitle = StringsLocalizer.Localize("1 photo selected");
            }
            else
            {
                toolbarTitle = String.format(StringsLocalizer.Localize("%d photos selected"), selectedPhotosCount);
            }

            this.mToolbar.setTitle(toolbarTitle, StyleGuide.COLOR.PRIMARY);
            this.updateSelectAllBtn(this.mAdapter.isAllSelected());
        }
    }

    /**
     * Returns true when back was handled. Leaving select mode comes first, then the album view's
     * own back handling; false lets onToolbarBack finish the activity.
     */
    public boolean onBack() {
        if (this.isSelectMode)
        {
            this.onSelectPhotos(false);
            return true;
        }
        if (mAlbumView != null) {
            return mAlbumView.onBackPressed();
        }
        return false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FragmentActivity activity = requireActivity();
        // Removes the receivers registered in onStart. The view receivers stay until
        // onDestroyView, and the camera receiver until onDestroy.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mSyncListener);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mAlbumReloadListener);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mRefreshLocksReceiver);
    }

    /**
     * Thumbnails are recycled and the load chain cancelled and cleared, so the next reloadAlbum
     * starts fresh with runAsync instead of chaining onto a dead stage.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mAdapter.getBitmapLoader().recycleAllBitmaps();
        if (mAlbumPromise != null)
        {
            mAlbumPromise.cancel();
            mAlbumPromise = null;
        }

        FragmentActivity activity = requireActivity();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mScrollToIndexReceiver);

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.mItemRemovedReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.mItemAddedReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.mReloadGridReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.mReloadQuad);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Covers a camera launch whose CameraDone never arrived, since that receiver otherwise
        // only removes itself.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(this.mCameraDoneReceiver);
    }

    protected void refreshDetails()
    {

    }

    /**
     * Fills the survey memo template: the heading by album or photos, one checkbox per option with
     * only selectedIndex checked, the button label, and a last value of NO once any option is
     * picked or YES while none is (-1). Example: index 2 checks the third box, shows Next and
     * passes NO; index 3 shows Delete.
     */
    protected static String getDeleteSurveyMemo(int selectedIndex, boolean isAlbum)
    {
        Application application = Application.get();

        return AssetsUtils.loadJsonFromAssets(
                application,
                "memos/delete_survey.json",

                isAlbum ? "Delete entire album?" : "Delete selected photos?",

                selectedIndex == 0 ? "item/controllers/checkbox_on" : "item/controllers/checkbox_off",
                selectedIndex == 1 ? "item/controllers/checkbox_on" : "item/controllers/checkbox_off",
                selectedIndex == 2 ? "item/controllers/checkbox_on" : "item/controllers/checkbox_off",
                selectedIndex == 3 ? "item/controllers/checkbox_on" : "item/controllers/checkbox_off",

                selectedIndex == 3 ? "Delete" : "Next",
                selectedIndex >= 0 ? "NO" : "YES"
        );
    }

    /**
     * A parse error in the dialogs file ends the method, so neither the survey nor the callback
     * runs. The survey starts with nothing chosen; OPTION_n picks n and redraws the memo, and NEXT
     * with nothing chosen is ignored. Any other action, or NEXT with a choice, closes the survey,
     * but only NEXT goes on.
     */
    protected void showDeleteSurvey(final boolean isAlbum, final Utils.GenericCallback callback)
    {
        EventLogger.logEvent("ALBUM_DELETE_SURVEY_SHOW");

        final JSONArray surveyDialogs;

        try
        {
            surveyDialogs = new JSONArray(AssetsUtils.loadJsonFromAssets(Application.get(), "memos/delete_survey_dialogs.json", Application.get().getAssetsProvider().getMainAppIcon()));
        }
        catch (JSONException e)
        {
            Log.w("DELETE_SURVEY", "Error loading survey dialogs : " + e.getMessage());

            return;
        }

        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // AtomicInteger lets the anonymous listener change the choice; -1 means nothing chosen
        // yet.
        final AtomicInteger selectedIndex = new AtomicInteger(-1);
        String memoContent = getDeleteSurveyMemo(selectedIndex.get(), isAlbum);

        PopupMessageDialogFragment.showWithMemo(fm, new NataliTaliMemo(Application.get(), memoContent, new NataliTaliMemo.OnActionListenerWithData()
        {
            @Override
            public void doActionWithData(NataliTaliMemo ntp, String data)
            {
                if (data.contains("OPTION_"))
                {
                    // Example: OPTION_2 becomes 2, and the memo is rebuilt with the third box
                    // checked.
                    selectedIndex.set(Integer.parseInt(data.replaceAll("OPTION_", "")));

                    ntp.refreshContent(getDeleteSurveyMemo(selectedIndex.get(), isAlbum));
                }
                else if (!data.equalsIgnoreCase("NEXT") || selectedIndex.get() >= 0)
                {
                    PopupMessageDialogFragment.dismiss(fm, "DELETE_SURVEY");

                    if (data.equalsIgnoreCase("NEXT"))
                    {
                        EventLogger.logEvent("ALBUM_DELETE_SURVEY_SELECT", selectedIndex.get());

                        // Options 0 to 2 show an explanation built from the matching entry in the
                        // dialogs array; option 3 runs the callback at once.
                        if (selectedIndex.get() < 3)
                        {
                            String surveyDialogExplained;

                            try
                            {
                                // Icon, Title, Text, Link and URL of the chosen entry fill the
                                // explanation template; a missing key ends here without deleting.
                                surveyDialogExplained = AssetsUtils.loadJsonFromAssets(
                                        Application.get(),
                                        "memos/delete_survey_explain.json",
                                        surveyDialogs.getJSONObject(selectedIndex.get()).getString("Icon"),
                                        surveyDialogs.getJSONObject(selectedIndex.get()).getString("Title"),
                                        surveyDialogs.getJSONObject(selectedIndex.get()).getString("Text"),
                                        surveyDialogs.getJSONObject(selectedIndex.get()).getString("Link"),
                                        surveyDialogs.getJSONObject(selectedIndex.get()).getString("URL")
                                );
                            }
                            catch (JSONException e)
                            {
                                Log.w("DELETE_SURVEY", "Error loading survey dialog explained : " + e.getMessage());

                                return;
                            }

                            NataliTaliMemo surveyExplainedMemo = new NataliTaliMemo(getActivity(), surveyDialogExplained, new NataliTaliMemo.OnActionListener()
                            {
                                @Override
                                public void onAction(String action)
                                {
                                    PopupMessageDialogFragment.dismiss(fm, "DELETE_SURVEY_EXPLAINED");

                                    // Any other action only closes the explanation, so nothing is
                                    // deleted.
                                    if (action.equalsIgnoreCase("DELETE"))
                                    {
                                        callback.run();
                                    }
                                }
                            });

                            PopupMessageDialogFragment.showWithMemo(fm, surveyExplainedMemo, "DELETE_SURVEY_EXPLAINED");
                        }
                        else
                        {
                            callback.run();
                        }
                    }
                }
            }
        }), "DELETE_SURVEY");
    }

    public abstract void showAlbumSavedPopup(boolean shouldShowBackupMessage);

    protected abstract DrawableView createToolBarLeftButton();

    /**
     * Both getters go through mAlbumView, so they work only once onCreateView has run.
     */
    protected GridView getGridView() {
        return this.mAlbumView.getGridView();
    }

    protected HeaderView getHeaderView() {
        return this.mAlbumView.getHeaderView();
    }

    @Override
    public void selectAllPhotos() {
        EventLogger.logEvent("SELECT_ALL_PHOTOS");
        // The adapter's select-all runs first, so the icon and count read the state after
        // selecting.
        this.mAdapter.selectAll();
        this.getGridView().reload();
        this.updateSelectAllBtn(this.mAdapter.isAllSelected());

        //update numberOfSelectedItems
        this.onSelectionChanged();

    }

    /**
     * Maps the adapter's selected indexes to quads in mAnnotatedQuads, in the adapter's order. An
     * index that throws, such as one past the end or any index while the list is null, is skipped,
     * so the result can be shorter than the selection.
     */
    @Override
    public List<AnnotatedQuad> getSelectedPhotos()
    {
        List<Integer> selected = this.mAdapter.getSelectedIndexes();

        List<AnnotatedQuad> selectedQuads = new LinkedList<>();
        for (int index: selected)
        {
            try
            {
                selectedQuads.add(mAnnotatedQuads.get(index));
            }
            catch (Exception e) {

            }
        }
        return selectedQuads;
    }

    /**
     * Given curIndex (default 0), scrolls when the tile is less than fully visible: a negative
     * visible area scrolls it to the top, a positive one to the bottom. It then sends the tile's
     * screen rectangle back as shrinkToRect. Example: -0.4 scrolls to Top; 1.0 does not scroll.
     */
    private final BroadcastReceiver mScrollToIndexReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive: mScrollToIndexReceiver");

            int curIndex = intent.getIntExtra("com.dordanor.curIndex",0);
            try {
                float visibleAreaOfPosition = getGridView().getVisibleAreaOfPosition(curIndex);
                if (Math.abs(visibleAreaOfPosition) < 1) {
                    GridView.ScrollPosition position = visibleAreaOfPosition < 0 ? GridView.ScrollPosition.Top : GridView.ScrollPosition.Bottom;
                    getGridView().scrollToPosition(curIndex, position, false);
                }

                RectF rectF = new RectF();
                getGridView().getScreenRectForPosition(curIndex, rectF);

                Intent newIntent = new Intent();
                newIntent.putExtra("com.dordanor.shrinkToRect", rectF);
                newIntent.setAction("com.dordanor.shrinkToRect");
                LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
            } catch (Exception e) {
                Log.e(TAG, "onReceive: mScrollToIndexReceiver: ", e);
            }
        }
    };

    /**
     * The index is tried first and used only if the quad there has the given path; otherwise a
     * search by path removes the first match. No match is logged and ignored, and any exception,
     * such as a null list before the first load, is logged.
     */
    private final BroadcastReceiver mItemRemovedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive: mItemRemovedReceiver");

            Bundle extras = intent.getExtras();
            String extractedPath = extras.getString(EXTRACTED_PATH, "");
            int index = extras.getInt(EXTRACTED_INDEX,-1);

            try
            {
                if (index >= 0 && index < mAnnotatedQuads.size()) {

                    AnnotatedQuad quad = mAnnotatedQuads.get(index);

                    if(quad.getExtractedPath().equals(extractedPath)) {
                        mAnnotatedQuads.remove(index);
                        // The same edited list is handed to the adapter again so it redraws
                        // without its count going stale.
                        mAdapter.setPhotos(mAnnotatedQuads);
                        refreshDetails();

                        return;
                    }
                    else {
                        Log.d(TAG, "onItemRemovedReceiver: Received quad's index doesn't match extracted path");
                    }
                }


                //we probably wont have reached here

                int foundIndex = -1;
                for (int i = 0; i < mAnnotatedQuads.size(); i++) {

                    AnnotatedQuad quad = mAnnotatedQuads.get(i);
                    if (quad.getExtractedPath().equals(extractedPath)) {
                        foundIndex = i;
                        break;
                    }
                }


                if (foundIndex == -1)
                {
                    Log.i(TAG, "onItemRemovedReceiver: Can't find the removed photo");
                    return;
                }


                mAnnotatedQuads.remove(foundIndex);
                mAdapter.setPhotos(mAnnotatedQuads);
                refreshDetails();
            } catch (Exception e) {
                Log.e(TAG, "onItemRemovedReceiver: mItemRemovedReceiver: ", e);
            }

        }
    };

    /**
     * Redraws the grid from the adapter's current list without reading the album again.
     */
    private final BroadcastReceiver mReloadGridReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive: mReloadGridReceiver");

            try {
                getGridView().reload();
            } catch (Exception e) {
                Log.e(TAG, "onReceive: mReloadGridReceiver: ", e);
            }
        }
    };

    /**
     * Replaces one quad with a copy read again from its quad file, chosen by the new extracted
     * path. The index hint is tried first; if it doesn't match, or the file has no quad with the
     * new path, a search by old path follows, and if that also fails nothing is replaced.
     */
    private final BroadcastReceiver mReloadQuad = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive: mReloadQuad");

            Bundle extras = intent.getExtras();
            String oldExtractedPath = extras.getString(OLD_EXTRACTED_PATH, "");
            String newExtractedPath = extras.getString(NEW_EXTRACTED_PATH, "");
            int index = extras.getInt(EXTRACTED_INDEX, -1);

            try {

                if (index >= 0 && index < mAnnotatedQuads.size())
                {
                    AnnotatedQuad quad = mAnnotatedQuads.get(index);
                    if(quad.getExtractedPath().equals(oldExtractedPath)) {

                        List<AnnotatedQuad> quads = new ArrayList<>();
                        AnnotatedQuad.quadsFromFile(quad.getQuadFile(), quads);
                        for (AnnotatedQuad q : quads)
                        {
                            if (q.getExtractedPath().equals(newExtractedPath)) {
                                mAnnotatedQuads.set(index, q);
                                mAdapter.setPhotos(mAnnotatedQuads);
                                return;
                            }
                        }
                    } else {
                        Log.d(TAG, "mReloadQuad: Received quad's index doesn't match extracted path");
                    }
                }

                // we probably wont have reached here

                int foundIndex = -1;
                // After the loop quad holds the match, because the loop breaks on it; with no
                // match foundIndex stays -1 and the method returns.
                AnnotatedQuad quad = null;
                for (int i = 0; i < mAnnotatedQuads.size(); i++)
                {
                    quad = mAnnotatedQuads.get(i);
                    if (quad.getExtractedPath().equals(oldExtractedPath))
                    {
                        foundIndex = i;
                        break;
                    }
                }



                if (foundIndex == -1)
                {
                    Log.i(TAG, "mExtractedNameChanged: Can't find the changed photo");
                    return;
                }


                List<AnnotatedQuad> quads = new ArrayList<>();
                AnnotatedQuad.quadsFromFile(quad.getQuadFile(), quads);
                for (AnnotatedQuad q : quads)
                {
                    if (q.getExtractedPath().equals(newExtractedPath)) {
                        mAnnotatedQuads.set(foundIndex, q);
                        mAdapter.setPhotos(mAnnotatedQuads);

                        return;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onReceive: mReloadQuad: ", e);
            }
        }
    };

    /**
     * Loads every quad in the quads file derived from the extracted path and inserts them all at
     * index, keeping their file order. A failed load is only logged and insertion still runs with
     * whatever quads holds; the default index -1 makes addAll throw, which is caught and logged.
     */
    private final BroadcastReceiver mItemAddedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive: itemAddedReceiver");

            Bundle extras = intent.getExtras();
            String extractedPath = extras.getString(EXTRACTED_PATH, "");
            int index = extras.getInt(EXTRACTED_INDEX,-1);

            List<AnnotatedQuad> quads = new ArrayList<>(1);

            String quadsFilePath = AnnotatedQuad.getQuadsPathFromInner(extractedPath);
            // Short-circuit: quadsFromFile is only called when a quads path was derived, so a null
            // path leaves the list empty.
            boolean load = quadsFilePath != null && AnnotatedQuad.quadsFromFile(new File(quadsFilePath), quads);

            if(!load) {
                Log.w(TAG, "Unable to load quad file from " + extractedPath);
            }

            try {
                mAnnotatedQuads.addAll(index, quads);
                mAdapter.setPhotos(mAnnotatedQuads);
                refreshDetails();

            } catch (Exception e) {
                Log.e(TAG, "onReceive: mItemAddedReceiver: ", e);
            }
        }
    };
}
