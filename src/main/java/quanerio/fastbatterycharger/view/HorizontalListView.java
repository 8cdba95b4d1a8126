package quanerio.fastbatterycharger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A row of the adapter's item views that scrolls sideways; a tap on an item reaches the
 * OnItemClickListener.
 */
public class HorizontalListView extends Gallery {

    /**
     * Only the layout constructor exists, so the view comes from XML.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
