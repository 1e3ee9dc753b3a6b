/*
 * Looks up place predictions for a PlaceSearchFragment's query on whichever thread runs it, then
 * hands them back through the fragment's handler. run() posts the encoded query to the
 * autocomplete endpoint and parses the JSON reply. A status other than "OK" is only logged. Any
 * exception inside the try is logged and, while the activity lives, reported in an error popup.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.amazonaws.util.IOUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the place predictions for a PlaceSearchFragment's text on a worker thread (TaskRunnable3's
 * kind 13, which stays out of the build with that library class).
 */
public final class PlacePredictionsTask implements Runnable {
	public final int n;
	public final Object target;
	public final Object argument;

	public PlacePredictionsTask(final int n, final Object target, final Object argument) {
		this.n = n;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
					// target must be the fragment and argument the query String; these casts sit
					// outside the try, so a wrong type throws out of run().
					final PlaceSearchFragment placeSearchFragment = (PlaceSearchFragment)this.target;
					final String query = (String)this.argument;
					try {
						// Encoding keeps spaces and symbols such as "&" from breaking the query
						// string, e.g. "a&b" becomes "a%26b".
						final String encodedInput = URLEncoder.encode(query, "UTF-8");
						// The base URL can be replaced through the "colorize.places.url" system
						// property; the language is the default locale's code, such as "en".
						final java.net.HttpURLConnection httpsURLConnection = (java.net.HttpURLConnection)new URL(System.getProperty("colorize.places.url", "https://maps.googleapis.com/") + "maps/api/place/autocomplete/json?input=" + encodedInput + "&language=" + Locale.getDefault().getLanguage() + "&key=" + "PLACES_API_KEY").openConnection();
						httpsURLConnection.setRequestMethod("POST");
						final JSONObject jsonObject;
						try (InputStream in = httpsURLConnection.getInputStream()) {
							jsonObject = new JSONObject(IOUtils.toString(in));
						} finally {
							// Runs even when reading or parsing fails, so the connection is
							// released before the outer catch.
							httpsURLConnection.disconnect();
						}
						final String status = jsonObject.getString("status");
						if (!status.equals("OK")) {
							Log.e("PlacePickerFragment", "fetchPrediction: got status " + status);
						}
						else {
							final JSONArray jsonArray = jsonObject.getJSONArray("predictions");
							// An empty predictions array gives an empty list, which still replaces
							// the shown one.
							final ArrayList<JSONObject> locations = new ArrayList<JSONObject>(jsonArray.length());
							for (int i = 0; i < jsonArray.length(); ++i) {
								locations.add(jsonArray.getJSONObject(i));
							}
							// The list is replaced on the UI thread, and only while the text is still the
							// one looked up, so an older lookup that answers last is dropped.
							placeSearchFragment.handler.post(new Runnable() {
								@Override
								public void run() {
									if (query.equals(placeSearchFragment.inputText.getText().toString())) {
										placeSearchFragment.locations = locations;
										new ClearRunnable(placeSearchFragment, 1).run();
									}
								}
							});
						}
					} catch (Exception ex) {
						Log.e("PlacePickerFragment", "fetchPredictions: " + ex.getMessage(), ex);
						final Activity activity = placeSearchFragment.getActivity();
						// getActivity() is null once the fragment is detached, so no popup is
						// shown then.
						if (activity != null && !activity.isDestroyed()) {
							PopupFragment.showErrorDialog(activity, "Error fetching predictions, please try again");
						}
					}
	}
}
