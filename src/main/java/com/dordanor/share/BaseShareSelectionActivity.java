/*
 * Grid activity where the user picks photos to share. File names from the intent extras are
 * resolved against an album directory into absolute paths that key both the adapter rows and the
 * set of selected items. Tapping a cell toggles its path in that set, and "select all" fills or
 * empties the set; both then refresh the select-all icon and call onSelectionChanged. Subclasses
 * provide the action buttons view, which hides while the grid scrolls. getSelectedPhotos turns the
 * selected paths into AnnotatedQuad objects by loading each backing quad file once.
 */
package com.dordanor.share;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.LocalQuad;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.BitmapRef;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.LocalBitmapLoader;
import com.dordanor.Utilities.ShareUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.ActionGridView;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;
import com.dordanor.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class BaseShareSelectionActivity extends AppCompatActivity
												 implements ActionGridView.PhotoSelector
{
	// --------------------------------------------------------------------------------------------
	// Constants
	// --------------------------------------------------------------------------------------------
	private static final String TAG = "BaseShareSelectionActivity";
	/**
	 * View tag key used to store each cell's absolute file path on its item view for the click
	 * listener.
	 */
	private static final int KEY_PHOTO_NAME = R.id.photo;
	/**
	 * Number of grid columns; getItemSize uses it as well to work out square-ish cell heights.
	 */
	private static final int SPAN_SIZE = 2;
	private final static Drawable checkboxOn = IconFactory.getIconDrawable("item/controllers/checkbox_on", 0xffffffff);
	private final static Drawable checkboxOff = IconFactory.getIconDrawable("item/controllers/checkbox_off", 0xffffffff);

	// --------------------------------------------------------------------------------------------
	// Fields
	// --------------------------------------------------------------------------------------------
	private final LocalBitmapLoader mBitmapLoader = new LocalBitmapLoader(getClass().getName());
	/**
	 * Shared by every cell. It reads the path stored under KEY_PHOTO_NAME in onBindViewHolder,
	 * flips its membership in mSelectedItems, and redraws only that cell's overlay and checkbox
	 * rather than rebinding the row.
	 */
	private final View.OnClickListener onPhotoClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String item = (String) v.getTag(KEY_PHOTO_NAME);
			boolean selected;
			if (mSelectedItems.contains(item))
			{
				mSelectedItems.remove(item);
				selected = false;
			}
			else
			{
				mSelectedItems.add(item);
				selected = true;
			}
			v.findViewById(R.id.overlay).setAlpha(selected ? 1 : 0);
			((com.dordanor.Views.DrawableView) v.findViewById(R.id.select_indicator)).setDrawable(selected ? checkboxOn : checkboxOff);
			updateSelectAllIcon();
			onSelectionChanged();
		}
	};

	// --------------------------------------------------------------------------------------------
	// Private fields
	// --------------------------------------------------------------------------------------------
	private ArrayList<String> mExtractedFilePaths;
	/**
	 * Subclass-supplied buttons view, added on top of the content and slid down out of sight while
	 * the grid scrolls.
	 */
	private ViewGroup mActionsView;
	private DrawableView mSelectAllButton;
	/**
	 * Absolute paths of the selected photos. It may hold paths missing from mExtractedFilePaths
	 * when the intent preselected them.
	 */
	protected final Set<String> mSelectedItems = new HashSet<>();
	private RecyclerView mRecycler;
	/**
	 * Ensures the entrance bounce of the buttons runs only on the first onStart, not every time
	 * the activity comes back to the foreground.
	 */
	private boolean bounceActionGrid = true;

	// --------------------------------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------------------------------
	public BaseShareSelectionActivity()
	{
	}

	// --------------------------------------------------------------------------------------------
	// Private Classes
	// --------------------------------------------------------------------------------------------
	private static class PhotoViewHolder extends RecyclerView.ViewHolder
	{
		private final com.dordanor.Views.DrawableView mPhotoView;
		private final View mOverlayView;
		private final com.dordanor.Views.DrawableView mSelectedIndicator;
		private String mPath;

		private PhotoViewHolder(View itemView)
		{
			super(itemView);
			mPhotoView = itemView.findViewById(R.id.photo);
			mOverlayView = itemView.findViewById(R.id.overlay);
			mSelectedIndicator = itemView.findViewById(R.id.select_indicator);
			mPhotoView.setScaleType(UIUtils.ScaleType.AspectFill);
			// Decrements the BitmapRef attached to the drawable when the view drops it, which
			// balances the reference held while the thumbnail is shown.
			mPhotoView.setCleanupHandler(new com.dordanor.Views.DrawableView.CleanupHandler()
			{
				@Override
				public void onDrawableCleared(Drawable drawable, Object object)
				{
					if (object instanceof BitmapRef)
					{
						((BitmapRef) object).decrement();
					}
				}
			});
			mPhotoView.getAnimator().setInterpolator(new DecelerateInterpolator());
			mSelectedIndicator.setFadeOut(true);
			ObjectAnimator animator = mSelectedIndicator.getAnimator();
			animator.setDuration(150);
			animator.setInterpolator(new DecelerateInterpolator());
		}
	}

	/**
	 * Binds one cell per absolute path in mExtractedFilePaths, in order.
	 */
	private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder>
	{
		@Override
		public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
			// Height comes from getItemSize, which needs the recycler already measured; view
			// holders are created during layout, after measuring.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemSize()));
			DrawableView pictureView = view.findViewById(R.id.photo);
			pictureView.setScaleType(UIUtils.ScaleType.AspectFill);
			pictureView.setCleanupHandler(new com.dordanor.Views.DrawableView.CleanupHandler()
			{
				@Override
				public void onDrawableCleared(Drawable drawable, Object object)
				{
					if (object instanceof BitmapRef)
					{
						((BitmapRef) object).decrement();
					}
				}
			});
			pictureView.getAnimator().setInterpolator(new DecelerateInterpolator());

			com.dordanor.Views.DrawableView indicator = view.findViewById(R.id.select_indicator);
			indicator.setFadeOut(true);
			ObjectAnimator animator = indicator.getAnimator();
			animator.setDuration(150);
			animator.setInterpolator(new DecelerateInterpolator());

			PhotoViewHolder holder = new PhotoViewHolder(view);
			holder.itemView.setOnClickListener(onPhotoClickListener);
			return holder;
		}

		@Override
		public void onBindViewHolder(final PhotoViewHolder holder, int position)
		{
			String fileName = mExtractedFilePaths.get(position);
			holder.itemView.setTag(KEY_PHOTO_NAME, fileName);

			final com.dordanor.Content.LocalQuad photo = new LocalQuad(fileName);

			String searchPath = photo.getExtractedThumbPath();

			boolean selected = mSelectedItems.contains(fileName);
			holder.mOverlayView.setAlpha(selected ? 1 : 0);
			holder.mSelectedIndicator.setDrawable(selected ? checkboxOn : checkboxOff);

			final com.dordanor.Views.DrawableView thumbView = holder.mPhotoView;
			// Records which thumbnail this holder now wants, so a load that finishes after the
			// holder is recycled for another row can be recognised and dropped.
			holder.mPath = searchPath;

			// The BitmapRef returned by load is set at once without animation; the callback later
			// sets the loaded bitmap with animation, but only if the holder still wants that path.
			thumbView.setBitmapRef(mBitmapLoader.load(searchPath, new LocalBitmapLoader.OnBitmapLoaded()
			{
				@Override
				public void onBitmapLoaded(final String path, BitmapRef sourceBitmap)
				{
					if (path.equals(holder.mPath))
					{
						thumbView.setBitmapRef(sourceBitmap, true);
					}
				}
			}), false);
		}

		@Override
		public int getItemCount()
		{
			return mExtractedFilePaths.size();
		}
	}

	// --------------------------------------------------------------------------------------------
	// Abstract methods implementations
	// --------------------------------------------------------------------------------------------
	@Override
	public void reload()
	{
		// do nothing
	}

	@Override
	public void onDelete(List<AnnotatedQuad> selectedPhotos)
	{
		// do nothing
	}

	@Override
	public void onGridSizeChanged()
	{
		// do nothing
	}

	@Override
	public List<ActionGridView.ActionItem> buildActionButtons()
	{
		return ShareUtils.createShareActionItems(this, null, null, false, false);
	}

	@Override
	public List<AnnotatedQuad> getSelectedPhotos()
	{
		// Start time of the conversion, reported with the debug event below.
		long ts = System.currentTimeMillis();

		List<AnnotatedQuad> allPhotoPaths = new ArrayList<>(mSelectedItems.size());
		Set<String> loadedQuadFiles = new HashSet<>();

		for(String innerPath: mSelectedItems)
		{
			final String quadFilePath = com.dordanor.Content.AnnotatedQuad.getQuadsPathFromInner(innerPath);
			// Several selected photos can share one quad file; Set.add returns false for a path
			// seen before, so each file is parsed only once and its quads are not added twice.
			if (quadFilePath != null && !loadedQuadFiles.add(quadFilePath))
			{
				continue;
			}
			// A null quad path and a failed load both end up here and only log; the photo is then
			// missing from the result.
			if(!(quadFilePath != null && com.dordanor.Content.AnnotatedQuad.quadsFromFile(new File(quadFilePath), allPhotoPaths)))
			{
				Log.w(TAG, "Unable to load quad file from " + innerPath);
			}
		}

		// Quad files can contain photos that were not selected, so only quads whose extracted path
		// is in the selection are kept.
		List<AnnotatedQuad> selectedPhotoPaths = allPhotoPaths.stream().filter(new Predicate<AnnotatedQuad>()
		{
			@Override
			public boolean test(AnnotatedQuad quad)
			{
				return mSelectedItems.contains(quad.getExtractedPath());
			}
		}).collect(Collectors.toList());

		EventLogger.debugEvent("SHARE_QUADS_CREATION", "Value", System.currentTimeMillis() - ts);

		return selectedPhotoPaths;
	}

	// --------------------------------------------------------------------------------------------
	// Private methods
	// --------------------------------------------------------------------------------------------
	private int getItemSize()
	{
		// Width left for cells after the recycler's side padding, minus one left-padding gap
		// between each pair of columns. Example: width 1080 with 20 padding each side gives 1040,
		// minus one gap of 20 gives 1020, so each cell is 510.
		int totalSize = mRecycler.getMeasuredWidth();
		totalSize -= mRecycler.getPaddingLeft();
		totalSize -= mRecycler.getPaddingRight();
		int itemPadding = mRecycler.getPaddingLeft();
		int elements = SPAN_SIZE - 1;
		int padding = Math.max(1, elements) * itemPadding;

		totalSize -= padding;
		return totalSize / SPAN_SIZE;
	}

	private void updateSelectAllIcon()
	{
		// Shows the "selected" variant when every item is selected, which includes an empty list.
		String icon = "checkbox_select_all" + (mSelectedItems.containsAll(mExtractedFilePaths) ? "_selected" : "");
		IconFactory.IconDrawable drawable = com.dordanor.Utilities.IconFactory.getIconDrawable("item/controllers/" + icon, StyleGuide.COLOR.TITLE);
		mSelectAllButton.setDrawable(drawable, true);
	}


	// --------------------------------------------------------------------------------------------
	// Protected methods
	// --------------------------------------------------------------------------------------------
	protected abstract ViewGroup setupButtonsView();

	protected void showButtons(boolean show)
	{
		if (show)
		{
			mActionsView.animate().setDuration(400).translationY(0).start();
		}
		else
		{
			// Hiding shifts the buttons down by the recycler's full height, which moves them off
			// screen whatever their own height is.
			mActionsView.animate().setDuration(400).translationY(mRecycler.getHeight()).start();
		}
	}

	// --------------------------------------------------------------------------------------------
	// Overriden methods from base activity
	// --------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_photos);

		getWindow().setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

		Bundle args = getIntent().getExtras();
		ArrayList<String> fileNames = args.getStringArrayList("com.dordanor.fileList");
		// Both extras are read without checks, so the intent must carry the file list and album
		// directory.
		File albumDir = (File) args.getSerializable("com.dordanor.AlbumFile");

		mExtractedFilePaths = fileNames.stream()
				.map(x -> new File(albumDir, x).getAbsolutePath())
				.collect(Collectors.toCollection(ArrayList::new));

		// Scroll target: 0 with no preselection, otherwise the smallest index of a preselected
		// path in the list. Example: 5 files with preselected indices 3 and 1 give 1; if none are
		// in the list it stays at the list size.
		int scrollPosition = 0;
		ArrayList<String> selectedItems = args.getStringArrayList("com.dordanor.selectedList");
		if (selectedItems != null)
		{
			scrollPosition = fileNames.size();
			mSelectedItems.addAll(selectedItems);
			for (String item : selectedItems)
			{
				if (mExtractedFilePaths.contains(item))
				{
					scrollPosition = Math.min(scrollPosition, mExtractedFilePaths.indexOf(item));
				}
			}
		}

		final Toolbar toolbar = findViewById(R.id.toolbar);
		{
			toolbar.setTitle(StringsLocalizer.Localize("Share photos"), StyleGuide.COLOR.TITLE);

			DrawableView closeButton = DrawableView.createCloseButton(this, StyleGuide.COLOR.TITLE);
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					finish();
				}
			});
			toolbar.setLeftView(closeButton);
		}

		mSelectAllButton = new DrawableView(this);
		{
			updateSelectAllIcon();

			mSelectAllButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					toggleSelectAll();
				}
			});

			ObjectAnimator animator = mSelectAllButton.getAnimator(); animator.setDuration(100);
			animator.setInterpolator(new DecelerateInterpolator());

			toolbar.setRightView(mSelectAllButton);
		}

		mRecycler = (RecyclerView) findViewById(R.id.recycler_view);
		PhotoAdapter adapter = new PhotoAdapter();
		mRecycler.setAdapter(adapter);

		final GridLayoutManager glm = new GridLayoutManager(this, SPAN_SIZE);

		mRecycler.setLayoutManager(glm);

		// Half the grid padding on every side of every cell, so neighbouring cells end up a full
		// grid padding apart.
		final int mItemOffset = (int) getResources().getDimension(R.dimen.grid_padding) / 2;
		mRecycler.addItemDecoration(new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(
					Rect outRect,
					View view,
					RecyclerView parent,
					RecyclerView.State state
			)
			{
				super.getItemOffsets(outRect, view, parent, state);

				outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
			}
		});

		mRecycler.setItemAnimator(null);
		mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				// Buttons show only while the grid is idle and hide during dragging or settling.
				showButtons(newState == RecyclerView.SCROLL_STATE_IDLE);
			}
		});
		// setupButtonsView is called once here, after the recycler is set up, and its result is
		// used by showButtons and onStart.
		mActionsView = setupButtonsView();
		((ViewGroup) findViewById(R.id.content)).addView(mActionsView);

		mActionsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Adds the measured height of the buttons to the bottom padding so the last row can scroll
		// clear of the buttons covering it.
		mRecycler.setPadding(
				mRecycler.getPaddingLeft(),
				mRecycler.getPaddingTop(),
				mRecycler.getPaddingRight(),
				mRecycler.getPaddingBottom() + mActionsView.getMeasuredHeight()
		);

		final int finalScrollPosition = scrollPosition;
		// Posted so the scroll runs after the first layout, when the layout manager has items to
		// scroll to.
		mRecycler.post(new Runnable()
		{
			@Override
			public void run()
			{
				glm.scrollToPositionWithOffset(finalScrollPosition, 0);
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (bounceActionGrid)
		{
			// Measured again here because the bounce distance is the buttons' own height.
			mActionsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			UIUtils.bounceAnimationFromBottom(mActionsView, mActionsView.getMeasuredHeight(), 500);
			bounceActionGrid = false;
		}
	}

	public void toggleSelectAll()
	{
		// Selects everything unless everything is already selected; an empty list counts as all
		// selected, so it clears. Clearing also drops preselected paths that are not in the list.
		boolean shouldSelect = !mSelectedItems.containsAll(mExtractedFilePaths);
		if (shouldSelect)
		{
			mSelectedItems.addAll(mExtractedFilePaths);
		}
		else
		{
			mSelectedItems.clear();
		}
		if (mRecycler.getAdapter() != null)
		{
			// Rebinds every row so each overlay and checkbox matches the new set; the item
			// animator was set to null in onCreate, so this does not animate.
			mRecycler.getAdapter().notifyItemRangeChanged(0, mRecycler.getAdapter().getItemCount());
		}
		updateSelectAllIcon();
		onSelectionChanged();
	}

	protected long getShareGridAnimationDelay()
	{
		return 750;
	}
}
