/*
 * Side-menu page listing third-party licenses, built from a bundled JSON asset.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.dordanor.Core.FileUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LicensesFragment extends BaseSideMenuFragment {
    public LicensesFragment(SideMenuFragment sideMenuFragment) {
        super(sideMenuFragment);
    }

    @Override
    public final AfterDismissCallback getActionListener() {
        return null;
    }

    @Override
    public final String buildContent() {
        String licenses;
        String entries = "";
        HashMap placeholders = new HashMap();
        String licensesJson = FileUtils.loadStringAsset("licenses.json", requireActivity());
        try {
            JSONArray array = new JSONArray(licensesJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                String text = "<u>" + entry.getString("name") + "</u>";
                if (!entry.isNull("copyright")) {
                    text = text + " - " + entry.getString("copyright");
                }
                // Each entry becomes one button object with a trailing comma, and these fragments
                // are joined into one string for insertion into a larger JSON template.
                entries = (((entries + " { \"Type\" : \"Button\", \"Text\" : \"") + text) + "\", \"Link\" : \"" + entry.getString("project_url") + "\",  \"Align\": \"Left\" },") + "";
            }
            licenses = entries;
        } catch (Exception e) {
            Log.d("jdoe", e.toString());
            licenses = "";
        }
        // The "<LICENSES>" token in the memo template is replaced by the built button list.
        placeholders.put("<LICENSES>", licenses);
        return AssetUtils.loadJsonWithReplacements(getActivity(), "memos/terms_and_patents.json", placeholders);
    }

    @Override
    public final View getHeaderView() {
        return createHeader("Terms & patents");
    }
}
