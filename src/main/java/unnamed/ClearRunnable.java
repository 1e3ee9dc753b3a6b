package unnamed;

import java.util.TimerTask;

/**
 * Steps of a PlaceSearchFragment's search, by kind: 0 fetches the predictions for the typed text
 * on a worker thread, 1 shows the fetched predictions, 2 (a Timer's task while a place's details
 * load) shows the loading dialog.
 */
public final class ClearRunnable extends TimerTask {
    public final PlaceSearchFragment fragment;
    public final int kind;

    public ClearRunnable(PlaceSearchFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final PlaceSearchFragment fragment = this.fragment;
        switch (this.kind) {
            case 0: {
                String query = fragment.inputText.getText().toString();
                if (!query.isEmpty()) {
                    new Thread(new PlacePredictionsTask(13, fragment, query)).start();
                }
                return;
            }
            case 1:
                fragment.locationAdapter.notifyDataSetChanged();
                return;
            default:
                fragment.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAdded()) {
                            LoadingDialogFragment.showLoading(fragment.getParentFragmentManager());
                        }
                    }
                });
                return;
        }
    }
}
