/*
 * Names the corner style tokens in alphabetical order; declaration order fixes each ordinal.
 */
package unnamed;

public enum CornerFamily {
   CornerExtraLarge,
   CornerExtraLargeTop,
   CornerExtraSmall,
   CornerExtraSmallTop,
   CornerFull,
   CornerLarge,
   CornerLargeEnd,
   CornerLargeTop,
   CornerMedium,
   CornerNone,
   CornerSmall
}
