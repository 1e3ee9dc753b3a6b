/*
 * Holds the captured values of two two-argument callbacks and runs one of them according to kind.
 * Kind 0 treats the arguments as a composer and a change mask, and either emits content for the
 * captured entry through u57.a and vr2.a or calls Q on the composer instead. Any other kind walks
 * the captured XML parser over keyframe elements, appends one built keyframe set per element to
 * the list passed as the second argument, and returns the keyframe type in use. The five captured
 * fields change meaning with kind, so each construction must pass values of the types its kind
 * casts them to.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import java.util.List;

// Two merged lambdas, selected by kind.
public final class ComposeKeyframeLambda extends ab3 implements sl2 {
    public final int kind;
    public final Object target;
    public final Object resources;
    public final Object theme;
    public final Object attrs;
    public final Object holder;

    public ComposeKeyframeLambda(Object target, Object resources, Object theme, Object attrs, Object holder, int kind) {
        // Passes 2 to ab3, matching the two arguments invoke takes.
        super(2);
        this.kind = kind;
        this.target = target;
        this.resources = resources;
        this.theme = theme;
        this.attrs = attrs;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        try {
            switch (this.kind) {
                case 0: {
                    v21 composer = (v21) p1;
                    int intValue = ((Number) p2).intValue();
                    e74 entry = (e74) this.target;
                    // Content is emitted unless the masked bits equal 2 and z() returns true, in
                    // which case only Q is called; example: intValue 2 gives 2 & 11 = 2 so z()
                    // decides, while intValue 3 gives 3 and content is emitted.
                    if ((intValue & 11) != 2 || !((f31) composer).z()) {
                        u57.a(entry, new ModifierLambda((cw5) this.theme, entry, (gp1) this.attrs, 7), composer);
                        vr2.a(entry, (vd5) this.resources, w93.c(composer, -497631156, new EntryContentLambda(11, (fp1) this.holder, entry)), composer, 456);
                        return sm6.a;
                    }
                    ((f31) composer).Q();
                    return sm6.a;
                }
                default: {
                    pp6 prevKeyframe = (pp6) p1;
                    List nextTanHolder = (List) p2;
                    XmlResourceParser parser = (XmlResourceParser) this.target;
                    Resources resources = (Resources) this.resources;
                    Resources.Theme theme = (Resources.Theme) this.theme;
                    AttributeSet attributeSet = (AttributeSet) this.attrs;
                    ww1 positionInterpolator = (ww1) this.holder;
                    // The current event is skipped before the loop, so it is never itself tested
                    // as a keyframe.
                    parser.next();
                    pp6 found = null;
                    // Collects keyframes until the enclosing propertyValuesHolder element ends.
                    while (!mv8.b(parser) && (parser.getEventType() != 3 || !t43.b(parser.getName(), "propertyValuesHolder"))) {
                        // Event types 2 and 3 are XmlPullParser START_TAG and END_TAG, so only
                        // opening keyframe tags are handled and other events are stepped over.
                        if (parser.getEventType() == 2 && t43.b(parser.getName(), "keyframe")) {
                            int[] styleable = bd0.f;
                            TypedArray array;
                            // Theme-resolved attributes are preferred; plain resource attributes
                            // are used when there is no theme or obtainStyledAttributes yields
                            // null.
                            if (theme == null || (array = theme.obtainStyledAttributes(attributeSet, styleable, 0, 0)) == null) {
                                array = resources.obtainAttributes(attributeSet, styleable);
                            }
                            pp6 type;
                            qa3 keyframes;
                            try {
                                // A type passed in by the caller wins; only when it is null is one
                                // derived from the value type at index 0 and the int at index 2
                                // (default 4), with f37.a as the last fallback.
                                type = prevKeyframe;
                                if (type == null) {
                                    int valueType = array.getInt(2, 4);
                                    type = f37.d(new int[]{array.peekValue(0).type}, valueType);
                                    if (type == null) {
                                        type = f37.a;
                                    }
                                }
                                keyframes = f37.b(array, array.getFloat(3, 0.0f), f37.a(array, resources, theme, 1, positionInterpolator), type, 0);
                            } catch (Throwable th) {
                                // The TypedArray is recycled before rethrowing so a failed
                                // keyframe still releases it.
                                array.recycle();
                                throw th;
                            }
                            array.recycle();
                            // Only the first element's type is kept; when prevKeyframe is non-null
                            // every type equals it, so found equals it too.
                            if (found == null) {
                                found = type;
                            }
                            nextTanHolder.add(keyframes);
                        }
                        parser.next();
                    }
                    // With no keyframe elements, the caller's type is returned, or f37.a when that
                    // is null.
                    if (found == null) {
                        return prevKeyframe == null ? f37.a : prevKeyframe;
                    }
                    return found;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions from the XML parser without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
