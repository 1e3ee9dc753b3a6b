/*
 * Runs the album screen over BaseAlbumFragment: the toolbar switches between a logo and a spinning
 * sync status, an empty-album view with a sample comparison image appears when there are no
 * photos, and a top card sits as the grid header. onCreateView builds these views and calls
 * refreshTopCardIfStale. onViewCreated starts a loading thread and registers syncReceiver, and
 * onDestroyView and onDestroy unregister it. The selecting flag, set by setSelectionMode, makes
 * updateSyncStatus leave the toolbar alone. refreshTopCardIfStale starts a sync when five minutes
 * have passed since the last one, and otherwise shows the top card from the cached response.
 */
package unnamed;




import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.dordanor.Views.GridView;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public abstract class AlbumBaseFragment extends BaseAlbumFragment implements AlbumContract {

    /**
     * Inflated in onCreateView and appended to the root layout; updateAlbumView shows it only when
     * the photo list is empty.
     */
    public ViewGroup emptyAlbumView;
    public ConstraintLayout logoContainer;
    public ConstraintLayout syncContainer;
    public ViewGroup topCardContainer;
    public ImageView syncIcon;
    /**
     * Mirrors the mode last passed to setSelectionMode; while it is true, updateSyncStatus returns
     * without touching the toolbar.
     */
    public boolean selecting;
    public TextView syncText;
    /**
     * Registered for the album-sync-end broadcast in onViewCreated, and unregistered in both
     * onDestroyView and onDestroy.
     */
    public final AnalyticsReceiver syncReceiver;
    public View bottomMenu;
    /**
     * Time in milliseconds of the last startSyncAll call. Because it starts at 0, the first
     * refreshTopCardIfStale always starts a sync.
     */
    public long lastSyncCheck;
    /**
     * Cancelled, purged and cleared in onDestroyView.
     */
    public Timer refreshTimer;
    /**
     * While less than an hour has passed since this time, showTopCard ignores the cached response.
     * At its initial value of 0 the response is always used.
     */
    public long lastTopCardTime;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler handler2;

    public AlbumBaseFragment() {
        super();
        this.syncReceiver = new AnalyticsReceiver(7, this);
        this.handler2 = new Handler(Looper.getMainLooper());
    }

    /**
     * Static, so it works on whichever fragment instance it is given; the upload status is read
     * before the selecting check. Without a subscription the pending count stays 0 and syncing
     * stays false, so the logo is shown. Example: 3 pending uploads gives the localized
     * "Syncing... (%@ photos left)" filled with "3" and the suffix "s". Syncing with nothing
     * pending keeps "Syncing your photos" and an empty suffix.
     */
    public static void updateSyncStatus(AlbumBaseFragment fragment) {
        JSONObject status = CloudUploader.instance.getUploadStatus();
        if (fragment.selecting) {
            return;
        } else {
            boolean syncing = false;
            long pendingUploads = 0;
            if (CloudUploader.isSubscribed()) {
                pendingUploads = status.optLong("PendingUploads", 0);
                syncing = status.optBoolean("SyncInProgress", false);
            }
            if (pendingUploads <= 0 && !syncing) {
                fragment.syncIcon.clearAnimation();
                // The logo and sync containers are always shown one at a time.
                fragment.logoContainer.setVisibility(View.VISIBLE);
                fragment.syncContainer.setVisibility(View.GONE);
            } else {
                String suffix;
                String title = Strings.localize("Syncing your photos");
                if (pendingUploads > 0) {
                    String format = String.format("%d", Integer.valueOf((int) pendingUploads));
                    title = Strings.localize("Syncing... (%@ photos left)", format);
                    suffix = "s";
                } else {
                    suffix = "";
                }
                // Starts the rotation only when none is attached, so repeated status updates don't
                // restart it from 0 degrees.
                if (fragment.syncIcon.getAnimation() == null) {
                    // Pivot 0.5 relative to self rotates around the icon's own centre, one full
                    // turn per 3000 ms, repeating forever.
                    RotateAnimation anim = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.RESTART);
                    anim.setDuration(3000);
                    fragment.syncIcon.startAnimation(anim);
                }
                fragment.syncText.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.PRIMARY, title, suffix));
                // One listener instance serves both the icon and the text, so tapping either
                // triggers the same action.
                OnClickHandler listener = new OnClickHandler(fragment, 2);
                fragment.syncIcon.setOnClickListener(listener);
                fragment.syncText.setOnClickListener(listener);
                fragment.syncContainer.setVisibility(View.VISIBLE);
                fragment.logoContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void updateAlbumView() {
        // An empty album leaves selection mode and clears the selection, since nothing remains to
        // select, and hides the bottom menu and the toolbar items. Otherwise the options menu is
        // rebuilt before super lays out the grid.
        if (photos.isEmpty()) {
            setSelectionMode(false, true);
            bottomMenu.setVisibility(View.GONE);
            toolbar.getMenu().clear();
            emptyAlbumView.setVisibility(View.VISIBLE);
        } else {
            emptyAlbumView.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
            setupOptionsMenu();
            super.updateAlbumView();
        }
    }

    @Override
    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.navigation_hamburger);
        toolbar.setNavigationOnClickListener(new OnClickHandler(this, 1));
    }

    @Override
    public final void setupOptionsMenu() {
        // Clearing leaves the toolbar with no option items from this class.
        toolbar.getMenu().clear();
    }

    @Override
    public final void onAlbumReady() {
        EventLogger.logEvent("ALBUM_SELECT");
        // Enters selection mode keeping the current selection.
        setSelectionMode(true, false);
    }

    @Override
    public final void setSelectionMode(boolean mode, boolean clearSelection) {
        // Base class state is updated first, so the grid reflects the new mode before the logo and
        // the header are adjusted.
        super.setSelectionMode(mode, clearSelection);
        selecting = mode;
        // The logo is hidden for the whole time selection mode is on.
        // Leaving selection shows the logo only when the sync container isn't showing.
        int visibility = syncContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        if (mode) {
            visibility = View.GONE;
        }
        logoContainer.setVisibility(visibility);
        GridView view = albumView.getGridView();
        ColorDrawable foreground = null;

        View header;
        // The grid view may be null, so the header lookup is guarded; with no header, only the
        // logo is changed.
        if (view != null) {
            header = albumView.getGridView().getHeaderView();
        } else {
            header = null;
        }
        if (header != null) {
            if (mode) {
                foreground = new ColorDrawable(-1426063361);
            }

            // A null foreground removes the overlay set by an earlier call when selection mode
            // ends. The header stops taking input while selecting.
            header.setForeground(foreground);
            header.setEnabled(!mode);
        }
    }

    /**
     * 300000 ms is five minutes. A call four minutes after the last sync shows the top card from
     * the cached response. A call six minutes after records the new time and starts a sync with a
     * callback instead.
     */
    public final void refreshTopCardIfStale() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastSyncCheck >= 300000L) {
            lastSyncCheck = currentTime;
            CloudUploader.instance.startSyncAll().addCallback(new Callback(3, this), 1, false);
        } else {
            showTopCard();
        }
    }

    public final void showTopCard() {
        FragmentActivity activity = getActivity();
        // Returns without changes when the fragment is detached or its activity is finishing,
        // since the views need a live activity context.
        if (activity != null && !activity.isFinishing()) {
            JSONObject response = CloudUploader.instance.lastResponse;
            long currentTime = System.currentTimeMillis();
            // 3600000 ms is one hour; within that hour, a null response goes to
            // TopCardView.fromJson in place of the cached one.
            if ((currentTime - lastTopCardTime) < 3600000L) {
                response = null;
            }
            View view = TopCardView.fromJson(response, activity, this);
            if (view != null) {
                view.setBackground(ContextCompat.getDrawable(activity, R.drawable.topcard_bg));
            }
            View header = albumView.getGridView().getHeaderView();
            String identifier = "Unknown";
            String json = null;
            if (response != null) {
                json = response.optString("Identifier", identifier);
                // TOP_CARD_CREATED is logged when the header isn't a card, or when its key differs
                // from the new identifier, so showing the same card again logs nothing.
                if (header instanceof TopCardView) {
                    if (!((TopCardView) header).getKey().equals(json)) {
                        EventLogger.logEvent("TOP_CARD_CREATED", "CardIdentifier", response.optString("Identifier", identifier));
                    }
                } else {
                    EventLogger.logEvent("TOP_CARD_CREATED", "CardIdentifier", response.optString("Identifier", identifier));
                }
            }
            // The header is replaced even when view is null, and reloadData redraws the grid with
            // the new header.
            albumView.getGridView().headerOffset = (int) activity.getResources().getDimension(R.dimen.album_title_padding);
            albumView.getGridView().setHeaderView(view);
            albumView.getGridView().reloadData();
            List photos = this.photos;
            // Animates the card removal and insertion inside the empty-album view.
            TransitionManager.beginDelayedTransition(emptyAlbumView);
            // Removes an earlier card at index 0 first, so repeated calls don't stack cards in the
            // container.
            if (topCardContainer.getChildAt(0) instanceof TopCardView) {
                topCardContainer.removeViewAt(0);
            }
            if (photos == null || photos.size() == 0) {
                if (view != null) {
                    // A second card is built because the first is already the grid header, and an
                    // Android view can have only one parent.
                    View emptyCard = TopCardView.fromJson(response, (ColorizeMainActivity) getActivity(), this);
                    if (emptyCard != null) {
                        emptyCard.setBackground(activity.getDrawable(R.drawable.topcard_bg));
                    }
                    topCardContainer.addView(emptyCard, 0);
                }
            }
        }
    }

    @Override
    public final ActivityResultLauncher getResultLauncher() {
        // Requires the host activity to be a ColorizeMainActivity. requireActivity throws
        // IllegalStateException when the fragment isn't attached.
        ColorizeMainActivity activity = (ColorizeMainActivity) requireActivity();
        return activity.galleryLauncher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The base view must be a LinearLayout. A null result is returned unchanged and none of
        // the setup below runs.
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, parent, savedInstanceState);
        if (root == null) {
            root = null;
        } else {
            bottomMenu = root.findViewById(R.id.bottom_menu_container);
            Context ctx = root.getContext();
            // The logo and sync containers live in the toolbar, so they are looked up there rather
            // than in root.
            logoContainer = (ConstraintLayout) toolbar.findViewById(R.id.logo_container);
            syncContainer = (ConstraintLayout) toolbar.findViewById(R.id.sync_container);
            syncIcon = (ImageView) syncContainer.findViewById(R.id.sync_icon);
            syncText = (TextView) syncContainer.findViewById(R.id.sync_text);
            logoContainer.setBackground(null);
            logoContainer.setOnClickListener(new ClickListener(2));
            // Inflated without attaching, so it can be added below with its own layout params.
            emptyAlbumView = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.empty_album, root, false);
            ActionButton button = (ActionButton) emptyAlbumView.findViewById(R.id.confirm);
            button.setText(Strings.localize("Scan or upload a photo"));
            button.setOnClickListener(new OnClickHandler(this, 0));
            // This cast succeeds only when the concrete fragment is a MainFragment. Any other
            // subclass throws ClassCastException here.
            MainFragment mainFragment = (MainFragment) this;
            mainFragment.imageCompareView = (ImageCompareView) mainFragment.emptyAlbumView.findViewById(R.id.image_container);
            ImageCompareView compareView = mainFragment.imageCompareView;
            if (compareView != null) {
                // Sample black-and-white and colorized assets fill the comparison view that users
                // see while their album is empty.
                Bitmap img1 = AssetUtils.loadBitmap(mainFragment.getActivity(), "sample_bw.jpg", null);
                Bitmap img2 = AssetUtils.loadBitmap(mainFragment.getActivity(), "sample_colorized.jpg", null);
                compareView.setImage1Bitmap(img1);
                compareView.setImage2Bitmap(img2);
            }

            LocalizedTextView emptySubtitle = (LocalizedTextView) mainFragment.emptyAlbumView.findViewById(R.id.subtitle);
            if (emptySubtitle != null) {
                emptySubtitle.setFormattedText("Once you add your own photo it will replace this example.");
            }

            // Starts hidden; updateAlbumView decides when to show it.
            emptyAlbumView.setVisibility(View.GONE);
            // Height 0 with weight 1 makes the empty view take the remaining vertical space.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
            root.addView(emptyAlbumView, params);
            topCardContainer = (ViewGroup) emptyAlbumView.findViewById(R.id.topcard_container);
            albumView.getHeaderView().setVisibility(View.GONE);
            // Runs last because showTopCard needs topCardContainer and the grid, both set up
            // above.
            refreshTopCardIfStale();
            return root;
        }
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistered here as well as in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
    }

    @Override
    public final void onDestroyView() {
        // Failures while cancelling the timer are ignored, so teardown still reaches the
        // unregister call and super.onDestroyView.
        try {
            Timer timer = refreshTimer;
            if (timer != null) {
                timer.cancel();
                timer.purge();
                refreshTimer = null;
            }
        } catch (Exception exception) {
        }

        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(syncReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped during selection mode: showTopCard replaces the grid header, and the new header
        // would lack the overlay and disabled state that setSelectionMode placed on the old one.
        if (!selectionMode) {
            refreshTopCardIfStale();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Loading runs on a new background thread, so the UI thread isn't blocked while the album
        // loads.
        new Thread(new LoadTask(this, 0)).start();
        // Listens for the end-of-sync broadcast for as long as the view exists.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(syncReceiver, new IntentFilter("CloudUploader.ALBUM_SYNC_END"));
    }
}
