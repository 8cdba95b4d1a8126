/*
 * Lets the user edit one image whose path arrives in the launching intent, then writes the result
 * to a JPEG file. initViews binds every view, decodes the image into currentBitmap and sizes
 * mainFrame to it, then sets up the effect list, the crop mode and the three color sliders. A
 * single onClick dispatches all tool, crop and done buttons, and it toggles panels through boolean
 * flags that are true while a panel is hidden. Text stickers come back from a second screen
 * through onActivityResult and are added to mainFrame. The done button follows a fixed path: clear
 * sticker edit state, check the storage permission, capture mainFrame, trim transparent borders,
 * save on a background task, set the result and finish.
 */
package quanerio.fastbatterycharger.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import quanerio.fastbatterycharger.R;
import quanerio.fastbatterycharger.view.HorizontalListView;

import unnamed.AppFolders;
import unnamed.EditClearListener;
import unnamed.EffectAdapter;
import unnamed.FontHelper;
import unnamed.ImageData;
import unnamed.ImageEffects;
import unnamed.StickerView;
import unnamed.TextStickerView;
import unnamed.ToolbarActivity;

/**
 * Implements View.OnClickListener so that one onClick method serves every tool, crop-header, ratio
 * and done control registered in initViews.
 */
public class OneImageEditAct extends ToolbarActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView doneText;

    private FrameLayout mainFrame,stickerFrame;
    private LinearLayout toolsLayout, cropTool, effectTool, textTool, saturationTool,
            brightnessTool, contrastTool;

    /**
     * Holds the absolute path of the last saved JPEG. It is null until a save starts and is reset
     * to null if writing fails. Because it is static, it outlives this activity instance.
     */
    public static String savedImagePath = null;

    private HorizontalListView effectList;

    private ImageData imageData;
    private ImageView mainImage;
    private CropImageView cropView;
    /**
     * The bitmap currently shown in mainImage. Its pixel size also sets mainFrame's size, so it is
     * replaced and the frame resized together when a crop is confirmed.
     */
    private Bitmap currentBitmap;

    private EffectAdapter effectAdapter;
    /**
     * Holds one drawable id per effect slot; position i in the list selects effect i in the click
     * handler.
     */
    private ArrayList<Integer> effectThumbs = new ArrayList<Integer>();

    private LinearLayout cropHeader;
    private ImageView backButton, doneButton, rotateLeftButton, rotateRightButton;

    private LinearLayout cropLayout;
    private ImageView fitButton,ratio11Button, ratio34Button, ratio43Button, ratio916Button, ratio169Button, freeButton;

    private LinearLayout brightnessLayout;
    private SeekBar brightnessBar;
    private LinearLayout saturationLayout;
    private SeekBar saturationBar;
    private LinearLayout contrastLayout;
    private SeekBar contrastBar;

    /**
     * A 4x5 row-major color matrix, starting as identity. Only indices 4, 9 and 14 (the red, green
     * and blue offset terms) are changed, by applyBrightness; the alpha row stays untouched.
     */
    public float colorMatrix[] = {1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0};


    /**
     * These flags read inverted: true means the panel is currently hidden, so the next tap on its
     * tool shows it. cropVisible true means crop mode is off.
     */
    private boolean effectListVisible = true, cropVisible = true;
    /**
     * Passes the captured, trimmed image from captureAndSave to SaveImageTask, which runs after it
     * has been assigned.
     */
    private  Bitmap editedBitmap;
    private boolean brightnessVisible = true, saturationVisible = true, contrastVisible = true;

    /**
     * Keeps stickers in the order they were added; onBringToFront moves the tapped sticker to the
     * end of this list.
     */
    private ArrayList<View> stickers;
    /**
     * The sticker that is currently in edit mode, or null before any sticker exists.
     */
    private StickerView activeSticker;
    private TextStickerView activeTextSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txtlay);
        initViews();
    }

    /**
     * loadImageData must run before showImage, because showImage and the crop tool read imageData.
     * The view lookups must also come before the setup calls, which use those views.
     */
    private void initViews() {

        // Leaves imageData null when the extra is missing. In that case showImage draws nothing
        // and the crop tool skips loading a bitmap.
        loadImageData();

        stickers = new ArrayList<View>();

        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        final TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        doneText = toolbar.findViewById(R.id.tv_done);
        doneText.setOnClickListener(this);
        toolbar_title.setText(getString(R.string.image_edit));
        getTitleBar().setTitleShown(false);
        FontHelper.applyFont(this, toolbar_title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mainFrame = findViewById(R.id.mainFrame);
        mainImage = findViewById(R.id.ivMainImage);
        cropView = findViewById(R.id.cropImageView);

        stickerFrame = findViewById(R.id.frmSticker);

        toolsLayout = findViewById(R.id.llTools);

        cropTool = findViewById(R.id.llCrop);
        cropTool.setOnClickListener(this);
        effectTool = findViewById(R.id.llEffect);
        effectTool.setOnClickListener(this);
        textTool = findViewById(R.id.llText);
        textTool.setOnClickListener(this);
        brightnessTool = findViewById(R.id.llBrightness);
        brightnessTool.setOnClickListener(this);
        saturationTool = findViewById(R.id.llSaturation);
        saturationTool.setOnClickListener(this);
        contrastTool = findViewById(R.id.llContrast);
        contrastTool.setOnClickListener(this);

        effectList = findViewById(R.id.hlv_effect);

        cropHeader = findViewById(R.id.llCropHeader);
        backButton = findViewById(R.id.icBack1);
        backButton.setOnClickListener(this);
        doneButton = findViewById(R.id.icDone1);
        doneButton.setOnClickListener(this);
        rotateLeftButton = findViewById(R.id.icRotateLeft);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton = findViewById(R.id.icRotateRight);
        rotateRightButton.setOnClickListener(this);

        cropLayout = findViewById(R.id.crop_layout);

        fitButton = findViewById(R.id.buttonFitImage);
        fitButton.setOnClickListener(this);
        ratio11Button = findViewById(R.id.button1_1);
        ratio11Button.setOnClickListener(this);
        ratio34Button = findViewById(R.id.button3_4);
        ratio34Button.setOnClickListener(this);
        ratio43Button = findViewById(R.id.button4_3);
        ratio43Button.setOnClickListener(this);
        ratio916Button = findViewById(R.id.button9_16);
        ratio916Button.setOnClickListener(this);
        ratio169Button= findViewById(R.id.button16_9);
        ratio169Button.setOnClickListener(this);
        freeButton = findViewById(R.id.buttonFree);
        freeButton.setOnClickListener(this);

        brightnessLayout = findViewById(R.id.ll_seek_b);
        brightnessBar = findViewById(R.id.sbBrightness);

        saturationLayout = findViewById(R.id.ll_seek_sat);
        saturationBar = findViewById(R.id.sbSaturation);

        contrastLayout = findViewById(R.id.ll_seek_con);
        contrastBar = findViewById(R.id.sbContrast);


        // Runs when a touch reaches the frame itself rather than being consumed by a sticker
        // child, so tapping empty image space takes every sticker out of edit mode. Returning
        // false leaves the event unconsumed.
        mainFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editListener.clearEdit();
                return false;
            }
        });

        // showImage may call finish() and return early, but the setup calls below still run on the
        // already bound views.
        showImage();
        setupEffectList();
        setupCropModes();
        setupBrightnessBar();
        setupSaturationBar();
        setupContrastBar();
    }

    private void loadImageData(){
        // Returns null when the intent has no such extra.
        imageData = (ImageData) getIntent().getSerializableExtra("imagedataobject");
    }

    /**
     * The frame is sized to the bitmap's pixel size, so the later capture of mainFrame has the
     * same size as the image plus stickers. decodeFile returns null for an unreadable path, and
     * the screen then closes, as there is nothing to edit.
     */
    private void showImage() {
        if (imageData != null) {
            currentBitmap = BitmapFactory.decodeFile(imageData.path);
            if (currentBitmap == null) {
                finish();
                return;
            }
            //frameLayout size equalize with image
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
            mainFrame.setLayoutParams(rp);
            mainImage.setImageBitmap(currentBitmap);
        }
    }

    private void setupEffectList() {

        // Adds the same thumbnail drawable 18 times, one for each effect slot 0 to 17 handled in
        // the click listener.
        for ( int i = 0; i < 18 ; i++){
            effectThumbs.add(R.drawable.effect_thumb);
        }

        effectAdapter = new EffectAdapter(OneImageEditAct.this,effectThumbs);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks position i as selected in the adapter and refreshes the list so that the
                // highlight moves.
                effectAdapter.setSelected(i);
                effectAdapter.notifyDataSetChanged();
                // Each effect is applied to both mainImage and cropView, so the crop screen
                // previews the same look as the main image.
                if (i == 0 ) {
                    ImageEffects.applyEffect0(mainImage);
                    ImageEffects.applyEffect0(cropView);
                }else if (i == 1 ) {
                    ImageEffects.applyEffect1(mainImage);
                    ImageEffects.applyEffect1(cropView);
                }else if (i == 2 ) {
                    ImageEffects.applyEffect2(mainImage);
                    ImageEffects.applyEffect2(cropView);
                }else if (i == 3 ) {
                    ImageEffects.applyEffect3(mainImage);
                    ImageEffects.applyEffect3(cropView);
                }else if (i == 4 ) {
                    ImageEffects.applyEffect4(mainImage);
                    ImageEffects.applyEffect4(cropView);
                } else if (i == 5) {
                    ImageEffects.applyEffect5(mainImage);
                    ImageEffects.applyEffect5(cropView);
                }else if (i == 6 ) {
                    ImageEffects.applyEffect6(mainImage);
                    ImageEffects.applyEffect6(cropView);
                }else if (i == 7 ) {
                    ImageEffects.applyEffect7(mainImage);
                    ImageEffects.applyEffect7(cropView);
                }else if (i == 8 ) {
                    ImageEffects.applyEffect8(mainImage);
                    ImageEffects.applyEffect8(cropView);
                }else if (i == 9 ) {
                    ImageEffects.applyEffect9(mainImage);
                    ImageEffects.applyEffect9(cropView);
                }else if (i == 10 ) {
                    ImageEffects.applyEffect10(mainImage);
                    ImageEffects.applyEffect10(cropView);
                }else if (i == 11) {
                    ImageEffects.applyEffect11(mainImage);
                    ImageEffects.applyEffect11(cropView);
                }else if (i == 12) {
                    ImageEffects.applyEffect12(mainImage);
                    ImageEffects.applyEffect12(cropView);
                }else if (i == 13) {
                    ImageEffects.applyEffect13(mainImage);
                    ImageEffects.applyEffect13(cropView);
                }else if (i == 14) {
                    ImageEffects.applyEffect14(mainImage);
                    ImageEffects.applyEffect14(cropView);
                }else if (i == 15) {
                    ImageEffects.applyEffect15(mainImage);
                    ImageEffects.applyEffect15(cropView);
                }else if (i == 16) {
                    ImageEffects.applyEffect16(mainImage);
                    ImageEffects.applyEffect16(cropView);
                }else if (i == 17) {
                    ImageEffects.applyEffect17(mainImage);
                    ImageEffects.applyEffect17(cropView);
                }else if (i == 18) {
                    ImageEffects.applyEffect18(mainImage);
                    ImageEffects.applyEffect18(cropView);
                }
            }
        });

    }

    private void setupCropModes(){
        // Crop mode starts as FIT_IMAGE, the mode that fitButton selects later.
        cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
    }

    private void setupBrightnessBar() {
        // setProgress is called before the listener is attached, so no brightness filter is
        // applied until the user moves the bar.
        brightnessBar.setProgress(150);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Adds 60 to the progress before applying it. The default progress of 150 becomes
                // 210, which gives an offset of 210 - 255 = -45.
                applyBrightness(mainImage,i+60);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void applyBrightness(ImageView mainImage, int progress) {
        // Writes the same offset into the red, green and blue translation terms, which shifts
        // every channel equally. For example, progress 195 on the bar becomes 255 here, the offset
        // becomes 0 and the matrix is identity. Lower values darken the image and higher values
        // brighten it.
        colorMatrix[4] = (progress - 255);
        colorMatrix[9] = (progress - 255);
        colorMatrix[14] = (progress - 255);
        // setColorFilter replaces any filter already on mainImage. Whichever of brightness,
        // saturation or contrast was moved last decides the filter.
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        mainImage.setColorFilter(colorFilter);
    }

    private void setupSaturationBar() {
        // Set before the listener is attached, so no filter is applied at start. Progress 150 maps
        // to saturation 0.5 below.
        saturationBar.setProgress(150);
        saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Divides by 300 as a float, so progress 0 gives 0 (grey), 300 gives 1 (unchanged)
                // and values above 300 oversaturate.
                float sat = (float)i/300;
                applySaturation(mainImage, sat);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void applySaturation(ImageView mainImage, float sat) {

        // Luminance weights for red, green and blue; they sum to 1.0, so a grey pixel keeps its
        // value at any saturation.
        float rwt = 0.3086f;
        float gwt = 0.6094f;
        float bwt = 0.0820f;

        // Each output channel mixes the grey value with the original channel: weight times (1 -
        // sat), plus sat on the diagonal. At sat 0.5, a = 0.5*0.3086 + 0.5 = 0.6543, d = 0.3047
        // and g = 0.041. That row sums to 1.0.
        float a = (1-sat)*rwt + sat; float b = (1-sat)*rwt; float c = (1-sat)*rwt;
        float d = (1-sat)*gwt; float e = (1-sat)*gwt + sat; float f = (1-sat)*gwt;
        float g = (1-sat)*bwt; float h = (1-sat)*bwt; float i = (1-sat)*bwt + sat;

        // Laid out row-major as R, G, B and A rows of five entries. Rows take a,d,g / b,e,h /
        // c,f,i with zero offsets, and the alpha row is identity.
        float[] mat = {a, d, g, 0, 0, b, e, h, 0, 0, c, f, i, 0, 0, 0, 0, 0, 1, 0};

        ColorFilter colorFilter = new ColorMatrixColorFilter(mat);
        mainImage.setColorFilter(colorFilter);
    }

    private void setupContrastBar() {
        // Default progress 5 gives a scale of 6 once the bar is moved. It is set before the
        // listener is attached, so no filter is applied at start.
        contrastBar.setProgress(5);
        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                applyContrast(mainImage, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void applyContrast(ImageView mainImage, int i) {

        // The scale factor is 1 + progress, so progress 0 gives scale 1 with offset 0, which is
        // identity.
        float value = 1 + i;
        // The offset keeps mid-grey fixed: out = value*in + (1 - value)*127.5. With i = 5, value =
        // 6 and t = (-3 + 0.5)*255 = -637.5. A pixel of 127.5 stays 127.5, while 150 becomes 262.5
        // before clamping.
        float t = (-0.5f * value + 0.5f) * 255.f;

        float[] mat = new float[]{
                value, 0, 0, 0, t,
                0, value, 0, 0, t,
                0, 0, value, 0, t,
                0, 0, 0, 1f, 0};

        ColorMatrix cm = new ColorMatrix(mat);
        ColorFilter colorFilter = new ColorMatrixColorFilter(cm);
        mainImage.setColorFilter(colorFilter);

    }

    private void checkStoragePermission() {
        // Before Android M the permission is granted at install, so the save proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                captureAndSave();
            } else if (this
                    .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 112 must match the case in onRequestPermissionsResult. The save
                // continues there once the user answers.
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            }
        } else {
            captureAndSave();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 112: {
                // grantResults can be empty when the permission dialog is interrupted; the length
                // check sends that case to the denied branch.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureAndSave();
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Asks again only while the platform still shows the dialog. After "don't ask
                    // again" the platform answers denied at once, and asking would loop.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                }
            }
        }
    }

    /**
     * Order matters. Capture the frame as drawn, including stickers and the current color filter.
     * Then trim away fully transparent borders. Then the save task writes the result.
     */
    private void captureAndSave(){

        editedBitmap = captureView(mainFrame);
        editedBitmap = trimTransparent(editedBitmap);
        // Returns at once; the disk write happens off the UI thread, and the task finishes the
        // activity when done.
        new SaveImageTask().execute();
    }

    private Bitmap captureView(View view) {
        // Uses the view's laid-out size. Bitmap.createBitmap throws if that width or height is
        // zero, for example before layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the view and its children as they appear on screen, including the sticker
        // views and the ImageView's color filter.
        view.draw(canvas);
        return bitmap;
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; null if it has none.
    Bitmap trimTransparent(Bitmap bmp)
    {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();
        int smallX=0;
        int largeX=0;
        int smallY=0;
        int largeY=0;
        boolean first = false;

        // Visits every pixel row by row through getPixel, so the cost grows with width times
        // height of the captured frame.
        for(int i=0; i<imgHeight; i++)
        {
            for(int j=0; j<imgWidth; j++)
            {
                int color = bmp.getPixel(j, i);
                int pixelAlpha = Color.alpha(color);
                // Any alpha above zero counts as content, so even a nearly transparent pixel
                // widens the bounds.
                if(pixelAlpha>0)
                {
                    // The first non-transparent pixel sets all four bounds; later pixels only
                    // widen them.
                    if(first==false)
                    {
                        smallX = j;
                        largeX= j;
                        smallY= i;
                        largeY= i;
                        first=true;
                    }

                    else
                    {
                        if(j < smallX)
                        {
                            smallX = j;
                        }
                        if(j > largeX)
                        {
                            largeX= j;
                        }
                        if(i<smallY)
                        {
                            smallY= i;
                        }
                        if(i>largeY)
                        {
                            largeY= i;
                        }
                    }
                }
            }
        }
        // No pixel had any alpha, so there is nothing to crop to.
        if(first==false)
        {
            return null;
        }
        // The bounds are inclusive, hence the +1. Content spanning x 10..59 and y 20..79 gives a
        // 50 x 60 bitmap starting at (10, 20).
        return Bitmap.createBitmap(bmp, smallX, smallY, (largeX-smallX)+1, (largeY-smallY)+1);
    }

    private void saveBitmap(Bitmap bitmap) {

        // mkdir creates only the last path level, so rootDir's parent must already exist for this
        // call to take effect.
        if (!AppFolders.rootDir.exists()) {
            AppFolders.rootDir.mkdir();
        }
        // The subfolder name starts with a dot; mkdirs creates it, together with any missing
        // parents.
        File file = new File (AppFolders.rootDir + "/.temp_image");
        if (!file.exists()) {
            file.mkdirs();
        }

        // File names have one-second resolution, so two saves within the same second use the same
        // name, and the second write replaces the first file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fname = sdf.format(new Date())+".jpg" ;
        File temp= new File(file,fname);
        String path="file://"+file.getAbsolutePath()+"/"+fname;
        // Set before writing, so a caller sees a path only if the catch below does not clear it.
        savedImagePath=file.getAbsolutePath()+"/"+fname;

        try {
            FileOutputStream out = new FileOutputStream(temp);
            // JPEG at quality 100. A null bitmap, for example from trimTransparent when nothing
            // was drawn, throws here, and the catch then clears savedImagePath.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Asks the media scanner to index the new file so that gallery apps can list it.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path)));
        } catch (Exception e) {
            e.printStackTrace();
            // Signals failure to SaveImageTask, which then sets RESULT_CANCELED.
            savedImagePath = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_done:{

                // Takes stickers out of edit mode before the capture, so the saved image shows
                // them as they look when not being edited.
                editListener.clearEdit();
                checkStoragePermission();

            }
            break;

            // Crop Header
            case R.id.icBack1: {
                toolbar.setVisibility(View.VISIBLE);
                cropHeader.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropVisible = true;
            }
            break;
            case R.id.icRotateLeft: {

                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);

            }
            break;
            case R.id.icRotateRight: {

                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);

            }
            break;
            // Leaves crop mode and applies the crop. The layout resets match the back button; the
            // image changes after them.
            case R.id.icDone1: {
                toolbar.setVisibility(View.VISIBLE);
                cropHeader.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropVisible = true;

                // The crop comes from the bitmap loaded into cropView by the crop tool, which is
                // decoded fresh from the original file. A second crop therefore starts again from
                // the original image, not from the previous crop.
                currentBitmap = cropView.getCroppedBitmap();

                // Clears the old drawable before setting the cropped bitmap.
                mainImage.setImageResource(0);
                mainImage.setImageBitmap(currentBitmap);

                //frameLayout size equalize with image
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                mainFrame.setLayoutParams(rp);

            }
            break;

            // Crop Layout
            case R.id.buttonFitImage: {

                // Tints all seven ratio buttons white, then tints only the chosen one, so exactly
                // one button shows as selected.
                resetCropButtons();
                fitButton.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);

            }
            break;
            case R.id.button1_1: {

                resetCropButtons();
                ratio11Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.SQUARE);

            }
            break;
            case R.id.button3_4: {

                resetCropButtons();
                ratio34Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);

            }
            break;
            case R.id.button4_3: {

                resetCropButtons();
                ratio43Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);


            }
            break;
            case R.id.button9_16: {

                resetCropButtons();
                ratio916Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);

            }
            break;
            case R.id.button16_9: {

                resetCropButtons();
                ratio169Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);

            }
            break;
            case R.id.buttonFree: {

                resetCropButtons();
                freeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.FREE);

            }
            break;

            //Tools
            case R.id.llCrop:
                // Takes stickers out of edit mode before the frame is hidden behind the crop view.
                editListener.clearEdit();
                if (cropVisible) {

                    // Reloads the original file into the crop view each time crop mode opens.
                    // Effects applied earlier to cropView stay, but brightness, saturation and
                    // contrast do not, because they are set only on mainImage.
                    if (imageData != null) {
                        Bitmap croppedBitmap = BitmapFactory.decodeFile(imageData.path);
                        cropView.setImageBitmap(croppedBitmap);
                    }

                    toolbar.setVisibility(View.GONE);
                    cropHeader.setVisibility(View.VISIBLE);
                    cropLayout.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.VISIBLE);
                    mainImage.setVisibility(View.GONE);
                    toolsLayout.setVisibility(View.GONE);
                    cropVisible = false;
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    cropHeader.setVisibility(View.GONE);
                    cropLayout.setVisibility(View.GONE);
                    cropView.setVisibility(View.GONE);
                    mainImage.setVisibility(View.VISIBLE);
                    toolsLayout.setVisibility(View.VISIBLE);
                    cropVisible = true;
                }
                // Opening or closing crop mode also hides every other panel and resets their
                // flags, so the next tap on any of those tools shows its panel.
                effectList.setVisibility(View.GONE);
                effectListVisible = true;
                brightnessLayout.setVisibility(View.GONE);
                brightnessVisible = true;
                saturationLayout.setVisibility(View.GONE);
                saturationVisible = true;
                contrastLayout.setVisibility(View.GONE);
                contrastVisible = true;
            break;
            case R.id.llEffect:
                editListener.clearEdit();
                // Toggles the effect strip. Every other panel is closed and crop mode is left, so
                // at most one panel is open at a time.
                if (effectListVisible) {
                    effectList.setVisibility(View.VISIBLE);
                    effectListVisible = false;
                } else {
                    effectList.setVisibility(View.GONE);
                    effectListVisible = true;
                }
                toolbar.setVisibility(View.VISIBLE);
                cropHeader.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropVisible = true;
                brightnessLayout.setVisibility(View.GONE);
                brightnessVisible = true;
                saturationLayout.setVisibility(View.GONE);
                saturationVisible = true;
                contrastLayout.setVisibility(View.GONE);
                contrastVisible = true;
            break;
            case R.id.llText:
                // Closes all panels and crop mode before leaving for the text screen, so the
                // editor returns in its plain state.
                effectList.setVisibility(View.GONE);
                effectListVisible = true;
                toolbar.setVisibility(View.VISIBLE);
                cropHeader.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropVisible = true;
                brightnessLayout.setVisibility(View.GONE);
                brightnessVisible = true;
                saturationLayout.setVisibility(View.GONE);
                saturationVisible = true;
                contrastLayout.setVisibility(View.GONE);
                contrastVisible = true;
                editListener.clearEdit();
                Intent intent = new Intent(OneImageEditAct.this, txt.class);
                // Request code 114 is matched in onActivityResult, which turns the returned bitmap
                // into a sticker.
                startActivityForResult(intent, 114);
            break;

            case R.id.llBrightness:
                effectList.setVisibility(View.GONE);
                effectListVisible = true;
                toolbar.setVisibility(View.VISIBLE);
                cropHeader.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropVisible = true;
                editListener.clearEdit();
                // Flips the brightness panel: shown if hidden, hidden if shown. Tapping saturation
                // or contrast in between hides it and resets its flag, so the next brightness tap
                // shows it again.
                if (brightnessVisible) {
                    brightnessLayout.setVisibility(View.VISIBLE);
                    brightnessVisible = false;
                } else {
                    brightnessLayout.setVisibility(View.GONE);
                    brightnessVisible = true;
                }
                saturationLayout.setVisibility(View.GONE);
                saturationVisible = true;
                contrastLayout.setVisibility(View.GONE);
                contrastVisible = true;
            break;
            case R.id.llSaturation:

                effectList.setVisibility(View.GONE);
                effectListVisible = true;
                toolbar.setVisibility(View.VISIBLE);
                cropHeader.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropVisible = true;
                editListener.clearEdit();
                // The same toggle as brightness, applied to the saturation panel. The other two
                // slider panels are forced hidden.
                if (saturationVisible) {
                    saturationLayout.setVisibility(View.VISIBLE);
                    saturationVisible = false;
                } else {
                    saturationLayout.setVisibility(View.GONE);
                    saturationVisible = true;
                }
                brightnessLayout.setVisibility(View.GONE);
                brightnessVisible = true;
                contrastLayout.setVisibility(View.GONE);
                contrastVisible = true;
            break;
            case R.id.llContrast:

                effectList.setVisibility(View.GONE);
                effectListVisible = true;
                toolbar.setVisibility(View.VISIBLE);
                cropHeader.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropVisible = true;
                editListener.clearEdit();
                // The same toggle as brightness, applied to the contrast panel. The other two
                // slider panels are forced hidden.
                if (contrastVisible) {
                    contrastLayout.setVisibility(View.VISIBLE);
                    contrastVisible = false;
                } else {
                    contrastLayout.setVisibility(View.GONE);
                    contrastVisible = true;
                }
                brightnessLayout.setVisibility(View.GONE);
                brightnessVisible = true;
                saturationLayout.setVisibility(View.GONE);
                saturationVisible = true;
            break;

        }
    }

    /**
     * Shows a non-cancelable progress dialog, writes the captured image, then closes the screen.
     * The result is RESULT_OK only when the file was written.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Non-cancelable, so the user cannot interact with the editor while the file is being
            // written.
            progressDialog = new ProgressDialog(OneImageEditAct.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread and reads editedBitmap, which captureAndSave assigned
            // before calling execute.
            saveBitmap(editedBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            progressDialog.dismiss();

            // savedImagePath is non-null only if saveBitmap reached the end of its try block.
            setResult(savedImagePath != null ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Returns every ratio button to white; each crop-mode case calls this before highlighting its
     * own button.
     */
    private void resetCropButtons(){

        fitButton.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white));
        ratio11Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white));
        ratio34Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white));
        ratio43Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white));
        ratio916Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white));
        ratio169Button.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white));
        freeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white));
    }

    /**
     * Created with the activity and shared by the frame's touch listener and every tool that must
     * end sticker editing. Each reference is null-checked, because no sticker may exist yet.
     */
    EditClearListener editListener = new EditClearListener() {
        @Override
        public void clearEdit() {
            if (activeTextSticker != null) {
                activeTextSticker.setInEdit(false);
            }
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
        }
    };

    /**
     * The previous sticker leaves edit mode before the new one enters it, so only one sticker is
     * in edit mode at a time. The argument must be non-null, because it is dereferenced.
     */
    private void setActiveSticker(StickerView activeSticker) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = activeSticker;
        this.activeSticker.setInEdit(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 114: {
                    // Runs only when the text screen returned RESULT_OK. The sticker takes its
                    // bitmap from the static txt.resultBitmap field, not from the result intent.
                    final StickerView sticker = new StickerView(this);
                    sticker.setBitmap(txt.resultBitmap);
                    // Added both to mainFrame, so the capture draws it, and to the stickers list,
                    // which tracks order.
                    mainFrame.addView(sticker);
                    stickers.add(sticker);
                    sticker.setInEdit(true);
                    // Makes this sticker the only one in edit mode and switches the previous one
                    // off.
                    setActiveSticker(sticker);
                    sticker.setOperationListener(new StickerView.OperationListener() {
                        @Override
                        public void onDelete() {
                            // Removes the sticker from both the list and the frame, so it no
                            // longer appears in the captured image.
                            stickers.remove(sticker);
                            mainFrame.removeView(sticker);
                        }

                        @Override
                        public void onSelect(StickerView sticker) {
                            // activeSticker is non-null here, because setActiveSticker ran when
                            // this sticker was added. Selection moves edit mode from the old
                            // sticker to the tapped one.
                            activeSticker.setInEdit(false);
                            activeSticker = sticker;
                            activeSticker.setInEdit(true);
                        }

                        @Override
                        public void onBringToFront(StickerView sticker) {
                            // Moves the sticker to the end of the stickers list unless it is
                            // already last; for example, with stickers [A, B, C], bringing A
                            // forward gives [B, C, A]. Only the list is reordered here.
                            int location = stickers.indexOf(sticker);
                            if (location != stickers.size() - 1) {
                                stickers.add(stickers.remove(location));
                            }
                        }
                    });
                }
                break;
            }
        }
    }
}
