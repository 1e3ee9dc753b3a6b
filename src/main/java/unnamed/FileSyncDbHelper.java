package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the sync store: for each S3 key, the last-modified time of the copy that was
 * last uploaded or downloaded.
 */
public final class FileSyncDbHelper extends SQLiteOpenHelper {

    public FileSyncDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE file_sync_info(filename TEXT PRIMARY KEY, last_modified INTEGER NOT NULL)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS file_sync_info");
        onCreate(db);
    }
}
