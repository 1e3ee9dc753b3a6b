/*
 * Shows the user's unread cloud notifications in a full-screen dialog. They are split into a push
 * section and a top card section, each collapsed to three rows behind a show more/less toggle,
 * followed by one mark-all-as-read row. onCreateView parses the CloudUploader notification array
 * into two lists, and the adapter derives every row's position, type and content from those lists
 * plus two expand flags. Tapping or left-swiping a row marks it read through CloudUploader,
 * removes it from its list and reports the change to the adapter, and the empty view replaces the
 * list once nothing is left. While the dialog is started, a local broadcast rebuilds both lists.
 */
package com.dordanor.Account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;
import com.dordanor.Views.TopCardView;
import com.dordanor.base.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenterDialog extends DordanorDialogFragment {
    static private final int TYPE_PUSH = 0;
    static private final int TYPE_TOPCARD = 1;
    static private final int TYPE_READ_ALL = 2;
    static private final int TYPE_SHOW_MORE_LESS_PUSH = 3;
    static private final int TYPE_SHOW_MORE_LESS_TOPCARD = 4;
    /**
     * Rows shown per section while collapsed. A section larger than this gets one extra toggle
     * row, and a section at or below it never does.
     */
    static private final int MAX_NOTIF_TO_SHOW = 3;

    static public final String TAG_NOTIFICATION_CENTER = "NotificationCenter";
    private static final String TAG = "NotificationCenter";

    /**
     * Unread notifications of each section, in the array's order. parseNotifications replaces them
     * whole, and taps, swipes and mark-all shrink them in place. The adapter reads them directly,
     * so every change here must be followed by a matching notify call.
     */
    private List<JSONObject> mPushNotifications;
    private List<JSONObject> mTopCardNotifications;

    private RecyclerView mRecyclerView;
    private NotificationsAdapter mAdapter;
    private View mEmptyView;
    /**
     * Expand state of each section. getItemCount, getItemViewType and getNotificationForPosition
     * read it, only the toggle row flips it, and it is kept across re-parses.
     */
    private boolean mShowAllPush = false;
    private boolean mShowAllTopCards = false;
    /**
     * Passed to deep links and top card clicks. It is null when the system re-creates the fragment
     * through the no-argument constructor.
     */
    private Activity mActivity;

    public NotificationCenterDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Used by the system when the fragment is re-created. The activity and the caller's dismiss
     * listener are not kept, so onCreate closes the re-created dialog.
     */
    public NotificationCenterDialog() {
        this(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    /**
     * Rebuilds both lists from the cloud array. It skips entries already read and sorts the rest
     * by a case-insensitive NotifType of Push or TopCard. The lists are created before the null
     * check, so the adapter finds them non-null even when there is no array. An entry that is not
     * an object or lacks NotifType throws JSONException and is skipped with only a stack trace.
     */
    private void parseNotifications() {
        JSONArray notifications = CloudUploader.getInstance().getNotifications();
        mPushNotifications = new LinkedList<>();
        mTopCardNotifications = new LinkedList<>();
        if (notifications == null) {
            return;
        }
        for (int i = 0, n = notifications.length(); i < n; i++) {
            try {
                JSONObject notification = notifications.getJSONObject(i);
                if (CloudUploader.getInstance().isNotificationRead(notification)) {
                    continue; // Don't add read notifications.
                }
                String type = notification.getString("NotifType");
                if ("Push".equalsIgnoreCase(type)) {
                    mPushNotifications.add(notification);
                } else if ("TopCard".equalsIgnoreCase(type)) {
                    mTopCardNotifications.add(notification);
                } else {
                    // toString(3) pretty-prints with a three-space indent. Entries with an unknown
                    // type appear in neither section.
                    Log.w(TAG, "Invalid notification type (" + type + "):  \n" + notification.toString(3));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View rootView = inflater.inflate(R.layout.notification_center, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar starts flat at the top of the list, and the scroll listener below raises it
        // once content has scrolled under it.
        toolbar.setElevation(0);
        toolbar.setShouldDisplayElevationShadow(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        toolbar.setLayoutParams(layoutParams);
        toolbar.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        toolbar.setClipToPadding(false);
        toolbar.setClipChildren(false);

        DrawableView close = new DrawableView(getContext());
        // Close icon for the toolbar's left slot; tapping it dismisses the dialog.
        close.setDrawable(IconFactory.getIconDrawable("navigation/close_circle", StyleGuide.COLOR.TITLE));
        int padding = UIUtils.dpToPxi(4f, inflater.getContext());
        close.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.START);
        close.setLayoutParams(closeLayoutParams);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Label title = new Label(context);
        title.setStyle(StyleGuide.Style.ITEM);
        title.setColor(StyleGuide.COLOR.PRIMARY);
        title.setText(StringsLocalizer.localize("Notifications"));
        toolbar.setLeftView(close);
        toolbar.setCenterView(title);

        // Must run before the adapter is set, because the adapter reads both lists as soon as it
        // is attached.
        parseNotifications();
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mAdapter = new NotificationsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setVisibility(View.VISIBLE);

        // Swipes are handled by SwipeToDeleteCallback, which limits them to notification rows.
        ItemTouchHelper.Callback itemTouchHelperCallback = new SwipeToDeleteCallback();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        Animation anim = AnimationUtils.loadAnimation(requireContext(), android.R.anim.slide_out_right);
        anim.setDuration(300);

        // Horizontal padding only. With clipToPadding off, rows still draw inside the padding
        // while scrolling.
        int paddingSize = (int) context.getResources().getDimension(R.dimen.grid_padding);
        mRecyclerView.setPadding(paddingSize, 0, paddingSize, 0);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true whenever the list is not at its top, so the
                // raised toolbar shows exactly while content is hidden above it.
                toolbar.setElevation(recyclerView.canScrollVertically(-1) ? 20f : 0f);
            }
        });
        mEmptyView = rootView.findViewById(R.id.empty);
        Label noResultsTitle = rootView.findViewById(R.id.no_results_title);
        noResultsTitle.setText(StringsLocalizer.localize("All done!"));

        Label noResultsSubtitle = rootView.findViewById(R.id.no_results);
        noResultsSubtitle.setText(StringsLocalizer.localize("You have no new notifications"));

        // Runs last because it needs the adapter, the recycler view and the empty view all
        // assigned.
        updateEmpty();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so list refreshes arrive only while the dialog is
        // started.
        LocalBroadcastManager.getInstance(Application.get()).registerReceiver(mNotificationUpdatedReceiver, new IntentFilter("CloudUploader.NOTIFICATION_UPDATE"));

        // The logged count is the number of unread push plus top card notifications from the last
        // parse. The read-all and toggle rows are not included.
        int notifCount = 0;
        if (mPushNotifications != null) {
            notifCount += mPushNotifications.size();
        }
        if (mTopCardNotifications != null) {
            notifCount += mTopCardNotifications.size();
        }
        EventLogger.logEvent("NOTIF_SCREEN_SHOWN", notifCount);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mNotificationUpdatedReceiver);
    }

    /**
     * Turns a left swipe on a notification row into marking it read. While the row slides, it
     * paints a red strip with the localized Delete label behind it.
     */
    public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
        private final ColorDrawable background;
        private int margin;

        public SwipeToDeleteCallback() {
            // No drag directions, left swipe only.
            super(0, ItemTouchHelper.LEFT);
            background = new ColorDrawable(Color.RED);
            // Gap in pixels between the strip's left edge and the Delete text.
            margin = (int)Application.get().getResources().getDimension(R.dimen.default_margin);
        }

        @Override
        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Toggle and read-all rows return 0, so only push and top card rows can be swiped.
            return (viewHolder instanceof PushNotificationViewHolder || viewHolder instanceof TopCardNotificationViewHolder) ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Swipes reach here only for push and top card holders, so the cast holds and mId
            // comes from the last bind.
            EventLogger.logEvent("NOTIF_SCREEN_DELETE", "Identifier", ((NotificationViewHolder)viewHolder).mId);
            // The position is taken before markAsRead. markAsRead may report toggle changes, but
            // only at the toggle's position further down, so this row's own index never shifts.
            int position = viewHolder.getAdapterPosition();
            ((NotificationViewHolder)viewHolder).markAsRead();
            mAdapter.notifyItemRemoved(position);
            // Removing the last notification also drops the read-all row from the count. So the
            // whole set is refreshed and the empty view is shown.
            if(mAdapter.getItemCount() == 0) {
                mAdapter.notifyDataSetChanged();
                updateEmpty();
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            View itemView = viewHolder.itemView;
            int backgroundCornerOffset = 20; //so background is behind the rounded corners of itemView
            if (dX < 0) {
                // The row's right edge moved by the negative dX marks where the uncovered area
                // begins, clamped to the row's left edge. Example: right 1000 and dX -300 give
                // 700, so red fills from 680 to 1000 with the 20 px corner offset.
                int xOffset = (int)(itemView.getRight() + dX);
                int rightEdge = Math.max(xOffset, itemView.getLeft());
                String text = StringsLocalizer.localize("Delete");
                TextPaint textPaint = new TextPaint();
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(35);
                textPaint.setColor(Color.WHITE);
                textPaint.setTypeface(StyleGuide.TYPEFACE.DEFAULT);
                // The text baseline sits half the text size (17.5 px at size 35) below the row's
                // vertical center, which roughly centers the label.
                float yPos = (float) (viewHolder.itemView.getTop() + ((viewHolder.itemView.getBottom() - viewHolder.itemView.getTop()) / 2.0) + (textPaint.getTextSize() / 2.0));
                background.setBounds(rightEdge - backgroundCornerOffset, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);
                // The text follows the exposed edge at rightEdge plus margin. It is dropped once
                // that edge reaches 200 px or less, near the end of a long swipe.
                if (rightEdge > 200) {
                    c.drawText(text, rightEdge + margin, (int) yPos, textPaint);
                }
            } else {  // view is unSwiped
                // Resets the strip's bounds when the row is at rest or moved right; nothing is
                // drawn on this path.
                background.setBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Shows the empty view instead of the list exactly when the adapter reports no rows. That
     * happens only when both sections are empty, because the read-all row is counted only
     * alongside a notification.
     */
    private void updateEmpty() {
        boolean shouldShowEmpty = mAdapter.getItemCount() == 0;
        mRecyclerView.setVisibility(shouldShowEmpty ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(shouldShowEmpty ? View.VISIBLE : View.GONE);
    }

    private class NotificationsAdapter extends RecyclerView.Adapter {

        /**
         * Maps an adapter position to its notification and assumes the caller has already ruled
         * out toggle and read-all positions. Visible push rows come first. Past them, the visible
         * push count, plus one if the section has a toggle, is subtracted to index the top cards.
         * Example: with five push collapsed, position 5 gives 5 - 3 - 1 = 1, the second top card.
         * Returns null past the end of the top card list.
         */
        private JSONObject getNotificationForPosition(int pos) {
            int actualPos = pos;
            // With no push notifications, the position indexes the top card list directly.
            if(mPushNotifications.size() != 0) {
                int upperCount = mShowAllPush ? mPushNotifications.size() : Math.min(mPushNotifications.size(), MAX_NOTIF_TO_SHOW);
                if (actualPos < upperCount) {
                    return mPushNotifications.get(actualPos);
                }
                actualPos -= upperCount;
                if (mPushNotifications.size() > MAX_NOTIF_TO_SHOW) {
                    actualPos -= 1;
                }
            }
            if(actualPos < mTopCardNotifications.size()) {
                return mTopCardNotifications.get(actualPos);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // Each section adds its size when at or under the limit, otherwise its visible rows
            // plus a toggle row. Example: five push collapsed and two top cards give 3 + 1 + 2,
            // then one more for read-all, 7.
            int count = 0;
            if (mPushNotifications.size() <= MAX_NOTIF_TO_SHOW) {
                count += mPushNotifications.size();
            } else {
                count += mShowAllPush ? mPushNotifications.size() + 1 : MAX_NOTIF_TO_SHOW + 1; // One more for the show more button.
            }
            if (mTopCardNotifications.size() <= MAX_NOTIF_TO_SHOW) {
                count += mTopCardNotifications.size();
            } else {
                count += mShowAllTopCards ? mTopCardNotifications.size() + 1 : MAX_NOTIF_TO_SHOW + 1; // One more for the show more button.
            }
            return count == 0 ? count : count + 1; // Add one for the read all button.
        }

        /**
         * Decides a row's kind in the order read-all, push toggle, top card toggle, content. The
         * push toggle sits right after the visible push rows. The top card toggle sits after the
         * visible top cards plus every push row, including that section's toggle. Example: five
         * push and four top cards, both collapsed, put the push toggle at 3, top cards at 4 to 6,
         * the top card toggle at 7 and read-all at 8 of 9. Content rows take their type from
         * NotifType, and -1 otherwise.
         */
        @Override
        public int getItemViewType(int position) {
            // This is the last item.
            if (position == mAdapter.getItemCount() - 1) {
                return TYPE_READ_ALL;
            }

            // This is the show more item for push.
            int pushUpperCount = mShowAllPush ? mPushNotifications.size() : Math.min(MAX_NOTIF_TO_SHOW, mPushNotifications.size());
            if (mPushNotifications.size() > MAX_NOTIF_TO_SHOW && position == pushUpperCount) {
                return TYPE_SHOW_MORE_LESS_PUSH;
            }
            // This is the show more item for topCard.
            int topCardUpperCount = mShowAllTopCards ? mTopCardNotifications.size() : Math.min(MAX_NOTIF_TO_SHOW, mTopCardNotifications.size());
            if (mTopCardNotifications.size() > MAX_NOTIF_TO_SHOW && position == topCardUpperCount + (mPushNotifications.size() > MAX_NOTIF_TO_SHOW ? pushUpperCount + 1 : pushUpperCount)) {
                return TYPE_SHOW_MORE_LESS_TOPCARD;
            }

            JSONObject notif = getNotificationForPosition(position);
            String type = notif != null ? notif.optString("NotifType", "") : "";
            if("Push".equalsIgnoreCase(type)) {
                return TYPE_PUSH;
            } else if ("TopCard".equalsIgnoreCase(type)) {
                return TYPE_TOPCARD;
            } else {
                Log.w(TAG, "Unknown type for notification " + type);
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every holder built by onCreateNotificationViewHolder extends NotificationViewHolder,
            // so the cast holds.
            onBindViewHolder((NotificationViewHolder)holder, position);
        }

        public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
            int type = getItemViewType(position);
            // Toggle rows are rebound with the text for the current flag. The read-all row keeps
            // the text set at creation.
            if (type == TYPE_PUSH || type == TYPE_TOPCARD) {
                holder.updateFromNotif(getNotificationForPosition(position));
            } else if (type == TYPE_SHOW_MORE_LESS_PUSH) {
                ((Label)holder.itemView).setText(mShowAllPush ? StringsLocalizer.localize("Show less") : StringsLocalizer.localize("Show more"));
            } else if (type == TYPE_SHOW_MORE_LESS_TOPCARD) {
                ((Label)holder.itemView).setText(mShowAllTopCards ? StringsLocalizer.localize("Show less") : StringsLocalizer.localize("Show more"));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return onCreateNotificationViewHolder(parent, viewType);
        }

        public NotificationViewHolder onCreateNotificationViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // A new LayoutParams is made for each created row. The horizontal margin adds the
            // album grid padding to the vertical margin.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int verticalMargin = (int) context.getResources().getDimension(R.dimen.recycler_padding);
            int horizontalMargin = (int) (verticalMargin + context.getResources().getDimension(R.dimen.album_grid_padding));
            layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

            NotificationViewHolder holder;
            switch (viewType) {
                case TYPE_PUSH: {
                    View view = LayoutInflater.from(context).inflate(R.layout.notification_item_push, parent, false);
                    view.setLayoutParams(layoutParams);
                    holder = new PushNotificationViewHolder(view);
                }
                break;

                case TYPE_TOPCARD: {
                    // The top card sits inside a RelativeLayout. Its id cell_content is how
                    // TopCardNotificationViewHolder finds it at bind time.
                    RelativeLayout containerView = new RelativeLayout(context);
                    containerView.setElevation(0);
                    Drawable background = context.getDrawable(R.drawable.notif_bg);
                    containerView.setBackground(background);

                    TopCardView topCardView = new TopCardView(context);
                    topCardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    topCardView.setBackground(context.getDrawable(R.drawable.notif_bg));
                    topCardView.setId(R.id.cell_content);
                    topCardView.showCloseBtn(false);
                    topCardView.setElevation(0);

                    containerView.addView(topCardView);
                    containerView.setLayoutParams(layoutParams);
                    holder = new TopCardNotificationViewHolder(containerView);
                }
                break;

                case TYPE_SHOW_MORE_LESS_PUSH:
                case TYPE_SHOW_MORE_LESS_TOPCARD: {
                    Label showMoreText = new Label(context);
                    showMoreText.setStyle(StyleGuide.Style.F);
                    showMoreText.setColor(StyleGuide.COLOR.TEXT_BODY);
                    showMoreText.setText(StringsLocalizer.localize("Show more"));
                    showMoreText.setGravity(Gravity.CENTER);
                    showMoreText.setLayoutParams(layoutParams);
                    // We add some ugly magic numbers here.
                    showMoreText.setPadding(horizontalMargin, 0, horizontalMargin, verticalMargin * 3);
                    // The holder keeps viewType so its click knows which section's flag to flip.
                    holder = new ShowMoreLessViewHolder(showMoreText, viewType);
                }
                break;

                case TYPE_READ_ALL: {
                    Label readAll = new Label(context);
                    readAll.setStyle(StyleGuide.Style.F);
                    readAll.setText(StringsLocalizer.localize("Mark all as read"));
                    readAll.setColor(StyleGuide.COLOR.PRIMARY);
                    readAll.setGravity(Gravity.CENTER);
                    readAll.setLayoutParams(layoutParams);
                    // We add some ugly magic numbers here.
                    readAll.setPadding(horizontalMargin, 0, horizontalMargin, verticalMargin * 3);
                    readAll.setBackground(UIUtils.createRippleBackground(null, new ColorDrawable(StyleGuide.COLOR.BACKGROUND_LIGHT)));
                    holder = new ReadAllViewHolder(readAll);
                }
                break;

                default: {
                    // Fallback holder so the adapter always gets one; shouldn't
                    // actually be created.
                    Log.w(TAG, "Unkown type for view holder " + viewType);
                    holder = new PushNotificationViewHolder(new View(context));
                }
                break;
            }

            NotificationViewHolder nvh = holder;
            // Every row tap runs markAsRead before performClick. For a content row, that order
            // lets markAsRead check the section size before the notification leaves its list.
            // Toggle and read-all rows do their work in performClick alone. The removed row's
            // position is read afterwards, which works because any toggle change reported by
            // markAsRead lies below it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nvh.markAsRead();
                    nvh.performClick();
                    if(viewType == TYPE_PUSH || viewType == TYPE_TOPCARD) {
                        int position = nvh.getAdapterPosition();
                        mAdapter.notifyItemRemoved(position);
                    }
                    // Reached after the last notification goes or after mark-all. It refreshes the
                    // set and swaps in the empty view.
                    if(mAdapter.getItemCount() == 0) {
                        mAdapter.notifyDataSetChanged();
                        updateEmpty();
                    }
                }
            });

            return holder;
        }
    }

    /**
     * Base of every row holder. It stores the bound notification and its id, and declares the tap
     * and mark-read actions that the click listener and swipe callback call.
     */
    private abstract static class NotificationViewHolder extends RecyclerView.ViewHolder {
        protected String mId;
        protected JSONObject mNotif;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void updateFromNotif(JSONObject json) {
            mNotif = json;
            // mId is what markAsRead sends and what the events log. mNotif is the very object
            // later removed from its section list.
            mId = CloudUploader.getIdFromNotificationJson(json);
        }

        public abstract void performClick();
        public abstract void markAsRead();
    }

    private class PushNotificationViewHolder extends NotificationViewHolder {
        private final Label mContent;
        private final ImageView mIcon;
        private final ImageView mArrow;
        private String mURL;

        public PushNotificationViewHolder(@NonNull View view) {
            super(view);
            mContent = view.findViewById(R.id.content);
            mIcon = view.findViewById(R.id.icon);
            mArrow = view.findViewById(R.id.arrow);
            mArrow.setImageDrawable(IconFactory.getIconDrawable("action/arrow_right", StyleGuide.COLOR.TEXT_BODY));
        }

        @Override
        public void performClick() {
            EventLogger.logEvent("NOTIF_SCREEN_PUSH_TAPPED", "CardIdentifier", mId);
            if (mURL != null) {
                Application.get().startDeepLink(mActivity, mURL);
            }
            mPushNotifications.remove(mNotif);
        }

        @Override
        public void markAsRead() {
            // Push notifications pass true as the first argument; the top card holder passes
            // false.
            CloudUploader.getInstance().markNotificationAsRead(true, new String[]{mId});
            // At exactly one more than MAX_NOTIF_TO_SHOW, this removal brings the section down to
            // the limit, and getItemCount stops counting the toggle row. While collapsed, the first
            // hidden item comes into view where the toggle stood. The scan walks forward from this
            // row until it finds that toggle and reports both. The check has to run before mNotif
            // leaves the list, or the size would already be lower.
            if (mPushNotifications.size() == MAX_NOTIF_TO_SHOW + 1 || (!mShowAllPush && mPushNotifications.size() > MAX_NOTIF_TO_SHOW)) {
                // We got 4 items, and now need to remove show more button as it should be.
                int pos = getAdapterPosition();
                // Example with six push collapsed: the toggle is found at 3. The size is not 4, so
                // the toggle stays, and an insertion at 3 accounts for the fourth push item that
                // becomes visible once this row is removed.
                while (pos <= mAdapter.getItemCount()) {
                    if (mAdapter.getItemViewType(pos) == TYPE_SHOW_MORE_LESS_PUSH) {
                        if (mPushNotifications.size() == MAX_NOTIF_TO_SHOW + 1) {
                            mAdapter.notifyItemRemoved(pos);
                        }
                        if (!mShowAllPush) {
                            mAdapter.notifyItemInserted(pos);
                        }
                        break;
                    }
                    pos++;
                }
            }
            mPushNotifications.remove(mNotif);
        }

        @Override
        public void updateFromNotif(JSONObject json) {
            super.updateFromNotif(json);
            // optString yields an empty string when the key is missing. The arrow shows only for a
            // URL that is neither empty nor the literal null.
            mURL = json.optString("url");
            mArrow.setVisibility((TextUtils.isEmpty(mURL) || mURL.equalsIgnoreCase("null")) ? View.INVISIBLE : View.VISIBLE);
            JSONObject contentJson = json.optJSONObject("content");
            if (contentJson != null) {
                String content = contentJson.optString("body");
                // Symbols are stripped from the body before display; a missing body shows as empty
                // text.
                content = removeEmoticonsFromText(content);
                mContent.setText(content);
            }
            String type = json.optString("type");
            if (TextUtils.isEmpty(type)) {
                type = "other";
            }
            // The notification's type names a drawable resource, with other used when the type is
            // absent. getIdentifier returns 0 when no drawable has that name.
            int drawableId = Application.get().getResources().getIdentifier(type, "drawable", Application.get().getPackageName());
            mIcon.setImageResource(drawableId);
        }
    }

    /**
     * Row holder for top cards. It binds the TopCardView built in onCreateNotificationViewHolder
     * and hands taps to TopCardView.onTopCardClicked.
     */
    private class TopCardNotificationViewHolder extends NotificationViewHolder {
        private TopCardView topCardView;

        public TopCardNotificationViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void performClick() {
            EventLogger.logEvent("NOTIF_SCREEN_TOP_CARD_TAPPED", "CardIdentifier", mId);
            mTopCardNotifications.remove(mNotif);
            TopCardView.onTopCardClicked(topCardView, mActivity);
        }

        @Override
        public void markAsRead() {
            CloudUploader.getInstance().markNotificationAsRead(false, new String[]{mId});
            // Same as the push case: going from MAX_NOTIF_TO_SHOW + 1 top cards to
            // MAX_NOTIF_TO_SHOW drops the toggle row, and while collapsed the first hidden card
            // comes into view where the toggle stood, so the toggle is found by scanning forward
            // and both are reported before the list shrinks.
            if (mTopCardNotifications.size() == MAX_NOTIF_TO_SHOW + 1 || (!mShowAllTopCards && mTopCardNotifications.size() > MAX_NOTIF_TO_SHOW)) {
                // We got 4 items, and now need to remove show more button as it should be.
                int pos = getAdapterPosition();
                while (pos <= mAdapter.getItemCount()) {
                    if (mAdapter.getItemViewType(pos) == TYPE_SHOW_MORE_LESS_TOPCARD) {
                        if (mTopCardNotifications.size() == MAX_NOTIF_TO_SHOW + 1) {
                            mAdapter.notifyItemRemoved(pos);
                        }
                        if (!mShowAllTopCards) {
                            mAdapter.notifyItemInserted(pos);
                        }
                        break;
                    }
                    pos++;
                }
            }
            mTopCardNotifications.remove(mNotif);
        }

        @Override
        public void updateFromNotif(JSONObject json) {
            super.updateFromNotif(json);
            // Looked up on every bind by the id assigned at creation, and performClick uses the
            // last bound view.
            topCardView = itemView.findViewById(R.id.cell_content);

            // Top card entries use capitalized keys (Content, Identifier, URL, Icon), unlike the
            // lowercase keys of push entries.
            String content = json.optString("Content");
            content = removeEmoticonsFromText(content);
            topCardView.setText(content);
            topCardView.setKey(json.optString("Identifier"));
            topCardView.setLink(json.optString("URL"));
            String iconUrl = json.optString("Icon");
            topCardView.loadIconFromUrl(iconUrl);
        }
    }

    /**
     * Toggle row for one section. It flips that section's flag and reports the rows it reveals or
     * hides.
     */
    private class ShowMoreLessViewHolder extends NotificationViewHolder {
        private final int mType;

        public ShowMoreLessViewHolder(View itemView, int type) {
            super(itemView);
            mType = type;
        }

        @Override
        public void performClick() {
            Label textView = (Label)itemView;
            if (mType == TYPE_SHOW_MORE_LESS_PUSH) {
                // The flag flips first, so getItemCount already reflects the new state when the
                // range notification runs. Push rows start at 0, so the hidden ones always begin
                // at index 3. Example: five push notifications insert or remove two rows at 3,
                // moving the toggle between 3 and 5.
                mShowAllPush = !mShowAllPush;
                // The range change does not rebind the toggle's own row, so its text is set here.
                textView.setText(mShowAllPush ? StringsLocalizer.localize("Show less") : StringsLocalizer.localize("Show more"));
                if (mShowAllPush) {
                    mAdapter.notifyItemRangeInserted(MAX_NOTIF_TO_SHOW, mPushNotifications.size() - MAX_NOTIF_TO_SHOW);
                } else {
                    mAdapter.notifyItemRangeRemoved(MAX_NOTIF_TO_SHOW, mPushNotifications.size() - MAX_NOTIF_TO_SHOW);
                }
            } else if (mType == TYPE_SHOW_MORE_LESS_TOPCARD) {
                mShowAllTopCards = !mShowAllTopCards;
                // Top card rows start after the push section, so the toggle's own position anchors
                // the range. Example: with five top cards and no push rows, the toggle is at 3.
                // Expanding inserts two rows at 3 and moves the toggle to 5, and collapsing from 5
                // removes rows 3 and 4.
                int position = getAdapterPosition();
                textView.setText(mShowAllTopCards ? StringsLocalizer.localize("Show less") : StringsLocalizer.localize("Show more"));
                if (mShowAllTopCards) {
                    mAdapter.notifyItemRangeInserted(position, mTopCardNotifications.size() - MAX_NOTIF_TO_SHOW);
                } else {
                    int size = mTopCardNotifications.size() - MAX_NOTIF_TO_SHOW;
                    mAdapter.notifyItemRangeRemoved(position - size, size);
                }
            }
        }

        @Override
        public void markAsRead() {
            // NA
        }
    }

    /**
     * Trailing row that marks everything read in one call and empties both sections.
     */
    private class ReadAllViewHolder extends NotificationViewHolder {
        public ReadAllViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void performClick() {
            int count = mAdapter.getItemCount();
            CloudUploader.getInstance().markAllNotificationsAsRead();
            mPushNotifications.clear();
            mTopCardNotifications.clear();
            // Every row goes, including this one, because nothing is unread now. The count is read
            // before the lists are cleared.
            mAdapter.notifyItemRangeRemoved(0, count);
        }

        @Override
        public void markAsRead() {
            // NA
        }
    }

    /**
     * Removes runs of Unicode other-symbol characters, the category holding most emoji, then
     * trims. So a word followed by a space and an emoji keeps just the word, and null passes
     * through.
     */
    private static String removeEmoticonsFromText(String src) {
        if (src == null) {
            return null;
        }
        return src.replaceAll("\\p{So}+", "").trim();
    }

    /**
     * Rebuilds both lists on each update broadcast and redraws everything. The expand flags are
     * kept, so a section stays expanded across updates.
     */
    private final BroadcastReceiver mNotificationUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Updated notifications");
            // New list objects replace the old ones, and the full refresh that follows rebinds
            // visible holders to entries from the new lists.
            parseNotifications();
            mAdapter.notifyDataSetChanged();
            updateEmpty();
        }
    };
}
