/*
 * A set of logging environments, each with an explicit number exposed through
 * NumberedEnum.getNumber. The static block builds the ENTRIES list once from values(), and
 * getEntries returns it.
 */
package unnamed;

public enum LogEnvironment implements NumberedEnum
{
    LOG_ENVIRONMENT_UNKNOWN(0),
    LOG_ENVIRONMENT_AUTOPUSH(1),
    LOG_ENVIRONMENT_STAGING(2),
    LOG_ENVIRONMENT_PROD(3);
    
    private static final EnumEntries ENTRIES;

    private final int number;

    private LogEnvironment(int number) {
        this.number = number;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    @Override
    public int getNumber() {
        return number;
    }


    static {
        // Runs after every constant is constructed, so values() is complete.
        LogEnvironment[] entries = values();
        ENTRIES = EnumEntriesUtil.of(entries);
    }
}
