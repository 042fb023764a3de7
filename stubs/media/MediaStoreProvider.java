// Stand-in for the phone's media store, the content provider of the authority "media", which this
// machine lacks. It answers queries on the images, video and audio tables from the files really
// present on the external storage, and serves a row's file through openFile.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    /** Every file a query has met; a file's id is its place here plus one. */
    private final List<File> known = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Builds the table of the kind the URI names (content://media/external/images/media and the
     * like) in memory and runs the query on it as it is asked.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(1);
        String kind = table.equals("images") ? "image/" : table + "/";

        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _display_name TEXT, date_modified INTEGER, _data TEXT, _size INTEGER)");
        addFiles(db, Environment.getExternalStorageDirectory(), kind);

        Cursor cursor = db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
        MatrixCursor result = new MatrixCursor(cursor.getColumnNames());
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++)
                row[i] = (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) ? (Object) cursor.getLong(i) : cursor.getString(i);
            result.addRow(row);
        }
        cursor.close();
        db.close();
        return result;
    }

    private void addFiles(SQLiteDatabase db, File folder, String kind) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(db, file, kind);
            } else if (mimeType(file).startsWith(kind)) {
                if (!known.contains(file))
                    known.add(file);
                ContentValues values = new ContentValues();
                values.put("_id", known.indexOf(file) + 1);
                values.put("_display_name", file.getName());
                values.put("date_modified", file.lastModified() / 1000);
                values.put("_data", file.getPath());
                values.put("_size", file.length());
                db.insert("media", null, values);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return (type == null) ? "" : type;
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= known.size())
            throw new FileNotFoundException(uri.toString());
        return known.get(index);
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeType(fileOf(uri));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
