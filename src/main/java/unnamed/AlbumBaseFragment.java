package unnamed;




import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.Menu;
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

/**
 * Album screen that switches between the photo grid and an empty-album view, shows sync progress
 * in the toolbar and shows a top card.
 */
public abstract class AlbumBaseFragment extends BaseAlbumFragment implements AlbumContract {

    public ViewGroup emptyAlbumView;
    public ConstraintLayout logoContainer;
    public ConstraintLayout syncContainer;
    public ViewGroup topCardContainer;
    public ImageView syncIcon;
    public boolean selecting;
    public TextView syncText;
    public final AnalyticsReceiver syncReceiver;
    public View bottomMenu;
    public long lastSyncCheck;
    public Timer refreshTimer;
    public long lastTopCardTime;
    public final Handler handler2;

    public AlbumBaseFragment() {
        super();
        // Created once so that the same receiver registered in onViewCreated is the one
        // unregistered in onDestroy.
        AnalyticsReceiver receiver = new AnalyticsReceiver(7, this);
        this.syncReceiver = receiver;
        Handler handler = new Handler(Looper.getMainLooper());
        this.handler2 = handler;
    }

    public static void updateSyncStatus(AlbumBaseFragment fragment) {
        JSONObject status = CloudUploader.instance.getUploadStatus();
        // Leaves the toolbar alone during selection, because setSelectionMode controls the logo
        // there. The status is still fetched before this check.
        if (fragment.selecting) {
            return;
        } else {
            boolean syncing = false;
            long pendingUploads = 0;
            // Without a subscription, pending count and syncing stay 0 and false, so the logo
            // shows.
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
                    // The pending count is truncated to int for display.
                    String format = String.format("%d", Integer.valueOf((int) pendingUploads));
                    String title2 = Strings.localize("Syncing... (%@ photos left)", format);
                    String value = "s";
                    suffix = value;
                    title = title2;
                } else {
                    suffix = "";
                }
                // Starts the spin only when none is running, so repeated status updates don't
                // restart it.
                if (fragment.syncIcon.getAnimation() == null) {
                    // Pivot 0.5 relative to self rotates around the icon's own centre, one full
                    // turn per 3000 ms, repeating forever.
                    RotateAnimation anim = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    int infinite = anim.INFINITE;
                    anim.setRepeatCount(infinite);
                    int repeatMode = anim.RESTART;
                    anim.setRepeatMode(repeatMode);
                    anim.setDuration(3000);
                    fragment.syncIcon.startAnimation(anim);
                }
                fragment.syncText.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.PRIMARY, title, suffix));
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
        // With no photos, selection mode is left and the menu cleared before the empty view shows.
        // The superclass update runs only when photos exist.
        if (photos.isEmpty()) {
            boolean animated = true;
            setSelectionMode(false, animated);
            bottomMenu.setVisibility(View.GONE);
            Menu menu = toolbar.getMenu();
            menu.clear();
            ViewGroup view = emptyAlbumView;
            view.setVisibility(View.VISIBLE);
        } else {
            ViewGroup view = emptyAlbumView;
            view.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
            setupOptionsMenu();
            super.updateAlbumView();
        }
    }

    @Override
    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.navigation_hamburger);
        int clickHandler = 1;
        OnClickHandler listener = new OnClickHandler(this, clickHandler);
        toolbar.setNavigationOnClickListener(listener);
    }

    @Override
    public final void setupOptionsMenu() {
        Menu menu = toolbar.getMenu();
        // This fragment offers no options, so the menu is always left empty.
        menu.clear();
    }

    @Override
    public final void onAlbumReady() {
        String id = "ALBUM_SELECT";
        EventLogger.logEvent(id);
        // Enters selection mode without animation.
        setSelectionMode(true, false);
    }

    @Override
    public final void setSelectionMode(boolean mode, boolean z) {
        super.setSelectionMode(mode, z);
        selecting = mode;
        // The logo is hidden for the whole time selection mode is on.
        ConstraintLayout layout = logoContainer;
        // Leaving selection shows the logo only when the sync container isn't showing.
        int visibility = syncContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        if (mode) {
            int visible = View.GONE;
            visibility = visible;
        }
        layout.setVisibility(visibility);
        GridView view = albumView.getGridView();
        ColorDrawable foreground = null;

        View header;
        if (view != null) {
            header = albumView.getGridView().getHeaderView();
        } else {
            header = null;
        }
        if (header != null) {
            if (mode) {
                // ARGB 0xAAFFFFFF, a partly transparent white laid over the header. Leaving
                // selection sets a null foreground, which removes it.
                foreground = new ColorDrawable(-1426063361);
            }

            header.setForeground(foreground);
            // The header can't be tapped while selecting.
            header.setEnabled(!mode);
        }
    }

    public final void refreshTopCardIfStale() {
        long currentTime = System.currentTimeMillis();
        long prev = lastSyncCheck;
        long diff = currentTime - prev;

        // Starts a full sync at most once every 300000 ms (5 minutes). lastSyncCheck starts at 0,
        // so the first call always syncs. The time is recorded before the sync starts, so calls
        // inside the window show the card instead.
        if (diff >= 300000L) {
            lastSyncCheck = currentTime;
            CloudUploader uploader = CloudUploader.instance;
            int fix = 1;
            uploader.startSyncAll().addCallback(new Callback(3, this), fix, false);
        } else {
            showTopCard();
        }
    }

    public final void showTopCard() {
        FragmentActivity activity = getActivity();
        // Does nothing once the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            CloudUploader uploader = CloudUploader.instance;
            JSONObject response = uploader.lastResponse;
            long currentTime = System.currentTimeMillis();
            // A card is built from the last response only if at least 3600000 ms (one hour) have
            // passed since lastTopCardTime. Otherwise null is passed.
            if ((currentTime - lastTopCardTime) < 3600000L) {
                response = null;
            }
            View view = TopCardView.fromJson(response, activity, this);
            if (view != null) {
                Drawable background = ContextCompat.getDrawable(activity, R.drawable.topcard_bg);
                view.setBackground(background);
            }
            View header = albumView.getGridView().getHeaderView();
            String identifier = "Unknown";
            String json = null;
            if (response != null) {
                String key = "Identifier";
                // A response without Identifier is treated as "Unknown".
                json = response.optString(key, identifier);
                boolean check = header instanceof TopCardView;
                // TOP_CARD_CREATED is logged only when the header isn't a TopCardView or shows a
                // different key, so re-showing the same card logs nothing.
                if (check) {
                    String current = ((TopCardView) header).getKey();
                    if (!current.equals(json)) {
                        String key2 = "CardIdentifier";
                        String value = response.optString("Identifier", identifier);
                        EventLogger.logEvent("TOP_CARD_CREATED", key2, value);
                    }
                } else {
                    String key2 = "CardIdentifier";
                    String value = response.optString("Identifier", identifier);
                    EventLogger.logEvent("TOP_CARD_CREATED", key2, value);
                }
            }
            // Padding is set before the header is installed and the grid reloaded.
            albumView.getGridView().headerOffset = (int) activity.getResources().getDimension(R.dimen.album_title_padding);
            albumView.getGridView().setHeaderView(view);
            albumView.getGridView().reloadData();
            List photos = this.photos;
            // Starts the transition before the top-card container changes, so the removal and
            // insertion animate.
            TransitionManager.beginDelayedTransition(emptyAlbumView);
            int defIndex = 0;
            // Keeps at most one TopCardView at index 0. getChildAt on an empty container returns
            // null, which fails instanceof.
            if ((topCardContainer.getChildAt(defIndex) instanceof TopCardView) == true) {
                ViewGroup topCard = topCardContainer;
                topCard.removeViewAt(0);
            }
            // The grid header isn't visible while the album is empty, so a second card is built
            // for the empty view's container.
            if (photos == null || photos.size() == 0) {
                if (view != null) {
                    JSONObject logo = response;
                    ColorizeMainActivity main = (ColorizeMainActivity) getActivity();
                    View v2 = TopCardView.fromJson(logo, main, this);
                    if (v2 != null) {
                        Drawable background = activity.getDrawable(R.drawable.topcard_bg);
                        v2.setBackground(background);
                    }
                    ViewGroup topParent = topCardContainer;
                    topParent.addView(v2, defIndex);
                }
            }
        }
    }

    @Override
    public final ActivityResultLauncher getResultLauncher() {
        // requireActivity throws IllegalStateException when the fragment is detached. The host
        // must be a ColorizeMainActivity.
        ColorizeMainActivity activity = (ColorizeMainActivity) requireActivity();
        return activity.galleryLauncher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, parent, savedInstanceState);
        // A null root from the superclass is returned as is, with no views bound.
        if (root == null) {
            root = null;
        } else {
            bottomMenu = root.findViewById(R.id.bottom_menu_container);
            Context ctx = root.getContext();
            ConstraintLayout topLogoContainer = (ConstraintLayout) toolbar.findViewById(R.id.logo_container);
            logoContainer = topLogoContainer;
            ConstraintLayout sync = (ConstraintLayout) toolbar.findViewById(R.id.sync_container);
            syncContainer = sync;
            ConstraintLayout synconicon = sync;
            View sync1 = synconicon.findViewById(R.id.sync_icon);
            syncIcon = (ImageView) sync1;
            TextView text2 = (TextView) syncContainer.findViewById(R.id.sync_text);
            syncText = text2;
            logoContainer.setBackground(null);
            ConstraintLayout layoutContainer = logoContainer;
            int fix = 2;
            ClickListener listener = new ClickListener(fix);
            layoutContainer.setOnClickListener(listener);
            LayoutInflater inflater2 = LayoutInflater.from(ctx);
            int layout = R.layout.empty_album;
            ViewGroup container = (ViewGroup) inflater2.inflate(layout, root, false);
            emptyAlbumView = container;
            View emptyAlbum = container;
            int confirm = R.id.confirm;
            ActionButton button = (ActionButton) emptyAlbum.findViewById(confirm);
            String text = Strings.localize("Scan or upload a photo");
            button.setText(text);
            int clickType = 0;
            OnClickHandler listenerCheck = new OnClickHandler(this, clickType);
            button.setOnClickListener(listenerCheck);
            // This cast succeeds only when the concrete fragment is a MainFragment. Any other
            // subclass throws ClassCastException here.
            MainFragment modFrag = (MainFragment) this;
            ViewGroup imgFrame = modFrag.emptyAlbumView;
            int frameId = R.id.image_container;
            View imgFrameView = imgFrame.findViewById(frameId);
            ImageCompareView imgView = (ImageCompareView) imgFrameView;
            modFrag.imageCompareView = imgView;
            ImageCompareView imgFrameView2 = modFrag.imageCompareView;
            if (imgFrameView2 != null) {
                FragmentActivity act = modFrag.getActivity();
                String sampleBw = "sample_bw.jpg";
                // Bundled sample images fill the comparison view as an example until the user adds
                // a photo.
                Bitmap img1 = AssetUtils.loadBitmap(act, sampleBw, null);
                FragmentActivity act2 = modFrag.getActivity();
                String sampleColorized = "sample_colorized.jpg";
                Bitmap img2 = AssetUtils.loadBitmap(act2, sampleColorized, null);
                imgFrameView2.setImage1Bitmap(img1);
                imgFrameView2.setImage2Bitmap(img2);
            }

            ViewGroup imgFrame2 = modFrag.emptyAlbumView;
            int subId = R.id.subtitle;
            View imgFrameView2b = imgFrame2.findViewById(subId);
            LocalizedTextView emptySubtitle = (LocalizedTextView) imgFrameView2b;
            if (emptySubtitle != null) {
                String subtitleText = "Once you add your own photo it will replace this example.";
                emptySubtitle.setFormattedText(subtitleText);
            }

            View viewTag = emptyAlbumView;
            // Starts hidden. updateAlbumView decides whether it shows.
            viewTag.setVisibility(View.GONE);
            // Height 0 with weight 1 makes the empty view take the remaining vertical space.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
            root.addView(emptyAlbumView, params);
            View emptyAlb2 = emptyAlbumView;
            int topCardId = R.id.topcard_container;
            View topCardView = emptyAlb2.findViewById(topCardId);
            // Must be assigned before refreshTopCardIfStale, which can reach showTopCard, and that
            // uses this container.
            topCardContainer = (ViewGroup) topCardView;
            View headerView = albumView.getHeaderView();
            headerView.setVisibility(View.GONE);
            refreshTopCardIfStale();
            return root;
        }
        return (View) root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        LocalBroadcastManager dispatcher = LocalBroadcastManager.getInstance(activity);
        AnalyticsReceiver receiver = syncReceiver;
        // Pairs with the registration in onViewCreated.
        dispatcher.unregisterReceiver(receiver);
    }

    @Override
    public final void onDestroyView() {
        // Exceptions from cancelling the timer are swallowed so super.onDestroyView always runs.
        // The field is cleared afterwards.
        try {
            Timer timer = refreshTimer;
            if (timer != null) {
                timer.cancel();
                Timer purgeTimer = refreshTimer;
                purgeTimer.purge();
                purgeTimer = null;
                refreshTimer = purgeTimer;
            }
        } catch (Exception exception) {
        }

        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(syncReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean selMode = selectionMode;
        // Skipped while selecting, so no card appears during selection.
        if (!selMode) {
            refreshTopCardIfStale();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Runnable loader = new LoadTask(this, 0);
        // Album loading runs off the main thread.
        Thread loaderThread = new Thread(loader);
        loaderThread.start();
        FragmentActivity activity = requireActivity();
        LocalBroadcastManager dispatcher = LocalBroadcastManager.getInstance(activity);
        String filterName = "CloudUploader.ALBUM_SYNC_END";
        IntentFilter filter = new IntentFilter(filterName);
        AnalyticsReceiver receiver = syncReceiver;
        // Listens for the end-of-sync broadcast for as long as the view exists.
        dispatcher.registerReceiver(receiver, filter);
    }
}
