/*
 * Popup dialog that shows a scan tutorial, gets camera permission, runs a CameraX preview and
 * analysis stream, and passes each analysed frame to an ML Kit barcode scanner. onCreateView wires
 * the views and starts fetching the camera provider. onStart then either calls startCameraPreview
 * or requests permission with code 1662; if permission is refused, onRequestPermissionsResult adds
 * a memo view tagged MEMO_VIEW_ID. bindCamera binds the preview and analysis use cases to this
 * fragment's lifecycle and attaches the analyzer only once the tutorial view is GONE. analyze
 * converts each frame, creates the scanner lazily, and closes the frame when the scan finishes.
 * onDestroy closes the scanner.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.viewbinding.ViewBindings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.Image;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

public class QrReaderDialog extends PopupDialogFragment implements ImageAnalysis.Analyzer {

    /**
     * Generated once per process and shared by all dialogs. It is used to find the permission
     * memo, so an existing memo can be removed and a second one is not added.
     */
    public static final int MEMO_VIEW_ID = View.generateViewId();

    public PreviewView previewView;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public TransitionDrawable laptopTransition;
    public SwitchDelegate barcodeScanner;

    public ImageAnalysis analysisUseCase;
    public BarcodeScanner scanner;

    public ImageView phoneImage;

    /**
     * Does nothing if the dialog is not visible. Otherwise it swaps in a two-layer transition from
     * the empty phone image to the phone image. The phone is placed 200dp to the right and slides
     * back to 0 over 1500 ms, and when the slide ends QrLoginTask runs with the dialog and that
     * transition.
     */
    public static void playPhoneAnimation(QrReaderDialog dialog) {
        if (!dialog.isVisible()) {
            return;
        }

        Drawable[] layers = new Drawable[2];
        layers[0] = UiUtils.toBitmapDrawable(BaseApplication.instance, R.drawable.qr_phone_empty);
        layers[1] = UiUtils.toBitmapDrawable(BaseApplication.instance, R.drawable.qr_phone);

        TransitionDrawable phoneTransition = new TransitionDrawable(layers);
        dialog.phoneImage.setImageDrawable(phoneTransition);

        dialog.phoneImage.setTranslationX(UiUtils.dipToPxRounded(200.0F, BaseApplication.instance));
        dialog.phoneImage.setVisibility(View.VISIBLE);
        dialog.phoneImage.setAlpha(1);
        dialog.phoneImage.animate().setDuration(1500).translationX(0).withEndAction(new QrLoginTask(23, dialog, phoneTransition)).start();
    }

    @Override
    public final boolean isFullScreen() {
        EventLogger.logEvent("QR_CANCELED");
        return this.fullScreen;
    }

    /**
     * Makes the preview visible and binds a back-camera preview and an analysis stream. It expects
     * previewView to have been set by onCreateView.
     */
    public final void bindCamera(ProcessCameraProvider provider) {
        previewView.setVisibility(View.VISIBLE);
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

        final Preview textureUseCase = new Preview.Builder().build();

        // In CameraX, 1 is LENS_FACING_BACK.
        final CameraSelector useCaseGroupBuilder = new CameraSelector.Builder().requireLensFacing(1).build();
        
        textureUseCase.setSurfaceProvider(previewView.getSurfaceProvider());


        final ImageAnalysis.Builder analysisBuilder = new ImageAnalysis.Builder();
        // This is a target only; CameraX may pick the closest supported size.
        analysisBuilder.setTargetResolution(new Size(1280, 720));
        // CameraX strategy 0 keeps only the latest frame, so frames that arrive while one is still
        // open are dropped instead of queued.
        analysisBuilder.setBackpressureStrategy(0);


        analysisUseCase = analysisBuilder.build();


        // Binding to this fragment's lifecycle lets CameraX start and stop the camera with the
        // dialog.
        provider.bindToLifecycle(this, useCaseGroupBuilder, analysisUseCase, textureUseCase);
        // An OK tapped before the camera was bound starts the scan now.
        if (getView() != null && getView().findViewById(R.id.tutorial).getVisibility() == View.GONE) {
            // Running the analyzer on the main executor means analyze and its scanner callbacks
            // run on the UI thread.
            analysisUseCase.setAnalyzer(ContextCompat.getMainExecutor(BaseApplication.instance), this);
        }
    }


    /**
     * Removes the permission memo if one is showing, for example after permission is granted on a
     * later start. When the provider future completes, QrTask runs on the main thread. getView()
     * must not be null here.
     */
    public final void startCameraPreview() {
        View view = getView().findViewById(MEMO_VIEW_ID);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        cameraProviderFuture.addListener(new QrTask(this, 4), ContextCompat.getMainExecutor(BaseApplication.instance));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework attaches the returned root.
        View view = layoutInflater.inflate(R.layout.qr_reader, container, false);
        
        // id always holds the view currently being looked up, so if a lookup fails, the error
        // below names the first missing view.
        int id;
        id = R.id.laptop;
        ImageView laptop = (ImageView) ViewBindings.findChildViewById(view, R.id.laptop);
        if (laptop != null) {
            id = R.id.okBtn;
            ActionButton okBtn = (ActionButton) ViewBindings.findChildViewById(view, R.id.okBtn);
            if (okBtn != null) {
                id = R.id.phone;
                ImageView phone = (ImageView) ViewBindings.findChildViewById(view, R.id.phone);
                if (phone != null) {
                    id = R.id.preview;
                    PreviewView previewView = (PreviewView) ViewBindings.findChildViewById(view, R.id.preview);
                    if (previewView != null) {
                        id = R.id.title;
                        TextView title = (TextView) ViewBindings.findChildViewById(view, R.id.title);
                        if (title != null) {
                            id = R.id.toolbar;
                            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                            if (toolbar != null) {
                                id = R.id.tutorial;
                                ConstraintLayout tutorial = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.tutorial);
                                if (tutorial != null) {
                                    QrReaderBinding binding = new QrReaderBinding((ConstraintLayout) view, laptop, okBtn, phone, previewView, title, toolbar, tutorial);
                                    
                                    Context context = layoutInflater.getContext();
                                    // Both the title and the body text go through
                                    // Strings.translate before display.
                                    toolbar.setTitle(Strings.translate("Scan QR code"));
                                    toolbar.setNavigationIcon(R.drawable.navigation_close);
                                    toolbar.setNavigationOnClickListener(new ClickHandler(27, this));

                                    String text = Strings.translate("On your computer, go to <r>dordanor.com</r> and click the <b>computer icon</b> at the top of the screen. Then point your phone at the QR code to scan it. You\u2019ll see your photos loaded on the computer screen.");
                                    text = text.replace("", "").replace("", "");
                                    title.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TITLE, text, "regular"));

                                    this.previewView = previewView;
                                    // The provider future is created once per view and is used
                                    // later by startCameraPreview and onStop.
                                    this.cameraProviderFuture = ProcessCameraProvider.getInstance(context);
                                    okBtn.setOnClickListener(new ActionClickListener2(10, this, binding));

                                    // Layer 0 is the full laptop and layer 1 the empty laptop. The
                                    // transition is kept in laptopTransition so other code can run
                                    // it.
                                    Drawable[] layers = new Drawable[2];
                                    layers[0] = UiUtils.toBitmapDrawable(BaseApplication.instance, R.drawable.qr_laptop);
                                    layers[1] = UiUtils.toBitmapDrawable(BaseApplication.instance, R.drawable.qr_laptop_empty);

                                    this.laptopTransition = new TransitionDrawable(layers);
                                    laptop.setImageDrawable(laptopTransition);
                                    this.phoneImage = phone;
                                    return view;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a required child view is null. The message names that view's resource.
        String resName = view.getResources().getResourceName(id);
        ThrowHelpers.fail("Missing required view with ID: ".concat(resName));

        return null;
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1662 matches the request code used in onStart.
        if (requestCode == 1662) {
            // Only a single, granted result starts the preview. An empty array, as on a cancelled
            // request, is handled as a refusal.
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraPreview();
                    return;
                }
            }
            // FormLayout needs the activity, so nothing is shown once the fragment is detached.
            if (getActivity() != null) {
                EventLogger.logEvent("QR_NO_PERMISSION");

                // The MEMO_VIEW_ID check keeps repeated refusals from stacking memos.
                if (getView() != null && getView().findViewById(MEMO_VIEW_ID) == null) {
                    Log.i("QRReaderDialog", "showNoPermissionMemo");

                    // The memo goes into the preview's parent. The preview is made INVISIBLE
                    // rather than GONE, so it keeps its space in the layout.
                    ViewGroup rootView = (ViewGroup) previewView.getParent();
                    previewView.setVisibility(View.INVISIBLE);
                    // These placeholder keys are substituted into the
                    // memos/permission_missing.json asset to build the memo description.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("<ICON>", "main/camera");
                    map.put("<ICON_COLOR>", "PRIMARY");
                    map.put("<TEXT_COLOR>", "");
                    map.put("<MEMOBG>", "BACKGROUND_LIGHT");
                    // {APP} is replaced after translation, so the translated text must keep that
                    // token.
                    map.put("<TEXT>", Strings.translate("<h5>Enable camera</h5><br><br>To enjoy the {APP} magic you need to enable its access to your camera.").replace("{APP}", BaseApplication.instance.getAppLabel()));
                    String json = AssetUtils.loadJsonWithReplacements(BaseApplication.instance, "memos/permission_missing.json", map);

                    // QrListener receives this memo's events and is the same listener type used
                    // for scan results.
                    FormLayout formLayout = new FormLayout(getActivity(), json, new QrListener(this));
                    formLayout.setId(MEMO_VIEW_ID);

                    // The memo is anchored below the toolbar and sized to its content.
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topToBottom = R.id.toolbar;
                    rootView.addView(formLayout, params);
                }

            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // 0 is PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(BaseApplication.instance, "android.permission.CAMERA") == 0) {
            startCameraPreview();
        } else {
            requestPermissions(new String[]{"android.permission.CAMERA"}, 1662);
        }

        // The tutorial is shown on every start. bindCamera attaches the analyzer only if the
        // tutorial is already GONE, so scanning waits until it is hidden.
        requireView().findViewById(R.id.tutorial).setVisibility(View.VISIBLE);
        // QrTask runs on the UI thread 500 ms after start, through the preview view's handler.
        previewView.postDelayed(new QrTask(this, 3), 500);
        EventLogger.logEvent("QR_SHOW");
    }

    @Override
    public final void onStop() {
        super.onStop();

        // QrTask runs when the provider future completes, so stop work waits for a provider that
        // may still be loading.
        cameraProviderFuture.addListener(new QrTask(this, 0), ContextCompat.getMainExecutor(BaseApplication.instance));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the field lets analyze build a fresh scanner if frames arrive after this.
        if (scanner != null) {
            scanner.close();
            scanner = null;
        }
    }

    @Override
    public final void analyze(ImageProxy image) {
        // barcode format flags
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder().setBarcodeFormats(4096 | 0x100).build();
        
        ImageProxy proxy = image;
        Image imageData = proxy.getImage();


        // A proxy with no media image is closed right away. CameraX delivers no further frames
        // until the current one is closed.
        if (imageData != null) {
            Image image2 = proxy.getImage();

            int rotation = image.getImageInfo().getRotationDegrees();
            long captureTime = SystemClock.elapsedRealtime();

            Checks.checkNotNull("Please provide a valid image", image2);
            // rotation % 90 == 0 accepts 0, 90, 180 and 270, but also values such as 360.
            Checks.checkArgument("Invalid rotation. Only 0, 90, 180, 270 are supported currently.", rotation % 90 == 0);
            
            int dataSize;
            InputImage frame;

            // 256 is ImageFormat.JPEG and 35 is ImageFormat.YUV_420_888.
            Checks.checkArgument("Only JPEG and YUV_420_888 are supported now", (image2.getFormat() == 256) ||
                    (image2.getFormat() == 35));
            final Image.Plane[] planes = image2.getPlanes();

            // JPEG path: the bytes are decoded to a Bitmap and rotated here, so the InputImage
            // gets rotation 0. For example, a 1280x720 image with rotation 90 becomes a 720x1280
            // bitmap.
            if (image2.getFormat() == 256) {
                dataSize = image2.getPlanes()[0].getBuffer().limit();
                Checks.checkArgument("Only JPEG is supported now", image2.getFormat() == 256);
                Image.Plane[] jpegPlanes = image2.getPlanes();
                if(jpegPlanes != null && jpegPlanes.length == 1) {
                    ByteBuffer buffer = jpegPlanes[0].getBuffer();
                    ((Buffer) buffer).rewind();
                    int size = buffer.remaining();
                    byte[] bytes = new byte[size];
                    buffer.get(bytes);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, size);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if(rotation == 0) {
                        // With no rotation, the bitmap is copied at full size and no matrix is
                        // applied.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    } else {
                        Matrix imageMatrix = new Matrix();
                        imageMatrix.postRotate((float)rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, imageMatrix, true);
                    }
                    frame = InputImage.fromBitmap(bitmap, 0);

                } else {
                    ThrowHelpers.failArgument("Unexpected image format, JPEG should have exactly 1 image plane");
                    return;
                }
            } else {
                // YUV path: each plane buffer is rewound so ML Kit reads it from the start. The
                // rotation is passed to InputImage, which applies it itself.
                for (Image.Plane plane2 : planes) {
                    if (plane2.getBuffer() != null) {
                        ((Buffer) plane2.getBuffer()).rewind();
                    }
                }

                int width = image2.getWidth();
                int height = image2.getHeight();
                frame = InputImage.fromMediaImage(image2, rotation);
                // Estimates the YUV 4:2:0 frame size as 1.5 times the Y plane. For example, a
                // 921600-byte Y plane gives 1382400. The value is used only for the log line.
                dataSize = image2.getPlanes()[0].getBuffer().limit()*3/2;
            }
            Log.d("QRReaderDialog", "frame " + image2.getWidth() + "x" + image2.getHeight() + ", " + dataSize + " bytes, taken " + captureTime);

            // Created on the first frame and reused until onDestroy closes it.
            if (scanner == null) {
                scanner = BarcodeScanning.getClient(options);
            }
            BarcodeScanner barcodeScanner = scanner;

            barcodeScanner.process(frame)
                    .addOnSuccessListener(new QrListener(this)) // success callback
                    .addOnFailureListener(exc -> Log.w("QRReaderDialog", "Scan failure " + exc.getMessage()))
                    .addOnCompleteListener(task -> { // closes the frame when done
                        // The complete listener runs after either success or failure, so the frame
                        // stays open while ML Kit reads it and is released in both cases.
                        imageData.close();
                        image.close();
                    });
        } else {
            image.close();
        }
    }
}
