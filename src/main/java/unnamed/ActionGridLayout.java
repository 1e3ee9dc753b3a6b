/*
 * Builds a panel that lists action items in a RecyclerView. It is either a grid sheet with a
 * centered header, or a vertical list with a drag handle. create() builds the view, installs a
 * title and sets the starting enabled state from the selection model; populateShareActions()
 * builds the share actions and a title block, then hands the list to setActionItems(). Selection
 * changes go through notifySelectionChanged() into setEnabled(), which rebinds the adapter and,
 * for sheets, swaps the centered header and the actions container. setActionItems() and
 * setTitleView() both rerun updateBehavior(), which sets up bottom sheet peek height and dragging
 * when the parent is a CoordinatorLayout, and a local broadcast receiver is registered only while
 * the view is attached to a window.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.share.ShareSinglePhotoActivity;
import com.dordanor.ui.LocalizedTextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds a list of action items, which can be selected using an action grid.
 * Optionally supports "select items" text that appears while selection is not enabled
 * 
 * NOTE: the number of columns is determined by a ColumnLayoutManager
 */
public final class ActionGridLayout extends RelativeLayout
{
	public static final int NO_SELECTION;

	static
	{
		NO_SELECTION = 0;
	}

	public static final int DEFAULT_COLUMN_COUNT = 3;

	public final ItemsChangedListener selectionModel;

	/**
	 * Grid span count, read when the sheet's GridLayoutManager is built in the constructor and
	 * pushed to it again by setColumnCount.
	 */
	public int columnCount = DEFAULT_COLUMN_COUNT;

	/**
	 * Fixed at construction. True gives a grid plus a centered header shown while nothing is
	 * selected; false gives a vertical list with a drag handle that can become a draggable bottom
	 * sheet when it has more than four items.
	 */
	public final boolean isSheet;

	/**
	 * Current title view inside actionsContainer; replace it only through setTitleView so the old
	 * one is removed first.
	 */
	public View titleView;
	public final LinearLayout actionsContainer;

	public final RecyclerView recyclerView;

	/**
	 * Copy of the list last passed to setActionItems; its size drives the adapter notifications
	 * and whether the bottom sheet may be dragged.
	 */
	public final ArrayList<ActionItem> actionItems = new ArrayList<>();
	public LocalizedTextView headerView;
	/**
	 * Created only by populateShareActions, so it stays null until then, which is why
	 * notifySelectionChanged checks it.
	 */
	public LocalizedTextView noteView;

	public boolean actionsShown = false;

	// Listens for the Google connect broadcast
	public final AppReceiver shareReceiver = new AppReceiver();

	// Posted after the action items change, so it runs after the next layout pass
	public final PostLayoutTask postLayoutRunnable = new PostLayoutTask(0, this);

	public final ActionGridAnimationsListener touchListener = new ActionGridAnimationsListener(this);

	// Bottom sheet callback currently registered by updateBehavior, if any
	private ViewCallbackAdapter bottomSheetCallback;

