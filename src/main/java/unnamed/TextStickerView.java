package unnamed;

import android.content.Context;

/**
 * A sticker whose bitmap is drawn text.
 */
public class TextStickerView extends StickerView {

    /**
     * The text arrives as an ordinary bitmap through setBitmap.
     */
    public TextStickerView(Context context) {
        super(context);
    }
}
