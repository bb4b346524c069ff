/*
 * Copies an image from a content uri into one private app file and decodes that file at reduced
 * sizes: the whole image scaled to cover a box, a saved crop rectangle, a square centred in that
 * crop, or a square centred in the whole image. copyAndLoadBitmap, reached through
 * loadBitmapFromUri, must run first: it writes the file and reads its EXIF orientation, and its
 * whole-image decode stores the full width and height in shared preferences. loadBitmapFromUri
 * then stores the orientation, and the crop and square loaders read size, orientation and crop
 * values back from those preferences and rotate their result upright. Each decode subsamples by a
 * power of two, and most then pass large bitmaps to scaleBitmap.
 */
package app.image;

import app.preferences.PreferenceHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapLoader {

    /**
     * Name of the private file that copyAndLoadBitmap overwrites and that every decoder reads; all
     * loaders share this one copy.
     */
    private static String fileName = "selected.image";
    private static Uri sourceUri;
    /**
     * Absolute path of the copy, set after each successful copy and used only to read its EXIF
     * data.
     */
    private static String filePath;
    /**
     * Rotation in degrees (0, 90, 180 or 270) of the latest copy; copyAndLoadBitmap sets it and
     * loadBitmapFromUri reads it right after, so the two calls stay paired.
     */
    private static int orientation;

    /**
     * Power-of-two factor of the last decode by loadScaledBitmap or loadCroppedBitmap.
     */
    public static int sampleSize = 1;

    // Largest power of two that does not exceed the smaller of the two size ratios.
    static int calculateSampleSize(int width, int height, int desiredWidth, int desiredHeight) {
        int factor = 1;
        double widthRatio = (double) width / desiredWidth;
        double heightRatio = (double) height / desiredHeight;

        double scaleRatio = Math.min(widthRatio, heightRatio);

        // A source that is no larger than the target in at least one dimension is decoded at full
        // resolution.
        if (scaleRatio <= 1) {
            return factor;
        }

        // Example: 4000x3000 against 1333x1000 gives ratios 3.0 and 3.0; 2 fits under 3 but 4 does
        // not, so the factor is 2.
        while (factor * 2 <= scaleRatio) {
            factor *= 2;
        }

        return factor;
    }

    /**
     * Decodes the private copy so that it covers desiredWidth x desiredHeight with its aspect
     * kept, in two passes over two streams: a header-only pass for the size, then a sampled pixel
     * pass. It also stores the full size in preferences and sets sampleSize. If the first stream
     * cannot be opened, the error is thrown unchecked.
     */
    public static Bitmap loadScaledBitmap(Context context, int desiredWidth, int desiredHeight) throws IOException {
        Uri uri = Uri.fromFile(context.getFileStreamPath(fileName));

        Bitmap result;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch(Exception e) {
            // A missing or unreadable copy is reported, not saved as a size of -1.
            throw rethrowUnchecked(e);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A header-only decode fills outWidth and outHeight without allocating pixels; the stream
        // is consumed, so a new one is opened for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        if (in != null) {
            in.close();
        }

        int width = options.outWidth;
        int height = options.outHeight;

        // Stores the size as it is in the file, before any rotation; loadCroppedBitmap and
        // loadSquareBitmap read it back.
        saveImageSize(context, width, height);

        // The target keeps the source's aspect and covers the desired box.
        // Example: 4000x3000 into 1000x1000 gives 1333x1000 and a sample size of 2.
        int targetWidth = scaleDimension(desiredWidth, desiredHeight, width, height);
        int targetHeight = scaleDimension(desiredHeight, desiredWidth, height, width);

        options.inJustDecodeBounds = false;
        sampleSize = calculateSampleSize(width, height, targetWidth, targetHeight);

        // Caps the factor at 2 for requests wider than 320 from sources whose longest side is
        // under 3400. Example: 3200x2400 into 400x400 gives a 533x400 target and a factor of 4,
        // which drops to 2, so 1600x1200 is decoded and then passed to scaleBitmap.
        if (desiredWidth > 320 && Math.max(width, height) < 3400 && sampleSize >= 4) {
            sampleSize = 2;
        }

        options.inSampleSize = sampleSize;

        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch(Exception ignored) {

        }

        // inSampleSize makes the decoder skip pixels, so each side comes out at about the source
        // side divided by sampleSize.
        result = BitmapFactory.decodeStream(in, null, options);
        if (in != null) {
            in.close();
        }

        // scaleBitmap leaves smaller bitmaps as they are, so the result may exceed targetWidth x
        // targetHeight.
        result = scaleBitmap(result, targetWidth, targetHeight);

        return result;
    }

    /**
     * Decodes a square centered in the saved crop rectangle, using the saved orientation.
     * Returns null when region decoding throws IOException.
     */
    public static Bitmap loadCenteredBitmap(Context context, float desiredSize) {
        Bitmap result = null;

        try {
            final Resources res = context.getResources();
            final SharedPreferences settings = PreferenceHelper.getPreferences(context.getApplicationContext());
            // The crop values are used as coordinates in the file's own pixel grid, before
            // rotation.
            int orientation = settings.getInt(res.getString(StringIds.orientationKey), 100);
            int cropX = settings.getInt(res.getString(StringIds.cropXKey), 0);
            int cropY = settings.getInt(res.getString(StringIds.cropYKey), 0);
            int cropWidth = settings.getInt(res.getString(StringIds.cropWidthKey), 0);
            int cropHeight = settings.getInt(res.getString(StringIds.cropHeightKey), 0);

            if (cropWidth == cropHeight) {
                cropWidth = cropWidth + cropX;
                cropHeight = cropHeight + cropY;
            } else if (cropWidth < cropHeight) {
                cropY += (cropHeight - cropWidth) / 2;
                cropHeight = cropY + cropWidth;
                cropWidth = cropX + cropWidth;
            } else {
                cropX += (cropWidth - cropHeight) / 2;
                cropWidth = cropX + cropHeight;
                cropHeight = cropY + cropHeight;
            }

            Rect rect = new Rect(cropX, cropY, cropWidth, cropHeight);

            float w = rect.width();
            float h = rect.height();

            // A square region against a square box gives desiredSize for both sides, because
            // scaleDimension returns desiredWidth when the aspect already fills the box.
            int outWidth = scaleDimension(Math.round(desiredSize), Math.round(desiredSize), Math.round(w), Math.round(h));
            int outHeight = scaleDimension(Math.round(desiredSize), Math.round(desiredSize), Math.round(h), Math.round(w));

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Subsample only when the region holds more pixels than the requested square. The
            // factor is computed from the region.
            options.inSampleSize = (w * h > desiredSize * desiredSize) ?
                    calculateSampleSize(Math.round(w), Math.round(h), outWidth, outHeight) : 1;

            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(context.getFileStreamPath(fileName).getAbsolutePath(), false);
            result = decoder.decodeRegion(rect, options);

            result = rotateBitmap(result, orientation);
            // A 90 or 270 degree turn swaps the bitmap's sides, so the target sides are swapped
            // too; 0 and 180 keep them.
            result = (orientation != 0 && orientation != 180) ?
                    scaleBitmap(result, outHeight, outWidth)
                    : scaleBitmap(result, outWidth, outHeight);
            decoder.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
    
    // Target width for scaling width x height so that it covers the desired box; a zero bound is unconstrained.
    private static int scaleDimension(int desiredWidth, int desiredHeight, int width, int height) {
        if (desiredWidth != 0 || desiredHeight != 0) {
            if (desiredWidth == 0) {
                // Only the height is bound, and the width follows the aspect. Example: 4000x3000
                // with a height of 600 gives 800.
                double d = (double)desiredHeight / (double)height;
                return (int)((double)width * d);
            } else if (desiredHeight == 0) {
                // Only the width is bound, and it is returned as is.
                return desiredWidth;
            } else {
                double d = (double)height / (double)width;
                // If the width at desiredWidth leaves the height short of desiredHeight, the width
                // grows to keep the aspect; otherwise desiredWidth already covers the box.
                // Example: the height call for 4000x3000 into 1000x1000 passes 3000x4000, d is
                // 4/3, and 1333 is not under 1000, so it returns 1000.
                if ((double)desiredWidth * d < (double)desiredHeight) {
                    return (int) Math.round((double) desiredHeight / d);
                } else {
                    return desiredWidth;
                }
            }
        } else {
            // With no bounds the source width is kept.
            return width;
        }
    }

    /**
     * Decodes the saved crop rectangle of the private copy, rotates it upright and scales it to
     * cover a square of the snapped size, setting sampleSize on the way. Region decoding is tried
     * first; the whole-image fallback below also overwrites the stored image size. Returns null
     * when an IOException reaches the outer catch.
     */
    public static Bitmap loadCroppedBitmap(Context context, float desiredSize) {
        Bitmap result = null;
        // Example: 1000 has a remainder of 28, which is under 40, so the size becomes 1008.
        desiredSize = alignToStep(desiredSize);

        try {
            final Resources res = context.getResources();
            final SharedPreferences settings = PreferenceHelper.getPreferences(context.getApplicationContext());
            float width = settings.getInt(res.getString(StringIds.imageWidthKey), 100);
            float height = settings.getInt(res.getString(StringIds.imageHeightKey), 100);
            int orientation = settings.getInt(res.getString(StringIds.orientationKey), 100);
            if (orientation == 90 || orientation == 270) {
                width = settings.getInt(res.getString(StringIds.imageHeightKey), 100);
                height = settings.getInt(res.getString(StringIds.imageWidthKey), 100);
            }

            int cropX = settings.getInt(res.getString(StringIds.cropXKey), 0);
            int cropY = settings.getInt(res.getString(StringIds.cropYKey), 0);
            int cropWidth = settings.getInt(res.getString(StringIds.cropWidthKey), 0);
            int cropHeight = settings.getInt(res.getString(StringIds.cropHeightKey), 0);

            // Turns the stored offsets and sizes into right and bottom edges for Rect; from here
            // on cropWidth and cropHeight hold edges.
            cropWidth = cropWidth + cropX;
            cropHeight = cropHeight + cropY;

            Rect rect = new Rect(cropX, cropY, cropWidth, cropHeight);

            float w = rect.width();
            float h = rect.height();

            int outWidth = scaleDimension(Math.round(desiredSize), Math.round(desiredSize), Math.round(w), Math.round(h));
            int outHeight = scaleDimension(Math.round(desiredSize), Math.round(desiredSize), Math.round(h), Math.round(w));

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Reset so that a factor left from an earlier decode is not reused when no subsampling
            // is needed.
            sampleSize = 1;
            if (w * h > desiredSize * desiredSize) {
               sampleSize = calculateSampleSize(Math.round(w), Math.round(h), outWidth, outHeight);
            }
            // Same cap as in loadScaledBitmap, tested here against the stored full-image size
            // rather than the crop.
            if (desiredSize > 320 && Math.max(width, height) < 3400 && sampleSize >= 4) {
                sampleSize = 2;
            }
            options.inSampleSize = sampleSize;

            BitmapRegionDecoder decoder = null;
            try {
                decoder = BitmapRegionDecoder.newInstance(context.getFileStreamPath(fileName).getAbsolutePath(), false);
                // Only the crop's pixels are decoded, so memory use follows the crop size and the
                // sample factor.
                result = decoder.decodeRegion(rect, options);
                result = rotateBitmap(result, orientation);
            } catch (IOException e) {
                // Region decoding is unavailable: decode the whole image and crop it instead.
                e.printStackTrace();
                result = loadScaledBitmap(context, Math.round(desiredSize), Math.round(desiredSize));
                // The crop is scaled by the decoded width over the full width that loadScaledBitmap
                // has just stored, which counts both its sample factor and scaleBitmap. Example: a
                // 3000 px image decoded at 1500 turns a crop at x 800 that is 600 wide into x 400
                // and 300 wide. The edges are rounded, so the crop stays inside the bitmap.
                float scale = (float) result.getWidth() / settings.getInt(res.getString(StringIds.imageWidthKey), 100);
                int left = Math.round(cropX * scale);
                int top = Math.round(cropY * scale);
                // cropWidth and cropHeight are right and bottom edges here, so each size is the
                // scaled far edge minus the scaled near edge.
                result = Bitmap.createBitmap(result, left, top, Math.round(cropWidth * scale) - left, Math.round(cropHeight * scale) - top);
                result = rotateBitmap(result, orientation);
            } finally {
                // The decoder is released whether the region decode worked or fell back.
                if (decoder != null) {
                    decoder.recycle();
                }
            }

            // Scaling comes after rotation, so quarter turns get the target sides swapped.
            result = (orientation != 0 && orientation != 180) ?
                    scaleBitmap(result, outHeight, outWidth)
                    : scaleBitmap(result, outWidth, outHeight);
        } catch (IOException e) {
            // An IOException from loadScaledBitmap in the fallback ends here, and null is
            // returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Decodes the largest square centred in the whole stored image and rotates it. Its size comes
     * only from sampling, since scaleBitmap is not applied. Returns null when the region decoder
     * throws IOException.
     */
    public static Bitmap loadSquareBitmap(Context context, float desiredSize) {
        Bitmap result = null;

        try {
            final Resources res = context.getResources();
            final SharedPreferences settings = PreferenceHelper.getPreferences(context.getApplicationContext());
            int width = settings.getInt(res.getString(StringIds.imageWidthKey), 100);
            int height = settings.getInt(res.getString(StringIds.imageHeightKey), 100);
            int orientation = settings.getInt(res.getString(StringIds.orientationKey), 100);
            int x;
            int y;
            int cropWidth, cropHeight;

            // Each branch yields right and bottom edges. Example: 3000x4000 gives y 500 and the
            // square from 0,500 to 3000,3500.
            if (width == height) {
                x = 0;
                y = 0;
                cropWidth = width;
                cropHeight = height;
            } else if(width < height) {
                x = 0;
                y = (height - width) / 2;
                cropWidth = width;
                cropHeight = y + width;
            } else {
                x = (width - height) / 2;
                y = 0;
                cropWidth = x + height;
                cropHeight = height;
            }

            Rect rect = new Rect(x, y, cropWidth, cropHeight);

            float w = rect.width();
            float h = rect.height();

            int outWidth = scaleDimension(Math.round(desiredSize), Math.round(desiredSize), (int) w, (int) h);
            int outHeight = scaleDimension(Math.round(desiredSize), Math.round(desiredSize), (int) h, (int) w);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The factor is computed from the whole image, not from the square. Example: 3000x4000
            // at 1000 gives ratios 3 and 4, a factor of 2 and a 1500x1500 decode.
            options.inSampleSize = w * h > desiredSize * desiredSize ?
                    calculateSampleSize(width, height, outWidth, outHeight) : 1;
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(context.getFileStreamPath(fileName).getAbsolutePath(), false);
            result = decoder.decodeRegion(rect, options);
            // A square stays square when rotated, so no side swap is needed here.
            result = rotateBitmap(result, orientation);
            decoder.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Maps the file's EXIF orientation tag to 90, 180 or 270 degrees; every other value, including
     * mirrored ones, a missing tag or an unreadable file gives 0.
     */
    public static int readOrientation(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, and exif stays null after an IOException, so that case ends at
            // return 0.
            if (exif != null) {
                final int exifOrientation =
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                // -1 is the default asked for when the tag is absent.
                if (exifOrientation != -1) {
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        return 270;
                    }
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        return 180;
                    }
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        return 90;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Copies the uri into the private file, decodes it within a snapped square, rotates it upright
     * and saves the orientation. Any exception other than running out of memory gives null, and so
     * does running out of memory at the smallest size.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri imageUri, float desiredSize) {
        Bitmap result = null;
        desiredSize = alignToStep(desiredSize);
        try {
            result = copyAndLoadBitmap(context, imageUri, Math.round(desiredSize), Math.round(desiredSize));
            // Uses the static orientation that the copy just read; the rotation recycles the
            // decoded bitmap.
            result = rotateBitmap(result, orientation);
            // Stored so that the crop and square loaders later rotate the same way.
            saveOrientation(context, orientation);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (result != null && !result.isRecycled()) {
                result.recycle();
                result = null;
            }
            // Retry at half size, copying and decoding again. Example: 1116 halves to 558, which
            // alignToStep turns into 576. Once half would snap to 0, where the whole image would be
            // decoded unsampled, null is returned.
            return alignToStep(desiredSize / 2) > 0 ? loadBitmapFromUri(context, imageUri, desiredSize / 2) : null;
        } catch (Exception e) {
            // Also catches the open and copy errors that copyAndLoadBitmap rethrows unchecked.
            return null;
        }
        return result;
    }

    /**
     * Returns a new rotated bitmap and recycles the input, so callers must use only the returned
     * one. With 0 degrees, a null input or no memory for the copy, bitmap itself is returned.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            // Rotates about the centre with filtering; createBitmap sizes the output to the
            // rotated bounds, so 90 and 270 swap width and height.
            matrix.setRotate(degrees, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can hand back its own input, and recycling it then would destroy
                // the result.
                if (bitmap != rotated) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
            catch (OutOfMemoryError ignored) {
            }
        }
        return bitmap;
    }

    /**
     * commit writes synchronously, so the size can be read as soon as this returns.
     */
    private static void saveImageSize(Context context, int width, int height) {
        final Resources res = context.getResources();
        final SharedPreferences.Editor editor = PreferenceHelper.getPreferences(context.getApplicationContext()).edit();
        editor.putInt(res.getString(StringIds.imageWidthKey), width);
        editor.putInt(res.getString(StringIds.imageHeightKey), height);
        editor.commit();
    }

    /**
     * Stores the degrees that loadCenteredBitmap, loadCroppedBitmap and loadSquareBitmap read
     * back; commit writes synchronously.
     */
    public static void saveOrientation(Context context, int orientation) {
        final Resources res = context.getResources();
        final SharedPreferences.Editor editor = PreferenceHelper.getPreferences(context.getApplicationContext()).edit();
        editor.putInt(res.getString(StringIds.orientationKey), orientation);
        editor.commit();
    }

    /**
     * Copies the uri's bytes over the private file and records its path and EXIF orientation. It
     * then returns loadScaledBitmap of the copy at width x height. Open and copy errors leave as
     * unchecked exceptions.
     */
    public static Bitmap copyAndLoadBitmap(Context context, Uri uri, int width, int height) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // openInputStream may return null; then nothing is copied, and the previous copy, if
            // there is one, is decoded.
            if (in != null) {
                try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    // Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.flush();
                    out.close();
                    filePath = context.getFileStreamPath(fileName).getAbsolutePath();
                    // Read only once the file is complete, because EXIF is parsed from the copy on
                    // disk.
                    orientation = readOrientation(filePath);
                    sourceUri = uri;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy is treated as upright, and its partial file is not decoded.
                    orientation = 0;
                    throw rethrowUnchecked(e);
                } finally {
                    // The source stream is closed on success and failure alike.
                    in.close();
                }
            }
            return loadScaledBitmap(context, width, height);
        } catch (IOException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Only large bitmaps are scaled; small targets are capped to about 1200 px instead of the exact size.
    public static Bitmap scaleBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        if (bitmap != null && (bitmap.getWidth() > desiredWidth || bitmap.getHeight() > desiredHeight)) {
            // Bitmaps of at most 1587600 pixels are never scaled. Example: 1600x1200 against
            // 1333x1000 has 1920000 pixels, but its target is 1333000 and it is under 6000000, so
            // it is returned unchanged.
            if (bitmap.getHeight() * bitmap.getWidth() > 1587600) {
                if (desiredWidth * desiredHeight > 1440000 || bitmap.getWidth() * bitmap.getHeight() > 6000000) {
                    if (desiredWidth * desiredHeight <= 1440000) {
                        // Example: 3000x2250 against 1333x1000 gives factors 0.9 and 1.2; the
                        // larger one, 1.2, makes the target 1600x1200.
                        float widthFactor = 1200f / desiredWidth;
                        float heightFactor = 1200f / desiredHeight;
                        float factor = Math.max(widthFactor, heightFactor);
                        // With an aspect over 2 the smaller factor wins. Example: 2000x500 gives
                        // 0.6 and 2.4, so the target is 1200x300.
                        if ((float) Math.max(desiredWidth, desiredHeight) / Math.min(desiredWidth, desiredHeight) > 2f) {
                            factor = Math.min(widthFactor, heightFactor);
                        }
                        desiredWidth = Math.round(desiredWidth * factor);
                        desiredHeight = Math.round(desiredHeight * factor);
                    }
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
                    // The input is recycled, so callers must keep only the returned bitmap.
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
        }
        return bitmap;
    }

    // Snaps the size to a multiple of 36: up when the remainder is small, otherwise down.
    private static float alignToStep(float desiredSize) {
        int align = 36;
        int modulo = Math.round(desiredSize) % align;
        // Example: 700 has a remainder of 16, under 28, so it rises to 720; 600 has a remainder of
        // 24, which is not under 24, so it drops to 576.
        desiredSize = modulo < 0.04f * Math.round(desiredSize) ?
                Math.round(desiredSize) + (align - modulo) : Math.round(desiredSize) - modulo;

        return desiredSize;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so no throws clause is needed, and the
        // erased cast lets the original checked exception propagate. The return type lets callers
        // write throw rethrowUnchecked(e).
        throw (T) thrown;
    }
}
