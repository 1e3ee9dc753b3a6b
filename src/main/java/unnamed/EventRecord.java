package unnamed;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One analytics event waiting to be stored and sent: its name, parameters and time (seconds since
 * 2001).
 */
public final class EventRecord {
    public String name;
    public HashMap<String, Object> params;
    public double timestamp;

    public EventRecord() {
    }

    /**
     * An event the server refused, read back from its JSON to be sent again; _FailCount counts
     * the refusals.
     */
    public EventRecord(JSONObject json) {
        this.name = json.optString("Event");
        this.timestamp = json.optDouble("Timestamp", 0.0);
        this.params = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("Event") && !key.equals("Timestamp") && !key.equals("DeviceId") && !key.equals("AppVersion")) {
                params.put(key, json.opt(key));
            }
        }
        params.put("_FailCount", json.optInt("_FailCount", 0) + 1);
    }
}
