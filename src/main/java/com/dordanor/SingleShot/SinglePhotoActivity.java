package com.dordanor.SingleShot;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GestureDetectorCompat;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dordanor.Core.AutoDetectBW;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.ColorizeApplication;
import com.dordanor.colorize.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AnimationQueue;
import unnamed.BaseActivity;
import unnamed.BaseApplication;
import unnamed.CloudUploader;
import unnamed.EditDoneHandler;
import unnamed.EventLogger;
import unnamed.FaceBottomSheet;
import unnamed.FileListHolder;
import unnamed.GestureHandler;
import com.dordanor.Views.Label;
import unnamed.MatrixScratch;
import unnamed.MatrixUpdateListener;
import unnamed.PhotoTagPanel;
import unnamed.PopupFragment;
import unnamed.QuadEditorView;
import unnamed.QuadRecord;
import unnamed.PhotoActionListener;
import unnamed.SharpyCallback;
import unnamed.SharpyViewModel;
import unnamed.SinglePhotoMenuListener;
import unnamed.SinglePhotoRunnable;
import unnamed.PhotoTouchListener;

/**
 * The single photo screen: one extracted photo of an album at a time, swiped sideways to the next,
 * dragged down to close and up for the details panel; an edit mode (rotate, flip, filters, manual
 * crop of the original shot) and, in the colorize app, colorizing black-and-white photos.
 *
 * The photo list comes in the intent as a FileListHolder ("com.dordanor.fileListHolder") with the
 * album folder ("com.dordanor.AlbumFile"). photoPaths holds the extracted photo files
 * ("<shot>_inner<N>.jpg"); currentQuad is the quad of the shown one and quads all quads of its
 * original shot. The ThumbnailLoaderTask loop on loaderExecutor loads bitmaps and black-and-white
 * state for currentIndex; the photo view draws currentBitmap through its image matrix.
 */
public class SinglePhotoActivity extends BaseActivity implements EditDoneHandler, SharpyCallback, PhotoActionListener, unnamed.PermissionListenerHost {

    public enum ViewMode { NORMAL, NOCONTROLS, EDIT, DETAILS }

    public enum TouchMode { UNDETERMINED, PANPINCH, LEFTRIGHT, CLOSE, DETAILS }

    public static final int backgroundLightColor = StyleGuide.COLOR.BACKGROUND_LIGHT;
    // Window flags kept on while the screen shows (keep the screen on while a photo is viewed).
    public static final int screenFlags = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    // Loader state shared across instances (see ThumbnailLoaderTask).
    public static volatile boolean thumbsReady;
    public static volatile boolean isVirtualAlbum;
    public static volatile boolean originalRequested;
    public static boolean thumbnailLoading;

    // Views
    public SinglePhotoRootLayout rootLayout;
    public ViewGroup rootParent;
    public ImageView photoView;
    public ImageView nextPhotoView;
    public View topGuideline;
    public LinearLayout toolbar;
    public TextView editLabel;
    public TextView doneLabel;
    public EditText descriptionInput;
    public TextView bottomDescription;
    public ImageView playRecordingIcon;
    public ImageView foldIcon;
    public View editGroup;
    public FrameLayout hintRoot;
    public LinearLayout frameGroup;
    public PhotoTagPanel frameRecycler;
    public LinearLayout bottomBar;
    public ImageView scanIcon;
    public ShapeableImageView faceView;
    public Label sharpyLabel;
    public LinearLayout micContainer;
    public LinearLayout voiceContainer;
    public FrameLayout sharpyOverlay;
    public FrameLayout overlayContainer;
    public ImageCompareView compareView;
    public View editOverlay;
    public QuadEditorView sharpyEditor;
    public View faceOverlay;
    public View copyFaceView;
    public View faceFrameView;
    public View frame;
    public View pulseView;
    public View sharpyHint;
    public ArrayList sharpyPopupViews;
    public com.dordanor.ui.LocalizedTextView titleLabel;
    public ImageView likeIcon;
    public ImageView micIcon;
    public ImageView colorizeIcon;
    public View focusTarget;

    // The photo list
    public ArrayList photoPaths = new ArrayList();
    public int currentIndex;
    public int albumOffset;
    public boolean isReversed;
    public File albumFile;
    public QuadRecord currentQuad;
    public ArrayList<QuadRecord> quads = new ArrayList<>();
    public QuadRecord frontQuad;
    public String frontQuadPath;
    public int frontQuadIndex;
    public String oldQuadPath;
    public File backPhotoFile;
    public boolean hasNoBackPhoto;
    public boolean backPhotoRemoved;

    // Kind of screen
    public boolean isBackPhoto;
    public boolean isColorizeApp;
    public boolean isMiniApp;
    public boolean isReadOnly;

    // Loading (see ThumbnailLoaderTask)
    public ExecutorService loaderExecutor;
    public CloudUploader fileUploader;
    public CloudUploader uploader;
    public SharedPreferences prefs;
    public volatile int loadStage;
    public volatile String lastFullResName;
    public volatile String lastThumbName;
    public volatile boolean isLoadingStarted;
    public volatile boolean isStopped;
    public volatile boolean isFullResLoading;
    public volatile boolean isPaused;
    public volatile boolean isClosing;
    public volatile boolean isEditing;
    public volatile boolean destroyed;
    public volatile int bwState = -1;
    public volatile boolean hasFaces;
    public volatile boolean faceDetectionDone;
    public FaceBottomSheet bottomSheet;
    public volatile Bitmap currentBitmap;
    public Bitmap nextBitmap;
    public volatile Bitmap fullResBitmap;
    public boolean hasText;

    // Interaction state
    public ViewMode viewMode = ViewMode.NORMAL;
    public TouchMode touchMode = TouchMode.UNDETERMINED;
    public volatile boolean isInteractive = true;
    public boolean isBusy;
    public volatile boolean isAnimating;
    public boolean isRotating;
    public boolean isLandscape;
    public boolean editingLocked;
    public boolean editModeInitialized;
    public boolean suppressPeek;
    // The details panel was shown by the peek hint.
    public boolean frameShown;
    public boolean skipNextSave;
    public boolean hasUnsavedFaces;
    public int currentOrientation;
    public int rotationDegrees;
    public boolean rotationLocked;
    public Timer rotateTimer;
    public int sharpyState = 2;
    public Bitmap sharpyResult;
    public SharpyViewModel sharpyTask;
    public final Object sharpyLock = new Object();
    public AnimationQueue animationQueue;
    public HashMap cacheMap = new HashMap();
    public boolean isFirstLoad;
    public QuadRecord previousPhoto;
    public ColorizeApplication.ColorizePostProcessor colorizeController;

