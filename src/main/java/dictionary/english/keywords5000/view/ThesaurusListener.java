/*
 * Callback through which a view receives a thesaurus list to display.
 */
package dictionary.english.keywords5000.view;

import dictionary.english.keywords5000.data.model.Thesaurus;

import java.util.ArrayList;

public interface ThesaurusListener {
    void showThesaurus(ArrayList<Thesaurus> wordList);
}
