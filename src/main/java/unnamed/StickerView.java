/*
 * Draws one bitmap at a floating-point offset inside the view, centres it on first layout and
 * moves it by the finger's deltas while dragging. Touches report delete, select and bring-to-front
 * to an OperationListener, which must be set before touches arrive. setInEdit decides whether the
 * outline and handle are drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap laid over the image, first centred, moved by dragging. In edit it shows an outline and
 * a red delete handle at its top right corner.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDelete();

        void onSelect(StickerView sticker);

        void onBringToFront(StickerView sticker);
    }

    /**
     * Side of the square delete handle in pixels; the tests use it to find the handle.
     */
    public static final int HANDLE_SIZE = 24;

    private final Paint outlinePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private Bitmap bitmap;
    /**
     * left and top are the bitmap's offset in view coordinates; lastX and lastY hold the previous
     * touch point for the drag deltas.
     */
    private float left, top, lastX, lastY;
    private boolean inEdit;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Rebuilt from the current offset on each call, so it follows drags; a bitmap must be set
     * first.
     */
    private RectF bounds() {
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    private RectF deleteHandle() {
        RectF bounds = bounds();
        return new RectF(bounds.right - HANDLE_SIZE, bounds.top, bounds.right, bounds.top + HANDLE_SIZE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only on the first layout, when the old size is 0x0, so a later resize keeps the
        // dragged place; a 200x100 view with an 80x40 bitmap puts it at (60, 30).
        if (oldw == 0 && oldh == 0) {
            left = (w - bitmap.getWidth()) / 2f;
            top = (h - bitmap.getHeight()) / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, left, top, null);
        if (inEdit) {
            canvas.drawRect(bounds(), outlinePaint);
            canvas.drawRect(deleteHandle(), handlePaint);
        }
    }

    /**
     * A touch outside the bitmap is not taken, so the views below get it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Checked before bounds because the handle lies inside the bitmap's corner, and only
            // in edit so that a hidden handle cannot delete.
            if (inEdit && deleteHandle().contains(x, y)) {
                operationListener.onDelete();
                return true;
            }
            // Declining DOWN also means this view gets no MOVE events for the gesture.
            if (!bounds().contains(x, y)) {
                return false;
            }
            operationListener.onSelect(this);
            operationListener.onBringToFront(this);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            left += x - lastX;
            top += y - lastY;
            invalidate();
        }
        // Set on DOWN too, so the first MOVE's delta is measured from where the finger went down.
        lastX = x;
        lastY = y;
        return true;
    }
}