    // Gestures and matrices
    public GestureDetectorCompat gestureDetector;
    public Object gestureLock;
    public boolean scrolled;
    public int pointerCount;
    public int swipeDirection;
    public RectF lastRect;
    public final PointF firstTouchPoint = new PointF();
    public final PointF secondTouchPoint = new PointF();
    public final PointF touchStartPoint = new PointF();
    public final PointF lastTouchPoint = new PointF();
    public final PointF gestureCenter = new PointF();
    public final float[] touchPoints = new float[4];
    public final float[] sourcePoints = new float[8];
    public final float[] destPoints = new float[8];
    public final float[] targetPoints = new float[8];
    public Matrix targetMatrix = new Matrix();
    public final Matrix startImageMatrix = new Matrix();
    public final Matrix workMatrix = new Matrix();
    public final Matrix nextPhotoMatrix = new Matrix();
    public Matrix lastMatrix;
    public float baseScale = 1.0F;
    public RectF imageRect = new RectF();
    public int currentBackgroundColor = backgroundLightColor;
    public int titleOffset;
    public int gap;
    public float editAnchorY;
    public int editTarget;
    public float bottomInset;
    public int savedLeftMargin;
    public int pulseRightEdge;
    public MatrixUpdateListener matrixUpdateListener;

    // Animations
    public AnimatorSet currentAnimator;
    public Animator transitionAnimator;
    public final ArrayList runningAnimators = new ArrayList();
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    // Where the photo shrinks to when the screen closes (the album cell's rect, when the album sends it).
    public final RectF shrinkRect = new RectF();
    public unnamed.PermissionCallback permissionListener;
    public BackPhotoReceiver backPhotoReceiver;
    // Follows the device orientation; off while a photo animates away.
    public SinglePhotoOrientationListener touchLock;
    // Edits of the shown photo before they are saved (rotation, flip, filter)
    public ColorAdjuster pendingAdjuster;
    public Bitmap adjusterBase;
    public boolean pendingFlip;
    // The last saveEdits could not write the photo; the pending edits are kept.
    private boolean editSaveFailed;

    // ---------------------------------------------------------------- static helpers

