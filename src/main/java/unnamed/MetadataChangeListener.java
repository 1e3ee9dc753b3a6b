package unnamed;

/**
 * Told the date picked in a DatePickerFragment (compact mode).
 */
public interface MetadataChangeListener {
    void onDateSet(DateSelection dateSelection);
}
