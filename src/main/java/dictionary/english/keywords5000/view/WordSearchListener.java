/*
 * Two callbacks: one for changed search text, one for handing over a list of words to display.
 */
package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Word;

import java.util.ArrayList;

/**
 * Implemented by HomeFragment, which leaves onQueryChanged empty and renders lists in showWords,
 * and by MainActivity.
 */
public interface WordSearchListener {

    void onQueryChanged(String s);

    void showWords(ArrayList<Word> wordList);


}
