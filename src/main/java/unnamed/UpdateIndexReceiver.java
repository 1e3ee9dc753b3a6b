package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Views.GridView;

/**
 * The single photo screen moved to another photo ("com.dordanor.curIndex"): scrolls the grid to it
 * and answers with the cell's screen rectangle ("com.dordanor.shrinkToRect"), where the photo
 * shrinks to when that screen closes.
 */
public final class UpdateIndexReceiver extends BroadcastReceiver {
    public final BaseAlbumFragment fragment;

    public UpdateIndexReceiver(BaseAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int position = intent.getIntExtra("com.dordanor.curIndex", 0) + 1;
        GridView grid = fragment.albumView.getGridView();
        Rect bounds = new Rect();
        grid.getItemBounds(position, bounds);
        int top = bounds.top + grid.getContentView().getTop() - grid.getScrollY();
        // Only a cell not fully on screen is scrolled to.
        if (top < 0 || top + bounds.height() > grid.getHeight()) {
            grid.scrollToItem(position, top < 0 ? GridView.ScrollAlignment.Top : GridView.ScrollAlignment.Bottom);
            top = bounds.top + grid.getContentView().getTop() - grid.getScrollY();
        }
        int[] location = new int[2];
        grid.getLocationOnScreen(location);
        RectF rect = new RectF(location[0] + bounds.left, location[1] + top,
                location[0] + bounds.right, location[1] + top + bounds.height());
        Intent answer = new Intent("com.dordanor.shrinkToRect");
        answer.putExtra("com.dordanor.shrinkToRect", rect);
        LocalBroadcastManager.getInstance(context).sendBroadcast(answer);
    }
}