    /**
     * Writes the bitmap's top-left, top-right and bottom-right corners, the three point pairs
     * that the screen's setPolyToPoly calls map (plus bottom-left).
     */
    public static void setBitmapCorners(Bitmap bitmap, float[] points) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        points[0] = 0.0F;
        points[1] = 0.0F;
        points[2] = w;
        points[3] = 0.0F;
        points[4] = w;
        points[5] = h;
        points[6] = 0.0F;
        points[7] = h;
    }

    /** The same corners of an axis-aligned rectangle. */
    public static void rectToPoints(float[] points, RectF rect) {
        points[0] = rect.left;
        points[1] = rect.top;
        points[2] = rect.right;
        points[3] = rect.top;
        points[4] = rect.right;
        points[5] = rect.bottom;
        points[6] = rect.left;
        points[7] = rect.bottom;
    }

    /**
     * A tap or a long press: a zoomed photo settles back to its fit; in the normal view a tap
     * hides the controls and the next one brings them back.
     */
    public static void onImageSettled(SinglePhotoActivity activity) {
        if (!activity.isInteractive || activity.currentBitmap == null) {
            return;
        }
        float scale = MatrixScratch.getMatrixScale(activity.photoView.getImageMatrix());
        if (Math.abs(scale - activity.baseScale) > 0.01F) {
            ObjectAnimator animator = MatrixScratch.animateMatrix(activity.photoView, activity.targetMatrix);
            animator.setDuration(200L);
            animator.start();
            activity.transitionTo(ViewMode.NORMAL, true, false);
        } else if (activity.viewMode == ViewMode.NORMAL) {
            activity.transitionTo(ViewMode.NOCONTROLS, true, false);
        } else if (activity.viewMode == ViewMode.NOCONTROLS) {
            activity.transitionTo(ViewMode.NORMAL, true, false);
        }
    }

    /** Tells the album which photo is shown, so it can scroll to it. */
    public static void broadcastCurrentIndex(SinglePhotoActivity activity) {
        if (activity == null || activity.currentIndex >= activity.photoPaths.size()) {
            return;
        }
        Intent intent = new Intent("com.dordanor.singlePhotoIndex");
        intent.putExtra("com.dordanor.index", activity.currentIndex);
        intent.putExtra("com.dordanor.path", (String) activity.photoPaths.get(activity.currentIndex));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Looks for faces in the photo (the framework's FaceDetector), stores them as "FacesDic" in
     * the quad's info and writes the quads file. Runs off the UI thread.
     */
    public static void detectFacesInImage(SinglePhotoActivity activity, QuadRecord quad, Bitmap bitmap, ArrayList quads) {
        if (bitmap == null || quad == null) {
            activity.faceDetectionDone = true;
            return;
        }
        // The Play services vision detector, as the collage's face crop uses it.
        FaceDetector detector = new FaceDetector.Builder(activity).build();
        SparseArray<Face> found = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
        detector.release();
        int count = found.size();
        ArrayList<Rect> rects = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Face face = found.valueAt(i);
            PointF corner = face.getPosition();
            rects.add(new Rect(Math.round(corner.x), Math.round(corner.y), Math.round(corner.x + face.getWidth()), Math.round(corner.y + face.getHeight())));
        }
        ArrayList<QuadRecord> all = quads != null && !quads.isEmpty() ? quads : new ArrayList<>(java.util.Collections.singletonList(quad));
        MetadataUtils.saveFaceRectsInMetadata(quad, all, MetadataUtils.convertFacesToShotCoords(rects, quad, bitmap));
        activity.hasFaces = count > 0;
        if (activity.hasFaces) {
            // The loader's hint (FaceSetupTask) comes again, now offering to enhance the faces.
            activity.bottomSheet = null;
        }
        activity.faceDetectionDone = true;
    }

    /** Deletes a photo and the files made from it (thumbnails, black-and-white copy ...). */
    public static void deleteQuadFiles(String shotPath) {
        for (Object path : BaseApplication.instance.getPhotoFiles(shotPath)) {
            File file = new File((String) path);
            if (file.exists() && !file.delete()) {
                Log.w("SinglePhotoActivity", "deleteQuadFiles: can't delete " + file);
            }
        }
    }

    /** A photo has a description when its info holds a non-empty "Title". */
    public static boolean hasDescription(QuadRecord quad) {
        if (quad == null) {
            return false;
        }
        NSObject title = quad.getInfo().get("Title");
        return title != null && title.toString().trim().length() > 0;
    }

    // ---------------------------------------------------------------- life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isColorizeApp = BaseApplication.instance instanceof ColorizeApplication;
        isMiniApp = getResources().getBoolean(R.bool.isMiniApp);
        prefs = getSharedPreferences("SinglePhoto", MODE_PRIVATE);
        prefs.edit().putInt("ViewPhoto", prefs.getInt("ViewPhoto", 0) + 1).apply();
        EventLogger.logEvent("VIEW_PHOTO");
        getWindow().addFlags(screenFlags);

        setContentView(R.layout.single_photo);
        rootLayout = findViewById(R.id.root_layout);
        rootParent = rootLayout;
        photoView = findViewById(R.id.photo);
        nextPhotoView = findViewById(R.id.next_photo);
        topGuideline = findViewById(R.id.top_guideline);
        toolbar = findViewById(R.id.toolbar);
        editLabel = findViewById(R.id.edit);
        descriptionInput = findViewById(R.id.input);
        bottomDescription = findViewById(R.id.desc);
        foldIcon = findViewById(R.id.fold);
        editGroup = findViewById(R.id.bottom_bar);
        hintRoot = findViewById(R.id.hint);
        sharpyOverlay = findViewById(R.id.sharpy_overlay);
        frame = photoView;
        rootLayout.setBackgroundColor(backgroundLightColor);
        gap = getResources().getDimensionPixelSize(R.dimen.space_small);

        Intent intent = getIntent();
        isBackPhoto = intent.getBooleanExtra("com.dordanor.backPhotoMode", false);
        if (isBackPhoto) {
            frontQuadPath = intent.getStringExtra("com.dordanor.frontQuadPath");
            frontQuadIndex = intent.getIntExtra("com.dordanor.frontQuadIndex", 0);
            photoPaths.add(intent.getStringExtra("com.dordanor.backPhotoFile"));
        } else {
            FileListHolder holder = intent.getParcelableExtra("com.dordanor.fileListHolder");
            albumFile = (File) intent.getSerializableExtra("com.dordanor.AlbumFile");
            if (holder != null) {
                photoPaths = holder.listFiles(albumFile);
                currentIndex = holder.index;
                albumOffset = holder.albumOffset;
                isReversed = holder.reversed;
            }
        }
        if (photoPaths.isEmpty() || currentIndex < 0 || currentIndex >= photoPaths.size()) {
            Log.w("SinglePhotoActivity", "onCreate: no photo to show");
            finish();
            return;
        }

        frameGroup = new LinearLayout(this);
        frameGroup.setId(View.generateViewId());
        frameGroup.setOrientation(LinearLayout.HORIZONTAL);
        frameGroup.setGravity(Gravity.CENTER_VERTICAL);

        addToolbarIcon(R.drawable.navigation_back, new SinglePhotoMenuListener(this, 5), true);
        likeIcon = addToolbarIcon(R.drawable.action_favorites, new SinglePhotoMenuListener(this, 7), false);
        addToolbarIcon(R.drawable.share_round_button, new SinglePhotoMenuListener(this, 6), false);
        if (isColorizeApp) {
            colorizeIcon = addToolbarIcon(R.drawable.ic_colorized, new SinglePhotoMenuListener(this, 10), false);
            colorizeIcon.setVisibility(View.GONE);
        }
        addToolbarIcon(R.drawable.menu_grid_more, new SinglePhotoMenuListener(this, 11), false);
        editLabel.setText(StringsLocalizer.localize("Edit"));
        editLabel.setOnClickListener(new SinglePhotoMenuListener(this, 9));
        descriptionInput.setOnFocusChangeListener(new unnamed.FocusListener(this, 1));

        gestureDetector = new GestureDetectorCompat(this, new GestureHandler(1, this));
        PhotoTouchListener touchListener = new PhotoTouchListener(4, this);
        photoView.setOnTouchListener(touchListener);
        rootLayout.setOnTouchListener(touchListener);
        matrixUpdateListener = new MatrixUpdateListener(this, 0);
        colorizeController = new ColorizeApplication.ColorizePostProcessor(this);
        uploader = CloudUploader.instance;
        fileUploader = CloudUploader.instance;

        loadQuadsFromFile((String) photoPaths.get(currentIndex), true);
        // The details panel (date, place, people) under the photo, shown in the DETAILS mode.
        frameRecycler = new PhotoTagPanel(this, currentQuad, null, this);
        frameRecycler.setId(View.generateViewId());
        frameRecycler.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams panelParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        panelParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        panelParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        rootLayout.addView(frameRecycler, panelParams);
        backPhotoReceiver = new BackPhotoReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(backPhotoReceiver, new IntentFilter("com.dordanor.backPhotoDone"));
        touchLock = new SinglePhotoOrientationListener(this, this);
        loaderExecutor = Executors.newSingleThreadExecutor();
        loaderExecutor.execute(new ThumbnailLoaderTask(this));
        uiHandler.post(this::checkBlackAndWhite);
        uiHandler.postDelayed(new PeekHintTask(this, currentIndex), 3000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (touchLock != null && touchLock.canDetectOrientation()) {
            touchLock.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if (touchLock != null) {
            touchLock.disable();
        }
        if (viewMode == ViewMode.EDIT || hasUnsavedFaces) {
            saveEdits(false);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (loaderExecutor != null) {
            loaderExecutor.shutdownNow();
        }
        if (backPhotoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(backPhotoReceiver);
        }
        if (rotateTimer != null) {
            rotateTimer.cancel();
            rotateTimer = null;
        }
        for (Object animator : runningAnimators) {
            ((Animator) animator).cancel();
        }
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (sharpyEditor != null) {
            dismissEditor(false);
        } else if (editOverlay != null) {
            View close = rootLayout.findViewById(R.id.close);
            if (close != null) {
                close.performClick();
            }
        } else if (viewMode == ViewMode.EDIT) {
            saveEdits(false);
            setViewMode(ViewMode.NORMAL);
        } else if (viewMode == ViewMode.DETAILS) {
            transitionTo(ViewMode.NORMAL, true, false);
        } else {
            animateOutAndFinish();
        }
    }

    /** Asks for the callback's permissions (the voice recording's microphone); the answer goes to it. */
    @Override
    public void setPermissionListener(unnamed.PermissionCallback callback) {
        permissionListener = callback;
        if (callback != null) {
            androidx.core.app.ActivityCompat.requestPermissions(this, callback.getRequiredPermissions(), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        unnamed.PermissionCallback callback = permissionListener;
        permissionListener = null;
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
    }

    // ---------------------------------------------------------------- loading

    /**
     * Reads the quads of the shot that photoPath was extracted from and makes the one of
     * photoPath current. reset drops the loaded bitmaps so the loader starts over.
     */
    public void loadQuadsFromFile(String photoPath, boolean reset) {
        String quadsPath = QuadRecord.quadsPathOf(photoPath);
        quads.clear();
        QuadRecord found = null;
        if (quadsPath != null && QuadRecord.readQuads(new File(quadsPath), quads)) {
            for (QuadRecord quad : quads) {
                if (quad.getShotPath().equals(photoPath)) {
                    found = quad;
                }
            }
        }
        if (found == null) {
            // No quads file (a back photo, or a file from elsewhere): one quad of the whole file.
            found = new QuadRecord();
            found.imageFile = new File(QuadRecord.stripInnerSuffix(photoPath) != null ? QuadRecord.stripInnerSuffix(photoPath) : photoPath);
            found.shotPath = photoPath;
            quads.add(found);
        }
        currentQuad = found;
        hasText = hasDescription(found);
        rotationDegrees = 0;
        pendingFlip = false;
        pendingAdjuster = null;
        adjusterBase = null;
        if (reset) {
            bwState = -1;
            hasFaces = false;
            faceDetectionDone = found.getInfo().containsKey("FacesDic");
            bottomSheet = null;
            loadStage = 0;
            thumbsReady = false;
            lastFullResName = null;
            lastThumbName = null;
            isLoadingStarted = false;
            isStopped = false;
        }
        updateDescriptionText();
    }

    /** Shows a newly loaded bitmap of the current photo and fits it to the screen. */
    public void replaceBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        boolean first = currentBitmap == null;
        currentBitmap = bitmap;
        photoView.setImageBitmap(bitmap);
        rootLayout.post(() -> {
            targetMatrix = computeFitMatrix(bitmap, hasText);
            photoView.setImageMatrix(targetMatrix);
            imageRect = mapImageRect(targetMatrix);
            baseScale = MatrixScratch.getMatrixScale(targetMatrix);
            if (first) {
                refreshFooterUi();
            }
            positionTitleLabel();
        });
        if (frameRecycler != null) {
            frameRecycler.setImageBitmap(bitmap);
        }
    }

    /** Starts the loader over for the photo at currentIndex. */
    public void loadCurrentImage() {
        currentBitmap = null;
        fullResBitmap = null;
        loadStage = 0;
        thumbsReady = false;
        bwState = -1;
        if (colorizeIcon != null) {
            colorizeIcon.setVisibility(View.GONE);
        }
        uiHandler.removeCallbacks(this::checkBlackAndWhite);
        uiHandler.post(this::checkBlackAndWhite);
    }

    /** Wakes the loader loop, which polls the activity's fields. */
    public void wakeLoaders() {
        thumbsReady = false;
    }

    /**
     * Follows the loader from the UI thread: once the medium thumbnail shows (sharpyState 1) the
     * original is loaded next; once the loader knows whether the photo is black and white
     * (AutoDetectBW) the colorize button shows for black-and-white photos only.
     */
    public void checkBlackAndWhite() {
        if (destroyed) {
            return;
        }
        if (loadStage == 0 && sharpyState == 1) {
            loadStage = 1;
            thumbsReady = false;
        }
        if (bwState == -1 || loadStage == 0 && sharpyState != 2) {
            uiHandler.postDelayed(this::checkBlackAndWhite, 100L);
        }
        if (colorizeIcon != null && bwState != -1) {
            int visibility = bwState == AutoDetectBW.BW && !isBackPhoto ? View.VISIBLE : View.GONE;
            if (visibility == View.VISIBLE && colorizeIcon.getVisibility() != View.VISIBLE) {
                EventLogger.logEvent("COLORIZE_SHOW_ICON");
            }
            colorizeIcon.setVisibility(visibility);
        }
    }

    /**
     * Runs runnable on the UI thread once the full resolution bitmap is loaded; the loader loads
     * it while isFullResLoading is set. showLoading shows the loading popup meanwhile.
     */
    public void runWhenFullResReady(Runnable runnable, boolean showLoading) {
        isFullResLoading = true;
        loadStage = 2;
        if (showLoading) {
            unnamed.LoadingDialogFragment.showLoading(getSupportFragmentManager());
        }
        new Thread(() -> {
            while (fullResBitmap == null && !destroyed) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    return;
                }
            }
            runOnUiThread(() -> {
                isFullResLoading = false;
                if (showLoading) {
                    unnamed.LoadingDialogFragment.dismissLoading(getSupportFragmentManager());
                }
                if (!destroyed && runnable != null) {
                    runnable.run();
                }
            });
        }, "FullResWait").start();
    }

    public void waitForFullRes(Runnable runnable, boolean showLoading) {
        runWhenFullResReady(runnable, showLoading);
    }

    // ---------------------------------------------------------------- matrices

    /**
     * Fits bitmap into the photo area: the whole screen below the toolbar, less room for the
     * description when the photo has one.
     */
    public Matrix computeFitMatrix(Bitmap bitmap, boolean withText) {
        Matrix matrix = new Matrix();
        if (bitmap == null) {
            return matrix;
        }
        float width = photoView.getWidth();
        float height = photoView.getHeight();
        float top = toolbar.getBottom();
        float bottom = height - editLabel.getHeight() - (withText ? 3 * gap + bottomDescription.getLineHeight() * 2 : gap);
        if (isLandscape || viewMode == ViewMode.NOCONTROLS) {
            top = 0.0F;
            bottom = height;
        }
        RectF area = new RectF(0.0F, top, width, Math.max(top + 1.0F, bottom));
        matrix.setRectToRect(new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()), area, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    /**
     * The matrix for editing the title: the photo fitted in the upper part of the screen so its
     * bottom sits at anchorY.
     */
    public Matrix computeEditMatrix(float anchorY) {
        Matrix matrix = new Matrix();
        if (currentBitmap == null) {
            return matrix;
        }
        RectF area = new RectF(0.0F, toolbar.getBottom(), photoView.getWidth(), Math.max(toolbar.getBottom() + 1.0F, anchorY - gap));
        matrix.setRectToRect(new RectF(0.0F, 0.0F, currentBitmap.getWidth(), currentBitmap.getHeight()), area, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    /** Where the bitmap is drawn under matrix, in photo view coordinates. */
    public RectF mapImageRect(Matrix matrix) {
        RectF rect = new RectF(0.0F, 0.0F, currentBitmap != null ? currentBitmap.getWidth() : 0, currentBitmap != null ? currentBitmap.getHeight() : 0);
        matrix.mapRect(rect);
        return rect;
    }

    public Rect mapImageRound(Matrix matrix) {
        Rect rect = new Rect();
        mapImageRect(matrix).round(rect);
        return rect;
    }

    /** The area edits are framed in: the fit area of the photo. */
    public Rect getCropRect() {
        Rect rect = new Rect();
        mapImageRect(computeFitMatrix(currentBitmap, false)).round(rect);
        int top = toolbar.getBottom();
        int bottom = editLabel.getTop() - gap;
        return new Rect(0, top, photoView.getWidth(), Math.max(top + 1, bottom));
    }

    // ---------------------------------------------------------------- modes

    /**
     * Switches the controls for mode: NORMAL shows the toolbar, title and edit label; NOCONTROLS
     * only the photo; EDIT the edit toolbar and "Done"; DETAILS the details panel.
     */
    public void setViewMode(ViewMode mode) {
        viewMode = mode;
        touchMode = TouchMode.UNDETERMINED;
        boolean normal = mode == ViewMode.NORMAL;
        toolbar.setVisibility(normal || mode == ViewMode.DETAILS ? View.VISIBLE : View.INVISIBLE);
        toolbar.setAlpha(1.0F);
        editLabel.setVisibility(normal && !isReadOnly ? View.VISIBLE : View.INVISIBLE);
        editLabel.setAlpha(1.0F);
        descriptionInput.setVisibility(normal && hasText ? View.VISIBLE : View.GONE);
        bottomDescription.setVisibility(View.GONE);
        frameGroup.setVisibility(mode == ViewMode.EDIT ? View.VISIBLE : View.GONE);
        if (doneLabel != null) {
            doneLabel.setVisibility(mode == ViewMode.EDIT ? View.VISIBLE : View.GONE);
        }
        if (frameRecycler != null) {
            frameRecycler.setVisibility(mode == ViewMode.DETAILS ? View.VISIBLE : View.GONE);
        }
        isEditing = mode == ViewMode.EDIT;
        rootLayout.setBackgroundColor(mode == ViewMode.NOCONTROLS ? Color.BLACK : backgroundLightColor);
        currentBackgroundColor = mode == ViewMode.NOCONTROLS ? Color.BLACK : backgroundLightColor;
    }

    /**
     * Moves to mode, fitting the photo again. animate animates the photo to its fit;
     * keepInteractive leaves isInteractive alone while the animation runs.
     */
    public void transitionTo(ViewMode mode, boolean animate, boolean keepInteractive) {
        setViewMode(mode);
        if (currentBitmap == null) {
            return;
        }
        targetMatrix = computeFitMatrix(currentBitmap, hasText && mode == ViewMode.NORMAL);
        if (mode == ViewMode.DETAILS) {
            targetMatrix = computeEditMatrix(frameRecycler.getTop());
        }
        imageRect = mapImageRect(targetMatrix);
        if (animate) {
            ObjectAnimator animator = MatrixScratch.animateMatrix(photoView, targetMatrix);
            animator.setDuration(250L);
            animator.addUpdateListener(matrixUpdateListener);
            animator.addListener(new StateRestoreListener(this, keepInteractive));
            transitionAnimator = animator;
            animator.start();
        } else {
            photoView.setImageMatrix(targetMatrix);
        }
        baseScale = MatrixScratch.getMatrixScale(targetMatrix);
        positionTitleLabel();
    }

    public void hideControls() {
        toolbar.setVisibility(View.INVISIBLE);
        editLabel.setVisibility(View.INVISIBLE);
        descriptionInput.setVisibility(View.GONE);
        hintRoot.setVisibility(View.GONE);
    }

    /** Opens the details panel under the photo. */
    public void enterDetails() {
        EventLogger.logEvent("SINGLEPHOTO_VIEW_DETAILS");
        prefs.edit().putInt("single_photo.peek", 3).apply();
        frameRecycler.setVisibility(View.VISIBLE);
        frameRecycler.bind(currentQuad);
        viewMode = ViewMode.DETAILS;
    }

    /** Brings the photo back to its fit after a drag that did not open the details. */
    public void restoreLayout() {
        ObjectAnimator animator = MatrixScratch.animateMatrix(photoView, targetMatrix);
        animator.setDuration(200L);
        animator.addListener(new PhotoResetListener(this));
        animator.start();
        rootLayout.setBackgroundColor(backgroundLightColor);
        currentBackgroundColor = backgroundLightColor;
    }

    /** The background follows the touch mode: dark while dragging sideways or in details. */
    public void updateBackgroundColor() {
        int color = touchMode == TouchMode.CLOSE ? currentBackgroundColor : backgroundLightColor;
        rootLayout.setBackgroundColor(color);
    }

    public void updateFocusRect(View target) {
        if (target != null) {
            target.setVisibility(View.GONE);
        }
    }

    public void refreshFooterUi() {
        boolean normal = viewMode == ViewMode.NORMAL;
        descriptionInput.setVisibility(normal && hasText ? View.VISIBLE : View.GONE);
        editLabel.setVisibility(normal && !isReadOnly ? View.VISIBLE : View.INVISIBLE);
        if (likeIcon != null && currentQuad != null) {
            NSObject heart = currentQuad.getInfo().get("Heart");
            likeIcon.setImageResource(heart != null && ((NSNumber) heart).boolValue() ? R.drawable.menu_like_full_small : R.drawable.action_favorites);
        }
        positionTitleLabel();
    }

    /** Keeps the title just below the photo. */
    public void positionTitleLabel() {
        if (descriptionInput == null || currentBitmap == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) descriptionInput.getLayoutParams();
        int top = Math.round(mapImageRect(photoView.getImageMatrix()).bottom) + gap;
        if (params.topMargin != top) {
            params.topMargin = top;
            descriptionInput.setLayoutParams(params);
        }
    }

    public void updateDescriptionText() {
        if (descriptionInput == null || currentQuad == null) {
            return;
        }
        NSObject title = currentQuad.getInfo().get("Title");
        descriptionInput.setText(title != null ? title.toString() : "");
        descriptionInput.setHint(StringsLocalizer.localize("Add a description"));
        bottomDescription.setText(descriptionInput.getText());
    }

    public void updateFrame() {
        frameRecycler.setVisibility(View.VISIBLE);
        frameRecycler.bind(currentQuad);
    }

    public void updateFrameGroup() {
        frameGroup.setVisibility(viewMode == ViewMode.EDIT ? View.VISIBLE : View.GONE);
    }

    public void updateSharpyButton() {
        editLabel.setVisibility(viewMode == ViewMode.NORMAL && !isReadOnly ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateVoiceRecordingView() {
        if (micContainer == null || currentQuad == null) {
            return;
        }
        boolean hasRecording = currentQuad.getInfo().containsKey("AudioFile");
        micContainer.setAlpha(hasRecording ? 1.0F : 0.6F);
    }

    // ---------------------------------------------------------------- toolbar

    /**
     * Adds an icon to the top toolbar. left puts it at the start, else it goes right of the
     * others.
     */
    public ImageView addToolbarIcon(int drawable, View.OnClickListener listener, boolean left) {
        ImageView icon = new ImageView(this);
        icon.setId(View.generateViewId());
        icon.setImageResource(drawable);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setOnClickListener(listener);
        int size = getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size_small);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        if (left) {
            toolbar.addView(icon, 0, params);
            // Everything after the first icon sits at the end.
            View spacer = new View(this);
            toolbar.addView(spacer, 1, new LinearLayout.LayoutParams(0, 1, 1.0F));
        } else {
            toolbar.addView(icon, params);
        }
        return icon;
    }

    /**
     * Adds an icon to the edit toolbar (frameGroup): index -1 appends; spacing is the gap before
     * each icon.
     */
    public ImageView addRightToolbarIcon(int drawable, View.OnClickListener listener, int spacing, int index) {
        ImageView icon = new ImageView(this);
        icon.setId(View.generateViewId());
        icon.setImageResource(drawable);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setOnClickListener(listener);
        int size = getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size_small);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = Math.max(spacing, 0);
        if (index < 0 || index > frameGroup.getChildCount()) {
            frameGroup.addView(icon, params);
        } else {
            frameGroup.addView(icon, index, params);
        }
        if (frameGroup.getLayoutParams() == null || !(frameGroup.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            ConstraintLayout.LayoutParams groupParams = new ConstraintLayout.LayoutParams(0, size);
            groupParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            groupParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            groupParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            groupParams.bottomMargin = (int) bottomInset + gap;
            frameGroup.setLayoutParams(groupParams);
        }
        return icon;
    }

    /** The "Done" label at the top right of the edit modes. */
    public TextView createDoneLabel() {
        TextView label = new TextView(this);
        label.setId(R.id.done);
        label.setText(StringsLocalizer.localize("Done"));
        label.setTextColor(StyleGuide.COLOR.PRIMARY);
        label.setGravity(Gravity.CENTER);
        int size = getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size_small);
        label.setPadding(gap, 0, gap, 0);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        params.endToEnd = R.id.guideline_end;
        params.topToTop = R.id.toolbar;
        rootLayout.addView(label, params);
        return label;
    }

    // ---------------------------------------------------------------- edits

    /** Keeps the quads as they are before an edit, so cancelling can restore them. */
    public ArrayList<QuadRecord> savedQuads;

    public void snapshotQuads() {
        savedQuads = new ArrayList<>();
        for (QuadRecord quad : quads) {
            savedQuads.add(quad.clone());
        }
    }

    /**
     * Writes the pending edits of the shown photo (rotation, flip, filter) into the photo file and
     * its quad, and makes the result the shown bitmap. andExit returns to the normal view.
     */
    public void saveEdits(boolean andExit) {
        editSaveFailed = false;
        if (skipNextSave) {
            skipNextSave = false;
            return;
        }
        if (rotateTimer != null) {
            rotateTimer.cancel();
            rotateTimer = null;
        }
        boolean changed = rotationDegrees != 0 || pendingFlip || pendingAdjuster != null;
        if (changed && currentBitmap != null && currentQuad != null) {
            // The shown photo (its own file once loaded past the thumbnail); the loader's
            // fullResBitmap is the original shot it was cut from.
            Bitmap source = adjusterBase != null ? adjusterBase : currentBitmap;
            Matrix matrix = new Matrix();
            if (pendingFlip) {
                matrix.postScale(-1.0F, 1.0F);
            }
            matrix.postRotate(rotationDegrees);
            Bitmap edited = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (pendingAdjuster != null) {
                edited = edited.copy(Bitmap.Config.ARGB_8888, true);
                applyAdjuster(pendingAdjuster, edited);
                currentQuad.colorAdjuster = pendingAdjuster;
            }
            EventLogger.logEvent("PHOTO_EDIT_SAVED", "Rotation", rotationDegrees, "Flip", pendingFlip, "Filter", pendingAdjuster != null);
            try {
                QuadRecord.saveBitmap(new File(currentQuad.getShotPath()), edited);
                com.dordanor.Core.Quad.saveThumb(edited, currentQuad.getThumbPath());
            } catch (java.io.IOException e) {
                Log.w("SinglePhotoActivity", "saveEdits: can't write the photo", e);
                editSaveFailed = true;
                showError(e);
                return;
            }
            // Counted only once written, so a retry of the kept edits does not add it twice.
            currentQuad.rotation = (currentQuad.getRotation() + rotationDegrees) % 360;
            new Thread(new unnamed.ThumbnailSaveTask(this, currentQuad, edited, quads)).start();
            if (currentQuad.index < quads.size()) {
                quads.set(currentQuad.index, currentQuad);
            }
            QuadRecord.writeQuads(currentQuad.getQuadsFile(), quads);
            rotationDegrees = 0;
            pendingFlip = false;
            pendingAdjuster = null;
            adjusterBase = null;
            currentBitmap = edited;
            photoView.setImageBitmap(edited);
            targetMatrix = computeFitMatrix(edited, hasText);
            photoView.setImageMatrix(targetMatrix);
            broadcastQuadReload(currentIndex, currentQuad.getShotPath(), currentQuad.getShotPath());
        }
        hasUnsavedFaces = false;
        if (andExit && viewMode == ViewMode.EDIT) {
            transitionTo(ViewMode.NORMAL, true, false);
        }
    }

    /** The pending filter, shown on the photo until it is saved or cancelled. */
    public void previewAdjuster(ColorAdjuster adjuster) {
        // Each preview starts from the photo as it was before the first pick.
        if (adjusterBase == null) {
            adjusterBase = currentBitmap;
        }
        if (adjusterBase == null) {
            return;
        }
        Bitmap preview = adjusterBase.copy(Bitmap.Config.ARGB_8888, true);
        if (adjuster != null) {
            applyAdjuster(adjuster, preview);
        }
        pendingAdjuster = adjuster;
        currentBitmap = preview;
        photoView.setImageBitmap(preview);
    }

    /** Runs adjuster's colour adjustment on bitmap in place. */
    public static void applyAdjuster(ColorAdjuster adjuster, Bitmap bitmap) {
        // The handle is valid only between lock and unlock.
        long handle = adjuster.lockBitmap(bitmap);
        adjuster.apply(handle, 0);
        adjuster.unlockBitmap(handle);
    }

    /** Saves the title typed in the description field into the quad's info. */
    public void saveTitleAndMetadata(Runnable done) {
        String text = descriptionInput.getText().toString().trim();
        currentQuad.getInfo().put("Title", text);
        hasText = text.length() > 0;
        if (currentQuad.index < quads.size()) {
            quads.set(currentQuad.index, currentQuad);
        }
        QuadRecord.writeQuads(currentQuad.getQuadsFile(), quads);
        EventLogger.logEvent("SINGLEPHOTO_SAVE_TITLE", "Length", text.length());
        descriptionInput.clearFocus();
        unnamed.UiUtils.hideKeyboard(descriptionInput);
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        if (doneLabel != null) {
            doneLabel.setVisibility(View.GONE);
        }
        transitionTo(ViewMode.NORMAL, true, false);
        if (done != null) {
            done.run();
        }
    }

    // ---------------------------------------------------------------- manual crop

    /**
     * "View & edit original shot": the quad editor over the original shot, once its files are
     * here (SinglePhotoTask 1 checks, and ActionRunnable 2 opens the editor).
     */
    public void openAdjustEditor() {
        if (!isInteractive || viewMode != ViewMode.EDIT || sharpyEditor != null) {
            return;
        }
        EventLogger.logEvent("PHOTO_VIEW_AND_EDIT_ORIGINAL_SHOTS");
        saveEdits(false);
        isInteractive = false;
        new Thread(new unnamed.SinglePhotoTask(this, 1), "QuadsCheck").start();
    }

    /** Opens the quad editor over the original shot (filesExist false: the shot is missing). */
    public void showQuadEditor(boolean filesExist) {
        isInteractive = true;
        File shot = currentQuad.imageFile;
        if (!filesExist || shot == null || !shot.exists()) {
            new PopupFragment.MessagePopupFragment(R.drawable.main_delete, "The original photo is not available").showIn(this);
            return;
        }
        // Quad corners are in the shot scaled to a longer side of 1000: its "_thumb.jpg".
        File thumb = new File(currentQuad.getThumbFilePath());
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(thumb.exists() ? thumb.getPath() : shot.getPath());
        if (bitmap == null) {
            return;
        }
        float scale = 1000.0F / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (Math.abs(scale - 1.0F) > 0.001F) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        snapshotQuads();
        QuadEditorView editor = new QuadEditorView(this);
        editor.setId(View.generateViewId());
        editor.setup(shot.getPath(), bitmap, new ArrayList<>(quads), currentQuad.index);
        editor.setEditDoneListener(this);
        editor.setBackgroundColor(Color.BLACK);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        sharpyEditor = editor;
        frameGroup.setVisibility(View.GONE);
        if (doneLabel != null) {
            doneLabel.setVisibility(View.GONE);
        }
        rootLayout.addView(editor, params);
    }

    @Override
    public void onEditDone(boolean saved) {
        Log.d("SinglePhotoActivity", "onEditDone: saved=" + saved);
    }

    /**
     * Closes the quad editor. With save, the edited quads are written, their photos extracted
     * again from the original shot and the album reloaded; a deleted current photo closes it.
     */
    @Override
    public void dismissEditor(boolean save) {
        QuadEditorView editor = sharpyEditor;
        if (editor == null) {
            return;
        }
        if (save && editor.hasChanges) {
            ArrayList<QuadRecord> edited = editor.quads;
            String shotPath = currentQuad.getShotPath();
            int shownIndex = currentQuad.index;
            for (int i = 0; i < edited.size(); i++) {
                QuadRecord quad = edited.get(i);
                quad.index = i;
                quad.shotPath = null;
                quad.basePath = null;
                quad.cacheKey = null;
            }
            // Photos of quads that were moved or deleted go; moved and added ones are extracted
            // again from the original shot.
            for (QuadRecord old : quads) {
                if (!edited.contains(old)) {
                    deleteQuadFiles(old.getShotPath());
                }
            }
            Bitmap shot = android.graphics.BitmapFactory.decodeFile(editor.imagePath);
            for (QuadRecord quad : edited) {
                if (shot != null && !new File(quad.getShotPath()).exists()) {
                    quad.cropAndSaveAllSizes(shot, 0, quad.colorAdjusterOrDefault(), quad.getRotation(), quad.getThumbPath(), false, false);
                }
            }
            QuadRecord.writeQuads(currentQuad.getQuadsFile(), edited);
            quads.clear();
            quads.addAll(edited);
            // The shown photo stays when it was not touched; else the quad now at its place shows.
            QuadRecord shown = null;
            for (QuadRecord quad : edited) {
                if (quad.getShotPath().equals(shotPath)) {
                    shown = quad;
                }
            }
            if (shown == null && !edited.isEmpty()) {
                shown = edited.get(Math.min(shownIndex, edited.size() - 1));
            }
            // The album's list of photos follows the new quads of this shot.
            String base = currentQuad.getBasePath();
            int first = -1;
            for (int i = photoPaths.size() - 1; i >= 0; i--) {
                if (((String) photoPaths.get(i)).startsWith(base + "_")) {
                    photoPaths.remove(i);
                    first = i;
                }
            }
            if (first < 0) {
                first = Math.min(currentIndex, photoPaths.size());
            }
            for (int i = 0; i < edited.size(); i++) {
                photoPaths.add(first + i, edited.get(i).getShotPath());
            }
            broadcastReloadGrid();
            if (shown == null) {
                rootLayout.removeView(editor);
                sharpyEditor = null;
                finish();
                return;
            }
            currentIndex = photoPaths.indexOf(shown.getShotPath());
            currentQuad = shown;
            loadQuadsFromFile(shown.getShotPath(), true);
            loadCurrentImage();
        }
        new unnamed.SinglePhotoTask(this, 4).run();
    }

    // ---------------------------------------------------------------- colorize

    /**
     * The colorize button: black-and-white photos are colorized (a colorized copy is added next
     * to the photo); other photos get a message.
     */
    public void showColorizePopup() {
        EventLogger.logEvent("COLORIZE_SHOW_POPUP");
        if (currentQuad == null || currentBitmap == null) {
            return;
        }
        if (bwState != AutoDetectBW.BW) {
            new PopupFragment.MessagePopupFragment(R.drawable.ic_colorized, "This photo already has colors").showIn(this);
            return;
        }
        // The button colorizes through ExceptionCallback 3, which first checks that colorizing
        // is not locked (else the account screen opens and colorizes after it).
        new PopupFragment(R.drawable.ic_colorized, "Colorize this photo?", "A colorized copy is added next to it.", "Colorize", "Cancel",
                new unnamed.ExceptionCallback(3, colorizeController, currentQuad), null).show(getSupportFragmentManager(), "COLORIZE_POPUP");
    }

    /** A screen over this one could not show the photo (e is null when no cause is known). */
    public void showError(Exception e) {
        Log.w("SinglePhotoActivity", "showError", e);
        PopupFragment.showErrorDialog(this, "Oops! Something went wrong");
    }

    /** The colorize app adds its own toolbar icons here. */
    public void onColorizeMode() {
    }

    /** "See the Before & After": the colorize app shows its compare screen. */
    public void showBeforeAndAfter() {
    }

    /** Shows quad (a new photo of this album) in place of the current one. */
    public void showQuad(QuadRecord quad) {
        String path = quad.getShotPath();
        int index = photoPaths.indexOf(path);
        if (index < 0) {
            index = Math.min(currentIndex + 1, photoPaths.size());
            photoPaths.add(index, path);
        }
        currentIndex = index;
        loadQuadsFromFile(path, true);
        loadCurrentImage();
        broadcastReloadGrid();
        broadcastCurrentIndex(this);
        transitionTo(ViewMode.NORMAL, false, false);
    }

    /** A duplicate of the current photo was made: it is listed right after it. */
    public void addNextPhoto(QuadRecord quad) {
        photoPaths.add(Math.min(currentIndex + 1, photoPaths.size()), quad.getShotPath());
        broadcastReloadGrid();
    }

    // ---------------------------------------------------------------- swiping and deleting

    /**
     * Puts the photo next to the current one (direction 1: the following one, -1: the one
     * before) beside the current photo, so a sideways drag shows it coming in.
     */
    public void preloadAdjacentPhoto(int direction) {
        int index = currentIndex + direction;
        nextBitmap = null;
        nextPhotoView.setImageBitmap(null);
        if (index < 0 || index >= photoPaths.size()) {
            return;
        }
        String path = (String) photoPaths.get(index);
        String thumb = path.replace(".jpg", "_thumb2.jpg");
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(new File(thumb).exists() ? thumb : path);
        if (bitmap == null) {
            return;
        }
        nextBitmap = bitmap;
        Matrix fit = computeFitMatrix(bitmap, false);
        // The next photo waits one screen width (and a gap) away on its side.
        fit.postTranslate(direction * (photoView.getWidth() + gap), 0.0F);
        nextPhotoMatrix.set(fit);
        nextPhotoView.setVisibility(View.VISIBLE);
        nextPhotoView.setImageBitmap(bitmap);
        nextPhotoView.setImageMatrix(fit);
    }

    /**
     * Ends a sideways drag of more than 100 px: the adjacent photo slides in and becomes current.
     */
    public void showPhoto(int direction) {
        int index = currentIndex + direction;
        if (nextBitmap == null || index < 0 || index >= photoPaths.size()) {
            restoreLayout();
            return;
        }
        EventLogger.logEvent("SWIPE_PHOTO");
        saveEdits(false);
        if (editSaveFailed) {
            restoreLayout();
            return;
        }
        Matrix away = new Matrix(photoView.getImageMatrix());
        away.postTranslate(-direction * (photoView.getWidth() + gap), 0.0F);
        Matrix in = computeFitMatrix(nextBitmap, false);
        ObjectAnimator out = MatrixScratch.animateMatrix(photoView, away);
        ObjectAnimator comeIn = MatrixScratch.animateMatrix(nextPhotoView, in);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(out, comeIn);
        set.setDuration(250L);
        Bitmap incoming = nextBitmap;
        set.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                isInteractive = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentIndex = index;
                photoView.setImageBitmap(incoming);
                loadQuadsFromFile((String) photoPaths.get(currentIndex), true);
                currentBitmap = null;
                replaceBitmap(incoming);
                nextPhotoView.setImageBitmap(null);
                nextBitmap = null;
                isAnimating = false;
                isInteractive = true;
                loadCurrentImage();
                broadcastCurrentIndex(SinglePhotoActivity.this);
                transitionTo(ViewMode.NORMAL, false, false);
            }
        });
        set.start();
    }

    /** The photo was deleted (PhotoUtils.showDeleteDialog): it drops down and the next shows. */
    public void onPhotoDeleted() {
        EventLogger.logEvent("DELETE_EXTRACTED");
        // The photo leaves its shot's quads file, and its image files go.
        unnamed.FileDeleter.deleteAll(java.util.Collections.singletonList(currentQuad));
        deleteQuadFiles(currentQuad.getShotPath());
        ObjectAnimator drop = ObjectAnimator.ofFloat(photoView, "translationY", 0.0F, rootLayout.getHeight());
        drop.setDuration(300L);
        // Past the last photo the one before comes in.
        int direction = currentIndex >= photoPaths.size() - 1 ? -1 : 1;
        drop.addListener(new PhotoSwapAnimatorListener(this, direction));
        drop.start();
    }

    /** Takes the current photo out of the list (its files are gone); closes on the last one. */
    public void deleteCurrentPhoto() {
        if (currentIndex < photoPaths.size()) {
            photoPaths.remove(currentIndex);
        }
        backPhotoRemoved = false;
        currentBitmap = null;
        broadcastReloadGrid();
        if (photoPaths.isEmpty()) {
            finish();
            return;
        }
        if (currentIndex >= photoPaths.size()) {
            currentIndex = photoPaths.size() - 1;
        }
    }

    /** Drag down past the threshold, or back: the photo shrinks away and the screen closes. */
    public void animateOutAndFinish() {
        isClosing = true;
        isInteractive = false;
        saveEdits(false);
        if (editSaveFailed) {
            isClosing = false;
            isInteractive = true;
            return;
        }
        broadcastCurrentIndex(this);
        photoView.animate().alpha(0.0F).scaleX(0.8F).scaleY(0.8F).setDuration(200L).withEndAction(() -> {
            finish();
            overridePendingTransition(0, 0);
        }).start();
    }

    // ---------------------------------------------------------------- broadcasts

    public void broadcastReloadGrid() {
        Intent intent = new Intent("com.dordanor.reloadGrid");
        if (albumFile != null) {
            intent.putExtra("com.dordanor.AlbumFile", albumFile.getPath());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** A photo's files changed: the album reloads that photo. */
    public void broadcastQuadReload(int index, String oldPath, String newPath) {
        Intent intent = new Intent("com.dordanor.reloadQuad");
        intent.putExtra("com.dordanor.index", index);
        intent.putExtra("com.dordanor.oldPath", oldPath);
        intent.putExtra("com.dordanor.newPath", newPath);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- favourites and hints

    /** The heart: marks the photo a favourite (or not) and shows a heart flying from (x, y). */
    public void addHeartFavorite(float x, float y) {
        NSObject heart = currentQuad.getInfo().get("Heart");
        boolean favorite = !(heart != null && ((NSNumber) heart).boolValue());
        currentQuad.getInfo().put("Heart", favorite);
        if (currentQuad.index < quads.size()) {
            quads.set(currentQuad.index, currentQuad);
        }
        QuadRecord.writeQuads(currentQuad.getQuadsFile(), quads);
        EventLogger.logEvent(favorite ? "PHOTO_LIKE" : "PHOTO_UNLIKE");
        likeIcon.setImageResource(favorite ? R.drawable.menu_like_full_small : R.drawable.action_favorites);
        if (favorite) {
            ImageView flying = new ImageView(this);
            flying.setImageResource(R.drawable.action_favorites);
            int size = getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size_small);
            rootLayout.addView(flying, new ConstraintLayout.LayoutParams(size, size));
            int[] origin = new int[2];
            rootLayout.getLocationOnScreen(origin);
            flying.setX(x - origin[0] - size / 2.0F);
            flying.setY(y - origin[1] - size / 2.0F);
            flying.animate().translationYBy(-size).alpha(0.0F).scaleX(2.0F).scaleY(2.0F).setDuration(500L)
                    .withEndAction(() -> rootLayout.removeView(flying)).start();
        }
    }

    public void onFavorite(float x, float y) {
        addHeartFavorite(x, y);
    }

    /** Cancels a hint that is about to show; the user is busy. */
    public void scheduleSharpyHint() {
        suppressPeek = true;
        if (sharpyHint != null) {
            rootLayout.removeView(sharpyHint);
            sharpyHint = null;
        }
    }

    // ---------------------------------------------------------------- face enhancement

    /** The face enhancement popup: enhances the photo's faces (sharpy) once it is loaded. */
    public void showSharpyPopup(boolean fromHint) {
        if (!isInteractive || currentBitmap == null) {
            return;
        }
        EventLogger.logEvent("SHARPY_SHOW_POPUP", "FromHint", fromHint);
        new SinglePhotoMenuListener(this, 14).onClick(editLabel);
    }

    public float getSelectedSharpyLevel() {
        return currentQuad != null && currentQuad.sharpyLevel > 0 ? currentQuad.sharpyLevel / 100.0F : unnamed.SharpyUtils.levels[0];
    }

    /**
     * On the enhancement thread, once every face is done: bitmap (the photo with enhanced faces,
     * at level percent) becomes the result, shown and kept by SinglePhotoTask's last step.
     */
    public void startSharpy(Bitmap bitmap, int level) {
        EventLogger.logEvent("SHARPY_CREATED", "Level", level);
        sharpyResult = bitmap;
        currentQuad.sharpyLevel = level;
        currentQuad.setSharpy(1);
        hasUnsavedFaces = true;
        uiHandler.post(new unnamed.SinglePhotoTask(this, 7));
    }

    public void showSharpyOverlay(ImageView view) {
        sharpyOverlay.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    // ---------------------------------------------------------------- other popups

    public void showBackPhotoPrompt() {
        EventLogger.logEvent("BACKPHOTO_SHOW_POPUP");
        if (backPhotoFile != null) {
            new unnamed.PhotoAnimatorListener(2, this, backPhotoFile).onAnimationEnd(null);
        }
    }

    public void showVoiceRecordPopup() {
        EventLogger.logEvent("SINGLEPHOTO_VOICE_POPUP");
        new SinglePhotoVoiceDialog(this, currentQuad, currentIndex).show(getSupportFragmentManager(), "VOICE_FRAGMENT");
    }
}
