package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A provider of the phone's own apps (calendar, contacts) over in-memory tables: the first segment
 * of a uri names the table, a second one the row's _id (content://AUTHORITY/TABLE[/ID]).
 */
public abstract class PhoneTables extends ContentProvider {
    protected SQLiteDatabase db;

    /** The CREATE TABLE statements. */
    protected abstract String[] tables();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : tables()) db.execSQL(sql);
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection, narrowed to the row when the uri names one (its _id is the first argument). */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    /** The selection's arguments, after the row's _id when the uri names one. */
    private static String[] args(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 2) return args;
        String[] all = new String[args == null ? 1 : args.length + 1];
        all[0] = String.valueOf(ContentUris.parseId(uri));
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, order);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
