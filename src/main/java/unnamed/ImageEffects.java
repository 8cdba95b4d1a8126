/*
 * Holds a table of colour matrices and sets one of them on an ImageView as a colour filter; each
 * public applyEffectN passes its own N as the table index. Index 0 holds null, which removes any
 * filter set before and so restores the original look. The filter changes how the view draws, not
 * the bitmap it holds.
 */
package unnamed;

import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The effects of the editor's effect strip: effect 0 is the original image, each other one a 4x5
 * colour matrix in row order set on the view as a colour filter.
 */
public class ImageEffects {

    /**
     * Each row of 5 gives one output channel as a*R + b*G + c*B + d*A + e, with channels in 0..255
     * and results clamped to that range. Worked: each grayscale row sums to 1.0, so a grey pixel
     * keeps its grey; high contrast maps x to 2x - 127.5, which keeps 127.5 fixed, sends 200 to
     * 272.5, clamped to 255, and 50 to -27.5, clamped to 0. Invert turns 200 into 55. The last row
     * 0,0,0,1,0 leaves alpha unchanged in every entry.
     */
    private static final float[][] EFFECTS = {
            null,
            // grayscale
            {0.3086f, 0.6094f, 0.082f, 0, 0, 0.3086f, 0.6094f, 0.082f, 0, 0, 0.3086f, 0.6094f, 0.082f, 0, 0, 0, 0, 0, 1, 0},
            // sepia
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            // invert
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
            // warm
            {1.2f, 0, 0, 0, 10, 0, 1.05f, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0},
            // cool
            {0.8f, 0, 0, 0, 0, 0, 1.05f, 0, 0, 0, 0, 0, 1.2f, 0, 10, 0, 0, 0, 1, 0},
            // red and blue swapped
            {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // green tint
            {0.8f, 0, 0, 0, 0, 0, 1.2f, 0, 0, 30, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0},
            // purple tint
            {1.1f, 0, 0, 0, 30, 0, 0.8f, 0, 0, 0, 0, 0, 1.1f, 0, 30, 0, 0, 0, 1, 0},
            // high contrast
            {2, 0, 0, 0, -127.5f, 0, 2, 0, 0, -127.5f, 0, 0, 2, 0, -127.5f, 0, 0, 0, 1, 0},
            // bright
            {1, 0, 0, 0, 60, 0, 1, 0, 0, 60, 0, 0, 1, 0, 60, 0, 0, 0, 1, 0},
            // dark
            {0.6f, 0, 0, 0, 0, 0, 0.6f, 0, 0, 0, 0, 0, 0.6f, 0, 0, 0, 0, 0, 1, 0},
            // vivid: saturation 2
            {1.6914f, -0.6094f, -0.082f, 0, 0, -0.3086f, 1.3906f, -0.082f, 0, 0, -0.3086f, -0.6094f, 1.918f, 0, 0, 0, 0, 0, 1, 0},
            // faded: saturation 0.5, lifted blacks
            {0.6543f, 0.3047f, 0.041f, 0, 30, 0.1543f, 0.8047f, 0.041f, 0, 30, 0.1543f, 0.3047f, 0.541f, 0, 30, 0, 0, 0, 1, 0},
            // cyan: no red
            {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            // yellow: no blue
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // red channel as gray
            {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // polaroid
            {1.438f, -0.062f, -0.062f, 0, 0, -0.122f, 1.378f, -0.122f, 0, 0, -0.016f, -0.016f, 1.483f, 0, 0, 0, 0, 0, 1, 0},
            // night: dark blue
            {0.2f, 0.2f, 0.1f, 0, 0, 0.2f, 0.3f, 0.1f, 0, 0, 0.3f, 0.4f, 0.6f, 0, 20, 0, 0, 0, 1, 0},
    };

    /**
     * Builds a new ColorMatrixColorFilter on each call, or passes null to remove the filter; an
     * index outside 0..18 would throw ArrayIndexOutOfBoundsException, but every public method
     * passes one in range.
     */
    private static void apply(ImageView view, int effect) {
        view.setColorFilter(EFFECTS[effect] == null ? null : new ColorMatrixColorFilter(EFFECTS[effect]));
    }

    /**
     * Effect 0 removes the filter instead of setting an identity matrix.
     */
    public static void applyEffect0(ImageView view) { apply(view, 0); }
    public static void applyEffect1(ImageView view) { apply(view, 1); }
    public static void applyEffect2(ImageView view) { apply(view, 2); }
    public static void applyEffect3(ImageView view) { apply(view, 3); }
    public static void applyEffect4(ImageView view) { apply(view, 4); }
    public static void applyEffect5(ImageView view) { apply(view, 5); }
    public static void applyEffect6(ImageView view) { apply(view, 6); }
    public static void applyEffect7(ImageView view) { apply(view, 7); }
    public static void applyEffect8(ImageView view) { apply(view, 8); }
    public static void applyEffect9(ImageView view) { apply(view, 9); }
    public static void applyEffect10(ImageView view) { apply(view, 10); }
    public static void applyEffect11(ImageView view) { apply(view, 11); }
    public static void applyEffect12(ImageView view) { apply(view, 12); }
    public static void applyEffect13(ImageView view) { apply(view, 13); }
    public static void applyEffect14(ImageView view) { apply(view, 14); }
    public static void applyEffect15(ImageView view) { apply(view, 15); }
    public static void applyEffect16(ImageView view) { apply(view, 16); }
    public static void applyEffect17(ImageView view) { apply(view, 17); }
    public static void applyEffect18(ImageView view) { apply(view, 18); }
}
