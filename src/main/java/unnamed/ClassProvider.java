/*
 * Interface extending a93 that supplies a Class object through getJavaClass.
 */
package unnamed;

public interface ClassProvider extends a93 {
    Class getJavaClass();
}
