package unnamed;

/**
 * Told when a touch lands outside the selected sticker, so it leaves edit.
 */
public interface TouchListener {
    void onDeselect();
}
