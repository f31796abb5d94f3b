// Stand-in for VasSonic's session database (not served here; the app names it by this obfuscated name): a framework SQLite table of cached sessions.
package b.g.a.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class b_2 extends SQLiteOpenHelper {

    private static final String NAME = "sonic.db";
    private static final int VERSION = 1;

    private static b_2 instance;

    private b_2(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized b_2 g(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS SessionData ("
                + "id TEXT PRIMARY KEY, "
                + "eTag TEXT, "
                + "htmlSha1 TEXT, "
                + "updateTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS SessionData");
        onCreate(db);
    }
}
