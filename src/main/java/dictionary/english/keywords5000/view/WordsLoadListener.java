/*
 * Callback that receives the sentence items loaded for a word.
 */
package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.SentenceItem;

import java.util.ArrayList;

public interface WordsLoadListener {
    void onWordsLoaded(ArrayList<SentenceItem> wordsData);
}
