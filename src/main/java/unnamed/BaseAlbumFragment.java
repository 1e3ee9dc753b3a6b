/*
 * Abstract fragment that shows one album's photo grid, loads the album in the background and
 * manages a selection mode with a bottom-sheet action menu. onCreate builds the adapter and
 * registers the sync, lock and refresh receivers, which onDestroy removes. onCreateView binds the
 * layout, wires the toolbar and AlbumView and registers the grid receivers, which onDestroyView
 * removes along with the image caches and the running loader. onViewCreated then reads the album
 * file from the activity-scoped AlbumViewModel and calls loadAlbum, which shows the loading frame
 * until updateAlbumView swaps it for the grid. Subclasses provide the toolbar and the album and
 * selection hooks, and setSelectionMode only works when the instance is a MainFragment.
 */
package unnamed;




import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewbinding.ViewBindings;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dordanor.Album.AlbumView;
import com.dordanor.Album.HeaderView;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Views.GridView;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

@SuppressLint("VisibleForTests")
public abstract class BaseAlbumFragment extends Fragment implements ItemsChangedListener, SelectionCallbacks {
    /**
     * Created in onCreate. It holds the selection state (selectionMode, selectedItems) read
     * throughout this class and the image caches that onDestroyView releases.
     */
    public AlbumAdapter adapter;
    public File albumFile;
    public AlbumProcessor albumData;
    /**
     * Newest loader started or queued by loadAlbum; onDestroyView stops it and sets it back to
     * null.
     */
    public AlbumLoader currentLoader;
    /**
     * Raw list; updateAlbumView casts each element to QuadRecord when searching for the pending
     * file.
     */
    public List photos;
    public AlbumView albumView;
    public MaterialToolbar toolbar;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted tasks run there.
     */
    public final Handler handler;
    /**
     * Starts true and is cleared once updateAlbumView has consumed a pending file from the view
     * model.
     */
    public boolean initialLoad;
    public final AlbumReceiver albumReceiver;
    public final AlbumReceiver refreshLocksReceiver;
    public final AlbumReceiver reloadGridReceiver;
    public final AlbumReceiver itemAddedReceiver;
    public final AlbumReceiver itemRemovedReceiver;
    public final UpdateIndexReceiver updateIndexReceiver;
    public AlbumViewModel albumViewModel;
    public final AlbumReceiver reloadQuadReceiver;
    /**
     * setSelectionMode copies this into adapter.selectionMode so both always change together
     * through that method.
     */
    public boolean selectionMode;
    public final AlbumReceiver cameraDoneReceiver;
    public final AlbumReceiver refreshAlbumReceiver;

    /**
     * Every receiver is built here, before any registration, so the unregister calls in onDestroy
     * and onDestroyView always have a non-null receiver. Each AlbumReceiver gets this fragment and
     * its own integer code.
     */
    public BaseAlbumFragment() {
        AlbumReceiver receiver = new AlbumReceiver();
        receiver.fragment = this;
        this.albumReceiver = receiver;
        this.handler = new Handler();
        this.initialLoad = true;
        this.refreshLocksReceiver = new AlbumReceiver(this, 0);
        this.reloadGridReceiver = new AlbumReceiver(this, 1);
        this.itemAddedReceiver = new AlbumReceiver(this, 2);
        this.itemRemovedReceiver = new AlbumReceiver(this, 3);
        this.updateIndexReceiver = new UpdateIndexReceiver(this);
        this.reloadQuadReceiver = new AlbumReceiver(this, 4);
        this.selectionMode = false;
        this.cameraDoneReceiver = new AlbumReceiver(this, 5);

        this.refreshAlbumReceiver = new AlbumReceiver(this, 6);
    }

