package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Word;

/**
 * Receives a loaded word and whether it is a favourite.
 */
public interface WordListener {
    void showWord(Word word);
    void setLiked(boolean liked);
}
