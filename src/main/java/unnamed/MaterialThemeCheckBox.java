/*
 * Checkbox that can tint its button from three theme colors resolved against this view.
 * setUseMaterialThemeColors switches between that tint and no tint. The tint list is built on
 * first use and cached in themeTintList. onAttachedToWindow reapplies it when the flag is on but
 * no tint is present.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.dordanor.colorize.R;

/**
 * A checkbox that tints its colors based on the Material theme.
 */
public final class MaterialThemeCheckBox extends BaseCheckBox {
    /**
     * Row order must match the colors array built below: index 0 is enabled and checked, 1 is
     * enabled and unchecked, 2 is disabled and checked, and 3 is disabled and unchecked.
     */
    public static final int[][] STATES = {
            { android.R.attr.state_enabled, android.R.attr.state_checked },
            { android.R.attr.state_enabled,	-android.R.attr.state_checked },
            { -android.R.attr.state_enabled, android.R.attr.state_checked },
            { -android.R.attr.state_enabled, -android.R.attr.state_checked }
    };

    /**
     * Once set, this list is returned as is, so theme colors that change afterwards are not picked
     * up.
     */
    public ColorStateList themeTintList = null;
    public boolean useMaterialThemeColors = false;

    public MaterialThemeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (themeTintList != null) {
            return themeTintList;
        }

        final int[] colors = new int[4];

        int colorControlActivated = ThemeColorUtil.resolveThemeColor(this, R.attr.colorControlActivated);
        int colorOnSurface = ThemeColorUtil.resolveThemeColor(this, R.attr.colorOnSurface);
        int colorSurface = ThemeColorUtil.resolveThemeColor(this, R.attr.colorSurface);

        // Each entry pairs the surface color with a second color and a weight. The enabled and
        // checked state uses the activated color at 1.0, the enabled and unchecked state uses
        // on-surface at 0.54, and both disabled states share on-surface at 0.38.
        colors[0] = ThemeColorUtil.blendColor(colorSurface, 1.0f, colorControlActivated);
        colors[1] = ThemeColorUtil.blendColor(colorSurface, 0.54f, colorOnSurface);
        colors[2] = ThemeColorUtil.blendColor(colorSurface, 0.38f, colorOnSurface);
        colors[3] = ThemeColorUtil.blendColor(colorSurface, 0.38f, colorOnSurface);

        themeTintList = new ColorStateList(STATES, colors);
        return themeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (useMaterialThemeColors && getButtonTintList() == null) {
            // Reset back to theme colors on attach if a tint isn't set.
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Sets whether to use colors from the Material theme.
     *
     * @param useMaterialThemeColors true to use theme colors.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            setButtonTintList(null);
        }
    }
}
