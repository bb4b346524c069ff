/*
 * Serves the "media" authority for tests: rows live in an in-memory SQLite table, and each row's
 * photo bytes in a cache-folder file named from the row id. addPhoto inserts a row and then writes
 * a four-colour JPEG to the file that the new URI maps to, so queries see the row and openFile
 * serves the bytes. Tests keep the instance register returns to add photos, count rows or delete
 * one.
 */
package app.website.addquick.neoneffect;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The media store for tests: rows in SQLite, each photo's bytes in a file of the cache folder.
 * Photos are JPEGs whose quadrants are red, green (top) and blue, yellow (bottom).
 */
public class TestMedia extends ContentProvider {
    /**
     * Index i maps to column i % 2 and row i / 2: red and green on top, blue and yellow below.
     */
    public static final int[] QUADRANTS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * Created in onCreate, which setupContentProvider calls, so every instance method needs a
     * registered provider.
     */
    private SQLiteDatabase db;

    public static TestMedia register() {
        // Registers under the authority "media", the one MediaStore URIs name, so the app's
        // resolver calls reach this provider.
        return Robolectric.setupContentProvider(TestMedia.class, "media");
    }

    /** Stores a photo in a bucket and returns its content URI. */
    public Uri addPhoto(int bucketId, String bucketName, int width, int height, String exifOrientation) throws IOException {
        ContentValues values = new ContentValues();
        // Only bucket id and name are set; the other columns stay null in the row.
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The file is written after the row exists, since its name comes from the id in the
        // returned URI.
        writePhoto(file(uri), width, height, exifOrientation);
        return uri;
    }

    public static void writePhoto(File file, int width, int height, String exifOrientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(QUADRANTS[i]);
            // Example: for 300 x 100, i = 3 (yellow) gives left 150 and top 50, a 150 x 50
            // rectangle in the bottom right.
            float left = (i % 2) * width / 2f;
            float top = (i / 2) * height / 2f;
            canvas.drawRect(left, top, left + width / 2f, top + height / 2f, paint);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Even at quality 100 JPEG shifts colours slightly, which is why tests compare colours
            // with thresholds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Only when given, the orientation tag is written into the saved file; the pixels
        // themselves are not turned.
        if (exifOrientation != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
            exif.saveAttributes();
        }
    }

    public static File file(Uri uri) {
        Context context = RuntimeEnvironment.getApplication();
        // The same id always gives the same name, so addPhoto, openFile and the tests reach one
        // file; parseId reads the id from the URI's last segment.
        return new File(context.getCacheDir(), "media-" + ContentUris.parseId(uri));
    }

    public int count() {
        // Counts every row, including photos the app saves through insert.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM images", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Override
    public boolean onCreate() {
        // create(null) makes an in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        // Columns carry MediaStore column names, so projections and selections naming these
        // columns work against this table.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, _display_name TEXT, mime_type TEXT, relative_path TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored: every query reads the images table, with no grouping.
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 when it fails, for instance on a column the table lacks, and that
        // -1 then becomes the appended id.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes by the id in the URI; the selection and its arguments are ignored.
        return db.delete("images", "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string becomes open flags, so "w" lets the app write a saved photo and "r" read
        // one; a missing file throws FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }
}
