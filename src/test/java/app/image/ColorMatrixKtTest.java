/*
 * Checks createColorMatrix by reading the matrix's 4 x 5 array and applying it to a single colour
 * in plain arithmetic, with no drawing involved. Each test varies the mode, the first argument,
 * and the eighth argument, which the saturation tests treat as the saturation.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.ColorMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorMatrixKtTest {
    // Applies the matrix to an opaque colour given as 0-255 channels.
    private static float[] apply(ColorMatrix matrix, float r, float g, float b) {
        // Each row holds multipliers for r, g, b and a, followed by an offset. Alpha is taken as
        // 255 for an opaque colour, and only the three colour rows are computed.
        float[] m = matrix.getArray();
        float[] out = new float[3];
        for (int row = 0; row < 3; row++) {
            out[row] = m[row * 5] * r + m[row * 5 + 1] * g + m[row * 5 + 2] * b + m[row * 5 + 3] * 255f + m[row * 5 + 4];
        }
        return out;
    }

    @Test
    public void saturationZeroTurnsColoursGrey() {
        // An eighth argument of 0 must give equal red, green and blue outputs for a colour whose
        // input channels all differ.
        float[] out = apply(ColorMatrixKt.createColorMatrix(0, 0f, 1f, 1f, 0f, 0f, 0f, 0f, 0f), 200f, 40f, 90f);
        assertEquals(out[0], out[1], 0.01f);
        assertEquals(out[0], out[2], 0.01f);
    }

    @Test
    public void hueZeroWithNeutralValuesIsIdentity() {
        ColorMatrix matrix = ColorMatrixKt.createColorMatrix(0, 0f, 1f, 1f, 0f, 0f, 0f, 1f, 0f);
        // With mode 0, a hue of 0 and the eighth argument at 1, the result must equal a new
        // ColorMatrix, which is the identity.
        assertArrayEquals(new ColorMatrix().getArray(), matrix.getArray(), 0.0001f);
    }

    @Test
    public void modeNineIgnoresSaturation() {
        ColorMatrix grey = ColorMatrixKt.createColorMatrix(9, 10f, 1.2f, 1f, 0f, 0f, 0f, 0f, 0f);
        // In mode 9, setting the eighth argument to 0 or to 1 must produce the same matrix.
        ColorMatrix full = ColorMatrixKt.createColorMatrix(9, 10f, 1.2f, 1f, 0f, 0f, 0f, 1f, 0f);
        assertArrayEquals(grey.getArray(), full.getArray(), 0.0001f);
    }
}
