package unnamed;

/**
 * Takes the edit handles off the stickers.
 */
public interface EditClearListener {

    void clearEdit();
}
