/*
 * Keeps seen events in one SQLite table keyed by id, behind a single process-wide helper from
 * getInstance. insertAll writes a batch in one transaction and skips each row whose id is already
 * stored, so storing a whole poll result again adds only the new events. exists reports whether an
 * event's id is stored.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import model.Event;

/**
 * The events already seen, kept in SQLite; an event counts as stored when one with its id is.
 */
public class EventDatabase extends SQLiteOpenHelper {
    /**
     * Shared by every getInstance caller; Host resets it to null by reflection so that each run
     * gets a fresh helper.
     */
    private static EventDatabase instance;

    private EventDatabase(Context context) {
        // The application context keeps the singleton from holding on to whatever context the
        // first caller passed.
        super(context.getApplicationContext(), "events.db", null, 1);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each build a helper.
     */
    public static synchronized EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id TEXT PRIMARY KEY, mnemonic TEXT, event TEXT, date TEXT, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean exists(Event event) {
        // Only whether a first row exists matters; try-with-resources closes the cursor on every
        // path.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM events WHERE id = ?", new String[]{event.getId()})) {
            return cursor.moveToFirst();
        }
    }

    public void insertAll(List<Event> events) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Event event : events) {
                ContentValues values = new ContentValues();
                values.put("id", event.getId());
                values.put("mnemonic", event.getMnemonic());
                values.put("event", event.getEvent());
                values.put("date", event.getDate());
                values.put("title", event.getTitle());
                // CONFLICT_IGNORE on the id primary key: inserting ids 1, 2 and 3 when 1 and 2 are
                // stored adds only 3, and a duplicate throws nothing that would abort the batch.
                db.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Without this, endTransaction in the finally rolls back the whole batch; an exception
            // skips it, so no row of that batch is kept.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
