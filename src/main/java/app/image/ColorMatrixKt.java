/*
 * Builds Android color matrices for tinting images from one mode number and eight float settings,
 * and wraps the result in a ColorMatrixColorFilter or a Paint. createColorMatrix first fills a
 * base matrix chosen by mode: it mixes each channel toward luminance by saturation, scales some
 * diagonal entries by intensity, and adds brightness plus a per-channel offset. It then appends a
 * contrast matrix and a hue matrix with postConcat, so a color passes through base, contrast and
 * hue in that order.
 */
package app.image;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public abstract class ColorMatrixKt {
   public static final ColorFilter createColorFilter(int mode, float brightness, float intensity, float contrast, float redOffset, float greenOffset, float blueOffset, float saturation, float hue) {
      ColorMatrix colorMatrix = createColorMatrix(mode, brightness, intensity, contrast, redOffset, greenOffset, blueOffset, saturation, hue);
      return new ColorMatrixColorFilter(colorMatrix);
   }

   /**
    * Each matrix is a row-major array of 20 floats, one row of five per output channel R, G, B and
    * A, with the fifth column added in 0 to 255 units. A mode outside 0 to 9 leaves baseMatrix as
    * the identity, so brightness, offsets, saturation and intensity have no effect, while contrast
    * and hue still apply.
    */
   public static final ColorMatrix createColorMatrix(int mode, float brightness, float intensity, float contrast, float redOffset, float greenOffset, float blueOffset, float saturation, float hue) {
      ColorMatrix result = new ColorMatrix();
      ColorMatrix baseMatrix = new ColorMatrix();
      ColorMatrix contrastMatrix = new ColorMatrix();
      ColorMatrix hueMatrix = new ColorMatrix();
      // Luminance weights scaled by the inverse of the saturation.
      float lumR = (1.0F - saturation) * 0.212671F;
      float lumG = (1.0F - saturation) * 0.71516F;
      float lumB = (1.0F - saturation) * 0.072169F;

      // The three weights sum to 1 before scaling. At saturation 1 they vanish and each diagonal
      // is 1, so channels do not mix; at saturation 0 every row is the same luminance sum, which
      // gives grey. Example: saturation 0.5 gives a red diagonal of 0.5 + 0.106 = 0.606.
      float[] values;
      float halfScale;
      // Modes 0 to 8 differ only in which diagonal entries are multiplied by a gain; their
      // off-diagonal weights and translations are identical.
      switch(mode) {
      case 0:
         values = new float[]{lumR + saturation, lumG, lumB, 0.0F, brightness + redOffset, lumR, lumG + saturation, lumB, 0.0F, brightness + greenOffset, lumR, lumG, lumB + saturation, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
         break;
      case 1:
         // All three diagonals are scaled by intensity.
         values = new float[]{(lumR + saturation) * intensity, lumG, lumB, 0.0F, brightness + redOffset, lumR, (lumG + saturation) * intensity, lumB, 0.0F, brightness + greenOffset, lumR, lumG, (lumB + saturation) * intensity, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
         break;
      case 2:
         // halfScale moves half as far from 1 as intensity does: intensity 1.4 gives 1.2, and
         // intensity 0.6 gives 0.8.
         halfScale = (intensity - 1.0F) / 2.0F + 1.0F;
         values = new float[]{(lumR + saturation) * halfScale, lumG, lumB, 0.0F, brightness + redOffset, lumR, (lumG + saturation) * halfScale, lumB, 0.0F, brightness + greenOffset, lumR, lumG, lumB + saturation, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
         break;
      case 3:
         float delta = intensity - 1.0F;
         // Red takes 80% and green 20% of the change in intensity: intensity 1.5 gives a red gain
         // of 1.4 and a green gain of 1.1, with blue unchanged.
         values = new float[]{(lumR + saturation) * (0.8F * delta + 1.0F), lumG, lumB, 0.0F, brightness + redOffset, lumR, (lumG + saturation) * (delta * 0.2F + 1.0F), lumB, 0.0F, brightness + greenOffset, lumR, lumG, lumB + saturation, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
         break;
      case 4:
         halfScale = (intensity - 1.0F) / 2.0F + 1.0F;
         values = new float[]{(lumR + saturation) * halfScale, lumG, lumB, 0.0F, brightness + redOffset, lumR, lumG + saturation, lumB, 0.0F, brightness + greenOffset, lumR, lumG, (lumB + saturation) * halfScale, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
         break;
      case 5:
         values = new float[]{lumR + saturation, lumG, lumB, 0.0F, brightness + redOffset, lumR, lumG + saturation, lumB, 0.0F, brightness + greenOffset, lumR, lumG, (lumB + saturation) * intensity, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
         break;
      case 6:
         halfScale = (intensity - 1.0F) / 2.0F + 1.0F;
         values = new float[]{lumR + saturation, lumG, lumB, 0.0F, brightness + redOffset, lumR, (lumG + saturation) * halfScale, lumB, 0.0F, brightness + greenOffset, lumR, lumG, (lumB + saturation) * halfScale, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
         break;
      case 7:
         values = new float[]{lumR + saturation, lumG, lumB, 0.0F, brightness + redOffset, lumR, (lumG + saturation) * intensity, lumB, 0.0F, brightness + greenOffset, lumR, lumG, lumB + saturation, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
         break;
      case 8:
         // Red, green and blue diagonals get the fixed gains 0.9, 0.7 and 0.4, each times
         // intensity.
         values = new float[]{(lumR + saturation) * 0.9F * intensity, lumG, lumB, 0.0F, brightness + redOffset, lumR, (lumG + saturation) * 0.7F * intensity, lumB, 0.0F, brightness + greenOffset, lumR, lumG, (lumB + saturation) * 0.4F * intensity, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
         break;
      case 9:
         // Greyscale; only the red weight follows the intensity.
         float gray = 0.298912F * intensity;
         // Every row uses the same weights, so R, G and B come out equal apart from their offsets,
         // and saturation is ignored.
         values = new float[]{gray, 0.586611F, 0.114478F, 0.0F, brightness + redOffset, gray, 0.586611F, 0.114478F, 0.0F, brightness + greenOffset, gray, 0.586611F, 0.114478F, 0.0F, brightness + blueOffset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
         baseMatrix.set(values);
      }

      // Hue rotation: channel weights from the cosine of the hue angle, normalised to sum 1.
      float r = Math.max(0.0F, (float)Math.cos(hue / 360.0F * 2.0F * Math.PI));
      float g = Math.max(0.0F, (float)Math.cos((hue - 120.0F) / 360.0F * 2.0F * Math.PI));
      float b = Math.max(0.0F, (float)Math.cos((hue - 240.0F) / 360.0F * 2.0F * Math.PI));
      // The three cosines always sum to zero, so at least one is positive and norm never reaches
      // zero. Hue 0 gives weights 1, 0, 0 (identity); hue 120 gives 0, 1, 0, so output red takes
      // input green; hue 60 gives 0.5, 0.5, 0.
      float norm = r + g + b;
      float[] hueValues = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
      // The weights fill a circulant 3x3 block with rows R (r, g, b), G (b, r, g) and B (g, b, r).
      // Every row therefore sums to 1, and grey stays grey.
      hueValues[12] = r / norm;
      hueValues[6] = r / norm;
      hueValues[0] = r / norm;
      hueValues[10] = g / norm;
      hueValues[7] = g / norm;
      hueValues[1] = g / norm;
      hueValues[11] = b / norm;
      hueValues[5] = b / norm;
      hueValues[2] = b / norm;
      hueMatrix.set(hueValues);
      // Contrast scales each channel around mid-grey.
      float offset = (-0.5F * contrast + 0.5F) * 255.0F;
      contrastMatrix.set(new float[]{contrast, 0.0F, 0.0F, 0.0F, offset, 0.0F, contrast, 0.0F, 0.0F, offset, 0.0F, 0.0F, contrast, 0.0F, offset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
      // reset makes result the identity, and each postConcat applies its matrix after those
      // already in result.
      result.reset();
      result.postConcat(baseMatrix);
      result.postConcat(contrastMatrix);
      result.postConcat(hueMatrix);
      return result;
   }

   public static final Paint createPaint(int mode, float brightness, float intensity, float contrast, float redOffset, float greenOffset, float blueOffset, float saturation, float hue) {
      Paint paint = new Paint();
      // The paint draws with dithering, bitmap filtering and anti-aliasing on, plus a new filter
      // built from the same matrix that createColorMatrix returns.
      paint.setDither(true);
      paint.setFilterBitmap(true);
      paint.setAntiAlias(true);
      ColorMatrix colorMatrix = createColorMatrix(mode, brightness, intensity, contrast, redOffset, greenOffset, blueOffset, saturation, hue);
      paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
      return paint;
   }
}
