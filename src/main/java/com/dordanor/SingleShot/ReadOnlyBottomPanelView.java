/*
 * Read-only panel showing a "People in this photo" header above a FacesRecyclerView of the tagged
 * faces in the quad's metadata. Face rectangles arrive in shot coordinates; createFacesList maps
 * them into the bitmap's space with the cached inverse of MetadataUtils.getFacesTrans, makes them
 * square and doubles them around their centre, then hands names and rects to the recycler. setData
 * swaps in a new bitmap and quad, drops the cached matrix and rebuilds the list;
 * isThereFacesToShow reports whether the last build kept any face.
 */
package com.dordanor.SingleShot;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.FacesRecyclerView;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.List;

public class ReadOnlyBottomPanelView extends ConstraintLayout {

    private final AppCompatActivity mActivity;
    private Bitmap mBitmap;
    private Label mHeader;
    private FacesRecyclerView mFacesRecyclerView;
    /**
     * Cached shot-to-bitmap mapping; null means it must be rebuilt from the current quad and
     * bitmap.
     */
    private Matrix mShotToExtracted;
    private final int mLargeSpace;
    private AnnotatedQuad mQuad;
    private boolean mIsThereFacesToShow;
    /**
     * Width left for the recycler after the horizontal padding, e.g. 1080 with 48px padding gives
     * 984.
     */
    private final int mViewWidth;

    public ReadOnlyBottomPanelView(@NonNull AppCompatActivity activity, @NonNull AnnotatedQuad quad, @NonNull Bitmap bitmap, int viewWidth) {
        super(activity);
        mLargeSpace = getResources().getDimensionPixelOffset(R.dimen.space_large);
        mActivity = activity;
        mQuad = quad;
        mBitmap = bitmap;
        final int padding = getResources().getDimensionPixelOffset(R.dimen.space_large);
        mViewWidth = viewWidth - 2 * padding;
        init();
        setPadding(padding,0,padding,0);
    }

    public boolean isThereFacesToShow() {
        return mIsThereFacesToShow;
    }

    private void init() {
        // The id is set before children are added because their constraints point at getId().
        setId(View.generateViewId());
        createHeader();
        createFacesRecyclerView();
    }

    private void createHeader() {
        mHeader = new Label(mActivity);
        mHeader.setId(View.generateViewId());
        mHeader.setText(StringsLocalizer.localize("People in this photo"));
        mHeader.setColor(StyleGuide.COLOR.PRIMARY);
        mHeader.setStyle(StyleGuide.Style.H5);

        // Pins the header to the top and centres it through matching left and right constraints.
        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = mLargeSpace;
        layoutParams.topToTop = getId();
        layoutParams.leftToLeft = getId();
        layoutParams.rightToRight = getId();
        addView(mHeader, layoutParams);
    }

    private void createFacesRecyclerView() {
        List<FacesRecyclerView.Face> faceList = createFacesList();
        mFacesRecyclerView = new FacesRecyclerView(mActivity,  mBitmap, faceList, mViewWidth);

        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = getId();
        layoutParams.rightToRight = getId();
        // Places the recycler below the header, separated by the same large space.
        layoutParams.topToBottom = mHeader.getId();
        layoutParams.topMargin = mLargeSpace;
        addView(mFacesRecyclerView, layoutParams);
    }


    private List<FacesRecyclerView.Face> createFacesList() {
        List<Face> originalFaces = MetadataUtils.getDetectedFaces(mQuad);
        // A missing face list is treated as empty, so the panel shows no faces and the flag
        // becomes false.
        if (originalFaces == null) {
            originalFaces = new ArrayList<>();
        }

        List<FacesRecyclerView.Face> facesList = new ArrayList<>(originalFaces.size());
        for (Face face : originalFaces) {
            // Only faces that have a detected face and a name tag are shown.
            if (face.hasFace() && face.isTagged()) {
                RectF faceRectF = convertShotCoordsToInnerCoords(face.getFaceRect());
                // Mapping and squaring happen in floats; the rect is rounded to ints only before
                // it is expanded.
                squareTheRect(faceRectF);

                Rect rect = new Rect();
                faceRectF.round(rect);
                expandRect(rect);
                FacesRecyclerView.Face newFace = new FacesRecyclerView.Face(face.getName(), rect);
                facesList.add(newFace);
            }
        }

        // Recomputed on every build, including each setData call.
        mIsThereFacesToShow = facesList.size() != 0;

        return facesList;
    }

    /**
     * Grows the shorter side evenly about the centre: a 40×60 rect gets diff 20, left −10 and
     * right +10, becoming 60×60.
     */
    private void squareTheRect(RectF faceRectF) {
        if (faceRectF.width() > faceRectF.height()) {
            float diff = faceRectF.width() - faceRectF.height();
            faceRectF.top -= diff / 2;
            faceRectF.bottom += diff / 2;
        } else {
            float diff = faceRectF.height() - faceRectF.width();
            faceRectF.left -= diff / 2;
            faceRectF.right += diff / 2;
        }
    }

    /**
     * Doubles width and height around the centre: a 60×60 rect moves each side out by 30, becoming
     * 120×120. The compound assignments truncate the float result to int on odd sizes.
     */
    private void expandRect(Rect originalRect) {
        float expandedWidth = originalRect.width() * 2f;
        float expandedHeight = originalRect.height() * 2f;

        float diffWidthPixels = expandedWidth - originalRect.width();
        float diffHeightPixels = expandedHeight - originalRect.height();

        originalRect.left -= diffWidthPixels / 2;
        originalRect.top -= diffHeightPixels / 2;
        originalRect.right += diffWidthPixels / 2;
        originalRect.bottom += diffHeightPixels / 2;
    }

    private RectF convertShotCoordsToInnerCoords(Rect shotRect) {
        RectF inputRect = new RectF(shotRect);
        Matrix shotToExtractedMatrix = getShotToExtractedMatrix();
        shotToExtractedMatrix.mapRect(inputRect);
        return inputRect;
    }

    /**
     * Built once per data set; setData clears the cache so the next call rebuilds it.
     */
    private Matrix getShotToExtractedMatrix() {
        if (mShotToExtracted != null) {
            return mShotToExtracted;
        }

        Matrix facesTrans = MetadataUtils.getFacesTrans(mQuad, mBitmap);
        Matrix shotToExtracted = new Matrix();
        // The faces transform maps bitmap space to shot space, so its inverse maps shot rects into
        // the bitmap.
        facesTrans.invert(shotToExtracted);
        mShotToExtracted = shotToExtracted;
        return mShotToExtracted;
    }

    public void setData(Bitmap bitmap, AnnotatedQuad quad) {
        mBitmap = bitmap;
        mQuad = quad;
        // Cleared because the mapping depends on both quad and bitmap; otherwise faces would be
        // placed using the old pair.
        mShotToExtracted = null;
        List<FacesRecyclerView.Face> facesList = createFacesList();
        mFacesRecyclerView.setNewData(mBitmap, facesList);
    }

}