    /**
     * Precondition: albumView and albumViewModel are set, so this must run after onCreateView and
     * onViewCreated. It shows the grid, hides the loading frame, pushes photos into the adapter,
     * refreshes the selection count and grid, and posts a RefreshTask on the handler.
     */
    public void updateAlbumView() {
        AlbumView view = this.albumView;
        View grid = view.grid;
        int i = 0;
        grid.setVisibility(View.VISIBLE);
        view.loadingFrame.setVisibility(View.GONE);

        this.adapter.setItems(this.photos);
        this.updateSelectionCount();
        if (this.albumView.getGridView() != null) {
            this.albumView.getGridView().reloadData();
        }

        this.handler.post(new RefreshTask(this, 0));
        AlbumViewModel viewModel = this.albumViewModel;
        File pendingFile = viewModel.pendingFile;
        // pendingFile is cleared before the search, so it is used only once even when no photo
        // matches and nothing scrolls.
        if (pendingFile != null) {
            this.initialLoad = false;
            viewModel.pendingFile = null;

            for (; i < this.photos.size(); i++) {
                QuadRecord photo = (QuadRecord) this.photos.get(i);
                // Match is a case-insensitive comparison of each photo's thumb path with the
                // pending file's path; for example, a match at list index 3 posts grid position 4.
                if (photo.getThumbPath().equalsIgnoreCase(pendingFile.getPath())) {
                    // grid positions are shifted by one
                    i++;
                    this.albumView.post(new PositionRunnable(i, 2, this));
                    // Stops at the first match, so later photos with the same path are ignored.
                    return;
                }
            }
        } else if (this.initialLoad) {
            List photos = this.photos;
            if (photos != null) {
                photos.size();
            }
        }

    }

    public abstract void onAlbumReady();

    public abstract void onSelectionChanged();

    public void setupOptionsMenu() {
        // Clearing first keeps the options from stacking when this runs again after leaving
        // selection mode.
        this.toolbar.getMenu().clear();
        this.toolbar.inflateMenu(R.menu.options);
        this.toolbar.setOnMenuItemClickListener(new MenuClickListener(this, 1));
    }

    public abstract void setupToolbar();

    public final void showReorderDialog() {
        EventLogger.logEvent("ALBUM_REORDER_SHOW");
        LinkedList selectedPhotos = this.adapter.selectedItems;
        ReorderDialog dialog = new ReorderDialog();

        // The dialog gets a new list copied from albumData.files, while the selection list is
        // handed over as the same LinkedList the adapter uses.
        dialog.items = new ArrayList<>(this.albumData.files);
        dialog.selectedItems = selectedPhotos;
        dialog.listener = new ReorderListener(this);
        dialog.show(this.requireActivity().getSupportFragmentManager(), "REORDER");
    }

    /**
     * With selected true, this builds a fresh action menu inside a bottom sheet and slides it up.
     * With false, it slides the action and secondary menus down. Both paths then reload the grid
     * and swap the toolbar. clearSelection empties the adapter's selection before any of this.
     */
    public void setSelectionMode(boolean selected, boolean clearSelection) {
        this.selectionMode = selected;
        AlbumAdapter adapter = this.adapter;
        adapter.selectionMode = selected;
        if (clearSelection) {
            adapter.selectedItems.clear();
        }

        AlbumView view = this.albumView;
        if (selected) {
            view.setFooterVisible(false);
            ActionGridLayout previousMenu = view.actionMenu;
            // The old menu is removed first so that entering selection mode twice never leaves two
            // menus in the container.
            if (previousMenu != null) {
                view.bottomMenuContainer.removeView(previousMenu);
            }

            ActionGridLayout actionMenu = view.actionMenu = ActionGridLayout.create((FragmentActivity) view.getContext(), this, false);
            // Precondition: this fragment must be a MainFragment, or the cast throws
            // ClassCastException.
            MainFragment fragment = (MainFragment) this;
            List<ActionItem> actions = new ArrayList<>();
            // Two actions are offered; the Delete item gets singular and plural labels in a String
            // array.
            actions.add(new ActionItem("Reorder", "Reorder photos", "reorder", new AlbumAction(14, fragment), 0));
            actions.add(new ActionItem("Delete", new String[]{"Delete photo", "Delete photos"}, "delete", new AlbumAction(6, fragment)));
            actionMenu.setActionItems(actions);
            // Width is pinned to the album view and height is left free, so getMeasuredHeight is
            // usable before the menu is attached.
            view.actionMenu.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            View menuView = view.actionMenu;

            // start the menu off-screen below its final position
            menuView.setTranslationY(menuView.getMeasuredHeight() * 2.0F);
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
            BottomSheetBehavior behavior = new BottomSheetBehavior<>();
            double titleHeight = view.actionMenu.getTitleView().getMeasuredHeight();
            // Peek height is 3.5 times album_menu_height plus the title height, twice
            // album_menu_padding and the drag handle height. For example, 48, 40, 8 and 24 px give
            // 168 + 40 + 16 + 24 = 248 px.
            behavior.setPeekHeight((int) (view.getResources().getDimension(R.dimen.album_menu_height) * 3.5 + titleHeight
                    + view.getResources().getDimension(R.dimen.album_menu_padding) * 2.0F
                    + view.getResources().getDimension(R.dimen.drag_handle_height)));
            // A sheet that cannot hide and starts collapsed always keeps at least its peek height
            // on screen while selection mode lasts.
            behavior.setHideable(false);
            behavior.setDraggable(true);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            layoutParams.setBehavior(behavior);
            view.bottomMenuContainer.addView(view.actionMenu, layoutParams);
            view.actionMenu.requestApplyInsets();
            View shownMenu = view.actionMenu;
            // The menu stays at twice its height below during the 400 ms start delay. The
            // animation then runs from one height to 0 over 1200 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(shownMenu, "translationY",
                    new float[]{shownMenu.getMeasuredHeight(), 0.0F});
            animator.setDuration(1200L);
            animator.setInterpolator(new EasingInterpolator(1));
            animator.addUpdateListener(new AlbumRefreshListener(view, 1));
            animator.setStartDelay(400L);
            animator.start();
        } else {
            view.setFooterVisible(true);

            View actionMenu = view.actionMenu;
            // Each menu is only animated when it exists. Both exit animations wait 400 ms, then
            // move down by the menu's own measured height over 350 ms.
            if (actionMenu != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(actionMenu, "translationY",
                        new float[]{0.0F, actionMenu.getMeasuredHeight()});
                animator.setDuration(350L);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new AlbumRefreshListener(view, 2));
                animator.addListener(new MenuSwitchListener(0, view, actionMenu));
                animator.setStartDelay(400L);
                animator.start();
            }

