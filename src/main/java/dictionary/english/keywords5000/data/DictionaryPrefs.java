package dictionary.english.keywords5000.data;

import android.content.Context;

import dictionary.english.keywords5000.data.database.DatabaseHelper;

/**
 * The repositories' favourite, recent and record operations on the database. Longman is the
 * English dictionary (the _es tables), Other the second one (the _se tables).
 */
public class DictionaryPrefs extends DatabaseHelper {

    public DictionaryPrefs(Context context) {
        super(context, new CopyCallback() {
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

    public long addFavouriteCollocation(int id) {
        return addFavouriteCollocations(id);
    }

    public long deleteFavouriteCollocation(int id) {
        return removeFavouriteCollocations(id);
    }

    public long deleteFavouriteCulture(int id) {
        return removeFavouriteCulture(id);
    }

    public long addLongman(int wordId) {
        return addFavouriteEs(wordId);
    }

    public long addOther(int wordId) {
        return addFavouriteSe(wordId);
    }

    public long removeLongman(int wordId) {
        return removeFavouriteEs(wordId);
    }

    public long removeOther(int wordId) {
        return removeFavouriteSe(wordId);
    }

    public void enableLongmanChoice() {
        clearFavouriteEs();
    }

    public void enableOtherChoice() {
        clearFavouriteSe();
    }

    public void resetLongmanChoice() {
        clearRecentEs();
    }

    public void resetOtherChoice() {
        clearRecentSe();
    }
}
