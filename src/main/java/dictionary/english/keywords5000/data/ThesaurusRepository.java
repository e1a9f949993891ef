package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;

import dictionary.english.keywords5000.data.model.Card;
import dictionary.english.keywords5000.data.model.Thesaurus;

import java.util.ArrayList;

/**
 * Thesaurus favourites and the sections (cards) of a thesaurus entry.
 */
public class ThesaurusRepository extends BaseRepository {

    public ThesaurusRepository(Context context) {
        super(context);
    }

    // Action 1 removes and 0 adds, with the result mapping of CollocationRepository.setFavourite.
    public void queryFavouriteStatus(int thesaurusId, int action, ResultCallback<Boolean> callback) {
        if (action == 1) {
            callback.onSuccess(prefs.removeFavouriteThesaurus(thesaurusId) <= 0);
        } else if (action == 0) {
            callback.onSuccess(prefs.addFavouriteThesaurus(thesaurusId) > 0);
        }
    }

    public void isThesaurusFavourite(int id, ResultCallback<Boolean> callback) {
        Cursor cursor = prefs.getReadableDatabase().rawQuery("SELECT id FROM favourite_thesaurus WHERE thesaurus_id = ? LIMIT 1", new String[]{String.valueOf(id)});
        boolean status = cursor.moveToFirst();
        cursor.close();
        callback.onSuccess(status);
    }

    public void loadThesaurusWords(Thesaurus thesaurus, ResultCallback<ArrayList<Card>> callback) {
        ArrayList<Card> cards = new ArrayList<>();
        Cursor cursor = prefs.getReadableDatabase().rawQuery("SELECT title,content FROM thesaurus_content WHERE thesaurus_id = ? ORDER BY id", new String[]{String.valueOf(thesaurus.getId())});
        while (cursor.moveToNext()) {
            cards.add(new Card(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        callback.onSuccess(cards);
    }
}
