/*
 * Fetches one place's details over HTTP and hands the parsed place to a PlaceSearchFragment. run
 * makes the blocking request and stores the parsed result, either in the fragment's view model
 * metadata or through its listener. On every path it then posts a FetchResultTask with an outcome
 * code to the fragment's handler. onFetchFinished then cancels the timer, dismisses the loading
 * dialog, and either shows an error, switches the view model state or closes the picker.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.dordanor.Details.AlbumDetailsViewModel;

import com.amazonaws.util.IOUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public final class PlaceDetailsFetcher implements Runnable {
    public final PlaceSearchFragment fragment;
    public final String placeId;
    public final Timer timer;

    public PlaceDetailsFetcher(PlaceSearchFragment placeSearchFragment, String placeId, Timer timer) {
        this.placeId = placeId;
        this.timer = timer;
        this.fragment = placeSearchFragment;
    }

    /**
     * The timer is cancelled and the loading dialog dismissed first in every case. When failed is
     * true the error dialog is shown; otherwise an embedded fragment returns to the MAIN state and
     * a standalone one closes its picker.
     */
    public static void onFetchFinished(PlaceDetailsFetcher placeDetailsFetcher, Timer timer, boolean failed) {
        timer.cancel();
        PlaceSearchFragment fragment = placeDetailsFetcher.fragment;
        LoadingDialogFragment.dismissLoading(fragment.getParentFragmentManager());
        if (failed) {
            PopupFragment.showErrorDialog(fragment.requireActivity(), "Error fetching location, please try again");
            return;
        }
        if (fragment.embedded) {
            fragment.viewModel.setState(AlbumDetailsViewModel.states.MAIN);
            return;
        }
        fragment.closePicker();
    }

    @Override
    public void run() {
        String placeId = this.placeId;
        Timer timer = this.timer;
        PlaceSearchFragment fragment = this.fragment;
        Handler handler = fragment.handler;
        int outcome;
        try {
            try {
                // The colorize.places.url system property can override the base address. The place
                // id and device language go into the query string, and the fields list limits what
                // comes back.
                HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("colorize.places.url", "https://maps.googleapis.com/") + "maps/api/place/details/json?reference=" + placeId + "&language=" + Locale.getDefault().getLanguage() + "&key=" + "YOUR_GOOGLE_API_KEY" + "&" + "fields=address_components,adr_address,alt_id,formatted_address,geometry,id,name,place_id,scope,types,utc_offset,vicinity").openConnection();
                connection.setRequestMethod("POST");
                JSONObject response;
                try (InputStream in = connection.getInputStream()) {
                    response = new JSONObject(IOUtils.toString(in));
                } finally {
                    // Disconnects after the body is read and parsed, whether parsing succeeds or
                    // not.
                    connection.disconnect();
                }
                // Any status other than OK counts as failure, and no parse is attempted.
                if (!response.getString("status").equals("OK")) {
                    outcome = 0;
                } else {
                    JSONObject result = response.getJSONObject("result");
                    if (fragment.embedded) {
                        EventLogger.logEvent("METADATA_ALBUM_TAG_PLACE");
                        // The album details screen keeps the place in the metadata it edits.
                        fragment.viewModel.getMetadata().put("Place", PlaceParser.parse(result));
                    } else {
                        fragment.listener.onPlaceSet(PlaceParser.parse(result));
                    }
                    Log.d("PlacePickerFragment", "run: done fetching place!");
                    outcome = 1;
                }
            } catch (Exception e) {
                // Network, JSON and parsing exceptions end here and report outcome 0.
                Log.e("PlacePickerFragment", "Error fetching place" + placeId + " Error: " + e.getLocalizedMessage(), e);
                outcome = 0;
            }
        } catch (Throwable e) {
            // Errors that get past the inner catch still report failure to the UI before being
            // rethrown.
            handler.post(new FetchResultTask(this, timer, 0));
            throw e;
        }
        // Outcome 1 means the place was stored; 0 means failure.
        handler.post(new FetchResultTask(this, timer, outcome));
    }
}
