package unnamed;

import android.view.View;

/**
 * The object an ObjectAnimator drives for a child of a layout: the layout and the child.
 */
public class AnimationTarget {
    public Object layout;
    public View view;
}
