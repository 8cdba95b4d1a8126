/*
 * Runs OneImageEditAct under Robolectric on a small one-colour PNG written to the cache folder and
 * checks each tool by what it changes: the sizes of the shown bitmap and the frame, colours read
 * back by drawing views into bitmaps, the frame's child views, started activities and results.
 * Helpers follow each click and touch with an idle of the main looper so that posted work finishes
 * before the asserts; text and permission answers come back through the shadow's result calls.
 */
package quanerio.fastbatterycharger.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import quanerio.fastbatterycharger.R;
import unnamed.AppFolders;
import unnamed.ImageData;
import unnamed.StickerView;

@RunWith(RobolectricTestRunner.class)
public class OneImageEditActTest {

    /**
     * Its three channels differ, so greying or swapping channels moves it measurably; red minus
     * blue is 150, which the contrast check builds on.
     */
    private static final int COLOR = Color.rgb(200, 100, 50);

    private OneImageEditAct activity;

    /** Starts the editor on a width x height image of one colour, or on no image. */
    private void start(int width, int height) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneImageEditAct.class);
        // A width of 0 skips the extra, for the no-image case.
        if (width > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLOR);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the decoded pixels are exactly COLOR.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageData imageData = new ImageData();
            imageData.path = file.getPath();
            intent.putExtra("imagedataobject", imageData);
        }
        // setup() runs create, start and resume and makes the window visible, so views are laid
        // out and have sizes before the tests read them.
        activity = Robolectric.buildActivity(OneImageEditAct.class, intent).setup().get();
    }

    private <T extends View> T click(int id) {
        T view = activity.findViewById(id);
        view.performClick();
        // Runs what the click posted to the main thread before any assert.
        shadowOf(getMainLooper()).idle();
        return view;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivMainImage)).getDrawable()).getBitmap();
    }

    private Bitmap draw(int id) {
        View view = activity.findViewById(id);
        // The view must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int centre(int id) {
        Bitmap bitmap = draw(id);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Compares RGB only, each channel within 29: rgb(220, 80, 60) is near COLOR with differences
     * of 20, 20 and 10.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 30 && Math.abs(Color.green(a) - Color.green(b)) < 30
                && Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Counts over all pixels; the tests only check for none or some.
                count += near(bitmap.getPixel(x, y), color) ? 1 : 0;
            }
        }
        return count;
    }

    private void assertSize(int width, int height) {
        ViewGroup.LayoutParams frame = activity.findViewById(R.id.mainFrame).getLayoutParams();
        assertEquals(width, shown().getWidth());
        assertEquals(height, shown().getHeight());
        // Both the bitmap and the frame's LayoutParams must match, so a frame left at its old size
        // fails too.
        assertEquals(width, frame.width);
        assertEquals(height, frame.height);
    }

    /** Types the text on the screen that the Text tool opens and hands its result back. */
    private void addText(String text) {
        click(R.id.llText);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 114 is the request code the Text tool is expected to use.
        assertEquals(114, started.requestCode);
        txt screen = Robolectric.buildActivity(txt.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.etText)).setText(text);
        screen.findViewById(R.id.btnDone).performClick();
        // Done closes the screen for empty text as well.
        assertTrue(screen.isFinishing());
        // No data Intent is passed: the bitmap travels in txt's static field, and the result code
        // is RESULT_OK only for non-empty text.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
    }

    /** A finger down on the frame at (x, y), moved dx to the right, then lifted. */
    private void touch(float x, float y, float dx) {
        long now = SystemClock.uptimeMillis();
        View frame = activity.findViewById(R.id.mainFrame);
        // Sent to the frame rather than to a sticker, so the frame routes each event to the
        // topmost child that takes it, as a real touch would.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Taps Save; the save task's background work runs at once, its result on the main thread. */
    private void save() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.tv_done);
    }

    /** Answers the storage request as the platform does once the user has chosen. */
    private void answerStorageRequest(int grant) {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant});
        // The who-string "@android:requestPermissions:" makes Activity route this result to
        // onRequestPermissionsResult with request code 112.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 112, Activity.RESULT_OK, answer);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensTheImageAtItsPixelSizeAndBackArrowCloses() throws Exception {
        start(60, 40);
        assertSize(60, 40);
        // A 60x40 image must fill a 60x40 frame and not be scaled to the screen.
        assertEquals(60, activity.findViewById(R.id.mainFrame).getWidth());
        assertTrue(near(COLOR, centre(R.id.ivMainImage)));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The back arrow is an ImageButton child of the Toolbar; every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensEmptyWithoutImageAndClosesOnAnUnreadableOne() throws Exception {
        start(0, 0);
        assertNull(((ImageView) activity.findViewById(R.id.ivMainImage)).getDrawable());
        assertFalse(activity.isFinishing());

        ImageData missing = new ImageData();
        missing.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneImageEditAct.class).putExtra("imagedataobject", missing);
        activity = Robolectric.buildActivity(OneImageEditAct.class, intent).setup().get();
        // A path with no file behind it makes the editor finish with RESULT_CANCELED during setup.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void cropTakesTheChosenRatioAndRotation() throws Exception {
        start(60, 40);
        click(R.id.llCrop);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cropImageView).getVisibility());
        ImageView square = click(R.id.button1_1);
        ImageView fit = activity.findViewById(R.id.buttonFitImage);
        int highlight = activity.getColor(R.color.buttonbackground);
        // The chosen ratio is tinted with the highlight colour through SRC_ATOP, and the other
        // ratios white.
        assertEquals(new PorterDuffColorFilter(highlight, PorterDuff.Mode.SRC_ATOP), square.getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), fit.getColorFilter());
        click(R.id.icDone1);
        // 1:1 on 60x40 keeps the largest centred square, 40x40.
        assertSize(40, 40);

        click(R.id.llCrop);
        click(R.id.icRotateRight);
        click(R.id.buttonFitImage);
        click(R.id.icDone1);
        // The expected 40x60 is the 60x40 image turned a quarter, with fit keeping all of it, so
        // the second crop is expected to start from the uncropped image and not from the 40x40
        // result.
        assertSize(40, 60);

        click(R.id.llCrop);
        click(R.id.button1_1);
        click(R.id.icBack1);
        // Back discards the chosen square, so the size stays 40x60.
        assertSize(40, 60);
    }

    @Test
    public void effectsRecolourImageAndCropViewUntilTheOriginal() throws Exception {
        start(60, 40);
        click(R.id.llEffect);
        AdapterView<?> strip = activity.findViewById(R.id.hlv_effect);
        ImageView crop = activity.findViewById(R.id.cropImageView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Only position and id are given; no item view is passed.
        strip.performItemClick(null, 1, 1);
        int first = centre(R.id.ivMainImage);
        assertFalse(near(COLOR, first));
        strip.performItemClick(null, 3, 3);
        assertFalse(near(first, centre(R.id.ivMainImage)));
        // The crop view gets a filter too and loses it again with effect 0.
        assertNotNull(crop.getColorFilter());
        strip.performItemClick(null, 0, 0);
        assertTrue(near(COLOR, centre(R.id.ivMainImage)));
        assertNull(crop.getColorFilter());
        click(R.id.llBrightness);
        // Choosing another tool hides the strip.
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void textScreenAddsAStickerOnlyForText() throws Exception {
        start(200, 100);
        ViewGroup frame = activity.findViewById(R.id.mainFrame);
        addText("");
        // Still only the two children the frame starts with: empty text added no sticker.
        assertEquals(2, frame.getChildCount());
        addText("Hello");
        assertTrue(frame.getChildAt(2) instanceof StickerView);
        // The yellow pixels come from the text bitmap drawn by txt.
        assertTrue(count(draw(R.id.mainFrame), Color.YELLOW) > 0);
    }

    @Test
    public void touchesClearSelectAndDragStickersAndDeleteRemovesThem() throws Exception {
        start(200, 100);
        ViewGroup frame = activity.findViewById(R.id.mainFrame);
        addText("Hello");
        // The sticker starts centred, so its right edge is at (200 + w) / 2 and its top at (100 -
        // h) / 2, and the handle's centre lies half a handle inside that corner; a 100x47 text
        // gives (138, 38.5).
        float handleX = (200 + txt.resultBitmap.getWidth()) / 2f - StickerView.HANDLE_SIZE / 2f;
        float handleY = (100 - txt.resultBitmap.getHeight()) / 2f + StickerView.HANDLE_SIZE / 2f;
        // The new sticker is drawn in edit, with its red handle.
        assertTrue(count(draw(R.id.mainFrame), Color.RED) > 0);
        // A tap on the empty corner (1, 1) takes the edit off, so no red remains.
        touch(1, 1, 0);
        assertEquals(0, count(draw(R.id.mainFrame), Color.RED));
        // A finger down at the frame's centre lands on the sticker, selects it again and drags it
        // 30 to the right.
        touch(100, 50, 30);
        assertTrue(count(draw(R.id.mainFrame), Color.RED) > 0);
        // The handle moved with the drag, hence the +30.
        touch(handleX + 30, handleY, 0);
        assertEquals(2, frame.getChildCount());
        // No yellow is left: the text sticker is gone from the drawing too.
        assertEquals(0, count(draw(R.id.mainFrame), Color.YELLOW));
    }

    @Test
    public void saveWritesTheFrameAsJpegAndCloses() throws Exception {
        start(60, 40);
        // Granted first, so Save writes at once without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save();
        File saved = new File(OneImageEditAct.savedImagePath);
        // The file goes in a dot-named .temp_image folder under the app folder.
        assertEquals(new File(AppFolders.rootDir, ".temp_image"), saved.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(60, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        // JPEG is lossy, so the centre pixel (30, 20) is compared with tolerance.
        assertTrue(near(COLOR, bitmap.getPixel(30, 20)));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        // The first broadcast must carry Uri.fromFile of the saved file as its data.
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void saveWaitsForStorageAndAsksAgainOnlyWhereTheDialogShows() throws Exception {
        start(60, 40);
        // Cleared so that a path found later can only come from this test's save.
        OneImageEditAct.savedImagePath = null;
        save();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, asked.requestCode);
        assertFalse(activity.isFinishing());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With shouldShowRequestPermissionRationale true, a denial makes the editor ask again, so
        // a new request object appears.
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(asked, again);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        // With the rationale false, a denial asks no more, saves nothing and leaves the editor
        // open.
        assertSame(again, shadowOf(activity).getLastRequestedPermission());
        assertNull(OneImageEditAct.savedImagePath);
        assertFalse(activity.isFinishing());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A later grant completes the pending save and closes with RESULT_OK.
        answerStorageRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(new File(OneImageEditAct.savedImagePath).exists());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void trimTransparentCutsToTheVisiblePixels() throws Exception {
        start(0, 0);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap trims to null.
        assertNull(activity.trimTransparent(bitmap));
        bitmap.setPixel(2, 3, Color.RED);
        bitmap.setPixel(5, 7, Color.BLUE);
        // The visible pixels span x 2..5 and y 3..7, so the result is 4 wide and 5 high, with red
        // at its (0, 0) and blue at (3, 4).
        Bitmap trimmed = activity.trimTransparent(bitmap);
        assertEquals(4, trimmed.getWidth());
        assertEquals(5, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
        assertEquals(Color.BLUE, trimmed.getPixel(3, 4));
    }

    @Test
    public void slidersRecolourTheImage() throws Exception {
        start(60, 40);
        click(R.id.llSaturation);
        ((SeekBar) activity.findViewById(R.id.sbSaturation)).setProgress(0);
        // Saturation 0 greys the image, so red and blue end within 2 of each other.
        int grey = centre(R.id.ivMainImage);
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < 3);

        click(R.id.llBrightness);
        // Each slider tool shows only its own seek row.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_seek_sat).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seek_b).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sbBrightness)).setProgress(0);
        int dark = centre(R.id.ivMainImage);
        // Brightness 0 drops red from 200 to below 100, and green below its 100.
        assertTrue(Color.red(dark) < Color.red(COLOR) - 100 && Color.green(dark) < Color.green(COLOR));

        click(R.id.llContrast);
        ((SeekBar) activity.findViewById(R.id.sbContrast)).setProgress(10);
        int strong = centre(R.id.ivMainImage);
        // Contrast 10 spreads the channels: red minus blue must exceed COLOR's 150.
        assertTrue(Color.red(strong) - Color.blue(strong) > Color.red(COLOR) - Color.blue(COLOR));
    }
}
