package unnamed;

public abstract class StateLayerDefaults {
   /**
    * One shared instance holding the four opacity values, built once at class load.
    */
   public static final StateOpacities opacities = new StateOpacities(0.16F, 0.1F, 0.08F, 0.1F);

   // In each three-bit group, bit 1 becomes bit1 | bit2 and bit 2 becomes bit1 & bit2.
   public static final int shuffleBits(int value) {
      // The masks pick bit 1 and bit 2 of each group. Bit 0 and bits 30 and 31 pass through
      // unchanged.
      int middleBits = 0x12492492 & value;
      int highBits = 0x24924924 & value;
      return value & 0xc9249249 | (highBits >> 1 | middleBits) | middleBits << 1 & highBits;
   }
}
