// Stand-in for VasSonic's session database (not served here): a framework SQLite table of cached sessions.
package com.tencent.sonic.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SonicDBHelper extends SQLiteOpenHelper {

    private static final String NAME = "sonic.db";
    private static final int VERSION = 1;

    private static SonicDBHelper instance;

    private SonicDBHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized SonicDBHelper createInstance(Context context) {
        if (instance == null) {
            instance = new SonicDBHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This table has four columns only, whereas VasSonic's own SessionData table keeps more
        // for each session, such as template and expiry data.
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
