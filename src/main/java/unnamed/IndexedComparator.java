package unnamed;

import java.util.Comparator;

/**
 * Comparator whose order depends on the given kind.
 *
 * kind 17: countries of CountryCodeFragment (JSONObject), by local name
 * kind 20: extracted photo paths, in path order
 * kind 26: bank faces (FaceItem), most recently used first
 */
public final class IndexedComparator implements Comparator {
    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 17:
                return ((org.json.JSONObject) a).optString("localname").compareTo(((org.json.JSONObject) b).optString("localname"));
            case 20:
                return ((String) a).compareTo((String) b);
            default:
                return Long.compare(((FaceItem) b).lastUsed, ((FaceItem) a).lastUsed);
        }
    }
}
