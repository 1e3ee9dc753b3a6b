package resources;

import com.dordanor.colorize.R;

/**
 * The layouts of the live portrait screen under the names it uses.
 */
public final class Layouts {
    public static final int activityLivePortrait = R.layout.activity_live_portrait;
    public static final int itemFace = R.layout.item_face;

    private Layouts() {
    }
}
