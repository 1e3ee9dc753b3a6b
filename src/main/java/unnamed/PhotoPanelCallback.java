package unnamed;

import com.dd.plist.NSDictionary;

/**
 * Told the place picked in a PlaceSearchFragment: its Place dictionary, or null to clear it.
 */
public interface PhotoPanelCallback {
    void onPlaceSet(NSDictionary place);
}
