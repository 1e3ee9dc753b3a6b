package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The plain view DrawableView draws its drawables on.
 */
public class BaseDrawableView extends View {
    public BaseDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
