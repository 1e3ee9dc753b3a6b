/*
 * Plays the capture animation once a captured Bitmap arrives. It measures the preview container,
 * toolbar, bottom bar and a target view on screen, moves those rectangles into the
 * FancyAnimationView's coordinates, and starts that view with the image file's thumbnail. If the
 * animation view is missing, or neither the FancyAnim preference nor the presenter's mode selector
 * calls for it, it only broadcasts a camera counter increment.
 */
package unnamed;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

public final class CameraAnimationCallback extends ResultCallback {
   public final View view;
   public final Runnable endAction;
   public final File imageFile;
   public final CameraFragment host;

   public CameraAnimationCallback(CameraFragment host, View view, Runnable endAction, File imageFile) {
      this.view = view;
      this.endAction = endAction;
      this.imageFile = imageFile;
      this.host = host;
   }

   @Override
   public final void onResult(Object result) {
      Bitmap bitmap = (Bitmap) result;
      boolean fancyAnim = Prefs.get(null).getBoolean("FancyAnim", false);
      CameraFragment host = this.host;
      boolean animate = fancyAnim || host.presenter.showsModeSelector();
      if (host.cameraView == null || !animate) {
         BaseApplication app = BaseApplication.instance;
         LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("CameraUtils.CameraCounterInc"));
         return;
      }

      int[] location = new int[2];
      host.previewContainer.getLocationOnScreen(location);
      int left = location[0];
      // The top edge is pushed below the toolbar and the bottom edge above the bottom bar. A
      // container at y 300 that is 1600 tall, with a toolbar ending at 250 and a bottom bar at
      // 1700, gives a band from 300 to 1700.
      int top = Math.max(location[1], ((FrameLayout) host.bindings.toolbar).getBottom());
      int x = location[0];
      int width = host.previewContainer.getWidth();
      int y = location[1];
      int height = host.previewContainer.getHeight();
      Rect thumbRect = new Rect(left, top, x + width, Math.min(y + height, host.bottomBar.getTop()));
      top = Math.max(location[1], ((FrameLayout) host.bindings.toolbar).getBottom());
      width = host.previewContainer.getWidth();
      int bottom = host.bottomBar.getTop();
      // Uses the same vertical band as thumbRect, but starts at x 0 and spans the container width.
      Rect clipRect = new Rect(0, top, width, bottom);
      View view = this.view;
      view.getLocationOnScreen(location);
      left = location[0];
      top = location[1];
      width = view.getWidth();
      height = view.getHeight();
      Rect viewRect = new Rect(left, top, left + width, top + height);
      // Convert screen coordinates into the animation view's coordinate space.
      host.cameraView.getLocationOnScreen(location);
      // With the animation view at screen y 100, the band above becomes 200 to 1600. Only y is
      // shifted, so x stays in screen coordinates.
      int offset = -location[1];
      thumbRect.offset(0, offset);
      clipRect.offset(0, offset);
      viewRect.offset(0, offset);
      FancyAnimationView animationView = host.cameraView;
      Runnable endAction = this.endAction;
      animationView.onFinished = new RunnableTask2(8, view, bitmap, endAction, false);
      animationView.delayMillis = 0L;
      String imagePath = this.imageFile.getAbsolutePath();
      FrameLayout previewContainer = host.previewContainer;
      // The geometry and start time are set before postInvalidateOnAnimation, so the frame it
      // requests draws with them.
      animationView.thumbRect = thumbRect;
      animationView.viewRect = viewRect;
      animationView.clipRect = clipRect;
      animationView.bottomInset = UiUtils.getNavigationBarHeight();
      animationView.thumbView = previewContainer;
      animationView.startTime = System.currentTimeMillis();
      animationView.spinnerDrawable.start();
      animationView.postInvalidateOnAnimation();
      animationView.loadThumbnail(imagePath);
      CameraPresenter listener = animationView.listener;
      if (listener != null) {
         listener.enableBackCallback();
      }

      // Runs the pending capture helper, if one is set, after the animation has been started.
      DeferredActionRunnable captureHelper = host.captureHelper;
      if (captureHelper != null) {
         captureHelper.run();
      }

   }
}
