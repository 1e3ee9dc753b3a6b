/*
 * Adds spacing around items in a three-column grid so that each gap between columns comes out
 * equal to spacing.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
   public final int spacing;
   public final boolean includeEdge;

   public GridSpacingItemDecoration(int spacing, boolean includeEdge) {
      this.spacing = spacing;
      this.includeEdge = includeEdge;
   }

   @Override
   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
      int position;
      if (holder != null) {
         position = holder.getAbsoluteAdapterPosition();
      } else {
         position = -1;
      }

      // Items are laid out in three columns.
      int column = position % 3;
      // With edges, the outer sides also get spacing. For example, spacing 30 gives columns 0, 1
      // and 2 left offsets of 30, 20 and 10 and right offsets of 10, 20 and 30, so each inner gap
      // is 10 + 20 = 30.
      if (this.includeEdge) {
         outRect.left = this.spacing - column * this.spacing / 3;
         outRect.right = (column + 1) * this.spacing / 3;
         if (position < 3) {
            outRect.top = this.spacing;
         }

         outRect.bottom = this.spacing;
      } else {
         // Without edges, spacing 30 gives left offsets 0, 10, 20 and right offsets 20, 10, 0;
         // only rows after the first get a top gap.
         outRect.left = column * this.spacing / 3;
         outRect.right = this.spacing - (column + 1) * this.spacing / 3;
         if (position >= 3) {
            outRect.top = this.spacing;
         }
      }
   }
}
