/*
 * Builds the Help & Support side-menu page as JSON from the asset template
 * memos/help_support.json. Three placeholders are filled: the FAQ URL from resources, an optional
 * how-to video block, and an optional scanning-tips button. The header title is fixed, and page
 * actions go to a MenuAction built with code 28.
 */
package unnamed;

import android.view.View;

import com.dordanor.Core.AlgoUtils;
import com.dordanor.colorize.ColorizeApplication;
import com.dordanor.colorize.R;

import java.io.File;
import java.util.HashMap;

public final class HelpSupportFragment extends BaseSideMenuFragment {
    public HelpSupportFragment(SideMenuFragment sideMenuFragment) {
        super(sideMenuFragment);
    }

    @Override
    public final AfterDismissCallback getActionListener() {
        // The page's actions are handled by MenuAction with code 28 and this fragment.
        return new MenuAction(28, this);
    }

    @Override
    public final String buildContent() {
        String faqUrl = BaseApplication.instance.getResources().getString(R.string.faq_url);
        boolean isColorize = BaseApplication.instance.getResources().getBoolean(R.bool.isColorize);
        String video = "";
        // The scanning-tips button is included only when the isColorize resource flag is false;
        // otherwise its placeholder becomes empty.
        String scanningTips = isColorize ? "" : "{ \"Type\": \"Button\", \"Text\": \"Best scanning tips\",  \"Icon\": \"menu/scanning_tips\",  \"TextColor\": \"TITLE\",  \"IconColor\": \"TITLE\", \"Style\": \"item\",  \"Tag\": \"SCANNING_TIPS\" },  {  \"Type\": \"BigSpace\" },";
        // listFiles returns null when the directory cannot be listed; in that case the video block
        // stays empty.
        File[] files = Prefs.store.getDirectory().listFiles(new ImageFileFilter(0));
        if(files == null) {
            files = null;
        }
        // The cast throws ClassCastException if the application instance is of another type. A
        // null instance reaches throw null below and fails with a NullPointerException.
        if(((ColorizeApplication)BaseApplication.instance) != null) {
            DemoAssets demoAssets = ProcessModeMapper.toFilterMode(AlgoUtils.PROCESS_MODE.COLORIZE);
            // The video block is added only when at least one file passes the filter. It is
            // prefixed with ", " so it follows the entry before it in the template.
            if(files != null && files.length != 0) {
                video = ", " + AssetUtils.loadJson(BaseApplication.instance, "memos/video_memo.json", demoAssets.getHowtoVideoName(), demoAssets.getHowtoSubtitlesName());
            }
            // Keys are the literal tokens replaced in the template text; an empty string removes a
            // block.
            HashMap replacements = new HashMap();
            replacements.put("<FAQ_URL>", faqUrl);
            replacements.put("<VIDEO>", video);
            replacements.put("<SCANNING_TIPS>", scanningTips);
            return AssetUtils.loadJsonWithReplacements(this.requireActivity(), "memos/help_support.json", replacements);
        }
        throw null;
    }

    @Override
    public final View getHeaderView() {
        return this.createHeader("Help & Support");
    }
}
