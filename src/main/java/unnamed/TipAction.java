package unnamed;

import android.view.ViewGroup;

/**
 * The button of a tip shown over the face-enhancement demo (kind 1): the tip goes away; after the
 * last tip (index 2) the demo ends.
 */
public final class TipAction implements AfterDismissCallback {
    public final int index;
    public final int kind;
    public final SharpyDemoFragment fragment;

    public TipAction(int index, int kind, SharpyDemoFragment fragment) {
        this.index = index;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onAction(String action) {
        FormLayout tip = this.fragment.tipView;
        if (tip != null && tip.getParent() != null) {
            ((ViewGroup) tip.getParent()).removeView(tip);
        }
        this.fragment.requireActivity().getWindow().setStatusBarColor(0);
        if (this.index == 2) {
            this.fragment.onDone.run();
        }
    }
}
