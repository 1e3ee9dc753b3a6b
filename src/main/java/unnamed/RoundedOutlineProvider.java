package unnamed;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.dordanor.colorize.R;

/**
 * Rounded-rectangle outline: kind 2 takes the frame corner radius, the height form makes a pill
 * of that height.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final float radius;

    public RoundedOutlineProvider(int kind, Context context) {
        this.radius = context.getResources().getDimension(R.dimen.corner_radius_frame);
    }

    public RoundedOutlineProvider(int height) {
        this.radius = height / 2f;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radius);
    }
}
