/*
 * Adapter for the effect strip: each item is a drawable resource id shown in an ImageView, and the
 * one index stored by setSelected gets a coloured background behind its padded image, which reads
 * as a frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import quanerio.fastbatterycharger.R;

/**
 * The thumbnails of the effect strip; the selected one is framed in the button colour.
 */
public class EffectAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Integer> thumbs;
    /**
     * -1 matches no position, so nothing is framed until setSelected is called.
     */
    private int selected = -1;

    public EffectAdapter(Context context, ArrayList<Integer> thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    /**
     * Only stores the index; the frame moves when the item views are next built, for example after
     * notifyDataSetChanged.
     */
    public void setSelected(int position) {
        selected = position;
    }

    @Override
    public int getCount() {
        return thumbs.size();
    }

    @Override
    public Object getItem(int position) {
        return thumbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, so the background is set in both cases to clear an old frame.
        ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(context);
        thumb.setImageResource(thumbs.get(position));
        thumb.setPadding(6, 6, 6, 6);
        thumb.setBackgroundColor(position == selected
                ? ContextCompat.getColor(context, R.color.buttonbackground) : Color.TRANSPARENT);
        return thumb;
    }
}
