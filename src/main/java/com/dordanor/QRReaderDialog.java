/*
 * Shows a camera dialog that first plays a looping phone-and-laptop tutorial animation, then scans
 * camera frames for QR or Aztec codes and submits the first one that starts with QR_PREFIX to the
 * "api/qrcode" command. onStart checks camera permission and either starts the camera at once or
 * waits for onRequestPermissionsResult, which starts it or shows a memo that opens the permission
 * settings. Preview and analysis are bound to this fragment's lifecycle. Analysis begins only once
 * the camera is bound and the OK button has hidden the tutorial, whichever comes last. A matching
 * code stops analysis, runs the command on a worker thread and posts the outcome back to the UI
 * thread.
 */
package com.dordanor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.Image;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import unnamed.EventLogger;
import com.dordanor.Cloud.Grease;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.DordanorButton;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;
import com.dordanor.base.R;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class QRReaderDialog extends DordanorDialogFragment implements ImageAnalysis.Analyzer {
    /**
     * Only raw values that begin with this exact prefix, trailing space included, are acted on;
     * the rest of the value is sent as the code id.
     */
    private final static String QR_PREFIX = "Dordanor-QR: ";
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * this request.
     */
    private final static int PERMISSION_REQUEST_CAMERA = 1662;
    /**
     * Generated once per process, so showNoPermissionMemo and startCamera can find the memo view
     * by this id on any later call.
     */
    private static final int NO_PERMISSION_ID = View.generateViewId();

    private PreviewView previewView;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Two-layer drawable on the laptop image; each tutorial cycle switches it to the second layer
     * and then back.
     */
    private TransitionDrawable mLaptopTransitionDrawable;
    private ImageView mPhoneView;
    /**
     * Stays null until bindCameraPreview runs; startAnalyzing relies on that to avoid attaching
     * the analyzer before the camera is bound.
     */
    private ImageAnalysis imageAnalysis;
    /**
     * Created lazily on the first analyzed frame, reused for later frames and closed in onDestroy.
     */
    private BarcodeScanner mScanner;

    /**
     * Set through setCallback and may stay null, in which case a successful scan only dismisses
     * the dialog.
     */
    private QRReaderCallback mCallback;

    public interface QRReaderCallback {
        /**
         * Called with true only after the command returns without throwing; the failure path shows
         * an alert instead of calling it.
         */
        void onQRRead(boolean success);
    }

    public QRReaderDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.qr_reader, container, false);
        Context c = inflater.getContext();

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setElevation(0);

        DrawableView backButton = DrawableView.createCloseButton(c, StyleGuide.COLOR.TITLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("QR_CANCELED");
                dismiss();
            }
        });
        backButton.setFadeOut(true);
        toolbar.setLeftView(backButton);

        Label title = new Label(c);
        title.setText(StringsLocalizer.localize("Scan QR code"));
        title.setStyle(StyleGuide.Style.ITEM);
        title.setColor(StyleGuide.COLOR.PRIMARY);
        toolbar.setCenterView(title);

        TextView title2 = v.findViewById(R.id.title);
        title2.setText(StyleGuide.formatString(StringsLocalizer.localize("On your computer, go to <r>dordanor.com</r> and click the <b>computer icon</b> at the top of the screen. Then point your phone at the QR code to scan it. You’ll see your photos loaded on the computer screen."), "regular", StyleGuide.COLOR.TITLE));

        previewView = v.findViewById(R.id.preview);

        // Only requested here; startCamera and onStop attach listeners that run once the provider
        // is ready.
        cameraProviderFuture = ProcessCameraProvider.getInstance(c);

        DordanorButton okBtn = v.findViewById(R.id.okBtn);
        okBtn.setText(StringsLocalizer.localize("OK"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent("QR_OK_TAPPED");
                // bindCameraPreview checks this visibility, so if the camera binds later it starts
                // analysis itself; if it is already bound, the call below attaches the analyzer
                // now.
                v.findViewById(R.id.tutorial).setVisibility(View.GONE);
                startAnalyzing();
            }
        });

        ImageView laptopView = (ImageView) v.findViewById(R.id.laptop);
        // The first layer shows at first; startTransition moves to the second and
        // reverseTransition returns to the first.
        mLaptopTransitionDrawable = new TransitionDrawable(new Drawable[] {
                IconFactory.getIconDrawable("QR/qr_laptop"),
                IconFactory.getIconDrawable("QR/qr_laptop_empty")
        });
        laptopView.setImageDrawable(mLaptopTransitionDrawable);

        mPhoneView = (ImageView) v.findViewById(R.id.phone);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera starts now if permission is already held, otherwise only after
        // onRequestPermissionsResult reports a grant.
        requestCamera();
        // The tutorial reappears on every start, and the new ImageAnalysis built on rebinding has
        // no analyzer, so scanning waits for another OK tap.
        requireView().findViewById(R.id.tutorial).setVisibility(View.VISIBLE);
        // The first cycle starts after 500 ms; animateTutorial itself returns early if the dialog
        // is no longer visible.
        previewView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTutorial();
            }
        }, 500);
        EventLogger.logEvent("QR_SHOW");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding waits for the provider future and runs on the main thread; if the future is
        // already done, the listener runs right away.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider processCameraProvider = cameraProviderFuture.get();
                    processCameraProvider.unbindAll();
                } catch (ExecutionException | InterruptedException e) {
                    Toast.makeText(Application.get(), "Error unbinding camera " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, ContextCompat.getMainExecutor(Application.get()));
    }

    private void startCamera() {
        // A memo left from an earlier denial is removed so it does not cover the preview once
        // permission is granted.
        final View prevMemo = getView().findViewById(NO_PERMISSION_ID);
        if (prevMemo != null) {
            ViewGroup parent = (ViewGroup) prevMemo.getParent();
            parent.removeView(prevMemo);
        }
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider processCameraProvider = cameraProviderFuture.get();
                    bindCameraPreview(processCameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    Toast.makeText(Application.get(), "Error starting camera " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, ContextCompat.getMainExecutor(Application.get()));
    }

    private void startAnalyzing() {
        if (imageAnalysis == null) return;
        // The main executor is used, so analyze runs on the UI thread.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(Application.get()), this);
    }

    private void bindCameraPreview(@NonNull ProcessCameraProvider processCameraProvider) {
        // Undoes the INVISIBLE state that showNoPermissionMemo may have set.
        previewView.setVisibility(View.VISIBLE);
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

        Preview previewUseCase = new Preview.Builder().build();

        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());


        ImageAnalysis.Builder imageAnalysisBuilder = new ImageAnalysis.Builder();
        // A target only: CameraX picks the closest size the camera supports.
        imageAnalysisBuilder.setTargetResolution(new Size(1280, 720));
        // Only the newest frame is kept while one is open; since analyze closes frames only after
        // the scanner completes, frames do not queue up during a scan.
        imageAnalysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
        imageAnalysis = imageAnalysisBuilder.build();

        // Binding to this fragment lets CameraX stop the camera with its lifecycle; onStop also
        // unbinds explicitly.
        processCameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, previewUseCase);
        // Covers the case where OK was tapped before the provider was ready, when startAnalyzing
        // found no ImageAnalysis.
        if (getView() != null && getView().findViewById(R.id.tutorial).getVisibility() == View.GONE) {
            startAnalyzing();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScanner != null) {
            mScanner.close();
            mScanner = null;
        }
    }

    @Override
    public void analyze(@NonNull ImageProxy image) {

        // Rebuilt on every frame but only used when mScanner is first created.
        BarcodeScannerOptions op = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                        Barcode.FORMAT_QR_CODE,
                        Barcode.FORMAT_AZTEC)
                .build();

        Image mediaImage = image.getImage();
        // Even with no media image the proxy must be closed, or CameraX delivers no further
        // frames.
        if (mediaImage == null) {
            image.close();
            return;
        }

        InputImage inputImage =
                InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());

        if (mScanner == null) {
            mScanner = BarcodeScanning.getClient(op);
        }
        BarcodeScanner scanner = mScanner;

        // Scanning is asynchronous; closing in the complete listener runs after success or failure
        // alike and keeps the buffer valid while it is being read.
        scanner.process(inputImage)
                .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                    @Override
                    public void onSuccess(List<Barcode> barcodes) {
                        // Every decoded value is passed on; handleQRCode ignores those without the
                        // prefix, so scanning simply continues.
                        if (barcodes.size() > 0) {
                            for (Barcode barcode :
                                    barcodes) {
                                handleQRCode(barcode.getRawValue());
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("QRReaderDialog", "Scan failure " + e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                    @Override
                    public void onComplete(@NonNull Task<List<Barcode>> task) {
                        mediaImage.close();
                        Objects.requireNonNull(image).close();
                    }
                });
    }

    private void handleQRCode(String text) {
        Log.w("QRReader", "Found barcode : " + text);
        // Null values and values without QR_PREFIX are logged and dropped without stopping
        // analysis.
        if (text == null || !text.startsWith(QR_PREFIX)) {
            Log.w("QRReader", "Not a dordanor QR " + text);
            return;
        }

        EventLogger.logEvent("QR_DETECTED");

        // Stops delivery of new frames so the same code is not submitted from later frames.
        imageAnalysis.clearAnalyzer();
        if (getActivity() != null) {
            LoadingFragment.showLoading(getActivity().getSupportFragmentManager());
        }
        // For example, "Dordanor-QR: abc123" yields "abc123".
        final String cleanQRCode = text.substring(QR_PREFIX.length());

        // The command runs off the UI thread; both outcomes are posted through previewView back to
        // the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here, including one from the returned result, leads to the
                    // catch path below and its alert.
                    JSONObject result = Grease.executeCommand("api/qrcode", "LoginWithQrcode", "CodeId", cleanQRCode);
                    Log.d("QRReaderDialog", "QRCode result : " + result.toString());
                    previewView.post(new Runnable() {

                        @Override
                        public void run() { // on ui thread
                            if (getActivity() != null) {
                                LoadingFragment.closeLoading(getActivity().getSupportFragmentManager());
                            }

                            // The dialog is dismissed before the callback is told of success.
                            dismiss();

                            if (mCallback != null) mCallback.onQRRead(true);
                        }
                    });
                } catch (Exception e) {
                    Log.w("QRReader", "Exception sending command " + e.getMessage());
                    e.printStackTrace();
                    previewView.post(new Runnable() {
                        @Override
                        public void run() { // on ui thread
                            if (getActivity() != null) {
                                LoadingFragment.closeLoading(getActivity().getSupportFragmentManager());
                            }

                            dismiss();

                            // The activity may be gone after the wait, and the alert needs it as
                            // its context.
                            if (getActivity() == null) return;
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(StringsLocalizer.Localize("No internet"))
                                    .setPositiveButton(StringsLocalizer.Localize("Close"), null)
                                    .show();
                        }
                    });

                }
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    private void requestCamera() {
        if (ActivityCompat.checkSelfPermission(Application.get(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // The fragment form of requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA);
        }
    }

    public void showNoPermissionMemo() {
        if (getView() == null) return;

        if (getView().findViewById(NO_PERMISSION_ID) != null) // Already performed
            return;

        Log.i("QRReaderDialog", "showNoPermissionMemo");

        // The memo is added to the preview's parent, laid out with ConstraintLayout parameters.
        ViewGroup parent = (ViewGroup) previewView.getParent();

        // INVISIBLE keeps the preview's space in the layout; bindCameraPreview makes it visible
        // again.
        previewView.setVisibility(View.INVISIBLE);

        HashMap<String, String> replacements = new HashMap<>();
        // These keys are replaced in the memo asset's JSON text before the memo is built from it.
        replacements.put("<ICON>", Application.get().getAssetsProvider().getMainAppIcon());
        replacements.put("<MEMOBG>", "BACKGROUND_LIGHT");
        replacements.put("<TEXT>", StringsLocalizer.localize("<h5>Enable camera</h5><br><br>To enjoy the {APP} magic you need to enable its access to your camera.").replace("{APP}", Application.get().getAppName(true)));

        String nataliTaliMemoJson = AssetsUtils.loadJsonFromAssets(Application.get().getContext(), "memos/permission_missing.json", replacements);

        NataliTaliMemo memo = new NataliTaliMemo(getActivity(), nataliTaliMemoJson, new NataliTaliMemo.OnActionListener() {
            @Override
            public void onAction(String link) {
                // Any action in the memo opens the permission page; the link value is not used.
                Utils.goToPermissionPage(QRReaderDialog.this.requireActivity());
            }
        });

        memo.setId(NO_PERMISSION_ID);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToBottom = R.id.toolbar;
        parent.addView(memo, params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // Counts as granted only with exactly one granted result; a denial or an empty result,
            // as when the request is cancelled, shows the memo.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                // showNoPermissionMemo needs the activity to build the memo.
                if (getActivity() != null) {
                    EventLogger.logEvent("QR_NO_PERMISSION");
                    showNoPermissionMemo();
                }
            }
        }
    }

    /**
     * Returns this so the callback can be set in the same expression that creates the dialog.
     */
    public QRReaderDialog setCallback(QRReaderCallback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected boolean onBack() {
        EventLogger.logEvent("QR_CANCELED");
        return super.onBack();
    }

    /**
     * One cycle: the phone slides in from 200 dp over 1500 ms, its screen fades to the code over
     * 500 ms, 2500 ms later the laptop switches layers in 1 ms while the phone fades out over 750
     * ms, then the laptop reverses over 500 ms and the next cycle starts 500 ms later.
     */
    private void animateTutorial() {
        if (!isVisible()) return;

        // A new drawable each cycle, so the phone screen starts from its empty layer again.
        Drawable[] layers = new Drawable[2];
        layers[0] = IconFactory.getIconDrawable("QR/qr_phone_empty");
        layers[1] = IconFactory.getIconDrawable("QR/qr_phone");

        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);

        mPhoneView.setImageDrawable(transitionDrawable);

        mPhoneView.setTranslationX(UIUtils.dpToPxi(200, Application.get()));
        mPhoneView.setVisibility(View.VISIBLE);
        // Resets the alpha because the previous cycle faded the phone to 0.
        mPhoneView.setAlpha(1);
        mPhoneView.animate().setDuration(1500).translationX(0).withEndAction(new Runnable() {
            @Override
            public void run() {

                // Stops the loop if the dialog was hidden during the slide-in.
                if (!isVisible()) return;

                transitionDrawable.startTransition(500);
                mPhoneView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLaptopTransitionDrawable.startTransition(1);

                        mPhoneView.animate().alpha(0).setDuration(750).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                mLaptopTransitionDrawable.reverseTransition(500);

                                mPhoneView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateTutorial();
                                    }
                                }, 500);
                            }
                        }).start();
                    }
                }, 2500);
            }
        }).start();
    }
}
