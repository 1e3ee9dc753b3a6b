/*
 * Builds views for inflation: factory methods create the app's widget subclasses, and
 * createViewByName loads any View class by name through reflection. Constructors that resolve are
 * kept in one static cache shared by all instances, so each name is looked up only once. Each
 * attribute array holds one framework attribute id, and widgetPackagePrefixes lists framework
 * packages that can be passed as a prefix.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dordanor.colorize.R;

import java.lang.reflect.Constructor;

public class ViewInflater {
    public static final Class[] constructorSignature;
    public static final SimpleArrayMap constructorCache;
    public static final int[] onClickAttrs;
    public static final int[] accessibilityHeadingAttrs;
    public static final int[] accessibilityPaneTitleAttrs;
    public static final int[] screenReaderFocusableAttrs;
    public static final String[] widgetPackagePrefixes;

    static {
        constructorSignature = new Class[]{Context.class, AttributeSet.class};
        constructorCache = new SimpleArrayMap(0);
        widgetPackagePrefixes = new String[]{"android.widget.", "android.view.", "android.webkit."};
        onClickAttrs = new int[]{android.R.attr.onClick};
        accessibilityHeadingAttrs = new int[]{android.R.attr.accessibilityHeading};
        accessibilityPaneTitleAttrs = new int[]{android.R.attr.accessibilityPaneTitle};
        screenReaderFocusableAttrs = new int[]{android.R.attr.screenReaderFocusable};
    }

    /**
     * A two-slot array passed unchanged to each reflective constructor call as its (Context,
     * AttributeSet) arguments.
     */
    public final Object[] constructorArgs;

    public ViewInflater() {
        this.constructorArgs = new Object[2];
    }

    public AppTextView createTextView(Context context, AttributeSet attributeSet) {
        return new AppTextView(context, attributeSet);
    }

    public AppButton createButton(Context context, AttributeSet attributeSet) {
        return new AppButton(context, attributeSet, R.attr.buttonStyle);
    }

    public AppCheckBox createCheckBox(Context context, AttributeSet attributeSet) {
        return new AppCheckBox(context, attributeSet, R.attr.checkboxStyle);
    }

    public AppImageView createImageView(Context context, AttributeSet attributeSet) {
        return new AppImageView(context, attributeSet);
    }

    public AppRadioButton createRadioButton(Context context, AttributeSet attributeSet) {
        return new AppRadioButton(context, attributeSet);
    }

    /**
     * The cache is keyed by the bare name, so once a name resolves, later calls reuse that
     * constructor whatever prefix they pass. For example, "android.widget." with "Button" loads
     * android.widget.Button. Any failure gives null: a missing class, a non-View class, no
     * (Context, AttributeSet) constructor, or a constructor that throws.
     */
    public final View createViewByName(Context context, final String name, final String prefix) {
        Constructor<? extends View> constructor = (Constructor<? extends View>) constructorCache.get(name);
        try {
            if (constructor == null) {
                String className;
                if (prefix != null) {
                    className = prefix.concat(name);
                } else {
                    className = name;
                }
                // Passing false defers the class's static initialisation until it is first used,
                // and asSubclass throws for a class that is not a View.
                final Class<? extends View> asSubclass = Class.forName(className, false, context.getClassLoader()).asSubclass(View.class);
                constructor = asSubclass.getConstructor(ViewInflater.constructorSignature);
                constructorCache.put(name, constructor);
            }
            constructor.setAccessible(true);
            return constructor.newInstance(this.constructorArgs);
        } catch (Exception ignored) {
        }
        return null;
    }
}
