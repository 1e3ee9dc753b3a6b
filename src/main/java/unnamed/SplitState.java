/*
 * Three states: CROSSED, NOT_CROSSED and COLLAPSED.
 */
package unnamed;

public enum SplitState {
   CROSSED,
   NOT_CROSSED,
   COLLAPSED
}
