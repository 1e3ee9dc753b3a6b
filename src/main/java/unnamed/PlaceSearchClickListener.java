package unnamed;

import android.view.View;

/**
 * Buttons of a PlaceSearchFragment: 0 empties the search field, 1 back closes, 2 clear removes
 * the place and closes.
 */
public final class PlaceSearchClickListener implements View.OnClickListener {
    public final PlaceSearchFragment fragment;
    public final int kind;

    public PlaceSearchClickListener(PlaceSearchFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                fragment.inputText.setText("");
                return;
            case 1:
                fragment.closePicker();
                return;
            default:
                fragment.listener.onPlaceSet(null);
                fragment.closePicker();
                return;
        }
    }
}
