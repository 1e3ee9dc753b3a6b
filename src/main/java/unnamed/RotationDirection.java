/*
 * Two rotation senses, counter-clockwise and clockwise; getEntries returns an entries object built
 * once from values().
 */
package unnamed;

public enum RotationDirection
{
    CounterClockwise, 
    Clockwise;
    
    private static final r02 $ENTRIES;
    
    static {
        $ENTRIES = EnumEntriesUtil.entriesOf(values());
    }
    
    public static r02 getEntries() {
        return RotationDirection.$ENTRIES;
    }
}
