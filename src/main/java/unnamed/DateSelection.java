package unnamed;

/**
 * A date as entered: 0 for a part left empty.
 */
public final class DateSelection {
    public int year;
    public int month;
    public int day;

    public DateSelection() {
    }

    public DateSelection(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