	public ActionGridLayout(FragmentActivity activity, ItemsChangedListener selectionModel, boolean showTextHeader)
	{
		super(activity);

		this.selectionModel = selectionModel;

		/*
		 * If this is a sheet, a header is shown in the center while no items are selected
		 */
		isSheet = showTextHeader;
		if (isSheet)
		{
			headerView = new LocalizedTextView(getContext());
			headerView.setTextAppearance(R.style.textItem);
			headerView.setTextColor(StyleGuide.COLOR.PRIMARY);
			headerView.setText(Strings.localize("Select photos to continue"));
			headerView.setGravity(Gravity.CENTER);
			// CENTER_IN_PARENT puts the header in the middle of this RelativeLayout, over the area
			// the actions container occupies, so only one of them is visible at a time.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			addView(headerView, params);
		}

		// Always have the layout container even if header is added
		// So they can be toggled when enabled and disabled
		actionsContainer = new LinearLayout(getContext());
		actionsContainer.setOrientation(LinearLayout.VERTICAL);
		addView(actionsContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		int padding = (int)getResources().getDimension(R.dimen.album_menu_padding);
		setPadding(padding, padding, padding, padding);

		recyclerView = new RecyclerView(getContext(), null);
		recyclerView.suppressLayout(true);

		LinearLayoutManager layoutManager = null;

		// Behaves differently actual sheet vs set inligned with content
		if (isSheet)
		{
			// At this point columnCount is still its default of 3, since setColumnCount can only
			// run after construction and then updates the span itself.
			layoutManager = new GridLayoutManager(getContext(), columnCount);
		}
		else
		{
			layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

			//Drag handle
			View dragView = new View(getContext());
			dragView.setBackgroundResource(R.drawable.drag_handle);
			int width = (int)getContext().getResources().getDimension(R.dimen.drag_handle_width);
			int height = (int)getContext().getResources().getDimension(R.dimen.drag_handle_height);
			LinearLayout.LayoutParams paramsHandle = new LinearLayout.LayoutParams(width, height);
			paramsHandle.gravity = Gravity.CENTER;
			paramsHandle.setMargins(0, 0, 0, padding);
			dragView.setLayoutParams(paramsHandle);

			// The handle is the container's first child, which is why setTitleView inserts the
			// title at index 1 in list mode.
			actionsContainer.addView(dragView);
		}

		recyclerView.setLayoutManager(layoutManager);

		// Add adapter
		ActionMenuAdapter adapter = new ActionMenuAdapter(this);
		adapter.setHasStableIds(true); // Reuse holders when moving them around thru animation.
		recyclerView.setAdapter(adapter);

		// Added last, so the container reads handle, title, list in list mode, and title, list in
		// sheet mode.
		actionsContainer.addView(recyclerView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Animate transformation
		LayoutTransition t = new LayoutTransition();
		// With no animators for views appearing or disappearing, only the change animations
		// remain: other views slide to their new places over 600 ms while added or removed views
		// show or vanish at once.
		t.setAnimator(LayoutTransition.APPEARING, null);
		t.setAnimator(LayoutTransition.DISAPPEARING, null);
		t.setDuration(600);
		setLayoutTransition(t);
	}

	public static ActionGridLayout create(FragmentActivity activity, ItemsChangedListener selectionModel, boolean showTextHeader)
	{
		ActionGridLayout actionGrid = new ActionGridLayout(activity, selectionModel, showTextHeader);

		// The title style follows the same flag as the layout: centered for sheets, start-aligned
		// and bold otherwise.
		actionGrid.setTitleView(ActionGridLayout.createTitleView(activity, showTextHeader));

		actionGrid.setBackgroundResource(R.drawable.action_grid_bg);

		FrameLayout.LayoutParams actionGridParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Bottom gravity pins the grid to the bottom edge when its parent is a FrameLayout.
		actionGridParams.gravity = Gravity.BOTTOM;
		actionGrid.setLayoutParams(actionGridParams);

		// Seeds the enabled state from the current selection, so a sheet with nothing selected
		// starts with its header showing instead of the actions.
		actionGrid.setNumberOfSelectedItems(selectionModel.getSelectedItems().size());

		UiUtils.applyInsetPadding(actionGrid, 2);

		return actionGrid;
	}

	/**
	 * @return the "Choose an action" title view
	 */
	public static LocalizedTextView createTitleView(FragmentActivity activity, boolean showTextHeader)
	{
		LocalizedTextView titleView = new LocalizedTextView(activity);
		titleView.setText(Strings.localize("Choose an action"));

		if (showTextHeader)
		{
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextAppearance(R.style.textItem);
		}
		else
		{
			titleView.setGravity(Gravity.START);
			titleView.setTextAppearance(R.style.textBold);
		}

		titleView.setTextColor(StyleGuide.COLOR.PRIMARY);

		return titleView;
	}

	/**
	 * Listener that reactive to items being selected.
	 *
	 * @param selectionSize The number of items selected
	 */
	public final void notifySelectionChanged(int selectionSize)
	{
		// Any non-zero count enables the grid. For example, 0 selected disables it and, in sheet
		// mode, shows the centered header in place of the actions.
		setEnabled(selectionSize != 0);

		for (ActionItem actionItem : actionItems)
		{
			// Each item receives the raw count, so items can react to it on their own.
			actionItem.onSelectionChanged(selectionSize);
		}

		if (null != noteView)
		{
			// The share note is hidden again on every selection change.
			noteView.setVisibility(GONE);
		}

		invalidate();
	}

	public final void populateShareActions(final FragmentActivity activity, ShareSinglePhotoActivity shareActivity, boolean isGiftsEnabled, boolean isPaid)
	{
		List<ActionItem> actionList = new LinkedList<>();

		// Save and share are always added first; the optional entries follow in the order of the
		// checks below.
		actionList.add(SharePhotosHelper.createSaveOption(activity, shareActivity, isPaid));

		actionList.add(SharePhotosHelper.createShareOption(activity, null, shareActivity, isPaid));

		// If there is an email client, add it
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		PackageManager pm = activity.getPackageManager();
		// Zero matching activities for an ACTION_SEND with the email MIME type means nothing can
		// send email, so the email entry is left out.
		if (pm.queryIntentActivities(emailIntent, 0).size() != 0)
		{
			ItemsCallback task = new EmailShareTask(shareActivity, activity, isPaid);

			ActionItem shareAction = new ActionItem("Email", "Share by email", "mail_share", task, 0);
			actionList.add(shareAction);
		}

		// This copy entry is added only when no share activity was passed.
		if (null == shareActivity)
		{
			ItemsCallback shareTaskRunnable = new FlowStep(7, activity);

			ActionItem copyToDordanorAction = new ActionItem("Acme Albums", "Copy to Acme Albums", "dordanor_logotype", shareTaskRunnable, 0);
			actionList.add(copyToDordanorAction);
		}

		if (isGiftsEnabled)
		{
			ItemsCallback task = new ActivityAction(3, activity);

			ActionItem collageAction = new ActionItem("Collage", "Share as a collage", "collage", task, 0);
			actionList.add(collageAction);
		}

		// Gated by a boolean resource. When true, this entry goes to index 0, ahead of save and
		// share. For example, with email available, shareActivity null and gifts off, the order
		// becomes this entry, save, share, email, copy.
		if (BaseApplication.instance.getResources().getBoolean(R.bool.allowGooglePhotos))
		{
			ItemsCallback copyRunnable = new ClickBinding(0, activity, this.selectionModel.getResultLauncher());
			ActionItem googlePhotosAction = new ActionItem("Save to Google Photos", "Save to Google Photos", "google_photos.png", copyRunnable, 0);

			// This one in the first place
			actionList.add(0, googlePhotosAction);
		}

		//Set Actions items
		setActionItems(actionList);
		actionsShown = true;

		// Vertical block holding the title and the note. It replaces the current title through
		// setTitleView, which also reruns updateBehavior.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setClipToPadding(false);
		layout.setClipChildren(false);

		int padding = (int)activity.getResources().getDimension(R.dimen.padding_small);
		layout.setPadding(0, padding, 0, padding);

		// Title if needed
		final LocalizedTextView titleView = createTitleView(activity, isSheet);
		// A non-null share activity switches the title text to the collage wording.
		if (null != shareActivity)
		{
			titleView.setFormattedText("Share collage via");
		}
		layout.addView(titleView);

		// Note textview
		noteView = new LocalizedTextView(activity, null, 6, 0);
		noteView.setTextAppearance(R.style.textSmall);
		noteView.setTextColor(StyleGuide.COLOR.TEXT_SECONDARY);
		noteView.setGravity(Gravity.START);
		String noteText = Strings.localize("Please note: Anyone with your shared photos link will be able to " +
				"access and view your photos.");
		noteText += " <u>" + Strings.localize("Learn more") + "</u>";
		noteView.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TEXT_SECONDARY, noteText, "s"));
		// Starts hidden, and the notifySelectionChanged call below keeps it hidden.
		noteView.setVisibility(View.GONE);
		noteView.setOnClickListener(new ClickHandler(1, this));
		noteView.setPadding(0, padding, 0, 0);
		layout.addView(noteView);

		setTitleView(layout);

		// Recomputes the enabled state and each item's state against the list that was just
		// installed.
		notifySelectionChanged(selectionModel.getSelectedItems().size());
	}

