/*
 * Runs one UI step for the single-photo screen, chosen by the action code given at construction,
 * acting on the host activity's fields. Most branches finish within run. The S3 existence check
 * posts its answer to the UI thread as a new ActionRunnable. The Sharpy branches start a worker
 * thread or fade animations that continue after run returns.
 */
package unnamed;



import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dordanor.SingleShot.ClearOverlayRunnable;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class SinglePhotoTask implements Runnable {
    /**
     * Action code that selects the branch in run; any value outside 0 to 6 takes the default
     * branch.
     */
    public final int act;

    public final SinglePhotoActivity activity;

    public SinglePhotoTask(SinglePhotoActivity activity, int action) {
        this.act = action;
        this.activity = activity;
    }

    @Override public final void run() {
        boolean filesExist = true;
        SinglePhotoActivity host = this.activity;
        switch (this.act) {
            case 0:
                host.updateDescriptionText();

                // The new photo data and bitmap are handed over and marked as changed before the
                // panel refreshes; afterwards only adapter positions 0 to 2 are reported as
                // changed.
                PhotoTagPanel panelController = host.frameRecycler;
                panelController.photoData = host.currentQuad;
                panelController.imageBitmap = host.currentBitmap;
                panelController.bitmapChanged = true;
                panelController.refreshMetadata(true);
                panelController.updateSpanCount();
                panelController.tagAdapter.notifyItemRangeChanged(0, 3);
                return;
            case 1:
                if (FileCheck.findQuadsFile(host.currentQuad.getQuadsFile())
                    == null) {
                    ArrayList filesToCheck = new ArrayList(1);
                    filesToCheck.add(host.currentQuad.imageFile.getName());
                    CloudUploader uploader = host.uploader;
                    String albumName = host.currentQuad.imageFile.getParentFile().getName();
                    ArrayList filesOnS3 = new ArrayList();
                    // Without a user id no listing is made, so filesExist below becomes false.
                    if (uploader.userId != null) {
                        try {
                            // The listing prefix is the user id, the album folder and a slash; for
                            // example, user u1 and album Trip give u1/Trip/.
                            String key = uploader.userId + '/' + albumName + '/';
                            ListObjectsV2Request request = new ListObjectsV2Request();
                            request.setBucketName("com.dordanor.usercontent");
                            request.setPrefix(key);
                            request.setMaxKeys(600);

                            ListObjectsV2Result s3Result;
                            // Pages of at most 600 keys are read, each passing the previous page's
                            // continuation token, until a page reports it is not truncated.
                            do {
                                s3Result = uploader.s3Client.listObjectsV2(request);
                                List objects = s3Result.getObjectSummaries();
                                if (objects != null) {
                                    for (Object obj : objects) {
                                        S3ObjectSummary summary = (S3ObjectSummary) obj;
                                        // Only the last path segment of each key is compared, so a
                                        // matching name in any subfolder under the prefix also
                                        // counts.
                                        String[] path = summary.getKey().split("/");
                                        String fileName = path[path.length - 1];
                                        if (filesToCheck.contains(fileName))
                                            filesOnS3.add(fileName);
                                    }
                                }
                                request.setContinuationToken(s3Result.getNextContinuationToken());
                            } while(s3Result.isTruncated());
                        } catch (Exception error) {
                            EventLogger.logCloudError("filesExistsOnS3", error.getMessage());
                        }
                    }
                    // This is true only for exactly one match; no match, or the same name found
                    // under two keys, gives false.
                    filesExist = filesOnS3.size() == 1;
                }
                // The result reaches the UI thread through an ActionRunnable built with code 2,
                // this task and the flag.
                host.runOnUiThread(new ActionRunnable(2, this, filesExist));
                return;
            case 2:
                Intent intent = new Intent();
                intent.setAction("com.dordanor.beforeBackCloses");
                // Without a back photo a null path is still put under the key, so receivers find
                // the extra present.
                if (host.hasNoBackPhoto) {
                    intent.putExtra("com.dordanor.backPhotoPath", (String) null);
                } else {
                    intent.putExtra("com.dordanor.backPhotoPath", host.currentQuad.getShotPath());
                }
                LocalBroadcastManager.getInstance(host).sendBroadcast(intent);
                return;
            case 3:
                LoadingDialogFragment.showLoading(host.getSupportFragmentManager());
                return;
            case 4:
                host.frameGroup.setVisibility(View.VISIBLE);
                host.doneLabel.setVisibility(View.VISIBLE);
                // The editor view is removed and its reference cleared before interaction is
                // turned back on.
                host.rootLayout.removeView(host.sharpyEditor);
                host.sharpyEditor = null;
                host.isInteractive = true;
                return;
            case 5:
                // Focus is requested first so that the forced soft keyboard opens for the
                // description field.
                host.descriptionInput.requestFocus();
                int minButtonSize = UiUtils.minButtonSize;
                ((InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                return;
            case 6:
                // The view model is reset to idle with no result, its previous future is cancelled
                // and replaced, and progress goes back to -1 before the overlay is rebuilt.
                host.sharpyTask = new ViewModelProvider(host).get(SharpyViewModel.class);
                SharpyViewModel viewModel = host.sharpyTask;
                viewModel.state.setValue(IdleState.INSTANCE);
                viewModel.result = null;
                viewModel.future.cancel(true);
                viewModel.future = new CompletableFuture();
                viewModel.progress = -1.0F;

                host.isInteractive = false;
                host.animationQueue = new AnimationQueue(0, false);
                host.overlayContainer = new FrameLayout(host);
                host.overlayContainer.setVisibility(View.GONE);

                host.compareView = new ImageCompareView(host);

                host.compareView.setSeekbarThumb(ContextCompat.getDrawable(host, R.drawable.sharpy_slider));
                host.compareView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                host.compareView.setElevation(host.getResources().getDimension(R.dimen.elevation_button));
                host.compareView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                UiUtils.applyRoundedClip(host.compareView);
                host.cacheMap = new HashMap();

                float[] samplingFactors = SharpyUtils.levels;
                // isFirstLoad is true when the SharpySmallAnim preference read from Prefs is 0.
                host.isFirstLoad = Prefs.getInstance(null).getInt(0, "SharpySmallAnim") == 0;

                Rect photoRect = AppUtils.translateRectBetweenViews(host.mapImageRound(host.photoView.getImageMatrix()), host.photoView, host.rootLayout);
                // The compare view is a centered square half the photo's on-screen width; for
                // example, a 900-pixel-wide photo gives 450 by 450.
                int diameter = photoRect.width() / 2;
                host.sharpyOverlay.removeAllViews();
                host.titleLabel = null;
                host.sharpyOverlay.addView(host.overlayContainer);
                host.sharpyOverlay.setVisibility(View.VISIBLE);
                host.sharpyOverlay.animate().alpha(1.0F);
                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(diameter, diameter);
                imageParams.gravity = Gravity.CENTER;
                host.sharpyOverlay.addView(host.compareView, imageParams);
                host.compareView.setVisibility(View.GONE);
                AnimationQueue localAnimationQueue = host.animationQueue;
                // The stopped flag is cleared before a thread named AnimationQueue starts working
                // on this queue.
                localAnimationQueue.stopped = false;
                new Thread(new AnimationQueueWorker(2, localAnimationQueue), "AnimationQueue").start();
                return;
            default:
                // A separate task saves the result once the full-resolution image is ready.
                // Meanwhile the on-screen bitmap is replaced, the result reference is cleared, and
                // the overlay fades out before ClearOverlayRunnable runs.
                SharpyResultSaveTask fullResTask = new SharpyResultSaveTask(8, this);
                host.runWhenFullResReady(fullResTask, false);
                host.updateSharpyButton();
                host.replaceBitmap(host.sharpyResult);
                host.sharpyResult = null;
                host.sharpyOverlay.animate().alpha(0.0F)
                .withEndAction(new ClearOverlayRunnable(this));
                return;
        }
    }
}
