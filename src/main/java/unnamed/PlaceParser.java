package unnamed;

import com.dd.plist.NSDictionary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a place details result into the Place dictionary kept in metadata ("name", "place_id").
 */
public final class PlaceParser {
    public static NSDictionary parse(JSONObject result) throws JSONException {
        NSDictionary place = new NSDictionary();
        place.put("name", result.getString("name"));
        place.put("place_id", result.getString("place_id"));
        return place;
    }
}
