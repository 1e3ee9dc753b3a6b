/*
 * Builds an Outline for a given size, layout direction and density scope.
 */
package unnamed;

public interface OutlineFactory {
   Outline createOutline_Pq9zytI(long size, LayoutDirection layoutDirection, DensityScope density);
}
