/*
 * One-field holder; NoteDao fills text from the note table's content column.
 */
package dictionary.english.keywords5000.data.model;

/**
 * The user's note on a word.
 */
public class Note {

    public Note(String text) {
        this.text = text;
    }

    String text;

    public String getText() {
        return text;
    }
}
