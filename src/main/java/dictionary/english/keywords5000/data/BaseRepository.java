/*
 * Keeps a Context and builds one DatabaseHelper per repository object the first time it is asked
 * for; subclasses reach the database only through dbHelper().
 */
package dictionary.english.keywords5000.data;

import android.content.Context;

import dictionary.english.keywords5000.data.database.DatabaseHelper;

/**
 * Base of the repositories: the database their favourite, recent and record operations use.
 */
public class BaseRepository {

    private final Context context;
    /**
     * Null until the first dbHelper() call; each repository instance then keeps its own helper
     * rather than sharing one.
     */
    private DatabaseHelper dbHelper;

    public BaseRepository(Context context) {
        this.context = context;
    }

    /**
     * Built on first use, so that building a repository opens no database.
     */
    protected DatabaseHelper dbHelper() {
        if (dbHelper == null) {
            // The copy callbacks do nothing, so any copy progress this helper reports is dropped.
            dbHelper = new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
                @Override
                public void onCopyStart() {
                }

                @Override
                public void onCopyProgress(int percent) {
                }

                @Override
                public void onCopyFinished() {
                }
            });
        }
        return dbHelper;
    }
}
