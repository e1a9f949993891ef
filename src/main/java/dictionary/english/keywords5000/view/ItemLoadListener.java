package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Word;

/**
 * Receives the word the user picked and whether it is a favourite.
 */
public interface ItemLoadListener {
    void onItemSelected(Word selectedWord);
    void setLiked(boolean liked);
}
