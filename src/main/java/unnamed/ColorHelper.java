package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorHelper {

    /**
     * The colour of a colour resource id.
     */
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
