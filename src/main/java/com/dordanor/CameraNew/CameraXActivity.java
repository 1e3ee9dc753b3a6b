/*
 * Runs a CameraX capture screen that binds a preview and a high-resolution ImageCapture to the
 * activity lifecycle, takes or imports photos into an album folder, and returns the list of shot
 * files when it finishes. onCreate builds the camera fragment, camera selector, camera provider
 * and ShotSession. onStart checks the camera permission and calls bindUseCases, and onStop unbinds
 * everything. Shared fields such as processMode, albumFolder, shotSession, hasCapturedPhoto and
 * photoCount drive the toolbar through updateControls. switchToBackPhoto saves the current mode
 * and folder into pendingProcessMode and previousAlbumFolder, and applyPendingMode later restores
 * them, so the two must be called in that order.
 */
package com.dordanor.CameraNew;

import unnamed.Strings;




import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewbinding.ViewBindings;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.camera2.interop.CaptureRequestOptions;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.extensions.ExtensionsManager;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.dordanor.Camera.CaptureIndicatorDrawable;
import com.dordanor.Camera.QuadPostProcessor;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.ColorizeApplication;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;
import com.dordanor.Utilities.MetadataUtils;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import unnamed.ShotSession;
import unnamed.CameraPresenter;
import unnamed.CameraToolbarBinding;
import unnamed.CameraDoneBinding;
import unnamed.ColorizeOverlay;
import unnamed.StringUtils;
import unnamed.FancyAnimationView;
import unnamed.CameraEventReceiver;
import unnamed.PopupFragment;
import unnamed.TaskRunnable2;
import unnamed.Prefs;
import unnamed.ForcedFlagNode;
import unnamed.CameraOrientationListener;
import unnamed.CameraFocusTouchListener;
import unnamed.CameraXActionRunnable;
import unnamed.DeferredActionRunnable;
import unnamed.CaptureRetryTask;
import unnamed.WrongMediaReceiver;
import unnamed.MediaUtils;
import unnamed.ValueSupplier2;
import unnamed.BaseApplication;
import unnamed.CameraCallback;
import unnamed.JsonBuilder;
import unnamed.ClickHandler3;
import unnamed.ShutterInteractionListener;
import unnamed.AssetUtils;
import unnamed.EventLogger;
import unnamed.CameraResultCallback;
import unnamed.FileDeleter;
import unnamed.FileMapper;
import unnamed.ProviderErrorHandler;
import unnamed.QuadRecord;
import unnamed.CameraFragment;
import unnamed.ScreenUtils;
import unnamed.UiUtils;
import unnamed.ModeIntroPopupTask;
import unnamed.TaggedHolder;
import unnamed.Edge;
import unnamed.DispatchRunnable3;
import unnamed.FormLayout;
import unnamed.LoadingDialogFragment;
import unnamed.ThrowHelpers;
import unnamed.WorkerHandler;
import unnamed.CaptureResultCallback;
import unnamed.SurpriseClickListener;
import unnamed.CameraStateObserver;
import unnamed.AlertTask;
import unnamed.BaseActivity;
import unnamed.ResumeReceiver;
import unnamed.EarlyShotCallback;
import unnamed.CloudUploader;

public class CameraXActivity extends BaseActivity implements CameraPresenter, QuadPostProcessor.QuadProcessingListener {
    /**
     * Ids are generated once per process. The container, overlay and no-permission views are found
     * by these ids, so each is added at most once and can be removed again later.
     */
    public static final int containerViewId = View.generateViewId();
    public static final int overlayViewId = View.generateViewId();
    public static final int noPermissionViewId = View.generateViewId();
    /**
     * 5120x3840 is a 4:3 size, matching the 4:3 aspect strategy used in bindUseCases. With this
     * fallback rule CameraX takes the closest supported size below the target, and only looks
     * above it when nothing smaller is available.
     */
    public static final ResolutionStrategy targetResolution = new ResolutionStrategy(new Size(5120, 3840), ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER);
    public PreviewView previewView;
    public CameraOrientationListener orientationListener;
    public ImageCapture imageCapture;
    public CameraFragment cameraFragment;
    public CameraSelector cameraSelector;
    public Preview previewUseCase;
    public CameraControl camera;
    public File albumFolder;
    public ShotSession shotSession;
    public ExecutorService executor;
    public final LoadingDialogFragment fixingFragment = new LoadingDialogFragment();
    public TextView importButton;
    public boolean photoPopupShown;
    public ImageView surpriseView;
    /**
     * Gets one entry per photo in onPhotoTaken. onBackPhotoCaptured reads its last entry, and
     * finish turns the list into the "ShotsList" result extra.
     */
    public final ArrayList shotFiles = new ArrayList<>();
    public final LinkedList captureQueue = new LinkedList<>();
    public PopupWindow focusTask;
    public final WrongMediaReceiver wrongMediaReceiver;
    public int photoCount;
    public CameraToolbarBinding toolbarViews;
    public AlgoUtils.PROCESS_MODE processMode;
    public final CameraEventReceiver quadDetectionReceiver;
    /**
     * takePicture stores the current time here. A non-zero value at the next takePicture call
     * makes that call wait 250 ms and try again.
     */
    public long lastCaptureTime;
    public boolean tutorialShown;
    public File previousAlbumFolder;
    public boolean singleShot;
    public AlgoUtils.PROCESS_MODE pendingProcessMode;
    /**
     * Set to true in onBackPhotoCaptured. applyPendingMode reads it to decide whether the
     * session's zoomRange is kept or cleared.
     */
    public final AtomicBoolean backPhotoPending;
    public String lastPhotoName;
    public int captureCounter;
    /**
     * Drives updateControls: the close button, the counter colour and whether the done button is
     * enabled all depend on it.
     */
    public boolean hasCapturedPhoto;
    public final CameraEventReceiver counterReceiver;
    public boolean permissionAsked;
    public Camera cameraBinding;
    /**
     * Goes up by one for each photo in onPhotoTaken and down by one when post-processing fails.
     * finish returns it as the "ShotCount" extra.
     */
    public int totalShots;
    public final CameraCallback shotCallback;
    public final TaggedHolder backShotCallback;
    public final ActivityResultLauncher importLauncher;
    public final ActivityResultLauncher pickerLauncher;
    /**
     * Lets a held volume-up key fire the shutter only once, even though key repeat sends many
     * ACTION_DOWN events.
     */
    public boolean volumeKeyDown;
    public final ForcedFlagNode backPressCallback;
    public ProcessCameraProvider cameraProvider;

