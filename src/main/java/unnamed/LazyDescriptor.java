/*
 * A schema descriptor that defers to another descriptor built on first use. The supplier goes into
 * a SynchronizedLazyValue, and every element query goes through getDelegate, so the first such
 * call runs the supplier. Nullability and inlining are fixed to false and the annotations list is
 * returned directly, so those calls never build the delegate.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
import java.util.List;

public final class LazyDescriptor implements SchemaType {

    public final SynchronizedLazyValue delegate;

    public LazyDescriptor(Function0 supplier) {
        delegate = new SynchronizedLazyValue(supplier);
    }

    @Override
    public final String getName() {
        return getDelegate().getName();
    }

    @Override
    public final boolean isNullable() {
        return false;
    }

    @Override
    public final int getElementIndex(String name) {
        return getDelegate().getElementIndex(name);
    }

    @Override
    public final SchemaKind getKind() {
        return getDelegate().getKind();
    }

    @Override
    public final int getElementCount() {
        return getDelegate().getElementCount();
    }

    @Override
    public final String getElementName(int index) {
        return getDelegate().getElementName(index);
    }

    @Override
    public final List getAnnotations() {
        // Returns a fixed list without consulting the delegate, so the supplier is not run here.
        return az1.a;
    }

    @Override
    public final List getElementAnnotations(int index) {
        return getDelegate().getElementAnnotations(index);
    }

    @Override
    public final SchemaType getElementType(int index) {
        return getDelegate().getElementType(index);
    }

    @Override
    public final boolean isInline() {
        return false;
    }

    @Override
    public final boolean isElementOptional(int index) {
        return getDelegate().isElementOptional(index);
    }

    public final SchemaType getDelegate() {
        // Every delegated call comes here; the cast assumes the supplier returns a SchemaType.
        return (SchemaType) delegate.getValue();
    }
}
