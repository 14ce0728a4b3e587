// Stand-in for the phone's contacts (com.android.contacts) and call-log (call_log) providers,
// which Robolectric does not have. Register it for each authority with
// Robolectric.setupContentProvider(PhoneProvider.class, authority) and insert rows into
// contacts (display_name, photo_uri), data/phones (contact_id, data1 = number, data2 = type)
// or calls; it answers the app's queries from an in-memory SQLite database.
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_uri TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("contacts")) {
            table = "(SELECT *, EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id) AS has_phone_number"
                    + " FROM contacts)";
        } else if (table.equals("phone_lookup")) {
            // Matches the stored number text exactly and replaces any caller selection args,
            // whereas the phone's PhoneLookup compares numbers loosely.
            table = "(SELECT contacts.* FROM contacts JOIN data ON contact_id = contacts._id WHERE data1 = ?)";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getPathSegments().get(0), null, values);
        // Like the phone's provider, any change under the contacts authority notifies its observers.
        getContext().getContentResolver().notifyChange(uri.getAuthority().equals(ContactsContract.AUTHORITY)
                ? ContactsContract.Contacts.CONTENT_URI : uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes and updates are no-ops returning 0 here; the phone's providers change rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
