package dictionary.english.keywords5000.data;

import android.content.Context;

import dictionary.english.keywords5000.data.database.DatabaseHelper;

/**
 * Base of the repositories: the database their favourite, recent and record operations use.
 */
public class BaseRepository {

    protected final DatabaseHelper dbHelper;

    public BaseRepository(Context context) {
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
}
