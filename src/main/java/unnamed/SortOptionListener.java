package unnamed;

import android.view.View;

/**
 * A row of the album sort popup: 0 by name, 1 by year, 2 by time created.
 */
public final class SortOptionListener implements View.OnClickListener {
    public final PopupFragment popup;
    public final RefreshRunnable refresh;
    public final int option;

    public SortOptionListener(PopupFragment popup, RefreshRunnable refresh, int option) {
        this.popup = popup;
        this.refresh = refresh;
        this.option = option;
    }

    @Override
    public final void onClick(View view) {
        String sort = this.option == 0 ? "NAME" : this.option == 1 ? "YEAR" : "TIME";
        AccountScreens.setAlbumsSort(this.popup, sort, this.refresh);
    }
}
