package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Gives titles the app's font, a typeface that the platform has.
 */
public class FontHelper {

    public static void applyFont(Context context, TextView textView) {
        // A family name the platform lacks falls back to the default typeface.
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
