/*
 * Looks places up by typed name and turns the chosen one into place details. Each query runs on a
 * new thread that fills a prediction list; the result is posted to the main thread, where it is
 * kept only if the query is still the latest. The descriptions fill the suggestion list, and
 * mPredictions holds the full entries in the same order. A click uses that order to fetch the
 * place's details on another thread. The details then go to the selection listener if one is set;
 * otherwise they are parsed into the model's "Place" and the picker closes.
 */
package com.dordanor.Metadata.Controllers;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;
import com.dd.plist.NSDictionary;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.StyleGuide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.PlaceParser;

/**
 * Picks a place by name: typed text is looked up in the place service (after the picker's
 * autocomplete delay) and the chosen prediction's details are fetched. With a selection listener
 * they go to it; otherwise the place is stored as the model's "Place" and the picker closes.
 */
public class PlacePickerController extends AbstractPickerController<String> {

    private static final String TAG = "PlacePickerController";

    public interface PlaceSelectionListener {
        void onPlaceSelection(JSONObject place);
    }

    private PlaceSelectionListener mPlaceSelectionListener;
    /**
     * The entries behind m_suggestions, index for index, so a clicked row maps back to its
     * "place_id".
     */
    private final ArrayList<JSONObject> mPredictions = new ArrayList<>();
    /**
     * Set on the main thread by each query. It lets a late answer for older text be dropped.
     */
    private String mLatestQuery = "";

    public void setPlaceSelectionListener(PlaceSelectionListener listener) {
        mPlaceSelectionListener = listener;
    }

    /**
     * The system property "colorize.places.url" can replace the service's base address. Both
     * request paths below are appended to it, so it must end with a slash.
     */
    private static String placesUrl() {
        return System.getProperty("colorize.places.url", "https://maps.googleapis.com/");
    }

    @Override
    protected boolean isDelayedAutocomplete() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        Spannable title = StyleGuide.formatString(StringsLocalizer.Localize("Add a place"), "screen_title", -1);
        ((TextView) root.findViewById(android.R.id.title)).setText(title);
        searchBox.setHint(StyleGuide.formatString(StringsLocalizer.Localize("Search for a place"), "", StyleGuide.COLOR.TEXT_SECONDARY));
        return root;
    }

    @Override
    protected void onSearchCleared() {
        mPredictions.clear();
        m_suggestions.clear();
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSuggestions(Editable query) {
        // Trimmed, so text of only spaces counts as empty and clears the list without a request.
        final String text = query == null ? "" : query.toString().trim();
        mLatestQuery = text;
        if (text.isEmpty()) {
            onSearchCleared();
            return;
        }
        // Network access runs off the main thread. Each keystroke that reaches here starts its own
        // thread, and the answers may come back in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<JSONObject> found = new ArrayList<>();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(placesUrl() + "maps/api/place/autocomplete/json?input="
                            + URLEncoder.encode(text, "UTF-8") + "&language=" + Locale.getDefault().getLanguage() + "&key=" + "PLACES_API_KEY").openConnection();
                    connection.setRequestMethod("POST");
                    JSONObject response = new JSONObject(IOUtils.toString(connection.getInputStream()));
                    JSONArray predictions = response.optJSONArray("predictions");
                    // A missing "predictions" array leaves found empty instead of throwing.
                    for (int i = 0; predictions != null && i < predictions.length(); i++) {
                        found.add(predictions.getJSONObject(i));
                    }
                } catch (Exception e) {
                    // On any failure, found keeps what was read so far, and the update below still
                    // runs, so the list can end up emptied.
                    Log.e(TAG, "fetchPredictions: " + e.getMessage(), e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The lists and adapter are touched only on the main thread, through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops an answer for text that has since changed. If "Par" answers after
                        // "Paris" was typed, "Par"'s results are ignored.
                        if (!text.equals(mLatestQuery)) {
                            return;
                        }
                        mPredictions.clear();
                        mPredictions.addAll(found);
                        m_suggestions.clear();
                        for (JSONObject prediction : found) {
                            m_suggestions.add(prediction.optString("description"));
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClicked(int index) {
        // Read on the main thread before the thread starts, using the position shared by both
        // lists.
        final String placeId = mPredictions.get(index).optString("place_id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(placesUrl() + "maps/api/place/details/json?reference=" + placeId
                            + "&language=" + Locale.getDefault().getLanguage() + "&key=" + "YOUR_GOOGLE_API_KEY").openConnection();
                    connection.setRequestMethod("POST");
                    JSONObject response = new JSONObject(IOUtils.toString(connection.getInputStream()));
                    // Any status other than "OK" is logged and nothing is posted, so the picker
                    // stays open.
                    if (!response.getString("status").equals("OK")) {
                        Log.e(TAG, "fetchPlace: got status " + response.getString("status"));
                        return;
                    }
                    final JSONObject place = response.getJSONObject("result");
                    // The result goes back to the main thread, because onPlaceFetched may dismiss
                    // the picker.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPlaceFetched(place);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "fetchPlace " + placeId + ": " + e.getMessage(), e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void onPlaceFetched(JSONObject place) {
        // A listener takes the raw details and the picker stays open; closing it is then the
        // listener's concern.
        if (mPlaceSelectionListener != null) {
            mPlaceSelectionListener.onPlaceSelection(place);
            return;
        }
        try {
            NSDictionary parsed = PlaceParser.parse(place);
            // Replaces any earlier "Place" in the model.
            mData.put("Place", parsed);
        } catch (Exception e) {
            Log.e(TAG, "parse place: " + e.getMessage(), e);
        }
        // Also reached when parsing failed, so the picker closes without a stored place.
        dismiss();
    }
}
