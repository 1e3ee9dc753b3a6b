package unnamed;

import android.view.View;

/**
 * The "More" cell of an action grid, by kind: 0 shows all the actions, the hidden ones inserted
 * after the shown count.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final ActionMenuAdapter adapter;
    public final int shown;
    public final int kind;

    public ItemClickListener(ActionMenuAdapter adapter, int shown, int kind) {
        this.adapter = adapter;
        this.shown = shown;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        ActionMenuAdapter adapter = this.adapter;
        // The flag changes first so that getItemCount already reports every item.
        adapter.limited = false;
        adapter.notifyItemChanged(shown - 1);
        adapter.notifyItemRangeInserted(shown, adapter.owner.actionItems.size() - shown);
    }
}
