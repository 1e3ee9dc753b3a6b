/*
 * Describes a callable member's parameters, return and type parameters, visibility and modality,
 * and lets it be invoked positionally or with an argument map.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface ReflectCallable extends ReflectAnnotated {
    List getParameters();

    ReflectType getReturnType();

    List getTypeParameters();

    ReflectVisibility getVisibility();

    boolean isFinal();

    boolean isOpen();

    boolean isAbstract();

    Object call(Object... args);

    Object callBy(Map args);
}
