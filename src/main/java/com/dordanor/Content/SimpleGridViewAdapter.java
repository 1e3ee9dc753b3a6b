/*
 * Grid adapter that shows the extracted thumbnail of each AnnotatedQuad in its list. Bitmaps load
 * asynchronously through a LocalBitmapLoader, and recycled thumb views are reused.
 */
package com.dordanor.Content;

import android.view.ViewGroup;

import com.dordanor.Utilities.BitmapRef;
import com.dordanor.Utilities.LocalBitmapLoader;
import com.dordanor.Views.GridView;

import java.util.List;

public class SimpleGridViewAdapter<T extends GridView.ThumbView> extends GridView.Adapter {

    private final LocalBitmapLoader mBitmapLoader = new LocalBitmapLoader(getClass().getName());
    private List<AnnotatedQuad> mQuads;

    public SimpleGridViewAdapter(List<AnnotatedQuad> quads) {
        mQuads = quads;
    }

    @Override
    public int getItemCount(GridView gridView) {
        return mQuads.size();
    }

    @Override
    public GridView.ItemView getItemView(
            final GridView gridView, final int position, GridView.ItemView v, ViewGroup parent) {
        AnnotatedQuad quad = mQuads.get(position);

        quad.getExtractedPath();
        String thumbPath = quad.getExtractedThumbPath();
        quad.getExtractedThumb2File();

        // A recycled view is reused when given; otherwise newThumbView creates one, and subclasses
        // can override it to supply their own view type.
        final GridView.ThumbView view = v != null ? (GridView.ThumbView)v : newThumbView(parent);

        view.setBitmapRef(
                mBitmapLoader.load(
                    thumbPath,
                    new LocalBitmapLoader.OnBitmapLoaded() {
                        @Override
                        public void onBitmapLoaded(String key, BitmapRef bitmapRef) {
                            // The view may have been recycled for another position before loading
                            // finished, so a late bitmap is applied only if the position still
                            // matches.
                            if (view.getPosition() == position) {
                                view.setBitmapRef(bitmapRef, true);
                            }
                        }
                    }
                ),
                false);
        return view;
    }

    public List<AnnotatedQuad> getQuads() {
        return mQuads;
    }

    protected T newThumbView(ViewGroup parent) {
        return (T)new GridView.ThumbView(parent.getContext());
    }

    /**
     * Only swaps the list reference; nothing here tells the grid to redraw.
     */
    public void setQuads(List<AnnotatedQuad> quads) {
        mQuads = quads;
    }
}
