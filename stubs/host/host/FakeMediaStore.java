// Stand-in for the device's MediaStore, which Robolectric lacks: images indexed in a table, with
// the size the device reads from each file, and their files opened by content URI. The tests and
// the runner register it as the host would.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;
    private long modified;

    public static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, relative_path TEXT,"
                + " mime_type TEXT, width INTEGER, height INTEGER, _data TEXT, date_modified INTEGER)");
        return true;
    }

    /** Indexes a file of the device, as the media scanner would. */
    public static Uri add(android.content.Context context, File file, String relativePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey(MediaStore.MediaColumns.WIDTH)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(values.getAsString(MediaStore.MediaColumns.DATA), bounds);
            values.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
        }
        // date_modified here is a counter starting at 1 for each insert, not seconds since the
        // epoch as on a device.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, ++modified);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored: every query reads the one table, whatever volume or item id the URI
        // names.
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query("images", new String[]{"_data"}, "_id = ?",
                new String[]{uri.getLastPathSegment()}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The mode is ignored, and the file always opens read-only, even for a write mode.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever deleted or updated here: delete and update both return 0 rows, unlike
        // the device's MediaStore.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
