/*
 * Reads and writes a word's note through the inherited helper, and every call answers
 * synchronously through its ResultCallback before it returns.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;

import dictionary.english.keywords5000.data.model.Note;

/**
 * The user's note on a word: one per word.
 */
public class NoteDao extends BaseRepository {

    public NoteDao(Context context) {
        super(context);
    }

    // Rewrites the word's note, or adds one when the word has none.
    public void saveNote(int wordId, String content, ResultCallback<Boolean> callback) {
        // The lookup picks update or insert. The update's return value is not checked, so a word
        // that already has a note always gets onSuccess(true).
        if (findNote(wordId) != null) {
            dbHelper().updateNote(wordId, content);
            callback.onSuccess(true);
        } else if (dbHelper().addNote(wordId, content) > 0) {
            callback.onSuccess(true);
        } else {
            callback.onError(false);
        }
    }

    // A word with no note gets onError(null).
    public void loadNote(int wordId, ResultCallback<Note> callback) {
        Note note = findNote(wordId);
        if (note != null) {
            callback.onSuccess(note);
        } else {
            callback.onError(null);
        }
    }

    private Note findNote(int wordId) {
        // LIMIT 1 keeps only the first matching row if the table ever holds several for one word.
        Cursor cursor = dbHelper().getReadableDatabase().rawQuery("SELECT content FROM note WHERE word_id = ? LIMIT 1", new String[]{String.valueOf(wordId)});
        // Only the content column is read, so the Note carries no id or word id.
        Note note = cursor.moveToFirst() ? new Note(cursor.getString(0)) : null;
        cursor.close();
        return note;
    }
}
