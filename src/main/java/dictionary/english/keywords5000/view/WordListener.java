package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Word;

/**
 * Receives a loaded word and whether a loading state should be shown.
 */
public interface WordListener {
    void showWord(Word word);
    void setLoading(boolean show);
}
