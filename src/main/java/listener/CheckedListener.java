package listener;

/**
 * Told when the picker's "original image" switch changes.
 */
public interface CheckedListener {
    void onCheckedChanged(boolean isChecked);
}
