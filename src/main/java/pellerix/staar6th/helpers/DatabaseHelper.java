/*
 * Creates five tables on the first open of the database file. Each table gets an autoincrement id,
 * which the asyncs use to order and match rows. Upgrades are left empty.
 */
package pellerix.staar6th.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite schema: the tables that the asyncs read and write.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "staar6th.db";
    /**
     * Raising this number runs onUpgrade on existing installs, and onUpgrade changes nothing, so
     * schema changes made in onCreate would reach only new installs.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // synced defaults to 0, so a quiz inserted without it starts unsynced; the tests rely on
        // this when they insert quizzes with only origin and token.
        db.execSQL("CREATE TABLE quizzes (id INTEGER PRIMARY KEY AUTOINCREMENT, origin TEXT NOT NULL, origin_token TEXT, synced INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE tests (id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT NOT NULL)");
        db.execSQL("CREATE TABLE parts (id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT NOT NULL, name TEXT, chapter_token TEXT)");
        db.execSQL("CREATE TABLE practices (id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT NOT NULL)");
        // Questions link to parts by part_token, not by id, and premium defaults to 0.
        db.execSQL("CREATE TABLE questions (id INTEGER PRIMARY KEY AUTOINCREMENT, part_token TEXT, premium INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
