package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Word;

/**
 * Same two callbacks as WordListener: the loaded word and the loading flag.
 */
public interface WordStateListener {
    public void showWord(Word words);
    public void setLoading(boolean show);
}
