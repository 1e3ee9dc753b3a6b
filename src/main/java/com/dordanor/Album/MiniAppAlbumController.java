/*
 * Runs a one-album home screen. A worker thread lists the library's albums, merges them into one
 * if there are several, and picks the album path. The main thread then reloads that album and
 * starts a one-second timer that polls upload status. Each tick swaps the toolbar center between
 * the logo and a spinning sync indicator. An album with no photos shows an empty view with a
 * looping how-to video and a top card; otherwise the photo grid shows, with the top card as its
 * header. One receiver refreshes the album at the end of each sync; another updates the
 * notification icon while the screen is visible.
 */
package com.dordanor.Album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Account.NotificationCenterDialog;
import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.BaseMainActivity;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.ActionGridView;
import com.dordanor.Views.ConfirmBar;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageController;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.TopCardView;
import com.dordanor.Views.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.photomyne.miniappsbase.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base: subclasses can change the empty-view button label through getStartScanningText
 * and the empty-view content through setupGetStarted.
 */
public abstract class MiniAppAlbumController
   extends BaseAlbumController
implements UIUtils.TopCardContainer {

   /**
    * Inflated in createView and shown by afterAlbumLoaded only while the album holds no photos.
    */
   protected ViewGroup mEmptyView;
   /**
    * Found inside mEmptyView; updateTopCard keeps at most one top card at child index 0.
    */
   protected ViewGroup mTopCardContainer;
   private View mLogoView;
   private DrawableView mSyncIcon;
   private TextView mSyncText;
   /**
    * Wall-clock milliseconds of the last top-card request, used by fetchNewTopCards as a 3-second
    * throttle.
    */
   private long mLastTopCardsUpdate;
   /**
    * Replaced on every refreshAlbum and cancelled in beforePop; its ticks run refreshSyncState on
    * the UI thread.
    */
   private Timer mSyncTimer;
   /**
    * Mirrors the allow flag of onSelectPhotos; while true, refreshSyncState leaves the toolbar
    * center alone.
    */
   private boolean mSelectMode;
   private ImageView mNotifView;
   private VideoView mVideoView;
   /**
    * Playback position in milliseconds, saved by stopEmtpyVideo and restored by startEmptyVideo.
    */
   private int mSeekTime = 0;
   /**
    * Registered in didAppear and unregistered in willDisappear, so the icon only updates while the
    * screen is visible.
    */
   private final BroadcastReceiver mNotificationUpdatedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         updateNotificationIcon();
      }
   };
   /**
    * Reruns refreshAlbum whenever the uploader broadcasts the end of an album sync, which re-picks
    * the album and restarts the sync timer.
    */
   private final BroadcastReceiver mRefreshAlbumsReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               refreshAlbum();
            }
         });
      }
   };
   /**
    * Bound to the main looper so refreshAlbum can hand results from its worker thread back to the
    * UI thread.
    */
   private final Handler mHandler = new Handler(Looper.getMainLooper());

   /**
    * refreshAlbum starts right away on its own thread, so its result may arrive before or after
    * createView builds the toolbar. The receiver registered here is unregistered in beforePop.
    */
   public MiniAppAlbumController(BaseActivity activity) {
      super(activity, null);
      refreshAlbum();
      LocalBroadcastManager.getInstance(activity).registerReceiver(
            mRefreshAlbumsReceiver, new IntentFilter("CloudUploader.ALBUM_SYNC_END"));
   }


   /**
    * Cancel stops future ticks and purge drops cancelled tasks. Nulling the field makes later
    * calls no-ops, and any exception is swallowed.
    */
   private void clearSyncTimer() {
      try {
         if (mSyncTimer != null) {
            mSyncTimer.cancel();
            mSyncTimer.purge();
            mSyncTimer = null;
         }
      } catch (Exception ignored) {
      }
   }


   /**
    * Throttles network refreshes: a call within 3000 ms of the last request only re-renders the
    * cached card. Example: calls at 10000 and 11500 ms differ by 1500, so the second skips the
    * request. The timestamp is set before the request, so calls made while it is in flight are
    * throttled too. Success resets it and renders. Notifications are only pulled on the
    * non-throttled path.
    */
   private void fetchNewTopCards() {
      final long now = System.currentTimeMillis();
      if (now - mLastTopCardsUpdate < 3000) {
         updateTopCard();
         return;
      }
      mLastTopCardsUpdate = now;
      CloudUploader
              .getInstance()
              .refreshTopCards()
              .onSuccess(new Promise.SuccessCallback() {
                 @Override
                 public void onSuccess(Object result) {
                    mLastTopCardsUpdate = System.currentTimeMillis();
                    updateTopCard();
                 }
              });

      CloudUploader.getInstance().pullNotificationsFromServer();
   }


   /**
    * Runs once per second from the sync timer. It shows the logo when idle and the rotating icon
    * with a status text when uploads are pending or a sync is running.
    */
   private void refreshSyncState() {
      JSONObject status = CloudUploader.getInstance().getUploadStatus();
      // The toolbar center views are left alone while selecting photos.
      if (mSelectMode) {
         return;
      }
      long latestPendingUploads;
      boolean latestInSync;
      // Status counts are used only in read-only mode or with a logged-in, unexpired session; in
      // every other case the screen is treated as idle.
      if ((Application.get().isReadOnly() || (CloudUploader.isLoggedIn() && !CloudUploader.isExpired()))) {
         latestPendingUploads = status.optLong("PendingUploads", 0);
         latestInSync = status.optBoolean("SyncInProgress", false);
      } else {
         latestPendingUploads = 0;
         latestInSync = false;
      }

      // Example: PendingUploads 0 with SyncInProgress true still counts as syncing and keeps the
      // generic text.
      boolean currentlySyncing = latestPendingUploads > 0 || latestInSync;
      if (!currentlySyncing) {
         mSyncIcon.clearAnimation();
         // Redraws the toolbar only if the icon was not already hidden, so idle ticks after the
         // first do not invalidate.
         boolean wasSyncing = mSyncIcon.getVisibility() != View.GONE;
         mSyncIcon.setVisibility(View.GONE);
         mToolbar.setCenterViews(mLogoView);
         if (wasSyncing) {
            mToolbar.invalidate();
         }
         return;
      }

      // We are syncing. So we should display an animated progress.
      String text = Application.get().isReadOnly()? StringsLocalizer.localize("Syncing photos") : StringsLocalizer.localize("Syncing your photos");
      String pl = "";
      if (latestPendingUploads > 0) {
         // With pending uploads we know how many photos are left.
         text = StringsLocalizer.localize("Syncing... (%@ photos left)", String.format("%d", (int) latestPendingUploads));
         pl = "s";
      }
      int iconSize = (int) UIUtils.dpToPx(25, getActivity());
      mSyncIcon.setDrawable(IconFactory.getIconDrawable("main/sync", StyleGuide.COLOR.PRIMARY));
      mSyncIcon.setScaleType(UIUtils.ScaleType.AspectFill);
      mSyncIcon.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint(Paint.ANTI_ALIAS_FLAG));
      mSyncIcon.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));

      // Starts the rotation only once, so ticks every second do not restart it; one full turn
      // takes 3000 ms and repeats forever.
      if (mSyncIcon.getAnimation() == null) {
         RotateAnimation rotate = new RotateAnimation(
               0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
         rotate.setRepeatCount(Animation.INFINITE);
         rotate.setRepeatMode(Animation.RESTART);
         rotate.setDuration(3000);
         mSyncIcon.startAnimation(rotate);
      }

      mSyncText.setText(StyleGuide.formatString(getActivity(), text, pl, StyleGuide.COLOR.PRIMARY));

      // Title and message depend on read-only mode: in read-only the owner's changes are syncing,
      // otherwise the user's own photos are backing up.
      final String popupTitle = Application.get().isReadOnly()? "Syncing photos" : "Backup in progress";
      String tempMessage = Application.get().isReadOnly() ? "This library’s owner made changes to their Dordanor photos. Please keep the app open until syncing is complete." : "The app is backing up your photos to keep them safe and private. Please keep the app open until backup is complete.";
      final String popupMessage = tempMessage;
      // The same listener goes on both the icon and the text, so tapping either opens the
      // explanation popup.
      View.OnClickListener showInfoPopup = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            PopupMessageDialogFragment.show(getActivity().getSupportFragmentManager(), "main/cloud_sync.svg",
                  popupTitle, popupMessage, null, "Close", null);
         }
      };
      mSyncIcon.setOnClickListener(showInfoPopup);
      mSyncText.setOnClickListener(showInfoPopup);

      mSyncIcon.setVisibility(View.VISIBLE);
      mToolbar.setCenterViews(mSyncIcon, mSyncText);
   }


   /**
    * No-op until setupGetStarted has found the video view; resumes from the position saved by
    * stopEmtpyVideo.
    */
   private void startEmptyVideo() {
      if (mVideoView == null)
         return;

      mVideoView.seekTo(mSeekTime);
      mVideoView.start();
   }


   /**
    * Records the position before pausing so the next start continues from the same frame.
    */
   private void stopEmtpyVideo() {
      if (mVideoView == null)
         return;

      mSeekTime = mVideoView.getCurrentPosition();
      mVideoView.pause();
   }


   /**
    * mNotifView stays null until createToolbarRightButtons runs, so early broadcasts are ignored.
    */
   private void updateNotificationIcon() {
      if (mNotifView == null) {
         return;
      }
      boolean hasUnreadNotifications = CloudUploader.getInstance().hasNotifications();
      mNotifView.setImageResource(hasUnreadNotifications ? R.drawable.notification_dot : R.drawable.notification);
      mNotifView.postInvalidate();
   }


   @Override
   protected void afterAlbumLoaded() {
      // An empty album leaves select mode, hides the grid and right toolbar buttons, and plays the
      // how-to video. The base class's post-load step runs only when there are photos.
      if (mAnnotatedQuads.size() == 0) {
         onSelectPhotos(false);
         mAlbumView.setVisibility(View.GONE);
         if (mToolbarRightViews != null) {
            for (View v: mToolbarRightViews) {
               v.setVisibility(View.GONE);
            }
         }
         mEmptyView.setVisibility(View.VISIBLE);
         startEmptyVideo();
      } else {
         mEmptyView.setVisibility(View.GONE);
         stopEmtpyVideo();
         mAlbumView.setVisibility(View.VISIBLE);
         if (mToolbarRightViews != null) {
            for (View v: mToolbarRightViews) {
               v.setVisibility(View.VISIBLE);
            }
         }
         super.afterAlbumLoaded();
      }
   }

   @Override
   public boolean allowDefaultPopups() {
      return true;
   }


   @Override
   public void beforePop() {
      // Cancelling the timer here stops one-second UI ticks after the controller is popped. The
      // album-sync receiver registered in the constructor is removed here too.
      super.beforePop();
      clearSyncTimer();
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshAlbumsReceiver);
   }


   /**
    * Two grid actions: reorder, which opens photo reordering, and the shared delete action.
    */
   @Override
   public List<ActionGridView.ActionItem> buildActionButtons() {
      final BaseMainActivity activity = (BaseMainActivity)getActivity();
      ArrayList<ActionGridView.ActionItem> actions = new ArrayList<>();

      actions.add(new ActionGridView.ActionItem(
            StringsLocalizer.Localize("Reorder"),
            IconFactory.getIconDrawable("menu/reorder"),
            new ActionGridView.ActionItemClickListener() {
               @Override
               public void performAction(List<AnnotatedQuad> quads) {
                  onPhotoReorder();
               }
            }));

      actions.add(ActionGridView.createDeleteAction(this));

      return actions;
   }

   @Override
   protected DrawableView createToolBarLeftButton() {
      // The left button opens the navigation menu.
      final BaseActivity activity =  getActivity();
      // Tapping the icon opens the activity's side menu; 4 dp padding is added on each side.
      DrawableView menuButton = DrawableView.createWithIcon(activity, "navigation/hamburger", StyleGuide.COLOR.TITLE);
      menuButton.setBackground(StyleGuide.createTouchIndicator(true));
      int padding = UIUtils.dpToPxi(4, activity);
      menuButton.setPadding(padding, padding, padding, padding);
      menuButton.setClickable(true);
      menuButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            BaseMainActivity.openSideMenu(activity);
         }
      });

      return menuButton;
   }

   @Override
   protected List<View> createToolbarRightButtons() {
      // The base class may return null, so a fresh list is used in that case before the
      // notification button is appended.
      List<View> buttons = super.createToolbarRightButtons();
      if (buttons == null) {
         buttons = new LinkedList<>();
      }

      // Assigning the field before updateNotificationIcon lets the icon show the dot or plain bell
      // right away.
      mNotifView = new ImageView(getActivity());
      updateNotificationIcon();
      int size = UIUtils.dpToPxi(40, Application.get());
      mNotifView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
      int padding = UIUtils.dpToPxi(6, Application.get());
      mNotifView.setPadding(padding, padding, padding, padding);
      mNotifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      mNotifView.setBackgroundResource(R.drawable.search_box_bg);
      mNotifView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            NotificationCenterDialog dialog = new NotificationCenterDialog(getActivity());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface dialog) {
                  // Closing the notification center refetches top cards, subject to the 3-second
                  // throttle in fetchNewTopCards.
                  fetchNewTopCards();
               }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "NotificationCenter");
         }
      });
      buttons.add(mNotifView);

      return buttons;
   }


   /**
    * Builds on the base layout: a logo toolbar, sync views kept ready for refreshSyncState, the
    * empty view with its video and top-card slot, and a banner footer on the grid. It returns null
    * if the base does.
    */
   @Override
   public View createView() {
      LinearLayout root = (LinearLayout)super.createView();
      if (root == null) {
         return null;
      }
      Context ctx = root.getContext();

      mLogoView = new DrawableView(ctx);
      ((DrawableView)mLogoView).setDrawable(ctx.getDrawable(R.drawable.app_logo));
      // The logo is the default center view; refreshSyncState swaps in the sync icon and text
      // while syncing.
      mToolbar.setCenterViews(mLogoView);
      mLogoView.setBackground(null);
      mLogoView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EventLogger.logEvent("APPTITLE_CLICKED");
         }
      });

      // Created here but added to the toolbar only by refreshSyncState while a sync is running.
      mSyncIcon = new DrawableView(ctx);
      mSyncText = new TextView(ctx);

      LayoutInflater inflater = LayoutInflater.from(ctx);
      mEmptyView = (ViewGroup) inflater.inflate(R.layout.empty_album, root, false);
      Label createButton = mEmptyView.findViewById(com.dordanor.base.R.id.confirm);
      createButton.setText(StringsLocalizer.localize(getStartScanningText()));
      createButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onTakePhoto();
         }
      });
      // Must follow the inflation of mEmptyView, since setupGetStarted looks up the video view
      // inside it.
      setupGetStarted();

      mEmptyView.setVisibility(View.GONE);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // A bottom margin the height of the navigation bar keeps the empty view's content above the
      // system bar.
      lp.bottomMargin = UIUtils.getNavBarHeight(getActivity());
      root.addView(mEmptyView, lp);

      // Must be assigned before fetchNewTopCards, because a throttled call runs updateTopCard
      // synchronously and that writes into this container.
      mTopCardContainer = mEmptyView.findViewById(R.id.topcard_container);

      getHeaderView().setVisibility(View.GONE);
      fetchNewTopCards();

      getGridView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
         @Override
         public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The toolbar stays flat while the grid is at the top and gets elevation 20 once it
            // scrolls.
            mToolbar.setElevation(scrollY == 0? 0 : 20f);
         }
      });

      // The footer banner is inflated against the grid's content view for layout params but not
      // attached there; setFooterView installs it. Both cards lose their corner radius and take
      // the light background color.
      View footer = LayoutInflater.from(ctx).inflate(
            R.layout.album_item_amazon_banner, (ViewGroup) getGridView().getContentView(), false);
      CardView bannerContainer = (CardView) footer.findViewById(R.id.banner_container);
      bannerContainer.setRadius(0);
      CardView imageContainer = (CardView) footer.findViewById(R.id.image_container);
      imageContainer.setRadius(0);
      imageContainer.setBackgroundColor(ctx.getColor(R.color.light_bg_miniapps));
      bannerContainer.setBackgroundColor(ctx.getColor(R.color.light_bg_miniapps));
      bannerContainer.setPreventCornerOverlap(true);
      bannerContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens a web link built from a string resource plus the "_in_album_banner" suffix and
            // logs the click.
            i.setData(Uri.parse(ctx.getString(R.string.amazon_url) + "_in_album_banner"));
            EventLogger.logEvent("SEND_TO_AMAZON");
            ctx.startActivity(i);
         }
      });
      getGridView().setFooterView(footer);

      return root;
   }


   @Override
   public void didAppear() {
      super.didAppear();
      // isSelectMode comes from the base class; top cards are not refreshed while photos are being
      // selected.
      if (!isSelectMode) {
         fetchNewTopCards();
      }
      // Paired with the unregister in willDisappear.
      LocalBroadcastManager.getInstance(Application.get()).registerReceiver(
            mNotificationUpdatedReceiver, new IntentFilter("CloudUploader.NOTIFICATION_UPDATE"));
   }


   protected String getStartScanningText() {
      return "Start scanning";
   }


   @Override
   public void onPause() {
      super.onPause();
      stopEmtpyVideo();
   }


   @Override
   public void onResume() {
      super.onResume();
      startEmptyVideo();
   }

   @Override
   public void onSelectPhotos(boolean allow, ConfirmBar.ConfirmActionProvider confirmActionProvider, boolean showToolbar) {
      super.onSelectPhotos(allow, confirmActionProvider, showToolbar);
      mSelectMode = allow;
      if (!allow) {
         mToolbar.setCenterViews(mLogoView);
      }
      View headerView = getGridView() == null ? null : getGridView().getHeaderView();
      if (headerView != null) {
         Drawable foreground = allow ? new ColorDrawable(0xaaffffff) : null;
         headerView.setForeground(foreground);
         headerView.setEnabled(!allow);
      }
   }


   /**
    * Builds the album options sheet from a JSON asset, returning early if there is no album or the
    * asset cannot be loaded. Each chosen action first pops the top controller off the stack, then
    * matches its name without regard to case.
    */
   @Override
   protected void onShowOtherOptions() {
      if (mAlbum == null) {
         return;
      }

      EventLogger.logEvent("ALBUM_OPTIONS");
      String actionsSource = AssetsUtils.loadJsonFromAssets(getActivity(), "album_menu_actions.json");
      if (actionsSource == null) {
         Log.w("AlbumController", "Unable to load json for album menu");
         return;
      }

      NataliTaliMemo memo = new NataliTaliMemo(getActivity(), actionsSource, new NataliTaliMemo.OnActionListener() {
         @Override
         public void onAction(String action) {
            MiniAppAlbumController.this.getActivity().getControllerStack().pop();
            if (action.equalsIgnoreCase("REORDER")) {
               onPhotoReorder();
            }
            if (action.equalsIgnoreCase("DELETE_PHOTOS"))  {
               // Enters select mode with a delete confirm bar built with threshold 1; confirming
               // deletes the currently selected photos.
               onSelectPhotos(true, new DeleteConfirmActionProvider(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     onDelete(getSelectedPhotos());
                  }
               }, 1));
            }
            if (action.equalsIgnoreCase("DORDANOR"))  {
               Utils.openDordanorPromotionPage(getActivity());
            }
         }
      });
      PopupMessageController.showFromBottom(getActivity(), memo);
   }


   /**
    * Picks the album on a worker thread: with several albums the library merges them and lists
    * again; with none it creates a new album file. The main-thread part reloads the album and
    * replaces any running sync timer.
    */
   void refreshAlbum() {
      new Thread(new Runnable() {
         @Override
         public void run() {
            Library library = Library.getDefault();
            File[] albums = library.listAlbums(true);
            if (albums.length > 1) {
               // Merge multiple albums into a single album.
               library.mergeToOneAlbum();
               albums = library.listAlbums(true);
            }

            if (albums.length > 0) {
               mAlbumPath = albums[0];
            } else {
               mAlbumPath = Library.getDefault().newAlbumFile();
            }
            // The toolbar may not exist yet when this runs from the constructor, hence the null
            // check; postInvalidate is safe to call off the UI thread.
            if (mToolbar != null) {
               mToolbar.postInvalidate();
            }

            mHandler.post(new Runnable() {
               @Override
               public void run() {
                  reloadAlbum(null);

                  // Now that the album is loaded lets set a timer in order to know when we are syncing
                  // and what kind of syncing we are doing.
                  clearSyncTimer();
                  // First tick fires at once, then every 1000 ms on the timer thread. Each tick
                  // posts to the UI thread, and exceptions from refreshSyncState are dropped
                  // there.
                  mSyncTimer = new Timer();
                  mSyncTimer.schedule(new TimerTask() {
                     @Override
                     public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              try {
                                 refreshSyncState();
                              } catch (Exception ignored) {
                              }
                           }
                        });
                     }
                  }, 0, 1000);
               }
            });
         }
      }).start();
   }


   /**
    * Sets up the how-to video in the empty view. It clips the video to corners rounded by 5 dp,
    * loads the video and subtitle JSON from assets, and loops playback once the player is
    * prepared.
    */
   protected void setupGetStarted() {
      mVideoView = mEmptyView.findViewById(R.id.video);
      mVideoView.setOutlineProvider(new ViewOutlineProvider() {
         @Override
         public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.dpToPxi(5, view.getContext()));
         }
      });
      mVideoView.setClipToOutline(true);

      final String videoUri = FileUtils.pathForAsset("Images/howto_video.mp4", getActivity());
      mVideoView.setVideoURI(Uri.parse("file://" + videoUri));

      JSONArray subtitles = null;
      String subtitlesJSON = AssetsUtils.loadJsonFromAssets(getActivity(), "howto_subtitles.json");
      try {
         subtitles = new JSONArray(subtitlesJSON);
      } catch (JSONException e) {
         // On a parse failure, subtitles stay null and that null is passed on to
         // addSubtitlesToVideo.
         Log.w("MiniAppAlbumController", "Error loading subtitles for howto video: " + e.getMessage());
      }
      UIUtils.addSubtitlesToVideo(mEmptyView, subtitles);

      mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
         @Override
         public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
         }
      });

      // Playback starts here even though the empty view is still hidden; afterAlbumLoaded and the
      // lifecycle methods pause and resume it later.
      mVideoView.start();
   }


   /**
    * Builds a card from the uploader's next top card and sets it as the grid header.
    * TOP_CARD_CREATED is logged only when the header is not already a card with the same
    * Identifier. The empty view's slot is refilled only while the album has no photos.
    */
   @Override
   public void updateTopCard() {
      JSONObject topCard = CloudUploader.getInstance().getNextTopCard();
      BaseActivity activity = getActivity();

      View topCardView = UIUtils.createTopCard(topCard, (BaseMainActivity)getActivity(), this);
      if (topCardView != null) {
         topCardView.setBackground(AppCompatResources.getDrawable(activity, R.drawable.topcard_bg));
      }
      View topCardInGrid = getGridView().getHeaderView();
      if (topCard != null) {
         final String card = topCard.optString("Identifier", "Unknown");
         if (!(topCardInGrid instanceof TopCardView) || ((TopCardView)topCardInGrid).getKey().equals(card) == false) {
            EventLogger.logEvent("TOP_CARD_CREATED", "CardIdentifier", topCard.optString("Identifier", "Unknown"));
         }
      }

      getGridView().setHeaderView(topCardView, (int) activity.getResources().getDimension(R.dimen.album_title_padding));
      getGridView().reload();

      // Animates the following add or remove in the empty view.
      TransitionManager.beginDelayedTransition(mEmptyView);
      if (mTopCardContainer.getChildAt(0) instanceof TopCardView) {
         mTopCardContainer.removeViewAt(0);
      }
      if (mAnnotatedQuads != null && mAnnotatedQuads.size() > 0) {
         return;
      }
      if (topCardView != null) {
         // A second view is built because the first is now the grid header, and an Android view
         // can have only one parent.
         topCardView = UIUtils.createTopCard(topCard, (BaseMainActivity) getActivity(), this);
         if (topCardView != null) {
            topCardView.setBackground(activity.getDrawable(R.drawable.topcard_bg));
         }
         mTopCardContainer.addView(topCardView, 0);
      }
   }


   /**
    * Resumes the empty-view video when the screen is about to show; this is a no-op before
    * setupGetStarted.
    */
   @Override
   public void willAppear() {
      super.willAppear();
      startEmptyVideo();
   }


   /**
    * Saves the video position and stops listening for notification updates until the next
    * didAppear.
    */
   @Override
   public void willDisappear() {
      super.willDisappear();
      stopEmtpyVideo();
      LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mNotificationUpdatedReceiver);
   }


   /**
    * Confirm bar for deleting a selection; the threshold passed in goes straight to the base
    * min/max provider.
    */
   private static class DeleteConfirmActionProvider
         extends ConfirmBar.MinMaxConfirmActionProvider {
      private DeleteConfirmActionProvider(final View.OnClickListener deleteAction, int deleteThreshold) {
         super(deleteAction, deleteThreshold);
      }

      @Override
      public String getConfirmText(int selectedCount) {
         // Example: 1 selected gives the singular label; 3 selected gives the plural format with 3
         // filled in.
         if (selectedCount == 1) {
            return StringsLocalizer.localize("Delete photo");
         } else {
            return String.format(StringsLocalizer.localize("Delete %d photos"), selectedCount);
         }
      }
   }
}
