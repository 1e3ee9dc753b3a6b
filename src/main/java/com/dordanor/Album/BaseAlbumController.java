/*
 * Drives the screen for one album stored as a directory: it builds the toolbar and photo grid,
 * loads the album in the background, and switches the grid between browsing and photo selection.
 * Receivers for sync, lock and album-refresh broadcasts are registered in beforePush and removed
 * in beforePop, while the camera receiver is registered only by openCamera. reloadAlbum chains
 * each load onto the previous one and, once loaded, hands the photo list to the shared adapter,
 * whose selected indexes index into mAnnotatedQuads. Save, share, reorder and delete all act on
 * that selection, and delete passes through a confirm dialog or a survey depending on its size.
 * Subclasses supply the left toolbar button, the options action and the saved popup.
 */
package com.dordanor.Album;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Account.AccountView;
import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.BaseMainActivity;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.Album;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.Controller;
import com.dordanor.ControllerStack;
import com.dordanor.LoadingScreen.LoadingController;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.MultiSelect.DragAndDropSelectionController;
import com.dordanor.SingleShot.ExtractedPhotoController;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.PhotoUtils;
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
import com.dordanor.Views.UIUtils;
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
 * Abstract base for album screens; it serves both as the adapter's PhotoSelector and as the album
 * view's action callback target, so selection changes and header actions all come back to this
 * instance.
 */
public abstract class BaseAlbumController extends Controller implements ActionGridView.PhotoSelector, HeaderView.ActionCallbacks {

    /**
     * onDelete compares the selection size against this: fewer than 5 photos, or any count in the
     * mini app, goes straight to the final confirm; 5 or more goes through the delete survey.
     */
    protected static final int LARGE_DELETE_THRESHOLD = 5;
    protected static final int BIG_ALBUM_THRESHOLD = 10;

    public static final int MIN_TILES = 6;

    /**
     * Kept so that leaving selection mode can put the back button back after createView's button
     * was replaced by mCloseBtn.
     */
    private DrawableView mBackBtn;
    /**
     * Shown on the left only while in selection mode; tapping it leaves selection mode.
     */
    private DrawableView mCloseBtn;
    /**
     * Shown on the right only in selection mode; its icon is swapped by updateSelectAllBtn to
     * reflect whether every photo is selected.
     */
    private DrawableView mSelectAllBtn;

    /**
     * Directory that is parsed on every reload; its name is also the key looked up in the cloud
     * upload status, and it is passed to the camera.
     */
    protected File mAlbumPath;
    protected Album mAlbum;
    /**
     * Most recent load promise; a new load is chained after it, and afterPop cancels it.
     */
    private Promise<Album> mAlbumPromise;
    /**
     * Photos of the last loaded album; the adapter's selected indexes are positions in this list.
     */
    protected List<AnnotatedQuad> mAnnotatedQuads;
    /**
     * Null in read-only mode, because createToolbarRightButtons returns null then.
     */
    protected List<View> mToolbarRightViews;
    /**
     * Set by markReloadNeeded and consumed by willAppear the next time another controller pops
     * back to this one.
     */
    private boolean shouldReload = false;
    /**
     * Stays true until the rate-us popup reports that it was shown, so the popup is retried on
     * later appearances.
     */
    protected boolean shouldShowStartingPopups = true;

    protected AlbumView mAlbumView;
    protected Toolbar mToolbar;
    /**
     * Captured only on the first successful load, while mAlbum is still null, so later reloads
     * don't overwrite it.
     */
    protected int mInitialAlbumPhotoCount;
    protected boolean isSelectMode = false;

    /**
     * A static nested receiver holding an explicit reference; every sync broadcast it gets
     * triggers an animated sync-state update.
     */
    private final SyncListener mSyncListener = new SyncListener(this);
    /**
     * Created on the constructing thread; updateSyncState posts its work here so the header and
     * loading fragment are touched from that thread.
     */
    private final Handler mHandler = new Handler();
    protected GridViewAdapter mAdapter;

    /**
     * Registered only by openCamera and unregistered inside onReceive, so one camera session
     * produces one reload and one saved popup.
     */
    private final BroadcastReceiver mCameraDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null argument forces a fresh parse of the directory, which picks up the photos
            // just taken.
            reloadAlbum(null);
            showAlbumSavedPopup(false);

