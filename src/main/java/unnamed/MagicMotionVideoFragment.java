/*
 * Screen that shows a still image taken from the "image_path" argument, runs loading work in
 * view-lifecycle coroutines, and lets the user save the file at imagePath to the shared gallery or
 * close. onCreateView binds the views, sets the window bar appearance, wires the close and save
 * clicks, starts the overlay animation and the first loading message, and launches
 * MagicMotionCoroutine into loadingJob. onViewCreated then launches FaceCountCoroutine with the
 * face count. saveVideo and handleClose both depend on imagePath, and saved records a successful
 * save so that closing no longer asks for confirmation.
 */
package unnamed;


import androidx.viewbinding.ViewBindings;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.dordanor.Core.FileUtils;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

public final class MagicMotionVideoFragment extends FragmentHolder {
   /**
    * Non-null only between onCreateView and onDestroyView; each use first calls getClass() on it,
    * so a null binding fails at once with NullPointerException.
    */
   public VideoViewBinding binding;
   /**
    * Set after a successful save; once true, handleClose skips the keep-your-video prompt.
    */
   public boolean saved;
   /**
    * Path of the file that saveVideo copies and onDestroyView deletes; while it is null, saving
    * does nothing and closing needs no confirmation.
    */
   public String imagePath;
   /**
    * Handle of the MagicMotionCoroutine launched in onCreateView; a recreated view cancels the
    * previous job before replacing it.
    */
   public JobHandle2 loadingJob;
   /**
    * onCreateView shows entry 0 right away.
    */
   public static final List loadingMessages = CollectionUtils2.asList(new String[]{"Hang tight! Just leave the app open - it’ll take up to 30 seconds.", "The video will be saved to your device, not your Keepsake account.", "Fresh from the lab—experimental, but magical.", "This memory-filled video will be ready to share soon!", "So exciting! You’re one of the first to try this new feature."});

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Calling getClass() on a null value throws NullPointerException, so this call and the later
      // getClass() calls act as non-null checks.
      inflater.getClass();
      View view = inflater.inflate(R.layout.magic_motion_video_fragment, container, false);
      // missingId is advanced before each lookup, so if a lookup returns null it names the view
      // that was missing for the failure message.
      int missingId = R.id.background_image;
      ImageView backgroundImage = (ImageView) ViewBindings.findChildViewById(view, R.id.background_image);
      if (backgroundImage != null) {
         missingId = R.id.close_button;
         ImageView closeButton = (ImageView) ViewBindings.findChildViewById(view, R.id.close_button);
         if (closeButton != null) {
            missingId = R.id.overlay_container;
            LinearLayout overlayContainer = (LinearLayout) ViewBindings.findChildViewById(view, R.id.overlay_container);
            if (overlayContainer != null) {
               missingId = R.id.overlay_icon;
               ImageView overlayIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.overlay_icon);
               if (overlayIcon != null) {
                  missingId = R.id.overlay_text;
                  LocalizedTextView overlayText = (LocalizedTextView) ViewBindings.findChildViewById(view, R.id.overlay_text);
                  if (overlayText != null) {
                     missingId = R.id.save_button;
                     ImageView saveButton = (ImageView) ViewBindings.findChildViewById(view, R.id.save_button);
                     if (saveButton != null) {
                        missingId = R.id.toolbar;
                        ConstraintLayout toolbar = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.toolbar);
                        if (toolbar != null) {
                           missingId = R.id.video_view;
                           VideoView videoView = (VideoView) ViewBindings.findChildViewById(view, R.id.video_view);
                           if (videoView != null) {
                              this.binding = new VideoViewBinding((FrameLayout) view, backgroundImage, closeButton, overlayContainer, overlayIcon, overlayText, saveButton, toolbar, videoView, 1);
                              // The background is decoded from the file named by the required
                              // "image_path" argument; a missing argument fails at the getClass()
                              // check below.
                              String imageFile = this.requireArguments().getString("image_path");
                              imageFile.getClass();
                              VideoViewBinding currentBinding = this.binding;
                              currentBinding.getClass();
                              ((ImageView) currentBinding.backgroundImage).setImageBitmap(BitmapFactory.decodeFile(imageFile));
                              Window window = this.requireActivity().getWindow();
                              View decorView = window.getDecorView();
                              KeyboardController keyboardController = new KeyboardController(decorView);
                              // Picks the insets controller by API level, with 35 and up, 30 to
                              // 34, and older each getting their own class; both light-bar
                              // settings are then passed false.
                              int sdk = Build.VERSION.SDK_INT;
                              InsetsControllerImpl insetsController;
                              if (sdk >= 35) {
                                 insetsController = new InsetsControllerApi35(window, keyboardController);
                              } else if (sdk >= 30) {
                                 insetsController = new InsetsControllerApi30(window, keyboardController);
                              } else {
                                 insetsController = new InsetsControllerLegacy(window, keyboardController);
                              }
                              insetsController.setLightStatusBars(false);
                              insetsController.setLightNavigationBars(false);
                              // Visibility 8 is View.GONE, so the toolbar takes no space in the
                              // layout.
                              currentBinding = this.binding;
                              currentBinding.getClass();
                              ((ConstraintLayout) currentBinding.toolbar).setVisibility(8);
                              // The close and save buttons share ViewClickListener and are told
                              // apart by the index 0 or 1 passed along with the fragment.
                              currentBinding = this.binding;
                              currentBinding.getClass();
                              ((ImageView) currentBinding.closeButton).setOnClickListener(new ViewClickListener(this, 0));
                              currentBinding = this.binding;
                              currentBinding.getClass();
                              ((ImageView) currentBinding.saveButton).setOnClickListener(new ViewClickListener(this, 1));
                              currentBinding = this.binding;
                              currentBinding.getClass();
                              Drawable drawable = ((ImageView) currentBinding.overlayIcon).getDrawable();
                              // Only an AnimatedVectorDrawable is started; any other drawable
                              // stays static.
                              if (drawable instanceof AnimatedVectorDrawable) {
                                 ((AnimatedVectorDrawable) drawable).start();
                              }

                              // Cancelling any earlier job keeps two loading coroutines from
                              // running when the view is created again.
                              JobHandle previousJob = this.loadingJob;
                              if (previousJob != null) {
                                 previousJob.cancel(null);
                              }

                              currentBinding = this.binding;
                              currentBinding.getClass();
                              LocalizedTextView messageView = (LocalizedTextView) currentBinding.overlayText;
                              // The first message is shown immediately, while the runnable posted
                              // next runs on the UI thread after this method returns.
                              String firstMessage = (String) loadingMessages.get(0);
                              messageView.setFormattedText(firstMessage);
                              currentBinding = this.binding;
                              currentBinding.getClass();
                              ((LocalizedTextView) currentBinding.overlayText).post(new TaskRunner4(11, this));
                              LifecycleOwner owner = this.getViewLifecycleOwner();
                              owner.getClass();
                              // Launched in the view lifecycle scope so it ends with the view; the
                              // handle is kept so a later onCreateView can cancel it.
                              this.loadingJob = CoroutineScopes.launch(LifecycleOwnerKt.getLifecycleScope(owner), null, null, new MagicMotionCoroutine(this, null), 3);
                              currentBinding = this.binding;
                              currentBinding.getClass();
                              FrameLayout root = (FrameLayout) currentBinding.root;
                              root.getClass();
                              return root;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      // Reached when any lookup returned null, with missingId holding that view's ID.
      Checks.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
      return null;
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      // Removes the file at imagePath when the view goes away, saved or not; the boolean returned
      // by delete is ignored.
      String path = this.imagePath;
      if (path != null) {
         new File(path).delete();
      }

      // Clearing the binding drops the view references, and any later use fails at its getClass()
      // check.
      this.binding = null;
   }

   public final void saveVideo() {
      String videoPath = this.imagePath;
      if (videoPath == null) {
         return;
      }

      Log.d("MagicMotion", "Save button clicked");
      File videoFile = new File(videoPath);
      String videoFileName = videoFile.getName();
      // Leaving this labeled block by break means failure and falls through to the error popup
      // below, while success returns from inside it.
      saveFailed: {
         try {
            Uri uri;
            OutputStream output;
            DelayedTask3 publishTask;
            // From API 29 the copy goes through MediaStore into a subfolder of Pictures; older
            // versions write straight into the public Pictures folder.
            if (Build.VERSION.SDK_INT >= 29) {
               String folderPath = Environment.DIRECTORY_PICTURES + "/Keepsake Videos";
               Context context = BaseApplication.instance;
               context.getClass();
               ContentResolver resolver = context.getContentResolver();
               ContentValues values = new ContentValues();
               values.put("_display_name", videoFileName);
               values.put("mime_type", "video/mp4");
               values.put("relative_path", folderPath);
               // is_pending keeps the row hidden from other apps while the copy is being written.
               values.put("is_pending", Integer.valueOf(1));
               try {
                  uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
               } catch (Exception e) {
                  // If the insert into Pictures throws, the same row is retried under DCIM/Camera,
                  // and a second failure reaches the outer catch.
                  values.put("relative_path", Environment.DIRECTORY_DCIM + "/Camera");
                  uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
               }
               // A null uri from insert throws here and is handled by the outer catch as a failed
               // save.
               Objects.requireNonNull(uri);
               output = resolver.openOutputStream(uri);
               publishTask = new DelayedTask3(13, resolver, uri);
            } else {
               String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Keepsake Videos";
               // A folder that cannot be created aborts the save before any copying.
               if (!FileUtils.createFolderIfNeeded(new File(folderPath))) {
                  break saveFailed;
               }
               File videoFileForCopy = new File(folderPath, videoFileName);
               output = new FileOutputStream(videoFileForCopy);
               uri = Uri.fromFile(videoFileForCopy);
               // No MediaStore row exists on this path, so there is nothing to publish or delete.
               publishTask = null;
            }

            InputStream input = null;
            try {
               input = new FileInputStream(videoFile);
               // Copies in 1024-byte chunks; read returns -1 at the end of the file, which stops
               // the loop.
               byte[] buf = new byte[1024];
               while (true) {
                  int read = input.read(buf);
                  if (read <= 0) {
                     break;
                  }
                  output.write(buf, 0, read);
               }
               input.close();
               output.flush();
               output.close();
            } catch (Exception copyError) {
               // Both streams are closed, and a pending row is removed rather than left hidden.
               try { if (input != null) input.close(); } catch (Exception ignored) { }
               try { output.close(); } catch (Exception ignored) { }
               if (publishTask != null) {
                  BaseApplication.instance.getContentResolver().delete(uri, null, null);
               }
               // Rethrowing sends the failure to the outer catch, which logs it and leaves the
               // labeled block.
               throw copyError;
            }
            // publishTask runs only after a complete copy, while the pre-29 path passes the file
            // uri to PhotoUtils.scanMediaFile instead.
            if (publishTask != null) {
               publishTask.run();
            } else {
               PhotoUtils.scanMediaFile(uri);
            }
         } catch (Exception e) {
            Log.w("PhotoUtils", "Error saving video " + e.getMessage());
            break saveFailed;
         }

         // On success the event is logged, the confirmation popup is shown, and saved is set so
         // that closing no longer prompts.
         EventLogger.logEvent("GENAI_VIDEO_SAVED");
         AlertPopup.MessagePopupFragment message = new AlertPopup.MessagePopupFragment(R.drawable.main_magic_motion, "Video saved to your device’s gallery");
         message.onDismissListener = new DismissHandler(this, 0);
         message.keepVectorTint = true;
         message.showIn(this.requireActivity());
         this.saved = true;
         return;
      }

      // Failure path: the generic error popup is posted to the UI thread.
      Activity activity = this.requireActivity();
      PopupCallbacks callbacks = new PopupCallbacks();
      if (activity != null) {
         activity.runOnUiThread(new MultiTaskRunnable2(activity, "Unknown Error", callbacks, null, 9));
      }
   }

   public final void handleClose() {
      // Asks before closing only when a file exists and has not been saved; indexes 0 and 1 are
      // passed in the same order as the Save and Close anyway labels.
      if (!this.saved && this.imagePath != null) {
         PopupFragment popup = new AlertPopup(R.drawable.main_warning, "Keep your video", "To keep this video, save it to your device or share it before closing. Videos aren’t saved in your Keepsake account.", "Save", "Close anyway", new CloseConfirmAction(this, 0), new CloseConfirmAction(this, 1));
         FragmentManager childFragmentManager = this.getChildFragmentManager();
         childFragmentManager.getClass();
         popup.showPopup(childFragmentManager, "POPUP");
         return;
      }
      // Otherwise the screen closes at once.
      this.getScreenHost().close();
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      view.getClass();
      super.onViewCreated(view, savedInstanceState);
      String imageFile = this.requireArguments().getString("image_path");
      imageFile.getClass();
      // faces_count defaults to 0 when it is absent.
      int facesCount = this.requireArguments().getInt("faces_count", 0);
      LifecycleOwner owner = this.getViewLifecycleOwner();
      owner.getClass();
      // This coroutine runs alongside the loading job started in onCreateView and is not stored,
      // so only the view lifecycle ends it.
      CoroutineScopes.launch(LifecycleOwnerKt.getLifecycleScope(owner), null, null, new FaceCountCoroutine(this, imageFile, facesCount, null), 3);
   }
}
