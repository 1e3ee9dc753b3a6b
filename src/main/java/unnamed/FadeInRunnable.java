/*
 * Shows a Label and fades its alpha to 1 over 400 ms. Both branches of kind run identical steps,
 * so kind has no effect on the outcome.
 */
package unnamed;

import android.view.View;

import com.dordanor.Views.Label;

public final class FadeInRunnable implements Runnable {
    public final Label view;
    public final int kind ;

    public FadeInRunnable(Label view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {

        switch(this.kind) {
            case 0:
                // The view is made visible first; otherwise an invisible or gone view would not
                // display the fade.
                this.view.setVisibility(View.VISIBLE);
                this.view.animate().setDuration(400L).alpha(1.0F).start();
                return;
        default:
            this.view.setVisibility(View.VISIBLE);
            this.view.animate().setDuration(400L).alpha(1.0F).start();
        }
    }
}
