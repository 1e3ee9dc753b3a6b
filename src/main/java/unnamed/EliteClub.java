package unnamed;

import java.util.Calendar;

/**
 * The account's Elite Club membership: the server's BackupVIPStart / BackupVIPExpireDate, kept in
 * the Cloud prefs by CloudUploader, in ReferenceDateClock seconds.
 */
public final class EliteClub {
    private EliteClub() {
    }

    /**
     * Active while the stored expiry date lies ahead; without one the user is no member.
     */
    public static boolean isActive() {
        long expire = Prefs.get("Cloud").getLong("BackupVIPExpireDate", 0L);
        return expire > 0 && expire > ReferenceDateClock.now();
    }

    /**
     * The expiry date, or null when none is stored.
     */
    public static Calendar getValidUntil() {
        long expire = Prefs.get("Cloud").getLong("BackupVIPExpireDate", 0L);
        if (expire <= 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ReferenceDateClock.toDate(expire));
        return calendar;
    }
}
