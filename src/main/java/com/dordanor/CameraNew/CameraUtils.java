/*
 * Helpers for choosing the back camera and for the "negative" preview mode. getBestCamera builds a
 * CameraX selector whose filter keeps one back camera chosen by sensor area and horizontal field
 * of view, computed from Camera2 characteristics. setupNegativeMode adds two dark strips over the
 * edges of the preview container and inverts the preview's colours; showHideFilmStrips later
 * toggles those strips through the same generated IDs.
 */
package com.dordanor.CameraNew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.util.SizeF;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import unnamed.BaseApplication;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.util.Collections;
import java.util.List;

@SuppressLint("RestrictedApi")
public class CameraUtils {
    /**
     * IDs are generated once when the class loads, so every lookup in this class agrees on the
     * same values.
     */
    public static final int PREVIEW_ID = View.generateViewId();
    public static final int STRIP1_ID = View.generateViewId();
    public static final int STRIP2_ID = View.generateViewId();

    private CameraUtils() {
    }

    public static CameraSelector getBestCamera() {
        CameraSelector.Builder cameraSelectorBuilder = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK);

        // If no best camera is found, the filter passes its input through unchanged, so it never
        // removes every candidate on its own.
        cameraSelectorBuilder.addCameraFilter(new CameraFilter() {
            @NonNull
            @SuppressLint("RestrictedApi")
            @Override
            public List<CameraInfo> filter(@NonNull List<CameraInfo> cameraInfos) {
                CameraInfo bestCameraInfo = getBestCameraInfo(cameraInfos);
                if (bestCameraInfo == null) {
                    return cameraInfos;
                }

                return Collections.singletonList(bestCameraInfo);
            }
        });

        return cameraSelectorBuilder.build();
    }

    /**
     * The first back camera with an active array size is always taken; a later one replaces it
     * only if its sensor area is strictly larger and its field of view strictly narrower. Example:
     * A at 4000x3000 with 1.2 rad, then B at 4000x3000 with 1.0 rad, keeps A because the area is
     * not larger. Any exception returns null.
     */
    private static CameraInfo getBestCameraInfo(List<CameraInfo> cameraInfos) {
        try {
            CameraInfo bestCameraInfo = null;
            long largestResolution = 0;
            float minFOV = 100f;
            CameraManager mCameraManager = (CameraManager) BaseApplication.instance.getSystemService(Context.CAMERA_SERVICE);
            Camera2CameraInfo camera2CameraInfo;
            for (CameraInfo cameraInfo : cameraInfos) {
                camera2CameraInfo = Camera2CameraInfo.from(cameraInfo);
                Integer facing = camera2CameraInfo.getCameraCharacteristic(CameraCharacteristics.LENS_FACING);
                // A camera that does not report its facing is still considered.
                if (facing != null && facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }

                Rect rect = camera2CameraInfo.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (rect == null) {
                    continue;
                }

                long largestResolutionFromCamera = rect.width() * rect.height();

                float hFOV = getHFOV(camera2CameraInfo);
                Log.d("CameraUtils", String.format("camera %s: %dx%d field:%f", camera2CameraInfo.getCameraId(), rect.width(), rect.height(), hFOV));
                // Each computed angle is 2*atan(...), below pi, so it is always under the starting
                // minFOV of 100.
                if (largestResolution == 0 || (largestResolutionFromCamera > largestResolution && hFOV < minFOV)) {
                    largestResolution = largestResolutionFromCamera;
                    bestCameraInfo = cameraInfo;
                    minFOV = hFOV;
                }
            }
            return bestCameraInfo;
        } catch (Exception ignore) {

        }

        return null;
    }

    /**
     * Angle in radians from the sensor width and the first listed focal length, both in
     * millimetres. Example: 6.4 mm width and 4 mm focal length give 2*atan(0.8) ≈ 1.35.
     */
    private static float getHFOV(Camera2CameraInfo cameraInfo) {
        SizeF physicalSensorSize = cameraInfo.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float[] focalLengths = cameraInfo.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        if (physicalSensorSize == null || focalLengths == null || focalLengths.length <= 0) {
            return 1.100000f; // fallback when sensor data is missing
        }

        float mySensorSizeX = (float) physicalSensorSize.getWidth();
        float myfFocalLength = (float) focalLengths[0];
        return (float) (2 * Math.atan(mySensorSizeX / (myfFocalLength * 2)));
    }

    /**
     * Each strip is 15% of the screen width, e.g. 162 px on a 1080 px wide screen. Each call adds
     * two more strip views, and the preview is looked up under PREVIEW_ID inside the preview
     * container.
     */
    public static void setupNegativeMode(ConstraintLayout parentLayout) {
        Context context = parentLayout.getContext();
        double widthPercent = 0.15;
        float screenWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int stripWidth = (int) (screenWidthPixels * widthPercent);

        FrameLayout parent = parentLayout.findViewById(R.id.preview_container);
        View preview = parent.findViewById(PREVIEW_ID);

        // film strip left
        int index = parentLayout.indexOfChild(parent) + 1;
        View view = new View(context);
        view.setId(STRIP1_ID);
        view.setBackgroundColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
        parentLayout.addView(view, index, new ConstraintLayout.LayoutParams(stripWidth, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));

        // film strip right
        view = new View(context);
        view.setId(STRIP2_ID);
        view.setBackgroundColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
        parentLayout.addView(view, index, new ConstraintLayout.LayoutParams(stripWidth, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));

        // set constraint
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning first keeps the layout's existing constraints; only the strip edges are added
        // before applying.
        constraintSet.clone(parentLayout);
        constraintSet.connect(STRIP1_ID, ConstraintSet.START, R.id.preview_container, ConstraintSet.START, 0);
        constraintSet.connect(STRIP1_ID, ConstraintSet.TOP, R.id.preview_container, ConstraintSet.TOP, 0);
        constraintSet.connect(STRIP1_ID, ConstraintSet.BOTTOM, R.id.preview_container, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(STRIP2_ID, ConstraintSet.END, R.id.preview_container, ConstraintSet.END, 0);
        constraintSet.connect(STRIP2_ID, ConstraintSet.TOP, R.id.preview_container, ConstraintSet.TOP, 0);
        constraintSet.connect(STRIP2_ID, ConstraintSet.BOTTOM, R.id.preview_container, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(parentLayout);

        if (preview instanceof PreviewView) {
            // bitmap negative matrix
            Paint paint = new Paint();
            // Each colour channel becomes its offset minus the input value, inverting the image,
            // while alpha passes through unchanged.
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 205,
                    0, 0, 0, 1, 0})));
            // The paint's colour filter is applied to the view's hardware layer when it is
            // composited.
            preview.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    /**
     * Strips that were never added are skipped, so calling this before setupNegativeMode does
     * nothing; hiding uses GONE so they take no layout space.
     */
    public static void showHideFilmStrips(View parent, boolean show) {
        View filmStripLeft = parent.findViewById(STRIP1_ID);
        if (filmStripLeft != null) {
            filmStripLeft.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        View filmStripRight = parent.findViewById(STRIP2_ID);
        if (filmStripRight != null) {
            filmStripRight.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
