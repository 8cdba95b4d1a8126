/*
 * Shows a text field and a Done button; on Done, non-empty text is drawn in yellow at size 40 into
 * a bitmap sized to that text, which the starting screen reads, and the screen closes in either
 * case.
 */
package quanerio.fastbatterycharger.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import quanerio.fastbatterycharger.R;

/**
 * Text screen: Done draws the typed text into resultBitmap and returns RESULT_OK. An empty text
 * returns no result.
 */
public class txt extends Activity {

    /**
     * Static so the caller can read it after RESULT_OK; empty text leaves the previous bitmap
     * here.
     */
    public static Bitmap resultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_screen);
        final EditText text = findViewById(R.id.etText);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string measures 0 wide, and createBitmap rejects a zero width; skipping
                // setResult leaves the default RESULT_CANCELED.
                if (text.length() > 0) {
                    resultBitmap = drawText(text.getText().toString());
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    /**
     * A transparent bitmap just large enough for the text.
     */
    private Bitmap drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        paint.setColor(Color.YELLOW);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        // The baseline at -ascent puts the font's ascent at row 0: with ascent -37 and descent 10
        // the bitmap is 47 high and the baseline sits at y 37.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
