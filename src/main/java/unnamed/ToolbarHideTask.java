package unnamed;

import android.view.View;

/**
 * A delayed toolbar change of AccountView.createToolbar: kind 0 shows the close button held back
 * on a force-login benefits screen, kind 1 shows the right-hand "Ads are okay" button held back
 * for the A/B skip delay.
 */
public final class ToolbarHideTask implements Runnable {
    public final AccountToolbarBinding binding;
    public final int kind;

    public ToolbarHideTask(AccountToolbarBinding binding, int kind) {
        this.binding = binding;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            this.binding.backButton.setVisibility(View.VISIBLE);
        } else {
            this.binding.rightContainer.setVisibility(View.VISIBLE);
        }
    }
}
