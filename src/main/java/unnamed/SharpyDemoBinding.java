package unnamed;

import android.view.View;

/**
 * The views of layout fragment_demo_sharpy (kind 0), set one by one after the lookups.
 */
public final class SharpyDemoBinding {
    public final int kind;
    public View root;
    public View arrow;
    public View back;
    public View buttonPanel;
    public View hint;
    public View hintBg;
    public View image;
    public View overlay;
    public View shutter;
    public View shutterLogo;
    public View skip;
    public View title;

    public SharpyDemoBinding(int kind) {
        this.kind = kind;
    }
}
