/*
 * Manages the app's local SQLite file: on the first open it creates the user tables, then
 * overwrites the file with a copy of the bundled asset, reporting progress through a CopyCallback.
 * On later opens the copy is skipped and the callback is told at once that copying has finished.
 * The remaining methods each get the writable database, run one insert, update or delete whose
 * WHERE clause is built by joining an id onto the SQL text, close that handle and return the new
 * row id or the number of affected rows. Shared state is the static singleton, the static
 * databasePath used as the copy target, and the openCount that decides when the helper really
 * closes.
 */
package dictionary.english.keywords5000.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Lesson2;
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.data.model.Session;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Lazily created single shared helper; only the first getInstance call builds it, so the
     * callback passed to any later call is ignored.
     */
    private static DatabaseHelper instance;
    /**
     * Target folder for the asset copy. The constructor overwrites this with the app's own data
     * directory, so the copied file replaces the one this helper opens.
     */
    public static String databasePath = "/data/data/dictionary.english.freeapptck/databases/";
    private      Context       context;
    private      CopyCallback  copyCallback;
    /**
     * Set by onCreate while the constructor's getReadableDatabase runs, and read right after to
     * choose between copying and reporting an immediate finish.
     */
    public       boolean       databaseCreated = false;
    /**
     * Set by onUpgrade during the same first open, so the constructor knows to run onAfterUpgrade.
     */
    private      boolean       databaseUpgraded = false;
    /**
     * Counts onOpen calls against helper close calls; the underlying helper is released only when
     * this returns to zero.
     */
    private      int           openCount = 0;
    /**
     * Schema statements for the user tables, run in order by onCreate; createNoteSql is also
     * reused by onUpgrade.
     */
    public static String createOauthTokenSql           = "CREATE TABLE oauth2_access_token(id INTEGER PRIMARY KEY AUTOINCREMENT,expires TEXT,code TEXT,created TEXT);";
    public static String createFavouriteEsSql          = "CREATE TABLE favourite_es(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);";
    public static String createFavouriteSeSql          = "CREATE TABLE favourite_se(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);";
    public static String createHistorySql              = "CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);";
    public static String createRecentEsSql             = "CREATE TABLE recent_es(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);";
    public static String createRecentSeSql             = "CREATE TABLE recent_se(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);";
    public static String createRecordSql               = "CREATE TABLE record(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,path TEXT,duration TEXT, status INTEGER, created TEXT );";
    public static String createAdsSql                  = "CREATE TABLE ads(id INTEGER PRIMARY KEY AUTOINCREMENT,open_app INTEGER,open_video INTEGER,open_banner_footer INTEGER, app_open_ads INTEGER);";
    public static String createHitsSql                 = "CREATE TABLE hits(id INTEGER PRIMARY KEY AUTOINCREMENT,video INTEGER,post INTEGER );";
    public static String createFavouriteCultureSql     = "CREATE TABLE favourite_culture(id INTEGER PRIMARY KEY AUTOINCREMENT,culture_id INTEGER);";
    public static String createFavouriteThesaurusSql   = "CREATE TABLE favourite_thesaurus(id INTEGER PRIMARY KEY AUTOINCREMENT,thesaurus_id INTEGER);";
    public static String createFavouriteCollocationsSql= "CREATE TABLE favourite_collocations(id INTEGER PRIMARY KEY AUTOINCREMENT,collocations_id INTEGER);";
    public static String createRecentCollocationsSql   = "CREATE TABLE recent_collocations(id INTEGER PRIMARY KEY AUTOINCREMENT,collocations_id INTEGER);";
    public static String createVocabularyGroupSql      = "CREATE TABLE vocabulary_group(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, icon TEXT );";
    public static String createVocabularyWordSql       = "CREATE TABLE vocabulary_word(id INTEGER PRIMARY KEY AUTOINCREMENT,group_id INTEGER, word_id INTEGER, thesaurus_id INTEGER, collocation_id INTEGER, culture_id INTEGER, type TEXT, show INTEGER );";
    public static String createNoteSql       = "CREATE TABLE note(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER, content TEXT )";

    /**
     * Synchronized so two threads cannot each build a helper; the application context is kept so
     * the helper does not hold an activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context, CopyCallback cCallback) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext(), cCallback);
        }
        return instance;
    }

    /**
     * Fixed file name "db.sqlite" and schema version 1; the callback must be non-null, because
     * both branches below call it.
     */
    public DatabaseHelper(Context context, CopyCallback cCallback) {
        super(context, "db.sqlite", null, 1);
        this.context      = context;
        this.copyCallback = cCallback;

        // On API 17 and above the path comes from the app's dataDir, otherwise it is built from
        // the package name, giving the same "<data dir>/databases/" folder either way.
        if (Build.VERSION.SDK_INT >= 17) {
            databasePath = this.context.getApplicationInfo().dataDir + "/databases/";
        } else {
            databasePath = "/data/data/" + context.getPackageName() + "/databases/";
        }
        SQLiteDatabase db = null;
        try {
            // Opening the database runs onCreate/onUpgrade; a freshly created one is replaced by the bundled copy
            db = this.getReadableDatabase();
            if (db != null) {
                db.close();
            }
            // Only a brand-new database is overwritten by the asset; an existing one is left alone
            // and the caller is told straight away that it is ready.
            if (databaseCreated) {
                copyDatabaseFromAssets(context);
            } else {
                copyCallback.onCopyFinished();
            }

            // onAfterUpgrade receives the handle that was already closed above.
            if (databaseUpgraded) {
                onAfterUpgrade(context, db);
            }
        } catch (SQLiteException e) {
            // ignored: the database stays unavailable
        } finally {
            // Guards against the handle staying open if the copy or callback threw after it was
            // obtained.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        databaseCreated = true;

        db.execSQL(createOauthTokenSql);
        db.execSQL(createFavouriteEsSql);
        db.execSQL(createFavouriteSeSql);
        db.execSQL(createHistorySql);
        db.execSQL(createRecentEsSql);
        db.execSQL(createRecentSeSql);
        db.execSQL(createAdsSql);
        db.execSQL(createRecordSql);
        db.execSQL(createHitsSql);
        db.execSQL(createFavouriteCultureSql);
        db.execSQL(createFavouriteThesaurusSql);
        db.execSQL(createFavouriteCollocationsSql);
        db.execSQL(createRecentCollocationsSql);
        db.execSQL(createVocabularyGroupSql);
        db.execSQL(createVocabularyWordSql);
        db.execSQL(createNoteSql);
    }

    // Copies the bundled database from the assets, reporting the progress in percent
    public boolean copyDatabaseFromAssets(Context context) {
        // The stored status is set to false before the copy starts; nothing in this method sets it
        // back.
        PrefsStore.saveDbStatus(context, false);
        copyCallback.onCopyStart();

        try {
            InputStream is = this.context.getAssets().open("db.sqlite");
            // available() is used as the total size; when it reports 0, no progress calls are made
            // but the copy still runs.
            long totalLength = is.available();

            String   outFileName = databasePath + "db.sqlite";
            // FileOutputStream truncates and overwrites databasePath + "db.sqlite", which is the
            // file SQLiteOpenHelper opens under that name.
            OutputStream os = new FileOutputStream(outFileName);

            byte[] buffer    = new byte[1024];
            int    length;
            int    progress = 0;
            while ((length = is.read(buffer)) > 0) {
                progress += length;
                if (totalLength > 0) {
                    // The long multiplier keeps progress * 100 from overflowing int. Example:
                    // total 2048 bytes, after the first 1024-byte chunk progress is 1024, so 1024
                    // * 100 / 2048 = 50 percent.
                    int progressPercent = (int) ((progress * 100L) / totalLength);
                    copyCallback.onCopyProgress(Math.abs(progressPercent));
                }
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();

            Log.d("T1", "DB copied");

            copyCallback.onCopyFinished();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onAfterUpgrade(Context context, SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        databaseUpgraded = true;

        db.execSQL("DROP TABLE IF EXISTS note");
        db.execSQL(createNoteSql);

        Log.d("T1", "OKOKOKOK");
    }

    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        openCount++;

        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public synchronized void close() {
        openCount--;

        if (openCount == 0) {
            super.close();
        }
    }

    /**
     * Receives copy events: start once, progress as a percent from 0 to 100, and finished either
     * after a successful copy or directly from the constructor when no copy is needed.
     */
    public abstract static class CopyCallback {
        public abstract void onCopyStart();
        public abstract void onCopyProgress(int percent);
        public abstract void onCopyFinished();
    }

    /**
     * A null WHERE clause removes every row; the return value is the number of rows deleted.
     */
    public long clearFavouriteEs() {
        long res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("favourite_es", null, null);
        db.close();
        return res;
    }

    public long clearFavouriteSe() {
        long res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("favourite_se", null, null);
        db.close();
        return res;
    }

    public long clearRecentSe() {
        long res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("recent_se", null, null);
        db.close();
        return res;
    }

    public long clearRecentEs() {
        long res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("recent_es", null, null);
        db.close();
        return res;
    }

    /**
     * No existence check, so adding the same word twice stores two rows; insert returns the new
     * row id, or -1 if the insert fails.
     */
    public long addFavouriteEs(int id) {
        ContentValues values = new ContentValues();
        values.put("word_id", id);
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("favourite_es", null, values);
        db.close();
        return res;
    }

    /**
     * Each call adds a new row, so a word can gain several notes; updateNote later changes all
     * rows for that word.
     */
    public long addNote(int id, String content) {
        ContentValues values = new ContentValues();
        values.put("word_id", id);
        values.put("content", content);
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("note", null, values);
        db.close();
        return res;
    }

    /**
     * The Stats level value becomes the explicit row id and score, streak and total fill the three
     * flag columns; inserting a level that already exists fails the primary key and returns -1.
     */
    public long addAdsSettings(Stats item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getLevel());
        values.put("open_app", item.getScore());
        values.put("open_video", item.getStreak());
        values.put("open_banner_footer", item.getTotal());
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("ads", null, values);
        db.close();
        return res;
    }

    /**
     * The correct count is stored as the row id and the wrong and skipped counts go into video and
     * post, so one row exists per distinct correct value.
     */
    public long addHitsCounter(Progress item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getCorrect());
        values.put("video", item.getWrong());
        values.put("post", item.getSkipped());
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("hits", null, values);
        db.close();
        return res;
    }

    /**
     * The created value is written only here; updateRecordItem leaves duration and created
     * untouched.
     */
    public long addRecordItem(VoiceRecord item) {
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("path", item.getFilePath());
        values.put("duration", item.getDuration());
        values.put("status", item.getStatus());
        values.put("created", item.getCreatedAt());
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("record", null, values);
        db.close();
        return res;
    }

    /**
     * Title is stored as name and description as icon; the returned row id is the group id that
     * vocabulary_word.group_id refers to.
     */
    public long addVocabularyGroup(Lesson2 item) {
        ContentValues values = new ContentValues();
        values.put("name", item.getTitle());
        values.put("icon", item.getDescription());
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("vocabulary_group", null, values);
        db.close();
        return res;
    }

    /**
     * Each of the four vocabulary_word adders fills exactly one of word_id, thesaurus_id,
     * collocation_id or culture_id and sets the others to 0; this one uses the Session's item id.
     */
    public long addVocabularyWord(Session item) {
        ContentValues values = new ContentValues();
        values.put("word_id", item.getItem().getId());
        values.put("thesaurus_id", 0);
        values.put("collocation_id", 0);
        values.put("culture_id", 0);
        values.put("group_id", item.getLesson().getId());
        values.put("type", item.getLabel());
        values.put("show", item.getPoints());
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("vocabulary_word", null, values);
        db.close();
        return res;
    }

    /**
     * Sets the context and status columns of the row whose id matches in the given table; the dict
     * value is written as context.
     */
    public void updateStatusById(String table, int id, String dict, String status) {
        SQLiteDatabase db      = this.getWritableDatabase();
        ContentValues        contentValues = new ContentValues();
        contentValues.put("context", dict);
        contentValues.put("status", status);
        db.update(table, contentValues, "id=" + id, null);
        db.close();
    }

    /**
     * Same update as the other overloads, with the context value taken from the Collocation and
     * the row chosen by its id.
     */
    public void updateStatusById(String table, Collocation item, String status) {
        SQLiteDatabase db      = this.getWritableDatabase();
        ContentValues        contentValues = new ContentValues();
        contentValues.put("context", item.getContext());
        contentValues.put("status", status);
        db.update(table, contentValues, "id=" + item.getId(), null);
        db.close();
    }

    public void updateStatusById(String table, Culture item, String status) {
        SQLiteDatabase db      = this.getWritableDatabase();
        ContentValues        contentValues = new ContentValues();
        contentValues.put("context", item.getContext());
        contentValues.put("status", status);
        db.update(table, contentValues, "id=" + item.getId(), null);
        db.close();
    }

    public void updateStatusById(String table, Word item, String status) {
        SQLiteDatabase db      = this.getWritableDatabase();
        ContentValues        contentValues = new ContentValues();
        contentValues.put("context", item.getContext());
        contentValues.put("status", status);
        db.update(table, contentValues, "id=" + item.getId(), null);
        db.close();
    }

    /**
     * Returns the number of rows changed, 0 when no record has that id.
     */
    public long updateRecordItem(VoiceRecord item) {
        SQLiteDatabase db    = this.getWritableDatabase();
        ContentValues        values = new ContentValues();
        values.put("name", item.getName());
        values.put("path", item.getFilePath());
        values.put("status", item.getStatus());
        long   res   = db.update("record", values, "id = " + item.getId(), null);
        db.close();
        return res;
    }

    /**
     * Rewrites name and icon of the group with the same id; returns 0 when the group does not
     * exist.
     */
    public long updateVocabularyGroup(Lesson2 item) {
        SQLiteDatabase db    = this.getWritableDatabase();
        ContentValues        values = new ContentValues();
        values.put("name", item.getTitle());
        values.put("icon", item.getDescription());
        long   res   = db.update("vocabulary_group", values, "id = " + item.getId(), null);
        db.close();
        return res;
    }

    /**
     * Stores the Session's option id as collocation_id, with the other three id columns set to 0.
     */
    public long addCollocationWord(Session item) {
        ContentValues values = new ContentValues();
        values.put("word_id", 0);
        values.put("thesaurus_id", 0);
        values.put("collocation_id", item.getOption().getId());
        values.put("culture_id", 0);
        values.put("group_id", item.getLesson().getId());
        values.put("type", item.getLabel());
        values.put("show", item.getPoints());
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("vocabulary_word", null, values);
        db.close();
        return res;
    }

    /**
     * Matches on word_id, not on the note id, so every note for that word gets the same content;
     * when none exists, nothing is inserted.
     */
    public void updateNote(int id, String content) {
        SQLiteDatabase db      = this.getWritableDatabase();
        ContentValues        contentValues = new ContentValues();
        contentValues.put("word_id", id);
        contentValues.put("content", content);
        db.update("note", contentValues, "word_id = " + id, null);
        db.close();
    }

    /**
     * Rewrites id with its own value, so only open_app actually changes on the row keyed by level.
     */
    public void updateAdsSettings(Stats item) {
        SQLiteDatabase db      = this.getWritableDatabase();
        ContentValues        contentValues = new ContentValues();
        contentValues.put("id", item.getLevel());
        contentValues.put("open_app", item.getScore());
        db.update("ads", contentValues, "id = " + item.getLevel(), null);
        db.close();
    }

    /**
     * Changes only the video and banner flags of the ads row whose id equals the level, leaving
     * open_app as it was.
     */
    public void updateAdsBanner(Stats item) {
        SQLiteDatabase db      = this.getWritableDatabase();
        ContentValues        contentValues = new ContentValues();
        contentValues.put("open_video", item.getStreak());
        contentValues.put("open_banner_footer", item.getTotal());
        db.update("ads", contentValues, "id = " + item.getLevel(), null);
        db.close();
    }

    /**
     * Finds the row by the correct value and rewrites video and post; id is rewritten with the
     * same value.
     */
    public void updateHitsCounter(Progress item) {
        SQLiteDatabase db      = this.getWritableDatabase();
        ContentValues        contentValues = new ContentValues();
        contentValues.put("id", item.getCorrect());
        contentValues.put("video", item.getWrong());
        contentValues.put("post", item.getSkipped());
        db.update("hits", contentValues, "id = " + item.getCorrect(), null);
        db.close();
    }

    /**
     * Writes the item's oxford text and the literal "oxford" into the dict column of the row with
     * the item's id in the named table.
     */
    public void updateOxfordDefinition(String tableName, Word item, String doc) {
        SQLiteDatabase db      = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("oxford", item.getOxford());
        contentValues.put("dict", "oxford");
        db.update(tableName, contentValues, "id=" + item.getId(), null);
        db.close();
    }

    public long addFavouriteThesaurus(int id) {
        ContentValues values = new ContentValues();
        values.put("thesaurus_id", id);
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("favourite_thesaurus", null, values);
        db.close();
        return res;
    }

    /**
     * Deletes the group, then all its words. The returned count is from the second delete, so it
     * is the number of word rows removed.
     */
    public long deleteVocabularyGroup(Lesson2 item) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("vocabulary_group", "id = " + item.getId(), null);
        res = db.delete("vocabulary_word", "group_id = " + item.getId(), null);
        db.close();
        return res;
    }

    /**
     * Stores the Session's outcome id as culture_id, with the other three id columns set to 0.
     */
    public long addCultureWord(Session item) {
        ContentValues values = new ContentValues();
        values.put("word_id", 0);
        values.put("thesaurus_id", 0);
        values.put("collocation_id", 0);
        values.put("culture_id", item.getOutcome().getId());
        values.put("group_id", item.getLesson().getId());
        values.put("type", item.getLabel());
        values.put("show", item.getPoints());
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("vocabulary_word", null, values);
        db.close();
        return res;
    }

    /**
     * Stores the Session's group id as thesaurus_id, with the other three id columns set to 0.
     */
    public long addThesaurusWord(Session item) {
        ContentValues values = new ContentValues();
        values.put("word_id", 0);
        values.put("collocation_id", 0);
        values.put("culture_id", 0);
        values.put("thesaurus_id", item.getGroup().getId());
        values.put("group_id", item.getLesson().getId());
        values.put("type", item.getLabel());
        values.put("show", item.getPoints());
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("vocabulary_word", null, values);
        db.close();
        return res;
    }

    public long addFavouriteCollocations(int id) {
        ContentValues values = new ContentValues();
        values.put("collocations_id", id);
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("favourite_collocations", null, values);
        db.close();
        return res;
    }

    public long addFavouriteCulture(int id) {
        ContentValues values = new ContentValues();
        values.put("culture_id", id);
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("favourite_culture", null, values);
        db.close();
        return res;
    }

    /**
     * Deletes every row with that culture id, so duplicates left by repeated addFavouriteCulture
     * calls all go at once; returns the count.
     */
    public long removeFavouriteCulture(int id) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("favourite_culture", "culture_id=" + id, null);
        db.close();
        return res;
    }

    public long removeFavouriteCollocations(int id) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("favourite_collocations", "collocations_id=" + id, null);
        db.close();
        return res;
    }

    public long removeFavouriteThesaurus(int id) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("favourite_thesaurus", "thesaurus_id=" + id, null);
        db.close();
        return res;
    }

    /**
     * Empties a group while keeping the group row itself, unlike deleteVocabularyGroup.
     */
    public long deleteGroupWords(Lesson2 item) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("vocabulary_word", "group_id = " + item.getId(), null);
        db.close();
        return res;
    }

    public long deleteVocabularyWord(int id) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("vocabulary_word", "id = " + id, null);
        db.close();
        return res;
    }

    /**
     * Unlike addRecentEs and addRecentSe, no earlier entry is removed, so the same collocation can
     * appear more than once.
     */
    public long addRecentCollocations(int id) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("collocations_id", id);

        res = db.insert("recent_collocations", null, values);
        db.close();
        return res;
    }

    public long addFavouriteSe(int id) {
        ContentValues values = new ContentValues();
        values.put("word_id", id);
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.insert("favourite_se", null, values);
        db.close();
        return res;
    }

    /**
     * Removes all favourite rows for that word id and returns how many were deleted.
     */
    public long removeFavouriteSe(int id) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("favourite_se", "word_id=" + id, null);
        db.close();
        return res;
    }

    public long removeFavouriteEs(int id) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("favourite_es", "word_id=" + id, null);
        db.close();
        return res;
    }

    public long addRecentEs(int id) {
        ContentValues values;
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        String           qu = "SELECT id FROM recent_es WHERE word_id = " + id + " LIMIT 1";
        Cursor cursor       = db.rawQuery(qu, null);
        // An existing entry is removed so the word is re-added as the most recent one
        if ((cursor.moveToFirst()) || (cursor.getCount() != 0)) {
            db.delete("recent_es", "word_id=" + id, null);
            values = new ContentValues();
        } else {
            values = new ContentValues();
        }
        cursor.close();

        values.put("word_id", id);
        // The new row gets a higher autoincrement id than any earlier one. Example: word 7 stored
        // as id 3 while ids run up to 10 is deleted and comes back as id 11.
        res = db.insert("recent_es", null, values);
        db.close();
        return res;
    }

    /**
     * Same move-to-most-recent logic as addRecentEs, applied to recent_se.
     */
    public long addRecentSe(int id) {
        ContentValues values;
        long        res;
        SQLiteDatabase db = this.getWritableDatabase();
        String         qu = "SELECT id FROM recent_se WHERE word_id = " + id + " LIMIT 1";
        Cursor cursor     = db.rawQuery(qu, null);
        if ((cursor.moveToFirst()) || (cursor.getCount() != 0)) {
            db.delete("recent_se", "word_id=" + id, null);
            values = new ContentValues();
        } else {
            values = new ContentValues();
        }
        cursor.close();

        values.put("word_id", id);
        res = db.insert("recent_se", null, values);
        db.close();
        return res;
    }

    /**
     * Deletes every recording whose status equals the given value and returns how many were
     * removed.
     */
    public long deleteRecordsByStatus(int status) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("record", "status = " + status, null);
        db.close();
        return res;
    }

    /**
     * Removes only the database row; the file at the stored path is not touched here.
     */
    public long deleteRecord(int id) {
        long           res;
        SQLiteDatabase db = this.getWritableDatabase();
        res = db.delete("record", "id = " + id, null);
        db.close();
        return res;
    }

}