            // beforePop also unregisters this receiver, which covers the case where the camera
            // never sends its done broadcast.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
        }
    };

    /**
     * Listens for the album refresh action registered in beforePush and re-parses the album on
     * each broadcast.
     */
    private final BroadcastReceiver mAlbumReloadListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BaseAlbumController", "Refreshing album content");
            reloadAlbum(null);
        }
    };
    /**
     * Re-applies lock state to the album view; the null check covers a broadcast arriving before
     * the view has been assigned.
     */
    private final BroadcastReceiver mRefreshLocksReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAlbumView != null) {
                mAlbumView.refreshLocks();
            }
        }
    };
    /**
     * Sync blocker shown while this album is syncing; back is disabled in the constructor, so only
     * updateSyncState dismisses it.
     */
    private final LoadingFragment mLoadingFragment;

    /**
     * mAdapter must be assigned before the trailing getView() call, because createView attaches it
     * to the grid.
     */
    public BaseAlbumController(BaseActivity activity, File albumPath) {
        super(activity);

        mAlbumPath = albumPath;

        mLoadingFragment = new LoadingFragment();
        mLoadingFragment.setBackDisabled(true);
        mLoadingFragment.setText(StringsLocalizer.Localize("Restoring album..."));

        mAdapter = new GridViewAdapter(activity);
        mAdapter.setAlbumController(this);
        mAdapter.setPhotoSelector(this);

        setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        setToolbarVisible(false);

        getView();
    }

    /**
     * Enters selection mode without animation and without a confirm provider, then replaces the
     * action grid with the long-press actions.
     */
    public void onLongPressToSelect() {
        EventLogger.logEvent("ALBUM_SELECT");
        onSelectPhotos(true, null, false);

        mAlbumView.getActionGridView().setActionItems(getLongPressActionItems());
    }

    /**
     * Fills the delete survey template: the title depends on entireAlbum, and exactly the checkbox
     * whose index equals selection (0 to 3) is drawn checked. The button reads "Delete" only for
     * option 3 and "Next" otherwise. The last argument is "YES" only when nothing is selected
     * (-1). Example: selection 2 checks the third box and gives "Next" and "NO".
     */
    protected static String getDeleteSurveyMemo(int selection, boolean entireAlbum) {
        return AssetsUtils.loadJsonFromAssets(
                Application.get(),
                "memos/delete_survey.json",
                entireAlbum ? "Delete entire album?" : "Delete selected photos?",
                (selection == 0 ? "item/controllers/checkbox_on" : "item/controllers/checkbox_off"),
                (selection == 1 ? "item/controllers/checkbox_on" : "item/controllers/checkbox_off"),
                (selection == 2 ? "item/controllers/checkbox_on" : "item/controllers/checkbox_off"),
                (selection == 3 ? "item/controllers/checkbox_on" : "item/controllers/checkbox_off"),
                (selection == 3 ? "Delete" : "Next"),
                (selection >= 0 ? "NO" : "YES")
        );
    }

    @Override
    public View createView() {

        BaseActivity activity = getActivity();

        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.single_album, null, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setDefaultPadding();

        // An empty listener makes the toolbar consume taps so that they don't reach the views
        // under it.
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent click events from being passed behind toolbar
            }
        });

        mToolbar.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        mToolbar.setElevation(0);
        mToolbar.setIncludeStatusBar(true);

        // Forces the layout height to the toolbar's own default height, which includes the status
        // bar per the call above.
        int height = mToolbar.getDefaultHeight();
        mToolbar.getLayoutParams().height = height;

        DrawableView toolbarLeftButton = createToolBarLeftButton();
        mBackBtn = toolbarLeftButton;
        mToolbar.setLeftView(toolbarLeftButton);

        mCloseBtn = DrawableView.createCloseButton(activity, StyleGuide.COLOR.PRIMARY);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectPhotos(false);
            }
        });
        // May be null in read-only mode; setRightViews receives it unchanged.
        mToolbarRightViews = createToolbarRightButtons();
        mToolbar.setRightViews(mToolbarRightViews);

        mSelectAllBtn = DrawableView.createWithIcon(activity, "item/controllers/checkbox_select_all", StyleGuide.COLOR.PRIMARY);
        mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAllPhotos();
            }
        });

        mAlbumView = view.findViewById(R.id.album_view);
        // The album view is initialised before its callbacks and grid adapter are set, since both
        // are read from it afterwards.
        mAlbumView.init();

        mAlbumView.setActionCallbacks(this);

        GridView _gridView = mAlbumView.getGridView();
        _gridView.setAdapter(mAdapter);

        return view;
    }

    protected abstract DrawableView createToolBarLeftButton();

    /**
     * Returns null in read-only mode; otherwise it returns a list that stays empty if a subclass
     * makes createOptionsButton return null.
     */
    protected List<View> createToolbarRightButtons() {
        List<View> views = null;
        if(!Application.get().isReadOnly()) {
            View optionsButton = createOptionsButton();
            views = new LinkedList<>();
            if(optionsButton != null) {
                views.add(optionsButton);
            }
        }

        return views;
    }

    /**
     * Builds a 40dp square options icon with 6dp padding that forwards taps to the subclass
     * through onShowOtherOptions.
     */
    protected View createOptionsButton() {
        ImageView settingsBtn = new ImageView(getActivity());
        settingsBtn.setImageDrawable(IconFactory.getIconDrawable("menu/options", StyleGuide.COLOR.TITLE));
        int buttonSize = UIUtils.dpToPxi(40, Application.get());
        settingsBtn.setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));
        int padding = UIUtils.dpToPxi(6, Application.get());
        settingsBtn.setPadding(padding, padding, padding, padding);
        settingsBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        settingsBtn.setBackgroundResource(R.drawable.search_box_bg);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowOtherOptions();
            }
        });
        return settingsBtn;
    }

    protected abstract void onShowOtherOptions();

    /**
     * Makes the next return to this screen from another controller reload the grid.
     */
    public void markReloadNeeded(){ shouldReload = true; }

    @Override
    public void beforePop() {
        super.beforePop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncListener);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCameraDoneReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAlbumReloadListener);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshLocksReceiver);
    }

    @Override
    public void beforePush() {
        super.beforePush();

        IntentFilter filter = new IntentFilter();
        filter.addAction("CloudUploader.ALBUM_SYNC_END");
        filter.addAction("CloudUploader.ALBUM_SYNC_START");
        filter.addAction("CloudUploader.UPLOAD_PROGRESS");
        filter.addAction("CloudUploader.UPLOAD_DONE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncListener, filter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshLocksReceiver, new IntentFilter("com.dordanor.refresh_locks"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAlbumReloadListener, new IntentFilter("com.dordanor.refresh_album"));
    }

    @Override
    public void willAppear() {
        super.willAppear();

        Controller popingController = getControllerStack().getPopingController();

        getView().setTranslationX(0);

        int width = getWindowLayout().getWidth();
        // Bitmap size is the window width divided by one more than the column count; for example,
        // 1080 px with 3 columns gives 270.
        mAdapter.getBitmapLoader().setShortAxisSize( width / (getGridView().getColumnCount() + 1));

        if(popingController != null){

            // reload the grid if shouldReload == true or we are coming back from Extracted Photo Controller
            if( (popingController instanceof ExtractedPhotoController) || shouldReload) {
                getGridView().reload();
                shouldReload = false;
            }

            if (popingController instanceof ExtractedPhotoController) {
                refreshDetails();
            }

        } else { // initial load of album
            reloadAlbum(null);
        }

        mAlbumView.refreshLocks();

        if (shouldShowStartingPopups) {
            // In the mini app the rate-us popup is skipped while the album has no photos;
            // otherwise it is tried on each appearance until it is shown.
            boolean isAlbumEmpty = (mAnnotatedQuads == null || mAnnotatedQuads.size() == 0);
            if(!Application.get().isMiniApp() || !isAlbumEmpty) {
                shouldShowStartingPopups = !Utils.showRateUsPopup(getActivity(), "Album");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mAlbumView.refreshLocks();
    }

    @Override
    public void willDisappear() {

        // Gives the album view the same back handling as a back press, so its transient state is
        // closed when this screen is covered.
        if (mAlbumView != null) {
            mAlbumView.onBackPressed();
        }
        super.willDisappear();
    }

    @Override
    public boolean onBack() {
        // Back is consumed in a fixed order: first by leaving selection mode, then by the album
        // view, and only then by the controller stack.
        if(isSelectMode){
            onSelectPhotos(false);
            return true;
        }

        if(mAlbumView != null) {
            if(mAlbumView.onBackPressed()) {
                return true;
            }
        }

        return super.onBack();
    }

    @Override
    public void afterPop() {
        // Frees the grid's bitmaps and cancels any pending load, so that its success callback does
        // not act on this popped controller.
        super.afterPop();
        mAdapter.getBitmapLoader().recycleAllBitmaps();
        if(mAlbumPromise != null) {
            mAlbumPromise.cancel();
            mAlbumPromise = null;
        }
    }

    @Override
    public void reload() {
        reloadAlbum(null);
    }

    /**
     * Loads the album on a promise: execute returns preloadedAlbum if given, otherwise it parses
     * the directory. The success callback applies the result only if the stack captured at call
     * time still contains this controller. A new load runs after the previous one through then;
     * otherwise it starts right away. mAlbumPromise always ends up pointing to the newest load.
     */
    public void reloadAlbum(final Album preloadedAlbum) {
        final File path = mAlbumPath;
        final BaseAlbumController me = this;
        final ControllerStack stack = getControllerStack();
        mAlbumView.showLoadingView(true);

        Promise<Album> loadAlbumPromise = new Promise<Album>() {

            @Override
            protected Album execute() {
                if (preloadedAlbum != null) {
                    return preloadedAlbum;
                }

                return Album.parseDirectory(path);
            }

        }.onSuccess(new Promise.SuccessCallback<Album>() {
            @Override
            public void onSuccess(Album album) {
                if(stack != null && stack.contains(me)) {

                    // mAlbum is null only before the first success, so the initial photo count is
                    // recorded once.
                    if(mAlbum == null) {
                        mInitialAlbumPhotoCount = album.getQuads().size();
                    }

                    mAlbum = album;
                    mAnnotatedQuads = album.getQuads();
                    // Pushes the new list to the adapter and header before the layout request
                    // below.
                    afterAlbumLoaded();
                    
                    getView().requestLayout();

                    // Both shooting flags come from resources and are passed to the album fix,
                    // just as onDelete does.
                    boolean isNegative =  getActivity().getResources().getBoolean(R.bool.shootingNegative);
                    boolean justOne =  getActivity().getResources().getBoolean(R.bool.shootingJustOne);

                    // fix album if needed
                    if(mAlbum.getNeedsFixing()) {

                        LoadingController.fixAlbum(mAlbum, getControllerStack(), isNegative, justOne, false)
                        .onSuccess(new Promise.SuccessCallback<Album>() {
                            @Override
                            public void onSuccess(Album album) {
                                getGridView().reload();
                            }
                        });
                    }
                }
            }
        });

        // Chaining keeps the loads in call order, so an older parse can't finish after a newer one
        // and overwrite it.
        if(mAlbumPromise != null){
            mAlbumPromise.then(loadAlbumPromise);
        } else {
            loadAlbumPromise.runAsync();
        }

        mAlbumPromise = loadAlbumPromise;
    }

    protected void refreshDetails() {
        // implemented by derived classes
    }

    /**
     * Runs after each successful load: hides the loading view, sets the photo list, updates
     * selection counters, reloads the grid, then refreshes details and sync state.
     */
    protected void afterAlbumLoaded() {
        mAlbumView.showLoadingView(false);
        mAdapter.setPhotos(mAnnotatedQuads);
        // The selected count must be updated before the grid reload, so that rows are drawn with
        // the new number.
        onSelectionChanged(); // call this before reload to update the number of selected items
        if(getGridView() != null) {
            getGridView().reload();
        }

        refreshDetails();

        // Not animated, since this follows a load rather than a sync broadcast.
        updateSyncState(false);
    }

    public Album getAlbum() {
        return mAlbum;
    }

    protected GridView getGridView() {
        return mAlbumView.getGridView();
    }

    protected HeaderView getHeaderView(){
        return mAlbumView.getHeaderView();
    }

    /**
     * Builds the long-press action list in display order: save, share, collage, then the copy
     * action in the mini app or the video slideshow otherwise, then reorder and delete. It casts
     * the activity to BaseMainActivity, so the host must be one.
     */
    protected List<ActionGridView.ActionItem> getLongPressActionItems() {
        final BaseMainActivity activity = (BaseMainActivity) getActivity();

        List<ActionGridView.ActionItem> actionItems = new LinkedList<>();

        // save
        actionItems.add(ShareUtils.createSaveAction(activity, null, true));

        // share
        actionItems.add(ActionGridView.createActionItem("Share", "menu/share", new ActionGridView.ActionItemClickListener() {
            @Override
            public void performAction(final List<AnnotatedQuad> photos) {
                Runnable shareRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ShareUtils.shareToApp(null, activity, getAlbum(), photos, null, false, null, null);
                        EventLogger.logEvent("SHARE_UNKNOWN", photos.size());
                    }
                };

                // When the share lock applies, the account screen is opened instead and nothing is
                // shared.
                if(!AccountView.checkLocks(AccountView.LockType.SHARE, activity)){
                    shareRunnable.run();
                } else {
                    activity.gotoAccountController("SHARE", true);
                }
            }
        }, AccountView.LockType.SHARE, true));

        // collage
        actionItems.add(ActionGridView.createCollageAction(activity));

        if (Application.get().isMiniApp()) {
            actionItems.add(ShareUtils.createCopyToDordanorActioin(activity));
        }

        // video slideshow
        if(!Application.get().isMiniApp()) {
            actionItems.add(ActionGridView.createVideoSlideshowAction(activity));
        }

        // reorder
        actionItems.add(new ActionGridView.ActionItem(StringsLocalizer.Localize("Reorder"), IconFactory.getIconDrawable("menu/reorder"), new ActionGridView.ActionItemClickListener() {
            @Override
            public void performAction(final List<AnnotatedQuad> photos) {
                onPhotoReorder();
            }
        }));

        // delete
        actionItems.add(ActionGridView.createDeleteAction(this));

        return actionItems;
    }

    @Override
    public List<AnnotatedQuad> getSelectedPhotos(){
        List<Integer> indexes = mAdapter.getSelectedIndexes();
        List<AnnotatedQuad> photos = new LinkedList<>();

        for(int index : indexes){
            try {
                photos.add(mAnnotatedQuads.get(index));
            } catch (Exception ignored){
            }
        }

        return photos;
    }

    // ActionCallbacks
    @Override
    public void onSelectionChanged() {
        final List<Integer> selectedPhotoIndexes = mAdapter.getSelectedIndexes();
        int numberOfSelectedPhotos = selectedPhotoIndexes != null ? selectedPhotoIndexes.size() : 0;

        mAlbumView.setNumberOfSelectedItems(numberOfSelectedPhotos);

        if(isSelectMode){
            String title = numberOfSelectedPhotos == 1 ? StringsLocalizer.Localize("1 photo selected") :
                    String.format(StringsLocalizer.Localize("%d photos selected"), numberOfSelectedPhotos);
            mToolbar.setTitle(title, StyleGuide.COLOR.PRIMARY);
            updateSelectAllBtn(mAdapter.isAllSelected());
        }
    }

    @Override
    public void onEditDetails() {
    }

    /**
     * Left empty here for subclasses to override.
     */
    public void onEditOriginals(String photosAsJson) {
    }

    @Override
    public void onGridSizeChanged() {
        // override in a derived class
    }

    // Photo Actions
    @Override
    public void selectAllPhotos() {
        EventLogger.logEvent("SELECT_ALL_PHOTOS");
        mAdapter.selectAll();
        getGridView().reload();

        updateSelectAllBtn(mAdapter.isAllSelected());

        onSelectionChanged();
    }

    @Override
    public void onSelectPhotos(boolean selectMode) {
        onSelectPhotos(selectMode, null);
    }

    public void onSelectPhotos(boolean selectMode, ConfirmBar.ConfirmActionProvider onConfirmClickListener) {
        onSelectPhotos(selectMode, onConfirmClickListener, true);
    }

    /**
     * Switches the adapter and album view into or out of selection mode. A null provider uses the
     * album view's normal selection UI, while a non-null one puts it in confirm mode with that
     * provider. The toolbar then shows close and select-all while selecting, and back and the
     * stored right views otherwise.
     */
    public void onSelectPhotos(boolean selectMode, ConfirmBar.ConfirmActionProvider onConfirmClickListener, boolean animated) {
        isSelectMode = selectMode;

        mAdapter.setSelectMode(selectMode, animated);

        if(onConfirmClickListener == null) {
            mAlbumView.onSelectPhotos(selectMode, this);

        } else {
            mAlbumView.setConfirmModeSelection(onConfirmClickListener);
        }

        // The grid is reloaded on every switch so that each cell redraws in the new mode.
        mAlbumView.getGridView().reload();

        if(isSelectMode) {
            onSelectionChanged();
            mToolbar.setLeftView(mCloseBtn);
            mToolbar.setRightView(mSelectAllBtn);
            mToolbar.setCenterView(null);
        } else {
            mToolbar.setLeftView(mBackBtn);
            mToolbar.setRightViews(mToolbarRightViews);
        }
    }

    /**
     * Enters selection mode for saving the selected photos
     */
    @Override
    public void onSave() {
        final BaseMainActivity activity = (BaseMainActivity) getActivity();

        if(AccountView.checkLocks(AccountView.LockType.SAVE, activity)) {
            activity.gotoAccountController("CAMERAROLL", true);
        } else {
            View.OnClickListener saveClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoUtils.savePhotos(activity, getSelectedPhotos());
                }
            };

            onSelectPhotos(true, new ConfirmBar.MinMaxConfirmActionProvider(saveClickListener, 1) {

                @Override
                public String getConfirmText(int numberOfItems) {
                    // Two or more photos read "Save %d photos"; any other count reads "Save 1
                    // photo".
                    return numberOfItems > 1 ? String.format(StringsLocalizer.Localize("Save %d photos"), numberOfItems) :
                            StringsLocalizer.Localize("Save 1 photo");
                }

                @Override
                public String getEmptyText(int numberOfItems) {
                    return StringsLocalizer.Localize("Select photos to save");
                }
            });
        }
    }

    @Override
    public void onSharePhotos() {
        onSelectPhotos(true);

        mAlbumView.getActionGridView().setShareMode((BaseMainActivity)getActivity(), true, true);
    }

    @Override
    public void onTakePhoto() {
        final BaseMainActivity activity = (BaseMainActivity) getActivity();
        if(AccountView.checkLocks(AccountView.LockType.ADD_ALBUM, activity)) {
            activity.gotoAccountController("NEWALBUM", true);
            return;
        }

        if(!Application.get().showCameraBlockerTips(activity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                openCamera();
            }
        })) {
            openCamera();
        }
    }

    @Override
    public void onPhotoReorder() {

        EventLogger.logEvent("ALBUM_REORDER_SHOW");

        List<Integer> selectedIndexes = mAdapter.getSelectedIndexes();

        DragAndDropSelectionController dragAndDropController = new DragAndDropSelectionController(getActivity());
        dragAndDropController.setQuads(new ArrayList<>(getAlbum().getQuads()), selectedIndexes);
        dragAndDropController.setCallback(new DragAndDropSelectionController.Callback() {
            @Override
            public void onPhotosDropped(List<AnnotatedQuad> photos) {
                EventLogger.logEvent("ALBUM_REORDER_SAVE");
                mAlbum.saveReorder(photos);

                reloadAlbum(null);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PopupMessageDialogFragment.showAutoDisappearingMessage(getActivity(), "main/done",
                            "Saved");
                        }
                }, 100);
            }
        });

        // slide up animation
        getControllerStack().push(dragAndDropController, getControllerStack().fadeSlideBottomTransition());
    }

    public abstract void showAlbumSavedPopup(boolean finalized);

    /**
     * Shows the delete survey and runs callback only through its delete paths. If the dialog JSON
     * fails to load, it logs and returns without calling callback, so nothing is deleted.
     */
    protected void showDeleteSurvey(final boolean isEntireAlbum, final Utils.GenericCallback callback) {
        EventLogger.logEvent("ALBUM_DELETE_SURVEY_SHOW");
        final JSONArray surveyDialogs;
        try {
            surveyDialogs = new JSONArray(AssetsUtils.loadJsonFromAssets(Application.get(), "memos/delete_survey_dialogs.json", Application.get().getAssetsProvider().getMainAppIcon()));
        }  catch (JSONException e) {
            Log.w("DELETE_SURVEY", "Error loading survey dialogs : " + e.getMessage());
            return;
        }

        final FragmentManager fm = getActivity().getSupportFragmentManager();

        // Starts at -1, meaning no answer yet; it is an AtomicInteger so the anonymous listener
        // can change it.
        final AtomicInteger selectedIndex = new AtomicInteger(-1);

        String currentMemo = getDeleteSurveyMemo(selectedIndex.get(), isEntireAlbum);
        NataliTaliMemo.OnActionListenerWithData dataListener = new NataliTaliMemo.OnActionListenerWithData() {
            @Override
            public void doActionWithData(NataliTaliMemo memo, String action) {

                // An option action such as "OPTION_2" stores 2 and redraws the memo with that box
                // checked.
                if (action.contains("OPTION_")) {

                    // user select answer
                    selectedIndex.set(Integer.parseInt(action.replaceAll("OPTION_", "")));
                    memo.refreshContent(getDeleteSurveyMemo(selectedIndex.get(), isEntireAlbum));
                } else if (!action.equalsIgnoreCase("NEXT") || selectedIndex.get() >= 0) {
                    // user press NEXT or DELETE
                    PopupMessageDialogFragment.dismiss(fm, "DELETE_SURVEY");

                    if (action.equalsIgnoreCase("NEXT")) {
                        EventLogger.logEvent("ALBUM_DELETE_SURVEY_SELECT", selectedIndex.get());

                        // user chose NEXT
                        if (selectedIndex.get() >= 3) {
                            // last option - no explanation, run the callback directly
                            callback.run();
                            return;
                        }

                        // show explained popup
                        String explainedMemo;
                        try {
                            explainedMemo = AssetsUtils.loadJsonFromAssets(Application.get(), "memos/delete_survey_explain.json",
                                    surveyDialogs.getJSONObject(selectedIndex.get()).getString("Icon"),
                                    surveyDialogs.getJSONObject(selectedIndex.get()).getString("Title"),
                                    surveyDialogs.getJSONObject(selectedIndex.get()).getString("Text"),
                                    surveyDialogs.getJSONObject(selectedIndex.get()).getString("Link"),
                                    surveyDialogs.getJSONObject(selectedIndex.get()).getString("URL") );
                        } catch (JSONException e) {
                            Log.w("DELETE_SURVEY", "Error loading survey dialog explained : " + e.getMessage());
                            return;
                        }
                        NataliTaliMemo explainedNataliTaliMemo = new NataliTaliMemo(getActivity(), explainedMemo, new NataliTaliMemo.OnActionListener() {
                            @Override
                            public void onAction(String action) {
                                PopupMessageDialogFragment.dismiss(fm, "DELETE_SURVEY_EXPLAINED");

                                // Only the DELETE action of the explanation goes on to callback;
                                // any other action only closes it.
                                if (action.equalsIgnoreCase("DELETE")) {
                                    callback.run();
                                }
                            }
                        });
                        PopupMessageDialogFragment.showWithMemo(fm, explainedNataliTaliMemo, "DELETE_SURVEY_EXPLAINED");
                    }
                }
            }
        };

        // The first memo is created with nothing selected, so every box starts unchecked.
        NataliTaliMemo memo = new NataliTaliMemo(Application.get(), currentMemo, dataListener);
        PopupMessageDialogFragment.showWithMemo(fm, memo, "DELETE_SURVEY");
    }

    @Override
    public void onToolbarBack() {
        if (mAlbumView != null) {
            mAlbumView.onBackPressed();
        }
        performBack();
    }

    @Override
    public void onDelete(List<AnnotatedQuad> photos) {
        final List<AnnotatedQuad> quads = photos;

        Utils.GenericCallback performDelete = new Utils.GenericCallback() {
            @Override
            public void run() {

                EventLogger.logEvent("DELETE_EXTRACTED", quads.size());

                // delete selected photos
                Library.deletePhotos(quads);

                // Removing the photos from the adapter's list at once keeps the grid from showing
                // them before the reload finishes.
                mAdapter.getPhotos().removeAll(quads);

                boolean isNegative = getActivity().getResources().getBoolean(R.bool.shootingNegative);
                boolean justOne =  getActivity().getResources().getBoolean(R.bool.shootingJustOne);

                // Runs after the deletion, so the album's files are repaired before reloadAlbum
                // parses the directory.
                Album.fixAlbum(getActivity(), mAlbumPath, isNegative, justOne, null);

                reloadAlbum(null);

                PopupMessageDialogFragment
                        .showAutoDisappearingMessage(getActivity(), "main/done",  "Deleted");

            }
        };

        final Utils.GenericCallback callback = performDelete;

        final Utils.GenericCallback showFinalConfirm = new Utils.GenericCallback() {
            @Override
            public void run() {
                // With a backup (upgraded, or logged in and not expired), 3 photos give "Delete
                // photos?", the backup note for several photos, and "Delete 3 photos".
                final int quadsSize = quads.size();
                String title = quadsSize == 1 ? "Delete this photo?" : "Delete photos?";
                final boolean albumHasBackup = CloudUploader.isUpgraded() ||
                        (CloudUploader.isLoggedIn() && !CloudUploader.isExpired());
                String desc = albumHasBackup ? quadsSize == 1 ? "The backup copy of this photo will also be deleted." :
                        "The backup copy of these photos will also be deleted." : null;
                String buttonText = quadsSize == 1 ? StringsLocalizer.localize("Delete photo") :
                        String.format(StringsLocalizer.localize("Delete %d photos"), quads.size());
                PopupMessageDialogFragment.show(getActivity().getSupportFragmentManager(), "DELETE_CONFIRM", "main/delete",
                        title, desc, buttonText, "Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.run();
                            }
                        });
            }
        };

        if (Application.get().isMiniApp() || quads.size() < LARGE_DELETE_THRESHOLD) {
            // mini app or small selection - simply confirm
            showFinalConfirm.run();
        } else {
            // larger selection: conduct a survey
            boolean isBackupSelected = CloudUploader.isLoggedIn();
            showDeleteSurvey(false, isBackupSelected ? showFinalConfirm : performDelete);
        }
    }

    /**
     * The done receiver is registered before the activity starts so its broadcast can't be missed;
     * the album path goes as the "AlbumFile" extra.
     */
    private void openCamera() {
        final Activity activity = getActivity();
        LocalBroadcastManager.getInstance(activity).registerReceiver(mCameraDoneReceiver, new IntentFilter("CameraXActivity.CameraDone"));
        Intent intent = new Intent(activity, CameraXActivity.class);
        intent.putExtra("AlbumFile", mAlbumPath);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showSyncBlocker(){
        // While the loading fragment is added, it is left as it is.
        if(mLoadingFragment.isAdded()) {
            return;
        }

        // Blocks the album until the sync ends, when updateSyncState dismisses it.
        mLoadingFragment.showNow(getActivity().getSupportFragmentManager(), "RESTORING");
    }

    /**
     * Swaps between the selected and unselected select-all icons and requests a layout so the new
     * icon is drawn.
     */
    private void updateSelectAllBtn(boolean isAllSelected){

        mSelectAllBtn.setDrawable(IconFactory.getIconDrawable(isAllSelected ?
                "item/controllers/checkbox_select_all_selected" :
                "item/controllers/checkbox_select_all",
                StyleGuide.COLOR.PRIMARY));
        mSelectAllBtn.requestLayout();
    }

    /**
     * Posts the check to the handler. It returns early when the controller is off the stack, and
     * shows NotRegistered when logged out or expired. If the album directory is gone it pops to
     * the root. Otherwise the blocker shows only while the album is in sync, and the indicator
     * shows InProgress if it is in sync or listed under "Albums".
     */
    private void updateSyncState(final boolean animate){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final CloudUploader uploader = CloudUploader.getInstance();

                if(getControllerStack() == null) {
                    return;
                }

                if(!CloudUploader.isLoggedIn() || CloudUploader.isExpired()) {
                    getHeaderView().setSyncState(SyncIndicator.State.NotRegistered, animate);
                    return;
                }

                // A missing directory means the album was removed, so the screen is popped instead
                // of showing its state.
                if(!mAlbumPath.exists()) {
                    getControllerStack().popTo(0);
                    return;
                }

                JSONObject uploadStatus = uploader.getUploadStatus();
                String albumName = mAlbumPath.getName();
                boolean isSyncing =  CloudUploader.isAlbumInSync(albumName, uploadStatus);

                if(isSyncing) {
                    showSyncBlocker();
                } else {
                    if(mLoadingFragment.isAdded()) {
                        mLoadingFragment.dismiss();
                    }
                }

                boolean albumIsInSyncList = false;

                // see if the synced album is this album
                JSONObject albums = uploadStatus.optJSONObject("Albums");
                if(albums != null) {
                    Iterator<String> albumsIt = albums.keys();
                    while(albumsIt.hasNext()) {
                        String albumString = albumsIt.next();
                        if(albumString.equals(albumName)) {
                            albumIsInSyncList = true;
                            break;
                        }
                    }
                }

                isSyncing = isSyncing || albumIsInSyncList;

                getHeaderView().setSyncState(isSyncing ? SyncIndicator.State.InProgress : SyncIndicator.State.Finished , animate);
            }
        });
    }

    /**
     * Any of the four actions registered in beforePush leads to an animated sync-state update of
     * the held controller.
     */
    private static class SyncListener extends BroadcastReceiver {

        public BaseAlbumController mAlbumController;

        public SyncListener(BaseAlbumController controller) {
            mAlbumController = controller;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(mAlbumController != null) {
                mAlbumController.updateSyncState(true);
            }
        }
    }
}
