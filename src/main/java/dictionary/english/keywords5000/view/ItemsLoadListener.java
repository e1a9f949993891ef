package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Card;

import java.util.ArrayList;

/**
 * Receives the cards of a word list and changes in the loading state.
 */
public interface ItemsLoadListener {
    void onItemsLoaded(ArrayList<Card> wordData);
    void onLoadingChanged(boolean loaded);
}
