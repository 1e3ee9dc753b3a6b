/*
 * Shows named face thumbnails in a grid, each cropped from one shared source bitmap by its
 * rectangle. Crops run one at a time on a single worker thread and are handed to the UI thread. A
 * position stamp on each holder drops results for holders that were rebound meanwhile. The grid
 * has as many columns as there are faces, up to three. Thumbnail size and spacing are fixed by the
 * width given at construction.
 */
package com.dordanor.Views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Utilities.GridSpacingItemDecoration;
import com.dordanor.base.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A RecyclerView for displaying found faces
 */
public class FacesRecyclerView extends RecyclerView {

    /**
     * rect is given in the source bitmap's coordinates and marks the area cropped for this face.
     */
    public static class Face {
        public String name;
        public Rect rect;

        public Face(String name, Rect rect) {
            this.name = name;
            this.rect = rect;
        }
    }

    private final AppCompatActivity mActivity;
    final int MAX_SPAN = 3; // number of items in a row
    private final int mFaceSize; // each face thumbnail square size
    private final int mItemMargin; // margin between items

    private Bitmap mBitmap;
    private List<Face> mFaces;

    /**
     * Shut down on detach and recreated on the next bind if needed.
     */
    private ExecutorService mExecutorService;

    private final FacesAdapter mAdapter;

    public FacesRecyclerView(AppCompatActivity activity, Bitmap originalBitmap, @NonNull List<Face> faces, int width) {
        super(activity);
        this.mActivity = activity;
        this.mBitmap = originalBitmap;
        this.mFaces = faces;
        this.mExecutorService = Executors.newSingleThreadExecutor();

        mAdapter = new FacesAdapter();
        // For example, width 1080 gives 270 px thumbnails and a margin of (1080 − 810) / 2 = 135
        // px.
        this.mFaceSize = width / 4;
        this.mItemMargin = (width - mFaceSize * 3) / 2;
        this.setAdapter(mAdapter);
        setRecyclerViewProps(this.mFaces.size());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Queued crops still finish, then the worker thread ends.
        mExecutorService.shutdown();
    }

    /**
     * Replaces the bitmap and faces and rebuilds the grid's column count. Thumbnail size stays as
     * computed in the constructor.
     */
    public void setNewData(Bitmap bitmap, @NonNull List<Face> faces) {
        this.mBitmap = bitmap;
        this.mFaces = faces;
        setRecyclerViewProps(faces.size());
        mAdapter.notifyDataSetChanged();
    }

    private int getSpan(int itemsCount) {
        // For example, two faces give two columns and seven faces give three.
        return Math.min(itemsCount, MAX_SPAN);
    }

    private void setRecyclerViewProps(int itemsCount) {
        int span = getSpan(itemsCount);
        // With no faces, the existing layout manager and decoration are left as they are; on first
        // construction none is set at all.
        if (span <= 0)
            return;

        setLayoutManager(new GridLayoutManager(mActivity, span, RecyclerView.VERTICAL, false));
        // This method adds only one decoration, so removing index 0 replaces the old spacing
        // instead of stacking another.
        if (getItemDecorationCount() != 0)
            removeItemDecorationAt(0);
        addItemDecoration(new GridSpacingItemDecoration(span, mItemMargin, false) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, recyclerView, state);
                // override label margin
                int space = getResources().getDimensionPixelOffset(R.dimen.space_small);
                // Only non-zero vertical offsets are replaced with the small spacing dimension;
                // zero offsets stay zero.
                if (outRect.top > 0)
                    outRect.top = space; // item top
                if (outRect.bottom > 0)
                    outRect.bottom = space; // item bottom
            }
        });
    }

    private class FacesAdapter extends RecyclerView.Adapter<FacesAdapter.FaceViewHolder> {
        private class FaceViewHolder extends RecyclerView.ViewHolder {
            public ImageView faceImage;
            public Label name;
            public int loadingPosition;

            public FaceViewHolder(@NonNull View itemView) {
                super(itemView);
                faceImage = itemView.findViewById(R.id.face);
                name = itemView.findViewById(R.id.name);
            }
        }
        @Override
        public int getItemCount() {
            return mFaces.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FaceViewHolder holder, int position) {
            Face faceData = mFaces.get(position);
            // Stamps the position at bind time; both callbacks below compare against it before
            // doing work.
            holder.loadingPosition = holder.getBindingAdapterPosition();

            holder.name.setText(faceData.name);

            // Clears the previous face so a recycled holder shows nothing until its own crop is
            // ready.
            holder.faceImage.setImageBitmap(null);
            if (mExecutorService.isShutdown())
                mExecutorService = Executors.newSingleThreadExecutor();
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Skips the crop if the holder was rebound before this task ran.
                    if (holder.getBindingAdapterPosition() != holder.loadingPosition)
                        return;

                    Bitmap faceBitmap = Bitmap.createBitmap(mFaceSize, mFaceSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(faceBitmap);
                    // Fills the new transparent bitmap with black, so any transparent parts of the
                    // crop show black.
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.DST_OVER);
                    Paint paint = new Paint();
                    // Scales the face rectangle to a square thumbnail, so a non-square rectangle
                    // is stretched. For example, 200×300 becomes 270×270.
                    canvas.drawBitmap(mBitmap, faceData.rect, new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight()), paint);

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the holder may have been rebound while the
                            // crop was being made.
                            if (holder.getBindingAdapterPosition() != holder.loadingPosition)
                                return;

                            holder.faceImage.setImageBitmap(faceBitmap);
                        }
                    });
                }
            });
        }

        @NonNull
        @Override
        public FaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against this view without attaching, so the item gets RecyclerView layout
            // parameters that can be resized below.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_face_with_name, FacesRecyclerView.this, false);

            ConstraintLayout lytHolder = (ConstraintLayout) view;
            Label lblName = lytHolder.findViewById(R.id.name);
            lblName.setStyle(StyleGuide.Style.REGULAR);
            lblName.setColor(StyleGuide.COLOR.TEXT_ACCENT);
            ((ConstraintLayout.LayoutParams)lblName.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.space_small);

            lytHolder.getLayoutParams().width = mFaceSize;
            // Height is 1.5 times the width to leave room for the name under the square image, for
            // example 270 wide by 405 tall.
            lytHolder.getLayoutParams().height = (int) (mFaceSize * 1.5);

            return new FaceViewHolder(lytHolder);
        }
    }
}