	public void setNumberOfSelectedItems(int size)
	{
		notifySelectionChanged(size);
	}

	public void setColumnCount(int columnCount)
	{
		this.columnCount = columnCount;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// Only the sheet's grid has spans; in list mode the count is stored but does not change
		// the layout.
		if (layoutManager instanceof GridLayoutManager)
		{
			((GridLayoutManager)layoutManager).setSpanCount(columnCount);
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (recyclerView.getAdapter() != null)
		{
			// Rebinds every row so each item reflects the new enabled state.
			recyclerView.getAdapter().notifyDataSetChanged();
		}

		if (isSheet)
		{
			// INVISIBLE rather than GONE keeps both views in the layout, so swapping header and
			// actions does not change this view's size.
			actionsContainer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
			headerView.setVisibility(!enabled ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setTitleView(View titleView)
	{
		// Setting the same view again does nothing; otherwise the old title is removed before the
		// new one goes in, so the container holds at most one title.
		if (this.titleView != titleView)
		{
			if (this.titleView != null)
			{
				actionsContainer.removeView(this.titleView);
			}

			this.titleView = titleView;

			if (this.titleView != null)
			{
				// Full width and wrap-content height apply only when the caller supplied no layout
				// params.
				if (titleView.getLayoutParams() == null)
				{
					titleView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					));
				}

				// Index 0 for sheets puts the title first; index 1 in list mode keeps it below the
				// drag handle.
				actionsContainer.addView(titleView, isSheet ? 0 : 1);
			}

			// The peek height depends on the title's measured height, so the bottom sheet is
			// reconfigured whenever the title changes.
			updateBehavior();
			requestLayout();
		}
	}

	/**
	 * @return the view that was set as title. The value can be null.
	 */
	public View getTitleView()
	{
		return titleView;
	}

	public void setActionItems(List<ActionItem> items)
	{
		//Set the actions list in the adapter
		int prevItemsCount = actionItems.size();
		int newItemsCount = items.size();
		// Growth versus shrink decides the notifications. For example, going from 3 items to 5
		// marks rows 0 to 2 as changed and inserts 2 at position 3. Going from 5 to 3 removes 2 at
		// position 3 and marks rows 0 to 2 as changed. An equal size takes the shrink branch and
		// removes zero rows.
		boolean isExpanded = actionItems.size() < items.size();

		// Keep local copy for access
		actionItems.clear();
		actionItems.addAll(items);

		final ActionMenuAdapter adapter = (ActionMenuAdapter)recyclerView.getAdapter();
		if (null == adapter)
		{
			return;
		}

		adapter.limited = false;

		if (isExpanded)
		{
			adapter.notifyItemRangeChanged(0, prevItemsCount);
			adapter.notifyItemRangeInserted(prevItemsCount, items.size() - prevItemsCount);
		}
		else
		{
			adapter.notifyItemRangeRemoved(newItemsCount, prevItemsCount - newItemsCount);
			adapter.notifyItemRangeChanged(0, newItemsCount);
		}

		updateBehavior();

		requestLayout();

		// Ensure this is run after the layout pass
		new Handler().post(postLayoutRunnable);
	}

	/**
	 * If in a CoordinatorLayout, sets up the bottom sheet behavior of this view.
	 */
	public final void updateBehavior()
	{
		// Does nothing unless the parent is a CoordinatorLayout, because only its layout params
		// carry a behavior.
		if (getLayoutParams() instanceof CoordinatorLayout.LayoutParams)
		{
			CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)getLayoutParams();
			BottomSheetBehavior behavior = BottomSheetBehavior.from(this);

			// Unspecified measure specs give the title its natural height even before it has been
			// laid out.
			getTitleView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int headerHeight = getTitleView().getMeasuredHeight();
			float itemHeight = getResources().getDimension(R.dimen.album_menu_height);
			float padding = getResources().getDimension(R.dimen.album_menu_padding);
			// Drag handle height
			float containerHeight = getResources().getDimension(R.dimen.drag_handle_height);
			float paddings = padding * 2;
			// Peek height shows the title, three and a half rows, both paddings and the handle.
			// For example, a 40px title, 56px rows, 16px padding and a 4px handle give 40 + 196 +
			// 32 + 4 = 272.
			double maxHeight = headerHeight + itemHeight * 3.5 + paddings + containerHeight;
			behavior.setPeekHeight((int)maxHeight);

			behavior.setHideable(false);

			// If items fill less than a normal layout, show it completely and make it non-dragable
			if (isSheet || actionItems.size() <= 4)
			{
				behavior.setDraggable(false);
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
			else
			{
				behavior.setDraggable(true);
				behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

				if (bottomSheetCallback != null)
				{
					// Removing the previous callback first leaves only one registered callback
					// across repeated calls.
					behavior.removeBottomSheetCallback(bottomSheetCallback);
				}
				ViewCallbackAdapter viewCallbackAdapter = new ViewCallbackAdapter(this, 0);
				bottomSheetCallback = viewCallbackAdapter;
				behavior.addBottomSheetCallback(viewCallbackAdapter);
			}

			params.setBehavior(behavior);
		}
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Subscribe to the Google connect event from here
		final LocalBroadcastManager dispatcher = LocalBroadcastManager.getInstance(BaseApplication.instance);
		final IntentFilter filter = new IntentFilter("com.dordanor.google_connect");
		// Registration here is paired with unregistration in onDetachedFromWindow, so the receiver
		// is subscribed only while the view is attached.
		dispatcher.registerReceiver(shareReceiver, filter);
	}

	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Unsubscribe to google connect event from here
		LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(shareReceiver);
	}
}
