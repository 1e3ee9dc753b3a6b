package unnamed;

import android.animation.Animator;
import android.graphics.Rect;

import java.util.HashMap;

/**
 * What a layout keeps for one child: the frame it is laid out in and its running animators by
 * property name ("frame").
 */
public final class ChildInfo {
    public Rect frame;
    public HashMap<String, Animator> animators;
}
