package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Card;

import java.util.ArrayList;

/**
 * Receives the cards of a word list and whether they are a favourite.
 */
public interface ItemsLoadListener {
    void onItemsLoaded(ArrayList<Card> wordData);
    void setLiked(boolean liked);
}
