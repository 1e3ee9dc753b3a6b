/*
 * Activity that shows files from a FileListHolder, passed in the launching Intent, in a two-column
 * grid and tracks which are selected for sharing. onCreate builds the views and reads the holder,
 * album File and preselected list from the extras. It then fills items and selectedItems, wires
 * toolbar, adapter and grid, and queues a scroll to the first preselected item. If the holder is
 * not yet populated, a ShareListLoader thread is started. selectedItems is the state read by
 * updateSelectAllIcon and getSelectedItems, and the container that subclasses supply through
 * createContainer is slid in by onStart.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.viewbinding.ViewBindings;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public abstract class BaseShareSelectionActivity extends BaseActivity implements ItemsChangedListener {
    /**
     * Loaded once in the static block from BaseApplication.instance, so that instance must be set
     * before this class is first loaded.
     */
    public static final Drawable CHECKED_DRAWABLE;
    /**
     * Intent extra keys: the parcelable FileListHolder, the serializable album File, and the
     * string list of preselected entries.
     */
    public static final String FILE_LIST_HOLDER = "com.dordanor.fileListHolder";
    public static final String FILE_LIST_HOLDER_ALBUM_FILE = "com.dordanor.AlbumFile";
    public static final String FILE_LIST_HOLDER_SELECTED_LIST = "com.dordanor.selectedList";
    public static final Drawable UNCHECKED_DRAWABLE;
    public ShareSelectionAdapter adapter;
    public LayoutBinding binding;
    public ViewGroup container;
    public List items;
    public RecyclerView recyclerView;
    public final AdapterHolder logger = new AdapterHolder(getClass().getName());
    /**
     * Seeded with every preselected string from the extras, including any not found in items; it
     * drives the select-all icon and getSelectedItems.
     */
    public final HashSet selectedItems = new HashSet();
    /**
     * True until the first onStart slides the container in; cleared there so the animation runs
     * once per instance.
     */
    public boolean selectAllEnabled = true;
    public final SelectionClickListener toolbarNavigationListener = new SelectionClickListener(this, 1);

    public abstract ViewGroup createContainer();

    /**
     * Shows the full icon only when every entry of items is in selectedItems; an empty items list
     * counts as fully selected, since containsAll of an empty list is true.
     */
    public final void updateSelectAllIcon() {
        MenuItem findItem = ((MaterialToolbar) this.binding.secondaryView).getMenu().findItem(R.id.select_all);
        if (findItem != null) {
            findItem.setIcon(this.selectedItems.containsAll(this.items) ? R.drawable.checkbox_select_all_full : R.drawable.checkbox_select_all_empty);
        }
    }

    @Override
    public final void onItemsChanged(List list) {
    }

    @Override
    public final List getSelectedItems() {
        final long startTime = System.currentTimeMillis();
        // Walks items in order, so the result follows the grid's order rather than the set's, then
        // logs the elapsed milliseconds.
        List list = (List) this.items.stream().filter(new IndexedPredicate(2, this.selectedItems)).map(new FileMapper(0)).collect(Collectors.toList());
        EventLogger.logDebug("SHARE_QUADS_CREATION", "Value", Long.valueOf(System.currentTimeMillis() - startTime));
        return list;
    }

    /** The selection under the name the sister-app copy (ClickHandler kind 28) uses. */
    public final List getSelectedPhotos() {
        return getSelectedItems();
    }

    static {
        CHECKED_DRAWABLE = BaseApplication.instance.getDrawable(R.drawable.item_checkbox_on_white);
        UNCHECKED_DRAWABLE = BaseApplication.instance.getDrawable(R.drawable.item_checkbox_off_white);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        UiUtils.enableEdgeToEdge(this);
        super.onCreate(bundle);
        View view = getLayoutInflater().inflate(R.layout.recycler_and_toolbar, null, false);
        // Records which lookup failed so the exception below names that view: the recycler ID
        // first, then the toolbar ID once the recycler is found.
        int missingId = R.id.recycler_view;
        RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler_view);
        if (listView != null) {
            missingId = R.id.toolbar;
            MaterialToolbar toolbarView = (MaterialToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
            if (toolbarView != null) {
                RelativeLayout relativeLayout = (RelativeLayout) view;
                // primaryView holds the RecyclerView and secondaryView the toolbar, which the
                // casts below rely on.
                this.binding = new LayoutBinding(relativeLayout, listView, toolbarView, 16);
                UiUtils.applyInsetPadding(relativeLayout, 1);
                setContentView(relativeLayout);
                getWindow().setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
                final Bundle extras = getIntent().getExtras();
                FileListHolder fileListHolder;
                if (extras != null) {
                    // From API 33 the typed getParcelable is used; older versions fall back to the
                    // untyped call and a cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        fileListHolder = extras.getParcelable(FILE_LIST_HOLDER, FileListHolder.class);
                    } else {
                        fileListHolder = (FileListHolder) extras.getParcelable(FILE_LIST_HOLDER);
                    }
                } else {
                    fileListHolder = null;
                }
                // Missing extras or a missing holder finish the activity before any adapter or
                // listener is set up.
                if (fileListHolder == null) {
                    Log.w("BaseShareSelectionActivity", "Share selection activity doesn't have extracted files list, aborting...");
                    finish();
                    return;
                }
                final File file = (File) extras.getSerializable(FILE_LIST_HOLDER_ALBUM_FILE);
                this.items = fileListHolder.listFiles(file);
                ArrayList<String> stringArrayList = extras.getStringArrayList(FILE_LIST_HOLDER_SELECTED_LIST);
                // Position to scroll to: the first selected item that is in the list.
                int scrollPosition;
                if (stringArrayList != null) {
                    // Starts at items.size() and takes the smallest index of any preselected entry
                    // present in items; e.g. items [a, b, c, d] with preselected [c, z, b] skips z
                    // and ends at 1. With none present it stays at items.size(); with no list at
                    // all it is 0.
                    scrollPosition = this.items.size();
                    this.selectedItems.addAll(stringArrayList);
                    for (String selected : stringArrayList) {
                        if (this.items.contains(selected)) {
                            scrollPosition = Math.min(scrollPosition, this.items.indexOf(selected));
                        }
                    }
                } else {
                    scrollPosition = 0;
                }
                ((MaterialToolbar) this.binding.secondaryView).setTitle(Strings.localize("Share photos"));
                ((MaterialToolbar) this.binding.secondaryView).setNavigationIcon(R.drawable.navigation_close);
                ((MaterialToolbar) this.binding.secondaryView).setNavigationOnClickListener(new SelectionClickListener(this, 0));
                ((MaterialToolbar) this.binding.secondaryView).inflateMenu(R.menu.select_all);
                ((MaterialToolbar) this.binding.secondaryView).setOnMenuItemClickListener(new MenuClickListener(3, this));
                updateSelectAllIcon();
                RecyclerView recyclerView = (RecyclerView) this.binding.primaryView;
                this.recyclerView = recyclerView;
                recyclerView.setClipToOutline(true);
                ShareSelectionAdapter shareSelectionAdapter = new ShareSelectionAdapter(this);
                this.adapter = shareSelectionAdapter;
                shareSelectionAdapter.setItems(this.items);
                this.recyclerView.setAdapter(this.adapter);
                // The adapter already holds items; the loader thread is started only when the
                // holder reports it is not populated.
                if (!fileListHolder.populated) {
                    new Thread(new ShareListLoader(this, fileListHolder, file)).start();
                }
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                this.recyclerView.setLayoutManager(gridLayoutManager);
                // Half the grid_padding dimension after truncating to int; e.g. 17.0 px gives 17 /
                // 2 = 8.
                int dimension = ((int) getResources().getDimension(R.dimen.grid_padding)) / 2;
                this.recyclerView.addItemDecoration(new SpaceItemDecoration(dimension, 0));
                this.recyclerView.setItemAnimator(null);
                this.recyclerView.addOnScrollListener(new SelectionScrollListener(0, this));
                this.container = createContainer();
                ((RelativeLayout) this.binding.root).addView(this.container);
                // Posted so the scroll runs on the UI thread after onCreate returns, with the
                // adapter and grid layout manager already in place.
                this.recyclerView.post(new ScrollToPositionTask(this, gridLayoutManager, scrollPosition, 0));
                return;
            }
        }
        // Reached only when a required child view is missing; the message carries the resource
        // name of missingId.
        Errors.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.selectAllEnabled) {
            // Measuring with 0 specs, which are UNSPECIFIED, gives the container's natural height
            // before layout; it is shifted down by that height and the SlideInTask is posted 500
            // ms later.
            this.container.measure(0, 0);
            ViewGroup viewGroup = this.container;
            float measuredHeight = viewGroup.getMeasuredHeight();
            viewGroup.setTranslationY(measuredHeight);
            viewGroup.postDelayed(new SlideInTask(viewGroup, measuredHeight), 500L);
            this.selectAllEnabled = false;
        }
    }
}
