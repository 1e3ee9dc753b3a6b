/*
 * Handles taps on album controls, branching on the action code fixed at construction. Action 1
 * puts the hosting album fragment into selection mode and fills its share action grid, and 0 asks
 * that fragment to open the camera. Any other value logs an event and opens a country-specific URL
 * from string resources with an ACTION_VIEW intent. The album view supplies both the host, which
 * must be a BaseAlbumFragment or the cast fails, and the activity used to start the intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.Album.AlbumView;
import com.dordanor.colorize.R;

public final class AlbumClickListener implements View.OnClickListener {

    public final AlbumView albumView;

    /**
     * Only 0 and 1 select their own branches in onClick; every other value takes the URL path.
     */
    public final int action;
    public AlbumClickListener(AlbumView albumView, int action) {
        this.action = action;
        this.albumView = albumView;
    }

    @Override
    public final void onClick(View v) {
        if(action == 1) {
            Analytics.logEvent("ALBUM_SHARE_TAP");
            // Set selection mode
            BaseAlbumFragment fragment = (BaseAlbumFragment) this.albumView.albumHost;
            fragment.setSelectionMode(true, true);
            fragment.albumView.getActionGridView().populateShareActions(fragment.getActivity(), null, true, true);
            return;
        }

        if(action == 0) {
            ((BaseAlbumFragment) this.albumView.albumHost).openCamera();
            return;
        }

        Analytics.logEvent("SEND_TO_AMAZON", "Origin", "mini_app_album_page");
        Activity context = (FragmentActivity) this.albumView.getContext();

        BaseApplication appContext = BaseApplication.instance;
        // Dereferences the application instance, so a null instance fails here with a
        // NullPointerException; countryCode.getClass() below does the same before the string
        // switch.
        appContext.getClass();
        String countryCode = com.dordanor.Utilities.StringsLocalizer.findUserCountry(appContext);
        // Starts at 1 so that "DE", which has no assignment of its own, keeps index 1.
        int countryIndex = 1;
        countryCode.getClass();
        switch (countryCode) {
            case "AT":
                countryIndex = 0;
                break;
            case "DE":
                break;
            case "DK":
                countryIndex = 2;
                break;
            case "ES":
                countryIndex = 3;
                break;
            case "FR":
                countryIndex = 4;
                break;
            case "GB":
                countryIndex = 5;
                break;
            case "NL":
                countryIndex = 7;
                break;
            case "NO":
                countryIndex = 8;
                break;
            case "SE":
                countryIndex = 9;
                break;
            case "IT":
                countryIndex = 6;
                break;
            default:
                countryIndex = -1;
        }

        int urlRes;
        // Several countries share the _UK URL. For example "FR" gives index 4 and the _FR
        // resource, "DE" gives 1 and the _UK resource, and an unlisted code such as "US" gives -1
        // and the generic URL.
        switch (countryIndex) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
            case 9:
                urlRes = R.string.amazon_url_UK;
                break;
            case 3:
                urlRes = R.string.amazon_url_ES;
                break;
            case 4:
                urlRes = R.string.amazon_url_FR;
                break;
            case 6:
                urlRes = R.string.amazon_url_IT;
                break;
            default:
                urlRes = R.string.amazon_url;
        }

        String url = appContext.getString(urlRes);
        Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
