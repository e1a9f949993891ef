package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Word;

/**
 * Receives the word the user picked and changes in the loading state.
 */
public interface ItemLoadListener {
    void onItemSelected(Word selectedWord);
    void onLoadingChanged(boolean loaded);
}