    /**
     * Both result launchers are registered here, during construction, because the ActivityResult
     * API only accepts registrations made before the activity is started. permissionAsked starts
     * as true so that onStart asks for the camera permission only once per instance.
     */
    public CameraXActivity() {
        int previewId = MediaUtils.previewViewId;
        this.wrongMediaReceiver = new WrongMediaReceiver(this);
        this.surpriseView = null;
        this.photoCount = 0;
        this.processMode = AlgoUtils.PROCESS_MODE.COLORIZE;
        this.quadDetectionReceiver = new CameraEventReceiver(this, 0);
        this.tutorialShown = false;
        this.albumFolder = null;
        this.previousAlbumFolder = null;
        this.singleShot = false;
        this.pendingProcessMode = null;
        this.backPhotoPending = new AtomicBoolean(false);
        this.lastPhotoName = null;
        this.captureCounter = 0;
        this.hasCapturedPhoto = false;
        this.counterReceiver = new CameraEventReceiver(this, 1);
        this.permissionAsked = true;
        this.totalShots = 0;
        this.shotCallback = new CameraCallback(15, this);
        this.backShotCallback = new TaggedHolder(19, this);
        // GetMultipleContents returns a list of Uris and GetContent returns a single Uri. Both
        // results go to CameraResultCallback, told apart by its second argument.
        this.importLauncher = this.registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), new CameraResultCallback(this, 0));
        this.pickerLauncher = this.registerForActivityResult(new ActivityResultContracts.GetContent(), new CameraResultCallback(this, 1));
        this.volumeKeyDown = false;
        this.backPressCallback = new ForcedFlagNode(false);
    }

    @Override
    public final QuadPostProcessor createOverlay() {
        return new ColorizeOverlay(this, true, this);
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it toggles the help and import
     * buttons and, when the fragment exists, the shutter. showTutorial calls it with false before
     * posting the mode intro popup.
     */
    public final void setControlsEnabled(boolean enabled) {
        if (!this.isFinishing()) {
            ((ImageView) this.toolbarViews.help).setEnabled(enabled);
            this.importButton.setEnabled(enabled);
            CameraFragment fragment = this.cameraFragment;
            if (fragment != null) {
                fragment.setShutterEnabled(enabled);
            }

        }
    }

    /**
     * Copies the content at uri into a temp file inside albumFolder, then renames it to the name
     * from createPhotoFile and writes the EXIF description for the current mode. Each failing step
     * throws an Exception whose message names that step, and the input stream is closed on every
     * path.
     */
    public final File importPhoto(Uri uri) throws Exception {
        InputStream input = null;

        // A FileNotFoundException here and a null stream from the resolver both end in the same
        // "Unable to import file" exception below.
        try {
            input = this.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            // reported by the null check below
        }

        if (input == null) {
            throw new Exception("Unable to import file: " + uri);
        } else {
            File photoFile = this.createPhotoFile();
            if (this.albumFolder.exists() || this.albumFolder.mkdirs()) {
                File tempFile;
                try {
                    // The temp file is created in the target folder itself so the final renameTo
                    // stays inside one directory. renameTo cannot move a file across filesystems.
                    tempFile = File.createTempFile("temp_", null, this.albumFolder);
                } catch (Exception e) {
                    input.close();
                    throw e;
                }
                // If the rename never happens, the temp file is at least marked for deletion when
                // the VM exits.
                tempFile.deleteOnExit();

                try {
                    OutputStream output = Files.newOutputStream(tempFile.toPath());

                    try {
                        // Copies in 1 KB chunks and stops when read returns 0 or -1. For example,
                        // a 2500-byte stream is written as 1024, 1024 and 452 bytes.
                        byte[] buffer = new byte[1024];

                        int read;
                        while ((read = input.read(buffer)) > 0) {
                            output.write(buffer, 0, read);
                        }
                    } catch (Throwable writeError) {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (Throwable closeError) {
                                writeError.addSuppressed(closeError);
                            }
                        }

                        throw writeError;
                    }

                    if (output != null) {
                        output.close();
                    }
                } catch (Exception e) {
                    throw new Exception("Unable to import photo: error writing file: " + e.getMessage(), e);
                } finally {
                    input.close();
                }

                // The EXIF description and the IMPORT_PHOTO event are written only after the
                // rename succeeds, so a failed import leaves no tagged file behind.
                if (tempFile.renameTo(photoFile)) {
                    EventLogger.logEvent("IMPORT_PHOTO");
                    MediaUtils.writeExifDescription(photoFile, this.processMode);
                    return photoFile;
                } else {
                    throw new Exception("Unable to import photo: error copying file: " + photoFile.getAbsolutePath());
                }
            } else {
                input.close();
                throw new Exception("Unable to import photo: error creating album folder: " + this.albumFolder.getAbsolutePath());
            }
        }
    }

    /**
     * applyFocusMode and applyPendingMode use this to decide which focus and zoom setup applies
     * and when it has to be redone.
     */
    public final boolean isNegativeOrSlide() {
        return this.processMode == AlgoUtils.PROCESS_MODE.NEGATIVE || this.processMode == AlgoUtils.PROCESS_MODE.SLIDE;
    }

    /**
     * Each call increments the persisted "ShotsCount" preference and saves it right away, then
     * names the file after the current time minus the constant. For example, a clock of
     * 1000000000000 ms gives Photo21692800000.jpg. Two calls in the same millisecond produce the
     * same name.
     */
    public final File createPhotoFile() {
        int shotsCount = Prefs.get(null).getInt(0, "ShotsCount") + 1;
        Prefs.get(null).putInt(shotsCount, "ShotsCount");
        Prefs.get(null).save();
        Log.d("ScanCamera", String.format("shots count: %d", shotsCount));
        // milliseconds since 2001-01-01 UTC
        long timestamp = System.currentTimeMillis() - 978307200000L;
        return new File(this.albumFolder, "Photo" + timestamp + ".jpg");
    }

    /**
     * Records a finished shot. It counts the shot, hands the file to the fragment to save, updates
     * the toolbar and logs the event. When the "FancyAnim" preference is on, it unbinds the camera
     * and waits for a "CameraUtils.CameraResume" broadcast, and it skips the back-photo and
     * single-shot follow-ups.
     */
    public final void onPhotoTaken(File photo, boolean imported) {
        boolean fancyAnim = Prefs.get(null).getBoolean("FancyAnim", false);
        ++this.totalShots;
        this.shotFiles.add(photo);
        this.runOnUiThread(new DeferredActionRunnable(4, this, false));
        if (fancyAnim && this.cameraProvider != null) {
            this.cameraProvider.unbindAll();
            LocalBroadcastManager.getInstance(this).registerReceiver(new ResumeReceiver(this), new IntentFilter("CameraUtils.CameraResume"));
        }

        // Reads the count that createPhotoFile has already increased for this shot, so the
        // milestone check below uses this shot's own number, for example 20 on the twentieth shot.
        int shotsCount = Prefs.get(null).getInt(0, "ShotsCount");
        AlgoUtils.PROCESS_MODE defaultMode = AlgoUtils.PROCESS_MODE.COLORIZE;
        EarlyShotCallback earlyShotCallback = shotsCount <= 2 && (defaultMode == AlgoUtils.PROCESS_MODE.NEGATIVE || defaultMode == AlgoUtils.PROCESS_MODE.SLIDE) ? new EarlyShotCallback(this) : null;
        this.cameraFragment.saveCapture(photo, earlyShotCallback, imported);
        // The session's zoomStrategy is sent message 1 only when it is set.
        WorkerHandler handler = (WorkerHandler) this.shotSession.zoomStrategy;
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }

        this.hasCapturedPhoto = true;
        this.updateControls();
        EventLogger.logEvent("TAKE_PHOTO", "Shot", photo.getParentFile().getName() + "/" + photo.getName(), "Mode", this.processMode.name());
        // Back-photo mode takes priority over single-shot mode: a back photo never opens the
        // "CAMERA_FIXING" dialog from here.
        if (!fancyAnim) {
            if (this.processMode == AlgoUtils.PROCESS_MODE.BACKPHOTO) {
                this.onBackPhotoCaptured();
            } else if (this.singleShot) {
                this.showCameraFixing();
            }
        }

        if (shotsCount == 20 || shotsCount == 50 || shotsCount == 100) {
            EventLogger.logEvent(StringUtils.concatLong(shotsCount, "TAKE_PHTO_"));
        }
    }

    /**
     * The isAdded check matters because showing a DialogFragment that is already added throws an
     * exception. The session is stopped whether or not the dialog is shown.
     */
    public final void showCameraFixing() {
        if (this.shotSession.enabled && !this.fixingFragment.isAdded()) {
            this.fixingFragment.show(this.getSupportFragmentManager(), "CAMERA_FIXING");
        }

        this.shotSession.stop();
    }

    /**
     * Marks the back photo as captured and remembers its file name. In single-shot mode it shows
     * the "CAMERA_BACK" dialog when the session is enabled and stops the session. Otherwise it
     * returns to the previous mode through applyPendingMode.
     */
    public final void onBackPhotoCaptured() {
        this.backPhotoPending.set(true);
        this.lastPhotoName = ((File) JsonBuilder.getFromEnd(1, this.shotFiles)).getName();
        if (this.singleShot) {
            if (this.shotSession.enabled) {
                this.fixingFragment.show(this.getSupportFragmentManager(), "CAMERA_BACK");
            }

            this.shotSession.stop();
        } else {
            this.applyPendingMode();
        }

    }

    /**
     * Does nothing when the fragment is gone. If the animation view and its thumbnail exist, the
     * action and delay are stored on that view instead of being posted. Otherwise they go to a
     * main-looper Handler.
     */
    public final void postDelayedOnPreview(Runnable action, long delayMillis) {
        if (this.cameraFragment == null) {
            return;
        }

        FancyAnimationView cameraView;
        if ((cameraView = this.cameraFragment.cameraView) != null && cameraView.thumbView != null) {
            cameraView.onFinished = action;
            cameraView.delayMillis = delayMillis;
        } else {
            (new Handler(Looper.getMainLooper())).postDelayed(action, delayMillis);
        }
    }

    /**
     * Saves the bound camera and its control. Focus and zoom are applied right away only when the
     * camera already reports OPEN. Otherwise a CameraStateObserver, tied to this activity's
     * lifecycle, is left to react to later state changes.
     */
    public final void onCameraReady(Camera cameraInfo) {
        this.cameraBinding = cameraInfo;
        this.camera = cameraInfo.getCameraControl();
        CameraState state = cameraInfo.getCameraInfo().getCameraState().getValue();
        if (state != null && state.getType() == CameraState.Type.OPEN) {
            applyFocusMode();
        } else {
            cameraInfo.getCameraInfo().getCameraState().observe(this, new CameraStateObserver(this, cameraInfo, 2));
        }
    }

    /**
     * Sets the autofocus mode and zoom for the current process mode. cancelFocusAndMetering runs
     * first so that earlier tap-to-focus regions are cleared. Negative and slide modes use 2x zoom
     * and the closest focus the lens supports. All other modes use continuous autofocus at 1x.
     */
    public final void applyFocusMode() {
        Integer continuousPicture = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
        this.cameraBinding.getCameraControl().cancelFocusAndMetering();
        if (this.isNegativeOrSlide()) {
            Camera2CameraInfo params = Camera2CameraInfo.from(this.cameraBinding.getCameraInfo());
            CaptureRequestOptions.Builder state = new CaptureRequestOptions.Builder();
            state.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, continuousPicture);
            int[] caps = params.getCameraCharacteristic(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            // Throws a NullPointerException if the camera reports no capability list.
            Objects.requireNonNull(caps);
            boolean calibrated = false;
            int capsLen = caps.length;

            // The flag becomes true only when MANUAL_SENSOR is among the capabilities, which is
            // what allows AF_MODE_OFF with a fixed LENS_FOCUS_DISTANCE.
            for (int i = 0; i < capsLen; ++i) {
                if (caps[i] == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) {
                    calibrated = true;
                    break;
                }
            }

            Integer focusCalibration = params.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
            // Calibration value 0 is UNCALIBRATED in Camera2, so the minimum distance is read only
            // for approximate or calibrated lenses. A minimum focus distance of 0 means a
            // fixed-focus lens, which the check below excludes.
            Float minFocusDistance = focusCalibration != null && focusCalibration != 0 ? params.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) : null;
            EventLogger.logEvent("MANUAL_FOCUS_SUPPORT", "Supported", calibrated, "Focus", minFocusDistance, "Mode", focusCalibration);
            // Camera2 gives focus distances in diopters, so a minimum of 10.0 means about 0.1 m.
            // Setting LENS_FOCUS_DISTANCE to that value focuses as close as the lens allows.
            // Without manual control, macro autofocus is used if the lens offers it, and
            // continuous autofocus otherwise.
            if (calibrated && minFocusDistance != null && minFocusDistance > 0.0F) {
                // manual focus at the closest distance
                state.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                state.setCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE, minFocusDistance);
            } else if (kotlin.collections.ArraysKt.contains(params.getCameraCharacteristic(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), CaptureRequest.CONTROL_AF_MODE_MACRO)) {
                state.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_MACRO);
            } else {
                state.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, continuousPicture);
            }

            // setZoomRatio and setCaptureRequestOptions are both asynchronous, and their returned
            // futures are not awaited here.
            this.camera.setZoomRatio(2.0F);
            Camera2CameraControl.from(this.camera).setCaptureRequestOptions(state.build());
        } else {
            CaptureRequestOptions.Builder state = new CaptureRequestOptions.Builder();
            state.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, continuousPicture);
            this.camera.setZoomRatio(1.0F);
            Camera2CameraControl.from(this.camera).setCaptureRequestOptions(state.build());
        }

    }

    /**
     * Shows nothing while another popup fragment is visible or when the current mode is not one of
     * the camera modes; a null mode list counts as empty. Otherwise it disables the controls and
     * posts the mode intro popup on the preview view after one second.
     */
    public final void showTutorial() {
        AlgoUtils.PROCESS_MODE mode = this.processMode;
        if (PopupFragment.isPopupVisible(this.getSupportFragmentManager())) {
            Log.d("CameraXActivity", "Tutorial dialog already shown");
        } else {
            AlgoUtils.PROCESS_MODE[] cameraModes = AlgoUtils.PROCESS_MODE.getCameraModes(this, true);
            int modeCount = cameraModes != null ? cameraModes.length : 0;

            for (int i = 0; i < modeCount; ++i) {
                if (Objects.equals(cameraModes[i], mode)) {
                    if (i >= 0) {
                        this.setControlsEnabled(false);
                        this.previewView.postDelayed(new ModeIntroPopupTask(this, mode), 1000L);
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns early if the view is already present, so repeated permission failures add only one
     * copy. It needs previewView and cameraFragment to exist, then hides the preview and disables
     * the shutter.
     */
    public final void showNoPermissionView() {
        int layoutId;
        if (this.findViewById(noPermissionViewId) != null) {
            return;
        }

        Log.d("CameraXActivity", "showNoPermissionMemo");
        ViewGroup parent = (ViewGroup) this.previewView.getParent();
        BaseBundle extras = this.getIntent().getExtras();
        layoutId = 0;
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so 0 means the caller gave no custom
            // layout and the built-in JSON memo is used.
            layoutId = extras.getInt("EXTRA_NO_PERMISSION_LAYOUT");
        }

        if (layoutId == 0) {
            // These placeholders are substituted as raw text into the JSON template. That is why
            // the <TEXT_COLOR> value includes its own key and trailing comma.
            HashMap replacements = new HashMap();
            replacements.put("<ICON>", "main/camera");
            replacements.put("<ICON_COLOR>", "CAMERA_BUTTONS");
            replacements.put("<TEXT_COLOR>", "\"TextColor\": \"CAMERA_BUTTONS\",");
            replacements.put("<MEMOBG>", "BLACK");
            replacements.put("<TEXT>", Strings.localize("<h5>Enable camera</h5><br><br>To enjoy the {APP} magic you need to enable its access to your camera.").replace("{APP}", BaseApplication.instance.getAppLabel()));
            String memo = AssetUtils.loadJsonWithReplacements(BaseApplication.instance, "memos/permission_missing.json", replacements);
            View memoView = new FormLayout(this, memo, new CameraResultCallback(this, 2));
            memoView.setId(noPermissionViewId);
            parent.addView(memoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            View customView = LayoutInflater.from(this).inflate(layoutId, parent, false);
            customView.setId(noPermissionViewId);
            Button permissionButton = (Button) customView.findViewById(R.id.no_permission_button);
            permissionButton.setOnClickListener(new ClickHandler3(this, 4));
            permissionButton.setBackgroundTintList(null);
            parent.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        this.previewView.setVisibility(View.GONE);
        this.cameraFragment.setShutterEnabled(false);
    }

    /**
     * Removes the no-permission view, enables the shutter and binds a new Preview and ImageCapture
     * each time it runs. Afterwards it may show a one-off hint popup and the first-time tutorial.
     */
    public final void bindUseCases() {
        View noPermissionView = this.findViewById(noPermissionViewId);
        if (noPermissionView != null) {
            ((ViewGroup) noPermissionView.getParent()).removeView(noPermissionView);
        }

        this.cameraFragment.setShutterEnabled(true);
        if (this.cameraProvider != null) {
            // After unbindAll nothing is bound any more, so the isBound checks further down add
            // both new use cases.
            this.cameraProvider.unbindAll();
            ProcessCameraProvider provider = this.cameraProvider;
            this.previewView.setVisibility(View.VISIBLE);
            // COMPATIBLE mode makes PreviewView draw through a TextureView rather than a
            // SurfaceView.
            this.previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
            this.previewView.setOnTouchListener(new CameraFocusTouchListener(this));
            this.previewUseCase = (new Preview.Builder()).build();
            this.previewUseCase.setSurfaceProvider(this.previewView.getSurfaceProvider());
            AspectRatioStrategy aspectRatio = AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY;
            if (this.imageCapture != null && provider.isBound(this.imageCapture)) {
                // drop the previous capture use case before a new one is bound
                provider.unbind(this.imageCapture);
            }

            ImageCapture.Builder builder = new ImageCapture.Builder();
            builder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY);
            // MAXIMIZE_QUALITY together with PREFER_HIGHER_RESOLUTION_OVER_CAPTURE_RATE lets
            // CameraX pick the large target size even when that slows down capture.
            builder.setResolutionSelector(new ResolutionSelector.Builder().setAspectRatioStrategy(aspectRatio).setResolutionStrategy(targetResolution).setAllowedResolutionMode(ResolutionSelector.PREFER_HIGHER_RESOLUTION_OVER_CAPTURE_RATE).build());
            ListenableFuture extensionsFuture = ExtensionsManager.getInstanceAsync(this, provider);
            // ContextCompat's main executor posts to the main thread. Since this method runs
            // there, the listener runs only after this method returns, when imageCapture has
            // already been built and bound.
            extensionsFuture.addListener(new DispatchRunnable3(25, this, extensionsFuture), ContextCompat.getMainExecutor(this));
            this.imageCapture = builder.build();
            LinkedList useCasesToBind = new LinkedList();
            if (!provider.isBound(this.previewUseCase)) {
                useCasesToBind.add(this.previewUseCase);
            }

            if (!provider.isBound(this.imageCapture)) {
                useCasesToBind.add(this.imageCapture);
            }

            // bindToLifecycle ties the use cases to this activity's lifecycle and returns the
            // Camera, which onCameraReady uses to apply focus and zoom.
            this.onCameraReady(provider.bindToLifecycle(this, this.cameraSelector, (UseCase[]) useCasesToBind.toArray(new UseCase[0])));
        }

        PopupWindow task = this.focusTask;
        if (task != null) {
            task.dismiss();
            this.focusTask = null;
        }

        // The hint popup is considered only outside back-photo mode, when it has not been shown,
        // when the app is not the SDK build and after more than three recorded shots.
        if (this.processMode != AlgoUtils.PROCESS_MODE.BACKPHOTO && !this.photoPopupShown && !BaseApplication.instance.getResources().getBoolean(R.bool.isSDK) && Prefs.get(null).getInt(0, "ShotsCount") > 3) {
            LinkedList popups = new LinkedList();
            if (this.processMode.isBackPhotoSupported() && !CloudUploader.isEventEnabled("BACKPHOTO_SHOW_POPUP")) {
                Object[] entries = new Object[6];
                entries[0] = "Title";
                entries[1] = "Scan photo back";
                entries[2] = "Side";
                entries[3] = Edge.TOP;
                entries[4] = "View";
                entries[5] = this.toolbarViews.backPhoto;
                HashMap popupEntries = new HashMap();
                // Turns the flat key/value array into a map: Title maps to the text, Side to
                // Edge.TOP and View to the back-photo button.
                for (int e = 0; e < entries.length; e += 2) {
                    popupEntries.put(entries[e], entries[e + 1]);
                }
                popups.add(popupEntries);
            }

            kotlin.random.Random random = kotlin.random.Random.Default;
            // a popup is shown on roughly one start out of ten
            int roll = random.nextInt(10);
            if (!popups.isEmpty() && roll == 0) {
                // With one candidate, nextInt(1) is 0, so that entry is chosen. Posting to the
                // anchor runs the popup task on the anchor's next UI pass.
                Map popup = (Map) popups.get(random.nextInt(popups.size()));
                View anchor = (View) popup.get("View");
                if (anchor != null) {
                    anchor.post(new TaskRunnable2(this, anchor, popup, 8));
                }
            }
        }

        // tutorialShown is an ordinary field that is not saved in the instance state, so the
        // tutorial shows once per activity instance.
        if (this.getResources().getBoolean(R.bool.showCameraTutorial) && !this.tutorialShown) {
            this.tutorialShown = true;
            this.showTutorial();
        }

    }

    /**
     * Leaves back-photo mode and restores the saved mode and album folder, the toolbar buttons and
     * a new ShotSession that reports to shotCallback. It expects switchToBackPhoto to have filled
     * previousAlbumFolder first; otherwise albumFolder becomes the null set in the constructor.
     */
    public final void applyPendingMode() {
        this.singleShot = false;
        // Restores the toolbar state from the regular shot count: any earlier photo, for example
        // photoCount of 2, counts as captured.
        this.hasCapturedPhoto = this.photoCount > 0;
        ((TextView) this.toolbarViews.title).setVisibility(View.GONE);
        ((ImageView) this.toolbarViews.help).setVisibility(View.VISIBLE);
        ((ImageView) this.toolbarViews.backPhoto).setVisibility(View.VISIBLE);
        AlgoUtils.PROCESS_MODE nextMode = this.pendingProcessMode;
        if (nextMode != null && this.processMode != nextMode) {
            Log.i("CameraXActivity", "changeCameraMode to " + nextMode + " (old=" + this.processMode + ")");
            PopupWindow task = this.focusTask;
            if (task != null) {
                task.dismiss();
                this.focusTask = null;
            }

            // Focus is rebuilt only when the change crosses between negative/slide and the other
            // modes, because only that changes what applyFocusMode would set up.
            boolean wasNegativeOrSlide = this.isNegativeOrSlide();
            this.processMode = nextMode;
            ((ImageView) this.toolbarViews.backPhoto).setVisibility(nextMode.isBackPhotoSupported() ? View.VISIBLE : View.GONE);
            this.importButton.setVisibility(nextMode.allowImport() ? View.VISIBLE : View.GONE);
            MediaUtils.setInvertedColors((ConstraintLayout) this.cameraFragment.requireView(), nextMode == AlgoUtils.PROCESS_MODE.NEGATIVE);
            if (wasNegativeOrSlide != this.isNegativeOrSlide()) {
                Camera binding = this.cameraBinding;
                if (binding != null) {
                    this.onCameraReady(binding);
                }
            }

            // The tutorial is skipped while the no-permission view is showing.
            if (this.findViewById(noPermissionViewId) == null) {
                this.showTutorial();
            }
        }

        this.albumFolder = this.previousAlbumFolder;
        // The zoom range is kept only when a back photo was actually taken, and it is dropped
        // otherwise.
        if (!this.backPhotoPending.get()) {
            this.shotSession.zoomRange = null;
        }

        this.shotSession.stop();
        this.shotSession = new ShotSession(this.albumFolder, this.shotCallback);
        this.updateControls();
    }

    /**
     * Needs the QuadRecord stored as the back-photo button's tag and only logs a warning without
     * it. It saves the current mode and folder, switches to BACKPHOTO with output in the metadata
     * directory, and starts a new session that reports to backShotCallback. In multi-shot mode the
     * close button gets its own handler.
     */
    public final void switchToBackPhoto(boolean singleShotMode) {
        QuadRecord quad = (QuadRecord) ((ImageView) this.toolbarViews.backPhoto).getTag();
        if (quad == null) {
            Log.w("CameraXActivity", "Trying to switch to back photo mode with no quad");
        } else {
            this.importButton.setVisibility(View.GONE);
            ((ImageView) this.toolbarViews.close).setEnabled(true);
            ((ImageView) this.toolbarViews.help).setVisibility(View.GONE);
            ((ImageView) this.toolbarViews.backPhoto).setVisibility(View.GONE);
            View surprise = this.surpriseView;
            if (surprise != null) {
                surprise.setVisibility(View.GONE);
            }

            ((TextView) this.toolbarViews.title).setText(Strings.localize("Scan back"));
            ((TextView) this.toolbarViews.title).setVisibility(View.VISIBLE);
            this.pendingProcessMode = this.processMode;
            this.previousAlbumFolder = this.albumFolder;
            this.singleShot = singleShotMode;
            this.processMode = AlgoUtils.PROCESS_MODE.BACKPHOTO;
            this.albumFolder = MetadataUtils.getMetadataDir();
            ShotSession session = this.shotSession;
            session.zoomRange = null;
            session.stop();
            this.shotSession = new ShotSession(this.albumFolder, this.backShotCallback);
            this.hasCapturedPhoto = false;
            EventLogger.logEvent("BACKPHOTO_SHOOT_START");
            if (!singleShotMode) {
                ((ImageView) this.toolbarViews.close).setOnClickListener(new ClickHandler3(this, 3));
            }

            this.updateControls();
        }
    }

    /**
     * The close button stays enabled in back-photo mode or before any capture. For example,
     * COLORIZE with a captured photo disables it, while BACKPHOTO always leaves it enabled. The
     * counter is blank with a back icon in back-photo mode and shows photoCount otherwise.
     */
    public final void updateControls() {
        boolean closeEnabled;
        if (this.processMode != AlgoUtils.PROCESS_MODE.BACKPHOTO && this.hasCapturedPhoto) {
            closeEnabled = false;
        } else {
            closeEnabled = true;
        }

        ((ImageView) this.toolbarViews.close).setEnabled(closeEnabled);
        CameraDoneBinding doneViews = (CameraDoneBinding) this.toolbarViews.doneLayout;
        // Only the SDK build greys out the done label before a capture.
        if (BaseApplication.instance.getResources().getBoolean(R.bool.isSDK)) {
            LocalizedTextView label = (LocalizedTextView) doneViews.label;
            int labelColor;
            if (this.hasCapturedPhoto) {
                labelColor = Color.WHITE;
            } else {
                labelColor = StyleGuide.COLOR.DISABLED_TEXT;
            }

            label.setTextColor(labelColor);
        }

        LocalizedTextView counter = (LocalizedTextView) doneViews.counter;
        int counterColor;
        if (this.hasCapturedPhoto) {
            counterColor = StyleGuide.COLOR.PRIMARY;
        } else {
            counterColor = StyleGuide.COLOR.TEXT_BODY;
        }

        counter.setTextColor(counterColor);
        if (this.processMode == AlgoUtils.PROCESS_MODE.BACKPHOTO) {
            ((LocalizedTextView) doneViews.counter).setText("");
            ((ImageView) doneViews.backIcon).setVisibility(View.VISIBLE);
        } else {
            ((ConstraintLayout) doneViews.root).setEnabled(this.hasCapturedPhoto);
            ((ImageView) doneViews.backIcon).setVisibility(View.GONE);
            ((LocalizedTextView) doneViews.counter).setText(String.valueOf(this.photoCount));
        }

    }

    @Override
    public final void showError(QuadRecord quad) {
        if (this.cameraFragment != null) {
            FancyAnimationView cameraView = this.cameraFragment.cameraView;
            if (cameraView != null) {
                cameraView.release();
            }
        }

        this.hasCapturedPhoto = false;
        this.updateControls();
        FileDeleter.deleteAll(Collections.singletonList(quad));
        if (!this.isFinishing()) {
            (new AlertDialog.Builder(this)).setMessage(Strings.localize("Something went wrong, please try again later.")).setPositiveButton(Strings.localizeButton("OK"), null).show();
        }

    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // the volume-up key works as the shutter button
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Only the first DOWN fires the shutter; repeated DOWN events while the key is held
            // are consumed without acting.
            if (action == KeyEvent.ACTION_DOWN && !this.volumeKeyDown) {
                this.volumeKeyDown = true;
                ((ShutterInteractionListener) this.cameraFragment.shutterButton.getInteractionListener()).onShutterPressed();
                return true;
            }
            if (action == KeyEvent.ACTION_UP) {
                this.volumeKeyDown = false;
                // The release goes to the fragment's presenter, and the hint and capture indicator
                // are reset. Volume-up events are always consumed, so the system volume does not
                // change.
                CameraFragment fragment = ((ShutterInteractionListener) this.cameraFragment.shutterButton.getInteractionListener()).fragment;
                fragment.presenter.onShutterReleased();
                fragment.showHint(fragment.isCapturing);
                fragment.captureIndicator.changeState(CaptureIndicatorDrawable.CaptureState.Off);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void setupBottomBar(ConstraintLayout bottomBar) {
        ViewGroup leftBar = (ViewGroup) bottomBar.findViewById(R.id.bar_left);
        this.importButton = new TextView(bottomBar.getContext());
        this.importButton.setGravity(Gravity.CENTER);
        this.importButton.setTextAppearance(R.style.textItem);
        this.importButton.setTextColor(this.getColorStateList(R.color.camera_buttons));
        this.importButton.setText(Strings.localize("Import"));
        this.importButton.setOnClickListener(new ClickHandler3(this, 5));
        this.importButton.setBackground(UiUtils.createRippleDrawable(null, null, true));
        leftBar.addView(this.importButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.importButton.setVisibility(!this.processMode.allowImport() ? View.GONE : View.VISIBLE);
    }

    @Override
    public final View getCounterView() {
        return (LocalizedTextView) ((CameraDoneBinding) this.toolbarViews.doneLayout).counter;
    }

    @Override
    public final void finish() {
        ExecutorService service;
        if ((service = this.executor) != null) {
            service.shutdown();
            this.executor = null;
        }

        Intent result;
        (result = new Intent()).putExtra("ShotCount", this.totalShots);
        result.putStringArrayListExtra("ShotsList", (ArrayList) this.shotFiles.stream().map(new FileMapper(2)).collect(Collectors.toCollection(new ValueSupplier2(2))));
        this.setResult(RESULT_OK, result);
        super.finish();
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void setupToolbar(FrameLayout container) {
        View toolbar = this.getLayoutInflater().inflate(R.layout.camera_toolbar, container, false);
        container.addView(toolbar);
        int missingId = R.id.back_photo;
        ImageView backPhoto;
        if ((backPhoto = (ImageView) ViewBindings.findChildViewById(toolbar, R.id.back_photo)) != null) {
            missingId = R.id.close;
            View close;
            if ((close = (ImageView) ViewBindings.findChildViewById(toolbar, R.id.close)) != null) {
                missingId = R.id.done_layout;
                View doneLayout;
                if ((doneLayout = ViewBindings.findChildViewById(toolbar, R.id.done_layout)) != null) {
                    int doneMissingId = R.id.back_icon;
                    ImageView backIcon;
                    if ((backIcon = (ImageView) ViewBindings.findChildViewById(doneLayout, R.id.back_icon)) == null) {
                        ThrowHelpers.error("Missing required view with ID: ".concat(doneLayout.getResources().getResourceName(doneMissingId)));
                        return;
                    }

                    doneMissingId = R.id.counter;
                    LocalizedTextView counter;
                    if ((counter = (LocalizedTextView) ViewBindings.findChildViewById(doneLayout, R.id.counter)) == null) {
                        ThrowHelpers.error("Missing required view with ID: ".concat(doneLayout.getResources().getResourceName(doneMissingId)));
                        return;
                    }

                    doneMissingId = R.id.label;
                    LocalizedTextView label;
                    if ((label = (LocalizedTextView) ViewBindings.findChildViewById(doneLayout, R.id.label)) == null) {
                        ThrowHelpers.error("Missing required view with ID: ".concat(doneLayout.getResources().getResourceName(doneMissingId)));
                        return;
                    }

                    CameraDoneBinding doneViews = new CameraDoneBinding((ConstraintLayout) doneLayout, backIcon, counter, label);
                    missingId = R.id.help;
                    ImageView help;
                    if ((help = (ImageView) ViewBindings.findChildViewById(toolbar, R.id.help)) != null) {
                        missingId = R.id.title;
                        TextView title;
                        if ((title = (TextView) ViewBindings.findChildViewById(toolbar, R.id.title)) != null) {
                            this.toolbarViews = new CameraToolbarBinding((ConstraintLayout) toolbar, backPhoto, close, doneViews, help, title);
                            close.setOnClickListener(new ClickHandler3(this, 6));
                            ((ImageView) this.toolbarViews.close).setContentDescription(Strings.localize("Close"));
                            // The help and back-scan buttons are optional: when their resource
                            // flag is off they are removed from the toolbar, so later code only
                            // changes properties on these views.
                            if (!this.getResources().getBoolean(R.bool.showHelpButton)) {
                                ((ConstraintLayout) this.toolbarViews.root).removeView((ImageView) this.toolbarViews.help);
                            } else {
                                ((ImageView) this.toolbarViews.help).setOnClickListener(new ClickHandler3(this, 0));
                                ((ImageView) this.toolbarViews.help).setContentDescription(Strings.localize("Scanning tips"));
                            }

                            if (!this.getResources().getBoolean(R.bool.showBackScanButton)) {
                                ((ConstraintLayout) this.toolbarViews.root).removeView((ImageView) this.toolbarViews.backPhoto);
                            } else {
                                ((ImageView) this.toolbarViews.backPhoto).setOnClickListener(new ClickHandler3(this, 1));
                                this.runOnUiThread(new DeferredActionRunnable(4, this, false));
                                ((ImageView) this.toolbarViews.backPhoto).setVisibility(this.processMode.isBackPhotoSupported() ? View.VISIBLE : View.GONE);
                            }

                            ImageView surprise = (ImageView) ((ConstraintLayout) this.toolbarViews.root).findViewById(R.id.camera_surprise);
                            if (surprise != null) {
                                String surpriseMessage = Strings.localize("<h3>Let us surprise you...</h3>Colorize a random photo from our gallery.");
                                // Splits the localized text into a title and a body. "<h3>A</h3>B"
                                // gives title "A" and text "B", while a text with no "</h3>" gives
                                // a null title and the whole string as text.
                                String[] parts = surpriseMessage.split("</h3>");
                                String surpriseTitle = parts.length > 1 ? parts[0].replace("<h3>", "") : null;
                                String surpriseText = parts.length > 1 ? parts[1] : parts[0];
                                surprise.setOnClickListener(new SurpriseClickListener(surpriseTitle, surpriseText, this, 0));
                            }

                            this.surpriseView = surprise;
                            ConstraintLayout doneRoot = (ConstraintLayout) ((CameraDoneBinding) this.toolbarViews.doneLayout).root;
                            // The done button starts disabled, and updateControls enables it once
                            // a photo exists outside back-photo mode.
                            doneRoot.setEnabled(false);
                            doneRoot.setOnClickListener(new ClickHandler3(this, 2));
                            ((LocalizedTextView) ((CameraDoneBinding) this.toolbarViews.doneLayout).counter).setGravity(Gravity.CENTER);
                            UiUtils.applyRoundedClip((LocalizedTextView) ((CameraDoneBinding) this.toolbarViews.doneLayout).counter);
                            UiUtils.applyRoundedClip((ImageView) ((CameraDoneBinding) this.toolbarViews.doneLayout).backIcon);
                            this.updateControls();
                            return;
                        }
                    }
                }
            }
        }

        ThrowHelpers.error("Missing required view with ID: ".concat(toolbar.getResources().getResourceName(missingId)));
    }

    @Override
    public final boolean showsModeSelector() {
        return false;
    }

    @Override
    public final boolean onShutterPressed() {
        ((ConstraintLayout) ((CameraDoneBinding) this.toolbarViews.doneLayout).root).setClickable(false);
        return this.imageCapture != null;
    }

    @Override
    public final View createPreviewView() {
        this.previewView = new PreviewView(this, null);
        this.previewView.setVisibility(View.INVISIBLE);
        return this.previewView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        UiUtils.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        CameraFragment restoredFragment = (CameraFragment) this.getSupportFragmentManager().findFragmentByTag("CAMERA");
        this.cameraFragment = restoredFragment;
        if (savedInstanceState != null && restoredFragment != null) {
            restoredFragment.presenter = this;
        } else {
            this.cameraFragment = new CameraFragment(this);
        }

        int containerId = containerViewId;
        FrameLayout container;
        if ((container = (FrameLayout) this.findViewById(containerId)) == null) {
            container = new FrameLayout(this);
            container.setId(containerId);
            this.setContentView(container);
        }

        UiUtils.applyInsetPadding(container, 519);
        if (!this.cameraFragment.isAdded()) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(container.getId(), this.cameraFragment, "CAMERA");
            transaction.commitNow();
        }

        // If the selector cannot be built, the failure is logged and the default back camera is
        // used instead.
        try {
            this.cameraSelector = MediaUtils.buildTransformations();
        } catch (Exception e) {
            EventLogger.logEvent("CAMERA_SELECT_ERR", "Msg", e.getMessage());
            Log.e("CameraXActivity", "Exception selecting camera " + e.getMessage());
            this.cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        }

        // Reads the album folder, single-shot flag and process mode from the intent. A missing
        // "ProcessMode" keeps COLORIZE from the constructor.
        this.albumFolder = (File) this.getIntent().getSerializableExtra("AlbumFile");
        this.singleShot = this.getIntent().getBooleanExtra("SingleShot", false);
        AlgoUtils.PROCESS_MODE requestedMode = (AlgoUtils.PROCESS_MODE) this.getIntent().getSerializableExtra("ProcessMode");
        if (requestedMode != null) {
            this.processMode = requestedMode;
        }

        Window window = this.getWindow();
        window.setStatusBarColor(this.getColor(R.color.camera_bg));
        window.setNavigationBarColor(this.getColor(R.color.camera_bg));
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
        this.getOnBackPressedDispatcher().addCallback(this.backPressCallback);
        this.orientationListener = new CameraOrientationListener(this, this.getApplicationContext());
        this.fixingFragment.cancelable = true;

        try {
            // get() blocks the main thread until the provider is ready. If it fails, the
            // no-permission view is shown right away when the preview exists, or 100 ms later
            // through CameraXActionRunnable, and an alert with the error text, or "Unknown Error",
            // is posted.
            this.cameraProvider = ProcessCameraProvider.getInstance(this).get();
        } catch (Exception e) {
            if (this.previewView != null) {
                this.showNoPermissionView();
            } else {
                this.findViewById(containerId).postDelayed(new CameraXActionRunnable(this, 3), 100L);
            }

            Log.e(this.getClass().getSimpleName(), "Unable to retrieve camera provider");
            EventLogger.logDebug("DEBUG_CAMERA_PROVIDER_ERROR", "error", e.getMessage());
            String localizedMessage = e.getLocalizedMessage();
            ProviderErrorHandler errorHandler = new ProviderErrorHandler(this);
            String message;
            if (localizedMessage != null && localizedMessage.length() != 0) {
                message = localizedMessage;
            } else {
                message = "Unknown Error";
            }

            this.runOnUiThread(new AlertTask(this, message, errorHandler, null, 9));
        }

        // The counter receiver registered here is unregistered in onDestroy, so the two calls stay
        // paired for the whole lifetime of the activity.
        this.shotSession = new ShotSession(this.albumFolder, this.shotCallback);
        this.executor = Executors.newFixedThreadPool(2);
        LocalBroadcastManager dispatcher = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("CameraUtils.CameraCounterInc");
        dispatcher.registerReceiver(this.counterReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        this.cameraFragment = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.counterReceiver);
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
        this.shotSession.zoomRange = null;
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1662) {
            boolean invertColors = false;
            boolean negativeMode = this.processMode == AlgoUtils.PROCESS_MODE.NEGATIVE;
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.bindUseCases();
                invertColors = negativeMode;
            } else {
                EventLogger.logEvent("CAMERAX_NO_PERMISSION");
                this.showNoPermissionView();
            }

            MediaUtils.setInvertedColors((ConstraintLayout) this.cameraFragment.requireView(), invertColors);
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
        }

        EventLogger.logEvent("OPEN_CAMERA", "all_modes", false);
        AlgoUtils.PROCESS_MODE requestedMode = (AlgoUtils.PROCESS_MODE) this.getIntent().getSerializableExtra("ProcessingMode");
        // When the intent opens the back-photo flow, it loads the quads stored for the given photo
        // file. Each quad whose shot path matches that file is set as the back-photo button's tag
        // before switchToBackPhoto(true) is called.
        if (requestedMode == AlgoUtils.PROCESS_MODE.BACKPHOTO) {
            String photoFilename = this.getIntent().getStringExtra("com.dordanor.photo_filename");
            String quadsPath;
            if (photoFilename != null) {
                quadsPath = QuadRecord.quadsPathOf(photoFilename);
            } else {
                quadsPath = null;
            }

            if (quadsPath != null) {
                ArrayList quads = new ArrayList();
                QuadRecord.readQuads(new File(quadsPath), quads);
                Iterator iterator = quads.iterator();

                while (iterator.hasNext()) {
                    QuadRecord quad = (QuadRecord) iterator.next();
                    if (quad.getShotPath().equals(photoFilename)) {
                        ((ImageView) this.toolbarViews.backPhoto).setTag(quad);
                        this.switchToBackPhoto(true);
                    }
                }
            }
        }

        WrongMediaReceiver receiver = this.wrongMediaReceiver;
        if (receiver != null) {
            // Both receivers registered here are unregistered in onStop, so they only receive
            // broadcasts while the activity is started.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.dordanor.wrong_media"));
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(this.quadDetectionReceiver, new IntentFilter("com.dordanor.quad_detection_completed"));
        if (this.cameraFragment != null) {
            // The camera is bound on each start once the permission is granted. Without it, the
            // permission is requested only the first time, because permissionAsked is cleared
            // right after.
            if (ContextCompat.checkSelfPermission(BaseApplication.instance, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                this.bindUseCases();
                MediaUtils.setInvertedColors((ConstraintLayout) this.cameraFragment.requireView(), this.processMode == AlgoUtils.PROCESS_MODE.NEGATIVE);
            } else {
                if (this.permissionAsked) {
                    this.requestPermissions(new String[]{"android.permission.CAMERA"}, 1662);
                    this.permissionAsked = false;
                }

            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.orientationListener.disable();
        ProcessCameraProvider provider = this.cameraProvider;
        if (provider != null) {
            provider.unbindAll();
        }

        Camera binding = this.cameraBinding;
        if (binding != null) {
            binding.getCameraControl().cancelFocusAndMetering();
        }

        WrongMediaReceiver receiver = this.wrongMediaReceiver;
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.quadDetectionReceiver);
    }

    @Override
    public final void enableBackCallback() {
        this.backPressCallback.setEnabled(true);
    }

    @Override
    public void setOverlayView(View overlay) {
        ScreenUtils.setSecureFlag(this, overlay != null);
        View existing;
        if ((existing = this.findViewById(overlayViewId)) != null) {
            ((ViewGroup) existing.getParent()).removeView(existing);
        }

        if (overlay != null) {
            overlay.setId(overlayViewId);
            this.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public final void onShutterReleased() {
        if (this.lastCaptureTime != 0L) {
            --this.lastCaptureTime;
        }
        ((ConstraintLayout) ((CameraDoneBinding) this.toolbarViews.doneLayout).root).setClickable(true);
    }

    @Override
    public final AlgoUtils.PROCESS_MODE getProcessMode() {
        return this.processMode;
    }

    @Override
    public final void onPostProcessingCompleted(boolean done) {
        this.hasCapturedPhoto = done;
        if (!done) {
            --this.totalShots;
        }

        this.updateControls();
        FancyAnimationView cameraView;
        if ((cameraView = this.cameraFragment.cameraView) != null) {
            cameraView.release();
        }

        if (done) {
            Intent doneIntent = new Intent("CameraUtils.CameraDone");
            doneIntent.putExtra("com.dordanor.albumName", this.albumFolder.getName());
            LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(doneIntent);
            this.finish();
        } else {
            this.setOverlayView(null);
        }

    }

    @Override
    public final void takePicture() {
        long previousCapture = this.lastCaptureTime;
        long now = System.currentTimeMillis();
        AlgoUtils.PROCESS_MODE mode = this.processMode;
        this.lastCaptureTime = now;
        if (previousCapture != 0L) {
            // a capture is still running; retry shortly
            (new Handler(Looper.myLooper())).postDelayed(new CaptureRetryTask(this, now, mode), 250L);
        } else {
            long captureStart = System.currentTimeMillis();
            this.imageCapture.takePicture(ContextCompat.getMainExecutor(this), new CaptureResultCallback(this, now, mode, captureStart));
        }
    }

    @Override
    public final void disableBackCallback() {
        this.backPressCallback.setEnabled(false);
    }
}
