package com.dordanor.Album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dordanor.Views.GridView;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import unnamed.ActionGridLayout;
import unnamed.BaseAlbumFragment;

/**
 * The album page: the photo grid with its header, the loading frame, the footer buttons and the
 * action menu that slides up from the bottom while photos are selected.
 */
public class AlbumView extends FrameLayout {
    public GridView grid;
    public FrameLayout loadingFrame;
    public HeaderView header;
    public View footer;
    public CoordinatorLayout bottomMenuContainer;
    public ActionGridLayout actionMenu;
    public View secondaryMenu;
    public BaseAlbumFragment albumHost;

    // The grid's overscroll collapses this view's header by overscrollOffset pixels.
    public View collapsibleView;
    public int overscrollOffset;
    public boolean scrollIdle = true;

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        collapsibleView = findViewById(R.id.header);
    }

    public GridView getGridView() {
        return grid;
    }

    public View getHeaderView() {
        return header;
    }

    public ActionGridLayout getActionGridView() {
        return actionMenu;
    }

    public void setActionCallbacks(BaseAlbumFragment host) {
        albumHost = host;
    }

    /**
     * Puts the icon and title into a footer button and makes it call listener.
     */
    public void setupFooterButton(ViewGroup button, int drawable, String title, View.OnClickListener listener) {
        ((ImageView) button.findViewById(R.id.icon)).setImageResource(drawable);
        ((LocalizedTextView) button.findViewById(R.id.title)).setText(title);
        button.setOnClickListener(listener);
    }

    public void setFooterVisible(boolean visible) {
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNumberOfSelectedItems(int count) {
        if (actionMenu != null) {
            actionMenu.setNumberOfSelectedItems(count);
        }
    }

    public void setScrollIdle(boolean idle) {
        scrollIdle = idle;
    }

    /**
     * Rebinds the visible cells, e.g. after a lock or sync state changed.
     */
    public void refresh() {
        if (grid != null && grid.getAdapter() != null) {
            grid.reloadData();
        }
    }
}
