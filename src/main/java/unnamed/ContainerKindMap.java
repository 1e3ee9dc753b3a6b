/*
 * Maps each ContainerKind constant's ordinal to a case number 1 to 4 for switch statements; each
 * store is guarded, so a constant missing at runtime leaves its slot 0 instead of failing class
 * loading.
 */
package unnamed;

public abstract class ContainerKindMap {
   public static final int[] $SwitchMap$unnamed$ContainerKind;

   static {
      int[] map = new int[ContainerKind.values().length];
      try {
         map[ContainerKind.LIST.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[ContainerKind.MAP.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[ContainerKind.POLY_OBJ.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         map[ContainerKind.OBJ.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$unnamed$ContainerKind = map;
   }
}