            View secondaryMenu = view.secondaryMenu;
            if (secondaryMenu != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(secondaryMenu, "translationY",
                        new float[]{0.0F, secondaryMenu.getMeasuredHeight()});
                animator.setDuration(350L);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new AlbumRefreshListener(view, 3));
                animator.addListener(new MenuSwitchListener(1, view, secondaryMenu));
                animator.setStartDelay(400L);
                animator.start();
            }
        }

        // Runs in both branches so every cell redraws for the new selection state.
        this.albumView.getGridView().reloadData();
        if (selected) {
            this.setupSelectionToolbar();
            this.updateSelectionCount();
            return;
        }
        this.setupToolbar();
        this.setupOptionsMenu();
        // Leaving selection mode rebuilds the normal toolbar and options menu and blanks the title
        // that updateSelectionCount had set.
        this.toolbar.setTitle("");

    }

    /**
     * cameraDoneReceiver is registered once at a time, replacing any earlier registration, and is
     * unregistered in onDestroy.
     */
    public final void openCamera() {
        Activity activity = this.requireActivity();
        // The album file goes in the intent as the "AlbumFile" extra; java.io.File is
        // Serializable, so the Serializable putExtra overload carries it.
        LocalBroadcastManager dispatcher = LocalBroadcastManager.getInstance(activity);
        // LocalBroadcastManager ignores unregistering a receiver it does not hold, so this is
        // harmless on the first call.
        dispatcher.unregisterReceiver(this.cameraDoneReceiver);
        dispatcher.registerReceiver(this.cameraDoneReceiver, new IntentFilter("CameraUtils.CameraDone"));
        Intent intent = new Intent(activity, CameraXActivity.class);
        intent.putExtra("AlbumFile", this.albumFile);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Shows the loading frame and creates a loader for albumFile with a callback back to this
     * fragment. If a loader is already current, the new one is not started here; it is attached to
     * the previous loader through a callback. Only when no loader exists is it started at once.
     */
    public final void loadAlbum() {
        File albumFile = this.albumFile;
        AlbumView view = this.albumView;
        // INVISIBLE, so the grid keeps its layout space while the loading frame shows.
        view.grid.setVisibility(View.INVISIBLE);
        view.loadingFrame.setVisibility(View.VISIBLE);
        AlbumLoader loader = new AlbumLoader(0, albumFile);
        loader.addCallback(new Callback(2, this), 1, false);
        TaskBase prevLoader = this.currentLoader;
        if (prevLoader != null) {
            if (prevLoader != loader) {
                prevLoader.addCallback(new Callback(0, loader), 4, true);
            }
        } else {
            loader.start();
        }

        // Always replaced by the newest loader, so onDestroyView acts only on the latest one.
        this.currentLoader = loader;
    }

    /**
     * updateSelectionCount calls this on every selection change in selection mode, so the
     * select_all menu is rebuilt each time.
     */
    public final void setupSelectionToolbar() {
        this.toolbar.setNavigationIcon(R.drawable.navigation_close);
        this.toolbar.setNavigationOnClickListener(new ClickHandler(3, this));
        this.toolbar.getMenu().clear();
        this.toolbar.inflateMenu(R.menu.select_all);
        this.toolbar.setOnMenuItemClickListener(new MenuClickListener(this, 0));
    }

    public final void updateSelectAllIcon(boolean isAllSelected) {
        MenuItem item = this.toolbar.getMenu().findItem(R.id.select_all);
        // The item is absent when the options menu is inflated instead of select_all, hence the
        // null check.
        if (item != null) {
            item.setIcon(isAllSelected ? R.drawable.checkbox_select_all_full : R.drawable.checkbox_select_all_empty);
        }

        this.toolbar.invalidate();
    }

    @Override
    public final void onItemsChanged(List items) {
        // Shows the delete dialog for the given items, passing along a task built on the same
        // list.
        PhotoUtils.showDeleteDialog(this.requireActivity(), items, new AlbumDeleteTask(13, this, items));
    }

    @Override
    public final void updateSelectionCount() {
        LinkedList selectedItems = this.adapter.selectedItems;
        int size;
        if (selectedItems != null) {
            size = selectedItems.size();
        } else {
            size = 0;
        }

        this.albumView.setNumberOfSelectedItems(size);
        if (this.selectionMode) {
            Toolbar toolbar = this.toolbar;
            if (size == 0) {
                toolbar.setTitleTextColor(StyleGuide.COLOR.PRIMARY);
                this.toolbar.setTitle(Strings.localizedTitle("Select photos"));
            } else {
                toolbar.setTitleTextColor(StyleGuide.COLOR.TITLE);
                this.toolbar.setTitle(size == 1 ? Strings.localized("1 photo selected")
                        : String.format(Strings.localized("%d photos selected"), Integer.valueOf(size)));
            }

            this.setupSelectionToolbar();
            this.updateSelectAllIcon(this.adapter.isAllSelected());
        }
    }

    @Override
    public final List getSelectedItems() {
        // Stream.sorted() with no comparator uses natural order, so the elements that pass the
        // filter must be Comparable or a ClassCastException is thrown. Sorted elements are then
        // mapped by KeyMapper into a new list.
        return (List) this.adapter.selectedItems.stream().filter(new ItemFilter(1, this)).sorted().map(new KeyMapper(0, this)).collect(Collectors.toList());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumAdapter albumAdapter = new AlbumAdapter(this.requireActivity());
        this.adapter = albumAdapter;
        albumAdapter.selectionCallbacks = this;
        albumAdapter.itemsListener = this;
        IntentFilter syncFilter = new IntentFilter();
        FragmentActivity activity = this.requireActivity();
        syncFilter.addAction("CloudUploader.ALBUM_SYNC_END");
        syncFilter.addAction("CloudUploader.ALBUM_SYNC_START");
        syncFilter.addAction("CloudUploader.UPLOAD_PROGRESS");
        syncFilter.addAction("CloudUploader.UPLOAD_DONE");

        LocalBroadcastManager.getInstance(activity).registerReceiver(this.albumReceiver, syncFilter);

        LocalBroadcastManager.getInstance(activity).registerReceiver(this.refreshLocksReceiver, new IntentFilter("com.dordanor.refresh_locks"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(this.refreshAlbumReceiver, new IntentFilter("com.dordanor.refresh_album"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = this.requireActivity();
        View root = inflater.inflate(R.layout.single_album, container, false);
        int missingId = R.id.accessories;
        View accessories = ViewBindings.findChildViewById(root, R.id.accessories);
        if (accessories != null) {
            ButtonBinding.bind(accessories);
            View actionShare = ViewBindings.findChildViewById(root, R.id.action_share);
            if (actionShare != null) {
                ButtonBinding.bind(actionShare);
                View add = ViewBindings.findChildViewById(root, R.id.add);
                if (add != null) {
                    ButtonBinding.bind(add);
                    missingId = R.id.album_view;
                    AlbumView albumView = (AlbumView) ViewBindings.findChildViewById(root, R.id.album_view);
                    if (albumView != null) {
                        missingId = R.id.bottom_menu_container;
                        if ((CoordinatorLayout) ViewBindings.findChildViewById(root, R.id.bottom_menu_container) != null) {
                            missingId = R.id.footer;
                            if ((LinearLayout) ViewBindings.findChildViewById(root, R.id.footer) != null) {
                                if ((GridView) ViewBindings.findChildViewById(root, R.id.grid) != null) {
                                    if ((HeaderView) ViewBindings.findChildViewById(root, R.id.header) != null) {
                                        if ((FrameLayout) ViewBindings.findChildViewById(root, R.id.loadingFrame) != null) {
                                            View manage = ViewBindings.findChildViewById(root, R.id.manage);
                                            if (manage != null) {
                                                ButtonBinding.bind(manage);
                                                View toolbarView = ViewBindings.findChildViewById(root, R.id.toolbar);
                                                if (toolbarView != null) {
                                                    MaterialToolbar toolbar = (MaterialToolbar) toolbarView;
                                                    // The inflated root must be a LinearLayout, since it
                                                    // is cast and returned as such.
                                                    LinearLayout layout = (LinearLayout) root;

                                                    this.toolbar = toolbar;
                                                    // toolbar is assigned first because setupToolbar and
                                                    // setupOptionsMenu both work through this.toolbar.
                                                    this.setupToolbar();
                                                    this.setupOptionsMenu();

                                                    this.albumView = albumView;
                                                    albumView.getContext();
                                                    int backgroundColor = StyleGuide.COLOR.BACKGROUND_ALBUM_VIEW;
                                                    albumView.setBackgroundColor(backgroundColor);
                                                    ArrayList gridListeners = (albumView.grid = (GridView) albumView.findViewById(R.id.grid)).albumViews;
                                                    // The contains check keeps the album view from being
                                                    // added twice when the view is created again.
                                                    if (!gridListeners.contains(albumView)) {
                                                        gridListeners.add(albumView);
                                                    }
                                                    albumView.grid.setBackgroundColor(backgroundColor);
                                                    albumView.grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                                    (albumView.loadingFrame = (FrameLayout) albumView.findViewById(R.id.loadingFrame))
                                                            .setBackgroundColor(backgroundColor);
                                                    albumView.header = (HeaderView) albumView.findViewById(R.id.header);
                                                    UiUtils.applyInsetPadding(albumView.footer = albumView.findViewById(R.id.footer), 2);
                                                    // album_view must sit directly in a
                                                    // CoordinatorLayout, or this cast throws;
                                                    // setSelectionMode later adds the action menu to
                                                    // this container.
                                                    albumView.bottomMenuContainer = (CoordinatorLayout) albumView.getParent();
                                                    albumView.setupFooterButton((ViewGroup) albumView.footer.findViewById(R.id.add),
                                                            R.drawable.camera_round_button, Strings.localizedTitle("Scan"),
                                                            new AlbumClickListener(albumView, 0));
                                                    albumView.setupFooterButton((ViewGroup) albumView.footer.findViewById(R.id.action_share),
                                                            R.drawable.share_round_button, Strings.localizedTitle("Share"),
                                                            new AlbumClickListener(albumView, 1));
                                                    albumView.setupFooterButton((ViewGroup) albumView.footer.findViewById(R.id.accessories),
                                                            R.drawable.tools_round_button, Strings.localizedTitle("Tools"),
                                                            new AlbumClickListener(albumView, 2));
                                                    albumView.findViewById(R.id.manage).setVisibility(View.GONE);
                                                    albumView.setOutlineProvider(new CornerOutline(6));
                                                    this.albumView.setActionCallbacks(this);

                                                    this.albumView.getGridView().setAdapter(this.adapter);

                                                    // These five receivers belong to the view and are
                                                    // removed in onDestroyView.
                                                    LocalBroadcastManager.getInstance(activity).registerReceiver(this.updateIndexReceiver, new IntentFilter("com.dordanor.updateIndex"));

                                                    LocalBroadcastManager.getInstance(activity).registerReceiver(this.itemRemovedReceiver, new IntentFilter("com.dordanor.baseAlbumController.itemRemoved"));
                                                    LocalBroadcastManager.getInstance(activity).registerReceiver(this.itemAddedReceiver, new IntentFilter("com.dordanor.baseAlbumController.itemAdded"));

                                                    LocalBroadcastManager.getInstance(activity).registerReceiver(this.reloadGridReceiver, new IntentFilter("com.dordanor.baseAlbumController.reloadGrid"));
                                                    LocalBroadcastManager.getInstance(activity).registerReceiver(this.reloadQuadReceiver, new IntentFilter("com.dordanor.baseAlbumController.reloadQuad"));
                                                    return layout;
                                                }
                                                missingId = R.id.toolbar;
                                            } else {
                                                missingId = R.id.manage;
                                            }
                                        } else {
                                            missingId = R.id.loadingFrame;
                                        }
                                    } else {
                                        missingId = R.id.header;
                                    }
                                } else {
                                    missingId = R.id.grid;
                                }
                            }
                        }
                    }
                } else {
                    missingId = R.id.add;
                }
            } else {
                missingId = R.id.action_share;
            }
        }
        ThrowHelpers.throwNullPointer("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cameraDoneReceiver is unregistered here even if openCamera never ran, which
        // LocalBroadcastManager ignores.
        FragmentActivity activity = this.requireActivity();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.albumReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.cameraDoneReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.refreshAlbumReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.refreshLocksReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bitmap cache and recycles every bitmap in the image cache before resetting
        // it, then gives the holder a fresh BitmapCache. It also stops the current loader and
        // unregisters the view receivers.
        AdapterHolder holder = this.adapter.cacheHolder;
        ((BitmapCache) holder.bitmapCache).evictAll();
        ImageCache imageCache = (ImageCache) holder.imageCache;

        HashMap entries;
        // The cache values are copied into a list first, so the loop below does not walk the map
        // itself while changing entries.
        ArrayList images = new ArrayList<>((entries = imageCache.index).size());
        for (ImageCacheEntry entry : (Collection<ImageCacheEntry>) entries.values()) {
            images.add(entry.value);
        }

        // release every cached bitmap before dropping the caches
        int size = images.size();
        int i = 0;
        while (i < size) {
            Object item = images.get(i);
            i++;
            ImageLoadRequest cachedImage = (ImageLoadRequest) item;
            ImageHolder imageHolder = cachedImage.holder;
            if (imageHolder != null) {
                Bitmap bitmap = imageHolder.bitmap;
                // Already recycled bitmaps are skipped; after recycling, the holder drops its
                // bitmap reference.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    if (imageHolder.bitmap != null) {
                        imageHolder.bitmap = null;
                        imageHolder.state = 1;
                    }
                }
            }
            // Every request loses its holder, whether or not it had a bitmap.
            cachedImage.holder = null;
        }

        imageCache.reset();
        holder.bitmapCache = new BitmapCache();
        TaskBase loader = this.currentLoader;
        if (loader != null) {
            // A transition from state 0 is tried first; only when it fails and the lowest state
            // bit is set is a second transition tried.
            if (!loader.transition(0, 3, null, null) && (loader.state & 1) != 0) {
                loader.transition(-1, 3, null, null);
            }

            // Clearing the field means the next loadAlbum starts its loader immediately instead of
            // queuing it.
            this.currentLoader = null;
        }

        FragmentActivity activity = this.requireActivity();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.updateIndexReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.itemRemovedReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.itemAddedReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.reloadGridReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.reloadQuadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.albumView.refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getActivity().getWindow();
        window.setStatusBarColor(StyleGuide.COLOR.BACKGROUND_ALBUM_VIEW);
        UiUtils.setLightStatusBarIcons(window, true);

        this.getView().setTranslationX(0.0F);
        int width = window.getDecorView().getWidth();
        // Integer division of the window width by one more than the column count; for example,
        // 1080 px with 3 columns gives 270.
        this.adapter.cacheHolder.cellSize = width / (this.albumView.getGridView().getColumnCount() + 1);
        this.albumView.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.applyInsetPadding(view, 1);
        // ViewModelProvider scoped to the activity returns the same AlbumViewModel to every
        // fragment of that activity, which is how the album file and pending file reach this
        // fragment.
        AlbumViewModel viewModel = new ViewModelProvider(this.requireActivity()).get(AlbumViewModel.class);
        this.albumViewModel = viewModel;
        this.albumFile = viewModel.file;
        // albumFile must be set before loadAlbum reads it; albumView already exists here because
        // onCreateView has run.
        this.loadAlbum();
    }
}
