package unnamed;

import com.dordanor.CollageController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A collage layout (its "lines" of cells) with its orientation and its watermark image (title)
 */
public final class CollageLayout {
    public CollageController.Orientation orientation;
    public JSONObject json;
    public String title;
    /**
     * Counts the cells of all lines, or returns 0 if the data is malformed
     */
    public int countCells() {
        int totcells = 0;
        try {
            JSONArray lines = json.getJSONArray("lines");
            for (int idx = 0; idx < lines.length(); ++idx) {
                JSONObject line = lines.getJSONObject(idx);
                // A missing key, a wrong type or a null json makes the whole count 0. Otherwise
                // cells are summed, e.g. lines with 2 and 3 cells give 5.
                totcells += line.getJSONArray("cells").length();
            }
        }
        catch (Exception e){
            return 0;
        }
        return totcells;
    }
}
