package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Kind 0: the side menu's toolbar button goes back one page (or closes the menu). Kind 1: a top
 * card opens its link.
 */
public final class CardOpenListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public CardOpenListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((SideMenuFragment) this.target).isFullScreen();
                return;
            default:
                String link = ((TopCardView) view).link;
                if (link != null && link.length() > 0) {
                    Links.open((FragmentActivity) this.target, link);
                }
                return;
        }
    }
}
